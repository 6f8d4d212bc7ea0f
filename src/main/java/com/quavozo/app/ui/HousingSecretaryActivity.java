/*
 * Lets a logged-in landlord apply for the landlord helper service, and shows that service's
 * comments and praise count. The submit button sends the user to pick a house when the intent
 * brought no house id. Otherwise it runs OnlineLoader, which shows a modal dialog and calls
 * HousingSecretaryApi for the given house. Either path ends on HousingSecretarySuccessActivity
 * with this screen finished: through onActivityResult after the picker returns RESULT_OK, or from
 * OnlineLoader's onShowEnd on an ok response. SpecialCommentView is rebuilt on every resume, which
 * rewires the comment and praise controls and reloads the stored praise state.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HousingSecretaryApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class HousingSecretaryActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private View mSubmit;
    private MainData mData = (MainData) MainData.getInstance();
    private View mViewProtocol;
    private SpecialCommentView mSpecialCommentView;
    /**
     * Non-null whenever the caller passed this extra; any value, even an empty one, blocks the
     * submit action.
     */
    private String mIsPlatFlag;
    /**
     * Null or empty means no house is known yet, so submit goes through the picker screen.
     */
    private String mHouseId;
    private String mHouseTitle;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mIsPlatFlag = getIntent().getStringExtra("extra_is_plat_flag");
        mHouseId = getIntent().getStringExtra("house_id");
        mHouseTitle = getIntent().getStringExtra("house_title");
        setContentView(R.layout.activity_housing_secretary);
        mSubmit = findViewByID(R.id.submit);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("申请房东小帮手");
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null login user ends the click with nothing else done.
                User loginUser = mData.getUserData().getLoginUser(true);
                if (loginUser != null) {
                    if (null != mIsPlatFlag) {
                        Toast.makeText(HousingSecretaryActivity.this, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        startActivitys();
                    }
                }
            }

            private void startActivitys() {
                // With no house id the picker is started for a result, and its RESULT_OK reply is
                // handled in onActivityResult.
                if (EmptyUtil.isEmpty(mHouseId)) {
                    Intent intent = new Intent(HousingSecretaryActivity.this, HousingSecretarySelectActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    // Each click creates a new loader, so its loading guards cover only that one
                    // request sequence.
                    new OnlineLoader(HousingSecretaryActivity.this, mHouseTitle).execute();
                }
            }
        });

        mViewProtocol = findViewById(R.id.viewProtocol);
        mViewProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built in onResume rather than onCreate, so coming back from PublishCommentActivity
        // rewires the listeners and re-reads the praise state from preferences.
        mSpecialCommentView = new SpecialCommentView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; the picker is the only activity this screen starts for a
        // result.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, HousingSecretarySuccessActivity.class);
            intent.putExtra("house_title", mHouseTitle);
            startActivity(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the apply request behind a modal dialog. mIsLoading is true from execute until
     * notifyLoadEnd, and mIsLoadSuccess turns later execute calls into no-ops. load sets the
     * dialog and its weak view references, and notifyLoadEnd clears them together.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {

        private WeakReference<HousingSecretaryActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private String mHouseTitle;

        public OnlineLoader(HousingSecretaryActivity activity, String houseTitle) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<HousingSecretaryActivity>(activity);
            mHouseTitle = houseTitle;
        }

        private HousingSecretaryActivity getHousingSecretaryActivity() {
            return (mActivityRef == null) ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                // Calling execute again while a request is open throws; calling it after a success
                // simply returns.
                if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess) return;
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                // Calling this without a matching execute throws, so each load can end at most
                // once.
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                // The dialog is captured and the fields cleared under the lock, then dismissed
                // outside it. Once mDialog is null, isAvailable reports false.
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The dialog's onCreate fires the first API call, so the request starts when the
            // dialog is first shown, not when load returns.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    final TextView title= (TextView) findViewByID(R.id.title);
                    title.setText("开通房东小帮手服务");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // These are set here, before startAssestApi reads the retry button. The
                    // callbacks below reach the dialog views only through these weak references.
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
                            // Retry repeats the request within the same load, so mIsLoading stays
                            // true.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            // Back presses and outside taps cannot close the dialog, so the cancel button is the
            // way out. Its cancel() fires onCancel, which ends the load as failed.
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
            // The retry button stays hidden while a request runs and reappears only after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HousingSecretaryActivity activity = getHousingSecretaryActivity();
            if (activity != null) {
                HousingSecretaryApi api = new HousingSecretaryApi(this);
                User user = activity.mData.getUserData().getLoginUser(false);
                // The display name is realName, or userName when realName is empty. For example,
                // an empty realName with userName "abc" sends "abc".
                String nickname = user.realName;
                if (EmptyUtil.isEmpty(nickname)) {
                    nickname = user.userName;
                }
                api.setUserId(user.userId);
                api.setUserName(nickname);
                api.setMobile(user.mobile);
                api.setHouseId(activity.mHouseId);
                api.setCityId(activity.mData.getCitySelectedId());
                api.setCityName(activity.mData.getCitySelected());
                // This loader is the callback, so the onShow methods below receive the result.
                api.execute(this);
            }

        }

        @Override
        public boolean isAvailable() {
            HousingSecretaryActivity activity = mActivityRef.get();
            // False once the activity is gone or unavailable, or after notifyLoadEnd has cleared
            // mDialog.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the load open: the dialog stays up with the retry button
            // visible, and notifyLoadEnd is not called.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                HousingSecretaryActivity activity = getHousingSecretaryActivity();
                if (activity != null) {
                    // Status -3030 gets its own toast and ends the load as successful without
                    // opening the success screen.
                    if (response != null && response.getStatusCode() == -3030) {
                        Toast.makeText(activity, "此房源已开通房东小帮手服务", Toast.LENGTH_SHORT).show();
                        notifyLoadEnd(true);
                    }else {
                        if (response != null && response.isOk()) {
                            Intent intent = new Intent(activity, HousingSecretarySuccessActivity.class);
                            intent.putExtra("house_title", mHouseTitle);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "开通服务失败", Toast.LENGTH_SHORT).show();
                        }
                        // The recorded outcome depends only on whether an exception occurred. For
                        // example, a non-ok response with no exception is stored as success, so a
                        // later execute on this loader returns at once.
                        notifyLoadEnd(e == null);
                    }

                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // Only positive percentages are shown, so 0% keeps the plain working text.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + "%");
                }
            }
        }
    }

    /**
     * Binds the comment section and the praise button. It is created from onResume, after
     * setContentView, so the view lookups find the layout.
     */
    private class SpecialCommentView implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {

        private TextView mNiceNumBtn;
        private View mConmmentView;
        private View mCommentBtn;

        public SpecialCommentView() {
            mConmmentView = findViewById(R.id.commentView);
            mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
            mNiceNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SpecialPraiseApiUtil(HousingSecretaryActivity.this, SpecialCommentApiUtil.getCommentSourceType("extra_comment_secretary") + "", mNiceNumBtn);
                    // Disabled right after the praise request is created, so it cannot be tapped
                    // again until the next resume rebuilds this view.
                    mNiceNumBtn.setEnabled(false);
                }
            });
            mCommentBtn = findViewById(R.id.commentBtn);
            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User loginUser = mData.getUserData().getLoginUser(true);
                    if (loginUser != null) {
                        Intent intent = new Intent(HousingSecretaryActivity.this, PublishCommentActivity.class);
                        intent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_secretary") + "");
                        startActivity(intent);
                    }
                }
            });
            // The util reports back through the listener set next; this class handles the fail,
            // success and no-comment outcomes.
            SpecialCommentApiUtil apiUtil = new SpecialCommentApiUtil(HousingSecretaryActivity.this, 0, SpecialCommentApiUtil.getCommentSourceType("extra_comment_secretary") + "");
            apiUtil.setOnLoadSpecialCommentListener(this);
            //判断是否已点过赞
            loadPraiseStatus();
        }

        private void loadPraiseStatus() {
            // In preferences file comment_type, any non-empty value under key "7" marks the praise
            // as already given.
            SharedPreferences praiseStatusPre = getSharedPreferences("comment_type", Context.MODE_PRIVATE);
            String niceStatus = praiseStatusPre.getString("7", "");
            if (!EmptyUtil.isEmpty(niceStatus)) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_praise_checked);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mNiceNumBtn.setCompoundDrawables(drawable, null, null, null);
                mNiceNumBtn.setEnabled(false);
            }
        }

        @Override
        public void onLoadFail(int statusCode) {
            mConmmentView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(List<SpecialCommentInfo> list, int praiseNum) {
            mConmmentView.setVisibility(View.VISIBLE);
            mNiceNumBtn.setText(praiseNum + "");
        }

        @Override
        public void onLoadNot(int praiseNum) {
            mConmmentView.setVisibility(View.GONE);
            mNiceNumBtn.setText(praiseNum + "");
        }
    }
}
