/*
 * Complaint form for a house. The user picks a type from four radio buttons, writes 10 to 100
 * characters and submits. The title and house id arrive as intent extras set by open. Submission
 * goes through the nested FightRentPublishCommentLoader. The loader shows a progress dialog that
 * cannot be dismissed, and the dialog's onCreate sends OneMoneyHouseFanKuiApi with the user id,
 * house id, text and type. Callbacks update the dialog text, offer a retry on network errors and
 * finish the activity when the response carries an entity. The loader holds the activity weakly
 * and uses synchronized flags so that one instance runs at most one load at a time.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyHouseFanKuiApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.radiobutton.ValueRadioButton;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 一元选房投诉
 */
public class UserOneMoneyTouSuActivity extends SupportActivity implements View.OnClickListener {

    /**
     * Extra keys written by open and read back in onCreateSupport; both sides must use these same
     * constants.
     */
    private static String TITLE_KEY = "title";
    private static String HOUSEID = "houseId";
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    private ValueRadioButton mR_1;
    private ValueRadioButton mR_2;
    private ValueRadioButton mR_3;
    private ValueRadioButton mR_4;
    private EditText mCommentEdit;
    private TextView mMaxLengthText;
    /**
     * Limit for the live counter. The counter appears within the last 10 characters (from 90 up)
     * and turns negative past the limit.
     */
    private int mMaxLength = 100;

