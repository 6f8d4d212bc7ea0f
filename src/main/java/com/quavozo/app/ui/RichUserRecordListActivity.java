/*
 * Record list screen with four radio tabs, each mapped to a log type from 1 to 4. The selected
 * type is given to a new RichUserRecordListManager, which loads its first page. The starting tab
 * comes from extra_user_record_type and defaults to 1. Every later tab change updates mLogType and
 * the header text, then reloads.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;
import com.quavozo.app.util.api.RichUserRecordListManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class RichUserRecordListActivity extends BaseActivity {
	/**
	 * Current log type; stays 1 unless the intent gives a non-zero type.
	 */
	private int mLogType=1;
	
	private RadioGroup mGroup;
	
	private RadioButton mBtn1,mBtn2,mBtn3,mBtn4;
	
	public TextView mHeadText,mTotalMoney,mTotalMoneyHint;
	
	public View mTotalView;
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.rich_user_record_list);
		initType();
		// initType runs before initView, so its setChecked happens before the change listener
		// exists. The start tab is therefore loaded once, by initView's own loadData.
		initView();
	}

	/**
	 * 判断请求类型
	 */
	private void initType() {
		int type = getIntent().getIntExtra("extra_user_record_type", 0);
		// Views are looked up in checkedBtn(), which runs for every type so the tab listener can
		// use them.
		if (type!=0) {
			this.mLogType = type;
		}
		// A type outside 1 to 4 checks no button but still becomes mLogType and is used for the
		// first load.
		checkedBtn(mLogType);
	}
	/**
	 * 选中
	 */
	private void checkedBtn(int type) {
		mBtn1 = (RadioButton) findViewByID(R.id.radioBtn1);
		mBtn2 = (RadioButton) findViewByID(R.id.radioBtn2);
		mBtn3 = (RadioButton) findViewByID(R.id.radioBtn3);
		mBtn4 = (RadioButton) findViewByID(R.id.radioBtn4);
		mHeadText=(TextView) findViewByID(R.id.warningText);
		mTotalView=findViewById(R.id.totalView);
		mTotalMoney=(TextView) findViewByID(R.id.totalMoney);
		mTotalMoneyHint=(TextView) findViewByID(R.id.totalMoneyHint);
		if (type==1) {
			mBtn1.setChecked(true);
		}else if (type==2) {
			mBtn2.setChecked(true);
		}else if (type==3) {
			mBtn3.setChecked(true);
		}else if (type==4) {
			mBtn4.setChecked(true);
		}
	}

	private void initView() {
		new SupportBar(this).getTitle().setText("流水记录");
		mGroup = (RadioGroup) findViewByID(R.id.radioGroup);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tabs 2 and 3 show the header with different texts; tabs 1 and 4 hide it.
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mLogType = 1;
                        mHeadText.setVisibility(View.GONE);
                        break;
                    case R.id.radioBtn2: {
                        mLogType = 2;
                        mHeadText.setVisibility(View.VISIBLE);
                        mHeadText.setText(R.string.record_list_head_text1);
                    }
                    break;
                    case R.id.radioBtn3: {
                        mLogType = 3;
                        mHeadText.setVisibility(View.VISIBLE);
                        mHeadText.setText(R.string.record_list_head_text2);
                    }
                    break;
                    case R.id.radioBtn4: {
                        mHeadText.setVisibility(View.GONE);
                        mLogType = 4;
                    }
                    break;
                }
                loadData();
            }
        });
		
		loadData();
	}

	private void loadData() {
		// A new manager is built for each load with the current type; the activity keeps no
		// reference to it.
		RichUserRecordListManager manager=new RichUserRecordListManager(this, mLogType);
		manager.loadFirstPage();
	}
	

	public static void open(SupportActivity activity,int type) {
		Intent intent = new Intent(activity, RichUserRecordListActivity.class);
		// Passing 0 has the same effect as omitting the extra: the list opens on type 1.
		intent.putExtra("extra_user_record_type",type);
		activity.startActivity(intent);
	}
}
