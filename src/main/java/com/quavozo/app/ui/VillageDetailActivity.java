/*
 * Shows one village's details and a paged, filterable list of its houses. Creation reads the
 * village id and house type from the intent, builds ListContent (header, list, refresh tip), and
 * then has SearchOptions start two requests: the first house page and the village details. Details
 * come back through DetailCallback into onShowDetailEnd, which fills the list header and the image
 * pager. House pages come back through a HouseListLoader to SearchOptions and then to
 * ListContent.onApiEnd, which appends rows and updates the page count. The "more" dialog writes
 * filter indexes into SearchOptions, and its getters turn those indexes into query strings for the
 * next first-page load.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.quavozo.app.api.impl.HouseListApi;
import com.quavozo.app.api.impl.VillageDetailsApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.VillageUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.t3party.pagerindicator.CirclePageIndicator;
import support.vx.util.EmptyUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Holds the intent extras, the loaded village, and three cooperating inner helpers: ListContent
 * for the views, SearchOptions for paging and filters, and HouseListLoader for each list request.
 */
public class VillageDetailActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;

    /**
     * Built in onCreateSupport before any request starts, because SearchOptions.loadFirstPage
     * reads its adapter and every list callback is routed into it.
     */
    private ListContent mListContent;
    // 当前选中的搜索项
    private SearchOptions mSearchOptions;

    /**
     * Shared app data, taken in the constructor so it is set before onCreateSupport. It supplies
     * the selected city name (used to choose price brackets), the city id (sent with each page),
     * and the temporary store used to hand the village to the map screen.
     */
    private MainData mData;

    /**
     * Null until a details reply carries a result, and set back to null by a reply without one.
     * The map button in the header reads it and can be tapped while it is still null.
     */
    private SearchAutoCompleteInfo mVillageDetails;

    int sumtag = 0;

    /**
     * Taken from the "vallage_id" extra and sent both to the details request and as the village
     * filter of every house page.
     */
    private String mVallageID;
    private String mVallagePrice;
    /**
     * When this equals "2", the price brackets, floor labels, rent-type choices and the choice
     * between the floor-area and all-floor parameters all switch to their alternate tables.
     */
    private String mVallageHousetype;
    private String mVallageHouseRoom;

    /**
     * The field is assigned here rather than in onCreateSupport, so even code that runs during
     * creation sees a non-null mData.
     */
    public VillageDetailActivity() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // getStringExtra yields null for a missing extra, and a null id is passed on unchanged to
        // both APIs.
        mVallageID = getIntent().getStringExtra("vallage_id");
        mVallagePrice = getIntent().getStringExtra("vallage_price");

        mVallageHousetype = getIntent().getStringExtra("extra_house_map_search_housetype");
        mVallageHouseRoom = getIntent().getStringExtra("extra_house_map_search_hutype");

        // Must come before every findViewByID call below and before ListContent is built, because
        // all of them look up views in this layout.
        setContentView(R.layout.activity_village_detail);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("小区详情");

        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry only reloads the first house page through onRefresh; it does not request the
        // village details again.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        // The order matters: SearchOptions.loadPage calls loadFirstPage, which reads
        // mListContent.mAdapter, so ListContent has to exist first.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        // 加载第一页
        mSearchOptions.loadPage();

        // With pull-to-refresh disabled, onRefresh runs only from the retry listener, and the
        // dialog's OK button reloads through notifyOptionsChanged instead.
        mListContent.mRefreshLayout.setEnabled(false);
    }

    /**
     * Precondition: mVillageDetails is non-null. Its only caller, onShowDetailEnd, checks this
     * first. Each field is looked up inside the list header view, so the header must already be
     * inflated, which ListContent's constructor ensures.
     */
    private void fillVillageDetail() {

        View head = mListContent.mListHeaderView;

        TextView villageType = (TextView) findViewByID(head, R.id.villageType);
        villageType.setText(mVillageDetails.managedType);

        TextView villagePice = (TextView) findViewByID(head, R.id.villagePice);
        // The average price is shown with a per-month unit suffix appended to the raw value.
        villagePice.setText(mVillageDetails.houseAvePrice + "元/月");

        TextView villageAddress = (TextView) findViewByID(head, R.id.villageAddress);
        villageAddress.setText(mVillageDetails.address);

        TextView villageParkingSpace = (TextView) findViewByID(head, R.id.villageParkingSpace);
        villageParkingSpace.setText(mVillageDetails.stall);

        TextView villageGreeningRate = (TextView) findViewByID(head, R.id.villageGreeningRate);
        villageGreeningRate.setText(mVillageDetails.greenRate);
        updateImages();

    }
    
    /**
     * Builds a new adapter for each call, so the pager always reflects the latest picture list;
     * the indicator is bound after the adapter so it counts the new pages.
     */
    private void updateImages() {
    	ViewPager imagesPager = (ViewPager) findViewByID(R.id.imagesPager);
    	// The adapter copies the list, so a null or empty picture list simply produces a pager
    	// with zero pages.
    	ImagesAdapter adapter = new ImagesAdapter(mVillageDetails.pictureList);
    	imagesPager.setAdapter(adapter);
    	CirclePageIndicator imagesPagerIndicator = (CirclePageIndicator) findViewByID(R.id.imagesPagerIndicator);
    	imagesPagerIndicator.setViewPager(imagesPager);
    }

    private void onShowDetailLoading(ApiResponse<SearchAutoCompleteInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
    }

    private void onShowDetailProgress(ApiResponse<SearchAutoCompleteInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
    }

    /**
     * Three outcomes. An exception shows the load-failed toast and leaves mVillageDetails
     * untouched. A reply whose result, entity or payload is null shows the village-failed toast.
     * Otherwise the header is filled.
     */
    private void onShowDetailEnd(ApiResponse<SearchAutoCompleteInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (exception != null) {
            Toast.makeText(getContext(), "房源详情加载失败", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        } else {
            SearchAutoCompleteInfo house = null;
            if (result != null) {
                ApiResponse.Entity<SearchAutoCompleteInfo> entity = result.getEntity();
                if (entity != null) {
                    house = entity.result;
                }
            }
            // Assigned even when null, so a payload-less reply clears any earlier details and the
            // map button then sees null.
            mVillageDetails = house;
            if (mVillageDetails == null) {
                Toast.makeText(this, "小区信息加载失败", Toast.LENGTH_SHORT).show();
            } else {
                fillVillageDetail();
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the activity
     * alive. Each stage is forwarded only while the activity can still be reached.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<SearchAutoCompleteInfo> {

        private WeakReference<VillageDetailActivity> mActivity;

        public DetailCallback(VillageDetailActivity activity) {
            mActivity = new WeakReference<VillageDetailActivity>(activity);
            // Uses the same flag value as HouseListLoader, so detail and list requests report the
            // same set of stages.
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<SearchAutoCompleteInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the activity has been collected, the stage is dropped silently.
            VillageDetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoCompleteInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            VillageDetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SearchAutoCompleteInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            VillageDetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(result, exception, from);
            }
        }
    }

    /**
     * One page per picture. The ImageView itself is the page's key object, which is why
     * isViewFromObject can compare by identity.
     */
    private class ImagesAdapter extends PagerAdapter {

        private List<Picture> mPictures;

        public ImagesAdapter(List<Picture> pictures) {
            // Copies into its own list, so later changes to the caller's list cannot change
            // getCount under the pager.
            mPictures = new ArrayList<Picture>();
            if (!EmptyUtil.isEmpty(pictures)) {
                mPictures.addAll(pictures);
            }
        }

        @Override
        public int getCount() {
            return mPictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added and returned for this page.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Picture item = mPictures.get(position);
            // A fresh view is created for every page. FIT_XY stretches each image to the page
            // bounds regardless of its aspect ratio.
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.display(item.url, imageView);
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Opens the two-list filter dialog. Each child tap writes its index into mSearchOptions
     * immediately, but only OK reloads. Dismissing by an outside touch keeps the new indexes, and
     * they take effect at the next first-page load.
     */
    private void onSelectMore() {
        final FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_map_search_option_more) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView listParent = (ListView) findViewByID(R.id.listParent);
                ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                final SearchOptionsMoreSelector selector = new SearchOptionsMoreSelector(listParent, listChildren);
                selector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                    @Override
                    public void onOptionsMoreSelected(int parent, int child) {
                        Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                        // Parent positions map to fields in the same order as the ParentAdapter
                        // labels and the ChildrenAdapter branches: 0 money, 1 order, 2 floor, 3
                        // room, 4 rent type, 5 renovation, 6 features.
                        if (parent == 0) {
                            mSearchOptions.mMoneyIndex = child;
                        } else if (parent == 1) {
                            mSearchOptions.mOrderIndex = child;
                        } else if (parent == 2) {
                            mSearchOptions.mFloorIndex = child;
                        } else if (parent == 3) {
                            mSearchOptions.mQueryRoom = child;
                        } else if (parent == 4) {
                            mSearchOptions.mRentTypeIndex = child;
                        } else if (parent == 5) {
                            mSearchOptions.mRenovationIndex = child;
                        } else if (parent == 6) {
                            mSearchOptions.mFeaturesIndex = child;
                        } else {
                            // Any other parent position raises IllegalAccessError, which is an
                            // Error rather than an Exception and so escapes ordinary catch blocks.
                            throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                        }
                    }
                });

                Button resetBtn = (Button) findViewByID(R.id.resetBtn);
                Button okBtn = (Button) findViewByID(R.id.okBtn);

                resetBtn.setVisibility(View.GONE);

                resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the four "more" indexes in SearchOptions, then moves both lists
                        // back to the first category and its first child.
                        mSearchOptions.resetMoreOptions();
                        selector.resetAdapterData();
                    }
                });
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then reloads page one with whatever indexes the taps
                        // have already stored.
                        dismiss();
                        mSearchOptions.notifyOptionsChanged();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Receives the checked parent category position and the tapped child position.
     */
    private interface OnOptionsMoreSelectedListener {
        public void onOptionsMoreSelected(int parent, int child);
    }

    /**
     * Keeps the category list and the choice list in step. The choice adapter is rebuilt whenever
     * the category changes, and the checked choice is restored from SearchOptions.
     */
    private class SearchOptionsMoreSelector {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsMoreSelectedListener mListener;

        public SearchOptionsMoreSelector(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;

            mParentAdapter = new ParentAdapter();
            int childPositionChecked;
            // Opens on the first category, in list order, that holds a non-default index. For
            // example, money 0 and order 2 open category 1 with child 2 checked. If every index is
            // 0, it opens category 0 with child 0.
            if (mSearchOptions.mMoneyIndex > 0) {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = mSearchOptions.mMoneyIndex;
            } else if (mSearchOptions.mOrderIndex > 0) {
                mParentAdapter.setPositionChecked(1);
                childPositionChecked = mSearchOptions.mOrderIndex;
            } else if (mSearchOptions.mFloorIndex > 0) {
                mParentAdapter.setPositionChecked(2);
                childPositionChecked = mSearchOptions.mFloorIndex;
            } else if (mSearchOptions.mQueryRoom > 0) {
                mParentAdapter.setPositionChecked(3);
                childPositionChecked = mSearchOptions.mQueryRoom;
            } else if (mSearchOptions.mRentTypeIndex > 0) {
                mParentAdapter.setPositionChecked(4);
                childPositionChecked = mSearchOptions.mRentTypeIndex;
            } else if (mSearchOptions.mRenovationIndex > 0) {
                mParentAdapter.setPositionChecked(5);
                childPositionChecked = mSearchOptions.mRenovationIndex;
            } else if (mSearchOptions.mFeaturesIndex > 0) {
                mParentAdapter.setPositionChecked(6);
                childPositionChecked = mSearchOptions.mFeaturesIndex;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = 0;
            }
            mListParent.setAdapter(mParentAdapter);
            // Built from the parent's checked position, which was set just above, so the choice
            // labels always match the highlighted category.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switching category replaces the choice adapter and restores the stored index
                    // for that category. The list has seven labels, so positions 0 to 6 are the
                    // only ones handled.
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);
                    int childPositionChecked;
                    if (position == 0) {
                        childPositionChecked = mSearchOptions.mMoneyIndex;
                    } else if (position == 1) {
                        childPositionChecked = mSearchOptions.mOrderIndex;
                    } else if (position == 2) {
                        childPositionChecked = mSearchOptions.mFloorIndex;
                    } else if (position == 3) {
                        childPositionChecked = mSearchOptions.mQueryRoom;
                    } else if (position == 4) {
                        childPositionChecked = mSearchOptions.mRentTypeIndex;
                    } else if (position == 5) {
                        childPositionChecked = mSearchOptions.mRenovationIndex;
                    } else if (position == 6) {
                        childPositionChecked = mSearchOptions.mFeaturesIndex;
                    } else {
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }
                    mChildrenAdapter.setPositionChecked(childPositionChecked);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tap and reports it together with the current category. mListener
                    // must be set before any tap, otherwise the call below throws
                    // NullPointerException; onSelectMore sets it right after construction.
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(
                            mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Moves to category 0 and child 0; it does not change SearchOptions itself.
         */
        private void resetAdapterData() {
            mParentAdapter.setPositionChecked(0);
            mChildrenAdapter = new ChildrenAdapter(0);
            mChildrenAdapter.setPositionChecked(0);
            mListChildren.setAdapter(mChildrenAdapter);
        }

        /**
         * Fixed list of seven category labels. mPositionChecked starts at -1, meaning none
         * highlighted, until the selector sets it.
         */
        private class ParentAdapter extends ArrayAdapterSupport<String> {

            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(SearchOptionsMoreSelector.this.mContext, 0);
                addAll("租金", "排序", "楼层", "户型", "出租方式", "装修特色", "特色");
            }

            /**
             * Redraws only when the value actually changes, so repeated calls with the same
             * position cost nothing.
             */
            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            public int getPositionChecked() {
                return mPositionChecked;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // View-holder reuse: the holder is stored under the R.id.text tag key, and the
                // same key is used to read it back.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);

                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }
                holder.text.setText(getItem(position));

                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }

        /**
         * Supplies the choice labels for one category. Their count and order must match the index
         * switches in SearchOptions. For example, the six money labels are indexes 0 to 5, which
         * are exactly the cases of getQueryPrice.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(SearchOptionsMoreSelector.this.mContext, 0);

                if (parentPosition == 0) {
                    // For house type "2", two specific cities get a higher bracket list than other
                    // cities. getQueryPrice repeats this same city test, so the labels and the
                    // query values stay aligned.
                    String cityName = mData.getCitySelected();

                    if ("2".equals(mVallageHousetype)) {
                        if ("北京".equals(cityName) || "上海".equals(cityName)) {
                            addAll("不限", "5000元以下", "5000-12000元", "12000-20000元",
                                    "20000-30000元", "30000元以上");
                        } else {
                            addAll("不限", "5000元以下", "5000-8000元", "8000-12000元",
                                    "12000-18000元", "18000元以上");
                        }

                    } else {
                        addAll("不限", "1500元以下", "1500-3000元", "3000-5000元",
                                "5000-8000元", "8000元以上");
                    }

                } else if (parentPosition == 1) {
                    addAll("不限", "按热度", "按时间", "按价格");
                } else if (parentPosition == 2) {
                    if ("2".equals(mVallageHousetype)) {
                        addAll("不限", "共一层", "共二层", "共三层");
                    } else {
                        addAll("不限", "底层", "中间层", "顶层");
                    }

                } else if (parentPosition == 3) {
                    // Seven labels, so index 6 is the open-ended last choice, which getQueryRoom
                    // maps to "5,99".
                    addAll("不限", "一居", "二居", "三居", "四居", "五居", "五居以上");
                } else if (parentPosition == 4) {
                    // For house type "2" only the "any" choice exists, so the rent-type index can
                    // only be 0 and getRentType returns null.
                    if ("2".equals(mVallageHousetype)) {
                        addAll("不限");
                    } else {
                        addAll("不限", "整租", "单间", "床位");
                    }

                } else if (parentPosition == 5) {
                    addAll("不限", "无装修", "简装修", "精装修");
                } else if (parentPosition == 6) {
                    addAll("不限", "学区房", "邻地铁", "公交线路");
                } else {
                    throw new IllegalArgumentException("unsupport parent position " + parentPosition);
                }


            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);

                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                // The checked row gets the highlighted background and a visible check image. Other
                // rows keep the image INVISIBLE so the layout width does not shift.
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));

                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }
    }

    /**
     * Owns the list, its header, the refresh tip and the adapters. It also acts as the refresh,
     * load-more and row-click listener, and it receives every house-list stage that SearchOptions
     * forwards.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private View mListHeaderView;
        private View mHouseTitle;
        private ListContentAdapter mAdapter;
        /**
         * Wraps mAdapter for load-more handling. The ListView is given mAdapter itself, and the
         * wrapper is driven from ListContentAdapter.getView through getViewSwipe.
         */
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            // The tip starts hidden and appears only through ensureRefreshTipShowing.
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(VillageDetailActivity.this, R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(VillageDetailActivity.this, R.anim.slide_to_up_self100);
            // The view is set GONE only when the slide-out animation ends, so it stays visible
            // while it slides away.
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

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            // Inflated with the list as parent so its layout params resolve, but not attached;
            // addHeaderView attaches it below.
            mListHeaderView = getContext().getLayoutInflater().inflate(R.layout.activity_vallage_head, mList, false);
            findViewByID(mListHeaderView, R.id.subscribe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without coordinates, a toast is shown. Otherwise the village object goes
                    // into the temporary memory store under "village" and is linked to the intent,
                    // instead of being put directly into the extras.
                    double[] gps = VillageUtil.getGps(mVillageDetails);
                    if (gps == null) {
                        Toast.makeText(getContext(), "暂无该小区地图信息", Toast.LENGTH_LONG).show();
                    } else {

                        Intent intent = new Intent(getContext(), HouseMapActivity.class);
                        mData.getTmpMemoryData().putIntentObject(intent, "village", mVillageDetails);
                        startActivity(intent);
                    }
                }
            });

            mHouseTitle = findViewByID(mListHeaderView, R.id.houseTitle);

            findViewByID(mListHeaderView, R.id.MoreHouse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onSelectMore();

                }
            });
            // The header is added before setAdapter, which ListView on older Android versions
            // requires. It also shifts every row position by one in the click handler.
            mList.addHeaderView(mListHeaderView);
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Page numbers above 1 show the "loading more" text; page 1 shows the plain loading text.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源...");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Combines two phases into one percentage: the request phase fills 0 to 50 and the
            // response phase fills 50 to 100. For example, 60% of the request shows 30, and 40% of
            // the response shows 50 + 20 = 70.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + (progress / 2);
            } else {
                // The cast assumes socket progress, and any phase other than REQUEST or RESPONSE
                // throws.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Page 1 sets the loading state: success clears it, and failure shows the failed state
         * only when no rows are listed yet. Rows are applied only if the reply is for the page
         * most recently requested.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    // When old rows are still on screen, a failed page-1 reload keeps them and
                    // does not cover them with the failed state.
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Ignores stale replies. For example, if page 2 is loading and the user reloads,
            // mPageNo becomes 1 and the late page-2 reply is skipped here. 10 equals
            // SearchOptions.mPageSize.
            if (10 == pageSize && mSearchOptions.mPageNo == pageNo) {
                mSupportBarRefreshTip.setText("加载结束");
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                ensureRefreshTipHiding();

                Page<House> page = null;
                if (result != null && result.getEntity() != null) {
                    page = result.getEntity().result;
                }
                try {
                    // A missing page gets the same failure toast as a thrown exception, and the
                    // existing rows stay as they are.
                    if (page == null) {
                        Toast.makeText(VillageDetailActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
                    } else {
                        // 设置总的数据量
                        mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                        // 如果是第一页数据，那么就清空数据列表，否则就追加
                        if (pageNo <= 1) {
                            // Reached only after setTotalSize succeeded. A non-numeric sum, or a
                            // page that does not match, throws before this and lands in the catch
                            // below with the list unchanged.
                            mAdapter.clear();
                        }
                        List<House> list = page.list;
                        int size = 0;
                        if (list != null) {
                            size = list.size();
                        }
                        // The house section title is shown only once a page returns rows. An empty
                        // later page produces a "no more" toast, and an empty first page leaves
                        // the list cleared.
                        if (size > 0) {
                            mHouseTitle.setVisibility(View.VISIBLE);
                            mAdapter.addAll(list);
                            // Shows the server's raw total as text, which is the same string that
                            // was parsed for the page count.
                            TextView villageHouseNum = (TextView) findViewByID(VillageDetailActivity.this.mListContent.mListHeaderView, R.id.villageHouseNum);
                            villageHouseNum.setText(result.getEntity().result.sum);
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(VillageDetailActivity.this, "没有找到更多房源", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VillageDetailActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Shown only when the application flag allows tips. It skips if the tip is already visible
         * or is already sliding in, so repeated progress updates do not restart the animation.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                        && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Starts the slide-out only once. GONE is applied by the hide animation's end listener.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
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
            // The adapter here is the header-wrapping adapter, so tapping the header yields a null
            // item and the click is ignored.
            House item = (House) parent.getAdapter().getItem(position);
            if (item == null) {
                return;
            }
            Intent intent = new Intent(VillageDetailActivity.this, HouseDetailActivity.class);
            intent.putExtra("house_id", item.houseId);
            startActivity(intent);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter() {
                super(VillageDetailActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passes each row request to the swipe adapter before the row is built; its return
                // value is not used.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                Holder holder;
                House item = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.house_list_activity_item, parent, false);

                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.area = (TextView) findViewByID(convertView, R.id.area);
                    holder.fool = (TextView) findViewByID(convertView, R.id.fool);
                    holder.isModelHouse = (ImageView) findViewByID(convertView, R.id.isModelHouse);

                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                holder.title.setText(item.title);
                try {
                    // The quoted price is parsed and shown with no decimals, rounding half up:
                    // "2499.6" shows "2500". Any parse failure, including a null price, leaves the
                    // price blank.
                    float price = Float.valueOf(item.quotedPrice);
                    String s_price = String.format("%.0f", price);
                    holder.price.setText(s_price + "元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }
                // The area and floor lines are hidden when their helper text is empty, so blank
                // rows take no space.
                if (EmptyUtil.isEmpty(HouseUtil.getArea(item))) {
                    holder.area.setVisibility(View.GONE);
                } else {
                    holder.area.setVisibility(View.VISIBLE);
                }
                if (EmptyUtil.isEmpty(HouseUtil.getTip8(item))) {
                    holder.fool.setVisibility(View.GONE);
                } else {
                    holder.fool.setVisibility(View.VISIBLE);
                }
                holder.tip1.setText(HouseUtil.getTip9(item));
                holder.area.setText(HouseUtil.getArea(item));
                holder.fool.setText(HouseUtil.getTip8(item));
                String pictureUrl = item.pictureUrl;
                ImageLoader.display(pictureUrl, holder.image);
                if (item.isModelPic()) {
                    holder.isModelHouse.setVisibility(View.GONE);
                } else {
                    holder.isModelHouse.setVisibility(View.GONE);
                }

                return convertView;
            }

            class Holder {
                ImageView image;
                TextView title;
                TextView price;
                TextView tip1;
                TextView area;
                TextView fool;
                ImageView isModelHouse;
            }
        }
    }

    /**
     * Holds paging state and the filter indexes chosen in the dialog. It turns them into API query
     * strings, starts each request, and routes each request's stages to ListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

        /**
         * Fixed page size. onApiEnd only accepts replies whose page size equals 10, so both places
         * must change together.
         */
        private final int mPageSize = 10;
        /**
         * -1 means the total is not known yet, and loadNextPage refuses to advance until
         * setTotalSize has run.
         */
        private int mPageCount = -1;
        /**
         * The page most recently requested, not the last one received; onApiEnd compares replies
         * against it.
         */
        private int mPageNo = 1;
        private final String mType = "0";

        /**
         * 排序、租金以及更多选项中的选中位置，默认都是第一个<br>
         * 0-Index : 租金<br>
         * 1-Index : 排序<br>
         */
        private int mMoneyIndex, mOrderIndex, mRentTypeIndex, mRenovationIndex
                , mQueryRoom, mFeaturesIndex, mFloorIndex, mSpaceIndex;

        private SearchOptions() {
        }

        /**
         * Clears only room, features, rent type and renovation. The money, order, floor and space
         * indexes keep their values.
         */
        private void resetMoreOptions() {
            mQueryRoom = 0;
            mFeaturesIndex = 0;
            mRentTypeIndex = 0;
            mRenovationIndex = 0;
        }

        /**
         * 判断“更多” 选项中，是否有不是默认值的
         */
        private boolean hasMoreOptionsNotDefault() {
            return mQueryRoom > 0 || mFeaturesIndex > 0 || mRentTypeIndex > 0 || mRenovationIndex > 0;
        }

        /**
         * Rounds the page count up. 25 rows gives 3 pages, 20 gives 2, and 0 gives 0 with no more
         * pages. A page number or size that differs from the current state throws, and onApiEnd
         * catches that.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException(
                        "数据不一致,不能设置totalSize，" +
                                " mPageNo:" + mPageNo + ",mPageSize:" + mPageSize +
                                ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // For example, with 3 pages and page 2 loaded, this is true and load-more stays
            // enabled; on page 3 it becomes false.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Used once at creation: it starts the first house page and then the village details, and
         * the two replies can arrive in either order.
         */
        private synchronized void loadPage() {
            loadFirstPage();
            loadVallageData();
        }

        /**
         * Resets the count so load-more waits for the new total. The loading cover appears only
         * when the list is empty, so a reload with rows already on screen keeps them visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        /**
         * Records the page before requesting it, so any reply for an earlier page is treated as
         * stale.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Each call creates a new API object and a new weakly-held callback.
         */
        private void loadVallageData() {
            VillageDetailsApi api = new VillageDetailsApi(VillageDetailActivity.this);
            api.setVillageId(mVallageID);
            api.execute(new DetailCallback(VillageDetailActivity.this));
        }

        /**
         * Advances only when the count is known and pages remain. With 3 pages and page 3 loaded,
         * it logs and shows the "all loaded" toast instead.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(VillageDetailActivity.this, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader is created for every request. Its constructor replaces the shared static
         * tag, so earlier loaders report themselves unavailable through isAvailable.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, VillageDetailActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        /**
         * For house type "2" this sends an empty string. Otherwise floor index 1 to 3 maps to "0"
         * to "2" (index 2 sends "1"), index 0 sends null, and any other index throws.
         */
        public String getFloorArea() {
            String value;
            if ("2".equals(mVallageHousetype)) {
                value = "";
            } else {
                switch (mFloorIndex) {
                    case 0: // default
                        value = null;
                        break;
                    case 1:
                        value = "0";
                        break;
                    case 2:
                        value = "1";
                        break;
                    case 3:
                        value = "2";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query floor index " + mFloorIndex);
                }
            }

            return value;
        }

        /**
         * The counterpart of getFloorArea. For house type "2", index 1 to 3 maps to "1" to "3";
         * for every other type an empty string is sent.
         */
        public String getQueryFloor() {
            String value;
            if ("2".equals(mVallageHousetype)) {
                switch (mFloorIndex) {
                    case 0: // default
                        value = null;
                        break;
                    case 1:
                        value = "1";
                        break;
                    case 2:
                        value = "2";
                        break;
                    case 3:
                        value = "3";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query floor index " + mFloorIndex);
                }
            } else {
                value = "";
            }
            return value;
        }

        /**
         * Order index 3 asks for descending price and index 2 for descending update time. Index 1
         * sends neither parameter, the same as index 0.
         */
        public String getOrderPrice() {
            return mOrderIndex == 3 ? "desc" : null;
        }

        public String getOrderTime() {
            return mOrderIndex == 2 ? "desc" : null;
        }

        /**
         * Sends a "min,max" pair. Index 2 sends "2,2", and index 6, the open-ended choice, sends
         * "5,99". Index 0 or below sends null, and above 6 throws.
         */
        public String getQueryRoom() {
            String value;
            if (mQueryRoom <= 0) {
                value = null;
            } else if (mQueryRoom == 6) {
                value = "5,99";
            } else if (mQueryRoom >= 1 && mQueryRoom <= 6) {
                value = mQueryRoom + "," + mQueryRoom;
            } else {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            }

            return value;
        }

        /**
         * Index 0 is the "any" choice, so the remaining choices are shifted down by one before the
         * helper lookup, and only the first id is sent. Index 1 uses getFeatureIds2(0)[0].
         */
        public String getFeatures() {
            if (mFeaturesIndex <= 0) {
                return null;
            }
            int[] ids = HouseUtil.getFeatureIds2(mFeaturesIndex - 1);

            return String.valueOf(ids[0]);
        }

        /**
         * Same shift as getFeatures. Rent-type index 2 sends the first id of getRentTypeIds2(1).
         */
        public String getRentType() {
            if (mRentTypeIndex <= 0) {
                return null;
            }
            int[] ids = HouseUtil.getRentTypeIds2(mRentTypeIndex - 1);
            return String.valueOf(ids[0]);
        }

        /**
         * Same shift as getFeatures: renovation index 1 sends the first id of
         * getRenovationIds2(0).
         */
        public String getRenovation() {
            if (mRenovationIndex <= 0) {
                return null;
            }
            int[] ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
            return String.valueOf(ids[0]);
        }

        public String getType() {
            return mType;
        }


        /**
         * Uses the three bracket tables that ChildrenAdapter labels, selected by the same
         * house-type and city tests. For example, default type index 2 sends "1500,3000", and type
         * "2" in another city with index 5 sends "18000," with no upper bound.
         */
        public String getQueryPrice() {
            String value;
            if ("2".equals(mVallageHousetype)) {
                String cityName = mData.getCitySelected();
                if ("北京".equals(cityName) || "上海".equals(cityName)) {
                    switch (mMoneyIndex) {
                        case 0:
                            value = null;
                            break;
                        case 1:// 0-5000
                            value = "0,5000";
                            break;
                        case 2:// 5000-12000
                            value = "5000,12000";
                            break;
                        case 3:// 12000-20000
                            value = "12000,20000";
                            break;
                        case 4:// 20000-30000
                            value = "20000,30000";
                            break;
                        case 5:// 30000
                            value = "30000,1000000";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                } else {
                    switch (mMoneyIndex) {
                        case 0:
                            value = null;
                            break;
                        case 1:// 0-5000
                            value = "0,5000";
                            break;
                        case 2:// 5000-8000
                            value = "5000,8000";
                            break;
                        case 3:// 8000-12000
                            value = "8000,12000";
                            break;
                        case 4:// 12000-18000
                            value = "12000,18000";
                            break;
                        case 5:// 18000
                            value = "18000,";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }

                }
            } else {
                switch (mMoneyIndex) {
                    case 0:
                        value = null;
                        break;
                    case 1:// 0-1500
                        value = "0,1500";
                        break;
                    case 2:// 1500-3000
                        value = "1500,3000";
                        break;
                    case 3:// 3000-5000
                        value = "3000,5000";
                        break;
                    case 4:// 5000-8000
                        value = "5000,8000";
                        break;
                    case 5:// 8000
                        value = "8000,";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            }

            return value;
        }

        /**
         * Maps an area bucket index to a "min,max" string. 0 gives null, 8 is capped at 1000000,
         * and any other index throws.
         */
        public String getQueryArea() {
            String value;
            switch (mSpaceIndex) {
                case 0: // default
                    value = null;
                    break;
                case 1:
                    value = "0,50";
                    break;
                case 2:
                    value = "50,70";
                    break;
                case 3:
                    value = "70,90";
                    break;
                case 4:
                    value = "90,110";
                    break;
                case 5:
                    value = "110,130";
                    break;
                case 6:
                    value = "130,150";
                    break;
                case 7:
                    value = "150,200";
                    break;
                case 8:
                    value = "200,1000000";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query area space index " + mSpaceIndex);
            }

            return value;
        }


        /**
         * Reloads only the house list, starting again from page 1 with the current indexes.
         */
        private void notifyOptionsChanged() {
            // 加载第一页
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * A single-use callback for one page request. The static tag marks the newest loader, and weak
     * references keep a pending request from holding the activity or SearchOptions.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {

        /**
         * Shared by all instances, so whichever loader was constructed last holds the matching
         * tag.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<VillageDetailActivity> mActivityRef;

        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public HouseListLoader(OnHouseListLoadListener listener, VillageDetailActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<VillageDetailActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                VillageDetailActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    OnHouseListLoadListener listener = mListenerRef.get();
                    if (listener != null) {
                        available = true;
                    }
                }
            }
            return available;
        }

        /**
         * Throws if called twice on the same loader. Price and room are read from the activity's
         * SearchOptions and the other filters from the options argument; loadData passes the same
         * object for both.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            VillageDetailActivity activity = mActivityRef.get();
            // If the activity is already gone, no request is sent and no stage is ever reported.
            if (activity != null) {
                SearchOptions mSearchOptions = mActivityRef.get().mSearchOptions;
                HouseListApi api = new HouseListApi(this);
                api.setCityId(cityId);
                // The start value is the page number, not a row offset: page 3 sends start "3" and
                // rows "10".
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));
                api.setVillageId(mActivityRef.get().mVallageID);
                api.setQueryPrice(mSearchOptions.getQueryPrice());
                api.setQueryRoom(mSearchOptions.getQueryRoom());
                api.setFloorArea(options.getFloorArea());
                api.setAllFloar(options.getQueryFloor());
                api.setRentType(options.getRentType());
                api.setRenovation(options.getRenovation());
                api.setFeatures(options.getFeatures());
                api.setOrderPrice(options.getOrderPrice());
                api.setOrderUpdateTime(options.getOrderTime());

                api.execute(this);
            }
        }


        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each stage carries the recorded page size and number, so onApiEnd can tell which
            // request it belongs to.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Stages of one page request, tagged with that request's page size and number.
         */
        public static interface OnHouseListLoadListener {

            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

        }
    }

}
