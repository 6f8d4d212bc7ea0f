/*
 * Shows one rental listing: loadHouseDetail sends DDHouseDetailApi with a DetailCallback, and
 * onShowDetailEnd stores the house, the remaining counts and the SVIP flag before fillHouseDetail
 * fills each section of the page from mHouseDetail. The subscribe button takes one of three paths.
 * It can run OnLoader to send the contact request, or ConfirmDialog and then GetDDOrderLoader to
 * get an order number for PaymentActivity, or, after a status of -3025, PayCallLandlordCountDialog
 * and then GetOrderLoader to buy more contacts. The static callbacks and loaders hold the activity
 * only through WeakReference and drop results once it is gone. Payment results come back through
 * onActivityResult (REQUEST_CODE_PAY) and onRestart, which reloads the detail so the button state
 * matches the new counts.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.DDHouseDetailApi;
import com.quavozo.app.api.impl.DongDongUserPayOrderNoApi;
import com.quavozo.app.api.impl.GetCallLandlordOrderApi;
import com.quavozo.app.api.impl.HouseFavAddApi;
import com.quavozo.app.api.impl.HouseFavRemoveApi;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.entity.DDHouseDetail;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ShearMessage;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.t3party.pagerindicator.CirclePageIndicator;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class DongDongHouseDetailActivity extends SupportActivity {

    private static final String TAG = DongDongHouseDetailActivity.class.getSimpleName();
    /**
     * Request code used by both GetOrderLoader and GetDDOrderLoader when they start
     * PaymentActivity; onActivityResult checks it before showing the success toast.
     */
    private static final int REQUEST_CODE_PAY = 1000;

    /**
     * Shared singleton used here for the logged-in user and for the temporary memory store that
     * passes the house to HouseMapActivity.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private LoadingLayout mLoadingLayout;

    private View mContent;

    private ScrollView mScroll;

    private View mSubscribe;

    private ViewPager mImagesPager;

    /**
     * Set only in onShowDetailEnd from a successful response; every update* method,
     * directToSubscribe and the loaders read it, so none of them may run before the first load
     * succeeds.
     */
    private House mHouseDetail;

    /**
     * Read once from the "house_id" extra that open() writes; every reload, including retry and
     * onRestart, sends this same id.
     */
    private String mHouseId;

    /**
     * Visible only for SVIP users; updateCount hides it otherwise.
     */
    private TextView mHouseTip;

    private HouseDetailSupportBar mSupportBar;

    /**
     * Copied from the latest detail response; updateSubscribeText compares both with zero,
     * checking the total before today's count, to pick the button label and whether it is enabled.
     */
    private int mTotalRemainNum;
    private int mTodayRemainNum;
    /**
     * True only when the response field isSVip equals 1; any other value is treated as non-SVIP.
     */
    private boolean mIsSvip;


    /**
     * The extra key must stay "house_id" because onCreateSupport reads the id back under that key.
     */
    public static void open(Activity activity, String houseId) {
        Intent intent = new Intent(activity, DongDongHouseDetailActivity.class);
        intent.putExtra("house_id", houseId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Read before anything else so that the loadHouseDetail call at the end of this method has
        // an id to send.
        mHouseId = getIntent().getStringExtra("house_id");
        setContentView(R.layout.house_detail_activity);
        mSupportBar = new HouseDetailSupportBar(this);
        mSupportBar.getTitle().setText(getString(R.string.dd_house_detail_title));
        mContent = findViewByID(R.id.content);
        mHouseTip = (TextView)findViewByID(R.id.house_tip);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry from the failed state reruns the whole detail load, not just the part that failed.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadHouseDetail();
            }
        });
        mScroll = (ScrollView) findViewByID(R.id.scroll);
        mImagesPager = (ViewPager) findViewByID(R.id.imagesPager);
        mSubscribe = findViewByID(R.id.subscribe);
        // Initial click handler; updateSubscribeText may later replace it with the recharge loader
        // or disable the button, depending on the loaded house.
        mSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToSubscribe();
            }
        });
        // Content stays hidden until onShowDetailEnd receives a usable house.
        loadHouseDetail();
    }

    /**
     * 加载所有的数据
     */
    private void loadHouseDetail() {
        // Hides the content and shows the spinner; the response goes through DetailCallback to
        // onShowDetailEnd on the UI side.
        showLoading();
        DDHouseDetailApi api = new DDHouseDetailApi(this);
        api.setHouseId(mHouseId);
        // With no logged-in user an empty user id is sent, so guests can still view the listing.
        User loginUser = mData.getUserData().getLoginUser(false);
        api.setUserId(loginUser == null ? "" : loginUser.userId);
        // DetailCallback keeps only a weak reference, so a response that arrives after the
        // activity is collected is ignored.
        api.execute(new DetailCallback(this));
    }

    //onCreateSupport所有数据加载的回调
    private void onShowDetailEnd(ApiResponse<DDHouseDetail> result, Exception exception, SARespFrom from) {
        //判断是否有异常 显示失败页面 并提示
        if (exception != null) {
            // The failed state shows the retry view, whose listener calls loadHouseDetail again.
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), "房源详情加载失败", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        } else {
            //判断加载到的数据是否为null
            DDHouseDetail houseDetail = null;
            // A null result, a not-ok result and an ok result with no entity or no payload all end
            // in the same "not found or removed" failure state.
            if (result != null && result.isOk()) {
                ApiResponse.Entity<DDHouseDetail> entity = result.getEntity();
                if (entity != null) {
                    houseDetail = entity.result;
                }
                if (houseDetail == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    Toast.makeText(this, "房源不存在或已下架", Toast.LENGTH_SHORT).show();
                } else {
                    // The counts and the SVIP flag are stored before fillHouseDetail runs, because
                    // updateSubscribeText and updateCount read these fields instead of taking
                    // parameters.
                    mHouseDetail = houseDetail.houseInfo;
                    mTodayRemainNum = houseDetail.todayRemainSeeNum;
                    mTotalRemainNum = houseDetail.remainNum;
                    mIsSvip = houseDetail.isSVip == 1;
                    //隐藏等待界面
                    hideLoading();
                    //调用填充详情的方法
                    fillHouseDetail();
                }
            }else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                Toast.makeText(this, "房源不存在或已下架", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //onCreateSupport中 房源信息加载成功   此时开始填充每项数据
    private void fillHouseDetail() {
        //轮播图(房源图片)
        updateImages();
        //标题
        TextView title = (TextView) findViewByID(R.id.title);
        // The title goes through TextViewUtil.toDBC before it is shown.
        title.setText(TextViewUtil.toDBC(mHouseDetail.title));
        //特色提示
        updateTipArea();
        //房源信息表格
        updateGridArea();
        //地图
        updateMap();
        //配套设施
        updateFacilities();
        //房源描述
        updateReadme();
        //房源预约
        updateSubscribeText();
        //更新今日剩余次数提示
        updateCount(mTodayRemainNum);
    }

    /**
     * 轮播图
     */
    private void updateImages() {
        // A new adapter is built on every load, so a reload replaces all pages; the indicator is
        // bound again so its dots match the new page count.
        ViewPager imagesPager = (ViewPager) findViewByID(R.id.imagesPager);
        ImagesAdapter adapter = new ImagesAdapter(mHouseDetail.pictureList);
        Logx.d("DongDongHouseDetailActivity ImagesAdapter size:%s, houseId:%s ", adapter.getCount(), mHouseDetail.houseId);
        imagesPager.setAdapter(adapter);
        CirclePageIndicator imagesPagerIndicator = (CirclePageIndicator) findViewByID(R.id.imagesPagerIndicator);
        imagesPagerIndicator.setViewPager(imagesPager);
    }

    /**
     * 特色提示
     */
    private void updateTipArea() {
        // The whole area and all five tips are hidden first, so a reload with fewer labels leaves
        // no stale text; INVISIBLE keeps the unused slots' space in the layout.
        ViewGroup tipArea = (ViewGroup) findViewByID(R.id.tipArea);
        TextView tip1 = (TextView) findViewByID(tipArea, R.id.tip1);
        TextView tip2 = (TextView) findViewByID(tipArea, R.id.tip2);
        TextView tip3 = (TextView) findViewByID(tipArea, R.id.tip3);
        TextView tip4 = (TextView) findViewByID(tipArea, R.id.tip4);
        TextView tip5 = (TextView) findViewByID(tipArea, R.id.tip5);
        tipArea.setVisibility(View.GONE);
        tip1.setVisibility(View.INVISIBLE);
        tip2.setVisibility(View.INVISIBLE);
        tip3.setVisibility(View.INVISIBLE);
        tip4.setVisibility(View.INVISIBLE);
        tip5.setVisibility(View.INVISIBLE);
        TextView[] tips = new TextView[]{tip1, tip2, tip3, tip4, tip5};
        // Two fixed labels are appended after the house's own features, so the list has at least
        // two entries. For example, 4 features plus 2 labels gives 6, and the loop below fills
        // only the 5 tip views, so the last label is dropped.
        List<String> allFs = HouseUtil.getAllFeatures(mHouseDetail);
        allFs.add("东东优家");
        allFs.add("500元抵1000元");
        if (!EmptyUtil.isEmpty(allFs)) {
            if (tips.length > 0) {
                tipArea.setVisibility(View.VISIBLE);
                int size1 = tips.length;
                int size2 = allFs.size();
                // Bounded by both lengths, so neither the array nor the list is overrun whatever
                // the feature count.
                for (int i = 0; i < size1 && i < size2; i++) {
                    tips[i].setVisibility(View.VISIBLE);
                    tips[i].setText(allFs.get(i));
                }
            }
        }
    }

    /**
     * 房源信息表格
     */
    private void updateGridArea() {
        View gridArea = findViewByID(R.id.gridArea);
        TextView price = (TextView) findViewByID(gridArea, R.id.price);
        // The price cell falls back to a fixed "unknown" text when getPricesTip returns empty; the
        // other cells show the helper output as is.
        String pt = HouseUtil.getPricesTip(mHouseDetail);
        if (EmptyUtil.isEmpty(pt)) {
            price.setText("未知");
        } else {
            price.setText(pt);
        }
        TextView payRentType = (TextView) findViewByID(gridArea, R.id.payRentType);
        // Each grid cell takes its text from a separate HouseUtil helper, except the village name,
        // which is the raw field.
        String prt = HouseUtil.getTip3(mHouseDetail);
        payRentType.setText(prt);
        TextView roomType = (TextView) findViewByID(gridArea, R.id.roomType);
        String roomTypeTip = HouseUtil.getTip4(mHouseDetail);
        roomType.setText(roomTypeTip);
        TextView renovation = (TextView) findViewByID(gridArea, R.id.renovation);
        String renovationTip = HouseUtil.getTip5(mHouseDetail);
        renovation.setText(renovationTip);
        TextView orientation = (TextView) findViewByID(gridArea, R.id.orientation);
        String orientationTip = HouseUtil.getTip10(mHouseDetail);
        orientation.setText(orientationTip);
        TextView rentType = (TextView) findViewByID(gridArea, R.id.rentType);
        String rentTypeTip = HouseUtil.getTip11(mHouseDetail);
        rentType.setText(rentTypeTip);
        TextView area = (TextView) findViewByID(gridArea, R.id.area);
        area.setText(HouseUtil.getTip6(mHouseDetail));
        TextView buildingType = (TextView) findViewByID(gridArea, R.id.buildingType);
        buildingType.setText(HouseUtil.getTip7(mHouseDetail));
        TextView floor = (TextView) findViewByID(gridArea, R.id.floor);
        floor.setText(HouseUtil.getTip8(mHouseDetail));
        TextView checkInTime = (TextView) findViewByID(gridArea, R.id.checkInTime);
        checkInTime.setText(HouseUtil.getTip2(mHouseDetail));
        TextView villageName = (TextView) findViewByID(gridArea, R.id.villageName);
        villageName.setText(mHouseDetail.villageName);
        TextView district = (TextView) findViewByID(gridArea, R.id.district);
        district.setText(HouseUtil.getTip9(mHouseDetail));
    }

    /**
     * 预约房东：非平台、非小帮手房源且用户不是SVIP时提示加入东东优家，
     * 否则直接发起预约
     */
    private void directToSubscribe() {
        //判断是否登陆
        User loginUser = mData.getUserData().getLoginUser(true);
        // When getLoginUser(true) returns null the click does nothing here.
        if (loginUser != null) {
            //平台房源、小帮手房源或SVIP用户可直接预约
            if (mHouseDetail.isPlat() || mHouseDetail.isAssistantHouseStatus() || mIsSvip) {
                //判断当前房源是否登陆的用户的
                if (mHouseDetail.userId.equals(loginUser.userId)) {
                    //是 提示 不能预约自己发布的房源
                    Toast.makeText(getContext(), "不能预约自己发布的房源", Toast.LENGTH_LONG).show();
                    return;
                }
                //发起预约
                new OnLoader(this).execute();
            }else {
                // ConfirmDialog's OK button starts GetDDOrderLoader, which leads to
                // PaymentActivity.
                new ConfirmDialog(getContext()).show();
            }
        }
    }

    private void updateMap() {
        // The default listener only shows a "no map" toast. It is replaced below when coordinates
        // exist, so a house without GPS keeps this toast and an empty map image.
        View mapTip = findViewByID(R.id.mapTip);
        mapTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "该房源没有地图信息", Toast.LENGTH_SHORT).show();
            }
        });
        ImageView imageView = (ImageView) findViewByID(R.id.map);
        double[] gps = HouseUtil.getGps(mHouseDetail);
        if (gps != null) {
            // getGps returns latitude first; the URL below puts longitude first in both the center
            // and the marker parameters.
            final double lat = gps[0];
            final double lng = gps[1];
            mapTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), HouseMapActivity.class);
                    // The house object goes through the temporary memory store attached to the
                    // intent, not through a plain extra.
                    mData.getTmpMemoryData().putIntentObject(intent, "house", mHouseDetail);
                    startActivity(intent);
                }
            });
            int mapWidth = 200;
            int mapHeight = 150;
            // Commas are passed through Uri.encode, so with lng 121.5 and lat 31.2 the center
            // parameter reads 121.5%2C31.2; the size is a fixed 200 by 150 at zoom 14.
            String mapUrl = Host.getPHPAddress() + "staticimage/v2?center=" + lng + Uri.encode(",") + lat + "&width=" + mapWidth + "&height=" + mapHeight + "&zoom=14&markers=" + lng + Uri.encode(",") + lat + "&markerStyles=m" + Uri.encode(",") + Uri.encode(",") + "0xFF0000";
            ImageLoader.display(mapUrl, imageView);
        }
    }

    private void updateFacilities() {
        LinearLayout container = (LinearLayout) findViewByID(R.id.facilities);//找到房源配置的容器
        // Cleared first so that a reload rebuilds the grid instead of adding rows below the old
        // ones.
        container.removeAllViews();
        //获取房源配置数据
        List<String> facilities = HouseUtil.getFacilities(mHouseDetail);
        int totalCount = facilities.size();
        int columnCount = 4;//配置列 数目恒定为4个
        int rowCount = 1;//配置行 默认至少一行
        //如果获取到的配置个数不为0 那么行数 等于配置个数的 整数部分和余数部分
        if (totalCount > 0) {
            // Rounds up. For example, 6 facilities gives 6 / 4 = 1 with remainder 2, so 2 rows and
            // 8 cells, the last 2 empty. With 0 facilities one row of four empty cells is still
            // added.
            rowCount = (totalCount / columnCount);
            if ((totalCount % columnCount) != 0) {
                rowCount++;
            }
        }
        Resources res = getResources();
        int compoundDrawablePadding = res.getDimensionPixelOffset(R.dimen.padding_small2);
        int rowPadding = res.getDimensionPixelOffset(R.dimen.padding_normal2);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = rowPadding;
            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(llp);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                int index = rowIndex * columnCount + columnIndex;
                // Zero width with weight 1 splits each row into four equal columns, whatever the
                // text length.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                TextView text = new TextView(this);
                text.setLayoutParams(p);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setTextColor(0xff666666);
                text.setTextSize(12f);
                // Cells past the end of the list stay as blank TextViews, so a short last row
                // keeps the same column alignment as the full rows.
                if (index < totalCount) {
                    text.setText(facilities.get(index));
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.house_detail_exist_facility, 0, 0, 0);
                    text.setCompoundDrawablePadding(compoundDrawablePadding);
                }
                ll.addView(text);
            }
            container.addView(ll);
        }
    }

    private void updateReadme() {
        final TextView text = (TextView) findViewByID(R.id.readme);
        final ImageView image = (ImageView) findViewByID(R.id.readmeMore);
        // The view tag records the state: null means collapsed and 1 means expanded, so each tap
        // flips between unlimited lines and three lines and swaps the arrow icon.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = text.getTag();
                if (tag == null) {
                    text.setMaxLines(Integer.MAX_VALUE);
                    text.setTag(1);
                    image.setImageResource(R.drawable.ic_shrink_selector);
                } else {
                    text.setMaxLines(3);
                    text.setTag(null);
                    image.setImageResource(R.drawable.ic_expand_selector);
                }
            }
        });
        String readme = mHouseDetail.description;
        if (EmptyUtil.isEmpty(readme)) {
            text.setText("");
        } else {
            // The description is parsed as HTML, so tags in it are rendered rather than shown as
            // text; an empty description clears the view.
            text.setText(Html.fromHtml(readme));
        }
    }

    private void updateSubscribeText() {
        TextView text = (TextView) findViewByID(R.id.subscribeText);
        TextView tip = (TextView) findViewByID(R.id.subscribeTip);
        // Chooses the tip and button label by house source. Only the ordinary-landlord branch sets
        // the click handler again, and it sets the same directToSubscribe call as onCreateSupport.
        if (mHouseDetail.isPlat()) {
            //房源是平台录入
            tip.setText("独家委托房源");
            text.setText("联系看房");
        } else if (mHouseDetail.isAssistantHouseStatus()) {
            //房源是房东小帮手录入
            tip.setText("房东小帮手房源");
            text.setText("联系看房");
        } else {
            //普通房东房源
            tip.setText("100%真实房东房源");
            text.setText("预约房东");
            mSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToSubscribe();
                }
            });
        }

        // Once the house is reserved, the button is disabled and the tip becomes a tap-to-dial
        // phone number; this branch skips every count check below.
        if (mHouseDetail.hasReverse) {
            //房源已经被租客预约， 直接显示房东手机可以联系
            text.setText("已预约");
            tip.setText(mHouseDetail.mobile);
            mSubscribe.setEnabled(false);
            tip.setEnabled(true);
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // Dials the house's mobile, or the phone_number_400 string resource when the
                    // mobile is empty.
                    intent.setData(Uri.parse("tel:" + (EmptyUtil.isEmpty(mHouseDetail.mobile) ? getString(R.string.phone_number_400) : mHouseDetail.mobile)));
                    getContext().startActivity(intent);
                }
            });
        }else {
            // Re-enabling here undoes a disabled state left by an earlier load, because this
            // method runs again after every reload.
            tip.setEnabled(false);
            mSubscribe.setEnabled(true);
            // True only when the house is neither platform nor assistant and the user is SVIP; in
            // every other case the label set above stays and the button stays enabled.
            if (!( mHouseDetail.isPlat() || mHouseDetail.isAssistantHouseStatus() || !mIsSvip)) {
                //总剩余次数已用完
                if (mTotalRemainNum <= 0) {
                    SpannableString str = new SpannableString(getString(R.string.remain_num_none));
                    str.setSpan(new AbsoluteSizeSpan(12, true), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tip.setText(str);
                    //充值
                    text.setText(getString(R.string.add_count));
                    mSubscribe.setEnabled(true);
                    // In this state the button starts GetDDOrderLoader instead of
                    // directToSubscribe, and the handler stays until a later load replaces it.
                    mSubscribe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new GetDDOrderLoader(DongDongHouseDetailActivity.this).execute();
                        }
                    });
                }else if (mTodayRemainNum <= 0) {
                    //当天可用次数已用完
                    SpannableString str = new SpannableString(getString(R.string.today_num_none));
                    // The 12 sp size span covers the whole string, from index 0 to its length.
                    str.setSpan(new AbsoluteSizeSpan(12, true), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tip.setText(str);
                    //今日不可预约
                    text.setText(getString(R.string.can_not_subscribe));
                    // Stays disabled until a reload reaches the enable call in the else branch
                    // above.
                    mSubscribe.setEnabled(false);
                }
            }
        }
    }

    private void showLoading() {
        // Content and loading layout are toggled as a pair; hideLoading reverses both.
        mContent.setVisibility(View.GONE);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
    }

    private void hideLoading() {
        mContent.setVisibility(View.VISIBLE);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called from OnLoader when the contact request returns status -3025.
     */
    private void onCallNotEnough() {
        new PayCallLandlordCountDialog(this).show();
    }

    /**
     * Sends the contact-landlord request behind a modal progress dialog. It can run only one load
     * at a time; it stays open on network errors with a retry button and closes on any other
     * result or on cancel.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        /**
         * Both flags are read and written only inside synchronized(this) in execute and
         * notifyLoadEnd.
         */
        private boolean mIsLoading;

        private boolean mIsLoadSuccess;

        /**
         * Weak, so an open dialog or a late response does not keep a finished activity alive.
         */
        private WeakReference<DongDongHouseDetailActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnLoader(DongDongHouseDetailActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<DongDongHouseDetailActivity>(supportActivity);
        }

        private DongDongHouseDetailActivity getHouseDetailActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while a load is running throws; after a successful load, later calls
         * return without doing anything, and after a failed or cancelled load a new call starts
         * again.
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
            load();
        }

        /**
         * Throws unless a load is running. It clears the dialog fields, which makes isAvailable
         * return false, and dismisses the dialog only if it is still showing, because the cancel
         * path has already closed it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request is not sent here; it starts in the dialog's onCreate, once the
            // retry-button reference that startAssestApi reads has been set.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    // First attempt; later attempts come only from the retry button.
                    startAssestApi();
                }
            };
            // Back and outside taps cannot close the dialog, so the only way out before a result
            // is the Cancel button, which goes through the cancel listener below.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Marks the load as failed, so the same OnLoader can be executed again.
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // The retry button is hidden for the length of each attempt and shown again by
            // onShowEnd only on a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            DongDongHouseDetailActivity activity = getHouseDetailActivity();
            if (activity != null) {
                LookLandlordPhoneApi api = new LookLandlordPhoneApi(this);
                // Expects a logged-in user; directToSubscribe only creates OnLoader after
                // getLoginUser(true) returned one.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setHouseId(activity.mHouseDetail.houseId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            DongDongHouseDetailActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SARespFrom from) {
            // Network errors keep the dialog and loading state open for a retry; every other
            // outcome below closes the dialog through notifyLoadEnd.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                DongDongHouseDetailActivity activity = getHouseDetailActivity();
                if (activity != null) {
                    if (result != null) {
                        String phone = mActivityRef.get().getString(R.string.phone_number_400);
                        // On status 0 the page is reloaded so the button switches to the reserved
                        // state with the landlord phone. Status -3025 opens the purchase dialog,
                        // -3006 shows the removed-house toast, and other codes show nothing.
                        if (result.getStatusCode() == 0) {
                            if (result.getEntity() != null && result.getEntity().result != null && !EmptyUtil.isEmpty(result.getEntity().result.mobile)) {
                                phone = result.getEntity().result.mobile;
                            }
                            ToastUtil.showShort("预约成功");
                            activity.loadHouseDetail();
                        } else {
                            // -3025: 联系房东次数不足; -3006: 房源已下架
                            if (result.getStatusCode() == -3025) {
                                if (mActivityRef.get() != null) {
                                    mActivityRef.get().onCallNotEnough();
                                }
                            } else if (result.getStatusCode() == -3006) {
                                ToastUtil.showShort(R.string.house_down);
                            }
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success here means no exception, regardless of the status code.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        FreeDialog mmDialog;

        /**
         * 提示非VIP用户升级为VIP的对话框
         */
        private void jpLoad(final DongDongHouseDetailActivity activity, final String text) {
            // Builds a non-cancelable dialog whose Cancel button closes it and finishes the
            // activity, and whose OK button, relabelled to upgrade, opens VipIntroductionActivity
            // and closes it.
            mmDialog = new FreeDialog(activity, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText(activity.getString(R.string.not_vip_tip));
                    TextView dialogBtnCancel = (TextView) findViewByID(R.id.btnCancelText);
                    TextView dialogBtnRetry = (TextView) findViewByID(R.id.btnOkText);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                            activity.finish();
                        }
                    });
                    dialogBtnRetry.setText("升级为VIP");
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, VipIntroductionActivity.class);
                            activity.startActivity(intent);
                            mmDialog.cancel();
                        }
                    });
                }
            };
            mmDialog.setCancelable(false);
            mmDialog.setCanceledOnTouchOutside(false);
            mmDialog.show();
        }
    }

    /**
     * Receives the current favourite state. A null result or null entity counts as not favourited,
     * and the result is passed to notifyFavEnd, which also makes the favourite icon visible.
     */
    private static class HouseFavCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {

        private WeakReference<DongDongHouseDetailActivity> mActivity;

        public HouseFavCallback(DongDongHouseDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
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
            // Nothing happens if the activity has been collected.
            DongDongHouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                boolean isFav = false;
                if (result != null) {
                    SimpleResult isFavResult = result.getEntity();
                    if (isFavResult != null) {
                        isFav = isFavResult.isTrue();
                    }
                }
                activity.mSupportBar.notifyFavEnd(isFav);
            }
        }
    }

    /**
     * Receives the remove-favourite result; any null along the way counts as failure, which
     * notifyFavRemoveEnd turns back into the favourited icon.
     */
    private static class HouseFavRemoveCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {

        private WeakReference<DongDongHouseDetailActivity> mActivity;

        public HouseFavRemoveCallback(DongDongHouseDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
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
            DongDongHouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                boolean success = false;
                if (result != null) {
                    SimpleResult isSuccess = result.getEntity();
                    if (isSuccess != null) {
                        success = isSuccess.isTrue();
                    }
                }
                activity.mSupportBar.notifyFavRemoveEnd(success);
            }
        }
    }

    /**
     * Receives the add-favourite result; any null along the way counts as failure, which
     * notifyFavAddEnd turns into the unfavourited icon.
     */
    private static class HouseFavAddCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {

        private WeakReference<DongDongHouseDetailActivity> mActivity;

        public HouseFavAddCallback(DongDongHouseDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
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
            DongDongHouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                boolean success = false;
                if (result != null) {
                    SimpleResult isSuccess = result.getEntity();
                    if (isSuccess != null) {
                        success = isSuccess.isTrue();
                    }
                }
                activity.mSupportBar.notifyFavAddEnd(success);
            }
        }

    }

    /**
     * Forwards the detail response to onShowDetailEnd only while the activity is still reachable.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<DDHouseDetail> {

        private WeakReference<DongDongHouseDetailActivity> mActivity;

        public DetailCallback(DongDongHouseDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponse<DDHouseDetail> result, Exception exception, SARespFrom from) {
            DongDongHouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(result, exception, from);
            }
        }
    }

    /**
     * Verification-code dialog. It shows a generated code image, and OK calls the given listener
     * and closes only when the typed text equals the code, ignoring case; otherwise it shows the
     * error text and stays open.
     */
    private class SubscribeLandlordConfirmDialog extends FreeDialog {
        private TextView mTitle_tv;
        private View.OnClickListener mListener;
        private EditText mInput_et;
        private ImageView mIvCode_iv;
        private TextView mError_tv;
        private View mCancel;
        private View mOk;
        private IvCode mIvCodeInstance;

        public SubscribeLandlordConfirmDialog(Context context, View.OnClickListener listener) {
            super(context, R.layout.dialog_landlord_confirm);
            this.mListener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // findView must run before setListener and loadIvCode because both use the view fields
            // it sets.
            findView();
            setListener();
            loadIvCode();
            mTitle_tv.setText("预约房东");
            mError_tv.setVisibility(View.INVISIBLE);
        }

        private void setListener() {
            mIvCode_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadIvCode();
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = mIvCodeInstance.getText();
                    String input = mInput_et.getText().toString();
                    // The comparison ignores case, so "aB3x" matches an input of "AB3X".
                    if (!text.equalsIgnoreCase(input)) {
                        mError_tv.setVisibility(View.VISIBLE);
                    } else {
                        if (mListener != null) {
                            mListener.onClick(v);
                        }
                        dismiss();
                    }
                }
            });
        }

        private void findView() {
            mTitle_tv = (TextView) findViewByID(R.id.dialogTitle);
            mInput_et = (EditText) findViewByID(R.id.input_et);
            mIvCode_iv = (ImageView) findViewByID(R.id.ivCodeImage);
            mError_tv = (TextView) findViewByID(R.id.error_tv);
            mCancel = findViewByID(R.id.cancelBtn);
            mOk = findViewByID(R.id.okBtn);
        }

        private void loadIvCode() {
            // The code image is built on mHandlerBackground and handed to the UI handler with a
            // 1000 ms delay. Each tap on the image repeats this and replaces mIvCodeInstance, so
            // the expected answer always matches the latest image.
            mHandlerBackground.post(new Runnable() {
                @Override
                public void run() {
                    IvCode.Builder builder = new IvCode.Builder();
                    builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                    builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                    final IvCode ivCode = builder.build();
                    mHandlerUi.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setIvCode(ivCode);
                        }
                    }, 1000);
                }
            });
        }

        private void setIvCode(IvCode ivCode) {
            Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
            // The instance is stored so the OK handler compares input against this code's text.
            this.mIvCodeInstance = ivCode;
            this.mIvCode_iv.setImageBitmap(ivCode.getBitmap());
        }
    }

    /**
     * Lets the user choose how many landlord contacts to buy. Minus never goes below 1, the text
     * watcher turns 0, empty or a leading zero into a valid number, and OK passes the number to
     * GetOrderLoader.
     */
    private class PayCallLandlordCountDialog extends FreeDialog {
        private EditText mAmount_et;
        private Button mSub;
        private Button mPlus;
        private Button mCancel;
        private Button mOk;
        private DongDongHouseDetailActivity mSupportActivity;
        private TextView mToVip;

        public PayCallLandlordCountDialog(DongDongHouseDetailActivity supportActivity) {
            super(supportActivity, R.layout.dialog_buy_count);
            mSupportActivity = supportActivity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mAmount_et = (EditText) findViewByID(R.id.amountEdit);
            mSub = (Button) findViewByID(R.id.subBtn);
            mPlus = (Button) findViewByID(R.id.plusBtn);
            mCancel = (Button) findViewByID(R.id.btnCancel);
            mOk = (Button) findViewByID(R.id.btnOk);
            mToVip = (TextView) findViewByID(R.id.to_vip_tv);
            setListener();
        }

        private void setListener() {
            mToVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipIntroductionActivity.open(mSupportActivity);
                }
            });
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String count = mAmount_et.getText().toString().trim();
                    // Parsed without a fallback, relying on the text watcher having already
                    // replaced empty or zero text with a number.
                    int num = Integer.parseInt(count);
                    new GetOrderLoader(mSupportActivity, num).execute();
                    dismiss();
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String numStr = mAmount_et.getText().toString();
                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        // Minus stops at 1, so "1" stays "1" and "3" becomes "2"; non-numeric text
                        // throws inside the try and is only logged.
                        if (num > 1) {
                            mAmount_et.setText(String.valueOf(num - 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String numStr = mAmount_et.getText().toString();
                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        // Empty text counts as 0, so the first tap on an empty field gives "1".
                        mAmount_et.setText(String.valueOf(num + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mAmount_et.addTextChangedListener(new TextWatcher() {
                public String temp;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    temp = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Empty text parses as 0 and is replaced by "1". An edit that starts at
                        // index 0 and leaves a leading '0', such as typing 0 before 5 to get "05",
                        // is rewritten as "5". Setting the text calls this watcher again, which
                        // stops once the value has no leading zero.
                        int i = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
                        if (i == 0) {
                            i = i + 1;
                            mAmount_et.setText(String.valueOf(i));
                        } else {
                            // The start == 0 check means a zero typed after the first digit, such
                            // as "50", is left alone.
                            if (start == 0 && s.charAt(0) == '0') {
                                if (i == 0) {
                                    i = i + 1;
                                }
                                mAmount_et.setText(String.valueOf(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Same single-load dialog lifecycle as OnLoader, but it requests an order for mCount contacts
     * and, on status 0, opens PaymentActivity with the returned order number and price.
     */
    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<DongDongHouseDetailActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * Number chosen in PayCallLandlordCountDialog; sent unchanged as the order amount.
         */
        private int mCount;

        public GetOrderLoader(DongDongHouseDetailActivity supportActivity, int count) {
            setFlagShow(7);
            mActivityRef = new WeakReference<DongDongHouseDetailActivity>(supportActivity);
            mCount=count;
        }

        private DongDongHouseDetailActivity getHouseDetailActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    // Calling execute again while a request is running throws, as in OnLoader.
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    // The request starts once the dialog's views exist, so the retry reference
                    // that startAssestApi reads is already set.
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hidden for the length of each attempt; onShowEnd shows it again only after a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            DongDongHouseDetailActivity activity = getHouseDetailActivity();
            if (activity != null) {
                GetCallLandlordOrderApi api=new GetCallLandlordOrderApi(this);
                api.setAmount(mCount);
                api.execute(this);
            }
        }


        @Override
        public boolean isAvailable() {
            DongDongHouseDetailActivity activity = mActivityRef.get();
            // False once the activity is gone or notifyLoadEnd has cleared the dialog.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SARespFrom from) {
            // A network error leaves the dialog open with a retry button; every other outcome
            // closes it.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                DongDongHouseDetailActivity activity = getHouseDetailActivity();
                if (activity != null) {
                    if (result != null) {
                        // Status 0 with a payload opens PaymentActivity for a result; status 0
                        // without a payload closes the dialog silently, and any other status shows
                        // the failure toast.
                        if (result.getStatusCode() == 0) {
                            if (result.getEntity() != null && result.getEntity().result != null) {
                                SimpleOrderNoResult data = result.getEntity().result;
                                String orderNo =data.orderNo;
                                String price = data.price;
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("extra_orderNo", orderNo);
                                intent.putExtra("extra_payment_price_info", activity.getString(R.string.call_landlord_fee));
                                // The price string is parsed as a whole int, so "30" becomes 30.
                                intent.putExtra("extra_payment_price_num", Integer.parseInt(price));
                                activity.startActivityForResult(intent, REQUEST_CODE_PAY);
                            }
                        }else {
                            Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The payment result is handled later in onActivityResult with
                    // REQUEST_CODE_PAY.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloads the detail whenever a logged-in user returns to the page, so counts and button
        // state reflect anything bought in the meantime.
        super.onRestart();
        User loginUser = mData.getUserData().getLoginUser(false);
        if(loginUser != null){
            loadHouseDetail();
            // A userPayResp of 0 is consumed by setting it to -1, so the success toast shows once
            // per payment and not on every restart.
            if(loginUser != null && loginUser.userPayResp == 0){
                Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
                loginUser.userPayResp = -1;
                showSuccess();
            }
        }
    }

    /**
     * Shared by onRestart and onActivityResult; either path can show the same toast.
     */
    private void showSuccess() {
        ToastUtil.showShort("加入东东优家成功");
    }

    //加入东东优家：获取订单号后跳转支付
    private static class GetDDOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        /**
         * GetDDOrderLoader requests an order number for the fixed 500 membership payment and opens
         * PaymentActivity. It uses the same single-load dialog lifecycle as OnLoader and reads the
         * user from its own MainData reference.
         */
        private MainData mainData = (MainData) MainData.getInstance();
        private WeakReference<DongDongHouseDetailActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public GetDDOrderLoader(DongDongHouseDetailActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<DongDongHouseDetailActivity>(supportActivity);
        }

        private DongDongHouseDetailActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    // A second execute while the request is in flight throws; after success later
                    // calls do nothing.
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    // Starts the first request only after the dialog views exist, so the retry
                    // reference used by startAssestApi is set.
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hidden for each attempt and shown again only on a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                DongDongUserPayOrderNoApi api = new DongDongUserPayOrderNoApi(activity);
                // Expects a logged-in user; both entry points, ConfirmDialog and the recharge
                // button, are reached only after the detail page has loaded.
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api.execute(this);
            }
        }


        @Override
        public boolean isAvailable() {
            DongDongHouseDetailActivity activity = mActivityRef.get();
            // Returns false once the activity is gone or the dialog has been cleared by
            // notifyLoadEnd.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                // Both references are null-checked here because notifyLoadEnd sets them to null.
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView textView = mDialogText.get();
                    View btnRetry = mDialogBtnRetry.get();
                    if (textView != null && btnRetry != null) {
                        textView.setText("网络错误\n解决问题后点击重试");
                        btnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                DongDongHouseDetailActivity activity = getSupportActivity();
                if (activity != null) {
                    // A null result and a non-zero status both show the failure toast; status 0
                    // without a payload closes the dialog with no message.
                    if (result != null && result.getStatusCode() == 0) {
                        if (result.getEntity() != null && result.getEntity().result != null) {
                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", result.getEntity().result.orderNo);
                            // The payment screen gets a fixed amount of 500 and a fixed
                            // description, not values from the response.
                            intent.putExtra("extra_payment_price_num", 500);
                            intent.putExtra("extra_payment_price_info", "租客加入东东优家");
                            activity.startActivityForResult(intent, REQUEST_CODE_PAY);
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success means no exception was thrown, whatever the status code.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * 加入东东优家确认dialog
     */
    private class ConfirmDialog extends FreeDialog{
        public ConfirmDialog(Context context) {
            super(context, R.layout.dialog_dd_join_vip);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //取消
            findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            //去加入
            findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loader is started before the confirm dialog closes; the loader then
                    // shows its own progress dialog.
                    new GetDDOrderLoader(DongDongHouseDetailActivity.this).execute();
                    dismiss();
                }
            });
        }
    }

    /**
     * SVIP用户显示今日剩余次数
     */
    private void updateCount(int num){
        if (mIsSvip) {

            // Negative counts are shown as 0.
            num  = num < 0 ? 0 : num;
            SpannableString strNum = new SpannableString(getString(R.string.have_chance_count, num));
            // Colors from index 8 up to three characters before the end. For example, a
            // 15-character string gets the color on indices 8 to 11, so the formatted resource
            // must be at least 11 characters long or setSpan rejects the range.
            strNum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8800)), 8, strNum.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHouseTip.setText(strNum);
            mHouseTip.setVisibility(View.VISIBLE);
        }else {
            mHouseTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from one of the two payment loaders shows the toast; the page itself is
        // refreshed through onRestart.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            showSuccess();
        }
    }

    /**
     * Title bar with favourite and share icons. Both start hidden, and the favourite icon becomes
     * visible only through notifyFavEnd; mUserFav decides whether a tap adds or removes.
     */
    private class HouseDetailSupportBar extends SupportBar {

        private MainData mData = (MainData) MainData.getInstance();

        private ImageView mFav;

        private ImageView mShare;

        private boolean mUserFav;

        public HouseDetailSupportBar(SupportActivity activity) {
            super(activity);
            mFav = (ImageView) findViewByID(R.id.supportBarFav);
            mFav.setVisibility(View.GONE);
            mFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLoginUser(true) returning null makes the tap do nothing.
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

        private void fav(String userId) {
            // The icon is disabled while the request runs, so repeated taps cannot send
            // overlapping add and remove calls; the notify methods enable it again.
            mFav.setEnabled(false);
            HouseFavAddApi api = new HouseFavAddApi(DongDongHouseDetailActivity.this);
            api.setUserId(userId);
            api.setHouse(mHouseDetail);
            api.execute(new HouseFavAddCallback(DongDongHouseDetailActivity.this));
        }

        private void notifyFavAddEnd(boolean success) {
            mFav.setEnabled(true);
            if (success) {
                mUserFav = true;
                mFav.setImageResource(R.drawable.ic_faved);
                Toast.makeText(DongDongHouseDetailActivity.this.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                // A failed add leaves the icon and flag unfavourited; a failed remove, below,
                // leaves them favourited.
                mUserFav = false;
                mFav.setImageResource(R.drawable.ic_fav);
                Toast.makeText(DongDongHouseDetailActivity.this.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
            }
        }

        private void unfav(String userId) {
            mFav.setEnabled(false);
            HouseFavRemoveApi api = new HouseFavRemoveApi(DongDongHouseDetailActivity.this);
            api.setUserId(userId);
            api.setHouse(mHouseDetail);
            api.execute(new HouseFavRemoveCallback(DongDongHouseDetailActivity.this));
        }

        private void notifyFavRemoveEnd(boolean success) {
            mFav.setEnabled(true);
            if (success) {
                mUserFav = false;
                mFav.setImageResource(R.drawable.ic_fav);
                Toast.makeText(DongDongHouseDetailActivity.this.getContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                mUserFav = true;
                mFav.setImageResource(R.drawable.ic_faved);
                Toast.makeText(DongDongHouseDetailActivity.this.getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
            }
        }

        private void startShare() {
            // The share link is built from the host address plus "zufang/", the house id and
            // ".html"; the title, description and picture come from the current house.
            ShearMessage message = new ShearMessage(DongDongHouseDetailActivity.this.getContext());
            message.setShearTitle(mHouseDetail.title);
            message.setShearMessage(mHouseDetail.description);
            message.setShearImageUrl(mHouseDetail.pictureUrl);
            message.setShearUrl(Host.getPHPAddress() + "zufang/" + mHouseDetail.houseId + ".html");
            message.startShare();
        }

        private void notifyFavEnd(boolean isFav) {
            // Makes the icon visible and sets mUserFav, which decides whether the next tap calls
            // fav or unfav.
            mFav.setVisibility(View.VISIBLE);
            mUserFav = isFav;
            if (!isFav) {
                mFav.setImageResource(R.drawable.ic_fav);
            } else {
                mFav.setImageResource(R.drawable.ic_faved);
            }
        }
    }

    /**
     * Pager adapter over a copy of the house pictures; each page is a single full-size ImageView
     * loaded by URL.
     */
    private class ImagesAdapter extends PagerAdapter {

        private List<Picture> mPictures = new ArrayList<Picture>();

        public ImagesAdapter(List<Picture> pictures) {
            // A null or empty list leaves mPictures empty, so getCount returns 0 and the pager
            // shows no pages.
            if (!EmptyUtil.isEmpty(pictures)) {
                mPictures.addAll(pictures);
            }
        }

        @Override
        public int getCount() {
            return mPictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Picture item = mPictures.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image is loaded by URL into an ImageView that was just created, and FIT_XY
            // stretches it to fill the page.
            ImageLoader.display(item.url, imageView);
            container.addView(imageView);
            return imageView;
        }
    }
}
