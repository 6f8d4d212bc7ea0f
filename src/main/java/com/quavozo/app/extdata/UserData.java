/*
 * Keeps the app's login state: the last username, the session token and the logged-in User. These
 * are persisted through the base class's restore and save callbacks, with the User stored as Gson
 * JSON under a format version. setLoginUser records a new login: it copies the user's name and
 * safe token into the persisted fields and forces one push-manager update. logout clears the user
 * and token but keeps the last username. getLoginUser and isUserLogin both need a non-empty token,
 * and getLoginUser can open UserLoginActivity on the top available activity when no login is
 * present. A nested socket callback can pass a returned token back through onShowEnd into
 * setLoginUser.
 */
package com.quavozo.app.extdata;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.UserMessagePushManager;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleToken;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.UserLoginActivity;

import support.vx.app.SupportActivity;
import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

/**
 * 用户信息，主要是登陆信息
 */
public class UserData extends ExternalSupportData {

    /**
     * These keys are shared by onRestoreSettings and onSaveSettings, so renaming one leaves values
     * stored under the old name unread.
     */
    private static final String KEY_LAST_LOGIN_USERNAME = "external_key_login_user_last_login_username";
    private static final String KEY_USER_TOKEN = "external_key_user_token";
    private static final String KEY_LOGIN_USER_VERSION = "external_key_login_user_version";
    private static final String KEY_LOGIN_USER_JSON = "external_key_login_user_json";
    /**
     * This number is saved next to the user JSON, and restore only parses the JSON when the stored
     * number equals it. Raising it makes previously saved users be skipped, so isUserLogin reports
     * false until the next login.
     */
    private static final int CURRENT_LOGIN_USER_VERSION = 1;

    private MainData mData = (MainData) MainData.getInstance();

    private String mLastUsername;
    private String mUserToken;
    private User mUser;

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        this.mLastUsername = settings.getString(KEY_LAST_LOGIN_USERNAME, null);
        this.mUserToken = settings.getString(KEY_USER_TOKEN, null);
        // A missing version reads as 0, which never matches, so no JSON is parsed on a first run.
        int version = settings.getInt(KEY_LOGIN_USER_VERSION, 0);
        if (version == CURRENT_LOGIN_USER_VERSION) {
            String userJson = settings.getString(KEY_LOGIN_USER_JSON, null);
            if (!EmptyUtil.isEmpty(userJson)) {
                // Malformed JSON is caught and printed, and mUser keeps whatever value it already
                // had.
                try {
                    Gson gson = new Gson();
                    mUser = gson.fromJson(userJson, User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putString(KEY_USER_TOKEN, mUserToken);
        settingsEditor.putString(KEY_LAST_LOGIN_USERNAME, mLastUsername);
        settingsEditor.putInt(KEY_LOGIN_USER_VERSION, CURRENT_LOGIN_USER_VERSION);
        // With no user held, null is written for the JSON, so a later restore finds no JSON and
        // skips parsing.
        String userJson = null;
        if (mUser != null) {
            Gson gson = new Gson();
            userJson = gson.toJson(mUser);
        }
        settingsEditor.putString(KEY_LOGIN_USER_JSON, userJson);
    }

    @Override
    public void onCreate() {
    }

    public String getLastLoginUsername() {
        return mLastUsername;
    }

    public String getUserToken() {
        return mUserToken;
    }

    /**
     * The username and token go through setters that call notifySettingsChanged, but the
     * assignment to mUser does not. Passing null only clears mUser and keeps the stored token and
     * last username.
     */
    public void setLoginUser(User user) {
        mUser = user;
        if (user != null) {
            //保存最后一次登陆的用户名
            setLastLoginUsername(user.userName);
            // An empty safe token leaves the previously stored token in place.
            if (!EmptyUtil.isEmpty(user.safeToken)) {
                //保存用户的Token
                saveUserToken(user.safeToken);
            }
            UserMessagePushManager userMessagePushManager = UserMessagePushManager.getInstance();
            //及时更新一次
            userMessagePushManager.forcePushOnce();
        }
        // onCreate has an empty body here, so this call does nothing.
        onCreate();
    }

    private void saveUserToken(String safeToken) {
        mUserToken = safeToken;
        notifySettingsChanged();
    }

    private void setLastLoginUsername(String username) {
        mLastUsername = username;
        notifySettingsChanged();
    }

    /**
     * 获取登陆的用户，假如Token为空则返回null，需要重新登陆
     */
    public User getLoginUser(boolean autoRedirect) {
        // The redirect happens only when autoRedirect is true and isUserLogin fails, that is, when
        // there is no user or the token is empty.
        if (!isUserLogin() && autoRedirect) {
            redirectToIntentLogin();
        }
        // This gives the same result as returning mUser only when isUserLogin holds: an empty
        // token yields null, and a token without a user yields the null mUser.
        return EmptyUtil.isEmpty(mUserToken) ? null : mUser;
    }

    private void redirectToIntentLogin() {
        // With no available activity nothing opens, and the caller simply gets null back from
        // getLoginUser.
        SupportActivity activity = mData.getTopAvailableSupportActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 查询用户是否登陆成功过
     */
    public boolean isUserLogin() {
        return mUser != null && !EmptyUtil.isEmpty(mUserToken);
    }

    /**
     * mLastUsername is left untouched. Afterwards isUserLogin is false and getLoginUser returns
     * null.
     */
    public void logout() {
        mUser = null;
        mUserToken = null;
        notifySettingsChanged();
    }

    /**
     * Unlike redirectToIntentLogin, this asks first: the dialog starts UserLoginActivity only when
     * okBtn is tapped, and cancelBtn just dismisses it.
     */
    private void redirectToLogin() {
        final SupportActivity activity = mData.getTopAvailableSupportActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, UserLoginActivity.class);
            FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    findViewByID(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(intent);
                            dismiss();
                        }
                    });
                    findViewByID(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            };
            dialog.show();
        }

    }

    /**
     * Sets the given token on the current user and passes that user back through setLoginUser via
     * the MainData singleton. That saves the username and any safe token and forces a push update.
     * With no user held, nothing happens.
     */
    private void onShowEnd(String token) {
        if (mUser != null) {
            mUser.token = token;
            MainData data = (MainData) MainData.getInstance();
            data.getUserData().setLoginUser(mUser);
        }

    }

    /**
     * Receives a SimpleToken response and hands the token to the bound UserData. Only onShowEnd
     * does work; the loading and progress hooks are empty.
     */
    private static class UserTokenApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleToken> {

        private UserData userData;

        public UserTokenApiCallback(UserData userData) {
            setFlagShow(7);
            this.userData = userData;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleToken> result, Exception exception, SocketApiResponse.SARespFrom sarFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleToken> simpleTokenApiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom sarFrom) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleToken> result, Exception exception, SocketApiResponse.SARespFrom sarFrom) {
            // Acts only on a non-null result with status code 0, a non-null token and a bound
            // UserData. The entity and its result field must be non-null for this check to run.
            if (result != null && result.getStatusCode() == 0 &&
                    result.getEntity().result.token != null && userData != null) {
                userData.onShowEnd(result.getEntity().result.token);
            }
        }
    }

    /**
     * Delegates entirely to WeakAvailable; isAvailable adds no condition of its own.
     */
    private static class UserTokenApiAvailable extends WeakAvailable {
        public UserTokenApiAvailable(Object object) {
            super(object);
        }

        @Override
        public boolean isAvailable() {
            return super.isAvailable();
        }
    }
}
