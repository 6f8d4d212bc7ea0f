/*
 * Comment list screen for one source type, which arrives as an intent extra. Every onResume starts
 * a page-1 load through SpecialCommentApiUtil. Its three callbacks set the praise count and the
 * LoadingLayout state, and the layout's retry runs the same load again. The praise button hands
 * the request to SpecialPraiseApiUtil and disables itself. A stored value in the "comment_type"
 * preferences, keyed by source type, marks the source as already praised. The comment button opens
 * PublishCommentActivity only when a login user is returned.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 评论列表(专题池)
 */
public class SpecialCommentListActivity extends SupportActivity implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private String mCommentSourceType;
    private View mCommentBtn;
    private TextView mNiceNumBtn;
    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The same source type string serves as the API parameter, the preferences key and the
        // extra passed on to PublishCommentActivity.
        mCommentSourceType = getIntent().getStringExtra("extra_comment_source_type_key");
        setContentView(R.layout.activity_special_comment);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("评论列表");

        mCommentBtn = findViewById(R.id.commentBtn);
        mCommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User loginUser = mData.getUserData().getLoginUser(true);
                // A null user means no one is logged in, and the tap does nothing.
                if (loginUser != null) {
                    Intent intent = new Intent(SpecialCommentListActivity.this, PublishCommentActivity.class);
                    intent.putExtra("extra_comment_source_type_key", mCommentSourceType);
                    startActivity(intent);
                }
            }
        });
        mNiceNumBtn = findViewByID(R.id.niceNumBtn);

        mNiceNumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new SpecialPraiseApiUtil(SpecialCommentListActivity.this, mCommentSourceType, mNiceNumBtn);
                // Disabled as soon as the praise request starts, so repeated taps start no more
                // requests.
                mNiceNumBtn.setEnabled(false);
            }
        });

        mLoadingLayout = findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

            @Override
            public void retry() {
                loadCommentList();
            }
        });

        loadPraiseStatus();
    }

    private void loadPraiseStatus() {
        SharedPreferences preferences = getSharedPreferences("comment_type", MODE_PRIVATE);
        String value = preferences.getString(mCommentSourceType, "");
        if (!EmptyUtil.isEmpty(value)) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_praise_checked);
            // setCompoundDrawables draws using the drawable's own bounds, so without this line the
            // icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mNiceNumBtn.setCompoundDrawables(drawable, null, null, null);
            // Any non-empty stored value counts as already praised, so the button stays disabled
            // for this source.
            mNiceNumBtn.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the count after returning from
        // PublishCommentActivity.
        loadCommentList();
    }

    private void loadCommentList() {
        // Always asks for page 1. The listener is attached right after construction, and only then
        // is the layout switched to loading.
        SpecialCommentApiUtil sca = new SpecialCommentApiUtil(this, 1, mCommentSourceType);
        sca.setOnLoadSpecialCommentListener(this);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
    }

    @Override
    public void onLoadSuccess(List<SpecialCommentInfo> infos, int praiseNum) {
        // Concatenating with "" makes the count a CharSequence. Passing a bare int to setText
        // would be read as a string resource id.
        mNiceNumBtn.setText(praiseNum+"");
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    @Override
    public void onLoadNot(int praiseNum) {
        mNiceNumBtn.setText(praiseNum+"");
        // The praise count is still updated here, but the layout shows the failed state with its
        // retry.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
    }

    @Override
    public void onLoadFail(int errorCode) {
        // Unlike onLoadNot, this leaves the praise count text unchanged.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
    }
}
