/*
 * Collects details for one or more roomies (a head photo, a gender and a set of tags) and returns
 * them to the calling screen as a list. On creation it reads an optional roomie to edit, builds
 * the views and pre-fills them, then requests the tag list, which fills the grid adapter. Tapping
 * the head starts a chain: create a camera temp file, pick camera or gallery, confirm, then upload
 * through PictureUploadApiCallback, which stores the returned guid and url back into the activity.
 * Each roomie that passes validation is appended to mRoomieList, which is sent back under
 * ROOMIE_LIST. The activity and the adapter share mSelectTagMap as the single record of selected
 * tags.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.RentHouseKindApi;
import com.quavozo.app.api.impl.UploadLogoApi;
import com.quavozo.app.api.impl.entity.FightRentUser;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.RentKindNext;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.CheckedTextView;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportData;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.ContextUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

public class FightRentAddRoomieInfoActivity extends SupportActivity {

	private ImageView mHeadIv;

	private ValueRadioGroup mGender;

	private ScrollViewWithGridView mRoomieInfo_gv;

	/**
	 * Holds every roomie that passed checkInputInfo during this session, both from finish and from
	 * save-and-add-again; returned as the ROOMIE_LIST extra.
	 */
	private ArrayList<FightRentUser> mRoomieList = new ArrayList<FightRentUser>();

	/**
	 * Rebuilt from scratch on every checkInputInfo call, so a failed check leaves a half-filled
	 * object that is never added to the list.
	 */
	private FightRentUser mRoomie;

	private RoomieTagAdapter mAdapter;

    /**
     * Extra key written by open(activity, requestCode, roomie) and read by getIntentData.
     */
    private static final String ROOMIE_INFO = "roomie_info";

	public static final String ROOMIE_LIST = "roomie_list";

	/**
	 * Passed to setResult as the result code instead of RESULT_OK, so callers must compare against
	 * this value.
	 */
	public static final int RESULTCODE_ADD_ROOMIE = 1005;

	/**
	 * Keyed by labelId, so a label appears at most once; the adapter keeps a reference to this
	 * same map instance rather than a copy.
	 */
	private Map<String, RentKindNext> mSelectTagMap;

	/**
	 * Sent to RentHouseKindApi.setClassId in loadRoomieTag to choose which tags are offered.
	 */
	private static final String ROOMIE_CLASS_ID = "4";

	/**
	 * The roomie passed in for editing; null when the screen was opened with open(activity,
	 * requestCode).
	 */
	private FightRentUser mRoomieInfo;

	/**
	 * Set from the edited roomie or from a successful upload, and reset to "" by clearInputInfo.
	 */
	private String mHeadUrl;

    private static final String ROOMIE_PIC_TYPE = "PZUSEROTHER";
	/**
	 * checkInputInfo refuses to build a roomie while this is empty, so a head photo must be
	 * uploaded or pre-filled first.
	 */
	private String mHeadGuid;

  	/**
  	 * Read in checkInputInfo to stamp the logged-in user's id on each roomie.
  	 */
  	private MainData mainData = (MainData) MainData.getInstance();


  	@Override
	public void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_fight_rent_add_roomie_info);

		// Must run before initContent, because the adapter captures mSelectTagMap in its
		// constructor and the pre-fill writes into that map.
		getIntentData();

		initTitle();

		initContent();

		// Runs last, so the adapter already exists when the tag callback fills it.
		loadRoomieTag();
	}

	private void getIntentData() {
		mRoomieInfo = (FightRentUser) getIntent().getSerializableExtra(
				ROOMIE_INFO);
		// A fresh map on every creation; selections come only from the pre-fill and from user
		// taps.
		mSelectTagMap = new HashMap<String, RentKindNext>();
	}

	private void loadRoomieTag()
	{
        // The callback keeps only a weak link to the activity, so a pending request does not keep
        // a closed screen in memory.
        RentHouseKindApi api = new RentHouseKindApi(this);
        api.setClassId(ROOMIE_CLASS_ID);
        api.execute(new TagDataCallback(this));
    }

    /**
     * Forwards the tag list to the activity only when the response is ok, has an entity and the
     * list is non-empty; a failure or an empty list leaves the grid as it was.
     */
    private static class TagDataCallback extends ApiRequestSocketUiCallback.UiCallback<List<RentKindNext>>
    {
        private final WeakObject<FightRentAddRoomieInfoActivity> mRef;

        public TagDataCallback(FightRentAddRoomieInfoActivity activity)
        {
            mRef = WeakObject.create(activity);
        }

        private FightRentAddRoomieInfoActivity getActivity()
        {
            return mRef == null ? null : mRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<RentKindNext>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from)
        {
            if (result != null && result.isOk())
            {
                ApiResponse.Entity<List<RentKindNext>> entity = result.getEntity();
                if (entity != null)
                {
                    if (!EmptyUtil.isEmpty(entity.result))
                    {
                        if (getActivity() != null) {
                            getActivity().onTagUICallback(entity.result);
                        }
                    }
                }
            }
        }
    }

	private void initContent() {
		// 头像
		mHeadIv = (ImageView) findViewByID(R.id.roomie_head_iv);
		// Starts the photo flow; submit creates the camera temp file before any chooser is shown.
		mHeadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(getContext().getString(R.string.select_upload_photo));
			}
		});
		// 性别
		mGender = (ValueRadioGroup) findViewByID(R.id.roomie_gender);
		// 标签
		mRoomieInfo_gv = (ScrollViewWithGridView) findViewByID(R.id.roomie_info_gv);
		mAdapter = new RoomieTagAdapter(this);
		mRoomieInfo_gv.setAdapter(mAdapter);
		// 完成
		findViewByID(R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends the validated roomie to those already saved with save-and-add, then
				// returns the whole list with RESULTCODE_ADD_ROOMIE.
				if (checkInputInfo()) {
					mRoomieList.add(mRoomie);
					Intent i = getIntent();
					i.putExtra(ROOMIE_LIST, mRoomieList);
					setResult(RESULTCODE_ADD_ROOMIE, i);
					finish();
				}
			}
		});
		// 保存并再次添加
		findViewByID(R.id.finish_and_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Keeps the screen open and clears the inputs, so the next roomie starts
						// empty while the saved ones stay in mRoomieList.
						if (checkInputInfo()) {
							mRoomieList.add(mRoomie);
							clearInputInfo();
							ToastUtil.showShort(R.string.save_success);
						}
					}
				});
		// Pre-fill for editing: 80dp is converted to pixels and used as both the width and height
		// passed to the loader.
		if (mRoomieInfo != null) {
			int size = DimenUtil.dp2px(80);
			ImageLoader.display(mRoomieInfo.headUrl, mHeadIv, -1, -1, size,
					size, null, new HeadViewDisplayer(this),
					null);
			mHeadGuid = mRoomieInfo.guid;
			mHeadUrl = mRoomieInfo.headUrl;
			try {
				// A sex value that is not a number throws here; it is only printed, and the gender
				// stays unselected.
				mGender.setValue(Integer.parseInt(mRoomieInfo.sex));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Putting each tag into the shared map makes getView draw those labels as checked; the
			// loop requires roomieTagList to be non-null.
			for (RentKindNext item : mRoomieInfo.roomieTagList) {
				mSelectTagMap.put(item.labelId,item);
			}
		}

	}

	/**
	 * 头像显示器
	 */
	private static class HeadViewDisplayer extends Displayer<ImageView>
    {
        private WeakReference<FightRentAddRoomieInfoActivity> mActivityRef;

        public HeadViewDisplayer(FightRentAddRoomieInfoActivity activity)
        {
            mActivityRef = new WeakReference<FightRentAddRoomieInfoActivity>(activity);
            // Set in the constructor, so every instance uses the same flag.
            setFlagShow(4);
        }

        private FightRentAddRoomieInfoActivity getActivity()
        {
            return mActivityRef.get();
        }

		/**
		 * Replaces the image only when the activity is still reachable and a bitmap arrived; on
		 * failure the current head image stays.
		 */
		@Override
		protected void onShowEnd(ImageView view, Bitmap bitmap, Exception e,
				From from) {
            FightRentAddRoomieInfoActivity activity = getActivity();
            if (activity != null)
            {
                if (bitmap != null)
                {
                    view.setImageBitmap(bitmap);
                }
            }
		}
	}

	/**
	 * Resets the inputs for the next roomie after save-and-add.
	 */
	private void clearInputInfo() {
		mHeadIv.setImageResource(R.drawable.fight_default_head);
		mHeadGuid = "";
		mHeadUrl = "";
		mGender.check(-1);
		// Clearing the shared map and notifying the adapter redraws every tag unchecked, since
		// getView reads checked state from mSelectTagMap.
		mSelectTagMap.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks the head, then gender, then tags, in that order; the first missing item shows its
	 * toast and the method returns false without checking the rest.
	 */
	private boolean checkInputInfo() {
		mRoomie = new FightRentUser();
		boolean flag = false;
		if (EmptyUtil.isEmpty(mHeadGuid)) {
			ToastUtil.showShort(R.string.please_upload_roomie_head);
		} else {
			// The roomie always carries exactly one picture, the uploaded head.
			mRoomie.pictureNum = 1;
			mRoomie.guid = mHeadGuid;
			mRoomie.headUrl = mHeadUrl;
			int gender = mGender.getValue();
			// A negative value means no gender button is selected.
			if (gender < 0) {
				ToastUtil.showShort(R.string.please_select_roomie_gender);
			} else {
				mRoomie.sex = String.valueOf(gender);
				// Taken from the map's values, so the tag order follows the HashMap, not the grid.
				List<RentKindNext> selectTagList = mAdapter.getSelectTagList();
				if (selectTagList.size() == 0) {
					ToastUtil.showShort(R.string.no_fight_roomie_introduction);
				} else {
					mRoomie.roomieTagList = selectTagList;
					mRoomie.roommateLabel = getRoomieDesc(selectTagList);
					// Passing false to getLoginUser means the user record is read as is, and its
					// userId is stored on the roomie.
					mRoomie.userId = mainData.getUserData().getLoginUser(false).userId;
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Joins label names with commas. For example, labels "Quiet" and "Tidy" become "Quiet,Tidy,"
	 * and the deleteCharAt then drops the trailing comma.
	 */
	private String getRoomieDesc(List<RentKindNext> selectTagList) {
		StringBuilder sb = new StringBuilder();
		for (RentKindNext item : selectTagList) {
			sb.append(item.labelName + ",");
		}
		// On an empty list the length is 0, so this would throw StringIndexOutOfBoundsException;
		// checkInputInfo only calls this with a non-empty list.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	private void initTitle() {
		SupportBar supportBar = new SupportBar(this);
		// Routing the back arrow through onBackPressed makes it return the same result as the
		// system back key.
		supportBar.getBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		supportBar.getTitle().setText(getString(R.string.add_roomie_info));
	}

	/**
	 * Replaces the whole tag list; selections live in mSelectTagMap keyed by labelId, so checked
	 * labels stay checked after a reload.
	 */
	private void onTagUICallback(List<RentKindNext> result){
        mAdapter.clear();
		mAdapter.addAll(result);
    }

	public class RoomieTagAdapter extends ArrayAdapterSupport<RentKindNext> {

		private Map<String, RentKindNext> selectTags;
		private Context mContext;

		public RoomieTagAdapter(Context context) {
			super(context, 0);
			this.mContext = context;
			// The same map object as mSelectTagMap, so a change made through either name is seen
			// by both.
			selectTags = mSelectTagMap;
		}

		/**
		 * Returns a new list, so callers can keep or change it without touching the current
		 * selection.
		 */
		public List<RentKindNext> getSelectTagList() {
			ArrayList<RentKindNext> result = new ArrayList<RentKindNext>();
			result.addAll(selectTags.values());
			return result;
		}

		/**
		 * Rows are recycled, so the listener and the checked state are set again for every bind.
		 * The listener records selections in selectTags, which getSelectTagList reads. It is the
		 * activity's mSelectTagMap, which the checked state is drawn from, filled from the roomie
		 * being edited and emptied by clearInputInfo.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RentKindNext item = getItem(position);
			ViewHolder holder;
			// Inflates only when no recycled row is given, and stores the holder in the view tag
			// so later binds skip the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_tag_item, null);
				holder = new ViewHolder();
				holder.tag_value_tv = (CheckedTextView) this.findViewByID(
						convertView, R.id.tag_value_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tag_value_tv.setText(item.labelName);
			holder.tag_value_tv
					.setListener(new CheckedTextView.StatusChangeListener() {

						@Override
						public void change(boolean isChecked) {
							if (isChecked) {
								selectTags.put(item.labelId,item);
							}else {
								selectTags.remove(item.labelId);
							}
						}
					});
			if (mSelectTagMap.containsKey(item.labelId)) {
				holder.tag_value_tv.setChecked(true);
			} else {
				holder.tag_value_tv.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * Cached in each row's view tag to avoid repeated view lookups.
	 */
	private static class ViewHolder {
		public CheckedTextView tag_value_tv;
	}

	/**
	 * Opens the screen to add new roomies; the result comes back through the caller's
	 * onActivityResult.
	 */
	public static void open(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, FightRentAddRoomieInfoActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the screen to edit a roomie, which pre-fills head, gender and tags.
	 */
	public static void open(Activity activity, int requestCode, FightRentUser roomie) {
		Intent intent = new Intent(activity, FightRentAddRoomieInfoActivity.class);
        intent.putExtra(ROOMIE_INFO,roomie);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onBackPressed() {

		// Returns the roomies saved so far, even if the user leaves without pressing finish.
		if (mRoomieList.size() > 0) {
			Intent i = getIntent();
			i.putExtra(ROOMIE_LIST, mRoomieList);
			setResult(RESULTCODE_ADD_ROOMIE, i);
		}

		// When editing, this second putExtra uses the same key and replaces any list set above
		// with one holding only the original roomie. With neither case, no result is set and the
		// caller gets RESULT_CANCELED.
		if (mRoomieInfo != null) {
			Intent i = getIntent();
			ArrayList<FightRentUser> roomieList = new ArrayList<FightRentUser>();
			roomieList.add(mRoomieInfo);
			i.putExtra(ROOMIE_LIST, roomieList);
			setResult(RESULTCODE_ADD_ROOMIE, i);
		}
		
		super.onBackPressed();
	}

    private void submit(final String title) {
        // Creating the temp file runs on the background handler; the chooser dialog is posted back
        // to the UI thread only if a file was created, so a failure shows nothing.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile(getContext().getString(R.string.sd_card_error), ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFileToTakePicture != null) {
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadImageDialog dialog = new UploadImageDialog(title);
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    private void selectPhotograph(){
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image into mFileToTakePicture, so the camera result is read
        // from that file, not from the returned intent.
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);//用户点击了从相机获取
    }

    private void selectAlbum(){
        // The gallery returns a content Uri in the result intent, which onActivityResult passes
        // on.
        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);//用户点击了从图库选择
    }

    /**
     * Uploads a file already on disk, such as the camera photo; each upload gets a new random
     * guid.
     */
    private void startAddPicture(File file) {
        ToastUtil.showShort(R.string.start_upload_photo);
        UploadPic pic=new UploadPic();
        pic.guid= UUIDUtil.randomUUID();
        pic.picType=ROOMIE_PIC_TYPE;
        pic.picPath=file.getAbsolutePath();
        PictureUploadApiCallback callback=new PictureUploadApiCallback(this, pic);
        callback.uploadPic();
    }
	/**
	 * Uploads a picked content Uri; the callback copies it to a local file before uploading.
	 */
	private void startAddPicture(Uri fileUri) {
        ToastUtil.showShort(R.string.start_upload_photo);
        UploadPic pic=new UploadPic();
        pic.guid= UUIDUtil.randomUUID();
        pic.picType=ROOMIE_PIC_TYPE;
        pic.picUri=fileUri;
        PictureUploadApiCallback callback=new PictureUploadApiCallback(this, pic);
        callback.uploadPic();
    }

    /**
     * Manages one upload: it shows a modal progress dialog, starts the request when that dialog is
     * created, and writes the result back into the activity. The loading and success flags are
     * guarded by synchronized(this).
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {

		private WeakObject<FightRentAddRoomieInfoActivity> mActivity;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private UploadPic mPic;

		public PictureUploadApiCallback(FightRentAddRoomieInfoActivity activity, UploadPic mPic) {
			mActivity = WeakObject.create(activity);
			this.mPic = mPic;
			setFlagShow(7);
		}

		private FightRentAddRoomieInfoActivity getActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		/**
		 * Throws if an upload is already running and does nothing after a success; otherwise it
		 * marks the upload as loading and opens the dialog, which starts the request.
		 */
		public void uploadPic() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (!mIsLoadSuccess) {
					mIsLoading = true;
				} else {
					return;
				}
			}
			load();
		}

		/**
		 * Must only be called while an upload is loading, or it throws. It clears the dialog
		 * references under the lock and dismisses outside it; after this, isAvailable returns
		 * false because mDialog is null.
		 */
		private void notifyLoadEnd(boolean isUploadSuccess) {
			FreeDialog dialogTmp;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("上传结束或者尚未开始");
				}
				mIsLoadSuccess = isUploadSuccess;
				mIsLoading = false;
				dialogTmp = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialogTmp.isShowing()) {
				dialogTmp.dismiss();
			}
		}

		private void load() {
			// The request starts from the dialog's onCreate, so the text and retry views exist
			// before any upload callback reads mDialogText.
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					TextView title = (TextView) findViewByID(R.id.title);
					title.setText(mActivity.get().getString(R.string.upload_photo));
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
							startLoadCityArea();
						}
					});

					startLoadCityArea();
				}
			};
			// Back and outside taps cannot close the dialog; only the cancel button does, and
			// cancelling ends the upload as failed through the listener below.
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
			// The retry button stays hidden while a request runs and reappears only after a
			// network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
            if(mPic.picUri!=null){
                handleUriToFile();
            }else {
                // A file path uploads directly; a Uri is first copied to a local file in
                // handleUriToFile.
                HousePictureUploadApi api = new HousePictureUploadApi(this);
                api.setGuid(mPic.guid);
                api.setMaxnum(10);
                api.setPictureType(mPic.picType);
                api.setFilePath(mPic.picPath);
                api.execute(this);
            }
		}

        // Copies the picked content Uri into a local temp file, then uploads it
        private void handleUriToFile() {
            // Opening the content stream and copying it are I/O, so they run on the background
            // thread.
            SupportData.getInstance().postBackgroundRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = ContextUtil.getApplicationContext();
                        File file = SupportData.getInstance().getInnerTmpDirData().createInnerTmpFile(".png");
                        String fileName =file.getAbsolutePath();
                        InputStream inputStream = null;
                        try {
                            inputStream = context.getContentResolver().openInputStream(mPic.picUri);
                            IoUtil.copy(inputStream, file, PictureUploadApiCallback.this, null);
                        } finally {
                            IoUtil.close(inputStream);
                        }

                        mPic.picPath=fileName;
                        // This path uploads with UploadLogoApi, while the file path in
                        // startLoadCityArea uses HousePictureUploadApi.
                        UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
                        api.setGuid(mPic.guid);
                        api.setMaxnum(10);
                        api.setPictureType(mPic.picType);
                        api.setFilePath(mPic.picPath);
                        api.execute(PictureUploadApiCallback.this);
                    } catch (final Exception e) {
                        SupportData.getInstance().postUiRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onShowEnd(null, e, HttpApiResponse.HARespFrom.DISK);
                            }
                        });
                    }
                }
            });
        }

		/**
		 * Returns false once the activity is gone or unavailable, or after notifyLoadEnd has
		 * cleared mDialog.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText(mActivity.get().getString(R.string.uploading));
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// Shows the upload text followed by the percentage, for example 42 gives the text
				// with "42%" appended; 0 is skipped, so the plain loading text stays.
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText(mActivity.get().getString(R.string.uploading)+p+"%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> response, Exception exception, HttpApiResponse.HARespFrom from) {
			// network error
			if (ExceptionUtil.isNetworkException(exception)) {
				// A network error keeps the dialog open with the retry button and leaves the
				// loading flag set, so the user either retries or cancels.
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText(mActivity.get().getString(R.string.network_error));
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
				return;
			}

			final SupportActivity activity = getActivity();
			if (activity == null) {
				return;
			}

			// Any other exception ends the upload and closes the dialog after the failure toast.
			if (exception!=null) {
                exception.printStackTrace();
                ToastUtil.showLong(R.string.upload_photo_failed);
                notifyLoadEnd(exception == null);
				return;
			}

			if (response == null) {
				ToastUtil.showLong(activity.getString(R.string.upload_error_data_exception));
				notifyLoadEnd(exception == null);
				return;
			}

            // Only status 200 reads the entity; the Picture flags then decide between error, the
            // over-limit message and success.
            if(response.getStatusCode()==200) {
                final Picture picture = response.getEntity();
                Logx.d(new Logx.DelayMessage() {
                    @Override
                    public String getDelayMessage() {
                        return "" + picture;
                    }
                });

                if(picture.isError){
                    ToastUtil.showLong(R.string.upload_photo_failed);
                    notifyLoadEnd(exception == null);
                    return;
                }
                if(picture.isExceedMaxnum){
                    ToastUtil.showLong(R.string.has_upload);
                    notifyLoadEnd(exception == null);
                    return;
                }

                // On success the guid and url go into the activity, where checkInputInfo and the
                // finish buttons read them, and the new head is shown at 80dp.
                if (getActivity() != null) {
                    getActivity().mHeadGuid = picture.guid;
                    getActivity().mHeadUrl = picture.url;
                    ImageView mHeadIv=getActivity().mHeadIv;
                    int size = DimenUtil.dp2px(80);
                    ImageLoader.display(picture.url, mHeadIv, -1, -1, size,
                            size, null, new HeadViewDisplayer(getActivity()),
                            null);
                }
                notifyLoadEnd(exception == null);
            }else {
                ToastUtil.showLong(R.string.upload_photo_failed);
            }

			// Runs after every path that does not return early, including the successful one.
			super.onShowEnd(response, exception, from);
		}

	}
    /**
     * Starts with either picUri or picPath set; the Uri path fills picPath once the copy is done.
     */
    private class UploadPic {
        public String picType;
        public Uri picUri;
        public String picPath;
        public String guid;
    }
    /**
     * Request codes that let onActivityResult tell gallery results from camera results.
     */
    private static final int REQUEST_CODE_GALLERY = 3;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;

    /**
     * Created by submit before the chooser opens, so the camera always has an output file.
     */
    private File mFileToTakePicture;//拍照选取照片的临时存放文件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored for both request codes.
		if (REQUEST_CODE_GALLERY == requestCode) {
			if(RESULT_OK == resultCode){
				Uri uri = data.getData();
				Logx.d("image uri:" + uri.toString());
				tryAddPicture(uri);
			}
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if(RESULT_OK == resultCode){
                tryAddPicture();
            }
		}
	}
	/**
	 * Asks for confirmation before uploading; its OK button uploads the camera file in
	 * mFileToTakePicture.
	 */
	private class PictuerDialog {

		protected FreeDialog mDialog;

		private TextView mTitle;
		private TextView mMessage;
		private String mTitleStr;
		private String mMessageStr;
		protected View mOkBtn;
		protected View mCancelBtn;

		public PictuerDialog(String title,String content) {
			mTitleStr = title;
			mMessageStr = content;
		}

		public void show(){
			mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// Views are looked up here because FreeDialog sets its layout in onCreate,
					// which runs only after show.
					PictuerDialog.this.initView();
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		public void dismiss(){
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
					startAddPicture(mFileToTakePicture);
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
     * After super.initView it replaces the OK listener, so OK uploads the picked Uri instead of
     * the camera file.
     */
    private class PictureDialogUri extends PictuerDialog{
        private final Uri mUri;

        public PictureDialogUri(String title,String content,Uri uri){
            super(title,content);
            mUri=uri;
        }

        @Override
        protected void initView() {
            super.initView();
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAddPicture(mUri);
                    mDialog.dismiss();
                }
            });
        }
    }

    private void tryAddPicture(Uri uri) {
        PictureDialogUri dialog = new PictureDialogUri(getContext().getString(R.string.pic_upload), getContext().getString(R.string.is_upload_photo),uri);
        dialog.show();
    }

	private void tryAddPicture() {
        PictuerDialog dialog = new PictuerDialog(getContext().getString(R.string.pic_upload), getContext().getString(R.string.is_upload_photo));
        dialog.show();
	}
	/**
	 * A wheel with two choices, camera and gallery, opened by submit once the temp file exists.
	 */
	public class UploadImageDialog {
		String[] mDataArray = {getContext().getString(R.string.photo_upload), getContext().getString(R.string.gallery_selected)};
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private final Context mContext;
        String mTitle;

		public UploadImageDialog(String text) {
			mContext = getContext();
            mTitle=text;
			// The wheel starts on item 0, the camera choice, and is 150dp high.
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
			@Override
			public void onWheelViewOk(final int currentItem, final String content) {
				// The choice is matched by its displayed text, not by index, so both strings must
				// match the entries in mDataArray.
				if (getContext().getString(R.string.photo_upload).equals(content)) {
                    selectPhotograph();
				}
				if (getContext().getString(R.string.gallery_selected).equals(content)) {
                    selectAlbum();
                }
			}

			@Override
			public void onWheelViewCancel() {
			}
		};

		/**
		 * Copies the array into a new list for the wheel dialog.
		 */
		public List<String> addDataList(String[] arr) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			return list;
		}
	}
}
