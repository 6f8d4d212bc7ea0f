/*
 * Fills an inflated shop-or-office detail layout from a House and attaches it to a caller's
 * LinearLayout. It also holds a dialog-driven loader that requests the landlord's contact. The
 * constructor inflates the layout and empties the container. Each houseData call stores the House,
 * refills every section through fillHouseDetail, and adds the view to the container only on the
 * first call. Most sections branch on propertyType: "5" takes the office path and "4" the shop
 * path. OnLoader keeps a weak reference back to this object, shows a blocking dialog and sends
 * LookLandlordPhoneApi; on the result it dials a number, reloads the detail activity or opens the
 * VIP page.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.HouseDetailActivity;
import com.quavozo.app.ui.HouseMapActivity;
import com.quavozo.app.ui.RichAboutFZBActivity;
import com.quavozo.app.ui.VipKyjActivity;
import com.quavozo.app.widget.FlowLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.t3party.pagerindicator.CirclePageIndicator;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class ShangPuOrXieZiLou {

    /**
     * Pager over a private copy of the house pictures. It reports at most one page, so only the
     * first picture is ever instantiated, whatever the list size.
     */
    private class ImagesAdapter extends PagerAdapter {
        private List<Picture> mPictures = new ArrayList<Picture>();

        /**
         * A null or empty list leaves the copy empty, and getCount then returns 0.
         */
        public ImagesAdapter(List<Picture> list) {
            if (!EmptyUtil.isEmpty(list)) {
                mPictures.addAll(list);
            }
        }

        @Override
        public int getCount() {
            // Caps the page count at 1: with 5 pictures this returns 1, with none it returns 0.
            return mPictures.size() < 1 ? 0 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position can only be 0 here, because getCount never exceeds 1.
            Picture picture = mPictures.get(position);
            ImageView imageView = new ImageView(mContext);
            imageView.setAdjustViewBounds(false);

            MainData mainData = (MainData) MainData.getInstance();
            // The decode size is twice the real screen width at a 1.8:1 aspect. For example, a
            // 1080-pixel screen gives w 2160 and h (int)(2160 / 1.8) = 1200.
            int w = mainData.getScreenRealWidth() * 2;
            int h = (int) (w / 1.8);
            ImageLoader.display(picture.url, imageView, w, h, BitmapUtil.ScaleType.INSIDE,
                    new DisplayerImageView());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the photo switcher over the house's full picture list, always
                    // starting at index 0, so tapping the single banner opens from the first
                    // photo.
                    PhotoViewToSwitchManager manager = new PhotoViewToSwitchManager(mHouseDetail.pictureList, mContext, 0);
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * 替换相应的image显示组件为ImageView
     */
    public static class DisplayerImageView extends Displayer<ImageView> {
        @Override
        protected void onShowProgress(ImageView widget, ProgressInfo progressInfo, Bitmap bitmap, Exception exception, From from) {
        }

        @Override
        protected void onShowEnd(ImageView widget, Bitmap bitmap, Exception exception, From from) {
            // A null bitmap, as on a failed or not-yet-cached load, falls back to the placeholder
            // banner.
            if (bitmap != null) {
                widget.setImageBitmap(bitmap);
            } else {
                widget.setImageResource(R.drawable.default_loading_banner_news);
            }
        }

        @Override
        protected void onShowLoading(ImageView widget, Bitmap bitmap, Exception exception, From from) {
            if (bitmap != null) {
                widget.setImageBitmap(bitmap);
            } else {
                widget.setImageResource(R.drawable.default_loading_banner_news);
            }
        }

    }

    public SupportActivity mContext;
    private MainData mData = (MainData) MainData.getInstance();
    private View mView;
    private LinearLayout mLL;

    private House mHouseDetail;

    /**
     * Callback and driver for the landlord-contact request. mIsLoading and mIsLoadSuccess are read
     * and written under this object's lock. execute starts a round; notifyLoadEnd closes it. The
     * dialog and its views are only held while a round is open.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * A weak reference, so a pending request does not keep the detail holder alive; every use
         * checks get() for null.
         */
        private WeakReference<ShangPuOrXieZiLou> mActivityRef;

        private FreeDialog mDialog;
        /**
         * Weak references to views inside the dialog; they are set in the dialog's onCreate, so
         * they stay null until the dialog is shown.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnLoader(ShangPuOrXieZiLou activity) {
            // Passes the flag value 7 to the base callback before anything else runs.
            setFlagShow(7);
            mActivityRef = new WeakReference<ShangPuOrXieZiLou>(activity);
        }

        private ShangPuOrXieZiLou getHouseDetailActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Refuses a second start while a round is open. After a successful round, further calls do
         * nothing, so the contact is fetched at most once per loader.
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
         * Closes the current round. It throws if no round is open, records the outcome and drops
         * the dialog references inside the lock, then dismisses outside it. With mDialog null,
         * isAvailable reports false afterwards.
         */
        private void notifyLoadEnd(boolean succeed) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = succeed;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // Relies on load having created the dialog, which is true whenever mIsLoading was set
            // by execute.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Builds and shows the blocking dialog; the request itself is sent from the dialog's
         * onCreate, once the text and retry views exist.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get().mContext,
                    R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    // 绑定点击事件
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // cancel() fires the OnCancelListener below, which ends the round as a
                            // failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry resends the same request; the dialog and round stay open.
                            startAssestApi();
                        }
                    });

                    // 发起请求
                    startAssestApi();
                }
            };
            // Back press and outside touches cannot close the dialog, so it only closes through
            // the Cancel button or notifyLoadEnd.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hides Retry while a request is in flight; onShowEnd shows it again on a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            ShangPuOrXieZiLou activity = getHouseDetailActivity();
            // If the holder has been collected, no request is sent and the dialog keeps showing
            // "正在连接...".
            if (activity != null) {
                LookLandlordPhoneApi request = new LookLandlordPhoneApi(this);
                request.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                request.setHouseId(activity.mHouseDetail.houseId);
                request.setPropertyType(activity.mHouseDetail.propertyType);
                // This loader is both the request's constructor argument and its callback, so the
                // response arrives in onShowEnd.
                request.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            ShangPuOrXieZiLou activity = mActivityRef.get();
            return activity != null
                    && activity.mContext.isAvailable()
                    && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network exception the dialog stays open with an error text and the Retry
            // button. The round is not ended, so the user can retry or cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                final TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                ShangPuOrXieZiLou activity = getHouseDetailActivity();
                if (activity != null) {
                    if (response != null) {
                        // Starts from the fallback number resource; a non-empty mobile from a
                        // successful response replaces it.
                        String value = mActivityRef.get().mContext.getString(R.string.phone_number_400);
                        if (response.getStatusCode() == 0) {
                            if (!EmptyUtil.isEmpty(response.getEntity().result.mobile)) {
                                value = response.getEntity().result.mobile;
                            }
                            // For platform or assistant-status houses, the number is handed to the
                            // dialer; otherwise the detail activity is asked to reload. This
                            // requires mContext to be a HouseDetailActivity, or the cast throws.
                            if (activity.mHouseDetail.isPlat() || activity.mHouseDetail.isAssistantHouseStatus()) {
                                //查看房东
                                final Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + value));
                                activity.mContext.startActivity(intent);
                            } else {
                                HouseDetailActivity houseDetailActivity = (HouseDetailActivity) activity.mContext;
                                houseDetailActivity.loadHouseDetail();
                            }

                        } else if (response.getStatusCode() == -8) {
                            ToastUtil.showLong("此房源已加入购物车，请至购物车中查看");

                        } else if (response.getStatusCode() == -3025) {//VIP房源，无法查看联系方式
                            if (mActivityRef.get() != null) {
                                mActivityRef.get().shoppingNum();
                            }
                        }
                    } else {
                        Toast.makeText(activity.mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success is judged by the absence of an exception, not by the status code. A
                    // -8 or -3025 reply with no exception still counts as success, so later
                    // execute calls return without a request.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    private void shoppingNum() {
        VipKyjActivity.open(mContext);
    }


    /**
     * Inflates with a null parent, so the view gets no layout params until it is added to ll. ll
     * is emptied at once, but the view is attached only by the first houseData call.
     */
    public ShangPuOrXieZiLou(SupportActivity activity, LinearLayout ll, LoadingLayout loadingLayout, int type) {

        mContext = activity;
        this.type = type;
        mView = LayoutInflater.from(mContext).inflate(R.layout.includ_house_type_shoporoffices, null);
        mLL = ll;
        mLL.removeAllViews();
        Logx.d("ShangPuOrXieZiLou---yes");
        isAddView = true;
    }

    /**
     * May be called again with a new House. Every section is refilled, but the view is added to
     * the container only once, guarded by isAddView.
     */
    public void houseData(House h) {
        mHouseDetail = h;
        fillHouseDetail();
        if (isAddView) {
            isAddView = false;
            mLL.addView(mView);
        }
        Logx.d("ShangPuOrXieZiLou----yes + houseData");
    }

    /**
     * Order matters only in that updateGridArea assigns housePrompt, which showHousePrompt needs.
     */
    private void fillHouseDetail() {
        updateImages();

        TextView title = (TextView) SupportActivity.findViewByID(mView, R.id.title);
        title.setText(TextViewUtil.toDBC(mHouseDetail.title));

        updateTipArea();
        updateGridArea();
        updateMap();
        updateReadme();
        updateHouseName();
    }

    private void updateHouseName() {
        TextView loupanming = (TextView) SupportActivity.findViewByID(mView, R.id.loupanming);
        loupanming.setText(mHouseDetail.villageName);
        TextView Comment = (TextView) SupportActivity.findViewByID(mView, R.id.Comment);
        Comment.setText(mHouseDetail.adminNote);
    }

    private void updateImages() {
        // With no pictures, the pager, counter and indicator keep their layout defaults.
        if (!EmptyUtil.isEmpty(mHouseDetail.pictureList) && mHouseDetail.pictureList.size() > 0) {
            final ViewPager imagesPager = (ViewPager) SupportActivity.findViewByID(mView, R.id.imagesPager);
            final ImagesAdapter adapter = new ImagesAdapter(mHouseDetail.pictureList);
            Logx.d(" ImagesAdapter size:%s, houseId:%s ", adapter.getCount(), mHouseDetail.houseId);
            imagesPager.setAdapter(adapter);

            final TextView page = (TextView) SupportActivity.findViewByID(mView, R.id.page);
            // The counter first shows the total, for example "5张" for five pictures, until a page
            // is selected.
            if (mHouseDetail.pictureList.size() >= 0) {
                page.setText(mHouseDetail.pictureList.size() + "张");
            }

            CirclePageIndicator imagesPagerIndicator = (CirclePageIndicator) SupportActivity.findViewByID(mView, R.id.imagesPagerIndicator);
            imagesPagerIndicator.setViewPager(imagesPager);
            imagesPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The modulo keeps the index inside the list. Selecting page 0 with 5 pictures
                    // gives index 0 and the text "1/1", since the denominator is the adapter's
                    // count, capped at 1.
                    final int index = i % mHouseDetail.pictureList.size();
                    page.setText((index + 1) + "/" + adapter.getCount());
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

            });
        }
    }

    private void updateTipArea() {
        final FlowLayout tipArea = (FlowLayout) SupportActivity.findViewByID(mView, R.id.tipArea);

        // Labels are shown only when there are some; with none, the area keeps its layout
        // visibility.
        final String[] lables = mHouseDetail.getFeaturesLable();
        if (!EmptyUtil.isEmpty(lables) && lables.length > 0) {
            tipArea.addTextLabels(lables);
            tipArea.setVisibility(View.VISIBLE);
        }


    }

    private TextView housePrompt;

    private void updateGridArea() {
        TextView toTreasure = (TextView) SupportActivity.findViewByID(mView, R.id.toTreasure);
        toTreasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RichAboutFZBActivity.open(mContext, Host.ABOUT_FZB_URL, "了解富租金", true);
            }
        });

        ImageView houseTypeIc = (ImageView) SupportActivity.findViewByID(mView, R.id.iv_vip_house_detail);
        houseTypeIc.setImageResource(mHouseDetail.getHouseResTypeIcon());

        // Stored in a field so showHousePrompt can reveal it later; it starts hidden on every
        // refill.
        housePrompt = (TextView) SupportActivity.findViewByID(mView, R.id.housePrompt);
        housePrompt.setVisibility(View.GONE);

        TextView suoshushangpu = (TextView) SupportActivity.findViewByID(mView, R.id.suoshushangpu);
        TextView tvShangPu = (TextView) SupportActivity.findViewByID(mView, R.id.tvShangPu);
        // Both the shop type "4" and the office type "5" get the same label; other property types
        // keep the layout's text.
        if ("4".equals(mHouseDetail.propertyType)) {
            tvShangPu.setText("楼盘名称：");
        } else if ("5".equals(mHouseDetail.propertyType)) {
            tvShangPu.setText("楼盘名称：");
        }
        String villageName = mHouseDetail.villageName;
        // The village name gets a district-business suffix only when both parts are present. For
        // example, village A, district B and business C give "A(B-C)".
        if (EmptyUtil.isEmpty(villageName)) {
            suoshushangpu.setText("未知");
        } else {
            suoshushangpu.setText(villageName);
            if (!EmptyUtil.isEmpty(mHouseDetail.districtName) && !EmptyUtil.isEmpty(mHouseDetail.businessName)) {
                suoshushangpu.setText(villageName + "(" + mHouseDetail.districtName + "-" + mHouseDetail.businessName + ")");
            }
        }
        TextView houseId = (TextView) SupportActivity.findViewByID(mView, R.id.houseId);
        houseId.setText(mHouseDetail.houseId);
        TextView houseId1 = (TextView) SupportActivity.findViewByID(mView, R.id.CheckTime);
        houseId1.setText(mHouseDetail.checkInTime);

        // Any failure here, such as a null quotedPrice or a non-numeric useArea, is swallowed and
        // leaves the price text as it was.
        try {
            TextView zujin = (TextView) SupportActivity.findViewByID(mView, R.id.price);
            // Drops every ".00" in the quoted price, so "9000.00" becomes "9000".
            String price = mHouseDetail.quotedPrice.replace(".00", "");

            if ("5".equals(mHouseDetail.propertyType)) {//写字楼特殊处理
                // For offices, quotedPrice is a daily rate per square metre, multiplied by area
                // and 30 days. For example, "2.00" and "100" give 2 * 100 * 30 = 6000.0, shown as
                // "2元/平米/天(6000.0元/月)".
                final float v = Float.parseFloat(mHouseDetail.quotedPrice) * Integer.parseInt(mHouseDetail.useArea) * 30;
                price = price + "元/平米/天" + "(" + v + "元/月)";
            } else {
                // For other types, quotedPrice is the monthly total and unitPrice the daily rate.
                // For example, unitPrice "3" and quotedPrice "9000.00" give "3元/平米/天(9000元/月)".
                price = mHouseDetail.unitPrice + "元/平米/天" + "(" + price + "元/月)";
            }
            zujin.setText(price);
        } catch (Exception e) {
        }

        TextView jianzhumianji = (TextView) SupportActivity.findViewByID(mView, R.id.jianzhumianji);
        jianzhumianji.setText(mHouseDetail.useArea + "平米");

        TextView louceng = (TextView) SupportActivity.findViewByID(mView, R.id.louceng);
        final String r = HouseUtil.getTip8(mHouseDetail);
        louceng.setText(r);

        //物业费
        TextView wuyefei = (TextView) SupportActivity.findViewByID(mView, R.id.wuyefei);
        LinearLayout linearWuyefei = (LinearLayout) SupportActivity.findViewByID(mView, R.id.linearWuyefei);
        // The fee text is filled, but its row is always hidden just below.
        wuyefei.setText(mHouseDetail.mgrFee + "元/平米/月");
        linearWuyefei.setVisibility(View.GONE);


        //支付方式-payType
        TextView zhifufangshi = (TextView) SupportActivity.findViewByID(mView, R.id.zhifufangshi);
        TreeMap<Integer, String> STORE_PAY_WAY = com.quavozo.app.util.house.OfficeUtil.OFFICE_PAY_WAY;
        // payType must be a numeric string: parseInt is outside any try, so a bad value throws out
        // of houseData and the remaining sections stay unfilled. A code absent from the map yields
        // null from the TreeMap.
        String payWay = STORE_PAY_WAY.get(Integer.parseInt(mHouseDetail.payType));
        zhifufangshi.setText(payWay);

        //商铺-leixing
        TextView leixing = (TextView) SupportActivity.findViewByID(mView, R.id.leixing);
        // Offices show "house type-office type" from two maps; shops show only the store type,
        // keyed by houseType; other property types leave the text untouched.
        if ("5".equals(mHouseDetail.propertyType)) {
            TreeMap<Integer, String> officeHouseType = OfficeUtil.OFFICE_HOUSE_TYPE;
            final String houseType = officeHouseType.get(Integer.parseInt(mHouseDetail.houseType));//类型

            TreeMap<Integer, String> officeType = OfficeUtil.OFFICE_TYPE;
            final String offiType = officeType.get(Integer.parseInt(mHouseDetail.officeType));//类别

            leixing.setText(houseType + "-" + offiType);

        } else if ("4".equals(mHouseDetail.propertyType)) {
            TreeMap<Integer, String> officeType = StoreUtil.STORE_TYPE;
            final String offiType = officeType.get(Integer.parseInt(mHouseDetail.houseType));//类别

            leixing.setText(offiType);
        }


        //当前状态//activityType
        TextView dangqianzhuangtai = (TextView) SupportActivity.findViewByID(mView, R.id.dangqianzhuangtai);
        TextView tvDangqiangzhuangtai = (TextView) SupportActivity.findViewByID(mView, R.id.tvDangqiangzhuangtai);
        TreeMap<Integer, String> STORE_STATUS = StoreUtil.STORE_STATUS;
        // Only non-office houses parse activityType, so offices never fail on a missing status
        // code.
        String state = "5".equals(mHouseDetail.propertyType) ? null : STORE_STATUS.get(Integer.parseInt(mHouseDetail.activityType));

        // The status text is still set after hiding; offices have no status, so it stays empty.
        if ("5".equals(mHouseDetail.propertyType)) {//没有“当前状态”，写字楼特殊处理
            tvDangqiangzhuangtai.setVisibility(View.GONE);
            dangqianzhuangtai.setVisibility(View.GONE);
        }

        dangqianzhuangtai.setText(state);

        //精装修
        TextView jingzhuangxiu = (TextView) SupportActivity.findViewByID(mView, R.id.jingzhuangxiu);
        final String decor = HouseUtil.getTip5(mHouseDetail);
        jingzhuangxiu.setText(decor);

        //商户经营类别//indoorFacilities
        TextView shihejingying = (TextView) SupportActivity.findViewByID(mView, R.id.shihejingying);
        LinearLayout linearShiHe = (LinearLayout) SupportActivity.findViewByID(mView, R.id.linearShiHe);
        // indoorFacilities is a comma-separated list of numeric codes, mapped one by one to names.
        if (mHouseDetail.indoorFacilities != null && !"".equals(mHouseDetail.indoorFacilities)) {
            TreeMap<Integer, String> STORE_MANAGER_TYPE = StoreUtil.STORE_MANAGER_TYPE;
            final String indoorFacilities = mHouseDetail.indoorFacilities;

            final String[] split = indoorFacilities.split(",");
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < split.length; i++) {
                try {
                    final String decor1 = STORE_MANAGER_TYPE.get(Integer.parseInt(split[i]));
                    stringBuffer.append(decor1);
                    // The separator is appended only after a successful lookup, so "1,x" yields
                    // the first name followed by a trailing comma, and the unparsable "x" is
                    // logged and skipped.
                    if (i != split.length - 1) {
                        stringBuffer.append(",");
                    }
                } catch (Exception e) {
                    Log.e("ShangPuOrXieZiLou", "可经营类别转换失败");
                }
            }
            shihejingying.setText(stringBuffer);
        } else {
            // Only the value view is hidden when the list is empty; the row itself is hidden just
            // below, and only for offices.
            shihejingying.setVisibility(View.GONE);
        }

        if ("5".equals(mHouseDetail.propertyType)) {//没有商户经营类别，写字楼特殊处理
            linearShiHe.setVisibility(View.GONE);
        }


        //配套设施
        View peitaosheshiVeiw = SupportActivity.findViewByID(mView, R.id.peitaosheshiVeiw);
        // The facilities row is hidden for offices, but its text is still filled below.
        if ("5".equals(mHouseDetail.propertyType)) {//没有配套设施，写字楼特殊处理
            peitaosheshiVeiw.setVisibility(View.GONE);
        }

        TextView peitaosheshi = (TextView) SupportActivity.findViewByID(mView, R.id.peitaosheshi);
        final List<String> facilities = HouseUtil.getFacilities(mHouseDetail);
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < facilities.size(); i++) {
            str.append(facilities.get(i));
            if (i != facilities.size() - 1) {
                str.append(",");
            }
        }
        peitaosheshi.setText(str);


        TextView homeInTime = (TextView) SupportActivity.findViewByID(mView, R.id.homeInTime);
        // Guarded because this id may not exist in this layout.
        if (homeInTime != null) {
            homeInTime.setVisibility(View.GONE);
        }
        TextView updateTime = (TextView) SupportActivity.findViewByID(mView, R.id.updateTime);
        // Parses the raw update time and reformats it for display.
        updateTime.setText(DateUtil.fullFormat(DateUtil.parse2FullDate(mHouseDetail.updateTime)));
    }

    private void updateMap() {
        TextView dizhi = (TextView) SupportActivity.findViewByID(mView, R.id.dizhi);
        dizhi.setText(mHouseDetail.address);

        final View mapTip = SupportActivity.findViewByID(mView, R.id.mapTip);
        // Default tap behaviour: a toast saying there is no map. It stays in place when the house
        // has no coordinates.
        mapTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "该房源没有地图信息", Toast.LENGTH_SHORT).show();
            }
        });


        ImageView imageView = (ImageView) SupportActivity.findViewByID(mView, R.id.map);

        Double lat;
        Double lng;
        double[] gps = HouseUtil.getGps(mHouseDetail);
        // getGps returns {latitude, longitude}; without it, the map image is left unloaded.
        if (gps != null) {

            lat = gps[0];//纬度
            lng = gps[1];//经度

        } else {
            return;
        }

        // Replaces the toast listener: the house is passed to HouseMapActivity through the shared
        // temporary memory store under the key "house".
        mapTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HouseMapActivity.class);
                mData.getTmpMemoryData().putIntentObject(intent, "house", mHouseDetail);
                mContext.startActivity(intent);
            }
        });
        int w = 200;
        int h = 150;
        int zoom = 14;
        // 坐标与样式中的逗号均为编码后的形式
        String comma = Uri.encode(",");
        String format =
                Host.getPHPAddress() + "staticimage/v2?center=%s%s%s&width=%s&height=%s&zoom=%s&markers=%s%s%s&markerStyles=m%s%s0xFF0000";
        String mapUrl =
                String.format(format, lng, comma, lat, w, h, zoom, lng, comma, lat, comma, comma);

        ImageLoader.display(mapUrl, imageView);
    }

    private void updateReadme() {
        final TextView text = (TextView) SupportActivity.findViewByID(mView, R.id.readme);

        final ImageView image = (ImageView) SupportActivity.findViewByID(mView, R.id.readmeMore);
        // The text's tag tracks the state: a null tag means collapsed. A tap expands it to
        // unlimited lines and tags it 1; the next tap returns it to 3 lines and clears the tag.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (text.getTag() == null) {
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
            // The description is treated as HTML, so its markup is rendered rather than shown as
            // raw text.
            text.setText(Html.fromHtml(readme));
        }
    }

    private int type;

    /**
     * Must be called after houseData, because housePrompt is assigned in updateGridArea and is
     * null before then.
     */
    public void showHousePrompt() {
        housePrompt.setVisibility(View.VISIBLE);
    }

    public int mBuyNum;
    SimpleTextDialog dilg;

    /**
     * Set by the constructor and cleared by the first houseData, so the inflated view is added to
     * the container only once.
     */
    private boolean isAddView;
}
