/*
 * Screen that shows and toggles the user's message settings, kept in the UserMessageSettingData
 * object held by the shared MainData singleton. Each click handler changes one field on that
 * object and then calls updateContent. updateContent re-reads the whole object and copies it into
 * the views' selected states, so the views mirror the data and keep no state of their own. The
 * mode choices are refreshed only while accepting is on; otherwise their panel is hidden.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.extdata.UserMessageSettingData;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/** 接受外部信息设置 */
public class UserMessageSettingActivity extends SupportActivity {

	/**
	 * Shared singleton. Changes are written straight onto the settings object it returns, and no
	 * separate save call is made here.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private SupportBar mSupportBar;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.user_message_setting_activity);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("消息设置");
		// Runs before the listeners are attached, so the first frame already matches the stored
		// settings.
		updateContent();
		findViewByID(R.id.acceptSwitch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchAccept();
			}
		});
		findViewByID(R.id.voiceNotify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchVoice();
			}
		});
		findViewByID(R.id.vibrationNotify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchVibration();
			}
		});
		findViewByID(R.id.modeNoDisturb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchModeToNoDisturb();
			}
		});
		findViewByID(R.id.modeAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchModeToAll();
			}
		});
	}

	/**
	 * Rebuilds every view's state from the data each time, using the selected flag as the on/off
	 * display, so call order between handlers does not matter.
	 */
	private void updateContent() {
		UserMessageSettingData data = mData.getUserMessageSettingData();
		View accept = findViewByID(R.id.acceptSwitch);
		accept.setSelected(data.isAccept());
		View voiceNotify = findViewByID(R.id.voiceNotify);
		voiceNotify.setSelected(data.isNotifyWithVoice());
		View vibrationNotify = findViewByID(R.id.vibrationNotify);
		vibrationNotify.setSelected(data.isNotifyWithVibration());
		View acceptExternalPanel = findViewByID(R.id.acceptExternalPanel);
		// When accepting is off the panel is set to GONE, and the two mode views keep whatever
		// selection they last had.
		if (data.isAccept()) {
			acceptExternalPanel.setVisibility(View.VISIBLE);
			View modeNoDisturb = findViewByID(R.id.modeNoDisturb);
			View modeAll = findViewByID(R.id.modeAll);
			int mode = data.getMode();
			// Mode 1 selects modeAll and 0 selects modeNoDisturb. Any other value, for example 2,
			// throws, so every writer of the mode must keep it at 0 or 1.
			if (1 == mode) {
				modeNoDisturb.setSelected(false);
				modeAll.setSelected(true);
			} else if (mode == 0) {
				modeNoDisturb.setSelected(true);
				modeAll.setSelected(false);
			} else {
				throw new IllegalAccessError("error mode value " + mode);
			}
		} else {
			acceptExternalPanel.setVisibility(View.GONE);
		}
	}

	private void switchAccept() {
		UserMessageSettingData data = mData.getUserMessageSettingData();
		// A simple flip: if accepting was on, it becomes off, and updateContent then hides the
		// mode panel.
		data.setAccept(!data.isAccept());
		updateContent();
	}

	private void switchVoice() {
		UserMessageSettingData data = mData.getUserMessageSettingData();
		data.setNotifyWithVoice(!data.isNotifyWithVoice());
		updateContent();
	}

	private void switchVibration() {
		UserMessageSettingData data = mData.getUserMessageSettingData();
		data.setNotifyWithVibration(!data.isNotifyWithVibration());
		updateContent();
	}

	private void switchModeToNoDisturb() {
		UserMessageSettingData data = mData.getUserMessageSettingData();
		// 0 is the value updateContent maps to modeNoDisturb, and 1 below maps to modeAll.
		data.setMode(0);
		updateContent();
	}

	private void switchModeToAll() {
		UserMessageSettingData data = mData.getUserMessageSettingData();
		data.setMode(1);
		updateContent();
	}
}
