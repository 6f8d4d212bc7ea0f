/*
 * Displays a fixed introduction made of six static rows in a list. The adapter holds no data
 * items: getCount reports six, and getView maps each position to its own layout. It inflates a
 * fresh view on every call instead of reusing convertView.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.widget.ArrayAdapterSupport;

/**
 * 租房理财介绍列表
 */
public class RentalMoneyIntroductionActivity extends SupportActivity {
    private ListView mListView;
    /**
     * Built with 0 as its second constructor argument, since the rows come from getView rather
     * than from adapter items.
     */
    private oneMoneyAdapter mAdapter;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rent_house_treasure_list);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("租房理财");
        mListView = (ListView) findViewByID(R.id.list);
        mAdapter = new oneMoneyAdapter(getContext());
        mListView.setAdapter(mAdapter);
    }

    private class oneMoneyAdapter extends ArrayAdapterSupport<Object> {

        public oneMoneyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // Fixed row count; it must match the cases in getView, where each position from 0 to 5
            // has its own layout.
            return 6;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Position 4 uses a layout from the VIP introduction; any position outside 0 to 5
            // returns null.
            switch (i) {
                case 0:
                    convertView = getItemView0();
                    break;
                case 1:
                    convertView = getItemView1();
                    break;
                case 2:
                    convertView = getItemView2();
                    break;
                case 3:
                    convertView = getItemView3();
                    break;
                case 4:
                    convertView = getItemView4();
                    break;
                case 5:
                    convertView = getItemView5();
                    break;
                default:
                    convertView = null;
                    break;
            }
            return convertView;
        }

        private View getItemView0() {
            // Inflated with a null parent, so the inflater does not apply the root layout
            // parameters from the XML.
            return getLayoutInflater().inflate(R.layout.activity_rental_money_item1, null);
        }

        private View getItemView1() {
            return getLayoutInflater().inflate(R.layout.activity_rental_money_item2, null);
        }

        private View getItemView2() {
            return getLayoutInflater().inflate(R.layout.activity_rental_money_item3, null);
        }

        private View getItemView3() {
            return getLayoutInflater().inflate(R.layout.activity_rental_money_item4, null);
        }

        private View getItemView4() {
            return getLayoutInflater().inflate(R.layout.activity_vip_introduction_svip_item_7, null);
        }

        private View getItemView5() {
            return getLayoutInflater().inflate(R.layout.activity_rental_money_item6, null);
        }
    }
}
