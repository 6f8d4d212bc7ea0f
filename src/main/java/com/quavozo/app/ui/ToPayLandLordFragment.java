/*
 * Lists houses awaiting payment, loaded page by page from ToPayApi, with pull-down refresh and
 * pull-up load-more. The user ticks rows and can either delete them through DeleteLordApi or pay
 * for them through GetShoppingCartOrder. Each House's isDelete flag is the selection state for
 * both actions. alllist holds every row loaded since the last refresh. A null fdbDetailAdapter
 * marks that the next page result must build a new adapter, which onResume, loadData and a
 * successful delete all arrange before calling onRefresh. Network results come back through static
 * UiCallback subclasses that forward them to listener interfaces implemented inline.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DeleteLordApi;
import com.quavozo.app.api.impl.ToPayApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.ToPayAdapter;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.pay.GetShoppingCartOrder;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

/**
 * Implements both swipe listeners, so the layout calls onRefresh for a pull-down and onLoad for a
 * pull-up directly on this fragment.
 */
@SuppressLint("ResourceAsColor")
public class ToPayLandLordFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private SwipeRefreshLayout fdbdetail_swipeRefresh;
	/**
	 * 租客获取记录的listview
	 */
	private ListView fdbdetail_list;
	private ToPayAdapter fdbDetailAdapter;
	private LoadingLayout loading_layout;
	private TextView note_text;
	private CheckBox checkbox_delete;
	private TextView delete_all;
	private RelativeLayout pay_now;
	/**
	 * Accumulates rows across pages and is replaced by a new list on every onRefresh. The adapter
	 * is handed this list, and its rows are looked up by position when deleting.
	 */
	private List<House> alllist;
	private TextView total_price;
	private TextView select_fy;

	private SupportActivity mActivity;

	private MainData mainData = (MainData)MainData.getInstance();

    //服务端分页最大数据容量
    private final int mPageSize = 10;
    //服务端分页当前页码
    private int mPageNo = 1;
	private boolean isAllSelected;
	private RelativeLayout data_layout;
	/**
	 * Recomputed from zero on each pay click.
	 */
	public int totalPrice = 0;

	/**
	 * 物业类型
	 */
	private int propertyType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_topaylandlord, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SupportActivity. Any other activity fails this cast.
		mActivity = (SupportActivity)activity;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        findWidgets();
        alllist = new ArrayList<House>();
        total_price.setText(Html.fromHtml("应付：<font color='#ff6600'>" +
        		mActivity.getString(R.string.RMB) + "0元</font>"));
        initLoadingLayout();
        initSwipeRefresh();
        setAllCheckBoxChangeListener();
        delete_all.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				// Rows whose isDelete flag is set. Nothing ticked gives an empty list and a toast.
				List<House> deleteList = deleteSlect();
				
				if( EmptyUtil.isEmpty(deleteList) ) {
					Toast.makeText(mActivity, "请选择删除项", Toast.LENGTH_SHORT).show();
					return;
				}
				deleteItem(deleteList);
			}
		});
        
        pay_now.setOnClickListener(new View.OnClickListener() {	
        	@Override
			public void onClick(View arg0) {		
				List<House> selectList = deleteSlect();
				totalPrice = 0;
				// Orders are identified by houseId, not by the id used for deleting.
				ArrayList<String> orderIdList = getIdList(selectList);
				/**
				 * 计算应付总价，开始获取订单信息
				 */
				for (House house : selectList) {
					// orderPrice must hold a whole-number string, because Integer.parseInt throws
					// otherwise. For example, ticked prices "300" and "200" give 500.
					totalPrice = totalPrice + Integer.parseInt(house.orderPrice);
				}
				// Zero covers both an empty selection and ticked rows whose prices add up to zero.
				// Both cases only show the toast.
				if(totalPrice == 0){
					ToastUtil.showShort("请至少选择一套房源");
				}else{
					GetShoppingCartOrder.submitData(mActivity,orderIdList,totalPrice);
				}
				
			}
		});   
	}
	
	/**
	 * Re-read on every onResume. While it is null, load sends nothing.
	 */
	User loginUser;
	@Override
	public void onResume() {
		super.onResume();
		getCurrentUser();
		// Resets the select-all box and both counters, hides the data section and drops the
		// adapter, so the refresh below builds a fresh one.
		checkbox_delete.setChecked(false);
		select_fy.setText(Html.fromHtml("共<font color='#ff6600'>0</font>套房源"));
		total_price.setText(Html.fromHtml("应付：<font color='#ff6600'>" +
				mActivity.getString(R.string.RMB) + "0元</font>"));
		data_layout.setVisibility(View.GONE);
		fdbDetailAdapter = null;
		onRefresh();
	}
	
	private void getCurrentUser() {
		if(mainData != null){
			UserData userData = mainData.getUserData();
			if(userData != null){
				loginUser = userData.getLoginUser(true);
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void findWidgets() {
		fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
		fdbdetail_list = (ListView) findViewByID(R.id.fdbdetail_list);
		loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
		note_text = (TextView) findViewByID(R.id.note_text);
		checkbox_delete = (CheckBox) findViewByID(R.id.checkbox_delete);
		delete_all = (TextView) findViewByID(R.id.delete_all);
		pay_now = (RelativeLayout) findViewByID(R.id.pay_now);
		total_price = (TextView) findViewByID(R.id.total_price);
		select_fy = (TextView) findViewByID(R.id.select_fy);
		data_layout = (RelativeLayout) findViewByID(R.id.data_layout);
	}
	
	/**
	 * Becomes false when the adapter reports selType 2. That stops setAllSelected from overwriting
	 * individual flags once.
	 */
	private boolean isSelFull = true;
	private void setAllCheckBoxChangeListener() {
		checkbox_delete.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				if(checkbox_delete.isChecked()){
					for (House rdr : alllist) {
						// Select-all only ticks rows with isDel other than 1 and a state that
						// parses to a non-zero number. Every other row is explicitly unticked.
						// state must be an integer string.
						if( rdr.isDel != 1 && Integer.parseInt(rdr.state) != 0 ) {
							rdr.isDelete = true;
						} else {
							rdr.isDelete = false;
						}
					}
				}else{
					for (House rdr : alllist) {
						rdr.isDelete = false;
					}
				}
				// The adapter recounts the selection before the rows are rebound.
				fdbDetailAdapter.CheckOutSelected();
				fdbDetailAdapter.setLandDetail(alllist);
			}
		});
	}

	private void setAllSelected() {
		// When isSelFull is true, every flag is set to the value of isAllSelected. When it is
		// false, the flags are left as they are and only the flag itself is reset.
		if(isAllSelected && isSelFull){//选中
			for (House rdr : alllist) {
				rdr.isDelete = true;
			}
		}else if(!isAllSelected && isSelFull){//不选中
			for (House rdr : alllist) {
				rdr.isDelete = false;
			}
		}

		isSelFull = true;//是否自动全选
		fdbDetailAdapter.CheckOutSelected();
		fdbDetailAdapter.setLandDetail(alllist);
	}
	
	/**
	 * 收集已勾选的房源
	*/
	private List<House> deleteSlect() {
		// Builds a new list on each call, so callers can change it without touching alllist.
		List<House> deleteList = new ArrayList<House>();
		for (House rdr : alllist) {
			if (rdr.isDelete == true) {
				deleteList.add(rdr);
			}
		}
		return deleteList;
	}
	
	private void initLoadingLayout() {
		loading_layout.setEmptyInfo("待支付房源为空", R.drawable.ic_search_not_house);
		loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				// Retry repeats the request for the current mPageNo without changing it.
				load();
			}
		});
	}
	
	/**
	 * 初始化从上向下，从下向上滑动刷新
	 */
	private void initSwipeRefresh() {
		fdbdetail_swipeRefresh.setOnRefreshListener(this);
		fdbdetail_swipeRefresh.setOnLoadListener(this);
		// BOTH enables the pull-down refresh and the pull-up load-more.
		fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
		fdbdetail_swipeRefresh.setLoadNoFull(false);
	}
	
	/**
	 * @param pt 物业的类型
	 */
	public void loadData(int pt) {
		// Switches the property type filter and reloads from page 1 with a new adapter.
		this.propertyType = pt;
		fdbDetailAdapter = null;
		onRefresh();
	}

	/**
	 * 加载数据
	 */
	public void load() {
		// Without a logged-in user no request is made.
		if( loginUser == null ) {
			Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkUtil.hasConnectedActiveNetwork()) {
			// Undoes the increment from onLoad so the same page is asked for next time. A refresh
			// stays at page 1.
			if (mPageNo > 1) {
				mPageNo--;
			}
			stopRefresh();
			Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
		
		ToPayApi api = new ToPayApi(this, 3201);
		// start receives the page number itself. Page 3 sends start "3" and rows "10".
		api.setStart(String.valueOf(mPageNo));
		api.setRows(String.valueOf(mPageSize));
		api.setUserId(loginUser.userId);
		api.setPropertyType(""+propertyType);
		api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
			@Override
			public void onHouseListLoadShowEnd(Page<House> page) {
				setAdapterData(page);
			}
			@Override
			public void onHouseListLoadException(Exception e) {
				// The data section is hidden only when an adapter exists and shows no rows.
				if( null != fdbDetailAdapter && fdbDetailAdapter.getCount() <= 0 ) {
					data_layout.setVisibility(View.GONE);
				}
				if (mPageNo > 1) {
					mPageNo--;
				}
				stopRefresh();
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			}
		}));
	}
	
	/**
	 * Wires the adapter's per-row delete and selection-state callbacks. setAdapterData calls this
	 * each time it creates an adapter.
	 */
	public void setAdapterDeleteListener() {
		if (fdbDetailAdapter != null) {
			fdbDetailAdapter.setDeleteListener(new ToPayAdapter.DeleteInter() {
				@Override
				public void detelePosition(final int position) {
					// Deletion happens only when the dialog's OK button is pressed. position is
					// used directly as an index into alllist.
					new UserConfirmDialog(getActivity(), getString(R.string.tip), "你确定要删除吗", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<House> selectList = new ArrayList<House>();
							selectList.add(alllist.get(position));
							deleteItem(selectList);
						}
					}).show();

				}
			});
			
			fdbDetailAdapter.setIsALLSelected(new ToPayAdapter.IsALLSelected() {
				@Override
				public void isALLSelected(int selType) {
					// selType 1 ticks the select-all box. Types 3 and 2 both untick it, and 2 also
					// clears isSelFull.
					if(selType == 1){	//全选中
						isSelFull = true;
						checkbox_delete.setChecked(true);
					}else if(selType == 3){
						isSelFull = true;
						checkbox_delete.setChecked(false);
					}else if(selType == 2){
						isSelFull = false;
						checkbox_delete.setChecked(false);
					}
				}
			});
		}
	}
	
	/**
	 * 删除记录
	 * 
	 */
	private void deleteItem(List<House> selectList) {
		DeleteLordApi api = new DeleteLordApi(this);
		api.setUserId(loginUser.userId);
		// Deletion sends each row's id, while paying sends houseId.
		api.setIdListStrings(getSeeIds(selectList));
		api.execute(new DelRecords(this, new OnDeleteListener() {
			@Override
			public void onHouseListLoadShowEnd(
					ApiResponse<SimpleResultNew> response) {
				// On success the adapter is dropped and the list reloads from page 1. A null or
				// failed response leaves the list as it is.
				if ((null != response) && (response.isOk())) {
					ToastUtil.showShort(R.string.operate_success);
					fdbDetailAdapter = null;
					onRefresh();
				} else {
					ToastUtil.showShort(R.string.operate_failed);
				}
			}

			@Override
			public void onHouseListLoadException(Exception e) {
				
			}
		}));
	}

	/**
	 * 将列表转换为list
	 * 
	 */
	private ArrayList<String> getSeeIds(List<House> deleteList) {
		// A null list gives null and an empty list gives an empty one.
		if (null == deleteList) {
			return null;
		}
		ArrayList<String> seeIdList = new ArrayList<String>(deleteList.size());
		for (House seeRecord : deleteList) {
			// Appending "" turns id into a String whatever its declared type.
			seeIdList.add(seeRecord.id + "");
		}
		return seeIdList;
	}
	
	private ArrayList<String> getIdList(List<House> selectList) {
		if (null == selectList) {
			return null;
		}
		ArrayList<String> seeIdList = new ArrayList<String>(selectList.size());
		for (House seeRecord : selectList) {
			seeIdList.add(seeRecord.houseId);
		}
		return seeIdList;
	}
	
	/**
	 * 适配数据
	 * 
	 * @param page
	 */
	private void setAdapterData(Page<House> page) {
		// No adapter means this is the first result after a reset. A null page shows the failed
		// state, a page with an empty list shows the empty state, and otherwise a new adapter is
		// built.
		if (fdbDetailAdapter == null) {
			if (EmptyUtil.isEmpty(page)) {
				data_layout.setVisibility(View.GONE);
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				stopRefresh();
				return;
			} else if (!EmptyUtil.isEmpty(page) && EmptyUtil.isEmpty(page.list)) {
				data_layout.setVisibility(View.GONE);
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
				stopRefresh();
				return;
			}else{
				data_layout.setVisibility(View.VISIBLE);		
				alllist.addAll(page.list);
				// The adapter receives alllist itself plus the two summary text views.
				fdbDetailAdapter = new ToPayAdapter(mActivity, alllist, total_price, select_fy);
				fdbdetail_list.setAdapter(fdbDetailAdapter);
				setAdapterDeleteListener();
				// Applies the current select-all state to the freshly loaded rows.
				setAllSelected();
			}
		} else {
			if (EmptyUtil.isEmpty(page)) {
				// A null page on a later request also rolls the page number back.
				if (mPageNo > 1) {
					mPageNo--;
				}
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);			
				stopRefresh();
				return;
			} else if (!EmptyUtil.isEmpty(page)	&& EmptyUtil.isEmpty(page.list)) {
				if (mPageNo == 1) {
					// A pull refresh that finds nothing: the rows give way to the empty state.
					fdbDetailAdapter.setLandDetail(alllist);
					data_layout.setVisibility(View.GONE);
					loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
					stopRefresh();
					return;
				}
				// An empty later page stops only the load indicator. mPageNo keeps its increment,
				// so the next pull-up asks for the page after it.
				Toast.makeText(mActivity, "没有更多待支付房源记录了", Toast.LENGTH_SHORT).show();
				fdbdetail_swipeRefresh.setLoading(false);
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
				return;
			}else{
				data_layout.setVisibility(View.VISIBLE);
				// New rows are appended and the adapter is rebound to the whole list.
				alllist.addAll(page.list);
				fdbDetailAdapter.setLandDetail(alllist);				
				// After a later page the list jumps to position 130. After page 1 the select-all
				// box is cleared and its state reapplied.
				if(mPageNo != 1){
					fdbdetail_list.setSelection(130);
				}else{
					checkbox_delete.setChecked(false);  //下拉刷新时恢复全选按钮
					setAllSelected();
				}
			}
		}
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
		stopRefresh();
	}
	/**
	 * Both indicators are cleared because either gesture may have started the request.
	 */
	private void stopRefresh() {
		fdbdetail_swipeRefresh.setLoading(false);
		fdbdetail_swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onLoad() {
		// The page number is increased before the request and moved back on failure, so the next
		// load asks for the failed page again.
		mPageNo++;
		load();
	}

	@Override
	public void onRefresh() {
		// Drops earlier rows. An existing adapter picks up the new list when setAdapterData calls
		// setLandDetail.
		alllist = new ArrayList<House>();
		mPageNo = 1;
		load();
	}
	
	/**
	 * 获取记录请求回调
	 */
	public static interface OnHouseListLoadListener {
		/**
		 * Receives the loaded page, or null when the response carried no result.
		 */
		public void onHouseListLoadShowEnd(Page<House> page);
		public void onHouseListLoadException(Exception e);
	}

	private static class HouseListLoader extends
			ApiRequestSocketUiCallback.UiCallback<Page<House>> {

		private WeakReference<ToPayLandLordFragment> mActivityRef;
		private OnHouseListLoadListener onHouseListLoadListener;

		public HouseListLoader(ToPayLandLordFragment fragment,
				OnHouseListLoadListener onHouseListLoadListener) {
			mActivityRef = new WeakReference<ToPayLandLordFragment>(fragment);
			this.onHouseListLoadListener = onHouseListLoadListener;
		}

		@Override
		protected void onShowEnd(ApiResponse<Page<House>> response,
				Exception exception, SocketApiResponse.SARespFrom from) {
			super.onShowEnd(response, exception, from);
			// An exception goes to the failure callback. A response whose entity has a result
			// delivers that page. Anything else delivers null, which setAdapterData treats as a
			// failure.
			if (exception != null) { // 失败
				onHouseListLoadListener.onHouseListLoadException(exception);
			} else if (null != response.getEntity()
					&& null != response.getEntity().result) { // 成功
				Page<House> record = response.getEntity().result;
				onHouseListLoadListener.onHouseListLoadShowEnd(record);
			} else { // 无数据
				onHouseListLoadListener.onHouseListLoadShowEnd(null);
			}
		}
	}

	/**
	 * 删除回调
	 * 
	 */
	public interface OnDeleteListener {

		public void onHouseListLoadShowEnd(ApiResponse<SimpleResultNew> response);

		public void onHouseListLoadException(Exception e);
	}
	
	private static class DelRecords extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResultNew> {
		private WeakReference<ToPayLandLordFragment> mActivityRef;
		private OnDeleteListener onDeleteListener;

		public DelRecords(ToPayLandLordFragment fragment,
				OnDeleteListener onDeleteListener) {
			mActivityRef = new WeakReference<ToPayLandLordFragment>(fragment);
			this.onDeleteListener = onDeleteListener;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResultNew> response,
				Exception exception, SocketApiResponse.SARespFrom from) {
			super.onShowEnd(response, exception, from);
			// Every response without an exception is forwarded, including a null one, and
			// deleteItem checks it.
			if (exception != null) { // 失败
				onDeleteListener.onHouseListLoadException(exception);
			} else {// 成功
				onDeleteListener.onHouseListLoadShowEnd(response);
			}
		}
	}

	/**
	 * Confirmation dialog built lazily in show. Its OK button dismisses the dialog before running
	 * the supplied listener, and its cancel button only dismisses it.
	 */
	public class UserConfirmDialog {
		private String mTitleStr;
		private String mMessageStr;
		private Activity mActivity;
		private View.OnClickListener mOnClickListener;


		private FreeDialog mDialog;

		private TextView mTitle;
		private TextView mMessage;

		private View mOkBtn;
		private View mCancelBtn;

		public UserConfirmDialog(Activity activity, String title, String message, View.OnClickListener onClickListener) {
			mTitleStr = title;
			mMessageStr = message;
			mOnClickListener = onClickListener;
			this.mActivity = activity;
		}

		public void show() {
			// Views are bound in onCreate because the layout exists only once the dialog is
			// created.
			mDialog = new FreeDialog(mActivity, R.layout.dialog_picture_upload) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					initView();
				}
			};
			// Touching outside closes the dialog without running the listener.
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		public void dismiss() {
			// Valid only after show, because mDialog is created there.
			mDialog.dismiss();
		}

		private void initView() {
			mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mMessage = (TextView) mDialog.findViewByID(R.id.message);
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

			mTitle.setText(mTitleStr);
			mMessage.setText(mMessageStr);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					mOnClickListener.onClick(v);
				}
			});
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}
}
