/*
 * Shows the logged-in user's VIP purchase counts, accumulated virtual equity and certificate list,
 * and lets the user pick certificates whose originals can still be mailed. Every onResume starts a
 * fresh request through MyVipContent, whose callback holds the activity weakly and hands the
 * response to onRequestCallback and then updateUI, which fills the tip texts, the list adapter and
 * the bottom button. The bottom button works in two presses: the first shows the edit bar and row
 * checkboxes, the second gathers checked rows with postedStatus "0" and conformState "0" and opens
 * VipCertificateInfoActivity with their ids. mList, the visibility of mEditView and each item's
 * selectCheck flag are shared by the adapter, the select-all checkbox and the button handlers.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SelectUserVipDurationAndListApi;
import com.quavozo.app.api.impl.entity.SelectCertificateList;
import com.quavozo.app.api.impl.entity.UserVipDurationInfoAndList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class MyVipActivity extends SupportActivity {
    public static final int CODE_ADD_SVIP = 1;
    /**
     * Shared app data; load() takes the logged-in user's id from it for the request.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_my_vip);
        initTitle();
        initLoadingPanel();
    }

    private void initLoadingPanel() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry reruns onResume, which starts a new load and puts the layout back into its loading
        // state.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                onResume();
            }
        });
        // Built before the list view is found; it keeps the activity only through a WeakReference
        // for its availability check.
        mAdapter = new SelectCertificateAdapter(getContext(), this);
        mListView = (ListView) findViewByID(R.id.list);
        mChexkAll = (CheckBox) findViewByID(R.id.ChexkAll);
        mListView.setAdapter(mAdapter);
        // Copies the select-all state onto every item in mList, so it relies on mList having been
        // set by updateUI; rows that cannot be mailed get the flag too, but the button handler
        // filters them out again.
        mChexkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (SelectCertificateList item : mList) {
                    item.selectCheck = mChexkAll.isChecked();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // Only swaps the label text; because load() and the row checkbox handler also call
        // setChecked, the label follows those programmatic changes as well.
        mChexkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mChexkAll.isChecked()) {
                    mChexkAll.setText("取消全选");
                } else {
                    mChexkAll.setText("全选");
                }
            }
        });

        mEditView = findViewByID(R.id.layout_Edit);
        View mIv_cancel = findViewByID(R.id.iv_cancel);
        // Leaves edit mode: restores the button label, hides the edit bar and redraws so getView
        // hides the row checkboxes; items keep their selectCheck flags.
        mIv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPublishText.setText(getString(R.string.get_original));
                mEditView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
        mVipVouchersBtn = findViewById(R.id.vipVouchersBtn);
        mVipVouchersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyVipActivity.this, UserVipVouchersActivity.class));
            }
        });
        mTip_one = (TextView) findViewByID(R.id.line_one);
        mTip_two = (TextView) findViewByID(R.id.line_two);
        mTip_three = (TextView) findViewByID(R.id.line_three);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        // Edit bar starts hidden and the bottom button hidden and disabled; updateUI decides later
        // whether to show and enable it.
        mEditView.setVisibility(View.GONE);
        mbtn_OK = (FrameLayout) findViewByID(R.id.btn_OK);
        mbtn_OK.setVisibility(View.GONE);
        mbtn_OK.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new load on every resume, so returning from the mailing screen refreshes the
        // certificate statuses.
        new MyVipContent().load();
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(getString(R.string.my_vip));
    }

    /**
     * Static nested class holding the activity weakly, so a pending request does not keep a
     * finished activity alive; if the activity is gone the response is dropped.
     */
    private static class MyVipContentCallback extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfoAndList> {
        private WeakReference<MyVipActivity> mActivityRef;

        public MyVipContentCallback(MyVipActivity activity) {
            this.mActivityRef = new WeakReference<MyVipActivity>(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponse<UserVipDurationInfoAndList> result, Exception exception, SocketApiResponse.SARespFrom from) {
            MyVipActivity activity = getActivity();
            if (activity != null) {
                activity.onRequestCallback(result, exception, from);
            }
        }

        private MyVipActivity getActivity() {
            return mActivityRef.get();
        }


    }


    private class MyVipContent {

        public MyVipContent() {
        }

        /**
         * Resets the screen to a loading, non-edit state before each request; the green background
         * is set again because updateUI may have turned the button grey on an earlier load.
         */
        public void load() {
            mbtn_OK.setBackgroundColor(getResources().getColor(R.color.green));
            mbtn_OK.setEnabled(false);
            mEditView.setVisibility(View.GONE);
            mChexkAll.setChecked(false);
            mListView.setVisibility(View.GONE);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            SelectUserVipDurationAndListApi api = new SelectUserVipDurationAndListApi(MyVipActivity.this);
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.execute(new MyVipContentCallback(MyVipActivity.this));
        }
    }

    private SelectCertificateAdapter mAdapter;
    private ListView mListView;
    private CheckBox mChexkAll;
    public View mEditView;
    public View mVipVouchersBtn;
    private FrameLayout mbtn_OK;
    private TextView mPublishText;

    private List<SelectCertificateList> mList;

    /**
     * A null or failed response shows the failure state with its retry action; a successful
     * response whose entity, list or data is null changes nothing, so the loading status stays as
     * load() set it.
     */
    private void onRequestCallback(ApiResponse<UserVipDurationInfoAndList> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result == null || !result.isOk()) {//加载失败
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        } else {
            ApiResponse.Entity<UserVipDurationInfoAndList> entity = result.getEntity();
            if (entity != null && entity.result.list != null && entity.result.data != null) {
                updateUI(entity.result);
            }
        }
    }

    private TextView mTip_one;
    private TextView mTip_two;
    private TextView mTip_three;


    private void updateUI(UserVipDurationInfoAndList result) {
        // The count is wrapped in a coloured font tag and substituted into the tip format;
        // Html.fromHtml turns the markup into styled text.
        mTip_one.setText(Html.fromHtml(String.format(getString(R.string.my_vip_tip1), addWorldColor(result.data.hasBuyNum + ""))));
        // The third tip shows only for 1 to 11 remaining purchases; for example 0 or 12 hides it
        // and clears its text.
        if (result.data.remainBuyNum > 0 && result.data.remainBuyNum < 12) {
            mTip_three.setVisibility(View.VISIBLE);
            mTip_three.setText(Html.fromHtml(String.format(getString(R.string.my_vip_tip3), addWorldColor(result.data.remainBuyNum + ""))));
        } else {
            mTip_three.setVisibility(View.GONE);
            mTip_three.setText("");
        }
        if (!EmptyUtil.isEmpty(result.list) && result.list.size() > 0) {
            // Cleared before addAll so repeated loads replace rows instead of appending
            // duplicates.
            mAdapter.clear();
            mList = result.list;
            mAdapter.addAll(mList);
            ArrayList<String> idlist = new ArrayList<String>();
            // Default label for a disabled button; it changes if any row has postedStatus "1" with
            // conformState "0".
            String strm = "证书原件已邮寄";

            int ext_count = 0;
            // One pass collects ids of mailable rows (postedStatus "0", conformState "0"), picks
            // the label and sums extGiftStockNum; for example rows with 2 and 3 extra shares give
            // ext_count 5.
            for (int i = 0; i < mList.size(); i++) {
                if ("0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {

                    idlist.add(mList.get(i).id);
                } else if ("1".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                    strm = "证书原件已申请邮寄";
                }
                ext_count += mList.get(i).extGiftStockNum;
            }
            mTip_two.setText(Html.fromHtml("累计获得虚拟股权" + addWorldColor(result.data.stockNum + ext_count + "") + "份 <br/>其中包括额外配股" + addWorldColor(ext_count + "") + "份"));
            // The button is enabled only when at least one row is mailable; the listener is
            // replaced on every load, so it always reads the current mList.
            if (idlist.size() > 0) {
                mbtn_OK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First press enters edit mode; a press while the edit bar is visible
                        // submits the selection.
                        if (mEditView.getVisibility() == View.VISIBLE) {
                            ArrayList<String> ids = new ArrayList<String>();
                            for (int i = 0; i < mList.size(); i++) {
                                // Status is checked again at press time, so only rows that are
                                // both checked and still mailable are sent.
                                if (mList.get(i).selectCheck && "0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                                    ids.add(mList.get(i).id);
                                }
                            }
                            if (ids.size() > 0) {
                                Intent intent = new Intent(MyVipActivity.this, VipCertificateInfoActivity.class);
                                // The selected ids travel under the "ids" extra.
                                intent.putStringArrayListExtra("ids", ids);
                                startActivity(intent);
                            } else {
                                Toast.makeText(MyVipActivity.this, "请您选择需要邮寄的证书", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mEditView.setVisibility(View.VISIBLE);
                            mPublishText.setText("下一步");
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                mPublishText.setText(getString(R.string.get_original));
                mbtn_OK.setVisibility(View.VISIBLE);
                mbtn_OK.setEnabled(true);
            } else if (mList.size() > 0) {
                // No mailable rows: the button stays visible but greyed and disabled, showing the
                // label chosen in the loop.
                mbtn_OK.setEnabled(false);
                mPublishText.setText(strm);
                mbtn_OK.setBackgroundColor(getResources().getColor(R.color.color666666));
                mbtn_OK.setVisibility(View.VISIBLE);
            }
            mListView.setVisibility(View.VISIBLE);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        } else {
            // Empty response: mList becomes an empty list so the select-all and row loops have
            // nothing to iterate.
            mList = new ArrayList<SelectCertificateList>();
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            mLoadingLayout.setEmptyInfo("证书生成中...");
        }
    }

    /**
     * Appends a "&d=" parameter holding the current milliseconds, e.g. "a?x=1" becomes "a?x=1&d="
     * plus the time.
     */
    private String addTimer(String url) {
        String result = "";
        result = url + "&d=" + System.currentTimeMillis();
        return result;
    }

    /**
     * Wraps text in a fixed-colour font tag; used only with Html.fromHtml.
     */
    private String addWorldColor(String str) {
        return "<font color=\'#ffa880\'>" + str + "</font>";
    }

    /**
     * Inner class, so row bindings read mEditView, mList and mChexkAll of the enclosing activity
     * directly.
     */
    private class SelectCertificateAdapter extends ArrayAdapterSupport<SelectCertificateList> implements Available {
        private WeakReference<MyVipActivity> mActivityRef;

        public SelectCertificateAdapter(Context context, MyVipActivity supportActivity) {
            super(context, 0);
            this.mActivityRef = new WeakReference<MyVipActivity>(supportActivity);
        }

        @Override
        public boolean isAvailable() {
            MyVipActivity activity = mActivityRef.get();
            // Reports available only while the weakly held activity still exists and is itself
            // available.
            return activity != null && activity.isAvailable();
        }

        public class Holder {
            public ImageView itemCertificateIcon;
            public ImageView itemCertificateIcon1;
            public TextView itemCertificateNumter;
            public TextView itemCertificateTime;
            public ImageView itemElectCertificateCheck;
            public View item_iv_status_liner;
            public TextView item_iv_status_text;
            public TextView item_iv_add_count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectCertificateList item = getItem(position);
            Holder holder;
            // View-holder pattern: child views are looked up once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_my_vip_certificate, null);
                holder.itemCertificateIcon = (ImageView) findViewByID(convertView, R.id.itemCertificateIcon);
                holder.itemCertificateIcon1 = (ImageView) findViewByID(convertView, R.id.itemCertificateIcon1);
                holder.itemCertificateNumter = (TextView) findViewByID(convertView, R.id.itemCertificateNumter);
                holder.itemCertificateTime = (TextView) findViewByID(convertView, R.id.itemCertificateTime);
                holder.itemElectCertificateCheck = (ImageView) findViewByID(convertView, R.id.itemElectCertificateCheck);
                holder.item_iv_status_liner = findViewByID(convertView, R.id.iv_status_liner);
                holder.item_iv_status_text = (TextView) findViewByID(convertView, R.id.iv_status_text);
                holder.item_iv_add_count = (TextView) findViewByID(convertView, R.id.iv_add_count);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Reset on every bind because a recycled row may carry GONE from another item.
            holder.item_iv_status_liner.setVisibility(View.VISIBLE);
            // Outside edit mode no checkboxes show; in edit mode mailable rows show a checkbox in
            // place of their status line.
            if (mEditView.getVisibility() == View.GONE) {
                holder.itemElectCertificateCheck.setVisibility(View.GONE);
            } else {
                if (!EmptyUtil.isEmpty(item.postedStatus) && "0".equals(item.postedStatus) && "0".equals(item.conformState)) {
                    holder.itemElectCertificateCheck.setVisibility(View.VISIBLE);
                    holder.item_iv_status_liner.setVisibility(View.GONE);
                } else {
                    holder.itemElectCertificateCheck.setVisibility(View.GONE);
                    holder.item_iv_status_liner.setVisibility(View.VISIBLE);
                }
            }


            initConvertView(item, holder);
            iconShow(holder, item);

            return convertView;
        }

        private void initConvertView(final SelectCertificateList item, final Holder holder) {
            ImageLoader.display(item.certUrl, holder.itemCertificateIcon);
            // The certificate image is always requested, the receipt image only when its URL is
            // present.
            if (!EmptyUtil.isEmpty(item.receiptUrl)) {
                ImageLoader.display(item.receiptUrl, holder.itemCertificateIcon1, DimenUtil.dp2px(107.0F), DimenUtil.dp2px(57.0F), BitmapUtil.ScaleType.INSIDE);
            }
            if (!EmptyUtil.isEmpty(item.createTime)) {
                // Drops the last three characters, e.g. "10:15:30" becomes "10:15"; the string
                // needs at least three characters.
                holder.itemCertificateTime.setText("购买日期:" + item.createTime.substring(0, item.createTime.length() - 3));
            } else {
                holder.itemCertificateTime.setText("购买日期:暂无此记录");
            }
            // The presence of certGuid decides whether certNum is shown.
            if (!EmptyUtil.isEmpty(item.certGuid)) {
                holder.itemCertificateNumter.setText("证书编号:" + item.certNum);
            } else {
                holder.itemCertificateNumter.setText("证书编号:暂无此记录");
            }
            if (item.selectCheck) {
                holder.itemElectCertificateCheck.setImageResource(R.drawable.ic_select_certificate_h);
            } else {
                holder.itemElectCertificateCheck.setImageResource(R.drawable.ic_select_certificate);
            }
            String postStatusName;
            // postedStatus and conformState "1"/"1" give the mailed label, "1"/"0" the applied
            // label, and any other pair the not-mailed label.
            if ("1".equals(item.postedStatus) && "1".equals(item.conformState)) {
                postStatusName = "已邮寄";
            } else if ("1".equals(item.postedStatus) && "0".equals(item.conformState)) {
                postStatusName = "已申请";
            } else {
                postStatusName = "未邮寄";
            }
            holder.item_iv_add_count.setText(Html.fromHtml("额外配股:" + addWorldColor(item.extGiftStockNum + "") + "份"));
            holder.item_iv_status_text.setText(postStatusName);

            holder.itemElectCertificateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this row's flag and redraws, then sets select-all only if no mailable
                    // row is unchecked; for example two mailable rows with one checked give false.
                    item.selectCheck = !item.selectCheck;
                    notifyDataSetChanged();
                    boolean isAll = true;
                    for (int i = 0; i < mList.size(); i++) {
                        if (!mList.get(i).selectCheck && "0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                            isAll = false;
                            break;
                        }
                    }
                    mChexkAll.setChecked(isAll);
                }
            });
        }

        /**
         * The receipt icon is hidden when either certUrl or receiptUrl is empty; tapping either
         * image creates a PhotoViewToSwitchManager for its own URL.
         */
        public void iconShow(final Holder holder, final SelectCertificateList item) {
            holder.itemCertificateIcon1.setVisibility(View.VISIBLE);
            if (EmptyUtil.isEmpty(item.certUrl)) {
                holder.itemCertificateIcon1.setVisibility(View.GONE);
            }
            holder.itemCertificateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhotoViewToSwitchManager(item.certUrl, getContext());
                }
            });
            if (EmptyUtil.isEmpty(item.receiptUrl)) {
                holder.itemCertificateIcon1.setVisibility(View.GONE);
            }
            holder.itemCertificateIcon1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhotoViewToSwitchManager(item.receiptUrl, getContext());
                }
            });
        }
    }

    /**
     * Starts this screen from any context.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, MyVipActivity.class));
    }
}
