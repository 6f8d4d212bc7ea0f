/*
 * Second step of setting account security questions: it shows the questions passed to open(), asks
 * the user to retype each answer, and adds an email row when four entries are passed. Focus
 * listeners flag a mismatch as each field loses focus. The next button checks every field again,
 * builds a qId=md5(answer); string and submits it with the user id through SubmitDataLoaderDialog.
 * A true nested "result" in the reply shows a dialog whose button closes the activity; any other
 * reply shows a failure toast. dataList must hold at least three entries, and answerList at least
 * as many as the fields compared.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ShortRentEncryptedEntity;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.MD5Util;
import support.vx.widget.FreeDialog;

/**
 * Fields are filled in initView, which runs only from getIntentData, so every listener here
 * assumes the intent carried both lists.
 */
public class SettingEncryptedTwoActivity extends BaseActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private View ll_email;
    private TextView tv_prompt_email;
    private EditText et_email;
    private TextView tv_prompt_one;//提示文字
    private TextView tv_prompt_two;
    private TextView tv_prompt_three;
    private EditText tv_answer_one;//输入框
    private EditText tv_answer_two;
    private EditText tv_answer_three;

    /**
     * Questions by position: indexes 0 to 2 label the three rows, and a size of exactly 4 turns on
     * the email row.
     */
    private List<ShortRentEncryptedEntity> dataList;
    /**
     * Expected answers at the same indexes as dataList; index 3 is the expected email when the
     * email row is shown.
     */
    private List<String> answerList;
    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_setting_enctypted_two);
        // Views are wired only when an intent is present, because initView is called from inside
        // getIntentData.
        getIntentData();
    }

    private void getIntentData() {
        if (getIntent() != null) {
            Bundle mBundle = getIntent().getExtras();
            // Both lists come back under the same keys that open() writes, "datalist" and
            // "answer".
            dataList = (List<ShortRentEncryptedEntity>) mBundle
                    .getSerializable("datalist");

            answerList = (List<String>) mBundle.getSerializable("answer");
            initView();
        }
    }

    private void initView() {
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("设置账号密码保护");

        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

        TextView tv_question_one = (TextView) findViewByID(R.id.tv_question_one);
        TextView tv_question_two = (TextView) findViewByID(R.id.tv_question_two);
        TextView tv_question_three = (TextView) findViewByID(R.id.tv_question_three);
        // Fewer than three entries in dataList throws IndexOutOfBoundsException here, before any
        // view is wired.
        tv_question_one.setText(dataList.get(0).qName);
        tv_question_two.setText(dataList.get(1).qName);
        tv_question_three.setText(dataList.get(2).qName);

        ll_email = findViewByID(R.id.ll_email);
        // Only a size of exactly 4 shows the email row; sizes 3 or 5 both hide it.
        if (dataList.size() == 4) {
            ll_email.setVisibility(View.VISIBLE);
        } else {
            ll_email.setVisibility(View.GONE);
        }

        tv_prompt_one = (TextView) findViewByID(R.id.tv_prompt_one);
        tv_prompt_two = (TextView) findViewByID(R.id.tv_prompt_two);
        tv_prompt_three = (TextView) findViewByID(R.id.tv_prompt_three);
        tv_prompt_email = (TextView) findViewByID(R.id.tv_prompt_email);

        tv_answer_one = (EditText) findViewByID(R.id.tv_answer_one);
        tv_answer_one.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only on losing focus with non-empty text, so clearing a field
                // leaves an earlier prompt visible; the match is exact and case-sensitive.
                if (!hasFocus && !TextUtils.isEmpty(tv_answer_one.getText().toString())) {
                    if (tv_answer_one.getText().toString().equals(answerList.get(0))) {
                        tv_prompt_one.setVisibility(View.GONE);
                    } else {
                        tv_prompt_one.setText(getResources().getString(R.string.setting_enctypted_prompt_three));
                        tv_prompt_one.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        tv_answer_two = (EditText) findViewByID(R.id.tv_answer_two);
        tv_answer_two.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(tv_answer_two.getText().toString())) {
                    if (tv_answer_two.getText().toString().equals(answerList.get(1))) {
                        tv_prompt_two.setVisibility(View.GONE);
                    } else {
                        tv_prompt_two.setText(getResources().getString(R.string.setting_enctypted_prompt_three));
                        tv_prompt_two.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        tv_answer_three = (EditText) findViewByID(R.id.tv_answer_three);
        tv_answer_three.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(tv_answer_three.getText().toString())) {
                    if (tv_answer_three.getText().toString().equals(answerList.get(2))) {
                        tv_prompt_three.setVisibility(View.GONE);
                    } else {
                        tv_prompt_three.setText(getResources().getString(R.string.setting_enctypted_prompt_three));
                        tv_prompt_three.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        findViewByID(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAddEncrypted();
            }
        });
    }

    /**
     * Joins one qId=hash; pair per expected answer, so two entries with qIds 5 and 7 give
     * "5=<hash0>;7=<hash1>;". The loop is bounded by answerList, so a fourth email entry is paired
     * with dataList.get(3).qId. The stored answers are hashed rather than the retyped text, which
     * is the same text once checkDate has passed.
     */
    private String getString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < answerList.size(); i++) {
            sb.append(dataList.get(i).qId + "=");
            sb.append(MD5Util.md5(answerList.get(i)) + ";");
        }
        return sb.toString();
    }

    private void setAddEncrypted() {

        // Checks run in a fixed order: each field for emptiness, then all three matches, then the
        // email. Only the first failing check shows a toast.
        if (EmptyUtil.isEmpty(tv_answer_one.getText().toString())) {
            ToastUtil.showShort("请填写问题一");
        } else if (EmptyUtil.isEmpty(tv_answer_two.getText().toString())) {
            ToastUtil.showShort("请填写问题二");
        } else if (EmptyUtil.isEmpty(tv_answer_three.getText().toString())) {
            ToastUtil.showShort("请填写问题三");
        } else {
            // The email field is looked up on each press because initView never assigns it.
            et_email = (EditText) findViewByID(R.id.et_email);
            if (!checkDate()) {
                ToastUtil.showShort("确认密保问题不一致，请仔细核对");
            } else {
                // The email is checked only while its row is visible; if the expected email at
                // index 3 is empty, any non-empty input passes with no comparison.
                if(ll_email.getVisibility() == View.VISIBLE){
                    if (TextUtils.isEmpty(et_email.getText().toString())) {
                        ToastUtil.showShort("请填写确认邮箱");
                        return;
                    }
                    if (!TextUtils.isEmpty(answerList.get(3))) {
                        if (!et_email.getText().toString().equals(answerList.get(3))) {
                            ToastUtil.showShort("确认密保邮箱不一致，请仔细核对");
                            tv_prompt_email.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            tv_prompt_email.setVisibility(View.GONE);
                        }
                    }
                }

                // The request carries only the user id and the joined question string; the email
                // itself is not sent.
                Map<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("userId", mData.getUserData().getLoginUser(false).userId);
                mParams.put("qStr", getString());

                SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(getContext(), mParams, 8890, true);

                su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
					// Starts false and is set only by a successful parse, so a JSON error falls
					// through to the failure toast.
					private boolean isSuccess;
					@Override
					public void onShowEnd(ApiResponse result) {
						// A null, failed or empty response shows nothing at all, neither toast nor
						// dialog.
						if (result != null && result.isOk() && result.getEntity() != null) {
							Object mEntity = result.getEntity().result;
							try {
								// The reply is encoded twice: the entity result is a JSON string
								// whose "result" field holds another JSON string carrying a
								// boolean "result", as in {"result":"{\"result\":true}"}.
								JSONObject jsonObj = (JSONObject) new JSONTokener(
										(String) mEntity).nextValue();
								String result6 = jsonObj.optString("result");
								jsonObj = (JSONObject) new JSONTokener(result6).nextValue();
								isSuccess = jsonObj.getBoolean("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(isSuccess){
								showDialog("密保问题设置成功");
							}else{
								ToastUtil.showShort("密码问题设置失败");
							}
		                }
                    }
                });
                su.execute();
            }

        }
    }

    /**
     * Success dialog; its OK button both dismisses it and finishes the activity, while a touch
     * outside only dismisses it and leaves the screen open.
     */
    private void showDialog(final String content) {
        FreeDialog dialog = new FreeDialog(getContext(), R.layout.usesucess_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView textView = (TextView) findViewByID(R.id.title);
                textView.setText("设置成功");
                TextView text = (TextView) findViewByID(R.id.text);
                text.setText(content);
                View btnOk = findViewByID(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                        SettingEncryptedTwoActivity.this.finish();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Holds only while every retyped answer equals the first answer at the same index. The fields
     * are compared directly, so a field that still has focus is checked too.
     */
    private boolean checkDate() {
        return tv_answer_one.getText().toString().equals(answerList.get(0))
                && tv_answer_two.getText().toString().equals(answerList.get(1))
                && tv_answer_three.getText().toString().equals(answerList.get(2));
    }

    /**
     * Both lists are cast to Serializable, so callers must pass a serializable List such as
     * ArrayList or the cast throws; the keys must stay in step with getIntentData.
     */
    public static void open(Context context, List<ShortRentEncryptedEntity> dataList, List<String> answer) {
        Intent intent = new Intent(context, SettingEncryptedTwoActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("datalist", (Serializable) dataList);
        mBundle.putSerializable("answer", (Serializable) answer);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }
}
