/*
 * Lets the user pick several entries from an id-to-label map and returns the picked ones. open
 * stores the shown map and the preselected map in MainData's temporary memory against the intent,
 * and getIntentData reads them back with the same keys. The list rows and the select-all box all
 * edit the one mSelectedMapData. Pressing the bar's right button stores that map for the result
 * and finishes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;

import java.util.Map;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.widget.ArrayAdapterSupport;

public class MultiSelectTagActivity extends SupportActivity {

    /**
     * Sent as the result code in place of RESULT_OK, so callers must compare against this value.
     */
    public static final int RESULT_CODE     = 1005;
    /**
     * The selected map is put under this key through putIntentObject, not as a plain intent extra.
     */
    public static final String RESULT       = "key_result";

    private static final String TITLE       = "key_title";
    private static final String SHOW_DATA   = "show_data";
    private static final String SELECTED_DATA   = "selected_data";

    /**
     * Static, so the static open methods and each instance share the same store.
     */
    private static MainData mData           = (MainData) MainData.getInstance();

    private ListView mListView;
    private SelectItemAdapter mAdapter;
    private String mTitle;
    /**
     * The live selection, mapping id to label. TreeMap keeps keys in ascending order, so the rows
     * and the result follow key order; for example, keys 3, 1, 2 are listed as 1, 2, 3.
     */
    private TreeMap<Integer,String> mSelectedMapData;
    private TreeMap<Integer,String> mTreeMapData;
    private CheckBox mCheckAll;

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        // Must run first: initTitle reads mTitle, and initListView reads mTreeMapData and
        // mSelectedMapData.
        getIntentData();
        initTitle();
        initListView();
    }

    private void initTitle(){
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(mTitle);
        TextView rightTv = (TextView) supportBar.findViewByID(R.id.supportBarNext);
        rightTv.setText("确定");
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                mData.getTmpMemoryData().putIntentObject(data,RESULT,mSelectedMapData);
                setResult(RESULT_CODE,data);
                finish();
            }
        });
    }

    private void initListView(){
        mListView = (ListView) findViewByID(R.id.listView);
        mCheckAll = (CheckBox) findViewByID(R.id.select_all);
        mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all replaces the whole selection. With shown {1:A, 2:B, 3:C} and selected
                // {2:B}, checking gives all three entries and unchecking gives an empty map, which
                // drops even entries picked one by one.
                mSelectedMapData.clear();
                if (isChecked){
                    mSelectedMapData.putAll(mTreeMapData);
                }
                // Rebinds the visible rows, and getView then sets each checkbox from the map.
                mAdapter.notifyDataSetChanged();
            }
        });
        mAdapter = new SelectItemAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.addAll(mTreeMapData.entrySet());
    }
    private void getIntentData() {
        // These empty maps are the fallback when there is no intent or nothing was stored;
        // otherwise the store's results replace them.
        mSelectedMapData = new TreeMap<>();
        mTreeMapData = new TreeMap<>();
        Intent intent = getIntent();
        if (intent != null){
            // The casts assume callers stored TreeMaps with Integer keys under these names, as
            // both open methods do.
            TreeMap<Integer, String> selected = (TreeMap<Integer, String>) mData.getTmpMemoryData().removeIntentObject(intent,SELECTED_DATA);
            TreeMap<Integer, String> shown = (TreeMap<Integer,String>) mData.getTmpMemoryData().removeIntentObject(intent,SHOW_DATA);
            if (selected != null) mSelectedMapData = selected;
            if (shown != null) mTreeMapData = shown;
            mTitle = intent.getStringExtra(TITLE);
        }
    }

    public static void open(Activity activity,String title,TreeMap<Integer,String> data,TreeMap<Integer,String> selectedData,int requestCode){
        Intent intent = new Intent(activity,MultiSelectTagActivity.class);
        intent.putExtra(TITLE,title);
        mData.getTmpMemoryData().putIntentObject(intent,SHOW_DATA,data);
        mData.getTmpMemoryData().putIntentObject(intent,SELECTED_DATA,selectedData);
        // The caller picks the request code, but the result comes back with RESULT_CODE.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void open(SupportFragment fragment,String title,TreeMap<Integer,String> data,TreeMap<Integer,String> selectedData,int requestCode){
        Intent intent = new Intent(fragment.getSupportActivity(),MultiSelectTagActivity.class);
        intent.putExtra(TITLE,title);
        mData.getTmpMemoryData().putIntentObject(intent,SHOW_DATA,data);
        mData.getTmpMemoryData().putIntentObject(intent,SELECTED_DATA,selectedData);
        // Same as the activity version, but the start and the result go through the fragment.
        fragment.startActivityForResult(intent, requestCode);
    }

    private class SelectItemAdapter extends ArrayAdapterSupport<Map.Entry<Integer, String>>{

        private Context mContext;

        public SelectItemAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map.Entry<Integer, String> item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_multi_select_item, null);
                holder = ViewHolder.getHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder holder1 = holder;
            // Tapping anywhere on the row clicks its checkbox, which toggles it and runs the
            // listener set below.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder1.checkBox.performClick();
                }
            });

            holder.checkBox.setText(item.getValue());
            // The listener is replaced on each bind before setChecked runs. A recycled row
            // therefore writes to the key of the item it now shows, not the one it showed before,
            // and setChecked only writes back the state already held in the map.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        mSelectedMapData.put(item.getKey(),item.getValue());
                    } else {
                        mSelectedMapData.remove(item.getKey());
                    }
                }
            });
            holder.checkBox.setChecked(mSelectedMapData.containsKey(item.getKey()));
            return convertView;
        }
    }

    private static class ViewHolder{
        public CheckBox checkBox;

        public static ViewHolder getHolder(View view){
            ViewHolder holder = new ViewHolder();
            holder.checkBox = findViewByID(view,R.id.checkBox);
            return holder;
        }
    }
}
