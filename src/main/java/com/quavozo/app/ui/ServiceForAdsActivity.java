/*
 * Lists the ad-slot services the logged-in user has opened, loaded over the socket API on every
 * resume and on pull-to-refresh. SearchOptions starts each load by building a fresh one-shot
 * DataLoader, which passes the loading, progress and end callbacks back through SearchOptions to
 * ListContent. ListContent drives a slide-in status tip and fills the list adapter. It also keeps
 * a spinner of house titles in step with the list, so choosing a title filters the list by it. A
 * static tag in DataLoader makes only the newest loader count as available.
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
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailAds;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailApiAdsImpl;
import com.quavozo.app.api.impl.entity.HouseAdDetail;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ServiceAdsUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForAdsActivity extends SupportActivity {
    /**
     * Shared app data, used by SearchOptions to read the logged-in user's id.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private SearchOptions mSearchOptions;
    private ListContent mListContent;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_ads_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的广告位购买服务");

        // ListContent looks up views in its constructor, so it must come after setContentView; it
        // reads mSearchOptions only later, on refresh, so building it first is fine.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, so coming back to the
        // screen always fetches the list again.
        mSearchOptions.loadData();
    }

    /**
     * Links DataLoader and ListContent: it supplies the user id for the request, prints any
     * exception, and hands each callback to the matching ListContent handler.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            // The user id is read once, when the activity is created, and every later load reuses
            // it.
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * A new DataLoader is created on each call because a loader runs only once; creating it
         * also makes every earlier loader report itself unavailable.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForAdsActivity.this);
            loader.load(this);
        }


        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(response, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailAds>> response, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(response, progress, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(response, exception, from);
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity and the
     * listener only through weak references, so a request in flight does not keep them alive.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailAds>> implements Available {
        public interface OnDataLoadListener {
            void onDataLoadShowLoading(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowProgress(ApiResponse<List<ServiceDetailAds>> response, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowEnd(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Shared by all loaders and overwritten in each constructor, so it always refers to the
         * most recently created loader.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForAdsActivity> mActivityRef;

        public DataLoader(OnDataLoadListener listener, ServiceForAdsActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // True only while this loader is still the newest, the activity exists and reports
            // itself available, and the listener has not been collected; for example, once a
            // pull-to-refresh builds a second loader, the first one returns false here.
            if (mLoadTag == mLoadTagPrivate) {
                ServiceForAdsActivity activity = mActivityRef.get();
                OnDataLoadListener listener = mListenerRef.get();
                if (activity != null && activity.isAvailable()) {
                    if (listener != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Set by load so that one instance executes at most once.
         */
        private boolean mHasExecute;

        /**
         * This loader is passed to the API object and to execute as the callback; a second call on
         * the same instance throws IllegalAccessError.
         */
        public void load(SearchOptions searchOptions) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            ServiceDetailApiAdsImpl api = new ServiceDetailApiAdsImpl(searchOptions.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each callback reads the weak listener again and drops the event if the listener has
            // been collected.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailAds>> response, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(response, progress, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(response, exception, from);
            }
        }
    }

    /**
     * Owns the list, its pull-to-refresh layout, the title filter spinner and the status tip under
     * the support bar, and turns API events into updates of all four.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
        private FrameLayout mListContent;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeRefreshLayout mRefreshLayout;

        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private Spinner mListSpinner;
        private ListSpinnerAdapter mListSpinnerAdapter;

        public ListContent() {
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden and appears only through ensureRefreshTipShowing.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
            // Only the hide animation does work when it ends: the tip stays visible while it
            // slides out and becomes GONE once the slide finishes.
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
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            // The spinner adapter is created before the list adapter because every change to the
            // list adapter also writes into the spinner adapter.
            mListSpinner = findViewByID(R.id.listSpinner);
            mListSpinnerAdapter = new ListSpinnerAdapter();
            mListSpinner.setAdapter(mListSpinnerAdapter);
            mListSpinner.setOnItemSelectedListener(this);

            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailAds>> response, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            // Maps request and response progress onto one 0–100 scale, using integer division: the
            // request fills the first half and the response the second. For example, a request at
            // 60% shows 30%, a response at 60% shows 80%, and a response at 100% shows 100%. Any
            // other source throws IllegalAccessError.
            SocketApiProgressInfo progressInfo = (SocketApiProgressInfo) progress;
            int percent = progressInfo.getProgressPercentInt();
            if (progressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percent = percent / 2;
            } else if (progressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent = 50 + percent / 2;
            } else {
                throw new IllegalAccessError("error progress from " + progressInfo.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + percent + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<List<ServiceDetailAds>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            // Stops the swipe indicator whether the load succeeded or failed.
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();
            // result stays null when the response or its entity is missing; that case shows the
            // failure toast and leaves the current rows in place. An empty list clears the rows
            // and shows a no-records toast.
            List<ServiceDetailAds> result = null;
            if (response != null && response.getEntity() != null) {
                result = response.getEntity().result;
            }
            try {
                if (result != null) {
                    mAdapter.clear();
                    int size = result.size();
                    if (size > 0) {
                        mAdapter.addAll(result);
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

        /**
         * Shows the tip only when the application flag allows it. The slide-in starts only if the
         * tip is not already visible and not already running that animation, so repeated progress
         * events do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication application = (MainApplication) getApplication();
            if (application.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * The slide-out starts only on a visible tip that is not already sliding out; the tip
         * becomes GONE in the hide animation's end listener.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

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

        /**
         * Keeps the spinner adapter holding the same items as the list by copying every add and
         * clear into it. resetSpinner then selects the leading all-items row and clears the list
         * filter, so an old title filter never outlasts a reload.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailAds> {
            public ListContentAdapter() {
                super(ServiceForAdsActivity.this, 0);
            }

            @Override
            public void add(ServiceDetailAds object) {
                super.add(object);
                mListSpinnerAdapter.add(object);
                resetSpinner();
            }

            @Override
            public void addAll(Collection<? extends ServiceDetailAds> collection) {
                super.addAll(collection);
                mListSpinnerAdapter.addAll(collection);
                resetSpinner();
            }

            @Override
            public void addAll(ServiceDetailAds... items) {
                super.addAll(items);
                mListSpinnerAdapter.addAll(items);
                resetSpinner();
            }

            @Override
            public void clear() {
                super.clear();
                mListSpinnerAdapter.clear();
                resetSpinner();
            }

            private void resetSpinner() {
                mListSpinner.setSelection(0);
                getFilter().filter(null);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ServiceDetailAds item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_ads_activity_item, parent, false);

                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.createTime = findViewByID(convertView, R.id.createTime);
                    holder.statusText = findViewByID(convertView, R.id.statusText);
                    holder.mainPosition = findViewByID(convertView, R.id.mainPosition);
                    holder.mainDates = findViewByID(convertView, R.id.mainDates);
                    holder.listPosition = findViewByID(convertView, R.id.listPosition);
                    holder.listDates = findViewByID(convertView, R.id.listDates);
                    holder.searchPosition = findViewByID(convertView, R.id.searchPosition);
                    holder.searchDates = findViewByID(convertView, R.id.searchDates);
                    holder.buyBtn = findViewByID(convertView, R.id.buyBtn);

                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                fillBase(holder, item);

                holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the ad position screen for this row's house, passing its id and
                        // display title.
                        Intent intent = new Intent(ServiceForAdsActivity.this, AdPositionPannelActivity.class);
                        intent.putExtra("house_id", item.houseId);
                        intent.putExtra("house_title", HouseUtil.getHouseTitle(item.houseInfo));
                        startActivity(intent);
                    }
                });
                return convertView;
            }

            private void fillBase(Holder holder, ServiceDetailAds item) {
                String title = ServiceAdsUtil.getTitle(item);
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.createTime.setText(ServiceAdsUtil.getOpenTime(item));
                holder.statusText.setText(ServiceAdsUtil.getStatusText(item));


                // Slots 0, 1 and 2 fill the main, list and search rows; each position index must
                // match its datas key, which is the same digit as a string.
                holder.mainPosition.setText(ServiceAdsUtil.getAdPosition(0, item));
                holder.mainDates.setText(getAdDates(item.datas.get("0")));
                holder.listPosition.setText(ServiceAdsUtil.getAdPosition(1, item));
                holder.listDates.setText(getAdDates(item.datas.get("1")));
                holder.searchPosition.setText(ServiceAdsUtil.getAdPosition(2, item));
                holder.searchDates.setText(getAdDates(item.datas.get("2")));
            }

            /**
             * Parses each entry's date as yyyy-MM-dd, appends it as MM.dd plus a space, then drops
             * the final space, so two entries give two MM.dd values separated by one space.
             * Entries that fail to parse are skipped after the error is printed. A null or empty
             * list, or one where nothing parses, returns 无.
             */
            private String getAdDates(List<HouseAdDetail> houseAdDetails) {
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM.dd ");
                StringBuilder sb = new StringBuilder();
                if (houseAdDetails != null && houseAdDetails.size() > 0) {
                    Date date;
                    for (HouseAdDetail detail : houseAdDetails) {
                        try {
                            date = dateFormat1.parse(detail.date);
                            sb.append(dateFormat2.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (sb.length() > 0) {
                    return sb.substring(0, sb.length() - 1);
                }
                return "无";
            }

            class Holder {
                TextView title;
                TextView createTime;
                TextView statusText;
                TextView mainPosition;
                TextView mainDates;
                TextView listPosition;
                TextView listDates;
                TextView searchPosition;
                TextView searchDates;
                View buyBtn;
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("xxx list spinner onItemSelected position#" + position);
            String filterStr = null;
            // Position 0 is the all-items row and clears the filter; any other position is shifted
            // down by one to reach its spinner item, whose title becomes the filter text.
            if (position != 0) {
                ServiceDetailAds ads = mListSpinnerAdapter.getItem(position - 1);
                filterStr = ServiceAdsUtil.getTitle(ads);
            }
            mAdapter.getFilter().filter(filterStr);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logx.d("xxx list spinner onNothingSelected");
        }

        private class ListSpinnerAdapter extends ArrayAdapterSupport<ServiceDetailAds> {
            public ListSpinnerAdapter() {
                super(ServiceForAdsActivity.this, 0);
            }

            /**
             * One extra row for the leading all-items entry, so in this adapter the data index is
             * always position minus one.
             */
            @Override
            public int getCount() {
                return super.getCount() + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses the given view as a TextView and restyles it on every call, so recycled
                // rows always get the same look.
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
                    ServiceDetailAds item = getItem(position - 1);
                    textView.setText(ServiceAdsUtil.getTitle(item));
                }
                return textView;
            }
        }
    }
}
