/*
 * Header view for the short-rent screen. It inflates its layout into itself, looks up its child
 * views, starts two network requests that fill the ad banner and up to four feature slots, and
 * routes taps on its children through one click handler. Each request runs only when a network is
 * connected and a user is logged in. Each result passes through a static loader that forwards only
 * a successful, non-empty list to a listener. The context must be a ShortRentActivity, because
 * both the loaders and the APIs are built by casting it.
 */
package com.quavozo.app.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AdApi;
import com.quavozo.app.api.impl.ShortRentFeaturesApi;
import com.quavozo.app.api.impl.entity.Ad;
import com.quavozo.app.api.impl.entity.ShortRentFeatures;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.ShortRentActivity;
import com.quavozo.app.ui.ShortRentHouseListActivity;
import com.quavozo.app.ui.ShortRentPublishHouseActivity;
import com.quavozo.app.ui.ShortRentToWhereActivity;
import com.quavozo.app.ui.adapter.ShortRentBannerAdapter;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.viewpager.InfiniteImagePageIndicator;
import com.quavozo.app.widget.viewpager.InfinitePagerAdapter;
import com.quavozo.app.widget.viewpager.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

/**
 * Acts as the single click listener for every child registered in setClickListener, branching on
 * the view id.
 */
public class ShortRentHeaderLayout extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    /**
     * Shared application data, read here only to check for a logged-in user before each request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private InfiniteViewPager adsPager;
    private InfiniteImagePageIndicator adsPagerIndicator;
    private TextView my_collect,quickly_findroom,my_rental,center_text,near_text,
    play_text,retreat_text,search_text;
    private ImageView center_image,near_image,play_image,retreat_image;
    private Button bj_button,sh_button,gz_button,sz_button;
    public LinearLayout bottom_title_layout;
    private RelativeLayout search_layout;
    
    /**
     * The steps run in this order because findWidgets fills the fields that the loader callbacks
     * and setClickListener read. Inflating with this as root attaches the layout's children
     * directly to this LinearLayout.
     */
    public ShortRentHeaderLayout(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.shortrentheaderlayout, this);
        findWidgets(view);
        loadAds();
        loadFeatures();
        setClickListener();
    }
    /**
     * Wraps the ad adapter in an InfinitePagerAdapter so the pager scrolls endlessly. The
     * indicator is bound after the pager has its adapter, using the checked drawable for the
     * current page and the normal one for the others. Called only from the ad callback, so the
     * list is never empty here.
     */
    private void setShortRentBanner(List<Ad> adsList){
        ShortRentBannerAdapter mAdapter = new ShortRentBannerAdapter(mContext, adsList);
        adsPager.setAdapter(new InfinitePagerAdapter(mAdapter));
        adsPagerIndicator.setPageIndicatorImage(R.drawable.ic_viewpager_checked1, R.drawable.ic_viewpager_normal1);
        adsPagerIndicator.setViewPager(adsPager);
    }
    /**
     * Requests the feature list. With no connected network it shows a toast and requests nothing;
     * with no logged-in user it skips the request silently, so the four slots keep their layout
     * defaults.
     */
    private void loadFeatures() {
        if (!NetworkUtil.hasConnectedActiveNetwork()) {//没有网络连接
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
        } else {
            User mUser = mData.getUserData().getLoginUser(false);
            if (mUser != null) {
                // Casting mContext throws ClassCastException if this header was built with a
                // context other than a ShortRentActivity.
                final ShortRentFeaturesApi api = new ShortRentFeaturesApi((ShortRentActivity)mContext, 6131);
                api.execute(new FeaturesLoader((ShortRentActivity)mContext, new OnFeaturesLoadListener() {
            @Override
            public void onHouseListLoadShowEnd(List<ShortRentFeatures> resultList) {
                // Fills up to four features in order into the center, near, play and retreat
                // slots; a slot without an entry keeps its layout default. The loader passes on
                // any non-empty list, and entries after the fourth are never shown.
                center_text.setText(resultList.get(0).featureName);
                ImageLoader.display(resultList.get(0).picUrl, center_image);
                if (resultList.size() > 1) {
                    near_text.setText(resultList.get(1).featureName);
                    ImageLoader.display(resultList.get(1).picUrl, near_image);
                }
                if (resultList.size() > 2) {
                    play_text.setText(resultList.get(2).featureName);
                    ImageLoader.display(resultList.get(2).picUrl, play_image);
                }
                if (resultList.size() > 3) {
                    retreat_text.setText(resultList.get(3).featureName);
                    ImageLoader.display(resultList.get(3).picUrl, retreat_image);
                }
            }
            // Failures are ignored, so a failed request leaves every slot at its layout default
            // and shows no message.
            @Override
            public void onHouseListLoadException(Exception exception) {
                
            }
                }));
            }
        }
    }
    /**
     * Requests ads of type AD_INDEX_DZ under the same guards as loadFeatures: no network shows a
     * toast, and no logged-in user skips the request.
     */
    private void loadAds() {
        if (!NetworkUtil.hasConnectedActiveNetwork()) {//没有网络连接
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
        } else {
            User mUser = mData.getUserData().getLoginUser(false);
            if (mUser != null) {
                final AdApi api = new AdApi((ShortRentActivity)mContext);
                api.setAdType("AD_INDEX_DZ");
                api.execute(new HouseListLoader((ShortRentActivity)mContext, new OnHouseListLoadListener() {

                    @Override
                    public void onHouseListLoadShowEnd(List<Ad> resultList) {
                        // The banner is built only when the loader forwards a non-empty list, so
                        // an empty response leaves the pager without an adapter.
                        setShortRentBanner(resultList);
                    }

                    // Errors are ignored here as well, leaving the banner unset.
                    @Override
                    public void onHouseListLoadException(Exception exception) {
                    }
                }));
            }
        }
    }
    /**
     * Adapts the API's UI callback to OnHouseListLoadListener. An exception goes to
     * onHouseListLoadException. Otherwise the list goes to onHouseListLoadShowEnd only when the
     * response exists, reports ok and has a non-empty result; in any other case neither method is
     * called.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<List<Ad>> {
        /**
         * Holds the activity only weakly, so this pending callback does not keep the activity
         * reachable.
         */
        private WeakReference<ShortRentActivity> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(ShortRentActivity activity, OnHouseListLoadListener onHouseListLoadListener) {
            this.mActivityRef = new WeakReference<ShortRentActivity>(activity);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }
        @Override
        protected void onShowEnd(ApiResponse<List<Ad>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // The base UiCallback does its own handling before the listener is notified.
            super.onShowEnd(response, exception, from);
            if (exception != null) {
                onHouseListLoadListener.onHouseListLoadException(exception);
            } else {
                if (response != null && response.isOk()) {
                    ApiResponse.Entity<List<Ad>> entity = response.getEntity();
                    if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                        onHouseListLoadListener.onHouseListLoadShowEnd(entity.result);
                    }
                }
            }
        }
    }
    /**
     * Receives results from HouseListLoader; onHouseListLoadShowEnd is only ever called with a
     * non-empty list.
     */
    public static interface OnHouseListLoadListener {
        public void onHouseListLoadShowEnd(List<Ad> resultList);
        public void onHouseListLoadException(Exception exception);
    }
    /**
     * Uses the same decision rules as HouseListLoader, applied to feature lists; its listener
     * field keeps the name used there.
     */
    private static class FeaturesLoader extends ApiRequestSocketUiCallback.UiCallback<List<ShortRentFeatures>> {
        private WeakReference<ShortRentActivity> mActivityRef;
        private OnFeaturesLoadListener onHouseListLoadListener;

        public FeaturesLoader(ShortRentActivity activity, OnFeaturesLoadListener onHouseListLoadListener) {
            this.mActivityRef = new WeakReference<ShortRentActivity>(activity);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }
        @Override
        protected void onShowEnd(ApiResponse<List<ShortRentFeatures>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(response, exception, from);
            if (exception != null) {
                onHouseListLoadListener.onHouseListLoadException(exception);
            } else {
                if (response != null && response.isOk()) {
                    ApiResponse.Entity<List<ShortRentFeatures>> entity = response.getEntity();
                    if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                        onHouseListLoadListener.onHouseListLoadShowEnd(entity.result);
                    }
                }
            }
        }
    }
    /**
     * Receives results from FeaturesLoader; a list passed to onHouseListLoadShowEnd always has at
     * least one entry, which is what the slot-filling callback relies on.
     */
    public static interface OnFeaturesLoadListener {
        public void onHouseListLoadShowEnd(List<ShortRentFeatures> resultList);
        public void onHouseListLoadException(Exception exception);
    }
    /**
     * The search bar and its text both open the destination picker. Quick-find starts the house
     * list, and my-rental opens the publish screen. The collect entry, the four feature slots
     * (image or text alike) and the four hot-city buttons only show a short toast naming the
     * entry. Any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
            case R.id.search_text:
                ShortRentToWhereActivity.open(mContext);
                break;
            case R.id.my_collect:
                ToastUtil.showShort("我的收藏");
                break;
            case R.id.quickly_findroom:
                mContext.startActivity(new Intent(mContext, ShortRentHouseListActivity.class));
                break;
            case R.id.my_rental:
                ShortRentPublishHouseActivity.open(mContext);
                break;
            case R.id.center_image:
            case R.id.center_text:
                ToastUtil.showShort("城市中心");
                break;
            case R.id.near_image:
            case R.id.near_text:
                ToastUtil.showShort("名校附近");
                break;
            case R.id.play_image:
            case R.id.play_text:
                ToastUtil.showShort("景区游玩");
                break;
            case R.id.retreat_image:
            case R.id.retreat_text:
                ToastUtil.showShort("修身养性");
                break;
            case R.id.bj_button:
                ToastUtil.showShort("热门城市北京");
                break;
            case R.id.sh_button:
                ToastUtil.showShort("热门城市上海");
                break;
            case R.id.gz_button:
                ToastUtil.showShort("热门城市广州");
                break;
            case R.id.sz_button:
                ToastUtil.showShort("热门城市深圳");
                break;

            default:
                break;
        }
    }
    /**
     * 查找控件
     */
    private void findWidgets(View view) {
        // Each cast assumes the layout declares that id with that view type; a mismatch throws
        // ClassCastException during construction.
        adsPager = (InfiniteViewPager) view.findViewById(R.id.adsPager);
        adsPagerIndicator = (InfiniteImagePageIndicator) view.findViewById(R.id.adsPagerIndicator);
        my_collect = (TextView) view.findViewById(R.id.my_collect);
        quickly_findroom = (TextView) view.findViewById(R.id.quickly_findroom);
        my_rental = (TextView) view.findViewById(R.id.my_rental);
        center_text = (TextView) view.findViewById(R.id.center_text);
        near_text = (TextView) view.findViewById(R.id.near_text);
        play_text = (TextView) view.findViewById(R.id.play_text);
        retreat_text = (TextView) view.findViewById(R.id.retreat_text);
        center_image = (ImageView) view.findViewById(R.id.center_image);
        near_image = (ImageView) view.findViewById(R.id.near_image);
        play_image = (ImageView) view.findViewById(R.id.play_image);
        retreat_image = (ImageView) view.findViewById(R.id.retreat_image);
        bj_button = (Button) view.findViewById(R.id.bj_button);
        sh_button = (Button) view.findViewById(R.id.sh_button);
        gz_button = (Button) view.findViewById(R.id.gz_button);
        sz_button = (Button) view.findViewById(R.id.sz_button);
        search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
        // Public so other code can reach it; it gets no click listener here.
        bottom_title_layout = (LinearLayout) view.findViewById(R.id.bottom_title_layout);
        search_text = (TextView) view.findViewById(R.id.search_text);
        
    }
    /**
     * 设置控件监听器
     */
    private void setClickListener() {
        // Both the image and the text of each feature slot are registered, so tapping either one
        // reaches the same case in onClick.
        my_collect.setOnClickListener(this);
        quickly_findroom.setOnClickListener(this);
        my_rental.setOnClickListener(this);
        center_text.setOnClickListener(this);
        near_text.setOnClickListener(this);
        play_text.setOnClickListener(this);
        retreat_text.setOnClickListener(this);
        center_image.setOnClickListener(this);
        near_image.setOnClickListener(this);
        play_image.setOnClickListener(this);
        retreat_image.setOnClickListener(this);
        bj_button.setOnClickListener(this);
        sh_button.setOnClickListener(this);
        gz_button.setOnClickListener(this);
        sz_button.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        search_text.setOnClickListener(this);
    }

}
