/*
 * Shows one user message fetched by id, with a delete action in the toolbar. On start it clears
 * the new-push flag, finishes at once if the id is missing or no user is logged in, then covers
 * the content and requests the detail. DetailCallback passes the outcome to the activity, which
 * stores the message, shows the delete action, fills the HTML content and time, and lifts the
 * cover once an unread-count refresh reports success. A delete goes through a confirm dialog and
 * DeleteCallback, which dismisses the dialog, shows a toast and finishes with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.UserMessagePushManager;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserMessageDeleteApi;
import com.quavozo.app.api.impl.UserMessageDetailApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserMessage;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.widget.FreeDialog;

public class UserMessageDetailActivity extends SupportActivity {
    /**
     * Shared app data, supplying the logged-in user and the new-push flag.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Taken from the user_message_id extra; -1 means the extra was absent, and the screen closes.
     */
    private int mUserMessageId;

    private TextView mTime;

    private TextView mContentText;
    private View mContent;
    private View mLoadingCovering;
    private UserMessageDetailSupportBar mSupportBar;

    /**
     * The loaded message, or null before loading and after a failed load; updateDeleteStatus reads
     * it to decide whether delete is shown.
     */
    private UserMessage mUserMessageDetail;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Cleared before the id check, so the flag resets even when the screen closes straight
        // away.
        mData.setNewPushMessage(false);
        mUserMessageId = getIntent().getIntExtra("user_message_id", -1);
        if (mUserMessageId == -1) {
            Toast.makeText(this, "消息错误 id:-1", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        User user = mData.getUserData().getLoginUser(false);
        // A null user closes the screen before setContentView, so no view fields are assigned on
        // this path.
        if (user == null) {
            Toast.makeText(this, "消息错误，未登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.user_message_detail_activity);

        mSupportBar = new UserMessageDetailSupportBar(this);
        mSupportBar.getTitle().setText("消息详情");

        mContent = findViewByID(R.id.content);
        mLoadingCovering = findViewByID(R.id.loadingCovering);

        // Looked up inside mContent, which showLoading and hideLoading hide and show as a whole.
        mContentText = (TextView) findViewByID(mContent, R.id.contentText);
        mTime = (TextView) findViewByID(mContent, R.id.time);

        loadUserMessageDetail(user.userId);
    }

    /**
     * Inner class, so it reads the activity's mUserMessageDetail and mUserMessageId directly; the
     * delete action starts hidden until updateDeleteStatus runs.
     */
    private class UserMessageDetailSupportBar extends SupportBar {
        private MainData mData = (MainData) MainData.getInstance();

        private TextView mDelete;

        public UserMessageDetailSupportBar(SupportActivity activity) {
            super(activity);
            mDelete = (TextView) findViewByID(R.id.supportBarDelete);

            mDelete.setVisibility(View.GONE);
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete dialog opens only when a logged-in user is returned; otherwise
                    // the click does nothing.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        String userid = user.userId;
                        delete(userid);
                    }
                }
            });
        }

        /**
         * The dialog cannot be closed by back or by touching outside, so only its two buttons
         * dismiss it.
         */
        private void delete(final String userId) {
            FreeDialog dialog = new FreeDialog(UserMessageDetailActivity.this.getContext(), R.layout.user_message_detail_activity_delete_dialog) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView content = (TextView) findViewByID(R.id.content);
                    final View btnCancel = findViewByID(R.id.btnCancel);
                    final View btnOk = findViewByID(R.id.btnOk);

                    final FreeDialog o = this;

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The OK button is disabled and hidden so the request cannot be sent
                            // twice; cancel stays, and dismissing the dialog makes
                            // DeleteCallback.isAvailable return false.
                            btnOk.setEnabled(false);
                            content.setText("正在删除");
                            btnOk.setVisibility(View.GONE);

                            DeleteCallback callback = new DeleteCallback(UserMessageDetailActivity.this, o);
                            UserMessageDeleteApi api = new UserMessageDeleteApi(callback);
                            // Deletes just this message, passed as a one-element id array.
                            api.setIds(new int[]{mUserMessageId});
                            api.setUserId(userId);
                            api.execute(new DeleteCallback(UserMessageDetailActivity.this, o));
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            };
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Shows delete only when mUserMessageDetail is non-null; it is called after a successful
         * load.
         */
        public void updateDeleteStatus() {
            if (mUserMessageDetail == null) {
                mDelete.setVisibility(View.GONE);
            } else {
                mDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also serves as an availability check, tied to both the activity and the dialog through weak
     * references.
     */
    private static class DeleteCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private final WeakReference<UserMessageDetailActivity> mActivityRef;
        private final WeakReference<FreeDialog> mDialogRef;

        public DeleteCallback(UserMessageDetailActivity activity, FreeDialog dialog) {
            mActivityRef = new WeakReference<>(activity);
            mDialogRef = new WeakReference<>(dialog);
        }

        /**
         * True only while the activity passes AvailableUtil and the dialog is still referenced and
         * showing; cancelling the dialog makes it false.
         */
        @Override
        public boolean isAvailable() {
            UserMessageDetailActivity activity = mActivityRef.get();
            if (AvailableUtil.isAvailable(activity)) {
                FreeDialog dialog = mDialogRef.get();
                return dialog == null ? false : dialog.isShowing();
            }
            return false;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Updates the dialog text only while the dialog is still on screen.
            FreeDialog dialog = mDialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                TextView content = (TextView) dialog.findViewByID(R.id.content);
                content.setText("正在删除...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        /**
         * Success needs a result, an entity and a SimpleResult whose isTrue() holds; every other
         * case, including a null result, counts as failure.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            boolean deleteSuccess = false;
            if (result != null && result.getEntity() != null) {
                SimpleResult sr = result.getEntity().result;
                if (sr != null) {
                    deleteSuccess = sr.isTrue();
                }
            }

            FreeDialog dialog = mDialogRef.get();
            // If the dialog has already been collected, nothing further happens here: no toast and
            // no finish.
            if (dialog != null) {
                dialog.dismiss();

                UserMessageDetailActivity activity = mActivityRef.get();
                if (AvailableUtil.isAvailable(activity)) {
                    if (deleteSuccess) {
                        Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    // Finishes in both cases; the caller tells success from failure by the result
                    // code.
                    activity.setResult(deleteSuccess ? RESULT_OK : RESULT_CANCELED);
                    activity.finish();
                }
            }
        }
    }

    /**
     * The content is covered first, so nothing shows until the unread-count listener lifts the
     * cover.
     */
    private void loadUserMessageDetail(String userId) {
        showLoading();

        UserMessageDetailApi api = new UserMessageDetailApi(this);
        api.setUserId(userId);
        api.setId(mUserMessageId);
        api.execute(new DetailCallback(this));
    }

    /**
     * Forwards each stage to the activity's matching handler while the weak reference still
     * resolves.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<UserMessage> {
        private WeakReference<UserMessageDetailActivity> mActivity;

        public DetailCallback(UserMessageDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<UserMessage> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UserMessageDetailActivity userMessageDetailActivity = mActivity.get();
            if (userMessageDetailActivity != null) {
                userMessageDetailActivity.onShowDetailLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserMessage> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            UserMessageDetailActivity userMessageDetailActivity = mActivity.get();
            if (userMessageDetailActivity != null) {
                userMessageDetailActivity.onShowDetailProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<UserMessage> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UserMessageDetailActivity userMessageDetailActivity = mActivity.get();
            if (userMessageDetailActivity != null) {
                userMessageDetailActivity.onShowDetailEnd(result, exception, from);
            }
        }
    }

    private void onShowDetailLoading(ApiResponse<UserMessage> result, Exception exception, SocketApiResponse.SARespFrom from) {

    }

    private void onShowDetailProgress(ApiResponse<UserMessage> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

    }

    /**
     * Resets the stored message, then takes entity.result if present. On failure only a toast
     * shows, and the loading cover stays because hideLoading is called only from the unread-count
     * listener.
     */
    private void onShowDetailEnd(ApiResponse<UserMessage> result, Exception exception, SocketApiResponse.SARespFrom from) {
        mUserMessageDetail = null;
        if (result != null) {
            ApiResponse.Entity<UserMessage> entity = result.getEntity();
            if (entity != null) {
                mUserMessageDetail = entity.result;
            }
        }
        if (mUserMessageDetail == null) {
            Toast.makeText(this, "信息详情载入失败", Toast.LENGTH_SHORT).show();
        } else {
            // the content stays hidden until the unread count has been refreshed
            UserMessagePushManager msgManager = new UserMessagePushManager(new UserMessagePushManager.OnUpdateUnreadMsgNumListener() {
                @Override
                public void isUpdataSuccess(boolean isUpdata) {
                    if (isUpdata) hideLoading();

                }
            });
            // Starts one refresh; a false report leaves the cover in place, while the views below
            // are filled at once behind it.
            msgManager.forcePushOnce();
            mSupportBar.updateDeleteStatus();
            fillUserMessageDetail();
        }
    }

    /**
     * Renders the content as HTML, and any exception while parsing leaves the text blank. The time
     * is shown as the raw createTime string.
     */
    private void fillUserMessageDetail() {
        String content = mUserMessageDetail.content;
        try {
            mContentText.setText(Html.fromHtml(content));
        } catch (Exception e) {
            mContentText.setText("");
        }
        mTime.setText(mUserMessageDetail.createTime);
    }

    /**
     * Content and loading cover are toggled as a pair, so exactly one of them is visible after
     * either method.
     */
    private void showLoading() {
        mContent.setVisibility(View.GONE);
        mLoadingCovering.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mContent.setVisibility(View.VISIBLE);
        mLoadingCovering.setVisibility(View.GONE);
    }
}
