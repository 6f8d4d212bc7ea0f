/*
 * Shows the logged-in user's paged list of OneYuanInfo records and lets the user ask to delete
 * one. onViewCreated binds the views and calls loadData, which builds a UserOneMoneyHouseLoadData.
 * That object wires the list adapters and a SearchOptions pager. SearchOptions starts one
 * single-use ListContentLoader per page request, and the loader's callbacks come back through
 * OnHouseListLoadListener to onApiEnd, which fills DataAdapter and sets the LoadingLayout status.
 * Delete dialogs lead to SubmitDelDataLoader, which calls UserOneMoneyHouseDelApi and, on success,
 * calls loadData again, so every list object and the paging state are rebuilt from page 1.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneYuanUserApi;
import com.quavozo.app.api.impl.UserOneMoneyHouseDelApi;
import com.quavozo.app.api.impl.entity.OneYuanInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class OneYuanUserCanYuListFragment extends SupportFragment {
    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;

    /**
     * Sentinel -1 means no row is marked. When it is not -1, a tap on a drawn row resets it to -1
     * and redraws the list instead of opening the detail screen.
     */
    private int mDelId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared support_list_fragment layout must contain the swipeRefresh, listView and
        // loading_layout ids that onViewCreated and UserOneMoneyHouseLoadData look up.
        View root = inflater.inflate(R.layout.support_list_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(view, R.id.swipeRefresh);
        mListView = (ListView) findViewByID(view, R.id.listView);
        // Must run after both fields are set, because the UserOneMoneyHouseLoadData constructor
        // dereferences mSwipeRefresh, mListView and getView().
        loadData();
    }

    private void loadData() {
        // The instance is not stored: its constructor registers itself as the refresh and
        // load-more listener, binds a new adapter and starts page 1. Calling this again replaces
        // all of that, which is how a successful delete reloads the list.
        new com.quavozo.app.ui.OneYuanUserCanYuListFragment.UserOneMoneyHouseLoadData(this);
    }

    /**
     * 这个类是加载数据的逻辑
     */
    private class UserOneMoneyHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * Global app data. Its user data gives the logged-in user whose userId is sent with every
         * page request.
         */
        private MainData mData = (MainData) MainData.getInstance();
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        public DataAdapter mAdapter;
        private OneYuanUserCanYuListFragment context;
        private final LoadingLayout mLoadingLayout;
        private SearchOptions mSearchOptions;

        public UserOneMoneyHouseLoadData(OneYuanUserCanYuListFragment context) {
            this.context = context;
            mLoadingLayout = (LoadingLayout) getView().findViewById(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });
            mAnimRefreshShow = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_up_self100);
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
            // Pull-to-refresh reaches onRefresh below, which reloads from page 1.
            context.mSwipeRefresh.setOnRefreshListener(this);
            // mSwipeAdapter wraps mAdapter to track load-more and has-more state, while the
            // ListView itself is bound to mAdapter directly. The swipe adapter only sees row
            // requests through the getViewSwipe call in DataAdapter.getView.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(getActivity(), mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            context.mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            // Starts page 1 at once. mPageNo begins at 1, so loadData clears the adapter and shows
            // the loading status.
            mSearchOptions.loadData();
        }

        /**
         * Paging state shared by refresh, load-more and retry. mPageCount is -1 while the total is
         * unknown, and mPageNo is the page most recently requested, not the last one received.
         */
        private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
            private int mPageCount = -1;
            private final int mPageSize = 10;
            private int mPageNo = 1;

            /**
             * Ceiling division of totalSize by 10, then compares the result with the requested
             * page. Example: 25 gives 2 plus 1 for the remainder, so 3 pages; 30 gives exactly 3.
             * With mPageNo 2, hasMore is true in both cases. A size of 0 gives 0 pages, so nothing
             * more.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = totalSize / mPageSize + 1;
                }
                boolean hasMore = mPageCount > mPageNo;
                setHasMorePage(hasMore);
            }

            /**
             * Resetting the count to unknown makes loadNextPage refuse to page further until page
             * 1's reply has set a new total.
             */
            private synchronized void loadFirstPage() {
                mPageCount = -1;
                loadPage(1);
            }

            /**
             * mPageNo advances before the request finishes. If that page fails, a retry from the
             * LoadingLayout reloads the same page number.
             */
            private synchronized void loadPage(int pageNo) {
                this.mPageNo = pageNo;
                loadData();
            }

            /**
             * Refuses when the count is unknown (-1) or zero, or when the last page has been
             * reached. Example: after a full page, onApiEnd sets the count to 214748365, so page 2
             * leads to page 3. After a page of 4 rows the count is 1, so any further call shows
             * the "all loaded" toast.
             */
            private synchronized void loadNextPage() {
                if (mPageCount <= 0 || mPageNo >= mPageCount) {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                    Toast.makeText(getActivity(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
                } else {
                    loadPage(mPageNo + 1);
                }
            }

            /**
             * Without a logged-in user no request is sent. onApiEnd gets a null response for page
             * 1, which clears the list and shows the failed status.
             */
            private synchronized void loadData() {
                User user = mData.getUserData().getLoginUser(false);
                if(user==null){
                    onApiEnd(10,1,null,null,SocketApiResponse.SARespFrom.MEMORY);
                    return;
                }
                // 只有在检测到重新加载第一页的时候才清空
                if (mPageNo <= 1) {
                    mAdapter.clear();
                }
                // 如果没有结果则显示加载提示
                if (mAdapter.isEmpty()) {
                    //第一次进来应该显示 loading
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }
                // A new loader is needed each time because ListContentLoader.load throws on a
                // second call. Constructing it also makes every older loader unavailable through
                // the static tag.
                ListContentLoader loader = new ListContentLoader(this,getSupportActivity());
                loader.load(mPageSize, mPageNo,user.userId);
            }

            /**
             * Only logs the state. The visible list and LoadingLayout change only in onApiEnd.
             */
            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            /**
             * pageSize and pageNo come from the loader that made the request, so onApiEnd sees the
             * page this reply belongs to even if mPageNo has moved on.
             */
            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
                onApiEnd(pageSize, pageNo, result, exception, from);
            }
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * 网络加载完后的处理  /同时也处理的了请求异常和 缓存的处理
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<OneYuanInfo> list = null;
            // 检测业务结果是否为null
            if (response != null && response.getEntity() != null) {
                // Reads the rows from the Page entity's result field.
                list = response.getEntity().result.list;
            }
            try {
                // 只有能获取有效业务结果的情况下才进行算法总页数。否则按照有更多页码处理。
                if (list != null) {
                    // 根据返回结果大小算出总页数是否是满页算法，用于确定有木有下一页
                    if (list.size() ==10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(list.size());
                    }

                    // 只有检测到重新加载第一页的时候才清空
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    // 如果是第一页且无结果显示空结果，如果是其它页显示加载完毕提示
                    int listSize = 0;
                    if (list != null) {
                        listSize = list.size();
                    }
                    if (listSize > 0) {
                        // 只有满足至少有一个结果才设置UI至成功状态
                        mAdapter.addAll(list);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // An empty later page keeps the rows already shown and marks success. Only
                        // an empty page 1 hides the swipe layout and shows the empty message.
                        if (pageNo > 1) {
                            // 其它页面显示加载完毕提示
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        } else {
                            // 第一页且无结果显示空结果提示
                            mSwipeRefresh.setVisibility(View.GONE);
                            mLoadingLayout.setEmptyInfo("你没有购买记录哦~");
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    }

                } else {
                    // 只有检测到重新加载第一页的时候才清空
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    // Failed status shows LoadingLayout's retry, which reruns
                    // SearchOptions.loadData for the current mPageNo.
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception e) {
                // 只有检测到重新加载第一页的时候才清空
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                e.printStackTrace();
            }
        }

        private void ensureRefreshTipHiding() {

        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * DataAdapter 写Item的设置
         */
        private class DataAdapter extends ArrayAdapterSupport<Object> {
            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
                super(context, 0);
                mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Its return value is discarded. The call only lets the swipe adapter observe each
                // row request before the real row is built.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                return getTypeHouseItemView(position, convertView, parent);
            }

            /**
             * Holds the looked-up views of one recycled row so rebinding avoids findViewByID
             * calls. The bind step sets every visibility and listener again, because a reused row
             * may come from the other state.
             */
            class ViewHolderMyBuy {
                TextView canyu_count;//参与的人次
                TextView tip1;
                TextView query_detail;//查看详情
                View contentLayout;//指定数据没有抽奖之前可以显示的那个layout
                View contentLayout2;//指定数据已抽奖之后可以显示的那个layout
                TextView title2;
                TextView pretime;
                TextView prie_name;
                TextView jiang_luk_num;//所获奖的幸运号码

                ImageView right_del_img;//删除button
                Button btn_zhuijia;//追加button

                View luck_num_view;//支中本期商品和中奖者描述
                View open_time_view;//支中期数和中奖者描述
                View liupai_view;//本期流拍
                View luck_name_view;//中奖者名字
            }

            /**
             * Reuses convertView when given. The holder is stored under the R.id.query_detail tag
             * key, so any other tag on the row must use a different key.
             */
            public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
                final OneYuanInfo item = (OneYuanInfo) getItem(position);
                ViewHolderMyBuy holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.one_yuan_buy_item, parent, false);
                    holder = new ViewHolderMyBuy();
                    holder.btn_zhuijia = (Button) findViewByID(convertView, R.id.btn_zhuijia);
                    holder.canyu_count = (TextView) findViewByID(convertView, R.id.canyu_count);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.query_detail = (TextView) findViewByID(convertView, R.id.query_detail);

                    holder.contentLayout = findViewByID(convertView, R.id.contentLayout);
                    holder.contentLayout2 = findViewByID(convertView, R.id.contentLayout2);
                    holder.title2 = (TextView) findViewByID(convertView, R.id.title2);
                    holder.pretime = (TextView) findViewByID(convertView, R.id.pretime);
                    holder.prie_name = (TextView) findViewByID(convertView, R.id.prie_name);
                    holder.right_del_img = (ImageView) findViewByID(convertView, R.id.right_del_img);
                    holder.jiang_luk_num = (TextView) findViewByID(convertView, R.id.jiang_luk_num);

                    holder.luck_num_view = findViewByID(convertView, R.id.luck_num_view);
                    holder.open_time_view = findViewByID(convertView, R.id.open_time_view);
                    holder.liupai_view = findViewByID(convertView, R.id.liupai_view);
                    holder.luck_name_view = findViewByID(convertView, R.id.luck_name_view);
                    convertView.setTag(R.id.query_detail, holder);
                } else {
                    holder = (ViewHolderMyBuy) convertView.getTag(R.id.query_detail);
                }
                initviewBuyItem(item, holder);
                return convertView;
            }

            /**
             * 设置购买列表中item的显示变化
             */
            private void initviewBuyItem(final OneYuanInfo item, ViewHolderMyBuy holder) {
                // The delete icon is hidden on every bind, and its listener is still set. The
                // listener compares the item's luckUserId with the current user's userId: a match
                // opens the close-only DelNODialogUtil, otherwise DelDataDialogUtil opens for the
                // item's periodId.
                holder.right_del_img.setVisibility(View.GONE);
                holder.right_del_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = mData.getUserData().getLoginUser(false);
                        if (item.luckUserId.equals(user.userId)) {
                            new com.quavozo.app.ui.OneYuanUserCanYuListFragment.DelNODialogUtil(context);
                        } else {
                            new com.quavozo.app.ui.OneYuanUserCanYuListFragment.DelDataDialogUtil(context, ""+item.periodId, getResources().getString(R.string.user_one_money_house_delMsg));
                        }
                    }
                });
                holder.contentLayout2.setBackgroundColor(getResources().getColor(R.color.black_gray_white4));
                // sailNum below totalNum selects the first layout (count, title, detail and append
                // buttons); otherwise the second layout with time, name and number is shown.
                // Example: 80 of 100 uses the first layout, and 100 of 100 uses the second.
                if (item.sailNum < item.totalNum) {
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout2.setVisibility(View.GONE);
                    holder.canyu_count.setText(item.num + "人次");
                    holder.tip1.setText(item.getPrizeTitle());
                    holder.query_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the number list screen for this periodId converted to a
                            // string, with an empty second argument.
                            OneYuanNumberListActivity.open(getActivity(),item.periodId+"","");
                        }
                    });
                    holder.btn_zhuijia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OneYuanHomeActivity.open(getActivity());
                        }
                    });
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.contentLayout2.setVisibility(View.VISIBLE);
                    holder.title2.setText(item.getPrizeTitle());
                    // prizeTime goes to new Date, which reads it as milliseconds since the epoch,
                    // before DateUtil formats it.
                    holder.pretime.setText(DateUtil.fullFormat(new Date(item.prizeTime)));
                    // luckUserMobile is shown only after OneMoneyUtil.getPatternName has
                    // reformatted it.
                    String pname = OneMoneyUtil.getPatternName(item.luckUserMobile);
                    holder.prie_name.setText(pname);
                    holder.jiang_luk_num.setText(item.luckNum + "");
                    holder.contentLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While a row is marked in mDelId, the first tap only clears the mark
                            // and redraws; the next tap opens OneYuanDetailActivity.
                            if(mDelId != -1) {
                                mDelId = -1;
                                notifyDataSetChanged();
                            } else {
                                OneYuanDetailActivity.open(getSupportActivity(), String.valueOf(item.periodId));
                            }
                        }
                    });
                    // All four views are reset on each bind so a recycled row does not keep
                    // another item's visibility.
                    holder.luck_num_view.setVisibility(View.VISIBLE);
                    holder.open_time_view.setVisibility(View.VISIBLE);
                    holder.luck_name_view.setVisibility(View.VISIBLE);
                    holder.liupai_view.setVisibility(View.GONE);

                }
            }
        }
    }

    /**
     * Shows a message-only dialog with a close button for records that cannot be deleted.
     * Constructing it shows it at once.
     */
    private class DelNODialogUtil {
        private DelDataDialog mCertificateDialog;
        private OneYuanUserCanYuListFragment mActivity;

        public DelNODialogUtil(OneYuanUserCanYuListFragment h) {
            this.mActivity = h;
            mCertificateDialog = new DelDataDialog();
            mCertificateDialog.show();
        }

        private class DelDataDialog {
            private View mBtnCancel;
            private FreeDialog mDialog;

            private void show() {
                // Dialog.show triggers onCreate on first show, so initView runs from there and
                // again at the next step after show. Both runs apply the same text, visibility and
                // listener.
                mDialog = new FreeDialog(mActivity.getActivity(), R.layout.dialog_picture_upload) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        DelDataDialog.this.initView();
                    }
                };
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                initView();
            }

            private void initView() {
                TextView dialogTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
                dialogTitle.setVisibility(View.GONE);

                TextView dialogMsg = (TextView) mDialog.findViewByID(R.id.message);
                dialogMsg.setText(getResources().getString(R.string.user_one_money_house_delNoMsg));
                dialogMsg.setGravity(Gravity.LEFT);

                mBtnCancel = mDialog.findViewByID(R.id.cancelBtn);
                View mBtnOk = mDialog.findViewByID(R.id.okBtn);
                // With OK hidden and the divider removed, the cancel button, relabelled "close",
                // is the only way out besides tapping outside.
                mBtnOk.setVisibility(View.GONE);
                mBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                TextView cancelBtnText = (TextView) mDialog.findViewByID(R.id.cancelBtnText);
                cancelBtnText.setText(getResources().getString(R.string.close));

                View line_view = mDialog.findViewByID(R.id.line_view);
                line_view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Confirmation dialog for deleting one record. buyId holds the periodId string passed by the
     * row's delete listener.
     */
    private class DelDataDialogUtil {
        private DelDataDialog mCertificateDialog;
        private OneYuanUserCanYuListFragment mActivity;
        private String buyId;
        private String mMessage;

        public DelDataDialogUtil(OneYuanUserCanYuListFragment h, String pid,String mMessage) {
            this.mActivity = h;
            this.buyId = pid;
            this.mMessage=mMessage;
            mCertificateDialog = new DelDataDialog();
            mCertificateDialog.show();
        }

        private class DelDataDialog {
            private View mBtnCancel;
            private View mBtnOk;
            private FreeDialog mDialog;

            public DelDataDialog() {
            }

            private void show() {
                mDialog = new FreeDialog(mActivity.getActivity(), R.layout.dialog_picture_upload) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        DelDataDialog.this.initView();
                    }
                };
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                initView();
            }

            private void initView() {
                TextView dialogTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
                dialogTitle.setVisibility(View.GONE);

                TextView dialogMsg = (TextView) mDialog.findViewByID(R.id.message);
                // A blank mMessage falls back to the onemoney_delJiang_msg string centered; a
                // caller's message is left-aligned.
                if (!EmptyUtil.isEmpty(mMessage)) {
                    dialogMsg.setText(mMessage);
                    dialogMsg.setGravity(Gravity.LEFT);
                } else {
                    dialogMsg.setText(getResources().getString(R.string.onemoney_delJiang_msg));
                    dialogMsg.setGravity(Gravity.CENTER);
                }
                mBtnCancel = mDialog.findViewByID(R.id.cancelBtn);
                mBtnOk = mDialog.findViewByID(R.id.okBtn);
                mBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is dismissed before the delete starts, and
                        // SubmitDelDataLoader then shows its own progress dialog.
                        mDialog.dismiss();
                        new com.quavozo.app.ui.OneYuanUserCanYuListFragment.SubmitDelDataLoader(mActivity, buyId).execute();
                    }
                });
                mBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

                View line_view = mDialog.findViewByID(R.id.line_view);
                line_view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs one delete request behind a non-cancelable progress dialog that offers retry on network
     * errors. The fragment is held weakly. Each confirm creates a new instance, and mIsLoading and
     * mIsLoadSuccess stop one instance from running twice at once or again after success.
     */
    private static class SubmitDelDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private WeakReference<OneYuanUserCanYuListFragment> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        private String buyID;

        public SubmitDelDataLoader(OneYuanUserCanYuListFragment h, String BuyId) {
            // 设置显示标记
            setFlagShow(7);
            // 设置关联的Activity引用
            mActivityRef = new WeakReference<OneYuanUserCanYuListFragment>(h);
            this.buyID = BuyId;
        }

        /**
         * Returns null once the fragment has been collected.
         */
        private OneYuanUserCanYuListFragment getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * 通知加载启动，并检测是否已经启动
         */
        public void execute() {
            // 检测当前请求是否可以启动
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
         * 通知加载结束
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = isSuccess;
                    mIsLoading = false;
                    dialog = mDialog;
                    // 提前赋值null，做为加载结束的标记
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The API call starts from the dialog's onCreate, so it begins only once the dialog has
         * been created and the weak view references exist.
         */
        private void load() {
            // 设置弹框显示
            mDialog = new FreeDialog(mActivityRef.get().getActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("提交信息");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resolves to the dialog's own cancel. That fires the OnCancelListener
                            // below and ends the load as failed, even though setCancelable(false)
                            // blocks back-key and outside-touch cancelling.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 启动请求接口
                            startAssestApi();
                        }
                    });
                    // 启动请求接口
                    startAssestApi();
                }
            };
            // Only the cancel button can end the dialog early, and it still goes through
            // notifyLoadEnd.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * 启动删除请求接口
         */
        private void startAssestApi() {
            // 隐藏重试按钮
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity a = getAddVipActivity().getSupportActivity();
            if (a != null) {
                MainData d = (MainData) MainData.getInstance();
                User user = d.getUserData().getLoginUser(true);
                if (user != null && !EmptyUtil.isEmpty(user.userId)) {
                    UserOneMoneyHouseDelApi r = new UserOneMoneyHouseDelApi(this);
                    r.setUserId(user.userId);
                    r.setPeriodId(buyID);
                    // This object is both the API's availability check and its result callback.
                    r.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // False once the fragment is gone or unavailable, or once notifyLoadEnd has cleared
            // mDialog.
            OneYuanUserCanYuListFragment h = mActivityRef.get();
            return h != null && h.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            // A network error keeps the dialog open and the load running, showing the retry text
            // and button. Any other result closes it through notifyLoadEnd.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btn = mDialogBtnRetry.get();
                if (textView != null && btn != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btn.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                OneYuanUserCanYuListFragment addVipActivity = getAddVipActivity();
                if (addVipActivity != null) {
                    // Success toasts and rebuilds the whole list through the fragment's loadData.
                    // Status code -3053 gets its own long toast, and any other response gets the
                    // generic failure toast.
                    if (response != null && response.isOk()) {
                        ToastUtil.showShort("删除成功！");
                        addVipActivity.loadData();
                    } else if(response != null && response.getStatusCode()==-3053){
                        Toast.makeText(addVipActivity.getActivity(), "非法操作（当前记录不能删除）!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(addVipActivity.getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success for the retry guard in execute is judged by the exception alone, so
                    // a server rejection without an exception still counts as finished. Nothing
                    // ends the load when the fragment has already been collected.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交申请信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Progress text is only updated for positive percentages, so 0% leaves the
                // submitting text unchanged.
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0) {
                    textView.setText("正在提交申请信息..." + progress + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * 获取当前用户的购买记录加载数据
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneYuanInfo>> implements Available {
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<SupportActivity> mActivityRef;
        private boolean mHasExecute;
        private final Object mLoadTagPrivate = new Object();
        /**
         * Static and overwritten by every constructor with that instance's private tag, so
         * isAvailable returns false for every loader except the most recently constructed one.
         */
        private static Object mLoadTag;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener listener, SupportActivity activity) {
            // 设置状态显示的标记
            setFlagShow(7);
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<SupportActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // The callback counts as available only for the newest loader whose activity is still
            // available and whose listener has not been collected.
            if (mLoadTag == mLoadTagPrivate) {
                SupportActivity a = mActivityRef.get();
                if (a != null && a.isAvailable() && mListenerRef.get() != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 加载数据
         *
         * @param pageSize 页面容量
         * @param pageNo   页码
         */
        public void load(int pageSize, int pageNo,String uid) {
            // Throws IllegalAccessError on reuse; callers create a new loader per page.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            OneYuanUserApi r = new OneYuanUserApi(this);
              r.setUserId(uid);
              // start receives the page number, not a row offset. Example: page 3 of size 10 sends
              // start "3" and rows "10".
              r.setStart(String.valueOf(pageNo));
              r.setRows(String.valueOf(pageSize));
            r.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<OneYuanInfo>> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            // If the listener has been collected, the callback is dropped without notice.
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowLoading(mPageSize, mPageNo, response, exception, respFrom);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneYuanInfo>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, exception, respFrom);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneYuanInfo>> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowEnd(mPageSize, mPageNo, response, exception, respFrom);
            }
        }

        /**
         * Implemented by SearchOptions. pageSize and pageNo echo the values given to load, so the
         * receiver can tell which page a reply belongs to.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response,
                                            Exception exception, SocketApiResponse.SARespFrom respFrom);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response,
                                             ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom respFrom);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response,
                                        Exception exception, SocketApiResponse.SARespFrom respFrom);
        }
    }
}
