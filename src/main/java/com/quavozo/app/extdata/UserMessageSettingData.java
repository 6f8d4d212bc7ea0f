/*
 * Holds the user's message-push preferences: the last push time, whether pushes are accepted, the
 * receive mode, and the voice and vibration flags. They are read in onRestoreSettings and written
 * in onSaveSettings through the base class callbacks. Each setter writes only when the new value
 * differs and then calls notifySettingsChanged, so setting the same value again triggers nothing.
 */
package com.quavozo.app.extdata;

import android.content.SharedPreferences;

import com.quavozo.app.MainData;

import support.vx.app.ext.ExternalSupportData;

/**
 * 用户消息推送设置
 */
public class UserMessageSettingData extends ExternalSupportData {

    private static final String KEY_LAST_PUSH_TIME = "external_key_user_message_setting_last_push_time";
    private static final String KEY_ACCEPT = "external_key_user_message_setting_accept";
    private static final String KEY_MODE = "external_key_user_message_setting_mode";
    private static final String KEY_NOTIFY_WITH_VOICE = "external_key_user_message_setting_notify_voice";
    private static final String KEY_NOTIFY_WITH_VIBRATION = "external_key_user_message_setting_notify_vibration";

    /**
     * Modes are stored as plain ints, and setMode accepts any int without checking it against
     * these two constants.
     */
    public static final int MODE_DO_NOT_DISTURB = 0; //勿扰模式
    public static final int MODE_ALL = 1; //全接收

    private MainData mData = (MainData) MainData.getInstance();

    /**
     * This field is null until onRestoreSettings assigns the stored value or 0.
     */
    private Long mLastPushTime; //最后一次push的时间
    private boolean mAccept = true; //是否接收广播
    private int mMode = MODE_DO_NOT_DISTURB; //默认为勿扰模式
    private boolean mNotifyWithVoice = true;
    private boolean mNotifyWithVibration = true;

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        mLastPushTime = settings.getLong(KEY_LAST_PUSH_TIME, 0);
        // Each remaining read uses the field's initial value as its default. A fresh install
        // therefore gets accept on, do-not-disturb mode, and both voice and vibration on.
        mAccept = settings.getBoolean(KEY_ACCEPT, mAccept);
        mMode = settings.getInt(KEY_MODE, mMode);
        mNotifyWithVoice = settings.getBoolean(KEY_NOTIFY_WITH_VOICE, mNotifyWithVoice);
        mNotifyWithVibration = settings.getBoolean(KEY_NOTIFY_WITH_VIBRATION, mNotifyWithVibration);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putLong(KEY_LAST_PUSH_TIME, mLastPushTime);
        settingsEditor.putBoolean(KEY_ACCEPT, mAccept);
        settingsEditor.putInt(KEY_MODE, mMode);
        settingsEditor.putBoolean(KEY_NOTIFY_WITH_VOICE, mNotifyWithVoice);
        settingsEditor.putBoolean(KEY_NOTIFY_WITH_VIBRATION, mNotifyWithVibration);
    }

    @Override
    public void onCreate() {
    }

    public long getLastPushTime() {
        return mLastPushTime;
    }

    public void setLastPushTime(long lastPushTime) {
        // Comparing the boxed Long with a long unboxes it, so this compares values, not
        // references.
        if (mLastPushTime != lastPushTime) {
            mLastPushTime = lastPushTime;
            notifySettingsChanged();
        }
    }

    public boolean isAccept() {
        return mAccept;
    }

    public void setAccept(boolean accept) {
        if (mAccept != accept) {
            mAccept = accept;
            notifySettingsChanged();
        }
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        if (mMode != mode) {
            mMode = mode;
            notifySettingsChanged();
        }
    }

    public boolean isNotifyWithVoice() {
        return mNotifyWithVoice;
    }

    public void setNotifyWithVoice(boolean notifyWithVoice) {
        if (mNotifyWithVoice != notifyWithVoice) {
            mNotifyWithVoice = notifyWithVoice;
            notifySettingsChanged();
        }
    }

    public boolean isNotifyWithVibration() {
        return mNotifyWithVibration;
    }

    public void setNotifyWithVibration(boolean notifyWithVibration) {
        if (mNotifyWithVibration != notifyWithVibration) {
            mNotifyWithVibration = notifyWithVibration;
            notifySettingsChanged();
        }
    }
}
