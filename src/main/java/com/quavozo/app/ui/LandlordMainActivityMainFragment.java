/*
 * Builds the landlord home screen: one list whose first two rows are an ad carousel and a block of
 * publishing shortcuts, followed by the logged-in user's published houses, under a top bar for
 * city, messages and switching to tenant mode. onViewCreated creates the bar, then ListContent
 * (list, refresh tip, DataAdapter), then SearchOptions, which asks for page one. Each page request
 * is a new ListContentLoader that calls the house API and relays loading, progress and end
 * callbacks through SearchOptions to ListContent, which fills DataAdapter. The pager row creates
 * an AdsProvider that fetches ads once and rebinds cached ads afterwards.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AdApi;
import com.quavozo.app.api.impl.UserHouseApi;
import com.quavozo.app.api.impl.entity.Ad;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.viewpager.InfiniteImagePageIndicator;
import com.quavozo.app.widget.viewpager.InfinitePagerAdapter;
import com.quavozo.app.widget.viewpager.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 业主 -> 主页
 */
public class LandlordMainActivityMainFragment extends SupportFragment {

    /**
     * Shared app state, read here for the selected city, the login user, the view mode and the
     * new-push-message flag.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Created in onViewCreated and used again by onActivityResult and onResume, which both expect
     * it to be set.
     */
    private MainSupportBar mSupportBar;
    /**
     * Owns the list, its refresh tip and DataAdapter; SearchOptions reads its adapter, so it has
     * to be built before any page is loaded.
     */
    private ListContent mListContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the bar and list helpers that look up views inside it are
        // built afterwards, in onViewCreated.
        View view = inflater.inflate(R.layout.landlord_main_activity_main_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: updateCity throws when no city is stored, ListContent must exist
        // before SearchOptions.loadData touches its adapter, and mSearchOptions is assigned before
        // loadData so list callbacks that reach back into it find it set.
        mSupportBar = new MainSupportBar(this);
        mSupportBar.updateCity();
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadData();

        onOpenService();
        // Resets the stored house count to "0" and hides the view-more footer, the same reset
        // onRefresh does before reloading.
        updateUserPublishSum();
    }

    // 城市选择
    private static final int REQUEST_CODE_SELECT_CITY = 1;

