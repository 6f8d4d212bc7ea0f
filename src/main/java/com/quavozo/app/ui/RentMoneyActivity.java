/*
 * Edits the monthly rent for a listing: the user types an amount, picks a price type with two
 * radio buttons, and picks a payment method from a wheel dialog. RentMoneyInfo holds the working
 * values. The radio listener, the dialog callback and putValues write to it, and RentMoneyInfoView
 * reads from it. On start, showValues loads any earlier SimpleRentMoney from the shared temp store
 * into those fields and views. The OK button runs RentMoneyInfoView.finish, which validates the
 * input, copies it into a SimpleRentMoney, hands it back through the temp store with RESULT_OK and
 * closes the screen.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.SimpleRentMoney;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

public class RentMoneyActivity extends SupportActivity {
    private Context mContext;
    private PayTypeDialog mPayTypeDialog;


    /**
     * Shared temp store used both to read the incoming SimpleRentMoney in showValues and to pass
     * the edited one back in finish.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private RentMoneyInfoView mRentMoneyInfoView;
    private RentMoneyInfo mRentMoneyInfo;
    private RadioGroup mRentMoneyRadioGroup;
    private RadioButton mRadioBtn1;
    private RadioButton mRadioBtn2;
    private SupportBar mSupportBar;

    private View mOkBtn;
    private View mPayType;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must be set before RentMoneyInfoView is built, because its constructor looks
        // up rentMoneyEdit and payType in it.
        setContentView(R.layout.activity_rent_money_detail);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(this.getResources().getString(R.string.support_bar_rent_money_title_text));
        mRentMoneyInfoView = new RentMoneyInfoView(mContext);
        mRentMoneyInfo = new RentMoneyInfo();
        mPayTypeDialog = new PayTypeDialog(mContext);

        // This is the same view that RentMoneyInfoView.mPayType shows the chosen payment text on;
        // here it only opens the picker.
        mPayType = findViewById(R.id.payType);
        mPayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayTypeDialog.show();
            }
        });
        mRentMoneyRadioGroup = findViewByID(R.id.rentMoneyRadioGroup);
        mRadioBtn1 = findViewByID(R.id.radioBtn1);
        mRadioBtn2 = findViewByID(R.id.radioBtn2);
        // Checking a button from code in showValues also fires this listener, so the stored type
        // id and label always follow the radio state.
        mRentMoneyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mRentMoneyInfo.rentMoneyTypeId = "0";
                        mRentMoneyInfo.rentMoneyTypeText = "暂定价";
                        break;
                    case R.id.radioBtn2:
                        mRentMoneyInfo.rentMoneyTypeId = "1";
                        mRentMoneyInfo.rentMoneyTypeText = "一口价";
                        break;
                    default:
                        break;
                }
            }
        });


        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRentMoneyInfoView.finish();
            }
        });
        // Runs last because it checks radio buttons, which needs mRadioBtn1/2 found and the
        // listener above already registered.
        showValues();
    }

    private void showValues(){
        Intent intent = getIntent();
        // Null when the screen opens with nothing stored under "rent_money_info_edit"; then the
        // RentMoneyInfo defaults stay.
        SimpleRentMoney mSimpleRentMoney = (SimpleRentMoney)mData.getTmpMemoryData().removeIntentObject(intent, "rent_money_info_edit");
        if (mSimpleRentMoney != null){
            mRentMoneyInfoView.putValues(mSimpleRentMoney);
            mRentMoneyInfo.mSimpleRentMoney = mSimpleRentMoney;


            String rentMoney = mRentMoneyInfo.mSimpleRentMoney.rentMoney;
            if (rentMoney != null){
                mRentMoneyInfoView.mRentMoney.setText(rentMoney);
            }

            String rentMoneyTypeId = mRentMoneyInfo.mSimpleRentMoney.rentMoneyTypeId;
// 暂定价
            if ("0".equals(rentMoneyTypeId)){
                mRadioBtn1.setChecked(true);
                mRadioBtn2.setChecked(false);
            }else{ //一口价
                mRadioBtn1.setChecked(false);
                mRadioBtn2.setChecked(true);
            }

            // Shows the stored payment text only if putValues copied a non-empty payTypeId.
            mRentMoneyInfoView.updatePayTypeView();
        }
    }

    private class RentMoneyInfoView{
        private Context mContext;
        private EditText mRentMoney;
        private TextView mPayType;

        public RentMoneyInfoView(Context mContext) {
            this.mContext = mContext;
            mRentMoney = (EditText)findViewByID(R.id.rentMoneyEdit);
            mPayType = (TextView)findViewByID(R.id.payType);
        }

        /**
         * With an empty payTypeId the label keeps whatever text it already has.
         */
        private void updatePayTypeView(){
            if (!EmptyUtil.isEmpty(mRentMoneyInfo.payTypeId)){
                mPayType.setText(mRentMoneyInfo.payTypeText);
            }
        }

        /**
         * Checks run in order (amount present, at most six characters, parses to a positive int,
         * payment chosen), and the first failure shows a toast and returns without saving. For
         * example, "1500" with a payment method picked passes all of them.
         */
        private void finish(){
            String rentMoney = mRentMoney.getText().toString().trim();

            if (EmptyUtil.isEmpty(rentMoney)) {
                showToast("请输入每月租金");
                return;
            } else if (rentMoney.length() > 6) {
                showToast("租金数输入有误");
                return;
            } else {
                try {
                    int dReantMoney=Integer.parseInt(rentMoney);
                    if (dReantMoney <= 0) {
                        showToast("租金数输入有误");
                        return;
                    }
                } catch (Exception e) {
                    Logx.d("OneMoneyPublishRentHouseActivity#finish:租金数转换错误");
                    showToast("租金数输入有误");
                    return;
                }
            }
            if (EmptyUtil.isEmpty(mRentMoneyInfo.payTypeId)) {
                showToast("请选择支付方式");
                return;
            }

            mRentMoneyInfo.rentMoney = rentMoney;
            // Created only when no earlier value was loaded in showValues.
            if (mRentMoneyInfo.mSimpleRentMoney == null){
                mRentMoneyInfo.mSimpleRentMoney = new SimpleRentMoney();
            }
            mRentMoneyInfo.mSimpleRentMoney.rentMoney = mRentMoneyInfo.rentMoney;
            mRentMoneyInfo.mSimpleRentMoney.rentMoneyTypeId = mRentMoneyInfo.rentMoneyTypeId;
            mRentMoneyInfo.mSimpleRentMoney.rentMoneyTypeText = mRentMoneyInfo.rentMoneyTypeText;
            mRentMoneyInfo.mSimpleRentMoney.payTypeId = mRentMoneyInfo.payTypeId;
            mRentMoneyInfo.mSimpleRentMoney.payTypeText = mRentMoneyInfo.payTypeText;

            if (mRentMoneyInfo.mSimpleRentMoney != null){
                Intent intent = new Intent();
                // The result object goes into the temp store under "rent_money_info", and the
                // returned Intent carries only that reference.
                mData.getTmpMemoryData().putIntentObject(intent, "rent_money_info", mRentMoneyInfo.mSimpleRentMoney);
                setResult(RESULT_OK,intent);
                RentMoneyActivity.this.finish();
            }
        }

        /**
         * Copies into RentMoneyInfo only; showValues sets the edit text and radio buttons itself.
         */
        private void putValues(SimpleRentMoney simpleRentMoney){
            mRentMoneyInfo.rentMoney = simpleRentMoney.rentMoney;
            mRentMoneyInfo.rentMoneyTypeId = simpleRentMoney.rentMoneyTypeId;
            mRentMoneyInfo.rentMoneyTypeText = simpleRentMoney.rentMoneyTypeText;
            mRentMoneyInfo.payTypeId = simpleRentMoney.payTypeId;
            mRentMoneyInfo.payTypeText = simpleRentMoney.payTypeText;
        }


        private void showToast(String text) {
            if (text != null) {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Default type "0" and its label match the radioBtn1 case, so an untouched radio group still
     * yields a consistent id and label pair.
     */
    private class RentMoneyInfo{
        public SimpleRentMoney mSimpleRentMoney;
        public String rentMoney;
        public String rentMoneyTypeId = "0";
        public String rentMoneyTypeText = "暂定价";
        public String payTypeId;
        public String payTypeText;
    }

    /**
     * Copies the array in order; a null array throws NullPointerException.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    private class PayTypeDialog {
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        /**
         * Position matters: onWheelViewOk turns an index into payTypeId index + 1, so reordering
         * entries changes the ids sent back.
         */
        private final String[] mDataArr = new String[]{"押一付三",
                "押二付二",
                "半年付",
                "年付",
                "押一付一",
                "押一付二",
                "押二付一",
                "押二付三",
                "押三付一",
                "押三付三",
                "支付方式面议"
        };

        public PayTypeDialog(Context mContext) {
            this.mContext = mContext;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0);
        }

        private void show(){
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择租金支付方式");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String content) {
                // Index 0 gives "1" and the last entry (index 10) gives "11". The text is read
                // from mDataArr, not from content.
                mRentMoneyInfo.payTypeId = "" + (index + 1);
                mRentMoneyInfo.payTypeText = mDataArr[index];
                mRentMoneyInfoView.updatePayTypeView();
            }

            @Override
            public void onWheelViewCancel() {

            }
        };
    }
}
