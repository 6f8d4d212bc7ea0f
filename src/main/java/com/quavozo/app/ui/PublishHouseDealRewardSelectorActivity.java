/*
 * Shows the logged-in user's houses in a paged, pull-to-refresh list, lets the user tick one, and
 * hands it to PublishHouseDealRewardUploadActivity. onCreateSupport builds ListContent (views and
 * adapter), then SearchOptions (paging), then requests page 1. Each page request creates a
 * single-use ListContentLoader that calls UserHouseApi. The loader's loading, progress and end
 * callbacks go through SearchOptions into ListContent, which updates the top tip, the rows and the
 * page count. The ticked house is kept both in mItem and in each House's displayCheck flag. An OK
 * result from the upload screen is passed back up and this screen closes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserHouseApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class PublishHouseDealRewardSelectorActivity extends SupportActivity {

    private Context mContext;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SupportBar mSupportBar;
    /**
     * Shared app data; used here for the logged-in user's id and to attach the chosen house to the
     * upload intent.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private View mSumbit;
    /**
     * Used as the request code for the upload screen and, in hideHouseList, as the result code 1
     * returned when there are no houses; 1 differs from RESULT_OK (-1), so a caller checking for
     * RESULT_OK will not treat it as success.
     */
    private int RESULT_CODE_MAIN = 1;
    /**
     * Currently ticked house, or null when nothing is ticked; kept in step with the displayCheck
     * flags by the list's item click handler.
     */
    private House mItem;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_publish_house_deal_reward_selector);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择房源");

        mContext = this;
        // ListContent looks up its views in its field initializers and constructor, so it must be
        // built after setContentView. SearchOptions must come after it because its callbacks and
        // setTotalSize write into mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        // Starts the first network load as soon as the screen is created; results arrive later
        // through the loader callbacks.
        mSearchOptions.loadFirstPage();


        mSumbit = findViewByID(R.id.submit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null selection, or one EmptyUtil counts as empty, blocks moving on and only
                // shows a toast asking for one house.
                if (EmptyUtil.isEmpty(mItem)) {
                    Toast.makeText(mContext, "请选择一套房源", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PublishHouseDealRewardSelectorActivity.this, PublishHouseDealRewardUploadActivity.class);
                    // The House object is attached through the shared temporary store under the
                    // key "house" rather than written here as a plain intent extra.
                    mData.getTmpMemoryData().putIntentObject(intent, "house", mItem);
                    startActivityForResult(intent, RESULT_CODE_MAIN);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child returning RESULT_OK makes this screen
        // report RESULT_OK to its own caller and close, chaining the success back up.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single-use request for one page of the user's houses. It forwards the API's UI callbacks to
     * the listener together with the page size and number it was asked for, so the listener can
     * tell first-page loads from later pages.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {
        /**
         * Static and shared by all loaders: each new loader writes its own tag here, so only the
         * most recently constructed loader still matches it.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        /**
         * Held weakly so a pending request does not keep the listener or activity reachable.
         */
        private WeakReference<OnHouseLoadListener> mListenerRef;
        private WeakReference<PublishHouseDealRewardSelectorActivity> mActivityRef;

        public ListContentLoader(OnHouseLoadListener listener,
                                 PublishHouseDealRewardSelectorActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Claiming the shared tag makes every earlier loader report unavailable from now on.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseLoadListener>(listener);
            mActivityRef = new WeakReference<PublishHouseDealRewardSelectorActivity>(activity);
        }

        /**
         * True only when three things hold: this loader is the newest (tags match), the activity
         * is still referenced and reports itself available, and the listener is still referenced.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                PublishHouseDealRewardSelectorActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    OnHouseLoadListener listener = mListenerRef.get();
                    if (listener != null) {
                        available = true;
                    }
                }
            }
            return available;
        }

        /**
         * A second call on the same loader throws IllegalAccessError; SearchOptions.loadData
         * builds a fresh loader for each page instead of reusing one.
         */
        public void load(int pageSize, int pageNo, String uid) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(uid);
            // The page number, not a row offset, is sent as the start value, and the page size as
            // the row count; for example, page 2 with size 10 sends start "2" and rows "10".
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setIsPlat("0");
            api.setBidHouseStatus("5");
            api.setIsFilterPulicHBonus("1");
            // The loader itself is passed as the callback, so its onShow methods below receive the
            // outcome.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each callback reads the weak listener and does nothing once it has been collected.
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo,
                        result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo,
                        result, exception, from);
            }
        }

        public interface OnHouseLoadListener {
            void onHouseLoadShowLoading(int pageSize, int pageNo,
                                        ApiResponse<UserPublishHouse> result, Exception exception,
                                        SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                             ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                                             Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                        ApiResponse<UserPublishHouse> result, Exception exception,
                                        SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Paging state for the list: page size fixed at 10, the current page number, and the page
     * count derived from the last response, where -1 means not yet known.
     */
    private class SearchOptions implements ListContentLoader.OnHouseLoadListener {
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private int mPageCount = -1;


        /**
         * Rounds up to whole pages: 25 items gives 25/10 = 2 with a remainder, so 3 pages, while
         * 20 gives exactly 2. More pages exist only when the count exceeds the current page
         * number, and that answer is pushed to the swipe adapter.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo ? true : false;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resetting mPageCount to -1 makes loadNextPage refuse to page on until the first-page
         * response sets a new count.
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
         * Before any response has set the count (mPageCount of -1), or on the last page, this only
         * shows the all-loaded toast instead of requesting.
         */
        private synchronized void loadNextPage() {
            boolean hasMorePage = mPageCount > 0 && mPageNo < mPageCount ? true : false;
            if (hasMorePage) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(PublishHouseDealRewardSelectorActivity.this.getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The user id is read from the logged-in user at request time. Each call makes a new
         * loader, which also makes any earlier loader report unavailable.
         */
        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, PublishHouseDealRewardSelectorActivity.this);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(false).userId);
        }

        @Override
        public void onHouseLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Exceptions are only printed here; the ListContent handler decides what the user
            // sees.
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);

        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);

        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Owns the list views, the top refresh tip and its animations, and turns loader callbacks into
     * UI changes. It is both the pull-to-refresh listener and the load-more listener.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private FrameLayout mListContent;
        private View mSearchNoHouseView;
        private View mBottomLayout;
        private View mSubmitBtn;
        private SwipeRefreshLayout mRefreshLayout;
        private ListContentAdapter mAdapter;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        /**
         * Looked up when ListContent is constructed, so the content view must already be set by
         * then.
         */
        private TextView mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow, mAnimRefreshHide;

        public ListContent() {
            // The tip starts hidden; ensureRefreshTipShowing reveals it, and the hide animation's
            // end listener hides it again.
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
                    // The view is made GONE only once the slide-up has finished, so the tip stays
                    // visible while it animates out.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mSearchNoHouseView = findViewById(R.id.searchNoHouseView);
            mBottomLayout = findViewById(R.id.bottomLayout);
            mSubmitBtn = findViewById(R.id.submitBtn);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            // Pull-to-refresh calls onRefresh below, which reloads from page 1.
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            // mSwipeAdapter wraps the same adapter and supplies the load-more callbacks, while the
            // ListView itself is given mAdapter directly.
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single-choice toggle: tapping the ticked row unticks it and clears mItem.
                    // Tapping another row first unticks the previous choice, so this handler
                    // leaves at most one House with displayCheck set.
                    House item = (House) parent.getAdapter().getItem(position);
                    if (item.displayCheck) {
                        item.displayCheck = false;
                        mItem = null;
                    } else {
                        if (!EmptyUtil.isEmpty(mItem)) {
                            mItem.displayCheck = false;
                        }
                        item.displayCheck = true;
                        mItem = item;
                    }

                    // Redraws all rows so the radio images reflect the changed displayCheck flags.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }


        public void onApiLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            // Page numbers above 1 mean a load-more, which gets its own wording in the tip.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> apiResponse, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from) {
            // Expects the socket API to supply SocketApiProgressInfo; any other type fails the
            // cast.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // Splits the bar into two halves: upload maps 0–100 onto 0–50 and download onto
            // 50–100. So 80% of the request shows 40%, and 80% of the response shows 90%. Any
            // other source throws.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                // 上传
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                // 下载
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Called from SearchOptions.setTotalSize after each response to switch the load-more
         * footer on or off.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            // Loading state is cleared first, whatever the outcome, so the spinner and the
            // load-more footer stop even on failure.
            mSupportBarRefreshTip.setText("加载结束");

            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<House> list = null;

            // A null response or entity leaves list null, which is reported as a failed load
            // below.
            if (apiResponse != null && apiResponse.getEntity() != null) {
                list = apiResponse.getEntity().result.list;
            }

            try {
                if (list != null) {
                    // A full page of 10 rows is taken as a sign of more data: Integer.MAX_VALUE
                    // gives a page count of 214748365, larger than any reachable page number, so
                    // load-more stays on. A shorter page, for example 4 rows, yields a count of 1,
                    // so hasMore becomes false.
                    if (list.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);

                    } else {
                        mSearchOptions.setTotalSize(list.size());
                    }
                    // Only a first-page result replaces the rows; later pages are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int size = list == null ? 0 : list.size();
                    if (size > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
                        showHouseList();
                    } else {
                        // An empty later page keeps the existing rows and only informs the user;
                        // an empty first page switches to the no-house view.
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                        } else {
                            hideHouseList();
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "信息加载失败", Toast.LENGTH_LONG).show();
                    // A failed later page keeps the rows already shown.
                    if (pageNo <= 1) {
                        hideHouseList();
                    }
                }
            } catch (Exception e) {
                // Any exception while handling the result hides the list, whatever the page
                // number.
                e.printStackTrace();
                Toast.makeText(getContext(), "信息加载失败", Toast.LENGTH_LONG).show();
                hideHouseList();
            }
        }

        private void showHouseList() {
            mListContent.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mSearchNoHouseView.setVisibility(View.GONE);
        }
        /**
         * Shows the empty view and arms its submit button to return result code 1 and close the
         * screen; the listener is replaced each time this runs.
         */
        private void hideHouseList() {
            mListContent.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            mSearchNoHouseView.setVisibility(View.VISIBLE);
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_CODE_MAIN);
                    finish();
                }
            });
        }

        /**
         * Called by the swipe adapter; loadNextPage may decline and only show a toast.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Does nothing unless the application's mIsShowRefreshTip flag is set. The slide-down
         * starts only when the tip is not already visible and not already running the show
         * animation, so repeated progress callbacks do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                    if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                        mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                        mSupportBarRefreshTip.clearAnimation();
                        mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                    }
                }
            }
        }

        /**
         * Unlike showing, hiding ignores the application flag. It runs only while the tip is
         * visible and the hide animation is not already attached, and the view becomes GONE in
         * that animation's end listener.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
                }
            }
        }

        /**
         * Goes through loadFirstPage, so paging resets and the result clears the adapter before
         * adding rows.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Called repeatedly during a pull; the text is reset each time, but
         * ensureRefreshTipShowing starts the animation only once.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Array adapter of House rows; each row shows the title from HouseUtil and a radio image
         * chosen by displayCheck.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each bound row is also passed to the swipe adapter first; its return value is
                // not used.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                House item = getItem(position);
                Holder holder;
                // Holder pattern: new rows inflate the layout and cache the two views in the tag,
                // while recycled rows reuse the cached holder. Because of that reuse, the title
                // and image must be set on every bind, as done below.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_security_item, parent, false);
                    holder.mTitle = findViewByID(convertView, R.id.title);
                    holder.mCheck = findViewByID(convertView, R.id.check);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                initHouseTitle(item, holder);

                if (item.displayCheck) {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
                } else {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
                }

                return convertView;
            }

            private void initHouseTitle(House item, Holder holder) {
                holder.mTitle.setText(HouseUtil.getHouseTitle(item));
            }

            public class Holder {
                TextView mTitle;
                ImageView mCheck;
            }
        }
    }
}
