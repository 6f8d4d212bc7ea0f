/*
 * Shows the logged-in user's list of viewed member houses under a header with their remaining
 * viewing count, and runs the server calls started from that screen. Each loadData call builds a
 * fresh OMAHALoadData, which puts a DataAdapter into the list and pages requests through a
 * single-use ListContentLoader whose result comes back to onApiEnd. onApiEnd fills the adapter,
 * shows or hides the empty-state panel and fills the juan header. Row and header buttons start
 * DeleteOperate, UseJuanLoader, GetOrderLoader or Drawback, and delete, drawback and successful
 * juan use end by calling loadData again. mHomeType, set from the filter dialog, feeds every
 * request and several dialog texts.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.DongDongUserPayOrderNoApi;
import com.quavozo.app.api.impl.MyDongDongHomeApi;
import com.quavozo.app.api.impl.MyDongDongHomeDeleteRecordApi;
import com.quavozo.app.api.impl.MyDongDongHomeDrawbackApi;
import com.quavozo.app.api.impl.MyDongDongHomeUserJuanApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.MyDongDongHomeTenant;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.FilterSelectTypeDialog;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * The non-static inner classes read the activity's fields (mHomeType, mExtInteger, totlaCount,
 * totalPrice, mIsUsedJuan) directly, while the static loaders reach the activity only through a
 * WeakReference.
 */
public class MyDongDongHome extends SupportActivity {

    private ListView mListView; // 列表
    private View headView;// 头部
    private SwipeRefreshLayout mSwipeRefresh; // 下拉刷新
    /**
     * Singleton used for every logged-in user lookup on this screen; getLoginUser(false) can
     * return null, which loadData treats as "nothing to show".
     */
    private MainData mData = (MainData) MainData.getInstance();
    private LinearLayout linearHead;// 卷布局
    private TextView tvResidueDegree;// 剩余次数
    /**
     * Static, so it holds the drawback button of whichever instance last ran listViewHeadData.
     */
    private static TextView tvApplicationForDrawback;// 申请退款布局
    private TextView tv_Left;//还剩余几次
    private ImageView iv_juan;// 动动家提供的卷布局背景
    private LoadingLayout mLoadingLayout;
    /**
     * Set only by changeHeadViewState: 25 for home types 2 and 3, 50 for types 4 and 5, otherwise
     * it keeps its previous value; used in the header text and in the drawback dialog's
     * arithmetic.
     */
    private int totlaCount;//加入动动家去房东处一共可以额外获得的次数
    /**
     * Set with totlaCount: 500 for types 2 and 3, 1000 for types 4 and 5; the drawback dialog
     * subtracts the refund from it.
     */
    private int totalPrice;//总共花费多少钱
    private View noPriviewView;//不显示会员房源视图
    private RelativeLayout noServicePanel;
    /**
     * Starts at 2; the list request and updateNoBtnText send or label 2 as 1, Drawback sends the
     * raw value, and GetOrderLoader converts it through HouseUtil.getHouseType.
     */
    private int mHomeType = 2;
    private ApplicationForDrawbackDialog applicationForDrawbackDialog;//退款弹窗
    /**
     * Parsed from page.extInteger on a first page whose isSVip is "1"; the drawback dialog refunds
     * 20 per remaining view based on it.
     */
    private int mExtInteger;//剩余可查看房源次数
    /**
     * Becomes true when page.useType is "1" or "2" and false when it is "0"; while true, every row
     * hides its use-juan button.
     */
    private boolean mIsUsedJuan;
    private FilterSelectTypeDialog filterDialog;
    private TextView mOpenServiceText;

