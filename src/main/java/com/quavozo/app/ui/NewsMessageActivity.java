/*
 * Shows a paged news list under an image carousel, with pull-to-refresh, load-more, a search entry
 * and radio tabs that pick the news type. SearchOptions keeps the paging state and starts a fresh
 * single-use ListContentLoader for each page, passing the type held by TabManager. The loader
 * sends a NewsApi request and relays its loading, progress and end callbacks back through
 * SearchOptions into ListContent. ListContent owns the list adapter, the refresh tip and the
 * carousel; its onApiEnd fills the list, decides whether more pages exist and builds the carousel
 * from a first page's index entries. The three helpers reach each other through the activity's
 * fields, so all of them must exist before the first page is loaded.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainApplication;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.NewsApi;
import com.quavozo.app.api.impl.entity.News;
import com.quavozo.app.api.impl.entity.NewsIndex;
import com.quavozo.app.api.impl.entity.NewsList;
import com.quavozo.app.api.impl.entity.NewsPictureUrls;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.viewpager.InfinitePagerAdapter;
import com.quavozo.app.widget.viewpager.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class NewsMessageActivity extends SupportActivity implements View.OnClickListener {
	
	// 滚动图片 		
	private InfiniteViewPager mImagesPager;
	// 新闻标题
	private TextView mTextView;	
	
	/** 是否已加载过数据	 */
	private boolean FirstLoad;
	/**  标题头*/
	private SupportBar mSupportBar;
	/** 左上角返回按钮*/
	private ImageView mSupportNewsBarBack;
	/**图片位置*/
	private TextView mNumId;
	/**
	 * mNumId and mTotalId together show the carousel position as "n" and "/total", for example "2"
	 * and "/5".
	 */
	private TextView mTotalId;
	/**  搜索列表Adapter */
	private ListContent mListContent;
	/**  搜索内容管理 */
	private SearchOptions mSearchOptions;
	/**  事件处理 */
	private TabManager mTabManager;
	/**  ListView列表 */
	private ListView mListView;
	/**  搜索框 */
	private TextView mSearchEdite;
	
	/**  缺省页 */
	private LoadingLayout mLoadingLayout;
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.news_message_activity);
		mListView = findViewByID(R.id.list);
		
		// 列表头部的轮播图片
		View header 					= getLayoutInflater().inflate(R.layout.news_viewpager_itemr, null);
		mImagesPager 					= findViewByID(header, R.id.adsPager);
		mTextView 						= findViewByID(header,R.id.tv_msg);
		mNumId 							= findViewByID(header, R.id.num_id);
		mTotalId 						= findViewByID(header, R.id.total_id);
		// The header is added here, before ListContent's constructor calls setAdapter, because
		// older ListView versions refuse addHeaderView once an adapter is set.
		mListView.addHeaderView(header);
		
		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();
		mTabManager = new TabManager();
		mSupportNewsBarBack = findViewByID(R.id.supportNewsBarBack);
		mSupportNewsBarBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSearchEdite = findViewByID(R.id.searchEdit);
		mSearchEdite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsMessageActivity.this,SearchNewsActivity.class));
			}
		});
		
		mLoadingLayout = findViewByID(R.id.loading_layout);
		mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				// Retrying from the failure page restarts paging at page 1 with the current news
				// type.
				mSearchOptions.loadFirstPage();
			}
		});
		
		// This first load runs only after ListContent, SearchOptions and TabManager are all built,
		// because loadData reads the adapter and the current news type through them.
		mSearchOptions.loadFirstPage();
		
		//设置标题
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("新闻资讯");
	}
	/**
	 * 填充ListView
	 */
	public class ListContent implements SwipeAdapter.OnLoadMoreListener,
			SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
		/**
		 * Created once in the constructor; SearchOptions.loadData also clears it directly before a
		 * first-page request.
		 */
		public DataAdapter mAdapter;
		/** View 包装类 */
		private FrameLayout mListContent;
		/** 刷新布局 */
		private SwipeRefreshLayout mRefreshLayout;
		/** 下拉时的提示 */
		private TextView mSupportBarRefreshTip;
		
		//轮播图片
		private AdsAdapter adapter;
		/**
		 * Stays null until the first onShowAd call, and from then on marks that the carousel has
		 * been built.
		 */
		private List<NewsIndex> pics = null;

		/** 自动加载更多 */
		private SwipeAdapter<Adapter> mSwipeAdapter;

		/**
		 * These two animations are compared by identity with the tip's current animation, so
		 * neither is restarted while it is already running.
		 */
		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;

		public ListContent() {
			// 初始化下拉刷新状态
			mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
			mSupportBarRefreshTip.setVisibility(View.GONE);

			mAnimRefreshShow = AnimationUtils.loadAnimation(
					NewsMessageActivity.this, R.anim.slide_from_up_self100);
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

			mAnimRefreshHide = AnimationUtils.loadAnimation(
					NewsMessageActivity.this, R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Visibility becomes GONE only once the slide-out finishes, so the tip
							// stays on screen while it animates away.
							mSupportBarRefreshTip.setVisibility(View.GONE);
						}
					});

			mListContent = findViewByID(R.id.listContent);
			//获得到下拉刷新控件
			mRefreshLayout = findViewByID(mListContent, R.id.Refresh);
			//设置下拉刷新的颜色
			mRefreshLayout.setColorSchemeResources(
					android.R.color.transparent,
					android.R.color.transparent,
					android.R.color.transparent,
					android.R.color.transparent);
			// All four scheme colors are transparent, so the text tip above the list carries the
			// refresh feedback rather than the spinner colors.
			mRefreshLayout.setOnRefreshListener(this);

			// mAdapter is always null here because this constructor runs once per ListContent; the
			// block links the SwipeAdapter and DataAdapter, each holding a reference to the other.
			if (mAdapter == null) {
				// 适配器的初始化
				mSwipeAdapter = new SwipeAdapter<Adapter>();
				mAdapter = new DataAdapter(NewsMessageActivity.this,
						mSwipeAdapter);
				mSwipeAdapter.setAdapter(mAdapter);
				//加载更多监听
				mSwipeAdapter.setOnLoadMoreListener(this);
				mListView.setAdapter(mAdapter);
			}
		}
		/**
		 *  轮播图片
		 */
		private void onShowAd(List<NewsIndex> ads) {
			// The first call creates the list and continues, while every later call returns at
			// once, so the carousel is built at most once per ListContent even if that first call
			// had no usable entries.
			if (pics == null) {
				pics = new ArrayList<NewsIndex>();
			} else {
				return;
			}
			if (ads == null || ads.size() < 1) {
				return;
			}
			//遍历ads 判断pictureUrls 或者pictureUrls的图片url是否有
			for (int i = 0; i < ads.size(); i++) {
				// An entry is kept only when its first picture has a URL. Entries with an
				// empty pictureUrls list are skipped.
				if(ads.get(i).pictureUrls != null && ads.get(i).pictureUrls.size() > 0 && ads.get(i).pictureUrls.get(0).url != null){
					pics.add(ads.get(i));
				}
			}
			updateImages(pics);
		}

		/**
		 * Wraps the filtered list in an InfinitePagerAdapter and seeds the header text with the
		 * first entry; later page changes map the pager position back into the list with a modulo.
		 */
		private void updateImages(final List<NewsIndex> pics) {
			//填充轮播图片
			adapter = new AdsAdapter(pics);
			mImagesPager.setAdapter(new InfinitePagerAdapter(adapter));
			//设置轮播图片标题
			if(pics.size() > 0){
				mTextView.setText(pics.get(0).title);
				mNumId.setText("1");
				mTotalId.setText("/" + pics.size());
			}
			mImagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Example: with 3 pictures, position 7 gives index 1, so the header shows "2"
					// and "/3".
					int index = position % pics.size();
					//绑定图片标题以及图片个数
					if(pics.get(index).title.length() > 8){
						// Titles longer than 8 characters are cut to their first 8 on a page
						// change, while the initial title set above is shown whole.
						mTextView.setText(pics.get(index).title.substring(0, 8));
					}else{
						mTextView.setText(pics.get(index).title);
					}
					mNumId.setText("" + (index + 1));
					// adapter.getCount() equals pics.size(), since AdsAdapter counts the same
					// list.
					mTotalId.setText("/" + (adapter.getCount()));
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
 
				@Override
				public void onPageScrollStateChanged(int state) {
					// Pull-to-refresh is enabled only while the pager is idle, so a sideways drag
					// on the carousel does not start a refresh.
					mRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
				}
			});
		}

		/**
		 * Sets the tip text at the start of a request; a page number above 1 means a load-more
		 * rather than a first-page load.
		 */
		public void onApiLoading(int pageSize, int pageNo,
				ApiResponse<News> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息...");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息...");
			}
		}

		public void onApiProgress(int pageSize, int pageNo,
				ApiResponse<News> result, ProgressInfo progressInfo,
				Exception exception, SocketApiResponse.SARespFrom from) {
			// The cast assumes socket progress info; the request phase is mapped to 0–50 and the
			// response phase to 50–100 of the shown percentage.
			SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
			int progress = pi.getProgressPercentInt();
			if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
				progress = progress / 2;// 请求占前50%进度
			} else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
				// Example: a response at 60% shows 60 / 2 + 50 = 80%, while a request at 60% shows
				// 30%.
				progress = progress / 2 + 50; // 响应占后50%进度
			} else {
				// Any other phase raises IllegalAccessError, which nothing here catches.
				throw new IllegalAccessError("error progress from "
						+ pi.getFrom());
			}
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
			}
		}

		/**
		 * 判断是否还有更多 
		 * @param hasMorePage
		 */
		private void setHasMorePage(boolean hasMorePage) {
			// SearchOptions.setTotalSize is the only caller; the SwipeAdapter holds the resulting
			// load-more state.
			mSwipeAdapter.setHasMore(hasMorePage);
		}

		/**
		 * Runs when a page request finishes, whatever its outcome: it stops both spinners and
		 * hides the tip, then appends the page, reports an empty page or marks a failure; the
		 * carousel is filled only for a first page that carries index entries.
		 */
		public void onApiEnd(int pageSize, int pageNo, ApiResponse<News> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);// 关闭小转轮
			mSwipeAdapter.setMoreLoading(false);// 关闭进度转轮
			ensureRefreshTipHiding();
			List<NewsList> page = null;
			List<NewsIndex> newsIndex = null;
			
			// A missing response or entity leaves page null, which is handled as a load failure
			// below.
			if (result != null && result.getEntity() != null) {
				// 新闻列表
				page = result.getEntity().result.liebiao;
				// 轮播图片刷新
				newsIndex = result.getEntity().result.index;
			}
			try {
				if (page != null ) {
					// A full page of 10, the same as SearchOptions.mPageSize, means more may
					// follow: Integer.MAX_VALUE gives 214748365 pages, so hasMore stays true. A
					// shorter page passes its own length; 4 items give one page, which never
					// exceeds the current page number, so loading stops.
					if(page.size() == 10){
						mSearchOptions.setTotalSize(Integer.MAX_VALUE);
					}else{
						mSearchOptions.setTotalSize(page.size());
					}
					// A first page replaces the list; later pages append to it.
					if (pageNo <= 1) {
						mAdapter.clear();
					}
					int size = page != null ? page.size() : 0;
					if (size > 0) {
						mAdapter.addAll(page);
						// Set only after a non-empty page, which switches later requests from
						// asking for carousel entries ("1") to not asking ("0").
						FirstLoad = true;
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
					}else if(pageNo > 1){
						Toast.makeText(NewsMessageActivity.this, "没有找到更多记录", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(NewsMessageActivity.this, "没有找到记录", Toast.LENGTH_LONG).show();
						// An empty first page hides the loading layout instead of showing a
						// failure status.
						mLoadingLayout.setVisibility(View.GONE);
					}
				}else {
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
					Toast.makeText(NewsMessageActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					if (pageNo <= 1) {
						mAdapter.clear();
					}
				}
				//新闻轮播不为空且为第一页时显示
				if(newsIndex != null  && pageNo <= 1){
					onShowAd(newsIndex);
				}
			} catch (Exception e) {
				// Any exception while filling the list or carousel is reported the same way as a
				// missing page.
				Toast.makeText(NewsMessageActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				if (pageNo <= 1) {
					mAdapter.clear();
				}
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadMore() {
			mSupportBarRefreshTip.setText("正在加载更多房源");
			ensureRefreshTipShowing();
			// loadNextPage decides whether a further page exists; if none does, it only shows a
			// toast.
			mSearchOptions.loadNextPage();
		}

		/**
		 * Shows the tip only when MainApplication.mIsShowRefreshTip is set, the tip is not already
		 * visible and the slide-in is not already attached, so repeated drag callbacks do not
		 * restart the animation.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication main = (MainApplication) getApplication();
			boolean visiableTip = main.mIsShowRefreshTip;
			if (visiableTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE
					&& mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
				mSupportBarRefreshTip.setVisibility(View.VISIBLE);
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
			}
		}

		/**
		 * Starts the slide-out only for a visible tip that is not already sliding out; the
		 * animation's end listener then sets it GONE.
		 */
		private void ensureRefreshTipHiding() {
			if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
					&& mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
			}
		}

		/**
		 * Restarts from page 1 through loadFirstPage, which resets the page count and clears the
		 * list before requesting.
		 */
		@Override
		public void onRefresh() {
			//刷新时显示正在加载信息
			mSupportBarRefreshTip.setText("正在加载信息");
			ensureRefreshTipShowing();
			mSearchOptions.loadFirstPage();
		}
		
		/**
		 * 拉动
		 */
		@Override
		public void onDrag(float diff, float max) {
			// Called while the list is pulled; only the tip text and visibility change here, and
			// loading starts in onRefresh.
			mSupportBarRefreshTip.setText("下拉刷新");
			ensureRefreshTipShowing();
		}
		
		/**
		 * 拉动取消时
		 */
		@Override
		public void onDragCancelled() {
			ensureRefreshTipHiding();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
			
		}

		/**
		 *  轮播图片适配器
		 * 
		 */
		private class AdsAdapter extends PagerAdapter {

			/**
			 * The constructor replaces this with the caller's list, so the adapter reads the same
			 * list object that updateImages uses.
			 */
			private List<NewsIndex> mPictures = new ArrayList<NewsIndex>();

			public AdsAdapter(List<NewsIndex> ads) {
				this.mPictures = ads;
			}

			/**
			 * 移除一个给定位置的页面。适配器有责任从容器中删除这个视图。
			 *
			 * @param container
			 *            ViewPager 容器
			 * @param position
			 *            图片位置
			 * @param object
			 *            视图对象
			 */
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The page object is the ImageView returned by instantiateItem, so it can be
				// removed from the container directly.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Each call builds a new ImageView for the position, starts loading the first
				// picture URL into it and adds it to the container; an entry without pictures uses
				// an empty URL.
				final NewsIndex item = mPictures.get(position);
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				String imgurl = "";
				if(item.pictureUrls != null && item.pictureUrls.size() > 0){
					imgurl = item.pictureUrls.get(0).url;
				}
				ImageLoader.display(imgurl, imageView);
				imageView.setImageResource(R.drawable.default_loading_banner_news);
			    //点击跳转到新闻详情 
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(NewsMessageActivity.this,NewsDetailActivity.class);
		                 String imgurl = "";
		                 if(item.pictureUrls != null && item.pictureUrls.size() > 0){
		                	 imgurl = item.pictureUrls.get(0).url;
		                 }
		                 // putExtra with an existing key replaces its value, so this detail
		                 // address is overwritten below: position 0 sends Host.VIP_ABOUT_KYJ and
		                 // every other position sends the item's own url.
		                 intent.putExtra("extra_news_detail_urs", Constant.NEWS_DETAIL_INFORMATION + item.id);
		                 intent.putExtra("extra_news_detail_icon_url", imgurl);
		                 intent.putExtra("extra_news_detail_desc", item.description);
		                 // Example: a 12-character title is sent as its first 10 characters plus
		                 // "...", while a title of 10 or fewer characters is sent unchanged.
		                 if(item.title.length() > 10){
			                 intent.putExtra("extra_news_detail_title",item.title.substring(0,10) + "...");
		                 }else{
		                	 intent.putExtra("extra_news_detail_title",item.title);

		                 }
		                 if(position == 0){
		                	intent.putExtra("extra_news_detail_urs", Host.VIP_ABOUT_KYJ);
		                 }else{
		                	intent.putExtra("extra_news_detail_urs", item.url);
		                 }
		                 startActivity(intent);
					}
				});
					container.addView(imageView);
				return imageView;
			}

			/**
			 * 返回图片数量
			 *
			 * @return 图片数量
			 */
			@Override
			public int getCount() {
				return mPictures.size();
			}

			/**
			 *
			 * 检查 instantiateitem(viewGroup, int) 返回的给定对象的视图是否在适配器中
			 *
			 * @param view
			 *            检查与给定对象关联的视图
			 * @param object
			 *            从这里检查 instantiateItem(viewGroup, int)
			 * @return 如果视图与给定的对象相关联，则为 true，否则为 false
			 */
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The identity check works because instantiateItem returns the view itself as the
				// page key.
				return view == object;
			}

		}
	}
	
	/**
	 * 加载新闻列表
	 *
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<News> implements Available {

		/**
		 * Implemented by SearchOptions; each method receives the page size and number stored by
		 * load, so the listener knows which page a callback belongs to.
		 */
		public interface OnHouseListLoadListener {
			void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<News> result,
					Exception exception, SocketApiResponse.SARespFrom from);

			void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<News> result,
					ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

			void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<News> result,
					Exception exception, SocketApiResponse.SARespFrom from);
		}

		/**
		 * mLoadTag is static and shared by every loader, while mLoadTagPrivate belongs to one
		 * instance; the constructor overwrites the shared tag, so only the most recently created
		 * loader matches it.
		 */
		private final Object mLoadTagPrivate;
		private static Object mLoadTag;
		/**
		 * Weak references keep a pending request from holding the listener or the activity in
		 * memory.
		 */
		private WeakReference<OnHouseListLoadListener> mListenerRef;
		/**
		 *  新闻类型
		 */
		private String mNewsType;
		private boolean mHasExecute;

		/**
		 * Stay -1 until load stores the real values reported to the listener.
		 */
		private int mPageSize = -1;
		private int mPageNo = -1;
		private WeakReference<NewsMessageActivity> mActivityRef;

		public ListContentLoader(OnHouseListLoadListener listener,
				NewsMessageActivity activity, String type) {
			setFlagShow(7);
			mLoadTagPrivate = new Object();
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<ListContentLoader.OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<NewsMessageActivity>(activity);
			this.mNewsType = type;
		}

		@Override
		public boolean isAvailable() {
			// True only for the newest loader whose activity still exists and is available and
			// whose listener has not been collected; a loader superseded by a later page or tab
			// request reports false.
			boolean loadTag = mLoadTag == mLoadTagPrivate;
			boolean activityOk = false;
			if (loadTag) {
				NewsMessageActivity activity = mActivityRef.get();
				activityOk = activity != null && activity.isAvailable();
			}
			return loadTag && activityOk && mListenerRef.get() != null;
		}

		/**
		 * 添加参数
		 * 
		 * @param pageSize
		 *            每页的条数
		 * @param pageNo
		 *            页码
		 */
		public void load( int pageSize, int pageNo) {
			// Each loader is single-use: a second load call raises IllegalAccessError, so
			// SearchOptions builds a new one for every request.
			if (mHasExecute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			}
			mHasExecute = true;
			this.mPageSize = pageSize;
			this.mPageNo = pageNo;
			// The page number is sent as the start value and the page size as the row count, both
			// as strings.
			NewsApi api = new NewsApi(this);
			//新闻类型
			api.setType(mNewsType);
			//分页
			api.setStart(String.valueOf(mPageNo));
			//每页的条数
			api.setRows(String.valueOf(mPageSize));
			// 尚未加载过数据时传 "1"，已加载过时传 "0"
			api.setIsWithIndex(mActivityRef.get().FirstLoad ? "0" : "1");
			// 发出请求
			api.execute(this);
		}

		@Override
		protected void onShowLoading(ApiResponse<News> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			// Callbacks are dropped once the listener has been collected.
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result,
						exception, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<News> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result,
						progressInfo, exception, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<News> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result,
						exception, from);
			}
		}
	}
	/**
	 *  自定义SearchOptions 处理显示加载中
	 *  		-	处理显示加载进度
	 * 			 - 	处理显示加载完成
	 *
	 */
	private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

		/**
		 * Ten rows per request; ListContent.onApiEnd compares the returned page length against the
		 * same number.
		 */
		private final int mPageSize = 10;
		private int mPageNo = 1;
		/**
		 * -1 means the page count is not yet known; loadFirstPage resets it to this and
		 * setTotalSize replaces it.
		 */
		private int mPageCount = -1;

		private SearchOptions() {

		}

		/**
		 * Rounds up: 25 items give 3 pages and 20 give 2; more pages exist only when that count
		 * exceeds the page just loaded.
		 */
		private void setTotalSize(int totalSize) {
			mPageCount = (totalSize % mPageSize == 0) ? totalSize / mPageSize : totalSize / mPageSize + 1;
			boolean hasMorePage = mPageCount > mPageNo;
			mListContent.setHasMorePage(hasMorePage);
		}

		/**
		 * Clears the known page count before requesting page 1, then puts the loading layout into
		 * its loading state.
		 */
		private synchronized void loadFirstPage() {
			this.mPageCount = -1;
			loadPage(1);
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		}

		private synchronized void loadPage(int pageNo) {
			this.mPageNo = pageNo;
			loadData();
		}

		private synchronized void loadNextPage() {
			// Needs a known count and a current page below it; with count 214748365 and page 2 it
			// loads page 3, while count 1 and page 1 only logs and shows the all-loaded toast.
			if (mPageCount > 0 && mPageNo < mPageCount) {
				loadPage(mPageNo + 1);
			} else {
				Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
				Toast.makeText(NewsMessageActivity.this, "已加载完所有记录", Toast.LENGTH_SHORT).show();
			}
		}

		private synchronized void loadData() {
			// A first-page request empties the list as soon as it is made, before any response
			// arrives.
			if (mPageNo <= 1) {
				mListContent.mAdapter.clear();
			}
			// A new loader per request picks up the current tab's news type and becomes the only
			// loader whose isAvailable is true.
			ListContentLoader loader = new ListContentLoader(this, NewsMessageActivity.this,
					mTabManager.mNewsType);
			loader.load(mPageSize, mPageNo);
		}

		/**
		 * 自定义显示加载中
		 */
		@Override
		public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<News> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			// Each forwarding method here logs the call, prints any exception and hands everything
			// to ListContent unchanged.
			Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
		}

		/**
		 * 自定义显示加载进度
		 */
		@Override
		public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<News> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
		}

		/**
		 * 自定义显示加载完成
		 */
		@Override
		public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<News> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
		}
	}

	// ListView填充类
	public class DataAdapter extends ArrayAdapterSupport<Object> {

		/**
		 * Held so getView can call into the SwipeAdapter for each position.
		 */
		private SwipeAdapter<Adapter> mSwipeAdapter;

		public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
			super(context, 0);
			this.mSwipeAdapter = swipeAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getViewSwipe runs for every position before the row is built; the view it returns is
			// not used.
			mSwipeAdapter.getViewSwipe(position, convertView, parent);
			return getTypeHouseItemView(position, convertView, parent);
		}

		public View getTypeHouseItemView(int position, View convertView,
				ViewGroup parent) {
			// Items are cast to NewsList, the type onApiEnd adds to this adapter.
			final NewsList listItem = (NewsList) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.news_activity_item, parent, false);
				holder = new ViewHolder();
				// 新闻标题
				holder.houseTitle = findViewByID(convertView,
						R.id.housetitle);
				// 新闻日期
				holder.time = findViewByID(convertView, R.id.time);
				// 新闻图片
				holder.image = findViewByID(convertView, R.id.image);
				// 新闻内容
				holder.contentView = findViewByID(convertView,
						R.id.contentLayout);
				// The ViewHolder is stored under the R.id.title tag key and read back with the
				// same key when a row view is reused.
				convertView.setTag(R.id.title, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.title);

			}
			holder.houseTitle.setText(listItem.title);
			System.out.println("item:Newsss******"+listItem);
			// 新闻列表中控制控件是否显示
			List<NewsPictureUrls> pictureUrls = listItem.pictureUrls;
			// The picture is loaded only when the first entry and its URL are both present.
			if(pictureUrls != null  && pictureUrls.size() > 0 && pictureUrls.get(0) != null && pictureUrls.get(0).url != null){
				ImageLoader.display(listItem.pictureUrls.get(0).url, holder.image);
			}
			holder.time.setText(listItem.updateTime);
			holder.contentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String mImgUrl = "";
	                if(listItem.pictureUrls != null && listItem.pictureUrls.get(0) != null && listItem.pictureUrls.get(0).url != null){
	                	mImgUrl = listItem.pictureUrls.get(0).url;
	                }
					Intent intent = new Intent(NewsMessageActivity.this,NewsDetailActivity.class);
					intent.putExtra("extra_news_detail_icon_url", mImgUrl);
	                intent.putExtra("extra_news_detail_desc", listItem.description);
	                intent.putExtra("extra_news_detail_urs", Constant.NEWS_DETAIL_INFORMATION + listItem.id);
	                // The title extra carries the item's type field rather than its title.
	                intent.putExtra("extra_news_detail_title",listItem.type);
	                startActivity(intent);
				}
			});
			return convertView;
		}
		 
		class ViewHolder {
			// 新闻标题
			TextView houseTitle;
			// 新闻内容
			View contentView;
			// 摘要
			TextView tip;
			// 时间
			TextView time;
			// 图片
			ImageView image;
		}
		
	}

		/**
		 *  事件处理
		 *
		 */
		private class TabManager {	
			private LinearLayout transfer;
			private RadioGroup RadioGroup;
			/**
			 * Starts as "15" and is replaced by the checked button's tag; SearchOptions.loadData
			 * reads it for every request.
			 */
			private String mNewsType = "15";
			public TabManager(){
				transfer = findViewByID(R.id.transfer);
				RadioGroup = findViewByID(R.id.RadioGroup);
				RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Finds the button whose id matches the checked one and uses its tag,
						// turned into a string, as the news type before reloading page 1.
						for (int i = 0; i <= group.getChildCount(); i++) {
							RadioButton rb = (RadioButton) group.getChildAt(i);
							if (rb.getId() == checkedId) {
								mNewsType = "" + rb.getTag();
								//类型改变重新刷新加载数据
								mSearchOptions.loadFirstPage();
								break;
							}
						}
						
					}
				});
				// Drawable alpha runs from 0 to 255, so 115 leaves this bar's background partly
				// transparent.
				transfer.getBackground().setAlpha(115);
			}
		}
	@Override
	public void onClick(View v) {
		
	}
}
