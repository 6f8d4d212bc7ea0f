/*
 * Shows a screen where the user writes a complaint text and submits it for a service ID and agent
 * ID passed in by the caller. The caller starts it for a result through open(). The text watcher
 * shows a remaining-character counter, and the bar's submit button checks the text and asks for
 * confirmation. Confirming hands the text to PublishComplaintLoader, which keeps the activity only
 * through weak references. The loader shows a blocking dialog, sends the request from that
 * dialog's onCreate and offers a retry after network errors. On a status of 0 with an entity, it
 * sets RESULT_OK and finishes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quavozo.app.api.impl.BrokerPublishComplaintApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class BrokerPublishComplaintActivity extends SupportActivity {
    /**
     * Shared app data, read when sending to get the logged-in user's ID.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private PublishCommentSupportBar mSupportBar;

    private EditText mCommentEdit;
    private TextView mMaxLengthText;

    /**
     * The limit that the counter subtracts from; the 90 and 100 bounds in the watcher and the
     * submit check are written out separately.
     */
    private int mMaxLength = 100;

    private SimpleTextDialog simpleTextDialog;

    /**
     * Read from the intent extras in onCreateSupport and read directly by the loader when it
     * builds the request.
     */
    public String mServiceID;
    public String mAgentID;

    /**
     * Casts the context to Activity, so con must be an Activity for startActivityForResult to be
     * reachable; the extra keys must match the ones read in onCreateSupport.
     */
    public static void open(Context con, String serviceID, String agentID, int requestCode) {
        Intent intent = new Intent(con, BrokerPublishComplaintActivity.class);
        intent.putExtra("extra_broker_service_id", serviceID);
        intent.putExtra("extra_broker_id", agentID);

        ((Activity) con).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Either ID is null if the launching intent did not carry that extra.
        mServiceID = getIntent().getStringExtra("extra_broker_service_id");
        mAgentID = getIntent().getStringExtra("extra_broker_id");

        setContentView(R.layout.activity_broker_publish_complaint);
        mSupportBar = new PublishCommentSupportBar(this);
        mSupportBar.getTitle().setText("投诉");

        mMaxLengthText = (TextView) findViewByID(R.id.maxLength);
        mCommentEdit = (EditText) findViewByID(R.id.commentEdit);
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed text, the same measure the submit check uses, so leading or
                // trailing spaces never move the counter.
                int length = mCommentEdit.getText().toString().trim().length();
                // Below 90 characters the counter is hidden. From 90 to 100 it shows the
                // characters left, for example 95 gives "5". Above 100 it shows a negative value
                // in a second colour, for example 104 gives "-4".
                if (length < 90) {
                    mMaxLengthText.setVisibility(View.GONE);
                } else if (length >= 90 && length <= 100) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText("" + (mMaxLength - length));
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.color666666));
                } else if (length > 100) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText("" + (mMaxLength - length));
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.colorFB8580));
                }
            }
        });
    }

    /**
     * Static with weak references, so a request still in flight does not keep a finished activity
     * or its dialog views alive. Each confirmation creates a new instance, and one instance runs
     * one load at a time.
     */
    private static class PublishComplaintLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private String mContent;
        private WeakReference<BrokerPublishComplaintActivity> mMainFragmentRef;
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public PublishComplaintLoader(BrokerPublishComplaintActivity fragment, String commentContent) {
            // Passes a fixed flag value to the base callback class.
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<BrokerPublishComplaintActivity>(fragment);
            mContent = commentContent;
        }

        private BrokerPublishComplaintActivity getPublishCommentActivity() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * The state check and update are done under the lock so two calls cannot both start a
         * load. A second call during a load throws, and a call after a successful load does
         * nothing.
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
         * Must only run while a load is active, otherwise it throws. The dialog and view
         * references are cleared under the lock, so isAvailable turns false from then on, and the
         * dialog is dismissed after the lock is released.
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

        private void load() {
            // The request is sent from the dialog's onCreate, so it starts only after show()
            // builds the dialog's views. That order also guarantees the retry-button reference
            // exists before startAssestApi reads it.
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在发送");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries reuse the same loader and content; the load stays active
                            // throughout, so execute is not called again.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };

            // Back and outside touches cannot close the dialog, so the cancel button, a finished
            // result or a successful finish are the only ways out.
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
         * Hides the retry button while a request runs. If the activity has already been collected,
         * nothing is sent and the dialog stays open until the user cancels.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            final BrokerPublishComplaintActivity activity = getPublishCommentActivity();
            if (activity != null) {
                // The loader is given both to the constructor and to execute as the callback that
                // receives the result.
                BrokerPublishComplaintApi api = new BrokerPublishComplaintApi(this);
                api.setServiceId(activity.mServiceID);
                api.setAgentId(activity.mAgentID);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setContent(mContent);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            BrokerPublishComplaintActivity fragment = mMainFragmentRef.get();
            // Reports false once the activity is gone or not available, or once notifyLoadEnd has
            // cleared the dialog.
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network error the load stays active and the dialog stays open with the retry
            // button shown, so the user can resend the same content.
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
                BrokerPublishComplaintActivity activity = getPublishCommentActivity();
                if (activity != null) {
                    // Success needs both status 0 and a non-null entity. Status 0 without an
                    // entity only shows a failure toast and keeps the screen open.
                    if (result != null && result.getStatusCode() == 0) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (null != entity) {
                            Toast.makeText(activity, "投诉成功！", Toast.LENGTH_SHORT).show();
                            activity.setResult(RESULT_OK);
                            activity.finish();

                        } else {
                            Toast.makeText(activity, "投诉失败！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // -8: this complaint was already submitted
                        if (result != null && result.getStatusCode() == -8) {
                            ToastUtil.showLong("不能重复投诉");
                        }
                    }

                    // The flag passed here depends only on whether an exception arrived, not on
                    // the status code, so a rejected complaint still ends the load and closes the
                    // dialog. If the activity is gone, this is skipped and the load stays marked
                    // active.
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
                // A percentage of 0 or less leaves the previous text in place, so the plain
                // loading message stays until real progress arrives.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Not static, because the submit handler reads the activity's edit text and stores the
     * confirmation dialog in the activity's field.
     */
    private class PublishCommentSupportBar extends SupportBar {
        public PublishCommentSupportBar(SupportActivity activity) {
            super(activity);
            TextView supportBarRight = (TextView) findViewByID(R.id.supportBarRight);
            supportBarRight.setText("提交");
            supportBarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed once here, so the same text is checked and sent; blank input counts
                    // as empty.
                    final String comment = mCommentEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(comment)) {
                        ToastUtil.showShort("请填写投诉内容");
                    } else if (comment.length() > 100) {
                        ToastUtil.showShort("投诉内容不能超过200个字符");
                    } else {
                        simpleTextDialog = new SimpleTextDialog(BrokerPublishComplaintActivity.this, "投诉", "确定提交吗?",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each confirmation builds a new loader, so pressing
                                        // submit again after a failure starts a fresh request.
                                        new PublishComplaintLoader(BrokerPublishComplaintActivity.this, comment).execute();
                                        simpleTextDialog.dismiss();
                                    }
                                });
                        simpleTextDialog.show();
                    }
                }
            });
        }
    }
}
