/*
 * Shows the logged-in user's landlord membership certificates and their virtual equity, and lets
 * the user pick certificates whose originals should be posted. Each resume, retry or
 * pull-to-refresh calls loadData, and the static callback passes the reply back through a weak
 * reference to onRecommendHouseCallbackEnd. That method refills mList and the adapter, then calls
 * setText to set the summary and button state. The publish button works in two steps: the first
 * tap opens the edit panel and shows checkboxes on rows whose postedStatus and conformState are
 * both "0", and the second tap sends the ids of the selected rows to VipCertificateInfoActivity.
 * The fragment and its adapter share the items in mList; row checkboxes and the select-all box
 * write selectCheck on them, and onClick and setText read it.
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

public class MyVipLandlordVirtualEquityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * A static shared instance; here it is used only to get the login user's id for the request.
     */
    private static MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    /**
     * Its visibility is the edit-mode flag: getView, onClick and setText all branch on whether it
     * is VISIBLE.
     */
    public View mEditView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefresh;
    private SelectCertificateAdapter mAdapter;
    private TextView mPublishText;
    /**
     * updateEquityInfoUI fills the adapter from this list, so both hold the same item objects and
     * a selectCheck set on an element here is what the row draws.
     */
    private List<SelectCertificateList> mList = new ArrayList<>();
    private String mUserId;
    private View mIv_cancel;
    private FrameLayout mVipVouchersBtn;
    private View ll_virtual_equity;
    private TextView note_text;
    private CheckBox mCheckAll;
    /**
     * Null until the first successful response, then replaced on each successful load.
     */
    private UserVipDurationInfoAndList mEquityInfo;
    int ext_count = 0;
    /**
     * Set by setText to true when at least one row is postable (both statuses "0"); it decides
     * whether the publish button can be clicked.
     */
    private boolean isCheckAll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_vip_virtual_equity_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // No request starts here; the first load comes from onResume, which runs after the view is
        // created.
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
        mVipVouchersBtn = (FrameLayout) findViewByID(R.id.vipVouchersBtn);
        ll_virtual_equity = findViewByID(R.id.ll_virtual_equity);
        note_text = (TextView) findViewByID(R.id.note_text);
        mCheckAll = (CheckBox) findViewByID(R.id.CheckAll);
        // This listener only relabels the box. It fires for setChecked calls from setText and from
        // row clicks as well as for user taps, while item selection happens only in onClick.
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
        // Both calls use the fields found above, so they must come after the lookups.
        setClick();
        initSwipeRefresh();
    }

    private void setClick() {
        mIv_cancel.setOnClickListener(this);
        mPublishText.setOnClickListener(this);
        // The select-all box has a click listener and a checked-change listener: the click applies
        // the state to the items, and the change updates the label.
        mCheckAll.setOnClickListener(this);
        mVipVouchersBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publishText:
                // mEquityInfo is set only by a successful load, so a tap before the first response
                // does nothing. With nothing bought, this button opens the landlord membership page
                // instead of the selection flow.
                if (mEquityInfo == null) {
                    break;
                }
                if (mEquityInfo.data.hasBuyNum > 0) {
                    // In edit mode a second tap submits instead of toggling.
                    if (mEditView.getVisibility() == View.VISIBLE) {
                        ArrayList<String> ids = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).selectCheck) {
                                // Selected rows are kept only if they are still postable. The
                                // select-all loop marks every item, posted ones included, so this
                                // filter decides what is sent.
                                if ("0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                                    ids.add(mList.get(i).id);
                                }
                            }
                        }
                        if (ids.size() > 0) {
                            Intent intent = new Intent(getSupportActivity(), VipCertificateInfoActivity.class);
                            intent.putStringArrayListExtra("ids", ids);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getSupportActivity(), "请您选择需要邮寄的证书", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // First tap: enter edit mode and redraw so getView shows checkboxes on
                        // postable rows.
                        mEditView.setVisibility(View.VISIBLE);
                        mPublishText.setText("下一步");
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                } else {
                    LandLordMemberActivity.open(getSupportActivity(), "关于房东会员");
                }
                break;
            case R.id.vipVouchersBtn:
                startActivity(new Intent(getSupportActivity(), UserVipVouchersActivity.class));
                break;
            case R.id.iv_cancel:
                // Leaves edit mode and restores the button label; selectCheck values stay set on
                // the items.
                mPublishText.setText(getString(R.string.get_original));
                mEditView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.CheckAll:
                // Applies the box state to every row, including rows whose checkbox is hidden
                // because they are already posted.
                for (SelectCertificateList item : mList) {
                    item.selectCheck = mCheckAll.isChecked();
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Derives the button state and summary from mList and the response. Example: rows ("1","0")
     * and ("1","1") give isCheckAll false, the "applied" label, a hidden edit panel and an
     * unclickable button; one more ("0","0") row turns isCheckAll true.
     */
    private void setText(UserVipDurationInfoAndList result) {
        isCheckAll = false;
        // The default label when no row is in the applied state; the loop does not stop early, so
        // any ("1","0") row switches it.
        String s = "证书原件已邮寄";
        for (int i = 0; i < mList.size(); i++) {
            if ("0".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                isCheckAll = true;
            } else if ("1".equals(mList.get(i).postedStatus) && "0".equals(mList.get(i).conformState)) {
                s = "证书原件已申请邮寄";
            }
            ext_count += mList.get(i).extGiftStockNum;
        }
        // With no postable rows, edit mode is closed and the button is made unclickable with a
        // status label; with postable rows it is clickable again.
        mPublishText.setClickable(isCheckAll);
        if (!isCheckAll) {
            mEditView.setVisibility(View.GONE);
            mPublishText.setText(s);
        } else if (mEditView.getVisibility() != View.VISIBLE) {
            mPublishText.setText(getString(R.string.get_original));
        }
        // Clears select-all on each load; its change listener resets the label.
        mCheckAll.setChecked(false);
        // Converting through Html.fromHtml and then toString() gives plain text, so the parts are
        // joined as unstyled strings.
        String span1 = Html.fromHtml(String.format(getString(R.string.my_landlord_vip_tip1), addWorldColor(result.data.hasBuyNum + ""))).toString();
        String span3 = Html.fromHtml(String.format(getString(R.string.my_vip_tip3), addWorldColor(result.data.remainBuyNum + ""))).toString();
        String span2 = Html.fromHtml("获得虚拟股权" + addWorldColor(result.data.houseStockNum + "") + "份").toString();
        // The remaining-count part is added only for 1 to 11. For example, remainBuyNum 3 gives
        // three parts, while 0 or 12 gives two.
        if (result.data.remainBuyNum > 0 && result.data.remainBuyNum < 12) {
            note_text.setText(span1 + "," + span2 + "," + span3);
        } else {
            note_text.setText(span1 + "," + span2);
        }
    }

    /**
     * 初始化下拉刷新
     */
    private void initSwipeRefresh() {
        mSwipeRefresh.setOnRefreshListener(this);
        // Only pull-down refresh is enabled, and it triggers onRefresh.
        mSwipeRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        mSwipeRefresh.setLoadNoFull(false);
    }

    protected void loadData() {
        // The loading state is shown before each request, including refreshes.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        SelectUserVipDurationAndListApi api = new SelectUserVipDurationAndListApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        // The request is for the current login user's id with type "2".
        api.setType("2");
        // The callback holds the fragment weakly, so a reply after the fragment is gone is not
        // delivered to it.
        api.execute(new RecommendHouseCallback(this));
    }

    /**
     * When hasBuyNum is 0, the list is not rebuilt and setText does not run. Only the labels
     * switch to the join-membership prompt. The refresh spinner is stopped on every result.
     */
    public void onRecommendHouseCallbackEnd(ApiResponse<UserVipDurationInfoAndList> result, final Exception exception, SocketApiResponse.SARespFrom from) {
        // The spinner is stopped first, whatever the outcome.
        mSwipeRefresh.setRefreshing(false);
        if (result != null && result.isOk()) {
            ApiResponse.Entity<UserVipDurationInfoAndList> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                mEquityInfo = entity.result;
                // The equity panel is shown for any successful entity, whether or not anything was
                // bought.
                ll_virtual_equity.setVisibility(View.VISIBLE);
                // In the else branch the loading layout is not switched here; onShowEnd sets it to
                // success afterwards because it checks the same entity conditions.
                if (mEquityInfo.data.hasBuyNum > 0) {
                    // The list must be refilled before setText, which scans mList.
                    updateEquityInfoUI(mEquityInfo);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    mSwipeRefresh.setRefreshing(false);
                    setText(mEquityInfo);
                } else {
                    note_text.setText("加入房东会员,获得属于你的虚拟股权");
                    mPublishText.setText("加入房东会员");
                }
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ll_virtual_equity.setVisibility(View.GONE);
            }
        } else {
            // With a null from the status is left alone here, but onShowEnd still sets it after
            // this returns.
            if (from != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }

    private void updateEquityInfoUI(UserVipDurationInfoAndList mEquityInfo) {
        // Clear and addAll keep the same list object the adapter's click handlers read.
        mList.clear();
        mList.addAll(mEquityInfo.list);
        // The adapter is created once and reused on later loads; its contents are replaced each
        // time.
        if (mAdapter == null) {
            mAdapter = new SelectCertificateAdapter(getActivity(), this);
        }
        mAdapter.clear();
        mAdapter.addAll(mList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Wraps text in a font tag with a fixed color. The color appears only when the result stays a
     * Spanned, as in the row's extra-share label.
     */
    private String addWorldColor(String contect) {
        return "<font color='#ffa880'>" + contect + "</font>";

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume brings post statuses up to date after returning from
        // VipCertificateInfoActivity or the vouchers page.
        loadData();
    }

    /**
     * This class is static and holds the fragment weakly, so a request that is still pending does
     * not keep a destroyed fragment alive. mLoadingLayout is reached through the fragment, so it
     * is skipped once the fragment is gone.
     */
    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfoAndList> {

        private WeakReference<MyVipLandlordVirtualEquityFragment> mActivityRef;

        public RecommendHouseCallback(MyVipLandlordVirtualEquityFragment activity) {
            this.mActivityRef = new WeakReference<MyVipLandlordVirtualEquityFragment>(activity);
            setFlagShow(4);
        }

        private MyVipLandlordVirtualEquityFragment getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<UserVipDurationInfoAndList> result, final Exception exception, SocketApiResponse.SARespFrom from) {
            // An upgrade notice ends handling here, with no UI change.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            MyVipLandlordVirtualEquityFragment mineFragment = getMainFragment();
            if (mineFragment != null) {
                // The fragment handles the result first; the branch below then sets the loading
                // status again, so the status is decided here.
                mineFragment.onRecommendHouseCallbackEnd(result, exception, from);
            }
            // Network failures show a toast and the failed state even if the fragment already
            // handled the result.
            if (ExceptionUtil.isNetworkException(exception)) {
                ToastUtil.showShort("网络连接失败，请重试");
                if (mineFragment != null) mineFragment.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else if (result != null && result.isOk() && result.getEntity() != null && result.getEntity().result != null) {
                if (mineFragment != null) mineFragment.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                if (mineFragment != null) mineFragment.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ToastUtil.showShort("加载失败！");
            }
        }

    }

    /**
     * An inner class that reads the fragment's mEditView, mList and mCheckAll directly; its weak
     * reference is used only by isAvailable.
     */
    private class SelectCertificateAdapter extends ArrayAdapterSupport<SelectCertificateList> implements Available {

        private WeakReference<MyVipLandlordVirtualEquityFragment> mActivityRef;

        public SelectCertificateAdapter(Context context, MyVipLandlordVirtualEquityFragment supportActivity) {
            super(context, 0);
            this.mActivityRef = new WeakReference<MyVipLandlordVirtualEquityFragment>(supportActivity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectCertificateList item = getItem(position);
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // Inflated without a parent. ll_add_count is hidden only at creation, and recycled
                // views keep it hidden.
                convertView = getLayoutInflater().inflate(R.layout.item_vip_virtual_equity, null);
                findViewByID(convertView, R.id.ll_add_count).setVisibility(View.GONE);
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
            // Visibility is reset on every bind because views are recycled. The checkbox appears
            // only in edit mode and only for rows with both statuses "0".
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
            // The certificate image always loads; the receipt loads only when present, into a 107
            // by 57 dp box scaled to fit inside.
            ImageLoader.display(item.certUrl, holder.itemCertificateIcon);
            if (!EmptyUtil.isEmpty(item.receiptUrl)) {
                ImageLoader.display(item.receiptUrl, holder.itemCertificateIcon1, DimenUtil.dp2px(107.0F), DimenUtil.dp2px(57.0F), BitmapUtil.ScaleType.INSIDE);
            }
            if (!EmptyUtil.isEmpty(item.createTime)) {
                // Drops the last three characters, so a 19-character timestamp shows its first 16.
                holder.itemCertificateTime.setText("购买日期:" + item.createTime.substring(0, item.createTime.length() - 3));
            } else {
                holder.itemCertificateTime.setText("购买日期:暂无此记录");
            }
            // Presence is tested on certGuid, but certNum is the value shown.
            if (!EmptyUtil.isEmpty(item.certGuid)) {
                holder.itemCertificateNumter.setText("证书编号:" + item.certNum);
            } else {
                holder.itemCertificateNumter.setText("证书编号:暂无此记录");
            }
            // The checkbox state is restored from the item on each bind so recycled rows don't
            // show stale ticks.
            holder.itemElectCertificateCheck.setChecked(item.selectCheck);
            String s = "未邮寄";
            // ("1","1") maps to posted and ("1","0") to applied; every other pair keeps the
            // not-posted label.
            if ("1".equals(item.postedStatus) && "1".equals(item.conformState)) {
                s = "已邮寄";
            } else if ("1".equals(item.postedStatus) && "0".equals(item.conformState)) {
                s = "已申请";
            }
            holder.item_iv_add_count.setText(Html.fromHtml("额外配股:" + addWorldColor(item.extGiftStockNum + "") + "份"));
            holder.item_iv_status_text.setText(s);
            // A new listener is attached on each bind and bound to the current item, so a recycled
            // row toggles the right item.
            holder.itemElectCertificateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item flag is toggled rather than read from the box. Select-all is then
                    // recomputed: it is true only when no postable row is unselected. For example,
                    // with two postable rows and one selected it becomes false.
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
         * The receipt image stays visible only when both certUrl and receiptUrl are non-empty.
         * Each image opens its own URL when tapped.
         */
        public void iconShow(Holder holder, final SelectCertificateList item) {
            // 证书原件
            holder.itemCertificateIcon1.setVisibility(View.VISIBLE);
            // 判断证书原件是否为空
            if (EmptyUtil.isEmpty(item.certUrl)) {
                holder.itemCertificateIcon1.setVisibility(View.GONE);
            }
            holder.itemCertificateIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Builds a PhotoViewToSwitchManager from the certificate URL and context; that
                    // is the whole click action.
                    new PhotoViewToSwitchManager(item.certUrl, getContext());
                }
            });
            // 邮寄单
            if (EmptyUtil.isEmpty(item.receiptUrl)) {
                holder.itemCertificateIcon1.setVisibility(View.GONE);
            }
            holder.itemCertificateIcon1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Same as above, but for the receipt URL.
                    new PhotoViewToSwitchManager(item.receiptUrl, getContext());
                }
            });
        }

        @Override
        public boolean isAvailable() {
            // Delegates to the fragment and reports false once the fragment has been collected.
            MyVipLandlordVirtualEquityFragment activity = mActivityRef.get();
            if (activity != null) {
                return activity.isAvailable();
            } else {
                return false;
            }
        }

        /**
         * Caches a row's views in the tag of convertView so recycled rows skip the lookups.
         */
        public class Holder {
            /**
             * 证书原件
             */
            public ImageView itemCertificateIcon;

            /**
             * 邮寄单
             */
            public ImageView itemCertificateIcon1;

            /**
             * 证书编号
             */
            public TextView itemCertificateNumter;

            /**
             * 购买日期
             */
            public TextView itemCertificateTime;

            /**
             * 多选
             */
            public CheckBox itemElectCertificateCheck;
            /**
             * Status label, set in initConvertView from postedStatus and conformState.
             */
            public TextView item_iv_status_text;
            /**
             * Extra-share count, rewritten on each bind while ll_add_count is hidden at inflation.
             */
            public TextView item_iv_add_count;
        }
    }
}
