/*
 * Shows the logged-in user's entries as a paged, pull-to-refresh list, and lets the user delete
 * finished entries through a confirm dialog and a progress dialog. The fragment's loadData creates
 * a UserOneMoneyHouseLoadData helper, which wires the swipe layout, adapter and loading layout,
 * and then asks SearchOptions to load page one. Each page request goes through a one-shot
 * ListContentLoader, whose callbacks come back to SearchOptions and end in onApiEnd, which fills
 * the DataAdapter and sets the loading status. A long press on a finished row stores its periodId
 * in mDelId and shows a delete icon. Tapping the icon opens one of the two dialog helpers, and a
 * confirmed delete runs SubmitDelDataLoader, which reloads the list on success.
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
import com.quavozo.app.api.impl.UserOneMoneyHouseApi;
import com.quavozo.app.api.impl.UserOneMoneyHouseDelApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserOneMoneyHouseInfo;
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
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserOneMoneyCanYuListFragment extends SupportFragment {

    /**
     * Found in onViewCreated and read by the loader helper, so both must be set before loadData
     * runs.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    /**
     * periodId of the row now in delete mode, or -1 when no row is. Row binding, clicks and long
     * presses all read and change it.
     */
    private int mDelId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold the swipeRefresh, listView and loading_layout ids that
        // onViewCreated and the loader helper look up.
        View view = inflater.inflate(R.layout.support_list_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(view, R.id.swipeRefresh);
        mListView = (ListView) findViewByID(view, R.id.listView);
        // Loading starts only after both views are found, because the helper's constructor uses
        // them right away.
        loadData();
    }

    private void loadData() {
        // A new helper is built on each call, so it replaces the adapter, the refresh listener and
        // the load-more listener. A successful delete calls this too, which rebuilds the list from
        // page one.
        new UserOneMoneyHouseLoadData(this);
    }

    /**
     * Owns one load cycle: it builds the adapter chain, answers pull-to-refresh and load-more, and
     * turns each API result into list rows and a loading-layout status.
     */
    private class UserOneMoneyHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * MainData supplies the logged-in user; every page request and the delete-button check
         * read it.
         */
        private MainData mData = (MainData) MainData.getInstance();
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private Animation mAnimRefreshShow, mAnimRefreshHide;
        private LoadingLayout mLoadingLayout;
        private UserOneMoneyCanYuListFragment context;
        public DataAdapter mAdapter;
        /**
         * Holds the paging state; the retry, refresh and load-more paths all go through it.
         */
        private SearchOptions mSearchOptions;

        public UserOneMoneyHouseLoadData(UserOneMoneyCanYuListFragment context) {
            this.context = context;
            // Retry reloads the page in mPageNo as it is, so after a failed next page the same
            // page number is asked for again.
            mLoadingLayout = (LoadingLayout) getView().findViewById(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });
            // Both animations get listeners whose methods are empty, so loading them changes no
            // view here.
            mAnimRefreshShow = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            // Pull-to-refresh goes to onRefresh, which starts again from page one.
            context.mSwipeRefresh.setOnRefreshListener(this);
            mSwipeAdapter = new SwipeAdapter<>();
            // The DataAdapter keeps its own reference to the swipe adapter so getView can hand it
            // each position, and the swipe adapter is given load-more so it can call onLoadMore.
            mAdapter = new DataAdapter(getActivity(), mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            // The ListView gets the DataAdapter itself, not the SwipeAdapter wrapping it.
            context.mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            // SearchOptions is built last, because its loadData uses mAdapter and mLoadingLayout,
            // which must already exist.
            mSearchOptions.loadData();
        }

        /**
         * Tells the swipe adapter whether a load-more request may be made; setTotalSize calls it
         * after each page.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Keeps the page size, page count and current page number, and picks which page to ask for
         * next.
         */
        private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
            /**
             * 页面大小
             */
            private final int mPageSize = 10;
            /**
             * 页数量
             */
            private int mPageCount = -1;
            /**
             * 页码
             */
            private int mPageNo = 1;

            /**
             * Rounds up to whole pages and compares with the current page. Example: totalSize 7
             * gives 7 % 10 = 7, so mPageCount = 0 + 1 = 1 and hasMore is false on page 1.
             * Integer.MAX_VALUE gives 214748364 + 1 = 214748365, so hasMore stays true.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = (totalSize / mPageSize) + 1;
                }
                boolean hasMore = mPageCount > mPageNo;
                setHasMorePage(hasMore);
            }

            /**
             * The count is reset before the reload, so a load-more during the refresh is refused
             * until the first page returns.
             */
            private synchronized void loadFirstPage() {
                mPageCount = -1;
                loadPage(1);
            }

            /**
             * Sets the page first, because loadData and the callbacks read mPageNo to decide
             * whether to clear the list.
             */
            private synchronized void loadPage(int pageNo) {
                mPageNo = pageNo;
                loadData();
            }

            /**
             * Only goes forward when a count is known and the current page is below it. Otherwise
             * it logs the state and shows a toast that all records are loaded.
             */
            private synchronized void loadNextPage() {
                if (mPageCount > 0 && mPageNo < mPageCount) {
                    loadPage(mPageNo + 1);
                } else {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                    Toast.makeText(getActivity(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * With no logged-in user no request is made. onApiEnd gets a null result for page 1,
             * so the list is cleared and the failed status shows.
             */
            private synchronized void loadData() {
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
                } else {
                    // The old rows are cleared before the first-page request is made, so a refresh
                    // does not keep stale rows while it waits.
                    if (mPageNo <= 1) {
                        mAdapter.clear();
                    }
                    // The full loading status shows only when nothing is listed, so a next-page
                    // load keeps the rows on screen.
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                    }
                    // A new loader is made per request, because each one runs only once and the
                    // newest one takes over the static tag.
                    ListContentLoader loader = new ListContentLoader(this, getSupportActivity());
                    loader.load(mPageSize, mPageNo, user.userId);
                }
            }

            /**
             * Only logs; loading and progress never change the view here.
             */
            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            /**
             * Only this end callback hands the result on to onApiEnd, with the page number stored
             * in the loader that made the request.
             */
            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
                onApiEnd(pageSize, pageNo, result, exception, from);
            }
        }

        /**
         * 结束api请求的清理
         *
         * @param pageSize
         * @param pageNo
         * @param result
         * @param exception
         * @param from
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Refresh and load-more indicators are stopped first, so they are reset on every
            // outcome, including the failed and no-user paths.
            mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            // A null response or null entity gives a null page, which goes to the failed branch
            // below.
            List<UserOneMoneyHouseInfo> page = result == null || result.getEntity() == null ? null : result.getEntity().result.list;
            try {
                if (page != null) {
                    // A full page of 10 is passed as Integer.MAX_VALUE so that one more page looks
                    // possible. A shorter page passes its own size, which gives a count of at most
                    // one page, so load-more stops.
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    // The list is cleared again here, because rows may have come in since loadData
                    // cleared it.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int sizeNow = 0;
                    List<UserOneMoneyHouseInfo> dataNew = page;
                    if (dataNew != null) {
                        sizeNow = dataNew.size();
                    }
                    // Rows are appended, so each later page adds to the earlier ones.
                    if (sizeNow > 0) {
                        mAdapter.addAll(dataNew);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // An empty later page keeps the rows already listed and shows success.
                        if (pageNo > 1) {
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        } else {
                            // An empty first page hides the swipe layout and shows the empty
                            // message in the loading layout.
                            mSwipeRefresh.setVisibility(View.GONE);
                            mLoadingLayout.setEmptyInfo("你没有购买记录哦~");
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    }
                } else {
                    // A missing page on the first page leaves an empty list; on later pages the
                    // earlier rows stay, but the failed status still shows.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception e) {
                // Any exception while filling the list is handled like a missing page: clear on
                // page 1, show the failed status, print the trace.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                e.printStackTrace();
            }
        }


        @Override
        public void onLoadMore() {
            // loadNextPage decides whether a request is made or the all-loaded toast shows.
            mSearchOptions.loadNextPage();
        }

        /**
         * Has no body, so the calls from onApiEnd and onDragCancelled do nothing.
         */
        private void ensureRefreshTipHiding() {
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        /**
         * Drag events change nothing here; only a finished refresh starts a load.
         */
        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * 适配器
         */
        private class DataAdapter extends ArrayAdapterSupport<Object> {

            /**
             * The same SwipeAdapter that wraps this adapter, kept so that getView can pass each
             * position to it.
             */
            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
                super(context, 0);
                this.mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The swipe adapter gets the position, parent and recycled view before the row is
                // built, and the view it returns is not used.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                return getTypeHouseItemView(position, convertView, parent);
            }


            /**
             * Uses the view-holder pattern: a new row is inflated and its views are looked up
             * once, then the holder is stored on the row and read back when the row is recycled.
             */
            public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
                final UserOneMoneyHouseInfo item = (UserOneMoneyHouseInfo) getItem(position);
                ViewHolderMyBuy holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.user_onemoney_house_buy_item, parent, false);
                    holder = new ViewHolderMyBuy();
                    holder.iv_pic = (AspectRatioImageView) findViewByID(convertView, R.id.iv_pic);
                    holder.iv_pic2 = (AspectRatioImageView) findViewByID(convertView, R.id.iv_pic2);
                    holder.btn_zhuijia = (Button) findViewByID(convertView, R.id.btn_zhuijia);
                    holder.canyu_count = (TextView) findViewByID(convertView, R.id.canyu_count);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.prie_num = (TextView) findViewByID(convertView, R.id.prie_num);
                    holder.query_detail = (TextView) findViewByID(convertView, R.id.query_detail);
                    holder.contentLayout = findViewByID(convertView, R.id.contentLayout);
                    holder.contentLayout2 = findViewByID(convertView, R.id.contentLayout2);
                    holder.title2 = (TextView) findViewByID(convertView, R.id.title2);
                    holder.pretime = (TextView) findViewByID(convertView, R.id.pretime);
                    holder.prie_name = (TextView) findViewByID(convertView, R.id.prie_name);
                    holder.right_del_img = (ImageView) findViewByID(convertView, R.id.right_del_img);
                    holder.jiang_luk_num = (TextView) findViewByID(convertView, R.id.jiang_luk_num);
                    holder.house_ptice_num = (TextView) findViewByID(convertView, R.id.house_ptice_num);
                    holder.luck_num_view = findViewByID(convertView, R.id.luck_num_view);
                    holder.open_time_view = findViewByID(convertView, R.id.open_time_view);
                    holder.liupai_view = findViewByID(convertView, R.id.liupai_view);
                    holder.liupai_textView = (TextView) findViewByID(convertView, R.id.liupai_textView);
                    holder.luck_name_view = findViewByID(convertView, R.id.luck_name_view);
                    // The holder is stored under the query_detail id as the tag key, and the
                    // recycled branch must read it with that same key.
                    convertView.setTag(R.id.query_detail, holder);
                } else {
                    holder = (ViewHolderMyBuy) convertView.getTag(R.id.query_detail);
                }

                initviewBuyItem(item, holder);
                return convertView;
            }

            /**
             * The entry's title is prefixed with the text OneMoneyUtil builds from the periodId.
             */
            private String getOneMoneyName(int periodId, String houseTitle) {
                return OneMoneyUtil.getOneMoneyHouseNumString(periodId) + houseTitle;
            }

            private void initviewBuyItem(final UserOneMoneyHouseInfo item, final ViewHolderMyBuy holder) {
                // The delete icon is shown on each bind only for the row in delete mode, because
                // recycled rows may still show it from an earlier long press.
                holder.right_del_img.setVisibility(mDelId == item.periodId ? View.VISIBLE : View.GONE);
                holder.right_del_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This compares the winner id with the logged-in user id. When they match,
                        // the dialog without a confirm button is shown instead of the delete
                        // dialog. No logged-in user would throw here.
                        if (item.luckUserId != null && item.luckUserId.equals(mData.getUserData().getLoginUser(false).userId)) {
                            new DelNODialogUtil(UserOneMoneyCanYuListFragment.this);
                        } else {
                            new DelDataDialogUtil(UserOneMoneyCanYuListFragment.this, item.periodId + "", getResources().getString(R.string.user_one_money_house_delMsg));
                        }
                    }
                });
                // The background is set again on each bind for the same reason as the delete icon,
                // so recycled rows drop the delete-mode colour.
                holder.contentLayout2.setBackgroundColor(getResources().getColor(mDelId == item.periodId ? R.color.black_gray_white3 : R.color.black_gray_white4));
                // A row counts as active only when it is not sold out, its state is not "0" and
                // time remains. Any other row uses the finished layout, which is the only one with
                // long-press delete.
                if (item.sailNum < item.totalNum && !"0".equals(item.state) && item.remainSecond > 0) {
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout2.setVisibility(View.GONE);
                    holder.canyu_count.setText(item.totalJoin + "人次");
                    holder.prie_num.setText(item.getHousePrice());
                    holder.tip1.setText(getOneMoneyName(item.periodId, item.title));
                    holder.query_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the number-list screen for this period with an empty second
                            // argument.
                            OneMoneyRentHouseNumberListActivity.open(getActivity(), item.periodId + "", "");
                        }
                    });

                    holder.btn_zhuijia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The add-more button opens the detail screen for this house and
                            // period.
                            OneMoneyRentHouseDetailActivity.open(getActivity(), item.houseId, item.periodId);
                        }
                    });

                    ImageLoader.display(item.pictureUrl, holder.iv_pic);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.contentLayout2.setVisibility(View.VISIBLE);
                    holder.title2.setText(getOneMoneyName(item.periodId, item.title));
                    // prizeTime is taken as epoch milliseconds by java.util.Date before
                    // formatting.
                    holder.pretime.setText(DateUtil.fullFormat(new Date(item.prizeTime)));
                    // The winner's mobile goes through OneMoneyUtil.getPatternName before it is
                    // shown.
                    String pname = OneMoneyUtil.getPatternName(item.luckUserMobile);
                    holder.house_ptice_num.setText(item.getHousePrice());
                    holder.prie_name.setText(pname);
                    holder.jiang_luk_num.setText(item.luckNum + "");
                    holder.contentLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While any row is in delete mode, a tap on a finished row only leaves
                            // that mode and rebinds the list. The detail screen opens only when no
                            // row is in delete mode.
                            if (mDelId != -1) {
                                mDelId = -1;
                                notifyDataSetChanged();
                            } else {
                                //查看详情
                                OneYuanDetailActivity.open(getSupportActivity(), String.valueOf(item.periodId));
                            }
                        }
                    });
                    holder.contentLayout2.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A rebind is needed only when a different row was in delete mode, so
                            // that its icon and background get reset. The empty branch covers
                            // pressing the same row again or pressing when no row is in delete
                            // mode.
                            if (mDelId == item.periodId || mDelId == -1) {
                            } else {
                                notifyDataSetChanged();
                            }
                            // This row is updated straight away instead of waiting for the rebind.
                            // mDelId is set before the rebind runs, so the rebind keeps this row
                            // in delete mode.
                            holder.right_del_img.setVisibility(View.VISIBLE);
                            mDelId = item.periodId;
                            holder.contentLayout2.setBackgroundColor(getResources().getColor(R.color.black_gray_white3));
                            return true;
                        }
                    });
                    ImageLoader.display(item.pictureUrl, holder.iv_pic2);

                    // Above 10000000 the winner number, open time and winner views show. At or
                    // below it the liupai view shows instead.
                    if (item.luckNum > 10000000L) {
                        holder.luck_num_view.setVisibility(View.VISIBLE);
                        holder.open_time_view.setVisibility(View.VISIBLE);
                        holder.luck_name_view.setVisibility(View.VISIBLE);
                        holder.liupai_view.setVisibility(View.GONE);
                    } else {
                        holder.luck_num_view.setVisibility(View.GONE);
                        holder.open_time_view.setVisibility(View.GONE);
                        holder.luck_name_view.setVisibility(View.GONE);
                        holder.liupai_view.setVisibility(View.VISIBLE);
                        // The waiting-for-the-landlord text needs a positive isCanDelay and an
                        // audit value other than 3; any other case shows the activity-ended text.
                        if (item.isCanDelay > 0 && item.audit != 3) {
                            holder.liupai_textView.setText("等待房东延期");
                        } else {
                            holder.liupai_textView.setText("活动已结束");
                        }
                    }
                }
            }


            /**
             * Holds every view of one row, so a recycled row skips the id lookups.
             */
            class ViewHolderMyBuy {
                AspectRatioImageView iv_pic, iv_pic2;
                Button btn_zhuijia;
                TextView canyu_count, tip1, prie_num, query_detail, title2, pretime, prie_name, jiang_luk_num, house_ptice_num,
                        liupai_textView;
                View contentLayout, liupai_view, contentLayout2, luck_num_view, open_time_view, luck_name_view;
                ImageView right_del_img;
            }

        }
    }

    /**
     * 加载数据
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<UserOneMoneyHouseInfo>> implements Available {

        /**
         * The listener and the activity are held weakly, so a pending request does not keep them
         * reachable by itself.
         */
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<SupportActivity> mActivityRef;
        /**
         * Set by the first load call; a second call throws.
         */
        private boolean mHasExecute;
        private final Object mLoadTagPrivate;
        /**
         * 切换时旧的Loader无法再回调结果
         */
        private static Object mLoadTag;
        /**
         * The page size and number are copied in load so that each callback reports the page this
         * request asked for.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener listener, SupportActivity activity) {
            setFlagShow(7);
            // Each new loader puts its own token in the static tag. From then on isAvailable is
            // false for every older loader, since their private token no longer matches.
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<SupportActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // True only while this is the newest loader and both the activity and the listener are
            // still reachable and the activity reports itself available.
            return mLoadTag == mLoadTagPrivate && mActivityRef.get() != null && mActivityRef.get().isAvailable() && mListenerRef.get() != null;
        }

        public void load(int pageSize, int pageNo, String userId) {
            // One loader, one request: a reused loader throws IllegalAccessError and no request is
            // sent.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            this.mPageSize = pageSize;
            this.mPageNo = pageNo;
            UserOneMoneyHouseApi api = new UserOneMoneyHouseApi(this);
            api.setUserId(userId);
            // start gets the page number itself, counted from 1, not a row offset, and rows gets
            // the page size.
            api.setStart(String.valueOf(pageNo));

            api.setRows(String.valueOf(pageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<UserOneMoneyHouseInfo>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            // Each callback passes on to the listener only while it is still reachable, and is
            // dropped otherwise.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResponse, error, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<UserOneMoneyHouseInfo>> apiResponse, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResponse, progressInfo, error, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<UserOneMoneyHouseInfo>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse, error, from);
            }
        }

        /**
         * Implemented by SearchOptions; each method gets the stored page size and number along
         * with the response, the error and the response source.
         */
        public interface OnHouseListLoadListener {
            /**
             * 显示加载中
             *
             * @param pageSize
             * @param pageNo
             * @param apiResponse
             * @param error
             * @param from
             */
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResponse, Exception error, SocketApiResponse.SARespFrom from);

            /**
             * 显示进度
             *
             * @param pageSize
             * @param pageNo
             * @param apiResponse
             * @param progressInfo
             * @param error
             * @param from
             */
            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResponse, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from);

            /**
             * 显示结果
             *
             * @param pageSize
             * @param pageNo
             * @param apiResponse
             * @param error
             * @param from
             */
            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResponse, Exception error, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Shown when the winner of the entry is the logged-in user: a message with only a close
     * button, so no delete request can be started from it.
     */
    private class DelNODialogUtil {

        private UserOneMoneyCanYuListFragment mActivity;
        private DelDataDialog mCertificateDialog;

        /**
         * The dialog opens as soon as this object is built, so making one is enough to show it.
         */
        public DelNODialogUtil(UserOneMoneyCanYuListFragment activity) {
            this.mActivity = activity;
            mCertificateDialog = new DelDataDialog();
            mCertificateDialog.show();
        }

        private class DelDataDialog {

            private FreeDialog mDialog;
            private View mBtnCancel;

            private void show() {
                // initView runs from onCreate while show() first builds the dialog and again after
                // show(). It only sets text, visibility and listeners, so running it twice leaves
                // the same state.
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

            /**
             * Uses the shared dialog_picture_upload layout and hides its title, OK button and
             * divider, leaving the message and a cancel button relabelled as close.
             */
            private void initView() {
                TextView dialogTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
                dialogTitle.setVisibility(View.GONE);
                TextView dialogMsg = (TextView) mDialog.findViewByID(R.id.message);
                dialogMsg.setText(getResources().getString(R.string.user_one_money_house_delNoMsg));
                dialogMsg.setGravity(Gravity.LEFT);
                mBtnCancel = mDialog.findViewByID(R.id.cancelBtn);
                View mBtnOk = mDialog.findViewByID(R.id.okBtn);
                mBtnOk.setVisibility(View.GONE);
                //监听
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
     * 删除记录的弹框
     */
    private class DelDataDialogUtil {

        /**
         * The dialog's window comes from this fragment's activity, and the delete request later
         * gets this same fragment.
         */
        private UserOneMoneyCanYuListFragment mActivity;
        /**
         * The periodId of the row as a string, sent as the period id of the delete request.
         */
        private String buyId;
        private String mMessage;
        private DelDataDialog mCertificateDialog;

        /**
         * Like the no-delete dialog, it shows as soon as it is built.
         */
        public DelDataDialogUtil(UserOneMoneyCanYuListFragment activity, String pid, String Message) {
            this.mActivity = activity;
            buyId = pid;
            this.mMessage = Message;
            mCertificateDialog = new DelDataDialog();
            mCertificateDialog.show();
        }

        private class DelDataDialog {

            private FreeDialog mDialog;
            private View mBtnCancel, mBtnOk;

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
                // As in the no-delete dialog, initView runs during show() and again after it,
                // setting the same state both times.
                initView();
            }

            private void initView() {
                TextView dialogTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
                dialogTitle.setVisibility(View.GONE);
                TextView dialogMsg = (TextView) mDialog.findViewByID(R.id.message);
                // A non-empty message is shown left-aligned; an empty one falls back to a string
                // resource shown centered.
                if (!EmptyUtil.isEmpty(mMessage)) {
                    dialogMsg.setText(mMessage);
                    dialogMsg.setGravity(Gravity.LEFT);
                } else {
                    dialogMsg.setText(getResources().getString(R.string.onemoney_delJiang_msg));
                    dialogMsg.setGravity(Gravity.CENTER);
                }


                mBtnCancel = mDialog.findViewByID(R.id.cancelBtn);
                mBtnOk = mDialog.findViewByID(R.id.okBtn);
                //监听
                mBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除记录
                        mDialog.dismiss();
                        // The confirm dialog closes before the progress dialog of the delete
                        // loader opens.
                        new SubmitDelDataLoader(mActivity, buyId).execute();

                    }
                });
                // Cancel only closes the dialog; no request is made.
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
     * Runs one delete request behind a modal progress dialog, with retry on network errors, and
     * reloads the fragment's list on success.
     */
    private static class SubmitDelDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * mIsLoading is true from execute until notifyLoadEnd; mIsLoadSuccess makes later execute
         * calls return at once after a successful run.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<UserOneMoneyCanYuListFragment> mActivityRef;
        private String buyID;

        public SubmitDelDataLoader(UserOneMoneyCanYuListFragment activity, String buyID) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<>(activity);
            this.buyID = buyID;
        }

        /**
         * Returns null when the fragment has been collected; startAssestApi calls
         * getSupportActivity on the result without a null check.
         */
        private UserOneMoneyCanYuListFragment getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The flags are checked and set under the lock, so a second execute during a run throws.
         * The dialog is created after the lock is released.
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
         * Swaps out the dialog and weak view references under the lock, then dismisses outside it.
         * It throws when no load is running, so it must follow execute and run once per run.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // After this, mDialog is null, so isAvailable returns false for any later callback.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The dialog is built with the fragment's activity, so the fragment must still be
            // reachable here.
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

                    // The text view and retry button are held weakly, so the callbacks can update
                    // them only while the dialog's views are still reachable.
                    SubmitDelDataLoader.this.mDialogText = new WeakReference<>(dialogText);
                    SubmitDelDataLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This cancel() is the dialog's own, so it fires the cancel listener
                            // set below, which ends the run as a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SubmitDelDataLoader.this.startAssestApi();
                        }
                    });
                    // The request starts from onCreate, so it is sent only once the dialog's views
                    // exist.
                    SubmitDelDataLoader.this.startAssestApi();
                }
            };
            // The back key and outside touches cannot close it; only the cancel button or the end
            // of the request does.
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
            // The retry button is hidden while a request is in flight, and onShowEnd shows it
            // again only after a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getAddVipActivity().getSupportActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                // With no user or an empty userId no request is sent: a toast asks for a new login
                // and the dialog stays open.
                if (user != null && !EmptyUtil.isEmpty(user.userId)) {
                    UserOneMoneyHouseDelApi api = new UserOneMoneyHouseDelApi(this);
                    api.setUserId(user.userId);
                    api.setPeriodId(buyID);
                    api.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }

            }
        }

        @Override
        public boolean isAvailable() {
            UserOneMoneyCanYuListFragment activity = mActivityRef.get();
            // Needs a reachable, available fragment and an open run; notifyLoadEnd clears mDialog,
            // which turns this false.
            return activity != null && activity.isAvailable() && mDialog != null;
        }


        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            // Shows the submitting text while the dialog's text view is still reachable, and logs
            // otherwise.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交申请信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only a positive percent is appended, so 0 leaves the plain submitting text in
                // place.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在提交申请信息..." + percent + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog and the run open: the text asks for a retry and the
            // retry button shows again.
            if (ExceptionUtil.isNetworkException(error)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // Other outcomes are handled only while the fragment is reachable; if it is gone,
                // the run is not ended.
                UserOneMoneyCanYuListFragment activity = getAddVipActivity();
                if (activity != null) {
                    if (apiResponse != null && apiResponse.isOk()) {
                        ToastUtil.showShort("删除成功！");
                        // A success reloads the list from page one with a fresh helper.
                        activity.loadData();
                    } else {
                        // Status code -3053 gets its own long toast; any other failure gets a
                        // short generic one.
                        if (apiResponse != null && apiResponse.getStatusCode() == -3053) {
                            Toast.makeText(activity.getActivity(), "非法操作（当前记录不能删除）!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                        }
                    }


                    // The run counts as successful only when no error came back, so a failed
                    // response with a null error still sets mIsLoadSuccess.
                    notifyLoadEnd(error == null);
                }
            }
        }
    }
}
