/*
 * Collects the details of a short-term rental listing in one form, validates them, sends them to
 * the server, then fetches an order number and opens payment. Every input ends up in the single
 * ShortRentHouse held in mHouse: wheel and room dialogs write it directly, the map, label and
 * picture screens return values through onActivityResult, and checkInfo copies the text fields. In
 * edit mode HouseDataLoader first fetches the existing house and fills the form through initView.
 * The publish button runs checkInfo, then ShortRentHouseLoader, then GetOrderLoader. A payment
 * result, or a pay signal seen in onRestart, opens the success screen and closes this one.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ShortRentHouseApi;
import com.quavozo.app.api.impl.ShortRentHouseDetailPreApi;
import com.quavozo.app.api.impl.ShortRentHousePayOrderNoApi;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.RadioGroupKYJ;
import com.quavozo.app.util.ShortRentHouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.ShortRentHouseLableManager;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.widget.CheckedTextView;
import com.quavozo.app.widget.SimpleDateDialog;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * 房发布
 */
public class ShortRentPublishHouseActivity extends SupportActivity {
    /**
     * Intent extra that holds MODE_PUBLISH or MODE_EDIT. onCreate falls back to MODE_PUBLISH when
     * the extra is absent.
     */
    private static final String KEY_MODE = "key_mode";

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. The supporting,
     * map and pay branches also require RESULT_OK; the photo branch does not.
     */
    private static final int REQUEST_CODE_SUPPORTING = 1000;// 配套
    private static final int REQUEST_CODE_MAP = 1001;// 位置
    private static final int REQUEST_CODE_PAY = 1002;// 发布成功，支付
    private static final int REQUEST_CODE_HOUSE_PHOTO = 0x3;//图片上传请求码


    /**
     * Values stored under KEY_MODE. The mode picks the toolbar title, decides whether the house is
     * loaded at start, and decides whether a successful save goes on to payment.
     */
    public interface MODE {
        int MODE_PUBLISH = 0;// 发布
        int MODE_EDIT = 1;// 编辑
    }

    private View mPublishBtn;
    /**
     * The one object that collects every form value and is sent to the server. It is replaced
     * wholesale when an existing house loads and when the map screen returns.
     */
    private ShortRentHouse mHouse;
    private List<SimpleLable> mFeatureList;
    private List<SimpleLable> mSupportingList;
    /**
     * Filled together with the adapter's own selection when an existing house loads. It exists
     * only after the feature label callback has run.
     */
    private Map<String, SimpleLable> mFeatureSelectMap;
    /**
     * Label maps delivered by the two label managers. ShortRentHouseUtil and AllRentUtil use them
     * to turn a house's stored feature or facility string back into SimpleLable lists. They start
     * empty, so until the managers answer that conversion has nothing to match.
     */
    private TreeMap<Integer, String> mFeatureTreeMap;
    private TreeMap<Integer, String> mSupportTreeMap;


    private int mMode;
    /**
     * Comes from the "house_id" extra, which only open(Context, String) sets. It is passed to
     * HouseDataLoader in edit mode.
     */
    private String mHouseId;
    private FeatureAdapter mFeatureAdapter;
    /**
     * Shared app data, used here as the source of the logged-in user for pre-filling, validation
     * and API user ids.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**************************** 界面控件 ********************************/
    private ValueRadioGroup mRentType;
    private RadioGroupKYJ mHouseType;
    private CustomGroupLayout mHouseAddress;
    private CustomGroupLayout mRoomType;
    private EditText mSquare;
    private View mBedRoomView;
    private TextView mBedRoom;
    private View mPersonNumView;
    private TextView mPersonNum;
    private EditText mTitle;
    private CustomGroupLayout mSupporting;
    private EditText mHouseDesc;
    private View mCanDate;
    private EditText mPrice;
    private CustomGroupLayout mSelectDay1View;
    private TextView mSelectDay1;
    private CustomGroupLayout mSelectDay2View;
    private TextView mSelectDay2;
    private EditText mRealName;
    private EditText mMobile;
    private CheckBox mCheckBox;
    private TextView mAgreeText;
    private CustomGroupLayout mPhoto;

