/*
 * Shows the logged-in user's records for the one-yuan draw in one list, with three radio tabs:
 * entries bought, entries won and shared posts. Each tab tap, and each resume, builds a new data
 * holder that takes over the shared list view and pull-to-refresh. The holder pages ten rows per
 * request through a single-use loader whose end callback returns to the holder's onApiEnd to fill
 * the adapter. In the buy and win lists, a long press puts one row into delete mode, tracked by
 * mDelId. Confirming a delete runs SubmitDelDataLoader behind a modal progress dialog, and
 * claiming a win's certificate runs SubmitDataLoader the same way. Both reload the list when the
 * request ends without a network error.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ApplicationCertificateApi;
import com.quavozo.app.api.impl.OneMoneyRentHouseBuyApi;
import com.quavozo.app.api.impl.OneMoneyTheSunListApi;
import com.quavozo.app.api.impl.UserOneMoneyDelApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.OneMoneyTheSun;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Implements OnClickListener only for the three tab radio buttons. The action bar image and the
 * row widgets use their own anonymous listeners.
 */
public class UserOneMoneyActivity extends SupportActivity implements OnClickListener {

    public static final int ONLINEFLAG = 0;

    public static final int OFFLINE = 1;

    private SupportBar mSupportBar;

    private SwipeRefreshLayout mSwipeRefresh;

    private ListView mListView;

    private RadioButton mRadio1;

    private RadioButton mRadio2;

    private RadioButton mRadio3;

    private View mGone;

