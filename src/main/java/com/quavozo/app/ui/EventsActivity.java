/*
 * Builds a fixed list of promotion entries and shows them in a ListView; tapping an entry whose
 * target is an Activity class opens that Activity. loadData fills datalist from hard-coded titles,
 * images and descriptions, and picks the description of the last entry from the view mode held by
 * MainData. ListContent then attaches an adapter that reads datalist directly, so the entries must
 * be loaded before the list is wired up.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 更多活动 item Activity事件
 */
public class EventsActivity extends SupportActivity {

    /**
     * Set in onCreateSupport before ListContent is built; the adapter inflates rows with it.
     */
    private Context mContext;
    private SupportBar mSupportBar;
    private MainData mData;
    /**
     * Entries in display order; the click handler and the adapter both index into it by row
     * position.
     */
    private List<EventEntry> datalist = new ArrayList<>();

    public EventsActivity() {
        // The shared data instance is fetched at construction, before any lifecycle callback, so
        // loadData can read the view mode at once.
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_event_list);

        mContext = getContext();

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("616 快有家精彩活动集合");

        // The adapter is never notified of changes, so datalist has to be complete before the list
        // is attached.
        loadData();

        // The instance is not kept; its constructor finds the list view, sets the click listener
        // and attaches the adapter. Its field initializer calls findViewByID, which needs
        // setContentView above to have run.
        new ListContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData() {
        // Only the value 2 selects the first branch; every other value, including 0, falls to the
        // second. Example: mode 2 gives the tenant-side description, mode 1 gives the
        // landlord-side one.
        int viewMode = mData.getViewModeSelected();

        EventEntry sevenAct = new EventEntry();
        sevenAct.mTitle = "加入快有家VIP会员";
        sevenAct.mZtImg = R.drawable.iv_event_vip;
        sevenAct.mDesc = "获赠虚拟股权 \n2016年新三板挂牌   分享红利  ";
        sevenAct.mIntent = VipIntroductionActivity.class;

        EventEntry zfbAct = new EventEntry();
        zfbAct.mTitle = "加入租房保";
        zfbAct.mZtImg = R.drawable.iv_event_zfb;
        // No mIntent is set here, so it stays null and this row ignores taps.
        zfbAct.mDesc = "押金有保障  领红包  得实惠";

        datalist.add(sevenAct);
        datalist.add(zfbAct);
        // Both branches add an entry with the same title, image and target; only mDesc differs,
        // and it is always the third row.
        if (viewMode == 2) {
            // 租客圈
            EventEntry djsRecomAct = new EventEntry();
            djsRecomAct.mTitle = "快有家房东租客双向补贴火爆开启";
            djsRecomAct.mZtImg = R.drawable.iv_event_djs;
            djsRecomAct.mDesc = "租房成功即可享受500元礼金";
            djsRecomAct.mIntent = UserRewardActivity.class;
            datalist.add(djsRecomAct);

        } else { // 房东圈
            EventEntry djsRecomAct = new EventEntry();
            djsRecomAct.mTitle = "快有家房东租客双向补贴火爆开启";
            djsRecomAct.mZtImg = R.drawable.iv_event_djs;
            djsRecomAct.mDesc = "房东快来发房源，空置期内我买单";
            djsRecomAct.mIntent = UserRewardActivity.class;
            datalist.add(djsRecomAct);
        }
    }

    /**
     * Field initializers run before the constructor body, so mList is found and mAdapter exists by
     * the time the listener and adapter are set.
     */
    private class ListContent {

        private ListView mList = (ListView) findViewByID(R.id.listView);
        private ListContentAdapter mAdapter = new ListContentAdapter();

        public ListContent() {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object target = datalist.get(position).mIntent;
                    // entries without a target page are not clickable
                    if (target == null) {
                        return;
                    }
                    // The raw Class cast holds because every mIntent assigned in loadData is a
                    // Class object or null.
                    Intent mIntent = new Intent(EventsActivity.this, (Class) target);
                    startActivity(mIntent);
                }
            });
            mList.setAdapter(mAdapter);
        }

        class ViewHolder {

            TextView mName;
            ImageView mCertificatePicture;
            TextView mDesc;
        }

        public class ListContentAdapter extends BaseAdapter {

            @Override
            public EventEntry getItem(int position) {
                return datalist.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; the click handler works from position, not id.
                return 0;
            }

            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final EventEntry item = getItem(position);
                ViewHolder holder;
                // A fresh row is inflated and its three child views looked up once; the holder
                // kept as the view's tag lets recycled rows skip the lookups.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_event_item, null);
                    holder.mName = (TextView) SupportActivity.findViewByID(convertView, R.id.name);
                    holder.mCertificatePicture = (ImageView) SupportActivity.findViewByID(convertView, R.id.certificatePicture);
                    holder.mDesc = (TextView) SupportActivity.findViewByID(convertView, R.id.desc);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.mName.setText(item.mTitle);
                holder.mDesc.setText(item.mDesc);
                holder.mCertificatePicture.setImageResource(item.mZtImg);

                return convertView;
            }
        }
    }

    /**
     * Data for one row: title, drawable resource id, description and target Activity class, null
     * when the row is not clickable.
     */
    private class EventEntry {
        public String mTitle;
        public int mZtImg;
        public String mDesc;
        public Object mIntent;
    }

}
