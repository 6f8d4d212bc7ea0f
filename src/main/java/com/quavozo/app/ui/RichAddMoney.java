/*
 * Screen for transferring an amount into the account. It first loads the maximum transferable
 * amount with request 4011. It then keeps the entered amount within that limit while showing an
 * estimated daily return and the remaining allowance. On confirm it validates the amount and
 * submits request 4012 to get an order, whose number and price go to PaymentActivity. A RESULT_OK
 * from that screen, or a restart while the logged-in user's userPayResp is 0, opens
 * RichAddMoneySuccessfulActivity. mAmount is shared by loading, validation and the text watcher,
 * and the input listeners are attached only after a successful load.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.RentMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoader;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

public class RichAddMoney extends BaseActivity {
    
    /**
     * Shared app data singleton; here it is read only in onRestart to get the logged-in user.
     */
    private MainData mData = (MainData) MainData.getInstance();
    
    private CheckBox mCheckBox;
    /**
     * mEditText is the stepper field changed by the minus and plus buttons and clamped after
     * loading; mEdittextnew below holds the amount that is validated, submitted and passed to the
     * success screen.
     */
    private EditText mEditText;
    private EditText mEdittextnew;
    private ImageView mBtn_minus;
    private ImageView mBtn_plus;
    private TextView mRichMoney;
    private TextView mUseAddMoney;
    private View mOkBtn;
    /**
     * Type values read from the launching intent; UNDERSTAND makes Back open the about page, and
     * any other value makes it open RichAccountActivity.
     */
    public static final int UNDERSTAND = 0X01;

    /**
     * Its decimal text, "2", is used by open and getIntnetData as the intent extra key for the
     * type.
     */
    public static final int RICHACCOUT = 0X02;

    /**
     * Stays 0 when the extra is absent, which Back treats like any value other than UNDERSTAND.
     */
    private int type;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.rich_add_money);
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.rich_add_money));
        
        // The bar's back control runs Back, so a previous screen is opened explicitly instead of
        // this one only finishing.
        new SupportBar(this).getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back();
                
            }
        });
        initView();
        getIntnetData();
    }
    /**
     * Finishing after starting the next screen keeps this form from staying in the back stack
     * under it.
     */
    private void Back(){
        if(type==UNDERSTAND){
            RichAboutFZBActivity.open(this, Host.ABOUT_FZB_URL,"了解富租金",true);
        }else{
            startActivity(new Intent(this,RichAccountActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Back();
    }

    private void getIntnetData(){

        Intent intent =getIntent();
        if(intent!=null){
             // Example: open(activity, UNDERSTAND) stores 1 under key "2", so type becomes 1 here.
             type = intent.getIntExtra(String.valueOf(RICHACCOUT), 0);
        }

    }
    
    private LoadingLayout mLoading_layout;
    private void initView() {
        mRichMoney = (TextView) findViewByID(R.id.richMoney);
        mUseAddMoney = (TextView) findViewByID(R.id.useAddMoney);
        mCheckBox = (CheckBox) findViewByID(R.id.checkBox);
        mEditText = (EditText) findViewByID(R.id.editText);
        // Puts the cursor after any text the layout preset in the stepper field.
        mEditText.setSelection(mEditText.getText().toString().length());
        mBtn_minus = (ImageView) findViewByID(R.id.btn_minus);
        mBtn_plus = (ImageView) findViewByID(R.id.btn_plus);
        mEdittextnew = (EditText) findViewByID(R.id.edittextnew);
        mOkBtn = findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: agreement box, empty input,
                // non-positive, under 10, over mAmount. Example: with mAmount 500, "8" gets the
                // minimum-amount toast, while "600" would get the limit toast, though the text
                // watcher normally clamps 600 to 500 during typing.
                if (!mCheckBox.isChecked()) {
                    ToastUtil.showShort("请阅读并同意《富租金服务规则》");

                }else{
                    String strPrice = mEdittextnew.getText().toString();
                    if(EmptyUtil.isEmpty(strPrice.trim())){
                        ToastUtil.showShort("请输入转入金额");

                    }else{
                        int price = Integer.parseInt(strPrice);
                        if(price<=0){
                            ToastUtil.showShort("请输入正确的转入金额");

                        }else{
                            if(price<10){
                                ToastUtil.showShort("转入金额不能少于10元");

                            }else{
                                if(price>mAmount){
                                    ToastUtil.showShort("您的转入金额不能大于"+mAmount+"元");

                                }else{
                                    // The entered string is sent as typed, not the parsed int.
                                    submitData(strPrice);
                                }
                            }
                        }
                    }
                }
            }
        });
        findViewByID(R.id.pro_anquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RichAddMoney.this, RichInsuranceActivity.class));

            }
        });
        findViewByID(R.id.xieyiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadWebViewActivity.open(getContext(), Host.RICH_ADDMONEY_URL,
                        "富租金服务规则");

            }
        });
        findViewByID(R.id.lookTreasure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichAboutFZBActivity.open(getContext(), Host.ABOUT_FZB_URL, "了解富租金", true);

            }
        });

        mLoading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry reruns the same load that initView starts.
        mLoading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                initloadData();
            }
        });
        initloadData();
    }

    /**
     * Called only after a successful load, so the clamp and the remaining-amount text use the
     * loaded mAmount rather than its initial 0.
     */
    private void initListener() {

        mBtn_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String numStr = mEditText.getText().toString();
                try {
                    // 数字为空
                    if (EmptyUtil.isEmpty(numStr))
                        numStr = "0";
                    int num = Integer.parseInt(numStr);
                    // The minus button stops at 1; an empty field counts as 0 and is left
                    // unchanged.
                    if (num > 1)
                        mEditText.setText(String.valueOf(--num));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBtn_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String numStr = mEditText.getText().toString();
                try {
                    if (EmptyUtil.isEmpty(numStr))
                        numStr = "0";
                    int num = Integer.parseInt(numStr);

                    // No upper bound here; the stepper field is only clamped to mAmount when the
                    // load completes.
                    mEditText.setText(String.valueOf(++num));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mEdittextnew.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Empty text counts as 0, and a value above mAmount is replaced by mAmount
                    // with a toast. Example: with mAmount 500, typing "5000" sets the field to
                    // "500". That setText runs the watcher again, and the second pass finds the
                    // value in range.
                    int i = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
                    if (i > mAmount) {
                        mEdittextnew.setText(String.valueOf(mAmount));
                        ToastUtil.showShort(getString(R.string.not_buy_more));
                    } else {
                        if ((start == 0) && s.charAt(0) == '0') {
                        }
                    }

                } catch (Exception e) {
                    // Text that does not parse as an int, such as too many digits, ends here with
                    // a stack trace and no clamping.
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the daily return and remaining allowance after every edit, including
                // the clamp's own setText.
                shouyiValue2();
            }
        });

    }

    /**
     * 投资转入时的日收益计算
     */
    private void shouyiValue() {
        // Empty stepper text is replaced with 1 first. The return is the amount times the
        // OneMoneyUtil rate divided by 365, shown with two decimals, and the remaining allowance
        // is mAmount minus the amount.
        String priceStr = mEditText.getText().toString();
        if (EmptyUtil.isEmpty(priceStr)) {
            priceStr = "1";
            mEditText.setText(priceStr);
        }
        mEditText.setSelection(priceStr.length());
        int price = Integer.parseInt(priceStr);
        mRichMoney.setText(String.format("%.2f", (price*OneMoneyUtil.richLilvValue(this)/365.0f)));
        mUseAddMoney.setText(String.valueOf(mAmount-price));
    }
    /**
     * 投资转入时的日收益计算，并显示剩余可转入金额
     */
    private void shouyiValue2() {
        String priceStr = mEdittextnew.getText().toString();
        // Empty counts as 0, so the labels show a zero return and the full allowance.
        if (EmptyUtil.isEmpty(priceStr)) {
            priceStr = "0";
        }
        // The cursor is moved to the end only for non-zero text.
        if(!"0".equals(priceStr)){
            mEdittextnew.setSelection(priceStr.length());
        }
       
        int price = Integer.parseInt(priceStr);
        // Locale.US keeps '.' as the decimal separator so Double.parseDouble can read the output.
        // Grouping size 0 drops grouping separators, which addComma adds back, and FLOOR truncates
        // to two decimals. Example: 1000 with a rate of 0.05 gives about 0.136986, formatted as
        // "0.13".
        DecimalFormat formater = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
		formater.setMaximumFractionDigits(2); 		
		formater.setGroupingSize(0);
		formater.setRoundingMode(RoundingMode.FLOOR);
        mRichMoney.setText(RentMoneyUtil.addComma(Double.parseDouble(formater.format(price*OneMoneyUtil.richLilvValue(this)/365.0f)))+"(元/天)");
        mUseAddMoney.setText(RentMoneyUtil.addComma(mAmount-price)+"（元）");
  
    }
    
    private void submitData(final String priceNum) {
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("price", priceNum);
        // Request 4012 carries only the price string; the dialog loader reports back through
        // onShowEnd.
        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(this, mParams, 4012, true);
        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && result.getEntity() != null) {
                	 // The entity's raw result is parsed into an order; a null parse gets the same
                	 // message as a failed request.
                	 SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                	 if (sresult != null) {
                		 Intent intent = new Intent(RichAddMoney.this,PaymentActivity.class);
		                 intent.putExtra("extra_orderNo", sresult.orderNo);
		                 intent.putExtra("extra_payment_price_num", Integer.valueOf(sresult.price));
		                 intent.putExtra("extra_payment_price_info", "富租金转入");
		                 // onActivityResult ignores request code 0 and reacts only to RESULT_OK.
		                 startActivityForResult(intent, 0);
                    } else {
                        ToastUtil.showShort("获取订单号失败!");
                    }
                } else {
                	
                	// Status code -9 is the only failure with its own message.
                	if(result != null && result.getStatusCode() == -9){
                		ToastUtil.showShort("超出最大投资限额!");
                	}else{
                		ToastUtil.showShort("获取订单号失败!");
                	}
                }
            }
        });
        su.execute();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();

        User user = mData.getUserData().getLoginUser(false);
        // When the screen returns to the foreground and the logged-in user's userPayResp is 0, it
        // moves on to the success screen just as RESULT_OK does.
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            payBackPage();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            payBackPage();
        }
    }
    
    /**
     * Passes the entered text, not a server value, to the success screen, and finishes so back
     * does not return to the form.
     */
    private void payBackPage() {
        Intent intent = new Intent(this, RichAddMoneySuccessfulActivity.class);
        intent.putExtra("extra_recharge_money", mEdittextnew.getText().toString());
        startActivity(intent);
        
        finish();
    }
    
    /**
     * Maximum transferable amount from request 4011. It stays 0 until a load succeeds, so before
     * then any positive entry is over the limit.
     */
    private int mAmount=0;
    private void initloadData() {

        // loading_failed below is the state that offers retry; loading_success reveals the form.
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);

        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("withTradeQuery", false);

        SubmitDataLoader su = new SubmitDataLoader(this, mParams, 4011, true);
        su.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && result.getEntity() != null) {
                    RichUserAccount resu = DataLoaderGoBackUtil.getUserAccount(result.getEntity().result.toString());
                    if (resu != null) {
                        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        mAmount=(int)resu.getRechargePrice();
                        // The stepper field is lowered to mAmount if it holds more; with mAmount
                        // 300, the text "1000" becomes "300".
                        String priceStr = mEditText.getText().toString();
                        int price = Integer.parseInt(priceStr);
                        if (price > mAmount ) {
                            mEditText.setText(String.valueOf(mAmount));
                        }
                        
                        // Starts the labels at a zero return and the full allowance before any
                        // input.
                        mRichMoney.setText("0（元/天）"); 
                        mUseAddMoney.setText(RentMoneyUtil.addComma(mAmount)+"（元）");
                        initListener();
                    } else {
                        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                } else {
                    mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        });
        su.execute();
    }
    
    /**
     * The type is stored under the key "2", RICHACCOUT's decimal text, where getIntnetData reads
     * it back.
     */
    public static void open(Activity context, int type) {
        Intent intent = new Intent(context, RichAddMoney.class);
        intent.putExtra(String.valueOf(RICHACCOUT),type);
        context.startActivity(intent);
    }
    
}