    private String mTitle;
    private String mHouseId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mTitle = getIntent().getStringExtra(TITLE_KEY);
        mHouseId = getIntent().getStringExtra(HOUSEID);
        setContentView(R.layout.one_money_tousu);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("投诉");
        mR_1 = (ValueRadioButton) findViewByID(R.id.r_1);
        mR_1.setOnClickListener(this);
        mR_4 = (ValueRadioButton) findViewByID(R.id.r_4);
        mR_4.setOnClickListener(this);
        mR_2 = (ValueRadioButton) findViewByID(R.id.r_2);
        mR_2.setOnClickListener(this);
        mR_3 = (ValueRadioButton) findViewByID(R.id.r_3);
        mR_3.setOnClickListener(this);
        mMaxLengthText = (TextView) findViewByID(R.id.maxLength);
        mCommentEdit = (EditText) findViewByID(R.id.commentEdit);
        //添加输入限制
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed text, the same measure the submit check uses, so leading and
                // trailing spaces never count toward the limit.
                int length = mCommentEdit.getText().toString().trim().length();
                // Examples: 89 characters hides the counter; 95 shows 5 in grey; 103 shows -3 in
                // the second colour.
                if (length < (mMaxLength - 10)) {
                    mMaxLengthText.setVisibility(View.GONE);
                } else if (length >= (mMaxLength - 10) && length <= mMaxLength) {
                    mMaxLengthText.setVisibility(View.VISIBLE); //显示数字标识
                    mMaxLengthText.setText((mMaxLength - length) + ""); //设置剩余输入字数
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.color666666)); // 输入字数变化.
                } else if (length > mMaxLength) {
                    mMaxLengthText.setVisibility(View.VISIBLE); //显示数字标识
                    mMaxLengthText.setText((mMaxLength - length) + ""); //设置剩余输入字数
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.colorFB8580)); // 输入字数变化.
                }
            }
        });
        initView();
    }

    /**
     * Checks the buttons in the order r_1, r_2, r_4, then falls back to r_3's value even when no
     * button is checked. The value is turned into a string by concatenation.
     */
    private String getTouSuType() {
        String type;
        if (mR_1.isChecked()) {
            type = "" + mR_1.getValue();
        } else if (mR_2.isChecked()) {
            type = "" + mR_2.getValue();
        } else if (mR_4.isChecked()) {
            type = "" + mR_4.getValue();
        } else {
            type = "" + mR_3.getValue();
        }
        return type;
    }

    private void initView() {
        findViewByID(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed here as in the counter. The literal 100 matches mMaxLength, so the
                // counter and this check agree.
                String comment = mCommentEdit.getText().toString().trim();
                if (EmptyUtil.isEmpty(comment)) {
                    ToastUtil.showShort("请填写投诉内容");
                } else if (comment.length() < 10) {
                    ToastUtil.showShort("投诉内容不能少于10个字符");
                } else if (comment.length() > 100) {
                    ToastUtil.showShort("投诉内容不能超过100个字符");
                } else {
                    // The request is sent only when EmptyUtil does not report the returned user as
                    // empty; otherwise the click ends without feedback from this code.
                    final User user = mData.getUserData().getLoginUser(true);
                    if (!EmptyUtil.isEmpty(user)) {
                        // 投诉请求
                        new FightRentPublishCommentLoader(UserOneMoneyTouSuActivity.this, comment).execute();
                    }
                }

            }
        });

        findViewByID(R.id.supportBarRight).setVisibility(View.GONE);

        ((TextView) findViewByID(R.id.one_money_name)).setText(mTitle);
        TextView servicenum = (TextView) findViewByID(R.id.service_num);
        servicenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Strips hyphens from the service-number resource before passing it to the call
                // helper along with a confirmation prompt.
                final String num = getResources().getString(R.string.user_one_money_service_num).replace("-", "");
                CallPhoneUtil.callPhone(UserOneMoneyTouSuActivity.this, "是否立即联系示例公司?", num);
            }
        });
        servicenum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }


    public static void open(Context context, String pName, String houseId) {
        Intent intent = new Intent(context, UserOneMoneyTouSuActivity.class);
        intent.putExtra(TITLE_KEY, pName);
        intent.putExtra(HOUSEID, houseId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        // Keeps the four buttons mutually exclusive by hand: each case checks one and unchecks the
        // other three.
        switch (v.getId()) {
            case R.id.r_1:
                mR_1.setChecked(true);
                mR_2.setChecked(false);
                mR_4.setChecked(false);
                mR_3.setChecked(false);
                break;
            case R.id.r_2:
                mR_1.setChecked(false);
                mR_2.setChecked(true);
                mR_4.setChecked(false);
                mR_3.setChecked(false);
                break;
            case R.id.r_4:
                mR_1.setChecked(false);
                mR_2.setChecked(false);
                mR_4.setChecked(true);
                mR_3.setChecked(false);
                break;
            case R.id.r_3:
                mR_1.setChecked(false);
                mR_2.setChecked(false);
                mR_4.setChecked(false);
                mR_3.setChecked(true);
                break;

        }
    }

    /**
     * Runs one complaint submission. State moves from idle to loading when execute is called, and
     * back to idle with a success flag when notifyLoadEnd is called; the dialog fields are valid
     * only while loading.
     */
    private static class FightRentPublishCommentLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * A weak reference, so a pending request does not keep a finished activity in memory;
         * every use must handle a null result.
         */
        private WeakReference<UserOneMoneyTouSuActivity> mMainFragmentRef;

        private String mCommentContent;

        public FightRentPublishCommentLoader(UserOneMoneyTouSuActivity fragment, String commentContent) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<UserOneMoneyTouSuActivity>(fragment);
            mCommentContent = commentContent;
        }

        private UserOneMoneyTouSuActivity getPublishCommentActivity() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * Throws if a load is already in flight, returns silently if an earlier load on this
         * instance succeeded, and otherwise marks loading and opens the dialog. The check and the
         * flag update share one lock so two callers cannot both start.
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
         * Must be called exactly once per load, because a second call finds mIsLoading false and
         * throws. It records success for later execute calls and clears the dialog references
         * under the lock, then dismisses the dialog outside it.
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

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private void load() {
            // The request is started from the dialog's onCreate, so it begins only once the dialog
            // views exist, and the weak text and retry references are set before any callback can
            // use them.
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在提交");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    FightRentPublishCommentLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    FightRentPublishCommentLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry resends the same request with the type that is checked at the
                            // time of the retry, because getTouSuType is read again in
                            // startAssestApi.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back presses and outside touches are blocked, so the cancel button is the only path
            // to cancel(). That call fires the listener below and ends the load as failed.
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
            // Hides retry while a request is in flight; onShowEnd shows it again only on a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserOneMoneyTouSuActivity activity = getPublishCommentActivity();
            // If the activity is gone, nothing is sent and the dialog stays as it is.
            if (activity != null) {
                OneMoneyHouseFanKuiApi houseAssesstFightRentApi = new OneMoneyHouseFanKuiApi(this);
                houseAssesstFightRentApi.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                houseAssesstFightRentApi.setHouseId(activity.mHouseId);
                houseAssesstFightRentApi.setContent(mCommentContent);
                houseAssesstFightRentApi.setType(activity.getTouSuType());
                houseAssesstFightRentApi.execute(this);
            }
        }

        /**
         * Returns false once notifyLoadEnd clears mDialog, or when the activity is collected or
         * reports itself unavailable.
         */
        @Override
        public boolean isAvailable() {
            UserOneMoneyTouSuActivity fragment = mMainFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }


        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open and the load stays marked in progress, so
            // the user can retry or cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserOneMoneyTouSuActivity activity = getPublishCommentActivity();
                if (activity != null) {

                    // A response counts as accepted only when it carries an entity; a null
                    // response or a null entity shows the failure toast and keeps the screen open.
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            Toast.makeText(activity, "投诉成功！", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {

                            Toast.makeText(activity, "投诉失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "投诉失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The flag records only whether there was no exception, so it is separate from
                    // the entity check above. A true value makes later execute calls on this
                    // loader return without loading.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only positive percentages are appended, so at 0 the plain loading text set in
                // onShowLoading stays.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

    }
}
