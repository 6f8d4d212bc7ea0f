/*
 * Lets a logged-in user publish a shared-rental request without a house: a form of text fields, a
 * district picked in SearchRent, two pick-list dialogs and up to five photos. Photos come from the
 * camera or gallery. Each confirmed photo is uploaded at once by PictureUploadApiCallback, and its
 * returned URL is stored by slot in m_upload_imgs. The Publish button runs getData() to validate
 * and fill pInfo, then LaunchNoHouseLoader sends the form together with the same mGuid used for
 * the photo uploads. The three loader classes share one pattern: a non-cancelable progress dialog
 * starts the request from its onCreate, shows a retry button on network errors, and is torn down
 * by notifyLoadEnd.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.FightPictureUploadApi;
import com.quavozo.app.api.impl.LaunchNoHouseApi;
import com.quavozo.app.api.impl.RentHouseKindApi;
import com.quavozo.app.api.impl.RentHouseList;
import com.quavozo.app.api.impl.entity.PersonalInformation;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.RentKindNext;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.Mydialog;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 发起无房合租界面
 */
public class LaunchNoHomeRent extends SupportActivity {
	/**
	 * Created in init() while rent is still empty; it reads the activity's rent field on every
	 * call, so OnRentLoader only has to replace rent and re-attach the adapter.
	 */
	private RentKindAdapter rentKindAdapter;
	private SupportBar mSupportBar;
	private TextView mSupportBarInfo;// 提交
	private EditText mWhereHouse;// 你想在哪租房
	private EditText mTellNeed;
	private ImageView mUploadImg1;
	private ImageView mUploadImg2;
	private ImageView mUploadImg3;
	private ImageView mUploadImg4;
	private ImageView mUploadImg5;
	private LinearLayout mRentDistrict;// 租房地区
	private EditText mRentMoney;// 租金预算
	private EditText mRentNum;// 入住人数
	private LinearLayout mRentKind;// 合租类型
	private LinearLayout mRentHouseKind;// 合租户型
	private ValueRadioGroup mSexAsk;// 不限 男生 女生
	private Mydialog rentKindDialog;
	private Mydialog rentHouseDialog;
	/**
	 * Shared app data: it gives the logged-in user, the selected city and the temp directory used
	 * for camera files.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private TextView mArea;// 地段
	private ListView rentKindList;
	private List<RentKindNext> rent;
	private TextView mTogethorRent;// 合租类型
	private TextView mTogethorHouse;// 合租户型
	/**
	 * The one publish record for this screen; RentKindAdapter writes rentLeixingId into it and
	 * getData() fills the remaining fields, and the submit loader reads it back from the activity.
	 */
	private PersonalInformation pInfo;// 发布的类型
	private User mUser;
	private int userType;// 无房发布
	/**
	 * Together with the three fields below, these are filled only from SearchRent's result in
	 * onActivityResult and stay null until a district has been picked.
	 */
	private String shuzhiline;
	private String shuzhilineid;
	/**
	 * Stays 0 until SearchRent returns; after that it holds the ADDRESSTYPE extra, or 1 when the
	 * extra is absent.
	 */
	private int addressType;// 供求地段类型
	private String shuzhizhanid;
	private String shuzhizhan;
	/**
	 * Reused list that getList() clears and refills before each submit.
	 */
	private List<RentHouseList> houseList;
	/**
	 * Set to 1..5 by the five image clicks before submit(); startAddPicture uses it to pick the
	 * target ImageView, and the upload callback uses it to pick the list index and the next slot
	 * to reveal.
	 */
	private int mUp_type = 1; // 图片上传选项
	/**
	 * Index n-1 holds slot n's URL when slots are filled in order; getData() requires at least one
	 * entry, and its size is sent as the picture count.
	 */
	private List<String> m_upload_imgs = new ArrayList<String>(); // 已上传的图片
	/**
	 * Class id passed to OnRentLoader and sent unchanged to RentHouseKindApi.
	 */
	private String cId = "2";
	/**
	 * Temp file the camera writes into; it is kept across recreation by onSaveInstanceState so the
	 * camera result can still find it.
	 */
	private File mFileToTakePicture;// 用于从相机中获取图片
	private static final int REQUEST_CODE_SELECT = 3; // 选择地段
	private static final int REQUEST_CODE_GALLERY = 4; // 从相册选择
	private static final int REQUEST_CODE_TAKE_PICTURE = 6; // 从相机拍照
	/**
	 * Random per-screen id sent with every photo upload and with the final submit, so that the
	 * server can link the pictures to the listing.
	 */
	private String mGuid;
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.launch_nohome_rent);
		// Must run first: every view field used below is only assigned inside init().
		init();
		mGuid = UUID.randomUUID().toString();
		houseList = new ArrayList<RentHouseList>();
		// Restores the camera target path that onSaveInstanceState stored, in case the activity
		// was recreated while the camera app was in front.
		if (savedInstanceState != null && savedInstanceState.getString("fileToTakePicture") != null) {
			mFileToTakePicture = new File(savedInstanceState.getString("fileToTakePicture"));
		}
		mUser = mData.getUserData().getLoginUser(false);
		pInfo = new PersonalInformation();
		mSupportBarInfo.setText("发布");
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("发起无房合租");
		// 提交保存数据
		mSupportBarInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getData() shows a toast and returns null on the first failed check; the loader
				// is only built when it hands back the filled pInfo, and getList() then copies
				// from that filled record.
				if (!EmptyUtil.isEmpty(getData())) {
					new LaunchNoHouseLoader(LaunchNoHomeRent.this, pInfo, userType, getList(), addressType, shuzhiline,
							shuzhizhan, shuzhilineid, shuzhizhanid).execute();
				}
			}
		});
		// 租房地段
		mRentDistrict.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked district comes back through onActivityResult under
				// REQUEST_CODE_SELECT.
				Intent intent = new Intent(LaunchNoHomeRent.this, SearchRent.class);
				startActivityForResult(intent, REQUEST_CODE_SELECT);
			}
		});
		// 合租户型
		mRentHouseKind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rentHouseKind();
			}
		});
		// 合租类型
		mRentKind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: rentKind() assigns rentKindList, which OnRentLoader.onShowEnd
				// later fills with the fetched types. A new loader runs on each click, so the list
				// is fetched again every time.
				rentKind(); // 合租类型
				new OnRentLoader(LaunchNoHomeRent.this, cId).execute(); // 获取合租类型数据
			}
		});
		// 上传图片
		mUploadImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers which of the five slots was tapped before the picture source is
				// chosen; each of the four handlers below does the same for its own slot.
				mUp_type = 1;
				submit();
			}
		});
		mUploadImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUp_type = 2;
				submit();
			}
		});
		mUploadImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUp_type = 3;
				submit();
			}
		});
		mUploadImg4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUp_type = 4;
				submit();
			}
		});
		mUploadImg5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUp_type = 5;
				submit();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the camera file path is saved; the other form state is not put into the bundle
		// here.
		if (mFileToTakePicture != null) {
			outState.putString("fileToTakePicture", mFileToTakePicture.getPath());
		}
	}

	// RentHouseList对象
	public List<RentHouseList> getList() {
		// Each call refills houseList with one entry built from pInfo, so it must run after
		// getData() has filled pInfo.
		RentHouseList list = new RentHouseList();
		// All values are copied from pInfo as strings already validated by getData().
		list.setPeoples(pInfo.peopleNumber);
		list.setRentMoney(pInfo.renter);
		list.setSex(pInfo.sexAsk);
		list.setUserId(mUser.userId);
		list.setUnionRentInfoId(3);
		houseList.clear();
		houseList.add(list);
		return houseList;
	}

	public void init() {
		// Sent later as the union user type by LaunchNoHouseLoader.
		userType = 2;
		mSupportBarInfo = (TextView) findViewByID(R.id.supportBarInfo);// 提交
		rentKindAdapter = new RentKindAdapter(getContext());
		rent = new ArrayList<RentKindNext>();
		mWhereHouse = (EditText) findViewByID(R.id.whereHouse);
		mTellNeed = (EditText) findViewByID(R.id.tellNeed);
		mUploadImg1 = (ImageView) findViewByID(R.id.uploadImg1);// 上传图片
		mUploadImg2 = (ImageView) findViewByID(R.id.uploadImg2);// 上传图片
		mUploadImg3 = (ImageView) findViewByID(R.id.uploadImg3);// 上传图片
		mUploadImg4 = (ImageView) findViewByID(R.id.uploadImg4);// 上传图片
		mUploadImg5 = (ImageView) findViewByID(R.id.uploadImg5);// 上传图片
		mRentDistrict = (LinearLayout) findViewByID(R.id.rentDistrict);
		mRentMoney = (EditText) findViewByID(R.id.rentMoney);
		mRentNum = (EditText) findViewByID(R.id.rentNum);// 入住人数
		mRentKind = (LinearLayout) findViewByID(R.id.rentKind);// 合租类型
		mRentHouseKind = (LinearLayout) findViewByID(R.id.rentHouseKind);// 合租户型
		mArea = (TextView) findViewByID(R.id.area);// 租房地段
		mTogethorRent = (TextView) findViewByID(R.id.togethorRent);// 合租类型
		mTogethorHouse = (TextView) findViewByID(R.id.togethorHouse);// 合租户型
		mSexAsk = (ValueRadioGroup) findViewByID(R.id.sexAsk);// 性别要求
		// Preselects the sex requirement, so getData() always reads a value from this group.
		mSexAsk.setValue(1);// 默认性别要求
	}

	public void rentHouseKind() {
		String xingTitle = "选择您的合租户型";
		// Builds a new dialog on each tap and keeps it in rentHouseDialog so the item click can
		// dismiss it.
		rentHouseDialog = new Mydialog(this, R.layout.select_age, xingTitle);
		rentHouseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = rentHouseDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 300;
		lp.height = 300;
		lp.alpha = 1.0f;
		rentHouseDialog.show();
		ListView rentHouseList = (ListView) rentHouseDialog.findViewById(R.id.list);
		// The instance is not stored; it stays alive because it has made itself the list's adapter
		// owner and click listener.
		new RentHouse(rentHouseList);
	}

	/**
	 * Binds the fixed five-item house-type list to the dialog's ListView and handles its clicks.
	 */
	class RentHouse implements AdapterView.OnItemClickListener {
		String[] renthouse = { "一居", "两居", "三居", "四居", "四居以上" };
		private RentHouseAdapter rentHouseadapter;
		private ListView list;

		public RentHouse(ListView list) {
			this.list = list;
			rentHouseadapter = new RentHouseAdapter(getContext());
			list.setAdapter(rentHouseadapter);
			list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the label text is kept, in mTogethorHouse; getData() later copies it into
			// pInfo.rentHuxing, and no id is recorded for this choice.
			mTogethorHouse.setText(rentHouseadapter.getItem(position).toString());
			rentHouseDialog.dismiss();
		}

		class RentHouseAdapter extends BaseAdapter {
			private Holder holder;
			private LayoutInflater mInflater;

			RentHouseAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return renthouse.length;
			}

			@Override
			public Object getItem(int position) {
				return renthouse[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// View-holder reuse: a new row is inflated only when the ListView has no recycled
				// view to offer, otherwise the cached TextView is taken from the tag.
				if (convertView == null) {
					holder = new Holder();
					convertView = mInflater.inflate(R.layout.age_item, null);
					holder.text = (TextView) convertView.findViewById(R.id.ageId);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.text.setText(renthouse[position]);
				return convertView;
			}

			class Holder {
				TextView text;

			}

		}
	}

	// 合租类型
	public void rentKind() {
		String xingTitle = "选择您的合租类型";
		// Unlike the house-type dialog, this one gets its items from the server, so only the click
		// listener is attached here and the adapter is set once OnRentLoader succeeds.
		rentKindDialog = new Mydialog(this, R.layout.select_age, xingTitle);
		rentKindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = rentKindDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 300;
		lp.height = 300;
		lp.alpha = 1.0f;
		rentKindDialog.show();
		rentKindList = (ListView) rentKindDialog.findViewById(R.id.list);
		rentKindList.setOnItemClickListener(rentKindAdapter);

	}

	/**
	 * Serves as both the adapter and the click handler for the server-fetched rental types held in
	 * the activity's rent list.
	 */
	class RentKindAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Holder holder;
		private LayoutInflater mInflater;

		RentKindAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rent.size();
		}

		@Override
		public Object getItem(int position) {
			return rent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.age_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.ageId);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.text.setText(rent.get(position).labelName);
			return convertView;
		}

		class Holder {
			TextView text;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// This is the only place rentLeixingId is set; getData() copies only the label, so the
			// id comes from this tap alone.
			mTogethorRent.setText(rent.get(position).labelName);
			pInfo.rentLeixingId = rent.get(position).labelId;
			rentKindDialog.dismiss();
		}
	}

	/**
	 * 判断数据是否填写完整 PersonalInformation:一个用来存放发布的类
	 */

	public PersonalInformation getData() {
		// Local variable shadowing the field: it stays null unless every check below passes, so
		// the first failing check decides the single toast the user sees.
		PersonalInformation pInfo = null;
		if (EmptyUtil.isEmpty(mWhereHouse.getText().toString())) {
			toastUtil("请输入你想在哪租房子");

		} else if (EmptyUtil.isEmpty(mTellNeed.getText().toString())) {
			toastUtil("请输入你的租房需求");
		} else if (EmptyUtil.isEmpty(mArea.getText().toString())) {
			toastUtil("请输入租房地区");
		} else if (EmptyUtil.isEmpty(mRentMoney.getText().toString())) {
			toastUtil("请输入租金预算");
		} else {
			// A value that cannot be parsed leaves money at 0 and so fails the range check; for
			// example "abc" or "100000" both give the 1~99999 message, while "2500" passes.
			long money = 0;
			try{
				money = Long.parseLong(mRentMoney.getText().toString());
			}catch(Exception e){}
			if (money <= 0 || money >99999) {
				toastUtil("请输入正确的租金预算，范围1~99999之间");
			} else if (EmptyUtil.isEmpty(mRentNum.getText().toString())) {
				toastUtil("请输入入住人数");
			} else {
				// Same scheme as the budget: "0", "10" or non-numeric text fail, while "1" to "9"
				// pass.
				long pnum = 0;
				try{
					pnum = Long.parseLong(mRentNum.getText().toString());
				}catch(Exception e){}
				if (pnum > 9 || pnum <= 0) {
					toastUtil("请输入正确的入住人数，范围1~9之间");
				} else if (EmptyUtil.isEmpty(mTogethorRent.getText().toString())) {
					toastUtil("请输入合租类型");
				} else if (EmptyUtil.isEmpty(mTogethorHouse.getText().toString())) {
					toastUtil("请输入合租户型");
				} else if (mWhereHouse.getText().toString().length() > 50) {
					toastUtil("你输入的超出了字数的限制");
				} else if (mTellNeed.getText().toString().length() > 150) {
					toastUtil("你输入的超出了字数的限制");
				} else if (m_upload_imgs.size() == 0) {
					toastUtil("至少上传一张照片");
				} else {
					// On success the field record itself is filled and returned, keeping the
					// rentLeixingId set by the type dialog.
					pInfo = this.pInfo;
					pInfo.whereHouse = mWhereHouse.getText().toString();
					pInfo.tellHouse = mTellNeed.getText().toString();
					pInfo.rentDitrict = mArea.getText().toString();
					pInfo.renter = mRentMoney.getText().toString();
					pInfo.peopleNumber = mRentNum.getText().toString();
					pInfo.rentLeixing = mTogethorRent.getText().toString();
					pInfo.rentHuxing = mTogethorHouse.getText().toString();
					pInfo.sexAsk = mSexAsk.getValue();
				}
			}
		}
		return pInfo;
	}

	/**
	 * 创建临时图片文件并弹出图片来源选择框
	 */
	private void submit() {
		// The temp file is created on the background handler, and the source dialog is then posted
		// back to the UI handler because it must be shown on the main thread.
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {
				try {
					mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If creating the file throws, the field keeps whatever value it had before, and
				// the dialog only appears when that value is non-null.
				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							final UploadImageDialog dialog = new UploadImageDialog("上传图片");
							dialog.show();
						}
					});
				}
			}
		});
	}
	/**
	 * 选择相冊
	 */
	private void selectAlbum() {
		// 4:选择相册
		Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
		// The result comes back under REQUEST_CODE_GALLERY as a content Uri, which
		// onActivityResult resolves to a file path.
		intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
	}
	/**
	 * 选择拍照
	 */
	private void selectPhotograph() {
		// 6:打开相机
		Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image into the temp file, so
		// onActivityResult reads that file path rather than the returned Intent.
		intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
		startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
	}
	/**
	 * 弹出提示
	 */
	private void toastUtil(String params) {
		Toast.makeText(getContext(), params, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Wheel dialog offering camera or gallery as the picture source.
	 */
	public class UploadImageDialog {
		String[] mDataArray = new String[] { "拍照上传", "相册选择" };
		String mTitle;
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private final Context mContext = getContext();

		public UploadImageDialog(String text) {
			mTitle = text;
			// The options come from mDataArray; the listener below matches the chosen text against
			// these same literals, so a change to one must be made in both.
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			// The listener is attached after show(); nothing is done on cancel.
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
			@Override
			public void onWheelViewOk(int currentItem, String content) {
				if ("拍照上传".equals(content))
					selectPhotograph();
				if ("相册选择".equals(content))
					selectAlbum();
			}

			@Override
			public void onWheelViewCancel() {
			}
		};

		public List<String> addDataList(String[] arr) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			return list;
		}
	}
	/**
	 * Every picked or captured image goes through a confirmation dialog before upload.
	 */
	private void tryAddPicture(String filePath) {
		PictureDialogUri dialog = new PictureDialogUri("图片上传", "是否上传本图片", filePath);
		dialog.show();
	}

	private void startAddPicture(String imageFile) {
		// Runs after the user confirms. It packs guid, picture type, path and the target ImageView
		// of the current slot into an UploadPic.
		Logx.d("开始上传图片 file uri:" + imageFile);
		Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
		UploadPic pic = new UploadPic();
		pic.guid = mGuid;
		pic.picType = "PZUSEROTHER";
		pic.picPath = imageFile;

		// mUp_type is only ever set to 1..5 by the slot clicks, so one of these branches always
		// picks the icon.
		if (mUp_type == 1)
			pic.icon = mUploadImg1;
		else if (mUp_type == 2)
			pic.icon = mUploadImg2;
		else if (mUp_type == 3)
			pic.icon = mUploadImg3;
		else if (mUp_type == 4)
			pic.icon = mUploadImg4;
		else if (mUp_type == 5)
			pic.icon = mUploadImg5;

		// deletePic() is the entry that starts the upload dialog and request.
		new PictureUploadApiCallback(this, pic).deletePic();
	}
	/**
	 * Runs the final publish request behind a modal progress dialog. mIsLoading guards against
	 * starting twice, and mIsLoadSuccess makes a finished instance a no-op.
	 */
	private static class LaunchNoHouseLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

		private boolean mIsLoading, mIsLoadSuccess;
		/**
		 * Weak references so that a pending request does not keep the activity alive.
		 */
		private WeakReference<LaunchNoHomeRent> mActivityRef;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private PersonalInformation mInfo;
		private int uType;
		private List<RentHouseList> RList;
		private int mType;
		private String shuLine;
		private String shuZhan;
		private String shuLineId;
		private String shuZhanId;

		public LaunchNoHouseLoader(LaunchNoHomeRent supportActivity, PersonalInformation info, int usertype,
				List<RentHouseList> houseList, int type, String shuLine, String shuZhan, String shuLineId,
				String shuZhanId) {
			// The same flag value is used by all three callbacks in this screen.
			setFlagShow(7);

			mActivityRef = new WeakReference<LaunchNoHomeRent>(supportActivity);
			mInfo = info;
			uType = usertype;
			RList = houseList;
			mType = type;
			this.shuLine = shuLine;
			this.shuLineId = shuLineId;
			this.shuZhan = shuZhan;
			this.shuZhanId = shuZhanId;
		}

		private LaunchNoHomeRent getLaunchNoHomeRent() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		public void execute() {
			synchronized (this) {
				// Calling execute() while a request is running is treated as a programming error;
				// after a success a second call just returns.
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				// notifyLoadEnd must follow one execute(); the fields are cleared under the lock
				// and the dialog is dismissed outside it.
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void load() {
			// The request starts from the dialog's onCreate, so the retry and text views exist
			// before any callback tries to update them.
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// cancel() fires the OnCancelListener set below, which ends the load
							// as failed; back-press and outside taps are disabled, so this button
							// is the only way out.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});
					startAssestApi();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			// The retry button is hidden at each start and shown again only on a network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			LaunchNoHomeRent activity = getLaunchNoHomeRent();
			if (activity != null) {
				LaunchNoHouseApi api = new LaunchNoHouseApi(this);
				// Values are read straight from the activity at send time; the picture count is
				// sent as a string, for example "3" after three uploads.
				api.setPersonInfo(activity.pInfo);
				api.setAddressId1(shuLineId);
				api.setAddressId2(shuZhanId);
				api.setAddressName1(shuLine);
				api.setAddressName2(shuZhan);
				api.setAddressType(mType);
				api.setList(RList);
				api.setUnionUserType(uType);
				api.setUserId(activity.mUser.userId);
				api.setPictureNum(""+ activity.m_upload_imgs.size());
				api.setCityId(activity.mData.getCitySelectedId());
				api.setCityName(activity.mData.getCitySelected());
				api.setGuid(activity.mGuid);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			LaunchNoHomeRent activity = mActivityRef.get();
			// Returns false once notifyLoadEnd has cleared mDialog, or once the activity is gone
			// or no longer available.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
			// A network error leaves the dialog open with retry visible and does not call
			// notifyLoadEnd, so retry can start the same request again.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				LaunchNoHomeRent activity = getLaunchNoHomeRent();
				if (activity != null) {
					// Status 0 is success: a toast is shown and the screen finishes. Any other
					// status only shows a failure toast and leaves the form in place.
					if (result != null && result.getStatusCode() == 0) {
						// 成功
						Toast.makeText(activity, "数据提交成功", Toast.LENGTH_SHORT).show();
						mActivityRef.get().finish();
					} else {
						// 失败
						Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_SHORT).show();
					}
					// The success flag passed here depends only on whether an exception occurred,
					// not on the status code.
					notifyLoadEnd(exception == null);
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo,
				Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				// A progress of 0 leaves the previous text in place.
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SearchRent's result fills the four address fields, and mArea shows line and station
		// joined by "--", which getData() requires to be non-empty.
		if (requestCode == REQUEST_CODE_SELECT) {// 租房地段

			if (resultCode == RESULT_OK) {
				shuzhizhan = data.getStringExtra("SHUZHIZHAN");
				shuzhiline = data.getStringExtra("SHUZHILINE");
				shuzhizhanid = data.getStringExtra("SHUZHIZHANID");
				shuzhilineid = data.getStringExtra("SHUZHILINEID");
				addressType = data.getIntExtra("ADDRESSTYPE", 1);
				mArea.setText(shuzhiline + "--" + shuzhizhan);
			}
		} else if (REQUEST_CODE_GALLERY == requestCode) {
			// 相册选择照片返回
			if (RESULT_OK == resultCode) {
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				// Resolves the content Uri to a file path through the DATA column, because the
				// upload takes a file path.
				Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				if (EmptyUtil.isEmpty(c)) {
					toastUtil("文件不存在,请重新选择!");
				} else {
					// Only the first row is read; the cursor is closed before the confirmation
					// dialog opens.
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getString(columnIndex);
					c.close();
					Logx.d("image uri:" + picturePath);
					tryAddPicture(picturePath);
				}
			}
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (RESULT_OK == resultCode) {
				// Relies on mFileToTakePicture still pointing at the file passed as EXTRA_OUTPUT,
				// restored in onCreateSupport if the activity was recreated.
				tryAddPicture(mFileToTakePicture.getPath());
			}
		}
	}
	/**
	 * Confirmation dialog for one specific path; tryAddPicture always uses this subclass for both
	 * gallery and camera images.
	 */
	private class PictureDialogUri extends PictuerDialog {

		private final String filePath;

		public PictureDialogUri(String titleStr, String messageStr, String filePath) {
			super(titleStr, messageStr);
			this.filePath = filePath;
		}

		@Override
		protected void initView() {
			// super.initView() binds the views and a default OK handler; the handler set next
			// replaces it, so the confirmed upload uses filePath.
			super.initView();
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAddPicture(filePath);
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Generic upload confirmation dialog with title, message, OK and cancel.
	 */
	private class PictuerDialog {
		protected View mCancelBtn;
		protected View mOkBtn;
		private String mMessageStr;
		private TextView mMessage;
		protected FreeDialog mDialog;
		private TextView mTitle;
		private String mTitleStr;

		public PictuerDialog(String titleStr, String messageStr) {
			mTitleStr = titleStr;
			mMessageStr = messageStr;
		}

		public void show() {
			// Views are bound in the dialog's onCreate through the initView hook, so a subclass
			// can override initView and still find the inflated layout.
			mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					PictuerDialog.this.initView();
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		public void dismiss() {
			mDialog.dismiss();
		}

		protected void initView() {
			mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mMessage = (TextView) mDialog.findViewByID(R.id.message);
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
			mTitle.setText(mTitleStr);
			mMessage.setText(mMessageStr);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Default OK action: uploads the camera temp file.
					startAddPicture(mFileToTakePicture.getPath());
					mDialog.dismiss();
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
	 * Uploads one picture behind a modal progress dialog, then stores the returned URL in its
	 * slot. It uses the same start/end state machine as LaunchNoHouseLoader.
	 */
	private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {

		private boolean mIsLoading, mIsLoadSuccess;
		private WeakObject<LaunchNoHomeRent> mActivity;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private UploadPic mPic;

		public PictureUploadApiCallback(LaunchNoHomeRent housePhotoActivity, UploadPic pic) {
			mActivity = WeakObject.create(housePhotoActivity);
			mPic = pic;
			setFlagShow(7);
		}

		private LaunchNoHomeRent getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		/**
		 * Starts the upload, despite its name; it throws if an upload on this instance is still
		 * running and returns quietly after a success.
		 */
		public void deletePic() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("上传结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void load() {
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView title = (TextView) findViewByID(R.id.title);
					title.setText("上传照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retry repeats the same upload with the same UploadPic.
							startLoadCityArea();
						}
					});
					startLoadCityArea();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startLoadCityArea() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			FightPictureUploadApi api = new FightPictureUploadApi(this);
			api.setGuid(mPic.guid);
			// The server is given a maximum of 5, matching the five image slots.
			api.setMaxnum(5);
			api.setPictureType(mPic.picType);
			api.setFilePath(mPic.picPath);
			api.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception exception,
				HttpApiResponse.HARespFrom from) {

			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(final ApiResponseHttp<Picture> response, Exception exception, HttpApiResponse.HARespFrom from) {
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				LaunchNoHomeRent activity = getKeywordsSelectorActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();
						Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
						// An exception gives success=false here; the null-response branch below
						// gives true because no exception occurred.
						notifyLoadEnd(!(exception != null));
					} else if (response == null) {
						Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
						notifyLoadEnd(!(exception != null));
					} else {
						if (response.getStatusCode() == 200) {
							final Picture picture = response.getEntity();
							Logx.d(new Logx.DelayMessage() {
								@Override
								public String getDelayMessage() {
									return "" + picture;
								}
							});
							// A 200 response can still report an error or a duplicate picture;
							// both end the dialog without changing the slots.
							if (picture.isError) {
								Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
								notifyLoadEnd(!(exception != null));
								return;
							}
							if (picture.isExceedMaxnum) {
								Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
								notifyLoadEnd(!(exception != null));
								return;
							}
							Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
							ImageLoader.display(picture.url, mPic.icon, BitmapUtil.ScaleType.INSIDE);
							// Slot n replaces index n-1 when the list already has n entries,
							// otherwise it appends. For example, slots 1 then 2 give indices 0 and
							// 1, and redoing slot 1 overwrites index 0. Each success also makes
							// the next slot's ImageView visible, and slot 5 has no next slot.
							if (activity.mUp_type == 1) {
								if (activity.m_upload_imgs.size() == 0)
									activity.m_upload_imgs.add(picture.url);
								else
									activity.m_upload_imgs.set(0, picture.url);
								activity.mUploadImg2.setVisibility(View.VISIBLE);
							} else if (activity.mUp_type == 2) {
								if (activity.m_upload_imgs.size() < 2)
									activity.m_upload_imgs.add(picture.url);
								else
									activity.m_upload_imgs.set(1, picture.url);
								activity.mUploadImg3.setVisibility(View.VISIBLE);
							} else if (activity.mUp_type == 3) {
								if (activity.m_upload_imgs.size() < 3)
									activity.m_upload_imgs.add(picture.url);
								else
									activity.m_upload_imgs.set(2, picture.url);
								activity.mUploadImg4.setVisibility(View.VISIBLE);
							} else if (activity.mUp_type == 4) {
								if (activity.m_upload_imgs.size() < 4)
									activity.m_upload_imgs.add(picture.url);
								else
									activity.m_upload_imgs.set(3, picture.url);
								activity.mUploadImg5.setVisibility(View.VISIBLE);
							} else if (activity.mUp_type == 5) {
								if (activity.m_upload_imgs.size() < 5)
									activity.m_upload_imgs.add(picture.url);
								else
									activity.m_upload_imgs.set(4, picture.url);
							}
							// Called only on the full success path; the non-200 branch below shows
							// a toast and does not call it.
							notifyLoadEnd(!(exception != null));
						} else {
							Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
						}
						super.onShowEnd(response, exception, from);
					}
				}
			}
		}
	}
	/**
	 * One pending upload: the screen's guid, the picture type, the local file path and the
	 * ImageView that shows the result.
	 */
	private class UploadPic {
		public String guid;
		public String picType;
		public String picPath;
		public ImageView icon;
	}

	/**
	 * Fetches the rental-type list for the type dialog, with the same dialog and state handling as
	 * the other loaders.
	 */
	private static class OnRentLoader extends ApiRequestSocketUiCallback.UiCallback<List<RentKindNext>> implements Available {

		private boolean mIsLoading, mIsLoadSuccess;
		private WeakReference<LaunchNoHomeRent> mActivityRef;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private String classId;

		public OnRentLoader(LaunchNoHomeRent supportActivity, String id) {
			setFlagShow(7);

			mActivityRef = new WeakReference<LaunchNoHomeRent>(supportActivity);
			classId = id;
		}

		private LaunchNoHomeRent getLaunchNoHomeRent() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});
					startAssestApi();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			LaunchNoHomeRent activity = getLaunchNoHomeRent();
			if (activity != null) {
				RentHouseKindApi api = new RentHouseKindApi(this);
				// classId is the cId value passed in from the screen.
				api.setClassId(classId);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			LaunchNoHomeRent activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<List<RentKindNext>> result, Exception exception, SocketApiResponse.SARespFrom from) {
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();

				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				LaunchNoHomeRent activity = getLaunchNoHomeRent();
				if (activity != null) {
					// Replaces the activity's rent list and re-attaches the adapter; rentKindList
					// is non-null only because rentKind() ran before this loader started.
					if (result != null && result.getStatusCode() == 0) {
						// 成功
						activity.rent = result.getEntity().result;
						activity.rentKindList.setAdapter(activity.rentKindAdapter);
					} else {
						// 失败
						Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_SHORT).show();
					}
					// As in the submit loader, only the presence of an exception decides the
					// success flag.
					notifyLoadEnd(exception == null);
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<List<RentKindNext>> result, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<List<RentKindNext>> result, ProgressInfo progressInfo,
				Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}

	}

}
