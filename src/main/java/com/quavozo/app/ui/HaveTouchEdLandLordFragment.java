/*
 * Shows the logged-in user's contacted-property records as a paged, pull-to-refresh list, lets the
 * user tick records one at a time or all at once, and deletes the ticked ones through a server
 * call. onRefresh and onLoad set the page number and call load, which sends the list request; its
 * callback passes the returned page to setAdapterData, which builds the adapter on first data or
 * appends to alllist and pushes the list back into the adapter. Selection lives in each record's
 * isDelete flag inside alllist, and adapter callbacks keep the select-all checkbox and isSelFull
 * in step with it. Setting fdbDetailAdapter to null before onRefresh sends setAdapterData down its
 * first-load path; onResume, loadData and a successful delete all do this.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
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
import com.quavozo.app.api.impl.DeleteTouLordApi;
import com.quavozo.app.api.impl.HaveTouchApi;
import com.quavozo.app.api.impl.entity.CallLandlordRecord;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.HaveTouchAdapter;
import com.quavozo.app.util.ToastUtil;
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

@SuppressLint("ResourceAsColor")
public class HaveTouchEdLandLordFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    /**
     * Shared singleton; getCurrentUser still null-checks it before reading the user.
     */
    private MainData mainData = (MainData) MainData.getInstance();
    /**
     * Sent as the rows parameter of each list request.
     */
    private final int mPageSize = 10;
    /**
     * Page number starting at 1 and sent as the start parameter. onLoad increments it before
     * loading and failed loads roll it back, so the next pull up asks for the same page. For
     * example, with page 2 shown it becomes 3, and with no network load sets it back to 2.
     */
    private int mPageNo = 1;
    private SwipeRefreshLayout fdbdetail_swipeRefresh;
    private ListView fdbdetail_list;
    private LoadingLayout loading_layout;
    private HaveTouchAdapter fdbDetailAdapter;
    /**
     * Every record loaded since the last refresh, across all pages. The adapter is built over this
     * list, and the isDelete flags read by deletion and select-all live in its records.
     */
    private List<CallLandlordRecord> alllist;
    private TextView delete_all;
    /**
     * Re-read on every resume. While null, load only shows a toast and sends no request.
     */
    User loginUser;
    /**
     * Sent as the type parameter; loadData changes it.
     */
    private int propertyType = 0;
    private CheckBox checkbox_delete;
    /**
     * 判断是否全选
     */
    private boolean isAllSelected;// 初始默认为false,即都是没有全选
    /**
     * 判断adapter中的数据是否全选
     */
    private boolean isSelFull = true;
    private RelativeLayout data_layout;
    private TextView note_text;

    /**
     * Set in onAttach; used as the toast context and the adapter context.
     */
    private SupportActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_havetouched, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a SupportActivity, or it throws
        // ClassCastException.
        mActivity = (SupportActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because every setup call after it uses the view fields it fills.
        findWidgets();
        initLoadingLayout();
        initSwipeRefresh();
        setAllCheckBoxChangeListener();
        delete_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSlect();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user and the list are reloaded on every resume, so a login or logout made elsewhere
        // shows up when the user returns.
        getCurrentUser();
        // Stays hidden until setAdapterData receives rows.
        data_layout.setVisibility(View.GONE);// 隐藏下面的布局

        fdbDetailAdapter = null;// 清空adapter
        onRefresh();
    }

    private void getCurrentUser() {
        if (mainData != null) {
            UserData userData = mainData.getUserData();
            if (userData != null) {
                // The boolean argument is passed to UserData as it stands.
                loginUser = userData.getLoginUser(true);
            }
        }
    }

    private void findWidgets() {
        fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
        fdbdetail_list = (ListView) findViewByID(R.id.fdbdetail_list);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        note_text = (TextView) findViewByID(R.id.note_text);
        checkbox_delete = (CheckBox) findViewByID(R.id.checkbox_delete);
        delete_all = (TextView) findViewByID(R.id.delete_all);
        data_layout = (RelativeLayout) findViewByID(R.id.data_layout);
    }

    /**
     * 给全选的checkbox添加点击事件
     */
    private void setAllCheckBoxChangeListener() {

        // A click listener rather than a checked-change listener, so it runs only on user taps and
        // not when the adapter callback calls setChecked. By the time onClick runs, the tap has
        // already toggled the box, so isChecked reads the new state. It expects data to be loaded,
        // since it walks alllist and uses the adapter.
        checkbox_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (checkbox_delete.isChecked()) {// 当全选按钮选中,则将里面当所有item的isDelete设为true
                    for (CallLandlordRecord ca : alllist) {
                        ca.isDelete = true;
                    }
                } else {
                    for (CallLandlordRecord ca : alllist) {
                        ca.isDelete = false;
                    }
                }
                // The same list goes back in so the adapter redraws its rows with the changed
                // flags.
                fdbDetailAdapter.setLandDetail(alllist);// 刷新adapter
            }
        });
    }

    /**
     * 根据是否全选显示 界面
     */
    private void setAllSelected() {
        // When the adapter last reported state 2, isSelFull is false and both branches are
        // skipped, so the user's per-row choices survive. The flag is then reset to true so the
        // next call applies the isAllSelected rule again.
        if (isAllSelected && isSelFull) {// 判断是是否全选中adapter
            for (CallLandlordRecord ca : alllist) {
                ca.isDelete = true;// 全选中当前的item的boolean值都设为true
            }
        } else if (!isAllSelected && isSelFull) {// 判断是是否全没有中adapter
            for (CallLandlordRecord ca : alllist) {
                ca.isDelete = false;// 全选中当前的item的boolean值都设为flase
            }
        }
        isSelFull = true;
        fdbDetailAdapter.setLandDetail(alllist);
    }

    /**
     * 删除所有选中的
     */

    private void deleteSlect() {
        // Collects ticked records from every loaded page, not only the visible rows.
        List<CallLandlordRecord> deleteList = new ArrayList<CallLandlordRecord>();

        for (CallLandlordRecord ca : alllist) {
            if (ca.isDelete == true) {
                deleteList.add(ca);
            }
        }
        // Nothing ticked: a toast appears and no request is sent.
        if (EmptyUtil.isEmpty(deleteList)) {
            Toast.makeText(mActivity, "请选择删除选项", Toast.LENGTH_SHORT).show();
        } else {

            deleteItem(deleteList);
        }
    }

    /**
     * 初始化加载实例
     */
    private void initLoadingLayout() {
        // This text and image appear when the status is loading_empty.
        loading_layout.setEmptyInfo("已联系房源为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry reloads with the current page number and property type.
                load();
            }
        });
    }

    /**
     * 初始化下拉控件
     */
    private void initSwipeRefresh() {
        fdbdetail_swipeRefresh.setOnRefreshListener(this);
        fdbdetail_swipeRefresh.setOnLoadListener(this);
        // BOTH enables the pull-down refresh and the pull-up load.
        fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbdetail_swipeRefresh.setLoadNoFull(false);
    }

    /**
     * 按房源类型重新加载数据
     *
     * @param proType 房源类型，默认为0
     */
    public void loadData(int proType) {
        // Lets a caller switch the property type; the list restarts at page 1 with a new adapter.
        propertyType = proType;
        fdbDetailAdapter = null;// 清空adapter
        onRefresh();
    }

    /**
     * 加载数据
     */
    public void load() {
        if (loginUser == null) {// 当未登录是提示用户先登录
            Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
        } else {
            // Offline: the page number that onLoad advanced is rolled back and both swipe
            // indicators are stopped.
            if (!NetworkUtil.hasConnectedActiveNetwork()) {
                if (mPageNo > 1) {
                    mPageNo--;
                }
                stopRefresh();
                Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            } else {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
                HaveTouchApi loadApi = new HaveTouchApi(this, 3156);
                // The page number itself goes into start, not a row offset.
                loadApi.setStart(String.valueOf(mPageNo));
                loadApi.setRows(String.valueOf(mPageSize));
                loadApi.setUserId(loginUser.userId);
                loadApi.setType(propertyType);
                // HouseListLoader turns the response into either an exception callback or a page,
                // which is null when the entity or its result is missing.
                loadApi.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
                    @Override
                    public void onHouseListLoadShowEnd(Page<CallLandlordRecord> records) {
                        setAdapterData(records);
                    }

                    @Override
                    public void onHouseListLoadException(Exception exception) {
                        // The bottom bar is hidden only when an adapter exists and holds no rows.
                        if (fdbDetailAdapter != null && fdbDetailAdapter.getCount() <= 0) {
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
        }

    }

    /**
     * 设置适配器的删除按钮事件
     */
    public void setAdapterDeleteListener() {
        if (fdbDetailAdapter != null) {
            // Copied to a final local so the anonymous listener can use it; this listener stays
            // tied to the adapter it was set on.
            final HaveTouchAdapter adapter = fdbDetailAdapter;
            fdbDetailAdapter.setDeleteListener(new HaveTouchAdapter.DeleteInter() {// 删除单条记录

                @Override
                public void detelePosition(int position) {
                    final CallLandlordRecord record = adapter.getItem(position);

                    // The record is read when the dialog opens, from the adapter that drew the row,
                    // so a refresh that replaces alllist cannot shift or empty it.
                    UserConfirmDialog confirmDialog = new UserConfirmDialog(getActivity(), getString(R.string.tip), "你确定要删除吗", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // A single delete reuses the batch path with a one-element list.
                            List<CallLandlordRecord> simplestates = new ArrayList<CallLandlordRecord>();
                            simplestates.add(record);
                            deleteItem(simplestates);
                        }
                    });
                    confirmDialog.show();
                }
            });

            // Three states are handled. State 1 ticks the select-all box. State 3 unticks it and
            // leaves isSelFull true. State 2 unticks it and sets isSelFull false, so the next
            // setAllSelected keeps the individual row flags.
            fdbDetailAdapter.setIsSingleSelected(new HaveTouchAdapter.IsSingleSelected() {//判断是否是选择当前的item

                @Override
                public void isSingleSelected(int isSel) {
                    if (isSel == 1) {
                        isSelFull = true;
                        // setChecked does not trigger the click listener, so the row flags are not
                        // rewritten here.
                        checkbox_delete.setChecked(true);// 设置全选状态
                    } else if (isSel == 3) {
                        isSelFull = true;
                        checkbox_delete.setChecked(false);// 设置全选状态
                    } else if (isSel == 2) {
                        isSelFull = false;
                        checkbox_delete.setChecked(false);// 设置全选状态
                    }
                }
            });

        }
    }

    /**
     * 删除记录
     **/
    private void deleteItem(List<CallLandlordRecord> simplestates) {
        DeleteTouLordApi deleteTouLordApi = new DeleteTouLordApi(this);
        deleteTouLordApi.setUserId(loginUser.userId);
        // The server receives each record's id field, turned into strings by getSeeIds.
        deleteTouLordApi.setIdListStrings(getSeeIds(simplestates));
        deleteTouLordApi.execute(new DelRecords(this, new OnDeleteListener() {
            @Override
            public void onHouseListLoadShowEnd(ApiResponse<SimpleResultNew> simpleResultApiResponse) {
                // On success the list reloads from page 1 with a new adapter, so deleted rows
                // disappear. A failure toast covers a null or not-ok response.
                if (simpleResultApiResponse != null && simpleResultApiResponse.isOk()) {
                    ToastUtil.showShort(R.string.operate_success);
                    fdbDetailAdapter = null;// 清空adapter
                    onRefresh();
                } else {
                    ToastUtil.showShort(R.string.operate_failed);
                }

            }

            @Override
            public void onHouseListLoadException(Exception exception) {

            }
        }));
    }

    /**
     * Returns null for null input, otherwise one houseId per record in list order.
     */
    private ArrayList<String> getIdList(List<CallLandlordRecord> simplestates) {
        ArrayList<String> idStrings = null;
        if (simplestates != null) {
            idStrings = new ArrayList<String>(simplestates.size());
            for (CallLandlordRecord simpleState : simplestates) {
                idStrings.add(simpleState.houseId);
            }
        }
        return idStrings;
    }

    /**
     * Same shape as getIdList, but uses the id field as a string; for example id 42 becomes "42".
     */
    private ArrayList<String> getSeeIds(List<CallLandlordRecord> simplestates) {
        ArrayList<String> idStrings = null;
        if (simplestates != null) {
            idStrings = new ArrayList<String>(simplestates.size());
            for (CallLandlordRecord simpleState : simplestates) {
                idStrings.add(simpleState.id + "");
            }
        }
        return idStrings;
    }

    /**
     * 设置adapter 数据
     *
     * @param records
     */
    private void setAdapterData(Page<CallLandlordRecord> records) {
        // A null page or an empty freeNum shows a count of 0; otherwise the server's freeNum
        // appears in the note.
        if (EmptyUtil.isEmpty(records) || EmptyUtil.isEmpty(records.freeNum)) {// 当freeNum未空或page未空时展示的信息
            note_text.setText("还有0次免费查看房源的机会");
        } else {
            note_text.setText("还有" + records.freeNum + "次免费查看房源的机会");
        }

        // First-load path: the adapter was cleared by onResume, loadData or a delete before
        // onRefresh.
        if (fdbDetailAdapter == null) {
            // A null page means the callback found no entity or result, so this counts as a failed
            // load.
            if (EmptyUtil.isEmpty(records)) {
                data_layout.setVisibility(View.GONE);// 隐藏下面的布局
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                stopRefresh();
                return;
            }
            // A page came back with no rows, so the empty state is shown instead of the list.
            if (!EmptyUtil.isEmpty(records) && EmptyUtil.isEmpty(records.list)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                data_layout.setVisibility(View.GONE);// 隐藏下面的布局
                stopRefresh();
                return;
            }
            data_layout.setVisibility(View.VISIBLE);// 显示下面的布局
            // alllist was just replaced by onRefresh, so it holds only this page's rows.
            alllist.addAll(records.list);// 添加所有数据
            fdbDetailAdapter = new HaveTouchAdapter(mActivity, alllist, loginUser);
            fdbdetail_list.setAdapter(fdbDetailAdapter);
            setAdapterDeleteListener();// 设置适配器的删除按钮事件
            // Because isSelFull is reset to true after each call, this applies the isAllSelected
            // rule to the new rows; while isAllSelected is false, every isDelete flag is cleared.
            setAllSelected();// 显示改变页面之后根据item的isDelete来判断是否选中
        } else {
            // A later load returned no page: the page number is rolled back and the failure status
            // is shown.
            if (EmptyUtil.isEmpty(records)) {
                if (mPageNo > 1) {
                    mPageNo--;
                }
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                stopRefresh();
                return;
            }
            // An empty later page means paging has run out. The toast reports that, and the status
            // goes back to success so the rows already shown stay visible. An empty page 1 (a pull
            // refresh) replaces the rows with the empty state.
            if (!EmptyUtil.isEmpty(records) && EmptyUtil.isEmpty(records.list)) {
                if (mPageNo == 1) {
                    // alllist is the empty list made by onRefresh, so this clears the rows the
                    // adapter still shows.
                    fdbDetailAdapter.setLandDetail(alllist);
                    data_layout.setVisibility(View.GONE);// 隐藏下面的布局
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    stopRefresh();
                    return;
                }
                Toast.makeText(mActivity, "没有更多已联系房源了", Toast.LENGTH_SHORT).show();
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            }
            data_layout.setVisibility(View.VISIBLE);
            // Appends, so alllist keeps every page loaded since the last refresh.
            alllist.addAll(records.list);
            fdbDetailAdapter.setLandDetail(alllist);
            // Page 1 here comes from a pull refresh, so the selection is reset: the box is
            // unticked and the row flags are rewritten. Later pages keep the current selection.
            if (mPageNo != 1) {
                fdbdetail_list.setSelection(13 * 10);
            } else {
                checkbox_delete.setChecked(false);// 刷新之后设置全选按钮未选中
                setAllSelected();// 根据item的isDelete来判断是否选中.
            }
        }
        // Reached only when rows were added, on either path.
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Both indicators are stopped, because the caller may have been started by either gesture.
        fdbdetail_swipeRefresh.setLoading(false);
        fdbdetail_swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoad() {
        // The page advances before loading; every failure path in load and setAdapterData rolls it
        // back.
        mPageNo++;
        load();
    }

    @Override
    public void onRefresh() {
        // A new list, so rows from earlier pages are gone before page 1 is requested.
        alllist = new ArrayList<CallLandlordRecord>();// 重新加载的时候先清空list
        mPageNo = 1;
        load();
    }

    /**
     * Splits the list result from a request error, so load can handle each case on its own.
     */
    public interface OnHouseListLoadListener {
        void onHouseListLoadShowEnd(Page<CallLandlordRecord> records);

        void onHouseListLoadException(Exception exception);
    }

    /**
     * Hands over the whole delete response; the caller checks isOk itself.
     */
    public interface OnDeleteListener {
        void onHouseListLoadShowEnd(ApiResponse<SimpleResultNew> simpleResultApiResponse);

        void onHouseListLoadException(Exception exception);
    }

    /**
     * A static nested class, so it carries no implicit reference to the fragment; the listener
     * passed in does the fragment work.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<CallLandlordRecord>> {

        private WeakReference<HaveTouchEdLandLordFragment> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(HaveTouchEdLandLordFragment mContext, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<HaveTouchEdLandLordFragment>(mContext);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<CallLandlordRecord>> responses, Exception e, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(responses, e, from);
            // An exception goes to the error callback. Otherwise the page is unwrapped, and null
            // is passed when the entity or its result is missing; setAdapterData treats that as a
            // failed load.
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
            } else {
                if (responses.getEntity() != null && responses.getEntity().result != null) {
                    Page<CallLandlordRecord> records = responses.getEntity().result;
                    onHouseListLoadListener.onHouseListLoadShowEnd(records);
                } else {
                    onHouseListLoadListener.onHouseListLoadShowEnd(null);
                }
            }
        }

    }

    /**
     * Delete callback: an exception goes to the error method, and any other outcome passes the raw
     * response on.
     */
    private static class DelRecords extends ApiRequestSocketUiCallback.UiCallback<SimpleResultNew> {

        private WeakReference<HaveTouchEdLandLordFragment> mActivityRef;
        private OnDeleteListener onDeleteListener;

        public DelRecords(HaveTouchEdLandLordFragment mContext, OnDeleteListener onDeleteListener) {
            mActivityRef = new WeakReference<HaveTouchEdLandLordFragment>(mContext);
            this.onDeleteListener = onDeleteListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResultNew> responses, Exception e, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(responses, e, from);
            if (e != null) {
                onDeleteListener.onHouseListLoadException(e);
            } else {
                onDeleteListener.onHouseListLoadShowEnd(responses);
            }
        }
    }

    /**
     * An inner class that wraps a FreeDialog with a title, a message and an action for the OK
     * button.
     */
    public class UserConfirmDialog {
        private String mTitleStr;
        private String mMessageStr;
        private View.OnClickListener mOnClickListener;
        private Activity mActivity;

        public UserConfirmDialog(Activity activity, String titleStr, String messageStr, View.OnClickListener onClickListener) {
            this.mTitleStr = titleStr;
            this.mMessageStr = messageStr;
            this.mOnClickListener = onClickListener;
            mActivity = activity;
        }

        private FreeDialog mDialog;

        public void show() {
            // A new dialog is made on each show. Its views are bound in onCreate, because the
            // layout exists only from then on.
            mDialog = new FreeDialog(mActivity, R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Only valid after show, since mDialog is assigned there.
         */
        public void dismiss() {
            mDialog.dismiss();
        }


        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;

        /**
         * Runs from the dialog's onCreate, after the layout has been set.
         */
        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK closes the dialog and then runs the caller's action; cancel only closes
                    // it.
                    mDialog.dismiss();
                    mOnClickListener.onClick(view);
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
