/*
 * Shows a paged list of rent offers fetched with OneRentIngApi, filtered by city, rent type and
 * room type, with pull-to-refresh and scroll-to-load-more. The shared state is mPage plus the
 * values stored in the FilterDialog: every request reads them, refresh and filter confirmation
 * reset mPage to 1, load-more raises it, and a failed later page lowers it again. Each row opens a
 * detail screen or a JoinAtOnceDialog where a share count is chosen. Confirming the count runs
 * GetOrderLoader, which fetches an order number under a blocking dialog and then starts
 * PaymentActivity for a result. Callbacks hold the fragment or activity only weakly, so a response
 * that arrives after the screen is gone is dropped.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneRentIngApi;
import com.quavozo.app.api.impl.UserOneMoneyRentHousePayOrderNoApi;
import com.quavozo.app.api.impl.entity.OneRentInfo;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.HeaderGridView;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioButton;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * List screen whose paging, filter and payment flows are coordinated through the fields below.
 */
public class OneRentIngFragment extends SupportFragment {

    /**
     * Rows per request; also the divisor onUICallback uses to turn the server's total count into a
     * page count.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request code given to startActivityForResult when GetOrderLoader opens PaymentActivity; it
     * is public so other classes can compare against it.
     */
    public static final int CODE_ONE_RENT = 1003;

