/*
 * Lets the user pick either a subway station or a city area from one ListView and returns the pick
 * to the caller through setResult. A SUB extra of "1" fills the list at once with the stations of
 * the line in SUBLINEID, taken from the SubwayData held by MainData. An AREA extra of "2" starts
 * OnDnameLoader, which shows a modal dialog, requests the areas of the district named in AREATITLE
 * for the selected city, and fills cArea and aAdapter when the reply arrives. onItemClick reads
 * the tapped row by position and finishes with ADDRESSTYPE 1 for a station or 2 for an area.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CityAreaApi;
import com.quavozo.app.api.impl.entity.CityArea;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.PersonalInformation;
import com.quavozo.app.extdata.SubwayData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class AreaSubwayDetail extends SupportActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.area_select);
        // init must run first, because it looks up mAreaList and mSupportBarInfo, which the setup
        // below dereferences.
        init();
        data = mData.getSubwayData();
        Intent intent1 = getIntent();
        String sTitle = intent1.getStringExtra("SUBTITLE");
        aTitle = intent1.getStringExtra("AREATITLE");
        subLineId = intent1.getStringExtra("SUBLINEID");
        zhi = intent1.getStringExtra("ZHI");
        zhiId = intent1.getStringExtra("ZHIID");
        areaId = intent1.getStringExtra("AREATITLEID");
        mSupportBarInfo.setText("");
        // The adapters and shared lists exist before either mode runs, because getSubwayZhan
        // appends to subLineZhan, subLineZhanId and info.
        sAdapter = new SubAdapter(this);
        aAdapter = new AreaAdapter(this);
        subLineList = new ArrayList<SubwayData.SubwayInfo>();
        info = new PersonalInformation();
        cArea = new ArrayList<CityArea>();
        subLineZhan = new ArrayList<String>();
        subLineZhanId = new ArrayList<String>();
        mAreaList.setOnItemClickListener(this);
        sub = intent1.getStringExtra("SUB");
        area = intent1.getStringExtra("AREA");
        // The two checks are independent; with neither extra set the list stays empty and no title
        // bar is created.
        if ("1".equals(sub)) {
            mSupportBar = new SupportBar(this);
            mSupportBar.getTitle().setText(sTitle);
            // Calls SubAdapter's String overload, which looks the stations up by line id and adds
            // their names.
            sAdapter.addAll(subLineId);
            mAreaList.setAdapter(sAdapter);
        }
        // The list stays empty until the loader's onShowEnd sets the adapter; aTitle is also the
        // district name sent to CityAreaApi.
        if ("2".equals(area)) {
            mSupportBar = new SupportBar(this);
            mSupportBar.getTitle().setText(aTitle);
            OnDnameLoader onDname = new OnDnameLoader(this, aTitle);
            onDname.execute();
        }
    }

    class AreaAdapter extends ArrayAdapterSupport<CityArea> {

        public AreaAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getTypeHouseItemView(position, convertView, parent);
        }

        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            // A new Holder is made on every call but dropped when a recycled view is reused, where
            // the one stored under tag key R.id.title is taken instead.
            holder = new Holder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sub_line_item, parent, false);
                holder.mLine = (TextView) findViewByID(convertView, R.id.line);
                convertView.setTag(R.id.title, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.title);
            }
            holder.mLine.setText(aAdapter.getItem(position).name);
            return convertView;
        }

        class Holder {
            TextView mLine;
        }

        private Holder holder;
    }

    public class SubAdapter extends ArrayAdapterSupport<Object> {

        public SubAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Appends to subLineZhan and subLineZhanId without clearing them, so a second call would
         * add the names again; ids become strings by concatenation, e.g. station ids 11 and 12
         * give "11" and "12". info.stackName and info.stackNameId point at these same lists and
         * are assigned only when the line has at least one station.
         */
        public List<String> getSubwayZhan(String subLine) {
            subLineList = data.getStations(subLine);
            for (int i = 0; i < subLineList.size(); i++) {
                subLineZhan.add(subLineList.get(i).n);
                subLineZhanId.add("" + subLineList.get(i).i);
                info.stackName = subLineZhan;
                info.stackNameId = subLineZhanId;
            }
            return subLineZhan;
        }

        public void addAll(String subLine) {
            // Hands the names to the inherited addAll, so adapter position i matches index i of
            // subLineZhan and subLineZhanId, which onItemClick depends on.
            addAll(getSubwayZhan(subLine));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getTypeHouseItemView(position, convertView, parent);
        }

        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            holder = new Holder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sub_line_item, parent, false);
                holder.mLine = (TextView) findViewByID(convertView, R.id.line);
                convertView.setTag(R.id.title, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.title);
            }
            holder.mLine.setText(sAdapter.getItem(position).toString());
            return convertView;
        }

        class Holder {

            TextView mLine;
        }

        private Holder holder;
    }

    public void init() {
        mAreaList = (ListView) findViewByID(R.id.areaList);
        mSupportBarInfo = (TextView) findViewByID(R.id.supportBarInfo);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("1".equals(sub)) {
            info.subStackId = subLineZhanId.get(position);
            info.subStackName = info.stackName.get(position);
            Intent data = new Intent();
            data.putExtra("SHUZHIZHAN", info.stackName.get(position));
            data.putExtra("SHUZHILINE", zhi);
            data.putExtra("SHUZHIZHANID", subLineZhanId.get(position));
            data.putExtra("SHUZHILINEID", zhiId);
            data.putExtra("ADDRESSTYPE", 1);
            setResult(RESULT_OK, data);
            finish();
        }
        if ("2".equals(area)) {
            Intent data = new Intent();
            data.putExtra("SHUZHIZHAN", cArea.get(position).name);
            data.putExtra("SHUZHILINE", aTitle);
            data.putExtra("SHUZHIZHANID", cArea.get(position).id);
            data.putExtra("SHUZHILINEID", areaId);
            data.putExtra("ADDRESSTYPE", 2);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private MainData mData = (MainData) MainData.getInstance();
    private String sub;
    private SupportBar mSupportBar;
    private ListView mAreaList;
    private TextView mSupportBarInfo;
    private SubAdapter sAdapter;
    private SubwayData data;
    private List<SubwayData.SubwayInfo> subLineList;
    private PersonalInformation info;
    private AreaAdapter aAdapter;
    private String area;
    /**
     * Replaced by the loader's result list, so area clicks index whatever the last completed load
     * returned.
     */
    private List<CityArea> cArea;
    private String zhi;
    private String zhiId;
    private String aTitle;
    private String areaId;
    private String subLineId;
    private List<String> subLineZhan;
    private List<String> subLineZhanId;

    /**
     * Static, reaching the activity, dialog text and retry button only through weak references, so
     * a running request does not keep a finished activity in memory. mIsLoading and
     * mIsLoadSuccess, guarded by synchronized(this), allow one load at a time.
     */
    private static class OnDnameLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {
        private boolean mIsLoadSuccess;

        private boolean mIsLoading;

        private WeakReference<AreaSubwayDetail> mActivityRef;

        private WeakReference<TextView> mDialogText;

        private WeakReference<View> mDialogBtnRetry;

        private FreeDialog mDialog;

        private String mDname;

        public OnDnameLoader(AreaSubwayDetail supportActivity, String date) {
            setFlagShow(7);
            mActivityRef = new WeakReference<AreaSubwayDetail>(supportActivity);
            mDname = date;
        }

        private AreaSubwayDetail getAreaSubwayDetail() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            // execute throws IllegalAccessError while a load runs, and returns without requesting
            // after a successful one.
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
         * Runs once per load, from the cancel listener with false or from onShowEnd; a second call
         * throws IllegalStateException. Fields are cleared under the lock so isAvailable turns
         * false, and the dismiss happens afterwards outside it.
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
            // The request starts from the dialog's onCreate, so it runs only after the dialog is
            // shown and the views startAssestApi needs exist.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    OnDnameLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    OnDnameLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            OnDnameLoader.this.startAssestApi();
                        }
                    });
                    OnDnameLoader.this.startAssestApi();
                }
            };
            // Back key and outside taps cannot close the dialog; the Cancel button or
            // notifyLoadEnd closes it.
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
            // The retry button is hidden before each attempt and reappears only on a network
            // error; this assumes the dialog's onCreate stored its reference.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            AreaSubwayDetail activity = getAreaSubwayDetail();
            if (activity != null) {
                CityAreaApi api = new CityAreaApi(this);
                api.setCityName(activity.mData.getCitySelected());
                api.setDname(mDname);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            AreaSubwayDetail activity = mActivityRef.get();
            // Turns false once notifyLoadEnd clears mDialog or the activity is gone or
            // unavailable.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open with a retry message and mIsLoading stays
            // true, so the user can retry or cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText == null || dialogBtnRetry == null) {
                    return;
                }
                dialogText.setText("网络错误\n解决问题后点击重试");
                dialogBtnRetry.setVisibility(View.VISIBLE);
            } else {
                AreaSubwayDetail activity = getAreaSubwayDetail();
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            activity.cArea = entity.result.list;
                            if (activity.cArea.size() == 0) {
                                ToastUtil.show("空", Toast.LENGTH_SHORT);
                            }
                            activity.aAdapter.addAll(activity.cArea);
                            activity.mAreaList.setAdapter(activity.aAdapter);
                            // Each pass overwrites the same two fields, so with areas A, B, C info
                            // ends holding C's id and name.
                            for (int i = 0; i < activity.cArea.size(); i++) {
                                activity.info.cityAreaId = activity.cArea.get(i).id;
                                activity.info.cityAreaName = activity.cArea.get(i).name;
                            }
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // A non-network exception ends the load as failed even when a result arrived;
                    // if the activity is gone this is skipped and mIsLoading stays true.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo,
                Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                int percent = progressInfo.getProgressPercentInt();
                // Zero keeps the plain loading text; 45 appends 45%.
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + "%");
                }
            }
        }
    }
}
