/*
 * Shows the user's in-site messages as a paged, pull-to-refresh list, opens a message on tap, and
 * lets the user mark messages and delete them while in edit mode. SearchOptions holds the page
 * number and starts a new UserMessageListLoader for each request. The loader relays its loading,
 * progress and end callbacks back to SearchOptions, which updates the loading layout and page
 * state and then passes them to ListContent. ListContent fills the adapter, shows toasts and
 * slides a status tip in and out. The text of the right-hand bar label also serves as the
 * edit-mode state: the row adapter reads it to decide whether checkboxes show. A delete submits
 * the marked ids, refreshes the unread count, then reloads page 1.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.UserMessagePushManager;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserMessageApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.UserMessage;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo.ProgressFrom;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 站内信列表
 */
public class UserMessageListActivity extends SupportActivity{

    /**
     * 查看详情
     */
    private static final int REQUEST_CODE_SHOW_DETAIL = 1;

    private SupportBar mSupportBar;
    /**
     * Bar action label whose text, "编辑" (edit) or "完成" (done), is the only record of whether edit
     * mode is on; getView reads it and the delete callback toggles it.
     */
    private TextView mRightText;
    /**
     * Shared app data supplying the logged-in user and the selected city for each request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Footer holding the select-all box and the delete button, visible only in edit mode.
     */
    private View mFootView;
    /**
     * Select-all box, kept in step with per-item isDel flags by the row checkbox listener and
     * unchecked on every load.
     */
    private CheckBox mSelAll;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The content view must be set before ListContent is built, because its mLoadingLayout
        // field is looked up in a field initializer.
        setContentView(R.layout.user_message_list_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("站内信");
        mFootView = findViewByID(R.id.footView);
        mRightText = (TextView) mSupportBar.findViewByID(R.id.saveText);
        mRightText.setText("编辑");

        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows loaded, edit mode cannot be entered and a toast says there is
                // nothing to delete.
                if (mListContent.mAdapter.getCount() == 0) {
                    ToastUtil.showShort("没有可删除的消息");
                } else {
                    // Toggles by label: entering edit mode shows the footer and unchecks
                    // select-all, and leaving it hides the footer. Rows show or hide their
                    // checkboxes only when next bound, since getView reads this label.
                    if ("编辑".equals(mRightText.getText().toString())) {
                        mRightText.setText("完成");
                        mFootView.setVisibility(View.VISIBLE);
                        mSelAll.setChecked(false);
                    } else {
                        mRightText.setText("编辑");
                        mFootView.setVisibility(View.GONE);
                    }
                }
            }
        });

        findViewByID(R.id.delAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the ids of every row whose isDel flag is set; for rows with ids 4, 9 and
                // 12 where only 9 and 12 are marked, the list is [9, 12].
                List<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < mListContent.mAdapter.getCount(); i++) {
                    if (mListContent.mAdapter.getItem(i).isDel) {
                        list.add(mListContent.mAdapter.getItem(i).id);
                    }
                }
                if (list.size() > 0) {
                    delMesage(list);
                } else {
                    ToastUtil.showShort("请选择要删除的消息");
                }
            }
        });

        // Must be assigned before loadFirstPage below, because loadData unchecks this box on every
        // load.
        mSelAll = (CheckBox) findViewByID(R.id.selAll);

        // ListContent has to exist before SearchOptions starts loading, since the loader callbacks
        // and setCurrentSizeLoaded go through mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();

        mSelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the select-all state onto every loaded item, then redraws so the row
                // checkboxes match it.
                for (int i = 0; i < mListContent.mAdapter.getCount(); i++) {
                    mListContent.mAdapter.getItem(i).isDel = mSelAll.isChecked();
                }
                mListContent.mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_CODE_SHOW_DETAIL://查看详情
                // The detail screen returns RESULT_OK when it changed message data, so the list
                // reloads from page 1; any other result leaves the list as it is.
                if(Activity.RESULT_OK == resultCode){//数据有更改, 重新载入
                    Toast.makeText(this, "消息数据发生更改, 正在重新载入...", Toast.LENGTH_SHORT).show();
                    mSearchOptions.loadFirstPage();
                }

                break;
        }
    }

    /**
     * Sends the chosen ids under the "idList" key through a submit dialog. Success needs a
     * non-null OK response whose result parses to a true SimpleResult; anything else shows a
     * failure toast.
     */
    private void delMesage(List<Integer> list) {
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("idList", list);

        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(
                this, mParams, 2012, true);
        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && null != result.getEntity()) {
                    SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if (sresult != null && sresult.isTrue()) {
                        // After a successful delete the unread count is pushed once, and only when
                        // that listener reports an update does the screen confirm, leave edit mode
                        // and reload page 1.
                        UserMessagePushManager msgManager = new UserMessagePushManager(new UserMessagePushManager.OnUpdateUnreadMsgNumListener() {
                            @Override
                            public void isUpdataSuccess(boolean isUpdata) {
                                if (isUpdata) {
                                    ToastUtil.showShort("删除成功!");
                                    // Reuses the label's click handler: from "完成" it switches back
                                    // to "编辑" and hides the footer, provided the adapter still has
                                    // rows.
                                    mRightText.performClick();
                                    mSearchOptions.loadFirstPage();
                                }
                            }
                        });
                        msgManager.forcePushOnce();
                    } else {
                        ToastUtil.showShort("删除失败!");
                    }
                } else {
                    ToastUtil.showShort("删除失败!");
                }
            }
        });
        su.execute();
    }

    /**
     * Keeps the paging state and relays loader callbacks, setting the loading layout status and
     * page number before ListContent handles the data.
     */
    private class SearchOptions implements UserMessageListLoader.OnDataLoadListener {

        /**
         * 每页显示数量
         */
        private final int mPageSize = 35;
        /**
         * 当前页面
         */
        private int mPageNo = 1;

        private final String mUserId;


        /**
         * Captures the user id once at construction, so each page request from this screen uses
         * the same id.
         */
        public SearchOptions() {
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * A full page implies more may follow. With a page size of 35, a page of 35 rows keeps
         * load-more on and a page of 20 turns it off.
         */
        private void setCurrentSizeLoaded(int currentSize) {
            boolean hasMore = currentSize >= mPageSize;
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            loadPage(1);
        }

        /**
         * Sets the page before loading, because loadData reads mPageNo when it builds the request.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * mPageNo moves forward before the request finishes. If loading the next page fails, it
         * steps back so the next load-more asks for the same page again.
         */
        private synchronized void loadNextPage() {
            loadPage(mPageNo + 1);
        }

        /**
         * Each load uses a new loader, which replaces the shared tag so earlier loaders report
         * themselves unavailable. Select-all is cleared because the rows are about to change.
         */
        private synchronized void loadData() {
            UserMessageListLoader loader = new UserMessageListLoader(this, UserMessageListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
            mSelAll.setChecked(false);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<List<UserMessage>> result, Exception exception,
                                               SARespFrom from) {
            // Errors during loading and progress are only logged here; the failure status is set
            // in the end callback.
            if (null != exception) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }


        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserMessage>> result,
                                                ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            if (null != exception) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }


        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<List<UserMessage>> result, Exception exception,
                                           SARespFrom from) {
            if (null != exception) {
                // The layout shows failure only when an exception arrived; a null response with no
                // exception still counts as success here.
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exception.printStackTrace();
            } else {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            // Requiring pageNo == mPageNo keeps a stale response from moving the page. For
            // example, if page 2 arrives after a refresh has reset mPageNo to 1, nothing is rolled
            // back.
            if (pageNo > 1 && pageNo == mPageNo
                    && (result == null || result.getEntity() == null || result.getEntity().result == null)) {
                mPageNo = pageNo - 1;
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }


    /**
     * Runs one message-list request and relays its loading, progress and end events to a listener,
     * holding both the listener and the activity through weak references.
     */
    private static class UserMessageListLoader extends ApiRequestSocketUiCallback.UiCallback<List<UserMessage>> implements Available {
        /**
         * Shared by all instances: each new loader overwrites it with its own tag, so only the
         * most recently created loader matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        public interface OnDataLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserMessage>> result,
                                            Exception exception, SARespFrom from);
            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                             ApiResponse<List<UserMessage>> result, ProgressInfo progressInfo,
                                             Exception exception, SARespFrom from);
            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                        ApiResponse<List<UserMessage>> result, Exception exception,
                                        SARespFrom from);
        }

        private int mPageSize;
        private int mPageNo;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<UserMessageListActivity> mActivityRef;
        /**
         * Set by load; calling load a second time on the same loader throws.
         */
        private boolean mHasExecute;

        public UserMessageListLoader(OnDataLoadListener listener, UserMessageListActivity activity) {
            // -1 marks size and page as unset until load records the real values.
            mPageSize = -1;
            mPageNo = -1;
            setFlagShow(7);
            mLoadTag = mLoadTagPrivate = new Object();
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<UserMessageListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Available only while this is the newest loader, the activity still exists and is
            // available, and the listener has not been collected.
            boolean result = mLoadTag == mLoadTagPrivate;
            if (result) {
                UserMessageListActivity activity = mActivityRef.get();
                result = activity != null && activity.isAvailable();
                if (result) {
                    OnDataLoadListener listener = mListenerRef.get();
                    result = listener != null;
                }
            }
            return result;
        }

        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                // A loader is single-use; loadData creates a new one for every request.
                throw new IllegalAccessError("UserMessageListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            UserMessageApi api = new UserMessageApi(this);
            api.setUserId(options.mUserId);
            // The page number goes in as start and the page size as rows, so page 2 sends start 2
            // and rows 35.
            api.setStart(pageNo);
            api.setRows(pageSize);

            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<UserMessage>> result,
                                     Exception exception, SARespFrom from) {
            // Puts the loading layout into its loading state before forwarding the event.
            UserMessageListActivity activity = mActivityRef.get();
            activity.mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo,
                        result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<UserMessage>> result,
                                      ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo,
                        result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserMessage>> result,
                                 Exception exception, SARespFrom from) {
            // Callbacks carry the size and page recorded in load, which lets listeners tell which
            // page a response belongs to.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo,
                        result, exception, from);
            }
        }
    }

    /**
     * Owns the list views, adapter, swipe paging and sliding status tip, and turns load callbacks
     * into list updates and toasts.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private LoadingLayout mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            // Retry from the loading layout acts like pull-to-refresh and reloads page 1.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden; ensureRefreshTipShowing and ensureRefreshTipHiding slide it
            // in and out.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tip becomes GONE only when the hide animation ends, so the slide-out
                    // stays visible while it runs.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);


            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);


            mAdapter = new ListContentAdapter();
            // The swipe adapter wraps the list adapter and reports load-more requests to this
            // object.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);

        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<UserMessage>> result,
                                 Exception exception, SARespFrom from) {


            // Pages above 1 come from load-more, which gets its own wording in the tip.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多消息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载消息...");
            }
            ensureRefreshTipShowing();


        }

        public void onApiProgress(int pageSize, int pageNo,
                                  ApiResponse<List<UserMessage>> result, ProgressInfo progressInfo,
                                  Exception exception, SARespFrom from) {
            SocketApiProgressInfo socketInfo = (SocketApiProgressInfo) progressInfo;
            int percent;
            percent = socketInfo.getProgressPercentInt();
            // Request and response progress each fill half of the range. Request at 60% shows 30%,
            // response at 40% shows 50 + 20 = 70%, and any other source throws.
            if (socketInfo.getFrom() == ProgressFrom.REQUEST) {
                percent = percent / 2;
            } else if (socketInfo.getFrom() == ProgressFrom.RESPONSE) {
                percent = 50 + percent / 2;
            } else {
                throw new IllegalAccessError("error progress from "
                        + socketInfo.getFrom());
            }


            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多消息..." + percent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载消息..." + percent + "%");
            }
            ensureRefreshTipShowing();

        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo,
                             ApiResponse<List<UserMessage>> result, Exception exception,
                             SARespFrom from) {

            // Every end, whether it succeeded or failed, stops the pull spinner and the load-more
            // state and slides the tip away.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<UserMessage> list = null;
            if (result != null && result.getEntity() != null) {
                list = result.getEntity().result;
            }
            try {
                // A null list counts as failure: existing rows stay and only a failure toast
                // appears. On page 1 or below the rows are replaced; later pages are appended.
                if (list != null) {
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int currentSize = 0;
                    if (list != null) {
                        currentSize = list.size();
                    }

                    // The received count decides whether load-more stays enabled, even when that
                    // count is zero.
                    mSearchOptions.setCurrentSizeLoaded(currentSize);

                    if (currentSize > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(getContext(), "成功加载" + currentSize + "条消息", Toast.LENGTH_LONG).show();
                    } else {
                        // An empty page 1 leaves the list cleared with a no-messages toast, while
                        // an empty later page keeps the rows already shown.
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多消息", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到消息", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "消息加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "消息加载失败", Toast.LENGTH_LONG).show();
            }


        }

        @Override
        public void onLoadMore() {
            // Called by the swipe adapter; loadNextPage advances mPageNo before the request is
            // made.
            mSupportBarRefreshTip.setText("正在加载更多消息");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            // The tip is shown only when the application's mIsShowRefreshTip flag is on, the tip
            // is not visible yet and the show animation is not already attached, so repeated
            // progress calls change only the text.
            if (main.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Hides only a visible tip that is not already sliding out; visibility changes in the
            // hide animation's end listener.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载消息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {

            // Sets the pull hint on every drag event; the tip slides in once and afterwards only
            // its text changes.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();

        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final UserMessage item = (UserMessage) parent.getAdapter().getItem(position);
            // Marks the message read locally so the row switches to the read color at once. The
            // detail screen is opened for a result so that changes made there trigger a reload.
            if (!item.isRead()) {
                item.isRead = "true";
                mAdapter.notifyDataSetChanged();
            }

            Intent intent = new Intent(UserMessageListActivity.this.getContext(), UserMessageDetailActivity.class);
            intent.putExtra("user_message_id", item.id);
            startActivityForResult(intent, REQUEST_CODE_SHOW_DETAIL);
        }


        private class ListContentAdapter extends ArrayAdapterSupport<UserMessage> {

            public ListContentAdapter() {
                super(UserMessageListActivity.this, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each bound position is handed to the swipe adapter before the row is built.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final UserMessage item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.user_message_list_activity_item, parent, false);


                    holder = new Holder();

                    holder.dividerTop = findViewByID(convertView, R.id.dividerTop);
                    holder.content = (TextView) findViewByID(convertView, R.id.content);
                    holder.dividerBottom = findViewByID(convertView, R.id.dividerBottom);
                    holder.checkBox = (CheckBox) findViewByID(convertView, R.id.checkBox);


                    convertView.setTag(R.id.content, holder);
                } else {
                    // The holder is stored under the R.id.content tag key, so recycled rows skip
                    // the view lookups.
                    holder = (Holder) convertView.getTag(R.id.content);
                }


                try {
                    // Content whose HTML conversion throws leaves the row blank instead of failing
                    // the bind.
                    holder.content.setText(Html.fromHtml(item.content));
                } catch (Exception e) {
                    holder.content.setText("");
                }

                // Read rows use black_gray and unread rows use black_main.
                if (item.isRead()) {
                    holder.content.setTextColor(getContext().getResources().getColor(R.color.black_gray));
                } else {
                    holder.content.setTextColor(getContext().getResources().getColor(R.color.black_main));
                }

                holder.checkBox.setChecked(item.isDel);

                // Checkboxes appear only while the bar label reads "完成", that is, in edit mode.
                if ("完成".equals(mRightText.getText().toString())) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                final CheckBox box = holder.checkBox;
                // The listener is replaced on every bind and captures the current position, so a
                // recycled row always writes to the item it now shows.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListContent.this.mAdapter.getItem(position).isDel = box.isChecked();

                        // Select-all turns on only when this box was just checked and every loaded
                        // item is marked; unchecking any box clears select-all.
                        boolean isAllflag = false;
                        if (box.isChecked()) {
                            for (int i = 0; i < ListContent.this.mAdapter.getCount(); i++) {
                                if (!ListContent.this.mAdapter.getItem(i).isDel) {
                                    isAllflag = false;
                                    break;
                                } else {
                                    isAllflag = true;
                                }
                            }
                        }

                        mSelAll.setChecked(isAllflag);
                    }
                });

                // The last row shows both dividers and every other row shows only its top one, so
                // adjacent rows share a single line.
                if (position == getCount() - 1) {
                    holder.dividerTop.setVisibility(View.VISIBLE);
                    holder.dividerBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerTop.setVisibility(View.VISIBLE);
                    holder.dividerBottom.setVisibility(View.GONE);
                }


                return convertView;
            }

            /**
             * Caches a row's dividers, text view and checkbox for reuse across binds.
             */
            class Holder {

                View dividerTop;
                TextView content;
                View dividerBottom;
                CheckBox checkBox;

            }
        }
    }
}
