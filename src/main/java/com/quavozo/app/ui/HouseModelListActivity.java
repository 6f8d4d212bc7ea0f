/*
 * Shows a grid of house models that the user can pick one of, for the house whose id and title
 * arrive as intent extras. On creation the activity wires a grid adapter and starts a
 * ListContentLoader, which shows a modal dialog, requests the list through HouseModelListApi and
 * feeds the results into the adapter. In each grid cell, the check button toggles a single
 * selection held in mHouseModel. Tapping the image opens a detail screen for that model. When that
 * screen returns RESULT_OK, this activity passes RESULT_OK back to its caller and closes.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseModelListApi;
import com.quavozo.app.api.impl.entity.HouseModel;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class HouseModelListActivity extends SupportActivity {
    private ListContentAdapter mAdapter;

    private GridView mGridView;

    private HouseModelListSupportBar mSupportBar;

    /**
     * Currently checked item, or null when nothing is checked; the adapter keeps at most one
     * item's isChecked set by clearing this one before checking another.
     */
    private HouseModel mHouseModel;

    private String mHouseId;

    private String mHouseTitle;

    /**
     * Scratch object reused for every image tap: its name, id and picture URL are overwritten with
     * the tapped item's values before it is handed to the detail screen.
     */
    private HouseModel mHouseModel1;

    /**
     * Shared application data whose temporary memory store carries the model object to the detail
     * screen alongside the intent.
     */
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_house_model_list);
        mSupportBar = new HouseModelListSupportBar(this);
        mSupportBar.getTitle().setText("选择代言房模");

        mAdapter = new ListContentAdapter(getContext());
        mGridView = (GridView) findViewByID(R.id.gridView);
        mGridView.setAdapter(mAdapter);

        // Either extra may be null if the caller omitted it; both are only forwarded unchanged to
        // the detail screen.
        mHouseId = getIntent().getStringExtra("house_id");
        mHouseTitle = getIntent().getStringExtra("house_title");
        mHouseModel1 = new HouseModel();

        // Loading starts right away, so the dialog appears as soon as the screen is created.
        new HouseModelListActivity.ListContentLoader(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reacts; the request code is ignored, so any child result of RESULT_OK
        // closes this screen with an empty result intent, and other codes leave it open.
        switch (resultCode) {
            case RESULT_OK:
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static class holding the activity only through a WeakReference, so a pending request does
     * not keep a closed activity reachable. It also acts as the API's callback and as its
     * Available check.
     */
    private static class ListContentLoader extends
            ApiRequestSocketUiCallback.UiCallback<List<HouseModel>> implements Available {
        private WeakReference<TextView> mDialogText;

        private WeakReference<View> mDialogBtnRetry;

        private WeakReference<HouseModelListActivity> mActivityRef;

        private FreeDialog mDialog;

        /**
         * Both flags are read and written only under synchronized(this); mIsLoading is true from
         * execute() until notifyLoadEnd().
         */
        private boolean mIsLoading;

        private boolean mIsLoadSuccess;

        public ListContentLoader(HouseModelListActivity supportActivity) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
        }

        private HouseModelListActivity getHouseModelListActivity() {
            return null == mActivityRef ? null : mActivityRef.get();
        }

        /**
         * Calling this while a load is running throws. After a successful load it does nothing, so
         * the list is never fetched twice. load() runs outside the lock once the flag is set.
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
         * Precondition: a load must be in progress, otherwise this throws. The dialog and view
         * references are cleared under the lock, and the dialog is dismissed afterwards outside
         * it; clearing mDialog also makes isAvailable() return false from then on.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            final Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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

            // The dialog's onCreate both wires the buttons and fires the first request, so the API
            // call starts only once show() builds the dialog.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("房模列表");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAssestApi();
                        }
                    });

                    // Initial request. A retry after a network error goes through the same method
                    // from the OK button.
                    startAssestApi();
                }
            };
            // Back key and outside touches cannot dismiss the dialog, so the cancel button or a
            // finished request are the only ways the load ends.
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
            // The retry button is hidden while a request runs and shown again only by onShowEnd on
            // a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HouseModelListActivity supportActivity = getHouseModelListActivity();
            // If the activity has already been collected, no request is sent and the dialog stays
            // as it is.
            if (null != supportActivity) {
                HouseModelListApi api = new HouseModelListApi(this);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            HouseModelListActivity supportActivity = mActivityRef.get();
            // True only while the activity is alive, reports itself available, and the dialog has
            // not been released by notifyLoadEnd.
            return null != supportActivity && supportActivity.isAvailable() && null != mDialog;
        }

        @Override
        protected void onShowEnd(ApiResponse<List<HouseModel>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // A network error keeps the load in progress: no notifyLoadEnd, the dialog stays up
            // with an error text and the retry button. The user can retry or cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (null != textView && null != btnRetry) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                HouseModelListActivity supportActivity = getHouseModelListActivity();
                if (null != supportActivity) {
                    // A response with an entity counts as a success toast even when its result
                    // list is null. Only a missing response or entity shows the failure toast.
                    if (result != null) {
                        ApiResponse.Entity<List<HouseModel>> entity = result.getEntity();
                        if (entity != null) {
                            List<HouseModel> list = entity.result;
                            if (list != null) {
                                supportActivity.mAdapter.addAll(list);
                            }
                            Toast.makeText(supportActivity, "获取成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(supportActivity, "获取失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(supportActivity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success is judged only by the absence of an exception, not by whether items
                    // arrived. Nothing is ended when the activity is gone.
                    notifyLoadEnd(null == exception);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<List<HouseModel>> emptyResponse, Exception e,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (null != textView) {
                textView.setText("正在获取房模列表...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<HouseModel>> response, ProgressInfo progress,
                                      Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (null != textView) {
                // Zero or negative percentages leave the previous text. For example, 40 gives the
                // loading text followed by "40%".
                int percentInt = progress.getProgressPercentInt();
                if (percentInt > 0) {
                    textView.setText("正在获取房模列表..." + percentInt + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Grid adapter using the view-holder pattern. Click listeners are re-set on every bind, so on
     * a recycled cell they capture the item now shown in that position.
     */
    private class ListContentAdapter extends ArrayAdapterSupport<HouseModel> {
        public ListContentAdapter(Context context) {
            super(context, 0);
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HouseModel item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.house_model_gridview_item, null);
                viewHolder.mImage = (ImageView) findViewByID(convertView, R.id.image);
                viewHolder.mModelText = (TextView) findViewByID(convertView, R.id.modelText);
                viewHolder.mOkBtn = (ImageView) findViewByID(convertView, R.id.okBtn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            getModelText(viewHolder, item);
            getIsChecked(viewHolder, item);
            ImageLoader.display(item.pictureUrl,viewHolder.mImage);

            viewHolder.mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Single-selection toggle. Tapping the checked item clears the selection.
                    // Tapping another item unchecks the previous one and checks this one.
                    // notifyDataSetChanged() redraws every visible cell so the icons match.
                    if (item.isChecked) {
                        item.isChecked = false;
                        mHouseModel = null;
                    } else {
                        if (!EmptyUtil.isEmpty(mHouseModel)) {
                            mHouseModel.isChecked = false;
                        }
                        item.isChecked = true;
                        mHouseModel = item;
                    }

                    notifyDataSetChanged();
                }
            });

            viewHolder.mImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(HouseModelListActivity.this,
                            HouseModelInfoActivity.class);
                    // The model id goes in as an extra. The fuller object travels through the
                    // shared temporary store under "extra_house_model_info", and the house id and
                    // title are passed on.
                    intent.putExtra("house_model_id", item.modelId);
                    mHouseModel1.modelName = item.modelName;
                    mHouseModel1.modelId = item.modelId;
                    mHouseModel1.pictureUrl = item.pictureUrl;
                    mData.getTmpMemoryData().putIntentObject(intent,
                            "extra_house_model_info", mHouseModel1);
                    intent.putExtra("house_id", mHouseId);
                    intent.putExtra("house_title", mHouseTitle);
                    // Request code 0; the outcome is handled by onActivityResult, which only looks
                    // at the result code.
                    startActivityForResult(intent,0);
                }
            });
            return convertView;
        }

        private void getModelText(ViewHolder viewHolder, HouseModel item) {
            // The name is shown only when the id is present; an item without an id gets the fixed
            // default label even if it has a name.
            if (item.modelId != null) {
                viewHolder.mModelText.setText(item.modelName);
            } else {
                viewHolder.mModelText.setText("房模");
            }
        }

        private void getIsChecked(ViewHolder viewHolder, HouseModel item) {
            // The icon reflects the item's isChecked flag, which the check-button listener updates
            // before asking for a redraw.
            if (item.isChecked) {
                viewHolder.mOkBtn.setImageResource(R.drawable.ic_house_model_checked);
            } else {
                viewHolder.mOkBtn.setImageResource(R.drawable.ic_house_model_normal);
            }
        }

        class ViewHolder {
            private ImageView mImage;

            private TextView mModelText;

            private ImageView mOkBtn;
        }
    }

    /**
     * Title bar whose back button closes the screen without setting a result, and whose info
     * button opens the introduction screen without waiting for a result.
     */
    private class HouseModelListSupportBar extends SupportBar {
        public HouseModelListSupportBar(SupportActivity activity) {
            super(activity);

            findViewByID(R.id.supportBarBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            findViewByID(R.id.supportBarInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HouseModelListActivity.this,
                            HouseModelIntroductionActivity.class);
                    startActivity(intent);
                }

            });
        }
    }
}
