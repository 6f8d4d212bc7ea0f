/*
 * Loads special comments for one source type through SpecialCommentApi and shows them either as a
 * fixed preview of up to two entries (flag 0) or as a paged, pull-to-refresh ListView (any other
 * flag). The constructor binds the views into ListContent first and then asks SearchOptions for
 * page 1, because the load callbacks write into ListContent. SearchOptions builds a new single-use
 * ListContentLoader for each request and passes the loading, progress and end callbacks it gets
 * back to ListContent. ListContent then updates the refresh tip, the adapter or preview views, the
 * has-more state and the external listener. A static tag lets only the most recently created
 * loader report itself available.
 */
package com.quavozo.app.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SpecialCommentApi;
import com.quavozo.app.api.impl.entity.SpecialComment;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.SpecialCommentListActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class SpecialCommentApiUtil {

    /**
     * Host activity: the source of every view lookup, toast and started activity, and the activity
     * each loader holds weakly.
     */
    private SupportActivity mActivity;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private OnLoadSpecialCommentListener mOnLoadSpecialCommentListener;

    //为0获取前三个评论，为1,获取所有评论
    private int mLoadCommentFlag;
    /**
     * Source-type key string, passed unchanged to the API request and to
     * SpecialCommentListActivity when "more" is tapped.
     */
    private String mCommentSourceType;

    /**
     * Order matters: mListContent must exist before loadFirstPage runs, because the request's
     * callbacks go straight to it.
     */
    public SpecialCommentApiUtil(SupportActivity activity, int loadCommentFlag, String CommentSourceType) {
        mActivity = activity;
        mLoadCommentFlag = loadCommentFlag;
        mCommentSourceType = CommentSourceType;
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    public void setOnLoadSpecialCommentListener(OnLoadSpecialCommentListener onLoadSpecialCommentListener) {
        this.mOnLoadSpecialCommentListener = onLoadSpecialCommentListener;
    }

    /**
     * Maps an intent-extra key to the numeric source type by exact string match. Any unmatched key
     * falls back to 1, and so does null, since equals is called on the literal. For example
     * "extra_comment_rental" gives 2 and "extra_comment_kyj_vip" gives 20.
     */
    public static int getCommentSourceType(String key) {
        int sourceType = 1;
        if ("extra_comment_vip".equals(key)) {
            sourceType = 1;
        } else if ("extra_comment_rental".equals(key)) {
            sourceType = 2;
        } else if ("extra_comment_sign".equals(key)) {
            sourceType = 3;
        } else if ("extra_comment_look_house".equals(key)) {
            sourceType = 4;
        } else if ("extra_comment_exclusive".equals(key)) {
            sourceType = 5;
        } else if ("extra_comment_subsidy_tenant".equals(key)) {
            sourceType = 6;
        } else if ("extra_comment_secretary".equals(key)) {
            sourceType = 7;
        } else if ("extra_comment_big_winner".equals(key)) {
            sourceType = 8;
        } else if ("extra_comment_good_idea".equals(key)) {
            sourceType = 9;
        } else if ("extra_comment_subsidy_landlord".equals(key)) {
            sourceType = 10;
        } else if ("extra_comment_rent_house_money".equals(key)) {
            sourceType = 11;
        } else if ("extra_comment_fight_rent".equals(key)) {
            sourceType = 12;
        } else if ("extra_comment_rental_treasure".equals(key)) {
            sourceType = 13;
        } else if ("extra_comment_kyj_vip".equals(key)) {
            sourceType = 20;
        }
        return sourceType;
    }

    /**
     * Callbacks to the owner after a load ends; niceNum is the response's extInteger, or 0 when
     * there is no entity.
     */
    public interface OnLoadSpecialCommentListener {

        /**
         * Receives the non-empty list of the page just loaded, not the adapter's accumulated
         * contents.
         */
        public void onLoadSuccess(List<SpecialCommentInfo> list, int niceNum);

        public void onLoadFail(int niceNum);

        /**
         * Reached when the response has no list, when page 1 comes back empty, or when rendering
         * the result throws.
         */
        public void onLoadNot(int niceNum);
    }

    /**
     * Holds the paging state (fixed page size, current page, known page count) and turns each
     * request into a fresh ListContentLoader.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means the page count is not yet known; loadNextPage refuses to move on until a result
         * has set it.
         */
        private int mPageCount = -1;

        /**
         * Ceiling division of totalSize by the page size. For example 23 gives 3 pages, and 4
         * items on page 2 give 1 page, so 1 > 2 is false and load-more is switched off. onApiEnd
         * passes Integer.MAX_VALUE for a full page: 214748364 full pages plus a remainder gives
         * 214748365, which keeps has-more true.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) mPageCount = totalSize / mPageSize;
            else mPageCount = totalSize / mPageSize + 1;
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resets the page count so the refresh starts from an unknown total, then requests page 1.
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
         * Moves on only when the count is known and the current page is not the last. Otherwise it
         * logs the state and shows a toast instead of sending a request.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) loadPage(mPageNo + 1);
            else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader is needed for every request because load may run only once per instance.
         * Creating it also makes any earlier loader report itself unavailable.
         */
        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo, mLoadCommentFlag, mCommentSourceType);
        }

        /**
         * Each of the three callbacks logs, prints any error, and forwards unchanged to
         * ListContent, which decides what the UI does.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (err != null) err.printStackTrace();
            mListContent.onApiLoading(pageSize, pageNo, result, err, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<SpecialComment> result, ProgressInfo progressInfo, Exception err, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (err != null) err.printStackTrace();
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, err, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (err != null) err.printStackTrace();
            mListContent.onApiEnd(pageSize, pageNo, result, err, from);
        }

    }

    /**
     * Owns the list UI. It holds the refresh tip with its slide-in and slide-out animations, the
     * swipe-refresh layout, and the ListView with its adapter. It also receives pull-to-refresh
     * and load-more events and turns them into SearchOptions calls.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, SwipeAdapter.OnLoadMoreListener {

        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private ListView mList;
        private ListContentAdapter mAdapter;

        /**
         * Requires the activity layout to contain supportBarRefreshTip, listContent, swipeRefresh
         * and listView, since the lookups are cast and used at once. The tip starts hidden.
         */
        public ListContent() {
            mSupportBarRefreshTip = (TextView) mActivity.findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);

            mAnimRefreshShow = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // The tip becomes GONE only once the slide-out finishes, so it stays visible while
                // it animates away.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            mSwipeAdapter = new SwipeAdapter<>();
            // The swipe adapter wraps mAdapter and reports load-more requests back to this object
            // through onLoadMore.
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<SpecialCommentInfo> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            /**
             * Binds one comment row with the view-holder pattern, reusing the holder stored as the
             * recycled view's tag.
             */
            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passes the position to the swipe adapter before the row is built; its return
                // value is not used here.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                SpecialCommentInfo item = getItem(position);
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.special_comment_listview_item, null);
                    viewHolder.userLogo = (ImageView) findViewByID(convertView, R.id.userLogo);
                    viewHolder.mobile = (TextView) findViewByID(convertView, R.id.mobile);
                    viewHolder.time = (TextView) findViewByID(convertView, R.id.time);
                    viewHolder.comment = (TextView) findViewByID(convertView, R.id.comment);
                    viewHolder.sCommentView = findViewByID(convertView, R.id.sCommentView);
                    viewHolder.sTime = (TextView) findViewByID(convertView, R.id.sTime);
                    viewHolder.sComment = (TextView) findViewByID(convertView, R.id.sComment);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The avatar is loaded at half of 76dp in pixels for each side. With no logo URL
                // the default drawable is set, so a recycled row never keeps an earlier user's
                // picture.
                if(!EmptyUtil.isEmpty(item.userLogo)){
                    int width = DimenUtil.dp2px(76.0F) / 2;
                    int height = DimenUtil.dp2px(76.0F) / 2;
                    ImageLoader.display(item.userLogo, viewHolder.userLogo, -1, -1, width, height, null, new HeadViewDisplayer(mActivity), null);
                }else{
                    viewHolder.userLogo.setImageResource(R.drawable.user_logo);
                }

                viewHolder.mobile.setText(getMobile(item.mobile));
                viewHolder.comment.setText(item.comment);
                viewHolder.time.setText(item.createTime);
                // Both branches set visibility because rows are recycled; a reused view may have
                // shown a reply before.
                if (EmptyUtil.isEmpty(item.commentApply)) {
                    viewHolder.sCommentView.setVisibility(View.GONE);
                } else {
                    viewHolder.sCommentView.setVisibility(View.VISIBLE);
                    viewHolder.sTime.setText(item.applyTime);
                    viewHolder.sComment.setText(item.commentApply);
                }

                return convertView;
            }

            class ViewHolder {
                private ImageView userLogo;
                private TextView mobile;
                private TextView time;
                private TextView comment;
                private View sCommentView;
                private TextView sTime;
                private TextView sComment;
            }
        }

        /**
         * Picks the "loading more" text for pages after the first and the plain "loading" text for
         * page 1.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) mSupportBarRefreshTip.setText("正在加载更多信息...");
            else mSupportBarRefreshTip.setText("正在加载信息...");
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two transfer phases onto one 0-100 scale: request progress fills 0-50 and
         * response progress fills 50-100. For example response 40% gives 50 + 20 = 70. Any other
         * phase throws.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<SpecialComment> result, ProgressInfo progressInfo, Exception err, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int percent = pi.getProgressPercentInt();

            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percent /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent = 50 + percent / 2;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            if (pageNo > 1) mSupportBarRefreshTip.setText("正在加载更多信息..." + percent + "%");
            else mSupportBarRefreshTip.setText("正在加载信息..." + percent + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Ends the refresh spinner and the load-more state before looking at the result, so
         * neither stays stuck when the request fails or returns nothing.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");

            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<SpecialCommentInfo> list = null;
            int niceNum = 0;
            if (result != null && result.getEntity() != null) {
                list = result.getEntity().result.list;
                niceNum = result.getEntity().result.extInteger;
            }

            try {
                if (list != null) {
                    // a full page means more records may follow
                    if (list.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(list.size());
                    }

                    // Page 1 replaces the adapter contents (refresh); later pages append to them.
                    if (pageNo <= 1) mAdapter.clear();
                    int size = list != null ? list.size() : 0;
                    if (size > 0) {
                        // Flag 0 sends the items to the fixed preview views instead of the
                        // adapter.
                        if (mLoadCommentFlag == 0) {
                            onShowSpecialView(list);
                        } else {
                            mAdapter.addAll(list);
                        }
                        if (mOnLoadSpecialCommentListener != null) {
                            mOnLoadSpecialCommentListener.onLoadSuccess(list, niceNum);
                        }
                    } else {
                        // An empty later page only shows a toast; an empty first page tells the
                        // owner that nothing was found.
                        if (pageNo > 1) {
                            Toast.makeText(mActivity, "没有找到更多记录", Toast.LENGTH_LONG).show();
                        } else {
                            if (mOnLoadSpecialCommentListener != null) {
                                mOnLoadSpecialCommentListener.onLoadNot(niceNum);
                            }
                        }
                    }
                } else {
                    if (mOnLoadSpecialCommentListener != null) {
                        mOnLoadSpecialCommentListener.onLoadNot(niceNum);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mOnLoadSpecialCommentListener != null) {
                    mOnLoadSpecialCommentListener.onLoadNot(niceNum);
                }
            }
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Masks the middle of a number longer than 10 characters: "13812345678" becomes
         * "138****5678" (first 3 characters, four stars, then from index 7 on). Null or shorter
         * input gives an empty string.
         */
        private String getMobile(String mobile) {
            String mobileStr = "";
            if (mobile != null && mobile.length() > 10) {
                mobileStr = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
            }
            return mobileStr;
        }

        /**
         * Fills two fixed preview slots from the first two items. The second slot is hidden when
         * exactly one item arrived. With flag 0 the loader asks for 3 rows, so a third item is
         * what makes the "more" view appear.
         */
        private void onShowSpecialView(List<SpecialCommentInfo> list) {
            if (list.size() == 1) {
                View secondItem = mActivity.findViewById(R.id.secondItem);
                secondItem.setVisibility(View.GONE);
            }

            if (list.size() >= 1) {
                SpecialCommentInfo item = list.get(0);
                ImageView userLogo = (ImageView) mActivity.findViewByID(R.id.userLogo);
                TextView mobile = (TextView) mActivity.findViewByID(R.id.mobile);
                TextView comment = (TextView) mActivity.findViewByID(R.id.comment);
                TextView time = (TextView) mActivity.findViewByID(R.id.time);
                View sCommentView = mActivity.findViewById(R.id.sCommentView);
                TextView sTime = (TextView) mActivity.findViewByID(R.id.sTime);
                TextView sComment = (TextView) mActivity.findViewByID(R.id.sComment);

                if(!EmptyUtil.isEmpty(item.userLogo)){
                    int width = DimenUtil.dp2px(76.0F) / 2;
                    int height = DimenUtil.dp2px(76.0F) / 2;
                    ImageLoader.display(item.userLogo, userLogo, -1, -1, width, height, null, new HeadViewDisplayer(mActivity), null);
                }else{
                    userLogo.setImageResource(R.drawable.user_logo);
                }

                mobile.setText(getMobile(item.mobile));
                comment.setText(item.comment);
                time.setText(item.createTime);
                if (EmptyUtil.isEmpty(item.commentApply)) {
                    sCommentView.setVisibility(View.GONE);
                } else {
                    sCommentView.setVisibility(View.VISIBLE);
                    sTime.setText(item.applyTime);
                    sComment.setText(item.commentApply);
                }
            }

            if (list.size() >= 2) {
                SpecialCommentInfo item = list.get(1);
                ImageView userLogo = (ImageView) mActivity.findViewByID(R.id.userLogo1);
                TextView mobile = (TextView) mActivity.findViewByID(R.id.mobile1);
                TextView comment = (TextView) mActivity.findViewByID(R.id.comment1);
                TextView time = (TextView) mActivity.findViewByID(R.id.time1);
                View sCommentView = mActivity.findViewById(R.id.sCommentView1);
                TextView sTime = (TextView) mActivity.findViewByID(R.id.sTime1);
                TextView sComment = (TextView) mActivity.findViewByID(R.id.sComment1);

                if(!EmptyUtil.isEmpty(item.userLogo)){
                    int width = DimenUtil.dp2px(76.0F) / 2;
                    int height = DimenUtil.dp2px(76.0F) / 2;
                    ImageLoader.display(item.userLogo, userLogo, -1, -1, width, height, null, new HeadViewDisplayer(mActivity), null);
                }else{
                    userLogo.setImageResource(R.drawable.user_logo);
                }

                mobile.setText(getMobile(item.mobile));
                comment.setText(item.comment);
                time.setText(item.createTime);
                if (EmptyUtil.isEmpty(item.commentApply)) {
                    sCommentView.setVisibility(View.GONE);
                } else {
                    sCommentView.setVisibility(View.VISIBLE);
                    sTime.setText(item.applyTime);
                    sComment.setText(item.commentApply);
                }
            }

            // Shown only when more than two items came back, that is, when there are comments
            // beyond the preview.
            View moreComment = mActivity.findViewById(R.id.moreComment);
            if (list.size() <= 2) {
                moreComment.setVisibility(View.GONE);
            } else {
                moreComment.setVisibility(View.VISIBLE);
            }

            // Opens the full list screen for the same source type, passing the key string rather
            // than the numeric type.
            moreComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SpecialCommentListActivity.class);
                    intent.putExtra("extra_comment_source_type_key", mCommentSourceType);
                    mActivity.startActivity(intent);
                }
            });
        }

        private void onShowSpecialView1(List<SpecialCommentInfo> list) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size() && i != 2; i++) {
                    LayoutInflater.from(mActivity).inflate(R.layout.special_comment_listview_item, null, false);
                }
            }
        }

        /**
         * Shows the load-more tip and asks for the next page; loadNextPage may refuse and toast if
         * no page is left.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多评论");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Pull-to-refresh: shows the tip and restarts from page 1, which clears the adapter when
         * the result arrives.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Does nothing when the application's mIsShowRefreshTip flag is off, when the tip is
         * already visible, or when the slide-in is already attached. Visibility is set before the
         * animation starts so the slide-in can be seen.
         */
        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) mActivity.getApplication();
            if (!app.mIsShowRefreshTip) return;
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) return;
            if (mSupportBarRefreshTip.getAnimation() == mAnimRefreshShow) return;
            mSupportBarRefreshTip.setVisibility(View.VISIBLE);
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
        }

        /**
         * Runs only when the tip is visible and the slide-out is not already attached; the hide
         * animation's end listener then sets it to GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) return;
            if (mSupportBarRefreshTip.getAnimation() == mAnimRefreshHide) return;
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
        }

        /**
         * While the user drags the list, shows the pull-to-refresh hint.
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
    }

    /**
     * Avatar displayer that holds the activity weakly, so a pending image load does not keep a
     * closed screen alive.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {

        private WeakReference<SupportActivity> mActivityRef;

        public HeadViewDisplayer(SupportActivity activity) {
            mActivityRef = new WeakReference<SupportActivity>(activity);
            setFlagShow(4);
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView displayView, Bitmap bitmap, Exception err, From from) {
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                if(bitmap != null){
                    displayView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * One-shot request for one page. It records the page size and number, so its callbacks report
     * which page they belong to, and it holds both the listener and the activity only weakly.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<SpecialComment> implements Available {

        /**
         * Static and shared across all loaders: each constructor overwrites it with its own tag,
         * so only the most recently created loader matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        private WeakReference<SupportActivity> mActivityRef;
        private WeakReference<OnHouseListLoadListener> mListenerRef;

        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener listener, SupportActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<SupportActivity>(activity);
        }

        /**
         * Unavailable once a newer loader exists, when the activity is gone or not available, or
         * when the listener has been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) return false;
            SupportActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) return false;
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener == null) return false;
            return true;
        }

        /**
         * Throws if called a second time on the same instance.
         */
        public void load(int pageSize, int pageNo, int loadCommentFlag, String commentSourceType) {
            if (mHasExecute) throw new IllegalAccessError("ListContentLoader 已经执行过");
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            SpecialCommentApi api = new SpecialCommentApi(this);
            api.setSourceType(commentSourceType);
            // Flag 0 always requests start 1 with 3 rows, whatever page was asked for. Otherwise
            // start is the page number itself, so page 2 sends start "2" with rows "10".
            if (loadCommentFlag == 0) {
                api.setStart(String.valueOf(1));
                api.setRows(String.valueOf(3));
            } else {
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));
            }
            api.execute(this);
        }

        /**
         * The three overrides pass the loader's stored page size and number along with the result;
         * once the weakly held listener has been collected they do nothing.
         */
        @Override
        protected void onShowLoading(ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, err, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SpecialComment> result, ProgressInfo progressInfo, Exception err, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, err, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, err, from);
            }
        }

        /**
         * Implemented by SearchOptions; pageSize and pageNo echo the request that produced each
         * callback.
         */
        public interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<SpecialComment> result, ProgressInfo progressInfo, Exception err, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<SpecialComment> result, Exception err, SocketApiResponse.SARespFrom from);

        }

    }

}
