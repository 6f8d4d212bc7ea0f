/*
 * Drives the tenant's "my profile" screen. It shows either a login panel or the signed-in user's
 * name, logo and VIP badges. Each menu entry opens another screen, and most of them first check
 * for a logged-in user. Profile data is refreshed by a user-info request that ends in
 * resetUserInfo, and the logo comes from a separate picture request. The two tiles for the
 * rich-rent account and the fidelity room disable themselves on click and turn clickable again
 * once their request's callback ends. Every asynchronous callback holds the fragment weakly and
 * does nothing once it is gone.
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

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyInformationApi;
import com.quavozo.app.api.impl.PictureApi;
import com.quavozo.app.api.impl.RichUserAccountApi;
import com.quavozo.app.api.impl.UserGetInfoApi;
import com.quavozo.app.api.impl.entity.LandMoneyInformationEntity;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.EncryptedDialogUtils;
import com.quavozo.app.util.SPUtil;
import com.quavozo.app.util.ShareUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

/**
 * Fragment whose views are looked up in onViewCreated and refreshed on every onResume. Nested
 * static callbacks reach back into it through weak references, so a destroyed fragment receives no
 * UI updates.
 */
public class TenantUserProfileFragment extends SupportFragment {

	/**
	 * Shared app state, used both to read the logged-in user and the selected city and to store
	 * the refreshed user object.
	 */
	private MainData mData = (MainData)MainData.getInstance();
    /**
     * Set true in onCreateView and cleared at the end of each onResume. Only the first resume
     * after the view is created skips reloading the logo, because requestUserInfo already triggers
     * that load.
     */
    private boolean isFirstResume;
    private View mLoginPannel;  //登录视图
    private View mUserInfoView;  //用户视图
    private TextView mUsername;  //用户名
    private ImageView mUserLog;  //用户头像
    private View mUserSuperVipView;  //超级VIP视图
    private View mUserNoVipView;  //普通视图
    private TextView mCityName;  //所在城市
    private TextView mLoginCityName;
    private TextView mQrCodeTextView;   //二维码文字
    private View mUserLogin;  //登录
    private View mUserChat;  //消息
    private View mUserAccount;  //资产
    private View mUserFav;  //收藏
    private View mUserDemand;  //找房需求
    private View mUserScribe;//预约
    private View mAboutUs;  //关于
    private View mQrCodeView;  //二维码
    private View mMore;  //更多
    private View mLoginView;  //登录视图
    private View mUserJdVouchers;  //快有家代金券
    private View mRentMoneyView;  //租房金额视图
    private View mUserRedPackage;  //红包优惠券
    private View mUserRentMoneyJuan;  //房租代金券
    private View mMydongdonghome;  //欢迎入住
    private View mUserDividend;  //我的控股收益
    private View mUserOneMoney;  //一元活动
    private ImageView mVipicon;  //VIP等级
    private View ll_mySmallSecretarialServices; // 我的小秘书
    private TextView tv_messages_number;// 消息的角标数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A freshly created view counts as not yet resumed, so the next onResume takes the lighter
        // reset path.
        isFirstResume = true;
        return inflater.inflate(R.layout.activity_user_profile, container, false);
    }

    /**
     * Identity token of the newest PrictureUpLoadApiAvailable. Each new logo request overwrites
     * it, so older picture requests report themselves unavailable.
     */
    private Object mKeywordsTag;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mUserChat = findViewByID(R.id.userChatView);
        mAboutUs = findViewByID(R.id.aboutUs);
        // Both mLoginView and mLoginPannel are looked up from R.id.loginPannel, so they name the
        // same view.
        mLoginView = findViewByID(R.id.loginPannel);
        mUserLogin = findViewByID(mLoginView, R.id.login);
        mUserInfoView = findViewByID(R.id.userInfoPannel);
        mMore = findViewByID(R.id.moreView);
        mUserLog = (ImageView) findViewByID(mUserInfoView, R.id.userLogo);
        mUsername = (TextView) findViewByID(mUserInfoView, R.id.username);
        mUserSuperVipView = findViewByID(R.id.userSuperVipView);
        mUserNoVipView = findViewByID(R.id.userNoVipView);
        mLoginPannel = findViewByID(R.id.loginPannel);
        mCityName = (TextView) findViewByID(R.id.cityName);
        mVipicon = (ImageView) findViewByID(R.id.vipico);
        tv_messages_number = (TextView)findViewByID(R.id.tv_messages_number);
        // Fills the message badge count here and again on every onResume, so it stays current
        // after returning from other screens.
        TextViewUtil.setMsgNuber(tv_messages_number);
        mLoginCityName = (TextView) findViewByID(R.id.loginCityName);
        // The city label is set once when the view is created and is not refreshed on resume.
        mCityName.setText("所在地：" + mData.getCitySelected());
        mLoginCityName.setText("所在地：" + mData.getCitySelected());
        ll_mySmallSecretarialServices = findViewByID(R.id.ll_mySmallSecretarialServices);
        ll_mySmallSecretarialServices.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LittleSecretaryActivity.open(getSupportActivity());
            }
        });
        rl_my_rich_rent = findViewByID(R.id.rl_my_rich_rent);
        rl_my_rich_rent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users go straight to the rich-rent intro page. Logged-in users
                // trigger an account query whose result decides which page opens.
                if (!mData.getUserData().isUserLogin()) { // 没有登陆
                    RichAboutFZBActivity.open(getSupportActivity(), Host.ABOUT_FZB_URL, "了解富租金", true);
                } else {
                    // A new AccountLoader is made per click, so its one-load-at-a-time guard
                    // applies to that instance only. Stacked requests are instead prevented by
                    // disabling the tile, which AccountLoader.onShowEnd re-enables.
                    new AccountLoader(TenantUserProfileFragment.this).execute();
                    rl_my_rich_rent.setClickable(false);
                }
            }
        });
        rl_my_fidelity_room = findViewByID(R.id.rl_my_fidelity_room);
        rl_my_fidelity_room.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mData.getUserData().isUserLogin()) { // 没有登陆
                    LandMoneyAboutFDBActivity.open(getSupportActivity(), Host.RICH_FANGDONG_URL, "关于保真房");
                } else {
                    // The tile stays unclickable until onRecommendHouseCallbackEnd runs, which
                    // blocks duplicate requests from repeated taps.
                    loadBZFData();
                    rl_my_fidelity_room.setClickable(false);
                }

            }
        });
        mLoginPannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), UserLoginActivity.class);
                startActivity(intent);
            }
        });
        mUserInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), TenantUserInfoActivity.class));
            }
        });
        mUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), UserLoginActivity.class);
                startActivity(intent);
            }
        });
        mUserChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers built this way open their screen only when getLoginUser(true)
                // returns a non-null user, so a null return simply drops the click.
                User user  = mData.getUserData().getLoginUser(true);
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



        mUserAccount = findViewByID(R.id.userAccountView);
        mUserAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    Intent intent = new Intent(getSupportActivity(), UserAccountActivity.class);
                    startActivity(intent);
                }
            }
        });

        mUserJdVouchers = findViewByID(R.id.userJdVouchers);
        mUserJdVouchers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    startActivity(new Intent(getSupportActivity(), UserVipVouchersActivity.class));
                }
            }
        });

        mUserRedPackage = findViewByID(R.id.userRedPackage);
        mUserRedPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    Intent intent = new Intent(getSupportActivity(), RedPackageListActivity.class);
                    startActivity(intent);
                }
            }
        });

        mUserDividend = findViewByID(R.id.userDividend);
        mUserDividend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    int type = 0;
                    // type becomes 1 only for users whose isSuperVip field or isReturn flag is set
                    // while the isSuperVip() method returns false. For example, isReturn true with
                    // isSuperVip() false gives 1, while a user for whom isSuperVip() is true
                    // always gets 0.
                    if ((user.isSuperVip  || user.isReturn)  && !user.isSuperVip()) {
                        type = 1;
                    }
                    MyVipCertificateActivity.open(getSupportActivity(), type);
                }
            }
        });

        mUserFav = findViewByID(R.id.userFavView);
        mUserFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToUserFav();
            }
        });

        mUserDemand = findViewByID(R.id.userDemandView);
        mUserDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null){
                    UserDemandNewActivity.open(getSupportActivity());
                }
            }
        });

        mUserScribe = findViewByID(R.id.userSubscribe);
        mUserScribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    TouchLandLordListActivity.open(getActivity(), 1);
                }
            }
        });

        mQrCodeView = findViewByID(R.id.qrCodeView);
        mQrCodeTextView = (TextView) findViewByID(R.id.codeText);
        mQrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), QRCodeActivity.class));
            }
        });


        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), TenantMoreActivity.class));
            }
        });

        mUserOneMoney = findViewByID(R.id.userOneMoney);
        mUserOneMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    startActivity(new Intent(getSupportActivity(), UserOneMoneyActivity.class));
                }
            }
        });

        mRentMoneyView = findViewByID(R.id.rentMoneyView);
        mRentMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    startActivity(new Intent(getSupportActivity(), UserRentMoneyActivity.class));
                }
            }
        });

        mUserRentMoneyJuan = findViewByID(R.id.userRentMoneyJuan);
        mUserRentMoneyJuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    startActivity(new Intent(getSupportActivity(), RentalCouponsInfoListActivity.class));
                }
            }
        });


        mMydongdonghome = findViewByID(R.id.mydongdonghome);
        mMydongdonghome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    startActivity(new Intent(getSupportActivity(), MyDongDongHome.class));
                }
            }
        });

        findViewByID(R.id.userBrokerIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    startActivity(new Intent(getSupportActivity(), UserBrokerRentActivity.class));
                }
            }
        });

        findViewByID(R.id.userOneYuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) {
                    startActivity(new Intent(getSupportActivity(), OneYuanUserActivity.class));
                }
            }
        });

        // Runs after all listeners are attached, so a fast response can safely call resetUserInfo
        // on views that already exist.
        requestUserInfo();
    }

    private void requestUserInfo() {
        // Does nothing when no user is logged in; the logged-out layout is then set up by the
        // first onResume.
        final User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            UserGetInfoApi api = new UserGetInfoApi(this);
            api.execute(new UserInfoCallback(this));
        }
    }

    /**
     * Forwards the user-info response to the fragment only while the weakly held fragment is still
     * reachable.
     */
    private static class UserInfoCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        private final WeakObject<TenantUserProfileFragment> weakObject;

        public UserInfoCallback(TenantUserProfileFragment fragment) {
            weakObject = WeakObject.create(fragment);
        }

        @Override
        protected void onShowEnd(ApiResponse<User> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TenantUserProfileFragment fragment = getFragment();
            if (fragment != null) {
                fragment.userInfoCallback(result, exception, from);
            }
        }

        private TenantUserProfileFragment getFragment() {
            return weakObject.get();
        }

    }

    /**
     * Replaces the stored login user with the fresh server copy and redraws the profile with a
     * logo reload. Error or empty responses leave both the stored user and the screen unchanged.
     */
    private void userInfoCallback(ApiResponse<User> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<User> entity = result.getEntity();
            // The login check happens at response time, so a reply arriving after the user logged
            // out does not restore a login user.
            if (entity != null && !EmptyUtil.isEmpty(entity.result) && mData.getUserData().isUserLogin()) {
                User user = entity.result;
                mData.getUserData().setLoginUser(user);
                resetUserInfo(true);
            }
        }
    }

    /**
     * Requests the picture of type "LOGO" for the user's guid. The availability object ties this
     * request to the fragment's current token, so only the latest logo request is acted on.
     */
    private void loadUserLog(User user) {
        Available available = new PrictureUpLoadApiAvailable(this);
        PictureApi api = new PictureApi(available);

        api.setPictureType("LOGO");
        api.setGuid(user.guid);
        api.execute(new PictrueApiCallback(this));
    }

    /**
     * Each time the screen comes back into view, this shows the encryption dialog check at most
     * once per stored key, refreshes the badge, and then redraws the profile.
     */
    @Override
    public void onResume() {
        User user = this.mData.getUserData().getLoginUser(false);
        if(!EmptyUtil.isEmpty(user)){
            // The preference key is the user id joined with DateUtil.getYyyyMmDd(). The check runs
            // only when that key has not been stored yet, and the key is written right after, so
            // repeated resumes with the same key skip the check.
            if(!SPUtil.getInstance(getActivity()).getBoolean(user.userId+ DateUtil.getYyyyMmDd())){
                EncryptedDialogUtils.getUserIsEncrypted(getSupportActivity());
                SPUtil.getInstance(getActivity()).putBoolean(user.userId+ DateUtil.getYyyyMmDd(), true);
            }
        }
        TextViewUtil.setMsgNuber(tv_messages_number);
        super.onResume();
        // The first resume redraws without fetching the logo, since requestUserInfo will do it.
        // Later resumes fetch the logo so changes made on other screens appear.
        if(isFirstResume) {
            resetUserInfo(false);
        } else {
            resetUserInfo(true);
        }
        isFirstResume = false;
    }

    /**
     * Switches between the logged-in and logged-out layouts and derives badge, menu and label
     * visibility from the current user's flags. isUpdateLogo decides whether a new logo request is
     * started.
     */
    private void resetUserInfo(boolean isUpdateLogo) {
        UserData userData = mData.getUserData();
        if(userData.isUserLogin()) {
            User user = userData.getLoginUser(false);
            mUserInfoView.setVisibility(View.VISIBLE);
            mLoginView.setVisibility(View.GONE);
            mUsername.setText(user.realName);
            // The placeholder is set on every redraw, so when the logo is not reloaded it stays
            // until a later picture response replaces it.
            mUserLog.setImageResource(R.drawable.circle_loading);
            if(isUpdateLogo) {
                loadUserLog(user);
            }
            // The secretary entry is shown when either the isSuperVip field or isReturn is set.
            // The isSuperVip() method is not consulted here.
            if (user.isSuperVip || user.isReturn) {
                ll_mySmallSecretarialServices.setVisibility(View.VISIBLE);
            } else {
                ll_mySmallSecretarialServices.setVisibility(View.GONE);
            }

            // The QR label text follows the isSuperVip() method only, not the isSuperVip field.
            if (user.isSuperVip()) {
                mQrCodeTextView.setText(getString(R.string.ic_user_kyj_code_service));
            } else {
                mQrCodeTextView.setText(getString(R.string.ic_user_kyj_code_download));
            }

            // The dividend entry appears when the user holds stock (stockNum above 0) or has any
            // of the VIP or return flags. For example, stockNum 0 with isReturn true still shows
            // it.
            mUserDividend.setVisibility(((user.stockNum > 0) || user.isSuperVip() || user.isSuperVip || user.isReturn) ? View.VISIBLE : View.GONE);

            // Any of the method, the diamond flag or the field switches to the VIP layout. A
            // diamond-only user gets this layout but reaches the branch below that hides the icon.
            if(user.isSuperVip() || user.isDiamondVip || user.isSuperVip) {
                mUserSuperVipView.setVisibility(View.VISIBLE);
                mUserNoVipView.setVisibility(View.GONE);

                // Icon choice: method and field both true gives the combined icon, the field alone
                // gives the super icon, the method alone gives the plain VIP icon, and anything
                // else hides the icon.
                if(user.isSuperVip() && user.isSuperVip) {
                    mVipicon.setImageResource(R.drawable.ic_user_vip_supervip);
                } else if(user.isSuperVip) {
                    mVipicon.setImageResource(R.drawable.ic_user_supervip);
                } else if(user.isSuperVip()) {
                    mVipicon.setImageResource(R.drawable.ic_user_vip);
                } else {
                    mVipicon.setVisibility(View.INVISIBLE);
                }

            } else {
                mUserSuperVipView.setVisibility(View.GONE);
                mUserNoVipView.setVisibility(View.VISIBLE);
            }

        } else {
            mLoginView.setVisibility(View.VISIBLE);
            mUserInfoView.setVisibility(View.GONE);
            mUserDividend.setVisibility(View.GONE);
            ll_mySmallSecretarialServices.setVisibility(View.GONE);
        }
    }

    private void directToUserFav() {
        User user = mData.getUserData().getLoginUser(true);
        if (user != null) {
            Intent intent = new Intent(getSupportActivity(), HouseFavListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 显示打开关于我们页面
     */
    private void directToAboutUs() {
        LoadWebViewActivity.open(getSupportActivity(), ShareUtil.ABOUT_KYJ_URL, "关于快有家");
    }

    /**
     * Receives the logo picture list, saves the first picture's URL on the stored user, and draws
     * it into the logo view as a rounded image.
     */
    private static class PictrueApiCallback extends ApiRequestSocketUiCallback.UiCallback<List<Picture>>{

        private WeakObject<TenantUserProfileFragment> mActivity;

        public PictrueApiCallback(TenantUserProfileFragment activity) {
            mActivity = WeakObject.create(activity);
            this.setFlagShow(7);
        }

        private TenantUserProfileFragment getUserProfileFragment(){
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Picture>> response,
                                     Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<List<Picture>> response, ProgressInfo info,
                                      Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<List<Picture>> response,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            // A null fragment means it was collected, and the response is dropped silently.
            final TenantUserProfileFragment fragment = getUserProfileFragment();
            if(fragment != null) {
                // A non-zero status code is reported as a network problem before any exception is
                // looked at. An exception is therefore only reported when the status is zero or
                // the response is null.
                if(response != null && response.getStatusCode() != 0) {
                    Toast.makeText(fragment.getSupportActivity(), "网络不畅通  请重试", Toast.LENGTH_SHORT).show();
                } else if(exception != null) {
                    Toast.makeText(fragment.getSupportActivity(), "数据获取异常", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only with a zero status and no exception; the response and its entity
                    // may still be null, so they are checked first.
                    ApiResponse.Entity<List<Picture>> entity = response == null ? null : response.getEntity();
                    List<Picture> picture = entity == null ? null : entity.result;
                    // Only the first picture is used, and the saved URL is announced through
                    // notifySettingsChanged so other users of the stored data can react.
                    if (!EmptyUtil.isEmpty(picture)) {
                        User user =fragment.mData.getUserData().getLoginUser(false);
                        if (user != null) {
                            user.userLogUrl = picture.get(0).url;
                            fragment.mData.getUserData().notifySettingsChanged();
                            // Both radii are half of DimenUtil.dp2px(76.0F). If that call returns
                            // 152, logoRx and logoRy are both 76, giving equal rounding on both
                            // axes.
                            int logoRx = DimenUtil.dp2px(76.0F) / 2;
                            int logoRy = logoRx;
                            ImageLoader.display(picture.get(0).url, fragment.mUserLog, -1, -1, logoRx, logoRy, null, new AdDisplayer(fragment), null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the loaded logo bitmap into the image view once loading ends. Failures or a collected
     * fragment leave the placeholder showing.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<TenantUserProfileFragment> mActivityRef;

        public AdDisplayer(TenantUserProfileFragment pictrueApiCallback) {
            mActivityRef = new WeakReference<TenantUserProfileFragment>(pictrueApiCallback);
            this.setFlagShow(4);
        }

        private TenantUserProfileFragment getUserProfileFragment(){
            return mActivityRef.get();
        }

        /**
         * These two callbacks throw if the image loader ever delivers loading or progress events
         * to this displayer.
         */
        @Override
        protected void onShowLoading(ImageView container, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView container, ProgressInfo info, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        /**
         * A null bitmap, for example after a failed download, is ignored, so the previous image
         * stays in place.
         */
        @Override
        protected void onShowEnd(ImageView container, Bitmap bitmap, Exception exception, From from) {
            final TenantUserProfileFragment fragment = getUserProfileFragment();
            if(fragment != null && bitmap != null) {
                container.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Availability check for logo requests. It passes only while the fragment is alive and this
     * instance's token is still the one the fragment holds.
     */
    private static class PrictureUpLoadApiAvailable extends WeakAvailable {

        private Object mKeywordsTag = new Object();

        public PrictureUpLoadApiAvailable(TenantUserProfileFragment activity) {
            super(activity);
            // Writing the token into the fragment makes every earlier instance fail its comparison
            // in isAvailable.
            activity.mKeywordsTag = mKeywordsTag;
        }

        /**
         * Reference comparison of the tokens: after two quick logo requests, only the second one's
         * token matches, so the first request reports false.
         */
        @Override
        public boolean isAvailable() {
            boolean result = false;
            if(super.isAvailable()) {
                TenantUserProfileFragment activity = (TenantUserProfileFragment) getObject();
                if(activity != null) {
                    if(mKeywordsTag == activity.mKeywordsTag) {
                        result = true;
                    }
                }
            }
            return result;
        }
    }

    //******************************帐户信息*****************************************//
    private static View rl_my_rich_rent;
    /**
     * Loads the rich-rent account for the logged-in user. It also acts as the request's
     * availability check, and it opens either the account page or the intro page.
     */
    private static class AccountLoader extends ApiRequestSocketUiCallback.UiCallback<RichUserAccount> implements Available {

        private WeakReference<TenantUserProfileFragment> mActivtyRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public AccountLoader(TenantUserProfileFragment activity) {
            this.setFlagShow(7);
            mActivtyRef = new WeakReference<TenantUserProfileFragment>(activity);
        }

        private TenantUserProfileFragment getAccountActivity() {
            return mActivtyRef == null ? null : mActivtyRef.get();
        }

        /**
         * The synchronized block makes the check and the set of mIsLoading atomic, so a second
         * call on the same instance while loading throws instead of starting another request.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void load() {
            startAssestApi();
        }

        /**
         * No request is sent when the fragment is gone or no user is logged in. The trade query
         * flag is enabled on every request.
         */
        private void startAssestApi() {
            final TenantUserProfileFragment activity = getAccountActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                final User user = data.getUserData().getLoginUser(false);
                if (user != null) {
                    RichUserAccountApi api = new RichUserAccountApi(this);
                    api.setUserId(user.userId);
                    api.setWithTradeQuery(true);
                    api.execute(this);
                }
            }
        }

        /**
         * The request counts as available only while the fragment is reachable and reports itself
         * available.
         */
        @Override
        public boolean isAvailable() {
            TenantUserProfileFragment activity = mActivtyRef.get();
            return activity != null && activity.isAvailable();
        }

        /**
         * Network failures only show a toast and re-enable the tile. Other results open a page:
         * the account page when any balance figure is positive, and otherwise the intro page.
         */
        @Override
        protected void onShowEnd(
                ApiResponse<RichUserAccount> response, Exception exception,
                SocketApiResponse.SARespFrom from) {
            TenantUserProfileFragment activity = getAccountActivity();
            if (activity != null)
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    rl_my_rich_rent.setClickable(true);
                } else {
                    if (response != null && response.isOk()) {
                        ApiResponse.Entity<RichUserAccount> richUserAccount = response.getEntity();
                        if (null != richUserAccount && null != richUserAccount.result) {
                            RichUserAccount richAccount = richUserAccount.result;
                            // A single positive figure is enough. For example, amount 0, income 0,
                            // usedIncome 0 and yesterdayIncome 5 still opens the account page.
                            if (richAccount.amount > 0 || richAccount.income > 0 || richAccount.usedIncome > 0 || richAccount.yesterdayIncome > 0) {
                                activity.startActivity(new Intent(activity.getSupportActivity(), RichAccountActivity.class));

                            } else {
                                RichAboutFZBActivity.open(activity.getSupportActivity(), Host.ABOUT_FZB_URL, "了解富租金", true);
                            }
                        } else {
                            Toast.makeText(activity.getActivity(), "加载失败！", Toast.LENGTH_SHORT).show();
                            RichAboutFZBActivity.open(activity.getSupportActivity(), Host.ABOUT_FZB_URL, "了解富租金", true);
                        }

                    } else {
                        Toast.makeText(activity.getActivity(), "加载失败！", Toast.LENGTH_SHORT).show();
                        RichAboutFZBActivity.open(activity.getSupportActivity(), Host.ABOUT_FZB_URL, "了解富租金", true);
                    }
                    // Re-enabled after every non-network outcome, so the user can tap again after
                    // leaving the opened page.
                    rl_my_rich_rent.setClickable(true);
                }
        }

    }

    //**********************************保真房*********************************//
    private View rl_my_fidelity_room;


    /**
     * 拉取保真房的信息状况
     */
    protected void loadBZFData() {
        // Called only from the click handler after isUserLogin() returned true. The login user is
        // dereferenced directly, so this must not run while logged out.
        LandMoneyInformationApi fdApi = new LandMoneyInformationApi(this);
        fdApi.setUserId(mData.getUserData().getLoginUser(false).userId);
        fdApi.execute(new RecommendHouseCallback(this));
    }

    /**
     * Weakly bound callback for the fidelity-room query. It passes results to
     * onRecommendHouseCallbackEnd unless an upgrade exception arrives.
     */
    private static class RecommendHouseCallback extends
            ApiRequestSocketUiCallback.UiCallback<LandMoneyInformationEntity> {

        private WeakReference<TenantUserProfileFragment> mActivityRef;

        public RecommendHouseCallback(TenantUserProfileFragment activity) {
            mActivityRef = new WeakReference<TenantUserProfileFragment>(activity);
            this.setFlagShow(4);
        }

        private TenantUserProfileFragment getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<LandMoneyInformationEntity> response,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            // On an upgrade exception, this returns before the fragment is notified, so the
            // fidelity-room tile is not re-enabled on this path.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            TenantUserProfileFragment activity = getMainFragment();
            if (activity != null) {
                activity.onRecommendHouseCallbackEnd(response, exception, from);
            }
            if (ExceptionUtil.isNetworkException(exception)) {

            }

        }
    }

    /**
     * Picks the next screen from the number of houses the user has published, then always
     * re-enables the tile, even when the response failed and no screen opened.
     */
    public void onRecommendHouseCallbackEnd(
            ApiResponse<LandMoneyInformationEntity> response, Exception exception,
            SocketApiResponse.SARespFrom from) {
        LandMoneyInformationEntity mEquityInfo;
        if (response != null && response.isOk()) {
            ApiResponse.Entity<LandMoneyInformationEntity> recommend = response.getEntity();
            if (recommend != null && null != recommend.result) {
                mEquityInfo = recommend.result;
                // publishHouseNum arrives as a string; a non-numeric or null value counts as none
                // published.
                int publishHouseNum = 0;
                try {
                    publishHouseNum = Integer.parseInt(mEquityInfo.publishHouseNum);
                } catch (NumberFormatException e) {
                    publishHouseNum = 0;
                }
                // For example, "3" parses to 3 and opens the user's land-money page, while "0" or
                // an unparsable value opens the intro page.
                if (publishHouseNum > 0) {// 如果发布过房源
                    Intent income = new Intent(getSupportActivity(), LandMoneyMyLandMoneyActivity.class);
                    startActivity(income);
                } else {
                    LandMoneyAboutFDBActivity.open(getSupportActivity(), Host.RICH_FANGDONG_URL, "关于保真房");

                }
            }
        }
        // Runs for failed and empty responses too, so the tile never stays disabled after the
        // callback reaches this method.
        rl_my_fidelity_room.setClickable(true);
    }
}
