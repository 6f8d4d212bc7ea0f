/*
 * Shows the logged-in user's shared-rent listings in a paged, pull-to-refresh list and lets the
 * user act on each row. Two radio buttons pick which of two lists is shown. UserFightLoadData owns
 * the list: its SearchOptions tracks the page number and page count and starts one
 * ListContentLoader per page, and onApiEnd applies each result to DataAdapter and the
 * LoadingLayout. Row buttons open confirmation dialogs or other screens. Three near-identical
 * loaders (extend, close, exit) each wrap one request in a blocking progress dialog and reload the
 * list on success. Which list is fetched, and how each row is drawn, are both read from the radio
 * buttons at call time, not stored.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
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
import com.quavozo.app.api.impl.FightCloseRentApi;
import com.quavozo.app.api.impl.FightParentClearApi;
import com.quavozo.app.api.impl.FightUserApi;
import com.quavozo.app.api.impl.FightYanQiRentApi;
import com.quavozo.app.api.impl.entity.FightUser;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.MainHouseListUtil;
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
 * Hosts the list and its dialogs. The nested loaders hold the activity only through WeakReference,
 * so a pending request does not keep a finished activity strongly reachable.
 */
public class UserFightRentActivity extends SupportActivity implements View.OnClickListener {

    private SupportBar mSupportBar;
    /**
     * mRadio2 checked selects the joined list. ListContentLoader and the row binder read
     * mRadio2.isChecked(), and the not-full published branch reads mRadio1.isChecked(), so the tab
     * state is sampled at request time and again at bind time.
     */
    private RadioButton mRadio1;
    private RadioButton mRadio2;

    /**
     * Hidden when the first page comes back empty. loadData makes it visible again before each
     * reload.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;

    public static final int MYHOUSEFLAG = 0;
    public static final int OTHERHOUSEFLAG = 1;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_fight_rent_usermag);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getString(R.string.user_fight_rent_title));
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mListView = (ListView) findViewByID(R.id.listView);
        mRadio1 = (RadioButton) findViewByID(R.id.fight_rent_my);
        mRadio2 = (RadioButton) findViewByID(R.id.fight_rent_myin);

        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);

        // Building the helper wires the refresh listener and the adapters and immediately requests
        // page 1. Nothing else starts the first load.
        new UserFightLoadData(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Both buttons do the same thing. The request code and the row layout both depend on which
        // button is checked, so a reload is all that is needed to switch lists.
        switch (v.getId()) {
            case R.id.fight_rent_my:
                loadData();
                break;
            case R.id.fight_rent_myin:
                loadData();
                break;
        }
    }

    /**
     * Replaces the whole list helper instead of reusing it. A new UserFightLoadData sets fresh
     * adapters on the ListView and starts again at page 1. The ListContentLoader it creates takes
     * over the shared load tag, which makes any older in-flight loader report itself unavailable.
     */
    private void loadData() {
        mSwipeRefresh.setVisibility(View.VISIBLE);
        new UserFightLoadData(this);
    }

    /**
     * Views of the exit-reason dialog. dialogInitView looks them up, and its OK handler reads
     * them. Each time a dialog is opened they are overwritten.
     */
    private RadioButton btn1;
    private RadioButton btn2;
    private RadioButton btn3;
    private EditText commentEdit;
    private View btnOk;
    /**
     * Shared by the exit dialog and the reason dialog, so the most recently opened one wins. The
     * OK handlers dismiss whatever dialog this field holds at click time.
     */
    private FreeDialog mFreeDialog;

