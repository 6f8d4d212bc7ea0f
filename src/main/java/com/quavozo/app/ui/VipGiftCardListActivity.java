/*
 * Lets the user pick a VIP card type from a radio list and returns that type to the caller as an
 * activity result. open() starts the screen for a result with a face value. initData reads that
 * value back to decide which buttons are visible. The checked-change listener maps the tapped
 * button to a type from 1 to 8, puts it in the result intent and finishes. Types 6 to 8 need a
 * face value that is a multiple of 100; otherwise a notice dialog appears and no result is set.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavozo.app.R;
import com.quavozo.app.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class VipGiftCardListActivity extends SupportActivity {
    /**
     * Face value sentinel that hides buttons 3 to 8, leaving only the first two choices visible.
     */
    public static int KYJ_VIP_CARD = -5689;

    /**
     * Request code open() uses; the VIP screens read the chosen card type under it.
     */
    public static final int REQUEST_CODE_SELECT_CARD = 10002;

    private RadioGroup mRadioGroup;
    private RadioButton mBtn3;
    private RadioButton mBtn4;
    private RadioButton mBtn5;
    private RadioButton mBtn6;
    private RadioButton mBtn7;
    private RadioButton mBtn8;

    /**
     * Starts at 1 and is changed only by a listed button id; any other checked id sends back
     * whatever value it already holds.
     */
    private int type = 1; //Vip卡类型
    /**
     * Set once in initData; it is 0 when the extra is absent, and since 0 % 100 is 0, all buttons
     * stay visible and selectable.
     */
    private int mMoney; //面值

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_vip_gift_card_list);
        new SupportBar(this).getTitle().setText("选择购物卡类型");

        mBtn3 = (RadioButton) findViewByID(R.id.radioBtn3);
        mBtn4 = (RadioButton) findViewByID(R.id.radioBtn4);
        mBtn5 = (RadioButton) findViewByID(R.id.radioBtn5);
        mBtn6 = (RadioButton) findViewByID(R.id.radioBtn6);
        mBtn7 = (RadioButton) findViewByID(R.id.radioBtn7);
        mBtn8 = (RadioButton) findViewByID(R.id.radioBtn8);
        // Only these three labels are built from HTML string resources; the other buttons keep
        // their layout text.
        mBtn6.setText(Html.fromHtml(getString(R.string.vip_card_jkl)));
        mBtn7.setText(Html.fromHtml(getString(R.string.vip_card_wm)));
        mBtn8.setText(Html.fromHtml(getString(R.string.vip_card_ok)));

        mRadioGroup = (RadioGroup) findViewByID(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtn1:
                        type = 1;
                        break;
                    case R.id.radioBtn2:
                        type = 2;
                        break;
                    case R.id.radioBtn3:
                        type = 3;
                        break;
                    case R.id.radioBtn4:
                        type = 4;
                        break;
                    case R.id.radioBtn5:
                        type = 5;
                        break;
                    case R.id.radioBtn6:
                        // A face value of 250 leaves 50 here, so the dialog shows and the return
                        // skips the result, leaving the screen open with this button checked. A
                        // value of 300 leaves 0 and sets type 6.
                        if (mMoney % 100 != 0) {
                            showDialog();
                            return;
                        }
                        type = 6;
                        break;
                    case R.id.radioBtn7:
                        if (mMoney % 100 != 0) {
                            showDialog();
                            return;
                        }
                        type = 7;
                        break;
                    case R.id.radioBtn8:
                        if (mMoney % 100 != 0) {
                            showDialog();
                            return;
                        }
                        type = 8;
                        break;
                }
                // Every accepted choice closes the screen at once, so one tap yields exactly one
                // result.
                Intent intent = new Intent();
                intent.putExtra("extra_add_vip_card_type", type);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Runs after the listener is attached but before any tap can reach it, so mMoney is set
        // before the modulo checks read it.
        initData();
    }

    private void initData() {
        mMoney = getIntent().getIntExtra("extra_vip_card_money", 0);
        // -1 keeps buttons 1 to 5 and hides only the three that require a multiple of 100.
        if (mMoney == -1) {
            mBtn6.setVisibility(View.GONE);
            mBtn7.setVisibility(View.GONE);
            mBtn8.setVisibility(View.GONE);
        } else if (mMoney == KYJ_VIP_CARD) {
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);
            mBtn5.setVisibility(View.GONE);
            mBtn6.setVisibility(View.GONE);
            mBtn7.setVisibility(View.GONE);
            mBtn8.setVisibility(View.GONE);
        } else {
            mBtn6.setVisibility(View.VISIBLE);
            mBtn7.setVisibility(View.VISIBLE);
            mBtn8.setVisibility(View.VISIBLE);
        }
    }

    private void showDialog() {
        // Both the confirm and cancel callbacks only dismiss the notice. The choice is not stored,
        // so the user must pick again.
        SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "提示", getString(R.string.vip_pay_dialog_message7), new SimpleTextDialog.OnConfirmClickListener() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void onConfirm(SimpleTextDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(SimpleTextDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable();
        dialog.goneCancelBtn();
    }

    /**
     * Passes the face value under the same key that initData reads; the chosen type comes back
     * under REQUEST_CODE_SELECT_CARD.
     */
    public static void open(SupportActivity activity, int money) {
        Intent intent = new Intent(activity, VipGiftCardListActivity.class);
        intent.putExtra("extra_vip_card_money", money);
        // The caller gets RESULT_OK with the chosen type under extra_add_vip_card_type.
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);
    }
}
