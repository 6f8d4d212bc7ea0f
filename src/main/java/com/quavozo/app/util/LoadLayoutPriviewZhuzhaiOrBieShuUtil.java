/*
 * Builds and fills the detail section of a house-preview screen for residential or villa listings,
 * and runs the landlord-contact and call-purchase flows from that section. The constructor
 * inflates the section into a given container. houseData must then be called to store the House
 * and fill in the pictures, key facts, feature labels, map, facilities and description. The
 * contact path runs from an optional image-code dialog to OnLoader, which requests the landlord's
 * phone; a -3025 status opens PayCallLandlordCountDialog, whose chosen count drives GetOrderLoader
 * to create an order and open payment. Both loaders hold this object weakly and read its context,
 * House and MainData, and several casts require the context to be a HouseDetailPreviewActivity.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetCallLandlordOrderApi;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.HouseDetailPreviewActivity;
import com.quavozo.app.ui.HouseMapActivity;
import com.quavozo.app.ui.PaymentActivity;
import com.quavozo.app.ui.RichAboutFZBActivity;
import com.quavozo.app.ui.VipIntroductionActivity;
import com.quavozo.app.ui.VipKyjActivity;
import com.quavozo.app.widget.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.t3party.pagerindicator.CirclePageIndicator;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class LoadLayoutPriviewZhuzhaiOrBieShuUtil {
    /**
     * Singleton app data; it supplies the logged-in user, the real screen width and the temporary
     * storage used to pass objects through intents.
     */
    private MainData mData;

    /**
     * Host screen. It is the Context for every inflated view, dialog, toast and intent here, and
     * the contact flows cast it to HouseDetailPreviewActivity.
     */
    public SupportActivity mContext;
    /**
     * Set only by houseData. Every update method and both loaders read it, so none of them may run
     * before houseData has been called.
     */
    private House mHouseDetail;
    private TextView mHouseTip;//房源信息
    /**
     * Root of the inflated section; every view lookup in this class searches inside it.
     */
    private View mView;
    /**
     * Assigned by SubscribeLandlordConfirmDialog when it finds its views, and handed to the host
     * activity at the same point.
     */
    public ImageView mIvCode_iv;
    /**
     * The confirmation dialog compares the typed code against this object's text.
     */
    private IvCode mIvCodeInstance;
    /**
     * Request code for the payment screen started by GetOrderLoader, which lets the host's
     * onActivityResult tell that result apart.
     */
    private static final int CODE_ADD_CALL_AMOUNT = 1000;

    /**
     * Inflates the layout with no parent and appends it to lin, so the section appears after
     * whatever lin already holds. Nothing is filled in until houseData is called.
     */
    public LoadLayoutPriviewZhuzhaiOrBieShuUtil(SupportActivity c, LinearLayout lin) {
        mData = (MainData) MainData.getInstance();
        mContext = c;
        mView = LayoutInflater.from(mContext).inflate(R.layout.includ_house_type_zhuzhai_or_bieshu, null);
        mHouseTip = SupportActivity.findViewByID(mView, R.id.house_tip);
        lin.addView(mView);
        Logx.d("yes");
    }

    /**
     * Stores the house and refreshes the whole section. Calling it again with another house
     * refills the same views.
     */
    public void houseData(House h) {
        mHouseDetail = h;
        fillHouseDetail();
        Logx.d("yes + houseData");
    }

    /**
     * For propertyType "3" the feature labels are skipped, and updateGridArea shows the house-type
     * row instead.
     */
    private void fillHouseDetail() {
        updateImages();
        TextView title = SupportActivity.findViewByID(mView, R.id.title);
        title.setText(TextViewUtil.toDBC(mHouseDetail.title));
        updateGridArea();
        if (!"3".equals(mHouseDetail.propertyType)) {
            updateTipArea();
        }
        updateMap();
        updateFacilities();
        updateReadme();
    }

    /**
     * When the picture list is null or empty, the whole pager setup is skipped, including the
     * counter, and those views keep their layout state.
     */
    private void updateImages() {
        if (!EmptyUtil.isEmpty(mHouseDetail.pictureList) && mHouseDetail.pictureList.size() > 0) {
            ViewPager imagesPager = SupportActivity.findViewByID(mView, R.id.imagesPager);
            final ImagesAdapter adapter = new ImagesAdapter(mHouseDetail.pictureList);
            Logx.d(" ImagesAdapter size:%s, houseId:%s ", adapter.getCount(), mHouseDetail.houseId);
            imagesPager.setAdapter(adapter);
            final TextView page = SupportActivity.findViewByID(mView, R.id.page);
            if (mHouseDetail.pictureList.size() >= 0) {
                // The counter first shows the total; for example, 5 pictures give "5张".
                page.setText(mHouseDetail.pictureList.size() + "张");
            }
            final CirclePageIndicator imagesPagerIndicator = SupportActivity.findViewByID(mView, R.id.imagesPagerIndicator);
            imagesPagerIndicator.setViewPager(imagesPager);
            imagesPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The modulo keeps the index inside the picture list, and the denominator is
                    // the adapter count. With 5 pictures and page 0 selected, the label reads
                    // "1/1".
                    int index = position % mHouseDetail.pictureList.size();
                    page.setText((index + 1) + "/" + adapter.getCount());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Shows the bitmap in both the loading and the finished callback. Whenever no bitmap is
     * available, including after a failed load, it falls back to the default banner drawable.
     */
    public static class DisplayerImageView extends Displayer<ImageView> {
        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception exception, From from) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.default_loading_banner_news);// 默认的加载背景图片
            }
        }

        @Override
        protected void onShowProgress(ImageView view, ProgressInfo progressInfo, Bitmap bitmap, Exception e, From from) {
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.default_loading_banner_news);// 默认的加载背景图片
            }
        }
    }

    //房源图片
    private class ImagesAdapter extends PagerAdapter {
        /**
         * Copied from the constructor argument; a null or empty input leaves it empty.
         */
        private List<Picture> mPictures = new ArrayList<Picture>();

        public ImagesAdapter(List<Picture> pictures) {
            if (!EmptyUtil.isEmpty(pictures)) {
                mPictures.addAll(pictures);
            }
        }

        @Override
        public int getCount() {
            // The page count is capped at one, so only the first picture is ever instantiated, and
            // zero pictures give an empty pager.
            return mPictures.size() < 1 ? 0 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position can only be 0 here, because getCount never returns more than 1.
            Picture item = mPictures.get(position);
            ImageView imageView = new ImageView(mContext);
            imageView.setAdjustViewBounds(false);
            MainData data = (MainData) MainData.getInstance();
            // Asks for the image at twice the real screen width, with a width-to-height ratio of
            // 1.8. A 1080-pixel screen gives 2160 by 1200.
            int bestWidth = data.getScreenRealWidth() * 2;
            int bestHeight = (int) (bestWidth / 1.8);
            ImageLoader.display(item.url, imageView, bestWidth, bestHeight, BitmapUtil.ScaleType.INSIDE, new DisplayerImageView());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-screen viewer on the House's whole picture list, always
                    // starting at the first picture. Creating the manager is the entire call; the
                    // instance is not kept.
                    new PhotoViewToSwitchManager(mHouseDetail.pictureList, mContext, 0);
                }
            });
            // As PagerAdapter requires, the view added to the container is also the key returned.
            // isViewFromObject matches it by identity, and destroyItem removes it.
            container.addView(imageView);
            return imageView;
        }
    }

    //房源特色标签
    private void updateTipArea() {
        // The label area is made visible only when there is at least one label; otherwise it keeps
        // the visibility set in the layout.
        FlowLayout tipArea = SupportActivity.findViewByID(mView, R.id.tipArea);
        String[] lables = mHouseDetail.getFeaturesLable();
        if (!EmptyUtil.isEmpty(lables) && lables.length > 0) {
            tipArea.addTextLabels(lables);
            tipArea.setVisibility(View.VISIBLE);
        }
    }

    private void updateGridArea() {
        // The result of this lookup is discarded; only the views below are changed.
        SupportActivity.findViewByID(mView, R.id.gridArea);
        TextView toTreasure = SupportActivity.findViewByID(mView, R.id.toTreasure);
        toTreasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rich-text explanation page at the about URL with a fixed title.
                RichAboutFZBActivity.open(mContext, Host.ABOUT_FZB_URL, "了解富租金", true);
            }
        });

        TextView Comment = SupportActivity.findViewByID(mView, R.id.Comment);
        Comment.setText(mHouseDetail.adminNote);
        //房源信息提示
        TextView housePrompt = SupportActivity.findViewByID(mView, R.id.housePrompt);
        TextView addvip = SupportActivity.findViewByID(mView, R.id.addvip);
        String format = "";
        // The guarantee date is the pay-guarantee time plus 30 days, formatted by DateUtil and
        // placed before the fixed prompt text. Without a pay-guarantee time, only the prompt text
        // is shown.
        if (!EmptyUtil.isEmpty(mHouseDetail.payGuaranteeTime)) {
            format = DateUtil.dateAddDay(mHouseDetail.payGuaranteeTime, 30);
        }
        housePrompt.setText(format + mContext.getResources().getString(R.string.house_detail_shanzu_quan));
        addvip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipKyjActivity.open(mContext);
            }
        });
        //房源类型标识
        ImageView houseTypeIc = SupportActivity.findViewByID(mView, R.id.iv_vip_house_detail);
        houseTypeIc.setImageResource(mHouseDetail.getHouseResTypeIcon());

        // Only propertyType "3" reveals the house-type row; for other types it keeps its layout
        // visibility.
        if ("3".equals(mHouseDetail.propertyType)) {
            View houseTypeView = SupportActivity.findViewByID(mView, R.id.houseTypeView);
            houseTypeView.setVisibility(View.VISIBLE);
            // This local is scoped to the block; the price view below is a separate lookup under a
            // different id.
            TextView price = SupportActivity.findViewByID(mView, R.id.houseType);
            String pt = HouseUtil.getHouseType(mHouseDetail);
            if (EmptyUtil.isEmpty(pt)) {
                price.setText("");
            } else {
                price.setText(pt);
            }
        }
        TextView price = SupportActivity.findViewByID(mView, R.id.price);
        String pt = HouseUtil.getPricesTip(mHouseDetail);
        // A missing price tip is shown as "未知", while the other fields below are set to whatever
        // the helpers return, empty or not.
        if (EmptyUtil.isEmpty(pt)) {
            price.setText("未知");
        } else {
            price.setText(pt);
        }

        TextView payRentType = SupportActivity.findViewByID(mView, R.id.payRentType);
        String prt = HouseUtil.getTip3(mHouseDetail);
        payRentType.setText(prt);

        TextView roomType = SupportActivity.findViewByID(mView, R.id.roomType);
        String rt = HouseUtil.getTip20(mHouseDetail);
        roomType.setText(rt);

        TextView renovation = SupportActivity.findViewByID(mView, R.id.renovation);
        String r = HouseUtil.getTip5(mHouseDetail);
        renovation.setText(r);

        // Despite the local name, this is the address view, and it gets the address string.
        TextView orientation = SupportActivity.findViewByID(mView, R.id.address);
        String o = mHouseDetail.address;
        orientation.setText(o);

        TextView rentType = SupportActivity.findViewByID(mView, R.id.rentType);
        // rt is reused here, so it no longer holds the room type.
        rt = HouseUtil.getRentType(mHouseDetail);
        rentType.setText(rt);

        TextView area = SupportActivity.findViewByID(mView, R.id.area);
        area.setText(HouseUtil.getTip6(mHouseDetail));

        TextView buildingType = SupportActivity.findViewByID(mView, R.id.buildingType);
        buildingType.setText(HouseUtil.getPayType(mHouseDetail));

        TextView floor = SupportActivity.findViewByID(mView, R.id.floor);
        floor.setText(HouseUtil.getTip8(mHouseDetail));

        // The view with id houseId receives the house id, whatever its local name says.
        TextView checkInTime = SupportActivity.findViewByID(mView, R.id.houseId);
        checkInTime.setText(mHouseDetail.houseId);

        TextView checkInTime1 = SupportActivity.findViewByID(mView, R.id.rentTypes);
        checkInTime1.setText(mHouseDetail.getRentTypeStr());

        TextView villageName = SupportActivity.findViewByID(mView, R.id.villageName);
        villageName.setText(mHouseDetail.villageName);

        TextView district = SupportActivity.findViewByID(mView, R.id.district);
        // Set only when a viewing time exists, with "时" appended.
        if (!EmptyUtil.isEmpty(mHouseDetail.lookHouseDate)) {
            district.setText(mHouseDetail.lookHouseDate + "时");
        }

        TextView homeInTime = SupportActivity.findViewByID(mView, R.id.homeInTime);
        homeInTime.setText(mHouseDetail.checkInTime);

        TextView updateTime = SupportActivity.findViewByID(mView, R.id.updateTime);
        // updateTime is parsed into a date and reformatted with DateUtil's full format.
        updateTime.setText(DateUtil.fullFormat(DateUtil.parse2FullDate(mHouseDetail.updateTime)));

        TextView Comment1 = SupportActivity.findViewByID(mView, R.id.addPrice);
        // The extra-reward line appears only when isPropertyType is true. Its text is fixed HTML
        // with an enlarged 500.
        Comment1.setVisibility((mHouseDetail.isPropertyType()) ? View.VISIBLE : View.GONE);
        Comment1.setText(Html.fromHtml("成交再奖励租客<big>500</big>元"));
    }

    /**
     * Starts the landlord-contact flow and needs a logged-in user; if getLoginUser(true) returns
     * null, nothing happens. Booking your own house only shows a toast. Platform-run or
     * assistant-managed houses go straight to OnLoader; all others first pass the image-code
     * dialog, whose OK runs OnLoader.
     */
    private void directToSubscribe() {
        String realName = "";
        User user = mData.getUserData().getLoginUser(true);
        if (user != null) {
            realName = user.realName;
            if (EmptyUtil.isEmpty(realName)) {
                String mobile = user.mobile;
            }
            String isEntrusOrAssist = null;
            if (mHouseDetail.isPlat() || mHouseDetail.isAssistantHouseStatus()) {
                isEntrusOrAssist = "true";
            }
            if (mHouseDetail.userId.equals(user.userId)) {
                Toast.makeText(mContext, "不能预约自己发布的房源", Toast.LENGTH_LONG).show();
            } else if (!"true".equalsIgnoreCase(isEntrusOrAssist)) {
                new SubscribeLandlordConfirmDialog(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new OnLoader(LoadLayoutPriviewZhuzhaiOrBieShuUtil.this).execute();
                    }
                }).show();
            } else {
                new OnLoader(LoadLayoutPriviewZhuzhaiOrBieShuUtil.this).execute();
            }
        }
    }

    /**
     * Image-code check before contacting a landlord. OK runs the listener only when the typed text
     * matches the current code, ignoring case; otherwise the error line is shown and the dialog
     * stays open.
     */
    private class SubscribeLandlordConfirmDialog extends FreeDialog {
        private EditText mInput_et;
        private TextView mError_tv;
        private TextView mTitle_tv;
        private View mCancel;
        private View mOk;
        private View.OnClickListener mListener;

        public SubscribeLandlordConfirmDialog(Context context, View.OnClickListener listener) {
            super(context, R.layout.dialog_landlord_confirm);
            mListener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // findView must run before setListener, which uses the views it assigns.
            findView();
            setListener();
            mTitle_tv.setText("预约房东");
            // INVISIBLE rather than GONE keeps the error line's space reserved, so showing it
            // later does not shift the layout.
            mError_tv.setVisibility(View.INVISIBLE);
        }

        private void setListener() {
            mIvCode_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    String s = mInput_et.getText().toString();
                    if (!text.equalsIgnoreCase(s)) {
                        mError_tv.setVisibility(View.VISIBLE);
                    } else {
                        if (mListener != null) {
                            mListener.onClick(v);
                        }
                        // The listener runs before dismiss, so OnLoader's progress dialog is
                        // created while this one closes.
                        dismiss();
                    }
                }
            });
        }

        private void findView() {
            mTitle_tv = (TextView) findViewByID(R.id.dialogTitle);
            mInput_et = (EditText) findViewByID(R.id.input_et);
            // Stored in the outer field and then passed to the host activity; that cast fails if
            // the host is not a HouseDetailPreviewActivity.
            mIvCode_iv = (ImageView) findViewByID(R.id.ivCodeImage);
            ((HouseDetailPreviewActivity) mContext).setIvCode(mIvCode_iv);
            mError_tv = (TextView) findViewByID(R.id.error_tv);
            mCancel = findViewByID(R.id.cancelBtn);
            mOk = findViewByID(R.id.okBtn);
        }
    }


    /**
     * Requests the landlord's phone for the current house behind a modal progress dialog.
     * mIsLoading and mIsLoadSuccess form a small state machine guarded by this object's lock:
     * execute moves from idle to loading, and notifyLoadEnd moves back to idle and records
     * success. A network error keeps the dialog open with a retry button instead of ending the
     * load.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * Weak, so a pending request does not keep the section and its activity alive; every read
         * has to handle null.
         */
        private WeakReference<LoadLayoutPriviewZhuzhaiOrBieShuUtil> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnLoader(LoadLayoutPriviewZhuzhaiOrBieShuUtil supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<LoadLayoutPriviewZhuzhaiOrBieShuUtil>(supportActivity);
        }

        private LoadLayoutPriviewZhuzhaiOrBieShuUtil getHouseDetailPreviewActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a load is already running. Returns quietly if this instance has already
         * succeeded, so one instance completes at most one successful load.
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
         * Clears the dialog and its weak view references under the lock, then dismisses the dialog
         * outside the lock. Ending a load a second time, or before it started, throws.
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

        /**
         * The request is not sent here. The dialog's onCreate makes the first call when show()
         * first displays it, so the status text and retry views exist before any response arrives.
         */
        private void load() {

            mDialog = new FreeDialog(mActivityRef.get().mContext, R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在连接...");

                    ((TextView) findViewByID(R.id.title)).setText("提示");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed. Back presses and outside taps are disabled, so this
                            // button is how the user abandons a pending request.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the same request again; the button is visible only after
                            // a network error.
                            startAssestApi();
                        }
                    });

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
            // Hides retry while a request is in flight; this relies on onCreate having filled
            // mDialogBtnRetry.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            LoadLayoutPriviewZhuzhaiOrBieShuUtil activity = getHouseDetailPreviewActivity();
            if (activity != null) {
                LookLandlordPhoneApi api = new LookLandlordPhoneApi(this);
                // Sends the logged-in user's id and the stored house id. If the section is no
                // longer reachable, nothing is sent and the dialog stays open with retry hidden.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setHouseId(activity.mHouseDetail.houseId);
                api.execute(OnLoader.this);
            }
        }

        @Override
        public boolean isAvailable() {
            LoadLayoutPriviewZhuzhaiOrBieShuUtil activity = mActivityRef.get();
            // Becomes false once notifyLoadEnd has cleared mDialog, or when the section or its
            // activity is gone.
            return activity != null && activity.mContext.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            boolean isNetExce = ExceptionUtil.isNetworkException(exception);
            // A network failure leaves the load running: the text changes to an error message,
            // retry appears, and the dialog stays until the user retries or cancels.
            if (isNetExce) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                LoadLayoutPriviewZhuzhaiOrBieShuUtil activity = getHouseDetailPreviewActivity();
                if (activity != null) {
                    if (result != null) {
                        // Starts from the service-number string resource and is replaced by the
                        // mobile in the response when that is non-empty.
                        String phone = mActivityRef.get().mContext.getString(R.string.phone_number_400);
                        // Status 0 is success. -3025 means too few remaining calls and opens the
                        // purchase dialog. Any other status only closes the dialog below.
                        if (result.getStatusCode() == 0) {
                            if (!EmptyUtil.isEmpty(result.getEntity().result.mobile)) {
                                phone = result.getEntity().result.mobile;
                            }
                            // For houses that are neither platform-run nor assistant-managed, the
                            // number is not dialed; instead the host reloads the house detail and
                            // a message is toasted. Otherwise the dialer opens prefilled with the
                            // number, and ACTION_DIAL does not place the call itself.
                            if (!activity.mHouseDetail.isPlat() && !activity.mHouseDetail.isAssistantHouseStatus()) {
                                ((HouseDetailPreviewActivity) activity.mContext).loadHouseDetail();
                                ToastUtil.showShort(activity.mContext.getString(R.string.landlord_back_message));
                            } else {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + phone));
                                activity.mContext.startActivity(intent);
                            }
                        } else if (result.getStatusCode() == -3025 && mActivityRef.get() != null) {
                            //拨打次数不足
                            mActivityRef.get().onCallNotEnough();
                        }
                    } else {
                        Toast.makeText(activity.mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success is recorded only when there was no exception, whatever the status
                    // code.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        FreeDialog mmDialog;

        /**
         * Shows a notice for non-VIP users that cannot be dismissed by back or outside taps. The
         * cancel text closes it and finishes the activity; the upgrade text opens the VIP
         * introduction and closes the dialog.
         */
        private void jpLoad(final HouseDetailPreviewActivity activity, final String text) {

            mmDialog = new FreeDialog(activity, R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("提示");

                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText(activity.getString(R.string.not_vip_tip));

                    TextView dialogBtnCancel = findViewByID(R.id.btnCancelText);
                    TextView dialogBtnRetry = findViewByID(R.id.btnOkText);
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
     * Starts with a listener that only toasts that there is no map. When HouseUtil.getGps returns
     * coordinates, that listener is replaced by one that opens HouseMapActivity, and a static map
     * image is loaded.
     */
    private void updateMap() {
        View mapTip = SupportActivity.findViewByID(mView, R.id.mapTip);
        mapTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "该房源没有地图信息", Toast.LENGTH_SHORT).show();
            }
        });
        ImageView imageView1 = SupportActivity.findViewByID(mView, R.id.map);
        double gps[] = HouseUtil.getGps(mHouseDetail);
        if (gps != null) {
            // gps[0] is used as latitude and gps[1] as longitude.
            final double lat = gps[0];
            final double lng = gps[1];
            mapTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HouseMapActivity.class);
                    // The House travels to the map screen through MainData's temporary memory
                    // storage, attached to the intent under "house".
                    mData.getTmpMemoryData().putIntentObject(intent, "house", mHouseDetail);
                    mContext.startActivity(intent);
                }
            });
            int mapWidth = 200;
            int mapHeight = 150;

            // Longitude comes first in both center and markers, and the comma is percent-encoded.
            // For example, lng 121.5 and lat 31.2 give center=121.5%2C31.2, with a 200 by 150
            // image at zoom 14.
            String mapUrl = Host.getPHPAddress() + "staticimage/v2?center=" + lng + Uri.encode(",") + lat + "&width=" + mapWidth + "&height=" + mapHeight + "&zoom=14&markers=" +
                    lng + Uri.encode(",") + lat + "&markerStyles=m" + Uri.encode(",") + Uri.encode(",") + "0xFF0000";
            ImageLoader.display(mapUrl, imageView1);
        }
    }

    //设施信息
    private void updateFacilities() {
        LinearLayout container = (LinearLayout) SupportActivity.findViewByID(mView, R.id.facilities);
        // Clearing first stops repeated houseData calls from stacking up rows.
        container.removeAllViews();

        List<String> facilities = HouseUtil.getFacilities(mHouseDetail);
        int totalCount = facilities.size();
        int columnCount = 4;
        // The row count is the total divided by 4, rounded up, with a minimum of one row. 6
        // facilities give 6/4=1, plus 1 for the remainder, so 2 rows; no facilities give one row
        // of blank cells.
        int rowCount = 1;
        if (totalCount > 0) {
            rowCount = totalCount / columnCount;
            if (totalCount % columnCount != 0) {
                rowCount++;
            }
        }
        LinearLayout.LayoutParams llp;
        LinearLayout.LayoutParams p;
        Resources res = mContext.getResources();
        int compoundDrawablePadding = res.getDimensionPixelOffset(R.dimen.padding_small2);
        int rowPadding = res.getDimensionPixelOffset(R.dimen.padding_normal2);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = rowPadding;
            LinearLayout ll = new LinearLayout(mContext);
            ll.setLayoutParams(llp);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                int index = rowIndex * columnCount + columnIndex;
                // Zero width with weight 1 splits each row into four equal columns.
                p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                TextView text = new TextView(mContext);
                text.setLayoutParams(p);
                text.setGravity(Gravity.CENTER_VERTICAL);//垂直居中
                text.setTextColor(0xff666666);//颜色
                text.setTextSize(12);
                // Cells past the last facility stay as empty TextViews, so the final row keeps the
                // same column widths. For example, 6 facilities leave 2 blank cells in the second
                // row.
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

    //房源详情
    private void updateReadme() {
        final TextView text = SupportActivity.findViewByID(mView, R.id.readme);
        final ImageView image = SupportActivity.findViewByID(mView, R.id.readmeMore);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag records the state: null means collapsed to 3 lines and 1 means expanded.
                // The icon switches between shrink and expand to match.
                if (text.getTag() == null) {
                    text.setMaxLines(Integer.MAX_VALUE);//无限行
                    text.setTag(1);
                    image.setImageResource(R.drawable.ic_shrink_selector);
                } else {
                    text.setMaxLines(3);//行
                    text.setTag(null);
                    image.setImageResource(R.drawable.ic_expand_selector);
                }
            }
        });
        String readme = mHouseDetail.description;
        if (EmptyUtil.isEmpty(readme)) {
            text.setText("");
        } else {
            // The description is rendered as HTML; an empty one clears the text.
            text.setText(Html.fromHtml(readme));
        }
    }

    //获取拨打房东次数的订单
    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        /**
         * Creates an order to buy mCount landlord calls and opens payment for it. Its lifecycle
         * matches OnLoader: execute shows the dialog, the dialog's onCreate sends the request, a
         * network error shows retry, and any other outcome calls notifyLoadEnd.
         */
        private int mCount;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<LoadLayoutPriviewZhuzhaiOrBieShuUtil> mActivityRef;

        /**
         * count is the number of calls to buy and is sent as the order amount.
         */
        public GetOrderLoader(LoadLayoutPriviewZhuzhaiOrBieShuUtil supportActivity, int count) {
            setFlagShow(7);
            mActivityRef = new WeakReference<LoadLayoutPriviewZhuzhaiOrBieShuUtil>(supportActivity);
            mCount = count;
        }

        private LoadLayoutPriviewZhuzhaiOrBieShuUtil getHouseDetailPreviewActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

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

            mDialog = new FreeDialog(mActivityRef.get().mContext, R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在连接...");

                    ((TextView) findViewByID(R.id.title)).setText("提示");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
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
            mDialogBtnRetry.get().setVisibility(View.GONE);

            LoadLayoutPriviewZhuzhaiOrBieShuUtil activity = getHouseDetailPreviewActivity();
            if (activity != null) {
                GetCallLandlordOrderApi api = new GetCallLandlordOrderApi(this);
                api.setAmount(mCount);
                api.execute(GetOrderLoader.this);
            }
        }

        @Override
        public boolean isAvailable() {
            HouseDetailPreviewActivity activity = (HouseDetailPreviewActivity) mActivityRef.get().mContext;
            // Casts the section's context to HouseDetailPreviewActivity. Returns false once that
            // activity is no longer available or after mDialog has been cleared.
            return activity == null ? false : !activity.isAvailable() ? false : mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            boolean isNetExce = ExceptionUtil.isNetworkException(exception);
            if (isNetExce) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                LoadLayoutPriviewZhuzhaiOrBieShuUtil activity = getHouseDetailPreviewActivity();
                if (activity != null) {
                    // Payment opens only for status 0 with a non-null entity and result; a
                    // status-0 response without them only closes the dialog.
                    if ((result != null && result.getStatusCode() == 0)) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            SimpleOrderNoResult resultInfo = entity.result;
                            String orderNo = resultInfo.orderNo;
                            String price = resultInfo.price;
                            Intent intent;
                            intent = new Intent(activity.mContext, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", orderNo);
                            intent.putExtra("extra_payment_price_info", activity.mContext.getString(R.string.call_landlord_fee));
                            // price must be whole-number decimal text, or parseInt throws. The
                            // order number and a fee-label string go along as extras.
                            intent.putExtra("extra_payment_price_num", Integer.parseInt(price));
                            // Started from the host activity with CODE_ADD_CALL_AMOUNT, so the
                            // outcome arrives in the host's onActivityResult.
                            activity.mContext.startActivityForResult(intent, CODE_ADD_CALL_AMOUNT);
                        }
                    } else {
                        Toast.makeText(activity.mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    //购买拨打次数弹窗
    private class PayCallLandlordCountDialog extends FreeDialog {

        private EditText mAmount_et;
        private Button mSub;
        private Button mPlus;
        private Button mCancel;
        private Button mOk;
        private TextView mToVip;
        private LoadLayoutPriviewZhuzhaiOrBieShuUtil mSupportActivity;

        /**
         * Lets the user choose how many landlord calls to buy; OK turns the count into a
         * GetOrderLoader. The minus button, plus button and text watcher keep the count at 1 or
         * more.
         */
        public PayCallLandlordCountDialog(LoadLayoutPriviewZhuzhaiOrBieShuUtil supportActivity) {
            super(supportActivity.mContext, R.layout.dialog_buy_count);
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
                    VipIntroductionActivity.open(mSupportActivity.mContext);
                }
            });

            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String count = mAmount_et.getText().toString().trim();
                    // The trimmed text must parse as an int, or parseInt throws; the text watcher
                    // keeps it from being empty or zero.
                    int num = Integer.parseInt(count);
                    new GetOrderLoader(mSupportActivity, num).execute();
                    // The loader shows its own progress dialog, so this one closes right after
                    // starting it.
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
                            // An empty field counts as 0.
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        // Decrementing stops at 1: from "2" it gives "1", and from "1" nothing
                        // changes.
                        if (num > 1) {
                            mAmount_et.setText(String.valueOf(--num));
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
                        // On an empty field, plus gives "1".
                        mAmount_et.setText(String.valueOf(++num));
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
                        // Setting the text inside this callback re-enters it with the new text,
                        // which then passes unchanged, so each correction takes one round.
                        // Clearing the field gives "" → 0 → "1"; typing 0 in front of "12" gives
                        // "012" → 12 → "12". Text that does not parse is left as typed.
                        int i = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
                        if (i == 0) {
                            i++;//number不显示0，只显示1，n
                            mAmount_et.setText(String.valueOf(i));
                        } else {
                            if (start == 0 && s.charAt(0) == '0') {//打头输入0时,去掉开头的0
                                if (i == 0) {
                                    i++;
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

    //拨打次数不足
    private void onCallNotEnough() {
        // Reached from OnLoader when the phone lookup reports status -3025.
        new PayCallLandlordCountDialog(this).show();
    }

    /**
     * Reveals the guarantee prompt and the VIP link. Their text and click handler are set in
     * updateGridArea, so calling this before houseData shows the layout's default text.
     */
    public void showHousePrompt() {
        //房源提示
        TextView housePrompt = SupportActivity.findViewByID(mView, R.id.housePrompt);
        housePrompt.setVisibility(View.VISIBLE);
        TextView addvip = SupportActivity.findViewByID(mView, R.id.addvip);
        addvip.setVisibility(View.VISIBLE);
    }


}