    /**
     * Opens the exit-reason dialog for the joined rent with id mID. Dialog.onCreate runs during
     * show(), after mFreeDialog has been assigned, so dialogInitView can reach the dialog's views
     * through the field.
     */
    private void showDialog(final String mID) {
        mFreeDialog = new FreeDialog(this, R.layout.dialog_fight_rent_exit) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                dialogInitView(mID);
            }
        };
        mFreeDialog.setCanceledOnTouchOutside(true);
        mFreeDialog.show();
    }

    /**
     * Shows the row's reason text in a dialog whose single OK button only dismisses it.
     */
    private void showWhyDialog(final String msg) {
        mFreeDialog = new FreeDialog(this, R.layout.dialog_fight_why) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView message = (TextView) mFreeDialog.findViewByID(R.id.message);
                message.setText(msg);
                btnOk = mFreeDialog.findViewByID(R.id.btnOk);
                dialogInitViewWhy(msg);
            }
        };
        mFreeDialog.setCanceledOnTouchOutside(true);
        mFreeDialog.show();
    }

    /**
     * Wires OK to close the dialog held in mFreeDialog. Nothing else happens on confirm.
     */
    private void dialogInitViewWhy(final String msg) {
        btnOk = mFreeDialog.findViewByID(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFreeDialog.dismiss();
            }
        });
    }

    /**
     * Collects the chosen exit reasons and, if any exist, starts ExitFightLoader for the joined
     * rent mID.
     */
    private void dialogInitView(final String mID) {
        btn1 = (RadioButton) mFreeDialog.findViewByID(R.id.radioBtn1);
        btn2 = (RadioButton) mFreeDialog.findViewByID(R.id.radioBtn2);
        btn3 = (RadioButton) mFreeDialog.findViewByID(R.id.radioBtn3);
        commentEdit = (EditText) mFreeDialog.findViewByID(R.id.commentEdit);

        TextView title = (TextView) mFreeDialog.findViewByID(R.id.title);
        title.setText("退出理由");
        btnOk = mFreeDialog.findViewByID(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation. When nothing was chosen, only the toast
                // appears, and the user has to open the dialog again.
                mFreeDialog.dismiss();
                // Each checked option's text and any typed comment are appended with a trailing
                // ';'. For example, the first and third options plus the comment "x" give
                // "<text1>;<text3>;x;", so a non-empty reason always ends with ';'.
                String msg = "";
                if (btn1.isChecked()) {
                    msg = msg + btn1.getText() + ";";
                }
                if (btn2.isChecked()) {
                    msg = msg + btn2.getText() + ";";
                }
                if (btn3.isChecked()) {
                    msg = msg + btn3.getText() + ";";
                }
                if (!EmptyUtil.isEmpty(commentEdit.getText().toString())) {
                    msg = msg + commentEdit.getText().toString() + ";";
                }
                if (EmptyUtil.isEmpty(msg)) {
                    ToastUtil.show("退出原因不能为空!", Toast.LENGTH_SHORT);
                } else {
                    // The loader shows its own progress dialog and reloads the list when the
                    // request succeeds.
                    new ExitFightLoader(UserFightRentActivity.this, msg, mID).execute();
                }
            }
        });
    }

    /**
     * Asks for confirmation before closing a published rent. Cancel only dismisses; OK dismisses
     * and starts FightCloseLoader with the row's id. The dialog lives in a local variable, so
     * mFreeDialog is left untouched.
     */
    private void closeFightDialog(final String fid) {
        FreeDialog dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView title = (TextView) findViewByID(R.id.title);
                title.setText("关闭拼租需求");
                final TextView message = (TextView) findViewByID(R.id.message);
                message.setText("确定要关闭该拼租信息吗?");

                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        new FightCloseLoader(UserFightRentActivity.this, fid).execute();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Request code for UserFightSelParentActivity, which is started from a published row. Only
     * this code together with RESULT_OK triggers a reload.
     */
    private int REQUEST_PARENT = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a partner screen closed without RESULT_OK, leaves the list
        // as it is.
        if (requestCode == REQUEST_PARENT && resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * Runs the extend request for one published rent (mID) behind a non-cancelable dialog. The
     * dialog shows progress, offers retry after network errors, and is dismissed when the load
     * ends. The list's row binder creates a new instance for each click.
     */
    private static class YanQiOnMonthLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {


        /**
         * mIsLoading is true from execute until notifyLoadEnd, and mIsLoadSuccess records how the
         * last load ended. Both are read and written under the loader's own lock.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * The activity and the dialog views are held weakly. mDialog is strong and also serves as
         * the "load still open" marker that isAvailable checks.
         */
        private WeakReference<UserFightRentActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;

        private String mID;

        public YanQiOnMonthLoader(UserFightRentActivity supportActivity, String id) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserFightRentActivity>(supportActivity);
            mID = id;
        }

        private UserFightRentActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling execute again while a load is running throws IllegalAccessError. After a
         * successful load it returns without doing anything. After a failed or cancelled load it
         * starts over.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends the current load exactly once: a call with no load open throws
         * IllegalStateException. The dialog is taken out of the field inside the lock and
         * dismissed outside it. Clearing mDialog makes isAvailable return false for any callback
         * that arrives later.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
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

        /**
         * The request is started from the dialog's onCreate, only once the dialog exists and the
         * weak view references are set. startAssestApi dereferences mDialogBtnRetry, so calling it
         * before show() would fail.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("拼租延期");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel fires the OnCancelListener below even on a dialog that
                            // is not cancelable, so this button ends the load as failed.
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
            // Back-key cancel and outside touches are blocked, so the load ends only through the
            // Cancel button or through the request's end callback.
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

        /**
         * Hides retry while a request is in flight; onShowEnd shows it again only after a network
         * error. If the login check fails, this returns without ending the load, and the dialog
         * stays up until Cancel is pressed.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserFightRentActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                // The loader is both the constructor argument and the execute callback. Only the
                // rent id is set on the request here.
                FightYanQiRentApi api = new FightYanQiRentApi(this);
                api.setUnionRentId(mID);
                api.execute(this);
            }
        }

        /**
         * True only while the activity still exists, reports itself available, and a load is open.
         * Once notifyLoadEnd has cleared mDialog, this returns false.
         */
        @Override
        public boolean isAvailable() {
            UserFightRentActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network exception keeps the load open and shows retry in the same dialog. Any other
         * outcome toasts and ends the load. The recorded success comes from the exception alone,
         * so a rejected response with no exception still counts as success, and a later execute on
         * this instance would return at once.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse,
                                 Exception exception, SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // If the activity is gone, notifyLoadEnd is not reached and the loader stays in
                // the loading state.
                UserFightRentActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (apiResponse == null || !apiResponse.isOk() || apiResponse.getEntity() == null) {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                        // The reload rebuilds the list helper, so the extended rent is fetched
                        // again with its current status.
                        activity.loadData();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse,
                                     Exception exception, SARespFrom from) {
            // Text lookups go through the weak references set in onCreate. A cleared reference is
            // logged instead of throwing.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交数据...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse,
                                      ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only a positive percentage changes the text, so a 0% report keeps the plain
                // submitting message.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0)
                    textView.setText("正在提交数据..." + p + "%");
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Same lifecycle as YanQiOnMonthLoader, but it sends the close request for a published rent
     * and titles its dialog for closing. The state flags, the weak references and the rule that
     * execute may not overlap a running load all work the same way.
     */
    private static class FightCloseLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {


        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private WeakReference<UserFightRentActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;

        private String mID;

        /**
         * Keeps the rent id for every retry from the same dialog.
         */
        public FightCloseLoader(UserFightRentActivity supportActivity, String id) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserFightRentActivity>(supportActivity);
            mID = id;
        }

        private UserFightRentActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second execute during a load throws IllegalAccessError. After a successful load it is
         * a no-op.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends the load once: it throws if no load is open, clears the dialog fields under the
         * lock so isAvailable turns false, and then dismisses the dialog if it is still on screen.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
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

        /**
         * Creating the dialog triggers the first request from onCreate. Retry and Cancel are wired
         * to the same dialog's buttons.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("关闭需求");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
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
            // With back and outside touches blocked, Cancel is the only way to abandon the request
            // from the UI.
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

        /**
         * Retry is hidden first, so this dialog cannot start a second request while one is
         * pending.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserFightRentActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                // Only the rent id is set before the close request is sent.
                FightCloseRentApi api = new FightCloseRentApi(this);
                api.setUnionRentId(mID);
                api.execute(this);
            }
        }

        /**
         * Becomes false as soon as notifyLoadEnd runs, because it checks mDialog.
         */
        @Override
        public boolean isAvailable() {
            UserFightRentActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse,
                                 Exception exception, SARespFrom from) {
            // A network error leaves the dialog open with retry. Any other result toasts, reloads
            // on success, and closes the dialog.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserFightRentActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (apiResponse == null || !apiResponse.isOk() || apiResponse.getEntity() == null) {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                        activity.loadData();
                    }
                    // Passes exception == null as the success flag, not the response status.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse,
                                     Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交数据...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse,
                                      ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            // Progress text changes only for percentages above zero.
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0)
                    textView.setText("正在提交数据..." + p + "%");
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Sends the exit request for a rent the user joined, carrying the reason text built in
     * dialogInitView. Dialog handling, retry after network errors and the load-state rules match
     * the other two loaders. Only the request fields and the toast texts differ.
     */
    private static class ExitFightLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {


        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private WeakReference<UserFightRentActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;

        /**
         * Reason string from the exit dialog. By the time this loader is created it is non-empty
         * and ends with ';'.
         */
        private String mMsg;
        private String mID;

        public ExitFightLoader(UserFightRentActivity supportActivity, String msg, String id) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserFightRentActivity>(supportActivity);
            mMsg = msg;
            mID = id;
        }

        private UserFightRentActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Overlapping execute calls throw IllegalAccessError. A call after a successful load does
         * nothing.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Throws if no load is open. Otherwise it records the outcome, clears the dialog fields so
         * callbacks stop, and dismisses the dialog.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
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

        /**
         * The first request goes out from the dialog's onCreate. Retry re-sends with the same id
         * and reason.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("退出拼租");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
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
                    // Cancel ends the load as failed, so a later execute on this instance would
                    // start a new dialog.
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Retry stays hidden until a network error brings it back.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserFightRentActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                FightParentClearApi api = new FightParentClearApi(this);
                // The same login user id is set both as the user id and as QtUserId, together with
                // the rent id and the reason.
                api.setUserId(user.userId);
                api.setQtUserId(user.userId);
                api.setUnionRentId(mID);
                api.setReason(mMsg);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserFightRentActivity activity = mActivityRef.get();
            // False after notifyLoadEnd, or once the activity is gone or no longer available.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse,
                                 Exception exception, SARespFrom from) {
            // A network error keeps the dialog for retry. Otherwise the cancel-result toast is
            // shown, a successful exit reloads the list, and the load is closed.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserFightRentActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (apiResponse == null || !apiResponse.isOk() || apiResponse.getEntity() == null) {
                        Toast.makeText(activity, "取消失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "取消成功！", Toast.LENGTH_SHORT).show();
                        activity.loadData();
                    }
                    // Success here means only that no exception occurred.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse,
                                     Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交数据...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse,
                                      ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            // Only a positive percentage is shown.
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0)
                    textView.setText("正在提交数据..." + p + "%");
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Fetches one page of the user's rent listings and forwards every callback to an
     * OnHouseListLoadListener, together with the page size and number the page was loaded for.
     * Each instance loads once, and only the most recently constructed instance stays available.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<FightUser>>
            implements Available {

        // 最近一次创建的加载标签，较早的加载器据此失效
        private static Object mLoadTag;
        // 当前加载器自己的标签
        private final Object mLoadTagPrivate;
        /**
         * Set only after the login check passes, so a call that stopped at the login check may be
         * repeated on the same instance.
         */
        private boolean mHasExecute;

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserFightRentActivity> mActivityRef;
        /**
         * Both are -1 until load runs. The listener receives them unchanged with every callback.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Constructing a loader takes over the shared tag, so every loader created earlier becomes
         * unavailable, even one that has not finished.
         */
        public ListContentLoader(OnHouseListLoadListener listener,
                                 UserFightRentActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<UserFightRentActivity>(activity);
        }

        /**
         * Example: loaders A and then B are created. mLoadTag now holds B's tag, so A returns
         * false here, while B returns true as long as the activity and the listener are alive.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                UserFightRentActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()
                        && mListenerRef.get() != null)
                    available = true;
            }
            return available;
        }

        /**
         * A second call after a started load throws IllegalAccessError. Without a valid login it
         * toasts and returns without calling the listener, so the list keeps whatever loading
         * status the caller set.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError(
                        "ListContentLoader 已经执行过");
            }
            MainData data = (MainData) MainData.getInstance();
            User user = data.getUserData().getLoginUser(true);
            if (user == null || EmptyUtil.isEmpty(user.userId)) {
                ToastUtil.showShort("登录无效，请重新登录");
                return;
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            // 3125：我发布的拼租，3126：我参与的拼租
            int commid = 3125;
            // The tab is read when the request starts, not when the loader was constructed.
            if (mActivityRef.get().mRadio2.isChecked()) {
                commid = 3126;
            }

            FightUserApi api = new FightUserApi(this, commid);
            api.setUserId(user.userId);
            // start carries the page number as a string and rows carries the page size. For
            // example, page 2 with size 10 sends start "2" and rows "10".
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.execute(this);
        }

        /**
         * Each callback reaches the listener only while it is still reachable. Because it is held
         * weakly, a dropped listener silently ends the chain.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<FightUser>> apiResponse,
                                     Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo,
                        apiResponse, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<FightUser>> apiResponse,
                                      ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo,
                        apiResponse, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<FightUser>> apiResponse,
                                 Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse,
                        exception, from);
            }
        }

        /**
         * Implemented by SearchOptions. Every method receives the page size and number the loader
         * was given, so a response can be matched to the page it was requested for.
         */
        public interface OnHouseListLoadListener {

            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                        ApiResponse<List<FightUser>> apiResponse, Exception exception,
                                        SARespFrom from);

            void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                            ApiResponse<List<FightUser>> apiResponse, Exception exception,
                                            SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                             ApiResponse<List<FightUser>> apiResponse,
                                             ProgressInfo progressInfo, Exception exception, SARespFrom from);
        }
    }

    /**
     * Owns the list for one load sequence. It connects pull-to-refresh and load-more to
     * SearchOptions, which requests pages through ListContentLoader, and onApiEnd applies each
     * result to DataAdapter, the swipe adapter's has-more flag and the LoadingLayout. The activity
     * creates a new instance on every reload, replacing the previous adapters and listeners.
     */
    private class UserFightLoadData implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener, MainHouseListUtil.UpdateAdapter {

        private UserFightRentActivity context;
        private MainData mData = (MainData) MainData.getInstance();
        private final LoadingLayout mLoadingLayout;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        /**
         * Set on the ListView directly and also wrapped by mSwipeAdapter. The wrapper holds the
         * load-more listener and the has-more and more-loading flags.
         */
        public DataAdapter mAdapter;
        private SearchOptions mSearchOptions;

        public UserFightLoadData(UserFightRentActivity context) {
            this.context = context;
            mLoadingLayout = (LoadingLayout) context
                    .findViewById(R.id.loading_layout);
            // Retry reloads the page last requested, not necessarily page 1.
            mLoadingLayout
                    .setRetryListener(new LoadingLayout.OnRetryListener() {
                        @Override
                        public void retry() {
                            mSearchOptions.loadData();
                        }
                    });
            mAnimRefreshShow = AnimationUtils.loadAnimation(context,
                    R.anim.slide_from_up_self100);
            mAnimRefreshShow
                    .setAnimationListener(new Animation.AnimationListener() {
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(context,
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide
                    .setAnimationListener(new Animation.AnimationListener() {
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

            // Replaces the refresh listener on the shared SwipeRefreshLayout, so only the newest
            // helper answers pull-to-refresh.
            context.mSwipeRefresh.setOnRefreshListener(this);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(context, mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            context.mListView.setAdapter(mAdapter);

            mSearchOptions = new SearchOptions();
            // The initial request, for page 1.
            mSearchOptions.loadData();
        }

        // 设置是否还有下一页
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Handles every page result. It stops the refresh and load-more spinners, decides whether
         * more pages exist, then replaces or appends rows and sets the loading status.
         */
        public void onApiEnd(int pageSize, int pageNo,
                             ApiResponse<List<FightUser>> apiResponse, Exception exception,
                             SARespFrom from) {
            List<FightUser> resultData = null;
            context.mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            // A missing response or entity leaves resultData null, and the result is then handled
            // as a failure.
            if (apiResponse != null && apiResponse.getEntity() != null) {
                resultData = apiResponse.getEntity().result;
            }
            try {
                if (resultData != null) {// 加载成功
                    // A full page means more may follow: Integer.MAX_VALUE with page size 10 gives
                    // a page count of 214748365, which is always above the current page. A short
                    // page of 4 rows gives a count of 1, so from page 1 there is no next page. An
                    // empty page gives a count of 0.
                    if (resultData.size() == pageSize) {
                        // 有分页
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        // 没有分页
                        mSearchOptions.setTotalSize(resultData.size());
                    }

                    // Page 1 or lower replaces the list, and later pages append to it.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int size = resultData == null ? 0 : resultData.size();
                    if (size > 0) {
                        mAdapter.addAll(resultData);
                        mLoadingLayout
                                .setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else if (pageNo > 1) {// 后面加载的分页返回了没有数据
                        mLoadingLayout
                                .setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // An empty first page hides the whole list and shows the empty state,
                        // whose text SearchOptions.loadData set before the request.
                        context.mSwipeRefresh.setVisibility(View.GONE);//隐藏加载更多的整个控件
                        mLoadingLayout
                                .setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                } else {
                    // A failure on the first page empties the list. A failure on a later page
                    // keeps the loaded rows but still switches the layout to the failed state.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    mLoadingLayout
                            .setLoadingStatus(LoadingLayout.Status.loading_failed);
                }

            } catch (Exception e) {
                // Any exception thrown while applying the result is handled like a failed load for
                // that page.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout
                        .setLoadingStatus(LoadingLayout.Status.loading_failed);
                e.printStackTrace();
            }
        }

        /**
         * Delegates to loadNextPage, which toasts instead of loading when the page count is
         * unknown or has been reached.
         */
        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipHiding() {
        }

        /**
         * Pull-to-refresh forgets the page count and starts again from page 1.
         */
        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        @Override
        public void onDragCancelled() {
            // Called when a drag is cancelled, alongside the same hook onApiEnd calls.
            ensureRefreshTipHiding();
        }

        /**
         * Redraws the rows from the current data without loading anything.
         */
        @Override
        public void forceUpdate() {
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Paging state for the list, and the listener for its loaders. mPageNo is the page last
         * requested and mPageCount is the count derived from the last result (-1 when unknown).
         * The methods that change these are synchronized on this object.
         */
        private class SearchOptions implements
                ListContentLoader.OnHouseListLoadListener {
            private final int mPageSize = 10;
            private int mPageNo = 1;
            private int mPageCount = -1;

            /**
             * Rounds up: a total of 25 with page size 10 gives 3 pages, 20 gives 2, and 0 gives 0.
             * The count is compared with mPageNo, the page last requested, to set the swipe
             * adapter's has-more flag.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = totalSize / mPageSize + 1;
                }
                boolean hasMorePage = mPageCount > mPageNo;
                setHasMorePage(hasMorePage);
            }

            /**
             * Forgetting the count first means load-more is refused until page 1's result arrives.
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
             * Refuses when mPageCount is -1 or 0 (no result yet, or an empty one) or when the last
             * page has been reached. For example, a count of 3 while on page 3 gives the
             * all-loaded toast.
             */
            private synchronized void loadNextPage() {
                if (mPageCount <= 0 || mPageNo >= mPageCount) {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                            mPageCount, mPageNo, mPageSize);
                    Toast.makeText(context, "已加载完所有记录", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    loadPage(mPageNo + 1);
                }
            }

            /**
             * Without a login user, it reports a failed first page straight to onApiEnd and sends
             * no request. Otherwise page 1 is cleared before the request. The loading spinner
             * appears only while the adapter is empty, so appended pages keep the existing rows
             * visible.
             */
            private synchronized void loadData() {
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    // Passing page 1 makes onApiEnd clear the list and show the failed state.
                    onApiEnd(mPageSize, 1, null, null, SARespFrom.MEMORY);
                    return;
                }
                if (mPageNo <= 1) {
                    mAdapter.clear();
                }
                if (mAdapter.isEmpty()) {
                    mLoadingLayout.setEmptyInfo("暂无相关数据");
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }

                // A fresh loader for every request. Creating it makes every earlier loader
                // unavailable, so an older page's response is not delivered here after a newer
                // request has started.
                ListContentLoader loader = new ListContentLoader(this, context);
                loader.load(mPageSize, mPageNo, user.userId);
            }

            /**
             * The loading and progress callbacks only log; the list reacts only to the end
             * callback.
             */
            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                                   ApiResponse<List<FightUser>> apiResponse, Exception exception,
                                                   SARespFrom from) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s",
                        pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                    ApiResponse<List<FightUser>> apiResponse,
                                                    ProgressInfo progressInfo, Exception exception, SARespFrom from) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s",
                        pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            /**
             * Passes the loader's own page size and number on, so onApiEnd chooses replace or
             * append by the page the response was requested for.
             */
            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                               ApiResponse<List<FightUser>> apiResponse, Exception exception,
                                               SARespFrom from) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s",
                        pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
                onApiEnd(pageSize, pageNo, apiResponse, exception, from);
            }
        }

        /**
         * Binds FightUser rows. Rows are recycled, so initviewItem sets visibility, the enabled
         * state and the click listeners on every bind instead of relying on the inflated layout's
         * defaults.
         */
        private class DataAdapter extends ArrayAdapterSupport<FightUser> {
            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context,
                               SwipeAdapter<Adapter> swipeAdapter) {
                // Resource 0 is passed because every row view is inflated in getTypeHouseItemView.
                super(context, 0);
                mSwipeAdapter = swipeAdapter;
            }

            /**
             * The swipe adapter sees each getView call before the row is built. Its return value
             * is discarded, and the row comes from getTypeHouseItemView.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                return getTypeHouseItemView(position, convertView, parent);
            }

            /**
             * A new row inflates its views and caches them in a ViewHolder stored under the tag
             * key R.id.name. A recycled row reuses that holder.
             */
            public View getTypeHouseItemView(final int position, View convertView, ViewGroup parent) {
                final FightUser item = getItem(position);
                ViewHolder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_fight_rent_useritem_item, parent, false);
                    holder = new ViewHolder();

                    holder.iv_pic = (ImageView) findViewByID(convertView, R.id.iv_pic);
                    holder.iv_sex = (ImageView) findViewByID(convertView, R.id.iv_sex);
                    holder.name = (TextView) findViewByID(convertView, R.id.name);
                    holder.fight_date = (TextView) findViewByID(convertView, R.id.fight_date);
                    holder.fight_status = (TextView) findViewByID(convertView, R.id.fight_status);
                    holder.fight_title = (TextView) findViewByID(convertView, R.id.fight_title);
                    holder.fight_price = (TextView) findViewByID(convertView, R.id.fight_price);
                    holder.fight_num = (TextView) findViewByID(convertView, R.id.fight_num);
                    holder.fight_area = (TextView) findViewByID(convertView, R.id.fight_area);
                    holder.fight_sex = (TextView) findViewByID(convertView, R.id.fight_sex);
                    holder.fight_parent = (TextView) findViewByID(convertView, R.id.fight_parent);
                    holder.fight_query = (TextView) findViewByID(convertView, R.id.fight_query);

                    holder.bottom_view_1 = (LinearLayout) findViewByID(convertView, R.id.bottom_view_1);
                    holder.bottom_view_2 = (LinearLayout) findViewByID(convertView, R.id.bottom_view_2);
                    //我参与的拼租
                    holder.fight_cancel = (TextView) findViewByID(convertView, R.id.fight_cancel);
                    holder.fight_query_house = (TextView) findViewByID(convertView, R.id.fight_query_house);
                    holder.fight_why = (TextView) findViewByID(convertView, R.id.fight_why);
                    //我发布的拼租
                    holder.fight_edit = (TextView) findViewByID(convertView, R.id.fight_edit);
                    holder.fight_close = (TextView) findViewByID(convertView, R.id.fight_close);
                    holder.fight_other = (TextView) findViewByID(convertView, R.id.fight_other);
                    holder.fight_yanqi = (TextView) findViewByID(convertView, R.id.fight_yanqi);
                    holder.fight_house = (TextView) findViewByID(convertView, R.id.fight_house);

                    holder.top_view = findViewByID(convertView, R.id.top_view);
                    convertView.setTag(R.id.name, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.name);
                }
                initviewItem(item, holder);
                return convertView;
            }

            /**
             * Fills one row and picks its status text and action buttons from three inputs: the
             * checked tab, item.isFull, and, for rows that are not full, the expiry date or
             * auditType.
             */
            private void initviewItem(final FightUser item, final ViewHolder holder) {

                // The placeholder is set first, so a recycled row does not keep the previous
                // user's picture while the new one loads.
                holder.iv_pic.setImageResource(R.drawable.user_logo);
                // The corner radius is half of 76dp in pixels, in both directions. For example,
                // 76dp is 228px at density 3, which gives 114.
                int rx = DimenUtil.dp2px(76.0f) / 2;
                int ry = rx;
                ImageLoader.display(item.headUrl, holder.iv_pic, -1, -1, rx, ry, null, new HeadViewDisplayer(UserFightRentActivity.this), null);

                // Tapping the header opens PersonHomePageActivity with the row's user id and rent
                // id.
                holder.top_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonHomePageActivity.open(UserFightLoadData.this.context, item.userId, item.id, true);
                    }
                });

                // The joined tab shows bottom_view_1 with the exit, reason and matched-houses
                // actions. The published tab shows bottom_view_2 with the close, partner
                // selection, matched houses and extend actions.
                if (mRadio2.isChecked()) {
                    holder.bottom_view_1.setVisibility(View.VISIBLE);
                    holder.bottom_view_2.setVisibility(View.GONE);

                    holder.fight_why.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWhyDialog(item.reason);
                        }
                    });
                    holder.fight_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(item.id);
                        }
                    });
                    holder.fight_query_house.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A matchHouseNum of 0 shows a toast instead of a screen. Otherwise
                            // the demand id is passed to RecommendedRecordsActivity.
                            if (item.matchHouseNum == 0) {
                                ToastUtil.showShort("未匹配房源");
                            } else {
                                Intent intent = new Intent(UserFightRentActivity.this, RecommendedRecordsActivity.class);
                                intent.putExtra("extra_buy_service_demand_id", item.demandId);
                                UserFightRentActivity.this.startActivity(intent);
                            }
                        }
                    });
                } else {
                    holder.bottom_view_1.setVisibility(View.GONE);
                    holder.bottom_view_2.setVisibility(View.VISIBLE);

                    holder.fight_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeFightDialog(item.id);
                        }
                    });
                    holder.fight_other.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses startActivityForResult with REQUEST_PARENT, so a RESULT_OK from
                            // the partner screen reloads the list. The rent id, the people count
                            // and the rent type are passed along.
                            Intent intent = new Intent(UserFightRentActivity.this, UserFightSelParentActivity.class);
                            intent.putExtra("periodId", item.id);
                            intent.putExtra("maxCount", item.peoples);
                            intent.putExtra("uninType", item.unionUserType);
                            UserFightRentActivity.this.startActivityForResult(intent, REQUEST_PARENT);
                        }
                    });
                    holder.fight_house.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.matchHouseNum == 0) {
                                ToastUtil.showShort("未匹配房源");
                            } else {
                                Intent intent = new Intent(UserFightRentActivity.this, RecommendedRecordsActivity.class);
                                intent.putExtra("extra_buy_service_demand_id", item.demandId);
                                UserFightRentActivity.this.startActivity(intent);
                            }
                        }
                    });
                    holder.fight_yanqi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new loader is created per click, so every tap opens its own
                            // progress dialog and request.
                            new YanQiOnMonthLoader(UserFightRentActivity.this, item.id).execute();
                        }
                    });
                }

                // 1-男.2-女
                holder.name.setText(item.userName);
                // Any value other than "1", including null, shows the girl icon.
                if ("1".equals(item.sex)) {
                    holder.iv_sex.setImageResource(R.drawable.ic_user_boy);
                } else {
                    holder.iv_sex.setImageResource(R.drawable.ic_user_girl);
                }
                //上架日期
                holder.fight_date.setText(DateUtil.getYyyyMmDdHm(new Date(Long.parseLong(item.createTime))).replace(".", "-"));

                // 拼租类型1：有房   2：无房
                String onhouse;
                // Type "1" shows the community, the room count and the current male and female
                // members. Any other value shows the total rent, the people count and the two area
                // names.
                if ("1".equals(item.unionUserType)) {
                    onhouse = "【有房】";
                    holder.fight_title.setText(onhouse + item.title);
                    holder.fight_price.setText("房源小区：" + item.village);
                    holder.fight_num.setText("出租房间："  + item.roomNum + "间房");
                    holder.fight_area.setText("已拼租客："  + item.manNum + "男" + item.woManNum + "女");
                } else {
                    onhouse = "【无房】";
                    holder.fight_title.setText(onhouse + item.title);
                    holder.fight_price.setText("租金总额："  + item.rentMoney + "元");// 租金
                    holder.fight_num.setText("拼租人数："  + item.peoples + "人");// 拼租人数
                    holder.fight_area.setText("拼租区域："  + item.addressName1 + "-" + item.addressName2);// 拼租区域
                }

                // Any value other than "1" or "2" shows the no-requirement text.
                String unionSex = "不限";
                if ("1".equals(item.unionSex)) {
                    unionSex = "男";
                } else if ("2".equals(item.unionSex)) {
                    unionSex = "女";
                }
                holder.fight_sex.setText("性别要求：" + unionSex);

                // Reset on every bind, because only the failed branch disables this button and a
                // recycled row may come from such a row.
                holder.fight_other.setEnabled(true);
                // Cleared for full, expired and failed published rows. Only a published rent that
                // is still in progress keeps it true.
                boolean tichuShow = true;// =true可踢出，=false不可踢出
                // On a full row, the joined tab shows success and keeps matched houses only for
                // type "2". The published tab shows the full status, hides extend and partner
                // selection, and keeps matched houses only for type "2".
                if (item.isFull) { // 满员状态
                    if (mRadio2.isChecked()) {// 我参与的

                        holder.fight_status.setText("拼租成功");

                        holder.fight_cancel.setVisibility(View.GONE);
                        holder.fight_why.setVisibility(View.GONE);
                        if ("2".equals(item.unionUserType)) {
                            holder.fight_query_house.setVisibility(View.VISIBLE);
                        } else {
                            holder.fight_query_house.setVisibility(View.GONE);
                        }
                    } else {
                        holder.fight_status.setText("拼租人数已满");

                        holder.fight_yanqi.setVisibility(View.GONE);
                        if ("2".equals(item.unionUserType)) {
                            holder.fight_house.setVisibility(View.VISIBLE);
                        } else {
                            holder.fight_house.setVisibility(View.GONE);
                        }
                        holder.fight_other.setVisibility(View.GONE);
                        tichuShow = false;
                    }
                } else {// 不满员
                    if (mRadio1.isChecked()) {// 我发布的

                        // 状态判断：到期日早于当前日期时为到期
                        if (DateUtil.CompareDate(DateUtil.format(new Date(Long.parseLong(item.expirationTime))) + " 00:00:00",
                                DateUtil.format(new Date(Long.parseLong(item.currentTime))) + " 00:00:00") == -1) {
                            holder.fight_status.setText("拼租到期");
                            holder.fight_yanqi.setVisibility(View.VISIBLE);
                            holder.fight_house.setVisibility(View.GONE);
                            holder.fight_other.setVisibility(View.GONE);
                            tichuShow = false;
                        } else {
                            // auditType为0表示失败
                            if ("0".equals(item.auditType)) {
                                // Failed: partner selection stays visible but is disabled.
                                holder.fight_status.setText("拼租失败");
                                holder.fight_yanqi.setVisibility(View.GONE);
                                holder.fight_house.setVisibility(View.GONE);
                                holder.fight_other.setVisibility(View.VISIBLE);
                                holder.fight_other.setEnabled(false);
                                tichuShow = false;
                            } else {
                                // In progress: partner selection is visible and enabled, and
                                // extend and matched houses are hidden.
                                holder.fight_status.setText("拼租中");
                                holder.fight_yanqi.setVisibility(View.GONE);
                                holder.fight_house.setVisibility(View.GONE);
                                holder.fight_other.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {// 我参与的
                        // auditType "1" or "2" counts as accepted and allows exit. Any other
                        // value, including null, counts as rejected and shows the reason button
                        // instead.
                        if ("1".equals(item.auditType)
                                || "2".equals(item.auditType)) {
                            holder.fight_status.setText("申请成功");
                            holder.fight_cancel.setVisibility(View.VISIBLE);
                            holder.fight_query_house.setVisibility(View.GONE);
                            holder.fight_why.setVisibility(View.GONE);
                        } else {
                            holder.fight_status.setText("申请失败");
                            holder.fight_cancel.setVisibility(View.GONE);
                            holder.fight_query_house.setVisibility(View.GONE);
                            holder.fight_why.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Copied into a final local so the click listener can capture it.
                final boolean mTichuShow = tichuShow;
                holder.fight_query.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // type is 1 on the joined tab, or whenever kicking is not allowed, and 0
                        // otherwise. For example, a published row that is not full, not expired
                        // and has auditType "1" sends 0.
                        int type = 0;
                        if (mRadio2.isChecked() || !mTichuShow) {
                            type = 1;
                        }
                        Intent intent = new Intent(UserFightRentActivity.this,
                                UserFightParentActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("periodId", item.id);
                        UserFightRentActivity.this.startActivity(intent);
                    }
                });
                // The apply count is shown in full-width brackets after the label.
                holder.fight_parent.setText("申请拼租伙伴" + "（" + item.applyNum + "）");// 申请人数

            }

            /**
             * Caches one row's views. Each row holds one instance, stored under the R.id.name tag.
             */
            class ViewHolder {

                ImageView iv_pic;
                ImageView iv_sex;
                TextView name;
                TextView fight_date;
                TextView fight_status;
                TextView fight_title;
                TextView fight_price;
                TextView fight_num;
                TextView fight_area;
                TextView fight_sex;
                TextView fight_parent;
                TextView fight_query;

                LinearLayout bottom_view_1;
                LinearLayout bottom_view_2;
                //我参与的拼租
                TextView fight_cancel;
                TextView fight_query_house;
                TextView fight_why;
                //我发布的拼租
                TextView fight_edit;
                TextView fight_close;
                TextView fight_other;
                TextView fight_yanqi;
                TextView fight_house;
                View top_view;
            }

        }

        /**
         * Sets the loaded avatar only if the activity is still reachable and a bitmap arrived.
         * Otherwise the placeholder set in initviewItem stays.
         */
        private class HeadViewDisplayer extends Displayer<ImageView> {

            private WeakReference<UserFightRentActivity> mActivityRef;

            public HeadViewDisplayer(UserFightRentActivity activity) {
                mActivityRef = new WeakReference<UserFightRentActivity>(activity);
                setFlagShow(4);
            }

            /**
             * Returns null once the activity has been collected, which onShowEnd treats as "skip".
             */
            private UserFightRentActivity getUserInfoActivity() {
                return mActivityRef.get();
            }

            @Override
            protected void onShowEnd(ImageView imageView, Bitmap resultBitmap,
                                     Exception exception, From from) {
                UserFightRentActivity activity = getUserInfoActivity();
                if (activity == null || resultBitmap == null) {
                    return;
                }
                imageView.setImageBitmap(resultBitmap);
            }
        }
    }
}
