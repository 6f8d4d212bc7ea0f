/*
 * Wraps a loader that runs UserPublishRentalCouponsApi through OnlineLoaderUtil and shows a toast
 * when the response is OK.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserPublishRentalCouponsApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;

/**
 * 收藏
 */
public class Collection {

	public Collection(SupportActivity activity) {
		// The loader is created and its reference discarded; the constructor does nothing else
		// here.
		new CollectionLoder(activity);
	}

	public static class CollectionLoder extends OnlineLoaderUtil<SimpleOrderNoResult> {

		public CollectionLoder(SupportActivity activity) {
			super(activity, true);
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom sarFrom) {
			super.onShowEnd(apiResponse, exception, sarFrom);

			// The toast appears only with no exception, a non-null response and isOk(); every
			// other outcome is left to the superclass.
			if (exception == null && apiResponse != null && apiResponse.isOk()) {
				ToastUtil.showLong("收藏成功");
			}
		}

		@Override
		public void startAssestApi() {
			super.startAssestApi();
			UserPublishRentalCouponsApi api = new UserPublishRentalCouponsApi(this);
			api.execute(this);

		}

	}
}
