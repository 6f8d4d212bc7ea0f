/*
 * Shows a user's diamond VIP purchases as a list of equity certificates and lets the user choose
 * unposted certificates to request by mail. Each resume, pull-to-refresh or retry calls loadData,
 * whose result returns through the static RecommendHouseCallback to onRecommendHouseCallbackEnd.
 * That method refills mList and the adapter, then setText recomputes the summary line and the
 * publish button's state. The visibility of mEditView is the shared edit-mode flag: onClick
 * switches it, and the adapter reads it to decide whether each row shows its checkbox. Each row's
 * selectCheck field in mList holds the selection state that onClick, the check-all box and the row
 * checkboxes all read and write.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.BaseFragment;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SelectUserVipDurationAndListApi;
import com.quavozo.app.api.impl.entity.SelectCertificateList;
import com.quavozo.app.api.impl.entity.UserVipDurationInfoAndList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;

public class MyDiamondVipVirtualEquityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Shared app data holder; loadData reads the logged-in user's id from it.
     */
    private static MainData mData = (MainData) MainData.getInstance();

    /**
     * Edit-mode container. getView and onClick check whether it is VISIBLE or GONE to tell edit
     * mode from browse mode.
     */
    public View mEditView;

    private ListView mListView;

    private SwipeRefreshLayout mSwipeRefresh;

    private TextView mPublishText;

    private View mIv_cancel;

    /**
     * Last response that had an entity. It stays null until then, and the publish branch of
     * onClick does nothing while it is null.
     */
    private UserVipDurationInfoAndList mEquityInfo;

    /**
     * Rows from the last load with purchases. The adapter is filled with these same objects, so
     * setting selectCheck here changes what the rows show on the next redraw.
     */
    private List<SelectCertificateList> mList = new ArrayList<>();

    private SelectCertificateAdapter mAdapter;

    /**
     * The callback class below reaches it through its fragment reference, so each instance
     * updates only its own views.
     */
    private LoadingLayout mLoadingLayout;

    private String mUserId;

    /**
     * Sum of extGiftStockNum over mList, restarted from zero in each setText call. For example,
     * rows with 2, 0 and 3 give 5.
     */
    int ext_count = 0;

    private CheckBox mCheckAll;

    /**
     * Set by setText. It is true when at least one row has postedStatus "0" and conformState "0",
     * meaning something can still be requested, and it decides whether the publish button is
     * clickable.
     */
    private boolean isCheckAll = false;

    private FrameLayout mVipVouchersBtn;

    private View ll_virtual_equity;

    private TextView note_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_vip_virtual_equity_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set up before initView so the retry listener and empty-state message exist before any
        // load. The first load comes from onResume.
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setEmptyInfo("你还没有购买会员", R.drawable.ic_search_not_house);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        initView();
    }

    private void initView() {
        mEditView = findViewByID(R.id.layout_Edit);
        mListView = (ListView) findViewByID(R.id.listView);
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);

        mPublishText = (TextView) findViewByID(R.id.publishText);

        mIv_cancel = findViewByID(R.id.iv_cancel);
        mVipVouchersBtn=(FrameLayout) findViewByID(R.id.vipVouchersBtn);//优惠券
        ll_virtual_equity=findViewByID(R.id.ll_virtual_equity);
        note_text=(TextView)findViewByID(R.id.note_text);

        mCheckAll = (CheckBox) findViewByID(R.id.CheckAll);

        // Only relabels the box. Row selection changes in onClick, which runs on a user click, so
        // setChecked calls from setText and the row checkboxes change the label without touching
        // row selections.
        mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckAll.isChecked()) {
                    mCheckAll.setText("取消全选");
                } else {
                    mCheckAll.setText("全选");
                }
            }
        });
        setClick();
        initSwipeRefresh();
    }


    private void setClick() {
        mIv_cancel.setOnClickListener(this);
        mPublishText.setOnClickListener(this);
        mCheckAll.setOnClickListener(this);
        mVipVouchersBtn.setOnClickListener(this);
        note_text.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // All five clickable views share this one listener, set in setClick.
        switch (v.getId()) {
            case R.id.publishText:
                // Does nothing until a load has set mEquityInfo.
                if(mEquityInfo != null && mEquityInfo.data.hasBuyNum>0){
                    // Second press, in edit mode. It collects the ids of rows that are selected
                    // and still eligible; selected rows that are already posted or applied for are
                    // left out.
                    if (mEditView.getVisibility() == View.VISIBLE) {
                        ArrayList<String> ids = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).selectCheck && "0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                                ids.add(mList.get(i).id);
                            }
                        }
                        // With at least one id, it opens VipCertificateInfoActivity with the id
                        // list and diamon set true. With none, a toast asks the user to choose
                        // certificates.
                        if (ids.size() > 0) {
                            Intent intent = new Intent(getSupportActivity(), VipCertificateInfoActivity.class);
                            intent.putStringArrayListExtra("ids", ids);
                            intent.putExtra("diamon", true);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getSupportActivity(), "请您选择需要邮寄的证书", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // First press enters edit mode and relabels the button. Notifying the
                        // adapter makes getView re-evaluate checkbox visibility on every row.
                        mEditView.setVisibility(View.VISIBLE);
                        mPublishText.setText("下一步");
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.note_text:
                DiamondsVipActivity.open(getSupportActivity());
                break;
            case R.id.vipVouchersBtn:
                Intent intent=new Intent(getSupportActivity(),UserVipVouchersActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_cancel:
                // Leaves edit mode. Rows keep their selectCheck values; only the checkboxes are
                // hidden on the next redraw.
                mPublishText.setText(getString(R.string.get_original));
                mEditView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.CheckAll:
                // Copies the box's new state onto every row, including rows already posted. The
                // publish branch filters those rows out later.
                for (SelectCertificateList o : mList) {
                    o.selectCheck = mCheckAll.isChecked();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reads mList, so it must run after updateEquityInfoUI has refilled the list. The label
     * defaults to the already-mailed text and switches to the mail-requested text if any row has
     * postedStatus "1" with conformState "0".
     */
    private void setText(UserVipDurationInfoAndList result_) {
        isCheckAll = false;
        ext_count = 0;
        String text = "证书原件已邮寄";

        for (int i = 0; i < mList.size(); i++) {
            if ("0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                isCheckAll = true;
            } else if ("1".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                text = "证书原件已申请邮寄";
            }
            this.ext_count += mList.get(i).extGiftStockNum;
        }
        // When nothing is eligible, edit mode is closed and the status text replaces the action
        // label.
        mPublishText.setClickable(isCheckAll);
        if (!isCheckAll) {
            mEditView.setVisibility(View.GONE);
            mPublishText.setText(text);
        } else if (mEditView.getVisibility() != View.VISIBLE) {
            mPublishText.setText(getString(R.string.get_original));
        }

        // Clears check-all after each load. This fires the relabel listener but leaves row
        // selections untouched.
        mCheckAll.setChecked(false);

        // Formats the purchase count, the total stock from diamondStockNum and ext_count into
        // orange text. For example, hasBuyNum 3, diamondStockNum 30 and ext_count 5 put 3, 30 and
        // 5 into the sentence. The second string adds blue renewal text after the first one.
        Spanned n=  Html.fromHtml(addWorldColor(String.format(getString(R.string.my_diamonds_vip), result_.data.hasBuyNum+"")+",累计获得虚拟股权"+ result_.data.diamondStockNum +"份,其中包括额外配股"+this.ext_count+"份"));
        Spanned m=Html.fromHtml(addWorldColor(String.format(getString(R.string.my_diamonds_vip), result_.data.hasBuyNum+"")+",累计获得虚拟股权"+ result_.data.diamondStockNum +"份,其中包括额外配股"+this.ext_count+"份")+"<font color='#0000ff'>续购B类会员</font>");

        // The renewal text appears only for 1 to 11 purchases. With hasBuyNum 12, the text without
        // it is shown.
        if(result_.data.hasBuyNum>0&&result_.data.hasBuyNum<12){
            note_text.setText(m);
        }else{
            note_text.setText(n);
        }
    }

    private void initSwipeRefresh() {
        mSwipeRefresh.setOnRefreshListener(this);
        // Refresh can be pulled only from the top of the list.
        mSwipeRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        mSwipeRefresh.setLoadNoFull(false);
    }

    /**
     * Shows the loading state and sends the request for the logged-in user. It is called from
     * onResume, onRefresh and the retry listener, and the reply arrives through
     * RecommendHouseCallback.
     */
    protected void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        SelectUserVipDurationAndListApi api = new SelectUserVipDurationAndListApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setType("3");
        api.execute(new RecommendHouseCallback(this));
    }

    /**
     * Runs before RecommendHouseCallback sets its own loading status, so its statuses can be
     * overridden there.
     */
    public void onRecommendHouseCallbackEnd(ApiResponse<UserVipDurationInfoAndList> result, Exception exception,
                                            SocketApiResponse.SARespFrom from) {
        // Stops the refresh spinner on every outcome, including failures.
        mSwipeRefresh.setRefreshing(false);
        if (result != null && result.isOk()) {
            ApiResponse.Entity<UserVipDurationInfoAndList> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                // Stored even when hasBuyNum is 0, but the publish branch still ignores clicks in
                // that case.
                mEquityInfo = entity.result;
                ll_virtual_equity.setVisibility(View.VISIBLE);
                // With zero purchases the list and loading status are left as they are here; the
                // callback still sets the loading status afterwards.
                if(mEquityInfo.data.hasBuyNum>0) {
                    updateEquityInfoUI(mEquityInfo);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    mSwipeRefresh.setRefreshing(false);
                    setText(mEquityInfo);
                }
            } else {
                // An OK response with no entity is treated as a failure and hides the equity
                // section.
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ll_virtual_equity.setVisibility(View.GONE);
            }
        } else if (from != null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    /**
     * Replaces both mList and the adapter's items with result.list. The adapter is created once
     * and reused, and it is set on the list again on every load.
     */
    private void updateEquityInfoUI(UserVipDurationInfoAndList result) {
        mList.clear();
        mList.addAll(result.list);
        if (mAdapter == null) {
            mAdapter = new SelectCertificateAdapter(getActivity(), this);
        }
        mAdapter.clear();
        mAdapter.addAll(mList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Wraps str in an HTML font tag with color #ff6600 for Html.fromHtml. The text is inserted
     * without escaping.
     */
    private String addWorldColor(String str) {
        return "<font color='#ff6600'>" + str + "</font>";
    }

    @Override
    public void onRefresh() {
        loadData();
    }


    /**
     * Static and holding the fragment only through a WeakReference, so a pending request does not
     * keep the fragment from being collected.
     */
    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfoAndList> {

        private WeakReference<MyDiamondVipVirtualEquityFragment> mActivityRef;

        public RecommendHouseCallback(MyDiamondVipVirtualEquityFragment activity) {
            mActivityRef = new WeakReference<MyDiamondVipVirtualEquityFragment>(activity);
            setFlagShow(4);
        }

        private MyDiamondVipVirtualEquityFragment getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<UserVipDurationInfoAndList> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // An AppUpgradeReceivedException skips all handling, including the fragment update and
            // the toasts.
            if (!(exception instanceof AppUpgradeReceivedException)) {
                MyDiamondVipVirtualEquityFragment activity = getMainFragment();
                if (activity != null) {
                    activity.onRecommendHouseCallbackEnd(result, exception, from);
                }
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    // These status calls go through the fragment's mLoadingLayout and are skipped
                    // when the fragment has been collected. They run after onRecommendHouseCallbackEnd,
                    // so they override what it set.
                    if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else if (result != null && result.isOk() && result.getEntity() != null && result.getEntity().result != null) {
                    // Success here needs only a non-null entity result, so a response with zero
                    // purchases also ends in loading_success.
                    if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    // Covers non-OK or empty results that are not network errors, including a null
                    // result with no exception.
                    if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    ToastUtil.showShort("加载失败！");
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so the statuses are refetched when the user returns from the
        // mailing request screen.
        super.onResume();
        loadData();
    }


    /**
     * An inner (non-static) class, so it reads the fragment's mEditView, mList and mCheckAll
     * directly. Its weak reference is used only by isAvailable.
     */
    private class SelectCertificateAdapter extends ArrayAdapterSupport<SelectCertificateList> implements Available {

        private WeakReference<MyDiamondVipVirtualEquityFragment> mActivityRef;

        public SelectCertificateAdapter(Context context, MyDiamondVipVirtualEquityFragment supportActivity) {
            super(context, 0);
            mActivityRef = new WeakReference<MyDiamondVipVirtualEquityFragment>(supportActivity);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectCertificateList item = getItem(position);
            Holder holder;
            // New rows cache their child views in a Holder stored as the view's tag. Recycled rows
            // reuse that Holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_vip_virtual_equity, null);
                holder.itemCertificateIcon = (ImageView) findViewByID(convertView, R.id.itemCertificateIcon);
                holder.itemCertificateIcon1 = (ImageView) findViewByID(convertView, R.id.itemCertificateIcon1);
                holder.itemCertificateNumter = (TextView) findViewByID(convertView, R.id.itemCertificateNumter);
                holder.itemCertificateTime = (TextView) findViewByID(convertView, R.id.itemCertificateTime);
                holder.itemElectCertificateCheck = (CheckBox) findViewByID(convertView, R.id.itemElectCertificateCheck);
                holder.item_iv_status_text = (TextView) findViewByID(convertView, R.id.iv_status_text);
                holder.item_iv_add_count=(TextView) findViewByID(convertView, R.id.iv_add_count);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The checkbox shows only in edit mode, and only for rows with postedStatus and
            // conformState both "0". Each branch sets visibility explicitly because rows are
            // recycled.
            if (mEditView.getVisibility() == View.GONE) {
                holder.itemElectCertificateCheck.setVisibility(View.GONE);
            } else if (!EmptyUtil.isEmpty(item.postedStatus) && "0".equals(item.postedStatus) && "0".equals(item.conformState)) {
                holder.itemElectCertificateCheck.setVisibility(View.VISIBLE);
            } else {
                holder.itemElectCertificateCheck.setVisibility(View.GONE);
            }
            initConvertView(item, holder);
            iconShow(holder, item);
            return convertView;
        }

        private void initConvertView(final SelectCertificateList item, Holder holder) {

            ImageLoader.display(item.certUrl, holder.itemCertificateIcon);
            if (!EmptyUtil.isEmpty(item.receiptUrl)) {
                // The receipt image is loaded at 107 by 57 dp, scaled to fit inside, and only when
                // a receipt URL exists.
                ImageLoader.display(item.receiptUrl, holder.itemCertificateIcon1, DimenUtil.dp2px(107), DimenUtil.dp2px(57), BitmapUtil.ScaleType.INSIDE);
            }
            if (!EmptyUtil.isEmpty(item.createTime)) {
                // Drops the last three characters of createTime. For example, a 19-character value
                // keeps its first 16.
                holder.itemCertificateTime.setText("购买日期:" + item.createTime.substring(0, item.createTime.length() - 3));
            } else {
                holder.itemCertificateTime.setText("购买日期:" + "暂无此记录");
            }
            // Whether certGuid is present decides between showing certNum and the no-record text.
            if (!EmptyUtil.isEmpty(item.certGuid)) {
                holder.itemCertificateNumter.setText("证书编号:" + item.certNum);
            }else {
                holder.itemCertificateNumter.setText("证书编号:暂无此记录");
            }

            // Reapplied on every bind so a recycled checkbox shows this item's selection.
            holder.itemElectCertificateCheck.setChecked(item.selectCheck);

            String postStatusName;

            // "1"/"1" means posted, "1"/"0" means applied, and any other pair, including null
            // values, means not posted.
            if ("1".equals(item.postedStatus) && "1".equals(item.conformState)) {
                postStatusName = "已邮寄";
            } else if ("1".equals(item.postedStatus) && "0".equals(item.conformState)) {
                postStatusName = "已申请";
            }
            else{
                postStatusName="未邮寄";
            }
            holder.item_iv_add_count.setText(Html.fromHtml("额外配股:"+addWorldColor(item.extGiftStockNum+"")+"份"));

            holder.item_iv_status_text.setText(postStatusName);

            // A new listener is set on each bind so a recycled checkbox toggles the item it now
            // shows. After the toggle, check-all becomes true only if no eligible row is
            // unselected. With eligible rows A and B, selecting both checks it; an empty or
            // all-posted list also gives true.
            holder.itemElectCertificateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.selectCheck = !item.selectCheck;
                    notifyDataSetChanged();
                    boolean isAll = true;
                    for (int i = 0; i < mList.size(); i++) {
                        if (!mList.get(i).selectCheck && "0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                            isAll = false;
                            break;
                        }
                    }
                    mCheckAll.setChecked(isAll);
                }
            });
        }


        /**
         * 图标显示
         *
         * @param holder
         * @param item
         */
        public void iconShow(Holder holder, final SelectCertificateList item) {
            // Starts from VISIBLE because the view may be recycled. The receipt icon is then
            // hidden if either certUrl or receiptUrl is empty.
            holder.itemCertificateIcon1.setVisibility(View.VISIBLE);
            if (EmptyUtil.isEmpty(item.certUrl)) {
                holder.itemCertificateIcon1.setVisibility(View.GONE);
            }
            holder.itemCertificateIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full certificate image in the photo viewer.
                    new PhotoViewToSwitchManager(item.certUrl, getContext());
                }
            });

            if (EmptyUtil.isEmpty(item.receiptUrl)) {
                holder.itemCertificateIcon1.setVisibility(View.GONE);
            }
            holder.itemCertificateIcon1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhotoViewToSwitchManager(item.receiptUrl, getContext());
                }
            });

        }


        @Override
        public boolean isAvailable() {
            MyDiamondVipVirtualEquityFragment activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        /**
         * Caches a row's child views in the view tag so recycled rows skip the view lookups.
         */
        public class Holder {
            public ImageView itemCertificateIcon;
            public ImageView itemCertificateIcon1;

            public TextView itemCertificateNumter;
            public TextView itemCertificateTime;
            public TextView item_iv_add_count;
            public CheckBox itemElectCertificateCheck;
            public TextView item_iv_status_text;

        }
    }
}
