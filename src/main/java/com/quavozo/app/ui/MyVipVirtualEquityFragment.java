/*
 * Loads the logged-in user's VIP virtual-equity record and shows its certificates in a list with a
 * summary note. The record is loaded on resume, on pull-to-refresh and on loading-layout retry.
 * loadData sends the request with a static callback that holds the fragment weakly. The callback
 * forwards the result to onRecommendHouseCallbackEnd, which fills mList and the adapter and then
 * calls setText to compute the extra-share total and the footer button state. Selection mode is
 * tracked only by the visibility of mEditView, which both onClick and the adapter read. The
 * check-all box and each row's checkbox write selectCheck on the same shared item objects.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 描述：虚拟股权
 */
public class MyVipVirtualEquityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Static, so every instance shares it; it supplies the logged-in user id for the request.
     */
    private static MainData mData = (MainData) MainData.getInstance();
    /**
     * The callback class below reaches it through its fragment reference, so each instance
     * updates only its own views.
     */
    private LoadingLayout mLoadingLayout;
    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    public View mEditView;
    private TextView mPublishText;
    private View mIv_cancel;
    /**
     * Stays null until the first successful load with hasBuyNum above zero, because
     * updateEquityInfoUI is the only place that creates it.
     */
    private SelectCertificateAdapter mAdapter;
    private CheckBox mCheckAll;
    private View ll_virtual_equity;
    /**
     * Holds the same item objects as the adapter, so a selectCheck change made through either one
     * is seen by both.
     */
    private List<SelectCertificateList> mList = new ArrayList<SelectCertificateList>();
    /**
     * The latest successful result; onClick checks it for null and for hasBuyNum before any
     * selection action.
     */
    private UserVipDurationInfoAndList mEquityInfo;
    private String mUserId;

    private String postStatusTip;
    private FrameLayout mVipVouchersBtn;
    private TextView note_text;
    /**
     * Sum of extGiftStockNum over mList; setText resets it to zero and recomputes it on each call.
     */
    int ext_count = 0;// 额外配股总数
    /**
     * Set by setText to true when at least one certificate has postedStatus "0", meaning something
     * can still be requested for mailing.
     */
    private boolean isCheckAll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.my_vip_virtual_equity_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry only reloads; the first load comes from onResume, not from view creation.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        initView();
    }

    /**
     * Derives the button state and the note from mList and the result. Example: item A has
     * postedStatus "1", conformState "0" and extGiftStockNum 2, and item B has "1", "1" and 3.
     * This gives isCheckAll false, the "applied" tip and ext_count 5. With stockNum 10, the note
     * reports 15 shares, 5 of them extra.
     */
    private void setText(final UserVipDurationInfoAndList result) {
        isCheckAll = false;
        postStatusTip = "证书原件已邮寄";
        ext_count = 0;
        for (int i = 0; i < mList.size(); i++) {

            // A single unmailed item is enough to make the button active; the "applied" tip
            // replaces the "mailed" tip only when some item is posted but not yet confirmed.
            if ("0".equals(mList.get(i).postedStatus)) {
                isCheckAll = true;
            } else if ("1".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                postStatusTip = "证书原件已申请邮寄";
            }
            ext_count += mList.get(i).extGiftStockNum;
        }
        if (!isCheckAll) {
            mEditView.setVisibility(View.GONE);
        }
        if (!isCheckAll) {
            mPublishText.setClickable(false);
            mPublishText.setText(postStatusTip);
        } else {
            mPublishText.setClickable(true);
            // During a refresh while in selection mode, the "next" label is kept instead of being
            // reset.
            if (mEditView.getVisibility() != View.VISIBLE) {
                mPublishText.setText(getString(R.string.get_original));
            }
        }
        // setChecked fires only the label listener, not onClick, so the items' selectCheck flags
        // are not changed here.
        mCheckAll.setChecked(false);

        String one_tip = String.format(getString(R.string.my_vip_tip1), "" + result.data.hasBuyNum);
        // The total shown is stockNum plus the extra shares summed above.
        String remain_buy_num_tip = String.format("累计获得虚拟股权" + (result.data.stockNum + ext_count) + "份 ," + "其中包括额外配股" + ext_count + "份");
        String tip_merchant = String.format(getString(R.string.my_vip_tip3), "" + result.data.remainBuyNum);
            // The two branches differ only in the trailing full stop, which is added when
            // remainBuyNum is between 1 and 11.
            if (result.data.remainBuyNum > 0 && result.data.remainBuyNum < 12) {
                note_text.setText(Html.fromHtml(addWorldColor(one_tip + "," + remain_buy_num_tip + "。")));
            } else {
                note_text.setText(Html.fromHtml(addWorldColor(one_tip + "," + remain_buy_num_tip)));
            }

    }

    private void initView() {
        mEditView = findViewByID(R.id.layout_Edit);
        mListView = (ListView) findViewByID(R.id.listView);
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        mIv_cancel = findViewByID(R.id.iv_cancel);
        mVipVouchersBtn = (FrameLayout) findViewByID(R.id.vipVouchersBtn);
        note_text = (TextView) findViewByID(R.id.note_text);
        ll_virtual_equity = findViewByID(R.id.ll_virtual_equity);
        mCheckAll = (CheckBox) findViewByID(R.id.CheckAll);
        // Only swaps the label; item flags are set in onClick, which runs after the click has
        // already toggled the checked state.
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

    /**
     * All five views route to onClick; note_text has no case there and falls through to default.
     */
    private void setClick() {
        mIv_cancel.setOnClickListener(this);
        mPublishText.setOnClickListener(this);
        mCheckAll.setOnClickListener(this);
        mVipVouchersBtn.setOnClickListener(this);
        note_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Two taps make one action. The first tap shows mEditView, relabels the button and
            // redraws rows so their checkboxes appear. The second tap collects the selected ids.
            // When hasBuyNum is zero, the "join VIP" button does nothing here.
            case R.id.publishText:
                if (mEquityInfo != null && mEquityInfo.data.hasBuyNum > 0) {
                    if (mEditView.getVisibility() == View.VISIBLE) {
                        ArrayList<String> ids = new ArrayList<String>();
                        for (int i = 0; i < mList.size(); i++) {
                            // Items also need the unmailed, unconfirmed state, because check-all
                            // sets selectCheck on every item, including ones already mailed.
                            if (mList.get(i).selectCheck && "0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                                ids.add(mList.get(i).id);
                            }
                        }

                        if (ids.size() > 0) {

                            Intent i = new Intent(getSupportActivity(), VipCertificateInfoActivity.class);
                            i.putStringArrayListExtra("ids", ids);
                            startActivity(i);
                        } else {
                            Toast.makeText(getSupportActivity(), "请您选择需要邮寄的证书", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        mEditView.setVisibility(View.VISIBLE);
                        mPublishText.setText("下一步");
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.vipVouchersBtn:
                startActivity(new Intent(getSupportActivity(), UserVipVouchersActivity.class));

                break;

            // Leaving selection mode hides the checkboxes but keeps each item's selectCheck flag.
            case R.id.iv_cancel:
                mPublishText.setText(getString(R.string.get_original));
                mEditView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();

                break;
            case R.id.CheckAll:
                // Copies the box's new checked state to every item, mailed or not; the filter in
                // the publish branch drops the non-selectable ones.
                for (SelectCertificateList item : mList) {
                    item.selectCheck = mCheckAll.isChecked();
                    mAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }

    }

    private void initSwipeRefresh() {
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        mSwipeRefresh.setLoadNoFull(false);
    }

    /**
     * Shows the loading state and requests type "1" for the current user; the result reaches
     * onRecommendHouseCallbackEnd through RecommendHouseCallback.
     */
    protected void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        SelectUserVipDurationAndListApi api = new SelectUserVipDurationAndListApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setType("1");
        api.execute(new RecommendHouseCallback(this));
    }

    /**
     * 虚拟股权请求结果回调
     */
    public void onRecommendHouseCallbackEnd(
            ApiResponse<UserVipDurationInfoAndList> result, Exception exception,
            SocketApiResponse.SARespFrom from) {
        // Called before the callback sets its own final loading state, so any status set here can
        // be replaced.
        mSwipeRefresh.setRefreshing(false);
        if (result != null && result.isOk()) {// 请求成功
            ApiResponse.Entity<UserVipDurationInfoAndList> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                mEquityInfo = entity.result;
                // With no purchases, the list and adapter are left as they were and only the
                // join-VIP texts are shown.
                if (mEquityInfo.data.hasBuyNum > 0) {
                    updateEquityInfoUI(mEquityInfo); // 更新UI
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    ll_virtual_equity.setVisibility(View.VISIBLE);
                    mSwipeRefresh.setRefreshing(false);
                    setText(mEquityInfo);
                } else {
                    ll_virtual_equity.setVisibility(View.VISIBLE);
                    note_text.setText("加入VIP,获得属于您的虚拟股权");
                    mPublishText.setText("加入VIP");
                }
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ll_virtual_equity.setVisibility(View.GONE);
            }
        } else if (from != null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    /**
     * 更新虚拟股权信息
     *
     * @param mEquityInfo
     */
    private void updateEquityInfoUI(UserVipDurationInfoAndList mEquityInfo) {
        // The parameter is the same object as the field; the list is copied into mList, and the
        // adapter is reused and reattached on each load.
        mList.clear();
        mList.addAll(mEquityInfo.list);
        if (mAdapter == null) {
            mAdapter = new SelectCertificateAdapter(getActivity(), this);
        }
        mAdapter.clear();
        mAdapter.addAll(mList);
        mListView.setAdapter(mAdapter);
    }

    private class SelectCertificateAdapter extends ArrayAdapterSupport<SelectCertificateList> implements Available {

        /**
         * Used only by isAvailable, so the adapter does not keep the fragment alive.
         */
        private WeakReference<MyVipVirtualEquityFragment> mActivityRef;

        public SelectCertificateAdapter(Context context, MyVipVirtualEquityFragment supportActivity) {
            super(context, 0);
            mActivityRef = new WeakReference<MyVipVirtualEquityFragment>(supportActivity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectCertificateList item = getItem(position);
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_vip_virtual_equity, null);
                holder.itemCertificateIcon = (ImageView) findViewByID(convertView, R.id.itemCertificateIcon);
                holder.itemCertificateIcon1 = (ImageView) findViewByID(convertView, R.id.itemCertificateIcon1);
                holder.itemCertificateNumter = (TextView) findViewByID(convertView, R.id.itemCertificateNumter);
                holder.itemCertificateTime = (TextView) findViewByID(convertView, R.id.itemCertificateTime);
                holder.itemElectCertificateCheck = (CheckBox) findViewByID(convertView, R.id.itemElectCertificateCheck);
                holder.item_iv_status_text = (TextView) findViewByID(convertView, R.id.iv_status_text);
                holder.item_iv_add_count = (TextView) findViewByID(convertView, R.id.iv_add_count);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A row's checkbox shows only in selection mode, and only for items whose postedStatus
            // and conformState are both "0".
            if (mEditView.getVisibility() == View.GONE) {
                holder.itemElectCertificateCheck.setVisibility(View.GONE);
            } else {
                if (!EmptyUtil.isEmpty(item.postedStatus) && "0".equals(item.postedStatus) && "0".equals(item.conformState)) {
                    holder.itemElectCertificateCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.itemElectCertificateCheck.setVisibility(View.GONE);
                }
            }

            initConvertView(item, holder);
            iconShow(holder, item);

            return convertView;
        }

        private void initConvertView(final SelectCertificateList item, Holder holder) {
            ImageLoader.display(item.certUrl, holder.itemCertificateIcon);
            if (!EmptyUtil.isEmpty(item.receiptUrl)) {
                ImageLoader.display(item.receiptUrl, holder.itemCertificateIcon1, DimenUtil.dp2px(107.0F), DimenUtil.dp2px(57.0F), BitmapUtil.ScaleType.INSIDE);
            }
            if (!EmptyUtil.isEmpty(item.createTime)) {
                // Drops the last three characters, so a value ending in 10:15:30 shows as 10:15.
                holder.itemCertificateTime.setText("购买日期:" + item.createTime.substring(0, item.createTime.length() - 3));
            } else {
                holder.itemCertificateTime.setText("购买日期:暂无此记录");
            }
            // Checks certGuid but displays certNum.
            if (!EmptyUtil.isEmpty(item.certGuid)) {
                holder.itemCertificateNumter.setText("证书编号:" + item.certNum);
            } else {
                holder.itemCertificateNumter.setText("证书编号:暂无此记录");
            }
            holder.itemElectCertificateCheck.setChecked(item.selectCheck);
            String postStatusName = "";
            // Posted and confirmed means mailed, posted but unconfirmed means applied, and any
            // other combination means not mailed.
            if ("1".equals(item.postedStatus) && "1".equals(item.conformState)) {
                postStatusName = "已邮寄";
            } else if ("1".equals(item.postedStatus) && "0".equals(item.conformState)) {
                postStatusName = "已申请";
            } else {
                postStatusName = "未邮寄";
            }
            holder.item_iv_add_count.setText(Html.fromHtml("额外配股:" + addWorldColor("" + item.extGiftStockNum) + "份"));
            holder.item_iv_status_text.setText(postStatusName);
            // Set again on each bind because row views are recycled. It toggles the item and then
            // checks the check-all box only if every selectable item is selected; with no
            // selectable items, isAll stays true.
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
         * The receipt image is hidden when either certUrl or receiptUrl is empty; the certificate
         * image always gets a viewer listener.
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

        /**
         * Available only while the fragment is still referenced and reports itself available.
         */
        @Override
        public boolean isAvailable() {
            MyVipVirtualEquityFragment activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        /**
         * Caches row views in the convertView tag so recycled rows skip the view lookups.
         */
        public class Holder {
            public ImageView itemCertificateIcon;
            public ImageView itemCertificateIcon1;
            public TextView itemCertificateNumter;
            public TextView itemCertificateTime;
            public CheckBox itemElectCertificateCheck;
            public TextView item_iv_status_text;
            public TextView item_iv_add_count;
        }
    }

    /**
     * Static, with a weak reference, so a pending request does not keep the fragment alive. It
     * reaches the loading layout through the fragment, and skips it once the fragment is gone.
     */
    private static class RecommendHouseCallback
            extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfoAndList> {
        private WeakReference<MyVipVirtualEquityFragment> mActivityRef;

        public RecommendHouseCallback(MyVipVirtualEquityFragment activity) {
            mActivityRef = new WeakReference<MyVipVirtualEquityFragment>(activity);
            setFlagShow(4);
        }

        private MyVipVirtualEquityFragment getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(
                ApiResponse<UserVipDurationInfoAndList> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            // Returns before the fragment is notified, so neither the UI nor the loading state
            // changes.
            if (exception instanceof AppUpgradeReceivedException) {// 需要升级APP的异常，不做处理
                return;
            }

            MyVipVirtualEquityFragment activity = getMainFragment();
            if (activity != null) {
                activity.onRecommendHouseCallbackEnd(result, exception, from);
            }
            // Runs after the fragment's handler and sets the final loading state. A successful
            // result with hasBuyNum zero therefore still ends in loading_success, and a network
            // exception adds its own toast.
            if (ExceptionUtil.isNetworkException(exception)) {// 如果是网络异常
                ToastUtil.showShort("网络连接失败，请重试");
                if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else if (result != null && result.isOk() && result.getEntity() != null && result.getEntity().result != null) {
                if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ToastUtil.showShort("加载失败！");
            }

        }

    }

    /**
     * Wraps text in an orange font tag for Html.fromHtml; for example, "5" becomes <font
     * color='#ff6600'>5</font>.
     */
    private String addWorldColor(String str) {
        String world = "<font color='#ff6600'>" + str + "</font>";
        return world;
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so a change made on the certificate-info screen shows up on
        // return.
        super.onResume();
        loadData();

    }
}
