/*
 * Collects the details of one or more rooms for a shared rental (description, uploaded photos,
 * price, area, headcount, gender value and selected tags), validates them and returns the saved
 * rooms to the caller as a list extra. It is started through one of the open methods, optionally
 * with an existing room whose values and tags prefill the form. Room tags are fetched through
 * RentHouseKindApi; the callback fills RoomTagAdapter, which writes check changes into
 * mSelectTagMap, the same map the prefill writes into. Each save runs checkInputInfo, which builds
 * a fresh mRoomInfo, and then saveResult appends it to mRoomList.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentHouseKindApi;
import com.quavozo.app.api.impl.entity.FightRentRoomDetail;
import com.quavozo.app.api.impl.entity.RentKindNext;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.CheckedTextView;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.uploadimageview.UploadImageCustomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class FightRentAddRoomInfoActivity extends SupportActivity {
    /**
     * Class id sent with the tag request in loadRoomTag.
     */
    private static final String ROOM_CLASS_ID = "3";
    /**
     * Extra key under which the result Intent carries an ArrayList of FightRentRoomDetail, from
     * both the finish button and onBackPressed.
     */
    public static final String ROOM_LIST = "room_list";
    /**
     * Extra key for the room passed in by the three-argument open; read in getIntentData.
     */
    private static final String ROOM_DETAIL = "room_detail";

    public static final int RESULTCODE_ADD_ROOM = 0x3ea;

    private EditText mRoomDesc;
    private UploadImageCustomView mUploadView;
    private EditText mRoomPrice;
    private EditText mRoomArea;
    private EditText mRoomManCount;
    private ValueRadioGroup mGender;

    /**
     * Rooms saved in this session, in save order.
     */
    private ArrayList<FightRentRoomDetail> mRoomList = new ArrayList<>();

    private TextView mFinish;
    private TextView mFinishAnd;

    private ScrollViewWithGridView mRoomTags_gv;
    private RoomTagAdapter mTagAdapter;
    private List<RentKindNext> mTagList = new ArrayList<>();

    /**
     * Room to edit, or null when opened without one; when set, it prefills the form and
     * onBackPressed returns it.
     */
    private FightRentRoomDetail roomDetail;

    /**
     * Maps label id to tag for the current selection. RoomTagAdapter holds a reference to this
     * same map, so it must exist before the adapter is built and is only cleared, never replaced.
     */
    private Map<String, RentKindNext> mSelectTagMap;

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_fight_rent_add_room_info);
        // getIntentData must run before initContent: it creates mSelectTagMap, which the adapter
        // captures and the prefill loop writes into.
        getIntentData();
        initTitle();
        initContent();
        // Tags are requested after the adapter exists, because the callback adds the results
        // straight into it.
        loadRoomTag();
    }

    private void getIntentData() {
        roomDetail = (FightRentRoomDetail) getIntent().getSerializableExtra(ROOM_DETAIL);
        mSelectTagMap = new HashMap<>();
    }

    /**
     * Room built by the latest checkInputInfo call; it is fully filled only when that call
     * returned true.
     */
    private FightRentRoomDetail mRoomInfo;

    private void loadRoomTag() {
        RentHouseKindApi api = new RentHouseKindApi(this);
        api.setClassId(ROOM_CLASS_ID);
        api.execute(new TagDataCallback(this));
    }

    private void initContent() {
        mRoomDesc = (EditText) findViewByID(R.id.fight_desc);
        mUploadView = (UploadImageCustomView) findViewByID(R.id.upload_view);
        mUploadView.init(this, "PZPHOTO", 5, true, false);
        mRoomPrice = (EditText) findViewByID(R.id.fight_room_price);
        mRoomArea = (EditText) findViewByID(R.id.fight_room_area);
        mRoomManCount = (EditText) findViewByID(R.id.fight_room_count);

        mGender = (ValueRadioGroup) findViewByID(R.id.fight_gender);
        // Default gender value for a new room; the prefill below overwrites it when a room is
        // being edited.
        mGender.setValue(0);

        mRoomTags_gv = (ScrollViewWithGridView) findViewByID(R.id.room_info_gv);
        mTagAdapter = new RoomTagAdapter(this);
        mRoomTags_gv.setAdapter(mTagAdapter);

        mFinishAnd = (TextView) findViewByID(R.id.finish_and_add);
        mFinish = (TextView) findViewByID(R.id.finish);

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInputInfo()) {
                    saveResult();
                    // The launching Intent is reused as the result, so its own extras, including
                    // ROOM_DETAIL when editing, travel back with ROOM_LIST.
                    Intent intent = getIntent();
                    intent.putExtra(ROOM_LIST, mRoomList);
                    FightRentAddRoomInfoActivity.this.setResult(RESULTCODE_ADD_ROOM, intent);
                    finish();
                }
            }
        });
        mFinishAnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInputInfo()) {
                    saveResult();
                    // The form is reset so another room can be entered; the saved room keeps its
                    // tags, since getSelectTagList copied them into a new list.
                    clearInputInfo();
                    ToastUtil.showShort(R.string.save_success);
                }
            }
        });

        // Edit mode: fields and photos come from the passed room, and its tags go into the shared
        // map so the grid shows them checked once the tags arrive.
        if (roomDetail != null) {
            mRoomDesc.setText(roomDetail.remark);
            mRoomPrice.setText(roomDetail.rentMoney);
            mRoomArea.setText(roomDetail.houseArea);
            mRoomManCount.setText(String.valueOf(roomDetail.peoples));
            mGender.setValue(roomDetail.sex);
            mUploadView.addUploadPicList(roomDetail.pictureList);
            mUploadView.setGuid(roomDetail.guid);

            for (RentKindNext tag : roomDetail.tagList) {
                // Keyed by labelId, so two tags with the same id leave only the later one.
                mSelectTagMap.put(tag.labelId, tag);
            }
        }
    }

    private void clearInputInfo() {
        mRoomDesc.setText("");
        mUploadView.clearPic();
        mRoomPrice.setText("");
        mRoomArea.setText("");
        mRoomManCount.setText("");
        mGender.setValue(0);
        // clear keeps the map object the adapter refers to; notifyDataSetChanged then redraws
        // every tag unchecked.
        mSelectTagMap.clear();
        mTagAdapter.notifyDataSetChanged();
    }

    private void saveResult() {
        // Must follow a true checkInputInfo, as both click handlers ensure; otherwise mRoomInfo
        // may be only partly filled.
        mRoomList.add(mRoomInfo);
    }

    /**
     * 检查用户填写的信息是否通过
     *
     * @return true检查通过， false检查未通过
     */
    private boolean checkInputInfo() {
        // Stays false on every early exit; only the final tag check sets it true. Checks run in
        // order (description, photos, price, area, headcount, tags) and the first failure shows
        // its toast and stops.
        boolean verifyResult = false;

        // A new object on each call, so values from a failed attempt never carry into the next
        // one.
        mRoomInfo = new FightRentRoomDetail();
        String valueDesc = mRoomDesc.getText().toString();
        // The description must be 1 to 150 characters, counted untrimmed; one toast covers both
        // empty and too long.
        if (EmptyUtil.isEmpty(valueDesc) || valueDesc.length() > 150) { // desc 检验
            ToastUtil.showShort(R.string.fight_room_desc_too_long);
        } else {
            mRoomInfo.remark = valueDesc;

            if (mUploadView.getPicsCount() == 0) { // 图片检验
                ToastUtil.showShort(R.string.not_upload_pic);
            } else {
                mRoomInfo.pictureNum = mUploadView.getPicsCount();
                if (mRoomInfo.pictureList == null) {
                    mRoomInfo.pictureList = new ArrayList<>();
                }
                mRoomInfo.pictureList.addAll(mUploadView.getPicUrlList());
                mRoomInfo.guid = mUploadView.getGuid();

                // The numeric fields are trimmed, unlike the description, so surrounding spaces
                // are ignored.
                String valuePrice = mRoomPrice.getText().toString().trim();
                String valueArea = mRoomArea.getText().toString().trim();
                String valueManCount = mRoomManCount.getText().toString().trim();
                try {
                    // 租金检验
                    if (EmptyUtil.isEmpty(valuePrice) || valuePrice.length() > 5) {
                        ToastUtil.showShort(R.string.room_price_too_long);
                        return verifyResult;
                    } else {
                        int price = Integer.parseInt(valuePrice);
                        if (price <= 0) {
                            ToastUtil.showShort(R.string.room_price_wrong);
                            return verifyResult;
                        } else {
                            mRoomInfo.rentMoney = valuePrice;
                        }
                    }

                    // 面积检验
                    if (EmptyUtil.isEmpty(valueArea) || valueArea.length() > 3) {
                        ToastUtil.showShort(R.string.room_area_too_long);
                        return verifyResult;
                    } else {
                        // Example: "1.5" is three characters and passes the length check, then
                        // parseInt throws and the catch below shows the input error toast; "0"
                        // parses and is rejected as not positive.
                        int area = Integer.parseInt(valueArea);
                        if (area <= 0) {
                            ToastUtil.showShort(R.string.room_area_wrong);
                            return verifyResult;
                        } else {
                            mRoomInfo.houseArea = valueArea;
                        }
                    }

                    // 人数检验
                    if (EmptyUtil.isEmpty(valueManCount) || valueManCount.length() > 2) {
                        ToastUtil.showShort(R.string.room_man_count_too_long);
                        return verifyResult;
                    } else {
                        int manCount = Integer.parseInt(valueManCount);
                        if (manCount <= 0) {
                            ToastUtil.showShort(R.string.room_man_count_wrong);
                            return verifyResult;
                        } else {
                            mRoomInfo.peoples = Integer.parseInt(valueManCount);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ToastUtil.showShort(R.string.input_info_error);
                    return verifyResult;
                }

                // 性别
                mRoomInfo.sex = mGender.getValue();

                // tag
                List<RentKindNext> selectTagList = mTagAdapter.getSelectTagList();
                // At least one tag is required, which also keeps getRoomLables from receiving an
                // empty list.
                if (selectTagList.size() == 0) {
                    ToastUtil.showShort(R.string.no_fight_room_introduction);
                } else {
                    mRoomInfo.tagList = selectTagList;
                    // Example: tags named A and B give "A,B".
                    mRoomInfo.houseLabel = getRoomLables(selectTagList);
                    verifyResult = true;
                }
            }
        }

        return verifyResult;
    }

    /**
     * Appends each labelName followed by a comma, then deletes the last character to drop the
     * trailing comma. Requires a non-empty list; with none, deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private String getRoomLables(List<RentKindNext> selectTagList) {
        StringBuilder builder = new StringBuilder();
        for (RentKindNext item : selectTagList) {
            builder.append(item.labelName + ",");
        }
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    private void initTitle() {
        SupportBar bar = new SupportBar(this);
        bar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.getTitle().setText(getString(R.string.add_room_info));
    }


    /**
     * Called only with a non-empty result; mTagList keeps a copy, and the adapter's contents are
     * replaced with the new tags.
     */
    private void onTagUICallback(List<RentKindNext> result) {
        mTagList.clear();
        mTagList.addAll(result);

        mTagAdapter.clear();
        mTagAdapter.addAll(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is passed to the upload view; the null check covers a result that
        // arrives before initContent has run.
        if (mUploadView != null) {
            mUploadView.onActivityForResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: when editing, the second setResult replaces the first, so the caller gets
        // a one-item list holding roomDetail as it was passed in. With no saved rooms and no
        // passed room, no result is set.
        if (mRoomList.size() > 0) {
            Intent intent = getIntent();
            intent.putExtra(ROOM_LIST, mRoomList);
            setResult(RESULTCODE_ADD_ROOM, intent);
        }
        if (roomDetail != null) {
            Intent intent = getIntent();
            ArrayList<FightRentRoomDetail> value = new ArrayList<>();
            value.add(roomDetail);
            intent.putExtra(ROOM_LIST, value);
            setResult(RESULTCODE_ADD_ROOM, intent);
        }
        super.onBackPressed();
    }

    /**
     * Opens an empty form; the caller receives the rooms in onActivityResult under ROOM_LIST with
     * RESULTCODE_ADD_ROOM.
     */
    public static void open(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FightRentAddRoomInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the form prefilled from detail, which is sent as a Serializable extra.
     */
    public static void open(Activity activity, int requestCode, FightRentRoomDetail detail) {
        Intent intent = new Intent(activity, FightRentAddRoomInfoActivity.class);
        intent.putExtra(ROOM_DETAIL, detail);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 房间标签信息
     */
    private static class TagDataCallback extends ApiRequestSocketUiCallback.UiCallback<List<RentKindNext>> {
        /**
         * Holds the activity through WeakObject; getActivity returns null when mRef is null or its
         * get yields null, and the result is then dropped.
         */
        private final WeakObject<FightRentAddRoomInfoActivity> mRef;

        public TagDataCallback(FightRentAddRoomInfoActivity activity) {
            super();
            mRef = WeakObject.create(activity);
        }

        private FightRentAddRoomInfoActivity getActivity() {
            return mRef == null ? null : mRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<RentKindNext>> result, Exception error, SocketApiResponse.SARespFrom from) {
            // Only an OK response with a non-empty result updates the grid; a failure or an empty
            // list leaves the current tags unchanged.
            if (result != null && result.isOk()) {
                ApiResponse.Entity<List<RentKindNext>> entity = result.getEntity();
                if (entity != null && !EmptyUtil.isEmpty(entity.result)) {

                    if (getActivity() != null) {
                        getActivity().onTagUICallback(entity.result);

                    }
                }
            }
        }
    }

    /**
     * Grid adapter for room tags. Selection is kept in selectTags rather than in the views, so
     * recycled cells show the right state.
     */
    public class RoomTagAdapter extends ArrayAdapterSupport<RentKindNext> {
        private Context mContext;
        private Map<String, RentKindNext> selectTags;

        public RoomTagAdapter(Context context) {
            super(context, 0);
            mContext = context;
            // Captures mSelectTagMap, so getIntentData must have created it first.
            selectTags = mSelectTagMap;
        }

        /**
         * Returns a new list of the selected tags, in the map's iteration order; later map changes
         * do not alter a list already returned.
         */
        public List<RentKindNext> getSelectTagList() {
            List<RentKindNext> result = new ArrayList<>();
            result.addAll(selectTags.values());
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RentKindNext item = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(convertView, R.id.tag_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tag_value_tv.setText(item.labelName);
            // A new listener is set on every bind, so a recycled cell updates the entry for the
            // item it now shows.
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean check) {
                    if (check) {
                        selectTags.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                    }
                }
            });

            // The checked state comes from selectTags, which is the same map as mSelectTagMap, so
            // the preselection and the user's choices are kept together across rebinds.
            if (selectTags.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Caches the single child view of a tag cell.
     */
    private static class ViewHolder {
        public CheckedTextView tag_value_tv;
    }
}
