/*
 * Shows one house's short-rent orders as a paged, pull-to-refresh list and sends the host's
 * accept, cancel or check-out decisions back to the server. The house id comes in as the
 * "house_id" extra, which open() sets. Each load builds a fresh OMAHALoadData, which wires the
 * list, swipe adapter and retry view, then asks SearchOptions for page 1. SearchOptions starts a
 * one-shot ListContentLoader, whose result returns to onApiEnd to fill DataAdapter and pick the
 * loading state. A button on a row opens orderActionDialog; confirming calls houseToOrderAction,
 * and a successful reply reloads the list.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ShortRentMyOrderApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShortRentMyOrderEntity;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleDialog;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 短租房-查看订单界面
 */
public class ShortHouseOrderActivity extends SupportActivity {

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    private SimpleDialog dialog;
    /**
     * Shared app data; it supplies the logged-in user for both the reload check in onRestart and
     * every page request.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private LoadingLayout mLoadingLayout;

    /**
     * Static, so the static nested ListContentLoader can read it when it builds a request; it is
     * overwritten each time the activity is created.
     */
    private static  String mHouseid = "";

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.support_list_activity);
        // Must be read before init(), because init() starts the first request and that request
        // sends this id.
        mHouseid = getIntent().getStringExtra("house_id");
        init();
    }

    private void init() {
        SupportBar supportBar = new SupportBar(getContext());
        supportBar.getTitle().setText("查看订单");
        // The layout's extra bar area is hidden, leaving only the list and loading views.
        findViewByID(R.id.supportBarInfo).setVisibility(View.GONE);
        mListView = findViewByID(R.id.listView);
        mSwipeRefresh = findViewByID(R.id.swipeRefresh);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        // Runs only after the list, refresh and loading views are looked up, since the loader's
        // constructor uses all three.
        loadData();
    }

    private void loadData() {
        // Every reload builds a new loader, so the list gets a fresh adapter and the paging
        // restarts at page 1; the constructor starts the request, so the object itself is not
        // kept.
        new OMAHALoadData();
    }

    /**
     * The action code becomes the request's operationType: 1 accept, 2 cancel, 3 agree to
     * check-out, 4 refuse check-out. With any other code the message text is left unset.
     */
    private void orderActionDialog(final String orderId, final int action) {
        // The anonymous subclass reaches its widgets through the outer field dialog, so the field
        // is assigned here before show() is called.
        dialog = new SimpleDialog(ShortHouseOrderActivity.this) {
            @Override
            protected void onCreate() {
                dialog.title.setText("提示");
                if (action == 1) {//接单
                    dialog.content.setText("您确定接单吗？");
                } else if (action == 2) {//取消订单
                    dialog.content.setText("取消订单前请与您的租客充分沟通，确定取消订单？");
                } else if (action == 3) {
                    dialog.content.setText("您确认同意退房吗？\n如果您同意，将退还租客剩余房费。");
                } else if (action == 4) {
                    dialog.content.setText("您确认不同意退房吗？");
                }
                dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the request starts, so the submit loader's
                        // own dialog is not stacked on top of this one.
                        dialog.dismiss();
                        houseToOrderAction(orderId,action);
                    }
                });
            }
        };
        dialog.show();
    }

    // 接单，取消订单，退租同意，退租不同意
    private void houseToOrderAction(String orderId,int type) {

        // The server receives the order and the action code exactly as they came from
        // orderActionDialog.
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("orderId", orderId);
        mParams.put("operationType", type);
        SubmitDataLoaderDialog submitLoader = new SubmitDataLoaderDialog(this, mParams, 6126, true);
        submitLoader.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // Success needs a non-null response that reports OK, carries an entity, and whose
                // result text parses into a SimpleResult. Any other outcome shows the failure
                // toast and leaves the list as it was.
                if(result!=null && result.isOk() && result.getEntity()!=null){
                    SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if(sresult!=null){
                        ToastUtil.showShort("操作成功!");
                        // Reloading from page 1 lets the order's new status, and with it the
                        // buttons that fit that status, show up.
                        loadData();
                    }else{
                        ToastUtil.showShort("操作失败!");
                    }
                }else{
                    ToastUtil.showShort("操作失败!");
                }
            }
        });
        submitLoader.execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back to the foreground, the list reloads only if a user is
        // logged in and that user's userPayResp is 0.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            loadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that ends with RESULT_OK triggers a reload, whatever its request code
        // was.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * Owns one list session. It acts as the refresh and load-more listener, keeps the adapter, and
     * holds the paging state in SearchOptions. onApiEnd is where every page result, failure, or
     * missing login ends up.
     */
    private class OMAHALoadData implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener {
        public DataAdapter mAdapter;
        private SearchOptions mSearchOptions;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public OMAHALoadData() {
            mSwipeRefresh.setOnRefreshListener(this);
            // The swipe adapter wraps DataAdapter for load-more handling, while the ListView is
            // given DataAdapter itself.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(ShortHouseOrderActivity.this, mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            // The constructor starts the first request itself, so constructing the object is
            // enough to begin loading.
            mSearchOptions.loadData();
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // Retry from the error or empty view restarts at page 1 and resets the known
                    // page count.
                    mSearchOptions.loadFirstPage();
                }
            });
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * pageNo is the page that was requested, so page 1 replaces the list and later pages
         * append to it. result and page can be null when the request fails or when no user is
         * logged in.
         */
        public void onApiEnd(int pagesize, int pageNo,
                ApiResponse<Page<ShortRentMyOrderEntity>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            // Both the pull-to-refresh spinner and the load-more footer are stopped first,
            // whatever the outcome.
            mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);// 加载完毕
            List<ShortRentMyOrderEntity> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result.list;
            }
            try {
                if (page != null) {
                    //设置总页数
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    final List<ShortRentMyOrderEntity> list = page;
                    final int size = list == null ? 0 : list.size();
                    if (size > 0 ) {
                        mAdapter.addAll(list);
                        mSwipeRefresh.setVisibility(View.VISIBLE);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // An empty page after page 1 only means the end was reached, so the rows
                        // already shown stay visible. An empty first page switches to the
                        // empty-state view instead.
                        if (pageNo > 1) {
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        } else {
                            mSwipeRefresh.setVisibility(View.GONE);
                            mLoadingLayout.setEmptyInfo("没有订单数据~");
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    }
                } else {
                    // A null page counts as a failure. Only a first-page failure clears the rows;
                    // a failed load-more keeps what was already shown.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception e) {
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                e.printStackTrace();
            }
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        @Override
        public void onDragCancelled() {
        }

        /**
         * Holds the paging cursor. mPageNo is the page being or last requested, and mPageCount is
         * -1 until a result has come back.
         */
        private class SearchOptions {

            private final int mPageSize = 10;
            private int mPageNo = 1;
            private int mPageCount = -1;

            private void setTotalSize(int total) {
                // Turns a total item count into a page count by rounding up. For example, 25 items
                // gives 2 + 1 = 3 pages and 20 items gives 2. For Integer.MAX_VALUE, the remainder
                // is 7, so the result is 214748365 pages. More pages exist only while mPageCount
                // is above the current mPageNo.
                mPageCount = total % 10 == 0 ? (total / mPageSize) : (total / mPageSize + 1);
                boolean hasMorePage = mPageCount > mPageNo;
                setHasMorePage(hasMorePage);
            }

            private synchronized void loadFirstPage() {
                // Resetting the count to -1 means that, until the first page returns, loadNextPage
                // treats the list as finished.
                mPageCount = -1;
                loadPage(1);
            }

            private synchronized void loadPage(int page) {
                mPageNo = page;
                loadData();
            }

            private synchronized void loadNextPage() {
                // Blocks load-more when the page count is still unknown or 0, or when the current
                // page is already the last. In those cases it shows the "all records loaded" toast
                // and sends no request.
                if (mPageCount <= 0 || mPageNo >= mPageCount) {
                    Toast.makeText(ShortHouseOrderActivity.this.getApplicationContext(), "已加载完所有记录",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                loadPage(mPageNo + 1);
            }

            private synchronized void loadData() {
                User user = mData.getUserData().getLoginUser(false);
                // With no logged-in user, it ends at once as a failed first-page load, without
                // sending any request.
                if (user == null) {
                    onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
                    return;
                }
                // The full-screen loading state is shown only for an empty list, so refreshing or
                // loading more over existing rows keeps those rows visible.
                if (mAdapter.isEmpty() ) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }
                // A new loader is made for every request, because ListContentLoader refuses a
                // second load() call.
                ListContentLoader dataLoader = new ListContentLoader(ShortHouseOrderActivity.this,
                        OMAHALoadData.this);
                dataLoader.load(mPageSize, mPageNo, user.userId);


            }
        }
    }

    /**
     * Binds ShortRentMyOrderEntity rows to the order item layout. It stores them as Object, so
     * getItem results are cast back to the entity type.
     */
    private class DataAdapter extends ArrayAdapterSupport<Object> {

        private Context mContext;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            super(context, 0);
            mSwipeAdapter = swipeAdapter;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passes each position to the swipe adapter first. Its returned view is discarded, and
            // the row shown is always the one built below.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            return getTypeHouseItemView(position, convertView, parent);
        }

        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            final ShortRentMyOrderEntity item = (ShortRentMyOrderEntity) getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_user_short_house_query_item, parent, false);
                holder.iv_pic = (ImageView) findViewByID(convertView, R.id.iv_pic);
                holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                holder.textInfo1 = (TextView) findViewByID(convertView, R.id.textInfo1);
                holder.textInfo2 = (TextView) findViewByID(convertView, R.id.textInfo2);
                holder.price = (TextView) findViewByID(convertView, R.id.price);

                holder.m_order_num = (TextView) findViewByID(convertView,R.id.m_order_num);   //订单号码
                holder.m_order_status = (TextView) findViewByID(convertView,R.id.m_order_status);//订单状态
                holder.orderTime = (TextView) findViewByID(convertView,R.id.orderTime);  //订单时间
                holder.orderStartTime = (TextView) findViewByID(convertView,R.id.orderStartTime);//入住时间
                holder.orderNum = (TextView) findViewByID(convertView,R.id.orderNum); //入住人数
                holder.orderMobile = (TextView) findViewByID(convertView,R.id.orderMobile); //用户手机号
                holder.orderPrice = (TextView) findViewByID(convertView,R.id.orderPrice); //支付总金额
                holder.orderGetMoney = (TextView) findViewByID(convertView,R.id.orderGetMoney); //收入金额

                holder.btnJieDan = (TextView) findViewByID(convertView,R.id.btnJieDan);//接单
                holder.btnCancelOrder = (TextView) findViewByID(convertView,R.id.btnCancelOrder); //取消订单
                holder.btnArgreeExitHouse = (TextView) findViewByID(convertView,R.id.btnArgreeExitHouse);
                holder.btnivChangeExit = (TextView) findViewByID(convertView,R.id.btnivChangeExit);
                holder.btnUserTousu = (TextView) findViewByID(convertView,R.id.btnUserTousu);  //投诉


                // The holder is stored under a resource-id key, and the recycled branch reads it
                // back with the same key.
                convertView.setTag(R.id.btnUserTousu, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.btnUserTousu);
            }
            // Binding runs for new and recycled rows alike, so every field and every listener is
            // set again for the current item.
            initviewBuyItem(item, holder);
            return convertView;
        }

        private void initviewBuyItem(final ShortRentMyOrderEntity item, ViewHolder holder) {
            ImageLoader.display(item.pictureUrl, holder.iv_pic);
            holder.tip1.setText(item.title);
            holder.textInfo1.setText(item.houseInfo.cityName + item.houseInfo.areaName + item.houseInfo.address);
            // Produces text like "rent type-house type-2居-可住4人" from the house's room and people
            // counts.
            holder.textInfo2.setText(item.houseInfo.getRentTypeName() + "-" + item.houseInfo.getHouseTypeName() + "-" + item.houseInfo.room + "居-可住" + item.houseInfo.peopleNumber + "人");
            holder.price.setText(item.houseInfo.rentPrice + "元/每晚");

            holder.m_order_num.setText("订单号:"+item.orderId);
            holder.m_order_status.setText("订单状态:"+item.getOrderStatusName());
            holder.orderTime.setText("订单日期：" + item.createTime);
            holder.orderStartTime.setText("入住/退房时间:" + item.startTime + "~" + item.endTime);
            holder.orderNum.setText("房客人数:" + item.peopleNum);
            holder.orderMobile.setText("联系方式:" + item.mobile);
            holder.orderPrice.setText("支付租金:" + item.money);
            holder.orderGetMoney.setText("收入:" + item.money);
            //接单
            holder.btnJieDan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderActionDialog(item.orderId, 1 );
                }
            });
            //取消订单
            holder.btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderActionDialog(item.orderId, 2);
                }
            });
            holder.btnArgreeExitHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    orderActionDialog(item.orderId, 3);
                }
            });
            holder.btnivChangeExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    orderActionDialog(item.orderId, 4);
                }
            });
            //投诉
            holder.btnUserTousu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Complaint handling only shows a toast here; no request is sent.
                    ToastUtil.showShort("处理投诉");
                }
            });

            // 按订单状态显示操作按钮
            if(item.orderStatus==1){
                holder.btnJieDan.setVisibility(View.VISIBLE);
                holder.btnCancelOrder.setVisibility(View.VISIBLE);
                holder.btnArgreeExitHouse.setVisibility(View.GONE);
                holder.btnivChangeExit.setVisibility(View.GONE);
                holder.btnUserTousu.setVisibility(View.GONE);
                return;
            }
            // Status 2 offers agreeing to or refusing a check-out.
            if(item.orderStatus==2){
                holder.btnJieDan.setVisibility(View.GONE);
                holder.btnCancelOrder.setVisibility(View.GONE);
                holder.btnArgreeExitHouse.setVisibility(View.VISIBLE);
                holder.btnivChangeExit.setVisibility(View.VISIBLE);
                holder.btnUserTousu.setVisibility(View.GONE);
                return;
            }
            // Status 3 offers the same check-out choices as status 2 and also shows the complaint
            // button.
            if(item.orderStatus==3){
                holder.btnJieDan.setVisibility(View.GONE);
                holder.btnCancelOrder.setVisibility(View.GONE);
                holder.btnArgreeExitHouse.setVisibility(View.VISIBLE);
                holder.btnivChangeExit.setVisibility(View.VISIBLE);
                holder.btnUserTousu.setVisibility(View.VISIBLE);
                return;
            }
            // Any other status hides every action button.
            holder.btnJieDan.setVisibility(View.GONE);
            holder.btnCancelOrder.setVisibility(View.GONE);
            holder.btnArgreeExitHouse.setVisibility(View.GONE);
            holder.btnivChangeExit.setVisibility(View.GONE);
            holder.btnUserTousu.setVisibility(View.GONE);
        }

        class ViewHolder {
            ImageView iv_pic;
            TextView tip1;
            TextView textInfo1, textInfo2;
            TextView price;
            TextView m_order_num;
            TextView m_order_status;
            TextView orderTime;
            TextView orderStartTime;
            TextView orderNum;
            TextView orderMobile;
            TextView orderPrice;
            TextView orderGetMoney;
            TextView btnJieDan;
            TextView btnCancelOrder;
            TextView btnArgreeExitHouse;
            TextView btnivChangeExit;
            TextView btnUserTousu;
        }
    }

    /**
     * Makes one page request and sends its end result to the OMAHALoadData that created it. The
     * activity is held only through a weak reference, and isAvailable reports false once that
     * reference is gone or the activity says it is no longer available.
     */
    private static class ListContentLoader extends
            ApiRequestSocketUiCallback.UiCallback<Page<ShortRentMyOrderEntity>> implements Available {

        private OMAHALoadData mOmaData;
        private WeakReference<SupportActivity> mActivityRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(SupportActivity activity, OMAHALoadData omaLoadData) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mOmaData = omaLoadData;
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mActivityRef.get() != null;
        }

        ShortRentMyOrderApi api = null;
        public void load(int pageSize, int pageNo, String userId) {
            // A loader may run only once. A second call throws, so callers create a new instance
            // for each page.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            if(api==null){
                api = new ShortRentMyOrderApi(this);
            }
            api.setUserId(userId);
            // The house id comes from the activity's static field, which this static class can
            // reach without holding an instance of the activity.
            api.setHouseId(mHouseid);
            // start is sent as the page number, not as an item offset.
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));

            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<ShortRentMyOrderEntity>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<Page<ShortRentMyOrderEntity>> result, ProgressInfo progressInfo,
                Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<Page<ShortRentMyOrderEntity>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            // Reports the page size and page number saved in load(), so onApiEnd knows whether to
            // replace or append rows.
            mOmaData.onApiEnd(mPageSize, mPageNo, result, exception, from);
        }
    }



    /**
     * Entry point for other screens. The id passed here is read back as "house_id" when the
     * activity is created.
     */
    public static void open(Context context, String houseId) {
        Intent intent = new Intent(context, ShortHouseOrderActivity.class);
        intent.putExtra("house_id", houseId);
        context.startActivity(intent);
    }
}
