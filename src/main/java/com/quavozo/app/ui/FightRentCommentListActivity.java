/*
 * Shows the comments for one shared-rental listing, whose id comes from the intent extra that
 * open() sets. onCreateSupport reads that id, sets up the title bar and makes the comment button
 * open PublishCommentActivity with the same id and a comment source type. onResume asks a new
 * FightRentCommentManager for the first page each time the screen comes back, so the list is
 * requested again after returning from the publish screen.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.FightRentCommentManager;
import com.quavozo.app.util.api.SpecialCommentApiUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 拼租房子评论列表页
 */
public class FightRentCommentListActivity extends SupportActivity {

    private SupportBar mSupportBar;

    private View mCommentBtn;

    private String mUnionRentId;

    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // Null when the activity is started without this extra; onResume checks for that before
        // loading.
        mUnionRentId = getIntent().getStringExtra("extra_fight_rent_unionrentinfo_id");

        setContentView(R.layout.activity_fight_rent_comment);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("查看评论");

    	mCommentBtn = findViewById(R.id.commentBtn);
    	mCommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When this returns null, the click does nothing here.
                User loginUser = mData.getUserData().getLoginUser(true);
                if (loginUser != null) {
                    Intent intent = new Intent(FightRentCommentListActivity.this, PublishCommentActivity.class);
                    // The source type is stored as its string form, not as a number.
                    intent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_fight_rent") + "");
                    intent.putExtra("extra_fight_rent_unionrentinfo_id", mUnionRentId);
                    startActivity(intent);
                }
            }
        });
	}

    public static void open(Context context, String unionRentId) {
        Intent intent = new Intent(context, FightRentCommentListActivity.class);
        intent.putExtra("extra_fight_rent_unionrentinfo_id", unionRentId);
        context.startActivity(intent);
    }

    @Override
	protected void onResume() {
		super.onResume();

        // This check runs on every resume, so an activity with no id shows the toast each time it
        // comes back and never loads comments.
        if (EmptyUtil.isEmpty(mUnionRentId)){
            ToastUtil.showShort("评论详情加载失败");
        }else{
            // A new manager is built on each resume.
            new FightRentCommentManager(FightRentCommentListActivity.this, mUnionRentId).loadFirstPage();
        }
	}

}