    /**
     * Reads the mode and house id, creates empty containers, binds views and listeners, starts the
     * two label loads, shows both deposit rules with the placeholder day "几", and pre-fills
     * contact fields from the login user. Views must be bound before setListener and initAdapter,
     * which use them.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_short_rent_publish_house);
        mMode = getIntent().getIntExtra(KEY_MODE, MODE.MODE_PUBLISH);
        mHouseId = getIntent().getStringExtra("house_id");

        mHouse = new ShortRentHouse();
        mFeatureList = new ArrayList<SimpleLable>();
        mSupportingList = new ArrayList<SimpleLable>();
        mFeatureTreeMap = new TreeMap<Integer, String>();
        mSupportTreeMap = new TreeMap<Integer, String>();


        findView();
        setListener();
        initAdapter();
        setSelectDay1("几");
        setSelectDay2("几");
        initUserInfo();

        if (mMode == MODE.MODE_PUBLISH) {
            new SupportBar(ShortRentPublishHouseActivity.this).getTitle().setText("发布房源");
        } else {
            // In edit mode the house loader starts after the defaults are in place. When its
            // result arrives, initView overwrites those defaults with the loaded values.
            new SupportBar(ShortRentPublishHouseActivity.this).getTitle().setText("修改房源");
            // 当前为修改房源 需要获取房源信息
            new HouseDataLoader(this, mHouseId).execute();
        }
    }

    /**
     * 控件映射
     */
    private void findView() {
        mRentType = findViewByID(R.id.rentType);
        mHouseType = findViewByID(R.id.houseType);
        mHouseAddress = findViewByID(R.id.houseAddress);
        mRoomType = findViewByID(R.id.roomType);
        mSquare = findViewByID(R.id.square);
        mBedRoomView = findViewById(R.id.bedRoomView);
        mBedRoom = findViewByID(R.id.bedRoom);
        mPersonNumView = findViewById(R.id.personNumView);
        mPersonNum = findViewByID(R.id.personNum);
        mTitle = findViewByID(R.id.title);
        mSupporting = findViewByID(R.id.supporting);
        mHouseDesc = findViewByID(R.id.houseDesc);
        mCanDate = findViewById(R.id.canDate);
        mPrice = findViewByID(R.id.price);
        mSelectDay1View = findViewByID(R.id.selectDay1View);
        mSelectDay2View = findViewByID(R.id.selectDay2View);
        mSelectDay1 = findViewByID(R.id.selectDay1);
        mSelectDay2 = findViewByID(R.id.selectDay2);
        mRealName = findViewByID(R.id.realName);
        mMobile = findViewByID(R.id.mobile);
        mPublishBtn = findViewById(R.id.publishBtn);
        mAgreeText = findViewByID(R.id.agreeText);
        mCheckBox = findViewByID(R.id.checkBox);
        mPhoto = findViewByID(R.id.photo);
    }

    /**
     * Starts two label loads. The manager built with 1 feeds the feature fields and the one built
     * with 2 feeds the facility fields, as their callbacks show. The feature callback is the only
     * place mFeatureAdapter and mFeatureSelectMap are created, so checkInfo and initValuesByHouse
     * need it to have run first. The grid items come from ShortRentHouseUtil.SHORT_RENT_FEATURE,
     * while the loaded map is kept for turning a house's feature string into labels.
     */
    private void initAdapter() {

        ShortRentHouseLableManager mFeatureManager = new ShortRentHouseLableManager(ShortRentPublishHouseActivity.this,
                1);
        mFeatureManager.loadData();
        mFeatureManager.setOnLoadShortRentHouseLableListener(new ShortRentHouseLableManager.OnLoadShortRentHouseLableListener() {
            @Override
            public void onLoadData(List<SimpleLable> list, TreeMap<Integer, String> data) {
                mFeatureList = list;
                mFeatureTreeMap = data;
                GridView mFeatureGridView = findViewByID(R.id.featureGridView);
                mFeatureSelectMap = new HashMap<String, SimpleLable>();
                mFeatureAdapter = new FeatureAdapter(ShortRentPublishHouseActivity.this);
                mFeatureAdapter.addAll(ShortRentHouseUtil.getHash2List(ShortRentHouseUtil.SHORT_RENT_FEATURE));
                mFeatureGridView.setAdapter(mFeatureAdapter);
            }
        });

        // The supporting callback only stores the list and the map. The facility picker reads them
        // when it opens, and udpateSupportingUi reads them when it turns mHouse.facilities into
        // names.
        ShortRentHouseLableManager mSupportingManager = new ShortRentHouseLableManager(
                ShortRentPublishHouseActivity.this, 2);
        mSupportingManager.loadData();
        mSupportingManager.setOnLoadShortRentHouseLableListener(new ShortRentHouseLableManager.OnLoadShortRentHouseLableListener() {
            @Override
            public void onLoadData(List<SimpleLable> list, TreeMap<Integer, String> data) {
                mSupportingList = list;
                mSupportTreeMap = data;
            }
        });
    }

