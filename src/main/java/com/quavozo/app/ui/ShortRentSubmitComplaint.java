/*
 * Lets a user file a complaint about a house: a text description, a type chosen from a spinner,
 * and at least one picture, sent through SubmitDataLoaderDialog. Adding a picture runs a chain of
 * steps. The add tile prepares a temp file, a wheel dialog picks camera or gallery, and
 * onActivityResult sends the image to a crop activity. A confirm dialog then starts a background
 * JPEG write, and PictureUploadLoader uploads the file and appends the returned Picture. Deletion
 * goes through a confirm dialog and PictureDeleteApiCallback. picturesList is shared by the grid
 * adapter and all these steps, and index 0 holds the placeholder add tile. Uploads and deletes are
 * keyed by mGuid, which getIntentData fills in.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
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
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

public class ShortRentSubmitComplaint extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request codes for onActivityResult; gallery and camera results are both forwarded into
	 * REQUEST_CODE_CROP, so each added image passes through cropping.
	 */
	private final static int REQUEST_CODE_GALLERY = 1;
	private final static int REQUEST_CODE_CROP = 2;
	private final static int REQUEST_CODE_TAKE_PICTURE = 6;
	private EditText tv_review;
	private TextView tv_submit;
	private TextView phone_text;
	private Spinner spinner;
	/**
	 * Sent as the picture type of every upload started from this screen.
	 */
	private String mPictureType = "DOCUMENT";
	private MainData mData = (MainData) MainData.getInstance();
	private MyAdapter mAdapter;
	/**
	 * Holds the picture chosen for deletion while its confirm dialog is open; cleared once the
	 * delete request starts.
	 */
	private Picture mItemToDelete;
	private List<Picture> picturesList;
	private GridView gridView;
	private String houseid;
	/**
	 * Temp file created by submit() before the source dialog appears; the camera writes into it,
	 * and the REQUEST_CODE_TAKE_PICTURE branch crops it.
	 */
	private File mFileToTakePicture;

	/**
	 * Shared by the upload and delete confirm dialogs; each new confirmation replaces it, and the
	 * OK listeners dismiss whichever one is current.
	 */
	private PictuerDialog mDialog;
	/**
	 * Crop output file on the gallery path; set to null on the camera path, where the crop result
	 * comes back inside the intent.
	 */
	private Uri mUri;
	/**
	 * Cropped bitmap held between tryAddPicture and the confirm dialog's OK button.
	 */
	private Bitmap mBitmapToUpload;
	private static LoadingLayout mLoadingLayout;

	/**
	 * Passed to both the upload and the delete API, so every picture of this screen is grouped
	 * under one value.
	 */
	private String mGuid;
	private String mCityId;
	// the chosen complaint type, 1 for the spinner's first entry
	private String mType = "1";

	/**
	 * houseid is read before initView so the submit request can include it; getIntentData runs
	 * after the views exist and fills mGuid and mCityId.
	 */
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_submit_complaint);
		SupportBar bar = new SupportBar(this);
		bar.getTitle().setText("投诉");
		houseid = getIntent().getStringExtra("houseid");
		initView();
		getIntentData();
	}

	/**
	 * Uses the caller's extra_guid when present, so uploads join that picture group; otherwise a
	 * new random UUID starts a fresh one. With a null intent, mGuid and mCityId stay null.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			String guid = intent.getStringExtra("extra_guid");
			if (EmptyUtil.isEmpty(guid)) {
				guid = UUIDUtil.randomUUID();
			}
			mGuid = guid;
			mCityId = mData.getCitySelectedId();
		}
	}

	/**
	 * Binds views and wires listeners; the picture list and its placeholder are created here, so
	 * the adapter and the submit check both depend on this having run.
	 */
	private void initView() {
		mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
		tv_submit = (TextView) findViewByID(R.id.tv_submit);
		tv_review = (EditText) findViewByID(R.id.tv_review);
		phone_text = (TextView) findViewByID(R.id.phone_text);
		phone_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:400-000-0000"));
				startActivity(intent);
			}
		});

		spinner = (Spinner) findViewByID(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions are 0-based and types 1-based: the third entry gives "3".
				mType = String.valueOf(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Requires non-empty text and at least one real picture; a list size of 1 means
				// only the add tile is present.
				String sreview = tv_review.getText().toString();
				if (EmptyUtil.isEmpty(sreview)) {
					ToastUtil.showShort("请填写投诉信息");
					return;
				}
				if (picturesList.size() == 1) {
					ToastUtil.showShort("请添加图片");
					return;
				}
				sendComplaintContent(sreview);
			}
		});
		gridView = (GridView) findViewByID(R.id.gridView);
		// Index 0 is the add tile, a blank Picture that is never uploaded; real pictures are
		// appended after it.
		picturesList = new ArrayList<Picture>();
		picturesList.add(new Picture());
		mAdapter = new MyAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);

	}

	/**
	 * Builds the request from the logged-in user, houseid, the text and mType, and lets
	 * SubmitDataLoaderDialog send it; the last flag is true only when a user was found. The
	 * outcome is shown only as a toast: success needs an OK response with an entity, status -8
	 * gets its own message, and anything else gets a generic failure message.
	 */
	private void sendComplaintContent(String content) {
		User loginUser = mData.getUserData().getLoginUser(false);
		boolean canCancel = loginUser != null;
		Map<String, Object> mParams = new HashMap<>();
		mParams.put("userId", loginUser.userId);
		mParams.put("houseId", houseid);
		mParams.put("content", content);
		mParams.put("type", mType);
		SubmitDataLoaderDialog submitLoader = new SubmitDataLoaderDialog(this, mParams, 3178, canCancel);
		submitLoader.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {

			@Override
			public void onShowEnd(ApiResponse response) {
				if (response != null && response.isOk() && response.getEntity() != null) {
					ToastUtil.showShort("您的投诉已提交\n请等待客服审核给予您反馈。谢谢");
				} else {
					if (response != null && response.getStatusCode() == -8) {
						ToastUtil.showShort("不可重复提交!");
					} else {
						ToastUtil.showShort("提交失败!");
					}
				}
			}
		});
		submitLoader.execute();
	}

	public static void open(Activity activity) {
		Intent intent = new Intent(activity, ShortRentSubmitComplaint.class);
		activity.startActivity(intent);
	}

	/**
	 * Installs click listeners on the tapped cell's child views rather than acting at once: on the
	 * add tile the image starts adding a picture, on a picture tile the delete icon and the image
	 * get their own handlers.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (position == 0) {
			findViewByID(view, R.id.iv_rental_contract).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Size below 7 means at most five real pictures so far, so the next one makes
					// at most six; at size 7 (tile plus six) the limit toast is shown instead.
					if (picturesList.size() < 7) {
						submit();
					} else {
						ToastUtil.showShort("最多只能上传6张图片");
					}
				}
			});
		} else {
			findViewByID(view, R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up when the delete button is pressed, so removing
					// another picture in between does not leave it stale.
					int current = gridView.getPositionForView(v);
					if (current > 0 && current < picturesList.size()) {
						removePicture(picturesList.get(current));
					}
				}
			});
			findViewByID(view, R.id.iv_rental_contract).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured when the cell was tapped, unlike the delete
					// handler above.
					new PhotoViewToSwitchManager(picturesList.get(position).url, getContext());
				}
			});
		}
	}

	/**
	 * Stores the target and asks for confirmation; only the OK button starts the server delete,
	 * and the local list changes only after the server reports success.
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

	private void startRemovePicture(Picture item) {
		new PictureDeleteApiCallback(this, item).deletePic();
	}

	/**
	 * Called by PictureDeleteApiCallback on success; it removes by object, so the picture's index
	 * when the request began does not matter.
	 */
	private void finishPictureRemove(Picture picture, ShortRentSubmitComplaint self) {
		picturesList.remove(picture);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Creates the camera output file on the background handler, since it touches storage, then
	 * shows the source choice on the UI handler. If the file comes back null, no dialog appears.
	 * The file is made even when the user then picks the gallery.
	 */
	private void submit() {
		mHandlerBackground.post(new Runnable() {

			@Override
			public void run() {
				try {
					mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {

						@Override
						public void run() {
							BuyHouseDialog mSimpleWheelViewDialog = new BuyHouseDialog("上传租房合同");
							mSimpleWheelViewDialog.show();
						}
					});
				}
			}
		});
	}

	/**
	 * Renders picturesList one cell per entry: position 0 is the add tile with no delete icon, and
	 * other positions load item.url and show the delete icon.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return picturesList.size();
		}

		@Override
		public Object getItem(int item) {
			return picturesList.get(item);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Picture item = picturesList.get(position);
			// Recycled cells keep their ViewHolder in the tag, so the two image views are not
			// looked up again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_submit_rental_contract, parent, false);
				viewHolder.iv_rental_contract = SupportActivity.findViewByID(convertView, R.id.iv_rental_contract);
				viewHolder.iv_delete = SupportActivity.findViewByID(convertView, R.id.iv_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				viewHolder.iv_delete.setVisibility(View.GONE);
			} else {
				ImageLoader.display(item.url, viewHolder.iv_rental_contract);
				viewHolder.iv_delete.setVisibility(View.VISIBLE);
			}
			viewHolder.iv_rental_contract.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == 0) {
						// the add tile: the image takes the tap, so it opens the picker itself
						if (picturesList.size() < 7) {
							submit();
						} else {
							ToastUtil.showShort("最多只能上传6张图片");
						}
						return;
					}
					// Hands PhotoViewToSwitchManager the full list, placeholder included, with the
					// tapped index.
					new PhotoViewToSwitchManager(picturesList, getContext(), position);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_rental_contract;
			ImageView iv_delete;
		}
	}

	/**
	 * Drives the image pipeline. Gallery and camera results are both forwarded to the system crop
	 * action with a 1:1 aspect and 200×200 output, and the crop result becomes a bitmap for
	 * tryAddPicture. Results other than RESULT_OK are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_GALLERY == requestCode) {
			if (RESULT_OK == resultCode) {
				Uri uri = data.getData();
				Logx.d("image uri:" + uri.toString());
				Intent cropintent = new Intent("com.android.camera.action.CROP");
				cropintent.setDataAndType(uri, "image/*");
				cropintent.putExtra("crop", "true");
				cropintent.putExtra("aspectX", 1);
				cropintent.putExtra("aspectY", 1);
				cropintent.putExtra("outputX", 200);
				cropintent.putExtra("outputY", 200);
				// Gallery path: the crop writes to a new timestamp-named file in external storage,
				// with any existing file of that name deleted first, and mUri remembers it for the
				// crop branch.
				File outputImage = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
				try {
					if (outputImage.exists()) {
						outputImage.delete();
					}
					outputImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mUri = Uri.fromFile(outputImage);
				cropintent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
				startActivityForResult(cropintent, REQUEST_CODE_CROP);
			}
		} else if (REQUEST_CODE_CROP == requestCode) {
			if (RESULT_OK == resultCode) {
				// Some crop activities return the bitmap inline under "data"; otherwise it is
				// decoded from mUri, which is set only on the gallery path.
				Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
				// A failed decode or a missing file leaves bitmap null, which ends in the
				// crop-failure toast.
				if (bitmap == null && mUri != null) {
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
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (RESULT_OK == resultCode) {
				Uri uri = Uri.fromFile(mFileToTakePicture);
				Logx.d("image uri:" + uri.toString());
				Intent cropintent = new Intent("com.android.camera.action.CROP");
				cropintent.setDataAndType(uri, "image/*");
				cropintent.putExtra("crop", "true");
				cropintent.putExtra("aspectX", 1);
				cropintent.putExtra("aspectY", 1);
				cropintent.putExtra("outputX", 200);
				cropintent.putExtra("outputY", 200);
				// The camera path asks for the bitmap inside the result intent and clears mUri, so
				// the crop branch cannot read a stale gallery file.
				cropintent.putExtra("return-data", true);
				mUri = null;
				startActivityForResult(cropintent, REQUEST_CODE_CROP);
			}
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into a new temp file on a background runnable,
	 * syncing it to disk before closing. It then starts PictureUploadLoader on the UI handler with
	 * mGuid, mCityId, mPictureType and the file path. If the file is missing afterwards, only a
	 * log line is written and no upload starts.
	 */
	private void startAddPicture(final Bitmap bitmap) {
		Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
		ToastUtil.showShort("开始上传图片");
		mData.postBackgroundRunnable(new Runnable() {

			@Override
			public void run() {
				File file = null;
				FileOutputStream out = null;

				try {
					file = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
					if (file != null) {
						out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.getFD().sync();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IoUtil.close(out);
				}
				if (file == null || !file.exists()) {
					Logx.d("unkown tmp file " + file);
				} else {
					final UploadPic pic = new UploadPic();
					pic.guid = mGuid;
					pic.cityId = mCityId;
					pic.picType = mPictureType;
					pic.picPath = file.getAbsolutePath();
					mHandlerUi.post(new Runnable() {

						@Override
						public void run() {
							new PictureUploadLoader(ShortRentSubmitComplaint.this, pic).execute();
						}
					});
				}
			}
		});

	}

	/**
	 * Called by PictureUploadLoader after a successful upload; appending keeps the add tile at
	 * index 0.
	 */
	private void finishPictureUpload(Picture picture, ShortRentSubmitComplaint self) {
		picturesList.add(picture);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The bitmap waits in mBitmapToUpload until the confirm dialog's OK button passes it to
	 * startAddPicture and clears it.
	 */
	private void tryAddPicture(Bitmap bitmap) {
		//添加图片
		mBitmapToUpload = bitmap;
		mDialog = new PictuerDialog("图片上传", "是否上传本图片", mPictrueUploadListener);
		mDialog.show();
	}

	//上传图片
	View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startAddPicture(mBitmapToUpload);
			mBitmapToUpload = null;
			mDialog.dismiss();
			return;
		}
	};

	/**
	 * Wheel dialog offering camera or gallery. The choice is matched by its label text, so the
	 * strings in mDataArray and the checks in onWheelViewOk must stay identical.
	 */
	public class BuyHouseDialog {
		private final Context mContext;
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		String[] mDataArray = {"拍照上传", "相册选择"};
		String mTitle;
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

		public BuyHouseDialog(String text) {
			mContext = getContext();
			mTitle = text;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}

		private void selectAlbum() {
			Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
			intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
		}

		/**
		 * The camera writes to mFileToTakePicture, which submit() created before this dialog was
		 * shown.
		 */
		private void selectPhotograph() {

			Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
			startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
		}

		public List<String> addDataList(String[] arr) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			return list;
		}
	}

	/**
	 * Confirm dialog with a title, a message and a caller-supplied OK listener. The FreeDialog is
	 * built on each show() and its views are bound in onCreate, so dismiss() works only after
	 * show(). Cancel and outside taps just close it.
	 */
	public class PictuerDialog {
		private String mTitleStr;
		private String mMessageStr;
		private FreeDialog mDialog;
		private View.OnClickListener mOnClickListener;
		private TextView mTitle;
		private TextView mMessage;
		private View mOkBtn;
		private View mCancelBtn;

		public PictuerDialog(String title, String message, View.OnClickListener onClickListener) {
			mTitleStr = title;
			mMessageStr = message;
			mOnClickListener = onClickListener;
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

		public void dismiss() {
			mDialog.dismiss();
		}

		private void initView() {
			mTitle = mDialog.findViewByID(R.id.dialogTitle);
			mMessage = mDialog.findViewByID(R.id.message);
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
	 * Runs one upload inside a non-cancelable progress dialog and reaches the activity through a
	 * WeakObject. The dialog's onCreate starts the first attempt. A network error reveals the
	 * retry button, which calls startUpload again with the same UploadPic. Other outcomes close
	 * the dialog through notifyLoadEnd.
	 */
	private static class PictureUploadLoader extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
		private WeakObject<ShortRentSubmitComplaint> mActivity;
		private UploadPic mPic;
		private boolean mExecute;
		private FreeDialog mDialog;

		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		public PictureUploadLoader(ShortRentSubmitComplaint activity, UploadPic pic) {
			mActivity = WeakObject.create(activity);
			mPic = pic;
			setFlagShow(7);
		}

		private ShortRentSubmitComplaint getActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		/**
		 * One-shot: a second call throws.
		 */
		public void execute() {
			if (mExecute) {
				throw new IllegalAccessError("已经执行过");
			}
			mExecute = true;
			showUploadDialog();
		}

		/**
		 * Clears the dialog and view references before dismissing, which also makes isAvailable
		 * return false.
		 */
		private void notifyLoadEnd() {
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
					TextView dialogText = findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<>(dialogText);
					mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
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
		 * Hides retry while a request is in flight; mDialogBtnRetry is set in the dialog's
		 * onCreate, which must have run first.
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
		 * True only while the activity is alive and a dialog is current.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> page, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> page, ProgressInfo progress, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// 0% is not shown, so the text keeps the plain loading message until progress
				// starts.
				int p = progress.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> response, Exception exception, HttpApiResponse.HARespFrom from) {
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
				ShortRentSubmitComplaint activity = getActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();
						ToastUtil.showLong("图片上传失败");
						notifyLoadEnd();
					} else if (response == null) {
						Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
						ToastUtil.showLong("图片上传失败，数据异常");
						notifyLoadEnd();
					} else {
						// With status 200 the entity is checked for an error flag and for the
						// picture limit before it is appended to the list.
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
							}
							if (picture.isExceedMaxnum) {
								ToastUtil.showLong("图片数量已到上限，可删除一些图片后重试。");
								notifyLoadEnd();
								return;
							}
							ToastUtil.showShort("上传成功");
							activity.finishPictureUpload(picture, activity);
							notifyLoadEnd();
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

	private class UploadPic {
		public String guid;
		public String cityId;
		public String picType;
		public String picPath;
	}

	/**
	 * Deletes one picture on the server by guid, type and id inside a progress dialog, and removes
	 * it from the list only when the entity's result equals "true", ignoring case. mIsLoading and
	 * mIsLoadSuccess are guarded by this: a second deletePic during a request throws, and one
	 * after success returns quietly.
	 */
	private static class PictureDeleteApiCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements Available {
		private WeakObject<ShortRentSubmitComplaint> mActivity;
		private Picture picture;
		private FreeDialog mDialog;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		public PictureDeleteApiCallback(ShortRentSubmitComplaint activity, Picture picture) {
			mActivity = WeakObject.create(activity);
			this.picture = picture;
			setFlagShow(7);
		}

		private ShortRentSubmitComplaint getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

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
		 * Throws when no request is active, so it must run once per deletePic. It records the
		 * outcome and clears the dialog references under the lock, then dismisses the dialog
		 * outside it.
		 */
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

		/**
		 * Same shape as the upload dialog: onCreate binds the views and starts the first request,
		 * retry repeats it, and canceling ends the load as a failure.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("删除照片");
					TextView dialogText = findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<>(dialogText);
					mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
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
			mDialogBtnRetry.get().setVisibility(View.GONE);
			PictureDeleteApi mPictureDeleteApi = new PictureDeleteApi(this);
			// The guid is read from the live activity on each attempt, including retries.
			mPictureDeleteApi.setGuid(mActivity.get().mGuid);
			mPictureDeleteApi.setPictureType(picture.pictureType);
			mPictureDeleteApi.setId(picture.id);
			mPictureDeleteApi.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<SimpleResult> page, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在加载...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<SimpleResult> page, ProgressInfo progress, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progress.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在加载..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		/**
		 * Network errors keep the dialog open with retry shown. A 200 response whose entity says
		 * true removes the picture and ends the load as a success. Other outcomes only show a
		 * toast.
		 */
		@Override
		protected void onShowEnd(ApiResponseHttp<SimpleResult> response, Exception exception, HttpApiResponse.HARespFrom from) {
			boolean success = false;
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
				ShortRentSubmitComplaint activity = getKeywordsSelectorActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();
						ToastUtil.showLong("图片删除失败");
					} else if (response == null) {
						ToastUtil.showLong("图片删除失败，数据异常");
					} else {
						if (response.getStatusCode() == 200) {
							final SimpleResult entity = response.getEntity();
							if (entity != null && "true".equalsIgnoreCase(entity.result)) {
								activity.finishPictureRemove(picture, activity);
								success = exception == null;
								notifyLoadEnd(success);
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
}
