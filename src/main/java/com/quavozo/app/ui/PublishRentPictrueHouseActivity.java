/*
 * Lets a signed-in user publish a rental listing from photos: each picture comes from the camera
 * or the gallery, is cropped to a square, confirmed in a dialog, written to a temporary JPEG on a
 * background thread and uploaded, and the server's Picture result is added to the grid. Tapping a
 * grid item asks for confirmation, deletes that picture on the server, and on a "true" result
 * removes it from the adapter. Submit checks the name, the phone number and that the grid is not
 * empty, then sends the publish request; a "true" result opens the success screen and finishes
 * this activity. The guid made at creation is sent with every upload and with the publish request,
 * and mDialog holds whichever confirmation dialog was opened last.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.PictureDeleteApi;
import com.quavozo.app.api.impl.PublisPicterHouseApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.UploadPictrueDialog;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.RegexUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class PublishRentPictrueHouseActivity extends SupportActivity {
	
	/**
	 * Shared app data: the selected city, the logged-in user, temporary files and a background
	 * queue.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Both removePicture and tryAddPicture overwrite this, and their OK listeners dismiss whatever
	 * it holds at click time, so only one confirmation should be open at a time.
	 */
	private PictuerDialog mDialog; // 自定义dialog
	private SupportBar mSupportBar;
	private View mSumbit, mUploadImage;
	/**
	 * Filled from the inputs on submit and only validated; the publish request takes mobile and
	 * name from the login user instead.
	 */
	private String mName, mPhone;
	private EditText mLandlordMobile, mLandlord;
	private PictureListAdapter mAdapter;
	private ScrollViewWithGridView mGridView;
	/**
	 * Starts as "ROOMTYPE" and is replaced by the type the upload dialog reports; startAddPicture
	 * reads it when it builds the upload, so the latest choice applies.
	 */
	private String mGuid, mCityId,mPictureType = "ROOMTYPE";

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_publish_rent_pictrue_house);

		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("快照发房");
		// 获取 guid
		if (EmptyUtil.isEmpty(this.mGuid)) {
			this.mGuid = UUIDUtil.randomUUID();
		}

		// Read once, so pictures uploaded later carry this city even if the selection changes
		// meanwhile.
		this.mCityId = this.mData.getCitySelectedId();
		this.mGridView = (ScrollViewWithGridView) this.findViewByID(R.id.grid);
		this.mLandlordMobile = (EditText) this.findViewByID(R.id.landlordMobile);
		this.mLandlord = (EditText) this.findViewByID(R.id.landlord);
		this.mUploadImage = this.findViewByID(R.id.uploadImage);
		this.mSumbit = this.findViewByID(R.id.sumbit);

		this.mAdapter = new PictureListAdapter(getContext());
		this.mGridView.setAdapter(this.mAdapter);

		this.mUploadImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				uploadImage();
			}
		});

		this.mSumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mName = mLandlord.getText().toString();
				mPhone = mLandlordMobile.getText().toString();

				// Checks run in order (name present, phone present, phone format, at least one
				// uploaded picture) and the first failure shows a toast and stops.
				if (EmptyUtil.isEmpty(mName)) {
					Toast.makeText(getContext(), "请输入您的姓名", Toast.LENGTH_SHORT).show();
				} else if (EmptyUtil.isEmpty(mPhone)) {
					Toast.makeText(getContext(), "请输入您手机号", Toast.LENGTH_SHORT).show();
				} else if (!RegexUtil.isChineseMobilePhoneNumber(mPhone)) {
					Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_LONG).show();
				} else if (mAdapter.getCount() == 0) {
					Toast.makeText(getContext(), "请上传房源照片", Toast.LENGTH_LONG).show();
				} else {
					// A new loader is made on every click, so its mIsLoading guard only stops
					// re-entry within that one loader.
					new OnlineLoader(PublishRentPictrueHouseActivity.this).execute();
				}
			}
		});

		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// 确认对话框
				final Picture item = (Picture) parent.getAdapter().getItem(position);
				// The item is the Picture the server returned on upload, which carries the id,
				// guid and type the delete request needs.
				removePicture(item);

			}
		});
	}

	private void removePicture(final Picture item) {
		// Only asks; the delete starts when OK is pressed, and cancel just closes the dialog.
		this.mDialog = new PictuerDialog("删除图片", "您是否删除本图片", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 删除该图片
				startRemovePicture(item);
				mDialog.dismiss();
			}
		});
		this.mDialog.show();
	}

	private void startRemovePicture(Picture item) {
		// The callback holds the activity weakly; deletePic opens a progress dialog whose creation
		// sends the request.
		PictureDeleteApiCallback callback = new PictureDeleteApiCallback(this, item);
		callback.deletePic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初始化数据
		User user = this.mData.getUserData().getLoginUser(false);
		if (!EmptyUtil.isEmpty(user)) {
			this.mLandlord.setText(user.realName);
			this.mLandlordMobile.setText(user.mobile);
		}
	}

	private void uploadImage() {
		// The temporary file is created on the background handler, and the source chooser only
		// appears on the UI thread once a file exists, because the camera path writes into it.
		this.mHandlerBackground.post(new Runnable() {

			@Override
			public void run() {
				try {
					mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能",
							".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (null != mFileToTakePicture) {
					mHandlerUi.post(new Runnable() {

						@Override
						public void run() {
							// 上传图片选择框
							UploadPictrueDialog dialog = new UploadPictrueDialog(getContext());
							dialog.show();
							dialog.setOnPictureClickListener(new UploadPictrueDialog.OnPictureClickListener() {

								@Override
								public void onPictuteClick(String type, boolean isWay) {
									// The type is stored before launching the picker so the later
									// upload is tagged with it; isWay true goes to the camera,
									// false to the gallery.
									mPictureType = type;
									if (isWay) {
										selectPhotograph();
									} else {
										selectAlbum();
									}
								}
							});
						}
					});
				}
			}
		});
	}

	/**
	 * The three codes only need to differ so onActivityResult can tell the results apart.
	 */
	private static final int REQUEST_CODE_GALLERY = 0x1;
	private static final int REQUEST_CODE_CROP = 0x2;
	private static final int REQUEST_CODE_TAKE_PICTURE = 0x6;
	/**
	 * Target for the camera's full-size image; set in uploadImage and read by selectPhotograph and
	 * by the camera-result branch.
	 */
	private File mFileToTakePicture;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Gallery and camera results both turn into a crop request; only the crop result yields
		// the bitmap to upload. Results other than RESULT_OK are ignored in every branch.
		if (REQUEST_CODE_GALLERY == requestCode) {

			if (Activity.RESULT_OK == resultCode) {
				// A gallery pick returns the chosen image's URI as the intent data.
				Uri image = data.getData();
				Logx.d("image uri:" + image.toString());
				// The system crop action with a 1:1 ratio and a 200x200 output; "return-data" true
				// makes it hand the bitmap back inline.
				Intent intent = new Intent("com.android.camera.action.CROP");

				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");

				// 裁剪宽高比
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				// 输出分辨率
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_CODE_CROP);
			}
		} else if (REQUEST_CODE_CROP == requestCode) {

			if (Activity.RESULT_OK == resultCode) {
				// Because return-data was requested, the cropped image comes back as the "data"
				// extra; a null bitmap skips the upload.
				Bitmap bitmap = data.getParcelableExtra("data");
				if (null != bitmap) {
					// 图片处理
					tryAddPicture(bitmap);
				}
			}

		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// The camera result intent is not used; the photo is read from the file passed as
				// EXTRA_OUTPUT.
				Uri image = Uri.fromFile(mFileToTakePicture);
				Logx.d("image uri:" + image.toString());
				Intent intent = new Intent("com.android.camera.action.CROP");

				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");

				// 裁剪宽高比
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				// 输出分辨率
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_CODE_CROP);
			}

		}

	}

	/**
	 * Holds the cropped bitmap between the crop result and the user's confirmation.
	 */
	private Bitmap mBitmapToUpload;
	/**
	 * Clears the held bitmap after handing it off, then dismisses mDialog, which tryAddPicture set
	 * to this upload confirmation.
	 */
	View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 上传该图片
			startAddPicture(mBitmapToUpload);
			mBitmapToUpload = null;
			mDialog.dismiss();
		}
	};

	private void tryAddPicture(final Bitmap bitmap) {
		this.mBitmapToUpload = bitmap;
		this.mDialog = new PictuerDialog("图片上传", "是否上传本图片", this.mPictrueUploadListener);
		this.mDialog.show();
	}

	private void startAddPicture(final Bitmap bitmap) {

		// Writes the bitmap to a temporary JPEG on the background queue, then starts the uploader
		// on the UI thread.
		Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());

		Toast.makeText(this.getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

		this.mData.postBackgroundRunnable(new Runnable() {

			@Override
			public void run() {
				// 写文件
				File tmpFile = null;
				FileOutputStream os = null;
				try {
					// A null file means no temporary file could be made, and no upload follows.
					tmpFile = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
					if (tmpFile != null) {
						os = new FileOutputStream(tmpFile);
						// Quality 100 keeps the 200x200 crop at full JPEG quality; sync forces the
						// bytes to disk before the path is handed to the uploader.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.getFD().sync();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IoUtil.close(os);
				}

				// Any failure while writing skips the upload with only a log entry; the user sees
				// just the earlier "start" toast.
				if (null != tmpFile && tmpFile.exists()) {
					// Captures guid, city and current picture type now, so later changes to those
					// fields do not alter this upload.
					final UploadPic pic = new UploadPic();
					pic.guid = mGuid;
					pic.cityId = mCityId;
					pic.picType = mPictureType;
					pic.picPath = tmpFile.getAbsolutePath();

					// The loader builds a dialog, so it has to start on the UI thread.
					mHandlerUi.post(new Runnable() {

						@Override
						public void run() {
							PictureUploadLoader loader = new PictureUploadLoader(PublishRentPictrueHouseActivity.this,
									pic);
							loader.execute();
						}
					});
				} else {
					Logx.d("unkown tmp file " + tmpFile);
				}
			}
		});
	}

	private void finishPictureUpload(final Picture picture, final PublishRentPictrueHouseActivity activity) {
		// Called by the upload loader on success with this same activity; adding to the adapter
		// refreshes the grid and raises the count that submit checks.
		activity.mAdapter.add(picture);
	}

	private void selectAlbum() {
		// 从相册选择
		Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
		intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
	}

	private void selectPhotograph() {
		Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full image into mFileToTakePicture through this file URI.
		intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
		startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
	}

	// dialog
	public class PictuerDialog {
		/**
		 * The views exist only after FreeDialog's onCreate, so initView runs from there and show
		 * must come before dismiss.
		 */
		private FreeDialog mDialog;
		private String mTitleStr;
		private String mMessageStr;
		private TextView mTitle;
		private TextView mMessage;
		private View mOkBtn;
		private View mCancelBtn;
		private View.OnClickListener mOnClickListener;

		public PictuerDialog(String title, String message, View.OnClickListener listener) {
			// The constructor only stores text and listener; nothing is inflated until show.
			mTitleStr = title;
			mMessageStr = message;
			mOnClickListener = listener;

		}

		public void show() {
			// Each show builds a new FreeDialog; a touch outside it closes it.
			this.mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					PictuerDialog.this.initView();
				}
			};
			this.mDialog.setCanceledOnTouchOutside(true);// 点击外部区域关闭
			this.mDialog.show();
		}

		public void dismiss() {
			this.mDialog.dismiss();
		}

		private void initView() {
			this.mTitle = (TextView) this.mDialog.findViewByID(R.id.dialogTitle);
			this.mMessage = (TextView) this.mDialog.findViewByID(R.id.message);
			this.mOkBtn = this.mDialog.findViewByID(R.id.okBtn);
			this.mCancelBtn = this.mDialog.findViewByID(R.id.cancelBtn);
			this.mTitle.setText(this.mTitleStr);
			this.mMessage.setText(this.mMessageStr);
			// The caller's listener gets the OK button and must dismiss the dialog itself; cancel
			// only dismisses.
			this.mOkBtn.setOnClickListener(this.mOnClickListener);
			this.mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消该事件
					mDialog.dismiss();
				}
			});
		}
	}

	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements
			Available {
		/**
		 * Sends the publish request and shows its progress. The activity is held weakly so a
		 * pending request does not keep a finished activity alive.
		 */
		private WeakReference<PublishRentPictrueHouseActivity> mFragmentRef;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		/**
		 * Both flags are read and written only inside synchronized(this).
		 */
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;

		public OnlineLoader(PublishRentPictrueHouseActivity activity) {
			super();
			setFlagShow(7);
			mFragmentRef = new WeakReference<PublishRentPictrueHouseActivity>(activity);
		}

		private PublishRentPictrueHouseActivity getPublishRentPictrueHouseActivity() {
			return mFragmentRef == null ? null : mFragmentRef.get();
		}

		public void execute() {
			// Throws if a load is running and returns quietly once a load has ended with success.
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
			// Flags are reset and dialog references cleared inside the lock; the dialog is
			// dismissed outside it.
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
			// The request starts from the dialog's onCreate, once its text and retry views exist;
			// retry sends it again.
			mDialog = new FreeDialog(mFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					OnlineLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
					OnlineLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Inside the dialog subclass this resolves to Dialog.cancel(), which
							// fires the cancel listener below and so ends the load as failed.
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
			// Back key and outside touch cannot close this dialog, so the cancel button is the
			// only way out before the request ends.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Marks the load ended and unsuccessful, so execute may run again on this
					// loader.
					notifyLoadEnd(false);
				}
			});

			mDialog.show();
		}

		private void startAssestApi() {
			// Retry stays hidden while a request is in flight; onShowEnd shows it again after a
			// network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			PublishRentPictrueHouseActivity activity = getPublishRentPictrueHouseActivity();
			if (activity != null) {
				PublisPicterHouseApi api = new PublisPicterHouseApi(this);
				User loginUser = activity.mData.getUserData().getLoginUser(true);
				api.setUserId(loginUser.userId);
				api.setGuid(activity.mGuid);
				api.setType("0");
				api.setMobile(activity.mData.getUserData().getLoginUser(true).mobile);
				// An empty real name falls back to the mobile number.
				String realName = activity.mData.getUserData().getLoginUser(true).realName;
				if (EmptyUtil.isEmpty(realName)) {
					realName = activity.mData.getUserData().getLoginUser(true).mobile;
				}
				api.setRealName(realName);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			PublishRentPictrueHouseActivity activity = mFragmentRef.get();
			// False once the activity is gone or unavailable, or once notifyLoadEnd has cleared
			// the dialog.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception,
				SocketApiResponse.SARespFrom from) {
			// Relies on the dialog's onCreate having set mDialogText before the request started.
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> response,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int percent = progressInfo.getProgressPercentInt();
				// A percent of 0 or less keeps the plain text.
				if (percent > 0) {
					textView.setText("正在执行操作..." + percent + "%");
				}
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception,
				SocketApiResponse.SARespFrom from) {

			// A network error keeps the dialog open with retry shown; any other outcome shows a
			// result toast and ends the load.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				// 结束请求
				PublishRentPictrueHouseActivity activity = getPublishRentPictrueHouseActivity();
				if (activity != null) {
					// Only a result of "true" counts as success here: the success screen opens and
					// this activity finishes.
					final SimpleResult result = null != response && null != response.getEntity() ? response.getEntity().result : null;
					if (null != result && "true".equalsIgnoreCase(result.result)) {
						Intent intent = new Intent(activity, PublishRentPictrueHouseSuccessfulActivity.class);
						activity.startActivity(intent);
						activity.finish();
						Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
					}

					// Success depends only on exception being null, so a non-"true" result with no
					// exception still marks this loader as succeeded.
					boolean success = exception == null;
					notifyLoadEnd(success);
				}
			}

		}

	}

	/**
	 * Values captured on the background thread and handed to the upload loader.
	 */
	private class UploadPic {
		// 数据源
		public String guid;
		public String cityId;
		public String picType;

		public String picPath;
	}

	private static class PictureUploadLoader extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
		/**
		 * One-shot upload of a single file, tracked by mExecute, with a dialog that offers retry
		 * after network errors.
		 */
		private WeakObject<PublishRentPictrueHouseActivity> mActivity;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private UploadPic mPic;
		private boolean mExecute;

		public PictureUploadLoader(PublishRentPictrueHouseActivity housePhotoActivity, UploadPic pic) {
			super();

			mActivity = WeakObject.create(housePhotoActivity);
			mPic = pic;
			setFlagShow(7);
		}

		private PublishRentPictrueHouseActivity getActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		public void execute() {
			// A second call on the same loader throws; every picture gets its own loader.
			if (mExecute) {
				throw new IllegalAccessError("已经执行过");
			}
			mExecute = true;

			showUploadDialog();
		}

		private void notifyLoadEnd(boolean success) {
			// Unlike the other loaders this keeps no flags; it only clears references and
			// dismisses a still-showing dialog.
			Dialog dialog = mDialog;
			mDialog = null;
			mDialogText = null;
			mDialogBtnRetry = null;

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void showUploadDialog() {
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					((TextView) findViewByID(R.id.title)).setText("上传照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);

					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					PictureUploadLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
					PictureUploadLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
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

					// The upload starts when the dialog is created; retry re-sends the same file,
					// guid, city and type.
					startUpload();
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

		private void startUpload() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			HousePictureUploadApi api = new HousePictureUploadApi(this);
			api.setCityId(mPic.cityId);
			api.setPictureType(mPic.picType);
			api.setFilePath(mPic.picPath);
			api.setGuid(mPic.guid);

			api.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> response, Exception exception,
				HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> response,
				ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int percent = progressInfo.getProgressPercentInt();
				if (percent > 0) {
					textView.setText("正在上传..." + percent + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> response, Exception exception,
				HttpApiResponse.HARespFrom from) {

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
				// 结束请求
				PublishRentPictrueHouseActivity activity = getActivity();
				if (activity != null) {
					// Checked in order: an exception, no response, HTTP 200 with a usable entity;
					// any other status counts as failure.
					if (exception != null) {
						exception.printStackTrace();

						Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
					} else if (response == null) {
						Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
					} else if (response.getStatusCode() == 200) {
						final Picture picture = response.getEntity();

						Logx.d(new Logx.DelayMessage() {

							@Override
							public String getDelayMessage() {
								return "" + String.valueOf(picture);
							}
						});

						// A null or error entity, or the max-count flag, returns early without
						// calling notifyLoadEnd or super.onShowEnd.
						if (null == picture || picture.isError) {
							Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
							return;
						} else if (picture.isExceedMaxnum) {
							Toast.makeText(activity, "图片数量已到上限，可删除一些图片后重试。", Toast.LENGTH_LONG).show();
							return;
						} else {
							Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
							// The picture goes into the grid before the dialog closes; success is
							// always true here because this branch requires a null exception.
							activity.finishPictureUpload(picture, activity);
							boolean success = exception == null;
							notifyLoadEnd(success);
						}
					} else {
						Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
					}

					// Reached on every other path, including after a successful upload.
					super.onShowEnd(response, exception, from);
				}
			}
		}
	}

	/**
	 * Holds the server's Picture entries; its count is what submit checks for a non-empty listing.
	 */
	public class PictureListAdapter extends ArrayAdapterSupport<Picture> {

		public PictureListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Picture item = this.getItem(position);
			ViewHolder holder;

			// Inflates and tags a holder only for new rows; recycled rows reuse their tagged
			// holder.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = this.getLayoutInflater().inflate(R.layout.activity_picturegrid_item, parent, false);

				holder.icon = (ImageView) this.findViewByID(convertView, R.id.pictureIcon);
				holder.str = (TextView) this.findViewByID(convertView, R.id.pictureText);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Loads the thumbnail from the server URL and labels it with the name ConstantValues
			// gives for the picture type.
			ImageLoader.display(item.url, holder.icon);
			holder.str.setText(ConstantValues.getPictureType(item.pictureType));

			return convertView;
		}

		private class ViewHolder {

			ImageView icon;
			TextView str;

		}
	}

	/**
	 * Deletes one server picture behind a progress dialog with cancel and retry; one callback is
	 * made per confirmed delete.
	 */
	private static class PictureDeleteApiCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements
			Available {

		private WeakObject<PublishRentPictrueHouseActivity> mActivity;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private FreeDialog mDialog;
		private Picture picture;

		public PictureDeleteApiCallback(PublishRentPictrueHouseActivity housePhotoActivity, Picture picture) {
			super();
			mActivity = WeakObject.create(housePhotoActivity);
			this.picture = picture;

			setFlagShow(7);
		}

		private PublishRentPictrueHouseActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		public void deletePic() {
			// Same guard as OnlineLoader: throws while running and does nothing after a successful
			// end.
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

		private void notifyLoadEnd(boolean success) {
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

		private void load() {
			// The delete starts from the dialog's onCreate; retry repeats it with the same
			// picture.
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					((TextView) findViewByID(R.id.title)).setText("删除照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					PictureDeleteApiCallback.this.mDialogText = new WeakReference<TextView>(dialogText);
					PictureDeleteApiCallback.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resolves to Dialog.cancel(), which fires the cancel listener and
							// ends the delete as failed.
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

		private void startDeletePicture() {
			// The request is built from the server Picture's guid, type and id.
			mDialogBtnRetry.get().setVisibility(View.GONE);

			PictureDeleteApi api = new PictureDeleteApi(this);
			api.setGuid(picture.guid);
			api.setPictureType(picture.pictureType);
			api.setId(picture.id);

			api.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<SimpleResult> response, Exception exception,
				HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在加载...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<SimpleResult> response,
				ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int percent = progressInfo.getProgressPercentInt();
				if (percent > 0) {
					textView.setText("正在加载..." + percent + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<SimpleResult> response, Exception exception,
				HttpApiResponse.HARespFrom from) {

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
				// 结束请求
				PublishRentPictrueHouseActivity activity = getKeywordsSelectorActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();

						Toast.makeText(activity, "图片删除失败", Toast.LENGTH_LONG).show();
					} else if (response == null) {
						Toast.makeText(activity, "图片删除失败, 数据异常", Toast.LENGTH_LONG).show();
					} else if (response.getStatusCode() == 200) {
						final SimpleResult result = response.getEntity();
						// Only a "true" result removes the picture; any other result with status
						// 200 shows no toast and falls through to super.onShowEnd.
						if (null != result && "true".equalsIgnoreCase(result.result)) {
							finishPictureRemove(picture, activity);
							// Always true here because this branch requires a null exception;
							// returning skips super.onShowEnd.
							boolean success = exception == null;
							notifyLoadEnd(success);
							return;
						}
					} else {
						Toast.makeText(activity, "图片删除失败", Toast.LENGTH_LONG).show();
					}

					super.onShowEnd(response, exception, from);
				}
			}
		}

		private void finishPictureRemove(final Picture picture, final PublishRentPictrueHouseActivity activity) {
			// Removing from the adapter refreshes the grid and lowers the count that submit
			// checks.
			activity.mAdapter.remove(picture);
		}
	}
}
