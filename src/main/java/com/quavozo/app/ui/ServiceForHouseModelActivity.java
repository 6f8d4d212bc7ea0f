/*
 * Shows the logged-in user's opened house-model services as an expandable list, with a spinner
 * that filters the list by house title, and loads them through a socket API call. onCreateSupport
 * builds ListContent, which owns every view and adapter, and then SearchOptions, which starts a
 * DataLoader. The loader passes its loading, progress and end stages through SearchOptions to
 * ListContent, which slides a status tip in and out and refills the adapters. On every clear and
 * bulk add, the list adapter updates the spinner adapter to match and reselects the spinner row
 * for the house id passed in the intent. Pull-to-refresh starts a fresh DataLoader, and a static
 * tag makes only the newest loader report itself available.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailApiHouseModelImpl;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailHouseModel;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.ServiceHouseModelUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;
import support.vx.widget.swipe.SwipeRefreshLayout.OnRefreshListener;

public class ServiceForHouseModelActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private ListContent mListContent;
    /**
     * Application-wide data singleton. Here it is read only once, when SearchOptions takes the
     * logged-in user's id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SearchOptions mSearchOptions;
    /**
     * House id passed by the caller under the "house_id" extra. When it is empty, or no entry
     * matches it, resetSpinner leaves the spinner on its leading all-entries row.
     */
    private String mPostHouseId;

    /**
     * The order of steps matters. The house id is read first because ListContent's resetSpinner
     * reads it. setContentView must run before ListContent, because ListContent's field
     * initializer and constructor look up views. ListContent must exist before loadData, because
     * every loader callback is routed into it.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mPostHouseId = getIntent().getStringExtra("house_id");
        setContentView(R.layout.service_for_house_model_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的房模代言服务");
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadData();
    }

    /**
     * Owns the status tip, the filter spinner and the swipe-refresh list, and turns loader
     * callbacks and user gestures into view updates. It is also the refresh, row-click and
     * spinner-selection listener, which lets resetSpinner call onItemSelected directly to apply a
     * filter.
     */
    private class ListContent implements OnRefreshListener, OnItemClickListener, OnItemSelectedListener {

        /**
         * Field initializers run before the constructor body, so this lookup needs the content
         * view to be set already.
         */
        private TextView mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
        private Spinner mListSpinner;
        private ListSpinnerAdapter mListSpinnerAdapter;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {

            // The tip starts hidden and is shown only through ensureRefreshTipShowing.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new AnimationListener() {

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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Making the tip GONE at the end of the slide-out is what later lets
                    // ensureRefreshTipShowing pass its visibility check again.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListSpinner = (Spinner) findViewByID(R.id.listSpinner);
            mListSpinnerAdapter = new ListSpinnerAdapter();
            mListSpinner.setAdapter(mListSpinnerAdapter);
            mListSpinner.setOnItemSelectedListener(ListContent.this);
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(ListContent.this);
            mList = findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(ListContent.this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                                 SocketApiResponse.SARespFrom from) {

            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailHouseModel>> resp, ProgressInfo progress, Exception e,
                                  SocketApiResponse.SARespFrom from) {

            // The cast assumes the progress comes from the socket API. Request progress is mapped
            // onto 0 to 50 and response progress onto 50 to 100, so one figure covers both halves.
            // For example, 80% of the request shows 40%, and 80% of the response shows 40 + 50 =
            // 90%. Any other source throws IllegalAccessError.
            SocketApiProgressInfo socketProgressInfo = (SocketApiProgressInfo) progress;
            int percent = socketProgressInfo.getProgressPercentInt();

            if (socketProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percent /= 2;
            } else if (socketProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent /= 2;
                percent += 50;
            } else {
                throw new IllegalAccessError("error progress from " + socketProgressInfo.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + percent + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                             SocketApiResponse.SARespFrom from) {

            mSupportBarRefreshTip.setText("加载结束");
            // The swipe indicator is stopped on every end, whether the load succeeded or not.
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            // The rows come from the response entity's result. A null response, a null entity or a
            // null result all take the failure branch below.
            List<ServiceDetailHouseModel> data = null;
            if (resp != null && resp.getEntity() != null) {
                data = resp.getEntity().result;
            }

            try {
                // Rows are cleared only when a result arrived, so a failed load leaves the
                // previous rows on screen. clear and addAll here also rebuild the spinner and
                // reapply the filter through ListContentAdapter. An empty result leaves both
                // adapters empty and shows the no-records toast.
                if (data != null) {
                    mAdapter.clear();
                    int count = data.size();
                    if (count > 0) {
                        mAdapter.addAll(data);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        private void ensureRefreshTipShowing() {

            // A flag on the application can switch the tip off. In that case this returns without
            // touching the view, while hiding still works normally.
            MainApplication mainApplication = (MainApplication) getApplication();
            if (!mainApplication.mIsShowRefreshTip) {
                // 不显示刷新tips
                return;
            }

            // Starts the slide-in only if the tip is not already visible and the show animation is
            // not already attached. This keeps repeated progress or drag callbacks from restarting
            // the animation on every call.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {

                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Mirrors the show check: only a visible tip that is not already sliding out starts
            // the hide animation. The view becomes GONE in that animation's end listener, not
            // here.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {

                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        // OnRefreshListener

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            // loadData creates a new DataLoader, which overwrites the shared tag. Any loader still
            // running from an earlier load then reports itself unavailable.
            mSearchOptions.loadData();
        }

        @Override
        public void onDrag(float diff, float max) {
            // Called while the user pulls the list down. The tip is shown here and is hidden again
            // if the drag is cancelled.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        // OnItemClickListener

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        // OnItemSelectedListener

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("xxx list spinner onItemSelected position#" + position);
            // Spinner row 0 is the leading all-entries row, so real entries are shifted by one:
            // row 3 maps to spinner item 2. For row 0 the filter gets null. For any other row it
            // gets that entry's title from ServiceHouseModelUtil.
            String houseId = null;
            if (position != 0) {
                ServiceDetailHouseModel houseModelInfo = mListSpinnerAdapter.getItem(position - 1);
                houseId = ServiceHouseModelUtil.getTitle(houseModelInfo);
            }
            mAdapter.getFilter().filter(houseId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logx.d("xxx list spinner onNothingSelected");
        }

        /**
         * Spinner adapter with one extra leading row ahead of the house entries. It is filled and
         * cleared only by ListContentAdapter, so it holds the same entries as the list.
         */
        private class ListSpinnerAdapter extends ArrayAdapterSupport<ServiceDetailHouseModel> {

            public ListSpinnerAdapter() {
                super(ServiceForHouseModelActivity.this, 0);
            }

            @Override
            public int getCount() {
                // Adds one for the leading row, so two entries give three spinner rows.
                return super.getCount() + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner shows the same styled text view as its drop-down rows.
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as a TextView. Colour, size, padding, background and
                // ellipsizing are reapplied on every call, so a reused view gets the same look as
                // a new one.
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

                // Row 0 is the fixed all-entries label; row n shows the title of item n - 1.
                if (position == 0) {
                    textView.setText("全部");
                } else {
                    ServiceDetailHouseModel houseModelInfo = getItem(position - 1);
                    textView.setText(ServiceHouseModelUtil.getTitle(houseModelInfo));
                }

                return textView;
            }
        }

        /**
         * List adapter whose clear and collection addAll also update the spinner adapter and
         * reselect a spinner row. Single add and varargs addAll throw
         * UnsupportedOperationException, so rows can only arrive through the path that keeps both
         * adapters in step.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailHouseModel> {

            public ListContentAdapter() {
                super(ServiceForHouseModelActivity.this, 0);
            }

            @Override
            public void add(ServiceDetailHouseModel object) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void addAll(Collection<? extends ServiceDetailHouseModel> collection) {
                super.addAll(collection);
                mListSpinnerAdapter.addAll(collection);
                resetSpinner();
            }

            @Override
            public void addAll(ServiceDetailHouseModel... items) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void clear() {
                super.clear();
                mListSpinnerAdapter.clear();
                resetSpinner();
            }

            private void resetSpinner() {
                // Defaults to the all-entries row. When a house id was passed in, the loop scans
                // spinner rows 1 to count - 1, that is, each real entry at index i - 1, and stops
                // at the first entry whose houseInfo.houseId equals it. With three entries, count
                // is 4 and i runs from 1 to 3. Entries with null info are skipped.
                int selection = 0;
                // 是否传入了房源ID
                if (!EmptyUtil.isEmpty(mPostHouseId)) {
                    int count = mListSpinnerAdapter.getCount();
                    for (int i = 1; i < count; i++) {
                        ServiceDetailHouseModel houseModelInfo = mListSpinnerAdapter.getItem(i - 1);
                        // 在列表中找到该房源ID 则选中
                        if (houseModelInfo != null && houseModelInfo.houseInfo != null
                                && Objects.equals(mPostHouseId, houseModelInfo.houseInfo.houseId)) {
                            selection = i;
                            break;
                        }
                    }
                }
                mListSpinner.setSelection(selection);
                // onItemSelected is also called directly, so the list filter for the chosen row is
                // applied right away, even when the spinner position does not change.
                onItemSelected(mListSpinner, null, selection, mListSpinnerAdapter.getItemId(selection));
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                final ServiceDetailHouseModel item = getItem(position);
                final Holder holder;
                // New rows are inflated and their child views cached in a Holder stored under the
                // R.id.title tag key. Recycled rows get that Holder back through the same key.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_house_model_activity_item, parent,
                            false);
                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.createTime = findViewByID(convertView, R.id.createTime);
                    holder.statusText = findViewByID(convertView, R.id.statusText);

                    holder.dayTotalCount = findViewByID(convertView, R.id.dayTotalCount);
                    holder.dayUsedCount = findViewByID(convertView, R.id.dayUsedCount);
                    holder.houseModelNumber = findViewByID(convertView, R.id.houseModelNumber);
                    holder.houseModelDate = findViewByID(convertView, R.id.houseModelDate);

                    // more content panel
                    holder.moreContentPanel = findViewByID(convertView, R.id.moreContentPanel);
                    holder.houseModelC1 = findViewByID(holder.moreContentPanel, R.id.houseModelC1);
                    holder.houseModelC2 = findViewByID(holder.moreContentPanel, R.id.houseModelC2);
                    holder.houseModelC3 = findViewByID(holder.moreContentPanel, R.id.houseModelC3);
                    holder.bigImage = findViewByID(holder.moreContentPanel, R.id.bigImage);
                    holder.bigImageBar = findViewByID(holder.moreContentPanel, R.id.bigImageBar);
                    holder.scrollLeft = findViewByID(holder.moreContentPanel, R.id.scrollLeft);
                    holder.scrollPager = findViewByID(holder.moreContentPanel, R.id.scrollPager);
                    holder.scrollRight = findViewByID(holder.moreContentPanel, R.id.scrollRight);

                    holder.readmeMore = findViewByID(convertView, R.id.readmeMore);
                    holder.readmeMoreImage = findViewByID(holder.readmeMore, R.id.readmeMoreImage);
                    holder.readmeMoreImageTip = findViewByID(holder.readmeMore, R.id.readmeMoreImageTip);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                // The expanded flag lives on the data item, not on the view. It therefore survives
                // view recycling, and each bind resets the detail panel to match it.
                fillBase(holder, item);
                if (item._IsItemExpand) {
                    openMore(holder, item);
                } else {
                    hideMore(holder, item);
                }

                // A click flips the item's flag, redraws every visible row and then moves the list
                // to this row's position, since expanding or collapsing changes the row's height.
                holder.readmeMore.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        item._IsItemExpand = !item._IsItemExpand;
                        notifyDataSetChanged();
                        mList.setSelection(position);
                    }
                });

                return convertView;
            }

            private void fillBase(Holder holder, final ServiceDetailHouseModel item) {
                // A null title from ServiceHouseModelUtil is shown as an empty string after the
                // label.
                String title = ServiceHouseModelUtil.getTitle(item);
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.title.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Rows without house info ignore title clicks. Otherwise the house id goes
                        // to the preview screen under the same "house_id" key this screen reads
                        // from its own intent.
                        if (item.houseInfo == null) return;
                        Intent intent = new Intent(ServiceForHouseModelActivity.this, HouseDetailPreviewActivity.class);
                        intent.putExtra("house_id", item.houseInfo.houseId);
                        startActivity(intent);
                    }
                });
                holder.createTime.setText(ServiceHouseModelUtil.getOpenTime(item));
                holder.statusText.setText(ServiceHouseModelUtil.getStatusText(item));
                holder.dayTotalCount.setText(ServiceHouseModelUtil.getDayTotalCount(item));
                holder.dayUsedCount.setText(ServiceHouseModelUtil.getDayUsedCount(item));
                holder.houseModelNumber.setText(ServiceHouseModelUtil.getHouseModelName(item));
                holder.houseModelDate.setText(ServiceHouseModelUtil.getHouseModelDate(item));
            }

            private void hideMore(Holder holder, ServiceDetailHouseModel item) {
                // Collapsed state: the detail panel is gone, the expand icon is set and the hint
                // next to it is shown.
                holder.moreContentPanel.setVisibility(View.GONE);
                holder.readmeMoreImage.setImageResource(R.drawable.ic_expand_selector);
                holder.readmeMoreImageTip.setVisibility(View.VISIBLE);
            }

            private void openMore(final Holder holder, final ServiceDetailHouseModel item) {
                // Expanded state: the panel is shown, the shrink icon replaces the expand icon,
                // the hint is hidden and the model details and picture pager are filled.
                holder.moreContentPanel.setVisibility(View.VISIBLE);
                holder.readmeMoreImage.setImageResource(R.drawable.ic_shrink_selector);
                holder.readmeMoreImageTip.setVisibility(View.GONE);
                holder.houseModelC1.setText(ServiceHouseModelUtil.getHouseModelName(item));
                holder.houseModelC2.setText(ServiceHouseModelUtil.getHouseModelHeight(item));
                holder.houseModelC3.setText(ServiceHouseModelUtil.getHouseModelBwh(item));
                fillPager(holder, item);
            }

            private void fillPager(final Holder holder, final ServiceDetailHouseModel item) {
                // The big image and picture bar are reset first, so a recycled row starts clean.
                // If the item has no pictures, the bar stays hidden and no pager is set up.
                clearPager(holder);

                final List<String> urls = ServiceHouseModelUtil.getHouseModelPictures(item);
                if (!EmptyUtil.isEmpty(urls)) {
                    holder.bigImageBar.setVisibility(View.VISIBLE);
                    // Each page takes 0.3 of the pager width, as set in getPageWidth, so about
                    // three thumbnails sit side by side. Up to three pages on each side of the
                    // current one are kept built.
                    holder.scrollPager.setPageMargin(DimenUtil.dp2px(8));
                    holder.scrollPager.setOffscreenPageLimit(3);
                    // The big image starts on the first picture and then follows whichever page
                    // onPageSelected reports.
                    ImageLoader.display(urls.get(0), holder.bigImage);
                    holder.scrollPager.setAdapter(new PicturePagerAdapter(urls));
                    holder.scrollPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            ImageLoader.display(urls.get(position), holder.bigImage);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    holder.scrollLeft.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The arrows step one page at a time and stop at the ends. With five
                            // pictures, left does nothing on page 0 and right does nothing on page
                            // 4.
                            int current = holder.scrollPager.getCurrentItem();
                            if (current > 0) {
                                holder.scrollPager.setCurrentItem(current - 1, true);
                            }
                        }
                    });
                    holder.scrollRight.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int current = holder.scrollPager.getCurrentItem();
                            final int totalCount = urls.size();
                            if (current < totalCount - 1) {
                                holder.scrollPager.setCurrentItem(current + 1, true);
                            }
                        }
                    });
                }
            }

            private void clearPager(Holder holder) {
                ImageLoader.display(null, holder.bigImage);
                holder.bigImageBar.setVisibility(View.GONE);
            }

            /**
             * Thumbnail adapter. Each page is a new ImageView that also serves as its own key, so
             * isViewFromObject is an identity check and destroyItem removes that same view.
             */
            private class PicturePagerAdapter extends PagerAdapter {

                private final List<String> mUrls;

                public PicturePagerAdapter(List<String> urls) {
                    mUrls = urls;
                }

                @Override
                public Object instantiateItem(final ViewGroup container, final int position) {
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(false);
                    view.setScaleType(ScaleType.FIT_XY);
                    ImageLoader.display(mUrls.get(position), view);
                    // Tapping a thumbnail makes it the current page. When the page changes,
                    // onPageSelected fires and loads that picture into the big image.
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewPager pager = (ViewPager) container;
                            Logx.d("onclick  pager currentItem:%s, image view position:%s", pager.getCurrentItem(), position);
                            pager.setCurrentItem(position, true);
                        }
                    });
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getCount() {
                    return mUrls.size();
                }

                @Override
                public float getPageWidth(int position) {
                    return 0.3F;
                }
            }

            /**
             * Cache of one row's child views, stored on the row view under the R.id.title tag key.
             */
            class Holder {
                TextView title;
                TextView createTime;
                TextView statusText;

                TextView dayTotalCount;
                TextView dayUsedCount;
                TextView houseModelNumber;
                TextView houseModelDate;

                // more content panel
                View moreContentPanel;
                TextView houseModelC1;
                TextView houseModelC2;
                TextView houseModelC3;
                ImageView bigImage;
                View bigImageBar;
                View scrollLeft;
                ViewPager scrollPager;
                View scrollRight;

                View readmeMore;
                ImageView readmeMoreImage;
                View readmeMoreImageTip;

            }
        }
    }

    /**
     * Reads the logged-in user's id once, at construction, and uses it for every load. It passes
     * each loader callback on to ListContent after printing any exception.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {

        private final String mUserId;

        public SearchOptions() {
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Each call builds a new DataLoader, because a loader may only load once.
         */
        private synchronized void loadData() {
            DataLoader dataLoader = new DataLoader(this, ServiceForHouseModelActivity.this);
            dataLoader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                                          SocketApiResponse.SARespFrom from) {

            // Exceptions are only printed here. ListContent decides what to show from the response
            // alone.
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(resp, e, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailHouseModel>> resp, ProgressInfo progress,
                                           Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(resp, progress, e, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                                      SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(resp, e, from);
        }
    }

    /**
     * One-shot loader for the service list. It holds the listener and the activity through weak
     * references, so it keeps neither alive, and each stage callback is dropped if the listener
     * has already been collected.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailHouseModel>>
            implements Available {

        private final Object mLoadTagPrivate;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForHouseModelActivity> mActivityRef;
        private boolean mHasExecute;

        /**
         * Tag of the most recently constructed loader, shared by all instances. Each constructor
         * overwrites it with its own new object.
         */
        private static Object mLoadTag;

        public DataLoader(OnDataLoadListener listener, ServiceForHouseModelActivity activity) {
            super();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForHouseModelActivity>(activity);
        }

        @Override
        public boolean isAvailable() {

            // Reports false once a newer loader has been constructed, when the activity is gone or
            // itself unavailable, or when the listener has been collected.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }

            ServiceForHouseModelActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }

            OnDataLoadListener listener = mListenerRef.get();
            if (listener == null) {
                return false;
            }
            return true;
        }

        public void load(SearchOptions option) {
            // A second call on the same loader throws IllegalAccessError. The user id comes from
            // the SearchOptions passed in, and this loader is handed to the API both when it is
            // built and when it runs.
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            ServiceDetailApiHouseModelImpl api = new ServiceDetailApiHouseModelImpl(option.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                                     SARespFrom from) {

            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(resp, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailHouseModel>> resp,
                                      ProgressInfo progress, Exception e, SARespFrom from) {

            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(resp, progress, e, from);
            }

        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                                 SARespFrom from) {

            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(resp, e, from);
            }
        }

        /**
         * Implemented by SearchOptions. The three methods match the loading, progress and end
         * stages the loader receives from its base callback.
         */
        public interface OnDataLoadListener {

            void onDataLoadShowLoading(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                                       SARespFrom from);

            void onDataLoadShowProgress(ApiResponse<List<ServiceDetailHouseModel>> resp, ProgressInfo progress,
                                        Exception e, SARespFrom from);

            void onDataLoadShowEnd(ApiResponse<List<ServiceDetailHouseModel>> resp, Exception e,
                                   SARespFrom from);
        }
    }
}
