/*
 * Collects feedback text and sends it to the server for the logged-in user. The submit button runs
 * submit, which checks the text, reads the login user from the shared MainData, fills a
 * FeedbackApi and starts it. SubmitCallback then receives the outcome. The button is disabled
 * while a request is pending and enabled again in the callback, so a second tap cannot start
 * another request. Success closes the screen; a failure keeps it open with the typed text still
 * there for a retry.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.FeedbackApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * Feedback screen opened from the tenant's and the landlord's "more" screens (for a logged-in
 * user): sends the typed text with FeedbackApi (command 3031); empty text is refused.
 */
public class FeedbackActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private EditText mContent;
    private View mSubmit;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("意见反馈");

        mContent = (EditText) findViewByID(R.id.feedbackContent);
        mSubmit = findViewByID(R.id.feedbackSubmit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed first, so input made only of spaces counts as empty and is refused with a toast.
        String content = mContent.getText().toString().trim();
        if (EmptyUtil.isEmpty(content)) {
            ToastUtil.showShort(getString(R.string.feedback_empty));
            return;
        }
        // With no login user the method returns without any message and before the button is
        // disabled, so the screen stays usable.
        User user = mData.getUserData().getLoginUser(true);
        if (user == null) {
            return;
        }
        // Disabled before the request starts; SubmitCallback enables it again whatever the
        // outcome, as long as the activity still exists.
        mSubmit.setEnabled(false);
        FeedbackApi api = new FeedbackApi(this);
        // The real name is preferred; when it is empty, the account's user name is sent instead.
        api.setUsername(EmptyUtil.isEmpty(user.realName) ? user.userName : user.realName);
        api.setMobile(user.mobile);
        api.setGuid(user.guid);
        api.setContent(content);
        api.execute(new SubmitCallback(this));
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep a closed
     * activity in memory.
     */
    private static class SubmitCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private final WeakReference<FeedbackActivity> mActivityRef;

        SubmitCallback(FeedbackActivity activity) {
            setFlagShow(FLAG_SHOW_END);
            mActivityRef = new WeakReference<FeedbackActivity>(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            FeedbackActivity activity = mActivityRef.get();
            // Null once the activity has been garbage-collected; the result is then dropped and
            // nothing is shown.
            if (activity == null) {
                return;
            }
            activity.mSubmit.setEnabled(true);
            // Success needs no exception, a response and status code 0. Anything else, including a
            // non-zero status, shows the generic failure toast and keeps the screen.
            if (exception == null && result != null && result.getStatusCode() == 0) {
                ToastUtil.showShort(activity.getString(R.string.feedback_success));
                activity.finish();
            } else {
                ToastUtil.showShort(activity.getString(R.string.operate_failed));
            }
        }
    }
}
