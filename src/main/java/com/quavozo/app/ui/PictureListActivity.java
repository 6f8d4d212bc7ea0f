/*
 * Shows the pictures attached to one guid in a grid and lets the user add a picture from the
 * camera or gallery, delete a picture, or mark one as cover. On create the guid is read or
 * generated, then loadData fetches the list and PictrueApiCallback fills the adapter. Adding runs
 * through submit, a type-and-source dialog, the camera or gallery, a crop step in onActivityResult
 * and a confirm dialog; startAddPicture then writes a JPEG temp file in the background and hands
 * it to PictureUploadLoader. Deleting runs through a confirm dialog to PictureDeleteApiCallback.
 * The flags mEditDeleteModel and mEditCoverModel are read by the grid tap handler, the adapter and
 * the edit dialog, and decide what a tap does.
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
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quavozo.app.api.impl.PictureApi;
import com.quavozo.app.api.impl.PictureDeleteApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.UploadPictrueDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * The nested request callbacks are static and reach this activity through weak references, so a
 * pending request does not keep a finished activity alive; they write its fields directly when a
 * result arrives.
 */
public class PictureListActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private TextView mEdit;
    private Button mSubmit;
    private View mSubmitFloating; // 浮在上面的发布按钮
    private View mPictrueFloating; // 暂无图片的布局
    /**
     * Shared app state taken from the singleton; it supplies the selected city id, the public temp
     * directory and a background runnable queue.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private GridView mGridView;
    private PictureListAdapter mAdapter;

    private String[] mDataArray1 = new String[] { "户型图", "卧室图", "客厅图" };
    private String[] mDataArray2 = new String[] { "拍照上传", "相册上传" };

    /**
     * The edit dialog sets one of these two flags, and only when both are false; the edit button
     * clears both. So in the shown flows at most one is on at a time, and the adapter checks
     * delete first.
     */
    private boolean mEditDeleteModel; // 编辑删除照片
    private boolean mEditCoverModel; // 设置封面照片
    private PictureEditDialog mEditDialog;
    /**
     * Grid position of the current cover, starting at 0; the previous value is moved to
     * mLastLoverPictrueTag so that item's check mark can be cleared.
     */
    private int mCoverPictrueTag;
    private int mLastLoverPictrueTag;

    /**
     * Server picture type code. It is overwritten by the choice in the upload dialog before the
     * picker opens, and startAddPicture copies it into the UploadPic.
     */
    private String mPictureType = "ROOMTYPE";
    /**
     * Holds the most recently shown confirm dialog. The OK listeners dismiss it through this
     * field, so a new dialog replaces the reference to the old one.
     */
    private PictuerDialog mDialog;
    private Picture mItemToDelete; // 要被删除的对象
    private Bitmap mBitmapToUpload; // 要被上传的bitmap对象
    /**
     * Picture reported as cover in the result intent. It is set by a cover tap or by the first
     * picture added to an empty grid, and cleared when that same instance is deleted.
     */
    private Picture mCoverItem;

    private File mFileToTakePicture; // 拍照上传时临时文件
    /**
     * Gallery and camera results both lead to a crop request, and only the crop result produces a
     * bitmap to upload.
     */
    private static final int REQUEST_CODE_GALLERY = 0x1;
    private static final int REQUEST_CODE_CROP = 0x2;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x6;
    /**
     * File that the crop activity writes to on the gallery path; it is read back when the crop
     * result carries no bitmap extra.
     */
    private Uri mUri;

    /**
     * Sent with every list, upload and delete request and returned to the caller, so a generated
     * guid lets the caller link pictures to a record that has no guid yet.
     */
    private String mGuid;
    private String mCityId;

    /**
     * confirmParam runs before the layout and listeners because loadData, called last, needs mGuid
     * and mCityId.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        confirmParam();
        setContentView(R.layout.activity_house_photo);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(R.string.support_bar_photo_title_text);
        mSubmit = (Button) findViewByID(R.id.submit);
        mSubmitFloating = findViewByID(R.id.submitFloating);
        mPictrueFloating = findViewByID(R.id.pictrueFloating);

        mGridView = (GridView) findViewByID(R.id.grid);
        mEdit = (TextView) findViewByID(R.id.supportBarRight);

        mAdapter = new PictureListAdapter(getContext());
        mGridView.setAdapter(mAdapter);

        // A tap does nothing unless a mode is on; in delete mode it asks to confirm deletion, and
        // in cover mode it toggles the cover mark.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Picture item = (Picture) parent.getAdapter().getItem(position);
                if (mEditDeleteModel) {
                    removePicture(item);
                }

                if (mEditCoverModel) {
                    coverPictrue(item, parent, position);
                }
            }
        });

        mEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no mode on, the button opens the mode chooser; otherwise it acts as done,
                // leaving both modes and redrawing the grid without edit icons.
                if (!mEditDeleteModel && !mEditCoverModel) {
                    mEditDialog = new PictureEditDialog(getContext());
                    mEditDialog.show();
                } else {
                    mEditDeleteModel = false;
                    mEditCoverModel = false;
                    mAdapter.notifyDataSetChanged();
                    notifyEditSetChanged();
                }
            }
        });

        // The floating button and the regular submit button start the same add flow.
        mSubmitFloating.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
        loadData();
    }

    /**
     * A missing or empty guid extra is replaced by a random UUID. The city id is read once here
     * and is not refreshed while the activity lives.
     */
    private void confirmParam() {
        String guid = getIntent().getStringExtra("extra_guid");
        if (EmptyUtil.isEmpty(guid)) {
            guid = UUIDUtil.randomUUID();
        }
        mGuid = guid;
        mCityId = mData.getCitySelectedId();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, otherwise the
        // caller would not receive it.
        finishForResult();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK. The list size is put as a String, for example "3" for three
     * pictures, and the cover extras appear only when mCoverItem is set.
     */
    private void finishForResult() {
        Intent intentBack = new Intent();
        intentBack.putExtra("extra_guid", mGuid);
        if (mCoverItem != null) {
            intentBack.putExtra("extra_pictrue_type", mCoverItem.pictureType);
            intentBack.putExtra("extra_pictrue_id", mCoverItem.id);
        }
        if (mAdapter != null) {
            intentBack.putExtra("extra_picture_list_size", "" + mAdapter.getCount());
        }
        setResult(RESULT_OK, intentBack);
    }

    /**
     * Example: the cover tag is 0 and the user taps an unchecked item at position 2; the last tag
     * becomes 0 and the tag becomes 2, item 0 loses its mark and item 2 gains it. Tapping position
     * 2 again only clears its mark and leaves mCoverItem and both tags unchanged.
     */
    private void coverPictrue(Picture item, AdapterView<?> parent, int position) {
        if (!item.isEditCaver) {
            mCoverItem = item;
            mLastLoverPictrueTag = mCoverPictrueTag;
            mCoverPictrueTag = position;
            // The bound check is needed because deletions can shrink the list below the stored
            // position.
            if (mLastLoverPictrueTag < parent.getAdapter().getCount()) {
                Picture lastpictrue = (Picture) (parent.getAdapter().getItem(mLastLoverPictrueTag));
                lastpictrue.isEditCaver = false;
            }
            item.isEditCaver = true;
            mAdapter.notifyDataSetChanged();
        } else {
            item.isEditCaver = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    View.OnClickListener mPictrueRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startRemovePicture(mItemToDelete);
            mItemToDelete = null;
            mDialog.dismiss();
        }
    };

    /**
     * The item is kept in a field because the OK listener runs later; cancelling the dialog leaves
     * the field set until the next call overwrites it.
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
     * 发布照片
     */
    private void submit() {
        // The temp file is created on the background handler because it touches storage. The
        // chooser opens only when mFileToTakePicture is non-null, since the camera path writes
        // into that file; a thrown exception is only printed.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能",
                            ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mFileToTakePicture != null) {
                    // Dialogs must be created on the UI thread, so the chooser is posted back to
                    // the UI handler.
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            final UploadPictrueDialog dialog = new UploadPictrueDialog(getContext());
                            dialog.show();
                            dialog.setOnPictureClickListener(new UploadPictrueDialog.OnPictureClickListener() {
                                @Override
                                public void onPictuteClick(String pictureType, boolean isWay) {
                                    // The type is stored before the picker starts so that
                                    // startAddPicture, which runs after the crop result, uploads
                                    // under the chosen type.
                                    mPictureType = pictureType;
                                    if (isWay) {
                                        // 拍照
                                        selectPhotograph();
                                    } else {
                                        // 相册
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
     * The label shows edit when no mode is on and done while either mode is on.
     */
    private void notifyEditSetChanged() {
        if (!mEditDeleteModel && !mEditCoverModel) {
            mEdit.setText("编辑");
        } else {
            mEdit.setText("完成");
        }
    }

    View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAddPicture(mBitmapToUpload);
            mBitmapToUpload = null;
            mDialog.dismiss();
        }
    };

    /**
     * Keeps the cropped bitmap until the user confirms; mPictrueUploadListener uploads it and then
     * clears the field.
     */
    private void tryAddPicture(Bitmap bitmap) {
        mBitmapToUpload = bitmap;
        mDialog = new PictuerDialog("图片上传", "是否上传本图片", mPictrueUploadListener);
        mDialog.show();
    }

    /**
     * HOUSE_PIC_ALL asks for every picture type at once. The same activity serves as the
     * availability check through PrictureUpLoadApiAvailable.
     */
    private void loadData() {
        // Building this object makes every earlier instance report unavailable, so only the newest
        // list request counts as available.
        PictureApi api = new PictureApi(new PrictureUpLoadApiAvailable(this));
        api.setPictureType("HOUSE_PIC_ALL");
        api.setGuid(mGuid);
        api.execute(new PictrueApiCallback(this));
    }

    /**
     * A new callback is made for each deletion; deletePic shows a progress dialog and sends the
     * request.
     */
    private void startRemovePicture(Picture item) {
        PictureDeleteApiCallback callback = new PictureDeleteApiCallback(this, item);
        callback.deletePic();
    }

    /**
     * Two toasts and a log appear at once; compression and the temp file write happen on the
     * shared background queue, and the upload dialog is then started on the UI thread.
     */
    private void startAddPicture(final Bitmap bitmap) {
        Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

        // 压缩到本地
        mData.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                // Both locals start null, so the finally block and the existence check work when
                // file creation throws.
                File tmpFile = null;
                FileOutputStream os = null;
                try {
                    // JPEG at quality 100. Syncing the descriptor makes the bytes reach storage
                    // before the upload reads the file by path.
                    tmpFile = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");

                    if (tmpFile != null) {
                        os = new FileOutputStream(tmpFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.getFD().sync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether the write succeeded or not.
                    IoUtil.close(os);
                }

                // Without a written file the upload is dropped; the only trace is this log line,
                // after the start toast has already been shown.
                if (tmpFile == null || !tmpFile.exists()) {
                    Logx.d("unkown tmp file " + tmpFile);
                    return;
                }

                // Guid, city and type are copied now, so a later type choice does not change this
                // upload.
                final UploadPic pic = new UploadPic();
                pic.guid = mGuid;
                pic.cityId = mCityId;
                pic.picType = mPictureType;
                pic.picPath = tmpFile.getAbsolutePath();
                // 上传
                mHandlerUi.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loader shows its own progress dialog and starts the request from
                        // that dialog's onCreate.
                        PictureUploadLoader loader = new PictureUploadLoader(PictureListActivity.this, pic);
                        loader.execute();
                    }
                });
            }
        });
    }

    // 区分类型
    private void markPictureType(String value) {
        if (value.equals(mDataArray1[0])) {
            mPictureType = "ROOMTYPE";
        } else if (value.equals(mDataArray1[1])) {
            mPictureType = "BEDROOM";
        } else if (value.equals(mDataArray1[2])) {
            mPictureType = "ALIVINGROOM";
        }
    }

    private void selectUploadPhoto(String value) {
        if (value.endsWith(mDataArray2[0])) {
            // 拍照功能
            selectPhotograph();
            Toast.makeText(getContext(), "拍照 ", Toast.LENGTH_SHORT).show();
        } else if (value.endsWith(mDataArray2[1])) {
            selectAlbum();
            Toast.makeText(getContext(), "相册选择", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The camera writes the full image into mFileToTakePicture, which submit must have created
     * first; the result comes back under REQUEST_CODE_TAKE_PICTURE.
     */
    private void selectPhotograph() {
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Picks any image from external media; the chosen content uri arrives in the result intent's
     * data.
     */
    private void selectAlbum() {
        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (RESULT_OK == resultCode) {
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());

                // Requests a square crop, ratio 1 to 1, scaled to 200 by 200 pixels.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(image, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);

                // The crop output goes to a new file in the external storage root named after the
                // current time in milliseconds, for example 1700000000000.jpg; any file with that
                // name is replaced.
                File outputImage = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis()
                        + ".jpg");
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
            if (RESULT_OK == resultCode) {
                // The camera path asks for return-data, so its bitmap comes in the "data" extra;
                // the gallery path writes to mUri, so it falls back to decoding that file.
                Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                if (bitmap == null) {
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
                // The camera output file itself is cropped, and the bitmap is asked back in the
                // intent rather than in a file.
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

                startActivityForResult(intent, REQUEST_CODE_CROP);
            }
        }
    }

    /**
     * After the add the count is at least one; a count of exactly one means the grid was empty, so
     * the new picture becomes the cover.
     */
    private void finishPictureUpload(Picture picture, PictureListActivity activity) {
        activity.mAdapter.add(picture);
        if (activity.mAdapter.getCount() != 0) {
            if (activity.mAdapter.getCount() == 1) {
                mCoverItem = picture;
            }
            activity.mEdit.setVisibility(View.VISIBLE);
            activity.mPictrueFloating.setVisibility(View.GONE);
        } else {
            resetPicture(activity);
        }
    }

    /**
     * Shows the empty placeholder, hides the edit button and leaves both modes, since there is
     * nothing left to edit.
     */
    private void resetPicture(PictureListActivity activity) {
        activity.mEdit.setVisibility(View.GONE);
        activity.mPictrueFloating.setVisibility(View.VISIBLE);
        mEditDeleteModel = false;
        mEditCoverModel = false;
    }

    /**
     * Grid rows bind to the activity's mode flags, so mode changes take effect through
     * notifyDataSetChanged.
     */
    public class PictureListAdapter extends ArrayAdapterSupport<Picture> {

        public PictureListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Picture item = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_picturegrid_item, parent, false);
                holder.icon = (ImageView) findViewByID(convertView, R.id.pictureIcon);
                holder.str = (TextView) findViewByID(convertView, R.id.pictureText);
                holder.edit = (ImageView) findViewByID(convertView, R.id.pictureEdit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.edit.setVisibility(View.GONE);
            // Binding any row makes the edit button visible, so a non-empty grid always shows it.
            mEdit.setVisibility(View.VISIBLE);
            ImageLoader.display(item.url, holder.icon);
            holder.str.setText(ConstantValues.getPictureType(item.pictureType));

            // Delete mode takes precedence over cover mode when choosing the row icon.
            if (mEditDeleteModel) {
                holder.edit.setVisibility(View.VISIBLE);
                holder.edit.setImageResource(R.drawable.ic_picture_delete);
            } else if (mEditCoverModel) {
                holder.edit.setVisibility(View.VISIBLE);
                if (item.isEditCaver) {
                    holder.edit.setImageResource(R.drawable.radio_btn_checked_checked);
                } else {
                    holder.edit.setImageResource(R.drawable.radio_btn_checked_normal);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView str;
            ImageView edit;
        }
    }

    /**
     * Chooser that turns on one edit mode; the host only opens it when neither mode is on.
     */
    public class PictureEditDialog {
        private Context mContext;
        private FreeDialog mDialog;

        private LinearLayout mDeleteLayout;
        private LinearLayout mCaveLayout;

        public PictureEditDialog(Context context) {
            mContext = context;
        }

        /**
         * A new FreeDialog is built on each show, and the views are bound in its onCreate because
         * the layout exists only from then on.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_pictrue_edit) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.show();
        }

        public void initView() {
            mDeleteLayout = (LinearLayout) mDialog.findViewByID(R.id.deleteLayout);
            mCaveLayout = (LinearLayout) mDialog.findViewByID(R.id.coverLayout);

            mDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning the mode on, redrawing the grid and relabelling the button as done
                    // must happen together so icons and label agree.
                    mEditDeleteModel = true;
                    mAdapter.notifyDataSetChanged();
                    notifyEditSetChanged();
                    mDialog.dismiss();
                }
            });

            mCaveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditCoverModel = true;
                    mAdapter.notifyDataSetChanged();
                    notifyEditSetChanged();
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Generic confirm dialog. OK runs the supplied listener, which must dismiss the dialog itself;
     * cancel only dismisses it.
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

        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            // A tap outside dismisses the dialog without calling the OK listener.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Valid only after show, because mDialog is created there.
         */
        public void dismiss() {
            mDialog.dismiss();
        }

        /**
         * Runs from the dialog's onCreate, so title, message and the OK listener are applied once
         * the layout is inflated.
         */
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
     * Fills the grid from the list request; it reaches the activity through a weak reference and
     * does nothing if the activity has been collected.
     */
    private static class PictrueApiCallback extends ApiRequestSocketUiCallback.UiCallback<List<Picture>> {
        private WeakObject<PictureListActivity> mActivity;

        public PictrueApiCallback(PictureListActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private PictureListActivity getPictureListActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Picture>> result, Exception e, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Picture>> result, ProgressInfo pi, Exception e,
                SocketApiResponse.SARespFrom from) {
        }

        /**
         * The grid is filled only when the status code is 0 and there is no exception; any other
         * outcome leaves the grid as it is.
         */
        @Override
        protected void onShowEnd(ApiResponse<List<Picture>> result, Exception e, SocketApiResponse.SARespFrom from) {
            PictureListActivity activity = getPictureListActivity();
            if (activity == null) {
                return;
            }
            if (result != null && result.getStatusCode() == 0) {
                if (e == null) {
                    List<Picture> data = result.getEntity().result;
                    // Each url is cut right after the first "jpg": "a/b.jpg?s=1" gives "a/b.jpg".
                    // With no "jpg", indexOf gives -1 and the cut keeps the first two characters.
                    for (Picture picture : data) {
                        // 截取到 jpg 扩展名为止
                        picture.url = picture.url.substring(0, picture.url.indexOf("jpg") + "jpg".length());
                        activity.mAdapter.add(picture);
                    }
                    if (activity.mAdapter.getCount() != 0) {
                        activity.mEdit.setVisibility(View.VISIBLE);
                        activity.mPictrueFloating.setVisibility(View.GONE);
                    } else {
                        activity.resetPicture(activity);
                    }
                }
            }
        }
    }

    /**
     * One-shot upload of one temp file. It owns a progress dialog with cancel and retry, acts as
     * the request's availability check, and reports the new picture to the activity.
     */
    private static class PictureUploadLoader extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
        private WeakObject<PictureListActivity> mActivity;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mExecute;
        private UploadPic mPic;

        public PictureUploadLoader(PictureListActivity activity, UploadPic pic) {
            mActivity = WeakObject.create(activity);
            mPic = pic;
            setFlagShow(7);
        }

        private PictureListActivity getActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * A second call throws, so each loader makes only one dialog; retries reuse the same
         * dialog through startUpload.
         */
        public void execute() {
            if (mExecute) {
                throw new IllegalAccessError("已经执行过");
            }
            mExecute = true;
            showUploadDialog();
        }

        /**
         * Clears the fields before dismissing, so isAvailable turns false at once. A second call
         * finds the fields null and does nothing.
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

        /**
         * Back and outside taps cannot close the dialog; the cancel button calls Dialog.cancel,
         * which runs the cancel listener and so notifyLoadEnd.
         */
        private void showUploadDialog() {
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("上传照片");

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    // 取消按钮
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            startUpload();
                        }
                    });

                    // The upload starts only after the weak references are set, because
                    // startUpload and the progress callbacks read them.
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
         * Hides retry while a request runs. The loader is passed both as the availability check
         * and as the callback, so results stop once notifyLoadEnd has run.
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
         * False once the activity is gone, no longer available, or the dialog has been ended.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> result, Exception e, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo pi, Exception e,
                HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only a positive percent is shown; at 0 the text stays "uploading…", at 42 it
                // becomes "uploading…42%".
                int p = pi.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在上传..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network error keeps the dialog open with the retry button. Every other outcome shows a
         * toast and ends the dialog, and a successful upload adds the picture to the grid.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> result, Exception e, HttpApiResponse.HARespFrom from) {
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
                PictureListActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                    notifyLoadEnd();
                } else {
                    if (result == null) {
                        Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        notifyLoadEnd();
                    } else {
                        if (result.getStatusCode() == 200) {
                            final Picture picture = result.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                @Override
                                public String getDelayMessage() {
                                    notifyLoadEnd();
                                    return "" + picture;
                                }
                            });
                            // A status of 200 can still carry the error or over-limit flags; both
                            // of these end the dialog and return before the base callback runs.
                            if (picture.isError) {
                                Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                                notifyLoadEnd();
                                return;
                            } else if (picture.isExceedMaxnum) {
                                Toast.makeText(activity, "图片数量已到上限，可删除一些图片后重试。", Toast.LENGTH_LONG).show();
                                notifyLoadEnd();
                                return;
                            } else {
                                Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
                                activity.finishPictureUpload(picture, activity);
                                notifyLoadEnd();
                            }
                        } else {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                            notifyLoadEnd();
                        }
                        // Reached only after a success without error flags or after a non-200
                        // status.
                        super.onShowEnd(result, e, from);
                    }
                }
            }
        }
    }

    /**
     * Holds the values copied at the moment an upload starts, so later changes to activity fields
     * do not affect it.
     */
    private class UploadPic {
        public String guid;
        public String cityId;
        public String picType;
        public String picPath;
    }

    /**
     * Deletes one picture with a progress dialog. mIsLoading marks a request in flight and
     * mIsLoadSuccess marks a finished deletion; both are guarded by this object's lock.
     */
    private static class PictureDeleteApiCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements
            Available {
        private Picture picture;
        private WeakObject<PictureListActivity> mActivity;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public PictureDeleteApiCallback(PictureListActivity activity, Picture picture) {
            mActivity = WeakObject.create(activity);
            this.picture = picture;
            setFlagShow(7);
        }

        private PictureListActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Throws while a deletion is in flight and does nothing after a success; after a cancel
         * the flags allow a new attempt.
         */
        public void deletePic() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }

            load();
        }

        /**
         * Must run exactly once per load, since it throws when no load is in progress. The fields
         * are cleared under the lock and the dialog is dismissed outside it.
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

        private void load() {
            // Same dialog pattern as the upload loader: it cannot be closed by back or outside
            // taps, the cancel button routes to notifyLoadEnd(false), and the first request is
            // sent from onCreate.
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("删除照片");

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    // 取消按钮
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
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
         * The guid is read from the activity at send time, while type and id come from the picture
         * captured when this callback was made.
         */
        private void startDeletePicture() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PictureDeleteApi api = new PictureDeleteApi(this);
            api.setGuid(mActivity.get().mGuid);
            api.setPictureType(picture.pictureType);
            api.setId(picture.id);
            api.execute(this);
        }

        /**
         * Also false once notifyLoadEnd has cleared mDialog, so late results are ignored.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleResult> result, Exception e,
                HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleResult> result, ProgressInfo pi, Exception e,
                HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = pi.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在加载..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * Only a network error shows retry. Other failures toast and leave the dialog open with
         * only the cancel button to close it; a confirmed deletion ends it.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleResult> result, Exception e, HttpApiResponse.HARespFrom from) {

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

                PictureListActivity activity = getKeywordsSelectorActivity();
                if (activity == null) {
                    return;
                }
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(activity, "图片删除失败", Toast.LENGTH_LONG).show();
                } else {
                    if (result == null) {
                        Toast.makeText(activity, "图片删除失败, 数据异常", Toast.LENGTH_LONG).show();
                    } else {
                        if (result.getStatusCode() == 200) {
                            SimpleResult simple = result.getEntity();
                            // Success needs status 200 and a result string equal to "true" in any
                            // case, such as "TRUE".
                            if (simple != null && "true".equalsIgnoreCase(simple.result)) {
                                finishPictureRemove(picture, activity);
                                // The exception is null on this path, so the load is recorded as
                                // successful and later deletePic calls do nothing.
                                notifyLoadEnd(e != null ? false : true);
                                return;
                            }
                        } else {
                            Toast.makeText(activity, "图片删除失败", Toast.LENGTH_LONG).show();
                        }
                        super.onShowEnd(result, e, from);
                    }
                }
            }
        }

        /**
         * The cover is compared by reference, so only the same instance held as cover is cleared.
         */
        private void finishPictureRemove(Picture picture, PictureListActivity activity) {
            activity.mAdapter.remove(picture);
            if (activity.mCoverItem == picture) {
                activity.mCoverItem = null;
            }
            if (activity.mAdapter.getCount() != 0) {
                activity.mEdit.setVisibility(View.VISIBLE);
                activity.mPictrueFloating.setVisibility(View.GONE);
            } else {
                activity.resetPicture(activity);
            }
        }
    }

    /**
     * The static tag records the most recently constructed instance, shared across all activity
     * instances, so every older instance reports unavailable.
     */
    private static class PrictureUpLoadApiAvailable extends WeakAvailable {
        private static Object mTagGlobal;

        private Object mTagPrivate = new Object();

        public PrictureUpLoadApiAvailable(PictureListActivity activity) {
            super(activity);
            mTagGlobal = mTagPrivate;
        }

        @Override
        public boolean isAvailable() {
            // Requires the weakly held activity to be available and this instance to be the
            // newest.
            return super.isAvailable() && mTagGlobal == mTagPrivate;
        }
    }

}
