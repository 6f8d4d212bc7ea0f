/*
 * Lets the user write a comment, checks its length, and posts it through one of two API requests,
 * chosen by whether a union-rent id came in the intent. A text watcher shows a remaining-character
 * counter once the trimmed text reaches 90 characters, and turns it red past 100. The publish
 * button on the custom bar checks for 10 to 100 characters and then runs one of two loaders. Each
 * loader opens a dialog that cannot be dismissed by back or outside touch, and starts the request
 * when the dialog is created. On a network error it offers a retry. On any other end it toasts,
 * finishes the activity when the response has an entity, and closes the dialog through
 * notifyLoadEnd. Both loaders hold the activity through weak references, so a pending request does
 * not keep it alive.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.quavozo.app.api.impl.FightRentPublishCommentApi;
import com.quavozo.app.api.impl.PublishCommentApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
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

// 发布评论
public class PublishCommentActivity extends SupportActivity {

    private PublishCommentSupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Assigned in the PublishCommentSupportBar constructor, not in onCreateSupport. The union-rent
     * path disables it while a request runs and re-enables it when the request ends or is
     * cancelled.
     */
    private TextView mPublishBtn;
    /**
     * Sent as the source type by both request kinds.
     */
    private String mCommentSourceType;
    /**
     * When present and non-empty, comments go through FightRentPublishCommentLoader instead of
     * PublishCommentLoader.
     */
    private String mUnionRentId;
    private TextView mMaxLengthText;
    private EditText mCommentEdit;
    /**
     * Base of the counter text, which shows mMaxLength minus the trimmed length.
     */
    private int mMaxLength = 100;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // getStringExtra returns null for a missing extra.
        mCommentSourceType = getIntent().getStringExtra("extra_comment_source_type_key");
        mUnionRentId = getIntent().getStringExtra("extra_fight_rent_unionrentinfo_id");
        setContentView(R.layout.activity_publish_comment);
        // Constructing the bar also looks up mPublishBtn and attaches the publish click handler.
        mSupportBar = new PublishCommentSupportBar(this);
        mSupportBar.getTitle().setText("发评论");
        mMaxLengthText = (TextView) findViewByID(R.id.maxLength);
        mCommentEdit = (EditText) findViewByID(R.id.commentEdit);
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Measures the trimmed text, the same way the click handler does, so the counter
                // agrees with the length check there.
                int length = mCommentEdit.getText().toString().trim().length();
                // Under 90 characters the counter is hidden. From 90 to 100 it shows what is left
                // in grey, e.g. 92 shows "8". Above 100 it shows a negative value in red, e.g. 105
                // shows "-5".
                if (length < 90) {
                    mMaxLengthText.setVisibility(View.GONE);
                } else if (length >= 90 && length <= 100) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText((mMaxLength - length) + "");
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.color666666));
                } else if (length > 100) {
                    mMaxLengthText.setVisibility(View.VISIBLE);
                    mMaxLengthText.setText((mMaxLength - length) + "");
                    mMaxLengthText.setTextColor(getResources().getColor(R.color.colorFB8580));
                }
            }
        });
    }

    /**
     * Posts a plain comment. Its execute, load and notifyLoadEnd steps must run in that order, and
     * a network failure can be retried inside the same dialog.
     */
    private static class PublishCommentLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<PublishCommentActivity> mMainFragmentRef;
        private FreeDialog mDialog;
        /**
         * mIsLoading and mIsLoadSuccess are read and written only inside synchronized(this). They
         * keep one instance from running two loads at once, and from loading again after a
         * success.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String mCommentContent;

        /**
         * Stores the activity weakly and keeps the already-validated comment text for every retry.
         */
        public PublishCommentLoader(PublishCommentActivity fragment, String comment) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<PublishCommentActivity>(fragment);
            this.mCommentContent = comment;
        }

        private PublishCommentActivity getPublishCommentActivity() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * Throws if a load is still open, and returns silently after an earlier success. Otherwise
         * it marks the load as started outside the dialog work, and then builds and shows the
         * dialog.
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
         * Must be called exactly once per started load; a second call throws. It clears the dialog
         * and view references under the lock, then dismisses outside it. Because mDialog becomes
         * null, isAvailable reports false from then on.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // The dialog may already be closed after a cancel, so it is dismissed only while it is
            // still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request starts from the dialog's onCreate, because startAssestApi reads
            // mDialogBtnRetry and that reference is only set once the dialog views exist.
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("提示");
                    TextView textTitle = (TextView) findViewByID(R.id.title);
                    textTitle.setText("正在发表");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(textView);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel fires the OnCancelListener set below, which ends the
                            // load as a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry resends the same comment with a fresh request object.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // With back-key and outside-touch cancel both disabled, the cancel button is the only
            // way for the user to close the dialog while a request is open.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancelled load counts as unsuccessful, so a later execute on this instance
                    // would start again rather than return early.
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hides retry before each attempt. Only a network failure in onShowEnd shows it again.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishCommentActivity fragment = getPublishCommentActivity();
            if (fragment != null) {
                // The loader serves as both the request's constructor argument and its execute
                // callback, so the results come back to the onShow methods below.
                PublishCommentApi api = new PublishCommentApi(this);
                api.setUserId(fragment.mData.getUserData().getLoginUser(false).userId);
                api.setSourceType(fragment.mCommentSourceType);
                api.setComment(mCommentContent);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            PublishCommentActivity fragment = mMainFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // The text view is held weakly, so a view that has been collected only produces a log
            // line.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A zero percentage keeps the plain loading text. For example, 42 shows
                // "正在执行操作...42%".
                int percentInt = info.getProgressPercentInt();
                if (percentInt > 0) {
                    textView.setText("正在执行操作..." + percentInt + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network failure keeps the dialog open with the retry button and skips
            // notifyLoadEnd, so the load stays open until a retry ends or the user cancels.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }

            } else {
                // Any other outcome is final. A non-null entity means a thank-you toast and
                // finishing the activity; a missing response or entity means a failure toast.
                // notifyLoadEnd then runs, but only when the activity is still reachable.
                final PublishCommentActivity fragment = getPublishCommentActivity();
                if (fragment != null) {
                    if (response != null) {
                        ApiResponse.Entity<SimpleResult> mResult = response.getEntity();
                        if (mResult != null) {
                            Toast.makeText(fragment, "感谢您对安居坊的支持，评论通过后会在页面下方显示！", Toast.LENGTH_SHORT).show();
                            fragment.finish();
                        } else {
                            Toast.makeText(fragment, "发表失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(fragment, "发表失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success here means only that no exception arrived, regardless of whether the
                    // response had an entity.
                    notifyLoadEnd(e == null);
                }
            }
        }
    }

    /**
     * 拼租评论回调
     */
    private static class FightRentPublishCommentLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        /**
         * Follows the same flow as PublishCommentLoader, with two additions: it sends the
         * union-rent id, and it re-enables the activity's publish button whenever a request ends
         * or the dialog is cancelled.
         */
        private WeakReference<PublishCommentActivity> mMainFragmentRef;
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String mCommentContent;
        /**
         * Passed to the request on every attempt, including retries.
         */
        private String mUnionRentId;

        public FightRentPublishCommentLoader(PublishCommentActivity fragment, String comment, String unionRentId) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<PublishCommentActivity>(fragment);
            this.mCommentContent = comment;
            this.mUnionRentId = unionRentId;
        }

        private PublishCommentActivity getPublishCommentActivity() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * The same guard as PublishCommentLoader.execute: it throws while a load is open and skips
         * the load after a success.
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
         * The same single-call contract as PublishCommentLoader.notifyLoadEnd. It clears the
         * dialog references under the lock and dismisses outside it.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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
            // The request again starts from onCreate, once the retry view reference exists.
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("提示");
                    TextView textTitle = (TextView) findViewByID(R.id.title);
                    textTitle.setText("正在发表");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(textView);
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
                    PublishCommentActivity fragment = getPublishCommentActivity();
                    if (fragment != null) {
                        // The click handler disabled the button before execute, so a cancel has to
                        // turn it back on or the user could not post again.
                        fragment.mPublishBtn.setEnabled(true);
                    }
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hidden before each attempt and shown again only after a network failure.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishCommentActivity fragment = getPublishCommentActivity();
            if (fragment != null) {
                FightRentPublishCommentApi api = new FightRentPublishCommentApi(this);
                api.setUserId(fragment.mData.getUserData().getLoginUser(false).userId);
                api.setSourceType(fragment.mCommentSourceType);
                api.setComment(mCommentContent);
                // The only request field that differs from the plain-comment path.
                api.setUnionRentId(mUnionRentId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            PublishCommentActivity fragment = mMainFragmentRef.get();
            // Same availability rule as the plain loader: it turns false as soon as notifyLoadEnd
            // clears mDialog.
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // As in the plain loader, 0 keeps the plain loading text.
                int percentInt = info.getProgressPercentInt();
                if (percentInt > 0) {
                    textView.setText("正在执行操作..." + percentInt + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            final PublishCommentActivity fragment = getPublishCommentActivity();
            if (fragment != null) {
                // Re-enabled on every end, network failure included. While the retry dialog stays
                // up, the button sits behind it.
                fragment.mPublishBtn.setEnabled(true);
                if (ExceptionUtil.isNetworkException(e)) {
                    TextView textView = mDialogText.get();
                    View btnRetry = mDialogBtnRetry.get();
                    if (textView != null && btnRetry != null) {
                        textView.setText("网络错误\n解决问题后点击重试");
                        btnRetry.setVisibility(View.VISIBLE);
                    } else {
                        Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                    }

                } else {
                    if (response != null) {
                        ApiResponse.Entity<SimpleResult> mResult = response.getEntity();
                        if (mResult != null) {
                            Toast.makeText(fragment, "感谢您对安居坊的支持，评论通过后会在页面下方显示！", Toast.LENGTH_SHORT).show();
                            fragment.finish();
                        } else {
                            Toast.makeText(fragment, "评论失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(fragment, "评论失败！", Toast.LENGTH_SHORT).show();
                    }
                    // As in the plain loader, success depends only on the exception being null.
                    notifyLoadEnd(e == null);
                }
            }
        }

    }

    /**
     * Non-static, so its constructor can assign the activity's mPublishBtn and read mCommentEdit
     * and mUnionRentId.
     */
    private class PublishCommentSupportBar extends SupportBar {

        public PublishCommentSupportBar(SupportActivity activity) {
            super(activity);
            mPublishBtn = (TextView) findViewByID(R.id.supportBarRight);
            mPublishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed before checking, so surrounding spaces do not count. The checks run
                    // in order: empty, fewer than 10 characters, more than 100. For example, "
                    // hello  " trims to 5 characters and gets the too-short toast.
                    String comment = mCommentEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(comment)) {
                        ToastUtil.showShort("请填写评论内容");
                    } else if (comment.length() < 10) {
                        ToastUtil.showShort("评论内容不能少于10个字符");
                    } else if (comment.length() > 100) {
                        ToastUtil.showShort("评论内容不能超过100个字符");
                    } else {
                        // Without a union-rent id the plain loader runs and the button stays
                        // enabled. Otherwise the button is disabled first, so taps during the
                        // request do nothing, and then the union-rent loader runs.
                        if (EmptyUtil.isEmpty(mUnionRentId)) {
                            new PublishCommentLoader(PublishCommentActivity.this, comment).execute();
                        } else {
                            mPublishBtn.setEnabled(false);
                            new FightRentPublishCommentLoader(PublishCommentActivity.this, comment, mUnionRentId).execute();
                        }
                    }
                }
            });
        }
    }
}
