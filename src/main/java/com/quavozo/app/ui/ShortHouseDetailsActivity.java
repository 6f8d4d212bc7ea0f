/*
 * Shows one short-rent listing fetched by id. The id arrives in an intent extra written by open,
 * and onCreateSupport binds the views through HouseDetailsViews before calling loadHouseDetail.
 * loadHouseDetail switches the LoadingLayout to loading and sends ShortHouseDetailApi with a
 * DetailCallback, which forwards the reply to onShowDetailEnd. That method stores the result in
 * mHouseDetail and then shows a failed state, an empty state or the filled page. mHouseDetail is
 * the shared state read by the share bar, the click handlers and the map, and it stays null until
 * a load returns a listing.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.Host;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.ShortHouseDetailApi;
import com.quavozo.app.api.impl.UserPublishRentalCouponsApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.OnlineLoaderUtil;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.util.ShortRentHouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.FlowLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;

public class ShortHouseDetailsActivity extends BaseActivity {

    /**
     * Shared MainData instance, used here for the logged-in user and for handing the map's House
     * to HouseMapActivity through temporary memory data.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private HouseDetailsViews mInfoView;

    /**
     * Stays null until onShowDetailEnd receives a non-null listing; the share action checks for
     * that before using it.
     */
    private ShortRentHouse mHouseDetail;
    /**
     * Read once from the "house_id" extra that open writes; if the extra is absent this is null
     * and is still passed to the API.
     */
    private String mHouseId;

    /**
     * Title bar holding the share button; it is an inner class so the share action can read the
     * outer mHouseDetail.
     */
    public class ShortHouseDetailsBar extends SupportBar {

        private ImageView mShare;

        public ShortHouseDetailsBar(SupportActivity activity) {
            super(activity);
            mShare = (ImageView) findViewByID(R.id.supportBarShare);
            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare();
                }
            });
        }

        /**
         * Shares the listing title and picture with a link made by appending houseId to
         * Constant.HOUSE_URL, and does nothing until details have loaded.
         */
        private void startShare() {
            if (mHouseDetail == null) return;
            ShareMessage shareMessage = new ShareMessage(ShortHouseDetailsActivity.this.getContext());
            shareMessage.setShareTitle(mHouseDetail.title);
            shareMessage.setShareImageUrl(mHouseDetail.pictureUrl);
            shareMessage.setShareUrl(Constant.HOUSE_URL + mHouseDetail.houseId);
            shareMessage.startShare();
        }

    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // The layout must be set before HouseDetailsViews looks up its views, and mInfoView must
        // exist before loadHouseDetail, because showLoading reaches its LoadingLayout.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.short_rent_house_details_layout);

        mHouseId = getIntent().getStringExtra("house_id");
        mInfoView = new HouseDetailsViews();
        loadHouseDetail();

    }


    /**
     * Holds every view of the details page: construction finds the views and wires the click
     * handlers, while SetConTentDatas fills them once a listing is loaded.
     */
    public class HouseDetailsViews {
        private LoadingLayout mLoadingLayout;
        private ShortHouseDetailsBar mSupportBar;
        private ImageView image;
        private TextView imageSize;
        private TextView price;
        private TextView title;
        private TextView address;
        private TextView houseMore;
        private TextView houseInfo;
        private TextView houseRemark;
        private TextView peopleNumber;
        private TextView houseBed;
        private ImageView houseMap;
        private ImageView userLogo;
        private TextView contact;
        private TextView callKyj;
        private TextView callLandlord;
        private TextView callLandlords;
        private View subscribe;
        private ImageView collectButton;

        private View isHasCert;
        private View hasCert;
        private FlowLayout tipArea;

        public HouseDetailsViews() {
            setContentViews();
        }

        private void setContentViews() {
            mSupportBar = new ShortHouseDetailsBar(getContext());
            mSupportBar.getTitle().setText("房源详情");

            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            image = (ImageView) findViewByID(R.id.image);
            imageSize = (TextView) findViewByID(R.id.imageSize);
            price = (TextView) findViewByID(R.id.price);
            title = (TextView) findViewByID(R.id.title);
            address = (TextView) findViewByID(R.id.address);
            houseMore = (TextView) findViewByID(R.id.houseMore);

            houseInfo = (TextView) findViewByID(R.id.houseInfo);

            peopleNumber = (TextView) findViewByID(R.id.peopleNumber);
            houseBed = (TextView) findViewByID(R.id.houseBad);

            houseMap = (ImageView) findViewByID(R.id.houseMap);

            houseRemark = (TextView) findViewByID(R.id.houseRemark);
            userLogo = (ImageView) findViewByID(R.id.userLogo);
            isHasCert = findViewByID(R.id.isHasCert);
            contact = (TextView) findViewByID(R.id.contact);
            hasCert = findViewByID(R.id.hasCert);
            tipArea = (FlowLayout) findViewByID(R.id.tipArea);
            subscribe = findViewByID(R.id.subscribe);
            callKyj = (TextView) findViewByID(R.id.callKyj);
            callLandlord = (TextView) findViewByID(R.id.callLandlord);
            callLandlords = (TextView) findViewByID(R.id.callLandlords);


            collectButton = (ImageView) findViewByID(R.id.collectButton);
            // Each tap builds a new Collection, which sends its own request.
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectionHouse();
                }
            });
            // Both landlord buttons share the same handler, which checks for a logged-in user
            // first.
            callLandlord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callLandlord();
                }
            });
            callLandlords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callLandlord();
                }
            });

            callKyj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallPhoneUtil.callPhone(getContext(), "确定要联系客服吗？", "4001234567");
                }
            });

            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whatever mHouseDetail holds at tap time to the reserve screen.
                    ShortRentReserveActivity.open(getContext(), mHouseDetail);
                }
            });
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo switcher at index 0, only when the picture list has entries.
                    if (!EmptyUtil.isEmpty(mHouseDetail.pictureList) && mHouseDetail.pictureList.size() > 0)
                        new PhotoViewToSwitchManager(mHouseDetail.pictureList, getContext(), 0);
                }
            });
        }

        /**
         * 填充数据
         */
        private void SetConTentDatas() {

            // Called only from onShowDetailEnd after mHouseDetail has been set to a non-null
            // listing.
            ImageLoader.display(mHouseDetail.pictureUrl, image);

            if (!EmptyUtil.isEmpty(mHouseDetail.pictureList)) {
                // The count shown comes from pictureSize, not the list length; with an empty or
                // null list the layout's own text stays.
                imageSize.setText(mHouseDetail.pictureSize + "张");
            }


            // For example, a rentPrice of 298 gives "￥298/晚".
            price.setText("￥" + mHouseDetail.rentPrice + "/晚");
            title.setText(mHouseDetail.title);
            address.setText(mHouseDetail.address);
            houseMore.setText(ShortRentHouseUtil.getHouseMore(mHouseDetail));

            peopleNumber.setText("可以入住" + mHouseDetail.peopleNumber + "人");
            houseBed.setText("共" + mHouseDetail.bed + "张床");
            houseRemark.setText(mHouseDetail.houseRemark);
            contact.setText(mHouseDetail.contact);
            houseInfo.setText(gethouseInfo());

            // Any value other than 1 hides both certificate views; nothing here makes them visible
            // again.
            if (mHouseDetail.hasCert != 1) {
                isHasCert.setVisibility(View.GONE);
                hasCert.setVisibility(View.GONE);
            }
            // The logo is requested as a square half the pixel size DimenUtil gives for 53dp; if
            // that is 106 px, the logo comes back at 53 by 53.
            int watchWidth = DimenUtil.dp2px(53) / 2;
            int watchHeight = watchWidth;
            // AdDisplayer puts the finished bitmap into userLogo stretched with FIT_XY, and skips
            // it if the activity has been collected.
            ImageLoader.display(mHouseDetail.userLogo, userLogo, -1, -1, watchWidth, watchHeight, null, new AdDisplayer(ShortHouseDetailsActivity.this), null);

            updateMap();
            tipArea();

        }


        private void collectionHouse() {
            // Starts the request with this activity's context; the result toast comes from
            // Collection itself.
            new Collection(getContext());
        }

        private String gethouseInfo() {
            // Builds two lines: the floor area in square meters, then the room layout text from
            // ShortRentHouseUtil.
            String houseInfoStr = "房屋面积：" + mHouseDetail.square + "平米\n" + "房屋户型：" + ShortRentHouseUtil.getDoorModel(mHouseDetail);
            return houseInfoStr;
        }

        private void tipArea() {
            // Splits on commas, so "WiFi,TV" gives two chips; an empty string still gives one
            // empty chip, since split returns a one-element array. Chips are appended to tipArea,
            // so a second call would add a second set.
            String[] tipAreaStrs = mHouseDetail.facilities.split(",");
            for (int i = 0; i < tipAreaStrs.length; i++) {
                TextView textview = new TextView(getContext());
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                marginLayoutParams.setMargins(0, DimenUtil.dp2px(5), DimenUtil.dp2px(5), 0);
                Drawable drawable = getResources().getDrawable(R.drawable.short_facilities);
                // setCompoundDrawables uses the drawable's bounds as given, so they must be set to
                // its size or the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textview.setCompoundDrawables(drawable, null, null, null);
                textview.setCompoundDrawablePadding(30);
                textview.setLayoutParams(marginLayoutParams);
                textview.setTextSize(12);
                textview.setPadding(DimenUtil.dp2px(3), DimenUtil.dp2px(3), DimenUtil.dp2px(3), DimenUtil.dp2px(3));
                textview.setText(tipAreaStrs[i]);
                textview.setSingleLine();
                tipArea.addView(textview);
            }

        }

        /**
         * 更新地图位置
         */
        private void updateMap() {
            // HouseUtil.getGps takes a House, so the numeric coordinates are copied in as strings.
            // A null result means no usable position, and then the map gets neither an image nor a
            // click handler.
            House house = new House();
            house.lat = mHouseDetail.lat + "";
            house.lng = mHouseDetail.lng + "";
            double[] gps = HouseUtil.getGps(house);
            if (gps != null) {
                // As read here, index 0 is latitude and index 1 is longitude.
                double lat = gps[0];
                double lng = gps[1];

                houseMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), HouseMapActivity.class);
                        // The same House instance is attached to the intent under "house" through
                        // MainData's temporary memory data, for HouseMapActivity to read.
                        mData.getTmpMemoryData().putIntentObject(intent, "house", house);
                        startActivity(intent);

                    }
                });

                int width = 400;
                int height = 200;

                // A static map URL of the Baidu form, asked of Host's HTTP base. Both center and markers take longitude first,
                // then latitude, with the comma URL-encoded. For example, lng 116.4 and lat 39.9
                // give center=116.4%2C39.9. The image is 400x200 at zoom 14.
                final String url =
                        Host.getPHPAddress() + "staticimage?center=" + lng + Uri.encode(",") + lat + "&width=" + width + "&height=" + height + "&zoom=14" +
                                "&markers=" + lng + Uri.encode(",") + lat + "&markerStyles=m" + Uri.encode(",") + Uri.encode(",") + "0xFF0000";
                System.out.println(url);
                // The fetched static map image is shown in houseMap, which also opens the full map
                // on tap.
                ImageLoader.display(url, houseMap);
            }
        }
    }


    /**
     * 呼叫房东
     */
    private void callLandlord() {
        // Unlike loadHouseDetail, this asks getLoginUser with true; when no user comes back,
        // nothing is dialed. Otherwise a confirm prompt is shown before dialing the listing's
        // mobile.
        User user = mData.getUserData().getLoginUser(true);
        if (EmptyUtil.isEmpty(user)) {
            return;
        }
        CallPhoneUtil.callPhone(getContext(), "确定联系房东吗？", mHouseDetail.mobile);
    }


    /**
     * 加载房源详情
     */
    public void loadHouseDetail() {
        // Puts the page into its loading state before the request goes out.
        showLoading();
        ShortHouseDetailApi api = new ShortHouseDetailApi(this);
        api.setHouseId(mHouseId);
        User user = mData.getUserData().getLoginUser(false);
        // A guest sends an empty userId rather than null.
        api.setUserId(user == null ? "" : user.userId);
        api.execute(new DetailCallback(this));
    }

    /**
     * Static with a weak reference, so a pending request does not keep a closed activity alive; if
     * the activity is gone, the result is dropped.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<ShortRentHouse> {

        private WeakReference<ShortHouseDetailsActivity> mActivity;

        public DetailCallback(ShortHouseDetailsActivity activity) {
            mActivity = new WeakReference<ShortHouseDetailsActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowEnd(ApiResponse<ShortRentHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            ShortHouseDetailsActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(result, exception, from);
            }
        }
    }

    /**
     * Only onShowEnd does work; the loading and progress callbacks throw if they are ever invoked.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<ShortHouseDetailsActivity> mActivityRef;

        public AdDisplayer(ShortHouseDetailsActivity activity) {
            mActivityRef = new WeakReference<ShortHouseDetailsActivity>(activity);
            setFlagShow(4);
        }

        private ShortHouseDetailsActivity getUserProfileFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView container, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView container, ProgressInfo info, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView container, Bitmap bitmap, Exception e, From from) {
            ShortHouseDetailsActivity activity = getUserProfileFragment();
            // A failed load (null bitmap) or a collected activity leaves the view untouched.
            if (activity == null || bitmap == null) return;
            container.setImageBitmap(bitmap);
            container.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Three outcomes: an exception marks the load failed and shows a toast; no listing shows the
     * empty state with a removed-listing message; otherwise the loading layer is cleared and the
     * views are filled.
     */
    private void onShowDetailEnd(ApiResponse<ShortRentHouse> result, Exception e, SocketApiResponse.SARespFrom from) {
        if (e != null) {
            mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), "房源详情加载失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } else {
            // A null response, a null entity or a null entity.result all lead to the empty state.
            ApiResponse.Entity<ShortRentHouse> entity = result != null ? result.getEntity() : null;
            mHouseDetail = entity != null ? entity.result : null;
            if (mHouseDetail == null) {
                mInfoView.mLoadingLayout.setEmptyInfo("该房源已下架");
                mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            } else {
                hideLoading();
                // Filling happens after hideLoading has switched the LoadingLayout to success.
                mInfoView.SetConTentDatas();
            }
        }
    }

    /**
     * 显示加载中状态
     */
    private void showLoading() {
        // Sets the LoadingLayout to loading; onShowDetailEnd later replaces this with success,
        // failed or empty.
        mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
    }

    /**
     * 显示加载完成状态
     */
    private void hideLoading() {
        mInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    /**
     * Runs UserPublishRentalCouponsApi with itself as the callback. Success shows a toast; every
     * other outcome gets only the base class handling.
     */
    public static class Collection extends OnlineLoaderUtil<SimpleOrderNoResult> {

        public Collection(SupportActivity activity) {
            super(activity, false);
        }

        @Override
        public void startAssestApi() {
            // The base class step runs first, then the request is sent.
            super.startAssestApi();
            UserPublishRentalCouponsApi taskApi = new UserPublishRentalCouponsApi(this);
            taskApi.execute(this);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, e, from);
            // A toast needs no exception, a non-null result and result.isOk() all at once.
            if (e == null && result != null && result.isOk()) {
                ToastUtil.showLong("收藏成功");
            }
        }
    }

    /**
     * Entry point for other screens; the "house_id" key must match what onCreateSupport reads.
     */
    public static void open(Context context, String houseId) {
        Intent intent = new Intent(context, ShortHouseDetailsActivity.class);
        intent.putExtra("house_id", houseId);
        context.startActivity(intent);
    }


}
