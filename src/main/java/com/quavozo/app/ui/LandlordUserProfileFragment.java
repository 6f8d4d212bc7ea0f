/*
 * Builds the landlord's profile tab: onViewCreated looks up the panels, routes each tap to another
 * screen, and requests fresh user info. What is shown depends on the login state held in the
 * shared MainData instance: resetUserInfo switches between the login panel and the user panel,
 * picks the VIP view and the dividend entry, and on later resumes reloads the avatar. Network
 * results come back through static callback classes that hold the fragment weakly and call into it
 * only while it is still reachable. Each avatar request also carries its own token, so an older
 * request stops passing its availability check once a newer one starts.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.PictureApi;
import com.quavozo.app.api.impl.UserGetInfoApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;

public class LandlordUserProfileFragment extends SupportFragment{
	/**
	 * Request code used when the landlord service screen is started for a result.
	 */
	private static final int REQUEST_CODE_UPHL = 1;
	private SupportBarFragment mSupportBar;
	private TextView mUsername;
	private View mUserPulishHouse;
	private View mAboutUs;
	private View mUserAccount;
	private View mQrCodeView;
	private View mUserInfoView;
	private ImageView mUserLog;
	private View mUserLogin;
	private View mLoginView;
	private View mUserSuperVipView;
	private View mUserNoVipView;
	private View mUserChat;
	private View mMore;
	/**
	 * Shared app state; the login user, the selected city and the user-data change notification
	 * all go through this one instance.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Set to true in onCreateView, so the first onResume after the view is built skips the avatar
	 * request.
	 */
	private boolean isFirstResume;
	private View mUserRedPackage;//红包
	private View mUserOneMoney;
	private View mLoginPannel;
	private TextView mCityName;
	private TextView mQrCodeTextView;
	private View mRentMoneyView;
	private View mUserJdVouchers;
	private View mUserDividend;
	private TextView mLoginCityName;
	/**
	 * Token of the most recent avatar request; each new PrictureUpLoadApiAvailable overwrites it.
	 */
	private Object mKeywordsTag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isFirstResume = true;
		return inflater.inflate(R.layout.activity_landlord_user_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mSupportBar = new SupportBarFragment(this);
		mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_profile_title_text));
		mUserChat = findViewByID(R.id.userChatView);
		mAboutUs = findViewByID(R.id.aboutUs);
		
		// loginPannel is looked up twice, here and as mLoginPannel below, so both fields refer to
		// the same view: resetUserInfo toggles this one and the other gets the click listener.
		mLoginView = findViewByID(R.id.loginPannel);
		mUserLogin = findViewByID(mLoginView, R.id.login);
		mUserInfoView = findViewByID(R.id.userInfoPannel);
		mUserLog = (ImageView) findViewByID(mUserInfoView, R.id.userLogo);
		mUsername = (TextView) findViewByID(mUserInfoView, R.id.username);

		mUserSuperVipView = findViewByID(R.id.userSuperVipView);
		mUserNoVipView = findViewByID(R.id.userNoVipView);
		
		mMore = findViewByID(R.id.moreView);
		mLoginPannel = findViewByID(R.id.loginPannel);
		mCityName = (TextView) findViewByID(R.id.cityName);
		mLoginCityName = (TextView) findViewByID(R.id.loginCityName);
		// The city text is set only here, from the city selected when the view is created.
		mCityName.setText("所在地：" + mData.getCitySelected());
		mLoginCityName.setText("所在地：" + mData.getCitySelected());
		mLoginPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSupportActivity(),UserLoginActivity.class);
				startActivity(intent);
			}
		});
		
		
		mUserLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSupportActivity(),LandlordUserInfoActivity.class);
				startActivity(intent);
				
			}
		});
		
		mUserInfoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSupportActivity(),LandlordUserInfoActivity.class);
				startActivity(intent);
				
			}
		});
		
		mUserLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSupportActivity(),UserLoginActivity.class);
				startActivity(intent);
			}
		});

		mUserRedPackage = findViewByID(R.id.userRedPackage);
		mUserRedPackage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries that need an account open their screen only when getLoginUser(true)
				// returns a user; if it returns null, the tap does nothing here.
				User user = mData.getUserData().getLoginUser(true);
				if (user != null) {
					Intent intent = new Intent(getSupportActivity(),RedPackageListActivity.class);
					startActivity(intent);
				}
			}
		});

		mUserJdVouchers = findViewByID(R.id.userJdVouchers);
		mUserJdVouchers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = mData.getUserData().getLoginUser(true);
				if(user!=null) {
					startActivity(new Intent(getSupportActivity(), UserVipVouchersActivity.class));
				}
			}
		});

		mUserDividend = findViewByID(R.id.userDividend);
		mUserDividend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = mData.getUserData().getLoginUser(true);
				if (user != null) {
					Intent intent = new Intent(getSupportActivity(),MyVipCertificateActivity.class);
					startActivity(intent);
				}
			}
		});
		mUserChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = mData.getUserData().getLoginUser(true);
				if (user != null) {
					startActivity(new Intent(getSupportActivity(), UserMessageListActivity.class));
				}
			}
		});
		mAboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				directToAboutUs();
			}
		});
		mUserPulishHouse = findViewByID(R.id.userPulishHouseView);
		mUserPulishHouse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = mData.getUserData().getLoginUser(true);
				if (user != null) {
					//屋主服务
					Intent intent = new Intent(getSupportActivity(), LandlordServiceActivity.class);
					// Unlike the other entries, this screen is started for a result, with
					// REQUEST_CODE_UPHL.
					startActivityForResult(intent, REQUEST_CODE_UPHL);
				}

			}
		});

		mUserAccount = findViewByID(R.id.userAccountView);
		mUserAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = mData.getUserData().getLoginUser(true);
				if (user != null) {
					Intent intent = new Intent(getSupportActivity(), UserAccountActivity.class);
					startActivity(intent);
				}
			}
		});
		mQrCodeView = findViewByID(R.id.qrCodeView);
		mQrCodeTextView = (TextView) findViewByID(R.id.codeText);
		mQrCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QR code screen opens without a login check; only its label text changes with
				// VIP status, in resetUserInfo.
				startActivity(new Intent(getSupportActivity(), QRCodeActivity.class));
			}
		});
		
		mMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getSupportActivity(), LandlordMoreActivity.class));
			}
		});
		// Both VIP views open the same introduction screen, and resetUserInfo shows exactly one of
		// them while a user is logged in.
		mUserNoVipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getSupportActivity(), VipIntroductionActivity.class));
				
			}
		});
		mUserSuperVipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getSupportActivity(), VipIntroductionActivity.class));
				
			}
		});
		mUserOneMoney = findViewByID(R.id.userOneMoney);
		// No login check is made here; resetUserInfo hides this entry when nobody is logged in.
		mUserOneMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getSupportActivity(), UserOneMoneyActivity.class);
				startActivity(intent);
				
			}
		});


		mRentMoneyView = findViewByID(R.id.rentMoneyView);
		mRentMoneyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = mData.getUserData().getLoginUser(true);
				if(user!=null) {
					startActivity(new Intent(getSupportActivity(), UserRentMoneyActivity.class));
				}
			}
		});
		
		findViewByID(R.id.userBrokerIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = mData.getUserData().getLoginUser(true);
				if(user!=null) {
					startActivity(new Intent(getSupportActivity(), UserBrokerRentActivity.class));
				}
			}
		});

		// Runs after every listener is set; on success, userInfoCallback redraws the panel and
		// loads the avatar.
		requestUserInfo();
	}
	//请求用户信息
	private void requestUserInfo() {
		// If nobody is logged in, no request is made and the panel keeps the logged-out state set
		// by onResume.
		User user = mData.getUserData().getLoginUser(false);
		if(user!=null){
			UserGetInfoApi api = new UserGetInfoApi(this);
			api.execute(new UserInfoCallback(this));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume after onCreateView, resetUserInfo(false) fills in the text and
		// leaves the loading placeholder, and the info request started in onViewCreated loads the
		// avatar when it succeeds. Every later resume, for example when returning from the user
		// info screen, passes true and requests the avatar again.
		if (isFirstResume) {
			resetUserInfo(false);
		} else {
			resetUserInfo(true);
		}
		isFirstResume = false;
	}
	private void resetUserInfo(boolean isUpdateLogo) {
		UserData userData = mData.getUserData();
		if (userData.isUserLogin()) {
			User user = userData.getLoginUser(false);
			mUserInfoView.setVisibility(View.VISIBLE);
			mLoginView.setVisibility(View.GONE);
			mUsername.setText(user.realName);
			// The placeholder is set on every refresh, so when isUpdateLogo is false it stays
			// until a later avatar load replaces it.
			mUserLog.setImageResource(R.drawable.circle_loading);
			if (isUpdateLogo) {
				loadUserLog(user);
			}
			// Super VIP users see the VIP view and the service label on the QR entry; everyone
			// else sees the non-VIP view and the download label.
			if(user.isSuperVip()){
				mUserSuperVipView.setVisibility(View.VISIBLE);
				mUserNoVipView.setVisibility(View.GONE);
				mQrCodeTextView.setText(getString(R.string.ic_user_kyj_code_service));
			}else{
				mUserSuperVipView.setVisibility(View.GONE);
				mUserNoVipView.setVisibility(View.VISIBLE);
				mQrCodeTextView.setText(getString(R.string.ic_user_kyj_code_download));
			}
			// stockNum is checked for null before it is compared with 0; null or 0 hides the
			// dividend entry, while a value of 5, for example, shows it.
			if (user.stockNum != null && user.stockNum != 0){
                mUserDividend.setVisibility(View.VISIBLE);
            } else {
                mUserDividend.setVisibility(View.GONE);
            }
		} else {
            // In the logged-out state only the login panel is shown, and the dividend and
            // one-money entries are hidden.
            mUserDividend.setVisibility(View.GONE);
			mLoginView.setVisibility(View.VISIBLE);
			mUserInfoView.setVisibility(View.GONE);
			mUserOneMoney.setVisibility(View.GONE);
		}
	}
	private void loadUserLog(User user) {
		// Each call creates a new availability object whose constructor replaces the fragment's
		// token, so only the latest avatar request's availability check can pass.
		PictureApi pictureApi = new PictureApi(new PrictureUpLoadApiAvailable(this));
		// Asks for the LOGO pictures of the user identified by guid.
		pictureApi.setPictureType("LOGO");
		pictureApi.setGuid(user.guid);
		pictureApi.execute(new PictrueApiCallback(this));
	}
	private void directToAboutUs() {
		Intent intent = new Intent(getSupportActivity(),AboutUsActivity.class);
		startActivity(intent);
	}
	//用户信息回调
	private void userInfoCallback(ApiResponse<User> response, Exception e, SocketApiResponse.SARespFrom from) {
		// A failed response, an empty result or an exception is ignored, and the current display
		// stays as it is.
		if (response != null && response.isOk()) {
			ApiResponse.Entity<User> entity = response.getEntity();
			if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
				// Login is checked again because the user may log out while the request is in
				// flight; without this check, a late response would store a login user after
				// logout.
				if (mData.getUserData().isUserLogin()) {
					User user = entity.result;
					mData.getUserData().setLoginUser(user);
					resetUserInfo(true);
				}
			}
		}
	}
	/**
	 * Passes the final user-info result to the fragment while holding it weakly, so a pending
	 * request does not keep a closed fragment alive; if the fragment is gone, the result is
	 * dropped.
	 */
	private static class UserInfoCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
		private final WeakObject<LandlordUserProfileFragment> weakObject;

		public UserInfoCallback(LandlordUserProfileFragment fragment) {
			weakObject = WeakObject.create(fragment);
		}

		@Override
		protected void onShowEnd(ApiResponse<User> response, Exception e, SocketApiResponse.SARespFrom from) {
			LandlordUserProfileFragment fragment = getFragment();
			if(fragment != null) {
				fragment.userInfoCallback(response, e, from);
			}
		}

		private LandlordUserProfileFragment getFragment() {
			return weakObject.get();
		}
	}
	/**
	 * Displays the avatar image: it sets the bitmap only while the fragment is still reachable and
	 * the bitmap is non-null, so a failed load leaves the placeholder in place. Its loading and
	 * progress callbacks throw UnsupportedOperationException, and it is constructed with
	 * setFlagShow(4).
	 */
	private static class AdDisplayer extends Displayer<ImageView> {

		private WeakReference<LandlordUserProfileFragment> mActivityRef;

		public AdDisplayer(LandlordUserProfileFragment activity) {
			mActivityRef = new WeakReference<LandlordUserProfileFragment>(activity);
			setFlagShow(4);
		}

		private LandlordUserProfileFragment getLandlordUserProfileFragment() {
			return mActivityRef.get();
		}
		@Override
		protected void onShowLoading(ImageView view, Bitmap bitmap, Exception e, From from) {
			throw new UnsupportedOperationException("不支持onShowLoading回调");
		}
		@Override
		protected void onShowProgress(ImageView view, ProgressInfo progressInfo, Bitmap bitmap, Exception e, From from) {
			throw new UnsupportedOperationException("不支持onShowProgress回调");
		}

		@Override
		protected void onShowEnd(ImageView view, Bitmap bitmap, Exception e, From from) {
			LandlordUserProfileFragment activity = getLandlordUserProfileFragment();
			if (activity != null && bitmap != null) {
				view.setImageBitmap(bitmap);
			}
		}
	}
	/**
	 * Handles the avatar lookup: the loading and progress hooks do nothing, and only onShowEnd
	 * acts on the result.
	 */
	private static class PictrueApiCallback extends ApiRequestSocketUiCallback.UiCallback<List<Picture>> {

		private WeakObject<LandlordUserProfileFragment> mActivity;

		public PictrueApiCallback(LandlordUserProfileFragment activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private LandlordUserProfileFragment getLandlordUserProfileFragment() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<List<Picture>> response, Exception e, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowProgress(ApiResponse<List<Picture>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowEnd(ApiResponse<List<Picture>> response, Exception e, SocketApiResponse.SARespFrom from) {
			LandlordUserProfileFragment activity = getLandlordUserProfileFragment();
			if (activity != null) {
				// The checks run in this order: a non-zero status code shows the network toast
				// even if an exception is also present, then an exception shows the data toast,
				// and only a result with neither reaches the picture handling.
				if(response!=null&&response.getStatusCode()!=0){
					Toast.makeText(activity.getSupportActivity(), "网络不畅通  请重试", Toast.LENGTH_SHORT).show();
				}else if(e!=null){
					Toast.makeText(activity.getSupportActivity(), "数据获取异常", Toast.LENGTH_SHORT).show();
				}else{
					// This branch can be reached with a null response when both the response and
					// the exception are null, so the response and its entity are checked first.
					ApiResponse.Entity<List<Picture>> entity = response == null ? null : response.getEntity();
					List<Picture> data = entity == null ? null : entity.result;
					if (!EmptyUtil.isEmpty(data)) {
						// The first picture is taken as the avatar; its url is saved on the login
						// user, and notifySettingsChanged is called on the user data before the
						// image is displayed.
						User user = activity.mData.getUserData().getLoginUser(false);
						if (user != null) {
							user.userLogUrl = data.get(0).url;
							activity.mData.getUserData().notifySettingsChanged();
							// This pixel value is halved and passed as both values that follow the
							// two -1 arguments; for example, if dp2px returns 152, then 76 is
							// passed twice.
							int radius = DimenUtil.dp2px(76.0F);
							ImageLoader.display(data.get(0).url, activity.mUserLog, -1, -1, radius / 2, radius / 2, null, new AdDisplayer(activity),null);
						}
					}
				}
			}
		}
	}
	/**
	 * Availability check for avatar requests: it is true only while the weakly held fragment is
	 * reachable and still carries this instance's token.
	 */
	private static class PrictureUpLoadApiAvailable extends WeakAvailable {
		private Object mKeywordsTag = new Object();

		public PrictureUpLoadApiAvailable(LandlordUserProfileFragment activity) {
			super(activity);
			// Because the token is published in the constructor, creating a newer instance at once
			// makes every older instance fail the check.
			activity.mKeywordsTag = mKeywordsTag;
		}

		@Override
		public boolean isAvailable() {
			if (super.isAvailable()) {
				LandlordUserProfileFragment activity = (LandlordUserProfileFragment) getObject();
				// The comparison is by reference, and each instance's token is a distinct new
				// Object.
				return activity != null && mKeywordsTag == activity.mKeywordsTag;
			}
			return false;
		}

	}
}