    /**
     * Period id of the one buy or win row now in delete mode, or -1 when no row is in it. A long
     * press sets it and a tap on a row resets it. Each row binding compares its own periodId with
     * this value to choose the delete icon's visibility and the background colour. Because it is
     * an activity field, every adapter built for these tabs shares it.
     */
    private int mDelId = -1;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_onemoney_house);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的1元夺千元现金");

        // The action bar image opens the original-stock screen in its ONE_GET mode and gets its
        // own icon.
        ImageView imageView = (ImageView) mSupportBar.getView().findViewById(R.id.supportBarImage);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOriginalStockActivity.open(getContext(), UserOriginalStockActivity.OriginalType.ONE_GET);
            }
        });

        imageView.setImageResource(R.drawable.ic_user_buyequity);

        // mGone, mSwipeRefresh and mListView are shared by all three tab data holders. Each holder
        // shows mGone for an empty first page and hides it when rows arrive, and toggles
        // mSwipeRefresh the opposite way.
        mGone = findViewByID(R.id.gone);
        mSwipeRefresh = findViewByID(R.id.swipeRefresh);
        mListView = findViewByID(R.id.listView);

        mRadio1 = findViewByID(R.id.onemoney_buy);// 我购买的
        mRadio2 = findViewByID(R.id.onemoney_jiang);// 我中奖的
        mRadio3 = findViewByID(R.id.onemoney_saidan);// 我晒单的

        // All three radios share this activity's onClick, which dispatches by view id.
        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);
        mRadio3.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { // 返回时刷新页面
            mRadio3.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRadio1.isChecked()) {
            new UserOneMoneyHouseLoadData(this);
        } else if (mRadio2.isChecked()) {
            jiangOnClick();
        } else {
            shaidanOnclick();
        }
    }

    /**
     * Shows the list area and hides the empty view before loading. The share holder's onApiEnd
     * swaps them back if the first page comes back empty.
     */
    private void shaidanOnclick() {
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mGone.setVisibility(View.GONE);
        new UserOneMoneySaiDanLoadData(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onemoney_buy:
                mSwipeRefresh.setVisibility(View.VISIBLE);
                // The buy tab leaves mGone as it is; the holder's onApiEnd sets its visibility
                // once the first page answers.
                new UserOneMoneyHouseLoadData(this);
                break;
            case R.id.onemoney_jiang:
                jiangOnClick();
                break;
            case R.id.onemoney_saidan:
                shaidanOnclick();
                break;
            default:
                break;
        }
    }

    /**
     * Also serves as the reload after a delete or a certificate request. The holder it builds
     * reads mRadio1 and mRadio2 when it picks the request and binds rows, so it reloads whichever
     * of the buy and win tabs is checked.
     */
    private void jiangOnClick() {
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mGone.setVisibility(View.GONE);
        new UserOneMoneyHouseLoadData(this);
    }

    /**
     * Cuts createTime at its last dot to drop a trailing fraction, so 10:15:30.0 becomes 10:15:30.
     * A value without a dot comes back unchanged. createTime must not be null, since lastIndexOf
     * is called on it directly.
     */
    private String getFormatTime(String createTime) {
        int index = createTime.lastIndexOf(".");
        if (index >= 0) {
            createTime = createTime.substring(0, index);
        }

        return createTime;

    }

    /**
     * Owns one load session of the share list. Its constructor takes over the activity's refresh
     * listener and list adapter and requests page 1 at once. SearchSaiDanOptions tracks paging and
     * starts ListContentSaiDanLoader requests, whose end callback comes back here through onApiEnd
     * to fill DataAdapter.
     */
    private class UserOneMoneySaiDanLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private UserOneMoneyActivity context;

        private TextView mLoadmessage;

        /**
         * Application-wide data, used here for the logged-in user and for the screen width that
         * sizes the thumbnails.
         */
        private MainData mData = (MainData) MainData.getInstance();

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private final LoadingLayout mLoadingLayout;

        private SwipeAdapter<Adapter> mSwipeAdapter;
        private DataAdapter mAdapter;

        private SearchSaiDanOptions mSearchOptions;

        public UserOneMoneySaiDanLoadData(final UserOneMoneyActivity context) {
            this.context = context;
            mLoadmessage = (TextView) context.findViewById(R.id.loadmessage);
            // 加载时的loading动画
            mLoadingLayout = (LoadingLayout) context.findViewById(R.id.loading_layout);
            // Retry re-runs loadData with the page number SearchSaiDanOptions already holds: a
            // failed first page retries page 1, and a failed later page retries that same page.
            // mSearchOptions is assigned further down this constructor, but retry cannot fire
            // before the constructor finishes.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });

            mAnimRefreshShow = AnimationUtils.loadAnimation(context, R.anim.slide_from_up_self100);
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

            mAnimRefreshHide = AnimationUtils.loadAnimation(context, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new AnimationListener() {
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
            // Registering this holder replaces any earlier holder's refresh listener, so
            // pull-to-refresh now reloads this tab.
            context.mSwipeRefresh.setOnRefreshListener(this);
            // The list view is given DataAdapter itself, while SwipeAdapter wraps it to hold the
            // load-more state and to call onLoadMore. DataAdapter.getView calls getViewSwipe for
            // every row, so the swipe adapter is consulted on each bind. Both adapters must exist
            // before loadData below, which clears and checks mAdapter.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(context, mSwipeAdapter);

            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            context.mListView.setAdapter(mAdapter);

            mSearchOptions = new SearchSaiDanOptions();
            mSearchOptions.loadData();
        }

        /**
         * Called from SearchSaiDanOptions.setTotalSize with whether any page remains after the
         * current one.
         */
        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        private void ensureRefreshTipHiding() {
        }

        /**
         * Runs for every finished request and for the not-logged-in shortcut in loadData. It first
         * stops both the pull-to-refresh spinner and the load-more state. It then treats a null
         * response, a null entity or a null list as failure, and any list, even an empty one, as
         * success.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> response, Exception e, SARespFrom from) {
            context.mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<OneMoneyTheSun> result = null;
            if (response != null && response.getEntity() != null) {
                result = response.getEntity().result.list;
            }
            try {
                if (result != null) {
                    // The reply carries no total, so a full page of 10 rows means more may follow:
                    // Integer.MAX_VALUE gives 214748365 pages and hasMore stays true. A short page
                    // of, say, 4 rows gives one page, so hasMore is false for any pageNo of 1 or
                    // more. If the last page holds exactly 10 rows, one more request is made, and
                    // its empty reply sets the count to 0.
                    if (result.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(result.size());
                    }

                    // Clearing here as well as in loadData makes sure a page-1 reply never appends
                    // to rows already shown.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int size = 0;
                    if (result != null) {
                        size = result.size();
                    }
                    // An empty later page keeps the rows already listed. Only an empty first page
                    // switches to the empty view and its message.
                    if (size > 0) {
                        mGone.setVisibility(View.GONE);
                        mAdapter.addAll(result);
                    } else if (pageNo <= 1) {
                        mGone.setVisibility(View.VISIBLE);
                        context.mSwipeRefresh.setVisibility(View.GONE);
                        mLoadmessage.setVisibility(View.VISIBLE);
                        mLoadmessage.setText("你没有晒单记录哦~");
                    }
                    // The success status is set even for an empty first page. In that case the
                    // empty message comes from mLoadmessage, not from the loading layout.
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    // A null result on page 1 empties the list and shows the failed state with its
                    // retry. On a later page the rows stay and only the status changes.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception ex) {
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ex.printStackTrace();
            }
        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        /**
         * Binds OneMoneyTheSun posts to the activity_thesun_item layout, one post per row, each
         * with up to two rows of thumbnails.
         */
        private class DataAdapter extends ArrayAdapterSupport<OneMoneyTheSun> {

            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
                super(context, 0);
                mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                // The return value of getViewSwipe is not used; the row shown is the one
                // getTypeHouseItemView inflates or rebinds.
                mSwipeAdapter.getViewSwipe(i, view, viewGroup);
                return getTypeHouseItemView(i, view, viewGroup);

            }

            public View getTypeHouseItemView(int position, View view, ViewGroup parent) {

                final OneMoneyTheSun item = getItem(position);
                Holder holder;
                // A new row view inflates the layout and caches its child views in a Holder stored
                // under the R.id.userName tag key. A recycled view gets its Holder back from that
                // same key, so both calls must use the same id.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.activity_thesun_item, parent, false);

                    holder = new Holder();
                    holder.image = findViewByID(view, R.id.image);
                    holder.createTime = findViewByID(view, R.id.createTime);
                    holder.userName = findViewByID(view, R.id.userName);
                    holder.periodId = findViewByID(view, R.id.periodId);
                    holder.remark = findViewByID(view, R.id.remark);
                    holder.imageListOne = findViewByID(view, R.id.imageListOne);
                    holder.imageListTwo = findViewByID(view, R.id.imageListTwo);

                    view.setTag(R.id.userName, holder);
                } else {
                    holder = (Holder) view.getTag(R.id.userName);
                }

                holder.createTime.setText(getFormatTime(item.createTime));
                // Shows the poster's mobile when it is present and falls back to userName
                // otherwise.
                if (EmptyUtil.isEmpty(item.mobile)) {
                    holder.userName.setText(item.userName);
                } else {
                    holder.userName.setText(item.mobile);
                }
                holder.remark.setText(item.remark);
                // periodId arrives as a string here and must parse as an int. Otherwise
                // Integer.parseInt throws NumberFormatException out of getView.
                holder.periodId.setText("【第" + OneMoneyUtil.getOneMoneyNumString(Integer.parseInt(item.periodId)) + "期】");

                initImage(item, holder);

                return view;
            }

            /**
             * Loads the poster's logo through AdDisplayer, then rebuilds both thumbnail rows from
             * pictureList.
             */
            private void initImage(final OneMoneyTheSun item, Holder holder) {
                // The requested logo size is half of 53 dp in pixels. Integer division drops the
                // half pixel when the pixel count is odd.
                int loadImagePX = DimenUtil.dp2px(53);
                ImageLoader.display(item.logoUrl, holder.image, -1, -1, loadImagePX / 2, loadImagePX / 2, null, new AdDisplayer(UserOneMoneyActivity.this), null);
                // A recycled row still holds the thumbnails of the post it showed before, so both
                // rows are emptied before new ones are added. A post without pictures hides both
                // rows instead.
                if (!EmptyUtil.isEmpty(item.pictureList) && item.pictureList.size() != 0) {
                    holder.imageListOne.setVisibility(View.VISIBLE);
                    holder.imageListTwo.setVisibility(View.VISIBLE);
                    holder.imageListOne.removeAllViews();
                    holder.imageListTwo.removeAllViews();
                    for (int i = 0; i < item.pictureList.size(); i++) {
                        // position is copied into a final local so that each thumbnail's click
                        // opens its own index in the viewer.
                        final int position = i;
                        Picture bean = item.pictureList.get(i);
                        // 前三张放第一行，其余放第二行
                        if (i < 3) {
                            View root = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListOne, false);
                            ViewGroup.LayoutParams params = root.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Each thumbnail is a bit under a third of the screen width. On a
                            // 1080-pixel-wide screen, 1080 / 3.3 is about 327.27, which truncates
                            // to 327 pixels. Changing the params returned from the inflate call
                            // works because addView below attaches the view with these same
                            // params.
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            ImageView picItem = (ImageView) findViewByID(root, R.id.pictureLayoutItem);
                            picItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.pictureList);
                                }
                            });
                            ImageLoader.display(bean.url, picItem);
                            holder.imageListOne.addView(root);
                        } else {
                            View root = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListTwo, false);
                            ViewGroup.LayoutParams params = root.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            ImageView picItem = (ImageView) findViewByID(root, R.id.pictureLayoutItem);
                            picItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.pictureList);
                                }
                            });
                            ImageLoader.display(bean.url, picItem);
                            holder.imageListTwo.addView(root);
                        }
                    }
                } else {
                    holder.imageListOne.setVisibility(View.GONE);
                    holder.imageListTwo.setVisibility(View.GONE);
                }
            }

            /**
             * Hands the full picture list and the tapped index to PhotoViewToSwitchManager; the
             * new instance is not kept.
             */
            private void displayImage(int position, List<Picture> pictureList) {
                new PhotoViewToSwitchManager(pictureList, getContext(), position);
            }

            class Holder {
                ImageView image;
                TextView userName;
                TextView createTime;
                TextView remark;
                TextView periodId;
                LinearLayout imageListOne;
                LinearLayout imageListTwo;
            }
        }

        /**
         * Paging state for the share list. mPageNo is the page last requested, and mPageCount
         * stays -1 until a reply sets it. All requests go through loadData, which needs a
         * logged-in user.
         */
        private class SearchSaiDanOptions implements ListContentSaiDanLoader.OnHouseListLoadListener {

            private final int mPageSize = 10;
            private int mPageNo = 1;
            private int mPageCount = -1;

            /**
             * Divides totalSize by the page size of 10 and rounds up: 25 gives 3 pages, 20 gives
             * 2, and 0 gives 0. hasMore then compares that count with the page just loaded.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = totalSize / mPageSize + 1;
                }

                boolean hasMore = (mPageCount > mPageNo);
                setHasMorePage(hasMore);
            }

            /**
             * Resets mPageCount to -1 so that load-more stays refused until the page-1 reply sets
             * a new count.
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
             * Requests mPageNo + 1 only when a count is known and the current page is below it.
             * Otherwise it logs, toasts that everything is loaded and leaves mPageNo unchanged.
             * After a full first page the count is 214748365, so page 2 follows page 1.
             */
            private synchronized void loadNextPage() {
                if (mPageCount > 0 && mPageNo < mPageCount) {
                    loadPage(mPageNo + 1);
                } else {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                    Toast.makeText(context, "已加载完所有记录", Toast.LENGTH_SHORT).show();
                }
            }

//开始加载数据

            private synchronized void loadData() {
                // Without a logged-in user no request is made. onApiEnd is called at once with no
                // response, which clears the list and ends in the failed state for page 1.
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    onApiEnd(10, 1, null, null, SARespFrom.MEMORY);
                    return;
                }
                // Page 1 clears the rows first. The full-area loading indicator appears only when
                // nothing is listed, so a load-more keeps the current rows on screen. The
                // empty-list message is hidden while that indicator shows.
                if (mPageNo <= 1) {
                    mAdapter.clear();
                }
                if (mAdapter.isEmpty()) {
                    mLoadmessage.setVisibility(View.GONE);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }
                // Each request uses a new single-use loader. Constructing it supersedes any older
                // share-list loader that is still waiting.
                ListContentSaiDanLoader loader = new ListContentSaiDanLoader(this, context);
                // The page size is passed as a literal 10, matching mPageSize.
                loader.load(10, mPageNo, user.userId);
            }

            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> response, Exception e, SARespFrom from) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null) {
                    e.printStackTrace();
                }
            }

