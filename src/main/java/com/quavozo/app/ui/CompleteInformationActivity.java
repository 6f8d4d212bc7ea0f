/*
 * Collects a user's profile (head photo, name, gender, phone, age bracket, job, home province,
 * star sign, QQ or WeChat) and submits it to the server. The photo path runs updatePicture,
 * submit, a camera-or-gallery chooser, onActivityResult, a confirm dialog and
 * PictureUploadApiCallback. Only a successful upload sets mInformation.flag to "1", and getData
 * checks that flag before anything else. The save action runs getData; when it returns a filled
 * PersonalInformation, OnLoader sends it with the same mGuid that tagged the photo upload. On
 * success the next screen is picked by the launch type, and each picker dialog writes its choice
 * into a TextView that getData later reads.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.quavozo.app.api.impl.CompleteInfoApi;
import com.quavozo.app.api.impl.FightPictureUploadApi;
import com.quavozo.app.api.impl.entity.PersonalInformation;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.AreaData;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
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
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * Fields here are shared by the picker helpers, the photo callback and the submit callback; the
 * two static nested callbacks reach the activity only through weak references.
 */
public class CompleteInformationActivity extends SupportActivity {
	private SupportBar mSupportBar;
	private ImageView mSupportBarBack, mHeadImage;
	private TextView mSupportBarInfo,mTextAge,mTextEngineer,mTextHome,mTextXingZuo,mWrite;
    private LinearLayout mAge,mJob,mHome,mXingZuo;
	/**
	 * Province entries from AreaData; kept so getAreaId can map a chosen province name back to its
	 * id.
	 */
	private List<AreaData.Entry> list1;
	private MainData mData = (MainData) MainData.getInstance();
	private ValueRadioGroup mGender;
	private AreaData data;
	private EditText mEditName,mQqNumber,mWeixinNumber,mPNumber;
	/**
	 * Province names in the same order as list1, shown as the home picker's rows.
	 */
	private List<String> province;
	private User mUser;
	private Mydialog dialog,homedialog,professionaldialog,xingdialog;
	/**
	 * Temp JPEG created before each chooser is shown; the camera writes into it and the default
	 * confirm button uploads it.
	 */
	private File mFileToTakePicture;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int REQUEST_CODE_GALLERY = 0x4;
	private static final int REQUEST_CODE_TAKE_PICTURE = 0x6;
	/**
	 * mGuid is a fresh random UUID per activity instance, sent with each photo upload and again
	 * with the final submit; mUnionId is forwarded only when the launch type is 3.
	 */
	private String mGuid,mUnionId;
	/**
	 * mType comes from the "type" extra (0 when absent) and picks the screen opened after a
	 * successful submit; mUp_type 1 makes the uploaded photo show in mHeadImage.
	 */
	private int mType,mUp_type = 1;
	private UserData loginUserData = mData.getUserData();
	public boolean empty;
	/**
	 * One form object reused for every submit: the upload callback writes flag, the home picker
	 * writes privinceId, and getData fills the rest.
	 */
	private PersonalInformation mInformation;
	private String mUnionType;
	private CheckBox mCheckBox;
	/**
	 * Mirrors the check box state and is sent as isChoice.
	 */
	private boolean isSelect;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.complete_information);
		// Launch extras are read under the same keys that open() writes.
		mType = getIntent().getIntExtra("type",0);
		mGuid = UUID.randomUUID().toString();
		mUnionId = getIntent().getStringExtra("extra_fight_rent_unionrentinfo_id");
		mUnionType = getIntent().getStringExtra("extra_union_user_type");
		// init binds every view and creates mInformation, so it must run before any listener below
		// is attached and before getData can run.
		init();
		data = mData.getAreaData();
		mUser = mData.getUserData().getLoginUser(false);
		list1 = data.getProvinces();
		province = new ArrayList<String>();
		getIntent().getStringExtra("click");
		getIntent().getStringExtra("click1");
		// Copies each name in order, so row i of the home list always matches list1.get(i).
		for (int i = 0; i < list1.size(); i++) {
			province.add(list1.get(i).name);
		}
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("完善资料");
		mSupportBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSupportBarInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getData shows a toast and returns null on the first failed check, so the submit
				// starts only for a fully valid form.
				if (!EmptyUtil.isEmpty(getData())) {
					// A new OnLoader is built per tap; its execute opens the progress dialog that
					// sends the form.
					new OnLoader(CompleteInformationActivity.this, mInformation).execute();
				}
			}
		});
		// This is the same view as mWrite, which the check box listener also uses as its hint
		// text.
		TextView t =(TextView) findViewByID(R.id.write);

		t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompleteInformationActivity.this,LaunchNoHomeRent.class);
				startActivity(intent);
			}
		});

		// Gender starts at value 1, which already passes the gender check in getData.
		mGender.setValue(1);
		mHeadImage.setBackgroundResource(R.drawable.def_head_pic);
		mHeadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePicture();
			}
		});
		mAge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAge();
			}
		});
		mJob.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectJob();
			}
		});
		mHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectHome();
			}
		});
		mXingZuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectXingzuo();
			}
		});
		// While checked, getData no longer demands a QQ or WeChat number and the hint is cleared;
		// unchecking restores the hint.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					isSelect=true;
                    mWrite.setText("");
				}
				else {
					isSelect=false;
                    mWrite.setText("QQ号码和微信必须填写一项");
				}

			}
		});
	}

	/**
	 * Binds the layout's views to fields; every later method assumes these lookups succeeded.
	 */
	public void init(){
		mHeadImage = (ImageView) findViewByID(R.id.headImage);
		mSupportBarBack = (ImageView) findViewByID(R.id.supportBarBack);
		mSupportBarInfo = (TextView) findViewByID(R.id.supportBarInfo);
		mAge = (LinearLayout) findViewByID(R.id.age);
		mJob = (LinearLayout) findViewByID(R.id.job);
		mHome = (LinearLayout) findViewByID(R.id.home);
		mXingZuo = (LinearLayout) findViewByID(R.id.xingzuo);
		mGender = (ValueRadioGroup) findViewByID(R.id.gender);
		mPNumber = (EditText) findViewByID(R.id.PNumber);
		mQqNumber = (EditText) findViewByID(R.id.qqNumber);
		mWeixinNumber = (EditText) findViewByID(R.id.weixinNumber);
		mEditName = (EditText) findViewByID(R.id.editname);
		mTextAge = (TextView) findViewByID(R.id.textAge);
		mTextEngineer = (TextView) findViewByID(R.id.textEngineer);
		mTextHome = (TextView) findViewByID(R.id.textHome);
		mTextXingZuo = (TextView) findViewByID(R.id.textXingZuo);
		mCheckBox = (CheckBox) findViewByID(R.id.checkBox);
        mWrite = (TextView) findViewByID(R.id.write);
        // Created here so the upload callback can set its flag before the user ever saves.
        mInformation = new PersonalInformation();
	}

	private void toastUtil(String str){
		Toast.makeText(getContext(),str,Toast.LENGTH_SHORT).show();
	}

	// 校验表单，不通过时提示并返回 null
	public PersonalInformation getData(){
		// Checks run in a fixed order and only the first failure is shown; e.g. a form with photo,
		// name and gender but an empty phone and empty age stops at the phone prompt. The photo
		// check passes only after a successful upload has set flag to "1".
		if (!"1".equals(mInformation.flag)){
			toastUtil("请传入图片");
		}else if (EmptyUtil.isEmpty(mEditName.getText().toString())){
			toastUtil("请输入姓名");
		}else if (!CheckInfoUtil.isRealName(mEditName.getText().toString())){
            Toast.makeText(getContext(), "姓名限1~4个汉字", Toast.LENGTH_SHORT).show();
        }else if (mGender.getValue() != 1 && mGender.getValue() != 2){
			toastUtil("请选择性别");
		}else if (EmptyUtil.isEmpty(mPNumber.getText().toString())){
			toastUtil("请输入手机号");
		}else if (EmptyUtil.isEmpty(mTextAge.getText().toString())){
			toastUtil("请输入年龄");
		}else if (EmptyUtil.isEmpty(mTextEngineer.getText().toString())){
			toastUtil("请输入职业");
		}else if (EmptyUtil.isEmpty(mTextHome.getText().toString())){
			toastUtil("请输入家乡");
		}else if (EmptyUtil.isEmpty(mTextXingZuo.getText().toString())){
			toastUtil("请输入星座");
		}else if (EmptyUtil.isEmpty(mQqNumber.getText().toString()) && !EmptyUtil.isEmpty(mWeixinNumber.getText().toString()) && !RegexUtil.isWeiX(mWeixinNumber.getText().toString())){
			toastUtil("请输入正确格式的微信号");
		}else if (!EmptyUtil.isEmpty(mQqNumber.getText().toString()) && EmptyUtil.isEmpty(mWeixinNumber.getText().toString()) && !RegexUtil.isQQNumber(mQqNumber.getText().toString())){
			toastUtil("请输入正确格式的QQ号");
		}else if (!mCheckBox.isChecked() && EmptyUtil.isEmpty(mQqNumber.getText().toString()) && EmptyUtil.isEmpty(mWeixinNumber.getText().toString())){
			toastUtil("请输入QQ号或微信号其中一个");
		}else if (!RegexUtil.isChineseMobilePhoneNumber(mPNumber.getText().toString())){
			toastUtil("请输入正确的手机号");
		}else {
			mInformation.name = mEditName.getText().toString();
			mInformation.gender = mGender.getValue();
			mInformation.age = mTextAge.getText().toString();
			mInformation.telephoto = mPNumber.getText().toString();
			mInformation.profession = mTextEngineer.getText().toString();
			mInformation.hometown = mTextHome.getText().toString();
			mInformation.constellation = mTextXingZuo.getText().toString();
			mInformation.qq = mQqNumber.getText().toString();
			mInformation.weChat = mWeixinNumber.getText().toString();
			mInformation.isChoice = isSelect;
			return mInformation;
		}
		// Reached after any failed check, once its toast has been shown.
		return null;
	}

	/**
	 * Starts this screen with the three extras that onCreateSupport reads; type then decides where
	 * a successful submit leads (1, 2 or 3).
	 */
	public static void open(Context context,int type,String unionId,String unionType) {
		Intent intent = new Intent(context, CompleteInformationActivity.class);
		intent.putExtra("type",type);
		intent.putExtra("extra_fight_rent_unionrentinfo_id", unionId);
		intent.putExtra("extra_union_user_type",unionType);
		context.startActivity(intent);
	}

	/**
	 * Each picker builds a Mydialog on the select_age layout and looks up R.id.list only after
	 * show(), once the dialog's views exist. It then hands the list to a helper whose constructor
	 * sets the adapter and click listener.
	 */
	public void selectAge(){
		String ageTitle = "选择您的年龄";
		dialog = new Mydialog(this, R.layout.select_age,ageTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 300;
		lp.height = 300;
		lp.alpha = 1.0f;
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		new SelectAge(list);
	}

	/**
	 * Creating this object is enough to wire the list. A row click copies that row's label into
	 * mTextAge and closes the age dialog.
	 */
	class SelectAge implements AdapterView.OnItemClickListener {
		private ListView list;
		private String[] ages = {"60后","70后","75后","80后","85后","90后","95后","00后"};
		private AgeAdapter adapter;

		public SelectAge(ListView list){
			this.list = list;
			adapter = new AgeAdapter(getContext());
			this.list.setAdapter(adapter);
			this.list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mTextAge.setText(adapter.getItem(position).toString());
			dialog.dismiss();
		}

		/**
		 * Rows use the age_item layout; a Holder stored as the view tag lets recycled rows skip
		 * findViewById.
		 */
		class AgeAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			private Holder holder;

			AgeAdapter(Context context){
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return ages.length;
			}

			@Override
			public Object getItem(int position) {
				return ages[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					holder = new Holder();
					convertView = mInflater.inflate(R.layout.age_item,null);
					holder.text = ((TextView)convertView.findViewById(R.id.ageId));
					convertView.setTag(holder);
				}else {
					holder = (Holder) convertView.getTag();
				}

				// Set on every call, because a recycled row still shows the text of its previous
				// position.
				holder.text.setText(ages[position]);
				return convertView;
			}

			class Holder {
				TextView text;
			}
		}
	}

	/**
	 * Same setup as the age picker but taller; the rows come from the province list built in
	 * onCreateSupport.
	 */
	public void selectHome(){
		final String homeTitle = "选择您的家乡";
		homedialog = new Mydialog(this, R.layout.select_age,homeTitle);
		homedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = homedialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 300;
		lp.height = 400;
		lp.alpha = 1.0f;
		homedialog.show();
		ListView homeList = (ListView) homedialog.findViewById(R.id.list);
		new SelectHome(homeList);
	}

	/**
	 * Besides showing the name, a row click stores the matching province id in
	 * mInformation.privinceId.
	 */
	class SelectHome implements AdapterView.OnItemClickListener {
		private ListView list;
		private HomeAdapter homeAapter;

		public SelectHome(ListView list){
			this.list = list;
			homeAapter = new HomeAdapter(getContext());
			this.list.setAdapter(homeAapter);
			this.list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mTextHome.setText(homeAapter.getItem(position).toString());
			// E.g. tapping row 3 passes province.get(3); getAreaId scans list1 and returns the id
			// of the first entry with that name, or null when none matches.
			mInformation.privinceId = getAreaId(list1,homeAapter.getItem(position).toString());
			homedialog.dismiss();
		}

		class HomeAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			private Holder holder;

			HomeAdapter(Context context){
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				// Row count follows the province names, which track list1 one to one.
				return province.size();
			}

			@Override
			public Object getItem(int position) {
				return province.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					holder = new Holder();
					convertView = mInflater.inflate(R.layout.age_item,null);
					holder.text = ((TextView)convertView.findViewById(R.id.ageId));
					convertView.setTag(holder);
				}else {
					holder = (Holder) convertView.getTag();
				}

				holder.text.setText(province.get(position));
				return convertView;
			}

			class Holder {
				TextView text;
			}
		}
	}

	/**
	 * Job picker; same dialog setup as the age picker, filled from the fixed jobs array.
	 */
	public void selectJob(){
		String xingTitle = "选择您的职业";
		professionaldialog = new Mydialog(this, R.layout.select_age,xingTitle);
		professionaldialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = professionaldialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 300;
		lp.height = 300;
		lp.alpha = 1.0f;
		professionaldialog.show();
		ListView jobList = (ListView) professionaldialog.findViewById(R.id.list);
		new SelectJob(jobList);
	}

	/**
	 * A row click copies the chosen job text into mTextEngineer and closes the job dialog.
	 */
	class SelectJob implements AdapterView.OnItemClickListener {
		private ListView mList;
		private String[] jobs = {"互联网","个体经营","银行","医生","演员","律师","工程师","教师","公务员","学生","自由职业"," 其他"};
		private JobAdapter jobAdapter;

		public SelectJob(ListView list){
			mList = list;
			jobAdapter = new JobAdapter(getContext());
			this.mList.setAdapter(jobAdapter);
			this.mList.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mTextEngineer.setText(jobAdapter.getItem(position).toString());
			professionaldialog.dismiss();
		}

		/**
		 * Same row layout and Holder reuse as the age adapter.
		 */
		class JobAdapter extends BaseAdapter{
			private LayoutInflater mInflater;
			private Holder holder;

			JobAdapter(Context context){
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return jobs.length;
			}

			@Override
			public Object getItem(int position) {
				return jobs[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					holder = new Holder();
					convertView = mInflater.inflate(R.layout.age_item,null);
					holder.text = (TextView) convertView.findViewById(R.id.ageId);
					convertView.setTag(holder);
				}else {
					holder = (Holder) convertView.getTag();
				}
				holder.text.setText(jobs[position]);

				return convertView;
			}

			class Holder {
				TextView text;
			}
		}
	}

	/**
	 * Star-sign picker; same dialog setup, filled from the fixed xingzuo array.
	 */
	public void selectXingzuo(){
		String xingTitle = "选择您的星座";
		xingdialog = new Mydialog(this, R.layout.select_age,xingTitle);
		xingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = xingdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = 300;
		lp.height = 300;
		lp.alpha = 1.0f;
        xingdialog.show();
		ListView xingList = (ListView) xingdialog.findViewById(R.id.list);
        new SelectXingzuo(xingList);
	}

	/**
	 * A row click copies the chosen sign into mTextXingZuo and closes its dialog.
	 */
	class SelectXingzuo implements AdapterView.OnItemClickListener {
		private ListView list;
		private XingzuoAdapter Xingadapter;
		String[] xingzuo = {"天秤座","金牛座","天蝎座","处女座","摩羯座","白羊座","双子座","巨蟹座","狮子座","射手座","水瓶座","双鱼座"};

		public SelectXingzuo(ListView list){
			this.list = list;
			Xingadapter = new XingzuoAdapter(getContext());
			this.list.setAdapter(Xingadapter);
			this.list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mTextXingZuo.setText(Xingadapter.getItem(position).toString());
			xingdialog.dismiss();
		}

		class XingzuoAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			private Holder holder;

			XingzuoAdapter(Context context){
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return xingzuo.length;
			}

			@Override
			public Object getItem(int position) {
				return xingzuo[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					holder = new Holder();
					convertView = mInflater.inflate(R.layout.age_item,null);
					holder.text = ((TextView)convertView.findViewById(R.id.ageId));
					convertView.setTag(holder);
				}else {
					holder = (Holder) convertView.getTag();
				}

				holder.text.setText(xingzuo[position]);
				return convertView;
			}

			class Holder {
				TextView text;
			}
		}
	}

	/**
	 * Marks the head image as the target for the next upload, then starts the chooser flow.
	 */
	public void updatePicture() {
		mUp_type = 1;
		submit();
	}

	/**
	 * The temp file is created on the background handler, and the chooser is posted back to the UI
	 * handler only if a file exists. If creation throws, the error is printed and
	 * mFileToTakePicture keeps whatever it held before.
	 */
	private void submit() {
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The first argument is the message text handed to createPublicTmpFile; the
					// new file gets a .jpg suffix.
					mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile( "sd卡未正确安装，不能使用上传图片功能", ".jpg");
				}catch (Exception e){
					e.printStackTrace();
				}
				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							UploadImageDialog dialog = new UploadImageDialog("上传图片");
							dialog.show();
						}
					});
				}
			}
		});
	}

	/**
	 * Base confirm dialog. Views are bound in initView, which runs from the FreeDialog's onCreate,
	 * so mOkBtn and mCancelBtn stay null until show() has created the dialog.
	 */
	private class PictuerDialog {
		private String mTitleStr, mMessageStr;
		private TextView mTitle, mMessage;
		protected FreeDialog mDialog;
		protected View mOkBtn;
		protected View mCancelBtn;

		public PictuerDialog(String titleStr, String messageStr) {
			mTitleStr = titleStr;
			mMessageStr = messageStr;
		}

		public void show() {
			mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					PictuerDialog.this.initView();
				}
			};

			// A touch outside closes the dialog without uploading.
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

			// By default OK uploads the temp camera file; subclasses may replace this listener
			// after calling super.initView.
			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startAddPicture(mFileToTakePicture.getPath());
					mDialog.dismiss();
				}
			});

			mCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Two-entry wheel chooser. The listener compares the chosen text against the same strings held
	 * in mDataArray, so changing one array entry without its matching comparison disables that
	 * choice.
	 */
	public class UploadImageDialog {
		String mTitle;
		String[] mDataArray = {"拍照上传", "相册选择"};
		private final Context mContext = CompleteInformationActivity.this.getContext();
		private SimpleWheelViewDialog mSimpleWheelViewDialog;

		public UploadImageDialog(String text) {
			mTitle = text;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0,
					DimenUtil.dp2px(150f));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			// The listener is attached right after show() and before the user can confirm.
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener
				= new SimpleWheelViewDialog.OnWheelViewDialogListener() {
			@Override
			public void onWheelViewOk(int currentItem, String content) {
				if ("拍照上传".equals(content)) {
					selectPhotograph();
				}
				if ("相册选择".equals(content)) {
					selectAlbum();
				}
			}

			// Cancel only closes the wheel; nothing else happens.
			@Override
			public void onWheelViewCancel() {

			}
		};

		/**
		 * Copies the array into a new list in the same order.
		 */
		public List<String> addDataList(String[] s_str) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < s_str.length; i++) {
				list.add(s_str[i]);
			}
			return list;
		}
	}

	/**
	 * Asks an image picker for one image from external media; the result comes back in
	 * onActivityResult under REQUEST_CODE_GALLERY.
	 */
	private void selectAlbum() {
		Intent intentGallery = new Intent(Intent.ACTION_PICK, null);

		intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image into the temp file, so on success the
	 * result Intent is not read and the file path is used.
	 */
	private void selectPhotograph() {
		Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));

		startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
	}

	/**
	 * Same dialog, but after super.initView the OK button is rebound to upload the given path
	 * instead of the temp camera file.
	 */
	private class PictureDialogUri extends PictuerDialog {
		private final String filePath;

		public PictureDialogUri(String titleStr, String messageStr, String filePath) {
			super(titleStr, messageStr);
			this.filePath = filePath;
		}

		@Override
		protected void initView() {
			super.initView();

			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startAddPicture(filePath);
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Data for one upload: the local file path and the ImageView that should show the uploaded
	 * picture.
	 */
	private class UploadPic {
		public String picPath;
		public String guid;
		public ImageView icon;
	}

	/**
	 * Asks the user to confirm before uploading the chosen file.
	 */
	private void tryAddPicture(String uri) {
		PictureDialogUri dialog = new PictureDialogUri("图片上传", "是否上传本图片", uri);
		dialog.show();
	}

	/**
	 * Builds the upload job and starts it at once; deletePic is the method that opens the progress
	 * dialog and sends the file.
	 */
	private void startAddPicture(String imageFile) {
		Logx.d("开始上传图片 file uri:" + imageFile);
		Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

		UploadPic pic = new UploadPic();
		pic.picPath = imageFile;

		// Only mUp_type 1 sets a target view; with any other value icon stays null.
		if (1 == mUp_type)
			pic.icon = mHeadImage;

		// A new callback per upload, so its loading and success flags cover only this one upload.
		PictureUploadApiCallback uploadApiCallback = new PictureUploadApiCallback(this, pic);

		uploadApiCallback.deletePic();
	}

	/**
	 * Both request codes end in tryAddPicture with a local file path; cancelled results do
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (REQUEST_CODE_GALLERY == requestCode) {

			if (Activity.RESULT_OK == resultCode) {

				Uri selectedImage = data.getData();

				// The picked content Uri is resolved to a file path through the MediaStore DATA
				// column, because the upload takes a path.
				String[] filePathColumns = { MediaStore.Images.Media.DATA };

				Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				// A missing cursor means the pick cannot be resolved, so the user is asked to
				// choose again.
				if(EmptyUtil.isEmpty(c)){
					toastUtil("文件不存在,请重新选择!");
					return;
				}
				// An empty cursor is closed before returning, so no cursor is left open on this
				// path.
				if (!c.moveToFirst()) {
					c.close();
					toastUtil("文件不存在,请重新选择!");
					return;
				}

				int columnIndex = c.getColumnIndex(filePathColumns[0]);

				String picturePath = c.getString(columnIndex);

				c.close();

				Logx.d("image uri:" + picturePath);

				tryAddPicture(picturePath);
			}
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// The camera wrote to mFileToTakePicture through EXTRA_OUTPUT, so its path is the
				// photo.
				tryAddPicture(mFileToTakePicture.getPath());
			}
		}
	}

	/**
	 * Runs one photo upload and its progress dialog. mIsLoading and mIsLoadSuccess form a latch
	 * guarded by this: deletePic moves it to loading, and notifyLoadEnd moves it back and records
	 * the outcome. The activity is held weakly so a pending upload does not keep a finished screen
	 * alive.
	 */
	private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available  {
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;
		private WeakObject<CompleteInformationActivity> mActivity;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private FreeDialog mDialog;
		private UploadPic mPic;

		public PictureUploadApiCallback(CompleteInformationActivity housePhotoActivity, UploadPic pic) {
			mActivity = WeakObject.create(housePhotoActivity);
			mPic = pic;
			setFlagShow(7);
		}

		/**
		 * Returns null once the activity has been collected.
		 */
		private CompleteInformationActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		/**
		 * Starting again while an upload is running throws IllegalAccessError; after a success it
		 * returns without doing anything. The loading flag is set under the lock, while load runs
		 * outside it.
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

		/**
		 * Calling this when no upload is running throws IllegalStateException. It takes the dialog
		 * and view references out under the lock and dismisses the dialog outside it; clearing
		 * mDialog also makes isAvailable return false.
		 */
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

		/**
		 * The dialog ignores the back key and outside touches. It is closed only by the cancel
		 * button, whose cancel() fires the OnCancelListener and ends the upload as failed, or by
		 * notifyLoadEnd from onShowEnd.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					((TextView) findViewByID(R.id.title)).setText("上传照片");

					TextView dialogText = (TextView) findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);

					// Kept as weak references so the callbacks never hold the dialog's views
					// alive.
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
							startLoadCityArea();
						}
					});

					// The first attempt starts as soon as the dialog is created; the retry button
					// runs the same method.
					startLoadCityArea();
				}
			};

			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		/**
		 * Hides retry until a network error shows it again, then sends one file (maxnum 1) under
		 * the activity's mGuid with picture type PZUSERPHOTO; this object receives progress and
		 * the result.
		 */
		private void startLoadCityArea() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			FightPictureUploadApi api = new FightPictureUploadApi(this);

			api.setGuid(getKeywordsSelectorActivity().mGuid);
			api.setMaxnum(1);
			api.setPictureType("PZUSERPHOTO");
			api.setFilePath(mPic.picPath);
			api.execute(this);
		}

		/**
		 * False once the activity is gone or notifyLoadEnd has cleared mDialog.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> result, Exception throwValue, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo,
				Exception throwValue, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// A value of 0 leaves the plain text; e.g. 37 shows "正在上传...37%".
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> result, Exception throwValue,
				HttpApiResponse.HARespFrom from) {
			// On a network error the dialog stays open in the loading state with retry shown, so a
			// retry reuses this same callback.
			if (ExceptionUtil.isNetworkException(throwValue)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				final CompleteInformationActivity activity = getKeywordsSelectorActivity();
				if (activity == null) {
					return;
				}

				if (null != throwValue) {
					throwValue.printStackTrace();

					Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();

					// throwValue is non-null on this path, so the upload is ended as failed.
					notifyLoadEnd(throwValue == null);
					return;
				}

				if (result == null) {
					Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
					notifyLoadEnd(throwValue == null);
					return;
				}

				// Only status 200 is read as a response carrying a Picture entity.
				if (result.getStatusCode() == 200) {
					final Picture picture = result.getEntity();

					Logx.d(new Logx.DelayMessage() {
						@Override
						public String getDelayMessage() {
							return "" + picture;
						}
					});

					if (picture.isError) {
						Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
						notifyLoadEnd(throwValue == null);
						return;
					} else if (picture.isExceedMaxnum) {
						Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
						notifyLoadEnd(throwValue == null);
						return;

					} else {
						// The flag that getData checks first; only this branch sets it.
						activity.mInformation.flag = "1";
						Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
					}

					// Half of 76dp in pixels, used for both RX and RY; e.g. on a screen where 76dp
					// is 152px, RX = RY = 76.
					int RX = DimenUtil.dp2px(76f) / 2, RY = RX;

					// Loads the uploaded picture's url into the job's target view; AdDisplayer
					// applies the bitmap when it arrives.
					ImageLoader.display(picture.url, mPic.icon, -1, -1, RX, RY, null, new AdDisplayer(
							activity), null);

					notifyLoadEnd(throwValue == null);
				} else {
					Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
				}

				// Reached on the 200 success path and on non-200 statuses.
				super.onShowEnd(result, throwValue, from);
			}
		}
	}

	/**
	 * Reloads the login user each time the screen returns, so the submit uses the current user id.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mUser = mData.getUserData().getLoginUser(false);
	}

	/**
	 * Linear scan by exact name: the first match wins, and null is returned when no entry has that
	 * name.
	 */
	public String getAreaId(List<AreaData.Entry> listData,String nameData){
		for (int i = 0; i < listData.size(); i++){
			String nameTest = listData.get(i).name;
			String idTest = listData.get(i).id;
			if (nameData.equals(nameTest)){
				return idTest;
			}
		}
		return null;
	}

	/**
	 * Only onShowEnd is expected; the other two callbacks throw UnsupportedOperationException. The
	 * bitmap is applied, stretched with FIT_XY, only while the activity is reachable and the
	 * bitmap is non-null.
	 */
	private static class AdDisplayer extends Displayer<ImageView> {
		private WeakReference<CompleteInformationActivity> mActivityRef;

		public AdDisplayer(CompleteInformationActivity activity) {
			mActivityRef = new WeakReference<CompleteInformationActivity>(activity);
			setFlagShow(4);
		}

		private CompleteInformationActivity getUserProfileFragment() {
			return mActivityRef.get();
		}

		@Override
		protected void onShowLoading(ImageView view, Bitmap bitmap, Exception throwValue, From from) {
			throw new UnsupportedOperationException("不支持onShowLoading回调");
		}

		@Override
		protected void onShowProgress(ImageView view, ProgressInfo progressInfo, Bitmap bitmap, Exception throwValue,
				From from) {
			throw new UnsupportedOperationException("不支持onShowProgress回调");
		}

		@Override
		protected void onShowEnd(ImageView view, Bitmap bitmap, Exception throwValue, From from) {
			CompleteInformationActivity fragment = getUserProfileFragment();
			if (fragment != null) {
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	}

	/**
	 * Sends the completed form through CompleteInfoApi. It uses the same latch, progress dialog
	 * and retry pattern as the photo upload callback, then routes to the next screen on status 0.
	 */
	private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;
		private WeakReference<CompleteInformationActivity> mActivityRef;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private FreeDialog mDialog;
		/**
		 * The activity's mInformation object as returned by getData, not a copy.
		 */
		private final PersonalInformation mInfo;

		public OnLoader(CompleteInformationActivity supportActivity,PersonalInformation mpersonInfo) {
			setFlagShow(7);
			mActivityRef = new WeakReference<CompleteInformationActivity>(supportActivity);
			mInfo = mpersonInfo;
		}

		private CompleteInformationActivity getCompleteInformationActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Same latch as the upload: a second call while running throws, and a call after success
		 * returns at once.
		 */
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

		/**
		 * Ends the request; throws when nothing is running, and clears mDialog so isAvailable
		 * turns false.
		 */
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

		/**
		 * Non-cancelable dialog; its cancel button ends the request as failed through the
		 * OnCancelListener.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					TextView dialogText = (TextView) findViewByID(R.id.text);
					// Placeholder text until onShowLoading replaces it.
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

					// The first send starts as soon as the dialog is created; retry calls the same
					// method.
					startAssestApi();
				}
			};

			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});

			mDialog.show();
		}

		/**
		 * Sends the login user's id, the mGuid that tagged the uploaded photo and the validated
		 * form. If the activity is gone, nothing is sent and the dialog is left as it is.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			CompleteInfoApi api = null;
			CompleteInformationActivity activity = getCompleteInformationActivity();

			if (activity != null) {
				api = new CompleteInfoApi(this);
				api.setUserId(activity.mUser.userId);
				api.setHeadGuid(activity.mGuid);
				api.isShowMobile();
				api.setPersonInfo(mInfo);
				api.execute(this);
			}

		}

		@Override
		public boolean isAvailable() {
			CompleteInformationActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result, Exception throwValue, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception throwValue,
				SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				// As with the upload, 0% keeps the plain text; e.g. 50 shows "正在执行操作...50%".
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result, Exception throwValue, SocketApiResponse.SARespFrom from) {
			// A network error leaves the dialog open with retry shown and the request still marked
			// as running.
			if (ExceptionUtil.isNetworkException(throwValue)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {

				CompleteInformationActivity activity = getCompleteInformationActivity();
				if (activity == null) {
					return;
				}

				// The do/while(false) lets a success break past the failure toast; a null result
				// or a non-zero status falls through to it.
				do {
					if (result != null) {
						// Status 0 is success. Routing by mType: 2 opens LaunchNoHomeRent, 1 opens
						// FightRentHaveHouseNewActivity, and 3 opens JoinTogethorRent with the
						// union extras. Any other type opens nothing, but the screen still
						// finishes.
						if (result.getStatusCode() == 0) {
							Intent intent;
							if (mActivityRef.get().mType == 2) {
								intent = new Intent(mActivityRef.get(), LaunchNoHomeRent.class);
								mActivityRef.get().startActivity(intent);
							}else if (mActivityRef.get().mType == 1){
								FightRentHaveHouseNewActivity.open(mActivityRef.get());
							} else if (activity.mType == 3) {
								JoinTogethorRent.open(activity, activity.mUnionId, activity.mUnionType);
							}

							mActivityRef.get().finish();

							break;
						}
					}

					Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_LONG).show();
				} while (false);

				// Runs after both success and the failure toast; the recorded outcome depends only
				// on whether an exception came.
				notifyLoadEnd(throwValue == null);
			}
		}
	}

}
