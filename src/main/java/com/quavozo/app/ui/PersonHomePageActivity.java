/*
 * Shows another user's profile page from three intent extras: the user id, a union rent id and a
 * flag for showing the phone. OnLoader fetches the personal profile and fills the text and image
 * views, and on a good response it starts NewOnLoader to fetch the publish, join and picture
 * counts. The LoadingLayout shows loading when a request starts and loading_failed on a network
 * error or a rejected profile response; only NewOnLoader ever sets loading_success. Every callback
 * holds the activity weakly and does nothing once it has been collected.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.PersonHomeApi;
import com.quavozo.app.api.impl.PersonalHomeApi;
import com.quavozo.app.api.impl.SelectUserIsJoinFightRentApi;
import com.quavozo.app.api.impl.entity.PersonHome;
import com.quavozo.app.api.impl.entity.PersonalHome;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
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

public class PersonHomePageActivity extends SupportActivity {

    private ImageView mSupportBarBack;
    private LoadingLayout mLoadinglayout;
    private ImageView mheadImage;
    private TextView mUserName;
    private TextView mRentNum;
    private TextView mJoinNum;
    private TextView mPicNum;
    public TextView mAges;
    private TextView mJob;
    private TextView mHome;
    private TextView mXingzuo;
    private TextView mTel;
    private TextView mWeixin;
    private TextView mQq;
    /**
     * Process-wide MainData instance, read here only to check whether the viewer is logged in.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private String mUserId;
    private ImageView mSexImg;
    private String mUnionRentId;
    /**
     * Comes from the "isMobileShow" extra; when true, OnLoader shows the phone row using the
     * profile's own show/mask flag.
     */
    private boolean isMobileShow;
    /**
     * Container row around mTel; it is hidden for logged-out viewers and otherwise toggled by the
     * profile and select callbacks.
     */
    private View tel_view;
    // Tag of the latest SelectUserApiAvailable; older requests become unavailable
    private Object mLoaderTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.personal_home_page);
        // Falls back to false when the activity is started through the three-argument open, which
        // never puts this extra.
        isMobileShow = getIntent().getBooleanExtra("isMobileShow", false);
        // Must run before the login check below, because that check uses mTel, mWeixin, mQq and
        // tel_view, which init assigns.
        init();
        mUserId = getIntent().getStringExtra("USERID");
        mUnionRentId = getIntent().getStringExtra("extra_fight_rent_detail_id");
        // Logged-out viewers never see contact details, so the rows are hidden before any data
        // arrives. Logged-in viewers get the fields back but tel_view is left as the layout sets
        // it.
        if (!mData.getUserData().isUserLogin()) {
            mTel.setVisibility(View.GONE);
            mWeixin.setVisibility(View.GONE);
            mQq.setVisibility(View.GONE);
            tel_view.setVisibility(View.GONE);

        } else {
            mTel.setVisibility(View.VISIBLE);
            mWeixin.setVisibility(View.VISIBLE);
            mQq.setVisibility(View.VISIBLE);
        }
        mSupportBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A fresh loader is used for each attempt, because one OnLoader allows only a single run
        // in flight.
        new OnLoader(this, mUserId).execute();

    }

    public void init() {
        mLoadinglayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadinglayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry builds a new OnLoader instead of reusing one. A loader that ended on a
                // network error never calls notifyLoadEnd, so its mIsLoading stays true and a
                // second execute on it would throw.
                new OnLoader(PersonHomePageActivity.this, mUserId).execute();
            }
        });
        mSupportBarBack = (ImageView) findViewByID(R.id.supportBarBack);
        mheadImage = (ImageView) findViewByID(R.id.headImage);
        mUserName = (TextView) findViewByID(R.id.userName);
        mRentNum = (TextView) findViewByID(R.id.rentNum);
        mJoinNum = (TextView) findViewByID(R.id.joinNum);
        mPicNum = (TextView) findViewByID(R.id.picNum);
        mAges = (TextView) findViewByID(R.id.ages);
        mJob = (TextView) findViewByID(R.id.job);
        mHome = (TextView) findViewByID(R.id.home);
        mXingzuo = (TextView) findViewByID(R.id.xingzuo);
        mTel = (TextView) findViewByID(R.id.tel);
        mWeixin = (TextView) findViewByID(R.id.weixin);
        mQq = (TextView) findViewByID(R.id.qq);
        tel_view = findViewByID(R.id.tel_view);
        mSexImg = (ImageView) findViewByID(R.id.sex_img);
    }

    /**
     * Omits the isMobileShow extra, so the phone row is only changed by the login check and by
     * later responses.
     */
    public static void open(Context context, String userId, String mUnionRentId) {
        Intent intent = new Intent(context, PersonHomePageActivity.class);
        intent.putExtra("USERID", userId);
        intent.putExtra("extra_fight_rent_detail_id", mUnionRentId);
        context.startActivity(intent);
    }

    public static void open(Context context, String userId, String mUnionRentId, boolean isMobileShow) {
        Intent intent = new Intent(context, PersonHomePageActivity.class);
        intent.putExtra("USERID", userId);
        intent.putExtra("extra_fight_rent_detail_id", mUnionRentId);
        intent.putExtra("isMobileShow", isMobileShow);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing for a null or empty phone. Building a new SelectUserApiAvailable stores a fresh
     * tag on the activity, so callbacks of any select request started earlier stop counting as
     * available.
     */
    private void loadShowPhone(boolean isShow, String phone) {
        if (!EmptyUtil.isEmpty(phone)) {
            SelectUserIsJoinFightRentApi select = new SelectUserIsJoinFightRentApi(new SelectUserApiAvailable(this));
            select.setUserId(mUserId);
            select.setUnionRentId(mUnionRentId);
            select.execute(new SelectUserApiCallback(this, phone, isShow));
        }
    }

    /**
     * Handles the result of SelectUserIsJoinFightRentApi and decides whether the phone row stays
     * visible; it keeps the phone and the show flag it was created with.
     */
    private static class SelectUserApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<PersonHomePageActivity> mActivity;
        private String phoneNum;
        private boolean isShow;

        public SelectUserApiCallback(PersonHomePageActivity activity, String phoneNum, boolean isShow) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
            this.phoneNum = phoneNum;
            this.isShow = isShow;
        }

        private PersonHomePageActivity getFightRentDetailActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the activity has been collected the result is dropped silently.
            PersonHomePageActivity activity = getFightRentDetailActivity();
            if (activity != null) {

                // An OK result hides the phone row, status code -8 shows it through
                // setMobileNumber, and anything else, including a null result, only shows a toast.
                if (result != null && result.isOk()) {

                    activity.tel_view.setVisibility(View.GONE);


                } else if (result != null && result.getStatusCode() == -8) {
                    activity.tel_view.setVisibility(View.VISIBLE);
                    activity.setMobileNumber(isShow, phoneNum);
                } else {
                    // The toast text differs depending on whether the request failed with an
                    // exception or returned a non-OK status.
                    if (exception != null) {
                        Toast.makeText(activity, "获取数据异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Always makes the row visible first. With isShow false, "13812345678" becomes "138********",
     * so the masked form always has three digits plus eight asterisks whatever the real length.
     */
    private void setMobileNumber(boolean isShow, String phoneNum) {
        tel_view.setVisibility(View.VISIBLE);
        if (isShow) {
            mTel.setText(phoneNum);
        } else if (phoneNum == null || phoneNum.length() < 3) {
            mTel.setText("");
        } else {
            // Keep the first three digits, mask the rest
            mTel.setText(phoneNum.substring(0, 3) + "********");
        }
    }

    /**
     * Availability check for select requests. Each instance creates its own tag object and writes
     * it into the activity when constructed, so only the most recently created instance can report
     * available.
     */
    private static class SelectUserApiAvailable extends WeakAvailable {

        private Object mLoaderTag = new Object();

        public SelectUserApiAvailable(PersonHomePageActivity activity) {
            super(activity);
            activity.mLoaderTag = mLoaderTag;
        }

        @Override
        public boolean isAvailable() {
            // The tag comparison only happens after the base check passes and the referenced
            // activity is still reachable; otherwise the answer is false.
            if (super.isAvailable()) {
                PersonHomePageActivity activity = (PersonHomePageActivity) getObject();
                if (activity != null)
                    return mLoaderTag == activity.mLoaderTag;
            }
            return false;
        }
    }

    /**
     * Image callback for the round head image; it holds the activity weakly so a pending load does
     * not keep it alive.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<PersonHomePageActivity> mActivityRef;

        public AdDisplayer(PersonHomePageActivity pictrueApiCallback) {
            mActivityRef = new WeakReference<>(pictrueApiCallback);
            setFlagShow(4);
        }

        private PersonHomePageActivity getUserProfileFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView c, Bitmap loadedBitmap, Exception exception, From from) {
            // The loading and progress callbacks throw if they are ever invoked, so this displayer
            // depends on the loader delivering only the end callback.
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView imageView, ProgressInfo progressInfo, Bitmap loadedDrawable, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap loadedDrawable, Exception exception, From from) {
            // The bitmap is applied only while the activity is reachable and the load produced
            // one; on a failed load the ImageView keeps its current image.
            PersonHomePageActivity fragment = getUserProfileFragment();
            if (fragment != null) {
                if (loadedDrawable != null) {
                    imageView.setImageBitmap(loadedDrawable);
                }
            }
        }

    }

    /**
     * Loads the count statistics (publishNum, joinNum, picNum) with PersonHomeApi and also serves
     * as that request's Available. It is started only by OnLoader after a good profile response.
     */
    private static class NewOnLoader extends ApiRequestSocketUiCallback.UiCallback<PersonHome> implements Available {

        private WeakReference<PersonHomePageActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String userId;

        public NewOnLoader(PersonHomePageActivity supportActivity, String userId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            this.userId = userId;
        }

        private PersonHomePageActivity getPersonHomePage() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Under the lock, a second call while a load is running throws IllegalAccessError. A call
         * after a successful load returns without doing anything, and any other call marks loading
         * and proceeds.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");

                if (mIsLoadSuccess)
                    return;

                mIsLoading = true;
            }

            // The request starts outside the synchronized block so the lock is not held while
            // PersonHomeApi runs.
            startAssestApi();
        }

        /**
         * Ends the run that execute started and throws IllegalStateException if none is running;
         * success decides whether later execute calls turn into no-ops.
         */
        private void notifyLoadEnd(boolean success) {
            synchronized (this) {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = success;
                mIsLoading = false;
            }
        }

        /**
         * If the activity is already gone no request is sent, and mIsLoading stays true for this
         * instance.
         */
        private void startAssestApi() {
            PersonHomePageActivity activity = getPersonHomePage();
            if (activity != null) {
                // The loader is passed both as the API's Available and as its UI callback.
                PersonHomeApi personHomeApi = new PersonHomeApi(this);
                personHomeApi.setUserId(userId);
                personHomeApi.execute(this);
            }
        }

        /**
         * Reports available only while the activity is reachable and its own isAvailable returns
         * true.
         */
        @Override
        public boolean isAvailable() {
            PersonHomePageActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<PersonHome> result, Exception exception, SocketApiResponse.SARespFrom from) {
            PersonHomePageActivity activity = getPersonHomePage();
            if (activity != null) {
                activity.mLoadinglayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PersonHome> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<PersonHome> result, Exception exception, SocketApiResponse.SARespFrom from) {
            PersonHomePageActivity activity = getPersonHomePage();
            if (activity != null) {
                // A network error leaves the layout failed and skips notifyLoadEnd, so this
                // instance stays marked as loading.
                if (ExceptionUtil.isNetworkException(exception)) {
                    activity.mLoadinglayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    // Counts are written only for status 0 with a non-null result; any other
                    // response leaves the views unchanged but still counts as finished.
                    if (result != null && result.getStatusCode() == 0 && result.getEntity().result != null) {
                        activity.mRentNum.setText(result.getEntity().result.publishNum);
                        activity.mJoinNum.setText(result.getEntity().result.joinNum);
                        activity.mPicNum.setText(result.getEntity().result.picNum);
                    }
                    // Runs for every non-network outcome, so the page leaves the loading state
                    // here even when the counts were rejected.
                    activity.mLoadinglayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    // A non-network exception still ends the run, but as unsuccessful, so execute
                    // could run this instance again.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }


    /**
     * Loads the profile with PersonalHomeApi and fills the page from it. It uses the same
     * execute/notifyLoadEnd run guard and weak activity reference as NewOnLoader.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<PersonalHome> implements Available {

        private WeakReference<PersonHomePageActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String userId;

        public OnLoader(PersonHomePageActivity supportActivity, String userId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            this.userId = userId;
        }

        private PersonHomePageActivity getPersonHomePage() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");

                if (mIsLoadSuccess)
                    return;

                mIsLoading = true;
            }

            // Called after the lock is released, as in NewOnLoader.
            startAssestApi();
        }

        private void notifyLoadEnd(boolean success) {
            synchronized (this) {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = success;
                mIsLoading = false;
            }
        }

        private void startAssestApi() {
            PersonHomePageActivity activity = getPersonHomePage();
            if (activity != null) {
                // Without a reachable activity nothing is requested, and the page keeps whatever
                // status it already shows.
                PersonalHomeApi assetsApi = new PersonalHomeApi(this);
                assetsApi.setUserId(userId);
                assetsApi.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            PersonHomePageActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<PersonalHome> result, Exception exception, SocketApiResponse.SARespFrom from) {
            PersonHomePageActivity activity = getPersonHomePage();
            if (activity != null) {
                // Puts the whole page into the loading state; it stays there until NewOnLoader
                // ends or this loader reports failure.
                activity.mLoadinglayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PersonalHome> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<PersonalHome> result, Exception exception, SocketApiResponse.SARespFrom from) {
            PersonHomePageActivity activity = getPersonHomePage();
            if (activity != null) {
                // On a network error the layout offers retry, and notifyLoadEnd is skipped.
                if (ExceptionUtil.isNetworkException(exception)) {
                    activity.mLoadinglayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    // Only status 0 with a non-null result counts as a profile; everything else
                    // marks the page failed.
                    if (result != null && result.getStatusCode() == 0 && result.getEntity().result != null) {
                        PersonalHome personalHome = result.getEntity().result;
                        activity.mAges.setText(personalHome.age);
                        activity.mJob.setText(personalHome.profession);
                        activity.mHome.setText(personalHome.hometown);
                        activity.mXingzuo.setText(personalHome.constellation);
                        activity.mWeixin.setText(personalHome.weChat);
                        activity.mQq.setText(personalHome.qq);
                        activity.mUserName.setText(personalHome.realName);
                        // A sex value of 1 selects the boy icon; every other value, 0 included,
                        // selects the girl icon.
                        if (result.getEntity().result.sex == 1) {
                            activity.mSexImg.setImageResource(R.drawable.ic_user_boy);
                        } else {
                            activity.mSexImg.setImageResource(R.drawable.ic_user_girl);
                        }
                        activity.mSexImg.setVisibility(View.VISIBLE);
                        // The radius is half of 76dp in pixels: at density 2.0, 76dp is 152px and
                        // the radius is 76. That value is passed in both radius positions of
                        // ImageLoader.display.
                        int radius = DimenUtil.dp2px(76.0F);
                        int defaultDrawable = -1;
                        int failDrawable = -1;
                        radius = radius / 2;
                        // Passes -1 for the default and failure drawables. AdDisplayer applies the
                        // result to mheadImage only if a bitmap was loaded.
                        ImageLoader.display(personalHome.headUrl, activity.mheadImage, defaultDrawable, failDrawable, radius, radius, null, new AdDisplayer(activity), null);


                        // The counts are requested only after a good profile; that request's end
                        // is what moves the layout to loading_success.
                        NewOnLoader loader = new NewOnLoader(activity,activity.mUserId);
                        loader.execute();
                        // Only when the opener asked for it does the profile's isShowMobile flag
                        // choose between the full and the masked number.
                        if (activity.isMobileShow) {
                            activity.tel_view.setVisibility(View.VISIBLE);
                            activity.setMobileNumber(personalHome.isShowMobile, personalHome.mobile);
                        }

                    } else {
                        // A null result or a non-zero status marks the page failed, and
                        // NewOnLoader is not started.
                        activity.mLoadinglayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                    // Reached for both good and rejected responses. A rejected response without an
                    // exception still counts as success here, so this instance's execute would
                    // return without loading again.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }
}
