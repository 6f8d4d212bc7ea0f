/*
 * Shows a read-only preview of one house listing, identified by a house id and a broker flag
 * passed in the starting intent. On create it requests the house detail over the socket API. When
 * the result arrives, it fills the content area through one of two layout helpers chosen by
 * property type and sets a matching title. An inner support bar holds the favourite and share
 * buttons. Favourite status is queried after each successful load and on every resume, and a tap
 * sends an add or a remove request. Every network result returns through a static callback that
 * holds the activity weakly, so a request that finishes after the activity is collected changes
 * nothing. The loaded house in mHouseDetail is the state shared by the content, the broker button,
 * sharing and the favourite requests.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.HouseDetailPreviewApi;
import com.quavozo.app.api.impl.HouseFavAddApi;
import com.quavozo.app.api.impl.HouseFavApi;
import com.quavozo.app.api.impl.HouseFavRemoveApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.LoadLayoutPriviewZhuzhaiOrBieShuUtil;
import com.quavozo.app.util.ShangPuOrXieZiLou;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;

public class HouseDetailPreviewActivity extends SupportActivity {

    private static final String TAG = "HouseDetailActivity";
    /**
     * Shared app data; only its user data is read here, to decide which user id goes into the
     * detail and favourite requests.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Intent extra key that open writes and onCreateSupport reads for the broker flag; both sides
     * go through this constant, so they cannot drift apart.
     */
    private static final String IS_BROKER = "is_dd";

    private LoadingLayout mLoadingLayout;
    private ViewPager mImagesPager;
    private ScrollView mScroll;
    private LinearLayout mContent;

    private HouseDetailSupportBar mSupportBar;
    public ImageView mIvCode_iv;  //生成二维码
    private String mHouseId; // 房源编号
    private House mHouseDetail; // 房源详情
    private boolean mFlagBroker; // 是否为服务商

    public void setIvCode(ImageView iv_code) {
        mIvCode_iv = iv_code;
    }

    /**
     * Order matters here: the extras are read and the layout is inflated before the support bar
     * and the views are looked up. mContent and mLoadingLayout must be assigned before
     * loadHouseDetail, because showLoading touches both of them.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The "house_id" key must match the literal in open; a missing extra leaves mHouseId null,
        // and it is passed to the API unchanged.
        mHouseId = getIntent().getStringExtra("house_id");
        // Defaults to false when the extra is absent, so the broker-only behaviour stays off.
        mFlagBroker = getIntent().getBooleanExtra(IS_BROKER, false);
        setContentView(R.layout.house_shop_detail_preview_activity);

        // The title is blanked until titleType sets it from the loaded property type; for an
        // unknown type it stays blank.
        mSupportBar = new HouseDetailSupportBar(this);
        mSupportBar.getTitle().setText("");
        //商铺户型基本信息
        mContent = (LinearLayout) findViewByID(R.id.linearHouseType);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // A retry reruns the whole load, so showLoading hides the content again before the new
        // request goes out.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadHouseDetail();
            }
        });
        loadHouseDetail();
        // Taps are ignored until a house has loaded. propertyType must parse as a decimal integer,
        // or parseInt throws NumberFormatException.
        findViewByID(R.id.employ_broker_iv).setOnClickListener(new View.OnClickListener() {//找经纪人
            @Override
            public void onClick(View v) {
                if (mHouseDetail != null) {
                    SelectBrokerActivity.open4Detail(getContext(), mHouseDetail.villageId, mHouseDetail.houseId, mHouseDetail.businessId, Integer.parseInt(mHouseDetail.propertyType));
                }
            }
        });
        // Broker viewers never see the find-a-broker button; they get the helpers' house prompt
        // instead, shown in onShowDetailEnd.
        if (mFlagBroker){
            findViewByID(R.id.employ_broker_iv).setVisibility(View.GONE);
        }
    }


    /**
     * Puts the screen into its loading state, then sends one detail request. A user id is attached
     * only when someone is logged in. Each call makes a new callback, so if requests overlap,
     * whichever ends last sets mHouseDetail.
     */
    public void loadHouseDetail() {
        showLoading();
        HouseDetailPreviewApi api = new HouseDetailPreviewApi(this);
        api.setHouseId(mHouseId);
        if(mData.getUserData().isUserLogin()){
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
        }
        api.execute(new DetailCallback(this));
    }

    /**
     * Forwards the socket callback phases to the activity through a weak reference, so a pending
     * request does not keep a finished activity alive. Only the end phase does any work. All four
     * callbacks in this class pass the same 7 to setFlagShow.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<House> {
        private WeakReference<HouseDetailPreviewActivity> mActivity;

        public DetailCallback(HouseDetailPreviewActivity activity) {
            mActivity = new WeakReference<HouseDetailPreviewActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseDetailPreviewActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseDetailPreviewActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseDetailPreviewActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(result, exception, from);
            }
        }

    }

    /**
     * Loading and progress need no change here, because showLoading has already set the loading
     * state before execute.
     */
    private void onShowDetailLoading(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
    }

    private void onShowDetailProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
    }

    /**
     * Unwraps result, then entity, then entity.result, checking each for null; any missing link
     * leaves house null. For example, a response whose entity is null follows the failure branch
     * below, exactly like a thrown exception.
     */
    private void onShowDetailEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
        House house = null;
        if (result != null) {
            ApiResponse.Entity<House> entity = result.getEntity();
            if (entity != null) {
                house = entity.result;
            }
        }
        // Assigned even when null, so a failed retry clears the house from an earlier load and the
        // broker button stops acting on it.
        mHouseDetail = house;
        // When no house came back, the loading layout shows its failed state, whose tap retries,
        // and the content stays hidden.
        if (mHouseDetail == null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            // The message is chosen by whether an exception arrived: a non-null exception gets the
            // load-failed text, while an empty answer with no exception gets the not-found text.
            Toast.makeText(this, exception != null ? "房源详情加载失败" : "房源不存在或已下架", Toast.LENGTH_SHORT).show();
        } else {
            // Both bar updates read mHouseDetail, so they must run after the assignment above.
            hideLoading();
            mSupportBar.updateFavStatus();
            mSupportBar.updateShareStatus();
            // Types 1, 2 and 3 go to the residential helper and types 4 and 5 to the shop/office
            // helper. For example, "2" parses to 2 and takes the first branch. Any other number
            // fills nothing, yet the content area is still made visible and the title stays blank.
            int propertyType = Integer.parseInt(mHouseDetail.propertyType);
            if (propertyType == 1 || propertyType == 2 || propertyType == 3) {
                LoadLayoutPriviewZhuzhaiOrBieShuUtil LLZOB = new LoadLayoutPriviewZhuzhaiOrBieShuUtil(this, mContent);
                LLZOB.houseData(mHouseDetail);
                if (mFlagBroker){
                    LLZOB.showHousePrompt();
                }
            } else if (propertyType == 4 || propertyType == 5) {
                // Unlike the residential helper, this one is given the Context, the loading layout
                // and the constant 1 as well as the content container.
                ShangPuOrXieZiLou shangPuOrXieZiLou = new ShangPuOrXieZiLou(getContext(), mContent, mLoadingLayout, 1);
                shangPuOrXieZiLou.houseData(mHouseDetail);
                if (mFlagBroker){
                    shangPuOrXieZiLou.showHousePrompt();
                }
            }
            titleType(propertyType);
        }
    }

    /**
     * An inner, non-static class, so it reads the activity's mHouseDetail directly. Both buttons
     * start hidden, and only updateFavStatus and updateShareStatus make them visible.
     */
    private class HouseDetailSupportBar extends SupportBar {
        private ImageView mFav; // 收藏按钮
        private ImageView mShare; // 分享按钮
        /**
         * Decides whether a tap removes or adds the favourite; every notify method sets it
         * together with the icon, so the two stay in step.
         */
        private boolean mUserFav; // 用户是否收藏
        private MainData mData = (MainData) MainData.getInstance();
        private String mDefaultPicUrl = Host.getPHPAddress() + "static/erweima.jpg";

        public HouseDetailSupportBar(SupportActivity activity) {
            super(activity);
            mFav = (ImageView) findViewByID(R.id.supportBarFav);
            mFav.setVisibility(View.GONE);
            mFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This lookup passes true, unlike the detail request; when it still yields
                    // null the tap does nothing.
                    User loginUser = mData.getUserData().getLoginUser(true);
                    if (loginUser != null) {
                        if (mUserFav) {
                            unfav(loginUser.userId);
                        } else {
                            fav(loginUser.userId);
                        }
                    }
                }
            });
            mShare = (ImageView) findViewByID(R.id.supportBarShare);
            mShare.setVisibility(View.GONE);
        }

        //收藏
        private void fav(String userId) {
            // Disabled while the request runs so a second tap cannot send a duplicate;
            // notifyFavAddEnd re-enables the button whatever the outcome.
            mFav.setEnabled(false);
            HouseFavAddApi api = new HouseFavAddApi(HouseDetailPreviewActivity.this);
            api.setUserId(userId);
            api.setHouse(mHouseDetail);
            api.execute(new HouseFavAddCallback(HouseDetailPreviewActivity.this));
        }

        /**
         * On failure the button falls back to the not-favourited state, because an add was only
         * attempted from that state.
         */
        private void notifyFavAddEnd(boolean success) {
            mFav.setEnabled(true);
            if (success) {
                mUserFav = true;
                mFav.setImageResource(R.drawable.ic_faved);
                Toast.makeText(HouseDetailPreviewActivity.this.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                mUserFav = false;
                mFav.setImageResource(R.drawable.ic_fav);
                Toast.makeText(HouseDetailPreviewActivity.this.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
            }
        }

        //取消收藏
        private void unfav(String userId) {
            // Disabled for the same reason as in fav; notifyFavRemoveEnd re-enables it.
            mFav.setEnabled(false);
            HouseFavRemoveApi api = new HouseFavRemoveApi(HouseDetailPreviewActivity.this);
            api.setUserId(userId);
            api.setHouse(mHouseDetail);
            api.execute(new HouseFavRemoveCallback(HouseDetailPreviewActivity.this));
        }

        /**
         * Mirrors notifyFavAddEnd: a failed removal restores the favourited state and icon.
         */
        private void notifyFavRemoveEnd(boolean success) {
            mFav.setEnabled(true);
            if (success) {
                mUserFav = false;
                mFav.setImageResource(R.drawable.ic_fav);
                Toast.makeText(HouseDetailPreviewActivity.this.getContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                mUserFav = true;
                mFav.setImageResource(R.drawable.ic_faved);
                Toast.makeText(HouseDetailPreviewActivity.this.getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
            }
        }

        //更新房源属性分享
        private void updateShareStatus() {
            // Called only after a successful load; each call replaces the click listener set by
            // the one before.
            House house = mHouseDetail;
            if (house == null) {
                mShare.setVisibility(View.GONE);
            } else {
                mShare.setVisibility(View.VISIBLE);
                //设置分享
                mShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startShare();

                    }
                });
            }
        }

        private void startShare() {
            // Builds the share from the loaded house's title, description and picture. The link is
            // Constant.HOUSE_URL with the house id appended as is; for example, id "123" gives
            // HOUSE_URL + "123".
            ShareMessage message = new ShareMessage(HouseDetailPreviewActivity.this.getContext());
            message.setShareTitle(mHouseDetail.title);
            message.setShareMessage(mHouseDetail.description);
            message.setShareImageUrl(mHouseDetail.pictureUrl);
            message.setShareUrl(Constant.HOUSE_URL + mHouseDetail.houseId);
            message.startShare();
        }

        //更新房源属性收藏
        private void updateFavStatus() {
            // Also runs from onResume, including before the first detail arrives, when
            // mHouseDetail is still null and the button stays hidden. A logged-out user sees the
            // not-favourited icon, and a tap then goes through the getLoginUser(true) path.
            House house = mHouseDetail;
            if (house == null) {
                mFav.setVisibility(View.GONE);
            } else {
                User loginUser = mData.getUserData().getLoginUser(false);
                if (loginUser == null) {
                    mUserFav = false;
                    mFav.setVisibility(View.VISIBLE);
                    mFav.setImageResource(R.drawable.ic_fav);
                } else {
                    // A logged-in user's button is hidden while the status query runs.
                    // notifyFavEnd sets mUserFav and the icon, then shows the button again.
                    mFav.setVisibility(View.GONE);
                    HouseFavApi api = new HouseFavApi(HouseDetailPreviewActivity.this);
                    api.setUserId(loginUser.userId);
                    api.setHouse(mHouseDetail);
                    api.execute(new HouseFavCallback(HouseDetailPreviewActivity.this));
                }
            }
        }

        private void notifyFavEnd(boolean isFav) {
            // isFav is false both when the house is not a favourite and when the query returned no
            // result or no entity, so a failed query shows the not-favourited icon.
            mUserFav = isFav;
            mFav.setVisibility(View.VISIBLE);
            if (!isFav) {
                mFav.setImageResource(R.drawable.ic_fav);
            } else {
                mFav.setImageResource(R.drawable.ic_faved);
            }
        }
    }


    /**
     * Paired with hideLoading; the content is hidden while loading so the helpers' half-filled
     * views never show.
     */
    private void showLoading() {
        mContent.setVisibility(View.GONE);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
    }

    private void hideLoading() {
        mContent.setVisibility(View.VISIBLE);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    /**
     * Only values 1 to 5 set a title; other values keep the blank one from onCreateSupport.
     */
    private void titleType(int propertyType) {
        switch (propertyType) {
            case 1:
                mSupportBar.getTitle().setText("住宅详情");
                break;
            case 2:
                mSupportBar.getTitle().setText("公寓详情");
                break;
            case 3:
                mSupportBar.getTitle().setText("别墅详情");
                break;
            case 4:
                mSupportBar.getTitle().setText("商铺详情");
                break;
            case 5:
                mSupportBar.getTitle().setText("写字楼详情");
                break;
            default:

                break;
        }
    }

    /**
     * Refreshes the favourite status each time the screen comes back to the front, so a change
     * made while another screen was in front is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSupportBar.updateFavStatus();
    }

    /**
     * Entry point for other screens; the extras written here are exactly the ones onCreateSupport
     * reads.
     */
    public static void open(Activity activity, String houseId, boolean isBroker) {
        Intent intent = new Intent(activity, HouseDetailPreviewActivity.class);
        intent.putExtra("house_id", houseId);
        intent.putExtra(IS_BROKER, isBroker);
        activity.startActivity(intent);
    }

    /**
     * Handles the favourite-status query. Loading and progress are ignored, and at the end a
     * missing result or entity counts as not favourited. Reaching mSupportBar is allowed because
     * this class is nested in the activity.
     */
    private static class HouseFavCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<HouseDetailPreviewActivity> mActivity;

        public HouseFavCallback(HouseDetailPreviewActivity activity) {
            mActivity = new WeakReference<HouseDetailPreviewActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> result, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> result, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> result, Exception exception) {
            HouseDetailPreviewActivity activity = mActivity.get();
            if (activity != null) {
                boolean isFav = false;
                if (result != null) {
                    SimpleResult sr = result.getEntity();
                    if (sr != null) {
                        isFav = sr.isTrue();
                    }
                }
                activity.mSupportBar.notifyFavEnd(isFav);
            }
        }

    }

    /**
     * Handles an add request; a missing result or entity counts as failure, which notifyFavAddEnd
     * turns back into the not-favourited state.
     */
    private static class HouseFavAddCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<HouseDetailPreviewActivity> mActivity;

        public HouseFavAddCallback(HouseDetailPreviewActivity activity) {
            mActivity = new WeakReference<HouseDetailPreviewActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> result, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> result, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> result, Exception exception) {
            HouseDetailPreviewActivity activity = mActivity.get();
            if (activity != null) {
                boolean success = false;
                if (result != null) {
                    SimpleResult sr = result.getEntity();
                    if (sr != null) {
                        success = sr.isTrue();
                    }
                }
                activity.mSupportBar.notifyFavAddEnd(success);
            }
        }

    }

    /**
     * Handles a remove request the same way, with failure sent to notifyFavRemoveEnd.
     */
    private static class HouseFavRemoveCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<HouseDetailPreviewActivity> mActivity;

        public HouseFavRemoveCallback(HouseDetailPreviewActivity activity) {
            mActivity = new WeakReference<HouseDetailPreviewActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> result, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> result, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> result, Exception exception) {
            HouseDetailPreviewActivity activity = mActivity.get();
            if (activity != null) {
                boolean success = false;
                if (result != null) {
                    SimpleResult sr = result.getEntity();
                    if (sr != null) {
                        success = sr.isTrue();
                    }
                }
                activity.mSupportBar.notifyFavRemoveEnd(success);

            }
        }

    }

}
