/*
 * Lets the user edit a listing's room layout and returns it to the caller as a
 * SimpleHouseRoomType. The layout covers room, hall, toilet, kitchen and balcony counts, plus
 * area, orientation, floors, property type and building structure. onCreateSupport creates one
 * shared HouseRoomTypeInfo, a HouseRoomTypeInfoView over the layout's widgets, and several picker
 * dialogs. Each dialog's OK callback writes its choice into that shared info and asks the view to
 * refresh one label. An object passed under "room_type_info_edit" is copied in to prefill the
 * screen. The OK button runs HouseRoomTypeInfoView.finish, which validates, builds a new
 * SimpleHouseRoomType, stores it in temporary memory under "room_type_info" and closes with
 * RESULT_OK.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.entity.SimpleHouseRoomType;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

public class HouseRoomTypeActivity extends SupportActivity {
	private SupportBar mSupportBar;
	private Context mContext;
	/**
	 * The singleton's temporary memory data passes objects alongside Intents, both for the
	 * incoming edit object and for the returned result.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Shared mutable state: written by every dialog callback, by putVaules and by finish, and read
	 * by the view's update methods.
	 */
	private HouseRoomTypeInfo mHouseRoomTypeInfo;
	private HouseRoomTypePerprotyTypeDialog mHouseRoomTypePerprotyTypeDialog;
	private HouseRoomTypeOrientationDialog mHouseRoomTypeOrientationDialog;
	private HouseRoomTypeBuildingTypeDialog mHouseRoomTypeBuildingTypeDialog;
	private HouseRoomTypeRoomDialog mHouseRoomTypeRoomDialog;
	private HouseRoomBsAllFloarDialog mHouseRoomBsAllFloarDialog;
	private HouseRoomTypeInfoView mHouseRoomTypeInfoView;
	private View mOrientation;
	private View mHouseType;
	private View mBuildingType;
	private View mOkBtn;
	/**
	 * Read from "extra_house_type_tag". It picks the property-type list, and the value 3 swaps the
	 * floor inputs for the total-floor picker.
	 */
	private int mHouseTypeTag;
	/**
	 * Read from "extra_house_room_flag". "extra_house_room_sell_house" shows the structure row and
	 * makes finish require property type and structure.
	 */
	private String mHouseFlag;
	private View mBuildingTypeView;
	private View mAllFloarView;
	private View mFloarView;
	/**
	 * Label backed by the total-floor picker, shown only when the tag is 3.
	 */
	private TextView mAllFloarText;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_house_room_type);
		mContext = this;
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(
				getResources().getString(
						R.string.support_bar_house_room_type_title_text));
		// Falls back to 1 when the extra is absent, which selects the first property-type list.
		mHouseTypeTag = getIntent().getIntExtra(
				"extra_house_type_tag", 1);
		// The info must exist before any dialog callback runs. The view's constructor looks up
		// widgets, so it must follow setContentView.
		mHouseRoomTypeInfo = new HouseRoomTypeInfo();
		mHouseRoomTypeInfoView = new HouseRoomTypeInfoView(this);
		// This dialog builds its wheel list from the tag at construction, so the tag has to be
		// read first.
		mHouseRoomTypePerprotyTypeDialog = new HouseRoomTypePerprotyTypeDialog(
				mContext, mHouseTypeTag);
		mHouseRoomTypeOrientationDialog = new HouseRoomTypeOrientationDialog(
				mContext);
		mHouseRoomTypeBuildingTypeDialog = new HouseRoomTypeBuildingTypeDialog(
				mContext);
		mHouseRoomTypeRoomDialog = new HouseRoomTypeRoomDialog(mContext);
		mHouseRoomBsAllFloarDialog = new HouseRoomBsAllFloarDialog(mContext);
		mOrientation = findViewById(R.id.orientationLayout);
		mOrientation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHouseRoomTypeOrientationDialog.show();
			}
		});
		mHouseType = findViewById(R.id.houseTypeLayout);
		mHouseType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHouseRoomTypePerprotyTypeDialog.show();
			}
		});

		mBuildingType = findViewById(R.id.buildingTypeLayout);
		mBuildingType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHouseRoomTypeBuildingTypeDialog.show();
			}
		});

		mOkBtn = findViewById(R.id.okBtn);
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHouseRoomTypeInfoView.finish();
			}
		});

		// initShowView must run first because it assigns mAllFloarText, which showExtraValues
		// writes to.
		initShowView();

		showExtraValues();
	}

	/**
	 * 显示编辑传过来的值
	 */
	private void showExtraValues() {
		// Fetches the edit object passed with the Intent. When the result is null, nothing is
		// prefilled and the info keeps its defaults.
		SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData
				.getTmpMemoryData().removeIntentObject(getIntent(),
						"room_type_info_edit");
		if (simpleHouseRoomType != null) {
			// 赋值
			mHouseRoomTypeInfoView.putVaules(simpleHouseRoomType);
			mHouseRoomTypeInfo.mSimpleHouseRoomType = simpleHouseRoomType;
			// 设置房间数页面的值
			mHouseRoomTypeInfoView.updateRoomView();
			// 设置面积
			String building_area = mHouseRoomTypeInfo.mSimpleHouseRoomType.buildingAreaId;
			if (building_area != null) {
				// Area and the two floor fields are EditTexts with no update method, so they are
				// filled directly here.
				mHouseRoomTypeInfoView.mBuildingArea.setText(building_area);
			}
			// 设置朝向的页面值
			mHouseRoomTypeInfoView.updateOrientationView();
			// 设置楼层的值
			String floar = mHouseRoomTypeInfo.mSimpleHouseRoomType.floarId;
			String all_floar = mHouseRoomTypeInfo.mSimpleHouseRoomType.allFloarId;
			String bsAllFloar = mHouseRoomTypeInfo.mSimpleHouseRoomType.bsAllFloarId;
			if (floar != null) {
				mHouseRoomTypeInfoView.mFloar.setText(floar);
			}
			if (all_floar != null) {
				mHouseRoomTypeInfoView.mAllFloar.setText(all_floar);
			}
			if (bsAllFloar != null) {
				// Sets the picker label directly rather than through updateAllFloarView.
				mAllFloarText.setText(bsAllFloar);
			}
			// 设置住宅类型页面的值
			mHouseRoomTypeInfoView.updateHouseTypeView();
			// 设置住宅结构页面的值
			mHouseRoomTypeInfoView.updateBuildingTypeView();
		}
	}

	private void initShowView() {
		mFloarView = findViewById(R.id.floarView);
		mAllFloarView = findViewByID(R.id.allFloar);
		mAllFloarText = (TextView) findViewByID(R.id.allFloarText);
		// Tag 3 hides both floor EditTexts and shows a tappable label instead; its total is chosen
		// from the 1–3 picker.
		if (mHouseTypeTag == 3) {
			mFloarView.setVisibility(View.GONE);
			mAllFloarView.setVisibility(View.GONE);
			mAllFloarText.setVisibility(View.VISIBLE);
			mAllFloarText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHouseRoomBsAllFloarDialog.show();
				}
			});
		} else {
			mFloarView.setVisibility(View.VISIBLE);
			mAllFloarView.setVisibility(View.VISIBLE);
			mAllFloarText.setVisibility(View.GONE);
		}
		// 楼栋类型
		mBuildingTypeView = findViewById(R.id.houseRoomTypBuildingTypeLayout);
		// The sell flag shows the building-structure row and the rent flag hides it. Any other
		// value leaves the layout's own visibility.
		mHouseFlag = getIntent().getStringExtra(
				"extra_house_room_flag");
		if (mHouseFlag
				.equals("extra_house_room_sell_house")) {
			mBuildingTypeView.setVisibility(View.VISIBLE);
		} else if (mHouseFlag
				.equals("extra_house_type_publish_rent_house")) {
			mBuildingTypeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Plain holder of Id/Text pairs for each attribute. Building type defaults to id "1" and text
	 * 板楼, which equals picking position 0 in the structure dialog (0 + 1 = "1"), so finish's
	 * structure check passes even if that dialog is never opened.
	 */
	private class HouseRoomTypeInfo {
		private String mHouseTypeId;
		private String mHouseTypeText;
		private String mOrientationId;
		private String mOrientationText;
		private String mRoomId;
		private String mRoomText;
		private String mHallId;
		private String mHallText;
		private String mToiletId;
		private String mToiletText;
		private String mKitchenId;
		private String mKitchenText;
		private String mBalconyId;
		private String mBalconyText;
		private String mBuildingAreaId;
		private String mBuildingAreaText;
		private String mFloarId;
		private String mFloarText;
		private String mAllFloarId;
		private String mAllFloarText;
		private String mBsAllFloarId;
		private String mBsAllFloarText;
		private String mBuildingTypeId = "1";
		private String mBuildingTypeText = "板楼";
		private SimpleHouseRoomType mSimpleHouseRoomType;

	}

	/**
	 * 住宅类型对话框 1:住宅 2:住宅-公寓 3:住宅-别墅
	 */
	private class HouseRoomTypePerprotyTypeDialog {
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private Context mContext;
		/**
		 * Overwritten by the constructor; kept only as the initial value.
		 */
		private int mHouseTypeTag = 1;
		private final String[] mHouseDataArr = { "普通住宅", "两限房", "商住两用",
				"酒店式公寓", "经济适用房", "豪宅", "自住型商品房", "建筑综合体", "LOFT" };
		private final String[] mApartmentDataArr = { "公寓", "酒店式公寓" };
		private final String[] mVillaDataArr = { "独栋别墅", "联排别墅", "花园洋房",
				"四合院", };
		private String[] mDataArray;

		public HouseRoomTypePerprotyTypeDialog(Context context, int houseTypeTag) {
			this.mContext = context;
			this.mHouseTypeTag = houseTypeTag;
			initDialog();
		}

		private void initDialog() {
			// Tags 1, 2 and 3 map to the house, apartment and villa lists named in the class
			// comment.
			switch (mHouseTypeTag) {
			case 1:
				mDataArray = mHouseDataArr;
				break;
			case 2:
				mDataArray = mApartmentDataArr;
				break;
			case 3:
				mDataArray = mVillaDataArr;
				break;

			default:
				break;
			}
			// The wheel gets a List copy of the chosen array, so positions reported back index the
			// same array.
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
					addDataList(mDataArray), 2);
		}

		private void show() {
			// The listener and title are set again on every show, after the dialog is displayed.
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择住宅类型");
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewOk(int position, String text) {
				// For tags 1–3, appending "" turns the ConstantValues result into a non-null
				// string, so only other tags leave the previous id untouched.
				String houseTypeId = null;
				switch (mHouseTypeTag) {
				case 1:
					houseTypeId = ConstantValues
							.getHouseType1(mDataArray[position]) + "";
					break;
				case 2:
					houseTypeId = ConstantValues
							.getHouseType2(mDataArray[position]) + "";
					break;
				case 3:
					houseTypeId = ConstantValues
							.getHouseType3(mDataArray[position]) + "";
					break;

				default:
					break;
				}
				if (houseTypeId != null) {
					mHouseRoomTypeInfo.mHouseTypeId = houseTypeId;
				}
				// The text comes from the array at the reported position, not from the callback's
				// text argument.
				mHouseRoomTypeInfo.mHouseTypeText = mDataArray[position];
				mHouseRoomTypeInfoView.updateHouseTypeView();
			}

			@Override
			public void onWheelViewCancel() {

			}
		};

	}

	/**
	 * 朝向对话框
	 */
	private class HouseRoomTypeOrientationDialog {
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private Context mContext;
		private String[] mDataArray = { "东", "南", "西", "北", "南北通透" };

		public HouseRoomTypeOrientationDialog(Context context) {
			this.mContext = context;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
					addDataList(mDataArray), 2);
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择朝向");
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewOk(int position, String text) {
				// The id comes from ConstantValues.getTowardsId for the chosen label; the label
				// itself is kept as the text.
				mHouseRoomTypeInfo.mOrientationId = ConstantValues
						.getTowardsId(mDataArray[position]);
				mHouseRoomTypeInfo.mOrientationText = mDataArray[position];
				mHouseRoomTypeInfoView.updateOrientationView();
			}

			@Override
			public void onWheelViewCancel() {

			}
		};

	}

	/**
	 * 住宅结构对话框
	 */
	private class HouseRoomTypeBuildingTypeDialog {
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private Context mContext;
		private String[] mDataArray = { "板楼", "塔楼", "板塔结合", "平房" };

		public HouseRoomTypeBuildingTypeDialog(Context context) {
			this.mContext = context;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
					addDataList(mDataArray), 1,
					DimenUtil.dp2px(150.0F));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择住宅结构");
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewOk(int position, String text) {
				// The id is the 1-based position: choosing 塔楼 at position 1 stores "2".
				mHouseRoomTypeInfo.mBuildingTypeId = (position + 1) + "";
				mHouseRoomTypeInfo.mBuildingTypeText = mDataArray[position];
				mHouseRoomTypeInfoView.updateBuildingTypeView();
			}

			@Override
			public void onWheelViewCancel() {

			}
		};
	}

	/**
	 * 楼层数对话框
	 */
	private class HouseRoomBsAllFloarDialog {
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private Context mContext;
		private String[] mDataArray = { "1", "2", "3" };

		public HouseRoomBsAllFloarDialog(Context context) {
			this.mContext = context;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
					addDataList(mDataArray), 1,
					DimenUtil.dp2px(150.0F));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择楼层数");
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewOk(int position, String text) {
				// With entries "1", "2" and "3", id and text end up equal: position 2 gives id "3"
				// and text "3". finish validates the text against exactly these three values.
				mHouseRoomTypeInfo.mBsAllFloarId = (position + 1) + "";
				mHouseRoomTypeInfo.mBsAllFloarText = mDataArray[position];
				mHouseRoomTypeInfoView.updateAllFloarView();
			}

			@Override
			public void onWheelViewCancel() {

			}
		};
	}

	/**
	 * 户型对话框
	 */
	private class HouseRoomTypeRoomDialog {
		private View mCancelBtn;
		private View mOkBtn;
		private TextView mDialogTitleText;
		private FreeDialog mDialog;
		private WheelView mWheelView1;
		private WheelView mWheelView2;
		private WheelView mWheelView3;
		private WheelView mWheelView4;
		private WheelView mWheelView5;
		private String[] mDataArray = { "0", "1", "2", "3", "4", "5" };
		private Context mContext;

		public HouseRoomTypeRoomDialog(Context context) {
			this.mContext = context;
		}

		public void show() {
			// A fresh FreeDialog is built on each show, so the wheel fields are reassigned every
			// time. The combined dialog is created lazily here rather than in the constructor.
			mDialog = new FreeDialog(mContext, R.layout.dialog_room) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// initView must run before the SimpleWheelView calls, because those receive
					// the mWheelView fields it assigns.
					HouseRoomTypeRoomDialog.this.initView();
					new SimpleWheelView(HouseRoomTypeRoomDialog.this.mContext,
							addDataList(HouseRoomTypeRoomDialog.this.mDataArray),
							HouseRoomTypeRoomDialog.this.mWheelView1);
					new SimpleWheelView(HouseRoomTypeRoomDialog.this.mContext,
							addDataList(HouseRoomTypeRoomDialog.this.mDataArray),
							HouseRoomTypeRoomDialog.this.mWheelView2);
					new SimpleWheelView(HouseRoomTypeRoomDialog.this.mContext,
							addDataList(HouseRoomTypeRoomDialog.this.mDataArray),
							HouseRoomTypeRoomDialog.this.mWheelView3);
					new SimpleWheelView(HouseRoomTypeRoomDialog.this.mContext,
							addDataList(HouseRoomTypeRoomDialog.this.mDataArray),
							HouseRoomTypeRoomDialog.this.mWheelView4);
					new SimpleWheelView(HouseRoomTypeRoomDialog.this.mContext,
							addDataList(HouseRoomTypeRoomDialog.this.mDataArray),
							HouseRoomTypeRoomDialog.this.mWheelView5);
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();

		}

		public void initView() {
			mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
			mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
			mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
			mWheelView4 = (WheelView) mDialog.findViewByID(R.id.wheelView4);
			mWheelView5 = (WheelView) mDialog.findViewByID(R.id.wheelView5);
			mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("选择户型");
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// The id is the wheel index. Because the entries are "0" to "5", index and
					// displayed count agree: index 3 gives id "3" and text "3".
					mHouseRoomTypeInfo.mRoomId = mWheelView1
							.getCurrentItem()
							+ "";
					mHouseRoomTypeInfo.mRoomText = mDataArray[mWheelView1
							.getCurrentItem()];
					mHouseRoomTypeInfo.mHallId = mWheelView2
							.getCurrentItem()
							+ "";
					mHouseRoomTypeInfo.mHallText = mDataArray[mWheelView2
							.getCurrentItem()];
					mHouseRoomTypeInfo.mToiletId = mWheelView3
							.getCurrentItem()
							+ "";
					mHouseRoomTypeInfo.mToiletText = mDataArray[mWheelView3
							.getCurrentItem()];
					mHouseRoomTypeInfo.mKitchenId = mWheelView4
							.getCurrentItem()
							+ "";
					mHouseRoomTypeInfo.mKitchenText = mDataArray[mWheelView4
							.getCurrentItem()];
					mHouseRoomTypeInfo.mBalconyId = mWheelView5.getCurrentItem()
							+ "";
					mHouseRoomTypeInfo.mBalconyText = mDataArray[mWheelView5
							.getCurrentItem()];
					// Refreshes the five labels from the ids; finish later reads the counts back
					// from those labels.
					mHouseRoomTypeInfoView.updateRoomView();
				}
			});
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}

	}

	/**
	 * 楼层户型信息
	 */
	private class HouseRoomTypeInfoView {
		private TextView mRoom;
		private TextView mHall;
		private TextView mToilet;
		private TextView mKitchen;
		private TextView mBalcony;
		private TextView mOrientation;
		private TextView mHouseType;
		private TextView mBuildingType;
		private EditText mBuildingArea;
		private EditText mFloar;
		private EditText mAllFloar;
		private HouseRoomTypeInfo mHouseInfo;

		/**
		 * Widgets are resolved through the outer activity's findViewByID, so this must be
		 * constructed after setContentView.
		 */
		public HouseRoomTypeInfoView(SupportActivity activity) {
			mRoom = (TextView) findViewByID(R.id.room);
			mRoom.setOnClickListener(mOnClickListener);
			mHall = (TextView) findViewByID(R.id.hall);
			mHall.setOnClickListener(mOnClickListener);
			mToilet = (TextView) findViewByID(R.id.toilet);
			mToilet.setOnClickListener(mOnClickListener);
			mKitchen = (TextView) findViewByID(R.id.kitchen);
			mKitchen.setOnClickListener(mOnClickListener);
			mBalcony = (TextView) findViewByID(R.id.balcony);
			mBalcony.setOnClickListener(mOnClickListener);
			mBuildingArea = (EditText) findViewByID(R.id.buildingArea);
			mFloar = (EditText) findViewByID(R.id.floar);
			mAllFloar = (EditText) findViewByID(R.id.allFloar);
			mOrientation = (TextView) findViewByID(R.id.orientation);
			mHouseType = (TextView) findViewByID(R.id.houseType);
			mBuildingType = (TextView) findViewByID(R.id.buildingType);
		}

		/**
		 * Tapping any of the five count labels opens the same combined room dialog, which sets all
		 * five at once.
		 */
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.room:
				case R.id.hall:
				case R.id.toilet:
				case R.id.kitchen:
				case R.id.balcony:
					mHouseRoomTypeRoomDialog.show();
					break;
				}
			}
		};

		/**
		 * 点击确定
		 */
		public void finish() {
			String room = mRoom.getText().toString().trim(); // 室
			String hall = mHall.getText().toString().trim(); // 厅
			String toilet = mToilet.getText().toString().trim(); // 卫
			String kitchen = mKitchen.getText().toString().trim(); // 厨
			String balcony = mBalcony.getText().toString().trim(); // 阳台
			// Counts are read from the labels, so they are empty until the room dialog or an edit
			// object has set them.
			if (EmptyUtil.isEmpty(room) || EmptyUtil.isEmpty(hall)
					|| EmptyUtil.isEmpty(toilet) || EmptyUtil.isEmpty(kitchen)
					|| EmptyUtil.isEmpty(balcony)) {
				showToast("户型不能为空");
			} else {
				String building_area = mBuildingArea.getText().toString()
						.trim();//建筑面积
				// The length check runs first: "12345" is rejected. "0" then fails the
				// greater-than-zero test, and "90" passes.
				if (building_area.length() > 4) {
					showToast("出租面积填写有误");
				} else if (EmptyUtil.isEmpty(building_area)
						|| (Integer.valueOf(building_area) <= 0)) {
					showToast("出租面积填写有误");
				} else if (EmptyUtil
						.isEmpty(mHouseRoomTypeInfo.mOrientationText)) {// 如果未选择朝向
					showToast("请选择朝向");
				} else {
					String floar = mFloar.getText().toString().trim();
					String all_floar = mAllFloar.getText().toString().trim();
					// For tag 3 only the picker text is checked and must be "1", "2" or "3". The
					// hidden floor EditTexts are not validated, but their text is still stored
					// below.
					if (mHouseTypeTag == 3) {
						if (EmptyUtil
								.isEmpty(mHouseRoomTypeInfo.mBsAllFloarText)) {
							showToast("总楼层不能为空");
							return;
						} else if (!("1".equals(mHouseRoomTypeInfo.mBsAllFloarText) || "2"
								.equals(mHouseRoomTypeInfo.mBsAllFloarText) || "3"
								.equals(mHouseRoomTypeInfo.mBsAllFloarText))) {
							showToast("总楼层只能为1,2,3层");
							return;
						}
					} else {
						// Checks run in this order: either field empty, floor above total, zero
						// floor or non-positive total, then more than two characters. For example,
						// floor "12" with total "10" fails the second check, and total "100" fails
						// the last.
						if (EmptyUtil.isEmpty(floar)
								|| EmptyUtil.isEmpty(all_floar)) {
							showToast("楼层不能为空");
							return;
						} else if (Integer.parseInt(floar) > Integer
								.parseInt(all_floar)) {
							showToast("楼层数不能大于总楼层数");
							return;
						} else if ((Integer.parseInt(floar) == 0)
								|| (Integer.parseInt(all_floar) <= 0)) {
							showToast("楼层数填写有误");
							return;
						} else if (floar.length() > 2 || all_floar.length() > 2) {
							showToast("楼层数输入有误");
							return;
						}
					}
					// Only sale listings require property type and structure. Structure starts
					// with a default, so in practice the type is the one that must have been
					// picked.
					if (mHouseFlag
							.equals("extra_house_room_sell_house")) {
						// 住宅类型判空
						if (EmptyUtil
								.isEmpty(mHouseRoomTypeInfo.mHouseTypeText)) {// 如果未选择住宅类型
							showToast("请选择住宅类型");
							return;
						}
						// 住宅结构判空
						if (EmptyUtil
								.isEmpty(mHouseRoomTypeInfo.mBuildingTypeText)) {// 如果未选择住宅结构
							showToast("请选择住宅结构");
							return;
						}
					}
					/*
					 * 设置数据（HouseRoomTypeInfo）
					 */
					mHouseRoomTypeInfo.mRoomId = room;
					mHouseRoomTypeInfo.mRoomText = room + "室";
					mHouseRoomTypeInfo.mHallId = hall;
					mHouseRoomTypeInfo.mHallText = hall + "厅";
					mHouseRoomTypeInfo.mToiletId = toilet;
					mHouseRoomTypeInfo.mToiletText = toilet + "卫";
					mHouseRoomTypeInfo.mKitchenId = kitchen;
					mHouseRoomTypeInfo.mKitchenText = kitchen + "厨";
					mHouseRoomTypeInfo.mBalconyId = balcony;
					mHouseRoomTypeInfo.mBalconyText = balcony + "阳台";
					mHouseRoomTypeInfo.mBuildingAreaId = building_area;// 建筑面积
					mHouseRoomTypeInfo.mBuildingAreaText = building_area
							+ "平米";
					mHouseRoomTypeInfo.mFloarId = floar;
					mHouseRoomTypeInfo.mFloarText = floar + "层";
					mHouseRoomTypeInfo.mAllFloarId = all_floar;
					mHouseRoomTypeInfo.mAllFloarText = all_floar + "层";
					/*
					 * 设置数据（SimpleHouseRoomType）
					 */
					SimpleHouseRoomType object = new SimpleHouseRoomType();
					object.roomId = mHouseRoomTypeInfo.mRoomId;
					object.roomText = mHouseRoomTypeInfo.mRoomText;
					object.hallId = mHouseRoomTypeInfo.mHallId;
					object.hallText = mHouseRoomTypeInfo.mHallText;
					object.toiletId = mHouseRoomTypeInfo.mToiletId;
					object.toiletText = mHouseRoomTypeInfo.mToiletText;
					object.kitchenId = mHouseRoomTypeInfo.mKitchenId;
					object.kitchenText = mHouseRoomTypeInfo.mKitchenText;
					object.balconyId = mHouseRoomTypeInfo.mBalconyId;
					object.balconyText = mHouseRoomTypeInfo.mBalconyText;
					object.buildingAreaId = mHouseRoomTypeInfo.mBuildingAreaId;
					object.buildingAreaText = mHouseRoomTypeInfo.mBuildingAreaText;
					object.orientationId = mHouseRoomTypeInfo.mOrientationId;
					object.orientationText = mHouseRoomTypeInfo.mOrientationText;
					object.floarId = mHouseRoomTypeInfo.mFloarId;
					object.floarText = mHouseRoomTypeInfo.mFloarText;
					object.allFloarId = mHouseRoomTypeInfo.mAllFloarId;
					object.allFloarText = mHouseRoomTypeInfo.mAllFloarText;
					object.bsAllFloarId = mHouseRoomTypeInfo.mBsAllFloarId;
					object.bsAllFloarText = mHouseRoomTypeInfo.mBsAllFloarText;
					object.houseTypeId = mHouseRoomTypeInfo.mHouseTypeId;
					object.houseTypeText = mHouseRoomTypeInfo.mHouseTypeText;
					object.buildingTypeId = mHouseRoomTypeInfo.mBuildingTypeId;
					object.buildingTypeText = mHouseRoomTypeInfo.mBuildingTypeText;
					mHouseRoomTypeInfo.mSimpleHouseRoomType = object;
					/*
					 * 返回结果并关闭页面
					 */
					if (mHouseRoomTypeInfo.mSimpleHouseRoomType != null) {
						// The result object travels through temporary memory keyed by
						// "room_type_info" together with this Intent, rather than as an Intent
						// extra.
						Intent intent = new Intent();
						mData.getTmpMemoryData().putIntentObject(
								intent,
								"room_type_info",
								mHouseRoomTypeInfo.mSimpleHouseRoomType);
						setResult(Activity.RESULT_OK, intent);
						// Qualified with the activity because an unqualified finish() here would
						// call HouseRoomTypeInfoView.finish itself.
						HouseRoomTypeActivity.this.finish();
					}
				}
			}

		}

		/**
		 * Points mHouseInfo at the shared info. Each update method calls this first, because
		 * mHouseInfo is otherwise never assigned.
		 */
		private void updateView() {
			mHouseInfo = mHouseRoomTypeInfo;
		}

		private void updateHouseTypeView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mHouseTypeText)) {
				mHouseType.setText(mHouseInfo.mHouseTypeText);
			}
		}

		private void updateOrientationView() {
			updateView();
			// The guard checks the orientation id, but the label shows the orientation text.
			if (!EmptyUtil.isEmpty(mHouseInfo.mOrientationId)) {
				mOrientation.setText(mHouseInfo.mOrientationText);
			}
		}

		private void updateBuildingTypeView() {
			updateView();
			// Since the id defaults to "1", the label is set on every call unless putVaules
			// replaced the id with an empty one.
			if (!EmptyUtil.isEmpty(mHouseInfo.mBuildingTypeId)) {
				mBuildingType.setText(mHouseInfo.mBuildingTypeText);
			}
		}

		private void updateAllFloarView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mBsAllFloarText)) {
				// Writes the outer activity's picker label, not a field of this view.
				mAllFloarText.setText(mHouseInfo.mBsAllFloarText);
			}
		}

		private void updateRoomView() {
			updateView();
			// The room id gates all five labels; when it is set, hall, toilet, kitchen and balcony
			// are written from their ids too.
			if (!EmptyUtil.isEmpty(mHouseInfo.mRoomId)) {
				mRoom.setText(mHouseInfo.mRoomId);
				mHall.setText(mHouseInfo.mHallId);
				mToilet.setText(mHouseInfo.mToiletId);
				mKitchen.setText(mHouseInfo.mKitchenId);
				mBalcony.setText(mHouseInfo.mBalconyId);
			}
		}

		/**
		 * Uses the activity's context and silently ignores a null message.
		 */
		public void showToast(String message) {
			if (message != null) {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Copies all 24 Id/Text fields from the object into the shared info, replacing the
		 * building-type default with whatever the object holds.
		 */
		public void putVaules(SimpleHouseRoomType object) {
			mHouseRoomTypeInfo.mRoomId = object.roomId;
			mHouseRoomTypeInfo.mRoomText = object.roomText;
			mHouseRoomTypeInfo.mHallId = object.hallId;
			mHouseRoomTypeInfo.mHallText = object.hallText;
			mHouseRoomTypeInfo.mToiletId = object.toiletId;
			mHouseRoomTypeInfo.mToiletText = object.toiletText;
			mHouseRoomTypeInfo.mKitchenId = object.kitchenId;
			mHouseRoomTypeInfo.mKitchenText = object.kitchenText;
			mHouseRoomTypeInfo.mBalconyId = object.balconyId;
			mHouseRoomTypeInfo.mBalconyText = object.balconyText;
			mHouseRoomTypeInfo.mBuildingAreaId = object.buildingAreaId;
			mHouseRoomTypeInfo.mBuildingAreaText = object.buildingAreaText;
			mHouseRoomTypeInfo.mOrientationId = object.orientationId;
			mHouseRoomTypeInfo.mOrientationText = object.orientationText;
			mHouseRoomTypeInfo.mFloarId = object.floarId;
			mHouseRoomTypeInfo.mFloarText = object.floarText;
			mHouseRoomTypeInfo.mAllFloarId = object.allFloarId;
			mHouseRoomTypeInfo.mAllFloarText = object.allFloarText;
			mHouseRoomTypeInfo.mBsAllFloarId = object.bsAllFloarId;
			mHouseRoomTypeInfo.mBsAllFloarText = object.bsAllFloarText;
			mHouseRoomTypeInfo.mHouseTypeId = object.houseTypeId;
			mHouseRoomTypeInfo.mHouseTypeText = object.houseTypeText;
			mHouseRoomTypeInfo.mBuildingTypeId = object.buildingTypeId;
			mHouseRoomTypeInfo.mBuildingTypeText = object.buildingTypeText;
		}
	}

	/**
	 * Copies the array into a new ArrayList in order; every wheel in this activity gets its
	 * entries this way.
	 */
	public List<String> addDataList(String[] arr) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		return list;
	}
}
