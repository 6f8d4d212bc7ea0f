/*
 * Shows one house model's details fetched by id, lets the user page through its pictures, and
 * forwards the chosen picture to a follow-up screen. onCreateSupport reads the intent extras,
 * takes the shared HouseModel from the temporary store, builds the view holder and starts the
 * static loader. The loader shows a modal dialog whose creation sends the API request. A usable
 * response reaches HouseModelInfoView.showValues, which fills the text, builds the thumbnail pager
 * and copies fields into the shared object. The OK button stores that object under a new intent
 * for one of two screens, and a RESULT_OK coming back finishes this screen with RESULT_OK too.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseModelInfoApi;
import com.quavozo.app.api.impl.entity.HouseModel;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.DimenUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class HouseModelInfoActivity extends SupportActivity {

    /**
     * App-wide singleton that supplies the temporary object store used to hand objects between
     * screens and the login user data checked by the OK button.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Id from the "house_model_id" extra; when it is null no request is made and the screen keeps
     * its empty layout.
     */
    private String mModelId;
    /**
     * Together with mHouseTitle this picks the OK target: both null leads to
     * HouseModelServiceActivity, otherwise to CaldroidSampleActivity with the house id and title
     * added.
     */
    private String mHouseId;
    private String mHouseTitle;
    private HouseModelInfoSupportBar mSupportBar;
    /**
     * Object passed between screens through the temporary store; this screen adds the model
     * fields, the house title and the chosen picture URL before handing it on.
     */
    private HouseModel mIntentHouseModel;
    /**
     * Set only by showValues from a response; the OK button refuses to continue while it is null.
     */
    private HouseModel mHouseModel;
    /**
     * Sent as the user id of every info request the loader issues.
     */
    private String mUserId;
    private HouseModelInfoView mHouseModelInfoView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mHouseId = getIntent().getStringExtra("house_id");
        mHouseTitle = getIntent().getStringExtra("house_title");

        // The layout must be set before the support bar and HouseModelInfoView are built, because
        // both look up their views in it.
        setContentView(R.layout.activity_house_model_info);

        mSupportBar = new HouseModelInfoSupportBar(this);
        mSupportBar.getTitle().setText("房模的造型");

        // The object is removed from the temporary store and put back in onSaveInstanceState, so a
        // recreated screen reads it again. The OK button later writes into it without a null
        // check, so callers must always supply it.
        mIntentHouseModel = (HouseModel) mData.getTmpMemoryData().removeIntentObject(getIntent(),
                "extra_house_model_info");

        // Built before the load starts so the loader's result callback can hand the response
        // straight to showValues.
        mHouseModelInfoView = new HouseModelInfoView();

        mModelId = getIntent().getStringExtra("house_model_id");
        if (mModelId != null) {
            // The loader is not kept in a field; it holds this activity only through a
            // WeakReference and drives its own dialog until the load ends.
            new HouseModelInfoLoader(this, mModelId).execute();
        } else {
            Toast.makeText(getContext(), "房模id获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored back only when present, so a screen that received no object does not write a null
        // entry under its intent.
        if (mIntentHouseModel != null) {
            mData.getTmpMemoryData().putIntentObject(getIntent(), "extra_house_model_info", mIntentHouseModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a child, whatever the request code, closes this screen and reports
        // RESULT_OK with an empty intent, so the whole chain of screens unwinds at once.
        if (Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads one model inside a modal dialog. Flow: execute sets the loading flag, load shows the
     * dialog, the dialog's onCreate wires its buttons and calls startAssestApi, the request then
     * calls onShowLoading, onShowProgress and onShowEnd, and notifyLoadEnd closes the dialog.
     * Being static with a WeakReference, a pending request does not keep a finished activity in
     * memory.
     */
    private static class HouseModelInfoLoader extends ApiRequestSocketUiCallback.UiCallback<HouseModel> implements
            Available {

        private String mModelId;
        private WeakReference<HouseModelInfoActivity> mActivityRef;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public HouseModelInfoLoader(HouseModelInfoActivity supportActivity, String modelId) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<HouseModelInfoActivity>(supportActivity);
            mModelId = modelId;
        }

        private HouseModelInfoActivity getHouseModelInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws while a load is running and returns at once after a successful one; after a
         * failed or cancelled load it starts a new load.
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
         * Must run once per load: a second call, or one without execute, throws. Flags and dialog
         * references are cleared inside the lock and the dialog is dismissed outside it; a null
         * mDialog also makes isAvailable report false.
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
            // The dialog's onCreate runs when it is first shown, so the first request is only sent
            // once show() below is called.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("获取房模详情");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An explicit cancel() still fires the OnCancelListener even though
                            // the dialog is not cancelable by back key or outside touch, so Cancel
                            // ends the load as a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends a new request inside the same load; the loading flag
                            // stays set, so notifyLoadEnd is still expected exactly once.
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
            // Retry is hidden while a request runs; onShowEnd shows it again only after a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HouseModelInfoActivity activity = getHouseModelInfoActivity();
            if (activity != null) {
                HouseModelInfoApi request = new HouseModelInfoApi(this);
                request.setModelId(mModelId);
                request.setUserId(activity.mUserId);
                request.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            HouseModelInfoActivity activity = mActivityRef.get();
            // Reports true only while the activity exists and is itself available and a load
            // dialog is still open.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<HouseModel> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open with a retry prompt and does not end the load;
            // any other outcome ends it.
            if (ExceptionUtil.isNetworkException(exception)) {
                // 网络异常
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // 关闭对话框，处理显示结果
                HouseModelInfoActivity activity = getHouseModelInfoActivity();
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<HouseModel> entity = result.getEntity();
                        if (entity != null) {
                            // showValues ignores a null result, so an entity with no model leaves
                            // the screen unchanged apart from the toast.
                            activity.mHouseModelInfoView.showValues(entity.result);
                            Toast.makeText(activity, "获取成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            // 请求失败
                            Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 请求失败
                        Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success means only that no exception occurred, so a reply with no entity
                    // still counts as a success and a later execute returns without loading.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<HouseModel> result, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取房模详情...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<HouseModel> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                // A percent of 0 leaves the plain loading text; 45 shows the text followed by
                // "45%".
                final int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在获取房模详情..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Back finishes this screen; Info opens the introduction screen with no extras, so its
     * "extra_is_plat_flag" is null there.
     */
    private class HouseModelInfoSupportBar extends SupportBar {
        public HouseModelInfoSupportBar(SupportActivity activity) {
            super(activity);

            findViewByID(R.id.supportBarBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewByID(R.id.supportBarInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HouseModelInfoActivity.this, HouseModelIntroductionActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Inner view holder that uses the activity's view lookups and fields. mCurrentItem is the
     * selected picture index, shared by the pager, the arrow buttons, thumbnail taps and the OK
     * button.
     */
    private class HouseModelInfoView {

        private int mCurrentItem = 0;

        private ImageView mBigImageView;
        private TextView mModelName;
        private TextView mModelHeight;
        private TextView mModelBlood;
        private Button mUpBtn;
        private Button mNextBtn;
        private ViewPager mViewPager;
        private ImageView[] mImageViews;
        private View mOkBtn;
        /**
         * Starts empty and is replaced by the server's picture list, which may be null; the pager
         * and the OK button read it.
         */
        private List<Picture> mUrlsList;

        public HouseModelInfoView() {
            mModelName = (TextView) findViewByID(R.id.modelName);
            mModelHeight = (TextView) findViewByID(R.id.modelHeight);
            mModelBlood = (TextView) findViewByID(R.id.modelBlood);
            mOkBtn = findViewById(R.id.okBtn);
            mUrlsList = new ArrayList<Picture>();

            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mUrlsList is reset to null when the server sends no picture list. The button
                    // then refuses to continue, and it does the same for an empty list.
                    if (mHouseModel == null || mUrlsList == null || mUrlsList.isEmpty()) {
                        Toast.makeText(getContext(), "房模信息获取失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // When no user is returned the click does nothing further.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        if (mHouseId == null && mHouseTitle == null) {
                            Intent intent = new Intent(HouseModelInfoActivity.this,
                                    HouseModelServiceActivity.class);
                            intent.putExtra("extra_house_model_info_id", mUrlsList.get(mCurrentItem).id);
                            intent.putExtra("house_model_id", mModelId);
                            // The selected picture URL is written into the shared object before it
                            // is stored under the new intent, so the next screen receives the
                            // chosen style.
                            mIntentHouseModel.stylePictureUrl = mUrlsList.get(mCurrentItem).url;

                            mData.getTmpMemoryData().putIntentObject(intent, "extra_house_model_info", mIntentHouseModel);
                            // Request code 0 is not checked when the result returns;
                            // onActivityResult reacts only to the result code.
                            startActivityForResult(intent, 0);
                        } else {
                            mIntentHouseModel.houseTitle = mHouseTitle;
                            Intent intent = new Intent(HouseModelInfoActivity.this, CaldroidSampleActivity.class);
                            intent.putExtra("house_id", mHouseId);
                            intent.putExtra("extra_house_model_info_id", mUrlsList.get(mCurrentItem).id);
                            intent.putExtra("house_model_id", mModelId);
                            mIntentHouseModel.stylePictureUrl = mUrlsList.get(mCurrentItem).url;

                            mData.getTmpMemoryData().putIntentObject(intent, "extra_house_model_info", mIntentHouseModel);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });
        }

        /**
         * Fills the three text rows with grey labels and darker values, keeps the model for the OK
         * button, and builds the pager when pictures exist; a null model changes nothing.
         */
        public void showValues(HouseModel houseModel) {
            if (houseModel != null) {
                mHouseModel = houseModel;
                mModelName.setText(Html.fromHtml("<font color='#999999'>姓名：</font><font color='#666666'>"
                        + houseModel.modelName + "</font>"));
                mModelHeight.setText(Html
                        .fromHtml("<font color='#999999'>身高：</font><font color='#666666'>"
                                + houseModel.modelHeight + "</font><font color='#999999'>　　　三围："
                                + "</font><font color='#666666'>"
                                + houseModel.bwh + "</font>"));
                mModelBlood.setText(Html
                        .fromHtml("<font color='#999999'>星座：</font><font color='#666666'>"
                                + houseModel.constellation + "</font><font color='#999999'>　　　血型："
                                + "</font><font color='#666666'>"
                                + houseModel.blood + "</font>"));

                // The pager is built only when a non-empty picture list is present. The field
                // values below are copied into the intent object either way.
                mUrlsList = houseModel.pictureList;
                if (mUrlsList != null && !mUrlsList.isEmpty()) {
                    initViewPager();
                }
                mIntentHouseModel.modelName = houseModel.modelName;
                mIntentHouseModel.modelHeight = houseModel.modelHeight;
                mIntentHouseModel.bwh = houseModel.bwh;
            }
        }

        /**
         * Creates one ImageView per picture up front, 100dp wide and showing a placeholder until
         * ImageLoader fills it. The adapter reuses these views, and the pager, the arrows and
         * thumbnail taps all update mCurrentItem and the large image.
         */
        private void initViewPager() {
            mBigImageView = (ImageView) findViewByID(R.id.bigImage);
            mViewPager = (ViewPager) findViewById(R.id.viewPager);
            mImageViews = new ImageView[mUrlsList.size()];
            for (int i = 0; i < mImageViews.length; i++) {
                ImageView imageView = new ImageView(HouseModelInfoActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.default_loading);// 默认图片
                ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                lp.width = DimenUtil.dp2px(100);
                lp.height = ViewPager.LayoutParams.MATCH_PARENT;
                imageView.setLayoutParams(lp);
                mImageViews[i] = imageView;
                ImageLoader.display(mUrlsList.get(i).url, imageView);
            }
            mUpBtn = (Button) findViewByID(R.id.upImage);
            mNextBtn = (Button) findViewByID(R.id.nextImage);
            mViewPager.setAdapter(new HouseModelInfoPagerAdapter());
            mViewPager.setPageMargin(DimenUtil.dp2px(10));// 页与页之间的间距
            // Keeps up to three pages on each side attached, so nearby thumbnails are not rebuilt
            // while scrolling.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
            // On the first build mCurrentItem is 0, so the pager opens at the first picture,
            // matching the large image set next.
            mViewPager.setCurrentItem(mCurrentItem);
            // Index 0 is safe because this runs only for a non-empty picture list.
            ImageLoader.display(mUrlsList.get(0).url, mBigImageView);
            mUpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clamped at the first picture: pressing Up at index 0 leaves 0.
                    if (--mCurrentItem < 0) {
                        mCurrentItem = 0;
                    }
                    // When the page changes, the pager calls onPageSelected, which also refreshes
                    // the large image.
                    mViewPager.setCurrentItem(mCurrentItem);
                }
            });
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clamped at the last picture: with 4 pictures, Next at index 3 gives 4, which
                    // is reset to 3.
                    if (++mCurrentItem >= mUrlsList.size()) {
                        mCurrentItem = mUrlsList.size() - 1;
                    }
                    mViewPager.setCurrentItem(mCurrentItem);
                }
            });
        }

        /**
         * Serves the prebuilt ImageViews by position instead of creating a view per page.
         */
        public class HouseModelInfoPagerAdapter extends PagerAdapter {
            @Override
            public int getCount() {
                return mUrlsList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
            }

            @Override
            public float getPageWidth(int position) {
                // Each page takes 32% of the pager's width, so about three thumbnails show side by
                // side.
                return 0.32f;
            }

            @Override
            public Object instantiateItem(View container, final int position) { // 这个方法用来实例化页卡
                try {
                    ImageView view = mImageViews[position];
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap selects the thumbnail and shows it large without moving the
                            // pager.
                            mCurrentItem = position;
                            ImageLoader.display(mUrlsList.get(position).url, mBigImageView);
                        }
                    });
                    ((ViewPager) container).addView(mImageViews[position], 0);// 添加页卡
                } catch (Exception e) {
                }
                return mImageViews[position];
            }
        }

        ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping or an arrow press makes the selected page the current picture and shows
                // it large.
                mCurrentItem = position;
                ImageLoader.display(mUrlsList.get(position).url, mBigImageView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }
}
