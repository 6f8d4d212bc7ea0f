/*
 * Lets the user fill in the details of a whole-rent House (renovation, payment method, floor and
 * total floors, feature tags, viewing hours) and hands the edited object back to the caller. The
 * House travels through MainData's temporary memory keyed by an Intent: open stores it under the
 * launch intent, onCreateSupport takes it out and stores it again, and saveHouseInfoNext stores it
 * under a fresh result intent. Widgets are filled from the House in initValuesByHouse, and
 * checkHoueInfo validates the widgets and copies their values back into it. Feature selection is
 * tracked in two maps: the activity's map decides which grid cells are drawn checked, and the
 * adapter's own map supplies the list that is saved.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.widget.CheckedTextView;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class PublishAllRentDetailActivity extends BaseActivity {
    /**
     * Shared singleton whose temporary memory carries the House between this activity and its
     * caller.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private House mHouse;
    private ValueRadioGroup mAllRentEnovation;
    private CustomGroupLayout mAllRentPayWay;
    private EditText mFloorNum;
    private EditText mFloorAll;
    private CustomGroupLayout mLookTime;
    private View mNextBtn;

    /**
     * Keyed by labelId; it is seeded from the house's saved features and updated by every tag
     * toggle, and getView reads it to decide each cell's checked state.
     */
    private Map<String, SimpleLable> mFeasureSelectMap;
    private FeatureAdapter mFeatureAdapter;
    /**
     * Request code passed to startActivityForResult by open, so the caller can recognise this
     * activity's result.
     */
    public static final int REQUEST_CODE_HOUSE_DETAIL = 666;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_allrent_detail);
        SupportBar titleBar = new SupportBar(this);
        titleBar.getTitle().setText("填写房屋详情");

        // The house is taken out of temporary storage with a remove and stored again under this
        // intent so a recreated activity can still read it; the object is put back under the same
        // key when the result is returned.
        mHouse = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        mData.getTmpMemoryData().putIntentObject(getIntent(), "house", mHouse);

        // Order matters: the later steps use the views found here, and initAdapter must create the
        // selection map and the adapter before initValuesByHouse fills them.
        findView();
        initAdapter();
        setListener();

        initValuesByHouse();
    }

    /**
     * 获取控件
     */
    private void findView() {
        mAllRentEnovation = (ValueRadioGroup) findViewByID(R.id.allRentEnovation);
        mAllRentPayWay = (CustomGroupLayout) findViewByID(R.id.allRentPayWay);
        mFloorNum = (EditText) findViewByID(R.id.allRentFloorNum);
        mFloorAll = (EditText) findViewByID(R.id.allRentFloorAll);
        mLookTime = (CustomGroupLayout) findViewByID(R.id.allRentLookTime);
        mNextBtn = findViewById(R.id.nextBtn);
    }

    /**
     * 添加监听
     */
    private void setListener() {
        // 设置支付方式
        mAllRentPayWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel always opens on its first entry, not on the currently chosen payment
                // method.
                SimpleWheelViewDialog payWayDialog = new SimpleWheelViewDialog(PublishAllRentDetailActivity.this, AllRentUtil.getAllRentPayWayList(), 0);
                payWayDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String content) {
                        mAllRentPayWay.setValue(content);
                        int storeStatusKey = AllRentUtil.getAllRentPayWayKey(content);
                        // A key of zero or below clears payType to an empty string instead of
                        // storing the number.
                        mHouse.payType = storeStatusKey > 0 ? String.valueOf(storeStatusKey) : "";
                    }

                    @Override
                    public void onWheelViewCancel() {
                    }
                });
                payWayDialog.show();
                payWayDialog.setWheelViewTitle("请选择支付方式");
            }
        });

        mLookTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new dialog object is built on every tap, so no wheel position survives from an
                // earlier opening.
                new LookHouseTimeDialog(PublishAllRentDetailActivity.this).show();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveHouseInfoNext();
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        GridView featureGridView = (GridView) findViewByID(R.id.featureGridView);
        mFeasureSelectMap = new HashMap<String, SimpleLable>();
        mFeatureAdapter = new FeatureAdapter(getContext());
        // The grid lists every entry of the ALL_RENT_FEATURE table, converted into a list of
        // labels.
        mFeatureAdapter.addAll(AllRentUtil.getHash2List(AllRentUtil.ALL_RENT_FEATURE));
        featureGridView.setAdapter(mFeatureAdapter);
    }

    /**
     * 打开activity
     */
    public static void open(SupportFragment context, House hosue) {
        // The house stays in temporary memory under this intent until the opened activity removes
        // it in onCreateSupport.
        MainData data = (MainData) MainData.getInstance();
        Intent intent = new Intent(context.getSupportActivity(), PublishAllRentDetailActivity.class);
        data.getTmpMemoryData().putIntentObject(intent, "house", hosue);
        context.startActivityForResult(intent, REQUEST_CODE_HOUSE_DETAIL);
    }

    /**
     * 保存房子详情并进入下一页
     */
    private void saveHouseInfoNext() {
        if (checkHoueInfo()) {
            // houseDetail is derived only after validation has passed, so it is built from the
            // floor and feature values just written.
            mHouse.houseDetail = HouseUtil.getHouseDetailValue(mHouse);

            Intent intent = new Intent();
            // The result is stored under the new result intent, so the caller must read it back
            // with the intent it receives in the result.
            mData.getTmpMemoryData().putIntentObject(intent, "house", mHouse);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 核查房子信息
     */
    private boolean checkHoueInfo() {
        // -1 means nothing is selected, in which case the house's existing renovation value is
        // kept.
        int renovation = mAllRentEnovation.getValue();
        if (renovation != -1) {
            mHouse.renovation = "" + renovation;
        }

        String floar = mFloorNum.getText().toString().trim();
        String floarAll = mFloorAll.getText().toString().trim();

        try {
            // A parse failure, including an empty field, is swallowed, so only numeric input is
            // range-checked; for example "120" and "-6" are rejected, while "-3" and "0" pass.
            int floar_int = Integer.parseInt(floar);
            if ((floar_int < -5 || floar_int > 100) && floar_int != 0) {
                ToastUtil.showShort("请输入限除0外-5-100的整数");
                return false;
            }
        } catch (Exception e) {

        }

        try {
            int floar_int = Integer.parseInt(floarAll);
            if ((floar_int < -5 || floar_int > 100) && floar_int != 0) {
                ToastUtil.showShort("请输入限除0外-5-100的整数");
                return false;
            }
        } catch (Exception e) {

        }
        // A floor without a total is rejected, but a total without a floor is accepted.
        if (!EmptyUtil.isEmpty(floar) && EmptyUtil.isEmpty(floarAll)) {
            ToastUtil.showShort("楼层信息输入不完整");
            return false;
        }
        if(!EmptyUtil.isEmpty(floar) && !EmptyUtil.isEmpty(floarAll)){
            // Non-numeric text such as "abc" passed the earlier range checks, which ignore parse
            // failures, so it is rejected here.
            int floar_int;
            int floarAll_int;
            try {
                floar_int = Integer.parseInt(floar);
                floarAll_int = Integer.parseInt(floarAll);
            } catch (NumberFormatException e) {
                ToastUtil.showShort("楼层信息不合理");
                return false;
            }
            // For example, floor 8 with total 6 is rejected, while floor -2 with total 10 passes.
            if(floar_int > floarAll_int){
                ToastUtil.showShort("楼层信息不合理");
                return false;
            }
        }

        // Blank fields are stored as empty strings.
        mHouse.allFloar = floarAll;
        mHouse.floar = floar;
        // Built from the adapter's own selection map, which is filled only through the tag change
        // callback, not from the activity's map.
        mHouse.features = AllRentUtil.getTypeValueStr(mFeatureAdapter.getSelectTagList());
        return true;
    }

    /**
     * 根据house值初始化控件值
     */
    private void initValuesByHouse() {
        try {
            // An empty or non-numeric renovation throws, and the exception is ignored, so the
            // group keeps its default state.
            mAllRentEnovation.setValue(Integer.parseInt(mHouse.renovation));
        } catch (Exception e) {
        }
        // An empty payType or "0" leaves the payment field blank; otherwise the name of the first
        // matching label is shown.
        if (!EmptyUtil.isEmpty(mHouse.payType) && !"0".equals(mHouse.payType)) {
            mAllRentPayWay.setValue(AllRentUtil.getLableList(mHouse.payType, AllRentUtil.ALL_RENT_PAY_WAY).get(0).labelName);
        }
        // A stored "0" is shown as an empty field, just like a missing value.
        mFloorNum.setText(EmptyUtil.isEmpty(mHouse.floar) || "0".equals(mHouse.floar) ? "" : mHouse.floar);
        mFloorAll.setText(EmptyUtil.isEmpty(mHouse.allFloar) || "0".equals(mHouse.allFloar) ? "" : mHouse.allFloar);
        // Pre-selects each saved feature so getView draws it checked; the notify call that follows
        // redraws cells that are already bound.
        for (SimpleLable lable : AllRentUtil.getLableList(mHouse.features, AllRentUtil.ALL_RENT_FEATURE)) {
            mFeasureSelectMap.put(lable.labelId, lable);
        }
        mFeatureAdapter.notifyDataSetChanged();
        mLookTime.setValue(EmptyUtil.isEmpty(mHouse.lookHouseDate) ? "" : mHouse.lookHouseDate);
    }

    private static class ViewHolder {
        public CheckedTextView tag_value_tv;
    }

    /**
     * Shows one checkable tag per feature label. Its own map records only the tags toggled through
     * the change callback, while the activity's map also tracks them.
     */
    public class FeatureAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Context mContext;
        private Map<String, SimpleLable> selectTags;

        public FeatureAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<String, SimpleLable>();
        }

        /**
         * Returns a new list on each call, in HashMap iteration order rather than grid order.
         */
        public List<SimpleLable> getSelectTagList() {
            ArrayList<SimpleLable> result = new ArrayList<SimpleLable>();
            result.addAll(selectTags.values());
            return result;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SimpleLable item = getItem(position);
            ViewHolder holder = null;

            // Inflates and caches the tag view only when there is no recycled view; otherwise the
            // cached holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(convertView, R.id.tag_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tag_value_tv.setText(item.labelName);

            // The listener is replaced on every bind so that a recycled view toggles the item now
            // at this position, not the one it showed before.
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean isChecked) {
                    if(isChecked){//已经选择了，添加到map中
                        selectTags.put(item.labelId,item);
                        mFeasureSelectMap.put(item.labelId,item);
                    }else{//删除已经选择的
                        selectTags.remove(item.labelId);
                        mFeasureSelectMap.remove(item.labelId);
                    }
                }
            });

            // Checked state is always set explicitly, so a recycled view does not keep the
            // previous item's state.
            if (mFeasureSelectMap.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }

            return convertView;
        }


    }

    /**
     * Two-wheel picker for a start and end viewing hour. The wheel and button fields are set only
     * once the dialog's onCreate has run initView.
     */
    private class LookHouseTimeDialog {
        private Context mContext;
        private FreeDialog mDialog;
        private TextView mDialogTitleText;
        private WheelView mWheelView1;
        private WheelView mWheelView2;

        private View mOkBtn;

        private View mCancelBtn;

        /**
         * 15 entries; the entry at index i is hour i + 9.
         */
        private String[] mDataArray = new String[]{"09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
                "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};

        /**
         * 构造方法
         *
         * @param context 上下文
         */
        public LookHouseTimeDialog(Context context) {
            mContext = context;
        }

        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_look_house_time) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();

                    // The start wheel opens on 09:00 and the end wheel on 23:00, each with its own
                    // copy of the list.
                    new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView1, 0);
                    new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView2, mDataArray.length - 1);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * 加载控件
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("看房时间");

            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The dialog closes before the check, so an invalid range shows a toast and
                    // leaves the previous value unchanged.
                    mDialog.dismiss();
                    // 判断起始时间==>判断结束时间==>提交
                    if (mWheelView1.getCurrentItem() > mWheelView2.getCurrentItem()) {
                        Toast.makeText(mContext, "起始时间不能超过截止时间", Toast.LENGTH_SHORT).show();
                    } else {
                        // The index sum is computed before string concatenation; for example,
                        // indices 1 and 5 give 1+9=10 and 5+9=14, so the value is "10-14".
                        mHouse.lookHouseDate = mWheelView1.getCurrentItem() + 9 + "-" + (mWheelView2.getCurrentItem() + 9);
                        mLookTime.setValue((mWheelView1.getCurrentItem() + 9) + "-" + (mWheelView2.getCurrentItem() + 9));
                    }

                }
            });

            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Copies the array into a new list in the same order, so the two wheels never share a list.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }
}
