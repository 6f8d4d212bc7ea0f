/*
 * Lists the subway lines or districts of the selected city and passes the tapped entry to
 * AreaSubwayDetail. The SUBWAY and AREA extras pick the mode: "1" fills AllAdapter from SubwayData
 * and "2" fills AreaAdapter from AreaData, each keyed by mData.getCitySelectedId(). Each adapter
 * appends names and ids to parallel activity lists and adds the name list to itself, so
 * onItemClick reads the same position from both lists. A RESULT_OK from the detail screen is
 * handed back unchanged and this screen finishes.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.PersonalInformation;
import com.quavozo.app.extdata.AreaData;
import com.quavozo.app.extdata.SubwayData;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.widget.ArrayAdapterSupport;

/**
 * 地铁线路、区域 的选择列表
 * 选中的item传给下个Activity
 * 地铁和区域分别使用不同的Adapter和list保存名称及id
 */

public class SubwaySelect extends SupportActivity implements AdapterView.OnItemClickListener{

    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Request code for AreaSubwayDetail, matched in onActivityResult.
     */
    private final int SUBWAY_REQUEST_CODE = 1;
    private String sub;
    private AllAdapter allAdapter;
    private AreaAdapter areaAdapter;
    private ListView mAreaList;
    private TextView mSupportBarInfo;
    private SupportBar mSupportBar;
    private PersonalInformation mInformation;
    private String area;

    private SubwayData data;
    private AreaData areaData;

    private List<SubwayData.SubwayInfo> subList;
    private List<AreaData.Entry> areaList;

    /**
     * Parallel lists: index k of a name list and of its id list describe the same adapter row k.
     * They are filled only by the adapters' loaders, which append, and each loader is called once,
     * in onCreateSupport.
     */
    private List<String> subLine;
    private List<String> subLineId;
    private List<String> areaLine;
    private List<String> areaLineId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.area_select);
        init();

        sub = getIntent().getStringExtra("SUBWAY");
        area = getIntent().getStringExtra("AREA");

        mSupportBarInfo.setText("");
        data = mData.getSubwayData();
        areaData = mData.getAreaData();
        subList = new ArrayList<>();
        subLine = new ArrayList<>();
        areaLine = new ArrayList<>();
        areaLineId = new ArrayList<>();
        areaList = new ArrayList<>();
        allAdapter = new AllAdapter(this);
        areaAdapter = new AreaAdapter(this);
        subLineId = new ArrayList<>();
        mSupportBar = new SupportBar(this);

        // Neither branch runs unless its extra holds exactly "1" or "2"; in that case no adapter
        // is set and the list stays empty.
        if ("1".equals(sub)){
            mSupportBar.getTitle().setText("地铁选择");
            allAdapter.addAll(mData.getCitySelectedId());
            mAreaList.setAdapter(allAdapter);
        }

        if ("2".equals(area)){
            mSupportBar.getTitle().setText("区域选择");
            areaAdapter.addAllData(mData.getCitySelectedId());
            mAreaList.setAdapter(areaAdapter);
        }

        mAreaList.setOnItemClickListener(this);
    }

    public void init() {
        mInformation = new PersonalInformation();

        mSupportBarInfo = (TextView) findViewByID(R.id.supportBarInfo);
        mAreaList = (ListView) findViewByID(R.id.areaList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both mode extras are forwarded as received, so the detail screen sees the same mode.
        Intent intent = new Intent(SubwaySelect.this, AreaSubwayDetail.class);
        intent.putExtra("SUB", sub);
        intent.putExtra("AREA", area);
        // Subway mode sends the tapped line's name and id under two pairs of keys,
        // SUBTITLE/SUBLINEID and ZHI/ZHIID, and records them in mInformation.
        if ("1".equals(sub)){
            intent.putExtra("SUBTITLE", subLine.get(position));
            intent.putExtra("SUBLINEID", subLineId.get(position));
            mInformation.lineName = subLine.get(position);
            mInformation.lineId = subLineId.get(position);
            intent.putExtra("ZHI", subLine.get(position));
            intent.putExtra("ZHIID", subLineId.get(position));
        }
        if ("2".equals(area)){
            mInformation.areaName = areaLine.get(position);
            mInformation.areaId = areaLineId.get(position);
            intent.putExtra("AREATITLE", areaLine.get(position));
            intent.putExtra("AREATITLEID", areaLineId.get(position));
        }
        startActivityForResult(intent, SUBWAY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the detail screen's RESULT_OK data up to SearchRent and finishes; other request
        // codes go to super.
        if (requestCode == SUBWAY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public class AllAdapter extends ArrayAdapterSupport<Object> {

        private Holder holder;

        public AllAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Replaces subList with the city's lines, then appends each entry's n field to subLine and
         * its i field, as a string, to subLineId. With two entries, positions 0 and 1 of both
         * lists line up. mInformation ends up holding these same list objects.
         */
        public List<String> getSubwayData(String cId){
            subList = data.getCityLines(cId);
            for (int i = 0; i < subList.size(); i++){
                subLine.add(subList.get(i).n);
                subLineId.add(subList.get(i).i + "");
                mInformation.subwayLine = subLine;
                mInformation.subwayLineId = subLineId;
            }
            return subLine;
        }


        public void addAll(String cId){
            addAll(getSubwayData(cId));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getTypeHouseItemView(position, convertView, parent);
        }

        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            // A fresh row inflates sub_line_item and stores its holder under the R.id.title tag
            // key; a recycled row takes the stored holder back, so the line view is looked up once
            // per row view.
            holder = new Holder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sub_line_item, parent, false);
                holder.mLine = (TextView) findViewByID(convertView, R.id.line);
                convertView.setTag(R.id.title, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.title);
            }
            // The row text is the item's toString, which here is the name string added by addAll.
            holder.mLine.setText(SubwaySelect.this.allAdapter.getItem(position).toString());
            return convertView;
        }

        class Holder{
            TextView mLine;
        }
    }

    public class AreaAdapter extends ArrayAdapterSupport<Object> {

        private Holder holder;

        public AreaAdapter(Context context) {
            super(context, 0);
        }

        public List<String> getAreaData(String cId){
            // Same pattern for districts: each entry's name goes to areaLine and its id to
            // areaLineId, and mInformation receives references to both lists.
            areaList = areaData.getAreasByID(cId);
            for (int i = 0; i < areaList.size(); i++){
                areaLine.add(areaList.get(i).name);
                areaLineId.add(areaList.get(i).id);
                mInformation.areaLine = areaLine;
                mInformation.areaLineId = areaLineId;
            }
            return areaLine;
        }


        public void addAllData(String cId){
            addAll(getAreaData(cId));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getTypeHouseItemView(position, convertView, parent);
        }

        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            holder = new Holder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sub_line_item, parent, false);
                holder.mLine = (TextView) findViewByID(convertView, R.id.line);
                convertView.setTag(R.id.title, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.title);
            }
            // Reads the row text through the activity's areaAdapter field, which is this adapter
            // in district mode.
            holder.mLine.setText(SubwaySelect.this.areaAdapter.getItem(position).toString());
            return convertView;
        }

        class Holder{
            TextView mLine;
        }
    }
}