//加载数据

            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> response, Exception e, SARespFrom from) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null) {
                    e.printStackTrace();
                }
                // pageNo here is the loader's own copy, so a reply is applied with the page it was
                // requested for, even if mPageNo has moved on since.
                onApiEnd(pageSize, pageNo, response, e, from);
            }
        }
    }

    /**
     * One request for one page of the user's shared posts. It is static and holds the listener and
     * the activity only through weak references, so a pending request does not keep the activity
     * alive. Callbacks reach the listener only while it is still reachable.
     */
    private static class ListContentSaiDanLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneMoneyTheSun>> implements Available {

        /**
         * Static, so every instance of this class shares it. Each constructor overwrites it with
         * its own token, and only the loader whose token it still holds reports itself available.
         */
        private static Object mLoadTag;

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserOneMoneyActivity> mActivityRef;

        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private final Object mLoadTagPrivate;

        public ListContentSaiDanLoader(OnHouseListLoadListener listener, UserOneMoneyActivity activity) {
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<UserOneMoneyActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) { // 开始加载新的内容后，之前加载的内容就不响应了
                return false;
            }

            UserOneMoneyActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Single-use: a second call throws IllegalAccessError. The page number itself is sent as
         * start and the page size as rows, so page 3 sends start 3 and rows 10.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            //请求网络数据
            OneMoneyTheSunListApi oneMoneyTheSunListApi = new OneMoneyTheSunListApi(this);
            oneMoneyTheSunListApi.setStart(String.valueOf(mPageNo));
            oneMoneyTheSunListApi.setRows(String.valueOf(mPageSize));
            oneMoneyTheSunListApi.setUserId(userId);
            oneMoneyTheSunListApi.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<OneMoneyTheSun>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneMoneyTheSun>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneMoneyTheSun>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, e, from);
            }
        }

        /**
         * Callbacks from the share loader, carrying the request's page size and number alongside
         * the response.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> response, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> response, Exception e, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Load session for the buy and win lists, which share one request class and one adapter. The
     * checked radio decides both the request's command id and which row layout is bound. Like the
     * share holder, its constructor takes over the refresh listener and list adapter and fetches
     * page 1.
     */
    private class UserOneMoneyHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private UserOneMoneyActivity context;

        private TextView mLoadmessage;

        private MainData mData = (MainData) MainData.getInstance();

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private final LoadingLayout mLoadingLayout;

        private SwipeAdapter<Adapter> mSwipeAdapter;
        public DataAdapter mAdapter;

        private SearchOptions mSearchOptions;

        public UserOneMoneyHouseLoadData(final UserOneMoneyActivity context) {
            this.context = context;
            mLoadmessage = (TextView) context.findViewById(R.id.loadmessage);
            // 加载时的loading动画
            mLoadingLayout = (LoadingLayout) context.findViewById(R.id.loading_layout);
            // Retries the page that mSearchOptions currently holds. mSearchOptions is assigned
            // later in this constructor, but retry cannot fire before the constructor finishes.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });

            mAnimRefreshShow = AnimationUtils.loadAnimation(context, R.anim.slide_from_up_self100);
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

            mAnimRefreshHide = AnimationUtils.loadAnimation(context, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new AnimationListener() {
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
            // From here on this holder answers pull-to-refresh, and the setAdapter call below
            // replaces the previous tab's rows in the list view.
            context.mSwipeRefresh.setOnRefreshListener(this);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(context, mSwipeAdapter);

            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            context.mListView.setAdapter(mAdapter);

            mSearchOptions = new SearchOptions();
            mSearchOptions.loadData();
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        private void ensureRefreshTipHiding() {
        }

        /**
         * Same flow as the share holder's onApiEnd, with one addition: a non-empty reply also
         * makes the swipe area visible again, which undoes the empty state left by an earlier
         * load.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SARespFrom from) {
            context.mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<OneGetEquityInfo> result = null;
            if (response != null && response.getEntity() != null) {
                result = response.getEntity().result.list;
            }
            try {
                if (result != null) {
                    // A full page of 10 rows means more may follow; a shorter one sets the exact
                    // count. For 7 rows on page 2, setTotalSize(7) gives mPageCount 1, so hasMore
                    // is false and load-more only toasts.
                    if (result.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(result.size());
                    }

                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int size = 0;
                    if (result != null) {
                        size = result.size();
                    }
                    if (size > 0) {
                        mGone.setVisibility(View.GONE);
                        context.mSwipeRefresh.setVisibility(View.VISIBLE);
                        mAdapter.addAll(result);
                    } else if (pageNo <= 1) {
                        // An empty first page shows the empty view. Its message depends on whether
                        // the buy tab or the win tab is checked.
                        mGone.setVisibility(View.VISIBLE);
                        context.mSwipeRefresh.setVisibility(View.GONE);
                        mLoadmessage.setVisibility(View.VISIBLE);
                        if (mRadio1.isChecked()) {
                            mLoadmessage.setVisibility(View.VISIBLE);
                            mLoadmessage.setText("你没有购买记录哦~");
                        } else {
                            mLoadmessage.setText("你没有中奖纪录哦~");
                        }
                    }
                    // Success is reported even when the first page was empty; the message above
                    // stands in for rows.
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

                } else {
                    // A missing result clears only a first page, then shows the failed state,
                    // whose retry reloads the same page.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception ex) {
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ex.printStackTrace();
            }
        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        /**
         * Holds OneGetEquityInfo items typed as Object, and getTypeHouseItemView casts each one
         * back. The radio checked at bind time chooses between the buy and win row layouts.
         */
        private class DataAdapter extends ArrayAdapterSupport<Object> {

            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
                super(context, 0);
                mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                mSwipeAdapter.getViewSwipe(i, view, viewGroup);
                return getTypeHouseItemView(i, view, viewGroup);

            }

            /**
             * Wraps the period number from OneMoneyUtil in the bracketed period label used as row
             * titles.
             */
            private String getOneMoneyName(int periodId) {
                String name = "【第" + OneMoneyUtil.getOneMoneyNumString(periodId);
                return name + "期】";
            }

            public View getTypeHouseItemView(int position, View view, ViewGroup parent) {
                final OneGetEquityInfo item = (OneGetEquityInfo) getItem(position);
                // Each layout caches its holder under a different tag key: R.id.query_detail for
                // buy rows and R.id.btn_shaidan for win rows. The key read back must match the
                // layout the recycled view came from.
                if (mRadio1.isChecked()) { //我购买的
                    ViewHolderMyBuy holder;
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.user_onemoney_buy_item, parent, false);
                        holder = new ViewHolderMyBuy();
                        holder.btn_zhuijia = findViewByID(view, R.id.btn_zhuijia);
                        holder.canyu_count = findViewByID(view, R.id.canyu_count);
                        holder.tip1 = findViewByID(view, R.id.tip1);
                        holder.query_detail = findViewByID(view, R.id.query_detail);
                        holder.contentLayout = findViewByID(view, R.id.contentLayout);
                        holder.contentLayout2 = findViewByID(view, R.id.contentLayout2);
                        holder.title2 = findViewByID(view, R.id.title2);
                        holder.pretime = findViewByID(view, R.id.pretime);
                        holder.prie_name = findViewByID(view, R.id.prie_name);
                        holder.right_del_img = findViewByID(view, R.id.right_del_img);
                        holder.jiang_luk_num = findViewByID(view, R.id.jiang_luk_num);
                        view.setTag(R.id.query_detail, holder);
                    } else {
                        holder = (ViewHolderMyBuy) view.getTag(R.id.query_detail);
                    }
                    initviewBuyItem(item, holder);

                } else { //我中奖的
                    ViewHolderJiang holder;
                    if (view == null) {
                        holder = new ViewHolderJiang();
                        view = getLayoutInflater().inflate(R.layout.user_onemoney_jiang_item, parent, false);
                        holder.tip1 = findViewByID(view, R.id.tip1);
                        holder.canyu_count = findViewByID(view, R.id.canyu_count);
                        holder.pretime = findViewByID(view, R.id.pretime);
                        holder.jiang_luk_num = findViewByID(view, R.id.jiang_luk_num);
                        holder.to_my_count = findViewByID(view, R.id.to_my_count);
                        holder.vip_text = findViewByID(view, R.id.vip_text);
                        holder.btn_shaidan = findViewByID(view, R.id.btn_shaidan);
                        holder.right_del_img = findViewByID(view, R.id.right_del_img);
                        holder.btn_vip = findViewByID(view, R.id.btn_vip);
                        holder.contentLayout = findViewByID(view, R.id.contentLayout);
                        view.setTag(R.id.btn_shaidan, holder);
                    } else {
                        holder = (ViewHolderJiang) view.getTag(R.id.btn_shaidan);
                    }
                    initviewJiangItem(item, holder);
                }
                return view;
            }

            /**
             * Binds one buy row in one of two forms: a finished period with its draw result, or a
             * period still open. In both forms the delete icon and the background follow mDelId.
             */
            private void initviewBuyItem(final OneGetEquityInfo item, final ViewHolderMyBuy holder) {
                holder.right_del_img.setVisibility(mDelId == item.periodId ? View.VISIBLE : View.GONE);

                holder.right_del_img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog depends on the entry. A winning entry not yet claimed (isGet
                        // 0) gets an informational dialog with no confirm button. A claimed win
                        // gets a confirm dialog with the delete-all message. Any other entry gets
                        // a confirm dialog whose text is chosen by tab.
                        if (item.isGet == 0 && item.prizeUserId == item.userId) { //未领取的
                            new DelNODialogUtil(UserOneMoneyActivity.this);
                        } else if (item.isGet > 0 && item.prizeUserId == item.userId) { // 已领取的中奖
                            new DelDataDialogUtil(UserOneMoneyActivity.this, item.periodId, getResources().getString(R.string.onemoney_delAllDate_msg));
                        } else { // 我参与的
                            new DelDataDialogUtil(UserOneMoneyActivity.this, item.periodId, "");
                        }
                    }
                });

                holder.contentLayout2.setBackgroundColor(getResources().getColor(mDelId == item.periodId ? R.color.black_gray_white3 : R.color.black_gray_white4));
                // A period counts as finished when sailNum has reached counts and luckNum is set.
                // With sailNum 100, counts 100 and a non-zero luckNum, the result form shows. With
                // luckNum 0, the open form stays even though the period is sold out.
                if (item.sailNum >= item.counts && item.luckNum != 0) {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.contentLayout2.setVisibility(View.VISIBLE);
                    holder.title2.setText(getOneMoneyName(item.periodId));
                    // prizeTime is passed to new Date as a millisecond timestamp.
                    holder.pretime.setText(DateUtil.fullFormat(new Date(item.prizeTime)));
                    String pname;
                    // The winner is shown from prizeMobile when present, otherwise from prizeName,
                    // and both go through OneMoneyUtil.getPatternName.
                    if (EmptyUtil.isEmpty(item.prizeMobile)) {
                        pname = OneMoneyUtil.getPatternName(item.prizeName);
                    } else {
                        pname = OneMoneyUtil.getPatternName(item.prizeMobile);
                    }
                    holder.prie_name.setText(pname);
                    holder.jiang_luk_num.setText(item.luckNum + "");
                    // A tap first takes the list out of delete mode when any row is in it,
                    // redrawing all rows. Only when no row is in delete mode does the tap open the
                    // detail screen.
                    holder.contentLayout2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDelId != -1) {
                                mDelId = -1;
                                notifyDataSetChanged();
                            } else {
                                OneGetDetailsActivity.open(getContext(), item, true);
                            }
                        }
                    });
                    // A long press puts this row into delete mode. If another row held it,
                    // notifyDataSetChanged schedules a rebind that runs after mDelId is set below,
                    // so the old row returns to normal and this one keeps its delete look. The
                    // direct view changes here show the new state at once. Returning true consumes
                    // the press, so no tap follows.
                    holder.contentLayout2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mDelId != item.periodId && mDelId != -1) {
                                notifyDataSetChanged();
                            }
                            holder.right_del_img.setVisibility(View.VISIBLE);
                            mDelId = item.periodId;
                            holder.contentLayout2.setBackgroundColor(getResources().getColor(R.color.black_gray_white3));
                            return true;
                        }
                    });

                } else { //未完成的
                    // An open period shows the entry count, a link to its number list and a button
                    // that opens the buy screen.
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout2.setVisibility(View.GONE);
                    holder.canyu_count.setText(item.userNum + "人次");
                    holder.tip1.setText(getOneMoneyName(item.periodId));

                    holder.query_detail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OneMoneyNumberListActivity.open(getContext(), item.periodId, item.userNum, "");
                        }
                    });
                    holder.btn_zhuijia.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(UserOneMoneyActivity.this, OneGetEquityActivity.class));
                        }
                    });
                }
            }

            /**
             * Binds one win row: the certificate button from isGet, an optional share button, the
             * draw details, and tap and long-press handling for delete mode.
             */
            private void initviewJiangItem(final OneGetEquityInfo item, final ViewHolderJiang holder) {
                holder.right_del_img.setVisibility(mDelId == item.periodId ? View.VISIBLE : View.GONE);
                holder.right_del_img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DelDataDialogUtil(UserOneMoneyActivity.this, item.periodId, "");
                    }
                });
                int color = mDelId == item.periodId ? R.color.black_gray_white3 : R.color.black_gray_white4;
                holder.contentLayout.setBackgroundColor(getResources().getColor(color));

                // With isGet 0 the button asks for a certificate through CertificateDialogUtil,
                // using this periodId as the batch number. Any other value opens the certificate
                // screen instead.
                if (item.isGet == 0) {
                    holder.btn_vip.setText("领取证书");
                    holder.vip_text.setText("您还未领取VIP证书");
                    holder.btn_vip.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new CertificateDialogUtil(UserOneMoneyActivity.this, item.periodId);
                        }
                    });
                } else {
                    holder.btn_vip.setText("查看证书");
                    holder.vip_text.setText("您已领取VIP证书");
                    holder.btn_vip.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(UserOneMoneyActivity.this, MyVipCertificateActivity.class));
                        }
                    });
                }
                // The share button needs both a claimed certificate and isCanComment exactly "0".
                // Otherwise it is made INVISIBLE rather than GONE, so the row keeps its layout
                // space.
                if (item.isGet > 0 && !EmptyUtil.isEmpty(item.isCanComment) && "0".equals(item.isCanComment)) {
                    holder.btn_shaidan.setVisibility(View.VISIBLE);
                    holder.btn_shaidan.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublishTheSunActivity.open(getContext(), item.id + "", item.periodId + "", false, 0);
                        }
                    });
                } else {
                    holder.btn_shaidan.setVisibility(View.INVISIBLE);
                }
                holder.tip1.setText(getOneMoneyName(item.periodId));
                holder.pretime.setText(DateUtil.fullFormat(new Date(item.prizeTime)));
                holder.canyu_count.setText(item.userNum + "人次");
                holder.jiang_luk_num.setText(item.luckNum + "");
                holder.to_my_count.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserOneMoneyActivity.this, UserAccountActivity.class));
                    }
                });
                holder.contentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDelId != -1) {
                            mDelId = -1;
                            notifyDataSetChanged();
                        } else {
                            OneGetDetailsActivity.open(getContext(), item, true);
                        }
                    }
                });
                // Only claimed rows can enter delete mode. The else branch clears the listener so
                // that a recycled view from a claimed row does not keep its long press.
                if (item.isGet > 0) {
                    holder.contentLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mDelId != item.periodId && mDelId != -1) {
                                notifyDataSetChanged();
                            }
                            // The share button is hidden while the delete icon shows; a later
                            // rebind sets it again from isGet and isCanComment.
                            holder.btn_shaidan.setVisibility(View.INVISIBLE);
                            holder.right_del_img.setVisibility(View.VISIBLE);
                            holder.contentLayout.setBackgroundColor(getResources().getColor(R.color.black_gray_white3));
                            mDelId = item.periodId;
                            return true;
                        }
                    });
                } else {
                    holder.contentLayout.setOnLongClickListener(null);
                }
            }

            /**
             * Child views of a buy row. contentLayout holds the open-period form and
             * contentLayout2 the finished form, and only one of them is visible at a time.
             */
            class ViewHolderMyBuy {
                Button btn_zhuijia;
                TextView canyu_count;
                TextView tip1;
                TextView query_detail;
                View contentLayout;
                View contentLayout2;
                TextView title2, pretime, prie_name;
                ImageView right_del_img;
                TextView jiang_luk_num;
            }

            class ViewHolderJiang {
                TextView tip1;
                TextView canyu_count;
                TextView pretime;
                TextView jiang_luk_num;
                TextView to_my_count;
                TextView vip_text;
                Button btn_shaidan;
                Button btn_vip;
                View contentLayout;
                ImageView right_del_img;
            }
        }

        /**
         * Paging for the buy and win lists, with the same rules as SearchSaiDanOptions, but it
         * drives ListContentLoader and this holder's onApiEnd.
         */
        private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

            private final int mPageSize = 10;
            private int mPageNo = 1;
            private int mPageCount = -1;

            /**
             * Rounds up: 11 rows give 2 pages and 10 give 1. With the MAX_VALUE marker it yields
             * 214748365, since 2147483647 leaves 7 over a multiple of 10.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = totalSize / mPageSize + 1;
                }

                boolean hasMore = (mPageCount > mPageNo);
                setHasMorePage(hasMore);
            }

            /**
             * Called by pull-to-refresh. The -1 count blocks load-more until page 1 answers.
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
             * A refused request only logs and toasts; mPageNo keeps its value, so a later refresh
             * still starts from page 1.
             */
            private synchronized void loadNextPage() {
                if (mPageCount > 0 && mPageNo < mPageCount) {
                    loadPage(mPageNo + 1);
                } else {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                    Toast.makeText(context, "已加载完所有记录", Toast.LENGTH_SHORT).show();
                }
            }

            private synchronized void loadData() {
                // Uses the cached login user. Having none leads straight to a failed page-1 result
                // through onApiEnd, with no request sent.
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    onApiEnd(10, 1, null, null, SARespFrom.MEMORY);
                    return;
                }
                if (mPageNo <= 1) {
                    mAdapter.clear();
                }
                if (mAdapter.isEmpty()) {
                    mLoadmessage.setVisibility(View.GONE);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }
                // Each request uses a new ListContentLoader bound to this listener and the
                // activity. Its constructor makes it the only buy or win loader that reports
                // itself available.
                ListContentLoader loader = new ListContentLoader(this, context);
                loader.load(10, mPageNo, user.userId);
            }

            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SARespFrom from) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SARespFrom from) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null) {
                    e.printStackTrace();
                }
                // Applies the reply with the page number the loader recorded, not the current
                // mPageNo.
                onApiEnd(pageSize, pageNo, response, e, from);
            }
        }
    }

    /**
     * One page request for the buy or win list. The command id is chosen from the activity's radio
     * state at the moment load runs, which is right after construction in loadData.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetEquityInfo>> implements Available {

        /**
         * A static token shared by all instances of this class and separate from the share
         * loader's token. The newest constructor's object replaces it.
         */
        private static Object mLoadTag;

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserOneMoneyActivity> mActivityRef;

        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private final Object mLoadTagPrivate;

        public ListContentLoader(OnHouseListLoadListener listener, UserOneMoneyActivity activity) {
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<UserOneMoneyActivity>(activity);
        }

        /**
         * Returns false when a newer loader of this class has been built, when the activity is
         * gone or not available, or when the listener has been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) { // 开始加载新的内容后，之前加载的内容就不响应了
                return false;
            }

            UserOneMoneyActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Single-use like the share loader. mActivityRef is read without a null check; loadData
         * passes the activity just before, while still holding it, so the reference is set here.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            int commid;
            if (mActivityRef.get().mRadio2.isChecked()) {// 中奖的commid为3111，我购买的3110
                commid = 3111;
            } else {
                commid = 3110;
            }
            //请求网络数据
            OneMoneyRentHouseBuyApi oneMoneyRentHouseBuyApi = new OneMoneyRentHouseBuyApi(this, commid);

            oneMoneyRentHouseBuyApi.setUserId(userId);
            // start is set to the page number itself, so page 2 sends start 2 with rows 10.
            oneMoneyRentHouseBuyApi.setStart(String.valueOf(pageNo));
            oneMoneyRentHouseBuyApi.setRows(String.valueOf(pageSize));
            oneMoneyRentHouseBuyApi.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneGetEquityInfo>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, e, from);
            }
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, ProgressInfo progressInfo, Exception e, SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SARespFrom from);
        }
    }

    /**
     * Image callback for poster logos. It keeps only a weak reference to the activity and sets the
     * bitmap when loading ends.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<UserOneMoneyActivity> mActivityRef;

        public AdDisplayer(UserOneMoneyActivity pictrueApiCallback) {
            mActivityRef = new WeakReference<UserOneMoneyActivity>(pictrueApiCallback);

            setFlagShow(4);
        }

        private UserOneMoneyActivity getUserProfileFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView imageView, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView imageView, ProgressInfo progressInfo, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap bitmap, Exception e, From from) {
            UserOneMoneyActivity fragment = getUserProfileFragment();
            if (fragment != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Deletes one period record for the logged-in user behind a modal progress dialog. execute
     * opens the dialog, and the dialog's onCreate sends the request. onShowEnd either offers a
     * retry on a network error, or reports the result, reloads the list and closes the dialog
     * through notifyLoadEnd.
     */
    private static class SubmitDelDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserOneMoneyActivity> mActivityRef;

        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        /**
         * mIsLoading is true from execute until notifyLoadEnd. mIsLoadSuccess then records whether
         * the last attempt ended without an exception. Both are read and written under this
         * object's lock.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private int periodId;

        public SubmitDelDataLoader(UserOneMoneyActivity supportActivity, int periodId) {
            setFlagShow(7);

            mActivityRef = new WeakReference<UserOneMoneyActivity>(supportActivity);
            this.periodId = periodId;
        }

        private UserOneMoneyActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second execute while a request is open throws IllegalAccessError. After a successful
         * end it returns without doing anything, and after a failed end it starts a new attempt.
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
         * Must follow execute: it throws IllegalStateException when no load is open, so a second
         * end for the same load fails. The dialog and its view references are taken and cleared
         * under the lock and dismissed outside it. Clearing mDialog also makes isAvailable return
         * false.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The dialog's onCreate runs when show is called. It looks up the views, keeps weak
            // references for the callbacks and sends the first request. The Ok button acts as
            // retry.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("提交信息");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() triggers the OnCancelListener set below, which ends the
                            // load as failed. setCancelable(false) only blocks back-key and
                            // outside-touch cancels, not this call.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };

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
            // The retry button is hidden again on every attempt, so it reappears only when
            // onShowEnd reports a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserOneMoneyActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                // The request needs a user with a non-empty userId. Otherwise a toast shows and
                // nothing is sent, and the dialog's cancel button still ends the load.
                User user = data.getUserData().getLoginUser(true);
                if (user != null && !EmptyUtil.isEmpty(user.userId)) {

                    //执行删除的操作
                    UserOneMoneyDelApi oneMoneyTheSunListApi = new UserOneMoneyDelApi(this);
                    oneMoneyTheSunListApi.setUserId(user.userId);
                    // periodId is sent as its decimal string.
                    oneMoneyTheSunListApi.setPeriodId(periodId + "");
                    oneMoneyTheSunListApi.execute(this);

                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception e, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交申请信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // The percent is shown only once it is above 0, so 0% never replaces the plain
                // message.
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0) {
                    textView.setText("正在提交申请信息..." + progress + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e, SARespFrom from) {
            // A network exception keeps the dialog open with a retry button and does not end the
            // load. Any other outcome, success or not, shows a toast and ends the load, provided
            // the activity is still there.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserOneMoneyActivity activity = getAddVipActivity();
                if (activity != null) {
                    // On success, jiangOnClick reloads from page 1 whichever of the buy and win
                    // lists is checked.
                    if (response != null && response.isOk()) {
                        ToastUtil.showShort("删除成功！");
                        activity.jiangOnClick();
                    } else {
                        if (response != null && response.getStatusCode() == -3053) { //没法删除
                            Toast.makeText(activity, "非法操作（当前记录不能删除）!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "删除失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The end counts as successful whenever no exception came back, even when the
                    // server refused the delete. A repeated execute on this instance then returns
                    // early.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            UserOneMoneyActivity activity = mActivityRef.get();
            return (activity != null && activity.isAvailable() && mDialog != null);
        }
    }

    /**
     * Confirmation dialog for deleting one period. Confirming closes it and starts
     * SubmitDelDataLoader for pid. The constructor shows the dialog at once.
     */
    private class DelDataDialogUtil {
        private UserOneMoneyActivity mActivity;

        private DelDataDialog mCertificateDialog;
        private int pid;
        private String mMessage;

        public DelDataDialogUtil(UserOneMoneyActivity activity, int pid, String message) {
            mActivity = activity;
            this.pid = pid;
            this.mMessage = message;
            mCertificateDialog = new DelDataDialog();
            mCertificateDialog.show();
        }

        private class DelDataDialog {

            private FreeDialog mDialog;
            private View mBtnOk;
            private View mBtnCancel;

            /**
             * initView runs from the dialog's onCreate during show and again right after it. Since
             * it only sets texts, visibility and listeners, the second pass gives the same result.
             */
            private void show() {
                mDialog = new FreeDialog(mActivity, R.layout.dialog_picture_upload) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        initView();
                    }
                };
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                initView();
            }

            private void initView() {
                TextView dialogTitle = mDialog.findViewByID(R.id.dialogTitle);
                dialogTitle.setVisibility(View.GONE);
                TextView dialogMsg = mDialog.findViewByID(R.id.message);
                // A message passed in by the caller wins. Otherwise the text depends on the
                // checked tab, left-aligned for buy and centred for win.
                if (!EmptyUtil.isEmpty(mMessage)) {
                    dialogMsg.setText(mMessage);
                    dialogMsg.setGravity(Gravity.LEFT);
                } else if (mActivity.mRadio1.isChecked()) {
                    dialogMsg.setText(getResources().getString(R.string.onemoney_delBuy_msg));
                    dialogMsg.setGravity(Gravity.LEFT);
                } else {
                    dialogMsg.setText(getResources().getString(R.string.onemoney_delJiang_msg));
                    dialogMsg.setGravity(Gravity.CENTER);
                }

                mBtnCancel = mDialog.findViewByID(R.id.cancelBtn);
                mBtnOk = mDialog.findViewByID(R.id.okBtn);

                mBtnOk.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog closes before the delete request's progress dialog
                        // opens, so the two are not stacked.
                        mDialog.dismiss();
                        //删除数据
                        new SubmitDelDataLoader(mActivity, pid).execute();
                    }
                });

                mBtnCancel.setOnClickListener(new OnClickListener() {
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
     * Informational variant for an unclaimed winning record. It uses the same layout, hides the
     * confirm button and relabels cancel as close, so no delete can start from it.
     */
    private class DelNODialogUtil {
        private UserOneMoneyActivity mActivity;

        private DelDataDialog mCertificateDialog;

        public DelNODialogUtil(UserOneMoneyActivity activity) {
            mActivity = activity;
            mCertificateDialog = new DelDataDialog();
            mCertificateDialog.show();
        }

        private class DelDataDialog {
            private FreeDialog mDialog;
            private View mBtnCancel;

            private void show() {
                mDialog = new FreeDialog(mActivity, R.layout.dialog_picture_upload) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        initView();
                    }
                };
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                initView();
            }

            private void initView() {
                TextView dialogTitle = mDialog.findViewByID(R.id.dialogTitle);
                dialogTitle.setVisibility(View.GONE);
                TextView dialogMsg = mDialog.findViewByID(R.id.message);
                dialogMsg.setText(getResources().getString(R.string.onemoney_delNO_msg));
                dialogMsg.setGravity(Gravity.LEFT);
                mBtnCancel = mDialog.findViewByID(R.id.cancelBtn);
                View mBtnOk = mDialog.findViewByID(R.id.okBtn);
                mBtnOk.setVisibility(View.GONE);
                mBtnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                TextView cancelBtnText = mDialog.findViewByID(R.id.cancelBtnText);
                cancelBtnText.setText(getResources().getString(R.string.close));
                View line_view = mDialog.findViewByID(R.id.line_view);
                line_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collects the real name needed for a certificate and passes it, with batchNum set to the
     * row's periodId, to SubmitDataLoader.
     */
    private class CertificateDialogUtil {
        private UserOneMoneyActivity mActivity;

        private CertificateDialog mCertificateDialog;
        private int batchNum;

        public CertificateDialogUtil(UserOneMoneyActivity activity, int batchNum) {
            mActivity = activity;
            this.batchNum = batchNum;
            mCertificateDialog = new CertificateDialog();
            mCertificateDialog.show();
        }

        private class CertificateDialog {
            private EditText mRealNameEdit;

            private Button mBtnOk;
            private Button mBtnCancel;
            private FreeDialog mDialog;
            private MainData mData = (MainData) MainData.getInstance();

            private void show() {
                mDialog = new FreeDialog(mActivity, R.layout.dialog_jiang_zhengshu) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        initView();
                    }
                };
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                initView();
            }

            public void dismiss() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            private void initView() {
                User user = mData.getUserData().getLoginUser(false);
                mRealNameEdit = (EditText) mDialog.findViewByID(R.id.realNameEdit);
                // This assumes a logged-in user; a name already on file
                // together with held stock locks the field.
                mRealNameEdit.setText(user.realName);
                // Places the cursor after the prefilled name.
                mRealNameEdit.setSelection(mRealNameEdit.getText().length());
                if (user.stockNum > 0 && !EmptyUtil.isEmpty(user.realName)) {
                    mRealNameEdit.setEnabled(false);
                }

                mBtnCancel = (Button) mDialog.findViewByID(R.id.btnCancel);
                mBtnOk = (Button) mDialog.findViewByID(R.id.btnOk);
                // The name is trimmed, then must be non-empty and pass CheckInfoUtil.isRealName.
                // Only then does the dialog close and the request start with trade type 2. A
                // refused name keeps the dialog open for editing.
                mBtnOk.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String realName = mRealNameEdit.getText().toString().trim();
                        if (EmptyUtil.isEmpty(realName)) {
                            ToastUtil.showShort("请填写真实姓名");
                        } else if (!CheckInfoUtil.isRealName(realName)) {
                            ToastUtil.showShort("真实姓名限4个字以内");
                        } else {
                            mDialog.dismiss();
                            new SubmitDataLoader(mActivity, batchNum, realName, 2).execute();
                        }
                    }
                });
                mBtnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

            }
        }
    }

    /**
     * Same lifecycle as SubmitDelDataLoader: execute, a modal dialog, the request sent from
     * onCreate, retry on network error and notifyLoadEnd. It sends a certificate application with
     * the user id, the optional real name, the batch number and the trade type.
     */
    private static class SubmitDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserOneMoneyActivity> mActivityRef;

        private String mRealName;
        private int batchNum;
        private int mTradeType;

        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public SubmitDataLoader(UserOneMoneyActivity supportActivity, int batchNum, String realName, int tradeType) {
            setFlagShow(7);

            mActivityRef = new WeakReference<UserOneMoneyActivity>(supportActivity);
            this.batchNum = batchNum;
            this.mRealName = realName;
            this.mTradeType = tradeType;
        }

        private UserOneMoneyActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws when a request is already open and returns early after a successful one; after a
         * failed one it starts again.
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
         * Clears the dialog references under the lock, so later callbacks find no views to update
         * and isAvailable turns false. It then dismisses the dialog if it is still showing.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // This dialog cannot be cancelled except through its own cancel button, whose cancel()
            // call reaches the OnCancelListener and ends the load as failed.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("提交信息");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };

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
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserOneMoneyActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                if (user != null && !EmptyUtil.isEmpty(user.userId)) {

                    //开始生成证书
                    ApplicationCertificateApi applicationCertificateApi = new ApplicationCertificateApi(this);
                    applicationCertificateApi.setUserId(user.userId);
                    // An empty mRealName is not set on the request at all.
                    if (!EmptyUtil.isEmpty(mRealName))
                        applicationCertificateApi.setRealName(mRealName);
                    applicationCertificateApi.setBatchNum(batchNum + "");
                    applicationCertificateApi.setTradeType(mTradeType);
                    applicationCertificateApi.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception e, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交申请信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0) {
                    textView.setText("正在提交申请信息..." + progress + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e, SARespFrom from) {
            // A network error keeps the dialog open for retry; any other outcome ends the load.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserOneMoneyActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (response != null && response.isOk()) {
                        //生成证书成功
                        ToastUtil.showShort("成功生成VIP会员和证书！");
                        // Reloading reads isGet again, so the row's certificate and share buttons
                        // follow the new state.
                        activity.jiangOnClick();
                    } else {
                        // Status -10 gets its own message; every other failure shows the generic
                        // one.
                        if (response != null && response.getStatusCode() == -10) {
                            Toast.makeText(activity, "非法操作（不是中奖用户或重复领取）!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "申请失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Success here means no exception, not response.isOk(); a repeated execute on
                    // this instance then returns early.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            UserOneMoneyActivity activity = mActivityRef.get();
            return (activity != null && activity.isAvailable() && mDialog != null);
        }
    }
}
