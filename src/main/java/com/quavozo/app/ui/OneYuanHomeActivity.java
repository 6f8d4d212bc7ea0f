/*
 * Hosts three fragment tabs switched by a RadioGroup, with a share button in the title bar that is
 * shown only on the first tab. initPageData creates the fragments once, and each check change
 * swaps the chosen one into content_ll; dirToIng checks the first tab at startup and again on
 * onNewIntent. After payment, onRestart seeing the login user's userPayResp at 0, or
 * onActivityResult with request code 1003 and RESULT_OK, calls showSuccess, which opens the
 * success screen only when currentOrderId is set.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.util.ShareUtil;

import java.util.ArrayList;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

/**
 * 1元夺租
 */
public class OneYuanHomeActivity extends SupportActivity
{
    /**
     * Public and not assigned in this class; showSuccess reads both fields.
     */
    public String currentOrderId;
    public String currentPeriodId;
    private RadioGroup mRadioGroup;
    private ArrayList<Fragment> mFragmentList;
    private View rightTv;
    private MainData mData;

    public OneYuanHomeActivity()
    {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    public void onCreateSupport(Bundle savedInstanceState)
    {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_rent_home);
        initTitle();
        initListContent();
    }

    private void initListContent()
    {
        mRadioGroup = (RadioGroup) findViewByID(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any other checked id leaves the page and the share button unchanged.
                switch (checkedId)
                {
                    case R.id.one_rent_ing:
                        rightTv.setVisibility(View.VISIBLE);
                        switchPage(0);
                        break;
                    case R.id.one_rent_rent_publish:
                        rightTv.setVisibility(View.GONE);
                        switchPage(1);
                        break;
                    case R.id.one_rent_show_order:
                        rightTv.setVisibility(View.GONE);
                        switchPage(2);
                        break;
                }
            }
        });
        initPageData();
    }

    private void switchPage(int position)
    {
        FragmentManager fm = getSupportFragmentManager();
        // replace drops the previous tab's fragment; commitAllowingStateLoss commits even after
        // the state is saved, so the change may be lost if the activity is later restored.
        fm.beginTransaction().replace(R.id.content_ll, mFragmentList.get(position)).commitAllowingStateLoss();
    }

    private void initPageData()
    {
        Fragment ing = new OneYuanEquityFragment();
        Fragment recent = new OneYuanRecentFragment();
        Fragment sun = new OneYuanUserTheSunFragment();
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(ing);
        mFragmentList.add(recent);
        mFragmentList.add(sun);
        // Must follow filling the list, because checking the button fires the listener, which
        // indexes mFragmentList and uses rightTv from initTitle.
        dirToIng();
    }

    private void initTitle()
    {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("1元夺租房补贴");
        // 右上角分享按钮
        rightTv = supportBar.findViewByID(R.id.supportBarShare);
        rightTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startShare();
            }
        });
        // Hidden at first; checking the first tab shows it.
        rightTv.setVisibility(View.GONE);
    }

    private void startShare()
    {
        ShareMessage share = new ShareMessage(getContext());
        share.setShareTitle("乐居1元夺租房补贴");
        share.setShareMessage("只需1块钱即有可能获得500元现金租房补贴");
        share.setShareImageUrl(ShareUtil.ONE_YUAN_SHARE_IMAGE_URL);
        share.setShareUrl(Host.getPHPAddress() + "index.php/yybt/default");
        share.startShare();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null)
        {
            if (user != null && 0 == user.userPayResp)
            {
                Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
                // Resetting to -1 means a later restart does not open the success screen again.
                user.userPayResp = -1;
                showSuccess();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1003 && resultCode == RESULT_OK){
            showSuccess();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        dirToIng();
    }

    /**
     * If the first tab is already checked, no change is reported and the fragment is not replaced
     * again.
     */
    private void dirToIng()
    {
        ((RadioButton) findViewByID(R.id.one_rent_ing)).setChecked(true);
    }

    private void showSuccess()
    {
        // With a null or empty order id, nothing opens.
        if (!EmptyUtil.isEmpty(currentOrderId))
        {
            OneYuanSuccessActivity.open(currentPeriodId, currentOrderId, getContext());
        }
    }

    public static void open(Context context)
    {
        Intent intent = new Intent(context, OneYuanHomeActivity.class);
        context.startActivity(intent);
    }
}
