/*
 * Socket counterpart of the local UI callback wrapper. execute(UiCallback) stores the callback
 * before starting the request, and onResponse turns each dispatched response into one posted call
 * to onShowLoading, onShowProgress or onShowEnd, filtered by the callback's flags. Every call also
 * passes the response's source from getFrom. Before the end call it records the reply's timestamp
 * in MainData.
 */
package com.quavozo.app.api;

import com.quavozo.app.MainData;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ClassUtil;

public abstract class ApiRequestSocketUiCallback<T> extends ApiRequestSocket<T> {

	private UiCallback<T> mUiCallback;

	public ApiRequestSocketUiCallback(int mcommand, Available available) {
		super(mcommand, available);
	}

	@Override
	protected void onResponse(final SocketApiResponse<ApiResponse<T>> response, final boolean end) {
		if (isAvailable() && mUiCallback != null) {
			final SupportData data = SupportData.getInstance();
			final MainData mData = (MainData) MainData.getInstance();
			// When end is true, any ProgressInfo is ignored; otherwise the response's own
			// ProgressInfo decides between progress and loading.
			if (end) {
				if (mUiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_END)) {
					data.postUiRunnable(new Runnable() {
						@Override
						public void run() {
							// Rechecked inside the runnable, so nothing is delivered or recorded
							// if availability has changed by the time it runs.
							if (isAvailable()) {
								// Any failure reading the timestamp, such as the null entity left
								// by a non-zero status, falls back to the current time in
								// milliseconds. The timestamp is only updated when FLAG_SHOW_END
								// is on.
								try {
									mData.respTimestamp=response.getResult().getEntity().respTimestamp;
								}
								catch (Exception e){
									mData.respTimestamp=System.currentTimeMillis();
								}
								mUiCallback.onShowEnd(response.getResult(), response.getException(), response.getFrom());
							}
						}
					});
				}
			} else {
				final SocketApiProgressInfo info = response.getProgressInfo();
				if (info != null) {
					if (mUiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_PROGRESS)) {
						data.postUiRunnable(new Runnable() {
							@Override
							public void run() {
								if (isAvailable()) {
									mUiCallback.onShowProgress(response.getResult(), info, response.getException(), response.getFrom());
								}
							}
						});
					}
				} else {
					if (mUiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_LOADING)) {
						data.postUiRunnable(new Runnable() {
							@Override
							public void run() {
								if (isAvailable()) {
									mUiCallback.onShowLoading(response.getResult(), response.getException(), response.getFrom());
								}
							}
						});
					}
				}
			}
		}
	}

	public void execute(UiCallback<T> callback) {
		ClassUtil.needStaticMemberObject(callback);
		mUiCallback = callback;
		super.execute();
	}

	public static class UiCallback<T> {
		public static final int FLAG_SHOW_LOADING = 1;
		public static final int FLAG_SHOW_PROGRESS = 1 << 1;
		public static final int FLAG_SHOW_END = 1 << 2;
		public static final int FLAG_SHOW_ALL = FLAG_SHOW_LOADING | FLAG_SHOW_PROGRESS | FLAG_SHOW_END;

		private static final int FLAG_SHOW_MASK = (1 << 20) - 1;

		/**
		 * The default is 5 (LOADING|END); progress must be added explicitly, for example
		 * addFlagShow(FLAG_SHOW_PROGRESS) gives 7.
		 */
		private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

		public void setFlagShow(int flagShow) {
			this.mFlagShow = flagShow;
		}

		public void addFlagShow(int flagShow) {
			this.mFlagShow |= flagShow;
		}

		public void removeFlagShow(int flagShow) {
			this.mFlagShow &= FLAG_SHOW_MASK & (~flagShow);
		}

		public boolean isFlagShowSet(int flagShow) {
			// True only if every requested bit is set, so isFlagShowSet(0) is always true.
			return (mFlagShow & flagShow) == flagShow;
		}

		protected void onShowLoading(ApiResponse<T> result, Exception exception, SocketApiResponse.SARespFrom from) {
		}

		protected void onShowProgress(ApiResponse<T> result, ProgressInfo info, Exception exception, SocketApiResponse.SARespFrom from) {
		}

		protected void onShowEnd(ApiResponse<T> result, Exception exception, SocketApiResponse.SARespFrom from) {
		}

	}

}
