/*
 * Builds a fixed nine-row introduction page in which each position inflates its own layout and
 * wires row-specific actions. These are web pages, a pager of example images, a protocol screen
 * and, at position 2, a month picker. Scrolling the picker recomputes four figures from the chosen
 * month count and the card-money and monthly-stock values passed to the constructor. Rows are
 * never reused: every getView call inflates a fresh view and attaches its listeners again.
 */
package com.quavozo.app.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.ui.AddSuperVipProtocolActivity;
import com.quavozo.app.ui.LoadWebViewActivity;
import com.quavozo.app.ui.VipIntroductionActivity;
import com.quavozo.app.util.SimplePhotoViewPager;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * SVip A类产品adapter
 * 
 */
public class VipATypeAdapter extends BaseAdapter {

    private VipIntroductionActivity mActivity;
    private List<String> mWheelViewList;
    /**
     * Per-month multipliers used only by the month picker: mCardMoney feeds the vipJD text and
     * mMonthOfStock feeds the vipEquity text.
     */
    private int mCardMoney;
    private int mMonthOfStock;

    public VipATypeAdapter(VipIntroductionActivity activity, int cardMoney, int monthOfStock) {
        mActivity = activity;
        this.mCardMoney = cardMoney;
        this.mMonthOfStock = monthOfStock;
    }

    @Override
    public int getCount() {
        // Fixed row count. It must match the position branches in getView, since a position
        // without a branch returns convertView unchanged.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // The position itself identifies the row, because there is no data list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced for every position from 0 to 8, so each row layout and its
        // listeners are rebuilt on every bind. Inflating with a null parent means the root's
        // layout parameters are not resolved against the list.
        if (position == 0) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_1, null);

        } else if (position == 1) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_2, null);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoadWebViewActivity.open(mActivity.getContext(), Constant.VIP_ABOUT_KYJ, "了解安居坊");
                }
            });

        } else if (position == 2) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_3, null);
            // The picker is rebuilt, with a new month list, each time row 2 is bound.
            showWheelView(convertView);
        } else if (position == 3) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_4, null);
        } else if (position == 4) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_5, null);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
					 // Builds a pager over the two protocol images, starting from 0. No reference
					 // to it is kept.
					 List<Integer> list = new ArrayList<Integer>();
					 list.add(R.drawable.prot_1);
					 list.add(R.drawable.prot_2);
					 new SimplePhotoViewPager(list, mActivity, 0);
                }
            });
        } else if (position == 5) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_6, null);
        } else if (position == 6) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_7, null);
            // There is no null check here, so the row layout must contain this id or
            // setOnClickListener throws.
            View pinganLink = VipIntroductionActivity.findViewByID(convertView, R.id.pinganLink);
            pinganLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    LoadWebViewActivity.open(mActivity, Host.PINGANBAOXIAN, "");
                }
            });
        } else if (position == 7) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_8, null);
            View vipLink = VipIntroductionActivity.findViewByID(convertView, R.id.vipLink);
            vipLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Integer> list = new ArrayList<Integer>();
                	list.add(R.drawable.svip_example);
                	list.add(R.drawable.svip_receipt_example);
                    new SimplePhotoViewPager(list, mActivity, 0);
                }
            });
        } else if (position == 8) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_item_9, null);
            View vipBook = VipIntroductionActivity.findViewByID(convertView, R.id.vip_book);
            vipBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LoadWebViewActivity.open(mActivity.getContext(), Constant.VIP_NOTARIZATION, "查看公证书");
                }
            });
            // Row 8 carries two links: the notarization web page and the in-app protocol screen.
            View vipProtocol = VipIntroductionActivity.findViewByID(convertView, R.id.vip_protocol);
            vipProtocol.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, AddSuperVipProtocolActivity.class));
                }
            });
        }
        return convertView;
    }

    private void showWheelView(View convertView) {
        // Replaces the month list with a fresh 1 to 12 list on each call.
        mWheelViewList = addWheelViewData();
        WheelView wheelView = VipIntroductionActivity.findViewByID(convertView, R.id.wheelView);
        final TextView vipMoney = VipIntroductionActivity.findViewByID(convertView, R.id.vipMoney);
        final TextView vipEquity = VipIntroductionActivity.findViewByID(convertView, R.id.vipEquity);
        final TextView vipJD = VipIntroductionActivity.findViewByID(convertView, R.id.vipJD);
        final TextView vipKB = VipIntroductionActivity.findViewByID(convertView, R.id.vipKB);
        SimpleDnameWheelView simpleWheelView = new SimpleDnameWheelView(mActivity.getContext(), mWheelViewList, wheelView,
                0);
        simpleWheelView.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {

            @Override
            public void OnScrolled(String value) {
                try {
                    // Strips the month suffix and parses the number. For example, "3个月" with
                    // mCardMoney 100 and mMonthOfStock 50 gives money 6000, equity 150, card value
                    // 300 and 15 K币. A parse failure is swallowed and leaves the four texts as
                    // they were.
                    int v = Integer.parseInt(value.replace("个月", ""));
                    vipMoney.setText(mActivity.getString(R.string.vip_money, v * 2000));// 套餐
                    vipEquity.setText(mActivity.getString(R.string.vip_equity, mMonthOfStock * v));// 使用权益
                    vipJD.setText(mActivity.getString(R.string.vip_jd, mCardMoney * v));// 自由选房卡京东
                    vipKB.setText(mActivity.getString(R.string.vip_kb, v * 5));// 兑换K币
                } catch (Exception ignore) {

                }

            }
        });
    }

    /**
     * Produces twelve entries from "1个月" to "12个月", the exact form that OnScrolled strips before
     * parsing.
     */
    private List<String> addWheelViewData() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            list.add(i + "个月");
        }
        return list;
    }
}
