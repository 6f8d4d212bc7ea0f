/*
 * Collects a rent request from a logged-in user and sends it to the server. On creation the
 * activity binds its views, shows a six-digit demand counter, wires the pickers, and asks the
 * server for a count for this user; any count above zero blocks submission. Price, room and
 * tenant-count pickers are HouseDialog wheels. Location is a three-level PositionDialog: its
 * business-circle level is fetched by OnDnameLoader, while subway stations come from local data. A
 * completion percentage starting at 40 rises by ten as fields are chosen and falls when some are
 * reset to no limit. On submit, the validated form becomes a SimpleBuyHouse that OnLoader posts
 * behind a modal dialog with retry.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckUserRentCountApi;
import com.quavozo.app.api.impl.CityAreaApi;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.entity.BuyHouseApi;
import com.quavozo.app.api.impl.entity.CityArea;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.SimpleBuyHouse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.AreaData;
import com.quavozo.app.extdata.SubwayData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

public class RentHouseActivity extends SupportActivity {
    private static final String DEMAND_NUM = "demand_num";
    /**
     * The six digit boxes show one character each of the zero-padded demand count produced by
     * initNumber.
     */
    private TextView mNeedNumber1;
    private TextView mNeedNumber2;
    private TextView mNeedNumber3;
    private TextView mNeedNumber4;
    private TextView mNeedNumber5;
    private TextView mNeedNumber6;
    /**
     * Shared app data used for the login user, the selected city name and id, the demand count,
     * and the area and subway tables.
     */
    private MainData mData = (MainData) MainData.getInstance();
    //姓名
    private EditText mName;
    //手机号码
    private EditText mPhone;
    //价格
    private CustomGroupLayout mPrice;
    //提交
    private TextView mSubmit;
    //位置
    private CustomGroupLayout mPosition;
    //户型
    private CustomGroupLayout mRoom;
    /**
     * Built on the first room click and reused afterwards, so the same wheel dialog is shown each
     * time; it has no progress listener, so room choices do not change the percentage.
     */
    private HouseDialog mRoomDialog;
    //租客人数
    private CustomGroupLayout mMember;
    /**
     * The request under construction; getData assigns it before calling initPosition and
     * initPrice, which write straight into it, so that order must be kept.
     */
    private SimpleBuyHouse mBuyHouse;
    private SupportBar mSupportBar;
    /**
     * Created lazily on the first location click; until then initPosition returns early and the
     * request carries no location.
     */
    private PositionDialog mPositionDialog;
    /**
     * Rebuilt on every price click, so the wheel always lists whichever price table mPriceData
     * currently points to.
     */
    private HouseDialog mPriceDialog;
    private HouseDialog mMemberDialog;
    /**
     * Refreshed in onResume with getLoginUser(false); OnLoader reads its userId when it builds the
     * submit request.
     */
    private User mUser;
    // 要租的房源种类
    private ValueRadioGroup mRentType;
    private ValueRadioGroup mJob;
    private ValueRadioGroup mGender;

    /**
     * Shows mPercent as large green text once updateInfoProgress has run.
     */
    private TextView mInfoProgress;
    /**
     * The price table currently offered; it starts equal to mPriceCommon and the rent-type change
     * listener swaps it between the three tables below.
     */
    private String[] mPriceData = {"不限", "1500以下", "1500-3000元", "3000-5000元", "5000-8000元", "8000元以上"};
    private String[] mPriceCommon = {"不限", "1500以下", "1500-3000元", "3000-5000元", "5000-8000元", "8000元以上"};
    /**
     * Villa price bands used when the selected city is Beijing or Shanghai.
     */
    private String[] mPriceVilla1 = {"不限", "5000元以下", "5000-12000元", "12000-20000元", "20000-30000元", "30000元以上"};
    /**
     * Villa price bands used for every other city.
     */
    private String[] mPriceVilla2 = {"不限", "5000元以下", "5000-8000元", "8000-12000元", "12000-18000元", "18000元以上"};
    /**
     * Room choices; the room dialog opens with index 1 pre-selected rather than the no-limit
     * entry.
     */
    private String[] mRoomDate = {"不限", "一居室", "两居室", "三居室", "三居室以上"};
    /**
     * Stays false until the server count check answers with a parsable value of zero or less, so
     * submission is refused while the check is pending or after it fails.
     */
    private boolean canRentDemand; // 是否允许提交求租
    /**
     * Completion shown to the user. It starts at 40 and moves in steps of ten; for example,
     * picking a rent type and then a price gives 40 → 50 → 60.
     */
    private int mPercent = 40;

    /**
     * Starts the activity only when the login lookup returns a user; with no user it does nothing.
     * No intent extras are added here.
     */
    public static void open(Context context) {
        MainData data = (MainData) MainData.getInstance();
        User loginUser = data.getUserData().getLoginUser(true);
        if (loginUser != null) {
            Intent intent = new Intent(context, RentHouseActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // Order matters: findView must bind the views before setListener and countInfoProgress
        // attach listeners to them, and initTitle fills the counter digits through initNumber.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rent_house);
        findView();
        initTitle();
        setListener();
        countInfoProgress();
        checkUserStatus();
    }

    /**
     * Sends the per-user count request; the reply reaches onCheckCallback through
     * CheckUserRentCallback, which holds this activity only weakly.
     */
    private void checkUserStatus() {
        User user = mData.getUserData().getLoginUser(true);
        if (user != null) {
            CheckUserRentCountApi checkRentHouseCountApi = new CheckUserRentCountApi(this);
            checkRentHouseCountApi.setUserId(user.userId);
            checkRentHouseCountApi.execute(new CheckUserRentCallback(this));
        }
    }

    /**
     * Turns the server's string into the submit gate: "0" enables submission, "2" disables it. A
     * null or non-numeric string throws inside parseInt, is caught, and leaves canRentDemand
     * unchanged.
     */
    private void onCheckCallback(String result) {
        try {
            int i = Integer.parseInt(result);
            if (i > 0) {
                canRentDemand = false;
            } else {
                canRentDemand = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //计算已完成信息
    private void countInfoProgress() {
        // Each of the three radio groups adds ten through its selected callback; none of them ever
        // subtracts, so these fields only raise the percentage.
        mRentType.setOnSelectedListener(new ValueRadioGroup.OnSelectedListener() {
            @Override
            public void selected() {
                updateInfoProgress(1);
            }
        });

        mGender.setOnSelectedListener(new ValueRadioGroup.OnSelectedListener() {
            @Override
            public void selected() {
                updateInfoProgress(1);
            }
        });

        mJob.setOnSelectedListener(new ValueRadioGroup.OnSelectedListener() {
            @Override
            public void selected() {
                updateInfoProgress(1);
            }
        });
    }

    /**
     * A positive argument adds ten and anything else subtracts ten, with no clamping; the new
     * value is rendered as, for example, "50%" at double size in green across the whole string.
     */
    private synchronized void updateInfoProgress(int percent) {
        if (percent > 0) {
            mPercent = mPercent + 10;
        } else {
            mPercent = mPercent - 10;
        }
        SpannableString ss = new SpannableString(mPercent + "%");
        ss.setSpan(new RelativeSizeSpan(2f), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInfoProgress.setText(ss);
    }

    private void setListener() {
        // Changing rent type picks a new price table and resets the price field to no limit. If a
        // price had been chosen, its ten points are removed first; for example, at 60% with a
        // price of 1500以下, switching to type 3 drops the display to 50% and the price to no limit.
        mRentType.setOnCheckedChangeListener(new ValueRadioGroup.OnCheckedChangeListener() {
                                                 @Override
                                                 public void change() {
                                                     if (mRentType.getValue() == 3) {
                                                         // The city is compared by its display name, so only
                                                         // the exact strings for Beijing and Shanghai select
                                                         // the higher villa bands.
                                                         if (mData.getCitySelected().equals("北京") || mData.getCitySelected().equals("上海")) {
                                                             mPriceData = mPriceVilla1;
                                                         } else {
                                                             mPriceData = mPriceVilla2;
                                                         }
                                                     } else {
                                                         mPriceData = mPriceCommon;
                                                     }
                                                     if (!mPrice.getValue().equals(getString(R.string.no_limit))) {
                                                         updateInfoProgress(-1);
                                                     }
                                                     mPrice.setValue(getString(R.string.no_limit));
                                                 }
                                             }

        );
        // The listener is attached to each new dialog, so picking a real price adds ten and going
        // back to no limit removes ten.
        mPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPriceDialog = new HouseDialog(mPriceData, getString(R
                        .string.rent_price), mPrice);
                mPriceDialog.setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void selected() {
                        updateInfoProgress(1);
                    }

                    @Override
                    public void cancelSelected() {
                        updateInfoProgress(-1);
                    }
                });
                mPriceDialog.show();
            }
        });
        // This listener lacks the @Override of its siblings, but it still implements
        // View.OnClickListener.onClick.
        mRoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mRoomDialog == null) {
                    mRoomDialog = new HouseDialog(mRoomDate, getString(R.string.rent_room), mRoom,
                            1);
                }
                mRoomDialog.show();
            }
        });

        // The position dialog and its progress listener are set up only once; later clicks reopen
        // the same PositionDialog, keeping its loaded lists.
        mPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPositionDialog == null) {
                    mPositionDialog = new PositionDialog();
                    mPositionDialog.setOnSelectedListener(new OnSelectedListener() {
                        @Override
                        public void selected() {
                            updateInfoProgress(1);
                        }

                        @Override
                        public void cancelSelected() {
                            updateInfoProgress(-1);
                        }
                    });
                }
                mPositionDialog.show();

            }
        });

        // Tenant-count options come from HouseUtil.getMembers(), and the chosen label is later
        // mapped back to a code with HouseUtil.getMembersCode in getData.
        mMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMemberDialog == null) {
                    mMemberDialog = new HouseDialog(HouseUtil.getMembers(), getString(R.string.member),
                            mMember);
                    mMemberDialog.setOnSelectedListener(new OnSelectedListener() {
                        @Override
                        public void selected() {
                            updateInfoProgress(1);
                        }

                        @Override
                        public void cancelSelected() {
                            updateInfoProgress(-1);
                        }
                    });
                }
                mMemberDialog.show();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission with a toast until the count check has cleared canRentDemand;
                // the request is not built in that case.
                if (!canRentDemand) {
                    ToastUtil.showShort(getString(R.string.only_one_per_day));
                    return;
                }
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    // getData returns null after showing its own validation toast, and the empty
                    // check then skips sending.
                    mBuyHouse = getData();
                    if (!EmptyUtil.isEmpty(mBuyHouse)) {
                        loadData();
                    }
                }
            }
        });
    }

    private void initTitle() {
        // The title text comes from a string resource; initNumber runs here because the counter
        // sits with the title area.
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string
                .support_bar_rent_house_title_text));
        initNumber();
    }

    /**
     * Each digit box gets one character of the padded count; for example, a count of "1234"
     * becomes "001234" and shows 0,0,1,2,3,4.
     */
    private void initNumber() {
        mNeedNumber1 = (TextView) findViewByID(R.id.number1);
        mNeedNumber2 = (TextView) findViewByID(R.id.number2);
        mNeedNumber3 = (TextView) findViewByID(R.id.number3);
        mNeedNumber4 = (TextView) findViewByID(R.id.number4);
        mNeedNumber5 = (TextView) findViewByID(R.id.number5);
        mNeedNumber6 = (TextView) findViewByID(R.id.number6);
        // A count longer than six characters is not padded, and only its first six characters are
        // shown.
        String demandNum = zeroFill(mData.getDemandNum());
        mNeedNumber1.setText("" + demandNum.charAt(0));
        mNeedNumber2.setText("" + demandNum.charAt(1));
        mNeedNumber3.setText("" + demandNum.charAt(2));
        mNeedNumber4.setText("" + demandNum.charAt(3));
        mNeedNumber5.setText("" + demandNum.charAt(4));
        mNeedNumber6.setText("" + demandNum.charAt(5));
    }

    /**
     * Left-pads with zeros to six characters and treats null as empty, so null yields "000000" and
     * "57" yields "000057".
     */
    private String zeroFill(String demandNum) {
        String temporder = "";
        if (demandNum == null) {
            demandNum = "";
        }
        for (int i = 0; i < (6 - demandNum.length()); i++) {
            temporder += "0";
        }
        return temporder + demandNum;
    }

    /**
     * All form views are looked up from activity_rent_house; callers rely on these fields being
     * set before any listener is attached.
     */
    private void findView() {
        mName = (EditText) findViewByID(R.id.buyContact);
        mPhone = (EditText) findViewByID(R.id.buyPhone);
        mPrice = (CustomGroupLayout) findViewByID(R.id.price);
        mSubmit = (TextView) findViewByID(R.id.buySubmit);
        mPosition = (CustomGroupLayout) findViewByID(R.id.location);
        mRoom = (CustomGroupLayout) findViewByID(R.id.room);
        mMember = (CustomGroupLayout) findViewByID(R.id.member);
        mRentType = (ValueRadioGroup) findViewByID(R.id.rent_type);
        mGender = (ValueRadioGroup) findViewByID(R.id.rent_need_gender);
        mJob = (ValueRadioGroup) findViewByID(R.id.rent_need_job);
        mInfoProgress = (TextView) findViewByID(R.id.info_progress_tv);
    }

    /**
     * Copies only id and name from each area entry into a new CityArea; an empty input gives an
     * empty list.
     */
    private List<CityArea> convert(List<AreaData.Entry> list) {
        List<CityArea> c = new ArrayList<CityArea>();
        for (AreaData.Entry e : list) {
            CityArea area = new CityArea();
            area.id = e.id;
            area.name = e.name;
            c.add(area);
        }
        return c;
    }

    /**
     * A new OnLoader is built for each submit, so its loading and success flags start fresh every
     * time.
     */
    private void loadData() {
        OnLoader loader = new OnLoader(this, mBuyHouse);
        loader.execute();
    }

    /**
     * Checks run in order and the first failure wins: empty name, name rejected by CheckInfoUtil,
     * name over ten characters, empty phone, bad mobile number, then no rent type. Two of these
     * branches toast and return directly; the others set str, which is shown below.
     */
    private SimpleBuyHouse getData() {
        String str = null;
        if (EmptyUtil.isEmpty(mName.getText().toString())) {
            str = "请输入姓名";
        } else if (!CheckInfoUtil.isRealName(mName.getText().toString())) {
            // The message says a name must be one to four Chinese characters; this branch returns
            // at once instead of going through str.
            Toast.makeText(getContext(), "姓名限1~4个汉字", Toast.LENGTH_SHORT).show();
            return null;
        } else if (mName.getText().toString().length() > 10) {
            str = "姓名格式错误";
        } else if (EmptyUtil.isEmpty(mPhone.getText().toString())) {
            str = "请输入手机号";
        } else if (!RegexUtil.isChineseMobilePhoneNumber(mPhone.getText().toString())) {
            str = "请输入正确的手机号";
        } else if (mRentType.getValue() < 0) {
            ToastUtil.showShort(getString(R.string.please_select_rent_type));
            return null;
        }

        // Any message collected above is shown as a short toast, and the null return tells the
        // submit handler not to send.
        if (!EmptyUtil.isEmpty(str)) {
            toastUtil(str);
            return null;
        }

        // A fresh request object replaces any earlier one, so fields from a previous failed
        // attempt do not carry over.
        mBuyHouse = new SimpleBuyHouse();
        mBuyHouse.propertyType = String.valueOf(mRentType.getValue());
        // The type comes from the launching intent's extra and is null when that extra is absent.
        mBuyHouse.type = getIntent().getStringExtra("extra_buyhouse_or_rent");
        initPosition(mPosition.getValue());
        mBuyHouse.roomerName = mName.getText().toString();
        // The price label is turned into a price string by ConstantValues before initPrice splits
        // it into bounds.
        initPrice(ConstantValues.getPrice(mPrice.getValue()));
        mBuyHouse.gender = mGender.getValue();
        mBuyHouse.job = mJob.getValue();
        // The tenant-count label is mapped back to a code, while room keeps its label and also
        // gets a separate roomId below.
        mBuyHouse.member = HouseUtil.getMembersCode(mMember.getValue());
        mBuyHouse.roomerPhone = mPhone.getText().toString();
        mBuyHouse.room = mRoom.getValue();
        mBuyHouse.towardsId = ConstantValues.getTowardsId(mBuyHouse.towards);
        mBuyHouse.roomId = ConstantValues.getRoomIdNew(mBuyHouse.room);

        return mBuyHouse;
    }

    /**
     * Splits the location text on the separator resource. Because String.split treats its argument
     * as a regex, the separator must not contain regex metacharacters. A first part of no limit
     * leaves all location fields unset. Otherwise the dialog's mCurrentType decides between
     * district/business and subway line/station, and names are looked up in the dialog's currently
     * loaded lists.
     */
    private void initPosition(String stringExtra) {
        if (!EmptyUtil.isEmpty(stringExtra)) {
            String[] positions = stringExtra.split(getString(R.string.separator));
            // With no dialog there are no lists to look names up in, so the location is skipped
            // entirely.
            if (mPositionDialog == null) {
                return;
            }
            if (!EmptyUtil.isEmpty(positions) && !getString(R.string.no_limit).equals(positions[0])) {
                if (getString(R.string.administrative_region).equals(mPositionDialog.mCurrentType)) {
                    mBuyHouse.dName = positions[0];
                    // The district id is found by name in mAreaList and stays null if the name is
                    // missing from that list.
                    mBuyHouse.dNameId = getAreaId(mPositionDialog.mAreaList, positions[0]);
                    if (positions.length > 1 && !getString(R.string.no_limit).equals(positions[1])) {
                        mBuyHouse.businessName = positions[1];
                        mBuyHouse.businessId = getBusinessId(mPositionDialog.mBusinessList, positions[1]);
                    }
                } else {
                    mBuyHouse.subwayLineName = positions[0];
                    String subwayLineId = getSubwayLineId(mPositionDialog.mSubwayLineList, positions[0]);
                    // Subway ids are ints here, so a name that is not found becomes -1 instead of
                    // null.
                    mBuyHouse.subwayLineId = EmptyUtil.isEmpty(subwayLineId) ? -1 : Integer.parseInt(subwayLineId);
                    if (positions.length > 1 && !getString(R.string.no_limit).equals(positions[1])) {
                        mBuyHouse.trafficName = positions[1];
                        // Station ids use the same name-to-id lookup as lines, but against the
                        // station list.
                        String subwayStation = getSubwayLineId(mPositionDialog.mSubwayStationList, positions[1]);
                        mBuyHouse.trafficId = EmptyUtil.isEmpty(subwayStation) ? -1 : Integer.parseInt(subwayStation);
                    }
                }
            }
        }
    }

    private void toastUtil(String str) {
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops the last character (a unit) and splits on "-". For example, "50-80X" gives areaMin
     * "50" and areaMax "80", while "100X" sets only areaMin.
     */
    private void initArea(String stringExtra) {
        if (!EmptyUtil.isEmpty(stringExtra)) {
            String[] area = stringExtra.substring(0, stringExtra.length() - 1).split("-");
            if (area.length > 0) {
                mBuyHouse.areaMin = area[0];
            }
            if (area.length > 1) {
                mBuyHouse.areaMax = area[1];
            }
        }
    }

    /**
     * Keeps the whole string in price, then strips the last character and splits on "-". For
     * example, if it receives "1500-3000元" it sets priceMin "1500" and priceMax "3000"; a single
     * figure sets only priceMin.
     */
    private void initPrice(String stringExtra) {
        if (!EmptyUtil.isEmpty(stringExtra)) {
            String[] price = stringExtra.substring(0, stringExtra.length() - 1).split("-");
            mBuyHouse.price = stringExtra;
            if (price.length > 0) {
                mBuyHouse.priceMin = price[0];
            }
            if (price.length > 1) {
                mBuyHouse.priceMax = price[1];
            }
        }
    }

    /**
     * Linear search matching the display name n and returning the numeric id i as a string, or
     * null when nothing matches; it serves both line and station lists.
     */
    public String getSubwayLineId(List<SubwayData.SubwayInfo> mSubwayLineList, String value) {
        for (SubwayData.SubwayInfo info : mSubwayLineList) {
            if (info.n.equals(value)) {
                return String.valueOf(info.i);
            }
        }
        return null;
    }

    /**
     * Returns the id of the first area whose name equals value, or null when none does.
     */
    public String getAreaId(List<AreaData.Entry> mAreaList, String value) {
        for (AreaData.Entry e : mAreaList) {
            if (e.name.equals(value)) {
                return e.id;
            }
        }
        return null;
    }

    /**
     * Same name-to-id search over the business circles loaded from the server.
     */
    public String getBusinessId(ArrayList<CityArea> mBusinessList, String value) {
        for (CityArea e : mBusinessList) {
            if (e.name.equals(value)) {
                return e.id;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the login user on every resume and refills phone and name from it, replacing
        // anything typed before the activity was paused.
        mUser = mData.getUserData().getLoginUser(false);
        if (!EmptyUtil.isEmpty(mUser)) {
            mPhone.setText(mUser.mobile);
            if (!EmptyUtil.isEmpty(mUser.realName)) {
                mName.setText(mUser.realName);
            }
        }
    }

    /**
     * Submits the request once behind its own modal dialog. It holds the activity through a
     * WeakReference, so a pending request does not keep a finished activity alive.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private final SimpleBuyHouse mBuyHouseInfo;
        private WeakReference<RentHouseActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        /**
         * mIsLoading and mIsLoadSuccess are only read and changed under the object's lock in
         * execute and notifyLoadEnd.
         */
        private boolean mIsLoading;

        public OnLoader(RentHouseActivity supportActivity, SimpleBuyHouse buyHouse) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<RentHouseActivity>(supportActivity);
            mBuyHouseInfo = buyHouse;
        }

        private RentHouseActivity getRentHouseActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second execute while one is running throws, and one after success returns without
         * sending again; otherwise the loading flag is set before the dialog opens.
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
         * Records the outcome and drops the dialog references under the lock, then dismisses
         * outside it. Calling it when not loading throws, so each load must end exactly once.
         */
        private void notifyLoadEnd(boolean success) {
            final Dialog dialog;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = success;
                    mIsLoading = false;
                    dialog = mDialog;

                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }
            // dismiss does not fire the OnCancelListener, so ending the load here does not call
            // notifyLoadEnd a second time.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request starts from the dialog's onCreate, so mDialogText and mDialogBtnRetry
            // are set before any callback reads them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as a failure.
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
            // Back and outside touches cannot close the dialog; only its cancel button or a
            // finished request does.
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
            // The retry button is hidden for each attempt and shown again only after a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            RentHouseActivity activity = getRentHouseActivity();
            if (activity != null) {
                // The loader is passed both to the API constructor and as the execute callback;
                // the request carries the user id, the selected city name and id, and the built
                // SimpleBuyHouse.
                BuyHouseApi api = new BuyHouseApi(this);
                api.setUserId(activity.mUser.userId);
                api.setCityName(activity.mData.getCitySelected());
                api.setCityId(activity.mData.getCitySelectedId());
                api.setSimpleBuyHouse(mBuyHouseInfo);
                api.execute(this);
            }
        }

        /**
         * Reports true only while the activity exists and reports itself available and the dialog
         * has not been cleared by notifyLoadEnd.
         */
        @Override
        public boolean isAvailable() {
            RentHouseActivity activity = mActivityRef.get();
            if (activity != null && activity.isAvailable() && mDialog != null) {
                return true;
            }
            return false;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception error, SocketApiResponse.SARespFrom from) {
            // A network error leaves the load open with the dialog showing a retry prompt, so
            // notifyLoadEnd is not called on this path.
            if (ExceptionUtil.isNetworkException(error)) {
                TextView message = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (message != null && btnRetry != null) {
                    message.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                RentHouseActivity activity = getRentHouseActivity();
                if (activity != null) {
                    // Status code 0 with a demand id opens RentHouseSuccessActivity with that id
                    // and finishes this screen; a missing id or any other status only shows a
                    // toast.
                    if (result != null && result.getStatusCode() == 0) {
                        SimpleOrderNoResult entity = result.getEntity().result;
                        String demandId = entity.demandId;
                        if (demandId != null) {
                            Intent intent = new Intent(activity, RentHouseSuccessActivity.class);
                            intent.putExtra("extra_buy_service_demand_id", demandId);
                            intent.putExtra("extra_service_flag_demend", "extra_service_decurity");
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "服务器又开小差了！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_SHORT).show();
                    }
                    // Success is judged only by the absence of an exception, so a non-zero status
                    // with no error still counts as a finished load.
                    notifyLoadEnd(error == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception error, SocketApiResponse.SARespFrom from) {
            TextView msgText = mDialogText.get();
            if (msgText != null) {
                msgText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from) {
            TextView msgText = mDialogText.get();
            if (msgText != null) {
                // A progress of zero keeps the plain "in progress" text instead of showing "0%".
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    msgText.setText("正在执行操作..." + percent + "%");
                }
            }
        }
    }

    //位置弹框
    public class PositionDialog {
        //地点类型
        private final List<String> mTypeList = getListFromMap(getLocationType());
        //地点第二级
        private List<String> mList2 = new ArrayList<String>();
        /**
         * Parallel to mList2 when the district type is chosen: the index of wheel two selects an
         * entry here.
         */
        private List<AreaData.Entry> mAreaList = new ArrayList<AreaData.Entry>();
        /**
         * Parallel to mList2 when the subway type is chosen, and read by the scroll listener to
         * turn a line name into its id.
         */
        private List<SubwayData.SubwayInfo> mSubwayLineList = new ArrayList<SubwayData.SubwayInfo>();
        //地点第三级
        private List<String> mList3 = new ArrayList<String>();
        /**
         * Parallel to mList3 in district mode; filled from the server by OnDnameLoader.
         */
        private ArrayList<CityArea> mBusinessList = new ArrayList<CityArea>();
        /**
         * Parallel to mList3 in subway mode; filled from local subway data for one line.
         */
        private List<SubwayData.SubwayInfo> mSubwayStationList = new ArrayList<SubwayData.SubwayInfo>();
        /**
         * Taken from the enclosing activity when the dialog object is built, so every wheel and
         * dialog shown uses the activity context.
         */
        private Context mContext = getContext();
        private SimpleDnameWheelView mSimpleWheelView1;
        private SimpleDnameWheelView mSimpleWheelView2;
        private SimpleDnameWheelView mSimpleWheelView3;
        private FrameLayout mOkBtn;
        private FrameLayout mCancelBtn;
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private WheelView mWheelView3;
        private TextView mDialogTitleText;
        private FreeDialog mDialog;
        /**
         * The label last scrolled to on the first wheel; it stays null until then, which the OK
         * handler treats as no limit.
         */
        private String mCurrentType;
        private OnSelectedListener onSelectedListener;

        /**
         * Copies the map's values in ascending key order, so the first wheel reads no limit,
         * district, subway line.
         */
        private List<String> getListFromMap(TreeMap<Integer, String> treeMap) {
            List<String> list = new ArrayList<String>();
            list.addAll(treeMap.values());
            return list;
        }

        /**
         * Rebuilt on every call; the scroll listener compares labels against keys 1 and 2 to tell
         * district mode from subway mode.
         */
        private TreeMap<Integer, String> getLocationType() {
            TreeMap<Integer, String> map = new TreeMap<Integer, String>();
            map.put(0, getString(R.string.no_limit));
            map.put(1, getString(R.string.administrative_region));
            map.put(2, getString(R.string.subwayline));
            return map;
        }

        public void show() {
            // A new dialog is made on each show and initView rebuilds all three wheels over the
            // lists kept from earlier openings.
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        // 行政区
        public void showSimpleWheelViewArea(List<AreaData.Entry> areaData) {
            mAreaList.clear();
            mAreaList.addAll(areaData);
            mList2.clear();
            mList2.addAll(getAreaNameList(areaData));
            mSimpleWheelView2.noteChangeData(mList2);

            if (areaData.size() > 0) {
                new OnDnameLoader(RentHouseActivity.this, this, areaData.get(0).name).execute();
            }
        }

        private List<String> getAreaNameList(List<AreaData.Entry> areaData) {
            ArrayList<String> list = new ArrayList<String>();
            for (AreaData.Entry e : areaData) {
                list.add(e.name);
            }
            return list;
        }

        //地铁线
        public void showSimpleWheelViewSubwayLine(List<SubwayData.SubwayInfo> infoList) {
            mSubwayLineList.clear();
            mSubwayLineList.addAll(infoList);
            mList2.clear();
            mList2.addAll(getSubwayLineNameList(mSubwayLineList));
            mSimpleWheelView2.noteChangeData(mList2);

            if (infoList.size() > 0) {
                showSimpleWheelViewSubStation(String.valueOf(mSubwayLineList.get(0).i));
            }
        }

        private List<String> getSubwayLineNameList(List<SubwayData.SubwayInfo> list) {
            List<String> strList = new ArrayList<String>();
            for (SubwayData.SubwayInfo info : list) {
                strList.add(info.n);
            }
            return strList;
        }

        // 商圈
        public void showSimpleWheelViewBusiness(ArrayList<CityArea> map) {
            mBusinessList.clear();
            mBusinessList.addAll(map);
            mList3.clear();
            mList3.addAll(getBusinessNameList(map));
            mSimpleWheelView3.noteChangeData(mList3);
        }

        private List<String> getBusinessNameList(ArrayList<CityArea> map) {
            List<String> list = new ArrayList<String>();
            for (CityArea e : map) {
                list.add(e.name);
            }
            return list;
        }

        /**
         * Station lookup is local and synchronous, unlike district business circles, which need a
         * network call.
         */
        private void showSimpleWheelViewSubStation(String lineId) {
            List<SubwayData.SubwayInfo> subwayData = mData.getSubwayData().getStations(lineId);
            mSubwayStationList.clear();
            mSubwayStationList.addAll(subwayData);
            mList3.clear();
            mList3.addAll(getStationNameList(subwayData));
            mSimpleWheelView3.noteChangeData(mList3);
        }

        /**
         * Tolerates an empty or null station list by returning an empty list.
         */
        private List<String> getStationNameList(List<SubwayData.SubwayInfo> list) {
            List<String> strList = new ArrayList<String>();
            if (!EmptyUtil.isEmpty(list)) {
                for (SubwayData.SubwayInfo info : list) {
                    strList.add(info.n);
                }
            }
            return strList;
        }

        /**
         * Only the first two wheels get scroll listeners; moving the third wheel reloads nothing
         * and is read only when OK is pressed.
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);

            //设置数据
            mSimpleWheelView1 = new SimpleDnameWheelView(mContext, mTypeList, mWheelView1, 0);
            mSimpleWheelView2 = new SimpleDnameWheelView(mContext, mList2, mWheelView2, 0);
            mSimpleWheelView3 = new SimpleDnameWheelView(mContext, mList3, mWheelView3, 0);

            mSimpleWheelView1.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(1));
            mSimpleWheelView2.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(2));

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择位置");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the label as first part, separator, second part. For district mode
                    // with no business circles loaded, the second part is empty and the label ends
                    // in the separator.
                    String str;
                    if (mCurrentType == null || getString(R.string.no_limit).equals(mCurrentType)) {
                        str = getString(R.string.no_limit);
                    } else if (getString(R.string.administrative_region).equals(mCurrentType)) {
                        String area = (mAreaList.get(mWheelView2.getCurrentItem())).name;
                        String business = "";
                        if (mBusinessList.size() > 0) {
                            business = (mBusinessList.get(mWheelView3.getCurrentItem())).name;
                        }
                        str = area + getString(R.string.separator) + (EmptyUtil.isEmpty(business) ? "" : business);
                    } else {
                        String subwayLine = mSubwayLineList.get(mWheelView2.getCurrentItem()).n;
                        String subwayStation = mSubwayStationList.get(mWheelView3.getCurrentItem()).n;
                        str = subwayLine + getString(R.string.separator) + subwayStation;
                    }
                    //当之前状态与改变后状态相互变化时，改变进度
                    if (mPosition.getValue().equals(getString(R.string.no_limit)) && !str.equals(getString(R.string.no_limit))) {
                        if (onSelectedListener != null) {
                            onSelectedListener.selected();
                        }
                    } else if (!mPosition.getValue().equals(getString(R.string.no_limit)) && str.equals(getString(R.string.no_limit))) {
                        if (onSelectedListener != null) {
                            onSelectedListener.cancelSelected();
                        }
                    }

                    // A trailing separator gets no limit appended, so initPosition later sees a
                    // second part of no limit and leaves the business fields unset.
                    if (str.endsWith(getString(R.string.separator))) {
                        mPosition.setValue(str + getString(R.string.no_limit));
                    } else {
                        mPosition.setValue(str);
                    }
                    mDialog.dismiss();
                }
            });
            mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
            // Cancel closes the dialog without changing mPosition or the percentage, but the wheel
            // lists keep whatever scrolling loaded.
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
            this.onSelectedListener = onSelectedListener;
        }

        /**
         * Empties only the third level, both its backing lists and its wheel, before the second
         * level reloads it.
         */
        private void clearThreeLevel() {
            mSubwayStationList.clear();
            mBusinessList.clear();
            mList3.clear();
            mSimpleWheelView3.noteChangeData(mList3);
        }

        /**
         * Empties both lower levels and their backing lists so no stale district or subway entries
         * remain after the first wheel changes type.
         */
        private void clearSecondAndThreeLevel() {
            mList2.clear();
            mSubwayLineList.clear();
            mAreaList.clear();
            mList3.clear();
            mSubwayStationList.clear();
            mBusinessList.clear();
            mSimpleWheelView2.noteChangeData(mList2);
            mSimpleWheelView3.noteChangeData(mList3);
        }

        /**
         * One listener class serves both wheels; mType 1 drives the first wheel and mType 2 the
         * second.
         */
        public class OnScrollWheelViewListener implements SimpleDnameWheelView.OnScrollerWheelViewListener {
            private int mType;

            public OnScrollWheelViewListener(int type) {
                mType = type;
            }

            @Override
            public void OnScrolled(String listStr) {
                switch (mType) {
                    case 1: //第一级
                        mCurrentType = listStr;
                        clearSecondAndThreeLevel();
                        if (getLocationType().get(1).equals(listStr)) {
                            List<AreaData.Entry> areas = mData.getAreaData().getAreasByID(mData.getCitySelectedId());
                            showSimpleWheelViewArea(areas);
                        } else if (getLocationType().get(2).equals(listStr)) {
                            List<SubwayData.SubwayInfo> lines = mData.getSubwayData().getCityLines(mData.getCitySelectedId());
                            showSimpleWheelViewSubwayLine(lines);
                        }
                        break;
                    case 2: //第二级
                        clearThreeLevel();
                        if (getLocationType().get(1).equals(mCurrentType)) {
                            // Each district scroll starts a new loader with its own modal dialog,
                            // so business circles arrive asynchronously after the wheel moves.
                            new OnDnameLoader(RentHouseActivity.this, PositionDialog.this, listStr).execute();
                        } else if (getLocationType().get(2).equals(mCurrentType)) {
                            showSimpleWheelViewSubStation(getSubwayLineId(mSubwayLineList, listStr));
                        }
                        break;
                }
            }
        }
    }

    //滚轮选择弹框
    public class HouseDialog {
        /**
         * The title shown on the wheel dialog; mTextView receives the chosen label, and mDataArray
         * supplies both the wheel items and the label written back.
         */
        String mTitle;
        CustomGroupLayout mTextView;
        String[] mDataArray;
        private Context mContext = getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private OnSelectedListener onSelectedListener;

        /**
         * Opens with index 0 selected and a wheel height of 150dp converted to pixels.
         */
        public HouseDialog(String[] dateArray, String title, CustomGroupLayout textView) {
            mTitle = title;
            mTextView = textView;
            mDataArray = dateArray;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0,
                    DimenUtil.dp2px(150));
        }

        /**
         * Same as the other constructor but starts at the given index; the room picker passes 1.
         */
        public HouseDialog(String[] dateArray, String title, CustomGroupLayout textView, int index) {
            mTitle = title;
            mTextView = textView;
            mDataArray = dateArray;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray),
                    index, DimenUtil.dp2px(150));
        }

        /**
         * The listener and title are applied after show, on the same dialog instance each time.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        /**
         * Compares the field's old text with the picked value. It adds ten when moving from no
         * limit to a real value, or from empty to anything. It subtracts ten when moving from a
         * real value to no limit, or to please-select. For example, no limit → 1500以下 adds ten,
         * and 1500以下 → 3000-5000元 changes nothing.
         */
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String value) {
                if ((getString(R.string.no_limit).equals(mTextView.getValue()) && !value.equals(getString(R.string.no_limit))) || (EmptyUtil
                        .isEmpty(mTextView.getValue()) && !EmptyUtil.isEmpty(value))) {
                    if (onSelectedListener != null) {
                        onSelectedListener.selected();
                    }
                } else if ((!getString(R.string.no_limit).equals(mTextView.getValue()) && value.equals(getString(R.string.no_limit))) ||
                        (!getString(R.string.please_select).equals(mTextView.getValue()) && getString(R.string.please_select).equals(value))) {
                    if (onSelectedListener != null) {
                        onSelectedListener.cancelSelected();
                    }
                }
                // The label written back comes from mDataArray at the chosen index, not from the
                // value string passed in.
                mTextView.setValue(mDataArray[index]);
            }

            // Cancelling the wheel leaves both the field and the percentage unchanged.
            @Override
            public void onWheelViewCancel() {

            }
        };

        /**
         * Copies the array in order into a new list so wheel indexes line up with mDataArray.
         */
        public List<String> addDataList(String[] dateArray) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < dateArray.length; i++) {
                list.add(dateArray[i]);
            }
            return list;
        }

        //选择回调
        public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
            this.onSelectedListener = onSelectedListener;
        }
    }

    /**
     * selected means a field went from unset to set and adds ten; cancelSelected means the reverse
     * and subtracts ten.
     */
    public interface OnSelectedListener {
        void selected();

        void cancelSelected();
    }

    /**
     * Fetches the business circles of one district with the same one-shot loading and modal retry
     * dialog as OnLoader, and hands the result to the PositionDialog that created it.
     */
    private static class OnDnameLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {
        private WeakReference<RentHouseActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private String mDname;
        private PositionDialog mPositionDialog;

        public OnDnameLoader(RentHouseActivity supportActivity, PositionDialog positionDialog, String dname) {
            super();
            setFlagShow(7);
            mDname = dname;
            mActivityRef = new WeakReference<RentHouseActivity>(supportActivity);
            mPositionDialog = positionDialog;
        }

        private RentHouseActivity getRentHouseActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Each scroll builds a new loader, so these guards only stop repeated execute calls on the
         * same instance.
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
         * Same end-of-load rule as the submit loader: exactly one call per load, or it throws.
         */
        private void notifyLoadEnd(boolean success) {
            final Dialog dialog;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = success;
                    mIsLoading = false;
                    dialog = mDialog;

                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The CityAreaApi call starts when this dialog is created, after the weak references
            // to its text and retry button are set.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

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
                }
            });
            mDialog.show();
        }

        /**
         * The request needs only the selected city name and the district name given to the
         * constructor.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            RentHouseActivity activity = getRentHouseActivity();
            if (activity != null) {
                CityAreaApi api = new CityAreaApi(this);
                api.setCityName(activity.mData.getCitySelected());
                api.setDname(mDname);
                api.execute(this);
            }
        }

        /**
         * False once notifyLoadEnd has cleared the dialog, or when the activity is gone or
         * unavailable.
         */
        @Override
        public boolean isAvailable() {
            RentHouseActivity activity = mActivityRef.get();
            if (activity != null && activity.isAvailable() && mDialog != null) {
                return true;
            }
            return false;
        }

        /**
         * A network error keeps the dialog open for retry. A null result shows a failure toast. A
         * result without a list leaves the third wheel empty, as the scroll listener had already
         * cleared it.
         */
        @Override
        protected void onShowEnd(
                ApiResponse<PageList<CityArea>> result, Exception error, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(error)) {
                TextView message = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (message != null && btnRetry != null) {
                    message.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                RentHouseActivity activity = getRentHouseActivity();
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                        if (entity != null && entity.result != null && entity.result.list != null) {
                            mPositionDialog.showSimpleWheelViewBusiness(entity.result.list);
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The load counts as successful whenever no exception was reported, even if no
                    // list arrived.
                    notifyLoadEnd(error == null);
                }
            }
        }

        @Override
        protected void onShowLoading(
                ApiResponse<PageList<CityArea>> result, Exception error, SocketApiResponse.SARespFrom from) {
            TextView msgText = mDialogText.get();
            if (msgText != null) {
                msgText.setText("正在执行操作...");
            }
        }

        /**
         * Shows the percentage only once it is above zero.
         */
        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from) {
            TextView msgText = mDialogText.get();
            if (msgText != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    msgText.setText("正在执行操作..." + percent + "%");
                }
            }
        }
    }

    /**
     * Receives the per-user count reply and forwards the result string to the activity only when
     * the response is ok, carries a result, and the weakly held activity still exists; otherwise
     * submission stays blocked.
     */
    private static class CheckUserRentCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private final WeakObject<RentHouseActivity> mRef;

        public CheckUserRentCallback(RentHouseActivity activity) {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(
                ApiResponse<SimpleResult> result,
                Exception error,
                SocketApiResponse.SARespFrom from) {
            if (result != null && result.isOk()) {
                ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                if (entity != null && entity.result != null) {
                    String isWaitOk = entity.result.result;
                    if (mRef != null && mRef.get() != null) {
                        mRef.get().onCheckCallback(isWaitOk);
                    }
                }
            }
        }
    }
}
