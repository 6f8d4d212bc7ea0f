/*
 * Collects the detail step of a shop or office listing on a House object handed over through
 * MainData's temporary memory. onCreateSupport takes the house out, then showUi wires the check-in
 * date and pay-way dialogs, which write straight into the house. showUi also prefills every field
 * from values already on the house. The next button runs publishHouseNext, which validates the two
 * floor fields. Only when all checks pass does it copy the form into the house and return it with
 * RESULT_OK through temporary memory on a new intent.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.util.StoreUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.SimpleDateDialog;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 发布 商铺/写字楼 房源信息
 */
public class PublishShopAndOfficeDetailActivity extends SupportActivity {

    public static final int REQUEST_CODE_NEXT = 222;
    private CustomGroupLayout store_check_in_time;
    private CustomGroupLayout store_pay_way;
    private House mHouse;
    private MainData mData = (MainData) MainData.getInstance();
    private EditText store_floor_num;
    private EditText store_floor_all;
    private ValueRadioGroup mAllRentEnovation;
    private View mNextBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.fragment_publish_shop_office_detail);
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("填写房屋详情");
        // The house is removed from temporary memory on read; onSaveInstanceState puts it back
        // under the same key, so a recreated screen reads it again. The click handlers below
        // dereference it without a null check.
        mHouse = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        mNextBtn = findViewById(R.id.nextBtn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishHouseNext();
            }
        });
        // showUi must run after mHouse is read, because its prefill reads the house.
        showUi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra("house"), mHouse);
    }

    private void showUi() {
        store_check_in_time = (CustomGroupLayout) findViewByID(R.id.store_check_in_time);
        store_check_in_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers the years 2015 to 2035. The picked date is written to the
                // house at once, not only when the next button passes validation.
                SimpleDateDialog dialog = new SimpleDateDialog(PublishShopAndOfficeDetailActivity.this, "",
                        "请选择入住时间", 2015, 2035);
                dialog.setListener(new SimpleDateDialog.OnSelectDateStrListener() {
                    @Override
                    public void OnDateStr(int daysBetween, String date) {
                        mHouse.checkInTime = date;
                        store_check_in_time.setValue(date);
                    }
                });
                dialog.show();
            }
        });

        store_pay_way = (CustomGroupLayout) findViewByID(R.id.store_pay_way);
        store_pay_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel lists StoreUtil's pay-way labels and starts on the first entry.
                SimpleWheelViewDialog payWayDialog = new SimpleWheelViewDialog(PublishShopAndOfficeDetailActivity.this,
                        StoreUtil.getStorePayWayList(), 0);
                payWayDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String item) {
                        store_pay_way.setValue(item);
                        // The chosen label is mapped back to its key. A key above zero is stored
                        // as text, so 3 becomes "3", while zero or less stores an empty string;
                        // payType is therefore either positive integer text or empty.
                        int value = StoreUtil.getStorePayWayKey(item);
                        mHouse.payType = value > 0 ? String.valueOf(value) : "";
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                payWayDialog.show();
                payWayDialog.setWheelViewTitle("请选择支付方式");
            }
        });

        store_floor_num = (EditText) findViewByID(R.id.store_floor_num);
        store_floor_all = (EditText) findViewByID(R.id.store_floor_all);
        mAllRentEnovation = (ValueRadioGroup) findViewByID(R.id.allRentEnovation);

        // Prefill runs only when a house was handed over; the listeners above still expect one.
        if (mHouse != null) {
            // A floor equal to "0" is treated as unset and left blank.
            if (!EmptyUtil.isEmpty(mHouse.floar) && !"0".equals(mHouse.floar)) {
                store_floor_num.setText(mHouse.floar);
            }
            if (!EmptyUtil.isEmpty(mHouse.allFloar) && !"0".equals(mHouse.allFloar)) {
                store_floor_all.setText(mHouse.allFloar);
            }
            if (!EmptyUtil.isEmpty(mHouse.payType)) {
                // payType is parsed as an integer and used to look up the label in STORE_PAY_WAY,
                // so it must be integer text, which the pay-way listener guarantees for the values
                // it sets.
                store_pay_way.setValue(StoreUtil.STORE_PAY_WAY.get(Integer.parseInt(mHouse.payType)));
            }

            if(!EmptyUtil.isEmpty(mHouse.renovation)){
                // The renovation text is parsed to the integer value that the radio group then
                // selects.
                mAllRentEnovation.setValue(Integer.parseInt(mHouse.renovation));
            }

            if (!EmptyUtil.isEmpty(mHouse.checkInTime)) {
                store_check_in_time.setValue(mHouse.checkInTime);
            }
        }
    }

    private void publishHouseNext() {
        // Every check below runs even after one fails, so several toasts can appear; a failure
        // only clears next.
        boolean next = true;
        String floar = store_floor_num.getText().toString();
        String floarAll = store_floor_all.getText().toString();

        // The two floors are compared only when both are filled; a non-numeric value is left to
        // the range checks below to report.
        if (!EmptyUtil.isEmpty(floar) && !EmptyUtil.isEmpty(floarAll)) {
            try {
                int floar_int = Integer.parseInt(floar);
                int floarAll_int = Integer.parseInt(floarAll);
                if (floar_int > floarAll_int) {
                    ToastUtil.showShort("楼层信息不合理");
                    next = false;
                }
            } catch (NumberFormatException e) {
                next = false;
            }
        }

        if (!EmptyUtil.isEmpty(floar)) {
            try {
                int floar_int = Integer.parseInt(floar);
                // Integers from -5 to 100 inclusive pass. For example, 12 passes, while 101 or -6
                // shows a toast and blocks saving.
                if((floar_int >= -5 && floar_int <= 100) || floar_int == 0){

                }else{
                    ToastUtil.showShort("请输入限除0外-5-100的整数");
                    next = false;
                }
            } catch (Exception e) {
                // Non-integer text such as "3F", or a number beyond the int range, lands here.
                ToastUtil.showShort("楼层信息只能是除0外-5-100的整数");
                next = false;
            }
        }

        // The total-floor field gets the same range check as the floor field.
        if (!EmptyUtil.isEmpty(floarAll)) {
            try {
                int floar_int = Integer.parseInt(floarAll);
                if((floar_int >= -5 && floar_int <= 100) || floar_int == 0){

                }else{
                    ToastUtil.showShort("请输入限除0外-5-100的整数");
                    next = false;
                }
            } catch (Exception e) {
                ToastUtil.showShort("楼层信息只能是除0外-5-100的整数");
                next = false;
            }
        }

        // Only non-empty fields overwrite the house, so clearing a field keeps the value the house
        // already had.
        if (next) {
            String check_in_time = store_check_in_time.getValue();
            if (!EmptyUtil.isEmpty(check_in_time)) {
                mHouse.checkInTime = check_in_time;
            }

            if (!EmptyUtil.isEmpty(floar)) {
                mHouse.floar = floar;
            }

            if (!EmptyUtil.isEmpty(floarAll)) {
                mHouse.allFloar = floarAll;
            }

            int env = mAllRentEnovation.getValue();
            // A value of -1 is skipped, which keeps the earlier renovation value.
            if (env != -1) {
                mHouse.renovation = String.valueOf(env);
            }

            // The house goes back the way it came in: it is attached through temporary memory to a
            // fresh result intent under the "house" key before finish closes this screen.
            Intent backData = new Intent();
            mData.getTmpMemoryData().putIntentObject(backData, "house", mHouse);
            setResult(RESULT_OK, backData);
            finish();
        }
    }
}