    /**
     * Wires each clickable row. Most pickers write straight into mHouse and the visible row at
     * once. The map, facility and photo rows instead go through startActivityForResult and finish
     * in onActivityResult.
     */
    private void setListener() {
        mHouseAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The map screen receives the current mHouse. On RESULT_OK it hands back a house
                // object that replaces mHouse.
                ShortRentPublishHouseMapActivity.open(getContext(), mHouse, REQUEST_CODE_MAP);
            }
        });
        mRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new HouseTypeRoomDialog(ShortRentPublishHouseActivity.this).show();
            }
        });
        mBedRoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The wheel starts at index 0. On OK the chosen text goes both to the row and to
                // mHouse.bed, which checkInfo requires to be non-empty. Cancel leaves both
                // unchanged.
                SimpleWheelViewDialog validDialog = new SimpleWheelViewDialog(ShortRentPublishHouseActivity.this,
                        ShortRentHouseUtil.getBedRoomList(), 0);
                validDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String content) {
                        mBedRoom.setText(content);
                        mHouse.bed = content;
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                validDialog.show();
                validDialog.setWheelViewTitle("请选择提供床铺数量");
            }
        });
        mPersonNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same flow for the resident count, stored in mHouse.peopleNumber and required by
                // checkInfo.
                SimpleWheelViewDialog validDialog = new SimpleWheelViewDialog(ShortRentPublishHouseActivity.this,
                        ShortRentHouseUtil.getPersonNumList(), 0);
                validDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String content) {
                        mPersonNum.setText(content);
                        mHouse.peopleNumber = content;
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                validDialog.show();
                validDialog.setWheelViewTitle("请选择提供宜居人数");
            }
        });
        mSupporting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Rebuilds the current selection from mHouse.facilities through mSupportTreeMap,
                // keyed by labelId so the picker can mark those labels. The chosen keys and names
                // come back under REQUEST_CODE_SUPPORTING.
                Map<String, SimpleLable> selectMap = new HashMap<String, SimpleLable>();
                List<SimpleLable> disLableList = ShortRentHouseUtil.getLableList(mHouse.facilities, mSupportTreeMap);
                for (SimpleLable lable : disLableList) {
                    selectMap.put(lable.labelId, lable);
                }
                ShortRentSelectLableActivity.open(getContext(), mSupportingList, "选择配套设施", selectMap,
                        REQUEST_CODE_SUPPORTING);
            }
        });
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guid is passed only when one exists. A first visit therefore starts with no
                // guid, and later visits reopen the same picture set. The returned extras are read
                // whatever the result code is.
                Intent mIntent = new Intent(getContext(), PictureListActivity.class);
                // 如果已经有图片列表就传递过去
                if (!EmptyUtil.isEmpty(mHouse.guid)) {
                    mIntent.putExtra("extra_guid", mHouse.guid);
                }
                // 开启选择图片页面
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
            }
        });

        mCanDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker only toasts the chosen date, or a warning when daysBetween is
                // negative. Nothing is written to mHouse; checkInfo fills rentDays separately.
                SimpleDateDialog dialog = new SimpleDateDialog(ShortRentPublishHouseActivity.this, "", "请选择入住日期",
                        2016, 2035);
                dialog.setListener(new SimpleDateDialog.OnSelectDateStrListener() {
                    @Override
                    public void OnDateStr(int daysBetween, String date) {
                        if (daysBetween >= 0) {
                            ToastUtil.showShort(date);
                        } else {
                            ToastUtil.showShort("请选择当前之后的时间");
                        }
                    }
                });
                dialog.show();
            }
        });
        mSelectDay1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // On OK the day count is stored in mHouse.rentBeforeDays, shown in the row with
                // the 天 suffix, and substituted into the first deposit rule. For example, choosing
                // "3" shows "3天" and puts 3 inside the green span.
                SimpleWheelViewDialog validDialog = new SimpleWheelViewDialog(ShortRentPublishHouseActivity.this,
                        ShortRentHouseUtil.getSelectDay1List(), 0);
                validDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String content) {
                        mHouse.rentBeforeDays = content;
                        mSelectDay1View.setValue(content + "天");
                        setSelectDay1(content);
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                validDialog.show();
                validDialog.setWheelViewTitle("请选择天数");
            }
        });
        mSelectDay2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for mHouse.deductDays and the second deposit rule.
                SimpleWheelViewDialog validDialog = new SimpleWheelViewDialog(ShortRentPublishHouseActivity.this,
                        ShortRentHouseUtil.getSelectDay2List(), 0);
                validDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int currentItem, String content) {
                        mHouse.deductDays = content;
                        mSelectDay2View.setValue(content + "天");
                        setSelectDay2(content);
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                validDialog.show();
                validDialog.setWheelViewTitle("请选择天数");
            }
        });
        mAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the agreement page at Host.ABOUT_FZB_URL in the in-app web view, with an
                // empty second argument.
                LoadWebViewActivity.open(getContext(), Host.ABOUT_FZB_URL, "");
            }
        });
        // A failed checkInfo returns before the button is disabled, so the user can fix the field
        // and tap again. After that the button stays disabled until a loader's result or cancel
        // path re-enables it, which stops taps from starting a second request. Once a publish has
        // succeeded, mIsSuccess makes later taps skip publishing and fetch an order number again
        // for the stored houseId.
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkInfo()) {
                    mPublishBtn.setEnabled(false);
                    if (!mIsSuccess) {
                        publishHouse();
                    } else {
                        pay(mHouse.houseId);
                    }
                }
            }
        });
    }

    /**
     * Pre-fills name and mobile from the logged-in user, if there is one. Null fields become empty
     * text, so the fields never show "null". initView calls this again after an edit load, so the
     * contact fields show the current user rather than mHouse.contact.
     */
    private void initUserInfo() {
        User user = mData.getUserData().getLoginUser(false);
        if (user == null) {
            return;
        }
        String realName = user.realName;
        mRealName.setText(null == realName ? "" : realName);
        String mobile = user.mobile;
        mMobile.setText(null == mobile ? "" : mobile);
    }

    /**
     * Validates the form in display order and stops at the first gap with a toast, so the user
     * sees one message at a time. Values are copied into mHouse as each check passes, so a failed
     * run still leaves the earlier fields updated. With no login user it returns false and shows
     * no toast of its own; unlike initUserInfo it passes true to getLoginUser.
     */
    private boolean checkInfo() {
        User user = mData.getUserData().getLoginUser(true);
        if (user == null) {
            return false;
        }
        mHouse.userId = user.userId;
        // Radio values are stored as strings through concatenation; for example, value 1 becomes
        // "1".
        mHouse.rentType = "" + mRentType.getValue();
        mHouse.houseType = "" + mHouseType.getValue();

        if (EmptyUtil.isEmpty(mHouse.address)) {
            ToastUtil.showShort("请选择房源的地址");
            return false;
        }
        // Only room is tested. It is written by the room dialog's OK, which sets all five counts
        // at once, or by a loaded house.
        if (EmptyUtil.isEmpty(mHouse.room)) {
            ToastUtil.showShort("请选择房屋户型");
            return false;
        }
        // Square, title, description and price are only checked for being non-empty after
        // trimming.
        String square = mSquare.getText().toString().trim();
        if (EmptyUtil.isEmpty(square)) {
            ToastUtil.showShort("请填写房屋面积");
            return false;
        }
        mHouse.square = square;
        if (EmptyUtil.isEmpty(mHouse.bed)) {
            ToastUtil.showShort("请选择提供床铺数");
            return false;
        }
        if (EmptyUtil.isEmpty(mHouse.peopleNumber)) {
            ToastUtil.showShort("请选择宜居人数");
            return false;
        }
        String title = mTitle.getText().toString().trim();
        if (EmptyUtil.isEmpty(title)) {
            ToastUtil.showShort("请填写房源标题");
            return false;
        }
        mHouse.title = title;
        // Features are optional. The current selection becomes a string through
        // ShortRentHouseUtil.getTypeValueStr, and an empty selection is accepted. This line needs
        // mFeatureAdapter from the feature label callback.
        mHouse.features = ShortRentHouseUtil.getTypeValueStr(mFeatureAdapter.getSelectTagList());
        // 房源描述
        String houseDesc = mHouseDesc.getText().toString().trim();
        if (EmptyUtil.isEmpty(houseDesc)) {
            ToastUtil.showShort("请填写房源描述");
            return false;
        }
        mHouse.houseRemark = houseDesc;
        // 房源价格
        String price = mPrice.getText().toString().trim();
        if (EmptyUtil.isEmpty(price)) {
            ToastUtil.showShort("请填写房源价格");
            return false;
        }
        mHouse.rentPrice = price;

        if (EmptyUtil.isEmpty(mHouse.rentBeforeDays)) {
            ToastUtil.showShort("请选择距入住日天数");
            return false;
        }
        if (EmptyUtil.isEmpty(mHouse.deductDays)) {
            ToastUtil.showShort("请选择违约后扣除天数");
            return false;
        }
        // The name is checked by CheckInfoUtil and the mobile by RegexUtil. The toast states the
        // name rule as one to four Chinese characters.
        String realName = mRealName.getText().toString().trim();
        if (!CheckInfoUtil.isRealName(realName)) {
            ToastUtil.showShort("姓名必须为1~4个汉字");
            return false;
        }
        mHouse.contact = realName;
        String mobile = mMobile.getText().toString().trim();
        if (!RegexUtil.isChineseMobilePhoneNumber(mobile)) {
            ToastUtil.showShort("手机号格式错误");
            return false;
        }
        mHouse.mobile = mobile;
        // The agreement checkbox is checked last, so it is reported only after every other field
        // passes.
        if (!mCheckBox.isChecked()) {
            ToastUtil.showShort("请阅读并同意" + getString(R.string.sr_publish_pro));
            return false;
        }
        // rentDays is set to the same literal on every successful check, whatever the date picker
        // showed.
        mHouse.rentDays = "2016-04-10,2016-04-11";
        return true;
    }

    /**
     * Called by HouseDataLoader with the server's house. It replaces mHouse, so values picked
     * before the load are dropped, and then refreshes the contact fields and the form.
     */
    private void initView(ShortRentHouse result) {
        mHouse = result;
        initUserInfo();
        initValuesByHouse();
    }

    /**
     * Pushes each mHouse field into its view. The parse and the house type share one try block, so
     * a rentType that is null or not an integer leaves both radio groups at their current values.
     * Feature marks go into mFeatureAdapter.selectTags and mFeatureSelectMap, and
     * notifyDataSetChanged redraws the grid from them.
     */
    private void initValuesByHouse() {

        try {
            mRentType.setValue(Integer.parseInt(mHouse.rentType));
            mHouseType.setDefaultValue(mHouse.houseType);
        } catch (Exception e) {

        }
        mHouseAddress.setValue(mHouse.address);
        updateHouseRoom();
        mSquare.setText(mHouse.square);
        mBedRoom.setText(mHouse.bed);
        mPersonNum.setText(mHouse.peopleNumber);
        mTitle.setText(mHouse.title);

        List<SimpleLable> disLableList = AllRentUtil.getLableList(mHouse.features, mFeatureTreeMap);
        for (SimpleLable lable : disLableList) {
            mFeatureSelectMap.put(lable.labelId, lable);
            mFeatureAdapter.selectTags.put(lable.labelId, lable);
        }
        mFeatureAdapter.notifyDataSetChanged();
        udpateSupportingUi();

        mHouseDesc.setText(mHouse.houseRemark);
        mPrice.setText(mHouse.rentPrice);
        // 如果用于修改，并且获取房源是有图片就设置
        if (!EmptyUtil.isEmpty(mHouse.pictureList)) {
            // For a list of three pictures the row reads "已发布了3张照片". With no pictures the row is
            // left as it was.
            mPhoto.setValue("已发布了" + mHouse.pictureList.size() + "张照片");

        }
        mSelectDay1View.setValue(mHouse.rentBeforeDays);
        setSelectDay1(mHouse.rentBeforeDays);

        mSelectDay2View.setValue(mHouse.deductDays);
        setSelectDay2(mHouse.deductDays);
    }

    /**
     * Joins the labels that match mHouse.facilities with commas and drops the trailing comma;
     * labels A and B give "A,B," and then "A,B". With no matches the builder stays empty, the
     * length test fails, and the row keeps its previous value.
     */
    private void udpateSupportingUi() {
        StringBuilder builder = new StringBuilder();
        List<SimpleLable> disLableList = ShortRentHouseUtil.getLableList(mHouse.facilities, mSupportTreeMap);
        for (SimpleLable lable : disLableList) {
            builder.append(lable.labelName + ",");
        }
        String value = builder.toString();
        if (value.length() > 1) {
            mSupporting.setValue(value.substring(0, value.length() - 1));
        }
    }

    /**
     * Builds the first deposit rule as HTML with the day count inside a green font span, and
     * Html.fromHtml turns it into styled text. onCreate passes "几" until a number is chosen.
     */
    private void setSelectDay1(String day) {
        String text1 = "1、若距入住日中午12:00大于等于<font color='#45B035'>";
        String text2 = "天</font>（1*24小时），订金全额退还。 ";
        mSelectDay1.setText(Html.fromHtml(text1 + day + text2));
    }

    /**
     * Builds the second rule the same way, with the penalty day count in green.
     */
    private void setSelectDay2(String day) {
        String text1 = "2、否则，扣除后续未消费的<font color='#45B035'>";
        String text2 = "天</font>的每日房费作为违约金，并支付给房东，房费不足以实际房费为准。"
                + "（包含未入住和提前退房两类情况） ";
        mSelectDay2.setText(Html.fromHtml(text1 + day + text2));
    }

    /**
     * Sends mHouse through a fresh ShortRentHouseLoader on each tap; a loader that has succeeded
     * returns from execute without loading again. Every callback re-enables the publish button. In
     * edit mode a success only re-enables the button.
     */
    private void publishHouse() {

        new ShortRentHouseLoader(this, mHouse, new PublishHouseActivity.OnLoadResultCallBack() {
            @Override
            public void onSuccess(ApiResponse<SimpleResult> result) {
                mPublishBtn.setEnabled(true);
                // The loader calls onSuccess only for an ok result. This test also covers a
                // missing entity before result.houseId is read.
                if (result == null || result.getEntity() == null || !result.isOk()) {
                    ToastUtil.showShort("连接失败");
                } else {
                    if (mMode == MODE.MODE_PUBLISH) {
                        // In publish mode the returned houseId is kept on mHouse, and mIsSuccess
                        // is set so a later tap pays for this house instead of creating it again.
                        mIsSuccess = true;
                        String houseId = result.getEntity().result.houseId;
                        mHouse.houseId = houseId;
                        pay(houseId);
                    }
                }
            }

            @Override
            public void onFailed(ApiResponse<SimpleResult> result) {
                mPublishBtn.setEnabled(true);
                if (mMode == MODE.MODE_PUBLISH) {
                    // The failure toast depends on the mode. onFailedForNet shows nothing, because
                    // the loader's dialog shows the network error itself.
                    ToastUtil.showShort("发布失败");
                } else {
                    ToastUtil.showShort("修改失败");
                }
            }

            @Override
            public void onFailedForNet() {
                mPublishBtn.setEnabled(true);
            }
        }).execute();
    }

    /**
     * Set only after a successful publish in publish mode. From then on the publish button fetches
     * an order for mHouse.houseId instead of sending the house again.
     */
    private boolean mIsSuccess;

    /**
     * Starts a GetOrderLoader for the house. A good result opens PaymentActivity under
     * REQUEST_CODE_PAY.
     */
    public void pay(String houseId) {
        new GetOrderLoader(ShortRentPublishHouseActivity.this, houseId).execute();
    }

    /**
     * Starts the screen in publish mode with no house id.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, ShortRentPublishHouseActivity.class);
        intent.putExtra(KEY_MODE, MODE.MODE_PUBLISH);
        context.startActivity(intent);
    }

    /**
     * Starts the screen in edit mode. onCreate reads the id back and passes it to HouseDataLoader.
     */
    public static void open(Context context, String houseId) {
        Intent intent = new Intent(context, ShortRentPublishHouseActivity.class);
        intent.putExtra(KEY_MODE, MODE.MODE_EDIT);
        intent.putExtra("house_id", houseId);
        context.startActivity(intent);
    }

    /**
     * Supporting and map results need both RESULT_OK and data. Photo results need only non-null
     * data, whatever the result code. A pay result with RESULT_OK opens the success screen, and
     * because it does not match the photo code it then also reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SUPPORTING && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String keyStr = data.getStringExtra("extra_lable_key_str");
                String valueStr = data.getStringExtra("extra_lable_value_str");
                // The facility keys are stored for the server, and the names are shown as returned
                // without going through udpateSupportingUi.
                mHouse.facilities = keyStr;
                mSupporting.setValue(valueStr);
            }
        } else if (requestCode == REQUEST_CODE_MAP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The map screen returns a whole house through the temporary memory store.
                // removeIntentObject takes it out under the extra key, the object replaces mHouse,
                // and the address row is refreshed from it.
                mHouse = (ShortRentHouse) mData.getTmpMemoryData().removeIntentObject(data,
                        "extra_short_rent_house");
                mHouseAddress.setValue(mHouse.address);
            }
        } else {
            if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
                openResultOk();
            }
            if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
                if (data != null) {
                    //获取guid后赋值
                    String guid = data.getStringExtra("extra_guid");
                    //获取service图片接口返回的type值后赋值
                    String pictrueType = data.getStringExtra("extra_pictrue_type");
                    //获取service图片接口返回的id值后赋值
                    String pictrueId = data.getStringExtra("extra_pictrue_id");
                    //获取service图片接口返回的数量后赋值
                    String pictureSize = data.getStringExtra("extra_picture_list_size");
                    //判读不为空后赋值
                    if (!EmptyUtil.isEmpty(guid)) {
                        // Each picture field is overwritten only when its extra is non-empty, so a
                        // screen that returns fewer extras keeps the earlier values.
                        mHouse.guid = guid;
                    }
                    if (!EmptyUtil.isEmpty(pictrueType)) {
                        mHouse.pictrueType = pictrueType;
                    }
                    if (!EmptyUtil.isEmpty(pictrueId)) {
                        mHouse.pictrueId = pictrueId;
                    }
                    if (!EmptyUtil.isEmpty(pictureSize)) {
                        mHouse.pictureSize = pictureSize;
                        System.out.println(pictureSize + "---");
                    }
                    // 在界面显示图片数量信息
                    updateHousePictureView();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 更新界面图片数量信息
     */
    private void updateHousePictureView() {
        // Clears the row when the count is empty or "0", and otherwise shows it; for example, "5"
        // gives "已发布了5张照片".
        if (EmptyUtil.isEmpty(mHouse.pictureSize) || "0".equals(mHouse.pictureSize)) {
            mPhoto.setValue(null);
        } else {
            mPhoto.setValue("已发布了" + mHouse.pictureSize + "张照片");

        }

    }

    /**
     * Runs every time the screen comes back to the front. A userPayResp of 0 on the login user
     * marks a completed payment. Resetting it to -1 before opening the success screen makes this
     * fire once per payment.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 微信支付成功后的返回值判断
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openResultOk();
        }
    }

    /**
     * Opens the success screen and finishes this one, so the back key does not return to the
     * submitted form.
     */
    private void openResultOk() {
        ShortRentPublishHouseSuccessfulActivity.open(getContext());
        finish();
    }

    /**
     * Builds the dialog with five wheels for the room, hall, toilet, kitchen and balcony counts,
     * each offering 0 to 5. The wheel views exist only after the dialog inflates its layout, so
     * initView and initWheelView run inside onCreate. initView runs first because the wheels need
     * the bound WheelView references.
     */
    private class HouseTypeRoomDialog {
        private FreeDialog mDialog;
        private Context mContext;
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private WheelView mWheelView3;
        private WheelView mWheelView4;
        private WheelView mWheelView5;
        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;
        /**
         * The entries are ordered so that each index equals its value. The OK handler stores
         * getCurrentItem itself as the count, so the third entry gives index 2 and the string "2".
         */
        private String[] mDataArray = {
                "0",
                "1",
                "2",
                "3",
                "4",
                "5"
        };

        public HouseTypeRoomDialog(Context context) {
            mContext = context;
        }

        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_room) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                    initWheelView();
                }
            };
            // Tapping outside the dialog dismisses it and leaves mHouse unchanged.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        @SuppressWarnings("unchecked")
        private void initWheelView() {
            // Each wheel gets its own list from addDataList. The first wheel is built with 2 as
            // its last argument and the others with 1.
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView1, 2);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView2, 1);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView3, 1);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView4, 1);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView5, 1);
        }

        public void initView() {
            mWheelView1 = mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = mDialog.findViewByID(R.id.wheelView4);
            mWheelView5 = mDialog.findViewByID(R.id.wheelView5);
            mDialogTitleText = mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择房屋户型");
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first. The five indexes are then stored as strings,
                    // and updateHouseRoom refreshes the row.
                    mDialog.dismiss();

                    mHouse.room = mWheelView1.getCurrentItem() + "";
                    mHouse.hall = mWheelView2.getCurrentItem() + "";
                    mHouse.toilet = mWheelView3.getCurrentItem() + "";
                    mHouse.kitchen = mWheelView4.getCurrentItem() + "";
                    mHouse.balcony = mWheelView5.getCurrentItem() + "";
                    updateHouseRoom();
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

    /**
     * Formats the five counts: for example, 2, 1, 1, 1, 0 give "2室 1厅 1卫 1厨0阳台". It then switches
     * the row to its default value style. initValuesByHouse also calls it for a loaded house.
     */
    private void updateHouseRoom() {
        mRoomType.setValue(mHouse.room + "室 " + mHouse.hall + "厅 " + mHouse.toilet + "卫 " + mHouse.kitchen + "厨" + mHouse.balcony + "阳台");
        mRoomType.setValueDefauleStyle();
    }

    /**
     * Copies the array into a new ArrayList, so each wheel gets an independent list.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Cached on each inflated row through setTag and read back when the row is recycled.
     */
    private static class ViewHolder {
        public CheckedTextView tag_value_tv;
    }

    /**
     * Sends a house through ShortRentHouseApi behind a blocking dialog. execute turns mIsLoading
     * on and notifyLoadEnd turns it off and records success. Calling execute while loading throws,
     * and calling it after a success returns at once. The dialog's cancel button leads through the
     * cancel listener to notifyLoadEnd(false) and onFailedForNet. Retry sends the same house
     * again.
     */
    public static class ShortRentHouseLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * The weak reference lets the activity be collected while a request is pending, so every
         * use checks it for null.
         */
        private WeakReference<SupportActivity> mActivityRef;

        /**
         * Set only inside the dialog's onCreate and cleared by notifyLoadEnd.
         */
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private FreeDialog mDialog;

        private PublishHouseActivity.OnLoadResultCallBack mCallback;
        private ShortRentHouse mHouse;

        public ShortRentHouseLoader(SupportActivity activity, ShortRentHouse house,
                PublishHouseActivity.OnLoadResultCallBack onLoadResultCallBack) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mHouse = house;
            mCallback = onLoadResultCallBack;
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The synchronized block covers only the flag checks; load runs outside it.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Throws unless a load is in progress, so each execute allows exactly one end. The fields
         * are swapped out under the lock and the dialog is dismissed outside it. Once mDialog is
         * null, isAvailable returns false.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            FreeDialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The API call starts from the dialog's onCreate, after the text and retry views are
         * bound, because startAssestApi hides retry through mDialogBtnRetry. With cancelable and
         * touch-outside turned off, neither the back key nor an outside tap closes the dialog; the
         * cancel button does it through cancel().
         */
        private void load() {
            mDialog = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                    if (mCallback != null) {
                        mCallback.onFailedForNet();
                    }
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry before each attempt and sends nothing if the activity is gone. The loader is
         * passed both to the API constructor and to execute.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                ShortRentHouseApi api = new ShortRentHouseApi(this);
                api.setShortRentHouse(mHouse);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the dialog open with retry shown and mIsLoading still true. It
         * also reports onFailedForNet, so the publish button comes back. Any other outcome picks
         * onSuccess or onFailed from result.isOk() and ends the load, counting it as a success
         * whenever no exception came back. If the activity is gone, nothing happens and the load
         * stays open.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result,
                                 Exception e,
                                 SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
                // 加载错误
                if (mCallback != null) {
                    mCallback.onFailedForNet();
                }
            } else {
                SupportActivity activity = getSupportActivity();
                if (activity != null) {
                    if (result != null && result.isOk()) {
                        if (mCallback != null) {
                            mCallback.onSuccess(result);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onFailed(result);
                        }
                    }
                    notifyLoadEnd(e == null);
                }
            }
        }
    }

    /**
     * Asks the server for a payment order for one house through ShortRentHousePayOrderNoApi, using
     * the same dialog and loading rules as ShortRentHouseLoader. It holds a typed activity
     * reference because it re-enables mPublishBtn directly and starts PaymentActivity for a result
     * on that activity.
     */
    public static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<ShortRentPublishHouseActivity> mActivityRef;

        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private FreeDialog mDialog;
        private String mHouseId;
        /**
         * Source of the login user whose id is sent with each order request.
         */
        private MainData mainData = (MainData) MainData.getInstance();

        public GetOrderLoader(ShortRentPublishHouseActivity activity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<ShortRentPublishHouseActivity>(activity);
            mHouseId = houseId;
        }

        private ShortRentPublishHouseActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            FreeDialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // Cancel ends the load as failed and gives the publish button back. This loader has no
            // result callback to notify.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                    ShortRentPublishHouseActivity activity = getSupportActivity();
                    if (activity != null) {
                        activity.mPublishBtn.setEnabled(true);
                    }
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            ShortRentPublishHouseActivity activity = getSupportActivity();
            if (activity != null) {
                ShortRentHousePayOrderNoApi api = new ShortRentHousePayOrderNoApi(this);
                // The user id is read from the current login user at each attempt, so a retry uses
                // whoever is logged in at that moment.
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api.setHouseId(mHouseId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            ShortRentPublishHouseActivity activity = getSupportActivity();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result,
                                 Exception e,
                                 SocketApiResponse.SARespFrom from) {
            // On a network error only the text and the retry button change. The publish button
            // stays disabled until a later attempt ends or the user cancels.
            if (ExceptionUtil.isNetworkException(e)) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView textView = mDialogText.get();
                    View btnRetry = mDialogBtnRetry.get();
                    if (textView != null && btnRetry != null) {
                        textView.setText("网络错误\n解决问题后点击重试");
                        btnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ShortRentPublishHouseActivity activity = getSupportActivity();
                if (activity != null) {
                    String mOrderNo = "";
                    String price = "";
                    // recommendResult starts at -1 and becomes 0 only when an entity arrives whose
                    // code is neither -7 nor -10. Those two codes each show their own message and
                    // keep payment closed. Payment opens only for code 0 with a non-empty order
                    // number; for example, orderNo "A1" with price "30" launches PaymentActivity
                    // with price 30.
                    int recommendResult = -1;
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null && entity.result.recommendResult == -7) {
                            Toast.makeText(activity, "推荐用户未注册", Toast.LENGTH_SHORT).show();
                        } else if (entity != null && entity.result.recommendResult == -10) {
                            Toast.makeText(activity, "推荐人不能为自己", Toast.LENGTH_SHORT).show();
                        } else if (entity != null) {
                            mOrderNo = entity.result.orderNo;
                            price = entity.result.price;
                            recommendResult = 0;
                        } else {
                            Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                    }
                    if (recommendResult == 0 && !EmptyUtil.isEmpty(mOrderNo)) {
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        intent.putExtra("extra_orderNo", mOrderNo);
                        intent.putExtra("extra_payment_price_info", activity.getString(R.string.sr_publish_price_text));
                        // The price extra is added only when the price parses as an int. A price
                        // of "30.5" or "" leaves it out.
                        try {
                            intent.putExtra("extra_payment_price_num", Integer.parseInt(price));
                        } catch (Exception ex) {
                        }
                        // The result returns to onActivityResult under REQUEST_CODE_PAY, where
                        // RESULT_OK leads to the success screen.
                        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
                        Toast.makeText(activity, "获取订单号成功！", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                    }

                    // The button is re-enabled on every ending that is not a network error,
                    // including after payment starts. If the user returns without paying, a new
                    // tap fetches a new order, because mIsSuccess is already set.
                    activity.mPublishBtn.setEnabled(true);
                    notifyLoadEnd(e == null);
                }
            }
        }
    }

    /**
     * Loads an existing house for edit mode through ShortRentHouseDetailPreApi and hands it to
     * initView. It follows the same execute and notifyLoadEnd rules as the other loaders. Its
     * cancel button finishes the whole activity, and it also updates the dialog text while loading
     * and on progress.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<ShortRentHouse>
            implements Available {
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<ShortRentPublishHouseActivity> mActivityRef;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private FreeDialog mDialog;
        private String mHouseId;

        public HouseDataLoader(ShortRentPublishHouseActivity activity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<ShortRentPublishHouseActivity>(activity);
            mHouseId = houseId;
        }

        private ShortRentPublishHouseActivity getShortRentPublishHouseActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            FreeDialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(getShortRentPublishHouseActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This button does not go through the cancel listener, so
                            // notifyLoadEnd is not called from here.
                            getShortRentPublishHouseActivity().finish();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            ShortRentPublishHouseActivity activity = getShortRentPublishHouseActivity();
            if (activity != null) {
                ShortRentHouseDetailPreApi api = new ShortRentHouseDetailPreApi(this);
                api.setHouseId(mHouseId);
                // The user id is read from the login user at each attempt.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            ShortRentPublishHouseActivity activity = getShortRentPublishHouseActivity();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Here success means a status code of 0 and a non-null entity, and the entity's result
         * becomes mHouse through initView. The dialog is dismissed before notifyLoadEnd, whose
         * isShowing check then skips a second dismiss. A network error leaves the dialog on screen
         * with retry, and the load stays open.
         */
        @Override
        protected void onShowEnd(ApiResponse<ShortRentHouse> result,
                                 Exception e,
                                 SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                ShortRentPublishHouseActivity activity = getShortRentPublishHouseActivity();
                if (activity != null) {
                    if (result != null && result.getStatusCode() == 0) {
                        ApiResponse.Entity<ShortRentHouse> entity = result.getEntity();
                        if (entity != null) {
                            activity.initView(entity.result);
                            ToastUtil.showShort("加载信息成功");
                        } else {
                            ToastUtil.showShort("加载信息失败,,");
                        }
                    } else {
                        ToastUtil.showShort("加载信息失败,");
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    notifyLoadEnd(e == null);
                }
            }
        }

        /**
         * Resets the dialog text while the request is running, and logs when the text view is no
         * longer reachable.
         */
        @Override
        protected void onShowLoading(ApiResponse<ShortRentHouse> result,
                                     Exception e,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            } else {
                textView.setText("正在加载房源信息...");
            }
        }

        /**
         * Appends the percentage only above 0; for example, 45 gives "正在加载房源信息...45%". At 0 the
         * plain text stays.
         */
        @Override
        protected void onShowProgress(ApiResponse<ShortRentHouse> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            } else {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在加载房源信息..." + p + "%");
                }
            }
        }
    }

    /**
     * Grid adapter for feature tags. Selection lives in selectTags, keyed by labelId, so a tag is
     * selected at most once and its state survives row recycling. initValuesByHouse writes
     * selectTags directly to mark a loaded house's features.
     */
    public class FeatureAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Map<String, SimpleLable> selectTags;
        private Context mContext;

        public FeatureAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<String, SimpleLable>();
        }


        /**
         * Returns a new list, so changes to it do not touch selectTags. Its order follows the
         * HashMap, not the grid.
         */
        public List<SimpleLable> getSelectTagList() {
            ArrayList<SimpleLable> result = new ArrayList<SimpleLable>();
            result.addAll(selectTags.values());
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the ViewHolder. The listener is replaced on every bind, so a
            // recycled row updates the tag of its current item rather than the one it showed
            // before.
            final SimpleLable item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(convertView, R.id.tag_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tag_value_tv.setText(item.labelName);
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean isChecked) {
                    if (isChecked) {
                        selectTags.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                    }
                }
            });
            // The checked state comes from selectTags, which also holds the features of the loaded
            // house.
            if (selectTags.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }
            return convertView;
        }
    }

}
