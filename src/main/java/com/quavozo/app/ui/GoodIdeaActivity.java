/*
 * Lets a logged-in user write an idea, attach pictures through five image slots, submit it, and
 * browse a paged list of winning users with comment and praise counts. Clicking a slot stores that
 * view in mIcon, prepares a temp file and offers a camera or gallery chooser. onActivityResult
 * then asks for confirmation and hands an UploadPic to PictureUploadApiCallback, which uploads the
 * picture and draws the returned URL into the stored slot. Every picture upload and the final
 * OnlineLoader submission send the same mGuid. Winners load page by page through SearchOptions and
 * WinningUserListLoader into WinningUserAdapter, and SpecialCommentView is rebuilt on every
 * resume.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.GoodIdeaApi;
import com.quavozo.app.api.impl.UploadLogoApi;
import com.quavozo.app.api.impl.WinningUserListApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.WinningUser;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportData;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.ContextUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class GoodIdeaActivity extends SupportActivity {

	private MainData mData = (MainData) MainData.getInstance();

	/**
	 * Snapshot of the edit text taken in sumbit; OnlineLoader reads this field, not the view, when
	 * it builds the request.
	 */
	private String mGoodIdeaContentStr;
	/**
	 * Random id created once per onCreateSupport and sent with every picture upload and with the
	 * submitted idea.
	 */
	private String mGuid;

	private EditText mGoodIdeaContent;

	private ImageView mUploadImage1;
	private ImageView mUploadImage2;
	private ImageView mUploadImage3;
	private ImageView mUploadImage4;
	private ImageView mUploadImage5;

	private View mPrize;
	private View mWinningUserView;
	private View mMoreBtn;
	private RadioGroup mRadioGroup;

	private ListView mListView;

	private SupportBar mSupportBar;

	private View mOk;

	private SpecialCommentView mSpecialCommentView;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_good_ideas);

		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("金点子");

		mGoodIdeaContent = (EditText) findViewByID(R.id.goodIdeaContent);
		mUploadImage1 = (ImageView) findViewByID(R.id.uploadImage1);
		mUploadImage2 = (ImageView) findViewByID(R.id.uploadImage2);
		mUploadImage3 = (ImageView) findViewByID(R.id.uploadImage3);
		mUploadImage4 = (ImageView) findViewByID(R.id.uploadImage4);
		mUploadImage5 = (ImageView) findViewByID(R.id.uploadImage5);
		mPrize = findViewByID(R.id.Prize);
		mListView = (ListView) findViewByID(R.id.goodIdeaList);
		mRadioGroup = (RadioGroup) findViewByID(R.id.radioGroup);
		mOk = findViewByID(R.id.okBtn);

		// Restores the camera target file and the slot being filled, so a result that arrives
		// after the activity was recreated can still reach the right file and image view.
		if (savedInstanceState != null) {
			String picturePath = savedInstanceState.getString("file_to_take_picture");
			if (picturePath != null) {
				mFileToTakePicture = new File(picturePath);
			}
			// 0 is the default meaning no slot was saved; a non-zero id is looked up again in the
			// new view tree.
			int iconId = savedInstanceState.getInt("icon_id", 0);
			if (iconId != 0) {
				mIcon = (ImageView) findViewById(iconId);
			}
		}

		mGuid = UUIDUtil.randomUUID();

		mWinningUserView = findViewById(R.id.winningUserView);

		// The two radio buttons toggle between the prize panel and the winners list; exactly one
		// of the two is visible after a change.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radioBtn1:
							mPrize.setVisibility(View.GONE);
							mWinningUserView.setVisibility(View.VISIBLE);
							break;
						case R.id.radioBtn2:
							mPrize.setVisibility(View.VISIBLE);
							mWinningUserView.setVisibility(View.GONE);
							break;

						default:
							break;
						}
					}
				});

		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sumbit();
			}
		});

		// Each slot listener records its own view in mIcon before starting the chooser; that field
		// is how the later upload knows which slot to update.
		mUploadImage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIcon = mUploadImage1;
				UploadImage();
			}
		});

		mUploadImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIcon = mUploadImage2;
				UploadImage();
			}
		});

		mUploadImage3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIcon = mUploadImage3;
				UploadImage();
			}
		});

		mUploadImage4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIcon = mUploadImage4;
				UploadImage();
			}
		});

		mUploadImage5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIcon = mUploadImage5;
				UploadImage();
			}
		});

		// SearchOptions must exist before loadWinningUserData, which immediately asks it for page
		// 1.
		mSearchOptions = new SearchOptions();

		loadWinningUserData();

		mMoreBtn = findViewById(R.id.moreBtn);
		mMoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchOptions.loadNextPage();
			}
		});
	}

	/**
	 * Only proceeds when getLoginUser(true) returns a user. An empty text shows a toast, and any
	 * other text starts a new OnlineLoader.
	 */
	private void sumbit() {
		User user = mData.getUserData().getLoginUser(true);
		if (user != null) {
			mGoodIdeaContentStr = mGoodIdeaContent.getText().toString();
			if (EmptyUtil.isEmpty(mGoodIdeaContentStr)) {
				Toast.makeText(getContext(), "内容不能为空，请填写",
						Toast.LENGTH_SHORT).show();
			} else {
				new OnlineLoader(this).execute();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new SpecialCommentView is built on every resume. It rebinds the praise and comment
		// buttons, rereads the stored praise state and reloads comments, so the screen is fresh
		// after returning from PublishCommentActivity.
		mSpecialCommentView = new SpecialCommentView();
		mSpecialCommentView.loadComment();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreateSupport: the file is saved as an absolute path and the
		// slot as its view id.
		if (mFileToTakePicture != null) {
			outState.putString("file_to_take_picture",
					mFileToTakePicture.getAbsolutePath());
		}
		if (mIcon != null) {
			outState.putInt("icon_id", mIcon.getId());
		}
	}

	/**
	 * Creates the temp .jpg in a Runnable on mHandlerBackground. The chooser is shown from a
	 * Runnable posted to mHandlerUi, and only if mFileToTakePicture is non-null afterwards. A
	 * failed creation is printed and leaves the field unchanged.
	 */
	private void UploadImage() {
		mHandlerBackground.post(new Runnable() {

			@Override
			public void run() {

				try {
					mFileToTakePicture = mData.getPublicTmpDirData()
							.createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能",
									".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {

						@Override
						public void run() {
							UploadImageDialog dialog = new UploadImageDialog();

							dialog.show();
						}
					});
				}
			}
		});

	}

	/**
	 * Two-row wheel dialog that lets the user choose between taking a photo and picking from the
	 * album.
	 */
	public class UploadImageDialog {
		String[] mDataArray;
		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewCancel() {

			}

			// Dispatches by comparing the chosen row's text with the same literals placed in
			// mDataArray, so both must stay identical.
			@Override
			public void onWheelViewOk(int currentItem, String content) {
				if ("拍照上传".equals(content)) {
					selectPhotograph();
				}
				if ("相册选择".equals(content)) {
					selectAlbum();
				}

			}
		};
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private final Context mContext;

		public UploadImageDialog() {
			mDataArray = new String[] { "拍照上传", "相册选择" };
			mContext = getContext();
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
					addDataList(mDataArray), 0, DimenUtil.dp2px(150));
		}

		/**
		 * The listener and title are set after show(); cancelling does nothing and leaves mIcon
		 * and the temp file as they are.
		 */
		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog
					.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择上传方式");

		}

		/**
		 * Copies the array into a new list in its original order, which is the row order of the
		 * wheel.
		 */
		public List<String> addDataList(String[] arr) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			return list;
		}

	}

	/**
	 * Request codes told apart in onActivityResult; each flow must keep its own distinct value.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 6;
	private static final int REQUEST_CODE_GALLERY = 3;
	private File mFileToTakePicture;
	private Bitmap mBitmapToUpload;
	private ImageView mIcon;

	private void selectAlbum() {
		Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
		intentGallery.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
	}

	/**
	 * The temp file's URI goes in EXTRA_OUTPUT, so the camera writes the full image there.
	 * onActivityResult therefore reads mFileToTakePicture and ignores the returned intent data.
	 */
	private void selectPhotograph() {

		// 拍照
		Intent intentTakePhoto = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(mFileToTakePicture));
		startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);

	}

	/**
	 * Describes one upload: either picPath for a camera file or picUri for a gallery item, plus
	 * the target slot in icon.
	 */
	private class UploadPic {
		public String guid;
		public String picType;
		public String picPath;
		public ImageView icon;
		public Uri picUri;
	}

	/**
	 * The File argument is not used. On OK, the dialog uploads whatever mFileToTakePicture holds
	 * at that moment.
	 */
	private void tryAddPicture(final File pictureFile) {
		PictuerDialog dialog = new PictuerDialog("图片上传", "是否上传本图片");
		dialog.show();
	}

	private void tryAddPicture(final Uri pictureFile) {
		PictureDialogUri dialog = new PictureDialogUri("图片上传", "是否上传本图片",
				pictureFile);
		dialog.show();
	}

	/**
	 * Confirmation dialog for a camera picture. Views are bound in initView, which runs from the
	 * FreeDialog's onCreate, so they exist only after show().
	 */
	private class PictuerDialog {
		private String mTitleStr;
		private String mMessageStr;
		private TextView mTitle;
		private TextView mMessage;
		protected View mOkBtn;
		protected View mCancelBtn;
		protected FreeDialog mDialog;

		public PictuerDialog(String title, String message) {
			mTitleStr = title;
			mMessageStr = message;
		}

		public void show() {
			mDialog = new FreeDialog(GoodIdeaActivity.this.getContext(),
					R.layout.dialog_picture_upload) {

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
			// OK starts the upload of the camera file, then closes the dialog; cancel only closes
			// it and nothing is uploaded.
			mOkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startAddPicture(mFileToTakePicture);
					mBitmapToUpload = null;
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
	 * Moves mIcon into pic.icon and clears the field, so each upload keeps its own target slot
	 * even if another slot is tapped while it runs.
	 */
	private void startAddPicture(final File imageFile) {

		Logx.d("开始上传图片 file size:" + imageFile.length());
		Toast.makeText(getApplicationContext(), "开始上传图片",
				Toast.LENGTH_SHORT).show();
		UploadPic pic = new UploadPic();
		pic.guid = mGuid;
		pic.picType = "FEEDBACK";
		pic.picPath = imageFile.getAbsolutePath();
		pic.icon = mIcon;
		mIcon = null;
		// deletePic is the entry point that starts this callback's upload.
		new PictureUploadApiCallback(this, pic).deletePic();
	}

	/**
	 * Same as the File version except the picture is carried as a URI, which the callback copies
	 * to a local file before uploading.
	 */
	private void startAddPicture(final Uri imageFile) {

		Logx.d("开始上传图片 file uri:" + imageFile);
		Toast.makeText(getApplicationContext(), "开始上传图片",
				Toast.LENGTH_SHORT).show();
		UploadPic pic = new UploadPic();
		pic.guid = mGuid;
		pic.picType = "FEEDBACK";
		pic.picUri = imageFile;
		pic.icon = mIcon;
		mIcon = null;
		new PictureUploadApiCallback(this, pic).deletePic();
	}

	/**
	 * Drives one picture upload behind a blocking progress dialog and holds the activity only
	 * weakly, so a finished or destroyed activity can be collected.
	 */
	private static class PictureUploadApiCallback extends
			ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
		private WeakObject<GoodIdeaActivity> mActivity;
		private UploadPic mPic;

		public PictureUploadApiCallback(GoodIdeaActivity activity, UploadPic pic) {
			mActivity = WeakObject.create(activity);
			mPic = pic;
			// Passes 7 to setFlagShow, the same value the other loaders in this class pass.
			setFlagShow(7);
		}

		private GoodIdeaActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		// 防止重复调用异步操作
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;

		/**
		 * 上传图片
		 */
		public void deletePic() {
			// A second call while loading throws IllegalAccessError instead of starting a parallel
			// upload; the check and set happen under one lock.
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					return;
				} else {
					mIsLoading = true;
				}
			}

			load();
		}

		/**
		 * Called exactly once per load. It takes the dialog and clears the view references under
		 * the lock, then dismisses outside it; a call while not loading throws
		 * IllegalStateException.
		 */
		private void notifyLoadEnd(boolean isSuccess) {
			Dialog dialog;
			synchronized (this) {
				if (mIsLoading) {
					mIsLoadSuccess = isSuccess;
					mIsLoading = false;
					dialog = mDialog;
					mDialog = null;
					mDialogText = null;
					mDialogBtnRetry = null;
				} else {
					throw new IllegalStateException("上传结束或者尚未开始");
				}
			}

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * The upload itself starts from the dialog's onCreate, so nothing is sent until the dialog
		 * is created. Back and outside touches cannot close it, and the Cancel button's cancel()
		 * reaches the OnCancelListener, which ends the load as failed.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivity.get(),
					R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(final Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					((TextView) findViewByID(R.id.title)).setText("上传照片");
					final TextView dialogText = (TextView) findViewByID(R.id.text);
					final View dialogBtnCancel = findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = findViewByID(R.id.btnOk);

					// Views are held weakly because callbacks may arrive after the dialog's window
					// is gone; every user of these references checks for null.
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

		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private FreeDialog mDialog;

		/**
		 * Hides Retry while a try is in flight. Without a URI the file path is uploaded directly;
		 * otherwise the URI is first copied to a file.
		 */
		private void startLoadCityArea() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			if (mPic.picUri == null) {
				UploadLogoApi api = new UploadLogoApi(this);
				api.setGuid(mPic.guid);
				api.setPictureType(mPic.picType);
				api.setFilePath(mPic.picPath);
				api.execute(this);
			} else {
				handleUriToFile();
			}
		}

		/**
		 * Runs off the UI thread: it copies the content URI into an inner temp .png, stores its
		 * path in mPic.picPath, and then executes UploadLogoApi from that thread.
		 */
		private void handleUriToFile() {
			SupportData.getInstance().postBackgroundRunnable(new Runnable() {

				@Override
				public void run() {
					try {
						Context context = ContextUtil.getApplicationContext();
						File tmpFile = SupportData.getInstance()
								.getInnerTmpDirData()
								.createInnerTmpFile(".png");
						InputStream is = null;
						try {
							is = context.getContentResolver().openInputStream(
									mPic.picUri);
							IoUtil.copy(is, tmpFile,
									PictureUploadApiCallback.this, null);
						} finally {
							// Closing in finally releases the stream even when the copy throws.
							IoUtil.close(is);
						}

						mPic.picPath = tmpFile.getAbsolutePath();

						System.out.println("文件大小" + tmpFile.length());

						UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
						api.setGuid(mPic.guid);
						api.setPictureType(mPic.picType);
						api.setFilePath(mPic.picPath);
						api.execute(PictureUploadApiCallback.this);

					} catch (final Exception e) {
						SupportData.getInstance().postUiRunnable(
								new Runnable() {

									@Override
									public void run() {
										if (mDialog != null) {
											onShowEnd(null, e,
													HttpApiResponse.HARespFrom.DISK);
										}
									}
								});
					}

				}
			});

		}

		/**
		 * Turns false once the activity is gone or unavailable, or once notifyLoadEnd has cleared
		 * mDialog.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> result,
				Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> result,
				ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// 0% is not shown, so the text stays at the plain loading message until some
				// progress is reported.
				int progress = progressInfo.getProgressPercentInt();
				if (progress > 0) {
					textView.setText("正在上传..." + progress + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> result,
				Exception exception, HttpApiResponse.HARespFrom from) {

			// A network error keeps the dialog open and the load in progress, and shows Retry,
			// which calls startLoadCityArea again with the same UploadPic.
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
				GoodIdeaActivity activity = getKeywordsSelectorActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();
						Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG)
								.show();

						// exception is non-null here, so the load is recorded as failed and the
						// dialog is dismissed.
						notifyLoadEnd(exception != null ? false : true);
					} else if (result == null) {
						Toast.makeText(activity, "图片上传失败, 数据异常",
								Toast.LENGTH_LONG).show();
						notifyLoadEnd(exception != null ? false : true);
					} else {
						// Only HTTP 200 counts as a reply; the entity's isError and isExceedMaxnum
						// flags are then checked in that order before the picture counts as
						// uploaded.
						if (result.getStatusCode() == 200) {
							final Picture picture = result.getEntity();
							// The log text is built inside getDelayMessage, so String.valueOf runs
							// only when that message is requested.
							Logx.d(new Logx.DelayMessage() {
								@Override
								public String getDelayMessage() {
									return ""
											+ String.valueOf(picture);
								}
							});
							if (picture.isError) {
								Toast.makeText(activity, "图片上传失败",
										Toast.LENGTH_LONG).show();
								notifyLoadEnd(exception != null ? false : true);
								return;
							}
							if (picture.isExceedMaxnum) {
								Toast.makeText(activity, "此图片已经上传",
										Toast.LENGTH_LONG).show();
								notifyLoadEnd(exception != null ? false : true);
								return;
							}
							Toast.makeText(activity, "图片上传成功 ",
									Toast.LENGTH_LONG).show();

							// Shows the server URL in the slot captured at startAddPicture, scaled
							// to fit inside the view.
							ImageLoader.display(picture.url, mPic.icon,
									BitmapUtil.ScaleType.INSIDE);

							notifyLoadEnd(exception != null ? false : true);

						} else {
							Toast.makeText(activity, "图片上传失败",
									Toast.LENGTH_LONG).show();
						}
						super.onShowEnd(result, exception, from);
					}
				}
			}
		}
	}

	/**
	 * Reuses the camera dialog's layout and cancel handling, but replaces the OK listener after
	 * super.initView so the gallery URI is uploaded instead of mFileToTakePicture.
	 */
	private class PictureDialogUri extends PictuerDialog {
		private final Uri mUri;

		public PictureDialogUri(String title, String message, Uri uri) {
			super(title, message);
			mUri = uri;
		}

		@Override
		protected void initView() {
			super.initView();

			mOkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startAddPicture(mUri);
					mBitmapToUpload = null;
					mDialog.dismiss();
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results from either request, such as the user backing out, are ignored and no
		// dialog appears.
		if (REQUEST_CODE_GALLERY == requestCode) {
			if (RESULT_OK == resultCode) {
				Uri image = data.getData();
				Logx.d("image uri:" + image.toString());
				tryAddPicture(image);
			}
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (RESULT_OK == resultCode) {
				tryAddPicture(mFileToTakePicture);
			}
		}
	}

	private WinningUserAdapter mWinningUserAdapter;

	/**
	 * Adapter for the winners list that reuses rows through a ViewHolder stored in each row's tag.
	 */
	public class WinningUserAdapter extends ArrayAdapterSupport<WinningUser> {

		public WinningUserAdapter(Context context) {
			super(context, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.winning_user_listview_item, null);

				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
				holder.winningTag = (TextView) convertView
						.findViewById(R.id.winningTag);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Names longer than four characters are cut to their first four plus "...", so a
			// five-character name shows four characters and the ellipsis.
			if (getItem(position).userName.length() > 4) {
				holder.userName.setText(getItem(position).userName.substring(0,
						4) + "...");
			} else
				holder.userName.setText(getItem(position).userName);
			holder.mobile.setText(getMobile(getItem(position).mobile));
			holder.winningTag.setText("奖品：" + getWinningTag(getItem(position).result));

			return convertView;
		}

		/**
		 * Masks the middle of numbers longer than 10 characters: "12345678901" gives "123" +
		 * "****" + "8901". Null or shorter values give an empty string.
		 */
		private String getMobile(String mobile) {
			return (mobile != null && mobile.length() > 10) ? mobile.substring(
					0, 3) + "****"
					+ mobile.substring(7, mobile.length()) : "";
		}

		/**
		 * Maps result codes "1" to "4" to the 500, 200, 100 and 50 yuan prizes; any other value,
		 * including null, shows the 1000 yuan cash prize.
		 */
		private String getWinningTag(String result) {
			return "1".equals(result) ? "500元奖品"
					: "2".equals(result) ? "200元奖品"
							: "3".equals(result) ? "100元奖品"
									: "4".equals(result) ? "50元奖品" : "现金1000元";
		}

		class ViewHolder {
			TextView userName;
			TextView mobile;
			TextView winningTag;
		}

	}

	/**
	 * 获奖用户列表分页加载
	 */
	public static class WinningUserListLoader extends
			ApiRequestSocketUiCallback.UiCallback<List<WinningUser>> implements
			Available {

		private int mPageNo = 1;
		private final int mPageSize = 10;

		private WeakReference<GoodIdeaActivity> mActivityRef;
		// 防止重复调用异步操作
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;

		/**
		 * The mPageNo argument replaces the field default of 1 and is sent as the start value.
		 */
		public WinningUserListLoader(GoodIdeaActivity activity, int mPageNo) {
			setFlagShow(7);
			this.mActivityRef = new WeakReference<GoodIdeaActivity>(activity);
			this.mPageNo = mPageNo;
		}

		private GoodIdeaActivity getGoodIdeaActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					return;
				} else {
					mIsLoading = true;
				}
			}

			load();
		}

		private void notifyLoadEnd(boolean isSuccess) {
			synchronized (this) {
				if (mIsLoading) {
					mIsLoadSuccess = isSuccess;
					mIsLoading = false;
				} else {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
			}
		}

		private void load() {
			startAssestApi();
		}

		private void startAssestApi() {
			GoodIdeaActivity activity = getGoodIdeaActivity();
			if (activity != null) {
				WinningUserListApi api = new WinningUserListApi(this);
				// Requests rows = 10 and start = page number, so the second page sends start "2".
				api.setRows("" + mPageSize);
				api.setStart(""+mPageNo);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			GoodIdeaActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable();
		}

		@Override
		protected void onShowLoading(ApiResponse<List<WinningUser>> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowProgress(ApiResponse<List<WinningUser>> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowEnd(ApiResponse<List<WinningUser>> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			GoodIdeaActivity activity = getGoodIdeaActivity();
			if (activity != null) {
				if (ExceptionUtil
						.isNetworkException(exception)) {
					// A network error shows a toast and returns without notifyLoadEnd, so this
					// instance stays marked as loading; the more button still works because it
					// creates a new loader.
					Toast.makeText(activity, "获取评论失败", Toast.LENGTH_SHORT).show();
				} else {
					if (result != null) {
						ApiResponse.Entity<List<WinningUser>> list = result.getEntity();
						if (list != null) {
							if (list.result != null) {

								// A page with fewer rows than the page size of 10 is taken as the
								// last one, so a page of 7 hides the more button.
								if(list.result.size()<10){//加载完成
									activity.mMoreBtn.setVisibility(View.GONE);
								}
								activity.mWinningUserAdapter.addAll(list.result);
								Toast.makeText(activity, "获取获奖用户成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "暂无获奖用户",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(activity, "获取获奖用户失败或暂无信息",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "获取获奖用户失败或暂无信息",
								Toast.LENGTH_SHORT).show();
					}

					// Every non-network completion also reloads the comment section, then records
					// success only when no exception came back.
					activity.mSpecialCommentView.loadComment();
					notifyLoadEnd(exception == null);
				}
			}
		}

	}

	/**
	 * The adapter is attached before the first page is requested, so onShowEnd can append to it.
	 */
	private void loadWinningUserData() {
		mWinningUserAdapter = new WinningUserAdapter(getContext());
		mListView.setAdapter(mWinningUserAdapter);
		mSearchOptions.loadNextPage();
	}

	private SearchOptions mSearchOptions;

	private class SearchOptions {
		private int mPageNo = 1;

		/**
		 * Post-increment gives page 1 on the first call and 2 on the next; synchronized keeps two
		 * quick taps from getting the same number. The counter advances even when a page fails.
		 */
		private synchronized void loadNextPage() {
			new WinningUserListLoader(GoodIdeaActivity.this, mPageNo++)
					.execute();
		}
	}

	/**
	 * Submits the idea text behind a blocking dialog, using the same loading guard and dialog
	 * lifecycle as PictureUploadApiCallback.
	 */
	private static class OnlineLoader extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements
			Available {
		private WeakReference<GoodIdeaActivity> mActivityRef;

		public OnlineLoader(GoodIdeaActivity perfectInformationActivity) {
			setFlagShow(7);
			this.mActivityRef = new WeakReference<GoodIdeaActivity>(
					perfectInformationActivity);
		}

		private GoodIdeaActivity getPerfectInformationActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		// 防止重复调用异步操作
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;

		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					return;
				} else {
					mIsLoading = true;
				}
			}

			load();
		}

		private void notifyLoadEnd(boolean isSuccess) {
			Dialog dialog;
			synchronized (this) {
				if (mIsLoading) {
					mIsLoadSuccess = isSuccess;
					mIsLoading = false;
					dialog = mDialog;
					mDialog = null;
					mDialogText = null;
					mDialogBtnRetry = null;
				} else {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
			}

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * As in the picture upload, the request starts in the dialog's onCreate, Retry repeats it,
		 * and Cancel ends the load as failed.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(),
					R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(final Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					final TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					((TextView) findViewByID(R.id.title)).setText("金点子正在提交");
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

		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private FreeDialog mDialog;

		/**
		 * Reads the content snapshot, mGuid and the logged-in user at send time. The real name is
		 * sent if present, otherwise userName, so a Retry uses current values.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			GoodIdeaActivity activity = getPerfectInformationActivity();
			if (activity != null) {
				GoodIdeaApi api = new GoodIdeaApi(this);
				api.setContent(activity.mGoodIdeaContentStr);
				api.setGuid(activity.mGuid);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				api.setMobile(activity.mData.getUserData().getLoginUser(false).mobile);
				String userName=activity.mData.getUserData().getLoginUser(false).realName;

				if(EmptyUtil.isEmpty(userName)){
					userName=activity.mData.getUserData().getLoginUser(false).userName;
				}
				api.setUserName(userName);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			GoodIdeaActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int progress = progressInfo.getProgressPercentInt();
				if (progress > 0) {
					textView.setText("正在执行操作..." + progress + "%");
				}
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {

			// A network error keeps the dialog and shows Retry; other outcomes dismiss it through
			// notifyLoadEnd.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				GoodIdeaActivity activity = getPerfectInformationActivity();
				if (activity != null) {
					if (result != null) {
						// This reply counts as accepted only with status code 0. The app then
						// opens GoodIdeaSuccessActivity and finishes this activity; any other code
						// or a null result asks the user to retry.
						if (result.getStatusCode() == 0) {
							Toast.makeText(activity, "提交成功",
									Toast.LENGTH_SHORT).show();
							activity.startActivity(new Intent(activity,
									GoodIdeaSuccessActivity.class));
							activity.finish();

						} else {
							Toast.makeText(activity, "提交失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "提交失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
					notifyLoadEnd(exception == null);
				}
			}
		}
	}

	/**
	 * Binds the praise count, praise button and comment button for this screen's comment source
	 * type, and shows or hides the comment block depending on the load result.
	 */
	private class SpecialCommentView implements
			SpecialCommentApiUtil.OnLoadSpecialCommentListener {

		private View mConmmentView;
		private TextView mNiceNumBtn;
		private View mCommentBtn;

		public SpecialCommentView() {
			mConmmentView = findViewById(R.id.commentView);
			mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
			mNiceNumBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Creating SpecialPraiseApiUtil with the button handles the praise request;
					// the button is disabled at once so a second tap cannot send it again.
					new SpecialPraiseApiUtil(
							GoodIdeaActivity.this, ""
									+ SpecialCommentApiUtil
											.getCommentSourceType("extra_comment_good_idea"),
							mNiceNumBtn);
					mNiceNumBtn.setEnabled(false);
				}
			});

			mCommentBtn = findViewById(R.id.commentBtn);
			mCommentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a logged-in user reaches PublishCommentActivity, and the same source
					// type used for loading is passed in the extra.
					User user = mData.getUserData().getLoginUser(true);
					if (user != null) {
						Intent intent = new Intent(GoodIdeaActivity.this,
								PublishCommentActivity.class);

						intent.putExtra(
								"extra_comment_source_type_key",
								""
										+ SpecialCommentApiUtil
												.getCommentSourceType("extra_comment_good_idea"));

						startActivity(intent);
					}

				}
			});
			loadPraiseStatus();
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		private void loadPraiseStatus() {
			// A non-empty value under key "9" in the "comment_type" preferences shows the checked
			// praise icon and disables the button.
			SharedPreferences perferences = getSharedPreferences(
					"comment_type",
					MODE_PRIVATE);
			String result = perferences.getString(
					"9", "");
			if (!EmptyUtil.isEmpty(result)) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.ic_praise_checked);
				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mNiceNumBtn.setCompoundDrawables(drawable, null, null, null);
				mNiceNumBtn.setEnabled(false);
			}
		}

		/**
		 * Passes 0 and this screen's source type to SpecialCommentApiUtil, then registers this
		 * view for the onLoadFail, onLoadSuccess and onLoadNot callbacks.
		 */
		private void loadComment() {
			SpecialCommentApiUtil util = new SpecialCommentApiUtil(
					GoodIdeaActivity.this, 0,
					""
							+ SpecialCommentApiUtil
									.getCommentSourceType("extra_comment_good_idea"));
			util.setOnLoadSpecialCommentListener(this);
		}


		@Override
		public void onLoadFail(int statusCode) {
			mConmmentView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadSuccess(List<SpecialCommentInfo> infos, int niceNum) {
			mConmmentView.setVisibility(View.VISIBLE);
			mNiceNumBtn.setText("" + niceNum);
		}

		@Override
		public void onLoadNot(int niceNum) {
			mConmmentView.setVisibility(View.GONE);
			mNiceNumBtn.setText("" + niceNum);
		}

	}

}
