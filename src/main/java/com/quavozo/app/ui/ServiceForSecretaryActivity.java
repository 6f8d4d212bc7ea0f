/*
 * Shows the logged-in user's opened secretary services as a list, with a spinner that filters the
 * list by house. The list loads once on creation and again on each pull-to-refresh. For each load,
 * SearchOptions starts a new single-use DataLoader, which calls the socket API with the user id
 * and passes its loading, progress and end callbacks back through SearchOptions to ListContent.
 * ListContent moves the sliding tip text, fills the list adapter when loading ends, and keeps the
 * spinner adapter holding the same items as the list adapter. Every change to the list contents
 * reselects the spinner entry for the house id from the launching intent, and that reapplies the
 * list filter.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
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
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.ServiceSecretaryUtil;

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
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Builds its parts in onCreateSupport; ListContent is created before the first load starts, since
 * SearchOptions forwards every loader callback to it.
 */
public class ServiceForSecretaryActivity extends SupportActivity {

    /**
     * Shared data holder, read for the login user both here and in SearchOptions.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private User mUser;
    /**
     * House id passed by the launcher under "house_id". When set, resetSpinner preselects the
     * spinner entry whose house matches it; when empty or unmatched, the "all" entry stays
     * selected.
     */
    private String mPostHouseId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        mPostHouseId = getIntent().getStringExtra("house_id");
        super.onCreateSupport(savedInstanceState);
        // The views must be in place before ListContent is built, since its constructor looks them
        // up by id.
        setContentView(R.layout.service_for_secretary_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的房东小帮手服务");

        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mUser = mData.getUserData().getLoginUser(false);
        // First load; later loads come only from pull-to-refresh.
        mSearchOptions.loadData();
    }

    /**
     * Receives the loader's callbacks and hands each one to ListContent after printing any
     * exception, so error output and UI updates go through one place.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {

        /**
         * Captured once at construction, so every reload, refreshes included, asks for the same
         * user's services.
         */
        private final String mUserId;