    /**
     * 1-based number of the page most recently requested; it is read by loadData and set by
     * refresh, load-more, filter confirmation and failure rollback.
     */
    private int mPage = 1;
    /**
     * App-wide singleton that supplies the selected city and the login state.
     */
    private MainData mData= (MainData) MainData.getInstance();
    private SwipeRefreshLayout mSwipFreshLayout;
    private HeaderGridView mGridView;
    private LoadingLayout mLoadingLayout;
    private OneRentIngAdapter mAdapter;
    /**
     * Tracks the load-more state through setMoreLoading and setHasMore; the ListView is given
     * mAdapter itself, and OneRentIngAdapter.getView calls getViewSwipe for each row.
     */
    private SwipeAdapter<Adapter> mSwipeAdapter;
    /**
     * Created lazily by filter(); until then each filter value counts as 0 and the app's selected
     * city is used.
     */
    private FilterDialog filterDialog;
    private ListView mListView ;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_one_rent_ing, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only resets paging and wires the views; the first request is sent by onResume, which
        // runs after this.
        mPage = 1;
        // Clears filter values held by an existing dialog, so a rebuilt view starts unfiltered; on
        // the first creation the dialog is still null and nothing happens.
        initTitle();
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded from the first page on every resume with the current filters,
        // including after returning from the payment screen.
        mPage = 1;
        loadData();
    }

    /**
     * Resets the committed filter values without touching the dialog's widgets, which are
     * re-synced the next time the dialog is shown.
     */
    private void initTitle() {
        if (filterDialog != null) {
            filterDialog.clearStatus();
        }
    }

    /**
     * Opens the filter only while the fragment has an activity; one dialog instance is reused, so
     * confirmed choices persist between openings until cleared.
     */
    public void filter() {
        if (getSupportActivity() != null) {
            if(filterDialog == null) {
                filterDialog = new FilterDialog(getSupportActivity());
            }
            filterDialog.show();
        }
    }

    /**
     * Takes the committed rent and room types, or 0 for each when no dialog exists yet, and
     * requests page mPage with them.
     */
    private void loadData() {
        int rentType = 0;
        int roomType = 0;
        if (filterDialog != null) {
            rentType = filterDialog.getRentType();
            roomType = filterDialog.getRoomType();
        }
        loadData(rentType, roomType);
    }

    /**
     * Sends one page request. mAdapter must already exist, so this may only run after initView.
     */
    private void loadData(int rentType, int roomType) {

        // The full-screen loading state is shown only for a first page with no rows, so a refresh
        // over existing rows keeps them visible.
        if (mPage == 1 && mAdapter.isEmpty()) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        OneRentIngApi api = new OneRentIngApi(this, true);
        // A city chosen in the filter is sent by its id; none chosen (0) means the app's city.
        api.setCityId(filterDialog != null && filterDialog.getCityId() > 0 ? String.valueOf(filterDialog.getCityId()) : mData.getCitySelectedId());
        api.setRentType(rentType);
        api.setRoomType(roomType);
        api.setPage(mPage);
        api.setPageSize(PAGE_SIZE);
        // The callback holds the fragment weakly and routes the outcome to onUICallback or
        // onUIFailed.
        api.execute(new DataUICallback(this));
    }

    /**
     * Applies one page of results: clears the loading indicators, replaces or appends rows, and
     * decides from the total count whether more pages exist.
     */
    private void onUICallback(PageList<OneRentInfo> result) {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        mSwipFreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        ArrayList<OneRentInfo> list = result.list;
        int maxPage;
        // Page 1 replaces the current rows and later pages append to them, so a refresh never
        // duplicates rows.
        if (mPage == 1) {
            mAdapter.clear();
            if(EmptyUtil.isEmpty(list)){
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            }
        }
        // The total arrives as a string, and a non-numeric value throws NumberFormatException
        // here. The page count rounds up: sum "45" gives 45 % 20 = 5, so maxPage = 2 + 1 = 3,
        // while sum "40" gives exactly 2.
        int sumInt = Integer.parseInt(result.sum);
        if (sumInt % PAGE_SIZE == 0) {
            maxPage = sumInt / PAGE_SIZE;
        } else {
            maxPage = sumInt / PAGE_SIZE + 1;
        }
        // With maxPage 3, pages 1 and 2 leave load-more enabled and page 3 turns it off.
        mSwipeAdapter.setHasMore(mPage < maxPage);
        mAdapter.addAll(list);
    }

    /**
     * Keeps the rows on screen when some exist and shows the failure state only when the list is
     * empty. For a later page it rolls mPage back, so a failed load from page 2 to 3 returns mPage
     * to 2 and the next load-more asks for page 3 again.
     */
    private void onUIFailed() {
        mLoadingLayout.setLoadingStatus(mAdapter.isEmpty() ? LoadingLayout.Status.loading_failed : LoadingLayout.Status.loading_success);
        mSwipFreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        if (mPage > 1) {
            mPage--;
        }
    }

    /**
     * Looks up the views, adds a header row, connects both adapters and the refresh and load-more
     * listeners, and wires the buy-in button.
     */
    private void initView(View view) {
        mSwipFreshLayout = (SwipeRefreshLayout) findViewByID(view,R.id.swipeRefresh);
        mGridView = (HeaderGridView) findViewByID(view,R.id.gridView);
        mListView = (ListView) findViewByID( R.id.listView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setEmptyInfo(getString(R.string.not_find_house));
        // The header row opens OneMoneyHouseRegularActivity when tapped and shows the app's
        // selected city.
        View head_view = LayoutInflater.from(getSupportActivity()).inflate(R.layout.one_rent_head,null);
        head_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneMoneyHouseRegularActivity.open(getSupportActivity(),0,false,0L,"",0);
            }
        });
        TextView city = findViewByID(head_view, R.id.hint);
        city.setVisibility(View.VISIBLE);
        // Set once from the app-wide city, so a city picked in the filter does not change this
        // label.
        city.setText(getString(R.string.city_rent, mData.getCitySelected()));
        // Added before setAdapter, which older Android versions require for header views.
        mListView.addHeaderView(head_view);
        mAdapter = new OneRentIngAdapter(getSupportActivity());
        // The swipe adapter wraps mAdapter only to track load-more state; the ListView is given
        // mAdapter directly on the next lines.
        mSwipeAdapter = new SwipeAdapter<>();
        mSwipeAdapter.setAdapter(mAdapter);
        mListView.setAdapter(mAdapter);
        mSwipFreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());

        findViewByID(R.id.btn_onemoney_buyin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a logged-in user it calls getLoginUser(true) instead of opening
                // UserOneMoneyHouseActivity.
                if (!mData.getUserData().isUserLogin()) {
                    mData.getUserData().getLoginUser(true);
                }else {
                    UserOneMoneyHouseActivity.open(getActivity());
                }
            }
        });

    }

    /**
     * 获取支付订单号并打开支付页面
     */
    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        /**
         * Weak, so a pending request does not keep the activity alive; every use checks for null.
         */
        private WeakReference<SupportActivity> mActivityRef;
        private MainData mainData = (MainData) MainData.getInstance();
        /**
         * The progress dialog for the current load; it is non-null only between load() and
         * notifyLoadEnd, and isAvailable depends on it.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        /**
         * Together with mIsLoadSuccess this forms a small state machine: idle, loading, then idle
         * with a success flag. All changes to it happen under the object's lock.
         */
        private boolean mIsLoading;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        /**
         * The chosen share count, kept as the text the user entered, and sent as the order amount.
         */
        private final String mAmount;
        private OneRentInfo mInfo;
        private OnGetPayOrderNoListener mOnGetPayOrderNoListener;

        public GetOrderLoader(SupportActivity supportActivity, OneRentInfo info, String amount,OnGetPayOrderNoListener onGetPayOrderNoListener) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mInfo = info;
            mAmount = amount;
            mOnGetPayOrderNoListener = onGetPayOrderNoListener;
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Starts the request at most once at a time. A second call while loading throws
         * IllegalAccessError, a call after a successful load returns without doing anything, and a
         * call after a failed or cancelled load starts again. The flag is checked and set under
         * the lock, while the dialog work runs outside it.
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
         * Ends the running load: throws IllegalStateException if none is running, records the
         * outcome, and detaches the dialog and its view references under the lock. The dismissal
         * happens outside the lock. After this, isAvailable returns false.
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
            // mDialog was set by load(), so this assumes execute reached load before the load
            // ends.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Builds and shows a non-cancelable progress dialog. The request is sent from the dialog's
         * onCreate, so nothing is requested until show() creates it.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // Kept weakly so onShowEnd can switch the dialog to its retry state while the
                    // views still exist.
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel fires the OnCancelListener below even though the
                            // dialog is not cancelable by back press, so this ends the load as
                            // failed.
                            cancel();
                        }
                    });

                    // The retry button stays hidden until a network error; pressing it resends the
                    // same request.
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    // First attempt, made once the dialog's views exist.
                    startAssestApi();
                }
            };
            // The back key and outside touches cannot close the dialog, so the only ways out are
            // the cancel button or a response that is not a network error.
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
         * Hides the retry button, then sends one order-number request with the offer's period and
         * house, the amount, the app city and the user. If the activity is gone, nothing is sent
         * and the dialog stays open.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            if (activity != null) {

                UserOneMoneyRentHousePayOrderNoApi api = new UserOneMoneyRentHousePayOrderNoApi(activity);
                api.setBatchNum(mInfo.periodId);
                api.setAmount(mAmount);
                api.setCityId(mainData.getCitySelectedId());
                api.setCityName(mainData.getCitySelected());
                api.setHouseId(String.valueOf(mInfo.houseId));
                // Assumes a logged-in user, which the dialog's OK button checks with
                // getLoginUser(true) before creating this loader.
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api.execute(this);
            }
        }

        /**
         * Reports true only while the activity is alive and a load's dialog exists.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * On a network error the dialog stays open in its retry state and the load is not ended,
         * so retry or cancel must follow. Any other outcome shows the payment screen or an error
         * toast and then ends the load, provided the activity still exists.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView textView = mDialogText.get();
                    View btnRetry = mDialogBtnRetry.get();
                    if (textView != null && btnRetry != null) {
                        textView.setText("网络错误\n解决问题后点击重试");
                        btnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                SupportActivity activity = getSupportActivity();
                if (activity != null) {
                    // Status code 0 with a non-null result is the only path that reaches payment;
                    // the listener receives the order number before PaymentActivity starts.
                    if (result!=null&&result.getStatusCode() == 0) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            SimpleOrderNoResult resultInfo = entity.result;
                            String orderNo = resultInfo.orderNo;
                            String price = resultInfo.price;
                            if (mOnGetPayOrderNoListener!=null) {
                                mOnGetPayOrderNoListener.onGetPayOrderNo(orderNo);
                            }
                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", orderNo);
                            intent.putExtra("extra_payment_price_info", activity.getString(R.string.one_rent));
                            // The server's price string is passed as an int extra, so a
                            // non-integer price throws NumberFormatException here.
                            intent.putExtra("extra_payment_price_num", Integer.parseInt(price));
                            intent.putExtra("extra_pay_type_one_yuan_rent_house", "extra_pay_type_one_yuan_rent_house");
                            activity.startActivityForResult(intent,CODE_ONE_RENT);
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success here means no exception was raised, so a response with a nonzero
                    // status and no exception is also recorded in mIsLoadSuccess as success.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * Passes page results to the fragment through a weak reference. A non-OK response calls
     * onUIFailed, while an OK response with a missing or empty result calls neither handler.
     */
    private static class DataUICallback extends ApiRequestSocketUiCallback.UiCallback<PageList<OneRentInfo>> {

        private final WeakObject<OneRentIngFragment> mRef;

        public DataUICallback(OneRentIngFragment fragment) {
            mRef = WeakObject.create(fragment);
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<OneRentInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (result != null && result.isOk()) {
                ApiResponse.Entity<PageList<OneRentInfo>> entity = result.getEntity();
                if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                    if (mRef != null && mRef.get() != null) {
                        mRef.get().onUICallback(entity.result);
                    }
                }
            } else if (mRef != null && mRef.get() != null) {
                mRef.get().onUIFailed();
            }
        }
    }



    /**
     * Caches the views of one row of layout_one_rent_ing_item, which updateHolder(ViewHolderNew,
     * ...) fills.
     */
    private static class ViewHolderNew {
        /**
         * 最上面的标签
         */
        public TextView cityName_tv;
        /**
         * 小区名
         */
        public TextView area_tv;
        /**
         * 图片
         **/
        public ImageView pic_iv;
        /**
         * 整租还是单间
         */
        public ImageView rent_type_iv;
        /**
         * 标题
         */
        public TextView title_tv;
        /**
         * 市场价
         */
        public TextView price_tv;
        /**
         * 共需
         */
        public TextView all_need_tv;
        /**
         * 进度条
         **/
        public ProgressBar progressBar;
        /**
         * 已借入
         */
        public TextView has_join_tv;
        /**
         * 剩余
         */
        public TextView remain_need_tv;
        /**
         *  立即借入
         */
        public TextView join_at_once;

        /**
         * Tapping this area opens the offer's detail screen.
         */
        public FrameLayout head_fl;

        /**
         * Builds a holder from a freshly inflated row; the caller stores it as the view's tag for
         * reuse.
         */
        public static ViewHolderNew getViewHolderNew(View view) {
            ViewHolderNew viewHolder = new ViewHolderNew();
            viewHolder.cityName_tv = findViewByID(view, R.id.cityName_tv);
            viewHolder.pic_iv = findViewByID(view, R.id.pic_iv);
            viewHolder.rent_type_iv = findViewByID(view, R.id.rent_type_iv);
            viewHolder.area_tv = findViewByID(view, R.id.area_tv);
            viewHolder.title_tv = findViewByID(view, R.id.title_tv);
            viewHolder.price_tv = findViewByID(view, R.id.price_tv);
            // Set once per inflated view, so the market price is always drawn struck through.
            viewHolder.price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.all_need_tv = findViewByID(view, R.id.all_need_tv);
            viewHolder.progressBar = findViewByID(view, R.id.progressBar);
            viewHolder.has_join_tv = findViewByID(view, R.id.has_join_tv);
            viewHolder.remain_need_tv = findViewByID(view, R.id.remain_need_tv);
            viewHolder.join_at_once = findViewByID(view, R.id.join_at_once);
            viewHolder.head_fl = findViewByID(view, R.id.head_fl);

            return viewHolder;
        }

    }

    /**
     * Caches the views of a second row layout, which updateHolder(ViewHolder, OneRentInfo) fills.
     */
    private static class ViewHolder {

        public TextView tag_tv;
        public ImageView house_iv;
        public TextView house_title_tv;
        public TextView house_area_tv;
        public TextView end_time;
        public TextView total_need_tv;
        public TextView remain_tv;
        public Button join_at_once_bt;
        public ProgressBar progressBar;
        public FrameLayout jump_detail_fl;
        public TextView have_join_tv;
        public TextView tag_rent_type;

        public static ViewHolder getViewHolder(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tag_tv = findViewByID(view, R.id.tag_tv);
            viewHolder.house_iv = findViewByID(view, R.id.house_iv);
            viewHolder.house_title_tv = findViewByID(view, R.id.house_title_tv);
            viewHolder.house_area_tv = findViewByID(view, R.id.house_area_tv);
            viewHolder.end_time = findViewByID(view, R.id.end_time);
            viewHolder.total_need_tv = findViewByID(view, R.id.total_need_tv);
            viewHolder.remain_tv = findViewByID(view, R.id.remain_tv);
            viewHolder.join_at_once_bt = findViewByID(view, R.id.join_at_once_bt);
            viewHolder.progressBar = findViewByID(view, R.id.progressBar);
            viewHolder.jump_detail_fl = findViewByID(view, R.id.jump_detail_fl);
            viewHolder.have_join_tv = findViewByID(view, R.id.have_join_tv);
            viewHolder.tag_rent_type = findViewByID(view, R.id.tag_rent_type);
            return viewHolder;
        }
    }


    /**
     * Inner class so getView can reach mSwipeAdapter and the fragment's updateHolder.
     */
    public class OneRentIngAdapter extends ArrayAdapterSupport<OneRentInfo> {
        private Context mContext;
        /**
         * Passed to updateHolder as type; the one-argument constructor leaves it at 0. The value 1
         * sends the order number to TenantMainActivity, and any other value sends it to
         * OneRentHomeActivity.
         */
        private int mType;

        public OneRentIngAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        public OneRentIngAdapter(Context context, int type) {
            super(context, 0);
            mType = type;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Called only for its side effects; the view it returns is ignored.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            OneRentInfo item = getItem(position);

            ViewHolderNew holder;
            // A recycled view whose class is RelativeLayout is replaced by a fresh row. Any other
            // recycled view is assumed to carry a ViewHolderNew tag.
            if (null == convertView||convertView instanceof RelativeLayout) {
                convertView  = LayoutInflater.from(mContext).inflate(R.layout.layout_one_rent_ing_item, null);
                holder = ViewHolderNew.getViewHolderNew(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderNew) convertView.getTag();
            }
            updateHolder(holder, item, mType);
            return convertView;
        }

    }


    /**
     * Fills one row from an offer and binds its join and detail click handlers anew on every bind,
     * so a recycled row acts on its current item.
     */
    private void updateHolder(ViewHolderNew holder, final OneRentInfo item, final int type) {
        holder.cityName_tv.setText(getSupportActivity().getString(R.string.one_rent_item_tag, OneMoneyUtil.getOneMoneyNumString(item.periodId), item.cityName));
        holder.area_tv.setText(item.districtName + item.businessName);
        ImageLoader.display(item.pictureUrl, holder.pic_iv);
        holder.title_tv.setText(OneMoneyUtil.getOneMoneyHouseNumString(item.periodId) + item.title);
        // Shows the total count as the struck-through market price, prefixed with the full-width
        // currency sign.
        holder.price_tv.setText("\uffe5" + String.valueOf(item.totalNum));
        holder.all_need_tv.setText(getString(R.string.total_need_count, item.totalNum));
        // Remaining equals total minus sold. For example, totalNum 100 and sailNum 35 show 65
        // remaining and a bar at 35 of 100.
        holder.remain_need_tv.setText(String.valueOf(item.totalNum - item.sailNum) + getString(R.string.remain_join_count));
        holder.has_join_tv.setText(item.sailNum + getString(R.string.has_join));
        holder.progressBar.setMax(item.totalNum);
        holder.progressBar.setProgress(item.sailNum);

        // Any rentType other than 2 gets the whole-rent icon.
        if (item.rentType == 2) {//单间
            holder.rent_type_iv.setImageResource(R.drawable.ic_sigle_room);
        } else {
            holder.rent_type_iv.setImageResource(R.drawable.ic_all_rent);
        }

        // 立即加入
        holder.join_at_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must be TenantMainActivity when type is 1 and
                // OneRentHomeActivity otherwise, or the cast in the listener throws
                // ClassCastException once an order number arrives.
                JoinAtOnceDialog joinDialog = new JoinAtOnceDialog(getSupportActivity(), item, new OnGetPayOrderNoListener() {

                    @Override
                    public void onGetPayOrderNo(String orderNo) {
                        // 首页参与的
                        if (type == 1) {
                            ((TenantMainActivity)getSupportActivity()).currentOrderId = orderNo;
                            ((TenantMainActivity)getSupportActivity()).currentPeriodId = item.periodId;
                        }else { // 我的一元住
                            ((OneRentHomeActivity)getSupportActivity()).currentOrderId = orderNo;
                            ((OneRentHomeActivity)getSupportActivity()).currentPeriodId = item.periodId;

                        }
                    }
                });
                joinDialog.show();
            }
        });
        // 跳转到一元住房详情
        holder.head_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // periodId is parsed as an int, so a non-numeric value throws
                // NumberFormatException on tap.
                OneMoneyRentHouseDetailActivity.open(getSupportActivity().getContext(),String.valueOf(item.houseId),Integer.parseInt(item.periodId));
            }
        });

    }

    /**
     * Fills a row of the second layout. The end time is formatted only when present, and the order
     * number always goes to OneRentHomeActivity.
     */
    private void updateHolder(ViewHolder holder, final OneRentInfo item) {
        holder.tag_tv.setText(getSupportActivity().getString(R.string.one_rent_item_tag, OneMoneyUtil.getOneMoneyNumString(item.periodId), item.cityName));
        holder.house_iv.setImageResource(R.drawable.default_loading);
        ImageLoader.display(item.pictureUrl, holder.house_iv);
        holder.house_title_tv.setText(item.title);
        holder.house_area_tv.setText(item.districtName + item.businessName);
        // A non-empty endTime is parsed with the Date(String) constructor; an empty one leaves the
        // date part of the label blank.
        holder.end_time.setText(getSupportActivity().getString(R.string.end_time, EmptyUtil.isEmpty(item.endTime) ? "" : DateUtil.format(new Date(item.endTime))));
        holder.have_join_tv.setText(String.valueOf(item.sailNum));
        holder.progressBar.setMax(item.totalNum);
        holder.progressBar.setProgress(item.sailNum);
        holder.total_need_tv.setText(getString(R.string.total_need_count, item.totalNum));
        holder.remain_tv.setText(String.valueOf(item.totalNum - item.sailNum));
        holder.join_at_once_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JoinAtOnceDialog joinDialog = new JoinAtOnceDialog(getSupportActivity(), item, new OnGetPayOrderNoListener() {

                    @Override
                    public void onGetPayOrderNo(String orderNo) {
                        ((OneRentHomeActivity)getSupportActivity()).currentOrderId = orderNo;
                        ((OneRentHomeActivity)getSupportActivity()).currentPeriodId = item.periodId;
                    }
                });
                joinDialog.show();
            }
        });

        holder.jump_detail_fl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OneMoneyRentHouseDetailActivity.open(getSupportActivity().getContext(),String.valueOf(item.houseId),Integer.parseInt(item.periodId));
            }
        });

        if (item.rentType == 2) {//单间
            holder.tag_rent_type.setText(getSupportActivity().getString(R.string.rent_type_2));
        } else {
            holder.tag_rent_type.setText(getSupportActivity().getString(R.string.rent_type_1));
        }

    }


    /**
     *
     *  立即领取窗口
     *
     */
    public static class JoinAtOnceDialog extends FreeDialog {

        /**
         * The offer being joined; its totalNum minus sailNum caps the share count.
         */
        private final OneRentInfo mInfo;
        private MainData mainData = (MainData) MainData.getInstance();
        private ImageView mSurplus_iv, mPlus_iv;// -
        private EditText mSelected_et;// 选择的得数量
        private TextView mTotal_tv, mTitle_tv, mProtocol_tv, mSelected_tv;// 应付的和标题
        private CheckBox mIsAgree_cb;// 是否同意协议
        /**
         * Used for strings, colours, toasts and as the owner of the order loader and payment
         * screen.
         */
        private SupportActivity mContext;

        private OnGetPayOrderNoListener mOnGetPayOrderNoListener;//获取订单号的监听事件

        /**
         * Without a listener, GetOrderLoader skips the callback and only opens the payment screen.
         */
        public JoinAtOnceDialog(SupportActivity context, OneRentInfo info) {
            super(context, R.layout.one_get_buy_dialog);
            mContext = context;
            this.mInfo = info;
        }

        public JoinAtOnceDialog(SupportActivity context, OneRentInfo info,OnGetPayOrderNoListener onGetPayOrderNoListener) {
            super(context, R.layout.one_get_buy_dialog);
            mContext = context;
            this.mInfo = info;
            mOnGetPayOrderNoListener = onGetPayOrderNoListener;
        }

        /**
         * Views are looked up first, because both setListener and initValue use them.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mTitle_tv = findViewByID(R.id.title);
            mSurplus_iv = findViewByID(R.id.surplus);
            mPlus_iv = findViewByID(R.id.plus);
            mSelected_et = findViewByID(R.id.selected_count_et);
            mTotal_tv = findViewByID(R.id.total_pay);
            mIsAgree_cb = findViewByID(R.id.checkBox);
            mProtocol_tv = findViewByID(R.id.agreeText);
            mSelected_tv = findViewByID(R.id.select_count_tv);

            setListener();
            initValue();
        }

        private void initValue() {
            mTitle_tv.setText(mContext.getString(R.string.No, OneMoneyUtil.getOneMoneyNumString(mInfo.periodId)) + mInfo.title);
            mSelected_tv.setText(mContext.getString(R.string.select_join_count));
            mProtocol_tv.setText(mContext.getString(R.string.one_rent_protocol));
            // The total starts at the figure for 10, whatever text the layout puts in the count
            // field.
            setGreenPay(10, mTotal_tv);
        }

        /**
         * Wires the minus, plus, cancel and OK controls and a watcher that keeps the count within
         * the remaining shares.
         */
        private void setListener() {
            mProtocol_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // -
            mSurplus_iv.setOnClickListener(new View.OnClickListener() {

                // Decrements only above 1, so the count never drops below 1 this way. Empty text
                // counts as 0 and changes nothing; for example, 3 becomes 2 and the total is
                // recomputed.
                @Override
                public void onClick(View v) {
                    String numStr = mSelected_et.getText().toString();
                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        if (num > 1) {
                            mSelected_et.setText(String.valueOf(--num));
                            setGreenPay(num, mTotal_tv);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // +
            mPlus_iv.setOnClickListener(new View.OnClickListener() {

                // Always increments the text, but recomputes the total only within the remaining
                // shares. With 5 remaining, 5 becomes 6, and the watcher then resets the text to
                // 5, shows a toast and recomputes the total for 5.
                @Override
                public void onClick(View v) {
                    String numStr = mSelected_et.getText().toString();
                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        mSelected_et.setText(String.valueOf(++num));
                        if (num <= mInfo.totalNum - mInfo.sailNum) {
                            setGreenPay(num, mTotal_tv);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

                // Checks run in order: a positive count, the agreement box, then login. A failed
                // check leaves the dialog open, while a started loader or a caught exception
                // closes it.
                @Override
                public void onClick(View v) {
                    String numStr = mSelected_et.getText().toString();
                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        if (num <= 0) {
                            ToastUtil.showShort(mContext.getString(R.string.please_input_right_num));
                            return;
                        }
                        if (!mIsAgree_cb.isChecked()) {
                            ToastUtil.showShort(mContext.getString(R.string.one_get_protocol));
                            return;
                        }
                        // When no user is logged in, getLoginUser(true) may return null; the
                        // dialog then stays open without a request.
                        User loginUser = mainData.getUserData().getLoginUser(true);
                        if (loginUser == null) {
                            return;
                        }
                        new GetOrderLoader(mContext, mInfo, numStr,mOnGetPayOrderNoListener).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });
            mSelected_et.addTextChangedListener(new TextWatcher() {

                public String temp;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String s1 = s.toString();
                        if (EmptyUtil.isEmpty(s1)) {
                            s1 = "0";
                        }
                        int i = Integer.parseInt(s1);
                        if (i > mInfo.totalNum - mInfo.sailNum) {
                            mSelected_et.setText(String.valueOf(mInfo.totalNum - mInfo.sailNum));
                            ToastUtil.showShort(mContext.getString(R.string.not_buy_more));
                        } else {
                            // A leading zero is removed by rewriting the number, and a plain 0
                            // becomes 1 while shares remain, so the field never holds 0 or a padded
                            // value then.
                            if (start == 0 && s.charAt(0) == '0' && (i > 0 || mInfo.totalNum - mInfo.sailNum > 0)) {
                                if (i == 0) {
                                    i = 1;
                                }
                                mSelected_et.setText(String.valueOf(i));

                            } else {
                                setGreenPay(i, mTotal_tv);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    temp = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         * Formats the should_pay text with num and colours it from offset 5 up to the last two
         * characters. That end must not fall before 5, so the formatted text needs at least 7
         * characters or setSpan throws.
         */
        private void setGreenPay(int num, TextView total_tv) {
            SpannableString totalStr = new SpannableString(mContext.getString(R.string.should_pay, num));
            totalStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_45B035)), 5,
                    totalStr.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            total_tv.setText(totalStr);
        }

    }

    /**
     * Pull-to-refresh clears the committed filter values and reloads page 1, so the list returns
     * to the app's city with no rent or room filter.
     */
    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener{


        @Override
        public void onDrag(float diff, float max) {
        }

        @Override
        public void onRefresh() {
            mPage = 1;
            if (filterDialog != null) {
                filterDialog.clearStatus();
            }
            loadData();
        }

        @Override
        public void onDragCancelled() {

        }
    }

    /**
     * Raises mPage before the request; onUIFailed lowers it again if that page fails.
     */
    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            mPage++;
            loadData();
        }
    }

    /**
     * Receives the server's order number just before PaymentActivity is started.
     */
    public interface OnGetPayOrderNoListener {
        void onGetPayOrderNo(String orderNo);
    }

    /**
     * Inner class so its OK button can reset the fragment's mPage and call loadData. It keeps
     * committed values apart from its widgets, which are copied into those values only on OK.
     */
    public class FilterDialog extends FreeDialog {

        public FilterDialog(Context context) {
            super(context, R.layout.dialog_filter_layout);
        }


        /**
         * 0 means no city chosen; loadData then falls back to the app's selected city.
         */
        private int cityId;
        private int rentType;
        private int roomType;
        private View mOk;
        private ValueRadioButton room_0;
        private ValueRadioButton room_1;
        private ValueRadioButton room_2;
        private ValueRadioButton room_3;
        private ValueRadioButton room_4;
        private ValueRadioGroup mRentCity;
        private ValueRadioGroup mRentType;

        /**
         * An Android dialog runs onCreate inside its first show(), so super.show() must come first
         * for the views to exist before initDefaultValue writes to them.
         */
        @Override
        public void show() {
            super.show();
            initDefaultValue();
        }

        /**
         * Resets only the committed values; the widgets pick them up at the next show().
         */
        public void clearStatus() {
            cityId = 0;
            roomType = 0;
            rentType = 0;
        }

        public int getCityId() {
            return cityId;
        }

        public int getRentType() {
            return rentType;
        }

        public int getRoomType() {
            return roomType;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            findView();
            setListener();
        }

        private void findView() {
            mRentCity = findViewByID(R.id.rent_city);
            mRentType = findViewByID(R.id.rent_type);
            room_0 = findViewByID(R.id.room_0);
            room_1 = findViewByID(R.id.room_1);
            room_2 = findViewByID(R.id.room_2);
            room_3 = findViewByID(R.id.room_3);
            room_4 = findViewByID(R.id.room_4);
            mOk = findViewByID(R.id.btnOk);
        }

        /**
         * Restores the widgets from the committed values, so changes left unconfirmed are
         * discarded on reopen. A roomType outside 0 to 4 checks no button.
         */
        private void initDefaultValue() {
            mRentCity.setValue(cityId);
            mRentType.setValue(rentType);
            switch (roomType) {
                case 0:
                    room_0.setChecked(true);
                    break;
                case 1:
                    room_1.setChecked(true);
                    break;
                case 2:
                    room_2.setChecked(true);
                    break;
                case 3:
                    room_3.setChecked(true);
                    break;
                case 4:
                    room_4.setChecked(true);
                    break;
                default:
                    break;
            }
        }

        private void setListener() {

            room_0.setOnCheckedChangeListener(new CheckListener(0));
            room_1.setOnCheckedChangeListener(new CheckListener(1));
            room_2.setOnCheckedChangeListener(new CheckListener(2));
            room_3.setOnCheckedChangeListener(new CheckListener(3));
            room_4.setOnCheckedChangeListener(new CheckListener(4));
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits all three widget values, resets paging and reloads. cityId is read
                    // from this dialog's field inside loadData(int, int).
                    cityId = mRentCity.getValue();
                    rentType = mRentType.getValue();
                    roomType = getRoomValue();
                    mPage = 1;
                    loadData(rentType, roomType);
                    dismiss();
                }
            });
        }

        /**
         * Returns the value of the first checked button whose value is positive, checking the
         * buttons in order from room_0 to room_4. When none is checked, or the checked button's
         * value is 0 or less, it returns 0, the same default clearStatus sets.
         */
        private int getRoomValue() {
            int value = room_0.getValue();
            if (room_0.isChecked() && value > 0) {
                return value;
            } else {
                value = room_1.getValue();
                if (room_1.isChecked() && value > 0) {
                    return value;
                } else {
                    value = room_2.getValue();
                    if (room_2.isChecked() && value > 0) {
                        return value;
                    } else {
                        value = room_3.getValue();
                        if (room_3.isChecked() && value > 0) {
                            return value;
                        } else {
                            value = room_4.getValue();
                            if (room_4.isChecked() && value > 0) {
                                return value;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Makes the five room buttons exclusive: checking one unchecks the other four. Unchecking
         * fires these listeners with isChecked false, which do nothing, so the calls do not
         * recurse.
         */
        private class CheckListener implements CompoundButton.OnCheckedChangeListener {
            private int position;

            public CheckListener(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also runs when initDefaultValue checks a button, so reopening the dialog
                // clears any other button left checked.
                if (isChecked) {
                    switch (position) {
                        case 0:
                            room_1.setChecked(false);
                            room_2.setChecked(false);
                            room_3.setChecked(false);
                            room_4.setChecked(false);
                            break;
                        case 1:
                            room_0.setChecked(false);
                            room_2.setChecked(false);
                            room_3.setChecked(false);
                            room_4.setChecked(false);
                            break;
                        case 2:
                            room_1.setChecked(false);
                            room_0.setChecked(false);
                            room_3.setChecked(false);
                            room_4.setChecked(false);
                            break;
                        case 3:
                            room_1.setChecked(false);
                            room_2.setChecked(false);
                            room_0.setChecked(false);
                            room_4.setChecked(false);
                            break;
                        case 4:
                            room_1.setChecked(false);
                            room_2.setChecked(false);
                            room_3.setChecked(false);
                            room_0.setChecked(false);
                            break;
                    }
                }
            }
        }
    }
}
