/*
 * Runs a paged news search: the user types a keyword, taps the search button or pulls to refresh,
 * and matching articles fill a list ten at a time, loading more as the list asks for them.
 * SearchOptions tracks the page number and page count and starts one ListContentLoader per page
 * request. The loader sends the request through NewsSearchApi and relays loading, progress and end
 * callbacks back to SearchOptions, which hands them to ListContent. ListContent updates the result
 * summary, the empty-result image, the loading layout and the adapter. DataAdapter draws each item
 * with the keyword highlighted and opens a detail screen on tap.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.NewsSearchApi;
import com.quavozo.app.api.impl.entity.NewsSearch;
import com.quavozo.app.api.impl.entity.NewsSearchItem;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class SearchNewsActivity extends SupportActivity {
  private ListContent mListContent;
  private LoadingLayout mLoadingLayout;
  private SearchOptions mSearchOptions;
  private EditText mSearchEdit;
  private FrameLayout mCleanBtn;
  private ListView mListView;

  private ImageView mSupportBarBack;
  private TextView mSupportBarSearch;


  private TextView mKey;
  private ImageView mImage;

  /**
   * Keyword shown in the summary and highlighted in item titles; it is read from the edit box at
   * the start of onApiEnd, before any items are added, so it is set whenever getView runs.
   */
  private String mSearchContent;

  /**
   * The ListView must be looked up before ListContent is built, because the ListContent
   * constructor attaches the adapter to mListView.
   */
  @Override
  protected void onCreateSupport(Bundle savedInstanceState) {
    super.onCreateSupport(savedInstanceState);
    setContentView(R.layout.activity_news_search);
    mSupportBarBack = (ImageView) findViewByID(R.id.supportBarBack);
    mImage = (ImageView) findViewByID(R.id.image);
    mSearchEdit = (EditText) findViewByID(R.id.searchEdit);
    mSupportBarSearch = (TextView) findViewByID(R.id.supportBarSearch);
    mListView = (ListView) findViewByID(R.id.list);
    mCleanBtn = (FrameLayout)findViewByID(R.id.clearBtn);
    mCleanBtn.setVisibility(View.GONE);
    mSearchEdit.setHint("请输入搜索关键字");
    mKey = (TextView) findViewByID(R.id.key);
    // 列表加载过程
    mListContent = new ListContent();
    mSearchOptions = new SearchOptions();
    mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
    mSupportBarBack.setOnClickListener( new View.OnClickListener() {
      @Override
      public  void onClick(View v) {
        finish();
      }
    });
    mSupportBarSearch.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // A search always restarts at page one, so results for an earlier keyword are dropped.
        mSearchOptions.loadFirstPage();
      }
    });
  }
  /**
   * Paging state for the current search, also acting as the listener for each ListContentLoader;
   * its synchronized methods lock this one instance.
   */
  private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
    private final int mPageSize = 10;
    private int mPageNo = 1;
    /**
     * -1 means the page count is not yet known; it stays so from loadFirstPage until the first
     * response sets it.
     */
    private int mPageCount = -1;

    /**
     * Rounds size up to whole pages and tells the swipe adapter whether another page exists.
     * Example: size 7 with page size 10 gives 7 % 10 != 0, so pageCount = 0 + 1 = 1, and on page 1
     * hasMore is false; size 0 gives pageCount 0 and hasMore false.
     */
    private void setTotalSize(int size) {
      if (size % mPageSize == 0) {
       mPageCount = size / mPageSize;
      } else {
       mPageCount = (size / mPageSize) + 1;
      }
      boolean autoLoadNextPage = mPageCount > mPageNo;
      mListContent.setHasMorePage(autoLoadNextPage);
    }

    /**
     * 以第一页加载数据
     */
    private synchronized void loadFirstPage() {
      // Resetting the count first means loadNextPage refuses to load until the first page's
      // response arrives.
      mPageCount = -1;
      loadPage(1);
      mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
    }

    private synchronized void loadPage(int pageNO) {
      mPageNo = pageNO;
      loadData();
    }

    private synchronized void loadNextPage() {
      // Needs a known positive page count and a current page below it; otherwise it only logs and
      // shows a toast saying all records are loaded.
      if (mPageCount > 0 && mPageNo < mPageCount) {
        loadPage(mPageNo + 1);
      } else {
        Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
       Toast.makeText(SearchNewsActivity.this, "已加载完所有记录", Toast.LENGTH_SHORT).show();
      }
    }

    private synchronized void loadData() {
      if (mPageNo <= 1) {
        // 加载第一页需要清除之前的数据
        mListContent.mAdapter.clear();
      }
      // A new loader is made per request, because a loader runs only once and the newest one marks
      // older ones unavailable.
      ListContentLoader loader = new ListContentLoader(this, SearchNewsActivity.this);
      loader.load(mPageSize, mPageNo);
    }

    /**
     * Each of these three callbacks logs, prints any exception and passes the same arguments on to
     * ListContent.
     */
    @Override
    public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from) {
      Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
      if (e != null) {
        e.printStackTrace();
      }
      mListContent.onApiLoading(pageSize, pageNo, response, e, from);
    }

    @Override
    public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<NewsSearch> response, ProgressInfo pProgressInfo, Exception e, SocketApiResponse.SARespFrom from) {
      Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
      if (e != null) {
        e.printStackTrace();
      }
      mListContent.onApiProgress(pageSize, pageNo, response, pProgressInfo, e, from);
    }

    @Override
    public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from) {
      Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
      if (e != null) {
        e.printStackTrace();
      }
      mListContent.onApiEnd(pageSize, pageNo, response, e, from);
    }
  }


  /**
   * Owns the refresh layout and adapters, handles pull-to-refresh and load-more, and turns
   * finished responses into list and status updates.
   */
  public class ListContent implements
      SwipeAdapter.OnLoadMoreListener,
      SwipeRefreshLayout.OnRefreshListener,
      AdapterView.OnItemClickListener {
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Both slide animations are loaded with listeners whose methods do nothing.
     */
    private Animation mAnimRefreshShow = AnimationUtils.loadAnimation(SearchNewsActivity.this, R.anim.slide_from_up_self100);
    private Animation mAnimRefreshHide;
    public DataAdapter mAdapter;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private FrameLayout mListContent;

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

      mAnimRefreshHide = AnimationUtils.loadAnimation(SearchNewsActivity.this, R.anim.slide_to_up_self100);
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

      /**
       * 获取列表容器并在其中查找Refresh(SwipeRefreshLayout的Id标识)
       */

      mListContent = (FrameLayout) findViewByID(R.id.listContent);
      mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.Refresh);
      // Every spinner color is transparent, so a pull gesture triggers onRefresh with no visible
      // colored indicator.
      mRefreshLayout.setColorSchemeResources(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
      mRefreshLayout.setOnRefreshListener(this);
      if (mAdapter == null) {
        // The SwipeAdapter wraps the DataAdapter and reports load-more requests to this object;
        // the ListView itself is given the DataAdapter.
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mAdapter = new DataAdapter(SearchNewsActivity.this, mSwipeAdapter);
        mSwipeAdapter.setAdapter(mAdapter);
        mSwipeAdapter.setOnLoadMoreListener(this);
        mListView.setAdapter(mAdapter);
      }
    }

    /**
     * Nothing is shown at request start; loadFirstPage sets the loading status itself.
     */
    public void onApiLoading(int pageSize, int pageNo, ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from) {
    }

    public void onApiProgress(int pageSize, int pageNo, ApiResponse<NewsSearch> response, ProgressInfo pProgressInfo, Exception e, SocketApiResponse.SARespFrom from) {
      //SocketApiProgressInfo 是自定义实现的socket 上传/下载进度状态
      final SocketApiProgressInfo progressInfo = (SocketApiProgressInfo) pProgressInfo;
      // The cast needs progress of the socket type; any other origin ends in IllegalAccessError.
      final int percent = progressInfo.getProgressPercentInt();
      // Request progress maps onto 0 to 50 and response progress onto 50 to 100; for example, 60
      // percent of the response gives 60 / 2 + 50 = 80.
      if (progressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
        //request need upload
        final int reqUploadPercent = percent / 2;
      } else if (progressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
        // response need download
        final int respDownloadPercent = percent / 2 + 50;
      } else {
        throw new IllegalAccessError("error progress from " + progressInfo.getFrom());
      }
    }

    private void setHasMorePage(boolean hasMore) {
      mSwipeAdapter.setHasMore(hasMore);
    }

    /**
     * Stops both refresh indicators, then decides between success, empty and failure from the
     * response entity; any exception thrown while applying the result is caught and treated as a
     * failure.
     */
    public void onApiEnd(int pageSize, int pageNo, ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from) {
      mSearchContent = mSearchEdit.getText().toString();
      List<NewsSearchItem> list = null;
      mRefreshLayout.setRefreshing(false);
      mSwipeAdapter.setMoreLoading(false);
      // A null response, a null entity or a null result all leave entity null, which takes the
      // failure branch below.
      NewsSearch entity = response != null && response.getEntity() != null ? response.getEntity().result : null;
      if (entity != null) {
        mKey.setText(Html.fromHtml("为您找到" + "\"<font color=#e03a3a>" + mSearchContent +"</font>\"" + "相关文章" + "<font color=#e03a3a>" + entity.sum + "</font>" + "条."));
        // sum is compared as text, so the no-results image appears only when the server reports
        // exactly "0".
        if ("0".equals(entity.sum)) {
          mImage.setVisibility(View.VISIBLE);
        } else {
          mImage.setVisibility(View.GONE);
        }
        list = entity.list;
      }
      try {
        if (list != null) {
          // A full page implies more may follow; Integer.MAX_VALUE gives 2147483647 % 10 = 7, so
          // pageCount = 214748364 + 1 = 214748365, above any page number, and hasMore stays true.
          // A short page passes its own size, which sets hasMore false.
          if (list.size() == mSearchOptions.mPageSize) {
            // size == pageSize 还有下一页
            mSearchOptions.setTotalSize(Integer.MAX_VALUE);
          } else {
            mSearchOptions.setTotalSize(list.size());
          }
          // Page one is cleared again here, besides in loadData, so only the newest first-page
          // results remain.
          if (pageNo <= 1) {
            // 加载第一页需要清除之前的数据
            mAdapter.clear();
          }
          final int addListSize = list != null ? list.size() : 0;
          if (addListSize > 0) {
            // 成功获取数据且数据不为空
            mAdapter.addAll(list);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
          } else {
            // 成功获取数据但是数据为空
            if (pageNo > 1) {
              Toast.makeText(SearchNewsActivity.this, "没有找到更多记录", Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(SearchNewsActivity.this, "没有找到记录", Toast.LENGTH_LONG).show();
              // An empty first page hides the loading layout; an empty later page keeps the rows
              // already shown.
              mLoadingLayout.setVisibility(View.GONE);
            }
          }
        } else {
          // 加载数据失败
          mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
          String msg = "数据加载失败";
          Toast.makeText(SearchNewsActivity.this, msg, Toast.LENGTH_LONG).show();
          if (pageNo <= 1) {
            // 加载第一页需要清除之前的数据
            mAdapter.clear();
          }
        }
      } catch (Exception e1) {
        // Same handling as the failure branch: toast, failed status and, for page one, an emptied
        // list.
        String msg = "数据加载失败";
        Toast.makeText(SearchNewsActivity.this, msg, Toast.LENGTH_LONG).show();
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        if (pageNo <= 1) {
          // 加载第一页需要清除之前的数据
          mAdapter.clear();
        }
        e1.printStackTrace();
      }

    }

    @Override
    public void onDrag(float diff, float max) {
    }

    /**
     * Called by the swipe adapter when the list reaches its end while more pages remain.
     */
    @Override
    public void onLoadMore() {
      mSearchOptions.loadNextPage();
    }

    @Override
    public void onDragCancelled() {
    }

    /**
     * Pull-to-refresh reruns the search from page one with the current text.
     */
    @Override
    public void onRefresh() {
      mSearchOptions.loadFirstPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    }
  }

  /**
   * 列表加载配合soup的CallBack机制使用
   */
  private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<NewsSearch> implements Available {
    /**
     * Unique identity of this loader, compared with the shared tag to tell whether it is still the
     * newest.
     */
    private final Object mLoadTagPrivate; // 用于标识执行的对象
    /**
     * Shared by all loaders; each constructor overwrites it, so only the loader created last
     * matches it.
     */
    private static Object mLoadTag;  // 用于标识最后一次执行的对象
    private int mPageSize = -1;
    private int mPageNo = -1;
    private boolean mHasExecute;
    private WeakReference<OnHouseListLoadListener> mListenerRef;
    private WeakReference<SearchNewsActivity> mActivityRef;

    /**
     * Holds the listener and activity weakly so that a pending request does not keep them alive.
     */
    public ListContentLoader(OnHouseListLoadListener listener, SearchNewsActivity activity) {
      this.setFlagShow(7);
      mLoadTagPrivate = new Object();
      mLoadTag = mLoadTagPrivate;
      mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
      mActivityRef = new WeakReference<SearchNewsActivity>(activity);
    }

    /**
     * Returns false once a newer loader exists, the activity is gone or no longer available, or
     * the listener has been collected.
     */
    @Override
    public boolean isAvailable() {
      if (mLoadTag != mLoadTagPrivate) {  // 判断最后一次加载是否就是本对象
        return false;
      }
      SearchNewsActivity activity = mActivityRef.get();
      return activity != null
          && activity.isAvailable()   // 判断持有的activity是否有效
          && mListenerRef.get() != null;  // 判断持有的监听者是否有效
    }

    /**
     * Sends one search request using the edit box text at call time as the keyword, the page
     * number as start and the page size as rows.
     */
    public void load(int pageSize, int pageNo) {
      // A second call on the same loader throws IllegalAccessError.
      if (mHasExecute) throw new IllegalAccessError("ListContentLoader 已经执行过");
      mHasExecute = true;
      mPageSize = pageSize;
      mPageNo = pageNo;
      NewsSearchApi api = new NewsSearchApi(this);
      api.setKeyword(mActivityRef.get().mSearchEdit.getText().toString());
      api.setStart(String.valueOf(mPageNo));
      api.setRows(String.valueOf(mPageSize));
      api.execute(this);
    }

    /**
     * These three callbacks forward the stored page size and page number to the listener, and do
     * nothing if it has been collected.
     */
    @Override
    protected void onShowLoading(ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from) {
      OnHouseListLoadListener listener = mListenerRef.get();
      if (listener != null) {
        listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, e, from);
      }
    }

    @Override
    protected void onShowProgress(ApiResponse<NewsSearch> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
      OnHouseListLoadListener listener = mListenerRef.get();
      if (listener != null) {
        listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, e, from);
      }
    }

    @Override
    protected void onShowEnd(ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from) {
      OnHouseListLoadListener listener = mListenerRef.get();
      if (listener != null) {
        listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, e, from);
      }
    }

    /**
     * Receives each stage of one page request together with the page it belongs to.
     */
    public interface OnHouseListLoadListener {
      void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from);

      void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<NewsSearch> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);

      void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<NewsSearch> response, Exception e, SocketApiResponse.SARespFrom from);
    }
  }

  /**
   * Holds NewsSearchItem objects; the list only shows what ListContent adds or clears.
   */
  public class DataAdapter extends ArrayAdapterSupport<Object> {
    private SwipeAdapter<Adapter> mSwipeAdapter;

    public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
      super(context, 0);
      mSwipeAdapter = swipeAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Lets the swipe adapter see each position as it is drawn, before the item view is built.
      mSwipeAdapter.getViewSwipe(position, convertView, parent);
      return getTypeHouseItemView(position, convertView, parent);
    }

    /**
     * Reuses convertView and its ViewHolder when given; otherwise inflates the item layout and
     * stores a new holder on it.
     */
    public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      final NewsSearchItem newsListItem = (NewsSearchItem) getItem(position);
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.activity_news_search_item, parent, false);
        holder = new ViewHolder();
        holder.newsTitle = (TextView) findViewByID(convertView, R.id.newstitle);
        holder.time = (TextView) findViewByID(convertView, R.id.time);
        holder.contentView = (findViewByID(convertView, R.id.contentLayout));
        // The holder is stored under the R.id.title key, and the same key must be used to read it
        // back.
        convertView.setTag(R.id.title, holder);
      } else {
        holder = (ViewHolder) convertView.getTag(R.id.title);
      }
      String realTitle = newsListItem.title;
      // Every occurrence of the keyword in the title is wrapped in a red font tag and then parsed
      // as HTML.
      holder.newsTitle.setText(Html.fromHtml(realTitle.replace(mSearchContent,"<font color=#e03a3a>" + mSearchContent + "</font>")));
      String changedTime = DateUtil.strFormatTimeStr(newsListItem.updateTime);
      holder.time.setText(changedTime);
      // The listener is set on every bind so that a recycled row opens its current item, not the
      // one it showed before.
      holder.contentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(SearchNewsActivity.this, NewsDetailActivity.class);
          // The detail address is Constant.NEWS_DETAIL_INFORMATION followed by the item's newsId;
          // the title goes in a second extra.
          intent.putExtra("extra_news_detail_urs", Constant.NEWS_DETAIL_INFORMATION + (newsListItem.newsId));
          intent.putExtra("extra_news_detail_title", newsListItem.title);
          startActivity(intent);
        }
      });
      return convertView;
    }
    /**
     * Caches the row's subviews so that recycled rows skip repeated lookups.
     */
    class ViewHolder{
        TextView newsTitle;
        TextView time;
        View contentView;
    }
  }

}
