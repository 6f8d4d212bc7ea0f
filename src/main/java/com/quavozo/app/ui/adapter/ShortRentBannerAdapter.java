/*
 * Shows a swipeable row of ad banner images and sends each tap to a screen chosen by the page
 * position. instantiateItem builds one full-size ImageView per Ad, and destroyItem removes it; the
 * view itself is the page key. The third page depends on login state. A logged-in user triggers
 * loadRichUserAccount, which requests the account over the API and, through HouseListLoader and
 * OnHouseListLoadListener, opens either RichAccountActivity or RichAboutFZBActivity. Page 1 and
 * the account path cast the context to ShortRentActivity, so the adapter must be built with that
 * activity.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RichUserAccountApi;
import com.quavozo.app.api.impl.entity.Ad;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.GoodLandMoneyWebViewActivity;
import com.quavozo.app.ui.NewYearRentalCouponActivity;
import com.quavozo.app.ui.RentalDemandActivity;
import com.quavozo.app.ui.RichAboutFZBActivity;
import com.quavozo.app.ui.RichAccountActivity;
import com.quavozo.app.ui.ShortRentActivity;
import com.quavozo.app.util.ToastUtil;

import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.ExceptionUtil;
import support.vx.util.NetworkUtil;

public class ShortRentBannerAdapter extends PagerAdapter {
	private final List<Ad> mAds;
	private Context mContext;
	/**
	 * App-wide data singleton, read on each tap to check login state and to fetch the logged-in
	 * user.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	public ShortRentBannerAdapter(Context context, List<Ad> ads) {
		super();
		// The caller's list is kept, not copied, so getCount follows later changes to it; the
		// caller must then notify the pager.
		mAds = ads;
		mContext = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mAds.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final Ad item = mAds.get(position);
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(imageView);

		ImageLoader.display(item.picUrl, imageView);
		imageView.setImageResource(R.drawable.default_loading_banner);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Destinations come from the page index, not from the Ad itself: 0 opens the
				// rental demand screen, 1 the coupon screen, 2 the account flow, and every index
				// from 3 up the web view, so the order of mAds must match this mapping.
				if(position == 0){
					mContext.startActivity(new Intent(mContext, RentalDemandActivity.class));
					
				}else if (position == 1) {
					NewYearRentalCouponActivity.open((ShortRentActivity)mContext);
				} else if (position == 2) {
					// Guests go straight to the about page with a fixed title; only logged-in
					// users cause a network request.
					if (!mData.getUserData().isUserLogin()) {
						RichAboutFZBActivity.open((ShortRentActivity)mContext, Host.ABOUT_FZB_URL,
								"了解富租金", true);
					} else {
						loadRichUserAccount();
					}
				} else {
					mContext.startActivity(new Intent(mContext, GoodLandMoneyWebViewActivity.class));
				}
			}
		});
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page object, so identity comparison
		// is enough.
		return view == object;
	}

	public void loadRichUserAccount() {
		// Without an active network a toast is shown and no screen opens.
		if (!NetworkUtil.hasConnectedActiveNetwork()) {
			Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		User user = mData.getUserData().getLoginUser(false);
		// When no logged-in user is returned, the method ends and the tap has no visible effect.
		if (user != null) {
			RichUserAccountApi api = new RichUserAccountApi((ShortRentActivity) mContext);
			api.setUserId(user.userId);
			api.setWithTradeQuery(true);

			HouseListLoader callback = new HouseListLoader(new OnHouseListLoadListener() {
				// This exception callback is empty, so a failure that is not a network error opens
				// no screen.
				@Override
				public void onHouseListLoadException(Exception exception) {
				}

				@Override
				public void onHouseListLoadShowEnd(ApiResponse<RichUserAccount> result) {
					if (result != null && result.isOk()) {
						ApiResponse.Entity<RichUserAccount> entity = result.getEntity();
						if (entity == null || entity.result == null) {
							RichAboutFZBActivity.open((ShortRentActivity)mContext, Host.ABOUT_FZB_URL,
									"了解富租金", true);
						} else {
							RichUserAccount account = entity.result;
							// The account page opens only if at least one of the four figures is
							// positive; an account with every figure at 0.0 is sent to the about
							// page, the same as a missing result.
							if (account.amount > 0.0f || account.income > 0.0f
									|| account.usedIncome > 0.0f || account.yesterdayIncome > 0.0f) {
								mContext.startActivity(new Intent(mContext,RichAccountActivity.class));
							} else {
								RichAboutFZBActivity.open((ShortRentActivity)mContext, Host.ABOUT_FZB_URL,
										"了解富租金", true);
							}
						}
					} else {
						// error
						RichAboutFZBActivity.open((ShortRentActivity)mContext, Host.ABOUT_FZB_URL,
								"了解富租金", true);
					}
				}
			});
			api.execute(callback);
		}

	}


	/**
	 * Turns the API's UI callback into listener calls, splitting each finished request three ways.
	 */
	private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<RichUserAccount> {

		public HouseListLoader(OnHouseListLoadListener onHouseListLoadListener) {
			this.onHouseListLoadListener = onHouseListLoadListener;
		}

		private OnHouseListLoadListener onHouseListLoadListener;

		@Override
		protected void onShowEnd(ApiResponse<RichUserAccount> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			super.onShowEnd(result, exception, from);
			// Network exceptions end here with a toast and never reach the listener. Other
			// exceptions go to onHouseListLoadException. Only exception-free outcomes reach
			// onHouseListLoadShowEnd, and that result may still be null or not ok.
			if (ExceptionUtil.isNetworkException(exception)) {
				ToastUtil.showShort("网络连接失败，请重试");
			} else if (exception != null) {
				onHouseListLoadListener.onHouseListLoadException(exception);
			} else {
				onHouseListLoadListener.onHouseListLoadShowEnd(result);
			}
		}

	}

	/**
	 * Receives the outcome of one request through HouseListLoader; at most one of its methods runs
	 * per request, and none runs for network errors.
	 */
	public interface OnHouseListLoadListener {
		public void onHouseListLoadShowEnd(ApiResponse<RichUserAccount> result);

		public void onHouseListLoadException(Exception exception);
	}

}
