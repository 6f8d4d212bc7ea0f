/*
 * Lists the logged-in user's prize records ten per page, with pull-down refresh for page one and
 * pull-up loading for the next page. Each load builds a LandMoneyDetailApi request from mPageNo
 * and mPageSize. HouseListLoader turns the response into either a list or an exception for the
 * anonymous listener created in load(). setAdapterData appends each page to alllist, which the
 * adapter shows, and sets the LoadingLayout status. mLastLoadFailed carries a failed load over to
 * the next onLoad, so the same page is asked for again.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyDetailApi;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.BonusPrizeRecordAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

@SuppressLint("ResourceAsColor")
public class BonusPrizeRecordFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{
	
	private SupportActivity mActivity;
	private SwipeRefreshLayout fdbdetail_swipeRefresh;
	private ListView fdbdetail_list;
	private LoadingLayout loading_layout;
	private BonusPrizeRecordAdapter fdbDetailAdapter;
	
	private MainData mainData = (MainData) MainData.getInstance();
	/**
	 * This is read once, when the fragment object is constructed; load() sends no request while it
	 * is null.
	 */
	User loginUser = mainData.getUserData().getLoginUser(true);
	private final int mPageSize = 10;
    private int mPageNo = 1;
    /**
     * Set when a load stops for lack of network or on a request exception, and cleared when a
     * request is sent; onLoad reads it to decide whether to advance the page.
     */
    private boolean mLastLoadFailed;
 // 封装所有的数据
    private List<LandMoneyFY> alllist;
   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bonusprizerecord,container,false);
		return view;
	}
	 /** Called when a fragment is first attached to its activity. */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a SupportActivity; mActivity is the context for toasts
        // and for the adapter.
        mActivity = (SupportActivity) activity;
    }
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
		fdbdetail_list = (ListView) findViewByID(R.id.fdbdetail_list);
		loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
		// Created before the first load() so that setAdapterData always has a list to append to.
		alllist = new ArrayList<>();
		
		initLoadingLayout();
		initSwipeRefresh();
        // The first load asks for page 1 because mPageNo starts at 1.
        load();
	}
	
	private void initLoadingLayout() {
        loading_layout.setEmptyInfo("中奖记录为空",R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
            	// Retries with the current mPageNo, so a failed page is requested again rather
            	// than skipped.
            	load();
            }
        });
    }
	
	private void initSwipeRefresh(){
		fdbdetail_swipeRefresh.setOnRefreshListener(this);
		fdbdetail_swipeRefresh.setOnLoadListener(this);
		// BOTH enables pull-down refresh, handled by onRefresh, and pull-up loading, handled by
		// onLoad.
		fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
		fdbdetail_swipeRefresh.setLoadNoFull(false);
	}
	
	public void load(){
		// With no user, only a toast is shown; the refresh and load spinners are not stopped on
		// this path.
		if(loginUser == null){
			Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
			return ;
		}else if(!NetworkUtil.hasConnectedActiveNetwork()){
			stopRefresh();
			mLastLoadFailed = true;
			Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		mLastLoadFailed = false;
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
		LandMoneyDetailApi api = new LandMoneyDetailApi(this, 4024);
		// start carries the page number, not a row offset: the second page sends start "2" with
		// rows "10".
		api.setStart(String.valueOf(mPageNo));
		api.setRows(String.valueOf(mPageSize));
		api.setUserId(loginUser.userId);
		//从接口传过来的区别用户类型的参数
		api.setType(2);
		// A list, which may be null or empty, goes to setAdapterData; an exception hides the list
		// and shows the failed state, whose retry calls load() again.
		api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
			@Override
			public void onHouseListLoadShowEnd(List<LandMoneyFY> list) {
				fdbdetail_list.setVisibility(View.VISIBLE);
				setAdapterData(list);
			}
			@Override
			public void onHouseListLoadException(Exception exception) {
				fdbdetail_list.setVisibility(View.GONE);
				mLastLoadFailed = true;
				stopRefresh();
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			}
		}));
	}

	private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {
        private WeakReference<BonusPrizeRecordFragment> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(BonusPrizeRecordFragment mContext, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<>(mContext);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

		/**
		 * An exception goes to the exception callback; otherwise the page's list is passed on, or
		 * null when the entity or its result is missing.
		 */
		@Override
		protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> result,Exception exception, SocketApiResponse.SARespFrom from) {
			super.onShowEnd(result, exception, from);
			if (exception != null) {
				onHouseListLoadListener.onHouseListLoadException(exception);
			} else if (result.getEntity() != null && result.getEntity().result != null) {
				Page<LandMoneyFY> page = result.getEntity().result;
				List<LandMoneyFY> list = null;
				if (page != null) {
					list = page.list;
				}
				onHouseListLoadListener.onHouseListLoadShowEnd(list);
			} else {
				onHouseListLoadListener.onHouseListLoadShowEnd(null);
			}
		}
    }
	
	private void setAdapterData(List<LandMoneyFY> list) {
        // A null adapter means no page has been shown yet, so an empty result shows the empty
        // state; once an adapter exists, an empty result means there are no more records.
        if (fdbDetailAdapter == null) {
            if (EmptyUtil.isEmpty(list)) {
            	loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                fdbdetail_swipeRefresh.setRefreshing(false);
                return;
            }else{
            	alllist.addAll(list);
            	// The adapter is given alllist itself; later pages are appended to alllist and
            	// passed again through setLandDetail.
            	fdbDetailAdapter = new BonusPrizeRecordAdapter(mActivity, alllist);
            	fdbdetail_list.setAdapter(fdbDetailAdapter);
            }
        } else {
        	if(EmptyUtil.isEmpty(list)){
        		Toast.makeText(mActivity, "没有更多中奖记录了", Toast.LENGTH_SHORT).show();
        		fdbdetail_swipeRefresh.setLoading(false);
        		loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        		return ;
        	}
        	alllist.addAll(list);
        	// After onRefresh replaces alllist, this call hands the adapter the new list, which is
        	// how a refresh replaces the old rows.
        	fdbDetailAdapter.setLandDetail(alllist);
        	if (mPageNo != 1) {
        		fdbdetail_list.setSelection(130);
			}
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }
	
	public interface OnHouseListLoadListener {
        void onHouseListLoadShowEnd(List<LandMoneyFY> ls);

        void onHouseListLoadException(Exception e);
    }
	
	private void stopRefresh(){
		fdbdetail_swipeRefresh.setLoading(false);
		fdbdetail_swipeRefresh.setRefreshing(false);
	}
	
	@Override
	public void onLoad() {
		// The page is increased only if the previous load did not fail, so a failed page is asked for again.
		if (!mLastLoadFailed) {
			// Example: after page 2 loads, mPageNo becomes 3; if page 3 then fails, the next pull
			// asks for page 3 again.
			mPageNo++;
		}
		load();
	}
    
    @Override
	public void onRefresh() {
    	// alllist is replaced, not cleared, and page 1 is reloaded; setAdapterData later passes
    	// the new list to the adapter.
    	alllist = new ArrayList<LandMoneyFY>();
		mPageNo = 1;
		load();
	}
}
