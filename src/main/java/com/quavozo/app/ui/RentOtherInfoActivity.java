/*
 * Edits the optional renter details (gender, job and household members) and returns them to the
 * calling activity as a RecommendExtend. open() starts the screen for result with the current
 * values under OTHER_INFO. onCreateSupport reads them back, wires the bar and the three selectors,
 * and prefills the selectors when values were passed. The member value is picked in a HouseDialog
 * wheel that is built on the first tap. submitInfo turns the member text back into a code through
 * HouseUtil and returns RESULT_CODE with either a new RecommendExtend or null.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.RecommendExtend;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.util.DimenUtil;

public class RentOtherInfoActivity extends SupportActivity {

	/**
	 * Extra key used both to pass values in and to return them; getInitData reads the same key
	 * through the literal "other_info".
	 */
	public static final String OTHER_INFO = "other_info";

	/**
	 * The caller's onActivityResult should match this request code and RESULT_CODE before reading
	 * OTHER_INFO.
	 */
	public static final int REQUEST_CODE = 1000;

	public static final int RESULT_CODE = 1001;

	/**
	 * Values passed in by the caller; when null, the selectors keep their layout defaults.
	 */
	private RecommendExtend intentData;

	/**
	 * support title
	 */
	private TextView mTitle;
	private TextView mSubmit;

	/**
	 * content
	 */
	private CustomGroupLayout mMember;
	private ValueRadioGroup mGender;
	private ValueRadioGroup mJob;

	/**
	 * Created on the first tap of the member field and reused on every later tap.
	 */
	private HouseDialog mMemberDialog;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_other_info);
		getInitData();
		initSupportTitle();
		initSelectContent();
		if (intentData != null) {
			initUIData();
		}
	}

	private void initUIData() {
		mGender.setValue(intentData.sex);
		mJob.setValue(intentData.job);
		// Member is stored as a code; HouseUtil turns it into the display text here, and
		// submitInfo maps the text back with getMembersCode.
		mMember.setValue(HouseUtil.getMembersValue(intentData.member));
	}

	private void getInitData() {
		if (getIntent() != null) {
			intentData = (RecommendExtend) getIntent().getSerializableExtra("other_info");
		}
	}

	private void initSelectContent() {
		mMember = (CustomGroupLayout) findViewByID(R.id.member);
		mGender = (ValueRadioGroup) findViewByID(R.id.rent_need_gender);
		mJob = (ValueRadioGroup) findViewByID(R.id.rent_need_job);
		mMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null == mMemberDialog) {
					mMemberDialog = new HouseDialog(HouseUtil.getMembers(), getString(R.string.member),
							mMember);
				}
				mMemberDialog.show();
			}
		});
	}

	private void initSupportTitle() {
		mTitle = (TextView) findViewByID(R.id.supportBarTitle);
		mTitle.setText(getString(R.string.title_other_info));
		mSubmit = (TextView) findViewByID(R.id.supportBarSubmit);
		mSubmit.setText(getString(R.string.submit));
		findViewByID(R.id.supportBarBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing here sets no result, so the caller gets the default canceled result
				// rather than RESULT_CODE.
				finish();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitInfo();
			}
		});
	}

	private void submitInfo() {
		Intent intent = new Intent();
		int value_job = mJob.getValue();
		int value_gender = mGender.getValue();
		int value_member = HouseUtil.getMembersCode(mMember.getValue());
		RecommendExtend re = null;
		// A value of -1 means nothing is selected. When all three are -1 the caller receives null;
		// if any one is set, for example only the job, a RecommendExtend is built that still
		// carries -1 for the other two.
		if (value_job == -1 && value_member == -1 && value_gender == -1) {
			re = null;
		} else {
			re = new RecommendExtend(value_gender, value_job, value_member);
		}
		intent.putExtra(OTHER_INFO, re);
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * Wheel dialog for choosing a value
	 */
	public class HouseDialog {

		/**
		 * Dialog title
		 */
		String mTitle;

		/**
		 * Target field whose value is replaced when the user confirms a wheel choice.
		 */
		CustomGroupLayout mTextView;
		/**
		 * Dialog Data Array
		 */
		String[] mDataArray;
		/**
		 * Wheel ViewDialog
		 */
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		/**
		 * Context
		 */
		private final Context mContext = getContext();
		/**
		 * Wheel ViewDialog click listener
		 */
		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
			@Override
			public void onWheelViewOk(int currentItem, String selectedData) {
				// The text is taken from mDataArray by index rather than from selectedData, so the
				// array and the wheel list must stay in the same order.
				mTextView.setValue(mDataArray[currentItem]);
			}

			@Override
			public void onWheelViewCancel() {
			}
		};

		/**
		 * Constructor
		 */
		public HouseDialog(String[] date, String text, CustomGroupLayout view) {
			mTitle = text;
			mTextView = view;
			mDataArray = date;
			// The wheel opens at the first item with a height of 150dp converted to pixels; the
			// data array is copied into a list because the dialog takes a List.
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0,
					DimenUtil.dp2px(150.0F));
		}

		/**
		 * Show Dialog and relative data
		 */
		private void show() {
			mSimpleWheelViewDialog.show();
			// The listener and title are set again on each show; the same listener instance is
			// reused each time.
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}

		/**
		 * List.addAll(String[] data)
		 *
		 * @return : Dialog List data
		 */
		public List<String> addDataList(String[] dataSources) {
			List<String> dataList = new ArrayList<String>();
			for (int i = 0; i < dataSources.length; i++) {
				dataList.add(dataSources[i]);
			}
			return dataList;
		}

	}

	/**
	 * Starts the editor for result with REQUEST_CODE; re may be null to open with empty selectors.
	 */
	public static void open(Activity activity, RecommendExtend re) {
		Intent intent = new Intent(activity, RentOtherInfoActivity.class);
		intent.putExtra(OTHER_INFO, re);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
