/*
 * An activity where a user applies to join a shared rental by entering a rent budget, a number of
 * occupants and a comment, then submits them through JoinTogethorApi. The submit button runs
 * getData, which checks each field in order, shows a toast for the first problem and returns null,
 * or otherwise fills a PersonalInformation. With valid data the activity starts a nested OnLoader,
 * which shows a modal dialog, sends the request when the dialog is created, offers a retry after
 * network errors, and finishes the activity on status 0. OnLoader holds the activity only through
 * a weak reference and keeps its loading state under its own lock.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.JoinTogethorApi;
import com.quavozo.app.api.impl.entity.PersonalInformation;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class JoinTogethorRent extends SupportActivity {

    /**
     * The shared app data singleton; init reads the logged-in user from it, and that user's userId
     * is later sent with the request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ImageView mSupportBarBack;
    private TextView mSupportBarInfo;
    /**
     * Created once in init and refilled by getData on every valid submit, so each OnLoader
     * receives this same instance.
     */
    private PersonalInformation pInfo;
    private EditText mMoney;
    private EditText mPepleCount;
    private EditText mCommentEdit;
    /**
     * Both ids come from the intent extras written by open and are passed through OnLoader to the
     * API as the rent info id and the user type.
     */
    private String unionrentinfo;
    private String union;
    private User mUser;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.join_rent_house);
        // init has to run before the next line, because mSupportBarInfo is only looked up inside
        // init.
        init();
        mSupportBarInfo.setText("提交");
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("申请合租");
        unionrentinfo = getIntent().getStringExtra("extra_fight_rent_unionrentinfo_id");
        union = getIntent().getStringExtra("extra_union_user_type");
        mSupportBarBack = (ImageView) findViewByID(R.id.supportBarBack);
        mSupportBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSupportBarInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check returns null, so nothing is sent. Each valid tap creates a new
                // OnLoader, so the guards in its execute only act within a single loader.
                if (!EmptyUtil.isEmpty(getData())) {
                    new OnLoader(JoinTogethorRent.this, pInfo, unionrentinfo, union).execute();
                }
            }
        });
    }

    private void toastUtil(String info) {
        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
    }

    public void init() {
        mSupportBarInfo = (TextView) findViewByID(R.id.supportBarInfo);
        mUser = mData.getUserData().getLoginUser(false);
        mMoney = (EditText) findViewByID(R.id.money);
        mPepleCount = (EditText) findViewByID(R.id.pepleCount);
        mCommentEdit = (EditText) findViewByID(R.id.commentEdit);
        pInfo = new PersonalInformation();
    }

    /**
     * Checks run in a fixed order: budget present, budget 1..99999, occupants present, occupants
     * 1..9, comment present. Only the first failure is reported.
     */
    public PersonalInformation getData() {
        if (EmptyUtil.isEmpty(mMoney.getText().toString())) {
            toastUtil("请输入租金预算");
        } else {
            long result = 0;
            try {
                // If the text does not parse as a long, such as "12.5" or "abc", result stays 0
                // and the range check below reports it.
                result = Long.parseLong(mMoney.getText().toString());
            } catch (Exception e) {
            }
            if (result <= 0 || result > 99999) {
                toastUtil("请输入正确的租金预算，范围1~99999之间");
            } else {
                if (EmptyUtil.isEmpty(mPepleCount.getText().toString())) {
                    toastUtil("请输入入住人数");
                } else {
                    long pnum = 0;
                    try {
                        // As with the budget, text that does not parse leaves pnum at 0, which is
                        // out of range.
                        pnum = Long.parseLong(mPepleCount.getText().toString());
                    } catch (Exception e) {
                    }
                    if (pnum > 9 || pnum <= 0) {
                        toastUtil("请输入正确的入住人数，范围1~9之间");
                    } else {
                        if (EmptyUtil.isEmpty(mCommentEdit.getText().toString())) {
                            toastUtil("请输入一些要求");
                        } else {
                            // The text already parsed as an in-range long, so these parses
                            // succeed. For example "1500" and "2" give RentMoney 1500.0 and
                            // PepleNumber 2.
                            pInfo.RentMoney = Double.parseDouble(mMoney.getText().toString());
                            pInfo.PepleNumber = Integer.parseInt(mPepleCount.getText().toString());
                            pInfo.comment = mCommentEdit.getText().toString();
                            return pInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Entry point. The two strings become the extras that onCreateSupport reads back as
     * unionrentinfo and union.
     */
    public static void open(Context context, String union_rentinfoId, String unionUserType) {
        Intent intent = new Intent(context, JoinTogethorRent.class);
        intent.putExtra("extra_fight_rent_unionrentinfo_id", union_rentinfoId);
        intent.putExtra("extra_union_user_type", unionUserType);
        context.startActivity(intent);
    }

    /**
     * Runs one submission. It serves as both the API callback and its Available check, owns the
     * progress dialog, and records whether a load is running or has succeeded.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        /**
         * A weak reference lets the activity be collected while a request is pending; every use
         * checks for null or goes through isAvailable.
         */
        private WeakReference<JoinTogethorRent> mActivityRef;
        private final PersonalInformation mInfo;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * Both flags are read and written only inside synchronized(this), in execute and
         * notifyLoadEnd.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String rentId;
        private String type;

        public OnLoader(JoinTogethorRent supportActivity, PersonalInformation mPersonInfo, String rentId, String type) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mInfo = mPersonInfo;
            this.rentId = rentId;
            this.type = type;
        }

        private JoinTogethorRent getJoinTogethorRent() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling it again while a load is running throws IllegalAccessError. After a successful
         * load it does nothing. After a failed or cancelled load it starts over.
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
         * Must be called while a load is running, otherwise it throws. It clears the dialog
         * references under the lock, which makes isAvailable return false from then on, and
         * dismisses the dialog outside the lock.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dlg;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dlg = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }

        /**
         * The dialog is built around the activity from the weak reference and wires its Cancel and
         * Retry buttons in onCreate.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAssestApi();
                        }
                    });
                    // The request is sent from the dialog's onCreate, so it starts when show()
                    // first creates the dialog rather than when load returns.
                    startAssestApi();
                }
            };
            // The back key and touches outside cannot close the dialog. Only the Cancel button
            // does, through cancel(), and that reaches notifyLoadEnd(false) through the listener
            // below.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // The retry button is hidden while a request is in flight and shown again only by the
            // network-error branch of onShowEnd.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            JoinTogethorRent activity = getJoinTogethorRent();
            if (activity != null) {
                // Passing this as the Available ties the request to isAvailable, and passing it to
                // execute makes it the UI callback.
                JoinTogethorApi mJoinTogethorRentApi = new JoinTogethorApi(this);
                mJoinTogethorRentApi.setUserId(activity.mUser.userId);
                mJoinTogethorRentApi.setPersonInfo(mInfo);
                mJoinTogethorRentApi.setUnionRentInfoId(rentId);
                mJoinTogethorRentApi.setUnionUserType(type);
                mJoinTogethorRentApi.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            final JoinTogethorRent activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open and the load stays marked as running, so
            // Retry can call startAssestApi again without going through execute.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                JoinTogethorRent activity = getJoinTogethorRent();
                if (activity != null) {
                    // Status 0 closes the activity, -8 shows a toast saying the user cannot join
                    // this rental twice, and any other result shows a general failure toast.
                    if (response != null && response.getStatusCode() == 0) {
                        mActivityRef.get().finish();
                    } else if (response != null && response.getStatusCode() == -8) {
                        Toast.makeText(activity, "不可重复加入合租", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_SHORT).show();
                    }
                    // Runs only when the activity is still reachable. It ends the load and
                    // dismisses the dialog.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int v = progressInfo.getProgressPercentInt();
                // A progress value of 0 or less leaves the plain loading text from onShowLoading
                // in place.
                if (v > 0) {
                    textView.setText("正在执行操作..." + v + "%");
                }
            }
        }
    }

}