    /**
     * Request code that GetOrderLoader passes to startActivityForResult when it opens
     * PaymentActivity.
     */
    public static final int REQUEST_CODE_PAY = 1000;//支付请求Code

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_my_dongdong_home);

        init();
    }

    /**
     * Finds views, hooks up the filter button and the open-service button, and adds the list
     * headers; mOpenServiceText must be found before updateNoBtnText runs at the end.
     */
    private void init() {
        SupportBar supportBar = new SupportBar(this.getContext());

        supportBar.getTitle().setText("我的租房会员");

        mListView = (ListView) findViewByID(R.id.listView);
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        // Inflated without a parent so listViewHeadData can add it to the ListView as a header.
        noPriviewView = LayoutInflater.from(this).inflate(R.layout.dongdong_layout_no_look_home, null);
        noServicePanel = (RelativeLayout) noPriviewView.findViewById(R.id.noServicePanel);
        mOpenServiceText = (TextView) findViewByID(noPriviewView, R.id.openServiceText);

        // Stays hidden until onApiEnd receives a page with an empty list.
        noPriviewView.setVisibility(View.GONE);//默认不显示

        // Opens the membership screen; no result is read back here, the list reloads through
        // onResume on return.
        noPriviewView.findViewById(R.id.openService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开通会员
                DongDongHomeActivity.open(MyDongDongHome.this);
            }
        });

        TextView mSupporBarRight = (TextView) findViewByID(R.id.saveText);
        mSupporBarRight.setText("筛选");
        mSupporBarRight.setTextSize(14);
        // The shared bar's right-hand text is reused as a filter button that opens the type
        // dialog.
        mSupporBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // This instance is replaced each time the header's drawback button is tapped, so the
        // dialog text always reflects the latest counts.
        applicationForDrawbackDialog = new ApplicationForDrawbackDialog(MyDongDongHome.this);
        // Runs before onResume's first loadData sets an adapter, so both headers are added first,
        // which older Android releases require for addHeaderView.
        listViewHeadData();
        updateNoBtnText();

    }

    /**
     * Creates the filter dialog lazily: first use shows it with show2, later uses with show, and
     * the listener is attached once.
     */
    private void searchType() {
        if (filterDialog == null) {
            filterDialog = new FilterSelectTypeDialog(this);
            filterDialog.onChangeLister(new FilterSelectTypeDialog.OnChangeListener() {
                @Override
                public void onChangeValue(int type) {
                    // Reloads only when the type really changes; for example picking 4 while at 2
                    // sets mHomeType to 4, updates the empty-state text and reloads, while picking
                    // 2 again does nothing.
                    if (mHomeType != type) {
                        Logx.d(mHomeType + "");
                        mHomeType = type;
                        updateNoBtnText();

                        loadData();
                    }
                }
            });
            filterDialog.show2();
        } else {
            filterDialog.show();
        }
    }

    /**
     * Type 2 is labelled with the text for 1, matching how ListContentLoader.load sends 2 as 1, so
     * types 1 and 2 show the same wording.
     */
    private void updateNoBtnText() {
        int type = mHomeType;
        if (type == 2) {
            type = 1;
        }
        mOpenServiceText.setText("立即查看" + ConstantValues.getpropertyTypeStr(type) + "会员房源");
    }

    /**
     * Adds the juan header first and the empty-state view second, so the empty panel sits below
     * the header; the juan header stays hidden until onApiEnd decides to show it.
     */
    private void listViewHeadData() {
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_dongdonghome_head, null);
        mListView.addHeaderView(headView);

        mListView.addHeaderView(noPriviewView);

        linearHead = (LinearLayout) headView.findViewById(R.id.linearHead);
        linearHead.setVisibility(View.GONE);
        tvResidueDegree = (TextView) headView.findViewById(R.id.tvResidueDegree);
        tvApplicationForDrawback = (TextView) headView.findViewById(R.id.tvApplicationForDrawback);

        iv_juan = (ImageView) headView.findViewById(R.id.iv_juan);

        tv_Left = (TextView) headView.findViewById(R.id.tvLeft);


    }


    /**
     * The OMAHALoadData constructor does all the work: it swaps in a new adapter and refresh
     * listener and requests page 1, so previously loaded pages are dropped on every call.
     */
    private void loadData() {
        new OMAHALoadData();

    }

    private void onItemGetViewMethod(OnItemGetView onItemGetView) {
        this.mOnItemGetView = onItemGetView;
    }

    private OnItemGetView mOnItemGetView;

    private interface OnItemGetView {
        void itemGetView(View v);
    }

    /**
     * userPayResp is set elsewhere; 0 is consumed here by resetting it to -1, so a later restart
     * does not fire openSuccess again for the same payment.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            if (user.userPayResp == 0) {
                Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
                user.userPayResp = -1;
                openSuccess();
            }
        }

    }

    private void openSuccess() {
        //加入租房会员成功
    }


    /**
     * Reloads every time the activity comes to the foreground, including the first start and
     * returns from payment, detail or membership screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadData();

    }

    /**
     * Per-load controller that links pull-to-refresh and load-more to its SearchOptions and
     * receives each page in onApiEnd; all paging state lives here and is reset whenever loadData
     * builds a new one.
     */
    private class OMAHALoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private SwipeAdapter<Adapter> mSwipeAdapter;
        public DataAdapter mAdapter;
        private SearchOptions mSearchOptions;

        public OMAHALoadData() {
            mSwipeRefresh.setOnRefreshListener(this);

            // The ListView is given the DataAdapter itself; the SwipeAdapter is reached through
            // DataAdapter.getView, which calls getViewSwipe for each row, and through setHasMore
            // and setMoreLoading.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(MyDongDongHome.this, mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            // Requests page 1, the initial mPageNo.
            mSearchOptions.loadData();
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // The loading layout's retry clears the known page count and asks for page 1
                    // again.
                    mSearchOptions.loadFirstPage();
                }
            });
        }

        /**
         * Paging state: pages are numbered from 1, mPageSize is 10 and mPageCount is -1 while the
         * total is unknown.
         */
        private class SearchOptions {
            private final int mPageSize = 10;
            private int mPageCount = -1;
            private int mPageNo = 1;

            /**
             * Ceiling division into pages: 25 items give 3 pages, 20 give 2; more pages are
             * offered only when that count exceeds the current page, so with 25 items page 1 or 2
             * offers more and page 3 does not.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = (totalSize / mPageSize) + 1;
                }
                boolean hasMorePage = mPageCount > mPageNo;
                setHasMorePage(hasMorePage);
            }

            /**
             * Resetting mPageCount to -1 keeps loadNextPage from advancing until a response sets
             * the count again.
             */
            private synchronized void loadFirstPage() {
                mPageCount = -1;
                loadPage(1);
            }

            private synchronized void loadPage(int pageNo) {
                mPageNo = pageNo;
                loadData();
            }

            /**
             * Advances only when the page count is known and the current page is below it;
             * otherwise a toast says all records are loaded and no request is sent.
             */
            private synchronized void loadNextPage() {
                if (mPageCount > 0 && mPageNo < mPageCount) {
                    loadPage(mPageNo + 1);
                } else {
                    Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * Without a logged-in user it reports a null response straight to onApiEnd, which
             * shows the failed state; the full-screen spinner appears only while the adapter is
             * empty, so load-more keeps the rows visible.
             */
            private synchronized void loadData() {
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                    }
                    // A new loader per request captures this page size and number, which it hands
                    // back to onApiEnd with the result.
                    ListContentLoader loader = new ListContentLoader(MyDongDongHome.this, OMAHALoadData.this);
                    loader.load(mPageSize, mPageNo, user.userId);
                }
            }
        }

        /**
         * Both spinners are stopped first so they end on every path, including null responses and
         * exceptions.
         */
        public void onApiEnd(int pageSize, int pageNo,
                             ApiResponse<Page<MyDongDongHomeTenant>> response,
                             Exception e, SocketApiResponse.SARespFrom respFrom) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);

            // A missing response or entity shows the failed state and leaves the current rows
            // untouched.
            if (response == null || response.getEntity() == null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                return;
            }
            Page<MyDongDongHomeTenant> page = response.getEntity().result;
            try{
                if (page != null) {
                    // A full page of 10 passes Integer.MAX_VALUE, giving 214748365 pages, so more
                    // is always offered; a shorter page passes its own size, e.g. 4 items give 1
                    // page, so page 1 or later offers no more.
                    if (page.list.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    }else{
                        mSearchOptions.setTotalSize(page.list.size());
                    }

                    // The first page replaces the adapter's rows; later pages append to them.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    int size = page.list != null ? page.list.size() : 0;
                    if (size > 0) {
                        mAdapter.addAll(page.list);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    }
                    // With no rows the empty-state panel gets full width and is shown; with rows
                    // it is shrunk to 0x0 and its wrapper hidden.
                    if (page.list.size() == 0) {
                        noPriviewView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        noServicePanel.setLayoutParams(layoutParams);

                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                        noServicePanel.setLayoutParams(layoutParams);
                        noPriviewView.setVisibility(View.GONE);
                    }
                        /*
                        动动家头部
                         */
                    if ("1".equals(page.isSVip) && pageNo <= 1) {

                        // The header is filled only from a first page whose isSVip is "1";
                        // changeHeadViewState must run first because the text below reads the
                        // totlaCount it sets.
                        changeHeadViewState();


                        linearHead.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearHead.setLayoutParams(layoutParams);
                        // For example type 4 with extInteger "12" shows 50 and 12 in orange.
                        Spanned string = Html.fromHtml("和<font color='#ff9900'>" + totlaCount + "</font>次查看房东电话的机会,当前还剩余<font color='#ff9900'>" + page.extInteger + "</font>次看房机会");
                        tvResidueDegree.setText(string);
                        // A non-numeric extInteger throws NumberFormatException here, which the
                        // catch below turns into the failed state with the first page cleared.
                        int extInteger = Integer.parseInt(page.extInteger);
                        mExtInteger = extInteger;
                        // With no views left, the left text starts GetOrderLoader to buy
                        // membership and the drawback button only shows a toast; otherwise the
                        // left text is hidden and the drawback button opens a new dialog built
                        // from the current mExtInteger.
                        if (extInteger <= 0) {
                            tv_Left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    new GetOrderLoader(MyDongDongHome.this).execute();
                                }
                            });
                            tvApplicationForDrawback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.showLong("增加看房次数");
                                }
                            });
                        } else {
                            tv_Left.setVisibility(View.GONE);
                            tvApplicationForDrawback.setEnabled(true);
                            tvApplicationForDrawback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    applicationForDrawbackDialog = new ApplicationForDrawbackDialog(MyDongDongHome.this);
                                    applicationForDrawbackDialog.show();

                                }
                            });
                        }

                        // useType "2" collapses the whole header, "1" hides the text and buttons
                        // and shows the used image (the second one for types 4 and 5), "0" shows
                        // the text and drawback button; any other value leaves mIsUsedJuan
                        // unchanged.
                        if ("2".equals(page.useType)) {

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                            linearHead.setVisibility(View.GONE);
                            linearHead.setLayoutParams(params);

                            mIsUsedJuan = true;
                        } else if ("1".equals(page.useType)) {
                            //已经使用卷
                            mIsUsedJuan = true;

                            tvResidueDegree.setVisibility(View.GONE);
                            tvApplicationForDrawback.setVisibility(View.GONE);
                            tv_Left.setVisibility(View.GONE);

                            if (mHomeType == 4 || mHomeType == 5) {
                                iv_juan.setImageResource(R.drawable.juan_dongdonghome_used_two);
                            } else {
                                iv_juan.setImageResource(R.drawable.juan_dongdonghome_used);
                            }

                        } else if ("0".equals(page.useType)) {
                            //尚未使用卷
                            mIsUsedJuan = false;

                            // The left text stays visible only when no views remain, matching the
                            // click handler set above.
                            if (extInteger <= 0) {
                                tv_Left.setVisibility(View.VISIBLE);
                            } else {
                                tv_Left.setVisibility(View.GONE);
                            }
                            tvResidueDegree.setVisibility(View.VISIBLE);
                            tvApplicationForDrawback.setVisibility(View.VISIBLE);
                        }


                    } else {

                        // Reached when isSVip is not "1" or pageNo is above 1; the header is
                        // hidden and sized 0x0.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                        linearHead.setVisibility(View.GONE);
                        linearHead.setLayoutParams(layoutParams);
                    }


                } else {

                    // A response with no page is shown as a failure.
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }catch (Exception e1){
                // Any exception while binding clears the list only for a first page, so appended
                // pages keep earlier rows, then shows the failed state.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                e1.printStackTrace();
            }

        }

        /**
         * Controls whether the SwipeAdapter offers load-more at the bottom of the list.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts from page 1 with the page count reset.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            // Triggered by the SwipeAdapter at the list end; SearchOptions decides whether another
            // page exists.
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {
        }

        /**
         * Types 2 and 3 give 25 views for 500 and the first image; types 4 and 5 give 50 views for
         * 1000 and the second image; any other type keeps the previous values and image.
         */
        private void changeHeadViewState() {
            if (mHomeType == 2 || mHomeType == 3) {
                iv_juan.setImageResource(R.drawable.juan_dongdong_home01);
                totlaCount = 25;
                totalPrice = 500;
            } else if (mHomeType == 4 || mHomeType == 5) {
                iv_juan.setImageResource(R.drawable.juan_dongdong_home02);
                totlaCount = 50;
                totalPrice = 1000;
            }
        }
    }

    /**
     * Static with a weak activity reference; isAvailable reports false once the activity is
     * collected or no longer available.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<MyDongDongHomeTenant>>
            implements Available {

        private WeakReference<MyDongDongHome> mActivityRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private OMAHALoadData mOmaData;

        public ListContentLoader(MyDongDongHome activity, OMAHALoadData omaData) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<MyDongDongHome>(activity);
            this.mOmaData = omaData;
        }

        @Override
        public boolean isAvailable() {
            MyDongDongHome activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mActivityRef.get() != null;
        }

        /**
         * The page number is sent as start and the page size as rows, e.g. page 3 sends start "3"
         * and rows "10"; home type 2 is sent as 1, as in updateNoBtnText.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mPageSize = pageSize;
            mPageNo = pageNo;
            MyDongDongHomeApi api = new MyDongDongHomeApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));

            int type = mActivityRef.get().mHomeType;
            if (type == 2) {
                type = 1;
            }

            api.setPropertyType(String.valueOf(type));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<MyDongDongHomeTenant>> response, Exception e, SocketApiResponse.SARespFrom respFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<Page<MyDongDongHomeTenant>> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom respFrom) {

        }

        @Override
        protected void onShowEnd(ApiResponse<Page<MyDongDongHomeTenant>> response, Exception e, SocketApiResponse.SARespFrom respFrom) {
            // Only the final result matters here; the loading and progress hooks do nothing, and
            // this hands the captured page size and number back with the response.
            mOmaData.onApiEnd(mPageSize, mPageNo, response, e, respFrom);
        }

    }

    /**
     * Items are stored as Object and cast to MyDongDongHomeTenant when bound; it also listens for
     * finished deletes so it can reload the screen.
     */
    private class DataAdapter extends ArrayAdapterSupport<Object> implements DeleteOperate.OnItemDeleteListener {

        private Context mContext;
        private SimpleTextDialog dialog;
        private OMAHADialog omahaDialog;

        private SwipeAdapter<Adapter> mSwipeAdapter;

        /**
         * One use-juan confirmation dialog is created per adapter and shared by every row; each
         * row tap only changes its house id.
         */
        public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            super(context, 0);
            this.mSwipeAdapter = swipeAdapter;
            this.mContext = context;
            if (omahaDialog == null) {
                omahaDialog = new OMAHADialog(MyDongDongHome.this, this);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Lets the SwipeAdapter see each row position before the row itself is built below.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);

            return getTypeHouseItemView(position, convertView, parent);

        }

        /**
         * Returns a new DeleteOperate on each call, with this adapter as its listener, so every
         * delete uses a fresh request object.
         */
        public DeleteOperate getDObj() {
            DeleteOperate mDeleteOperate = new DeleteOperate(MyDongDongHome.this, this);
            return mDeleteOperate;
        }

        /**
         * Row views are looked up once and kept in the ViewHolder tag; every listener is set again
         * on each bind because a recycled row may now show another item, and the final locals
         * capture this row's item.
         */
        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            final MyDongDongHomeTenant item = (MyDongDongHomeTenant) getItem(position);
            final House houseInfo = item.houseInfo;

            ViewHolder holder;
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.activity_dongdong_publish_house_list_item, parent, false);
                holder = new ViewHolder();
                holder.ivPic = (ImageView) findViewByID(convertView, R.id.iv_pic);
                holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                holder.price = (TextView) findViewByID(convertView, R.id.price);
                holder.features = (TextView) findViewByID(convertView, R.id.area);
                holder.m_house_status = (TextView) findViewByID(convertView, R.id.m_house_status);
                holder.tvUserJuan = (TextView) findViewByID(convertView, R.id.tvUserJuan);
                holder.ivDelete = (TextView) findViewByID(convertView, R.id.ivDelete);
                holder.tvCall = (TextView) findViewByID(convertView, R.id.tvCall);
                holder.linearItem = (LinearLayout) findViewByID(convertView, R.id.linearItem);
                holder.tvType = (TextView) findViewByID(convertView, R.id.tvType);
                holder.tvIsYongJin = (TextView) findViewByID(convertView, R.id.tvIsYongJin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The use-juan button shows only when the header's juan is unused and this house has
            // houseHasUse of 0.
            if (mIsUsedJuan) {
                holder.tvUserJuan.setVisibility(View.GONE);
            } else {
                if (item.houseHasUse > 0) {
                    //已使用抵用卷
                    holder.tvUserJuan.setVisibility(View.GONE);
                } else {
                    holder.tvUserJuan.setVisibility(View.VISIBLE);
                }
            }

            holder.tvUserJuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show comes before getHouseId; this works because mHouseId is read only when
                    // the dialog's OK button is tapped.
                    omahaDialog.show();
                    omahaDialog.getHouseId(houseInfo.houseId);
                }
            });

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Kept in a field so the confirm click can dismiss it; the delete sends the
                    // record's id, not its house id.
                    dialog = new SimpleTextDialog(MyDongDongHome.this, "确定删除", "确定删除会员房源查看记录吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            User user = mData.getUserData().getLoginUser(false);
                            DeleteOperate dele = DataAdapter.this.getDObj();
                            dele.load(user.userId, item.id);

                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });

            holder.tvCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The helper asks for confirmation before dialling the house's mobile number.
                    CallPhoneUtil.callPhone(MyDongDongHome.this, "确定电话联系房东吗?", houseInfo.mobile);

                }
            });

            holder.linearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail preview with the item's houseId and true.
                    HouseDetailPreviewActivity.open(MyDongDongHome.this, item.houseId + "", true);
                }
            });

            // Prices are rounded to whole units, e.g. "2500.6" shows "2501元/月"; a null or
            // non-numeric price throws and leaves the text empty.
            float price = 0;
            try {
                price = Float.valueOf(houseInfo.quotedPrice);
                String price1 = String.format("%.0f", price);
                holder.price.setText(price1 + "元/月");
            } catch (Exception e) {
                holder.price.setText("");
            }


            holder.tip1.setText(houseInfo.title);

            ImageLoader.display(houseInfo.pictureUrl, holder.ivPic);
            holder.features.setText(HouseUtil.getTip12(houseInfo));
            holder.tvType.setText(houseInfo.getRentTypeStr());
            // A used house shows the used label and hides the use-juan button again; otherwise the
            // row shows the viewing time from createTime.
            if (item.houseHasUse > 0) {
                holder.m_house_status.setText("已使用租房券");
                holder.tvUserJuan.setVisibility(View.GONE);
            } else {
                String time = DateUtil.getYyyyMmDdHm(new Date(item.createTime));
                holder.m_house_status.setText("查看房源时间:" + time);
            }

            return convertView;
        }

        /**
         * Reloads the whole screen after a delete whether it succeeded or failed.
         */
        @Override
        public void onListenerShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom respFrom) {
            MyDongDongHome.this.loadData();
        }


        class ViewHolder {
            ImageView ivPic;// 楼盘图片
            TextView tip1;// 楼盘名称
            TextView price;// 价格
            TextView features;//楼盘信息
            TextView m_house_status;
            TextView tvUserJuan;// 使用卷
            TextView ivDelete; //删除图
            TextView tvCall;//电话拨号
            LinearLayout linearItem;
            TextView tvType;//住宅按整租还是合租显示
            TextView tvIsYongJin;//是否加入了佣金
        }


    }

    /**
     * Single-use order request shown under a blocking progress dialog; mIsLoading and
     * mIsLoadSuccess guard against overlapping or repeated runs of one instance.
     */
    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {

        private WeakReference<MyDongDongHome> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;


        private MainData mainData = (MainData) MainData.getInstance();

        public GetOrderLoader(MyDongDongHome activity) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<MyDongDongHome>(activity);
        }

        private MyDongDongHome getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while a load is running throws; after a successful end it returns
         * silently; after a failed end it may run again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else {
                    if (mIsLoadSuccess) {
                        return;
                    }
                    mIsLoading = true;
                }
            }

            load();
        }

        /**
         * Must follow exactly one execute: it records the outcome and clears the dialog references
         * under the lock, then dismisses the dialog outside it; a call with no load running
         * throws.
         */
        private void notifyLoadEnd(boolean success) {
            FreeDialog dlg;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = success;
                    mIsLoading = false;

                    dlg = mDialog;
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }

            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }

        private void load() {
            // The dialog's onCreate, which runs when it is shown, finds its views, keeps weak
            // references to them and starts the request, so startAssestApi always has the retry
            // button to hide.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("提示");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    GetOrderLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    GetOrderLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GetOrderLoader.this.startAssestApi();
                        }
                    });

                    GetOrderLoader.this.startAssestApi();
                }
            };
            // Back and outside taps cannot close it; the cancel button calls cancel, which reaches
            // the OnCancelListener and ends the load as failed.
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

        /**
         * Hides retry before each attempt and sends the user id with the type
         * HouseUtil.getHouseType returns for mHomeType.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                DongDongUserPayOrderNoApi api = new DongDongUserPayOrderNoApi(activity);
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                String type = HouseUtil.getHouseType(mActivityRef.get().mHomeType);
                api.setType(type);
                api.execute(this);
            }
        }

        /**
         * Also reports false after notifyLoadEnd has cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            MyDongDongHome activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result,
                                 Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open and shows retry, so the load does not end; any
            // other outcome ends it below.
            boolean isNetworkError = ExceptionUtil.isNetworkException(e);
            if (isNetworkError) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView dialogText = mDialogText.get();
                    View dialogBtnRetry = mDialogBtnRetry.get();
                    if (dialogText != null && dialogBtnRetry != null) {
                        dialogText.setText("网络错误\n解决问题后点击重试");
                        dialogBtnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {

                MyDongDongHome activity = getSupportActivity();
                if (activity != null) {

                    // Status 0 with a result opens PaymentActivity with the order number under
                    // REQUEST_CODE_PAY; -8 shows a toast saying the user is already a member;
                    // anything else shows a failure toast.
                    if (result != null && result.getStatusCode() == 0) {

                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();

                        if (entity != null && entity.result != null) {

                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", result.getEntity().result.orderNo);
                            intent.putExtra("extra_payment_price_num", 500);
                            intent.putExtra("extra_payment_price_info", "加入租房会员");
                            activity.startActivityForResult(intent, REQUEST_CODE_PAY);
                        }

                    } else if (result != null && result.getStatusCode() == -8) {
                        //已经是动动家会员
                        Toast.makeText(activity, "操作失败,您已经是租房会员！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }

                    // Success here means no exception, so a non-zero status without an exception
                    // still counts as success for this instance.
                    notifyLoadEnd(e == null);
                }
            }
        }

    }

    /**
     * Shows the refund breakdown and, on confirm, sends the drawback request through its own
     * Drawback, which dismisses this dialog when the result arrives.
     */
    private class ApplicationForDrawbackDialog extends FreeDialog implements Drawback.OnItemListenerBackMoney {

        private Drawback mDrawback;

        public ApplicationForDrawbackDialog(Context context) {
            super(context, R.layout.dialog_application_for_drawback, 0);
            if (mDrawback == null) {

                mDrawback = new Drawback(MyDongDongHome.this, this);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            TextView tvMessage = (TextView) findViewByID(R.id.tvMessage);
            // Refund is 20 per remaining view; e.g. type 2 with 10 remaining gives totalPrice 500,
            // refund 200, used 25-10=15 views costing 300, and the text ends "500-300=200元".
            int totalBackMoney = 20 * mExtInteger;

            int useMoney = MyDongDongHome.this.totalPrice - totalBackMoney;
            int usedCount = MyDongDongHome.this.totlaCount - mExtInteger;
            tvMessage.setText("尊敬的客户，您的退款金额为" + totalBackMoney + "元，我们将会把退款打入您的账户余额。\n加入租房会员：" + MyDongDongHome.this.totalPrice + "元  \n查看房源：20元/套*" + usedCount + "套=" + usedCount * 20 + "元  \n剩余：" + MyDongDongHome.this.totalPrice + "-" + useMoney + "=" + totalBackMoney + "元");

            findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    User user = mData.getUserData().getLoginUser(false);
                    // Passes this dialog along so Drawback can dismiss it in onShowEnd.
                    mDrawback.load(user.userId, ApplicationForDrawbackDialog.this);
                }
            });
        }


        @Override
        public void onShowEndBackMoney(ApiResponse<SimpleResult> result,
                                       Exception e, SocketApiResponse.SARespFrom from) {
            // Reloads the screen after the drawback result whatever its outcome, so the header
            // reflects the new counts.
            MyDongDongHome.this.loadData();
        }

    }

    /**
     * Sends the drawback request; both the activity and the result listener are held weakly.
     */
    private static class Drawback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {

        MyDongDongHomeDrawbackApi api = null;
        private WeakReference<SupportActivity> mActivityRef;
        private boolean mHasExecute;
        private WeakReference<OnItemListenerBackMoney> mOnItemListenerBackMoneyRef;
        ApplicationForDrawbackDialog applicationDialog;

        public Drawback(SupportActivity activity, OnItemListenerBackMoney onItemListenerBackMoney) {
            setFlagShow(7);
            if (mActivityRef == null) {
                this.mActivityRef = new WeakReference<SupportActivity>(activity);
            }

            mOnItemListenerBackMoneyRef = new WeakReference<OnItemListenerBackMoney>(onItemListenerBackMoney);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mActivityRef.get() != null;
        }


        /**
         * Reuses one api object per Drawback and sends mHomeType unchanged, e.g. 2 as "2", unlike
         * the list request which sends 1.
         */
        public void load(String userId, ApplicationForDrawbackDialog applicationForDrawbackDialog) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            if (api == null) {
                api = new MyDongDongHomeDrawbackApi(this);
            }
            api.setUserId(userId);

            api.setPropertyType(((MyDongDongHome) mActivityRef.get()).mHomeType + "");
            api.execute(this);
            applicationDialog = applicationForDrawbackDialog;
        }


        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response,
                                     Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response,
                                      ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            // The confirm dialog is closed on every outcome before the listener, if still
            // reachable, is told the result.
            applicationDialog.dismiss();

            if (mOnItemListenerBackMoneyRef.get() != null) {
                mOnItemListenerBackMoneyRef.get().onShowEndBackMoney(result, e, from);
            }

        }

        public interface OnItemListenerBackMoney {
            public void onShowEndBackMoney(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from);

        }

    }

    /**
     * Sends one delete request for a viewing record and reports the result to the adapter, which
     * is held weakly.
     */
    private static class DeleteOperate extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {

        MyDongDongHomeDeleteRecordApi api = null;
        private WeakReference<SupportActivity> mActivityRef;
        private boolean mHasExecute;
        private WeakReference<OnItemDeleteListener> onItemDeleteListenerRef;

        public DeleteOperate(SupportActivity activity, OnItemDeleteListener onItemListenrer) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<SupportActivity>(activity);

            onItemDeleteListenerRef = new WeakReference<OnItemDeleteListener>(onItemListenrer);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mActivityRef.get() != null;
        }


        /**
         * Sends the logged-in user's id and the record id from the row.
         */
        public void load(String userId, String id) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }

            if (api == null) {
                api = new MyDongDongHomeDeleteRecordApi(this);
            }
            api.setUserId(userId);
            api.setId(id);
            api.execute(this);
        }


        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response,
                                     Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response,
                                      ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Forwards the result only if the listener has not been collected.
            if (onItemDeleteListenerRef.get() != null) {
                onItemDeleteListenerRef.get().onListenerShowEnd(result, e, from);
            }
        }

        public interface OnItemDeleteListener {
            public void onListenerShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from);
        }

    }

    /**
     * Confirmation before using a juan on a house; its message names 2000 for home types 4 and 5
     * and 1000 for the others.
     */
    private class OMAHADialog extends FreeDialog {


        private DataAdapter mDataAdapter;
        private String mHouseId;


        public OMAHADialog(Context context, DataAdapter datagAdapter) {
            super(context, R.layout.dialog_use_juan, 0);
            mDataAdapter = datagAdapter;
        }

        /**
         * Stores the house id that the OK button hands to UseJuanLoader.
         */
        public void getHouseId(String houseId) {
            mHouseId = houseId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView message = (TextView) findViewByID(R.id.message);

            if(mHomeType == 4 || mHomeType == 5){
                message.setText("使用租房券将把2000元房租支付到房东账户上，确定使用？");
            }else{
                message.setText("使用租房券将把1000元房租支付到房东账户上，确定使用？");
            }

            findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the confirmation first, then starts a new loader with its own
                    // progress dialog.
                    dismiss();
                    new UseJuanLoader(MyDongDongHome.this, mHouseId).execute();
                }
            });
        }

    }

    /**
     * Same single-use progress-dialog lifecycle as GetOrderLoader, but sends the juan-use request
     * for one house.
     */
    private static class UseJuanLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {

        private WeakReference<MyDongDongHome> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String mHouseId;

        private MainData mainData = (MainData) MainData.getInstance();

        public UseJuanLoader(MyDongDongHome activity, String houseId) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<MyDongDongHome>(activity);
            this.mHouseId = houseId;
        }

        private MyDongDongHome getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while loading throws; after a successful end it returns without a new
         * request.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else {
                    if (mIsLoadSuccess) {
                        return;
                    }
                    mIsLoading = true;
                }
            }

            load();
        }

        /**
         * Ends the load once: stores the outcome, clears the dialog references under the lock and
         * dismisses the dialog outside it; a call with no load running throws.
         */
        private void notifyLoadEnd(boolean success) {
            FreeDialog dlg;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = success;
                    mIsLoading = false;

                    dlg = mDialog;
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }

            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }

        private void load() {
            // The request starts from the dialog's onCreate, so it is sent only once the progress
            // dialog is shown and its retry button is known.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("提示");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    UseJuanLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    UseJuanLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UseJuanLoader.this.startAssestApi();
                        }
                    });

                    UseJuanLoader.this.startAssestApi();
                }
            };
            // Only the cancel button can close it, through cancel and the OnCancelListener, which
            // ends the load as failed.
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

        /**
         * Hides retry before each attempt and sends the logged-in user's id with the chosen house
         * id.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                MyDongDongHomeUserJuanApi api = new MyDongDongHomeUserJuanApi(this);
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api.setHouseId(mHouseId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            MyDongDongHome activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result,
                                 Exception e, SocketApiResponse.SARespFrom from) {
            // A network error leaves the dialog open with retry visible; any other outcome reloads
            // or toasts and then ends the load.
            boolean isNetworkError = ExceptionUtil.isNetworkException(e);
            if (isNetworkError) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView dialogText = mDialogText.get();
                    View dialogBtnRetry = mDialogBtnRetry.get();
                    if (dialogText != null && dialogBtnRetry != null) {
                        dialogText.setText("网络错误\n解决问题后点击重试");
                        dialogBtnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                MyDongDongHome activity = getSupportActivity();
                if (activity != null) {
                    // Status 0 reloads the screen so the row and header show the used juan; -8
                    // shows a toast saying the house is off the market or already rented; anything
                    // else shows a failure toast.
                    if (result != null && result.getStatusCode() == 0) {
                        activity.loadData();

                    } else if (result != null && result.getStatusCode() == -8) {
                        Toast.makeText(activity, "交易失败！\n 尊敬的客户，您申请使用500抵1000租房现金券的房源，已经下架或者出租成功。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }

                    // Counts as success whenever no exception came back, whatever the status code.
                    notifyLoadEnd(e == null);
                }
            }
        }
    }

}
