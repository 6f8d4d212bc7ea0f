/*
 * Screen for writing a viewing review of a house: it shows the house passed in the launching
 * intent, collects three star ratings and a 20–50 character text, and lets the user attach up to
 * ten photos before sending everything with SubmitReviewApi. Photos come from the camera or the
 * gallery and pass through the system crop activity. Each one is then written to a temporary JPEG
 * in the background and uploaded by PictureUploadLoader, and PictureDeleteApiCallback removes it
 * again. The GUID chosen in getIntentData is sent with every picture upload, every delete and the
 * review itself. The list field always starts with a blank Picture at index 0 that the grid shows
 * as the add button, so real pictures sit at index 1 and up, and check() refuses to submit until
 * the static isSubmit flag has been set by a successful upload.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.BaseActivity;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.PictureDeleteApi;
import com.quavozo.app.api.impl.SubmitReviewApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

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
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/**
 * Grid cell clicks arrive in onItemClick; camera, gallery and crop results come back through
 * onActivityResult, keyed by the request codes below.
 */
public class SubmitReviewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	//1:相册  2:截图  6：拍照
	private static final int REQUEST_CODE_GALLERY = 1;
	/**
	 * Used for both crop paths: after a gallery pick and after a camera shot.
	 */
	private static final int REQUEST_CODE_CROP = 2;
	/**
	 * Camera capture; the full image is written to mFileToTakePicture, not returned in the intent.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 6;
	
	private MainData mData;
	
	private GridView gridView;
	private ImageView iv_isRealHouse;
	private ImageView headImg;
	private TextView tv_submit,tv_title,tv_location,tv_area,tv_rent_money;
	private RatingBar house_rating,attitude_rating,facility_rating;
	private EditText tv_review;
	/**
	 * Static, so it is shared by every instance of this screen; set in getIntentData and read in
	 * uploadData for the house id.
	 */
	private static House house;
	private User loginUser;
	private float houseRating;
	private float attitudeRating;
	private float facilityRating;
	/**
	 * Becomes true after any successful upload and false again when deletions leave only the
	 * placeholder; reset in onCreateSupport because a static value outlives the previous screen.
	 */
	private static boolean isSubmit = false;
	
	/**
	 *  保存拍照文件路径
	 */
	private File mFileToTakePicture;
	/**
	 * mGuid comes from the "extra_guid" extra or a random UUID; mCityId is the currently selected
	 * city, sent with each upload.
	 */
	private String mGuid,mCityId;
	/**
	 * Picture type sent with every upload from this screen.
	 */
	private String mPictureType = "REVIEWS";
	/**
	 * 这里存放单个的
	 */
	private Bitmap mBitmapToUpload;
	/**
	 * Holds the picture between removePicture and the user's confirm click.
	 */
	private Picture mItemToDelete;
	/**
	 * The most recent confirmation dialog; both the upload and the delete confirm listeners
	 * dismiss it through this field.
	 */
	private PictuerDialog mDialog;
	private MyAdapter  mAdapter;
	/**
	 * File the gallery crop writes to, used as a fallback when the crop returns no bitmap; cleared
	 * before a camera crop so an older file is not decoded.
	 */
	private Uri mUri;
	private String description;
	/**
	 * Index 0 is an empty Picture that the adapter draws as the add button; uploaded pictures are
	 * appended after it.
	 */
	private List<Picture> list;
	
	
	/**
	 * Static so that the static RecommendHouseCallback can reset it without holding the activity.
	 */
	private static LoadingLayout mLoadingLayout;
	

	/**
	 * Takes the application-wide MainData instance used for user, city, temp files and background
	 * work.
	 */
	public SubmitReviewActivity() {
		mData = (MainData)MainData.getInstance();
	}
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_submit_review);
		SupportBar bar = new SupportBar(this);
		bar.getTitle().setText("看房点评");
		ImageView supportBarRight = (ImageView)findViewByID(R.id.supportBarRight);
		supportBarRight.setImageDrawable(getResources().getDrawable(R.drawable.look_rule_selector));
		supportBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the review-rules web page.
				LoadWebViewActivity.open(getContext(), Host.KYJ_HOUSE_COMMENTL, "--");
			}
		});
		// Provides the userId sent in uploadData.
		loginUser = mData.getUserData().getLoginUser(true);
		isSubmit = false;
		// initView must run before getIntentData, because updateEquityInfoUI writes into the views
		// that initView looks up.
		initView();
		getIntentData();
	}

	private void initView() {
		tv_area = (TextView)findViewByID(R.id.tv_area);
		tv_title = (TextView)findViewByID(R.id.tv_title);
		tv_location = (TextView)findViewByID(R.id.tv_location);
		tv_rent_money = (TextView)findViewByID(R.id.tv_rent_money);
		gridView = (GridView)findViewByID(R.id.gridView);
		mLoadingLayout = (LoadingLayout)findViewByID(R.id.loading_layout);
		
		
		iv_isRealHouse = (ImageView)findViewByID(R.id.iv_isRealHouse);
		headImg = (ImageView)findViewByID(R.id.headImg);
		house_rating = (RatingBar)findViewByID(R.id.house_rating);
		attitude_rating = (RatingBar)findViewByID(R.id.attitude_rating);
		facility_rating = (RatingBar)findViewByID(R.id.facility_rating);
		
		tv_review = (EditText)findViewByID(R.id.tv_review);
		tv_submit = (TextView)findViewByID(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Validation also copies the ratings and text into fields that uploadData then
				// sends.
				if(check()){
					uploadData();
				}
			}
			
		});
		
		list=new ArrayList<Picture>();
		// Placeholder for the add button, so list.size() is always the picture count plus one.
		list.add(new Picture());
		mAdapter=new MyAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
	}


	/**
	 * Checks in order and shows a toast for the first failure only: three ratings above zero,
	 * non-empty text, text length 20 to 50 inclusive (19 fails, 20 and 50 pass, 51 fails), then at
	 * least one uploaded picture; returns true only when all pass.
	 */
	private boolean check() {
		houseRating = house_rating.getRating();
		attitudeRating = attitude_rating.getRating();
		facilityRating = facility_rating.getRating();
		description = tv_review.getText().toString();
		boolean flag = false;
		if(houseRating <= 0){
			ToastUtil.showShort("请给房源信息打分");
		} else if(attitudeRating <= 0){
			ToastUtil.showShort("请给房东态度打分");
		} else if(facilityRating <= 0){
			ToastUtil.showShort("请给周边配套打分");
		}else if(TextUtils.isEmpty(description)){
			ToastUtil.showShort("请填写看房过程");
		} else if(!TextUtils.isEmpty(description) && (description.length() < 20 || description.length() > 50)){
			ToastUtil.showShort("请输入20-50字之间");
		} else if(TextUtils.isEmpty(description)){
			ToastUtil.showShort("请填写看房过程");
		} else if(!isSubmit){
			ToastUtil.showShort("请添加看房图片");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 上传点评信息
	 */
	protected void uploadData() {
		// Shows the loading state; RecommendHouseCallback puts it back on failure, and on success
		// the screen finishes.
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		SubmitReviewApi request = new SubmitReviewApi(this);
		// Dereferences loginUser and house, so both must be set before submit is possible.
		request.setUserId(loginUser.userId);
		request.setHouseId(house.houseId);
		request.setGuid(mGuid);
		request.setFacilities(facilityRating);
		request.setHouseQuality(houseRating);
		request.setServiceAttitude(attitudeRating);
		request.setDescription(description);
		// The callback holds the activity weakly, so a pending request does not keep a closed
		// screen alive.
		request.execute(new RecommendHouseCallback(this));
	}

	private void getIntentData() {
		Intent mintent = getIntent();
		if (mintent != null) {
			// Without a "house" extra, house stays null and the header views keep their layout
			// defaults.
			house = (House) mintent.getSerializableExtra("house");
			if(house != null){
				updateEquityInfoUI(house);
			}
			String guid = mintent.getStringExtra("extra_guid");
			// No GUID from the caller (open() never passes one), so a new random one groups this
			// session's pictures and review.
			if (EmptyUtil.isEmpty(guid)) {
				guid = UUIDUtil.randomUUID();
			}
			mGuid = guid;
			mCityId = mData.getCitySelectedId();
		}
	}
	
	/**
	 * 点击+图标，弹出dialog
	 */
	private void submit() {
		// The temp file is created on the background handler and the chooser is shown via the UI
		// handler. The camera option later writes into this file, so the chooser only appears once
		// a file exists.
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {
				try {
					mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile(
							"sd卡未正确安装，不能使用上传图片功能", ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mFileToTakePicture != null) {
					//如果创建成功，则弹出弹出框
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							BuyHouseDialog buyHouseDialog = new BuyHouseDialog("添加看房图片");
							buyHouseDialog.show();
						}
					});
				}
			}
		});
	}
	/* 处理相册选择、裁剪和拍照的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery pick: the chosen image is sent to the system crop action at a 1:1 ratio and
		// 200x200 pixels. The crop output goes to a new timestamp-named file in the external
		// storage root.
		if (REQUEST_CODE_GALLERY == requestCode) {		//选择相册
			if (Activity.RESULT_OK == resultCode) {
				Uri image = data.getData();
				Logx.d("image uri:" + image.toString());
				Intent intent = new Intent("com.android.camera.action.CROP"); 
				intent.setDataAndType(image, "image/*"); 
				intent.putExtra("crop", "true"); 
				intent.putExtra("aspectX", 1); // 输出是X方向比例 
				intent.putExtra("aspectY", 1); 
				intent.putExtra("outputX", 200); //输出X方向像素 
				intent.putExtra("outputY", 200); 
		        File outputImage = new File(Environment.getExternalStorageDirectory(),  
		        		System.currentTimeMillis() + ".jpg");
		        try {
		            if (outputImage.exists()) {  
		                outputImage.delete();  
		            }  
		            outputImage.createNewFile();  
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        } 
		        // Remembered so the crop result can be decoded from this file when the crop
		        // returns no inline bitmap.
		        mUri = Uri.fromFile(outputImage);  
		         intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri); 

				startActivityForResult(intent, REQUEST_CODE_CROP); 
			}
		} else if (REQUEST_CODE_CROP == requestCode) {	//剪切图片
			if (Activity.RESULT_OK == resultCode) {
				Bitmap bitmap = null;
				// Prefers the bitmap returned in the "data" extra; falls back to decoding mUri,
				// which is only set on the gallery path.
				bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
				if(bitmap == null && mUri != null){
					try {
						bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mUri));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					tryAddPicture(bitmap);
				} else {
					ToastUtil.showShort("裁切失败");
				}
			}
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {	//拍照
			if (Activity.RESULT_OK == resultCode) {
				// Camera result: crops the photo saved in mFileToTakePicture with the same 1:1
				// 200x200 settings, asking for the bitmap back in the result intent.
				Uri image = Uri.fromFile(mFileToTakePicture);
				Logx.d("image uri:" + image.toString());
				Intent intent = new Intent("com.android.camera.action.CROP"); 
				intent.setDataAndType(image, "image/*"); 
				intent.putExtra("crop", "true"); 
				intent.putExtra("aspectX", 1); // 输出是X方向比例 
				intent.putExtra("aspectY", 1); 
				intent.putExtra("outputX", 200); //输出X方向像素 
				intent.putExtra("outputY", 200); 
				intent.putExtra("return-data", true);	//裁剪后的图片通过data返回
				// Cleared so the crop result does not fall back to a file left by an earlier
				// gallery crop.
				mUri = null;
				startActivityForResult(intent, REQUEST_CODE_CROP); 
			}
		}
	}
	
	/**
	 * Keeps the bitmap in a field until the user confirms the upload dialog;
	 * mPictrueUploadListener consumes it.
	 */
	private void tryAddPicture(Bitmap bitmap) {
		mBitmapToUpload = bitmap;
		mDialog = new PictuerDialog("图片上传", "是否上传本图片", mPictrueUploadListener);
		mDialog.show();
	}

	/**
	 * 点击对话框中的“确定”
	 */
	View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the upload and drops the reference, so the bitmap is only held while the
			// dialog is open.
			startAddPicture(mBitmapToUpload);
			mBitmapToUpload = null;
			mDialog.dismiss();
		}
	};

	/**
	 * Writes the bitmap to a fresh temp JPEG on a background thread, then returns to the UI thread
	 * to start PictureUploadLoader with the file path plus the GUID, city and picture type.
	 */
	private void startAddPicture(Bitmap bitmap) {
		Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height" + ":" + bitmap.getHeight());
		ToastUtil.showShort("开始上传图片");
		mData.postBackgroundRunnable(new Runnable() {
			@Override
			public void run() {
				File tmpFile = null;
				FileOutputStream fos = null;
				try {
					tmpFile = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.",
							".jpg");
					if (tmpFile != null) {							//tmpFile创建好了之后，将压缩后的图片输送到tmpFile
						fos = new FileOutputStream(tmpFile);
						// Quality 100 keeps full JPEG quality; the cropped bitmap is already
						// 200x200.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						// Forces the written bytes to the storage device before the path is handed
						// to the uploader.
						fos.getFD().sync();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the stream in every case, including when compression throws.
					IoUtil.close(fos);
				}
				// If the file could not be created or written, nothing is uploaded and only a log
				// line is left.
				if (tmpFile != null && tmpFile.exists()) {
					final UploadPic pic = new UploadPic();
					pic.guid = mGuid;
					pic.cityId = mCityId;
					pic.picType = mPictureType;
					pic.picPath = tmpFile.getAbsolutePath();
					mHandlerUi.post(new Runnable() {			//上传
						public void run() {
							new PictureUploadLoader(SubmitReviewActivity.this, pic).execute();
						}
					});
				} else {
					Logx.d("unkown tmp file " + tmpFile);
				}
			}
		});
	}

	/**
	 * 加载完图片，刷新页面
	 * @param picture
	 * @param activity
	 */
	private void finishPictureUpload(Picture picture, SubmitReviewActivity activity) {
		// Appends after existing pictures, so the placeholder stays at index 0.
		this.list.add(picture);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// A grid click only installs a listener on the cell's child view; the add or delete action
		// runs when that child view itself is clicked.
		if(position ==0){		//点击“+”
			findViewByID(view, R.id.iv_rental_contract).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Size under 11 means at most 9 pictures plus the placeholder, so one more
					// brings the total to the limit of 10; at size 11 the toast is shown instead.
					if(list.size()<11){
						submit();		//点击弹出dialog，同时创建好tmpFile文件
					}else{
						ToastUtil.showShort("最多只能上传10张图片");
					}
				}
			});
		}else{			//点击图标
			findViewByID(view, R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks up the position at click time, so it stays correct after earlier cells
					// were removed; the guard skips the placeholder and out-of-range positions.
					int pos = gridView.getPositionForView(v);
					if (pos > 0 && pos < list.size()) {
						removePicture(list.get(pos));
					}
				}
			});
		}
	}
	
	
	/**
	 * Asks for confirmation first; the delete request only starts from the dialog's OK button.
	 */
	private void removePicture(Picture item) {
		mItemToDelete = item;
		mDialog = new PictuerDialog("删除图片", "您是否删除本图片", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRemovePicture(mItemToDelete);
				mItemToDelete = null;
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * 调用接口删除图片
	 * @param item
	 */
	private void startRemovePicture(Picture item) {
		// A new callback per delete, since each instance tracks the state of one request.
		new PictureDeleteApiCallback(this, item).deletePic();
	}

	/**
	 * 删除图片，刷新页面
	 * @param picture
	 * @param activity
	 */
	private void finishPictureRemove(Picture picture, SubmitReviewActivity activity) {
		// Size under 2 means only the placeholder is left, so submitting again requires a new
		// upload.
		this.list.remove(picture);
		if(this.list.size() < 2){
			isSubmit = false;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Fills the header from the house; each text view is updated only when its value is non-empty,
	 * and the first picture's URL becomes the header image.
	 */
	private void updateEquityInfoUI(House mEquityInfo) {
		if(mEquityInfo.pictureList != null &&
				mEquityInfo.pictureList.size() > 0){
			ImageLoader.display(mEquityInfo.pictureList.get(0).url, headImg , BitmapUtil.ScaleType.CROP);
		}
		if(!TextUtils.isEmpty(mEquityInfo.title)){
			tv_title.setText(mEquityInfo.title);
		}
		if(!TextUtils.isEmpty(mEquityInfo.villageName)){
			tv_location.setText(mEquityInfo.villageName);
		}
		if(!TextUtils.isEmpty(mEquityInfo.useArea)){
			tv_area.setText(mEquityInfo.useArea+"平米");
		}
		if(!TextUtils.isEmpty(mEquityInfo.quotedPrice)){
			if("5".equals(mEquityInfo.propertyType)){
				// Strips a trailing ".0000", e.g. "3500.0000" becomes "3500"; propertyType "5"
				// gets the per-square-metre-per-day unit, every other type the monthly unit.
				tv_rent_money.setText(mEquityInfo.quotedPrice.replace(".0000", "")+"元/平方米/天");
			}else{
				tv_rent_money.setText(mEquityInfo.quotedPrice.replace(".0000", "")+"元/月");
			}
		}
		iv_isRealHouse.setImageDrawable(getApplicationContext().getResources().getDrawable(mEquityInfo.getHouseListResTypeIcon()));
	}
	/**
	 * Entry point: passes the house under the "house" key that getIntentData reads; no GUID extra
	 * is passed.
	 */
	public static void open(Context context, House house) {
		Intent mintent = new Intent(context, SubmitReviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("house", house);
		mintent.putExtras(bundle);
		context.startActivity(mintent);
		
	}

/**
 * Two-button confirmation dialog. The FreeDialog is created anew in show and its views are bound
 * in onCreate. OK runs the caller's listener, which is expected to dismiss; Cancel only dismisses.
 */
public class  PictuerDialog{
		
		private FreeDialog mDialog;
		private TextView mTitle,mMessage;
		private View mOkBtn,mCancelBtn;
		private String  mTitleStr,mMessageStr;
		
		private View.OnClickListener mOnClickListener;
		
		
		public  PictuerDialog(String title,String messge,View.OnClickListener onClickListener){
			this.mTitleStr=title;
			this.mMessageStr=messge;
			this.mOnClickListener=onClickListener;
		}
		public void show() {
			mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					initView();
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}
		/**
		 * Valid only after show, which creates mDialog.
		 */
		public void dismiss() {
			mDialog.dismiss();
		}
		private void initView() {
			mTitle = (TextView)mDialog.findViewByID(R.id.dialogTitle);
			mMessage = (TextView)mDialog.findViewByID(R.id.message);
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
			mTitle.setText(mTitleStr);
			mMessage.setText(mMessageStr);
			mOkBtn.setOnClickListener(mOnClickListener);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
		
	}
	
	/**
	 * 点评
	 *
	 */
	private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

		/**
		 * Weak so the request does not keep the activity alive after it closes.
		 */
		private WeakReference<SubmitReviewActivity> mActivityRef;

		public RecommendHouseCallback(SubmitReviewActivity submitRetalContactActivity) {
			mActivityRef = new WeakReference<SubmitReviewActivity>(submitRetalContactActivity);
			setFlagShow(4);
		}

		private SubmitReviewActivity getActivity() {
			return mActivityRef.get();
		}

		/**
		 * Ignores AppUpgradeReceivedException entirely. On success it toasts and finishes the
		 * screen. Status -7 and any other failure reset the loading layout and toast the matching
		 * message.
		 */
		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
			if (!(e instanceof AppUpgradeReceivedException)) {
			final SubmitReviewActivity activity = getActivity();
			if(response != null){
					if (activity != null && response.isOk()) {
						ToastUtil.showLong("点评成功");
						getActivity().finish();
					} else if(response.getStatusCode() == -7){
							mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
						ToastUtil.showLong("房源不在联系列表，属于非法操作");
					}else {
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
						ToastUtil.showLong("提交失败");
					}
				} else {
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
					ToastUtil.showLong("提交失败");
				}
			}
		}
	}
	
	
	/**
	 * 输送到图片服务器
	 *
	 */
	private static class PictureUploadLoader extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
		
		/**
		 * mExecute makes each loader single-use; the dialog fields are cleared by notifyLoadEnd.
		 */
		private UploadPic mPic;
		private FreeDialog mDialog;
		private WeakReference<View> mDialogBtnRetry;
		private WeakReference<TextView> mDialogText;
		private WeakObject<SubmitReviewActivity> mActivity;
		private boolean mExecute;

		public PictureUploadLoader(SubmitReviewActivity housePhotoActivity, UploadPic pic) {
			mActivity = WeakObject.create(housePhotoActivity);
			mPic = pic;
			setFlagShow(7);
		}

		private SubmitReviewActivity getActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		/**
		 * A second call on the same instance throws IllegalAccessError.
		 */
		public void execute() {
			if (mExecute) {
				throw new IllegalAccessError("已经执行过");
			}
			mExecute = true;
			showUploadDialog();
		}

		/**
		 * Clears the dialog references before dismissing, which also makes isAvailable return
		 * false from then on.
		 */
		private void notifyLoadEnd() {
			Dialog dialog = mDialog;
			mDialog = null;
			mDialogText = null;
			mDialogBtnRetry = null;
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		/**
		 * The progress dialog cannot be dismissed by back or outside touch. Its Cancel button
		 * calls cancel(), which reaches the OnCancelListener and notifyLoadEnd. The upload starts
		 * as soon as the dialog's views exist.
		 */
		private void showUploadDialog() {
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("上传照片");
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
							startUpload();
						}
					});
					startUpload();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd();
				}
			});
			mDialog.show();
		}

		/**
		 * Hides retry while a request runs; onShowEnd shows it again only after a network error.
		 */
		private void startUpload() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			HousePictureUploadApi api = new HousePictureUploadApi(this);
			api.setGuid(mPic.guid);
			api.setCityId(mPic.cityId);
			api.setPictureType(mPic.picType);
			api.setFilePath(mPic.picPath);
			api.execute(this);
		}

		/**
		 * True only while the activity exists, reports itself available, and the dialog has not
		 * been closed.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> response, Exception e, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> response, ProgressInfo progressInfo, Exception e,
				HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// Percentages of 0 or less leave the plain "uploading" text.
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(final ApiResponseHttp<Picture> response, Exception e, HttpApiResponse.HARespFrom from) {
			// A network error keeps the dialog open with the retry button visible; every other
			// outcome goes through the branch below.
			if (ExceptionUtil.isNetworkException(e)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				final SubmitReviewActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				if (e != null) {
					e.printStackTrace();
					ToastUtil.showLong("图片上传失败");
					notifyLoadEnd();
				} else {
					if (response != null) {
						// A 200 response still fails when the entity's isError or isExceedMaxnum
						// flag is set; otherwise isSubmit is set and the picture is added to the
						// grid.
						if (response.getStatusCode() == 200) {
							final Picture picture = response.getEntity();
							Logx.d(new Logx.DelayMessage() {
								@Override
								public String getDelayMessage() {
									notifyLoadEnd();
									return picture + "";
								}
							});
							if (picture.isError) {
								Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
								notifyLoadEnd();
								return;
							} else if(picture.isExceedMaxnum){
									ToastUtil.showLong("图片数量已到上限，可删除一些图片后重试。");
									notifyLoadEnd();
									return;
							}
							ToastUtil.showShort("上传成功");
							isSubmit = true;
							activity.finishPictureUpload(picture, activity);
							notifyLoadEnd();
						} else {
							ToastUtil.showLong("图片上传失败");
							notifyLoadEnd();
						}
						// Reached after a successful upload or a non-200 status; the isError and
						// limit branches return before it.
						super.onShowEnd(response, e, from);
					} else {
						Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
						ToastUtil.showLong("图片上传失败，数据异常");
						notifyLoadEnd();
					}
				}
			}
		}
	}

	/**
	 * Value holder filled on the background thread in startAddPicture and read by
	 * PictureUploadLoader.
	 */
	private class UploadPic {
		public String guid;
		public String cityId;
		public String picType;
		public String picPath;
	}
	
	/**
	 * Deletes one picture behind a non-cancelable progress dialog. mIsLoading and mIsLoadSuccess,
	 * guarded by synchronized blocks, stop overlapping requests and repeat deletes.
	 */
	private static class PictureDeleteApiCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements
			Available {
		private Picture picture;
		private FreeDialog mDialog;
		private WeakObject<SubmitReviewActivity> mActivity;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;

		public PictureDeleteApiCallback(SubmitReviewActivity activity, Picture picture) {
			mActivity = WeakObject.create(activity);
			this.picture = picture;
			setFlagShow(7);
		}

		private SubmitReviewActivity getActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		/**
		 * Throws if a delete is already running, returns silently if this instance already
		 * succeeded, otherwise marks it running and opens the dialog.
		 */
		public void deletePic() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("区域加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Throws if no delete is running; records the result and clears the dialog fields inside
		 * the lock, then dismisses outside it.
		 */
		private void notifyLoadEnd(boolean isLoadSuccess) {
			Dialog dialogToClose;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("删除结束或者尚未开始");
				}
				mIsLoadSuccess = isLoadSuccess;
				mIsLoading = false;
				dialogToClose = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialogToClose.isShowing()) {
				dialogToClose.dismiss();
			}
		}

		/**
		 * Same dialog as the upload: Cancel ends the operation as failed through the
		 * OnCancelListener, OK retries, and the first request starts in onCreate.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("删除照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnOk = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnOk);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					dialogBtnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startDeletePicture();
						}
					});
					startDeletePicture();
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

		/**
		 * Reads the GUID from the activity, so the activity must still be alive when a delete or
		 * retry starts.
		 */
		private void startDeletePicture() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			PictureDeleteApi request = new PictureDeleteApi(this);
			request.setGuid(mActivity.get().mGuid);
			request.setPictureType(picture.pictureType);
			request.setId(picture.id);
			request.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<SimpleResult> response, Exception e, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在加载...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<SimpleResult> response, ProgressInfo progressInfo, Exception e,
				HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在加载..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<SimpleResult> response, Exception e, HttpApiResponse.HARespFrom from) {
			// Network errors leave the dialog open with the retry button shown.
			if (ExceptionUtil.isNetworkException(e)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				SubmitReviewActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				if (e != null) {
					e.printStackTrace();
					ToastUtil.showLong("图片删除失败");
				} else {
					if (response == null) {
						ToastUtil.showLong("图片删除失败，数据异常");
					} else {
						if (response.getStatusCode() == 200) {
							SimpleResult result = response.getEntity();
							// Only a 200 response whose result parses as true through
							// Boolean.valueOf removes the picture from the grid and closes the
							// dialog.
							if (result != null && Boolean.valueOf(result.result)) {
								activity.finishPictureRemove(picture, activity);
								// e is null on this path, so this records success and a later
								// deletePic on this instance returns early.
								notifyLoadEnd(e == null);
								return;
							}
						} else {
							ToastUtil.showLong("图片删除失败");
						}
						// Reached for a 200 response without a true result, or for a non-200
						// status.
						super.onShowEnd(response, e, from);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the list field directly; item ids are the positions.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses cells through a ViewHolder; the add-button drawable is set only when a cell is
		 * inflated. Position 0 hides the delete icon, and every other position loads its picture
		 * URL.
		 */
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			final Picture mPicture=list.get(position);
			if(convertView==null){
				holder=new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_submit_rental_contract, parent, false);
				holder.iv_rental_contract=(ImageView) findViewByID(convertView, R.id.iv_rental_contract);
				holder.iv_rental_contract.setImageDrawable(getResources().getDrawable(R.drawable.submit_review));
				holder.iv_delete=(ImageView)findViewByID(convertView, R.id.iv_delete);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			if(position==0){
				holder.iv_delete.setVisibility(View.GONE);
			}else{
				ImageLoader.display(mPicture.url, holder.iv_rental_contract);
				holder.iv_delete.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		private class ViewHolder{
			ImageView iv_rental_contract,iv_delete;
		}
		
	}
	/**
	 * 添加图片的弹出框
	 *
	 */
	public class  BuyHouseDialog {
		
		/**
		 * The wheel listener compares the selected text against these exact strings, so the two
		 * must stay identical.
		 */
		String[]  mDataArray={"拍照上传","相册选择"};
		String mTitle;
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private  final  Context  mContext;
		
		/**
		 * Builds the wheel dialog at construction; show() attaches the listener and title.
		 */
		public  BuyHouseDialog(String text){
			this.mContext=getContext();
			mTitle=text;
			mSimpleWheelViewDialog=new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
		}
		
	
		/**
		 * The listener and title are set after show.
		 */
		private void show(){
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}
		
		//滚动浮层的回调	
		private  SimpleWheelViewDialog.OnWheelViewDialogListener mListener=new SimpleWheelViewDialog.OnWheelViewDialogListener() {
				// Dispatches on the selected text; cancel does nothing.
				@Override
				public void onWheelViewOk(int i, String text) {
					if("拍照上传".equals(text)){
						selectPhotograph();
					}
					if("相册选择".equals(text)){
						selectAlbum();
					}
				}
	
				@Override
				public void onWheelViewCancel() {
				}
		};
		/**
		 * Picks an image from external media; the result comes back as REQUEST_CODE_GALLERY.
		 */
		private  void  selectAlbum(){
			Intent intentGallery = new Intent(Intent.ACTION_PICK, null); 
			intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
			startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
		}
		/**
		 * The camera writes into mFileToTakePicture, which submit() created before this dialog
		 * appeared.
		 */
		private  void  selectPhotograph(){
			Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
			startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
		}
		
		/**
		 * Copies the array into a new list in the same order.
		 */
		public List<String>   addDataList(String[] array){
			List<String> list=new ArrayList<String>();
			for(int i=0;i<array.length;i++){
				list.add(array[i]);
			}
			return list;
		}
	}

}
