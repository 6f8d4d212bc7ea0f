/*
 * Screen for one broker's comments. open() packs the agent user id into the intent, and
 * onCreateSupport reads it back, sets the layout and title, and hands the id to a
 * BrokerCommentListManager that loads the first page.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;
import com.quavozo.app.util.api.BrokerCommentListManager;

import support.vx.app.SupportBar;

/**
 * All comments on one broker (agent user), page by page; opened from the broker detail's "more".
 */
public class BrokerCommentListActivity extends BaseActivity {

    /**
     * The key shared by open() and onCreateSupport; both must use the same key or the screen
     * receives a null id.
     */
    private static final String EXTRA_AGENT_USER_ID = "extra_agent_user_id";

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_broker_comment_list);
        new SupportBar(this).getTitle().setText("用户评价");

        // When the screen is started without open(), the extra is absent and a null id reaches the
        // manager.
        String agentUserId = getIntent().getStringExtra(EXTRA_AGENT_USER_ID);
        BrokerCommentListManager manager = new BrokerCommentListManager(this, agentUserId);
        manager.loadFirstPage();
    }

    public static void open(Context context, String agentUserId) {
        Intent intent = new Intent(context, BrokerCommentListActivity.class);
        intent.putExtra(EXTRA_AGENT_USER_ID, agentUserId);
        context.startActivity(intent);
    }
}
