/*
 * Lets the user request a refund for a broker service. The launching intent supplies the service
 * and agent IDs. A radio group picks one of three preset reasons, and a text box holds a
 * description with a live remaining-length counter. The title bar's submit button checks both,
 * asks for confirmation, then hands them to a one-shot loader. The loader shows a blocking dialog,
 * sends the request, offers a retry on network errors, and on success sets RESULT_OK and finishes
 * the activity.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerApplyDrawbackApi;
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

public class BrokerApplyDrawbackActivity extends SupportActivity{
	private PublishCommentSupportBar mSupportBar;
    private EditText mCommentEdit;
    private TextView mMaxLengthText;
    
    /**
     * This is the description limit used by the counter; the submit check compares against the
     * same value, 100, written as a literal.
     */
    private int mMaxLength = 100;
    private String mServiceID,mAgentId;
    private SimpleTextDialog simpleTextDialog ;
    /**
     * Holds the position of the checked reason button, or -1 until the user picks one; submit is
     * refused while it is -1.
     */
    private int mDefaultReason = -1;

    /**
     * con must be an Activity because it is cast to start the screen for a result; the two IDs
     * travel as intent extras and are read back in onCreateSupport.
     */
    public static void open(Context con, String serveiceID, String agentId, int requestCode) {
        Intent intent = new Intent(con, BrokerApplyDrawbackActivity.class);
        intent.putExtra("extra_broker_service_id", serveiceID);
        intent.putExtra("extra_broker_id", agentId);
        ((Activity) con).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mServiceID = getIntent().getStringExtra("extra_broker_service_id");
        mAgentId = getIntent().getStringExtra("extra_broker_id");
        setContentView(R.layout.activity_broker_apply_drawback);
        mSupportBar = new PublishCommentSupportBar(this);
        mSupportBar.getTitle().setText("申请退款");
        mMaxLengthText = (TextView) findViewByID(R.id.maxLength);
        mCommentEdit = (EditText) findViewByID(R.id.commentEdit);

        RadioGroup rgReason = (RadioGroup) findViewByID(R.id.rgReason);
        rgReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Scans the children for the checked one and stores its position rather than the
                // view ID i. Every child is cast to RadioButton, so the group must hold only
                // those.
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(j);
                    if (rb.isChecked()) {
                        //获取选中的索引
                        mDefaultReason = j;
                        break;
                    }
                }
            }
        });

        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts trimmed characters. Below 90 the counter is hidden. From 90 to 100 it
                // shows the characters left, so 95 shows "5". Above 100 it shows a negative number
                // in the second color, so 103 shows "-3".
                int commentLeft = mCommentEdit.getText().toString().trim().length();
                if (commentLeft < 90) {
                    mMaxLengthText.setVisibility(View.GONE);
                } else if (commentLeft >= 90 && commentLeft <= mMaxLength) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText(mMaxLength - commentLeft + "");
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.color666666));
                } else if (commentLeft > mMaxLength) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText(mMaxLength - commentLeft + "");
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.colorFB8580));
                }
            }
        });
    }

    /**
     * execute() opens a blocking dialog, the dialog's onCreate fires the request, and the UI
     * callbacks write status into that dialog. mIsLoading and mIsLoadSuccess, guarded by
     * synchronized(this), keep at most one request in flight per loader and stop a resend after
     * success.
     */
    private static class BrokerApplyDrawbackLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private FreeDialog mDialog;
        private WeakReference<BrokerApplyDrawbackActivity> mMainFragmentRef;
        /**
         * These weak references to the dialog's views are set in the dialog's onCreate and cleared
         * by notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mContent;
        private String mReason;

        public BrokerApplyDrawbackLoader(BrokerApplyDrawbackActivity fragment, String commentContent, String reason) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<BrokerApplyDrawbackActivity>(fragment);
            mContent = commentContent;
            mReason = reason;
        }

        private BrokerApplyDrawbackActivity getPublishCommentActivity() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * Calling execute() a second time while a load runs throws; after a success it returns
         * without doing anything.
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
         * Resets the flags and takes the dialog under the lock, then dismisses it outside the
         * lock. Calling this when no load is running throws, so each load may end only once.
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
            // The dialog is built on the activity held by the weak reference; the request starts
            // from the dialog's onCreate, after its views and references exist.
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
                            // cancel() fires the cancel listener set below, which ends the load as
                            // failed.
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
            // Back presses and outside touches cannot close the dialog; it ends only through the
            // Cancel button or through notifyLoadEnd after a response.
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
            // Hides retry while a request is in flight; onShowEnd shows it again after a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            BrokerApplyDrawbackActivity activity = getPublishCommentActivity();
            // If the activity is already gone, nothing is sent.
            if (activity != null) {
                BrokerApplyDrawbackApi api = new BrokerApplyDrawbackApi(this);
                api.setServiceId(activity.mServiceID);
                // The state is always APPLY_RETURN; the reason is the preset text and the note is
                // the typed description.
                api.setState("APPLY_RETURN");
                api.setReason(mReason);
                api.setNote(mContent);
                api.setAgentId(activity.mAgentId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            BrokerApplyDrawbackActivity fragment = mMainFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog and the load open, showing a message and the retry
            // button instead of ending the load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                BrokerApplyDrawbackActivity activity = getPublishCommentActivity();
                if (activity != null) {
                    // Status 0 with an entity is the success path, setting RESULT_OK and
                    // finishing. Status 0 without an entity shows a failure toast. Statuses -8 and
                    // -3040 each get their own long toast. Any other status shows nothing.
                    if (result != null && result.getStatusCode() == 0) {
                        ApiResponse.Entity<SimpleResult> e = result.getEntity();
                        if (e != null) {
                            Toast.makeText(activity, "申请退款成功！", Toast.LENGTH_SHORT).show();
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "退款失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (result != null && result.getStatusCode() == -8) {
                        ToastUtil.showLong("不能重复申请退款");
                    } else if (result != null && result.getStatusCode() == -3040){
                        ToastUtil.showLong("不满一个月或两个月不能退款");
                    }
                    // Any outcome other than a network error ends the load and closes the dialog;
                    // success here means only that no exception arrived.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            } else {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            } else {
                int percent = progressInfo.getProgressPercentInt();
                // A percent of 0 leaves the current text as it is, so a percentage appears only
                // once progress is reported.
                if (percent > 0) {
                    textView.setText("正在执行操作..." + percent + "%");
                }
            }
        }
    }

    /**
     * The title bar's right-hand text acts as the submit button; reason lives on the bar and is
     * filled from the selected position on each click.
     */
    private class PublishCommentSupportBar extends SupportBar {

    	String reason = "";
    	
        public PublishCommentSupportBar(SupportActivity activity) {
            super(activity);
            TextView supportBarRight = (TextView) findViewByID(R.id.supportBarRight);
            supportBarRight.setText("提交");
            supportBarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String content = mCommentEdit.getText().toString().trim();
                    if(mDefaultReason == -1){
                    	ToastUtil.showShort("请选择退款理由");
                    	return;
                    }
                    else{
	                    // Positions 0 to 2 map to the three reason strings; any other position
	                    // leaves reason as it was after the last click, which starts as empty.
	                    switch (mDefaultReason) {
	                    
    					case 0:
    						 reason = BrokerApplyDrawbackActivity.this.getResources().getString(R.string.broker_drawback_reason_first);
    						break;
						case 1:
    						 reason = BrokerApplyDrawbackActivity.this.getResources().getString(R.string.broker_drawback_reason_second);
							break;
						case 2:
    						 reason = BrokerApplyDrawbackActivity.this.getResources().getString(R.string.broker_drawback_reason_third);
							break;

						default:
							break;
						}
	                    // The description must be non-empty after trimming and at most 100
	                    // characters long.
	                    if(EmptyUtil.isEmpty(content)){
	                    	ToastUtil.showShort("请详细描述退款理由");
	                    	return;
	                    }else if(content.length()>100){
	                    	ToastUtil.showShort("退款内容不能超过200个字符");
	                    	return;
	                    }
                    }
                    
                    // Sending waits for confirmation. Content and reason are captured at this
                    // click, and each confirmation creates a new loader, so the loader's one-shot
                    // guard covers only that loader.
                    simpleTextDialog = new SimpleTextDialog(BrokerApplyDrawbackActivity.this, "退款","确定提交吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new BrokerApplyDrawbackLoader(BrokerApplyDrawbackActivity.this, content, reason).execute();
                            simpleTextDialog.dismiss();
                        }
                    });
                    simpleTextDialog.show();
                }
            });
        }
    }

}
