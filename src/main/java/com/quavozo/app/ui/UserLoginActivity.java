/*
 * Shows a login form whose username and password go through LoginApi; on success the returned user
 * is stored in the shared MainData and the screen finishes with RESULT_OK. Text watchers keep a
 * clear button beside each field in step with its text, and the username is prefilled from the
 * last login kept in MainData. A login can start from the button or from a result handed back to
 * onActivityResult. Both paths lock the form, build a LoginApi tied to a fresh
 * UserLoginApiAvailable and pass the outcome to LoginApiCallback, which shows progress on the
 * button label and unlocks the form on failure.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LoginApi;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.TextViewUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

public class UserLoginActivity extends SupportActivity {
    private EditText mUsername;
    private EditText mPassword;
    /**
     * Clickable login area whose label, mLoginText, also serves as the status line while a request
     * runs.
     */
    private View mLogin;
    private TextView mLoginText;
    private SupportBar mSupportBar;
    /**
     * Clear buttons for the password and username fields; each is meant to be visible only while
     * its field holds text.
     */
    private View mDeletePasswode;
    private View mDeleteUserName;

    private TextView mResetPassword;
    private TextView five_yuan;
    private TextView net_adress;
    /**
     * Shared app data, read here for the last login username and written by LoginApiCallback with
     * the logged-in user.
     */
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("登录示例应用");
        mUsername = (EditText) findViewByID(R.id.username);
        mPassword = (EditText) findViewByID(R.id.password);
        mDeleteUserName=findViewByID(R.id.deleteUserName);
        mDeletePasswode=findViewByID(R.id.deletePassword);
        mResetPassword=(TextView)findViewByID(R.id.resetPassword);
        five_yuan=(TextView)findViewByID(R.id.five_yuan);
        net_adress=(TextView)findViewByID(R.id.net_adress);

        // Colors only the given substring of each hint with the accent color; the rest of the text
        // keeps the view's default color.
        TextViewUtil.partTextViewColor(five_yuan,"注册即送1元快币,参与“一元划算”中大奖","1元",getResources().getColor(R.color.colorff6600));
        TextViewUtil.partTextViewColor(net_adress,"使用电脑登陆：http://www.app.example","http://www.app.example",getResources().getColor(R.color.colorff6600));

        // The clear button is shown by hand here because the username watcher is only attached
        // further down, so this setText does not reach it.
        String lastUserName = mData.getUserData().getLastLoginUsername();
        if (!EmptyUtil.isEmpty(lastUserName) && lastUserName.length() > 0) {
            mUsername.setText(lastUserName);
            mDeleteUserName.setVisibility(View.VISIBLE);
        }
        mLogin = findViewByID(R.id.login);
        mLoginText = (TextView) findViewByID(R.id.loginText);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewByID(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToRegister();
            }
        });

        // Runs after every edit, including the programmatic clears below: a length of 0 hides the
        // clear button and 1 or more shows it.
        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int num=s.length();
                if(num>0){
                    mDeleteUserName.setVisibility(View.VISIBLE);
                }else {
                    mDeleteUserName.setVisibility(View.GONE);
                }
            }
        });


        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int num=s.length();
                if(num>0){
                    mDeletePasswode.setVisibility(View.VISIBLE);
                }else {
                    mDeletePasswode.setVisibility(View.GONE);
                }
            }
        });

        // setText("") also fires the password watcher, which hides the button as well; the
        // explicit hide gives the same end state.
        mDeletePasswode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassword.setText("");
                mDeletePasswode.setVisibility(View.GONE);
            }
        });

        mDeleteUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUsername.setText("");
                mDeleteUserName.setVisibility(View.GONE);
            }
        });

        // Opens the reset-password screen without asking for a result.
        mResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), UserResetPasswordActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * onActivityResult ignores the request code, so any RESULT_OK that returns here is treated as
     * credentials in the NAME and PASSWORD extras.
     */
    private void redirectToRegister() {
        Intent intent = new Intent(getContext(), UserRegisterActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns early with a toast when either field is empty, checking username first. Otherwise it
     * locks the form and starts the request. The form stays locked until
     * LoginApiCallback.onShowEnd unlocks it on failure, or the activity finishes on success.
     */
    private void login() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();
        if (EmptyUtil.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), "请输入登录账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (EmptyUtil.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "请输入登录密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Locking the inputs and button stops a second request from being started from the form
        // while this one is in flight.
        mLogin.setEnabled(false);
        mUsername.setEnabled(false);
        mPassword.setEnabled(false);
        mLoginText.setText("正在登录");

        // Each request gets a new availability object, which makes the object of any earlier
        // request report unavailable.
        LoginApi api = new LoginApi(new UserLoginApiAvailable(this));
        api.setUsername(username);
        api.setPassword(password);
        api.execute(new LoginApiCallback(this));
    }

    /**
     * Entry point for callers that want the login outcome; they get RESULT_OK after a successful
     * login.
     */
    public static void open(Activity activity,int requestCode) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Fills both fields from the returned extras and logs in at once, skipping the empty-field
     * checks that login() performs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String username = data.getStringExtra("NAME");
            String password = data.getStringExtra("PASSWORD");

            mUsername.setText(username);
            mPassword.setText(password);

            mLogin.setEnabled(false);
            mUsername.setEnabled(false);
            mPassword.setEnabled(false);
            mLoginText.setText("正在登录");

            LoginApi api = new LoginApi(new UserLoginApiAvailable(this));
            api.setUsername(username);
            api.setPassword(password);
            api.execute(new LoginApiCallback(this));
        }
    }

    /**
     * Holds the activity weakly, so each handler does nothing once the activity has been
     * collected.
     */
    private static class LoginApiCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        private WeakObject<UserLoginActivity> mActivity;

        public LoginApiCallback(UserLoginActivity LoginActivity) {
            mActivity = WeakObject.create(LoginActivity);
            setFlagShow(7);
        }

        private UserLoginActivity getUserLoginActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<User> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Network failures keep the current label; onShowEnd reports them with its own toast.
            if (!ExceptionUtil.isNetworkException(exception)) {
                UserLoginActivity LoginActivity = getUserLoginActivity();
                if (LoginActivity != null) {
                    LoginActivity.mLoginText.setText("正在登录...");
                }
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<User> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            UserLoginActivity LoginActivity = getUserLoginActivity();
            if (LoginActivity != null) {
                SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
                // Percent of the current phase, mapped below onto one 0 to 100 figure: a REQUEST
                // at 60% shows 30%, and a RESPONSE at 60% shows 30 + 50 = 80%.
                int percent = pi.getProgressPercentInt();
                // request counts for the first half, response for the second
                if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    percent /= 2;
                } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    percent = percent / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + pi.getFrom());
                }
                LoginActivity.mLoginText.setText("正在登录..." + percent + "%");
            }
        }

        /**
         * Network errors and rejected logins unlock the form and show a toast. A successful
         * response that carries a user is stored and the screen finishes with RESULT_OK.
         */
        @Override
        protected void onShowEnd(ApiResponse<User> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UserLoginActivity LoginActivity = getUserLoginActivity();
            if (LoginActivity != null) {
                if (ExceptionUtil.isNetworkException(exception)) {
                    LoginActivity.mLogin.setEnabled(true);
                    LoginActivity.mUsername.setEnabled(true);
                    LoginActivity.mPassword.setEnabled(true);
                    LoginActivity.mLoginText.setText("登录");
                    Toast.makeText(LoginActivity,"网络错误  请检查网络设置",Toast.LENGTH_SHORT).show();
                } else {
                    // Success needs both an ok response and a non-null user in its entity.
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<User> entity = result.getEntity();

                        User user = entity.result;
                        if (user != null) {
                            // Stored before finish, so the logged-in user is already in MainData
                            // when the result reaches the caller.
                            LoginActivity.mData.getUserData().setLoginUser(user);
                            Toast.makeText(LoginActivity,"登录成功",Toast.LENGTH_SHORT).show();
                            LoginActivity.mLoginText.setText("登录成功");
                            LoginActivity.setResult(RESULT_OK);
                            LoginActivity.finish();
                        }
                    } else {
                        // Status code -2004 gets its own toast, and any other failure, including a
                        // null result, gets the generic one; both unlock the form the same way.
                        if (result != null && result.getStatusCode() == -2004) {
                            Toast.makeText(LoginActivity,"用户名或密码错误",Toast.LENGTH_SHORT).show();
                            LoginActivity.mLogin.setEnabled(true);
                            LoginActivity.mUsername.setEnabled(true);
                            LoginActivity.mPassword.setEnabled(true);
                            LoginActivity.mLoginText.setText("登录");
                        } else {
                            Toast.makeText(LoginActivity,"登录异常",Toast.LENGTH_SHORT).show();
                            LoginActivity.mLogin.setEnabled(true);
                            LoginActivity.mUsername.setEnabled(true);
                            LoginActivity.mPassword.setEnabled(true);
                            LoginActivity.mLoginText.setText("登录");
                        }
                    }
                }
            }
        }

    }

    // only the most recently created instance stays available
    private static class UserLoginApiAvailable extends WeakAvailable {
        /**
         * Shared by all instances; each constructor overwrites it with its own tag, so only the
         * newest instance matches it.
         */
        private static Object mStaticTag;
        /**
         * Unique per instance and compared by identity with mStaticTag.
         */
        private Object mPrivateTag;

        public UserLoginApiAvailable(UserLoginActivity LoginActivity) {
            super(LoginActivity);
            mPrivateTag = new Object();
            mStaticTag = mPrivateTag;
        }

        /**
         * Passes only while the base weak check passes and no newer instance exists. After a login
         * and then a second one from onActivityResult, the first instance's tag no longer equals
         * mStaticTag, so it reports false.
         */
        @Override
        public boolean isAvailable() {
            return super.isAvailable() && mStaticTag == mPrivateTag;
        }
    }

}
