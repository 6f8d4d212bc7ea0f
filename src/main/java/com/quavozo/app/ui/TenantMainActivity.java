/*
 * Drives the tenant's main screen, where a bottom tab bar, held by the inner MainTab class, either
 * swaps a fragment into contentContainer or starts another activity. The tag in
 * mMainTab.mCurrentTab is shared by every fragment tab, and isCurrentTab both tests it and records
 * the new tag, so tapping the tab already shown does not rebuild its fragment. The MainData
 * singleton's mAction remembers the last fragment tab shown (0 home, 3 my). On each resume,
 * MainTab.init compares it with the activity's own mAction and replays that tab's click when the
 * two differ. The activity also routes a new intent to the one-yuan rent screen, asks for a second
 * back press before exiting, and opens a success screen after request 1003 returns OK.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavozo.app.Intents;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;

import support.vx.app.SupportActivity;
import support.vx.util.EmptyUtil;

/**
 * 租客主界面
 */
public class TenantMainActivity extends SupportActivity {
    /* 通过onNewIntent直接打开1元退房租时用到这个 */
    private static final int TAB_ONE_GET = 2;
    private static final String TAB_INDEX = "tab_index";
    /**
     * Process-wide data; its mAction field carries the chosen tab across resumes and between
     * screens.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Starts at -1, which no tab code uses, so the first MainTab.init always differs from
     * mData.mAction and replays a tab click.
     */
    private int mAction = -1;
    private LocationClient mLocClient;
    /* 消息提醒数量的控件 */
    private TextView tv_main_messages_number;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Built after setContentView because its constructor looks up the tab views in this
        // layout; onResume relies on it being set here.
        mMainTab = new MainTab(this);
        // another screen (UserDemandActivity) asks for the rental tab under Intents.EXTRA_MAIN_TAB
        if (MainTab.TAB_RENTAL_TREASURE.equals(getIntent().getStringExtra(Intents.EXTRA_MAIN_TAB))) {
            // Does not switch tabs; it opens the exclusive-service screen or shows a toast,
            // depending on the selected city.
            directToLandMoneyMain();
        }
        tv_main_messages_number = (TextView) findViewByID(R.id.tv_main_messages_number);
        /* 设置消息提醒的数量 */
        TextViewUtil.setMsgNuber(tv_main_messages_number);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent without the extra reads as 0, which matches no case, so it is ignored.
        int action = intent.getIntExtra(TAB_INDEX, 0);
        switch (action) {
            case TAB_ONE_GET:
                /* 直接打开一元退房租活动 */
                directToOneGet();
                break;
        }
    }

    /**
     * 百度地图定位
     */
    private void initBaiDuLocation() {
        mLocClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 百度坐标编码类型
        option.setScanSpan(1000);// 每1000毫秒定位一次
        mLocClient.setLocOption(option);
    }

    ;

    @Override
    public boolean isFinishExit() {
        return true;
    }

    /**
     * 直达主界面
     */
    private void directToMain() {
        // Returns early when home is already current; otherwise isCurrentTab has just recorded
        // home as current.
        if (!isCurrentTab(MainTab.TAB_HOME)) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.contentContainer,
                    new TenantMainActivityMainFragment()).commit();
            // Records 0 so that a later init picks the default branch and comes back to home.
            mData.mAction = 0;
        }
    }

    /**
     * 直达1元退房租
     */
    private void directToOneGet() {
        OneGetEquityActivity.open(this);
    }

    ;

    /**
     * 直达会员特权
     */
    private void directToVip() {
        VipIntroductionActivity.open(this);
    }

    /**
     * 直达房富账户
     */
    private void directToRich() {
        if (!isCurrentTab(MainTab.TAB_FIGHT)) {
            mMainTab.clearTabSelected();
            mMainTab.mTabMainRich.setSelected(true);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.contentContainer, new RichAccountFragment()).commit();
            mData.mAction = 1;
        }
    }

    /**
     * 直达房产宝
     */
    private void directToRentalTreasure() {
        /* 点房产宝，先进经纪人预约界面 */
        Intent intent = new Intent(this, BrokersIntroductionActivity.class);
        // Only starts the brokers screen; tab selection, mCurrentTab and mData.mAction stay as
        // they were.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays a click only when mData.mAction changed since the last resume. For example, with
        // mAction -1 and mData.mAction 3, init clears mCurrentTab and clicks My, and directToMy
        // puts up the profile fragment. On the next resume both values are 3, so nothing happens.
        mMainTab.init();
        /* 设置消息提醒的数量 */
        TextViewUtil.setMsgNuber(tv_main_messages_number);
    }

    /**
     * 直达土地宝
     */
    private void directToLandMoneyMain() {
        openSingleEntrust();
    }

    ;

    /**
     * 打开专属服务，仅限北京和上海
     */
    private void openSingleEntrust() {
        /* 首页下面的Tab的土地宝，只有北京和上海的用户才开通 */
        if ("北京".equals(mData.getCitySelected()) || "上海".equals(mData.getCitySelected())) {
            Intent intent = new Intent(this, ServiceExclusiveActivity.class);
            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(this, "此功能仅限上海和北京地区开通  其他地区用户请耐心等耐！", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 直达我的服务
     */
    private void directToMyService() {
        if (!isCurrentTab(MainTab.TAB_MY_SERVICE)) {
            // getLoginUser(true) may return null when no user is logged in; then the tab is
            // neither selected nor switched, and the record made by isCurrentTab is cleared.
            User user = mData.getUserData().getLoginUser(true);
            if (user != null) {
                mMainTab.clearTabSelected();
                mMainTab.mTabMyService.setSelected(true);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.contentContainer, new TenantServiceFragment()).commit();
            } else {
                mMainTab.mCurrentTab = null;
            }
        }
    }

    /**
     * 直达我的
     */
    private void directToMy() {
        if (!isCurrentTab(MainTab.TAB_MY)) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.contentContainer, new TenantUserProfileFragment()).commit();
            mData.mAction = 3;
        }
    }

    /**
     * 是否是当前Tab，不是则记为当前Tab
     *
     * @param tag 要切换到的Tab
     * @return 已是当前Tab时为true
     */
    private boolean isCurrentTab(String tag) {
        // equalsIgnoreCase returns false for a null mCurrentTab, so after a reset every tag counts
        // as a new tab.
        if (tag.equalsIgnoreCase(mMainTab.mCurrentTab)) {
            return true;
        }
        mMainTab.mCurrentTab = tag;
        return false;
    }

    public void directToTabMy() {
        // performClick runs the same listener as a real tap: it clears the tabs, selects My and
        // switches to the profile fragment.
        mMainTab.mTabMy.performClick();
    }

    /**
     * Owns the tab views and their click listeners. It reads and writes the outer activity's
     * mMainTab, mAction and mData, so it only works inside that activity.
     */
    private class MainTab {
        private static final String EXTRA_TAB = "extra_tab";
        private static final String TAB_HOME = "home";
        private static final String TAB_FIGHT = "fighe_search";
        private static final String TAB_RENTAL_TREASURE = "rental_treasure";
        private static final String TAB_NEED = "need";
        private static final String TAB_MY_SERVICE = "my_service";
        private static final String TAB_MY = "my";
        private static final String TAB_VALLAGE = "vallage_search";
        private static final String TAB_MAP = "map_search";
        private TenantMainActivity mActivity;
        private View mArea;
        private View mTabHome;
        private View mTabMainRich;
        private View mTabRentalTreasure;
        private View mTabNeed;
        private View mTabMyService;
        private View mTabMy;
        private View mTabMap;
        private View mTabOneGet;
        private String mCurrentTab;

        private MainTab(TenantMainActivity activity) {
            mActivity = activity;
            // Every tab is looked up inside the mainTabArea container rather than in the whole
            // layout.
            mArea = mActivity.findViewByID(R.id.mainTabArea);
            mTabHome = findViewByID(mArea, R.id.mainTabHome);
            mTabHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTabSelected();
                    // Reaches the tab through the outer mMainTab field. That field is null while
                    // this constructor runs, but it has been assigned by the time any click
                    // arrives.
                    mMainTab.mTabHome.setSelected(true);
                    directToMain();
                }
            });

            mTabMainRich = findViewByID(mArea, R.id.mainRich);
            mTabMainRich.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToRentalTreasure();

                }
            });

            mTabRentalTreasure = findViewByID(mArea, R.id.mainRental);
            mTabRentalTreasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToLandMoneyMain();
                }
            });
            mTabNeed = findViewByID(mArea, R.id.mainTabNeed);
            mTabNeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTabSelected();
                    mMainTab.mTabNeed.setSelected(true);
                    // Records TAB_FIGHT as the current tag. It does not set mData.mAction, so a
                    // resume that replays a tab never restores this list.
                    if (!isCurrentTab(TAB_FIGHT)) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new TenantMainFightRentListFragment()).commit();
                    }
                }
            });

            mTabMyService = findViewByID(mArea, R.id.mainTabMyService);
            mTabMyService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToMyService();
                }
            });

            mTabMy = findViewByID(mArea, R.id.mainTabMy);
            mTabMy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View arg0, boolean selected) {
                    ToastUtil.showShort("触发了");
                }
            });
            mTabMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTabSelected();
                    mMainTab.mTabMy.setSelected(true);
                    directToMy();
                }
            });

            mTabMap = findViewByID(mArea, R.id.mainTabMapSearch);
            mTabMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTabSelected();
                    mMainTab.mTabMap.setSelected(true);
                }
            });
            mTabOneGet = findViewByID(mArea, R.id.mainOneGetEquity);
            mTabOneGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToOneGet();
                }
            });
        }

        /**
         * Refreshes the unread-message count and deselects all eight tab views. Each listener then
         * selects only its own view.
         */
        private void clearTabSelected() {
            /* 设置消息提醒的数量 */
            TextViewUtil.setMsgNuber(tv_main_messages_number);
            mTabHome.setSelected(false);
            mTabNeed.setSelected(false);
            mTabMyService.setSelected(false);
            mTabMy.setSelected(false);
            mTabMap.setSelected(false);
            mTabOneGet.setSelected(false);
            mTabMainRich.setSelected(false);
            mTabRentalTreasure.setSelected(false);
        }

        private void init() {
            if (mAction != mData.mAction) {
                mAction = mData.mAction;
                // Cleared so that the replayed click's isCurrentTab check treats the tab as new
                // and replaces the fragment.
                mCurrentTab = null;
                switch (mAction) {
                    case 1:
                        // mTabMainRich's listener opens the brokers screen and does not swap a
                        // fragment.
                        mTabMainRich.performClick();
                        break;
                    case 2:
                        // mTabRentalTreasure's listener runs the city check in openSingleEntrust.
                        mTabRentalTreasure.performClick();
                        break;
                    case 3:
                        mTabMy.performClick();
                        break;
                    default:
                        mTabHome.performClick();
                        break;
                }
            }
        }
    }

    private MainTab mMainTab;

    @Override
    protected boolean confirmBackPressed(long lastDoubleBackPressed) {
        // If the last back press was 1500 ms ago this returns true and the activity exits. At 2500
        // ms it shows the toast instead and returns false.
        if (System.currentTimeMillis() - lastDoubleBackPressed < 2000) {
            return true;
        }
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Public so other classes can fill them in; showSuccess reads both when request 1003 comes
     * back.
     */
    public String currentPeriodId;
    public String currentOrderId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 with RESULT_OK reaches the success screen. Any other result is
        // passed to the superclass alone.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                showSuccess();
            }
        }

    }

    private void showSuccess() {
        // Gated on the order id only; the period id is passed on even if empty.
        if (!EmptyUtil.isEmpty(currentOrderId)) {
            OneMoneyRentHouseSuccessActivity.open(currentPeriodId, currentOrderId, getContext());
        }
    }
}
