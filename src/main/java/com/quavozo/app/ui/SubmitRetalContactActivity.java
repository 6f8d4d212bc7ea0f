/*
 * Shows one house and one rental coupon handed over in the launch intent, and collects up to five
 * rental-contract pictures before the coupon can be used. Each picture comes from the camera or
 * the gallery, is cropped to a 200x200 square, and is confirmed in a dialog. It is then written to
 * a temp JPEG on a background thread and uploaded by PictureUploadLoader, which appends it to the
 * grid list. The list, the isSubmit flag and the session id mGuid are shared by the upload, delete
 * and coupon paths, so every picture and the coupon request are tied to one id. The submit button
 * calls useShanCoupon only after at least one upload has succeeded, and a delete that leaves no
 * pictures locks it again.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.PictureDeleteApi;
import com.quavozo.app.api.impl.SubmitRetalContractApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.ShanCoupon;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import support.vx.util.NetworkUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

public class SubmitRetalContactActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Wheel dialog with two choices, camera capture or gallery pick; its OK listener compares the
	 * selected text with the option strings and starts the matching intent. It is only built from
	 * submit(), after mFileToTakePicture has been created, because the camera choice writes into
	 * that file.
	 */
	public class BuyHouseDialog {
		/**
		 * These literals are also the keys checked in onWheelViewOk, so changing one here without
		 * changing the listener stops that option from doing anything.
		 */
		String[] mDataArray = { "拍照上传", "相册选择" };
		String mTitle;
		/**
		 * Field initializers run before the constructor body, so this context is already set when
		 * the constructor builds mSimpleWheelViewDialog with it.
		 */
		private final Context mContext = getContext();

		public BuyHouseDialog(String title) {
			mTitle = title;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
					addDataList(mDataArray), 0, DimenUtil.dp2px(150));
		}

		/**
		 * The listener and title are attached right after show(), so a selection is only handled
		 * once show has run through this method.
		 */
		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}

		private void selectAlbum() {
			Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
			intentGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
		}

		/**
		 * The camera saves the full-size image into mFileToTakePicture through EXTRA_OUTPUT, and
		 * the REQUEST_CODE_TAKE_PICTURE branch of onActivityResult reads that same file back, so
		 * the field must not change between the two.
		 */
		private void selectPhotograph() {
			Intent intentTakePhoto = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mFileToTakePicture));
			startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
		}

		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
			@Override
			public void onWheelViewOk(int currentItem, String content) {
				if ("拍照上传".equals(content)) {
					selectPhotograph();
				}
				if ("相册选择".equals(content)) {
					selectAlbum();
				}
			}

			@Override
			public void onWheelViewCancel() {
			}
		};

		/**
		 * Copies the array into a new list in the same order; an empty array gives an empty list.
		 */
		public List<String> addDataList(String[] arr) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			return list;
		}
	}

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		// initView must run before getIntentData, because updateEquityInfoUI writes into the views
		// that initView looks up.
		setContentView(R.layout.activity_submit_rental_contract);
		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText("使用闪租券");
		loginUser = mData.getUserData().getLoginUser(true);
		// Starts locked: the submit button only shows a hint until an upload succeeds and sets
		// this flag.
		isSubmit = false;
		initView();
		getIntentData();

	}

	private void initView() {
		tv_area = (TextView) findViewByID(R.id.tv_area);
		tv_title = (TextView) findViewByID(R.id.tv_title);
		tv_location = (TextView) findViewByID(R.id.tv_location);
		tv_rent_money = (TextView) findViewByID(R.id.tv_rent_money);
		gridView = (GridView) findViewByID(R.id.gridView);
		mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
		iv_isRealHouse = (ImageView) findViewByID(R.id.iv_isRealHouse);
		headImg = (ImageView) findViewByID(R.id.headImg);
		tv_price = (TextView) findViewByID(R.id.tv_price);
		tv_submit = (TextView) findViewByID(R.id.tv_submit);
		// isSubmit becomes true after a successful upload and false again when finishPictureRemove
		// leaves only the placeholder, so the coupon can only be used while at least one picture
		// exists.
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isSubmit) {
					useShanCoupon();
				} else {
					ToastUtil.showShort("请提交租房合同");
				}
			}

		});

		// Index 0 holds an empty placeholder Picture that the adapter and click handler treat as
		// the add button, so real pictures sit at 1..n; after two uploads the list size is 3.
		list = new ArrayList<Picture>();
		list.add(new Picture());
		mAdapter = new MyAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Sends user, house and mGuid through the socket API and sets the layout to loading;
	 * RecommendHouseCallback later sets loading_success on failure, or opens the success screen
	 * and finishes on success.
	 */
	protected void uploadData() {
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		SubmitRetalContractApi api = new SubmitRetalContractApi(this);
		api.setUserId(loginUser.userId);
		api.setHouseId(house.houseId);
		api.setConcatGuid(mGuid);
		api.execute(new RecommendHouseCallback(this));
	}

	/**
	 * Reads the house and coupon extras written by open(), and takes the session id from
	 * "extra_guid" or else a random UUID. open() puts no guid, so every launch through it starts a
	 * fresh id.
	 */
	private void getIntentData() {
		Intent intent = getIntent();

		if (intent != null) {
			house = (House) intent.getSerializableExtra("house");
			if (house != null) {
				updateEquityInfoUI(house);
			}
			shanCoupon = (ShanCoupon) intent.getSerializableExtra("coupon");
			String guid = intent.getStringExtra("extra_guid");
			// mGuid is later sent with every upload, every delete and the coupon request, so the
			// server can link them all to this session.
			if (EmptyUtil.isEmpty(guid)) {
				guid = UUIDUtil.randomUUID();
			}
			mGuid = guid;
			mCityId = mData.getCitySelectedId();
			// The price label is only filled when EmptyUtil does not treat the coupon as empty;
			// otherwise the layout text stays.
			if (!EmptyUtil.isEmpty(shanCoupon)) {
				tv_price.setText(shanCoupon.price + "元");
			}
		}

	}

	/**
	 * Camera output target, created on the background handler by submit() and read back when the
	 * camera result arrives.
	 */
	private File mFileToTakePicture;

	/**
	 * Creating the temp file is disk work, so it runs on mHandlerBackground; the chooser dialog is
	 * posted to mHandlerUi only when a file came back. If creation throws or returns null, the
	 * stack trace is printed and no dialog appears.
	 */
	private void submit() {
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {

				try {
					mFileToTakePicture = mData.getPublicTmpDirData()
							.createPublicTmpFile(
									"sd卡未正确安装，不能使用上传图片功能", ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							BuyHouseDialog dialog = new BuyHouseDialog("上传租房合同");
							dialog.show();
						}
					});
				}
			}
		});

	}

	/**
	 * Crop output file for the gallery path; the camera path sets it to null so that the crop
	 * result is taken from the returned data instead.
	 */
	private Uri mUri;
	/**
	 * The three request codes tell onActivityResult which step finished; any other code is
	 * ignored.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_CROP = 2;
	private static final int REQUEST_CODE_TAKE_PICTURE = 6;
	private User loginUser;
	/**
	 * Static, so the static RecommendHouseCallback can read them without an activity reference;
	 * each new instance of this activity overwrites them.
	 */
	private static House house;
	private static LoadingLayout mLoadingLayout;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_GALLERY == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Uri image = data.getData();
				Logx.d("image uri:" + image.toString());
				Intent intent = new Intent("com.android.camera.action.CROP"); // 打开系统自带的裁剪图片的intent
				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");

				// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);

				// The output file is named with the current milliseconds and recreated empty
				// before cropping; an IOException is only printed, and the crop intent is still
				// started with this uri.
				File outputImage = new File(
						Environment.getExternalStorageDirectory(),
						System.currentTimeMillis() + ".jpg");
				try {
					if (outputImage.exists()) {
						outputImage.delete();
					}
					outputImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mUri = Uri.fromFile(outputImage);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

				startActivityForResult(intent, REQUEST_CODE_CROP);
			}
		} else if (REQUEST_CODE_CROP == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// Tries the bitmap in the "data" extra first (filled when the camera path asks for
				// return-data), then decodes the file at mUri (the gallery path). If both give
				// nothing, a crop-failed toast is shown and nothing is uploaded.
				Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;

				if (bitmap == null && mUri != null) {
					try {
						bitmap = BitmapFactory.decodeStream(getContentResolver()
								.openInputStream(mUri));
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
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// Reads back the file the camera wrote through EXTRA_OUTPUT in selectPhotograph.
				Uri image = Uri.fromFile(mFileToTakePicture);
				Logx.d("image uri:" + image.toString());

				Intent intent = new Intent("com.android.camera.action.CROP"); // 打开系统自带的裁剪图片的intent
				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");

				// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				// outputX outputY 是裁剪图片宽高

				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);

				// Asking for the bitmap in the result and clearing mUri makes the crop branch use
				// the returned bitmap instead of a uri left over from an earlier gallery pick.
				intent.putExtra("return-data", true);
				mUri = null;

				startActivityForResult(intent, REQUEST_CODE_CROP);
			}
		}
	}

	private PictuerDialog mDialog;

	private Bitmap mBitmapToUpload;

	/**
	 * The bitmap waits in a field until the user confirms; mPictrueUploadListener hands it to
	 * startAddPicture and then clears it.
	 */
	private void tryAddPicture(Bitmap bitmap) {
		mBitmapToUpload = bitmap;
		mDialog = new PictuerDialog("图片上传", "是否上传本图片", mPictrueUploadListener);
		mDialog.show();
	}

	private String mCityId;

	private String mPictureType = "DOCUMENT";

	private String mGuid;

	/**
	 * mDialog is shared with removePicture, so this dismisses whichever PictuerDialog was created
	 * last, which is the upload prompt as long as no delete prompt was opened in between.
	 */
	View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startAddPicture(mBitmapToUpload);
			mBitmapToUpload = null;
			mDialog.dismiss();
		}
	};

	/**
	 * Two-button confirm dialog. OK runs the supplied listener, which must dismiss the dialog
	 * itself; cancel only dismisses. Views are bound in the FreeDialog's onCreate, so dismiss must
	 * only follow show.
	 */
	public class PictuerDialog {
		private TextView mTitle;
		private TextView mMessage;
		private View mOkBtn;
		private View mCancelBtn;

		private FreeDialog mDialog;

		private String mTitleStr;
		private String mMessageStr;
		private View.OnClickListener mOnClickListener;

		public PictuerDialog(String title, String message,
				View.OnClickListener clickListener) {
			mTitleStr = title;
			mMessageStr = message;
			mOnClickListener = clickListener;
		}

		public void show() {
			mDialog = new FreeDialog(getContext(),
					R.layout.dialog_picture_upload) {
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
	 * 开始执行图片上传, 写临时文件的耗时操作在后台线程执行
	 * 
	 * @param bitmap
	 */
	private void startAddPicture(final Bitmap bitmap) {
		// Logs the size and shows a toast on the calling thread. It then, in the background,
		// writes the bitmap as a quality-100 JPEG to a new temp file and builds an UploadPic from
		// the session fields. The loader is posted to the UI thread because it opens a dialog. The
		// bitmap must not be null.
		Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:"
				+ bitmap.getHeight());
		ToastUtil.showShort("开始上传图片");
		mData.postBackgroundRunnable(new Runnable() {
			@Override
			public void run() {
				File tmpFile = null;
				FileOutputStream os = null;
				try {
					tmpFile = mData.getPublicTmpDirData().createPublicTmpFile(
							"没有找到sd卡，不能上传图片.", ".jpg");
					if (tmpFile != null) {
						os = new FileOutputStream(tmpFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						// Syncing forces the bytes to storage before the upload reads the file by
						// path.
						os.getFD().sync();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IoUtil.close(os);
				}
				// When no file was created, or the write failed before the file existed, only a
				// log line is written and no upload starts.
				if (tmpFile != null && tmpFile.exists()) {
					final UploadPic pic = new UploadPic();
					pic.guid = mGuid;
					pic.cityId = mCityId;
					pic.picType = mPictureType;
					pic.picPath = tmpFile.getAbsolutePath();
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							new PictureUploadLoader(SubmitRetalContactActivity.this,
									pic).execute();
						}
					});
				} else {
					Logx.d("unkown tmp file " + tmpFile);
				}

			}
		});
	};

	/**
	 * Appends after the existing pictures, so the placeholder keeps index 0; notifyDataSetChanged
	 * redraws the grid with the new thumbnail.
	 */
	private void finishPictureUpload(Picture picture,
			SubmitRetalContactActivity activity) {
		list.add(picture);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 上传图片到服务器, 耗时操作，成功后会执行 {@linkplain SubmitRetalContactActivity#finishPictureUpload(Picture, SubmitRetalContactActivity)}
	 * 
	 */
	private static class PictureUploadLoader extends
			ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
		/**
		 * Values captured for this one upload; a retry sends the same path, guid, city and type
		 * again.
		 */
		private UploadPic mPic;
		private WeakObject<SubmitRetalContactActivity> mActivity;
		private FreeDialog mDialog;
		/**
		 * One-shot guard: a second execute throws IllegalAccessError, so a new loader is needed
		 * for each picture.
		 */
		private boolean mExecute;
		private WeakReference<TextView> mDialogText;

		private WeakReference<View> mDialogBtnRetry;

		private SubmitRetalContactActivity getActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		public PictureUploadLoader(SubmitRetalContactActivity activity, UploadPic pic) {
			mActivity = WeakObject.create(activity);
			mPic = pic;

			setFlagShow(7);
		}

		/**
		 * The call path is execute, then showUploadDialog, then the dialog's onCreate, then
		 * startUpload, then api.execute(this), whose results come back through onShowLoading,
		 * onShowProgress and onShowEnd.
		 */
		public void execute() {
			if (mExecute) {
				throw new IllegalAccessError("已经执行过");
			}
			mExecute = true;
			showUploadDialog();
		}

		/**
		 * 通知加载结束
		 */
		private void notifyLoadEnd() {
			// Clears the dialog and its view references before dismissing, so isAvailable turns
			// false at once; a later call finds null and does nothing.
			Dialog dialog = mDialog;
			mDialog = null;
			mDialogText = null;
			mDialogBtnRetry = null;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * The dialog cannot be cancelled by back or an outside touch; only the cancel button's
		 * cancel() reaches the OnCancelListener and ends the load. The upload starts from
		 * onCreate, so the retry-button reference exists before startUpload reads it.
		 */
		private void showUploadDialog() {
			mDialog = new FreeDialog(mActivity.get(),
					R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("上传照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel
							.setOnClickListener(new View.OnClickListener() {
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
		 * Hides retry while a request runs and builds a new HousePictureUploadApi each time, so
		 * pressing retry sends the same file again.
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

		@Override
		public boolean isAvailable() {
			// False once the activity is gone or not available, or once notifyLoadEnd has cleared
			// mDialog.
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> result,
				Exception exception, HttpApiResponse.HARespFrom from) {
			// 显示加载中
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(final ApiResponseHttp<Picture> result,
				ProgressInfo progressInfo, final Exception exception,
				final HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// Only percentages above 0 are shown, so at 0% the plain uploading text stays.
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(final ApiResponseHttp<Picture> response,
				final Exception exception, final HttpApiResponse.HARespFrom from) {
			// A network exception keeps the dialog open with its retry button; every other outcome
			// closes it. Success needs status 200 and a picture with neither isError nor
			// isExceedMaxnum, and only then is isSubmit set and the picture appended. With no
			// activity, the method returns and leaves the dialog as it is.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					// 显示网络错误，刷新按钮
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				final SubmitRetalContactActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				if (exception != null) {
					exception.printStackTrace();
					ToastUtil.showLong("图片上传失败");
					notifyLoadEnd();
				} else if (response == null) {
					Toast.makeText(activity, "图片上传失败, 数据异常",
							Toast.LENGTH_LONG).show();
					ToastUtil.showLong("图片上传失败，数据异常");
					notifyLoadEnd();
				} else {
					if (response.getStatusCode() == 200) {
						final Picture picture = response.getEntity();
						// This message body also calls notifyLoadEnd; every branch below calls it
						// as well, and a repeat call finds the fields already null.
						Logx.d(new Logx.DelayMessage() {
							@Override
							public String getDelayMessage() {
								notifyLoadEnd();
								return "" + picture;
							}
						});
						if (picture.isError) {
							Toast.makeText(activity, "图片上传失败",
									Toast.LENGTH_LONG).show();
							notifyLoadEnd();
							return;
						} else if (picture.isExceedMaxnum) {
							ToastUtil.showLong("图片数量已到上限，可删除一些图片后重试。");
							notifyLoadEnd();
							return;
						} else {
							ToastUtil.showShort("上传成功");
							activity.isSubmit = true;
							activity.finishPictureUpload(picture, activity);
							notifyLoadEnd();
						}
					} else {
						ToastUtil.showLong("图片上传失败");
						notifyLoadEnd();
					}
					// Reached after a success or a non-200 status; the isError and isExceedMaxnum
					// branches return before it.
					super.onShowEnd(response, exception, from);
				}
			}
		}
	};

	/**
	 * 从服务器删除图片, 耗时操作，根据结果执行 {@linkplain SubmitRetalContactActivity#finishPictureRemove(Picture, SubmitRetalContactActivity)}
	 * 
	 */
	private static class PictureDeleteApiCallback extends
			ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements Available {
		/**
		 * A new callback is made for each removal, so these flags and the dialog follow the
		 * deletion of one picture.
		 */
		private Picture picture;
		private WeakObject<SubmitRetalContactActivity> mActivity;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		private SubmitRetalContactActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		public PictureDeleteApiCallback(SubmitRetalContactActivity activity, Picture p) {
			mActivity = WeakObject.create(activity);
			picture = p;
			setFlagShow(7);
		}

		/**
		 * Under the lock, a second call while a request is running throws, and a call after a
		 * success returns at once; otherwise it marks loading and opens the dialog.
		 */
		public void deletePic() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("区域加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					// 已经删除成功过，直接返回
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * 通知加载结束
		 * 
		 * @param success
		 *            是否加载成功
		 */
		private void notifyLoadEnd(boolean success) {
			// Throws IllegalStateException when no deletion is running, so it must run exactly
			// once per deletePic. It records success and clears the dialog fields under the lock,
			// then dismisses outside it.
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("删除结束或者尚未开始");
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
		 * Same dialog pattern as the upload: it cannot be cancelled by back, its cancel button
		 * ends with notifyLoadEnd(false), and its retry and onCreate both call startDeletePicture.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivity.get(),
					R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("删除照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancel();
								}
							});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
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
		 * Sends the activity's session guid with the picture's type and id, so the activity must
		 * still exist when this runs.
		 */
		private void startDeletePicture() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			PictureDeleteApi api = new PictureDeleteApi(this);
			api.setGuid(mActivity.get().mGuid);
			api.setPictureType(picture.pictureType);
			api.setId(picture.id);
			api.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<SimpleResult> result,
				Exception exception, HttpApiResponse.HARespFrom from) {
			// 显示加载中
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在加载...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(
				final ApiResponseHttp<SimpleResult> result,
				ProgressInfo progressInfo, final Exception exception,
				final HttpApiResponse.HARespFrom from) {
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
		protected void onShowEnd(ApiResponseHttp<SimpleResult> response,
				Exception exception, HttpApiResponse.HARespFrom from) {
			// Success needs status 200 and a result field equal to "true" in any case; the picture
			// is then removed from the list and the dialog closed. A network exception shows
			// retry. Other failures show a toast and leave the dialog open for the cancel button.
			// A 200 without "true" falls through to super with no toast.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					// 显示网络错误，刷新按钮
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				SubmitRetalContactActivity activity = getKeywordsSelectorActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();
						ToastUtil.showLong("图片删除失败");
					} else if (response == null) {
						ToastUtil.showLong("图片删除失败，数据异常");
					} else {
						if (response.getStatusCode() == 200) {
							SimpleResult result = response.getEntity();
							if (result != null
									&& "true"
											.equalsIgnoreCase(result.result)) {
								activity.finishPictureRemove(picture, activity);
								notifyLoadEnd(exception == null);
								return;
							}
						} else {
							ToastUtil.showLong("图片删除失败");
						}
						super.onShowEnd(response, exception, from);
					}
				}
			}
		}
	};

	/**
	 * Holds the picture between the delete prompt and its confirmation; cleared after the delete
	 * starts.
	 */
	private Picture mItemToDelete;

	/**
	 * Reuses the shared mDialog field, so the confirm listener dismisses this delete prompt.
	 */
	private void removePicture(Picture item) {
		mItemToDelete = item;
		mDialog = new PictuerDialog("删除图片", "您是否删除本图片",
				new View.OnClickListener() {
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
	 * 开始图片删除
	 * 
	 * @param item
	 */
	private void startRemovePicture(Picture item) {
		PictureDeleteApiCallback callback = new PictureDeleteApiCallback(this,
				item);
		callback.deletePic();
	};

	private void finishPictureRemove(Picture item,
			SubmitRetalContactActivity activity) {
		// Fewer than 2 entries means only the placeholder is left; for example, removing the only
		// picture drops the size from 2 to 1 and locks the submit button again.
		list.remove(item);
		if (list.size() < 2) {
			isSubmit = false;
		}
		mAdapter.notifyDataSetChanged();
	}

	private static class RecommendHouseCallback extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

		private WeakReference<SubmitRetalContactActivity> mActivityRef;

		public RecommendHouseCallback(SubmitRetalContactActivity fragment) {
			mActivityRef = new WeakReference<SubmitRetalContactActivity>(fragment);
			setFlagShow(4);
		}

		private SubmitRetalContactActivity getMainFragment() {
			return mActivityRef.get();
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response,
				Exception exception, SocketApiResponse.SARespFrom from) {
			// An AppUpgradeReceivedException ends handling at once without touching the loading
			// layout or showing a toast.
			if (exception instanceof AppUpgradeReceivedException) {
				return;
			}
			SubmitRetalContactActivity activity = getMainFragment();
			// Success opens the success screen with the static house's propertyType and finishes
			// the activity. A status of -7 shows its own message; every other failure shows a
			// generic one. Both failure paths set the loading layout back to loading_success.
			if (response != null && activity != null && response.isOk()) {
				SubmitRetalContactSuccessActivity.open(getMainFragment(),
						house.propertyType);
				getMainFragment().finish();
				return;
			} else {
				if (response != null && response.getStatusCode() == -7) {
					mLoadingLayout
							.setLoadingStatus(LoadingLayout.Status.loading_success);
					ToastUtil.showLong("房源不在联系列表，属于非法操作");
					return;
				}
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
				ToastUtil.showLong("提交失败");
			}
		}
	}

	/**
	 * Backed by the shared list; position 0 is the add placeholder, which loads no image and hides
	 * its delete icon, and every other position loads the picture url and shows delete.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Picture item = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_submit_rental_contract, parent, false);
				holder.iv_rental_contract = (ImageView) findViewByID(
						convertView, R.id.iv_rental_contract);
				holder.iv_delete = (ImageView) findViewByID(convertView,
						R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells can come back with a visible delete icon, so the placeholder hides it
			// on every bind.
			if (position == 0) {
				holder.iv_delete.setVisibility(View.GONE);
			} else {
				ImageLoader.display(item.url, holder.iv_rental_contract);
				holder.iv_delete.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_rental_contract;
			ImageView iv_delete;
		}

	}

	private List<Picture> list;
	private GridView gridView;
	private MainData mData = (MainData) MainData.getInstance();
	private ImageView iv_isRealHouse, headImg;
	private TextView tv_area, tv_title, tv_location, tv_rent_money, tv_price,
			tv_submit;
	private MyAdapter mAdapter;
	private boolean isSubmit = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (position == 0) {
			findViewByID(view, R.id.iv_rental_contract).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The placeholder counts in the size, so below 6 means fewer than five
							// pictures; at size 6 (five pictures) only the limit toast is shown.
							if (list.size() < 6) {
								submit();
							} else {
								ToastUtil.showShort("最多只能上传5张图片");
							}

						}
					});
		} else {
			findViewByID(view, R.id.iv_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Looks up the position at tap time instead of using the captured one;
							// the bounds check skips the placeholder and any position no longer in
							// the list.
							int pos = gridView.getPositionForView(v);
							if (pos > 0 && pos < list.size()) {
								removePicture(list.get(pos));
							}
						}
					});
		}

	}

	/**
	 * Snapshot of the values taken on the background thread, so the loader does not read activity
	 * fields that could change later.
	 */
	private class UploadPic {
		public String guid;
		public String cityId;
		public String picType;
		public String picPath;

	}

	private ShanCoupon shanCoupon;

	/**
	 * 使用闪租券
	 */
	private void useShanCoupon() {
		// Needs a logged-in user and an active network. It sends user, house, coupon code and
		// session guid through SubmitDataLoaderDialog. The success dialog only shows when the
		// response is ok, has an entity, parses to a non-null SimpleResult and has status 0; any
		// other status with a parsed result shows nothing.
		if (loginUser == null) {
			Toast.makeText(getContext(), "请登录之后重试", Toast.LENGTH_SHORT).show();
		} else if (NetworkUtil.hasConnectedActiveNetwork()) {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("userId", loginUser.userId);
			mParams.put("houseId", house.houseId);
			mParams.put("couponCode", shanCoupon.couponCode);
			mParams.put("concatGuid", mGuid);
			SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(
					getContext().getContext(), mParams, 6102, true);
			su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {

				@Override
				public void onShowEnd(ApiResponse result) {
					if (result == null || !result.isOk()
							|| result.getEntity() == null) {
						ToastUtil.showShort(("使用失败!"));
						return;
					}
					SimpleResult sresult = DataLoaderGoBackUtil
							.getSimpleResult(result.getEntity().result
									.toString());
					if (sresult == null) {
						ToastUtil.showShort(("使用失败!"));
						return;
					}
					if (result.getStatusCode() == 0) {
						useSuecssDialog();
					}
				}
			});

			su.execute();
		} else {
			Toast.makeText(getContext(), "当前没有网络，请链接网络后再试",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 使用闪租券成功
	 */
	private void useSuecssDialog() {
		// The OK button dismisses the dialog and finishes the activity; touching outside only
		// closes the dialog.
		FreeDialog dialog = new FreeDialog(getContext(),
				R.layout.usesucess_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
				TextView text = (TextView) findViewByID(R.id.text);
				text.setText("房租已转入房东易租通账户");
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						finish();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void open(Activity activity, House h, ShanCoupon shanCoupon) {

		// Writes exactly the "house" and "coupon" extras that getIntentData reads; no guid is
		// passed, so the screen makes a new one.
		Intent intent = new Intent(activity, SubmitRetalContactActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("house", h);
		bundle.putSerializable("coupon", shanCoupon);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 更新房源信息UI显示
	 * 
	 * @param mEquityInfo
	 */
	private void updateEquityInfoUI(final House mEquityInfo) {
		// Each label is filled only when its value is non-empty. The quoted price has ".0000"
		// removed, so "3500.0000" shows as "3500元/月", and propertyType "5" uses the
		// per-square-meter-per-day unit instead.
		if (!TextUtils.isEmpty(mEquityInfo.pictureUrl)) {
			ImageLoader.display(mEquityInfo.pictureUrl, headImg, BitmapUtil.ScaleType.CROP);
		}
		if (!TextUtils.isEmpty(mEquityInfo.title)) {
			tv_title.setText(mEquityInfo.title);
		}
		if (!TextUtils.isEmpty(mEquityInfo.villageName)) {
			tv_location.setText(mEquityInfo.villageName);
		}
		if (!TextUtils.isEmpty(mEquityInfo.useArea)) {
			tv_area.setText(mEquityInfo.useArea + "平米");
		}
		if (!TextUtils.isEmpty(mEquityInfo.quotedPrice)) {
			if ("5".equals(mEquityInfo.propertyType)) {
				tv_rent_money.setText((mEquityInfo.quotedPrice + "").replace(
						".0000", "")
						+ "元/平方米/天");
			} else {
				tv_rent_money.setText((mEquityInfo.quotedPrice + "").replace(
						".0000", "")
						+ "元/月");
			}
		}
		// Reads the static house, which getIntentData assigned just before calling this, so it is
		// the same object as the argument.
		iv_isRealHouse.setImageDrawable(getResources().getDrawable(
				house.getHouseListResTypeIcon()));
	}
}
