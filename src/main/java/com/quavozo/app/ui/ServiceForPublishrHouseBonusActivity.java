/*
 * Fetches the login user's ServicePublishHouseBonus records through LandlordServiceDetailApi and
 * shows them in a pull-to-refresh list whose row titles open a house preview. onCreateSupport
 * builds ListContent (the views) before SearchOptions, then SearchOptions.loadData starts a
 * one-shot DataLoader. The loader's loading, progress and end callbacks go to SearchOptions, which
 * forwards them to ListContent; that class drives a sliding tip in the bar and, at the end, fills
 * the list adapter. Every add or clear on the list adapter is mirrored into a spinner adapter that
 * has an extra leading "all" entry, and the spinner filters the list by house title.
 * Pull-to-refresh repeats loadData with a fresh loader, and a static tag makes any earlier loader
 * drop its callbacks.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandlordServiceDetailApi;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServicePublishHouseBonus;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.ServiceForPublishrHouseBonusUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForPublishrHouseBonusActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * House id passed in by the caller; when set, resetSpinner preselects the spinner entry whose
     * house has this id.
     */
    private String mPostHouseId;
    private User mUser;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // Read before the superclass setup runs, so the value is already present when the first
        // load result arrives and resetSpinner looks for it.
        mPostHouseId = getIntent().getStringExtra("house_id");

        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_secretary_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已申请的发房成交奖");

        // ListContent must exist before SearchOptions starts a load, because every loader callback
        // is forwarded to mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mUser = mData.getUserData().getLoginUser(false);
        // The first load starts only after both helpers and all views are ready.
        mSearchOptions.loadData();
    }

    /**
     * One-shot request wrapper that adapts the API's UI callbacks to OnDataLoadListener. It holds
     * the listener and activity weakly, so a pending request does not keep the screen alive.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServicePublishHouseBonus>> implements Available {
        public interface OnDataLoadListener {
            void onDataLoadShowLoading(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from);
            void onDataLoadShowProgress(ApiResponse<List<ServicePublishHouseBonus>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from);
            void onDataLoadShowEnd(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from);
        }

        /**
         * Static and shared by all loaders: each new loader stores its own private tag here, so
         * only the most recently created loader stays available.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate = new Object();
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForPublishrHouseBonusActivity> mActivityRef;
        /**
         * Guards load so one instance runs at most once.
         */
        private boolean mHasExecute;

        public DataLoader(OnDataLoadListener listener, ServiceForPublishrHouseBonusActivity activity) {
            super();
            // show loading, progress and end callbacks
            setFlagShow(7);
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // A newer loader has replaced the shared tag, so this older request's results are
            // ignored.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            ServiceForPublishrHouseBonusActivity activity = mActivityRef.get();
            // Available only while the activity exists and reports itself available, and while the
            // listener has not been collected.
            return (activity != null && activity.isAvailable() && mListenerRef.get() != null);
        }

        /**
         * Sends the request for options.mUserId, with this loader as the callback. Calling it a
         * second time throws, so each refresh needs a new DataLoader.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            LandlordServiceDetailApi.ServicePublishHouseBonusImpl api =
                    new LandlordServiceDetailApi.ServicePublishHouseBonusImpl(options.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from) {
            // Each callback fetches the listener again because it is weakly held. If it has been
            // collected, the event is dropped.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServicePublishHouseBonus>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(response, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(response, exception, from);
            }
        }
    }

    /**
     * Holds the search parameters (only the login user id) and relays loader events to the list.
     * It is the loader's listener, and a strong field keeps it reachable for the loader's weak
     * reference.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            super();
            // Taken once at construction, so later loads reuse this user id.
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Builds a new loader per call, because a DataLoader can execute only once. Creating it
         * also retires any loader still in flight.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForPublishrHouseBonusActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from) {
            // Errors are only printed. The call is still forwarded, so the list can show a failure
            // on end.
            if (exception != null) exception.printStackTrace();
            mListContent.onApiLoading(response, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServicePublishHouseBonus>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            if (exception != null) exception.printStackTrace();
            mListContent.onApiProgress(response, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from) {
            if (exception != null) exception.printStackTrace();
            mListContent.onApiEnd(response, exception, from);
        }
    }

    /**
     * Owns the screen's views. It shows load state in a tip under the bar, refreshes on pull,
     * fills the list, and filters it through the house spinner.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
        // 下拉刷新
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private Spinner mListSpinner;
        private ListSpinnerAdapter mListSpinnerAdapter;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;

        public ListContent() {
            super();

            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);

            mSupportBarRefreshTip.setVisibility(View.GONE);
            // Show and hide are kept as fields, so the ensure methods can tell which animation is
            // already running on the tip by comparing references.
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

                // The view only becomes GONE after it has slid out, so the hide animation stays
                // visible.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mListSpinner = (Spinner) findViewByID(R.id.listSpinner);
            mListSpinnerAdapter = new ListSpinnerAdapter();
            mListSpinner.setAdapter(mListSpinnerAdapter);
            mListSpinner.setOnItemSelectedListener(this);

            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            // The swipe layout is looked up inside the list frame, and the list inside the swipe
            // layout, so the lookups are scoped to that nested layout.
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Folds request and response progress into a single 0 to 100 figure. The request phase
         * covers the first half and the response phase the second half; for example, 40% of the
         * response phase shows as 40 / 2 + 50 = 70%.
         */
        public void onApiProgress(ApiResponse<List<ServicePublishHouseBonus>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            // Assumes the socket API always reports SocketApiProgressInfo; any other type fails
            // the cast.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress /= 2; progress += 50;
            } else {
                // Any progress source other than request or response stops with an error instead
                // of showing a wrong percentage.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Ends the refresh spinner and slides the tip out whatever the outcome, then applies the
         * result.
         */
        public void onApiEnd(ApiResponse<List<ServicePublishHouseBonus>> response, Exception exception, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            // A missing response or entity leaves list null, which is treated as a failure.
            List<ServicePublishHouseBonus> list = null;
            if (response != null && response.getEntity() != null) {
                list = response.getEntity().result;
            }
            try {
                // The adapter is cleared only when a list arrived. On failure the rows already
                // shown stay and a toast is shown; an empty list clears the rows and shows a
                // no-records toast.
                if (list != null) {
                    mAdapter.clear();
                    int size = list.size();
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            // The app-wide flag turns the tip off entirely; hiding is not gated by it.
            if (!main.mIsShowRefreshTip) return;

            // Starts the slide-in only when the tip is not visible and the show animation is not
            // already set, so repeated drag or progress events do not restart it.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Slides out only a visible tip that is not already running the hide animation. The
            // hide listener then sets it GONE.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();

            // Each pull starts a new loader. onApiEnd later stops the refresh indicator.
            mSearchOptions.loadData();
        }

        /**
         * Called during the pull, before onRefresh. It only shows the pull hint in the tip.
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

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("xxx list spinner onItemSelected position#" + position);
            // Spinner position 0 is the "all" entry and passes a null filter. Other positions map
            // to adapter item position - 1; for example, position 3 filters by the title of item
            // 2.
            String filterString = null;
            if (position != 0) {
                ServicePublishHouseBonus item = mListSpinnerAdapter.getItem(position - 1);
                // An item without house info also leaves the filter null.
                if (!EmptyUtil.isEmpty(item.houseInfo)) {
                    filterString = item.houseInfo.title;
                }
            }
            mAdapter.getFilter().filter(filterString);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logx.d("xxx list spinner onNothingSelected");
        }

        /**
         * Spinner source that mirrors the list items with one extra leading row. Every position
         * above 0 is shifted by one when an item is read.
         */
        private class ListSpinnerAdapter extends ArrayAdapterSupport<ServicePublishHouseBonus> {
            public ListSpinnerAdapter() {
                super(ServiceForPublishrHouseBonusActivity.this, 0);
            }

            @Override
            public int getCount() {
                // The extra row is the "all" entry at position 0.
                return super.getCount() + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner uses the same row view as the drop-down.
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled TextView when one is given. The styling is reapplied on
                // every call.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(parent.getContext());
                }
                textView.setTextColor(getResources().getColor(R.color.color666666));
                textView.setTextSize(13);
                textView.setPadding(10, 16, 10, 16);
                textView.setBackgroundResource(R.drawable.ic_list_item_background_1_selector);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);

                if (position == 0) {
                    textView.setText("全部");
                } else {
                    ServicePublishHouseBonus item = getItem(position - 1);
                    if (!EmptyUtil.isEmpty(item.houseInfo)) {
                        textView.setText(item.houseInfo.title);
                    }
                }
                return textView;
            }
        }

        /**
         * Main list adapter. Every add and clear is also applied to mListSpinnerAdapter, and
         * resetSpinner then runs, so the spinner always holds the same items as the list.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServicePublishHouseBonus> {
            public ListContentAdapter() {
                super(ServiceForPublishrHouseBonusActivity.this, 0);
            }

            @Override
            public void add(ServicePublishHouseBonus object) {
                super.add(object);
                mListSpinnerAdapter.add(object); resetSpinner();
            }

            @Override
            public void addAll(Collection<? extends ServicePublishHouseBonus> collection) {
                super.addAll(collection);
                mListSpinnerAdapter.addAll(collection); resetSpinner();
            }

            @Override
            public void addAll(ServicePublishHouseBonus... items) {
                super.addAll(items);
                mListSpinnerAdapter.addAll(items); resetSpinner();
            }

            @Override
            public void clear() {
                super.clear();
                mListSpinnerAdapter.clear(); resetSpinner();
            }

            /**
             * Picks the spinner entry whose house id equals mPostHouseId, or 0 ("all") when there
             * is no id or no match. The loop starts at 1 because entry 0 has no item, and it reads
             * item i - 1.
             */
            private void resetSpinner() {
                int selection = 0;
                if (!EmptyUtil.isEmpty(mPostHouseId)) {
                    int size = mListSpinnerAdapter.getCount();
                    for (int i = 1; i < size; i++) {
                        ServicePublishHouseBonus item = mListSpinnerAdapter.getItem(i - 1);
                        if (item != null && item.houseInfo != null) {
                            if (Objects.equals(mPostHouseId, item.houseInfo.houseId)) {
                                selection = i; break;
                            }
                        }
                    }
                }
                mListSpinner.setSelection(selection);
                // Calls onItemSelected directly, so the filter is applied at once rather than only
                // through the spinner's listener.
                onItemSelected(mListSpinner, null, selection, mListSpinnerAdapter.getItemId(selection));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ServicePublishHouseBonus item = getItem(position);
                Holder holder;
                // New rows are inflated with their views cached in a Holder. Recycled rows get the
                // Holder back from the same tag key.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_service_publishhouse_bonus_item, parent, false);
                    holder = new Holder();
                    holder.title = (TextView) findViewByID(convertView, R.id.title1);
                    holder.openTime = (TextView) findViewByID(convertView, R.id.createTime1);
                    holder.state = (TextView) findViewByID(convertView, R.id.state1);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                fillBase(holder, item);
                return convertView;
            }

            private void fillBase(Holder holder, final ServicePublishHouseBonus item) {
                // Falls back to an empty title when house info or its title is missing, so the row
                // still shows its prefix.
                String title = "";
                if (!EmptyUtil.isEmpty(item.houseInfo)) {
                    if (!EmptyUtil.isEmpty(item.houseInfo.title)) {
                        title = item.houseInfo.title;
                    }
                }
                holder.title.setText("房源：" + title);
                // A new click listener is set on each bind, because recycled rows must open the
                // house of the item now shown.
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check and the intent both use item.houseInfo.houseId.
                        if (!EmptyUtil.isEmpty(item.houseInfo) && !EmptyUtil.isEmpty(item.houseInfo.houseId)) {
                            Intent intent = new Intent(ServiceForPublishrHouseBonusActivity.this,HouseDetailPreviewActivity.class);
                            intent.putExtra("house_id", item.houseInfo.houseId);
                            startActivity(intent);
                        }
                    }
                });
                // Open time and state text both come from ServiceForPublishrHouseBonusUtil, using
                // the whole item.
                holder.openTime.setText(ServiceForPublishrHouseBonusUtil.getOpenTimeSecretary(item));
                holder.state.setText(ServiceForPublishrHouseBonusUtil.getHouseStateSecretary(item));
            }

            /**
             * Caches a row's three text views, so they are looked up only once, when the row is
             * inflated.
             */
            class Holder {
                TextView title;
                TextView openTime;
                TextView state;
            }
        }
    }
}
