/*
 * Form that rates a broker service and sends the rating. open() stores the service and agent ids
 * as extras, and onCreateSupport reads them and wires the title bar's right view to submit().
 * submit() checks the score and the text, then sends BrokerPublishCommentApi for the logged-in
 * user. PublishCommentCallback handles the reply: it re-enables the button and, on status 0, sets
 * the result and closes the screen, while other outcomes only show a toast.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerPublishCommentApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 评价经纪人: a score and a short text for one broker service, opened for a result by the user's
 * broker services (like BrokerPublishComplaintActivity); RESULT_OK once the server accepts it.
 */
public class BrokerPublishCommentActivity extends SupportActivity {
    /**
     * App-wide data instance, consulted for the logged-in user only when the form is submitted.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private String mServiceID;
    private String mAgentID;
    private RatingBar mRatingBar;
    private EditText mCommentEdit;
    private TextView mSubmit;

    /**
     * con must be an Activity: the screen is started for a result.
     */
    public static void open(Context con, String serviceID, String agentID, int requestCode) {
        // These extra keys must match the ones read back in onCreateSupport.
        Intent intent = new Intent(con, BrokerPublishCommentActivity.class);
        intent.putExtra("extra_broker_service_id", serviceID);
        intent.putExtra("extra_broker_id", agentID);
        ((Activity) con).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Nothing here checks the ids, so a start without these extras leaves them null and they
        // are passed to the API unchanged.
        mServiceID = getIntent().getStringExtra("extra_broker_service_id");
        mAgentID = getIntent().getStringExtra("extra_broker_id");

        setContentView(R.layout.activity_broker_publish_comment);
        new SupportBar(this).getTitle().setText("评价");
        mRatingBar = (RatingBar) findViewByID(R.id.ratingBar);
        mCommentEdit = (EditText) findViewByID(R.id.commentEdit);
        // The submit control is the title bar's right-hand view from the layout, not a button
        // inside the form.
        mSubmit = (TextView) findViewByID(R.id.supportBarRight);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The cast truncates, so a 3.5 rating is sent as 3, and a rating of 0.5 becomes 0 and is
        // rejected by the check below.
        int score = (int) mRatingBar.getRating();
        // The text is trimmed first, so whitespace-only input counts as empty and the
        // 100-character limit applies to the trimmed text.
        String comment = mCommentEdit.getText().toString().trim();
        if (score <= 0) {
            ToastUtil.showShort("请为经纪人打分");
        } else if (EmptyUtil.isEmpty(comment)) {
            ToastUtil.showShort("请填写评价内容");
        } else if (comment.length() > 100) {
            ToastUtil.showShort("评价内容不能超过100个字符");
        } else {
            // When this returns null, nothing is sent and no message is shown.
            User user = mData.getUserData().getLoginUser(true);
            if (user != null) {
                // Disabled before sending so that a second tap cannot send a duplicate; the
                // callback turns it back on.
                mSubmit.setEnabled(false);
                BrokerPublishCommentApi api = new BrokerPublishCommentApi(this);
                api.setServiceId(mServiceID);
                api.setAgentId(mAgentID);
                api.setUserId(user.userId);
                api.setScore(score);
                api.setComment(comment);
                api.execute(new PublishCommentCallback(this));
            }
        }
    }

    /**
     * A static class holding only a weak reference, so a pending request does not keep a closed
     * screen in memory.
     */
    private static class PublishCommentCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private final WeakReference<BrokerPublishCommentActivity> mActivityRef;

        PublishCommentCallback(BrokerPublishCommentActivity activity) {
            mActivityRef = new WeakReference<BrokerPublishCommentActivity>(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            BrokerPublishCommentActivity activity = mActivityRef.get();
            // The screen has already been collected, so nothing is left to update.
            if (activity == null) {
                return;
            }
            // Re-enabled on every outcome, so the user can correct the input and retry after a
            // failure.
            activity.mSubmit.setEnabled(true);
            if (result != null && result.getStatusCode() == 0) {
                ToastUtil.showShort("评价成功！");
                activity.setResult(RESULT_OK);
                activity.finish();
            } else if (result != null && result.getStatusCode() == -8) {
                ToastUtil.showShort("不能重复评价");
            } else {
                ToastUtil.showShort("评价失败！");
            }
        }
    }
}
