/*
 * Section widget with a title, a grid of strings shown through
 * OneMoneyNumberListActivity.GridAdapter, and a "more" label. setData shows at most SHOW_COUNT
 * items and turns on the more label when the list was longer; setHasMore lets the caller set that
 * flag and label directly.
 */
package com.quavozo.app.widget.customgroupwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.ui.OneMoneyNumberListActivity;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;

import java.util.List;

import support.vx.util.EmptyUtil;

public class CustomOneGetMoreLayout extends LinearLayout {

	private TextView mTitle_tv, mMore_tv;
	private ScrollViewWithGridView mData_gv;
	private boolean mIsHasMore;
	private OneMoneyNumberListActivity.GridAdapter mDataAdapter;

	/**
	 * Most items the grid shows; longer lists are cut to this size.
	 */
	private static final int SHOW_COUNT = 8;

	public CustomOneGetMoreLayout(Context context) {
		super(context);

		initView(context);
	}

	public CustomOneGetMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_custom_more, this);
		mDataAdapter = new OneMoneyNumberListActivity.GridAdapter(context);
		findView();
	}

	private void findView() {
		mTitle_tv = (TextView) findViewById(R.id.show_title);
		mMore_tv  = (TextView) findViewById(R.id.show_more);
		mData_gv  = (ScrollViewWithGridView) findViewById(R.id.show_data);
		mDataAdapter.clear();
		mData_gv.setAdapter(mDataAdapter);
	}

	public void setTitle(String title) {
		mTitle_tv.setText(title);
	}

	/**
	 * Example: 10 strings are cut to the first 8 and the more label shown; 8 or fewer are shown in
	 * full with no more label; null or empty hides both grid and label. The cut is made on the
	 * caller's list itself.
	 */
	public void setData(List<String> data) {
		mDataAdapter.clear();
		if (EmptyUtil.isEmpty(data)) {
			mIsHasMore = false;
			mMore_tv.setVisibility(GONE);
			mData_gv.setVisibility(GONE);
		} else {
			if (data.size() > SHOW_COUNT) {
				mIsHasMore = true;
				mMore_tv.setVisibility(VISIBLE);
				dealData(data);
			} else {
				mIsHasMore = false;
				mMore_tv.setVisibility(GONE);
			}
			mData_gv.setVisibility(VISIBLE);
			mDataAdapter.addAll(data);
		}

	}

	public void setHasMore(boolean hasMore) {
		mIsHasMore = hasMore;
		if (mIsHasMore) {
			mMore_tv.setVisibility(VISIBLE);
		} else {
			mMore_tv.setVisibility(GONE);
		}
	}

	public boolean hasMore() {
		return mIsHasMore;
	}

	/**
	 * Drops items from the end until SHOW_COUNT remain, changing the list passed in.
	 */
	private void dealData(List<String> data) {
		while (data.size() > SHOW_COUNT) {
			data.remove(data.size() - 1);
		}
	}
}
