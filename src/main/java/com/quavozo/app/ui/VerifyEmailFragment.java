/*
 * Collects one answer (an email address) to a single verification question, hashes it, and submits
 * it with the hashed password through a SubmitDataLoaderDialog. onCreateView reads the question
 * entity, credentials, sType and the attempts already used from the arguments. onViewCreated wires
 * the widgets and the submit button, whose click drives sendVerifyEncryed. A correct answer
 * finishes the host VerifyEncryptedActivity with RESULT_OK. A wrong one shows an error dialog,
 * refreshes the remaining-attempts text and passes the new count to the host through
 * callbackFromFragment1. LimitSum is shared by the response handler and showLimitText.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ShortRentEncryptedEntity;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.FragmentCallBack;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.MD5Util;
import support.vx.widget.FreeDialog;

public class VerifyEmailFragment extends SupportFragment {
    private ShortRentEncryptedEntity shortRentEncryptedEntity;
    private EditText email_answer;
    private TextView limit_count;
    private Button sumbit_button;
    private SupportActivity mActivity;
    /**
     * Attempts already used today; showLimitText treats 5 as the daily cap, so the remaining count
     * is 5 minus this value.
     */
    private int LimitSum;
    /**
     * Holds the raw entry after a click, then is overwritten in place with its MD5Util digest
     * inside sendVerifyEncryed.
     */
    private String emailString;
    private FragmentCallBack fragmentCallBack = null;
    /**
     * Shared MainData instance, used here only to tell whether a user is logged in when the
     * request is built.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private String mobile;
    private String password;
    private String sType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verifyemailfragment, container, false);
        // The arguments bundle must carry these keys; getInt falls back to 0 for a missing "sum",
        // which shows all 5 attempts as available.
        shortRentEncryptedEntity = (ShortRentEncryptedEntity) getArguments().getSerializable("ShortRentEncryptedEntity");
        password = getArguments().getString("password");
        mobile = getArguments().getString("mobile");
        sType = getArguments().getString("sType");
        LimitSum = getArguments().getInt("sum");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Lifecycle runs this before onCreateView, so mActivity and fragmentCallBack are set
        // before any click can submit; a host that is not a VerifyEncryptedActivity makes the cast
        // throw ClassCastException.
        super.onAttach(activity);
        mActivity = (SupportActivity) activity;
        fragmentCallBack = (VerifyEncryptedActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Widgets must be looked up first because showLimitText writes to limit_count.
        findWidgets();
        showLimitText(LimitSum);
        sumbit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailString = email_answer.getText().toString();
                // Empty input only shows a toast asking for the email; nothing is sent, so no
                // attempt is spent.
                if (!EmptyUtil.isEmpty(emailString)) {
                    sendVerifyEncryed();
                } else {
                    ToastUtil.showShort("请填写验证邮箱");
                }
            }
        });
    }

    /**
     * Hashes the answer and the password, packs them with mobile and sType into the request map,
     * then starts the loader; the outcome arrives later in onShowEnd.
     */
    private void sendVerifyEncryed() {
        User loginUser = mData.getUserData().getLoginUser(false);
        emailString = MD5Util.md5(emailString);
        // Question id and hashed answer are joined as "id=hash;" with a trailing semicolon, e.g.
        // qId 7 gives "7=<digest>;".
        String qStr = shortRentEncryptedEntity.qId + "=" + emailString + ";";
        // A null from getLoginUser(false) means no logged-in user, and the loader is told so.
        boolean isLogin = loginUser != null;
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("mobile", mobile);
        mParams.put("qStr", qStr);
        mParams.put("password", MD5Util.md5(password));
        mParams.put("sType", sType);
        SubmitDataLoaderDialog loader = new SubmitDataLoaderDialog(mActivity, mParams, 8891, isLogin);
        loader.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // Only a non-null, OK response with an entity is parsed. Its "result" object must
                // hold a boolean "check" and an int "sum", and "sum" replaces LimitSum before
                // either branch runs.
                if (result != null && result.isOk() && result.getEntity() != null) {
                    String json = result.getEntity().result.toString();
                    try {
                        JSONObject jo = new JSONObject(json);
                        JSONObject jsonObject = jo.getJSONObject("result");
                        boolean isCorrect = jsonObject.getBoolean("check");
                        LimitSum = jsonObject.getInt("sum");
                        // Success sets RESULT_OK on the host activity and finishes it, so whoever
                        // started that activity receives the result.
                        if (isCorrect) {
                            Intent intent = new Intent();
                            ((VerifyEncryptedActivity) mActivity).setResult(Activity.RESULT_OK, intent);
                            ((VerifyEncryptedActivity) mActivity).finish();
                        } else {
                            // The error dialog, the refreshed counter and the host callback all
                            // use the updated LimitSum, e.g. a "sum" of 3 displays 2 remaining.
                            showDialog();
                            showLimitText(LimitSum);
                            if (!EmptyUtil.isEmpty(fragmentCallBack)) {
                                fragmentCallBack.callbackFromFragment1(LimitSum);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed payload is only printed, so the counter and the screen stay
                        // as they were.
                        e.printStackTrace();
                    }
                } else {
                    // A failed call with status -2016 gets the no-attempts-today toast. Anything
                    // else, including a null result, gets the generic submit-failed toast.
                    if (result != null && result.getStatusCode() == -2016) {
                        ToastUtil.showShort("您今日已经没有验证机会，请明日再试!");
                    } else {
                        ToastUtil.showShort("提交失败!");
                    }
                }
            }
        });
        loader.execute();
    }

    /**
     * Error prompt built on FreeDialog. Its layout must provide btnOk as a FrameLayout plus text
     * and title TextViews, and tapping OK or outside dismisses it.
     */
    private void showDialog() {
        FreeDialog dialog = new FreeDialog(mActivity, R.layout.usesucess_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
                TextView text = (TextView) findViewByID(R.id.text);
                TextView title = (TextView) findViewByID(R.id.title);
                title.setText("提示");
                text.setText("您输入的验证信息有误，请重新验证");
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Uses the same layout as showDialog, but with a success title and the body text hidden.
     */
    private void sucessDialog() {
        FreeDialog dialog = new FreeDialog(mActivity, R.layout.usesucess_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
                TextView text = (TextView) findViewByID(R.id.text);
                TextView title = (TextView) findViewByID(R.id.title);
                title.setText("验证成功");
                text.setVisibility(View.GONE);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void findWidgets() {
        email_answer = (EditText) findViewByID(R.id.email_answer);
        limit_count = (TextView) findViewByID(R.id.limit_count);
        sumbit_button = (Button) findViewByID(R.id.sumbit_button);
    }

    /**
     * Public so callers can refresh the counter; the parameter shadows the field. With 5 or more
     * used, the no-attempts message shows. Otherwise, e.g. 2 used, Html.fromHtml renders "3次" in
     * orange.
     */
    public void showLimitText(int LimitSum) {
        if ((5 - LimitSum) <= 0) {
            limit_count.setText("您今日已经没有验证机会，请明日再试");
        } else {
            Spanned spanned = Html.fromHtml("您今日还有<font color='#ff9900'>" + (5 - LimitSum) + "次</font>" + "验证机会");
            limit_count.setText(spanned);
        }
    }
}
