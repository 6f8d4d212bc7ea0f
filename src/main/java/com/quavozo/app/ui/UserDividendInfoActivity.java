/*
 * Fetches the logged-in user's certificate picture URL and shows that image in a zoomable view,
 * with a tip panel that can show loading, failed or nothing. startLoadImage sends the API request,
 * and PictureObtainAuthenticationApiCallback gets the result. A successful response with a
 * non-empty URL is passed to ImageLoader, whose Displayer picks the final panel state; a network
 * error, a status other than 200 or a missing URL shows the failure panel. Both nested classes
 * hold the activity weakly, and the Available class keeps only the newest request valid through a
 * tag object shared with the activity.
 */
package com.quavozo.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.PictureObtainAuthenticationApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.photoview.PhotoView;

public class UserDividendInfoActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Holds the tag object of the most recent request; each
     * PictureObtainAuthenticationeApiAvailable constructor overwrites it, and isAvailable compares
     * against it.
     */
    private Object mPublishRentHouseTag;
    private SupportBar mSupportBar;
    private PhotoView mCertificatePicture;

    /**
     * Views of the tip panel, looked up in initLoadingPanel; onLoading, onLoadFailed and
     * onLoadSuccess put them into one of three visibility states.
     */
    private RelativeLayout load_layout;
    private ImageView loading_iv;
    private View loading_layout;
    private View load_failed_layout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_dividend_info);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("虚拟股权  查看证书");
        mCertificatePicture=(PhotoView)findViewByID(R.id.certificatePicture);
        // The request starts before initLoadingPanel runs, and these panel fields stay null until
        // that call; the result callbacks dereference them through the on* methods.
        startLoadImage();
        initLoadingPanel();
    }

    private void initLoadingPanel(){
        loading_iv = (ImageView) findViewByID(R.id.tip_iv_loading);
        load_layout=(RelativeLayout)findViewByID(R.id.rl_tip);
        loading_layout = findViewByID(R.id.tips_on_loading);
        load_failed_layout = findViewByID(R.id.tips_loading_failed);
        onLoading();
    }

    /**
     * Loading state: the whole panel and its spinner are visible, the failure view is hidden, and
     * rotation starts.
     */
    private void onLoading() {
        load_layout.setVisibility(View.VISIBLE);
        loading_layout.setVisibility(View.VISIBLE);
        load_failed_layout.setVisibility(View.GONE);
        setLoadingAnimation(true);
    }

    /**
     * Failure state: the panel stays visible with only the failure view shown, and the spinner
     * stops.
     */
    private void onLoadFailed() {
        load_layout.setVisibility(View.VISIBLE);
        loading_layout.setVisibility(View.GONE);
        load_failed_layout.setVisibility(View.VISIBLE);
        setLoadingAnimation(false);
    }

    /**
     * Success state: every panel view is hidden so the picture is no longer covered.
     */
    private void onLoadSuccess() {
        load_layout.setVisibility(View.GONE);
        loading_layout.setVisibility(View.GONE);
        load_failed_layout.setVisibility(View.GONE);
        setLoadingAnimation(false);
    }
    /**
     * True loads R.anim.rotate_forever again on each call and attaches it; false clears any
     * running animation.
     */
    private void setLoadingAnimation(boolean isAnima) {
        if (isAnima) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_forever);
            loading_iv.setAnimation(animation);
        } else {
            loading_iv.clearAnimation();
        }
    }

    private void startLoadImage() {
        PictureObtainAuthenticationApi api = new PictureObtainAuthenticationApi(
                new PictureObtainAuthenticationeApiAvailable(this));
        // The guid comes from the login user held by the shared MainData instance.
        api.setGuid(mData.getUserData().getLoginUser(false).guid);
        // Each call builds a new Available, which replaces the activity's tag and so makes earlier
        // requests unavailable.
        api.execute(new PictureObtainAuthenticationApiCallback(this));

    }

    /**
     * Holds the activity through a WeakObject so the pending request does not keep it alive; each
     * hook first resolves it and stops when it is gone.
     */
    private static class PictureObtainAuthenticationApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> {
        private WeakObject<UserDividendInfoActivity> mActivity;

        public PictureObtainAuthenticationApiCallback(UserDividendInfoActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        /**
         * Returns null when the weak reference has been cleared.
         */
        private UserDividendInfoActivity getUserInfoActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> apiResponse, Exception e,
                                     HttpApiResponse.HARespFrom from) {
            UserDividendInfoActivity activity = getUserInfoActivity();
            if (activity == null) {
                return;
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> apiResponse,
                                      ProgressInfo progressInfo, Exception e,
                                      HttpApiResponse.HARespFrom from) {
            UserDividendInfoActivity activity = getUserInfoActivity();
            if (activity == null) {
                return;
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> response, Exception e,
                                 HttpApiResponse.HARespFrom from) {
            final UserDividendInfoActivity activity = getUserInfoActivity();
            if (activity != null) {
                // Network errors are handled before the response is checked and lead straight to
                // the failure panel.
                if (ExceptionUtil.isNetworkException(e)) {
                    activity.onLoadFailed();
                    return;
                }
                // When the status is not 200 or the URL is empty, the failure panel is shown.
                if (response != null && response.getStatusCode() == 200
                        && response.getEntity() != null && !EmptyUtil.isEmpty(response.getEntity().url)) {
                    Picture entity = response.getEntity();
                    String url = entity.url;

                    if (EmptyUtil.isEmpty(url)) {
                        activity.startLoadImage();
                    } else {
                        // Loads the image scaled to fit inside the view; this Displayer owns the
                        // panel state from here on.
                        ImageLoader.display(url, activity.mCertificatePicture,
                                BitmapUtil.ScaleType.INSIDE, new Displayer<ImageView>() {
                            @Override
                            protected void onShowLoading(ImageView v,
                                                         Bitmap bitmap, Exception e, From from) {
                                // A bitmap passed while loading is shown at once; without one, the
                                // loading panel is shown again.
                                if (bitmap != null) {
                                    v.setImageBitmap(bitmap);
                                } else {
                                    activity.onLoading();
                                }

                            }
                            @Override
                            protected void onShowEnd(ImageView v, Bitmap bitmap,
                                                     Exception e, From from) {
                                // Only a non-null bitmap at the end counts as success: the panel
                                // is hidden and the image is set, and otherwise the failure panel
                                // is shown.
                                if (bitmap != null) {
                                    activity.onLoadSuccess();
                                    v.setImageBitmap(bitmap);
                                } else {
                                    activity.onLoadFailed();
                                }
                            }
                        });
                    }
                } else {
                    activity.onLoadFailed();
                }
            }
        }
    }

    /**
     * Tells the request whether the activity and this request are still current, using a fresh tag
     * object per instance.
     */
    private static class PictureObtainAuthenticationeApiAvailable extends WeakAvailable {
        private Object mPublishRentHouseTag = new Object();

        public PictureObtainAuthenticationeApiAvailable(
                UserDividendInfoActivity activity) {
            super(activity);
            // Stores this instance's tag on the activity, so the request started last is the only
            // one whose tag still matches.
            activity.mPublishRentHouseTag = mPublishRentHouseTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UserDividendInfoActivity activity = (UserDividendInfoActivity) getObject();
                if (activity != null) {
                    return mPublishRentHouseTag == activity.mPublishRentHouseTag;
                }
            }
            return false;
        }
    }
}
