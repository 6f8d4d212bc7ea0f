/*
 * Shows the detail screen for one house listing. onCreateSupport reads the house id from the
 * launching intent and builds HouseInfoView, and loadHouseDetail fetches the House through
 * DetailCallback; its reply fills the header, the type-specific body, the title and the bottom
 * bar. For a logged-in user, requestCount then fetches the remaining and total viewing counts, and
 * updateSubscribeText turns them into the bottom button's text and click action. The support bar
 * handles favouriting and sharing. Tapping the bottom button runs OnLoader, which keeps a
 * non-cancelable dialog open while it asks for the landlord's phone. The favourite, share,
 * subscribe and loader paths all read the shared mHouseDetail, so they depend on a detail load
 * having succeeded.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.GetCallLandlordCountApi;
import com.quavozo.app.api.impl.HouseDetailApi;
import com.quavozo.app.api.impl.HouseFavAddApi;
import com.quavozo.app.api.impl.HouseFavApi;
import com.quavozo.app.api.impl.HouseFavRemoveApi;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.VipkyjApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipKyj;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.HouseDetailsCommentUtil;
import com.quavozo.app.util.LoadLayoutZhuzhaiOrBieShuUtil;
import com.quavozo.app.util.ShangPuOrXieZiLou;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.util.ShoppingCardSupportBar;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.listview.ScrollViewWithListView;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class HouseDetailActivity extends SupportActivity {
    /**
     * Listing id from the "house_id" extra that open() puts in the intent; it is null if the
     * activity was started without that extra.
     */
    private String mHouseId;
    /**
     * Set by onShowDetailEnd on each reply without an exception, to the parsed detail or to null
     * when the reply has no entity.
     */
    private House mHouseDetail;
    /**
     * Loading dialog that OnLoader.load creates; notifyLoadEnd or dismissDialog clear it.
     * OnLoader.isAvailable reports false once it is null.
     */
    private FreeDialog mDialog;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Rebuilt on every detail load that returns a House. updateSubscribeText calls showAddComment
     * on it, so that method needs a detail load to have succeeded first.
     */
    private HouseDetailsCommentUtil mHouseDetailsCommentUtil;
    private HouseInfoView mInfoView;
    /**
     * Remaining views (num) and total (totalNum) from the latest count reply. Both stay 0 until
     * requestCount succeeds, and updateBottomLeftValue treats 0 as used up.
     */
    private int useLookNum = 0;
    private int totalNum = 0;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mHouseId = getIntent().getStringExtra("house_id");
        // The layout must be set before HouseInfoView is built, because its constructor looks up
        // views in the activity layout.
        setContentView(R.layout.house_shop_detail_activity);
        mInfoView = new HouseInfoView();
        loadHouseDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. On the first resume right after onCreate no detail
        // has loaded yet, so updateFavStatus just hides the icon.
        mInfoView.mSupportBar.updateFavStatus();
        if (mData.getUserData().isUserLogin()) {
            // Cart contents are only requested for a logged-in user.
            mInfoView.mSupportBar.loadShoppingCart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            // Reloads the detail whenever the screen restarts with a logged-in user, so phone
            // visibility and counts reflect anything that changed while it was stopped.
            loadHouseDetail();
            // Resets a userPayResp of 0 to -1 after logging it, so a later restart does not log
            // the same value again.
            if (user != null && user.userPayResp == 0) {
                Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
                user.userPayResp = -1;
            }
        }
    }

    /**
     * Shows the loading state and requests the detail, sending an empty user id when nobody is
     * logged in. The retry button of the loading layout also calls this. The reply comes through
     * DetailCallback, which passes it on only while the activity is still referenced.
     */
    public void loadHouseDetail() {
        this.showLoading();
        HouseDetailApi api = new HouseDetailApi(this);
        api.setHouseId(mHouseId);
        User user = mData.getUserData().getLoginUser(false);
        api.setUserId(user == null ? "" : user.userId);
        api.execute(new DetailCallback(this));
    }

    private void onShowDetailLoading(ApiResponse<House> response, Exception exception, SocketApiResponse.SARespFrom from) {
    }

    private void onShowDetailProgress(ApiResponse<House> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
    }

    /**
     * Handles the detail reply. An exception shows the failed state and a toast. A reply with no
     * House shows the empty state with a delisted message. A House builds the comment util, the
     * bar state, the type-specific body and the title.
     */
    private void onShowDetailEnd(ApiResponse<House> response, Exception error, SocketApiResponse.SARespFrom from) {
        if (error != null) {
            // has error
            mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), "房源详情加载失败", Toast.LENGTH_SHORT).show();
            error.printStackTrace();

        } else {
            // The response, its entity and its result may each be null. Any of them being null
            // leads to the empty state rather than the error state.
            House detail = null;
            if (response != null) {
                ApiResponse.Entity<House> entity = response.getEntity();
                if (entity != null) {
                    detail = entity.result;
                }
            }
            mHouseDetail = detail;
            if (mHouseDetail == null) {

                mInfoView.mLoadingLayout.setEmptyInfo("该房源已下架");
                mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            } else {
                // The listener clears the header container before adding the view the comment util
                // supplies, so repeated reloads replace the header instead of stacking copies.
                mHouseDetailsCommentUtil = new HouseDetailsCommentUtil(mHouseDetail, getContext(),
                        mInfoView.mRefreshLayout, mInfoView.mList, new HouseDetailsCommentUtil.HouseDetailsListener() {
                    @Override
                    public void onDetailsListenrt(View view) {
                        mInfoView.linearHouseHead.removeAllViews();
                        mInfoView.linearHouseHead.addView(view);
                    }
                }, mHouseDetail.isPropertyType());

                // hideLoading shows the header and marks loading as successful before the
                // favourite, share and count requests start.
                hideLoading();
                mInfoView.mSupportBar.updateFavStatus();
                /** 分享 */
                mInfoView.mSupportBar.updateShareStatus();
                if (mData.getUserData().isUserLogin()) {
                    // For a logged-in user the bottom text is set later, when the count reply
                    // reaches onShowEnd. requestCount puts the loading layout back into loading
                    // until then.
                    requestCount();

                } else {
                    // With nobody logged in the counts are not needed, so the bottom bar is built
                    // at once.
                    updateSubscribeText();

                }
                // 1，住宅 ；2, 公寓;  3，别墅;  4，商铺；  5，写字楼
                int num = Integer.parseInt(mHouseDetail.propertyType);
                // Types 1 to 3 share one layout builder, which is kept in HouseInfoView. Types 4
                // and 5 use ShangPuOrXieZiLou with argument 2. Any other number adds no body but
                // still reaches titleType.
                if (num == 1 || num == 2 || num == 3) {
                    mInfoView.loadLayoutUtil = new LoadLayoutZhuzhaiOrBieShuUtil(getContext(), mInfoView.mContent, mInfoView.mLoadingLayout);
                    mInfoView.loadLayoutUtil.houseData(mHouseDetail);

                } else if (num == 4 || num == 5) {
                    ShangPuOrXieZiLou shangPuOrXieZiLou = new ShangPuOrXieZiLou(getContext(), mInfoView.mContent, mInfoView.mLoadingLayout, 2);
                    shangPuOrXieZiLou.houseData(mHouseDetail);

                }
                titleType(num);

            }
        }
    }

    /**
     * Sets the bar title from the property type. A value outside 1 to 5 leaves the current title
     * unchanged; at first that is the empty string set in initView.
     */
    private void titleType(int num) {
        // 1，住宅 ；2, 公寓;  3，别墅;  4，商铺；  5，写字楼
        switch (num) {
            case 1:
                mInfoView.mSupportBar.getTitle().setText("住宅详情");//1 住宅
                break;
            case 2:
                mInfoView.mSupportBar.getTitle().setText("公寓详情");//2 公寓
                break;
            case 3:
                mInfoView.mSupportBar.getTitle().setText("别墅详情");//3 别墅
                break;
            case 4:
                mInfoView.mSupportBar.getTitle().setText("商铺详情");//4 商铺
                break;
            case 5:
                mInfoView.mSupportBar.getTitle().setText("写字楼详情");//5 写字楼
                break;
        }
    }


    /**
     * Asks for the user's remaining landlord-phone views. OnLoader also calls this after a
     * successful lookup of a listing that is neither plat nor assistant, so the bottom bar is
     * rebuilt from fresh counts.
     */
    public void requestCount() {
        // onShowEnd later moves the layout to success or failure. If mHouseDetail is null when the
        // reply arrives, the layout stays in loading.
        mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        GetCallLandlordCountApi api = new GetCallLandlordCountApi(getContext());
        api.execute(new CallLandlordCountCallback(this));
    }


    /**
     * Holds the activity through a WeakObject, so a pending count request does not keep it
     * reachable; once the activity is gone the reply is dropped.
     */
    private static class CallLandlordCountCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResultNew> {
        private WeakObject<HouseDetailActivity> mRef;

        public CallLandlordCountCallback(HouseDetailActivity activity) {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResultNew> response, Exception error, SocketApiResponse.SARespFrom from) {
            if (mRef.get() != null) {
                mRef.get().onShowEnd(response, error, from);
            }
        }
    }


    /**
     * Applies the count reply. A null or non-ok response marks loading as failed. An ok response
     * with an entity stores num and totalNum and rebuilds the bottom bar, but only while a detail
     * is loaded; with no entity, loading is marked failed.
     */
    protected void onShowEnd(ApiResponse<SimpleResultNew> response, Exception error, SocketApiResponse.SARespFrom from) {
        if (response == null || !response.isOk()) {
            mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        ApiResponse.Entity<SimpleResultNew> entity = response.getEntity();
        if (entity != null) {
            if (mHouseDetail != null) {
                SimpleResultNew result = entity.result;
                // Example: num 3 with totalNum 10 on a listing that is hidden, not plat and not
                // assistant makes updateBottomLeftValue show the remaining-count tip with 3
                // highlighted.
                useLookNum = result.num;
                totalNum = result.totalNum;
                updateSubscribeText();
                mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        } else {
            mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }


    /**
     * Passes the loading, progress and end phases of the detail request to the activity's
     * onShowDetail methods through a WeakReference. The first two handlers on the activity are
     * empty, so only the end phase has any effect.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<House> {
        private WeakReference<HouseDetailActivity> mActivity;

        public DetailCallback(HouseDetailActivity activity) {
            mActivity = new WeakReference<HouseDetailActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<House> response, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailLoading(response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailProgress(response, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<House> response, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(response, exception, from);
            }
        }
    }

    /**
     * Counts as success only when the response, its entity and isTrue() are all present and true.
     * Any null on the way counts as failure, which puts back the unfavourited icon.
     */
    private static class HouseFavAddCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<HouseDetailActivity> mActivity;

        public HouseFavAddCallback(HouseDetailActivity activity) {
            mActivity = new WeakReference<HouseDetailActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> response, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> response, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> response, Exception exception) {
            HouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                boolean success = false;
                if (response != null) {
                    SimpleResult simpleResult = response.getEntity();
                    if (simpleResult != null) {
                        success = simpleResult.isTrue();
                    }
                }
                activity.mInfoView.mSupportBar.notifyFavAddEnd(success);
            }
        }
    }

    /**
     * Same success rule as the add callback. A failure keeps the listing shown as favourited.
     */
    private static class HouseFavRemoveCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<HouseDetailActivity> mActivity;

        public HouseFavRemoveCallback(HouseDetailActivity activity) {
            mActivity = new WeakReference<HouseDetailActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> response, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> response, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> response, Exception exception) {
            HouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                boolean success = false;
                if (response != null) {
                    SimpleResult simpleResult = response.getEntity();
                    if (simpleResult != null) {
                        success = simpleResult.isTrue();
                    }
                }
                activity.mInfoView.mSupportBar.notifyFavRemoveEnd(success);
            }
        }
    }

    /**
     * Favourite-status query. A null response or a null entity is read as not favourited.
     */
    private static class HouseFavCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakReference<HouseDetailActivity> mActivity;

        public HouseFavCallback(HouseDetailActivity activity) {
            mActivity = new WeakReference<HouseDetailActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponseLocal<SimpleResult> response, Exception exception) {
        }

        @Override
        protected void onShowProgress(ApiResponseLocal<SimpleResult> response, ProgressInfo progressInfo, Exception exception) {
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> response, Exception exception) {
            HouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                boolean isFav = false;
                if (response != null) {
                    SimpleResult simpleResult = response.getEntity();
                    if (simpleResult != null) {
                        isFav = simpleResult.isTrue();
                    }
                }
                activity.mInfoView.mSupportBar.notifyFavEnd(isFav);
            }
        }
    }

    /**
     * Inner (non-static) class, so it reads the activity's mHouseDetail directly. mUserFav follows
     * the icon and decides whether a tap adds or removes the favourite.
     */
    private class HouseDetailSupportBar extends ShoppingCardSupportBar {
        private MainData mData = (MainData) MainData.getInstance();
        private ImageView mFav;
        private boolean mUserFav;
        private ImageView mShare;

        public HouseDetailSupportBar(SupportActivity activity) {
            super(activity);
            mFav = (ImageView) this.findViewByID(R.id.supportBarFav);
            // The icon starts hidden. notifyFavEnd shows it once a status query has returned.
            mFav.setVisibility(View.GONE);
            mFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps use getLoginUser(true). When it returns null, no favourite request is
                    // sent.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        if (mUserFav) {
                            unfav(user.userId);
                        } else {
                            fav(user.userId);
                        }
                    }
                }
            });
            mShare = (ImageView) this.findViewByID(R.id.supportBarShare);
            // Share stays hidden until updateShareStatus runs with a loaded detail.
            mShare.setVisibility(View.GONE);
        }

        private void fav(String userId) {
            // The icon stays disabled until notifyFavAddEnd re-enables it, so a second tap cannot
            // send a duplicate request while the first is pending.
            mFav.setEnabled(false);
            HouseFavAddApi api = new HouseFavAddApi(HouseDetailActivity.this);
            api.setUserId(userId);
            api.setHouse(mHouseDetail);
            api.execute(new HouseFavAddCallback(HouseDetailActivity.this));
        }

        /**
         * Success sets the state and icon to favourited. Failure forces them to not favourited,
         * which is the state before the tap, because fav is only called when mUserFav was false.
         */
        private void notifyFavAddEnd(boolean success) {
            mFav.setEnabled(true);
            if (success) {
                mUserFav = true;
                mFav.setImageResource(R.drawable.ic_faved);
                Toast.makeText(HouseDetailActivity.this.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                mUserFav = false;
                mFav.setImageResource(R.drawable.ic_fav);
                Toast.makeText(HouseDetailActivity.this.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
            }
        }

        private void unfav(String userId) {
            mFav.setEnabled(false);

            HouseFavRemoveApi api = new HouseFavRemoveApi(HouseDetailActivity.this);
            api.setUserId(userId);
            api.setHouse(mHouseDetail);
            api.execute(new HouseFavRemoveCallback(HouseDetailActivity.this));
        }

        /**
         * Mirror of notifyFavAddEnd. Failure restores the favourited state that caused unfav to be
         * called.
         */
        private void notifyFavRemoveEnd(boolean success) {
            mFav.setEnabled(true);
            if (success) {
                mUserFav = false;
                mFav.setImageResource(R.drawable.ic_fav);
                Toast.makeText(HouseDetailActivity.this.getContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                mUserFav = true;
                mFav.setImageResource(R.drawable.ic_faved);
                Toast.makeText(HouseDetailActivity.this.getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The click listener reads mHouseDetail when tapped, not the local copy taken here. A
         * later reload therefore shares whatever detail is current at that moment.
         */
        private void updateShareStatus() {
            final House mHouse = mHouseDetail;
            if (mHouse == null) {
                mShare.setVisibility(View.GONE);
            } else {
                mShare.setVisibility(View.VISIBLE);
                mShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startShare();
                    }
                });
            }
        }

        private void startShare() {
            ShareMessage msg = new ShareMessage(HouseDetailActivity.this.getContext());
            msg.setShareTitle(mHouseDetail.title);
            msg.setShareMessage(mHouseDetail.description);
            msg.setShareImageUrl(mHouseDetail.pictureUrl);
            // The share link is the constant prefix followed directly by the house id, with no
            // separator added.
            msg.setShareUrl(Constant.HOUSE_URL + mHouseDetail.houseId);
            msg.startShare();
        }

        /**
         * With no detail, the icon is hidden. With a detail but no user, the icon image and
         * mUserFav are reset without a request, and its visibility is left as it was. With a user,
         * the icon is hidden until HouseFavCallback reports the status.
         */
        private void updateFavStatus() {
            House mHouse = mHouseDetail;
            if (mHouse == null) {
                mFav.setVisibility(View.GONE);
            } else {
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    mUserFav = false;
                    mFav.setImageResource(R.drawable.ic_fav);
                } else {
                    mFav.setVisibility(View.GONE);
                    HouseFavApi api = new HouseFavApi(HouseDetailActivity.this);
                    api.setUserId(user.userId);
                    api.setHouse(mHouseDetail);
                    api.execute(new HouseFavCallback(HouseDetailActivity.this));
                }
            }
        }

        private void notifyFavEnd(boolean isFav) {
            // shown again once the status is known (hidden while it loads)
            mFav.setVisibility(View.VISIBLE);
            // mUserFav and the icon are set together, so the next tap sends the matching add or
            // remove request.
            mUserFav = isFav;
            if (!isFav) {
                mFav.setImageResource(R.drawable.ic_fav);

            } else {
                mFav.setImageResource(R.drawable.ic_faved);

            }
        }
    }

    /**
     * Result hook for the membership query. onLoadShowEnd only receives responses whose result is
     * not null. onLoadException receives every other case, with a null argument when the response
     * was empty but no exception was raised.
     */
    public interface OnLordMemberListener {
        void onLoadShowEnd(ApiResponse<VipKyj> DiamondsVipInfo);

        void onLoadException(Exception Exception);
    }

    /**
     * Unlike the other callbacks it keeps no reference of its own to the activity. The constructor
     * ignores its first argument and stores only the listener.
     */
    private static class LordMemberLoader extends ApiRequestSocketUiCallback.UiCallback<VipKyj> {
        private OnLordMemberListener onLordMemberListener;

        public LordMemberLoader(HouseDetailActivity mContext, OnLordMemberListener onLordMemberListener) {

            this.onLordMemberListener = onLordMemberListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<VipKyj> response, Exception error, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(response, error, from);
            // Any missing layer (error, response, entity or result) goes to onLoadException, so
            // onLoadShowEnd can read result without checking it again.
            if (error != null || response == null || response.getEntity() == null || response.getEntity().result == null) {
                onLordMemberListener.onLoadException(error);
            } else {
                onLordMemberListener.onLoadShowEnd(response);
            }
        }
    }

    /**
     * Takes mDialog and clears it while holding the activity's lock, then dismisses the dialog
     * outside the lock if it is showing. Clearing the field also makes OnLoader.isAvailable report
     * false.
     */
    private void dismissDialog() {
        Dialog dialog;
        synchronized (this) {
            dialog = mDialog;
            mDialog = null;
        }
        if (!EmptyUtil.isEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs when the bottom button is tapped. It needs a login through getLoginUser(true), refuses
     * when the listing belongs to the user, and otherwise starts the phone lookup.
     */
    private void directToSubscribe() {
        User loginUser = mData.getUserData().getLoginUser(true);
        if (null != loginUser) {

            String name = loginUser.realName;
            if (EmptyUtil.isEmpty(name)) {
                String mobile = loginUser.mobile;
            }

            if (mHouseDetail.isPlat() || mHouseDetail.isAssistantHouseStatus()) {

            } else {

            }
            // equals is called on the listing's userId, so that field must not be null.
            if (mHouseDetail.userId.equals(loginUser.userId)) {
                Toast.makeText(getContext(), "不能预约自己发布的房源", Toast.LENGTH_LONG).show();
            } else {
                // Each tap creates a new OnLoader, so its loading and success flags never carry
                // over from one tap to the next.
                new OnLoader(HouseDetailActivity.this).execute();
            }
        }
    }

    /**
     * 获取房东电话，期间显示加载对话框
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<HouseDetailActivity> mActivityRef;
        /**
         * Weak references to the dialog's text and retry views. The dialog's onCreate sets them,
         * notifyLoadEnd nulls them, and onShowEnd uses them to show the network-error state.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * mIsLoading blocks a second execute while a load is running, and mIsLoadSuccess makes
         * execute do nothing after a success. Both are read and written under this loader's lock.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        public OnLoader(HouseDetailActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<HouseDetailActivity>(supportActivity);
        }

        private HouseDetailActivity getHouseDetailActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws IllegalAccessError if a load is already running and returns quietly after a
         * success. Otherwise it marks the load as running and opens the dialog, whose onCreate
         * sends the first request.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            this.load();
        }

        /**
         * Ends a load. Calling it while no load is running throws IllegalStateException. It
         * expects the activity to still be referenced and mDialog to be set. It records the
         * result, clears the activity's dialog and the view references under the lock, then
         * dismisses the dialog outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mActivityRef.get().mDialog;
                mActivityRef.get().mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Builds the FreeDialog into the activity's mDialog. The request is sent from the dialog's
         * onCreate, so nothing goes out until show() creates the dialog.
         */
        private void load() {
            mActivityRef.get().mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");

                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Held weakly so the loader does not keep the dialog's views alive after the
                    // dialog closes.
                    OnLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    OnLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel() calls the OnCancelListener set below, which ends the
                            // load as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the same request again. startAssestApi hides the retry
                            // button first, so it cannot be tapped twice while a request is
                            // pending.
                            OnLoader.this.startAssestApi();
                        }
                    });
                    // first api
                    OnLoader.this.startAssestApi();
                }
            };
            // 不允许按返回键或点击对话框外部取消
            mActivityRef.get().mDialog.setCancelable(false);
            mActivityRef.get().mDialog.setCanceledOnTouchOutside(false);
            mActivityRef.get().mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The cancel button ends here. The load is recorded as failed and the
                    // activity's dialog reference is cleared.
                    OnLoader.this.notifyLoadEnd(false);
                }
            });
            mActivityRef.get().mDialog.show();
        }

        /**
         * Hides the retry button, then sends LookLandlordPhoneApi with the user id, house id and
         * property type. This loader is both the Available handed to the api and its callback. A
         * logged-in user and a loaded detail are required.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HouseDetailActivity activity = getHouseDetailActivity();
            if (activity != null) {
                LookLandlordPhoneApi api = new LookLandlordPhoneApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setHouseId(activity.mHouseDetail.houseId);
                api.setPropertyType(activity.mHouseDetail.propertyType);
                api.execute(this);
            }
        }

        /**
         * Reports false once the activity is gone, is no longer available itself, or has had its
         * mDialog cleared, for example after a cancel or dismissDialog.
         */
        @Override
        public boolean isAvailable() {
            HouseDetailActivity activity = mActivityRef.get();
            if (activity == null) {
                return false;
            }
            if (!activity.isAvailable()) {
                return false;
            }
            return mActivityRef.get().mDialog == null ? false : true;
        }

        /**
         * A network exception keeps the dialog open, shows an error text and makes the retry
         * button visible. Any other outcome with the activity still present is decided by the
         * response's status code.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception ex, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(ex)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }

            } else {
                HouseDetailActivity activity = getHouseDetailActivity();
                if (activity != null) {
                    if (response != null) {
                        // Falls back to the app's phone_number_400 string when the reply's mobile
                        // is empty.
                        String mobie = mActivityRef.get().getString(R.string.phone_number_400);
                        // Status 0 either opens the dialler (plat or assistant listings) or
                        // refetches the counts and marks the number revealed, then ends the load,
                        // with success only when no exception came.
                        if (response.getStatusCode() == 0) {

                            if (!EmptyUtil.isEmpty(response.getEntity().result.mobile)) {
                                mobie = response.getEntity().result.mobile;
                            }

                            if (activity.mHouseDetail.isPlat() || activity.mHouseDetail.isAssistantHouseStatus()) {
                                Intent intent = new Intent("android.intent.action.DIAL");
                                intent.setData(Uri.parse("tel:" + mobie));
                                activity.startActivity(intent);
                            } else {
                                // Setting hasReverse makes later updateSubscribeText calls take
                                // the revealed branch and show the call button.
                                activity.requestCount();
                                activity.mHouseDetail.hasReverse = true;
                            }
                            notifyLoadEnd(ex == null);
                        } else if (response.getStatusCode() == -8) {
                            ToastUtil.showLong("此房源已加入购物车，请至购物车中查看");
                            notifyLoadEnd(ex == null);

                        } else if (response.getStatusCode() == -3025) {
                            if (mActivityRef.get() != null) {
                                mActivityRef.get().shoppingNum();
                            }
                        }

                    } else {
                        // A null response with no network exception shows a failure toast and ends
                        // the load.
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        notifyLoadEnd(ex == null);

                    }
                }
            }
        }
    }

    /**
     * Queries the user's membership record. A vip status type other than 5 opens VipKyjActivity;
     * type 5, or any failed query, shows the used-up toast. Both outcomes close the loader dialog
     * through dismissDialog. A logged-in user is required.
     */
    private void shoppingNum() {
        VipkyjApi api = new VipkyjApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new LordMemberLoader(HouseDetailActivity.this, new OnLordMemberListener() {
            @Override
            public void onLoadShowEnd(ApiResponse<VipKyj> DiamondsVipInfo) {
                if (DiamondsVipInfo.getEntity().result.getVipStatusType() != 5) {
                    VipKyjActivity.open(getContext());
                } else {
                    ToastUtil.showShort("您的看房次数已用尽");
                }
                dismissDialog();

            }

            @Override
            public void onLoadException(Exception Exception) {
                ToastUtil.showShort("您的看房次数已用尽");
                dismissDialog();
            }
        }));
    }

    /**
     * Rebuilds the bottom bar from mHouseDetail and the counts. It is only called from the detail
     * and count replies, after mHouseDetail and mHouseDetailsCommentUtil have been set.
     */
    private void updateSubscribeText() {
        final TextView text = (TextView) findViewByID(R.id.subscribeText);
        final TextView tip = (TextView) findViewByID(R.id.subscribeTip);
        View showToast = findViewByID(R.id.showToast);

        mInfoView.relativelayout.setVisibility(View.VISIBLE);
        // When isPropertyType() is true, the number is revealed only if showMobie is 1; otherwise
        // hasReverse is forced to true. This method never sets hasReverse back to false, so a
        // revealed number stays revealed for this detail object.
        if (mHouseDetail.isPropertyType()) {
            if (mHouseDetail.showMobie == 1) {
                mHouseDetail.hasReverse = true;
            }
        } else {
            mHouseDetail.hasReverse = true;
        }
        // Revealed state: shows the comment entry and makes the button dial the listing's mobile.
        // When that mobile equals the empty string, the button dials the app's phone_number_400
        // number instead, with a customer-service tip and contact-to-view text.
        if (mHouseDetail.hasReverse) {
            showToast.setVisibility(View.VISIBLE);
            mHouseDetailsCommentUtil.showAddComment();// 显示点评
            text.setText("拨打电话");
            String mobie = mHouseDetail.mobile;
            if ("".equals(mHouseDetail.mobile)) {
                mobie = getResources().getString(R.string.phone_number_400);
                tip.setText("悦住客服:" + mobie);
                text.setText("联系看房");
            } else {
                tip.setText(mobie);
            }
            final String phone = mobie;
            mInfoView.mSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the fixed number in this comparison goes through CallPhoneUtil's
                    // confirmation. Every other number opens the dialler directly.
                    if ("4000000000".equals(phone)) {
                        CallPhoneUtil.callPhone(getContext(), "确定电话联系客服吗?", phone);
                    } else {
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                }
            });
            showToast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showLong("如未联系到房东，请与悦住客服联系，电话：400-000-0000");
                }
            });
        } else {
            // Hidden state: plat and assistant listings get fixed tips. All other listings go to
            // updateBottomLeftValue, which depends on login and the counts.
            if (mHouseDetail.isPlat()) {
                tip.setText("独家委托房源");
                text.setText("联系看房");
            } else if (mHouseDetail.isAssistantHouseStatus()) {
                tip.setText("房东小帮手房源");
                text.setText("联系看房");
            } else {
                updateBottomLeftValue(tip, text);
            }
        }
    }

    /**
     * Chooses the tip for listings whose number is hidden. Logged out: a fixed tip. Logged in with
     * useLookNum above 0: the remaining count, highlighted. At 0 or below, super-VIP users get a
     * used-up tip and a toast on tap, while others get a join-membership tip. Outside the
     * super-VIP branch the button keeps its existing listener, which is directToSubscribe from
     * initView unless a revealed-state call replaced it.
     */
    private void updateBottomLeftValue(final TextView tip, final TextView text) {
        if (mData.getUserData().isUserLogin()) {
            int count = useLookNum;
            if (count <= 0) {
                // 看房次数已用完
                if (mData.getUserData().getLoginUser(false).isSuperVip) {
                    // is vip user
                    tip.setText(totalNum <= 0 ? "看房次数已用尽" : "今日看房次数已用尽");
                    text.setText("查看房东电话");
                    // 看房次数已用完，点击显示”次数已用尽“
                    mInfoView.mSubscribe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showLong(totalNum <= 0 ? "您的看房次数已用尽" : "您的今日看房次数已用尽");
                        }
                    });
                } else {
                    // not is vip user
                    tip.setText("加入会员 免费查看房源");
                    text.setText("查看房东电话");
                }
            } else {
                // 有看房次数
                updateCount(tip, count);
                text.setText("查看房东电话");
            }
        } else {
            tip.setText("100%真实房东房源");
            text.setText("查看房东电话");
        }
    }

    /**
     * Shows the remaining-view count in the tip, with the number coloured.
     */
    private void updateCount(TextView tip, int num) {
        String number = "" + num;
        SpannableString strNum = new SpannableString(getString(R.string.have_chance_count, num).replace("今日", ""));
        // The highlighted span starts at index 6 and is as long as the decimal count: after "今日"
        // is removed, the text puts the number right after the six-character prefix "剩余查看次数".
        // For example, num = 12 colours characters 6 and 7.
        strNum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8800)), 6, number.length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setText(strNum);

    }


    /**
     * Hides the list header while the loading layout is showing, so content from a previous detail
     * does not show during a reload.
     */
    private void showLoading() {
        mInfoView.mContentHead.setVisibility(View.GONE);
        mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
    }

    private void hideLoading() {
        mInfoView.mContentHead.setVisibility(View.VISIBLE);
        this.mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    /**
     * 初始化页面结构，与及时填充页面元素
     */
    public class HouseInfoView {
        private View mContentHead;
        private LinearLayout mContent;
        private LinearLayout linearHouseHead;
        /**
         * Assigned only for property types 1 to 3. For other types it keeps its previous value,
         * which is null until a type 1 to 3 listing loads.
         */
        private LoadLayoutZhuzhaiOrBieShuUtil loadLayoutUtil;
        private View mBrokerIv;
        /**
         * Bottom subscribe container; updateSubscribeText makes it visible.
         */
        private View relativelayout;
        private View mSubscribe;
        private ScrollViewWithListView mList;
        private LoadingLayout mLoadingLayout;
        private HouseDetailSupportBar mSupportBar;
        private SwipeRefreshLayout mRefreshLayout;

        public HouseInfoView() {
            initView();
        }

        /**
         * Builds the support bar, inflates the header without a parent and adds it as the list
         * header, and wires the retry and subscribe taps. The lookups outside the inflated header
         * search the activity layout, so this must run after setContentView.
         */
        public void initView() {
            mSupportBar = new HouseDetailSupportBar(HouseDetailActivity.this);
            mSupportBar.getTitle().setText("");
            mContentHead = LayoutInflater.from(getContext()).inflate(R.layout.activity_house_detail_head, null);
            mContent = (LinearLayout) findViewByID(mContentHead, R.id.linearHouseType);
            linearHouseHead = (LinearLayout) findViewByID(mContentHead, R.id.linearHouseHead);
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            relativelayout = findViewByID(R.id.house_detail_subscribe_relativelayout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // Retry repeats the full detail load, including the loading state.
                    loadHouseDetail();
                }
            });

            mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
            mList = (ScrollViewWithListView) findViewByID(mRefreshLayout, R.id.list);

            // The inflated header becomes a list header, so it sits above the list's own rows
            // inside the refresh layout.
            mList.addHeaderView(mContentHead);
            mSubscribe = findViewByID(R.id.subscribe);
            mSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToSubscribe();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开一个Activity;
     *
     * @param context 上下文
     * @param houseId 房源ID
     */
    public static void open(Context context, String houseId) {
        Intent intent = new Intent(context, HouseDetailActivity.class);
        // The extra key must match the one onCreateSupport reads.
        intent.putExtra("house_id", houseId);
        context.startActivity(intent);
    }
}
