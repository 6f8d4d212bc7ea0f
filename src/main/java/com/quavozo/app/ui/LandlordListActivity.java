/*
 * Shows the logged-in user's landlords as a paged list. The user can pick one to return to the
 * caller, edit one, or delete one. SearchOptions holds the paging state (page size 10, current
 * page, page count) and builds a fresh HouseListLoader for every page request. The loader calls
 * the landlord list API and passes its loading, progress and end callbacks through SearchOptions
 * into ListContent, which updates the adapter, the refresh indicators and the LoadingLayout. A
 * delete stores the chosen row in the activity's entity field, then runs an OnlineLoader that
 * shows a modal dialog, calls the delete API and reloads page one on success.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DeleteLandLordApi;
import com.quavozo.app.api.impl.SelectLandLordListApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class LandlordListActivity extends BaseActivity {
    /**
     * Singleton used here for the logged-in user's id and for handing the selected landlord back
     * through the result intent.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SupportBar mSupportBar;
    /**
     * Landlord picked for deletion. It must be assigned before OnlineLoader.execute(), because the
     * delete request reads its id from this field.
     */
    private LandlordEntity entity;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must be set before the findViewByID calls below and before ListContent is
        // built, since its constructor looks up views in this layout.
        setContentView(R.layout.activity_landlerd_list);
        //------------------标题-----------------//
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("选择房东");
        // Retry from the failed state simply reloads page one.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // ListContent is created before SearchOptions, and both exist before onResume starts the
        // first load. This order matters because SearchOptions.loadFirstPage reads
        // mListContent.mAdapter and the loader callbacks go into mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page one is reloaded on every resume, so the list reflects edits made in the add/edit
        // screen and deletions done here.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Owns the list views and adapters and receives the forwarded loader callbacks. It also
     * handles pull-to-refresh, load-more and item clicks, passing page requests back to
     * SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private Animation mAnimRefreshShow = AnimationUtils.loadAnimation(LandlordListActivity.this, R.anim.slide_from_up_self100);
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private View mAddLandLord;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(LandlordListActivity.this, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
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
            // The refresh layout and list are looked up inside their parent containers rather than
            // across the whole window.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);

            // The okBtn opens the add-landlord screen; the new entry shows up on return because
            // onResume reloads page one.
            mAddLandLord = findViewByID(R.id.okBtn);
            mAddLandLord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LandlordListActivity.this, AddLandLordActivity.class);
                    startActivity(intent);
                }
            });

            mAdapter = new ListContentAdapter();
            // The swipe adapter wraps mAdapter and carries the has-more and more-loading flags
            // that onApiEnd and setHasMorePage update.
            mSwipeAdapter = new SwipeAdapter();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);

        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            // Maps the two transfer phases onto one 0–100 scale: request progress fills the lower
            // half and response progress the upper half. For example, response at 40% gives 40 / 2
            // + 50 = 70, and request at 37% gives 18 by integer division. Any other source throws
            // IllegalAccessError. The cast requires a SocketApiProgressInfo.
            int progress = pi.getProgressPercentInt();
            if (((SocketApiProgressInfo) pi).getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (((SocketApiProgressInfo) pi).getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + ((SocketApiProgressInfo) pi).getFrom());
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {

            // Only page one touches the LoadingLayout. Failure shows the failed state only when
            // the adapter is empty, so rows already on screen stay visible after a failed refresh.
            if (pageNo == 1) {
                if (e == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }

            // A response is applied only if it has the 10-row page size and matches the page
            // SearchOptions is currently on. For example, a late page-2 response that arrives
            // after a refresh has reset mPageNo to 1 is dropped without touching the adapter or
            // the refresh indicators.
            if (10 == pageSize) {
                if (mSearchOptions.mPageNo == pageNo) {
                    mRefreshLayout.setRefreshing(false);
                    mSwipeAdapter.setMoreLoading(false);

                    Page<LandlordEntity> list = null;
                    if (apiResponse != null && apiResponse.getEntity() != null) {
                        list = apiResponse.getEntity().result;
                    }
                    try {
                        if (list != null) {
                            // list.sum is parsed as an integer. A NumberFormatException from a
                            // missing or non-numeric sum, or the IllegalArgumentException from
                            // setTotalSize, falls into the catch below and shows the load-failed
                            // toast.
                            mSearchOptions.setTotalSize(Integer.parseInt(list.sum), pageNo, pageSize);
                            // Page one replaces the adapter contents; later pages append.
                            if (pageNo <= 1) {
                                mAdapter.clear();
                            }
                            List<LandlordEntity> rawList = list.list;
                            int addSize = 0;
                            if (rawList != null) {
                                addSize = rawList.size();
                            }
                            if (addSize > 0) {
                                mAdapter.addAll(rawList);
                            } else {
                                // An empty page shows "no more landlords found" when it is a later
                                // page, and "you have not added landlord info, please add" when it
                                // is page one.
                                if (pageNo > 1) {
                                    Toast.makeText(LandlordListActivity.this, "没有找到更多房东信息", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(LandlordListActivity.this, "您还没有添加房东信息  请添加", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // A missing entity or missing result shows the load-failed toast and
                            // leaves the adapter unchanged.
                            Toast.makeText(LandlordListActivity.this, "房东信息加载失败", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(LandlordListActivity.this, "房东信息加载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getContext().getApplication();
            if (!main.mIsShowRefreshTip) {
            }
        }

        @Override
        public void onRefresh() {
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Picks one of three outcomes for the clicked row. Account type 0 gets the
            // unsupported-account dialog. A non-empty houseApart returns the row to the caller.
            // Anything else gets an incomplete-info dialog whose confirm opens the editor for this
            // landlord.
            final LandlordEntity entity = (LandlordEntity) parent.getAdapter().getItem(position);
            if (entity.accountType == 0) {
                showZFBdialog(entity);

            } else if (!EmptyUtil.isEmpty(entity.houseApart)) {
                Intent intent = new Intent();
                // The entity is placed into the result intent through mData's temporary memory
                // store under the key "plot_info", then RESULT_OK is set and the activity
                // finishes.
                mData.getTmpMemoryData().putIntentObject(intent, "plot_info", entity);
                setResult(Activity.RESULT_OK, intent);
                LandlordListActivity.this.finish();
            } else {

                SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "提示", "您所选择的房东信息不完整，请修改", new SimpleTextDialog.OnConfirmClickListener() {
                    @Override
                    public void onClick(View v) {

                    }

                    @Override
                    public void onConfirm(SimpleTextDialog dialog) {
                        dialog.dismiss();
                        AddLandLordActivity.open(getContext(), entity);

                    }

                    @Override
                    public void onCancel(SimpleTextDialog dialog) {
                        dialog.dismiss();

                    }
                });
                dialog.show();

            }
        }

        private void showZFBdialog(final LandlordEntity entity) {
            // Every caller reaches this method only for account type 0. Confirming opens the
            // editor for the same landlord so another account can be entered; cancelling just
            // closes the dialog.
            SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "提示", entity.accountType == 0 ? "非常抱歉，暂不支持使用支付宝账户\n请选择使用房东其它的账户方式" : "非常抱歉，暂不支持使用安居宝账户\n请选择使用房东其它的账户方式", new SimpleTextDialog.OnConfirmClickListener() {
                @Override
                public void onClick(View v) {

                }

                @Override
                public void onConfirm(SimpleTextDialog dialog) {
                    dialog.dismiss();
                    AddLandLordActivity.open(getContext(), entity);

                }

                @Override
                public void onCancel(SimpleTextDialog dialog) {
                    dialog.dismiss();

                }
            });
            dialog.show();


        }

        /**
         * Resource id 0 is passed to the superclass because getView inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<LandlordEntity> {
            public ListContentAdapter() {
                super(LandlordListActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final LandlordEntity item = getItem(position);
                final Holder holder;
                // View-holder pattern: views are looked up once per inflated row and reused
                // through the tag when the row is recycled.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_landlord_item, parent, false);
                    holder = new Holder();
                    holder.top1 = (TextView) findViewByID(convertView, R.id.top1);
                    holder.top2 = (TextView) findViewByID(convertView, R.id.top2);
                    holder.top3 = (TextView) findViewByID(convertView, R.id.top3);
                    holder.top4 = (TextView) findViewByID(convertView, R.id.top4);
                    holder.deleteLandlord = findViewByID(convertView, R.id.deleteLandlord);
                    holder.uploadLandlord = findViewByID(convertView, R.id.uploadLandlord);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.top1.setText("房东姓名：" + item.friendName);
                // top3 is made visible again on every bind because account type 2 hides it and
                // this view may be recycled from such a row.
                holder.top3.setVisibility(View.VISIBLE);
                // The type label is written onto the item itself during binding. For a type
                // outside 0–2, top4 and accountTypeName are not set here, so top4 keeps the
                // recycled view's text and the label keeps the item's previous value.
                if (item.accountType == 0) {
                    item.accountTypeName = "支付宝";
                    holder.top4.setText("账号：" + item.accountId);
                } else if (item.accountType == 1) {
                    item.accountTypeName = "银行卡";
                    // Bank cards show the bank name in parentheses, followed by the number
                    // formatted by TextViewUtil.bankCardNumAddApace.
                    holder.top4.setText("账号：（" + item.bankName + ")" + TextViewUtil.bankCardNumAddApace(item.accountId));
                } else if (item.accountType == 2) {
                    item.accountTypeName = "安居宝账户";
                    holder.top3.setVisibility(View.GONE);
                    holder.top4.setText("账号：" + item.accountName);
                }
                holder.top3.setText("户名：" + item.accountName);
                holder.top2.setText("支付类型：" + item.accountTypeName);
                // Click listeners are reassigned on every bind so they capture this position's
                // item and not the item of a recycled row.
                holder.deleteLandlord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "删除", "您确定删除此房东信息么？", new SimpleTextDialog.OnConfirmClickListener() {
                            @Override
                            public void onClick(View v) {

                            }

                            @Override
                            public void onConfirm(SimpleTextDialog dialog) {
                                // The item is stored on the activity before the loader starts,
                                // because OnlineLoader reads activity.entity when it builds the
                                // delete request.
                                entity = item;
                                dialog.dismiss();
                                new OnlineLoader(LandlordListActivity.this).execute();
                            }

                            @Override
                            public void onCancel(SimpleTextDialog dialog) {
                                dialog.dismiss();

                            }
                        });
                        dialog.show();

                    }
                });
                holder.uploadLandlord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit button sends account type 0 through the unsupported-account
                        // dialog first; every other type opens the editor directly.
                        if (item.accountType == 0) {
                            showZFBdialog(item);
                        } else {
                            AddLandLordActivity.open(getContext(), item);
                        }
                    }
                });
                return convertView;
            }

            class Holder {
                TextView top1, top2, top3, top4;
                View uploadLandlord, deleteLandlord;
            }
        }
    }

    /**
     * Holds the paging state, starts a loader for each page request, and relays the loader's
     * callbacks to ListContent. The page methods are synchronized on this instance.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private final int mPageSize = 10;
        /**
         * -1 means the page count is unknown until a response's total arrives through
         * setTotalSize.
         */
        private int mPageCount = -1;
        private int mPageNo = 1;

        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Rejects a total that does not belong to the current page and size, so a stale
            // response cannot change the page count.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo
                        + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo
                        + ", pageSize:" + pageSize);
            }
            // Ceiling division: a total of 25 gives 25 / 10 = 2 plus 1 = 3 pages, a total of 20
            // gives 2 pages, and a total of 0 gives 0 pages.
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            // With 3 pages, being on page 2 leaves more to load, while page 3 does not.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Resetting the count to -1 blocks loadNextPage until page one's response supplies a
            // new total.
            mPageCount = -1;
            loadPage(1);

            // The full-screen loading state appears only when there is nothing to show, so a
            // refresh of a filled list keeps its rows.
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {

            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // The next page is requested only when the count is known and the current page is
            // below it. Otherwise an error is logged and an "all landlords loaded" toast is shown.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(LandlordListActivity.this, "已加载完所有房东信息", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader is built for every request. Its constructor replaces the static tag,
            // which makes every earlier loader report itself unavailable.
            HouseListLoader loader = new HouseListLoader(this, LandlordListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {

            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            // The callbacks pass on the page size and number recorded by the loader, so onApiEnd
            // can recognise responses for pages no longer current.
            mListContent.onApiLoading(pageSize, pageNo, apiResponse, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {

            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, apiResponse, pi, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {

            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, apiResponse, e, from);
        }
    }

    /**
     * One-shot callback for a single page request. Its weak references keep a pending request from
     * holding the activity or SearchOptions, and the static mLoadTag marks which loader is newest.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandlordEntity>> implements Available {
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<LandlordListActivity> mActivityRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        private final Object mLoadTagPrivate;
        // Tag of the newest loader; older loaders stop being available
        private static Object mLoadTag;

        public HouseListLoader(OnHouseListLoadListener houseListLoadListener, LandlordListActivity landlordListActivity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Each new loader takes over the shared tag, so only the most recently constructed
            // loader passes the first check in isAvailable.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(houseListLoadListener);
            mActivityRef = new WeakReference<>(landlordListActivity);
        }

        @Override
        public boolean isAvailable() {
            // Returns false once a newer loader exists, when the activity is collected or reports
            // itself unavailable, or when the listener has been collected.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            LandlordListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        public void load(int pageSize, int pageNo, SearchOptions options) {
            // A loader can be used once; a second load call throws IllegalAccessError.
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            LandlordListActivity activity = mActivityRef.get();
            // If the activity has already been collected, no request is sent and no callbacks
            // follow.
            if (activity != null) {
                mHasExecute = true;

                mPageSize = pageSize;
                mPageNo = pageNo;

                SelectLandLordListApi api = new SelectLandLordListApi(this);
                // The API receives the page number as start and the page size as rows, both as
                // strings.
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);

                api.execute(this);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // The three callbacks forward only while the listener is still reachable, adding the
            // page size and number stored by load.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResponse, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<LandlordEntity>> apiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResponse, pi, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse, e, from);
            }
        }

        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> apiResponse, Exception e, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Deletes the landlord stored in the activity's entity field behind a modal dialog. The dialog
     * offers retry on network errors and cancel at any time, and closes when the request ends.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private WeakReference<LandlordListActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;

        public OnlineLoader(LandlordListActivity perfectInformationActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(perfectInformationActivity);
        }

        private LandlordListActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The flags are checked and set under the lock. A call while a request is running throws,
         * and a call after a successful run returns without doing anything. The row's confirm
         * handler creates a new loader for each delete.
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
         * Under the lock, this records the outcome and clears the dialog references; the dialog is
         * then dismissed outside the lock. It throws if no load is running. Because mDialog
         * becomes null, isAvailable turns false afterwards.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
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

        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private void load() {
            // The dialog's onCreate connects both buttons and sends the first delete request, so
            // the request starts as soon as the dialog is first shown.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Weak references let the API callbacks update the text and the retry button
                    // without holding the dialog's views.
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as a failure.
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
            // Back presses and outside touches cannot dismiss the dialog; only the cancel button
            // or the end of the request closes it.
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
            // The retry button is hidden while a request is running and shown again only after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            LandlordListActivity activity = getPerfectInformationActivity();
            if (activity != null) {
                DeleteLandLordApi api = new DeleteLandLordApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                List<Integer> list = new ArrayList<>();
                // The stored landlord's id is parsed as an integer and sent as a one-element id
                // list.
                list.add(Integer.parseInt(activity.entity.id));
                api.setIdList(list);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            LandlordListActivity activity = mActivityRef.get();
            // The loader counts as available only between load() creating the dialog and
            // notifyLoadEnd clearing it, and only while the activity is still available.
            return activity != null && activity.isAvailable() && mDialog != null;
        }


        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int value = pi.getProgressPercentInt();
                // A percentage is added to the text only once it is above zero.
                if (value > 0) {
                    textView.setText("正在执行操作..." + value + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // After a network error the dialog stays open with a "network error, tap retry once
            // solved" message and a visible retry button; the load remains in progress.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                LandlordListActivity activity = getPerfectInformationActivity();
                if (activity != null) {
                    if (apiResponse != null) {
                        // Status 0 reloads page one and shows "deleted". Other status codes show
                        // no toast. A null response shows "delete failed". In each of these cases
                        // the load then ends, with success meaning no exception.
                        if (apiResponse.getStatusCode() == 0) {
                            activity.mSearchOptions.loadFirstPage();
                            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(e == null);
                }
            }

        }
    }
}
