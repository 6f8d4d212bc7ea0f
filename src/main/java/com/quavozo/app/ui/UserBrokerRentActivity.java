package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerUserApi;
import com.quavozo.app.api.impl.entity.BrokerEntry;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.UserBrokerLoadDataPay;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.SimpleRatingBar;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 *@explain 雇佣中介服务
 */

public class UserBrokerRentActivity extends SupportActivity implements View.OnClickListener {

    public static final int MYHOUSEFLAG = 0;
    public static final int OTHERHOUSEFLAG = 1;

    public static final int REQUEST_CODE_PAY = 1001;
    private MainData mData = (MainData) MainData.getInstance();

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefresh;
    private SupportBar mSupportBar;
    List<BrokerEntry> sssBrokerEntries;

    private RadioButton mRadio1;
    private RadioButton mRadio2;
    private RadioButton mRadio3;
    public static int REQUEST_RESULT = 1000;


    private EditText commentEdit;
    private View btnOk;
    private FreeDialog mFreeDialog;
    private TextView mMaxLengthText;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_broker_mag);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getString(R.string.broker_user_inname));
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mListView = (ListView) findViewByID(R.id.listView);
        mRadio1 = (RadioButton) findViewByID(R.id.broker_rent_1);
        mRadio2 = (RadioButton) findViewByID(R.id.broker_rent_2);
        mRadio3 = (RadioButton) findViewByID(R.id.broker_rent_3);
        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);
        mRadio3.setOnClickListener(this);
        // Type 1 or 2 preselects the second or third tab; any other value keeps the layout's
        // default selection.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            mRadio2.setChecked(true);
        } else if (type == 2) {
            mRadio3.setChecked(true);
        }
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.broker_rent_1 || v.getId() == R.id.broker_rent_2 || v.getId() == R.id.broker_rent_3) {
            loadData();
        }
    }

    private void loadData() {
        mSwipeRefresh.setVisibility(View.VISIBLE);
        int type;
        // Maps the checked tab to the request type: tab 1 gives 0, tab 3 gives 2, and anything
        // else, including tab 2, gives 1.
        if (mRadio3.isChecked()) {
            type = 2;
        } else if (mRadio1.isChecked()) {
            type = 0;
        } else {
            type = 1;
        }
        UserBrokerLoadDataPay userLoadData = new UserBrokerLoadDataPay(UserBrokerRentActivity.this, type);
    }

    /**
     *拒单原因
     */
    private void juJuePay(final String serviceId, final String agentId) {

        mFreeDialog = new FreeDialog(UserBrokerRentActivity.this, R.layout.dialog_broker_pay_jujue) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                dialogInitView(serviceId, agentId);
            }
        };

        mFreeDialog.setCanceledOnTouchOutside(true);
        mFreeDialog.show();
    }

    private void dialogInitView(final String serviceId, final String agentId) {
        commentEdit = (EditText) mFreeDialog.findViewByID(R.id.commentEdit);
        btnOk = mFreeDialog.findViewByID(R.id.btnOk);
        mMaxLengthText = (TextView) mFreeDialog.findViewByID(R.id.maxLength);

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int length = commentEdit.getText().toString().trim().length();
                // Counter stays hidden under 90 trimmed characters. From 90 to 99 it shows the
                // remaining count, for example 95 gives 4; above 99 it turns negative in the
                // warning colour, for example 105 gives -6.
                if (length < 90) {
                    mMaxLengthText.setVisibility(View.GONE);
                    return;
                } else if (length >= 89 && length <= 99) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText(99 - length + "");
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.color666666));
                } else if (length > 99) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText(99 - length + "");
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.colorFB8580));
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reason is sent with a trailing semicolon, so the 100-character limit below
                // counts it: 99 typed characters give 100 and pass, 100 give 101 and are rejected.
                String msg = "";
                if (!EmptyUtil.isEmpty(commentEdit.getText().toString())) {
                    msg += commentEdit.getText().toString() + ";";
                }
                // Empty input leaves msg empty because nothing is appended, so this check rejects
                // it; whitespace-only text depends on EmptyUtil.
                if (EmptyUtil.isEmpty(msg)) {
                    ToastUtil.show("拒绝原因不能为空!", Toast.LENGTH_SHORT);
                    return;
                }
                if (msg.length() > 100) {
                    ToastUtil.show("最多只能输入100个字符!", Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog closes before the request is sent; a failed submit needs the dialog
                // reopened and the reason typed again.
                mFreeDialog.dismiss();

                Map<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("serviceId", serviceId);
                mParams.put("state", "REFUSE_RECEIVE");
                mParams.put("reason", msg);
                mParams.put("note", "");
                mParams.put("agentId", agentId);
                SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(UserBrokerRentActivity.this, mParams, 6001, false);
                su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
                    @Override
                    public void onShowEnd(ApiResponse result) {
                        if (result != null && result.isOk() && result.getEntity() != null) {
                            SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                            if (resu != null && resu.isTrue()) {
                                ToastUtil.showShort("操作成功!");
                                loadData();
                            } else {
                                ToastUtil.showShort("操作失败!");
                            }
                        } else {
                            // Status code -8 is reported as a repeated submission; all other
                            // non-OK replies share the generic failure message.
                            if (result.getStatusCode() == -8) {
                                ToastUtil.showShort("不能重复提交数据!");
                            } else {
                                ToastUtil.showShort("操作失败!");
                            }
                        }
                    }
                });
                su.execute();
            }
        });
    }

    /**
     *删除记录,type为2时解聘经纪人
     */
    private void delDataDialog(final String serviceId, final String housed, final String agentUserId, final int type) {
        FreeDialog dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                TextView title = (TextView) findViewByID(R.id.title);
                String info = "";
                String stitle = "";
                // Type 2 changes only the dialog wording; the same request with code 5026 is sent
                // for both delete and dismiss, with type passed along.
                if (type == 2) {
                    stitle = "解聘";
                    info = "您确定要解聘此经纪人吗？解聘后经纪人将无法再为您服务";
                } else {
                    stitle = "删除";
                    info = "您真的要删除这条记录吗?";
                }
                title.setText(stitle);
                TextView message = (TextView) findViewByID(R.id.message);
                message.setText(info);

                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Map<String, Object> mParams = new HashMap<String, Object>();
                        mParams.put("houseId", housed);
                        mParams.put("agentUserId", agentUserId);
                        mParams.put("type", type);
                        mParams.put("serviceId", serviceId);
                        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(UserBrokerRentActivity.this, mParams, 5026, true);
                        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
                            @Override
                            public void onShowEnd(ApiResponse result) {
                                if (result != null && result.isOk() && result.getEntity() != null) {
                                    SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                                    if (resu != null && resu.isTrue()) {
                                        ToastUtil.showShort("操作成功!");
                                        loadData();
                                    } else {
                                        ToastUtil.showShort("操作失败!");
                                    }
                                } else {
                                    ToastUtil.showShort("操作失败!");
                                }
                            }
                        });
                        su.execute();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     *申请退款
     */
    private void applyExitPay(final String serviceId, final String agentId) {
        FreeDialog dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView title = (TextView) findViewByID(R.id.title);
                title.setText("申请退款");
                TextView message = (TextView) findViewByID(R.id.message);
                message.setText("退款后经纪人将无法为您提供服务，您确定不需要经纪人的服务了吗?");

                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        BrokerApplyDrawbackActivity.open(UserBrokerRentActivity.this, serviceId, agentId, REQUEST_RESULT);
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     *同意经纪人的收款请求
     */
    private void argreePay(final String serviceId, final String agentId, final String isOwner) {
        FreeDialog dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView title = (TextView) findViewByID(R.id.title);
                title.setText("同意付款");
                TextView message = (TextView) findViewByID(R.id.message);
                String msg = "您已经成功租到房源，并同意经纪人的收款请求吗?";
                // Owner records get the wording for having let the property; all others get the
                // wording for having rented one.
                if (!EmptyUtil.isEmpty(isOwner) && "true".equals(isOwner)) {
                    msg = "您已经成功出租房源，并同意经纪人的收款请求吗?";
                }
                message.setText(msg);

                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Map<String, Object> mParams = new HashMap<String, Object>();
                        mParams.put("serviceId", serviceId);
                        mParams.put("state", "RECEIVE_SUCCESS");
                        mParams.put("reason", "");
                        mParams.put("note", "");
                        mParams.put("agentId", agentId);
                        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(UserBrokerRentActivity.this, mParams, 6001, false);
                        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
                            @Override
                            public void onShowEnd(ApiResponse result) {
                                if (result != null && result.isOk() && result.getEntity() != null) {
                                    SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                                    if (resu != null && resu.isTrue()) {
                                        ToastUtil.showShort("操作成功!");
                                        loadData();
                                    } else {
                                        ToastUtil.showShort("操作失败!");
                                    }
                                } else {
                                    ToastUtil.showShort("操作失败!");
                                }
                            }
                        });
                        su.execute();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     *中介服务支付
     */
    private void brokerPay(String serviceId) {
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("serviceId", serviceId);
        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(UserBrokerRentActivity.this, mParams, 5008, true);
        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && result.getEntity() != null) {
                    SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if (sresult != null) {
                        Intent intent;
                        // A price containing a decimal point goes to PaymentNewActivity as a
                        // float; otherwise it goes to PaymentActivity as an int. Both read the
                        // amount from the same extra key.
                        if (String.valueOf(sresult.price).indexOf(".") != -1) {
                            intent = new Intent(UserBrokerRentActivity.this, PaymentNewActivity.class);
                            intent.putExtra("extra_payment_price_num", Float.parseFloat(sresult.price));
                        } else {
                            intent = new Intent(UserBrokerRentActivity.this, PaymentActivity.class);
                            intent.putExtra("extra_payment_price_num", Integer.parseInt(sresult.price));
                        }
                        intent.putExtra("extra_orderNo", sresult.orderNo);
                        intent.putExtra("extra_payment_price_info", "聘用网络经纪人");
                        // A RESULT_OK for REQUEST_CODE_PAY is handled in onActivityResult, which
                        // moves to the in-service tab.
                        UserBrokerRentActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY);
                    } else {
                        ToastUtil.showShort("获取订单号失败!");
                    }
                } else {
                    if (result.getStatusCode() == -8) {
                        ToastUtil.showShort("不能重复支付!");
                    } else if (result.getStatusCode() == -10) {
                        ToastUtil.showShort("经纪人已停止服务!");
                    } else if (result.getStatusCode() == -3006) {
                        ToastUtil.showShort("相关房源已下架,支付失败!");
                    } else {
                        ToastUtil.showShort("获取订单号失败!");
                    }

                }
            }
        });
        su.execute();
    }

    /**
     *打开服务记录
     */
    public void serviceDataOpen(BrokerEntry entry) {
        ServiceDataListActivity.open(this, entry);
    }

    /**
     *投诉
     */
    public void touSuOpen(String serviceID, String agentID) {
        BrokerPublishComplaintActivity.open(this, serviceID, agentID, REQUEST_RESULT);
    }

    /**
     *评价
     */
    public void pingJiaOpen(String serviceID, String agentID) {
        BrokerPublishCommentActivity.open(this, serviceID, agentID, REQUEST_RESULT);
    }

    private class UserLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private MainData mData = (MainData) MainData.getInstance();
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private UserBrokerRentActivity context;
        public DataAdapter mAdapter;
        private SearchOptions mSearchOptions;
        private final LoadingLayout mLoadingLayout;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public UserLoadData(UserBrokerRentActivity context) {
            this.context = context;
            mLoadingLayout = (LoadingLayout) context.findViewById(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });

            mAnimRefreshShow = AnimationUtils.loadAnimation(context, R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(context, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            context.mSwipeRefresh.setOnRefreshListener(this);
            mSwipeAdapter = new SwipeAdapter<>();
            mAdapter = new DataAdapter(context, mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            context.mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            mSearchOptions.loadData();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            this.context.mSwipeRefresh.setRefreshing(false);
            this.mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<BrokerEntry> page = null;
            if (result != null && result.getEntity() != null && result.getEntity().result.list != null) {
                page = result.getEntity().result.list;
                sssBrokerEntries = result.getEntity().result.list;
            }
            if (page != null) {
                int total;
                // A full page is taken to mean more may follow, so total is set to
                // Integer.MAX_VALUE; a short page makes total equal its size and ends paging. With
                // page size 10, 10 rows give an open count and 7 rows give one page.
                if (page.size() == pageSize) {
                    total = Integer.MAX_VALUE;
                } else {
                    total = page.size();
                }
                mSearchOptions.setTotalSize(total);

                // Only a first-page reply replaces the list; later pages append to what is already
                // shown.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                List<BrokerEntry> list = page;
                int count = 0;
                if (list != null) {
                    count = list.size();
                }
                if (count > 0) {
                    mAdapter.addAll(list);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    // An empty later page keeps the rows already on screen; only an empty first
                    // page hides the list and shows the empty state.
                    if (pageNo > 1) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        context.mSwipeRefresh.setVisibility(View.GONE);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                }
            } else {
                // A failed or null reply clears the list only on the first page, so a failed
                // load-more keeps earlier rows while the failure status is shown.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipHiding() {
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
            private final int mPageSize = 10;
            private int mPageCount = -1;
            private int mPageNo = 1;

            private SearchOptions() {
            }

            private void setTotalSize(int total) {
                // Rounds the page count up: 25 rows at size 10 gives 3 pages, 20 rows gives 2.
                // With MAX_VALUE, 2147483647 / 10 + 1 stays within int range.
                if (total % mPageSize == 0) {
                    mPageCount = total / mPageSize;
                } else {
                    mPageCount = total / mPageSize + 1;
                }
                // More pages are offered only while the count exceeds the current page number; a
                // short first page yields count 1 and page 1, so load-more turns off.
                boolean hasMorePage = mPageCount > mPageNo;
                setHasMorePage(hasMorePage);
            }

            private synchronized void loadFirstPage() {
                mPageCount = -1;
                loadPage(1);
            }

            private synchronized void loadPage(int pageNo) {
                mPageNo = pageNo;
                loadData();
            }

            private synchronized void loadNextPage() {
                // mPageCount of -1 (reset by loadFirstPage and set before any reply) blocks
                // next-page requests until a first page has been counted.
                if (mPageCount > 0 && mPageNo < mPageCount) {
                    loadPage(mPageNo + 1);
                } else {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                    Toast.makeText(context, "已加载完所有记录", Toast.LENGTH_SHORT).show();
                }
            }

            private synchronized void loadData() {
                User loginUser = mData.getUserData().getLoginUser(false);
                if (loginUser == null) {
                    // Without a login user, the end handler is called directly with a null result
                    // for page 1, which clears the list and shows the failed state.
                    UserLoadData.this.onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
                } else {
                    // Clearing on the first page before the request lets the loading indicator
                    // appear, since it is shown only when the adapter is empty.
                    if (mPageNo <= 1) {
                        mAdapter.clear();
                    }
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setEmptyInfo("暂无相关数据");
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                    }

                    ListContentLoader loader = new ListContentLoader(this, UserLoadData.this.context);
                    loader.load(mPageSize, mPageNo, loginUser.userId);
                }
            }

            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }

                UserLoadData.this.onApiEnd(pageSize, pageNo, result, exception, from);
            }

        }

        private class DataAdapter extends ArrayAdapterSupport<BrokerEntry> {
            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
                super(context, 0);
                this.mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // The swipe adapter gets each position first, presumably to trigger load-more; the
                // row itself is built by getTypeHouseItemView.
                mSwipeAdapter.getViewSwipe(position, view, parent);
                return getTypeHouseItemView(position, view, parent);
            }

            public View getTypeHouseItemView(int position, View view, ViewGroup parent) {
                final BrokerEntry item = getItem(position);
                ViewHolder holder;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.activity_user_broker_item, parent, false);

                    holder = new ViewHolder();
                    holder.image = (ImageView) findViewByID(view, R.id.image);
                    holder.title = (TextView) findViewByID(view, R.id.title);
                    holder.createTime = (TextView) findViewByID(view, R.id.createTime);
                    holder.statusText = (TextView) findViewByID(view, R.id.statusText);
                    holder.statusView = findViewByID(view, R.id.statusView);
                    holder.argreePay = (TextView) findViewByID(view, R.id.argreePay); //同意付款
                    holder.jujuePay = (TextView) findViewByID(view, R.id.jujuePay);
                    holder.text_pay = (TextView) findViewByID(view, R.id.text_pay);
                    holder.text_del = (TextView) findViewByID(view, R.id.text_del);
                    holder.text_tousu = (TextView) findViewByID(view, R.id.text_tousu);
                    holder.text_pingjia = (TextView) findViewByID(view, R.id.text_pingjia);
                    holder.contant_mobile = (TextView) findViewByID(view, R.id.contant_mobile);
                    holder.applyPay = (TextView) findViewByID(view, R.id.applyPay);
                    holder.iv_sex = (ImageView) findViewByID(view, R.id.iv_sex);
                    holder.houseTitle = (TextView) findViewByID(view, R.id.houseTitle);
                    holder.servicePrice = (TextView) findViewByID(view, R.id.servicePrice);
                    holder.service_jiePin = (TextView) findViewByID(view, R.id.service_jiePin);
                    holder.serveiceData = (TextView) findViewByID(view, R.id.serveiceData);
                    holder.rating_bar = (SimpleRatingBar) findViewByID(view, R.id.rating_bar);
                    holder.workTime = (TextView) findViewByID(view, R.id.workTime);
                    // The holder is stored under the R.id.image key so it is read back from the
                    // same key when the view is recycled.
                    view.setTag(R.id.image, holder);
                } else {
                    holder = (ViewHolder) view.getTag(R.id.image);
                }

                initViewitemNomal(item, holder);

                return view;
            }


            class ViewHolder {
                TextView title;
                ImageView image;
                TextView createTime;
                TextView statusText;
                View statusView;
                TextView text_pay;
                TextView text_del;
                TextView text_tousu;
                TextView text_pingjia;
                TextView contant_mobile;
                TextView jujuePay;
                TextView argreePay;
                TextView applyPay;
                ImageView iv_sex;
                TextView houseTitle;
                TextView servicePrice;
                TextView service_jiePin;
                TextView serveiceData;
                SimpleRatingBar rating_bar;
                TextView workTime;

            }

            /**
             *初始化待支付的中介数据
             */
            private void initViewItemDaiPay(BrokerEntry item, ViewHolder holder) {
                holder.argreePay.setVisibility(View.GONE);
                holder.jujuePay.setVisibility(View.GONE);
                holder.text_pay.setVisibility(View.VISIBLE);
                holder.text_del.setVisibility(View.VISIBLE);
                holder.text_tousu.setVisibility(View.GONE);
                holder.text_pingjia.setVisibility(View.GONE);
                holder.contant_mobile.setVisibility(View.GONE);
                holder.applyPay.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }

            /**
             *初始化服务中的中介数据
             */
            @SuppressLint("NewApi")
            private void initViewItemService(BrokerEntry item, ViewHolder holder) {
                holder.applyPay.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                holder.argreePay.setVisibility(View.GONE);
                holder.jujuePay.setVisibility(View.GONE);

                // State 1 may offer a refund request when isCanReturn is zero or more; states 2, 3
                // and 8 show a status badge; state 7 shows agree and refuse buttons for the
                // agent's payment request.
                if (item.state == 1) {
                    if (item.isCanReturn >= 0) {
                        holder.applyPay.setVisibility(View.VISIBLE);
                    }
                } else if (item.state == 2 || item.state == 3 || item.state == 8) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusText.setText(item.getStateStr());
                    holder.statusView.setBackground(getResources().getDrawable(R.drawable.user_broker_fense));
                } else if (item.state == 7) {
                    holder.argreePay.setVisibility(View.VISIBLE);
                    holder.jujuePay.setVisibility(View.VISIBLE);
                }

                // The complaint entry shows only while hasComplaint is the string "0".
                if ("0".equals(item.hasComplaint)) {
                    holder.text_tousu.setVisibility(View.VISIBLE);
                } else {
                    holder.text_tousu.setVisibility(View.GONE);
                }
                holder.text_pingjia.setVisibility(View.GONE);
                holder.text_del.setVisibility(View.GONE);
                holder.text_pay.setVisibility(View.GONE);
                holder.contant_mobile.setVisibility(View.VISIBLE);
            }

            /**
             *初始化服务已完成的中介数据
             */
            @SuppressLint("NewApi")
            private void initViewItemComplete(BrokerEntry item, ViewHolder holder) {
                holder.text_pingjia.setVisibility(View.GONE);
                holder.argreePay.setVisibility(View.GONE);
                holder.jujuePay.setVisibility(View.GONE);
                holder.text_pay.setVisibility(View.GONE);
                holder.contant_mobile.setVisibility(View.VISIBLE);
                holder.applyPay.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                holder.text_del.setVisibility(View.VISIBLE);
                holder.service_jiePin.setVisibility(View.GONE);
                holder.serveiceData.setVisibility(View.VISIBLE);
                // Only states 4, 5, 6, 9, 10 and 11 get a status badge; review is offered only for
                // 9 and 10 when hasComment is "0".
                if (item.state == 4 || item.state == 5 || item.state == 6 || item.state == 9 || item.state == 10 || item.state == 11) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusText.setText(item.getStateStr());
                    if ("0".equals(item.hasComment)) {
                        if (item.state == 9 || item.state == 10) {
                            holder.text_pingjia.setVisibility(View.VISIBLE);
                        }

                    }
                    holder.text_del.setVisibility(View.VISIBLE);

                    // Badge colour: state 6 orange, states 4, 5 and 11 pink, states 9 and 10
                    // green.
                    if (item.state == 6) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.user_broker_orange));
                    } else if (item.state == 4 || item.state == 5 || item.state == 11) {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.user_broker_fense));
                    } else {
                        holder.statusView.setBackground(getResources().getDrawable(R.drawable.user_broker_green));
                    }

                }

                if ("0".equals(item.hasComplaint)) {
                    holder.text_tousu.setVisibility(View.VISIBLE);
                } else {
                    holder.text_tousu.setVisibility(View.GONE);
                }
            }

            private void initViewitemNomal(final BrokerEntry item, ViewHolder holder) {
                ImageLoader.display(item.logoUrl, holder.image, BitmapUtil.ScaleType.CROP,
                        new HeadViewDisplayer<>(UserBrokerRentActivity.this,
                                R.drawable.iv_square_head_portrait));
                holder.title.setText(item.userName + "|" + item.age + "岁");
                holder.createTime.setText("聘用时间:" + DateUtil.getYyyyMmDdHm(new Date(item.createTime)));
                holder.statusText.setText(item.getStateStr());
                holder.servicePrice.setText(item.price + "" + "元");
                holder.rating_bar.setRating(item.avgScore);
                holder.workTime.setText("从业时长" + item.workTime + "年");
                if (EmptyUtil.isEmpty(item.title)) {
                    holder.houseTitle.setText("房源:" + "暂无相关房源");
                } else {
                    holder.houseTitle.setText("房源:" + item.title);
                }

                // Which row layout is applied follows the currently checked tab, not the item's
                // own data, so switching tabs must reload the list.
                if (mRadio1.isChecked()) {
                    initViewItemDaiPay(item, holder);
                } else if (mRadio2.isChecked()) {
                    initViewItemService(item, holder);
                } else {
                    initViewItemComplete(item, holder);

                }
                if ("1".equals(item.sex)) {
                    holder.iv_sex.setImageResource(R.drawable.ic_user_boy);
                } else {
                    holder.iv_sex.setImageResource(R.drawable.ic_user_girl);
                }

                // Click listeners are attached only to visible buttons; a recycled row keeps an
                // old listener on a hidden button, which is harmless only while it stays hidden.
                if (holder.text_del.getVisibility() == View.VISIBLE) {
                    holder.text_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete always passes type 1; dismissal with type 2 comes only from
                            // service_jiePin.
                            delDataDialog(item.serviceId, item.houseId, item.agentId, 1);
                        }
                    });
                }
                if (holder.contant_mobile.getVisibility() == View.VISIBLE) {
                    holder.contant_mobile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallPhoneUtil.callPhone(UserBrokerRentActivity.this, "确定要联系经纪人吗？", item.mobile + "");
                        }
                    });
                }

                if (holder.text_pay.getVisibility() == View.VISIBLE) {
                    holder.text_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            brokerPay(item.serviceId);
                        }
                    });
                }
                if (holder.applyPay.getVisibility() == View.VISIBLE) {
                    holder.applyPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyExitPay(item.serviceId, item.agentId);
                        }
                    });
                }
                if (holder.argreePay.getVisibility() == View.VISIBLE) {
                    holder.argreePay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            argreePay(item.serviceId, item.agentId, item.isOwner);
                        }
                    });
                }
                if (holder.text_pingjia.getVisibility() == View.VISIBLE) {
                    holder.text_pingjia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pingJiaOpen(item.serviceId, item.agentId + "");
                        }
                    });
                }
                if (holder.text_tousu.getVisibility() == View.VISIBLE) {
                    holder.text_tousu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            touSuOpen(item.serviceId, item.agentId + "");
                        }
                    });
                }
                if (holder.jujuePay.getVisibility() == View.VISIBLE) {
                    holder.jujuePay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            juJuePay(item.serviceId, item.agentId);
                        }
                    });
                }
                if (holder.serveiceData.getVisibility() == View.VISIBLE) {
                    holder.serveiceData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            serviceDataOpen(item);
                        }
                    });
                }
                if (holder.service_jiePin.getVisibility() == View.VISIBLE) {
                    holder.service_jiePin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delDataDialog(item.serviceId, item.houseId, item.agentId, 2);
                        }
                    });
                }
            }

        }
    }

    /**
     * 查询数据的异步加载器
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerEntry>> implements Available {
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        private WeakReference<OnHouseListLoadListener> mListenerRef;

        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        private WeakReference<UserBrokerRentActivity> mActivityRef;

        public ListContentLoader(OnHouseListLoadListener oFilterListener, UserBrokerRentActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Assigning the shared static tag here makes every earlier ListContentLoader fail
            // isAvailable, so only the most recent request can deliver results.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(oFilterListener);
            mActivityRef = new WeakReference<UserBrokerRentActivity>(activity);
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        @Override
        public boolean isAvailable() {
            boolean isAvailable = false;
            // A loader counts as live only while it is the newest one created, because the static
            // mLoadTag is overwritten by each constructor; replies from older loaders are dropped
            // this way.
            if (mLoadTag == mLoadTagPrivate) {
                UserBrokerRentActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    isAvailable = mListenerRef.get() != null;
                }
            }
            return isAvailable;
        }

        public void load(int pageSize, int pageNo, String mUserId) {
            // Each loader runs at most once; a second load call throws, so callers must create a
            // new instance per request, as SearchOptions.loadData does.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }

            MainData data = (MainData) MainData.getInstance();
            User loginUser = data.getUserData().getLoginUser(true);
            // When no valid login user exists, only a toast is shown and no request is sent, so
            // mHasExecute stays false and no end callback arrives for this page.
            if (loginUser == null || EmptyUtil.isEmpty(loginUser.userId)) {
                ToastUtil.showShort("登录无效，请重新登录");
            } else {
                mHasExecute = true;
                mPageSize = pageSize;
                mPageNo = pageNo;
                int type = 0;
                // The tab type is read again from the activity at send time rather than passed in,
                // so it follows whichever radio button is checked when load runs; it assumes the
                // activity reference is still alive.
                if (mActivityRef.get().mRadio2.isChecked()) {
                    type = 1;
                } else if (mActivityRef.get().mRadio3.isChecked()) {
                    type = 2;
                }
                BrokerUserApi api = new BrokerUserApi(this);
                api.setmUserId(mUserId);
                api.setStart(String.valueOf(pageNo));
                api.setRows(String.valueOf(pageSize));
                api.setType(type + "");
                api.execute(this);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<BrokerEntry>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }


    public static void open(Context context, int type) {
        Intent intent = new Intent(context, UserBrokerRentActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning OK from complaint, review or refund screens reloads the current tab; payment
        // success moves to the in-service tab instead.
        if (requestCode == REQUEST_RESULT && resultCode == Activity.RESULT_OK) {
            loadData();
        } else if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            openSuccess();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User loginUser = mData.getUserData().getLoginUser(false);
        //支付结果-0:成功
        if (loginUser != null && loginUser.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            loginUser.userPayResp = -1;
            openSuccess();
        }
    }

    /**
     *数据已经支付,跳到下一步
     */
    private void openSuccess() {
        // Checking mRadio2 before loadData makes the reload request type 1, the in-service list.
        mRadio2.setChecked(true);
        loadData();
    }

}
