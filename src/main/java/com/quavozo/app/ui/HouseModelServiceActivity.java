/*
 * Shows the logged-in user's published houses in a paged, pull-to-refresh list so one can be
 * picked, then passes that house and a house model from the caller on to CaldroidSampleActivity,
 * and finishes with RESULT_OK once that screen returns OK. SearchOptions holds the paging state
 * and builds a fresh ListContentLoader for every page request. The loader calls UserHouseApi and
 * relays its loading, progress and end callbacks through OnHouseLoadListener. ListContent turns
 * those callbacks into refresh-tip text, list rows and empty-view visibility, and sends swipe
 * refresh and load-more gestures back into SearchOptions. The chosen house is held in mItem and
 * mirrored by each House's displayCheck flag.
 */
package com.quavozo.app.ui;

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
import com.quavozo.app.api.impl.entity.HouseModel;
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

public class HouseModelServiceActivity extends SupportActivity {

    /**
     * Both ids come from the launching intent and are handed unchanged to the next screen;
     * submitting is refused while either is null.
     */
    private String mHouseModelId;
    private String mHouseModelImgId;
    private Context mContext;
    /**
     * Shared application data, used for the temporary intent-object store and the logged-in user.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    /**
     * Read through the temporary memory store keyed by the intent, not through intent extras, and
     * stored again the same way for the next activity.
     */
    private HouseModel mHouseModel;
    private TextView mHouseModelText;
    /**
     * The house currently checked in the list, or null when none is; the item click handler keeps
     * it in step with displayCheck.
     */
    private House mItem;
    private View mSumbit;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_house_model_house_list);
        // A missing extra leaves the field null, which later blocks submission and skips the
        // header text.
        mHouseModelId = getIntent().getStringExtra("house_model_id");
        mHouseModelImgId = getIntent().getStringExtra("extra_house_model_info_id");
        mHouseModel = (HouseModel) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_house_model_info");
        mContext = this;

        //support bar
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择房模代言的房子");

        // Order matters here: ListContent needs the content view set above and mContext set above
        // for its adapter, and it must exist before loadFirstPage because SearchOptions writes
        // into mListContent.
        mListContent = new ListContent();
        //初始化一些信息
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();

        mSumbit = findViewByID(R.id.submit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked yet, so ask the user to pick a house instead of navigating.
                if (EmptyUtil.isEmpty(mItem)) {
                    Toast.makeText(mContext, "请选择一个要代言的房源", Toast.LENGTH_SHORT).show();
                } else {
                    if (mHouseModelId != null && mHouseModelImgId != null && mHouseModel != null) {
                        // The title is written onto the model here so the next screen receives it
                        // with the model object.
                        mHouseModel.houseTitle = HouseUtil.getHouseTitle(mItem);
                        Intent intent = new Intent(HouseModelServiceActivity.this, CaldroidSampleActivity.class);
                        intent.putExtra("house_id", mItem.houseId);
                        intent.putExtra("extra_house_model_info_id",mHouseModelImgId);
                        intent.putExtra("house_model_id", mHouseModelId);
                        mData.getTmpMemoryData().putIntentObject(intent, "extra_house_model_info", mHouseModel);
                        // Request code 0 is not checked in onActivityResult; only the result code
                        // matters there.
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(mContext, "房模信息获取失败，请重新选择", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        mHouseModelText = (TextView) findViewByID(R.id.houseModelText);
        // The header line names the chosen model only when both the id and the model object
        // arrived.
        if (mHouseModelId != null && mHouseModel != null) {
            mHouseModelText.setText("您已选择了" + mHouseModel.modelName + "，为您的房子代言");

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of RESULT_OK closes this screen too and passes RESULT_OK back with an
        // empty intent, so the whole chain unwinds after a successful booking.
        if (resultCode == RESULT_OK){
            Intent i = new Intent();
            setResult(RESULT_OK,i);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps page number and page count, starts loads, and forwards loader callbacks to
     * ListContent.
     */
    private class SearchOptions implements ListContentLoader.OnHouseLoadListener {
        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means the page count is not known yet, which makes loadNextPage refuse to load.
         */
        private int mPageCount = -1;

        /**
         * Ceiling division of the total by the page size, e.g. 25 gives 25 / 10 = 2 plus 1 for the
         * remainder, so 3 pages; more pages exist while that count exceeds the current page
         * number.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            boolean hasMore = mPageCount > mPageNo;

            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Resetting the count blocks load-more until the first page's result sets it again.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Loads only when a count is known and the current page is below it; otherwise it just
            // shows a toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader for every request, because a loader may run only once and constructing
            // one makes every older loader report itself unavailable.
            ListContentLoader loader = new ListContentLoader(this, HouseModelServiceActivity.this);
            // Uses the logged-in user's id, so a user must be logged in when the list loads.
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(false).userId);
        }

        @Override
        public void onHouseLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                                           Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            // Exceptions are only printed here; ListContent decides what the user sees.
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                                                ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                                           Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }

    }

    /**
     * Owns the list views, the refresh tip and the selection, and reacts to loader callbacks and
     * swipe gestures.
     */
    @SuppressWarnings("unchecked")
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private FrameLayout mListContent;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private SwipeRefreshLayout mRefreshLayout;
        /**
         * Field initializers run before the constructor body, so the content view must already be
         * set when this class is built.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private View mSearchNoHouseView;
        private View mBottomLayout;
        private View mSubmitBtn;

        public ListContent() {
            mSupportBarRefreshTip.setVisibility(View.GONE);
            // Show and hide slide animations for the refresh tip; only the hide animation acts on
            // its end, setting the tip to GONE.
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


            // The refresh layout is looked up inside the list frame, and the ListView inside the
            // refresh layout.
            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);
            // The swipe adapter wraps the house adapter and reports load-more requests to this
            // class; the house adapter's getView hands each row to it through getViewSwipe.
            mSwipeAdapter = new SwipeAdapter();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click on the checked house unchecks it and clears mItem; a click on
                    // another house unchecks the previous one first, so the handler leaves at most
                    // one house checked.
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
                    // Redraw so every row's radio icon matches its displayCheck flag.
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Page numbers above 1 mean load-more, which gets its own wording.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast expects socket progress; request progress fills 0 to 50 and response
            // progress 50 to 100, e.g. 60 percent of the response shows as 50 + 30 = 80.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                // Any other progress origin stops with IllegalAccessError.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }


        public void onApiEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The spinner and load-more flag are cleared before the result is read, so gestures
            // work again even when the load failed.
            mSupportBarRefreshTip.setText("加载结束");

            mRefreshLayout.setRefreshing(false);

            mSwipeAdapter.setMoreLoading(false);

            ensureRefreshTipHiding();

            List<House> page = null;

            // A missing response or entity leaves page null, which is reported as a load failure
            // below.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result.list;
            }
            try {
                if (page != null) {

                    // A full page of 10 counts as an unbounded total, so more pages are allowed
                    // (page count 214748365); a shorter page, e.g. 4 rows, gives 1 page, so no
                    // page after the current one.
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }

                    // The first page replaces the list, later pages append to it.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    int size = 0;
                    if (page != null) {
                        size = page.size();
                    }

                    // Rows arrived: append them and show the list with its bottom bar.
                    if (size > 0) {
                        mAdapter.addAll(page);
                        Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
                        //有数据后自动展开列表
                        showHouseList();
                    } else if (pageNo > 1) {
                        // 没有找到更多记录
                        Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();

                    } else {

                        // An empty first page means the user has no houses, so show the no-house
                        // view; an empty later page above just keeps the current rows.
                        hideHouseList();
                    }
                } else {
                    // 加载失败
                    Toast.makeText(getContext(), "信息加载失败", Toast.LENGTH_LONG).show();


                    hideHouseList();
                }
            } catch (Exception e) {
                // 加载失败
                e.printStackTrace();
                // Any exception while filling the list is shown as a load failure.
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
         * Shows the no-house view and wires its button to open PublishRentHouseActivity and close
         * this screen; the listener is set again on each call.
         */
        private void hideHouseList() {
            mListContent.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            mSearchNoHouseView.setVisibility(View.VISIBLE);
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HouseModelServiceActivity.this, PublishRentHouseActivity.class);
                    startActivity(intent);
                    HouseModelServiceActivity.this.finish();

                }
            });
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();

            // The tip text is set before loadNextPage, which may only show a toast when no page is
            // left.
            mSearchOptions.loadNextPage();
        }

        /**
         * Created in the constructor; compared by identity to tell which animation the tip is
         * running.
         */
        private Animation mAnimRefreshShow, mAnimRefreshHide;

        /**
         * Shows the tip only when the application allows refresh tips, and only if it is hidden
         * and not already running the show animation, so repeated progress calls don't restart it.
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
         * Starts the hide animation only once; the tip becomes GONE when that animation ends.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
                }
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();

            // A pull-to-refresh always goes back to page 1.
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


        /**
         * Rows show the house title and a radio icon reflecting displayCheck.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter(Context context) {
                // Resource 0 is given because getView inflates its own layout.
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                View view = convertView;

                House item = getItem(position);
                Holder holder;
                // A new row inflates the layout and caches its views in a Holder tag; a recycled
                // row reuses that tag.
                if (convertView == null) {
                    holder = new Holder();
                    view = getLayoutInflater().inflate(R.layout.activity_security_item, parent, false);
                    holder.mTitle = (TextView) findViewByID(view, R.id.title);
                    holder.mCheck = (ImageView) findViewByID(view, R.id.check);

                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }

                initHouseTitle(item, holder);

                if (item.displayCheck) {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
                } else {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
                }


                return view;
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

    /**
     * Static, holding the listener and activity only through weak references, so a pending request
     * does not keep the screen alive.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {

        private int mPageSize = -1;
        private int mPageNo = -1;

        private WeakReference<OnHouseLoadListener> mListenerRef;
        private WeakReference<HouseModelServiceActivity> mActivityRef;

        public interface OnHouseLoadListener {
            public void onHouseLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                                               Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                                                    ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                                               Exception exception, SocketApiResponse.SARespFrom from);
        }

        private boolean mHasExecute;
        private final Object mLoadTagPrivate;
        /**
         * Token of the most recently built loader, shared across all loaders; isAvailable compares
         * it with this loader's own token.
         */
        private static Object mLoadTag;

        public ListContentLoader(OnHouseLoadListener listener, HouseModelServiceActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseLoadListener>(listener);
            mActivityRef = new WeakReference<HouseModelServiceActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // True only for the newest loader while the activity is still present and available
            // and the listener still exists.
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                HouseModelServiceActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    Object listener = mListenerRef.get();
                    if (listener != null) {
                        available = true;
                    }
                }
            }
            return available;
        }

        public void load(int pageSize, int pageNum, String userId) {
            // Each loader may execute once; a second call throws IllegalAccessError.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;

            // Stored so every callback can report which page it belongs to.
            mPageSize = pageSize;
            mPageNo = pageNum;

            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            // The page number goes as start and the page size as rows, both as strings.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setIsPlat("0");
            api.execute(this);

        }

        @Override
        protected void onShowLoading(ApiResponse<UserPublishHouse> holderApiResultEntityHolder, Exception exception,
                                     SocketApiResponse.SARespFrom respFrom) {
            // Each callback forwards with the stored page size and number, and does nothing if the
            // listener has been collected.
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseLoadShowLoading(mPageSize, mPageNo, holderApiResultEntityHolder, exception, respFrom);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserPublishHouse> holderApiResultEntityHolder,
                                      ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, holderApiResultEntityHolder, progressInfo, exception, respFrom);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<UserPublishHouse> holderApiResultEntityHolder, Exception exception,
                                 SocketApiResponse.SARespFrom respFrom) {
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, holderApiResultEntityHolder, exception, respFrom);
            }
        }
    }
}
