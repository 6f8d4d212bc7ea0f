/*
 * Builds a fixed three-row introduction page. Row 0 is a month picker that updates the price and
 * card texts, row 1 is static, and row 2 holds two underlined links. convertView is ignored and
 * each row is inflated anew on every bind.
 */
package com.quavozo.app.ui.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.ui.LoadWebViewActivity;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;

public class VipBTypeAdapter extends BaseAdapter {

    private SupportActivity mActivity;
    private List<String> mWheelViewBList;

    public VipBTypeAdapter(SupportActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // Fixed row count. Each position from 0 to 2 has its own layout, and row 2 uses the item_4
        // layout.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every bind inflates a new view, so the picker and listeners are rebuilt each time the
        // row is shown.
        if (position == 0) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_b_item_1, null);

            showWheelViewB(convertView);

        } else if (position == 1) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_b_item_2, null);

        } else if (position == 2) {
            convertView = LayoutInflater.from(mActivity.getContext()).inflate(
                    R.layout.activity_vip_introduction_svip_b_item_4, null);
            
            TextView vipBook = SupportActivity.findViewByID(convertView, R.id.vip_book);
            // Html.fromHtml turns the <u> tag into underlined text.
            vipBook.setText(Html.fromHtml("<u>查看公证书>></u>"));
            vipBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LoadWebViewActivity.open(mActivity.getContext(), Constant.VIP_NOTARIZATION, "查看公证书");
                }
            });
            TextView vipProtocol = SupportActivity.findViewByID(convertView, R.id.vip_protocol);
            // The protocol title from resources is wrapped in 《》 and underlined.
            vipProtocol.setText(Html.fromHtml("<u>《" + mActivity.getString(R.string.vip_protocol_b) + "》</u>"));
            vipProtocol.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
        }
        return convertView;
    }

    private void showWheelViewB(View convertView) {
        mWheelViewBList = addWheelViewDataB();
        WheelView wheelView = SupportActivity.findViewByID(convertView, R.id.wheelView);
        final TextView vipMoney = SupportActivity.findViewByID(convertView, R.id.vipMoney);
        final TextView vipCard = SupportActivity.findViewByID(convertView, R.id.vipCard);
        SimpleDnameWheelView simpleWheelView = new SimpleDnameWheelView(mActivity.getContext(), mWheelViewBList, wheelView,
                0);
        simpleWheelView.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {

            @Override
            public void OnScrolled(String value) {
                try {
                    // The picker offers only 3 and 6 months. Choosing 3 gives money 6000 and card
                    // "250"; choosing 6 gives 12000 and "1200", since any value other than 3 takes
                    // the else branch. Parse failures are ignored and leave both texts unchanged.
                    int v = Integer.parseInt(value.replace("个月", ""));
                    vipMoney.setText(mActivity.getString(R.string.vip_money, v * 2000));
                    if (v == 3) {
                        vipCard.setText(mActivity.getString(R.string.vip_card,"250"));
                    } else {
                        vipCard.setText(mActivity.getString(R.string.vip_card,"1200"));
                    }
                } catch (Exception ignore) {

                }
            }
        });
    }

    /**
     * Each entry must end in 个月 so that OnScrolled can strip it and parse the number.
     */
    private List<String> addWheelViewDataB() {
        List<String> list = new ArrayList<String>();
        list.add("3个月");
        list.add("6个月");
        return list;
    }
}
