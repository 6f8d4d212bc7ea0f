/*
 * Collects a house review made of four star ratings, a 20 to 50 character text and at least one
 * uploaded photo, then submits it with the logged-in user's id. Photos come from the camera or the
 * gallery and pass through the crop intent at 200×200. A PictuerDialog confirms each one, and
 * PictureUploadLoader uploads it under the screen's mGuid. Uploaded Picture entries are appended
 * to alllist, whose index 0 is a placeholder add tile drawn by MyAdapter. PictureDeleteApiCallback
 * removes entries again, and each list change is followed by notifyDataSetChanged because the
 * adapter reads alllist directly.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.PictureDeleteApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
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
import support.vx.util.DimenUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/**
 * Acts as the grid's item click listener so that tapping a cell wires that cell's add or delete
 * button.
 */
public class SubmitHighPraiseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ScrollViewWithGridView good_gridView;
	private EditText good_review;
	private Uri mUri;
	private Bitmap mBitmapToUpload;
	private Picture mItemToDelete;
	/**
	 * The request codes route each result in onActivityResult; gallery and camera results both
	 * lead into a REQUEST_CODE_CROP request.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_CROP = 2;
	private static final int REQUEST_CODE_TAKE_PICTURE = 6;
	private PictuerDialog mDialog;
	private Context mContext;
	private TextView tv_submit;
	private RatingBar cleansanitary;// 整洁卫生
	private RatingBar safetydegree;// 安全程度
	private RatingBar describedisok;// 描述符合
	private RatingBar trafficlocation;// 交通位置

	private float cleansanitaryRating;
	private float safetydegreeRating;
	private float describedisokRating;
	private float trafficlocationRating;
	private String description;
	private static LoadingLayout loading_layout;
	/**
	 * Picture type sent with every upload made from this screen.
	 */
	private String mPictureType = "REVIEWS";
	/**
	 * Generated once in onCreateSupport and sent with each picture upload, each picture delete and
	 * the final review.
	 */
	private String mGuid;
	private String mCityId;
	/**
	 * Index 0 always holds an empty placeholder Picture for the add tile, so size 1 means no
	 * photos yet and size 7 means six photos.
	 */
	private List<Picture> alllist;
	private MainData mData = (MainData) MainData.getInstance();
	private FrameLayout show_layout;
	private MyAdapter mAdapter;
	private String houseid;
	/**
	 * Created by submit() before the source dialog opens; the camera writes into it and the camera
	 * result branch crops it.
	 */
	private File mFileToTakePicture;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_submit_pj);
		mContext = this;
		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText("好评");
		findWidgets();
		mGuid = UUIDUtil.randomUUID();// 生成guid
		mCityId = mData.getCitySelectedId();
		
		houseid = getIntent().getStringExtra("houseid");
		alllist = new ArrayList<Picture>();
		// Placeholder for the add tile; check() and the six-photo limit both count it.
		alllist.add(new Picture());
		mAdapter = new MyAdapter();
		good_gridView.setAdapter(mAdapter);
		good_gridView.setOnItemClickListener(this);
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 提交按钮的点击事件
				if (check()) {
					// check() must run first because it copies the ratings and text into the
					// fields that sendHighPraise sends.
					sendHighPraise(houseid);
				}

			}
		});

	}

	/**
	 * Reads the four ratings and the text into fields, then tests them in a fixed order and toasts
	 * only the first failure. A rating of 0 counts as unrated. The text must be 20 to 50
	 * characters, so 19 or 51 characters fail and 20 passes. The photo check comes last.
	 */
	private boolean check() {
		boolean result = false;
		cleansanitaryRating = this.cleansanitary.getRating();// 整洁卫生
		safetydegreeRating = this.safetydegree.getRating();// 安全程度
		describedisokRating = this.describedisok.getRating();// 描述符合
		trafficlocationRating = this.trafficlocation.getRating();// 交通位置
		description = good_review.getText().toString();

		if (cleansanitaryRating <= 0) {
			ToastUtil.showShort("请给整洁卫生打分");
			return false;
		} else if (safetydegreeRating <= 0) {
			ToastUtil.showShort("请给安全程度打分");
			return false;
		} else if (describedisokRating <= 0) {
			ToastUtil.showShort("请给描述符合打分");
			return false;
		} else if (trafficlocationRating <= 0) {
			ToastUtil.showShort("请给交通位置打分");
			return false;
		} else if (TextUtils.isEmpty(description)) {
			ToastUtil.showShort("请填写点评内容");
			return false;
		} else if (!TextUtils.isEmpty(description)
				&& (description.length() < 20 || description.length() > 50)) {
			ToastUtil.showShort("请输入20-50字之间");
			return false;
		} else if (alllist.size() == 1) {
			ToastUtil.showShort("请添加图片");
			return false;
		} else {
			result = true;
		}
		return result;

	}

	/**
	 * Needs a logged-in user and otherwise only toasts. The params carry the house id, the four
	 * ratings, the text, mGuid and the user id. The result path is success only when the response
	 * is ok, has an entity, its result parses to a SimpleResult and the status code is 0. If the
	 * result parses but the status code is not 0, no toast is shown.
	 */
	private void sendHighPraise(String houseid) {
		User user = mData.getUserData().getLoginUser(false);
		if (user == null) {
			ToastUtil.showShort("请登录");
		} else {
			String userId = user.userId;

			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("houseId", houseid);
			mParams.put("healthScore", cleansanitaryRating);
			mParams.put("safetyScore", safetydegreeRating);
			mParams.put("trafficlocationRating ", trafficlocationRating);
			mParams.put("describeScore", describedisokRating);
			mParams.put("description", description);
			mParams.put("guid", mGuid);
			mParams.put("userId", userId);

			SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(
					getContext(), mParams,
					6127, true);

			su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {

				@Override
				public void onShowEnd(ApiResponse result) {
					if (result != null && result.isOk()
							&& result.getEntity() != null) {
						SimpleResult sresult = DataLoaderGoBackUtil
								.getSimpleResult(result.getEntity().result
										.toString());
						if (sresult != null) {
							if (result.getStatusCode() == 0) {

								ToastUtil.showShort("恭喜您点评成功！\n" + "审核通过后即可展示，请耐心等待！");
								// Leaves the success toast on screen, then after 3 seconds returns
								// RESULT_OK to the caller and closes.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										setResult(RESULT_OK);
										finish();
									}
								}, 3000L);
							}

						} else {
							ToastUtil.showShort("提交失败!");
						}
					} else {
						// This branch is also reached when result is null, which is treated as a
						// plain submit failure.
						if (result != null && result.getStatusCode() == -8) {
							ToastUtil.showShort("不可重复提交!");
						} else {
							ToastUtil.showShort("提交失败!");
						}
					}
				}
			});
			su.execute();
		}
	}

	/**
	 * Removes the first entry equal to pic and redraws the grid; the activity parameter is not
	 * read.
	 */
	private void finishPictureRemove(Picture pic, SubmitHighPraiseActivity activity) {
		alllist.remove(pic);
		mAdapter.notifyDataSetChanged();
	}

	private void findWidgets() {
		loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
		cleansanitary = (RatingBar) findViewByID(R.id.cleansanitary);
		safetydegree = (RatingBar) findViewByID(R.id.safetydegree);
		describedisok = (RatingBar) findViewByID(R.id.describedisok);
		trafficlocation = (RatingBar) findViewByID(R.id.trafficlocation);
		good_review = (EditText) findViewByID(R.id.good_review);

		good_gridView = (ScrollViewWithGridView) findViewByID(R.id.good_gridView);
		show_layout = (FrameLayout) findViewByID(R.id.show_layout);
		tv_submit = (TextView) findViewByID(R.id.tv_submit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The delete listener is set on the tapped cell only after a first tap on that cell, so
		// the delete button works from the second tap onwards; the add tile is bound in getView.
		if (position==0) {
			// Position 0 is the add tile, and its button allows adding only while the list holds
			// fewer than 7 entries (placeholder plus six photos).
			findViewByID(view, R.id.iv_rental_contract).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (alllist.size()<7) {
								submit();
							}else{
								ToastUtil.showShort("最多只能上传6张图片");
							}
						}
					});
		} else {
			findViewByID(view, R.id.iv_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The position is looked up when the button is tapped, so pictures
							// removed after the listener was set do not shift it.
							int current = good_gridView.getPositionForView(arg0);
							if (current != AdapterView.INVALID_POSITION) {
								// Grid positions map one-to-one onto alllist indexes, placeholder
								// included, so current indexes the list directly.
								removePicture(alllist.get(current));
							}
						}
					});
		}
	}

	/**
	 * Keeps the picture in mItemToDelete until the confirm button runs; confirming starts the
	 * server delete, clears the field and closes the dialog.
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
	 * Creates the camera target file on the background handler and opens the source-choice dialog
	 * on the UI handler only once a file exists. If creation throws, the exception is printed and
	 * mFileToTakePicture keeps whatever value it already had.
	 */
	private void submit() {
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {
				try {
					mFileToTakePicture = mData.getPublicTmpDirData()
							.createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							BuyHouseDialog dialog = new BuyHouseDialog("添加看房图片");
							dialog.show();
						}
					});
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: the picked image is sent to the crop intent, which writes a 1:1 crop
		// scaled to 200×200 into a new file.
		if (REQUEST_CODE_GALLERY == requestCode) {
			if (RESULT_OK == resultCode) {
				Uri image = data.getData();
				Logx.d("image uri:" + image.toString());
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);

				// The output file name is the current time in milliseconds; any existing file with
				// that name is deleted and recreated empty.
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
				// Kept so the crop branch can decode the file when the crop activity returns no
				// inline bitmap.
				mUri = Uri.fromFile(outputImage);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
				startActivityForResult(intent, REQUEST_CODE_CROP);

			}
		} else if (REQUEST_CODE_CROP == requestCode) {
			if (RESULT_OK == resultCode) {
				// Prefers an inline bitmap in the "data" extra and falls back to decoding mUri. If
				// both give null, a crop-failure toast is shown instead of the upload dialog.
				Bitmap bitmap = data == null ? null : data.<Bitmap>getParcelableExtra("data");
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
			// Camera result: the photo written to mFileToTakePicture is cropped with return-data
			// set to true.
			if (RESULT_OK == resultCode) {
				Uri image = Uri.fromFile(mFileToTakePicture);
				Logx.d("image uri:" + image.toString());
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(image, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
				// Clearing mUri stops the crop branch from falling back to a gallery crop file
				// from an earlier pick.
				mUri = null;
				startActivityForResult(intent, REQUEST_CODE_CROP);
			}
		}
	}

	/**
	 * Wheel dialog that offers the two photo sources. The OK callback matches the chosen label
	 * text, so editing mDataArray requires the same edit in onWheelViewOk.
	 */
	public class BuyHouseDialog {
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		String[] mDataArray = new String[] { "拍照上传", "相册选择" };
		String mTitle;
		private final Context mContext = getContext();

		public BuyHouseDialog(String string) {

			this.mTitle = string;
			// Starts on item 0 with a wheel height of 150dp.
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
					addDataList(mDataArray), 0, DimenUtil.dp2px(150f));
		}

		private void show() {

			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog
					.setOnWheelViewDialogListener(mListener);

			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);

		}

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

		private void selectAlbum() {
			Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
			intentGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
		}

		/**
		 * Depends on submit() having set mFileToTakePicture; the camera writes the full photo
		 * there.
		 */
		private void selectPhotograph() {
			Intent intentTakePhoto = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mFileToTakePicture));
			startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
		}

		/**
		 * Copies the array into a new list in the same order; an empty array gives an empty list.
		 */
		public List<String> addDataList(String[] s) {
			List<String> mList;
			mList = new ArrayList<String>();

			for (int i = 0; i < s.length; i++) {
				mList.add(s[i]);
			}

			return mList;

		}

	}

	/**
	 * Holds the bitmap in mBitmapToUpload until the user confirms; mPictrueUploadListener then
	 * takes it and clears the field.
	 */
	private void tryAddPicture(Bitmap bitmap) {
		mBitmapToUpload = bitmap; // 保存临时数据
		mDialog = new PictuerDialog("图片上传", "是否上传本图片", mPictrueUploadListener);
		mDialog.show();
	}

	/**
	 * Writes the bitmap to a new temp JPEG at quality 100 on a background thread, then builds an
	 * UploadPic and starts PictureUploadLoader on the UI thread. If no temp file exists
	 * afterwards, it only logs and nothing is uploaded.
	 */
	private void startAddPicture(final Bitmap bitmap) {
		Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:"
				+ bitmap.getHeight());
		ToastUtil.showShort("开始上传图片");
		mData.postBackgroundRunnable(new Runnable() {
			@Override
			public void run() {
				File tmpFile = null;
				FileOutputStream os = null;
				try {
					tmpFile = mData
							.getPublicTmpDirData().createPublicTmpFile(
									"没有找到sd卡，不能上传图片.", ".jpg");
					if (tmpFile != null) {
						os = new FileOutputStream(tmpFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						// Flushes the bytes to storage before the path is handed to the upload
						// request, which reads the file by path.
						os.getFD().sync();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the stream on both success and failure; os stays null when no temp
					// file was created.
					IoUtil.close(os);
				}

				if (tmpFile != null && tmpFile.exists()) {
					// Snapshots mGuid, mCityId and mPictureType into a value object, so the loader
					// needs no further reads of activity fields.
					final UploadPic pic = new UploadPic();
					pic.guid = mGuid;
					pic.cityId = mCityId;
					pic.picType = mPictureType;
					pic.picPath = tmpFile.getAbsolutePath();

					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							new PictureUploadLoader(SubmitHighPraiseActivity.this, pic)
									.execute();
						}
					});
				} else {
					Logx.d("unkown tmp file " + tmpFile);
				}
			}
		});
	}

	/**
	 * Plain holder for one upload's guid, city, picture type and local file path.
	 */
	private class UploadPic {
		public String guid;
		public String cityId;
		public String picType;
		public String picPath;
	}

	/**
	 * mDialog here is the confirmation dialog created by tryAddPicture, since that is the most
	 * recent PictuerDialog.
	 */
	View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startAddPicture(mBitmapToUpload);
			mBitmapToUpload = null;
			mDialog.dismiss();
		}
	};

	private void startRemovePicture(Picture item) {
		new PictureDeleteApiCallback(this, item).deletePic();
	}

	/**
	 * Uploads one UploadPic inside a blocking progress dialog and holds the activity weakly. The
	 * dialog's onCreate starts the first attempt. Network errors keep the dialog open with a retry
	 * button; every other outcome ends it through notifyLoadEnd. On success the returned Picture
	 * is added to the activity's list.
	 */
	private static class PictureUploadLoader
			extends
			ApiRequestHttpUiCallback.UiCallback<Picture>
			implements
			Available {
		private WeakObject<SubmitHighPraiseActivity> mActivity;

		private UploadPic mPic;

		/**
		 * Set by execute(), which throws on a second call, so each instance uploads only one
		 * picture.
		 */
		private boolean mExecute;

		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		public PictureUploadLoader(SubmitHighPraiseActivity act,
				UploadPic pic) {
			mActivity = WeakObject.create(act);
			mPic = pic;
			setFlagShow(7);
		}

		private SubmitHighPraiseActivity getActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		public void execute() {
			if (mExecute) {
				throw new IllegalAccessError("已经执行过");
			}
			mExecute = true;
			showUploadDialog();
		}

		/**
		 * Clears the dialog references before dismissing, so isAvailable turns false at once. A
		 * second call finds mDialog null and does nothing.
		 */
		private void notifyLoadEnd() {
			Dialog dlg = mDialog;
			mDialog = null;
			mDialogText = null;
			mDialogBtnRetry = null;
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
		}

		private void showUploadDialog() {
			mDialog = new FreeDialog(
					mActivity.get(),
					R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("上传照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);
					final View dialogBtnCancel = findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = findViewByID(R.id.btnOk);

					// Weak references to the dialog views, read by the progress and result
					// callbacks.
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

					// The first upload starts here, after mDialogBtnRetry is set, because
					// startUpload dereferences it immediately.
					startUpload();
				}
			};
			// Back and outside taps cannot close the dialog; only the cancel button does, which
			// triggers onCancel and notifyLoadEnd.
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

		private void startUpload() {
			// Hides retry while a request is in flight; onShowEnd shows it again only after a
			// network error.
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
			SupportActivity act = mActivity.get();
			// Reports false once the activity is gone or unavailable, or once notifyLoadEnd has
			// cleared mDialog.
			return act != null && act.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(
				ApiResponseHttp<Picture> response,
				Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(
				ApiResponseHttp<Picture> response,
				ProgressInfo progressInfo,
				Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// A 0% report leaves the plain uploading text; from 1% on the percentage is
				// appended, for example "正在上传...37%".
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> response,
				Exception exception, HttpApiResponse.HARespFrom from) {
			// Network failures keep the dialog and show retry, so the same UploadPic can be sent
			// again.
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
				SubmitHighPraiseActivity activity = getActivity();
				if (activity != null) {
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
						// Status 200 still needs the entity's flags checked: isError and
						// isExceedMaxnum each end with a toast, and only a clean Picture is added
						// to the grid.
						if (response.getStatusCode() == 200) {
							final Picture picture = response.getEntity();

							Logx.d(new Logx.DelayMessage() {
								@Override
								public String getDelayMessage() {
									notifyLoadEnd();
									return "" + String.valueOf(picture);
								}
							});

							if (picture.isError) {
								Toast.makeText(activity, "图片上传失败",
										Toast.LENGTH_LONG).show();
								notifyLoadEnd();
								return;
							} else {
								if (picture.isExceedMaxnum) {
									ToastUtil.showLong("图片数量已到上限，可删除一些图片后重试。");
									notifyLoadEnd();
									return;
								} else {
									ToastUtil.showShort("上传成功");
									// The new Picture goes to the end of alllist, after the
									// placeholder and the earlier photos.
									activity.finishPictureUpload(picture, activity);
									notifyLoadEnd();
								}
							}
						} else {
							ToastUtil.showLong("图片上传失败");
							notifyLoadEnd();
						}
						super.onShowEnd(response, exception, from);
					}
				}
			}
		}
	}

	/**
	 * Appends the uploaded picture and redraws the grid; the activity parameter is not read.
	 */
	private void finishPictureUpload(Picture picture, SubmitHighPraiseActivity activity) {
		alllist.add(picture);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts this screen with the house id as the "houseid" extra, which onCreateSupport reads
	 * back.
	 */
	public static void open(Context activity, String houseid) {
		Intent intent = new Intent(activity, SubmitHighPraiseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("houseid", houseid);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Deletes one Picture on the server inside a blocking dialog. mIsLoading and mIsLoadSuccess,
	 * guarded by the instance lock, give the order: deletePic sets loading, and notifyLoadEnd
	 * clears it and records the outcome.
	 */
	private static class PictureDeleteApiCallback
			extends
			ApiRequestHttpUiCallback.UiCallback<SimpleResult>
			implements
			Available {

		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		private WeakObject<SubmitHighPraiseActivity> mActivity;

		private boolean mIsLoading;
		private boolean mIsLoadSuccess;

		private Picture picture;

		public PictureDeleteApiCallback(
				SubmitHighPraiseActivity activity, Picture pic) {
			mActivity = WeakObject.create(activity);
			picture = pic;
			setFlagShow(7);
		}

		private SubmitHighPraiseActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		/**
		 * Throws if a delete is already running and returns quietly after a success, so each
		 * instance deletes at most once.
		 */
		public void deletePic() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("区域加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) { // 如果已经加载成功了，直接返回
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Must follow deletePic and throws when no delete is running. The dialog fields are
		 * swapped out under the lock, and the dismiss happens outside it.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dlg;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("删除结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;

				dlg = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;

			}
			if (dlg.isShowing()) {
				dlg.dismiss();
			}
		}

		private void load() {
			mDialog = new FreeDialog(
					mActivity.get(),
					R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					((TextView) findViewByID(R.id.title)).setText("删除照片");

					TextView dialogText = (TextView) findViewByID(R.id.text);
					final View dialogBtnCancel = findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = findViewByID(R.id.btnOk);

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
							startDeletePicture();
						}
					});

					// The first request starts after the weak references are set, because
					// startDeletePicture reads mDialogBtnRetry at once.
					startDeletePicture();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			// Cancel (button or cancel()) ends the operation as failed, which clears the loading
			// flag.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		/**
		 * Identifies the picture by the activity's mGuid plus the picture's type and id.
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
			SupportActivity act = mActivity.get();
			// Reports false once the activity is gone or unavailable, or once notifyLoadEnd has
			// cleared mDialog.
			return act != null && act.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(
				ApiResponseHttp<SimpleResult> response,
				Exception exception, HttpApiResponse.HARespFrom from) {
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
				int p = progressInfo.getProgressPercentInt();
				// A 0% report leaves the plain loading text; from 1% on the percentage is
				// appended.
				if (p > 0) {
					textView.setText("正在加载..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<SimpleResult> response, Exception exception, HttpApiResponse.HARespFrom from) {
			// A network failure shows retry and keeps the dialog open.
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
				SubmitHighPraiseActivity activity = getKeywordsSelectorActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();
						ToastUtil.showLong("图片删除失败");
					} else if (response == null) {
						ToastUtil.showLong("图片删除失败，数据异常");
					} else {
						// Success needs status 200 and a result of "true", matched
						// case-insensitively. Only that branch removes the picture and calls
						// notifyLoadEnd in this method; other outcomes toast, and the dialog stays
						// until Cancel.
						if (response.getStatusCode() == 200) {
							SimpleResult result = response.getEntity();
							if (result != null
									&& "true".equalsIgnoreCase(result.result)) {
								activity.finishPictureRemove(picture, activity);
								// exception is null on this path, so the delete is recorded as
								// successful.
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
	}

	/**
	 * Confirmation dialog with a title and a message. OK runs the supplied listener, which must
	 * dismiss the dialog itself; Cancel and outside taps only dismiss.
	 */
	public class PictuerDialog {
		private FreeDialog mDialog;
		private TextView mTitle;
		private TextView mMessage;
		private View mOkBtn;
		private View mCancelBtn;
		private String mTitleStr;
		private String mMessageStr;
		private View.OnClickListener mOnClickListener;

		public PictuerDialog(String title, String message, View.OnClickListener listener) {
			mTitleStr = title;
			mMessageStr = message;
			mOnClickListener = listener;
		}

		/**
		 * Builds a new FreeDialog on each call, and the views are bound in its onCreate; dismiss()
		 * assumes show() has already run.
		 */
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
	 * Maps alllist onto the grid. Position 0 is the add tile with no delete button; the other
	 * positions load their picture url and show a delete button.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alllist.size();
		}

		@Override
		public Object getItem(int item) {
			return alllist.get(item);
		}

		@Override
		public long getItemId(int id) {
			// The item id is simply the position.
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Picture item = alllist.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_submit_rental_contract, parent, false);
				holder.iv_rental_contract = (ImageView) SupportActivity
						.findViewByID(convertView, R.id.iv_rental_contract);
				// The default add-tile drawable is set only when a view is inflated; photo cells
				// replace it through ImageLoader.
				holder.iv_rental_contract.setImageDrawable(getResources().getDrawable(R.drawable.submit_review));
				holder.iv_delete = (ImageView) SupportActivity
						.findViewByID(convertView, R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.iv_delete.setVisibility(View.GONE);
			} else {
				ImageLoader.display(item.url, holder.iv_rental_contract);
				holder.iv_delete.setVisibility(View.VISIBLE);
			}

			// Rebound on every getView because the click handling depends on the position passed
			// to this call.
			holder.iv_rental_contract.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == 0) {
						if (alllist.size() < 7) {
							submit();
						} else {
							ToastUtil.showShort("最多只能上传6张图片");
						}
						return;
					}
					// The viewer receives the full alllist and this position, so the index counts
					// the placeholder at 0.
					new PhotoViewToSwitchManager(alllist,getContext(),
							position);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_rental_contract;
			private ImageView iv_delete;

		}
	}

}
