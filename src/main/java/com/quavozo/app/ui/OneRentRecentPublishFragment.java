/*
 * Shows a paged list of rent periods with their winners and supports pull-to-refresh and
 * load-more, under a tappable header that opens OneMoneyHouseRegularActivity. loadData asks
 * OneRentIngApi for the page in mPage, 20 items at a time. The reply comes back through a weakly
 * held callback. On success it goes to onUICallback, which clears the rows on page 1, appends the
 * new rows and works out whether more pages remain. On failure it goes to onUIFailed, which undoes
 * a failed load-more. Pull-to-refresh sets mPage to 1 and load-more increments it, and both then
 * call loadData, so all loading state depends on mPage.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneRentIngApi;
import com.quavozo.app.api.impl.entity.OneRentInfo;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.HeaderGridView;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.ArrayList;
import java.util.Date;

import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Is to rent publish fragment
 */
public class OneRentRecentPublishFragment extends SupportFragment {

    private SwipeRefreshLayout mSwipFreshLayout;
    private HeaderGridView mGridView;
    private LoadingLayout mLoadingLayout;
    private OneRentIngAdapter mAdapter;
    private SwipeAdapter<Adapter> mSwipeAdapter;

    /**
     * Page for the next request, counted from 1; refresh sets it to 1, load-more increments it,
     * and onUIFailed undoes that increment.
     */
    private int mPage = 1;
    private static final int PAGE_SIZE = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one_rent_ing, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reset here because the hosting activity keeps the same fragment instance and its view is
        // rebuilt each time the tab is shown again.
        mPage = 1;
        initView(view);
        loadData();
    }

    private void initView(View view) {
        mSwipFreshLayout = findViewByID(view, R.id.swipeRefresh);
        mGridView = findViewByID(view, R.id.gridView);
        mListView = findViewByID(view, R.id.listView);
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mLoadingLayout.setEmptyInfo(getString(R.string.not_find_house));

        // The header is added before the adapter is set; its hint view is hidden, and a click on
        // it opens OneMoneyHouseRegularActivity with fixed arguments.
        View head_view = LayoutInflater.from(getSupportActivity()).inflate(R.layout.one_rent_head,null);

        head_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneMoneyHouseRegularActivity.open(getSupportActivity(),0,false,0,"",0);
            }
        });
        View findViewByID = findViewByID(head_view, R.id.hint);

        findViewByID.setVisibility(View.GONE);

        mListView.addHeaderView(head_view);

        // mSwipeAdapter holds the load-more flags and the load-more listener, while the rows come
        // from mAdapter.
        mAdapter = new OneRentIngAdapter(getSupportActivity());
        mSwipeAdapter = new SwipeAdapter<>();
        mSwipeAdapter.setAdapter(mAdapter);
        mListView.setAdapter(mAdapter);

        findViewByID(R.id.btn_onemoney_buyin).setVisibility(View.GONE);
        
             mSwipFreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private ListView mListView;

    private void loadData() {
        // The full loading state appears only for the first page of an empty list, so a
        // pull-to-refresh over existing rows keeps them on screen.
        if (mPage == 1 && mAdapter.isEmpty()) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        // Each call builds a new request, and the callback holds this fragment only weakly.
        OneRentIngApi api = new OneRentIngApi(this, false);
        api.setPage(mPage);
        api.setPageSize(PAGE_SIZE);
        api.execute(new DataUICallback(this));
    }

    private void onUICallback(PageList<OneRentInfo> result) {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        mSwipFreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        ArrayList<OneRentInfo> list = result.list;

        // Page 1 replaces all rows; the empty state is set only when that first page has no items.
        if (mPage == 1) {
            mAdapter.clear();
            if (EmptyUtil.isEmpty(list)) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            }
        }
        // The total arrives as a string, and parseInt throws NumberFormatException if it is not a
        // plain integer. The page count is sum / PAGE_SIZE rounded up: a sum of 45 gives 2
        // remainder 5, so 3 pages, while 40 gives exactly 2.
        int sumInt = Integer.parseInt(result.sum);
        int maxPage = 0;
        if (sumInt % PAGE_SIZE == 0) {
            maxPage = sumInt / PAGE_SIZE;
        } else {
            maxPage = sumInt / PAGE_SIZE + 1;
        }
        // With 3 pages, page 2 allows another load and page 3 stops further loads; a sum of 0
        // gives maxPage 0, so no load-more happens.
        mSwipeAdapter.setHasMore(mPage < maxPage);
        mAdapter.addAll(list);
    }


    private void onUIFailed() {
        mSwipFreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        // After a failed load-more this steps back, so the next load-more asks for the same page
        // again; page 1 is never lowered.
        if (mPage > 1) {
            mPage--;
        }
        // The failed state replaces the list only when no rows are shown; otherwise the existing
        // rows stay and the layout shows success.
        mLoadingLayout.setLoadingStatus(mAdapter.isEmpty() ? LoadingLayout.Status.loading_failed : LoadingLayout.Status.loading_success);
    }

    private class OneRentIngAdapter extends ArrayAdapterSupport<OneRentInfo> {

        private android.content.Context mContext;

        public OneRentIngAdapter(android.content.Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mSwipeAdapter.getViewSwipe(position, convertView, parent);

            final OneRentInfo item = getItem(position);
            ViewHolderNew holder;
            // A row is inflated once and its view lookups are cached in the tag; recycled rows
            // reuse the holder, so updateHolder must reset every field it shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_one_rent_recent_new, null);
                holder = ViewHolderNew.getViewHolderNew(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderNew) convertView.getTag();
            }
            updateHolder(holder, item);
            return convertView;
        }
    }

    /**
     * Binds a recycled row to its item; the click listener is replaced on each bind, so a reused
     * row opens the period it now shows.
     */
    private void updateHolder(final ViewHolderNew holder, final OneRentInfo item){
        holder.cityName_tv.setText(getSupportActivity().getString(R.string.one_rent_item_tag, OneMoneyUtil.getOneMoneyNumString(item.periodId), item.cityName));
        holder.area_tv.setText("  "+item.districtName + item.businessName);
        ImageLoader.display(item.pictureUrl, holder.pic_iv);

        // rentType 2 picks the ic_sigle_room icon, and any other value picks ic_all_rent.
        if (item.rentType == 2) {
            holder.rent_type_iv.setImageResource(R.drawable.ic_sigle_room);
        } else {
            holder.rent_type_iv.setImageResource(R.drawable.ic_all_rent);
        }

        holder.prizer_tv.setText(getString(R.string.prizer, OneMoneyUtil.getPatternName(item.luckUserMobile)));
        // An empty prizeTime shows a blank time instead of a formatted date.
        holder.open_time_tv.setText(getString(R.string.open_time, EmptyUtil.isEmpty(item.prizeTime) ? "" : DateUtil.format(new Date(item.prizeTime))));

        SpannableString spannableString = new SpannableString(getString(R.string.lucky_num_str, item.luckNum));
        // Colours the lucky-number text from index 5 to the end of the string.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff4000)), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.lucky_num_tv.setText(spannableString);

        SpannableString totalStr = new SpannableString(getString(R.string.total_price_new, item.quotedPrice,item.rentMonth,item.rentMonth*item.quotedPrice));
        // The colour runs from index 5 to the digit count of rentMonth * quotedPrice plus 6: for 3
        // months at 100 the product 300 has 3 digits, so the span ends at 9.
        totalStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8800)), 5, String.valueOf(item.rentMonth*item.quotedPrice).length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.total_price_tv.setText(totalStr);

        holder.head_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneYuanDetailActivity.open(getSupportActivity(), item.periodId, item.luckUserId);
            }
        });



    }


    /**
     * Binds the ViewHolder layout, which shows rent type as text rather than an icon; the image is
     * set to a placeholder first so a recycled row does not show the old picture while the new one
     * loads.
     */
    private void updateHolder(final ViewHolder holder, final OneRentInfo item) {
        holder.tag_tv.setText(getSupportActivity().getString(R.string.one_rent_item_tag, OneMoneyUtil.getOneMoneyNumString(item.periodId), item.cityName));
        holder.house_iv.setImageResource(R.drawable.default_loading);
        ImageLoader.display(item.pictureUrl, holder.house_iv);
        holder.house_title_tv.setText(item.title);

        holder.open_time_tv.setText(getString(R.string.open_time, EmptyUtil.isEmpty(item.prizeTime) ? "" : DateUtil.format(new Date(item.prizeTime))));
        holder.prizer_tv.setText(getString(R.string.prizer, OneMoneyUtil.getPatternName(item.luckUserMobile)));

        SpannableString spannableString = new SpannableString(getString(R.string.lucky_num_str, item.luckNum));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff4000)), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.lucky_num_tv.setText(spannableString);

        // In this string the product comes first and the month count second, unlike
        // total_price_new, which takes price, months and then the product.
        SpannableString totalStr = new SpannableString(getString(R.string.total_price, item.rentMonth * item.quotedPrice, item.rentMonth));
        totalStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8800)), 5, String.valueOf(item.rentMonth * item.quotedPrice).length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.total_price_tv.setText(totalStr);

        holder.jump_detail_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneYuanDetailActivity.open(getSupportActivity(), item.periodId, item.luckUserId);
            }
        });

        if (item.rentType == 2) {
            holder.tag_rent_type.setText(getSupportActivity().getString(R.string.rent_type_2));
        } else {
            holder.tag_rent_type.setText(getSupportActivity().getString(R.string.rent_type_1));
        }
    }

    /**
     * Caches the views of a row layout that uses tag_tv, house_iv and tag_rent_type, so each view
     * is looked up only once per inflated row.
     */
    private static class ViewHolder {
        public TextView tag_tv;
        public ImageView house_iv;
        public TextView house_title_tv;
        public TextView open_time_tv;
        public TextView prizer_tv;
        public FrameLayout jump_detail_fl;
        public TextView lucky_num_tv;
        public TextView total_price_tv;

        public TextView tag_rent_type;


        public static ViewHolder getViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.tag_tv = findViewByID(convertView, R.id.tag_tv);
            holder.house_iv = findViewByID(convertView, R.id.house_iv);
            holder.house_title_tv = findViewByID(convertView, R.id.house_title_tv);
            holder.open_time_tv = findViewByID(convertView, R.id.open_time_tv);
            holder.prizer_tv = findViewByID(convertView, R.id.prizer_tv);
            holder.lucky_num_tv = findViewByID(convertView, R.id.lucky_num_tv);
            holder.total_price_tv = findViewByID(convertView, R.id.total_price_tv);
            holder.jump_detail_fl = findViewByID(convertView, R.id.jump_detail_fl);
            holder.tag_rent_type = findViewByID(convertView,R.id.tag_rent_type);
            return holder;
        }
    }

    private static class ViewHolderNew {

        public TextView cityName_tv;
        public ImageView pic_iv;
        public ImageView rent_type_iv;
        public TextView area_tv;
        public TextView prizer_tv;
        public TextView open_time_tv;
        public TextView lucky_num_tv;
        public TextView total_price_tv;
        public FrameLayout head_fl;






        /**
         * Each lookup runs once per inflated row; getView stores the result as the row's tag.
         */
        public static ViewHolderNew getViewHolderNew(View view){
            ViewHolderNew holder = new ViewHolderNew();
            holder.cityName_tv = findViewByID(view,R.id.cityName_tv);
            holder.pic_iv = findViewByID(view,R.id.pic_iv);
            holder.rent_type_iv = findViewByID(view,R.id.rent_type_iv);
            holder.area_tv = findViewByID(view,R.id.area_tv);
            holder.prizer_tv = findViewByID(view,R.id.prizer_tv);
            holder.open_time_tv = findViewByID(view,R.id.open_time_tv);
            holder.lucky_num_tv = findViewByID(view,R.id.lucky_num_tv);
            holder.total_price_tv = findViewByID(view,R.id.total_price_tv);
            holder.head_fl = findViewByID(view,R.id.head_fl);

            return holder;
        }
    }


    /**
     * UI回调
     */
    private static class DataUICallback extends ApiRequestSocketUiCallback.UiCallback<PageList<OneRentInfo>> {
        /**
         * Held weakly so a pending request does not keep the fragment alive; the reply is dropped
         * if the fragment has been collected by the time it arrives.
         */
        private final WeakObject<OneRentRecentPublishFragment> mRef;

        public DataUICallback(OneRentRecentPublishFragment fragment) {
            mRef = WeakObject.create(fragment);
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<OneRentInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A failed or empty reply resets the loading, refresh and load-more states and keeps
            // the rows shown.
            OneRentRecentPublishFragment fragment = mRef != null ? mRef.get() : null;
            if (result == null || !result.isOk()) {
                if (fragment != null) {
                    fragment.onUIFailed();
                }
                return;
            }

            ApiResponse.Entity<PageList<OneRentInfo>> entity = result.getEntity();
            if (entity != null && !EmptyUtil.isEmpty(entity.result)
                    && mRef != null && mRef.get() != null) {
                mRef.get().onUICallback(entity.result);
            } else if (fragment != null) {
                fragment.onUIFailed();
            }
        }
    }

    /**
     * 下拉刷新
     */
    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Page 1 makes onUICallback clear the old rows before adding the fresh ones.
            mPage = 1;
            loadData();
        }

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {

        }
    }

    /**
     * 加载更多
     */
    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            // Incremented before the request is sent; onUIFailed decrements it again if the load
            // fails.
            mPage++;
            loadData();
        }
    }
}
