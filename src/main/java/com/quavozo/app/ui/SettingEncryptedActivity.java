/*
 * Lets the user pick three different security questions from a list fetched from the server,
 * answer each one, and optionally add an email, then passes the choices to
 * SettingEncryptedTwoActivity. onCreateSupport calls loadBZFData, and its callback calls setView
 * only on success. setView appends a placeholder entry, builds the shared adapter and only then
 * runs initView, which wires the three spinners, the answer fields and the next button. Spinner
 * listeners record accepted picks in position_one to position_three and show a prompt for a
 * repeated pick, answer fields show it for a bad format, and checkDate fails while any prompt is
 * visible.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ShortRentGetEncrytedApi;
import com.quavozo.app.api.impl.entity.EncryptedEntity;
import com.quavozo.app.api.impl.entity.ShortRentEncryptedEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import support.vx.app.SupportBar;
import support.vx.util.ExceptionUtil;

public class SettingEncryptedActivity extends BaseActivity {
    private MainData mData;
    /**
     * Static and set in onCreateSupport; it is the context given to the adapter and to
     * SettingEncryptedTwoActivity.open.
     */
    private static Context mContext;
    /**
     * The server's question list with the placeholder appended by setView; the same list object
     * backs myAdapter, so spinner positions index straight into it.
     */
    private List<ShortRentEncryptedEntity> dateList;
    private EditText tv_email, tv_answer_one, tv_answer_two, tv_answer_three;
    private MyAdapter myAdapter;
    private Spinner spinner_one, spinner_two, spinner_three;
    private LoadingLayout mLoadingLayout;
    private TextView tv_prompt_one, tv_prompt_two, tv_prompt_three;
    private SupportBar mSupportBar;
    /**
     * Index into dateList of the question last accepted for spinner one, or -1 until a pick is
     * accepted; a repeated pick leaves the old value in place. The next two fields do the same for
     * spinners two and three.
     */
    private int position_one = -1;
    private int position_two = -1;
    private int position_three = -1;
    /**
     * An answer passes if it matches rex (3 to 39 ASCII letters or digits) or mat (2 to 19
     * characters from its class); only a non-empty answer is tested, and only when it loses focus.
     */
    Pattern rex = Pattern.compile("^[0-9a-zA-Z]{3,39}$");
    Pattern mat = Pattern.compile("^[^x00-xff]{2,19}$");
    /**
     * Used only when the optional email field is non-empty.
     */
    Pattern email = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public SettingEncryptedActivity() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_setting_enctypted_one);
        mContext = getContext();
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("设置账号密码保护");
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadBZFData();
            }
        });
        // The question-dependent views are wired later, by initView through setView, once the list
        // has arrived.
        loadBZFData();
    }

    /**
     * Must run after myAdapter is built, since every spinner uses that adapter and its count gives
     * the placeholder's position; only setView calls it.
     */
    private void initView() {
        spinner_one = (Spinner) findViewByID(R.id.spinner_one);
        spinner_one.setAdapter(myAdapter);
        // getCount() leaves out the placeholder, so it equals the placeholder's index: with 5
        // questions the list holds 6 entries and the spinner starts at 5.
        spinner_one.setSelection(myAdapter.getCount());
        spinner_one.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Picking the placeholder clears the prompt but keeps position_one. A real pick is
                // accepted only if neither other spinner has accepted that index; e.g. with
                // position_two = 2, choosing 2 here shows the prompt, and position_one keeps its
                // earlier value, so checkDate fails while the prompt is visible.
                if (position == myAdapter.getCount()) {
                    tv_prompt_one.setVisibility(View.GONE);
                } else if (position != position_two && position != position_three) {
                    position_one = position;
                    tv_prompt_one.setVisibility(View.GONE);
                } else {
                    tv_prompt_one.setText(getResources().getString(R.string.setting_enctypted_prompt_one));
                    tv_prompt_one.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        spinner_two = (Spinner) findViewByID(R.id.spinner_two);
        spinner_two.setAdapter(myAdapter);
        spinner_two.setSelection(myAdapter.getCount());
        spinner_two.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Same rule as spinner one, checked against position_one and position_three.
                if (position == myAdapter.getCount()) {
                    tv_prompt_two.setVisibility(View.GONE);
                } else if (position != position_one && position != position_three) {
                    position_two = position;
                    tv_prompt_two.setVisibility(View.GONE);
                } else {
                    tv_prompt_two.setText(getResources().getString(R.string.setting_enctypted_prompt_one));
                    tv_prompt_two.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        spinner_three = (Spinner) findViewByID(R.id.spinner_three);
        spinner_three.setAdapter(myAdapter);
        spinner_three.setSelection(myAdapter.getCount());
        spinner_three.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Same rule, checked against the picks of spinners one and two.
                if (position == myAdapter.getCount()) {
                    tv_prompt_three.setVisibility(View.GONE);
                } else if (position != position_two && position != position_one) {
                    position_three = position;
                    tv_prompt_three.setVisibility(View.GONE);
                } else {
                    tv_prompt_three.setText(getResources().getString(R.string.setting_enctypted_prompt_one));
                    tv_prompt_three.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        tv_prompt_one = (TextView) findViewByID(R.id.tv_prompt_one);
        tv_prompt_two = (TextView) findViewByID(R.id.tv_prompt_two);
        tv_prompt_three = (TextView) findViewByID(R.id.tv_prompt_three);
        tv_answer_one = (EditText) findViewByID(R.id.tv_answer_one);
        tv_answer_one.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a non-empty answer that matches neither pattern shows prompt
                // one, and an empty answer leaves the prompt as it is. A valid answer hides the
                // prompt only when spinner one's current pick is the accepted one or the
                // placeholder, so a repeated-question prompt stays visible.
                if (!hasFocus) {
                    String e = tv_answer_one.getText().toString();
                    if (!TextUtils.isEmpty(e)) {
                        if (!rex.matcher(e).matches() && !mat.matcher(e).matches()) {
                            tv_prompt_one.setVisibility(View.VISIBLE);
                        } else if (spinner_one.getSelectedItemPosition() == position_one
                                || spinner_one.getSelectedItemPosition() == myAdapter.getCount()) {
                            tv_prompt_one.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        tv_answer_two = (EditText) findViewByID(R.id.tv_answer_two);
        tv_answer_two.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same format check as answer one, but here a valid answer hides prompt two
                // without looking at spinner two.
                if (!hasFocus) {
                    String e = tv_answer_two.getText().toString();
                    if (!TextUtils.isEmpty(e)) {
                        if (!rex.matcher(e).matches() && !mat.matcher(e).matches()) {
                            tv_prompt_two.setVisibility(View.VISIBLE);
                        } else {
                            tv_prompt_two.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        tv_answer_three = (EditText) findViewByID(R.id.tv_answer_three);
        tv_answer_three.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same check for answer three, hiding prompt three on any valid answer.
                if (!hasFocus) {
                    String e = tv_answer_three.getText().toString();
                    if (!TextUtils.isEmpty(e)) {
                        if (!rex.matcher(e).matches() && !mat.matcher(e).matches()) {
                            tv_prompt_three.setVisibility(View.VISIBLE);
                        } else {
                            tv_prompt_three.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        findViewByID(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // encList and answer are filled in the same order, so answer i belongs to the
                // question at index i of encList.
                if (checkDate()) {
                    List<ShortRentEncryptedEntity> encList = new ArrayList<ShortRentEncryptedEntity>();
                    encList.add(dateList.get(position_one));
                    encList.add(dateList.get(position_two));
                    encList.add(dateList.get(position_three));
                    List<String> answer = new ArrayList<String>();
                    answer.add(tv_answer_one.getText().toString());
                    answer.add(tv_answer_two.getText().toString());
                    answer.add(tv_answer_three.getText().toString());
                    // The email is optional. An empty field adds nothing and leaves three pairs;
                    // an invalid one shows its prompt and returns, keeping this screen open; a
                    // valid one adds a fourth entry with qId 14, with the email as its answer.
                    tv_email = (EditText) findViewByID(R.id.tv_email);
                    String str = tv_email.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        if (!email.matcher(str).matches()) {
                            ToastUtil.showShort("邮箱格式不正确");
                            findViewByID(R.id.tv_prompt_email).setVisibility(View.VISIBLE);
                            return;
                        } else {
                            ShortRentEncryptedEntity shortRentEncryptedEntity = new ShortRentEncryptedEntity();
                            shortRentEncryptedEntity.qId = "14";
                            shortRentEncryptedEntity.qName = "";
                            encList.add(shortRentEncryptedEntity);
                            answer.add(tv_email.getText().toString());
                            findViewByID(R.id.tv_prompt_email).setVisibility(View.GONE);
                        }
                    }
                    // This screen is finished first, and then the lists, three or four entries
                    // each, are passed to SettingEncryptedTwoActivity.open.
                    finish();
                    SettingEncryptedTwoActivity.open(mContext, encList, answer);
                } else {
                    // checkDate shows no toast for a visible prompt or an empty answer; here a
                    // toast is added only when some answer is empty.
                    String one = tv_answer_one.getText().toString();
                    String two = tv_answer_two.getText().toString();
                    String three = tv_answer_three.getText().toString();
                    if (TextUtils.isEmpty(one) || TextUtils.isEmpty(two) || TextUtils.isEmpty(three)) {
                        ToastUtil.showShort("请确认输入无误");
                    }
                }
            }
        });
    }

    /**
     * Returns true only when no prompt is visible, all three spinners have an accepted pick and
     * all three answers are non-empty. The checks run in that order and stop at the first failure;
     * only a missing pick gets a toast here, naming which question.
     */
    private boolean checkDate() {
        boolean is = false;
        if (tv_prompt_one.getVisibility() == View.VISIBLE || tv_prompt_two.getVisibility() == View.VISIBLE || tv_prompt_three.getVisibility() == View.VISIBLE) {
            // 有错误提示时不通过
        } else if (position_one == -1) {
            ToastUtil.showShort("问题一请选择密保问题");
        } else if (position_two == -1) {
            ToastUtil.showShort("问题二请选择密保问题");
        } else if (position_three == -1) {
            ToastUtil.showShort("问题三请选择密保问题");
        } else if (!TextUtils.isEmpty(tv_answer_one.getText().toString()) && !TextUtils.isEmpty(tv_answer_two.getText().toString()) && !TextUtils.isEmpty(tv_answer_three.getText().toString())) {
            is = true;
        }
        return is;
    }

    protected void loadBZFData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        // The callback holds the activity only through a weak reference, so a pending request does
        // not keep it reachable, and a response that arrives after the activity has been collected
        // is ignored.
        ShortRentGetEncrytedApi shortRentBookApi = new ShortRentGetEncrytedApi(this, 8889);
        shortRentBookApi.setMobile(null);
        shortRentBookApi.execute(new RecommendHouseCallback(this));
    }


    /**
     * Appends the placeholder (qId -1) to the received list itself, which is also the list given
     * to MyAdapter, whose count hides that last entry. The adapter must exist before initView
     * runs, and the success status is set last.
     */
    private void setView(List<ShortRentEncryptedEntity> mEquityInfo) {
        this.dateList = mEquityInfo;
        ShortRentEncryptedEntity shortRentEncryptedEntity = new ShortRentEncryptedEntity();
        shortRentEncryptedEntity.qId = "-1";
        shortRentEncryptedEntity.qName = "请选择密保问题";
        dateList.add(shortRentEncryptedEntity);
        myAdapter = new MyAdapter(mContext, mEquityInfo);
        initView();
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<EncryptedEntity> {
        private WeakReference<SettingEncryptedActivity> mActivityRef;

        public RecommendHouseCallback(SettingEncryptedActivity activity) {
            mActivityRef = new WeakReference<SettingEncryptedActivity>(activity);
            setFlagShow(4);
        }

        private SettingEncryptedActivity getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<EncryptedEntity> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // An app-upgrade exception ends handling here and leaves the loading layout unchanged.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            SettingEncryptedActivity activity = getMainFragment();
            if (activity == null) {
                return;
            }
            // On failure or an empty result, setView() is never called and the layout shows its
            // failed state, whose tap loads the questions again.
            if (result != null && result.isOk()) {
                ApiResponse.Entity<EncryptedEntity> entity = result.getEntity();
                // A null entity or result falls through to the failed state, as does a null or
                // non-ok response.
                if (entity != null && entity.result != null) {
                    List<ShortRentEncryptedEntity> mEquityInfo = entity.result.list;
                    activity.setView(mEquityInfo);
                    return;
                }
            }
            activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            if (ExceptionUtil.isNetworkException(exception)) {

            }
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingEncryptedActivity.class);
        context.startActivity(intent);
    }

    /**
     * Spinner adapter over the question list; the placeholder appended last is left out of the
     * count, so it shows only as the initial selection and is never offered as a choice.
     */
    private static class MyAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<ShortRentEncryptedEntity> mList;

        public MyAdapter(Context context, List<ShortRentEncryptedEntity> list) {
            mContext = context;
            mList = list;
        }

        /**
         * One less than the list size; setView always appends the placeholder before creating this
         * adapter, so the count is never below 0.
         */
        @Override
        public int getCount() {
            return mList.size() - 1;
        }

        @Override
        public ShortRentEncryptedEntity getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled TextView when one is given, otherwise inflates the platform
         * simple_spinner_dropdown_item layout. BaseAdapter's default drop-down view calls this
         * method too, so the closed spinner and its list rows look the same.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            view.setText(getItem(position).qName);
            return view;
        }
    }
}
