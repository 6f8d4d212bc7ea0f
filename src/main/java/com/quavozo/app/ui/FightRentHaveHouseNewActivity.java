/*
 * A form screen that collects a title, a description, a kind picked from a wheel dialog, a
 * community chosen on a search screen, one or more rooms and optional roommates, and then
 * publishes them as one FightRentWrapModel. Rooms and roommates are added or edited on child
 * screens whose results come back through onActivityResult, which updates mRoomList or mRoomieList
 * and rebuilds the matching row views. Each row's view tag holds its index in the list, and the
 * edit and delete handlers read that tag, so list order and child order must stay in step.
 * Submitting checks the inputs, adds the selected city from MainData and sends the model with
 * PublishFightRentApi; a successful reply closes the screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.PublishFightRentApi;
import com.quavozo.app.api.impl.entity.FightRentRoomDetail;
import com.quavozo.app.api.impl.entity.FightRentUser;
import com.quavozo.app.api.impl.entity.FightRentWrapModel;
import com.quavozo.app.api.impl.entity.RentKindNext;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.VillageInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.FightRentKindLoadUtil;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class FightRentHaveHouseNewActivity extends SupportActivity {

    /**
     * These four rows act as clickable pickers; once a choice is made, each one shows it through
     * setValue or its "again" text.
     */
    private CustomGroupLayout mFightType, mCommunity, mRoomInfo, mRoomieInfo;
    private EditText mTitle_et, mDesc_et;
    private LinearLayout mRoomList_ll, mRoomieList_ll;
    /**
     * Rebuilt from scratch on every checkInputInfo call, so it is complete only after that method
     * returns true.
     */
    private FightRentWrapModel mModel;
    /**
     * Set only by the OK listener of HouseDialog; while it is null, submission is refused.
     */
    private RentKindNext mRentKind;
    private VillageInfo mCommunityInfo;
    public static final int RESULT_CODE = 1000;
    /**
     * Order matches the children of mRoomList_ll: the room at index i is drawn by the child whose
     * tag is i. The same rule holds for mRoomieList and mRoomieList_ll.
     */
    private List<FightRentRoomDetail> mRoomList = new ArrayList<FightRentRoomDetail>();
    private List<FightRentUser> mRoomieList = new ArrayList<FightRentUser>();

    /**
     * Singleton read at submit time for the currently selected city id and name.
     */
    private MainData mainData = (MainData) MainData.getInstance();
    /**
     * These request codes tell the three child screens apart in onActivityResult.
     */
    private final static int REQUEST_CODE = 1001;
    private final static int REQUEST_ADD_ROOM = 1003;
    private final static int REQUEST_ADD_ROOMIE = 1004;
    /**
     * -1 means the next returned result is added as new. An index of 0 or more means that row is
     * being edited and will be replaced. Edit clicks set it, and a returned non-empty result
     * resets it to -1.
     */
    private int mEditRoomPosition = -1;
    private int mEditRoomiePosition = -1;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must be set before initTitle and initContent look up views by id.
        setContentView(R.layout.activity_fight_have_house_new);
        initTitle();
        initContent();
    }

    private void initContent() {
        mTitle_et = (EditText) findViewByID(R.id.fight_title);
        mDesc_et = (EditText) findViewByID(R.id.fight_desc);
        mCommunity = (CustomGroupLayout) findViewByID(R.id.fight_community);
        mRoomInfo = (CustomGroupLayout) findViewByID(R.id.fight_room_info);
        mRoomieInfo = (CustomGroupLayout) findViewByID(R.id.fight_roomie_info);
        mRoomList_ll = (LinearLayout) findViewByID(R.id.room_list_ll);
        mRoomieList_ll = (LinearLayout) findViewByID(R.id.roomie_list_ll);

        mFightType = (CustomGroupLayout) findViewByID(R.id.fight_type);
        mFightType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the kind list, passing the argument "2". The dialog opens only when the
                // load succeeds with a non-empty list; otherwise the click does nothing visible.
                new FightRentKindLoadUtil.RentKindLoader(getContext(), "2").loadRentKind(new FightRentKindLoadUtil.RentKindLoader.OnRentKindLoadListener() {
                    @Override
                    public void onRentKindLoad(List<RentKindNext> kindList, boolean isOk) {
                        if (isOk && !EmptyUtil.isEmpty(kindList)) {
                            new HouseDialog(kindList, getString(R.string.please_select_fight_type), mFightType).show();
                        }
                    }
                });
            }
        });

        mCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen community comes back through onActivityResult under REQUEST_CODE.
                SearchActivity.open(getContext(), REQUEST_CODE);
            }
        });
        mRoomInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting here matters: if the user tapped edit on room 2 and then left the
                // editor without a result, the position would still be 2, and a later plain add
                // would wrongly delete room 2.
                mEditRoomPosition = -1;
                FightRentAddRoomInfoActivity.open(getContext(), REQUEST_ADD_ROOM);
            }
        });
        mRoomieInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditRoomiePosition = -1;
                FightRentAddRoomieInfoActivity.open(getContext(), REQUEST_ADD_ROOMIE);
            }
        });
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        supportBar.getTitle().setText(getString(R.string.rent_have_house));
        // The submit button is looked up by id in the activity layout, not through SupportBar.
        TextView textView = (TextView) findViewByID(R.id.supportBarSubmit);
        textView.setText(getString(R.string.finish));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Nothing is sent unless every check passes. The city is read now, so the request uses
     * whatever city is selected at the moment of submitting.
     */
    private void submit() {
        if (checkInputInfo()) {
            mModel.cityId = mainData.getCitySelectedId();
            mModel.cityName = mainData.getCitySelected();
            PublishFightRentApi apiRequest = new PublishFightRentApi(this);
            apiRequest.setModel(mModel);
            // The callback holds the activity only weakly, so a late reply after the screen closes
            // only skips the UI work.
            apiRequest.execute(new PublishResultUICallback(this));
        }
    }

    /**
     * Checks run in a fixed order: title, description, kind, community, rooms. It stops at the
     * first failure and shows a toast for it. The roommate list may be empty. Because mModel is
     * recreated first, a failed check leaves a partly filled model that submit never sends.
     */
    private boolean checkInputInfo() {
        mModel = new FightRentWrapModel();
        String title = mTitle_et.getText().toString();
        // The title must be non-empty and at most 50 characters. Both failures show the same
        // message; a 51-character title is rejected.
        if (EmptyUtil.isEmpty(title) || title.length() > 50) {
            ToastUtil.showShort(getString(R.string.title_too_long));
            return false;
        }
        mModel.title = title;
        String desc = mDesc_et.getText().toString();
        // The description follows the same rule with a limit of 150 characters.
        if (EmptyUtil.isEmpty(desc) || desc.length() > 150) {
            ToastUtil.showShort(getString(R.string.desc_too_long));
            return false;
        }
        mModel.remark = desc;
        if (mRentKind == null) {
            ToastUtil.showShort(R.string.please_select_fight_type);
            return false;
        }
        mModel.unionType = mRentKind.labelId;
        if (mCommunityInfo == null) {
            ToastUtil.showShort(R.string.please_select_house_village);
            return false;
        }
        mModel.village = mCommunityInfo.villageName;
        mModel.villageId = mCommunityInfo.villageId;
        if (EmptyUtil.isEmpty(mRoomList)) {
            ToastUtil.showShort(R.string.please_input_room_info);
            return false;
        }
        // The model refers to the activity's own lists rather than copies of them.
        mModel.rentHouseListInfo = mRoomList;
        mModel.rentRoommateListInfo = mRoomieList;
        return true;
    }

    /**
     * Starts the screen with no extras; every field begins empty.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, FightRentHaveHouseNewActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch must match both the request code and the result code the child screen sets:
        // RESULT_OK for search (as SearchActivity sets it), 1002 for rooms, 1005 for roommates.
        // If a child finishes with any other code, its data is ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A missing village extra leaves the previous community selection unchanged.
            VillageInfo villageInfo = (VillageInfo) data.getSerializableExtra("extra_village_info");
            if (villageInfo != null) {
                mCommunityInfo = villageInfo;
                mCommunity.setValue(mCommunityInfo.villageName);
            }
        } else if (requestCode == REQUEST_ADD_ROOM && resultCode == FightRentAddRoomInfoActivity.RESULTCODE_ADD_ROOM) {
            // Returned rooms are appended to the existing list; a room being edited is removed
            // first. The whole row list is then rebuilt so tags match the new indexes.
            List<FightRentRoomDetail> roomInfoList = (List<FightRentRoomDetail>) data.getSerializableExtra("room_list");
            // A null or empty result changes nothing, and any pending edit position stays set.
            if (!EmptyUtil.isEmpty(roomInfoList)) {
                mRoomInfo.setAgainText(R.string.add_room_again);
                if (mEditRoomPosition >= 0) {
                    // Example: rooms [A, B, C], the user edits B (position 1), and the editor
                    // returns [B']. Removing index 1 gives [A, C], and addAll then gives [A, C,
                    // B'].
                    mRoomList.remove(mEditRoomPosition);
                    mEditRoomPosition = -1;
                }
                mRoomList.addAll(roomInfoList);
                updateUIRoomList();
            }
        } else if (requestCode == REQUEST_ADD_ROOMIE && resultCode == FightRentAddRoomieInfoActivity.RESULTCODE_ADD_ROOMIE) {
            // This branch mirrors the room branch for roommates, using the "roomie_list" extra and
            // mEditRoomiePosition.
            List<FightRentUser> roomInfoList = (List<FightRentUser>) data.getSerializableExtra("roomie_list");
            if (!EmptyUtil.isEmpty(roomInfoList)) {
                mRoomieInfo.setAgainText(R.string.add_roomie_again);
                if (mEditRoomiePosition >= 0) {
                    mRoomieList.remove(mEditRoomiePosition);
                    mEditRoomiePosition = -1;
                }
                mRoomieList.addAll(roomInfoList);
                updateUIRoomieList();
            }
        }
    }

    /**
     * Rebuilds every roommate row from mRoomieList, tagging each view with its index so the edit
     * and delete handlers can find the matching list entry.
     */
    private void updateUIRoomieList() {
        mRoomieList_ll.removeAllViews();
        FightRentUser item;
        for (int i = 0; i < mRoomieList.size(); i++) {
            item = mRoomieList.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_fight_roomie_item, null);
            view.setTag(i);
            initRoomieInfoView(view, item);
            mRoomieList_ll.addView(view);
        }
    }

    /**
     * Binds one roommate row: avatar, gender, tag grid, and the edit and delete buttons. The
     * listeners capture the row view itself, not a fixed index.
     */
    private void initRoomieInfoView(final View view, FightRentUser item) {
        ImageView roomie_head_iv = (ImageView) findViewByID(view, R.id.roomie_head_iv);
        TextView roomie_gender_tv = (TextView) findViewByID(view, R.id.roomie_gender_tv);
        ImageView roomie_gender_iv = (ImageView) findViewByID(view, R.id.roomie_gender_iv);
        ImageView roomie_edit_iv = (ImageView) findViewByID(view, R.id.roomie_edit_iv);
        ImageView roomie_del_iv = (ImageView) findViewByID(view, R.id.roomie_del_iv);
        ScrollViewWithGridView roomie_gv = (ScrollViewWithGridView) findViewByID(view, R.id.roomie_gv);

        // The avatar is requested at 75 dp square, converted to pixels for the current screen
        // density.
        int with = DimenUtil.dp2px(75);
        int height = with;

        // HeadViewDisplayer sets the bitmap only when loading succeeded and the activity still
        // exists.
        ImageLoader.display(item.headUrl, roomie_head_iv, -1, -1,
                with, height, null, new HeadViewDisplayer(FightRentHaveHouseNewActivity.this), null);
        TagAdapter adapter = new TagAdapter(getContext());
        roomie_gv.setAdapter(adapter);
        // The roommate's tags are RentKindNext items, shown through the colour-cycling TagAdapter.
        adapter.addAll(item.roomieTagList);

        // A sex value of "1" shows male; any other value, including null, shows female.
        if ("1".equals(item.sex)) {
            roomie_gender_tv.setText(R.string.male_new);
            roomie_gender_iv.setImageResource(R.drawable.ic_user_boy);
        } else {
            roomie_gender_tv.setText(R.string.female_new);
            roomie_gender_iv.setImageResource(R.drawable.ic_user_girl);
        }
        roomie_edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read from the tag at click time, so it reflects renumbering after
                // earlier deletions.
                int position = (int) view.getTag();
                FightRentUser roomInfo = mRoomieList.get(position);
                FightRentAddRoomieInfoActivity.open(getContext(), REQUEST_ADD_ROOMIE, roomInfo);
                // The row stays until the editor returns. If the editor returns a result, the
                // roommate is removed and the edited one is appended at the end in
                // onActivityResult. If the editor returns nothing, the roommate stays in place.
                mEditRoomiePosition = position;
            }
        });
        roomie_del_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed only after the user confirms in the dialog.
                new DelConfirmDialog(getContext(), getString(R.string.tip), "确定要删除吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delRoomieItem(view);
                    }
                }).show();
            }
        });
    }

    /**
     * Removes the child view and the list entry at the same index, keeping the two in step, and
     * then renumbers the tags. Example: tags 0, 1, 2; deleting 1 leaves two rows retagged 0 and 1.
     * When the list becomes empty, the "add again" text is hidden.
     */
    private void delRoomieItem(View view) {
        int position = (int) view.getTag();
        mRoomieList_ll.removeViewAt(position);
        mRoomieList.remove(position);
        resetRoomieListTag();
        if (mRoomieList.size() == 0) {
            mRoomieInfo.hideAgainText();
        }
    }

    /**
     * Sets each remaining child's tag to its current index.
     */
    private void resetRoomieListTag() {
        for (int i = 0; i < mRoomieList_ll.getChildCount(); i++) {
            mRoomieList_ll.getChildAt(i).setTag(i);
        }
    }

    /**
     * Rebuilds the room rows the same way as the roommate rows, tagging each with its index in
     * mRoomList.
     */
    private void updateUIRoomList() {
        mRoomList_ll.removeAllViews();
        FightRentRoomDetail item;
        for (int i = 0; i < mRoomList.size(); i++) {
            item = mRoomList.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_fight_room_info_item, null);
            view.setTag(i);
            initRoomInfoView(view, item);
            mRoomList_ll.addView(view);
        }
    }

    private void initRoomInfoView(final View view, FightRentRoomDetail item) {
        ImageView roomInfo_iv = (ImageView) findViewByID(view, R.id.room_info_iv);
        TextView roomArea_tv = (TextView) findViewByID(view, R.id.room_area);
        TextView roomPrice_tv = (TextView) findViewByID(view, R.id.room_price);
        ImageView roomEdit_iv = (ImageView) findViewByID(view, R.id.room_edit_iv);
        ImageView roomDel_iv = (ImageView) findViewByID(view, R.id.room_del_iv);
        ScrollViewWithGridView roomInfo_gv = (ScrollViewWithGridView) findViewByID(view, R.id.room_gv);

        int with = DimenUtil.dp2px(75);
        int height = with;

        // The thumbnail is the room's first picture, so each room in the list must carry at least
        // one picture for this row to bind.
        ImageLoader.display(item.pictureList.get(0).url, roomInfo_iv, -1, -1,
                with, height, null, new HeadViewDisplayer(FightRentHaveHouseNewActivity.this), null);
        TagAdapter adapter = new TagAdapter(getContext());
        roomInfo_gv.setAdapter(adapter);
        adapter.addAll(item.tagList);

        // Area and rent are filled into formatted string resources.
        roomArea_tv.setText(getString(R.string.fight_room_area, item.houseArea));
        roomPrice_tv.setText(getString(R.string.fight_room_price, item.rentMoney));
        roomEdit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with roommates, the index comes from the tag at click time.
                int position = (int) view.getTag();
                FightRentRoomDetail roomInfo = mRoomList.get(position);
                FightRentAddRoomInfoActivity.open(getContext(), REQUEST_ADD_ROOM, roomInfo);
                // As with roommates, the room leaves the list only when its editor returns a
                // result. The edited room is then appended at the end.
                mEditRoomPosition = position;
            }
        });
        roomDel_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DelConfirmDialog(getContext(), getString(R.string.tip), "确定要删除吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delRoomItem(view);
                    }
                }).show();
            }
        });
    }

    /**
     * This is the room version of delRoomieItem: view, list entry and tags are kept aligned, and
     * the "again" text is hidden once no rooms remain.
     */
    private void delRoomItem(View view) {
        int position = (int) view.getTag();
        mRoomList_ll.removeViewAt(position);
        mRoomList.remove(position);
        resetRoomListTag();
        if (mRoomList.size() == 0) {
            mRoomInfo.hideAgainText();
        }
    }

    private void resetRoomListTag() {
        for (int i = 0; i < mRoomList_ll.getChildCount(); i++) {
            mRoomList_ll.getChildAt(i).setTag(i);
        }
    }

    /**
     * Holds the activity weakly, so a pending image load does not keep a closed screen in memory.
     * onShowEnd ignores results after the activity is gone, and ignores failed loads, leaving the
     * view's current image.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {
        private WeakReference<FightRentHaveHouseNewActivity> mActivityRef;

        public HeadViewDisplayer(FightRentHaveHouseNewActivity activity) {
            mActivityRef = new WeakReference<FightRentHaveHouseNewActivity>(activity);
            setFlagShow(4);
        }

        private FightRentHaveHouseNewActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception e, From from) {
            FightRentHaveHouseNewActivity activity = getActivity();
            if (activity == null) return;
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Wheel picker for a kind. Wheel entries are the labels in mKindList order, so the selected
     * index maps straight back into mKindList. On OK it writes the activity's mRentKind and shows
     * the label on the given row; cancel changes nothing.
     */
    public class HouseDialog {
        private final Context mContext;
        CustomGroupLayout mTextView;
        String mTitle;
        List<RentKindNext> mKindList;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String item) {
                mRentKind = mKindList.get(index);
                mTextView.setValue(mRentKind.labelName);

            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        public HouseDialog(List<RentKindNext> kindList, String text, CustomGroupLayout view) {
            mContext = getContext();
            mTitle = text;
            mTextView = view;
            mKindList = kindList;
            // The wheel starts at entry 0 with a height of 150 dp. The other constructor lets the
            // caller choose the starting entry.
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mKindList), 0, DimenUtil.dp2px(150));
        }

        public HouseDialog(List<RentKindNext> kindList, String text, CustomGroupLayout view, int page) {
            mContext = getContext();
            mTitle = text;
            mTextView = view;
            mKindList = kindList;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mKindList), page, DimenUtil.dp2px(150));
        }

        /**
         * The listener and title are attached to the dialog right after it is shown.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        /**
         * Label order must match kindList order, or the index chosen in onWheelViewOk would select
         * the wrong kind.
         */
        public List<String> addDataList(List<RentKindNext> kindList) {
            List<String> list = new ArrayList<>();
            for (RentKindNext rentKind : kindList) {
                list.add(rentKind.labelName);
            }
            return list;
        }
    }

    /**
     * Shows RentKindNext labels as coloured tags. Colour and background cycle through four slots
     * by position: position 5 gives 5 % 4 = 1, the second colour with the yellow background. Both
     * arrays must keep four entries to match the modulus.
     */
    public class TagAdapter extends ArrayAdapterSupport<RentKindNext> {
        private Context mContext;
        private int[] colors = new int[]{
                R.color.colore_house_fool,
                R.color.coloreffb400,
                R.color.color_70c601,
                R.color.colore_house_area
        };

        private int[] backgrounds = new int[]{
                R.drawable.tag_circular_bg_blue,
                R.drawable.tag_circular_bg_yellow,
                R.drawable.tag_circular_bg_green,
                R.drawable.tag_circular_bg_violet
        };

        public TagAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            RentKindNext item = getItem(position);
            // A recycled view reuses its ViewHolder from the tag, which avoids another
            // findViewByID call for each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_tag, null);
                holder = new ViewHolder();
                holder.tag_tv = (TextView) findViewByID(convertView, R.id.tag_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            updateValue(holder, item, position);
            return convertView;
        }

        private void updateValue(ViewHolder holder, RentKindNext item, int position) {
            int i = position % 4;
            holder.tag_tv.setTextColor(getResources().getColor(colors[i]));
            holder.tag_tv.setBackgroundResource(backgrounds[i]);
            holder.tag_tv.setText(item.labelName);
        }
    }

    private static class ViewHolder {
        public TextView tag_tv;
    }

    /**
     * Confirmation dialog built on FreeDialog. Its views are looked up in onCreate, once the
     * layout exists. OK dismisses and then runs the supplied listener; Cancel or a touch outside
     * only dismisses.
     */
    public class DelConfirmDialog {
        private FreeDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;
        private String mTitleStr;
        private String mMessageStr;
        private Activity mActivity;
        private View.OnClickListener mOnClickListener;

        public DelConfirmDialog(Activity activity, String title, String message, View.OnClickListener onClickListener) {
            this.mTitleStr = title;
            this.mMessageStr = message;
            this.mOnClickListener = onClickListener;
            this.mActivity = activity;
        }

        public void show() {
            mDialog = new FreeDialog(mActivity, R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);

            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the action runs, so the action sees the
                    // dialog already closed.
                    mDialog.dismiss();
                    mOnClickListener.onClick(v);
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Handles the publish reply. Success shows a toast and finishes the activity. Any other
     * outcome, including a null response or an exception, shows a failure toast and keeps the form
     * for another try. If the activity is already gone, nothing is shown.
     */
    private static class PublishResultUICallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private final WeakObject<FightRentHaveHouseNewActivity> mRef;

        public PublishResultUICallback(FightRentHaveHouseNewActivity activity) {
            super();
            mRef = WeakObject.create(activity);
        }

        private FightRentHaveHouseNewActivity getActivity() {
            return mRef == null ? null : mRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // A null response is treated the same as a failed one.
            if (apiResponse != null && apiResponse.isOk()) {
                if (getActivity() != null) {
                    ToastUtil.showShort(R.string.fight_rent_success);
                    getActivity().finish();
                }
            } else {
                if (getActivity() != null) {
                    ToastUtil.showShort(R.string.fight_rent_failed);
                }
            }
        }

    }
}
