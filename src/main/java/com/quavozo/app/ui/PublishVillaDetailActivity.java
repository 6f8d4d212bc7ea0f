/*
 * Second step of publishing a villa listing: it takes a House from the caller through the shared
 * temporary memory store, lets the user pick pay way, floor count, viewing hours and renovation,
 * and hands the edited House back as the activity result. open() stores the House under the
 * "house" key and starts this screen for a result. onCreateSupport takes the House out, wires the
 * widgets and fills them from its fields. Each picker writes into mHouse as soon as it is
 * confirmed, but renovation is only copied in when Next is pressed; houseDetail is then recomputed
 * and the House is returned under the same key.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.util.house.VillaUtil;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

public class PublishVillaDetailActivity extends BaseActivity {
    /**
     * Singleton whose temporary memory store carries the House into and out of this screen.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * The House being edited, changed in place by every picker and by the inner dialog, and
     * returned as the result.
     */
    private House mHouse;

    private CustomGroupLayout mAllFloar; // 楼层
    private View mNextBtn;
    private ValueRadioGroup mAllRentEnovation; // 装修情况
    private CustomGroupLayout mAllRentPayWay; // 付款方式
    private CustomGroupLayout mLookTime;

    /**
     * Request code passed to startActivityForResult in open(), so the caller can match the reply.
     */
    public static final int REQUEST_CODE_HOUSE_DETAIL = 666;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_villa_detail);
        new SupportBar(this).getTitle().setText("填写房屋详情");

        // removeIntentObject takes the House out of the store; onSaveInstanceState puts it back
        // under the same key, so a recreated screen reads it again. Every handler below
        // dereferences mHouse, so a missing entry would fail on first use.
        mHouse = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");

        // Order matters: setListener and initValuesByHouse both use the view fields that findView
        // assigns.
        findView();
        setListener();
        initValuesByHouse();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra("house"), mHouse);
    }

    private void findView() {
        mAllRentEnovation = (ValueRadioGroup) findViewByID(R.id.allRentEnovation);
        mAllRentPayWay = (CustomGroupLayout) findViewByID(R.id.allRentPayWay);
        mAllFloar = (CustomGroupLayout) findViewByID(R.id.allRentFloar);
        mLookTime = (CustomGroupLayout) findViewByID(R.id.allRentLookTime);
        mNextBtn = findViewById(R.id.nextBtn);

    }

    private void setListener() {
        mAllRentPayWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel always starts at index 0, whatever payType already holds. On OK the
                // chosen label is shown and mapped back to its numeric key.
                final SimpleWheelViewDialog payWayDialog = new SimpleWheelViewDialog(PublishVillaDetailActivity.this, AllRentUtil.getAllRentPayWayList(), 0);
                payWayDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String content) {
                        mAllRentPayWay.setValue(content);
                        int storeStatusKey = AllRentUtil.getAllRentPayWayKey(content);
                        // A key of 0 or below is stored as an empty payType, which
                        // initValuesByHouse later treats as unset. For example, key 2 is stored as
                        // "2".
                        mHouse.payType = storeStatusKey > 0 ? String.valueOf
                                (storeStatusKey) : "";
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });

                payWayDialog.show();
                payWayDialog.setWheelViewTitle("请选择支付方式");
            }
        });

        mAllFloar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the pay way picker, here for the floor count: the label is shown
                // and its key is stored in allFloar. A stored "3" is later shown by
                // initValuesByHouse as "共3层".
                final SimpleWheelViewDialog payWayDialog = new SimpleWheelViewDialog(PublishVillaDetailActivity.this, VillaUtil.getVillaFloarList(), 0);
                payWayDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String content) {
                        mAllFloar.setValue(content);
                        int statusKey = VillaUtil.getVillaFloarKey(content);
                        mHouse.allFloar = statusKey > 0 ? String.valueOf
                                (statusKey) : "";
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                payWayDialog.show();
                payWayDialog.setWheelViewTitle("请选择楼层数");
            }
        });

        mLookTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each tap. Its wheels start at the full range, not at the
                // saved lookHouseDate.
                new LookHouseTimeDialog(PublishVillaDetailActivity.this).show();
            }
        });


        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHouseInfoNext();
            }
        });

    }

    /**
     * Static entry point. The House travels through the temporary memory store instead of as a
     * plain extra, and the screen is started for a result through the fragment.
     */
    public static void open(SupportFragment context, House hosue) {
        MainData data = (MainData) MainData.getInstance();

        Intent intent = new Intent(context.getSupportActivity(), PublishVillaDetailActivity.class);
        data.getTmpMemoryData().putIntentObject(intent, "house", hosue);

        context.startActivityForResult(intent, REQUEST_CODE_HOUSE_DETAIL);
    }

    /**
     * 保存房屋信息
     */
    private void saveHouseInfoNext() {
        // checkHoueInfo copies the renovation into mHouse, so it must run before houseDetail is
        // derived from the House.
        if (checkHoueInfo()) {
            // houseDetail is rebuilt from the final field values on every Next, so it reflects the
            // choices made on this screen.
            mHouse.houseDetail = HouseUtil.getHouseDetailValue(mHouse);
            Intent intent = new Intent();
            // The result goes back under the same "house" key that open() used, so the caller
            // reads it the same way it supplied it.
            mData.getTmpMemoryData().putIntentObject(intent, "house", mHouse);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 将已选的装修情况写入房屋信息，始终返回 true
     */
    private boolean checkHoueInfo() {

        int renovation = mAllRentEnovation.getValue();
        // -1 means no option is selected; in that case the renovation already in the House is
        // kept.
        if (renovation != -1) {
            mHouse.renovation = renovation + "";
        }

        return true;
    }

    private void initValuesByHouse() {
        try {
            // A null, empty or non-numeric renovation throws here. The exception is swallowed and
            // the group stays unselected.
            mAllRentEnovation.setValue(Integer.parseInt(mHouse.renovation));
        } catch (Exception e) {
        }

        // Both empty and "0" mean no pay way. Otherwise the first label matching the stored key is
        // shown.
        if (!EmptyUtil.isEmpty(mHouse.payType) && !"0".equals(mHouse.payType)) {
            mAllRentPayWay.setValue(AllRentUtil.getLableList(mHouse.payType, AllRentUtil.ALL_RENT_PAY_WAY).get(0).labelName);
        }
        // For example, allFloar "3" is shown as "共3层", and an empty or "0" value shows nothing.
        mAllFloar.setValue(EmptyUtil.isEmpty(mHouse.allFloar) || "0".equals(mHouse.allFloar) ? "" : "共" + mHouse.allFloar + "层");
        mLookTime.setValue(EmptyUtil.isEmpty(mHouse.lookHouseDate) ? "" : mHouse.lookHouseDate);

    }

    /**
     * Copies the array into a new ArrayList, so each wheel gets its own list. A null array throws.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Viewing-hours picker with two wheels over the same hourly list: the first wheel is the start
     * hour and the second is the end hour.
     */
    private class LookHouseTimeDialog {
        private FreeDialog mDialog;
        private Context mContext;

        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;
        /**
         * Index i holds hour 9 + i, which the OK handler relies on when it turns wheel positions
         * into hours.
         */
        private String[] mDataArray = new String[]{"09:00", "10:00", "11:00", "12:00", "13:00",
                "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};


        public LookHouseTimeDialog(Context context) {
            this.mContext = context;
        }

        public void show() {

            // initView and the wheel setup run in the dialog's onCreate, so the wheel fields are
            // only set once the dialog has been created by show().
            mDialog = new FreeDialog(mContext, R.layout.dialog_look_house_time) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();


                    new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView1, 0);
                    // The start wheel begins at 09:00 and the end wheel at the last entry, 23:00,
                    // so the default range covers the whole list.
                    new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView2, mDataArray.length - 1);


                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("看房时间");

            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is dismissed before the check, so an invalid choice closes it and
                    // the user has to reopen it.
                    mDialog.dismiss();
                    // For example, positions 5 and 2 (14:00 and 11:00) give a toast and leave
                    // lookHouseDate unchanged.
                    if (mWheelView1.getCurrentItem() > mWheelView2.getCurrentItem()) {
                        Toast.makeText(mContext, "起始时间不能超过截止时间", Toast.LENGTH_SHORT).show();
                    } else {
                        // For example, positions 1 and 5 give "10-14". Equal positions are
                        // allowed, so "12-12" is possible. Only the hours are stored and
                        // displayed.
                        mHouse.lookHouseDate = (mWheelView1.getCurrentItem() + 9) + "-" + (mWheelView2.getCurrentItem() + 9);
                        mLookTime.setValue((mWheelView1.getCurrentItem() + 9) + "-" + (mWheelView2.getCurrentItem() + 9));
                    }


                }
            });

            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

    }

}