        public SearchOptions() {
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Each call builds a new DataLoader, and creating it makes it the current loader, so any
         * earlier load still running reports itself unavailable from then on.
         */
        private synchronized void loadData() {

            // Passes itself as the listener and the activity separately; the loader keeps only
            // weak references to both.
            DataLoader dataLoader = new DataLoader(this, ServiceForSecretaryActivity.this);
            dataLoader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                          Exception e, SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(apiResponse, e, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                           ProgressInfo progressInfo, Exception e, SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(apiResponse, progressInfo, e, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                      Exception e, SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(apiResponse, e, from);
        }
    }

    /**
     * Owns the list, the house spinner and the refresh tip, and reacts to load callbacks, pull
     * gestures and spinner selection.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener {

        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private Spinner mListSpinner;
        private ListSpinnerAdapter mListSpinnerAdapter;

        public ListContent() {

            // The tip starts hidden. Afterwards ensureRefreshTipShowing shows it, and it is hidden
            // when the slide-out animation started by ensureRefreshTipHiding ends.
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            // The show listener does nothing, because the tip is made visible before this
            // animation starts.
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
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tip becomes GONE only once the slide-out finishes. While the hide
                    // animation runs it stays VISIBLE, so ensureRefreshTipShowing skips it.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            // Spinner entries are the list adapter's items plus a leading "all" entry; selecting
            // one filters the list.
            mListSpinner = (Spinner) findViewByID(R.id.listSpinner);
            mListSpinnerAdapter = new ListSpinnerAdapter();
            mListSpinner.setAdapter(mListSpinnerAdapter);
            mListSpinner.setOnItemSelectedListener(this);

            // The swipe layout and the list are looked up inside the list container rather than in
            // the whole window.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Opens a confirmation dialog. Confirming dismisses it and opens the dialer prefilled with
         * the item's agent number, or with a fixed number when the agent has none. ACTION_DIAL
         * only opens the dialer and does not place the call.
         */
        private void callPhone(final LandlordServiceDetailApi.ServiceDetailSecretary item) {
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.secretary_phone_dialog) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    findViewByID(R.id.btnCancel_Secretary).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    findViewByID(R.id.btnOk_Secretary).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // A null or empty agentMobile falls back to the fixed number below.
                            if (!EmptyUtil.isEmpty(item.agentMobile)) {
                                intent.setData(Uri.parse("tel:" + item.agentMobile));
                            } else {
                                intent.setData(Uri.parse("tel:4001234567"));
                            }
                            startActivity(intent);
                        }
                    });
                }
            };
            // Tapping outside also dismisses the dialog without dialing.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Only updates the tip text and shows the tip; the response and the error are not used
         * here.
         */
        public void onApiLoading(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                 Exception e, SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Folds the two transfer phases into one 0–100 figure: request progress fills the first
         * half and response progress the second. For example, request at 60% shows 30%, response
         * at 60% shows 80%, and response at 25% shows 50 + 12 = 62% because of integer division.
         */
        public void onApiProgress(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                  ProgressInfo progressInfo, Exception e, SARespFrom from) {

            // The cast assumes progress arrives as SocketApiProgressInfo; any other ProgressInfo
            // type fails here with a ClassCastException.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                // Progress from any phase other than request or response throws instead of showing
                // a figure.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Runs on success and on failure alike. It first stops the swipe spinner and hides the
         * tip, then updates the list from the response.
         */
        public void onApiEnd(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                             Exception e, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            // A null response or a null entity leaves list null, which is reported below as a load
            // failure.
            List<LandlordServiceDetailApi.ServiceDetailSecretary> list = null;
            if (apiResponse != null && apiResponse.getEntity() != null) {
                list = apiResponse.getEntity().result;
            }

            // The list is cleared only when a result arrived, so a failed load keeps the previous
            // rows on screen. An empty result clears the list and shows the no-records message.
            try {
                if (list != null) {
                    mAdapter.clear();
                    int len = list.size();
                    if (len > 0) {
                        mAdapter.addAll(list);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Any exception from updating the adapters, including from the spinner reselection
                // those updates trigger, gets the same failure message.
                ex.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Shows the tip only when three things hold: the application-wide mIsShowRefreshTip flag
         * is on, the tip is not already visible, and the show animation is not already attached.
         * Repeated progress callbacks therefore only change the text.
         */
        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) getApplication();
            if (app.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the slide-out only for a visible tip that is not already sliding out; the tip
         * becomes GONE when that animation ends.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh starts a new loader through SearchOptions, which replaces any load still
         * in flight as the current one.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        /**
         * Called while the user drags. The distances are not used; only the tip text and
         * visibility change.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        /**
         * A cancelled drag hides the tip without loading anything.
         */
        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Row clicks are only logged. Each row's title and call views have their own click
         * handlers, set in fillBase.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Logx.d("onItemClick #" + position);
        }

        /**
         * Spinner position 0 is the "all" entry and filters with null. Position n takes spinner
         * item n - 1 and filters the list by that item's title text. For example, choosing
         * position 2 filters by the title of the second loaded item.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Logx.d("xxx list spinner onItemSelected position#" + position);
            String filterString = null;
            if (position != 0) {
                LandlordServiceDetailApi.ServiceDetailSecretary item = mListSpinnerAdapter.getItem(position - 1);
                filterString = ServiceSecretaryUtil.getTitleSecretary(item);
            }
            // Matching against the title string is done by the list adapter's own Filter.
            mAdapter.getFilter().filter(filterString);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            Logx.d("xxx list spinner onNothingSelected");
        }

        /**
         * Every change to the list contents is copied into the spinner adapter and followed by
         * resetSpinner, so the spinner entries and the applied filter follow the loaded items.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<LandlordServiceDetailApi.ServiceDetailSecretary> {

            public ListContentAdapter() {
                super(ServiceForSecretaryActivity.this, 0);
            }

            @Override
            public void add(LandlordServiceDetailApi.ServiceDetailSecretary object) {
                super.add(object);
                mListSpinnerAdapter.add(object);
                resetSpinner();
            }

            @Override
            public void addAll(Collection<? extends LandlordServiceDetailApi.ServiceDetailSecretary> collection) {
                super.addAll(collection);
                mListSpinnerAdapter.addAll(collection);
                resetSpinner();
            }

            @Override
            public void addAll(LandlordServiceDetailApi.ServiceDetailSecretary... items) {
                super.addAll(items);
                mListSpinnerAdapter.addAll(items);
                resetSpinner();
            }

            /**
             * Clear also empties the spinner. onApiEnd calls clear and then addAll, so
             * resetSpinner runs twice per non-empty load, the first time with only the "all" entry
             * present.
             */
            @Override
            public void clear() {
                super.clear();
                mListSpinnerAdapter.clear();
                resetSpinner();
            }

            // Selects the spinner entry of the house passed in the intent, or "all" when none matches
            private void resetSpinner() {

                // Default 0 is the "all" entry.
                int selection = 0;
                if (!EmptyUtil.isEmpty(mPostHouseId)) {
                    int cnt = mListSpinnerAdapter.getCount();
                    // Positions start at 1 because position 0 is "all", and cnt is the item count
                    // plus one; position i maps to item i - 1. With three items and the house id
                    // matching the second item, cnt is 4 and the loop stops at i = 2.
                    for (int i = 1; i < cnt; i++) {

                        LandlordServiceDetailApi.ServiceDetailSecretary item = mListSpinnerAdapter.getItem(i - 1);
                        // Items without house info can never match and are skipped.
                        if (item == null || item.houseInfo == null) continue;
                        if (Objects.equals(mPostHouseId, item.houseInfo.houseId)) {
                            selection = i;
                            break;
                        }
                    }
                }
                // Spinner.setSelection does not report an unchanged position and otherwise reports
                // it only later, so the handler is also called directly to apply the filter now.
                mListSpinner.setSelection(selection);
                // The view argument can be null because onItemSelected reads only the position.
                ListContent.this.onItemSelected(mListSpinner, null, selection, mListSpinnerAdapter.getItemId
                        (selection));
            }

            /**
             * Caches a row's text views so that recycled rows skip the id lookups.
             */
            class Holder {
                TextView title;
                TextView openTime;
                TextView state;
                TextView agentMobile;
                TextView agentName;
            }

            /**
             * Rows are inflated on first use and recycled after that. The holder is stored and
             * read under the R.id.title tag key, so both places must use the same key.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final LandlordServiceDetailApi.ServiceDetailSecretary item = getItem
                        (position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_secretary_activity_item,
                            parent, false);
                    holder = new Holder();

                    holder.title = (TextView) findViewByID(convertView, R.id.title1);
                    holder.openTime = (TextView) findViewByID(convertView, R.id.createTime1);
                    holder.state = (TextView) findViewByID(convertView, R.id.state1);
                    holder.agentMobile = (TextView) findViewByID(convertView, R.id.call_secretary);
                    holder.agentName = (TextView) findViewByID(convertView, R.id.renting_secretary_name);

                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                fillBase(holder, item);
                return convertView;
            }

            /**
             * Fills a row from one item and rebinds its click listeners each time, because a
             * recycled row may have shown a different item before.
             */
            private void fillBase(Holder holder, final LandlordServiceDetailApi.ServiceDetailSecretary
                    item) {
                String title = ServiceSecretaryUtil.getTitleSecretary(item);
                // A null title shows the house label with nothing after it.
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For items without house info, a title click does nothing. Otherwise it
                        // opens the house preview with that house's id under "house_id".
                        if (item.houseInfo == null) return;
                        Intent intent = new Intent(ServiceForSecretaryActivity.this, HouseDetailPreviewActivity.class);
                        intent.putExtra("house_id", item.houseInfo.houseId);
                        startActivity(intent);
                    }
                });
                // Open time, state and title text all come from ServiceSecretaryUtil; only the
                // agent name is taken straight from the item.
                holder.openTime.setText(ServiceSecretaryUtil.getOpenTimeSecretary(item));
                holder.state.setText(ServiceSecretaryUtil.getHouseStateSecretary(item));
                holder.agentName.setText(item.agentName);
                // The call view only opens the confirmation dialog built in callPhone.
                holder.agentMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPhone(item);
                    }
                });
            }
        }

        /**
         * Spinner model holding the same items as the list, with an extra "all" entry at position
         * 0, so every other position maps to item position - 1.
         */
        private class ListSpinnerAdapter extends ArrayAdapterSupport<LandlordServiceDetailApi.ServiceDetailSecretary> {
            public ListSpinnerAdapter() {
                super(ServiceForSecretaryActivity.this, 0);
            }

            // One extra leading entry for "all"
            @Override
            public int getCount() {
                return super.getCount() + 1;
            }

            /**
             * The closed spinner shows the same styled row as the dropdown.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as a TextView, and a new one is created only when none
                // is given. The style is reapplied on every call.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(parent.getContext());
                }
                textView.setTextColor(getResources().getColor(R.color.color666666));
                textView.setTextSize(13f);
                textView.setPadding(10, 16, 10, 16);
                textView.setBackgroundResource(R.drawable.ic_list_item_background_1_selector);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);

                // Position 0 never reads an item, so the shift by one never reaches before the
                // first item.
                if (position == 0) {
                    textView.setText("全部");
                } else {
                    LandlordServiceDetailApi.ServiceDetailSecretary item = getItem(position - 1);
                    textView.setText(ServiceSecretaryUtil.getTitleSecretary(item));
                }
                return textView;
            }
        }
    }

    /**
     * Single-use link between the socket API and the listener. It reports whether it is still the
     * newest loader with a live activity and listener, and forwards the three UI callbacks to the
     * listener while it is still reachable.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<LandlordServiceDetailApi
            .ServiceDetailSecretary>> implements Available {

        /**
         * Set by the first load call; a second call on the same loader throws.
         */
        private boolean mHasExecute;
        /**
         * Weak references keep a pending request from holding the listener or the activity
         * reachable. Each callback is dropped silently once the listener has been collected.
         */
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForSecretaryActivity> mActivityRef;
        /**
         * This loader's identity token, compared by reference with the shared static tag in
         * isAvailable.
         */
        private final Object mLoadTagPrivate;
        // Only the most recently created loader delivers results
        private static Object mLoadTag;

        public DataLoader(OnDataLoadListener listener, ServiceForSecretaryActivity activity) {

            setFlagShow(7);
            // Creating a loader overwrites the shared tag, so every older loader reports itself
            // unavailable.
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * True only when all of these hold: this is the newest loader, the activity is still
         * referenced and reports itself available, and the listener is still referenced.
         */
        @Override
        public boolean isAvailable() {

            ServiceForSecretaryActivity activity = mActivityRef.get();
            return mLoadTag == mLoadTagPrivate && activity != null && activity.isAvailable() &&
                    mListenerRef.get() != null;
        }

        /**
         * Runs one request for the user id captured by SearchOptions. The loader passes itself
         * both to the API constructor and to execute.
         */
        public void load(SearchOptions searchOptions) {

            // A DataLoader cannot be reused; SearchOptions.loadData creates a new one for each
            // load.
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            LandlordServiceDetailApi.ServiceDetailApiSecretaryImpl api = new LandlordServiceDetailApi.ServiceDetailApiSecretaryImpl(
                    searchOptions.mUserId, this);

            api.execute(this);
        }

        /**
         * Each of the three forwarders reads the weak listener at call time and skips the call if
         * it is gone.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                     Exception e, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(apiResponse, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                      ProgressInfo progressInfo, Exception e, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(apiResponse, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                 Exception e, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(apiResponse, e, from);
            }
        }

        /**
         * Implemented by SearchOptions; its three methods match the loader's three UI callbacks
         * one to one.
         */
        public interface OnDataLoadListener {
            public void onDataLoadShowLoading(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                              Exception e, SARespFrom from);

            public void onDataLoadShowProgress(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                               ProgressInfo progressInfo, Exception e, SARespFrom from);

            public void onDataLoadShowEnd(ApiResponse<List<LandlordServiceDetailApi.ServiceDetailSecretary>> apiResponse,
                                          Exception e, SARespFrom from);
        }
    }
}
