/*
 * Asks three verification questions, checks that every answer is filled in, hashes each answer and
 * submits them together with the hashed password through a SubmitDataLoaderDialog. The question
 * list, credentials, sType and used-attempt count come from the fragment arguments in
 * onCreateView. onViewCreated then binds widgets, shows the remaining attempts, labels the
 * questions and arms the submit button, in that order. The server reply either finishes the host
 * VerifyEncryptedActivity with RESULT_OK or updates LimitSum, the counter text and the host via
 * callbackFromFragment2.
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.MD5Util;
import support.vx.widget.FreeDialog;

public class VerifyEncrypedFragment extends SupportFragment {
    /**
     * The first three entries of the argument list, in order; their qId values key the answers in
     * qStr and their qName values label the questions.
     */
    private ShortRentEncryptedEntity encryptedone;
    private ShortRentEncryptedEntity encryptedtwo;
    private ShortRentEncryptedEntity encryptedthree;
    private TextView verify_one;
    private TextView verify_two;
    private TextView verify_three;
    private TextView limit_count;
    private EditText answer_one;
    private EditText answer_two;
    private EditText answer_three;
    private Button sumbit_button;
    private SupportActivity mActivity;
    /**
     * Attempts already used today; 5 is the cap both for blocking submission and for the
     * remaining-count display.
     */
    private int LimitSum;
    /**
     * Each answer string holds raw text after a click and is replaced by its MD5Util digest in
     * sendVerifyEncryed.
     */
    private String answer_onestring;
    private String answer_twostring;
    private String answer_threestring;
    private FragmentCallBack fragmentCallBack = null;
    private String mobile;
    private String password;
    private String sType;
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verifyencrypedfragment, container, false);
        // The list must hold at least three entries, since get(2) below throws
        // IndexOutOfBoundsException otherwise; only the first three are used.
        List<ShortRentEncryptedEntity> shortRentEncryptedEntities = (List) getArguments().getSerializable("shortRentEncryptedEntities");
        password = getArguments().getString("password");
        mobile = getArguments().getString("mobile");
        sType = getArguments().getString("sType");
        // getInt returns 0 when "sum" is absent, so the counter then shows 5 attempts left.
        LimitSum = getArguments().getInt("sum");
        encryptedone = shortRentEncryptedEntities.get(0);
        encryptedtwo = shortRentEncryptedEntities.get(1);
        encryptedthree = shortRentEncryptedEntities.get(2);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Lifecycle calls this before the view exists, so the activity and callback references are
        // ready before any submit. The host must be a VerifyEncryptedActivity, or the cast throws
        // ClassCastException.
        super.onAttach(activity);
        mActivity = (SupportActivity) activity;
        fragmentCallBack = (VerifyEncryptedActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: limit_count and the question TextViews must be found before showLimitText
        // and setVerifyEncryedTextView write to them.
        findWidgets();
        showLimitText(LimitSum);
        setVerifyEncryedTextView();
        setSubmitClick();
    }

    private void findWidgets() {
        verify_one = (TextView) findViewByID(R.id.verify_one);
        verify_two = (TextView) findViewByID(R.id.verify_two);
        verify_three = (TextView) findViewByID(R.id.verify_three);
        limit_count = (TextView) findViewByID(R.id.limit_count);
        answer_one = (EditText) findViewByID(R.id.answer_one);
        answer_two = (EditText) findViewByID(R.id.answer_two);
        answer_three = (EditText) findViewByID(R.id.answer_three);
        sumbit_button = (Button) findViewByID(R.id.sumbit_button);
    }

    private void setSubmitClick() {
        sumbit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers are checked in order and the first empty one stops the check, e.g. with
                // only question two blank, the toast for question two appears.
                answer_onestring = answer_one.getText().toString();
                if (EmptyUtil.isEmpty(answer_onestring)) {
                    ToastUtil.showShort("请回答问题一");
                } else {
                    answer_twostring = answer_two.getText().toString();
                    if (EmptyUtil.isEmpty(answer_twostring)) {
                        ToastUtil.showShort("请回答问题二");
                    } else {
                        answer_threestring = answer_three.getText().toString();
                        if (EmptyUtil.isEmpty(answer_threestring)) {
                            ToastUtil.showShort("请回答问题三");
                        } else {
                            // Submission is blocked locally only when LimitSum equals exactly 5;
                            // any other value is sent.
                            if (LimitSum == 5) {
                                ToastUtil.showShort("5次验证机会已经用完，请明天再试");
                            } else {
                                sendVerifyEncryed();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Prefixes each question's qName with its ordinal label so the labels match the answer fields
     * by position.
     */
    private void setVerifyEncryedTextView() {
        verify_one.setText("问题一：" + encryptedone.qName);
        verify_two.setText("问题二：" + encryptedtwo.qName);
        verify_three.setText("问题三：" + encryptedthree.qName);
    }

    private void sendVerifyEncryed() {
        User loginUser = mData.getUserData().getLoginUser(false);
        // Replaces the stored answers with their digests, so a later click reads fresh text from
        // the fields rather than these hashed values.
        answer_onestring = MD5Util.md5(answer_onestring);
        answer_twostring = MD5Util.md5(answer_twostring);
        answer_threestring = MD5Util.md5(answer_threestring);
        // Joins three "id=hash" pairs with semicolons and no trailing one, e.g. ids 1, 2, 3 give
        // "1=<d1>;2=<d2>;3=<d3>".
        String qStr = encryptedone.qId + "=" + answer_onestring + ";" + encryptedtwo.qId + "=" + answer_twostring + ";" + encryptedthree.qId + "=" + answer_threestring;
        // A null login user means not logged in, and the loader receives that flag.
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
                // have a boolean "check" and an int "sum", which overwrites LimitSum first.
                if (result != null && result.isOk() && result.getEntity() != null) {
                    String json = result.getEntity().result.toString();
                    try {
                        JSONObject jo = new JSONObject(json);
                        JSONObject jsonObject = jo.getJSONObject("result");
                        boolean isCorrect = jsonObject.getBoolean("check");
                        LimitSum = jsonObject.getInt("sum");
                        // A correct answer sets RESULT_OK on the host and finishes it, ending this
                        // screen.
                        if (isCorrect) {
                            Intent intent = new Intent();
                            ((VerifyEncryptedActivity) mActivity).setResult(Activity.RESULT_OK, intent);
                            ((VerifyEncryptedActivity) mActivity).finish();
                        } else {
                            // A wrong answer shows the error dialog, redraws the counter from the
                            // new LimitSum and reports it to the host, e.g. a "sum" of 4 leaves 1
                            // attempt shown.
                            showDialog();
                            showLimitText(LimitSum);
                            if (!EmptyUtil.isEmpty(fragmentCallBack)) {
                                fragmentCallBack.callbackFromFragment2(LimitSum);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed, so LimitSum stays unchanged unless
                        // "sum" was already read.
                        e.printStackTrace();
                    }
                } else {
                    // Status -2016 gets the no-attempts toast. Any other failure, including a null
                    // result, gets the generic failure toast.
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
     * The parameter shadows the field. Remaining = 5 − used: with 5 used, or more, the no-attempts
     * text shows. With 1 used, "4次" appears in orange through Html.fromHtml.
     */
    public void showLimitText(int LimitSum) {
        if ((5 - LimitSum) <= 0) {
            limit_count.setText("您今日已经没有验证机会，请明日再试");
        } else {
            Spanned spanned = Html.fromHtml("您今日还有<font color='#ff9900'>" + (5 - LimitSum) + "次</font>" + "验证机会");
            limit_count.setText(spanned);
        }
    }

    /**
     * Error prompt on FreeDialog. The layout must supply btnOk as a FrameLayout and text and title
     * TextViews, and OK or a touch outside dismisses it.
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
     * Shares showDialog's layout, but sets a success title and hides the body text.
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
}
