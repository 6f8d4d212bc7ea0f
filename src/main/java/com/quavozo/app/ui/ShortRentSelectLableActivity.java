/*
 * Shows a checkbox list of labels and returns the picked ones to the caller. open() puts the full
 * label list and an optional map of already-picked labels into the shared temporary memory store,
 * tied to the launching intent, and starts this screen for a result. onCreateSupport takes both
 * back out and builds SimpleAdapter, which copies the picked map into its own selectTags map. Row
 * taps change only that copy. On submit, ShortRentHouseUtil turns the adapter's current selection
 * into the two result extras.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.util.ShortRentHouseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.widget.ArrayAdapterSupport;

/**
 * 作用描述: 短租简单的标签选择页面
 */
public class ShortRentSelectLableActivity extends SupportActivity {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_LIST_DATA = "extra_list_data";
    private static final String EXTRA_LIST_DATA_EDIT = "extra_list_data_edit";
    /**
     * Public because the caller reads the result intent with these keys. Both are filled from the
     * same selection snapshot.
     */
    public static final String EXTRA_LABLE_KEY_STR = "extra_lable_key_str";
    public static final String EXTRA_LABLE_VALUE_STR = "extra_lable_value_str";

    private MainData mData = (MainData) MainData.getInstance();
    private List<SimpleLable> mListData;
    private ListView mListView;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Keyed by label id, the same key that SimpleAdapter uses for selectTags.
     */
    private Map<String, SimpleLable> mSelectMap; // 如果不为空则，表示是编辑状态

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_short_rent_select_lable);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // The lists arrive through the shared in-memory store, keyed by this intent, instead of as
        // extras. open() must store them under these same two keys; onSaveInstanceState puts them
        // back, so a recreation reads them again.
        mListData = (List<SimpleLable>) mData.getTmpMemoryData().removeIntentObject(getIntent(), EXTRA_LIST_DATA);
        mSelectMap = (Map<String, SimpleLable>) mData.getTmpMemoryData().removeIntentObject(getIntent(), EXTRA_LIST_DATA_EDIT);
        // No map means nothing is pre-picked. An empty map is used because SimpleAdapter's
        // constructor calls putAll on it, and HashMap.putAll throws on null.
        if (mSelectMap == null) {
            mSelectMap = new HashMap<>();
        }

        new SupportBar(this).getTitle().setText(title);
        // This must run after mSelectMap is set, since the inner adapter copies that field in its
        // constructor.
        initAdapter();

        TextView submit = findViewByID(R.id.supportBarSubmit);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Both extras come from the adapter's selection at the moment of the tap. Their
                // order follows HashMap iteration, not the on-screen order.
                i.putExtra(EXTRA_LABLE_KEY_STR, ShortRentHouseUtil.getTypeValueStr(mSimpleAdapter.getSelectTagList()));
                i.putExtra(EXTRA_LABLE_VALUE_STR, ShortRentHouseUtil.getTypeValue(mSimpleAdapter.getSelectTagList()));
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The store key is whatever string extra the intent holds under the list-data name.
        // SimpleAdapter's toggles go into its own copy, so mSelectMap still holds the map that was
        // passed in.
        mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra(EXTRA_LIST_DATA), mListData);
        mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra(EXTRA_LIST_DATA_EDIT), mSelectMap);
    }

    private void initAdapter() {
        mListView = findViewByID(R.id.listView);
        mSimpleAdapter = new SimpleAdapter(this);
        mSimpleAdapter.addAll(mListData);
        mListView.setAdapter(mSimpleAdapter);
    }

    /**
     * mSelectMap may be null, which opens with no labels checked. The result comes back to the
     * caller under requestCode.
     */
    public static void open(SupportActivity activity, List<SimpleLable> listData, String title, Map<String, SimpleLable> mSelectMap, int requestCode) {
        MainData mData = (MainData) MainData.getInstance();
        Intent intent = new Intent(activity, ShortRentSelectLableActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        mData.getTmpMemoryData().putIntentObject(intent, EXTRA_LIST_DATA, listData);
        mData.getTmpMemoryData().putIntentObject(intent, EXTRA_LIST_DATA_EDIT, mSelectMap);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Declared as an inner, non-static class so that its constructor can read the activity's
     * mSelectMap.
     */
    public class SimpleAdapter extends ArrayAdapterSupport<SimpleLable> {

        private Context mContext;
        /**
         * Picked labels keyed by labelId. Two labels with the same id count as one pick.
         */
        private HashMap<String, SimpleLable> selectTags;

        public SimpleAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<>();
            selectTags.putAll(mSelectMap);
        }

        /**
         * Builds a new list on each call, so changes to the returned list never touch selectTags.
         */
        public List<SimpleLable> getSelectTagList() {
            ArrayList<SimpleLable> list = new ArrayList<>();
            list.addAll(selectTags.values());
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SimpleLable item = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_select_lable_item_layout, null);
                holder = new ViewHolder();
                holder.content = findViewByID(convertView, R.id.content);
                holder.checkBox = (CheckBox) findViewByID(convertView, R.id.checkBox);
                holder.text = (TextView) findViewByID(convertView, R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(item.labelName);
            final ViewHolder finalHolder = holder;
            // The listener is set again on every bind, because a recycled row would otherwise
            // still toggle the label it showed before.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the box first, then reads back its new state to decide between adding
                    // to and removing from selectTags.
                    finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
                    if (finalHolder.checkBox.isChecked()) {
                        selectTags.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                    }
                }
            });

            // The check state is restored from selectTags on each bind. A recycled CheckBox keeps
            // the state of its previous row until it is set here.
            if (selectTags.containsKey(item.labelId)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Holds a row's views so getView looks them up only once per inflated row.
     */
    private static class ViewHolder {
        public View content;
        public CheckBox checkBox;
        public TextView text;
    }

}