    /**
     * Opens the city picker for a result; onActivityResult matches this request code and reads the
     * city_name extra.
     */
    private void directToCitySelect() {
        Intent intent = new Intent(getSupportActivity(), NewCitySelectorActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for this request is handled; the city is stored in MainData first
        // so updateCity reads the new value. The returned intent is dereferenced whenever the
        // result is RESULT_OK.
        if (requestCode == REQUEST_CODE_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            String city = data.getStringExtra("city_name");
            mData.setCitySelected(city);
            mSupportBar.updateCity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the new-message flag each time the screen resumes, so the dot follows MainData
        // after returning from other screens, not only its value when the bar was built.
        mSupportBar.syncUserPushMessageFlag();
    }

    private void updateUserPublishSum() {
        // Called from onViewCreated after ListContent exists; setting the count to "0" keeps the
        // shortcut row from showing a number until a page reports one.
        if (mListContent.mAdapter != null) {
            mListContent.mAdapter.mSum = "0";
            mListContent.hideListInfo();
        }
    }

    /**
     * 开启关于响应
     */
    private void onOpenService() {
        // Three service entries: the first asks before dialing the support line, the second opens
        // NewsMessageActivity, the third opens GoodIdeaActivity.
        findViewByID(R.id.service00).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("联系客服", "确定要联系客服吗？", "4001234567");
            }
        });
        findViewByID(R.id.service01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), NewsMessageActivity.class));
            }
        });
        findViewByID(R.id.service02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), GoodIdeaActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 确认后拨打电话
     */
    private void callPhone(final String title, final String content, final String phone) {
        // The title, text and button listeners are bound in the dialog's own onCreate callback,
        // using the final parameters captured here.
        FreeDialog dialog = new FreeDialog(getSupportActivity(), R.layout.main_activity_phone_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView titleText = (TextView) findViewByID(R.id.title);
                titleText.setText(title);
                TextView contentText = (TextView) findViewByID(R.id.content);
                contentText.setText(content);
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then opens the dialer with a tel: URI; ACTION_DIAL only
                        // fills in the number and leaves placing the call to the user.
                        dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
        };
        // Tapping outside the dialog closes it, like the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 免费发布出租金额房源
     */
    private void openPublishRentHouse() {
        PublishHouseActivity.open(getSupportActivity(), 0);
    }


    /**
     * 重金求租房源
     */
    private void openPublishRentMoney() {
        Intent intent = new Intent(getSupportActivity(), UserPublishRentMoneyActivity.class);
        startActivity(intent);
    }

    /**
     * 单房源vip
     */
    private void openSingleVip() {
        Intent intent = new Intent(getSupportActivity(), VipIntroductionActivity.class);
        startActivity(intent);
    }

    /**
     * 用户一元睿智
     */
    private void openUserOneMoney() {
        OneGetEquityActivity.open(getSupportActivity());
    }

    /**
     * 租房宝
     */
    public void openRentalTreasure() {
        startActivity(new Intent(getSupportActivity(), EveryFinancialActivity.class));
    }

    /**
     * 一元租赁
     */
    public void openOneMoneyRentHouse(View v) {
        startActivity(new Intent(getSupportActivity(), OneMoneyPublishRentHouseActivity.class));
    }


    /**********************************
     * 广告位        start
     */

    private class AdsAdapter extends PagerAdapter {

        /**
         * instantiateItem indexes this list directly by position, so it relies on positions within
         * 0..size-1.
         */
        private final List<Ad> mAds;

        public AdsAdapter(List<Ad> ads) {
            mAds = ads;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new full-bleed ImageView added to the container; the view itself is
            // the page key, which isViewFromObject compares by identity.
            final Ad item = mAds.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            ImageLoader.display(item.picUrl, imageView);
            imageView.setImageResource(R.drawable.default_loading_banner);

            // The sort code picks the tap action: "1" openPublishRentHouse, "2"
            // openOneMoneyRentHouse, "3" openPublishRentMoney, "4" openSingleVip. Any other value,
            // including null, leaves the banner with no click listener.
            if ("2".equals(item.sort)) {//一元租赁
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOneMoneyRentHouse(v);
                    }
                });
            } else if ("3".equals(item.sort)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openPublishRentMoney();
                    }
                });
            } else if ("4".equals(item.sort)) {

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSingleVip();
                    }
                });
            } else if ("1".equals(item.sort)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPublishRentHouse();
                    }
                });
            }

            return imageView;
        }

        @Override
        public int getCount() {
            return mAds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Static, holding the provider only weakly, so a pending ad request keeps neither the provider
     * nor, through it, the fragment alive; if the provider is gone the result is dropped.
     */
    private static class AdCallback extends ApiRequestSocketUiCallback.UiCallback<List<Ad>> {

        private WeakReference<AdsProvider> mActivityRef;

        public AdCallback(AdsProvider adsProvider) {
            mActivityRef = new WeakReference<AdsProvider>(adsProvider);
            setFlagShow(4);
        }

        private AdsProvider getAdsProvider() {
            return mActivityRef.get();
        }

        /**
         * Only the end callback is supported; a loading or progress callback fails with
         * UnsupportedOperationException.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<Ad>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Ad>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Ad>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // An AppUpgradeReceivedException is swallowed: the provider is not told, so mAds stays
            // null, no ads are shown, and no new request is made because the provider's callback
            // is already set.
            if (exception instanceof AppUpgradeReceivedException) {

            } else {
                AdsProvider provider = getAdsProvider();
                if (provider != null) {
                    provider.onAdCallbackEnd(result, exception, from);
                }
            }
        }
    }

    /**
     * 异步请求广告
     */
    private class AdsProvider {

        /**
         * Weak references to the latest pager and indicator; showAds replaces them on every bind
         * so a late response lands in the row currently on screen.
         */
        private WeakReference<InfiniteViewPager> mPagerRef;
        private WeakReference<InfiniteImagePageIndicator> mPageIndicatorRef;

        /**
         * null until the first response arrives, then the server list, or an empty list when the
         * response failed or was empty.
         */
        private List<Ad> mAds;
        /**
         * Non-null once a request has been sent; it limits the ad request to one per provider.
         */
        private AdCallback mAdCallback;
        private ImageView m_img_left, m_img_right;

        /**
         * The first call sends the AD_INDEX_FD request and returns; later calls rebind from the
         * cached list. While the request is pending, a later call only updates the view
         * references, and an empty cache leaves the arrows hidden. Synchronized with
         * onAdCallbackEnd so a response cannot interleave with a rebind.
         */
        public synchronized void showAds(InfiniteViewPager pager, InfiniteImagePageIndicator pageIndicator, ImageView m_img_left, ImageView m_img_right) {
            mPagerRef = new WeakReference<InfiniteViewPager>(pager);
            mPageIndicatorRef = new WeakReference<InfiniteImagePageIndicator>(pageIndicator);
            this.m_img_left = m_img_left;
            this.m_img_right = m_img_right;
            if (mAdCallback == null) {
                mAdCallback = new AdCallback(this);
                AdApi api = new AdApi(LandlordMainActivityMainFragment.this);
                api.setAdType("AD_INDEX_FD");
                api.execute(mAdCallback);
            } else {
                if (mAds != null && mAds.size() > 0) {
                    // pageSize gets the real ad count, e.g. 3 for three ads, before the infinite
                    // wrapper is installed.
                    pager.pageSize = mAds.size();
                    AdsAdapter adsAdapter = new AdsAdapter(mAds);
                    pager.setAdapter(new InfinitePagerAdapter(adsAdapter));
                    pageIndicator.setViewPager(pager);
                    // The arrows appear only when at least one ad exists; getTypePagerView hides
                    // them again on every bind.
                    m_img_right.setVisibility(View.VISIBLE);
                    m_img_left.setVisibility(View.VISIBLE);
                }
            }
        }

        public synchronized void onAdCallbackEnd(ApiResponse<List<Ad>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Starts from an empty list so a failed, non-ok or empty result still marks the
            // provider as answered; only a non-empty entity list replaces it.
            mAds = new ArrayList<Ad>();
            if (result != null && result.isOk() && result.getEntity() != null) {
                List<Ad> ads = result.getEntity().result;
                if (!EmptyUtil.isEmpty(ads)) {
                    mAds = ads;
                }
            }
            // If the row's views were collected while waiting, nothing is drawn, but the ads stay
            // cached for the next showAds call.
            ViewPager pager = mPagerRef.get();
            InfiniteImagePageIndicator pageIndicator = mPageIndicatorRef.get();
            if (pager != null && pageIndicator != null) {
                if (mAds != null && mAds.size() > 0) {
                    AdsAdapter adsAdapter = new AdsAdapter(mAds);
                    pager.setAdapter(new InfinitePagerAdapter(adsAdapter));
                    pageIndicator.setViewPager(pager);

                    m_img_right.setVisibility(View.VISIBLE);
                    m_img_left.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * 广告位        end
     * *************************************************************************/


    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        /**
         * Fixed page size; onApiEnd also compares against it to decide whether a page came back
         * full.
         */
        private final int mPageSize = 10;
        /**
         * Current page, 1-based; loadPage sets it before each request.
         */
        private int mPageNo = 1;
        /**
         * -1 means unknown; loadNextPage refuses to go on until a page has reported a positive
         * count.
         */
        private int mPageCount = -1;

        private SearchOptions() {

        }

        /**
         * Ceiling division: 25 gives 3 pages, 20 gives 2. After a full page onApiEnd passes
         * Integer.MAX_VALUE, giving 214748365, so another page is allowed; after a short page it
         * passes that page's size, e.g. 7 gives 1 and 0 gives 0. Whatever the count, the swipe
         * adapter's load-more is switched off.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }
            if (mPageCount > mPageNo) {
            }

            mListContent.setHasMorePage(false);
        }

        /**
         * Used by pull-to-refresh: the page count is forgotten before page one is requested.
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
         * Example: after a full first page, pageCount is 214748365 and pageNo 1, so page 2 loads;
         * after a first page of 7, pageCount is 1 and the call only logs.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
            }
        }
        private synchronized void loadData() {
            // With no logged-in user, no request is sent and the list is closed at once as an
            // empty page one, which leaves the two header rows plus the empty row.
            User user = mData.getUserData().getLoginUser(false);
            if (user == null) {
                mListContent.onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
            } else {
                // For page one the list is reset to its two header rows plus an OBJ marker at
                // position 2, which getItemViewType draws as the loading row.
                if (mPageNo <= 1) {
                    mListContent.mAdapter.clear();
                    mListContent.mAdapter.addObj();
                }
                // A new loader per request; its constructor marks every earlier loader as
                // superseded through the shared load tag.
                ListContentLoader loader = new ListContentLoader(this, LandlordMainActivityMainFragment.this);
                loader.load(mPageSize, mPageNo, user.userId);
            }
        }

        /**
         * Logs, then relays to ListContent with the page size and number the loader recorded, so
         * the tip can tell page one from later pages.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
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

    private SearchOptions mSearchOptions;

    /**
     * Drives the list UI: pull-to-refresh and load-more enter here, requests go through
     * mSearchOptions, and their callbacks come back to onApiLoading, onApiProgress and onApiEnd.
     */
    public class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * The list's FrameLayout container, a different thing from the fragment field of the same
         * name that holds this object.
         */
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private View mListFooterView;
        private View mListViewMoreContainer;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        /**
         * Holds the load-more state; it wraps mAdapter, but the ListView is given mAdapter
         * directly and DataAdapter calls getViewSwipe for house rows.
         */
        private SwipeAdapter<Adapter> mSwipeAdapter;
        public DataAdapter mAdapter;

        public ListContent() {
            // The tip stays hidden until a load or a drag shows it.
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_from_up_self100);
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
            // Hiding slides the tip out and sets it GONE only when the slide ends, so it stays
            // visible during the animation.
            mAnimRefreshHide = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_to_up_self100);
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
            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = findViewByID(mRefreshLayout, R.id.listView);
            // The footer holds the view-more link; it is added as non-selectable and stays hidden
            // until a full page arrives.
            mListFooterView = getSupportActivity().getLayoutInflater().inflate(R.layout.landlord_main_activity_main_fragment_footer, mList, false);
            mListViewMoreContainer = findViewByID(mListFooterView, R.id.listViewMoreContainer);
            mListViewMoreContainer.findViewById(R.id.viewMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMoreHouse(v);
                }
            });
            mList.addFooterView(mListFooterView, null, false);
            hideListInfo();

            // The swipe adapter is created first because DataAdapter's constructor keeps it for
            // later row binding.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(getSupportActivity(), mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**********************************
         * 我的出租房源监听       start
         */
        private void openMoreHouse(View v) {
            ((LandlordMainActivity) getActivity()).directToMyHouse();
        }
        /**********************************
         * 我的出租房源监听       end
         * ********************************************************************/

        private void hideListInfo() {
            mListViewMoreContainer.setVisibility(View.GONE);
        }

        private void showListInfo() {
            mListViewMoreContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Page numbers above 1 get the load-more text, page one the plain loading text.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }

            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Progress is split in halves: request progress 0..100 maps to 0..50 and response
            // progress to 50..100, e.g. request 60% shows 30% and response 60% shows 80%. Any
            // other source throws IllegalAccessError, and the cast expects socket progress info.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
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
         * Only called from SearchOptions.setTotalSize.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // All loading state is closed first, whatever the result, so neither the refresh
            // spinner nor the load-more state is left running.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            final List<House> page;
            String userSum = null;
            // A missing response or entity counts as no page; the count text comes from the same
            // entity.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result.list;
                userSum = result.getEntity().result.sum;
            } else {
                page = null;
            }
            try {
                if (page != null) {
                    // A page of exactly 10 is treated as possibly followed by more, a shorter page
                    // as the last one.
                    if (page.size() == mSearchOptions.mPageSize) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    // Page one replaces the list: clear drops the loading marker and keeps the two
                    // header rows.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int size = page != null ? page.size() : 0;
                    // Non-empty page: houses are appended after the headers and the user's count
                    // is stored for the shortcut row; the view-more footer appears only after a
                    // full page of 10.
                    if (size > 0) {
                        mAdapter.addAll(page);
                        mAdapter.mSum = userSum;
                        if (size == mSearchOptions.mPageSize) {
                            showListInfo();
                        }
                    } else {
                        // An empty page one shows the empty row at position 2; an empty later page
                        // changes nothing.
                        if (pageNo <= 1) {
                            mAdapter.addEmpty();
                            hideListInfo();
                        }
                    }
                } else {
                    // No usable response: page one falls back to the empty row, while later pages
                    // keep what is already shown.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                        mAdapter.addEmpty();
                        hideListInfo();
                    }
                }
            } catch (Exception e) {
                // Exceptions while applying the page get the same fallback as a missing response.
                if (pageNo <= 1) {
                    mAdapter.clear();
                    mAdapter.addEmpty();
                    hideListInfo();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadMore() {
            // Shows the tip, then asks SearchOptions for the next page; when no next page is
            // allowed, loadNextPage only logs.
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // The tip appears only when MainApplication's mIsShowRefreshTip is set; the checks
            // skip a restart when it is already visible or already sliding in.
            MainApplication main = (MainApplication) getActivity().getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }

        }

        private void ensureRefreshTipHiding() {
            // Starts the slide-out only when the tip is visible and not already sliding out; the
            // end listener then sets it GONE.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            // Resets the stored count and hides the footer before reloading page one, so old
            // values are not shown while it loads.
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mAdapter.mSum = "0";
            hideListInfo();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            // Called while the list is pulled; each call sets the pull text again and shows the
            // tip if it is hidden.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }
    }

    /**
     * One request per instance; it keeps the page size and number so each callback reports which
     * page it belongs to, and holds the fragment and listener only weakly.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {
        private WeakReference<LandlordMainActivityMainFragment> mFragmentRef;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private int mPageSize = -1;
        private int mPageNo = -1;

        private boolean mHasExecute;
        private final Object mLoadTagPrivate;
        /**
         * Shared by all instances: the tag of the newest loader. Each constructor overwrites it,
         * so only the most recent loader matches its own private tag.
         */
        private static Object mLoadTag;

        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        public ListContentLoader(OnHouseListLoadListener listener, LandlordMainActivityMainFragment activity) {
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mFragmentRef = new WeakReference<LandlordMainActivityMainFragment>(activity);
        }

        /**
         * True only for the newest loader whose fragment and listener are still reachable and
         * whose fragment reports itself available; e.g. once a refresh creates a second loader,
         * the first returns false.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            LandlordMainActivityMainFragment fragment = mFragmentRef.get();
            if (fragment == null || !fragment.isAvailable()) {
                return false;
            }
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener == null) {
                return false;
            }
            return true;
        }

        /**
         * A second call throws IllegalAccessError. The page number goes to setStart and the page
         * size to setRows; this loader is both the Available given to UserHouseApi and the
         * callback passed to execute.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(this);
        }

        /**
         * Each callback forwards to the listener with this loader's page size and number; if the
         * listener has been collected, the event is dropped.
         */
        @Override
        protected void onShowLoading(ApiResponse<UserPublishHouse> entity, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, entity, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserPublishHouse> entity, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, entity, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<UserPublishHouse> entity, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, entity, exception, from);
            }
        }
    }

    /**
     * Row layout: position 0 the ad pager, 1 the shortcut row, 2 a loading or empty marker or the
     * first house, then further houses. OBJ and EMPTY are marker strings, not data.
     */
    public class DataAdapter extends ArrayAdapterSupport<Object> {
        LoadingLayout mLoadingLayout;
        private static final int TYPE_PAGER = 0;
        private static final int TYPE_SINGLE = 1;
        private static final int TYPE_EMPTY = 2;
        private static final int TYPE_HOUSE_ITEM = 3;
        private static final int TYPE_LOADING = 4;
        private static final int TYPE_COUNT = 5;
        private static final String OBJ = "OBJ";
        private static final String EMPTY = "EMPTY";

        private AdsProvider mAdsProvider;
        private InfiniteViewPager pager;
        private ImageView m_img_left, m_img_right;

        /**
         * clear installs the two header markers, so even a new adapter has the pager and shortcut
         * rows.
         */
        public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            super(context, 0);
            mSwipeAdapter = swipeAdapter;
            clear();

        }

        /**
         * Insert and remove are blocked so positions 0 and 1 keep holding the header rows.
         */
        @Override
        public void insert(Object object, int index) {
            throw new IllegalAccessError("not allow insert");
        }

        @Override
        public void remove(Object object) {
            throw new IllegalAccessError("not allow remove");
        }

        private void addHead2Part() {
            add(OBJ);
            add(OBJ);
        }

        @Override
        public void clear() {
            // Notifications are held back while the list is emptied and refilled with the two
            // markers, then sent once, after the markers are back.
            setNotifyOnChange(false);
            super.clear();
            addHead2Part();
            setNotifyOnChange(true);
            notifyDataSetChanged();
        }

        /**
         * Only meaningful right after a clear: getItemViewType reads an EMPTY marker as the empty
         * row only at position 2.
         */
        public void addEmpty() {
            add(EMPTY);
        }

        /**
         * Placed at position 2 after a clear, this marker becomes the loading row.
         */
        public void addObj() {
            add(OBJ);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_PAGER:
                    v = getTypePagerView(position, convertView, parent);
                    break;
                case TYPE_SINGLE:
                    v = getTypeSingleView(position, convertView, parent);
                    break;
                case TYPE_HOUSE_ITEM:
                    // Called for its effect on the swipe adapter; its return value is not used and
                    // this adapter builds the row itself.
                    mSwipeAdapter.getViewSwipe(position, convertView, parent);//兼容Swipe
                    v = getTypeHouseItemView(position, convertView, parent);
                    break;
                case TYPE_EMPTY:
                    v = getTypeEmptyView(position, convertView, parent);
                    break;
                case TYPE_LOADING:
                    v = getTypeLoadingView(position, convertView, parent);
                    break;
                default:
                    throw new IllegalAccessError("error type " + type + ", position:" + position);
            }
            return v;
        }

        /**
         * Rebinds the arrow listeners and hides the arrows on every bind, then lets AdsProvider
         * decide whether ads can be shown. The provider is created on the first bind and reused,
         * so the ad request is made once per adapter.
         */
        private synchronized View getTypePagerView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.main_activity_ads, parent, false);
            }

            pager = findViewByID(v, R.id.adsPager);
            m_img_left = findViewByID(v, R.id.iv_img_left);
            m_img_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!EmptyUtil.isEmpty(pager)) {
                        pager.moveLeftOrRight(-1);
                    }
                }
            });
            m_img_right = findViewByID(v, R.id.iv_img_right);
            m_img_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!EmptyUtil.isEmpty(pager)) {
                        pager.moveLeftOrRight(1);
                    }
                }
            });
            m_img_right.setVisibility(View.GONE);
            m_img_left.setVisibility(View.GONE);
            InfiniteImagePageIndicator pageIndicator = findViewByID(v, R.id.adsPagerIndicator);

            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pull-to-refresh is enabled only while the ad pager is idle, so dragging the
                    // carousel does not also pull the list.
                    mListContent.mRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            });
            if (mAdsProvider == null) {
                mAdsProvider = new AdsProvider();
            }
            mAdsProvider.showAds(pager, pageIndicator, m_img_left, m_img_right);

            return v;
        }

        private View getTypeSingleView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.main_activity_single, parent, false);
            }
            // The count label is set only when a count other than "0" is known; otherwise its text
            // is left as it was.
            TextView tv01 = findViewByID(v, R.id.userPublishSum);
            if (mSum != null && !"0".equals(mSum)) {
                tv01.setText("您发布的出租房源(" + mSum + ")");
            }
            View ads02 = findViewByID(v, R.id.grid04);
            ads02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPublishRentHouse();
                }
            });

            View ads010 = findViewByID(v, R.id.grid01);
            ads010.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null login user leaves the tap without effect here.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        Intent intent = new Intent(getSupportActivity(), PublishRentPictrueHouseActivity.class);
                        startActivity(intent);
                    }
                }
            });

            View http = findViewByID(v, R.id.grid03);
            http.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone("电话发房", "确定要电话发房吗？", "4001234567");
                }
            });
            return v;
        }

        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // getItemViewType sends a position here only when it is past the headers and is not a
            // marker, so the item is a House.
            final House item = (House) getItem(position);
            ViewHolder viewHolder;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.activity_home_releasehouse_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivSec = findViewByID(v, R.id.iv_sec);
                viewHolder.ivEntrust = findViewByID(v, R.id.iv_entrust);
                viewHolder.ivSuccess = findViewByID(v, R.id.iv_success);
                viewHolder.ivGen = findViewByID(v, R.id.iv_generalize);
                viewHolder.ivBank = findViewByID(v, R.id.iv_bank);
                viewHolder.ivLays = findViewByID(v, R.id.iv_lays);
                viewHolder.ivPic = findViewByID(v, R.id.iv_pic);
                viewHolder.tip1 = findViewByID(v, R.id.tip1);
                viewHolder.area = findViewByID(v, R.id.area);
                viewHolder.price = findViewByID(v, R.id.price);
                viewHolder.isVip = findViewByID(v, R.id.isVip);
                viewHolder.contentLayout = findViewByID(v, R.id.contentLayout);
                // The holder is stored under the R.id.title tag key, and recycled rows read it
                // back from the same key.
                v.setTag(R.id.title, viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag(R.id.title);
            }
            try {
                // Property type "5" is priced per square metre per day, others per month; ".00" is
                // stripped, e.g. "3500.00" becomes "3500". A missing price throws and leaves the
                // price text blank.
                if ("5".equals(item.propertyType)) {
                    viewHolder.price.setText(item.quotedPrice.replace(".00", "") + "元/平方米/天");
                } else {
                    viewHolder.price.setText(item.quotedPrice.replace(".00", "") + "元/月");
                }
            } catch (Exception e) {
                viewHolder.price.setText("");
            }
            viewHolder.tip1.setText(item.title);
            ImageLoader.display(item.pictureUrl, viewHolder.ivPic);
            viewHolder.area.setText(HouseUtil.getTip12(item));
            if (item.isAssistantHouseStatus()) {
                viewHolder.ivSec.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivSec.setVisibility(View.GONE);
            }

            if (item.isEntrustStatus()) {//是否免佣
                viewHolder.ivEntrust.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEntrust.setVisibility(View.GONE);
            }

            if (item.isPublicHouseBonus()) {
                viewHolder.ivSuccess.setVisibility(View.GONE);
            } else {
                viewHolder.ivSuccess.setVisibility(View.GONE);
            }
            viewHolder.ivBank.setVisibility(View.GONE);
            viewHolder.ivGen.setVisibility(View.GONE);

            if (item.isModelHouse()) {//是否精租
                viewHolder.ivLays.setVisibility(View.GONE);
            } else {
                viewHolder.ivLays.setVisibility(View.GONE);
            }
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The house id travels in the house_id extra to the detail screen.
                    Intent intent = new Intent(getContext(), HouseDetailPreviewActivity.class);
                    intent.putExtra("house_id", item.houseId);
                    startActivity(intent);
                }
            });

            if (item.isVIP()) {
                viewHolder.isVip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isVip.setVisibility(View.GONE);
            }

            return v;
        }

        class ViewHolder {
            ImageView ivSec;
            ImageView ivEntrust;
            ImageView ivSuccess;
            ImageView ivGen;
            ImageView ivBank;
            ImageView ivLays;
            ImageView ivPic;
            TextView tip1;
            TextView area;
            TextView price;
            ImageView isVip;
            View contentLayout;
        }

        private View getTypeLoadingView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Built once and kept in mLoadingLayout; AbsListView.LayoutParams are used because
                // the view is a ListView row. Retry runs a full refresh from page one.
                mLoadingLayout = new LoadingLayout(getContext());
                mLoadingLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                    @Override
                    public void retry() {
                        mListContent.onRefresh();
                    }
                });
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                return mLoadingLayout;
            }
            return v;
        }

        /**
         * Returns the recycled view, or a plain "no houses yet" row.
         */
        private View getTypeEmptyView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // a ListView row must not be null: the plain "no houses yet" row
                TextView empty = new TextView(getContext());
                empty.setText("您还没有发布房源");
                empty.setPadding(0, 48, 0, 48);
                empty.setGravity(android.view.Gravity.CENTER);
                v = empty;
            }
            return v;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 1 are headers regardless of their item; position 2 checks for the
            // OBJ or EMPTY marker; anything else is a house row.
            if (position == 0) {
                return TYPE_PAGER;
            }
            if (position == 1) {
                return TYPE_SINGLE;
            }
            if (position == 2) {
                if (OBJ.equals(getItem(position))) {
                    return TYPE_LOADING;
                } else if (EMPTY.equals(getItem(position))) {
                    return TYPE_EMPTY;
                }
            }
            return TYPE_HOUSE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the five TYPE_ values, since a ListView requires every returned type to
            // be below this count and keeps a recycle pool per type.
            return TYPE_COUNT;
        }

        /**
         * House count from the last non-empty page; null or "0" leaves the shortcut row's count
         * label unset.
         */
        private String mSum;
        private SwipeAdapter<Adapter> mSwipeAdapter;
    }

    /**
     * Top bar of this fragment: the city label, the message entry with its new-message dot, and
     * the switch to tenant mode.
     */
    private class MainSupportBar extends SupportBarFragment {
        private TextView mCityView;
        private View mSwitch2Tenant;
        private View mMessage;
        private View mUserPushMessageFlag;

        public MainSupportBar(SupportFragment fragment) {
            super(fragment);
            mCityView = findViewByID(R.id.supportBarCity);
            mCityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToCitySelect();
                }
            });
            mMessage = findViewByID(R.id.supportBarMessage);
            mMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the message list only when a login user is returned.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        startActivity(new Intent(getSupportActivity(), UserMessageListActivity.class));
                    }
                }
            });
            mSwitch2Tenant = findViewByID(R.id.switchToTenant);
            mSwitch2Tenant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换到租客
                    mData.setViewMode(MainData.VIEW_MODE_TENANT);
                    // The tenant view mode is stored before DivisionActivity starts; NEW_TASK with
                    // CLEAR_TOP launches it, and finish() then closes the landlord activity.
                    Intent intent = new Intent(getSupportActivity(), DivisionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getSupportActivity().finish();
                }
            });
            mUserPushMessageFlag = findViewByID(R.id.userPushMessageFlag);
            // Initial dot state; syncUserPushMessageFlag repeats the same check on resume.
            mUserPushMessageFlag.setVisibility(mData.hasNewPushMessage() ? View.VISIBLE : View.GONE);
        }

        private void syncUserPushMessageFlag() {
            mUserPushMessageFlag.setVisibility(mData.hasNewPushMessage() ? View.VISIBLE : View.GONE);
        }

        private void updateCity() {
            String city = mData.getCitySelected();
            // A city must already be stored: an empty value throws IllegalArgumentException, which
            // onViewCreated does not catch.
            if (EmptyUtil.isEmpty(city)) {
                throw new IllegalArgumentException("没有选择的城市 " + city);
            } else {
                mCityView.setText(city);
            }
        }
    }
}
