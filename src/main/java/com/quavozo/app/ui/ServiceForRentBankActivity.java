/*
 * Shows the user's rent-bank services as a list that a spinner can filter by house title, lets the
 * user upload a contract signature page or a property photo for a row, and submits an income
 * request for a row through LandlordWithDrawApi. ListContent owns the views and both adapters.
 * SearchOptions starts a DataLoader and forwards its socket callbacks to ListContent, which
 * refills the list adapter, and that adapter copies every add and clear into the spinner adapter.
 * A picture upload passes through shared activity fields: a thumbnail tap stores mItem and
 * mPictureType, submit prepares mFileToTakePicture and offers camera or album, onActivityResult
 * opens a confirmation dialog, and startAddPicture hands an UploadPic to PictureUploadApiCallback.
 * The income request and the upload each run inside a dialog that back press and outside taps
 * cannot close, which offers retry on network errors and, on success, updates the shared item and
 * redraws the list.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponse.Entity;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailApiRentBankImpl;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailRentBank;
import com.quavozo.app.api.impl.LandlordWithDrawApi;
import com.quavozo.app.api.impl.UploadLogoApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse.HARespFrom;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ServiceRentBankUtil;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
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
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForRentBankActivity extends SupportActivity {
    /**
     * The two request codes let onActivityResult tell the results apart: a gallery pick returns
     * its image as the URI in the result intent, while the camera writes into mFileToTakePicture
     * and returns nothing that is read here.
     */
    private static final int REQUEST_CODE_GALLERY = 0x3;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x6;
    private SupportBar mSupportBar;
    /**
     * Shared application data, used for the logged-in user and for the public temp directory that
     * supplies the camera output file.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private User mUser;
    /**
     * Set by a thumbnail tap to "HOUSEAGREEMENT" or "HOUSEPROPERTY" and cleared by startAddPicture
     * once it is copied into an UploadPic, so each upload carries the type of the thumbnail the
     * user tapped last.
     */
    private String mPictureType;
    /**
     * The row item whose thumbnail was tapped most recently; startAddPicture reads its house guid,
     * and PictureUploadApiCallback.onShowEnd writes the returned picture URL and count back into
     * it.
     */
    private ServiceDetailRentBank mItem;
    /**
     * Temp file created by submit before the camera or album choice; the camera is told to write
     * here and PictuerDialog's ok button uploads it.
     */
    private File mFileToTakePicture;
    /**
     * Pending title to preselect in the spinner; consumed by the first load that returns a
     * non-empty list, then set back to null.
     */
    private String mHouseTitle;


    /**
     * Builds the screen and starts the first load; the order matters because ListContent looks up
     * views, so the content view must exist first, and the load callbacks go to mListContent, so
     * it must be assigned before loadData runs.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        String houseTitle = getIntent().getStringExtra("house_title");
        setContentView(R.layout.service_for_security_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的租房银行服务");
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        // Read once here; fillBase uses it for each row's rate text and ApplyInMoneyLoader uses
        // its userId for the request.
        mUser = mData.getUserData().getLoginUser(false);
        // Starts the asynchronous fetch; results come back through SearchOptions into
        // ListContent.onApiEnd.
        mSearchOptions.loadData();

        if (houseTitle != null) {
            // The title from the intent preselects the matching house in the spinner once the list has loaded.
            mHouseTitle = houseTitle;
        }
    }

    private void checkHouseTitle(String houseTitle) {
        // If no house title matches, the spinner falls back to 0 ("all"). This runs after the
        // loaded list has been added, so it sees every item in the spinner adapter.
        int position = 0;
        // spinner position 0 is "all", so position i shows item i - 1
        for (int i = 1; i < mListContent.mListSpinnerAdapter.getCount(); i++) {
            // Example: with three loaded items the spinner count is 4, so i runs 1..3 and reads
            // items 0..2; a match on the second item (index 1) gives i = 2, the spinner row that
            // shows it.
            String title = ServiceRentBankUtil.getTitle(mListContent.mListSpinnerAdapter.getItem(i - 1));
            if (houseTitle.equals(title)) {
                position = i;
                break;
            }
        }
        // Selecting a position fires onItemSelected, which filters the list to that title, or
        // clears the filter for position 0.
        mListContent.mListSpinner.setSelection(position);
    }

    /**
     * Routes a gallery or camera result to the matching confirmation dialog; cancelled results and
     * other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (RESULT_OK == resultCode) {
                // The picked image arrives as a content URI, which PictureUploadApiCallback later
                // copies into a temp file before uploading.
                Uri uri = data.getData();
                Logx.d("image uri:" + uri.toString());
                tryAddPicture(uri);
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (RESULT_OK == resultCode) {
                // The camera wrote its image into the file passed as EXTRA_OUTPUT in
                // selectPhotograph, so that file is what gets offered for upload.
                tryAddPicture(mFileToTakePicture);
            }
        }
    }

    /**
     * Opens a confirmation dialog whose ok button calls startAddPicture with mFileToTakePicture.
     */
    private void tryAddPicture(File pictureFile) {
        PictuerDialog dialog = new PictuerDialog("图片上传", "是否上传本图片");
        dialog.show();
    }

    /**
     * Uses the URI subclass of the confirmation dialog so that its ok button uploads the picked
     * URI instead of the camera file.
     */
    private void tryAddPicture(Uri pictureFile) {
        PictureDialogUri dialog = new PictureDialogUri("图片上传", "是否上传本图片", pictureFile);
        dialog.show();
    }

    /**
     * Packs the upload target for a picked URI: the house guid of the tapped row, the pending
     * picture type, and the URI, which is turned into a file path later on a background thread.
     */
    private void startAddPicture(Uri uri) {
        Logx.d("开始上传图片 file uri:" + uri);
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic pic = new UploadPic();
        pic.guid = mItem.houseInfo.guid;
        pic.picType = mPictureType;
        pic.picUri = uri;
        // Cleared only after being copied, so a later thumbnail tap must set the type again before
        // the next upload.
        mPictureType = null;
        // deletePic starts the upload: it opens the progress dialog, whose onCreate sends the
        // request.
        new PictureUploadApiCallback(this, pic).deletePic();

    }

    /**
     * Same as the URI variant, but the camera file already exists, so its absolute path goes
     * straight into the UploadPic and no copy step is needed.
     */
    private void startAddPicture(File pictureFile) {
        Logx.d("开始上传图片 file size:" + pictureFile.length());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic pic = new UploadPic();
        pic.guid = mItem.houseInfo.guid;
        pic.picType = mPictureType;
        pic.picPath = pictureFile.getAbsolutePath();
        mPictureType = null;
        new PictureUploadApiCallback(this, pic).deletePic();
    }

    /**
     * Owns the refresh tip, the house spinner and the swipe-refresh list, receives the load
     * callbacks, and reacts to pull-to-refresh and spinner selection.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
        /**
         * Field initializers run before the constructor body, so this lookup needs the content
         * view that onCreateSupport sets before it creates ListContent.
         */
        private TextView mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private ListSpinnerAdapter mListSpinnerAdapter;
        private Spinner mListSpinner;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;

        public ListContent() {
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            // The show animation needs no callbacks; visibility is set to VISIBLE before it
            // starts.
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            // The tip is set to GONE only when the slide-out ends, so the hide animation stays
            // visible while it plays.
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The spinner and the list each get their own adapter; ListContentAdapter keeps the
            // spinner adapter's items in step with its own.
            mListSpinner = findViewByID(R.id.listSpinner);
            mListSpinnerAdapter = new ListSpinnerAdapter();
            mListSpinner.setAdapter(mListSpinnerAdapter);
            mListSpinner.setOnItemSelectedListener(this);

            mListContent = findViewByID(R.id.listContent);
            // The refresh layout and the list are looked up inside their parent views rather than
            // from the whole activity.
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Prepares a fresh camera output file, then offers the photo-or-album choice for the row
         * whose thumbnail was tapped.
         */
        private void submit(final String title) {
            mHandlerBackground.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // File creation is posted to mHandlerBackground; the string passed in is
                        // the message tied to a storage failure, and a thrown exception is only
                        // printed.
                        mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The choice dialog is shown only when a temp file exists; it is posted to
                    // mHandlerUi because dialogs must be built on the UI thread.
                    if (mFileToTakePicture != null) {
                        mHandlerUi.post(new Runnable() {
                            @Override
                            public void run() {

                                BuyHouseDialog dialog = new BuyHouseDialog(title);
                                dialog.show();

                            }
                        });
                    }
                }
            });
        }

        /**
         * Asks any gallery app to pick one image from external media; the result comes back to
         * onActivityResult with REQUEST_CODE_GALLERY.
         */
        private void selectAlbum() {
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);

        }

        /**
         * Launches the camera, telling it where to save; mFileToTakePicture must already be set by
         * submit, which is why the choice dialog only appears after the file is created.
         */
        private void selectPhotograph() {
            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
            startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
        }


        /**
         * First load callback: shows the tip with a loading text.
         */
        public void onApiLoading(ApiResponse<List<ServiceDetailRentBank>> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Maps socket progress onto one 0-100 scale, where the request upload fills the first half
         * and the response download fills the second.
         */
        public void onApiProgress(ApiResponse<List<ServiceDetailRentBank>> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // request and response each make up half of the shown progress
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                // Example: request at 80% shows 40%; response at 80% shows 80 / 2 + 50 = 90%.
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                // Any progress source other than request or response is treated as a programming
                // error and throws.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Final load callback: stops the refresh spinner, hides the tip and, when a list came
         * back, replaces the adapter contents with it.
         */
        public void onApiEnd(ApiResponse<List<ServiceDetailRentBank>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            // A null response or entity leaves list null, which falls to the load-failed toast
            // below and leaves the current rows as they are.
            List<ServiceDetailRentBank> list = null;
            if (result != null && result.getEntity() != null) {
                list = result.getEntity().result;
            }
            try {
                if (list != null) {
                    // clear also empties the spinner adapter and resets the spinner to "all", so
                    // stale house titles disappear before the new ones are added.
                    mAdapter.clear();
                    int size = list.size();
                    if (size > 0) {
                        // addAll resets the spinner to position 0, so the title preselection has
                        // to run after it or would be overwritten.
                        mAdapter.addAll(list);
                        // The intent title is applied once; nulling it keeps later pull-to-refresh
                        // loads from forcing the selection again.
                        if (mHouseTitle != null) {
                            checkHouseTitle(mHouseTitle);
                            mHouseTitle = null;
                        }
                    } else {

                        // An empty list still clears the old rows, then shows a no-records toast.
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // A failure while filling the adapters is printed and shown as the same
                // load-failed toast.
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Starts the slide-in only when the application's mIsShowRefreshTip flag is set, the tip
         * is not yet visible and the show animation is not already attached, so repeated progress
         * callbacks do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                // Clearing first drops a hide animation that may still be running before the show
                // animation starts.
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the slide-out only while the tip is visible and not already hiding, so duplicate
         * end or cancel events do nothing.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh creates a new DataLoader through loadData; the new loader replaces the
         * static tag, so the previous loader's isAvailable turns false.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        /**
         * While the user drags, the tip shows a pull-to-refresh hint; onDragCancelled hides it
         * again if the drag is released without refreshing.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Row taps are only logged; actions live on the row's own title, thumbnails and button.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Logx.d("onItemClick #" + position);
        }

        /**
         * Position 0 is "all" and filters with null; any other position maps to item position - 1
         * and filters the list by that item's title.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            Logx.d("xxx list spinner onItemSelected position#" + position);
            String name = null;
            if (position != 0) {
                ServiceDetailRentBank item = mListSpinnerAdapter.getItem(position - 1);
                name = ServiceRentBankUtil.getTitle(item);
            }
            mAdapter.getFilter().filter(name);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            Logx.d("xxx list spinner onNothingSelected");
        }

        /**
         * Spinner adapter holding the same items as the list, plus a synthetic "all" entry at
         * position 0, which shifts every item by one position.
         */
        private class ListSpinnerAdapter extends ArrayAdapterSupport<ServiceDetailRentBank> {
            public ListSpinnerAdapter() {
                super(ServiceForRentBankActivity.this, 0);
            }

            @Override
            public int getCount() {
                // One extra row for the "all" entry; getItem is still indexed by the stored items,
                // so callers subtract one.
                return super.getCount() + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner and the drop-down share one row layout.
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled TextView when one is given and styles it each time, because
                // the view may come from either the closed spinner or the drop-down.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(parent.getContext());
                }
                textView.setTextColor(getResources().getColor(R.color.color666666));
                textView.setTextSize(13);
                textView.setPadding(10, 16, 10, 16);
                textView.setBackgroundResource(R.drawable.ic_list_item_background_1_selector);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                // Example: with items A and B, position 0 shows the all label, position 1 shows
                // A's title and position 2 shows B's title.
                if (position == 0) {
                    textView.setText("全部");
                } else {
                    ServiceDetailRentBank item = getItem(position - 1);
                    textView.setText(ServiceRentBankUtil.getTitle(item));
                }
                return textView;
            }
        }

        /**
         * Wraps a wheel picker offering the two picture sources; the title names what is being
         * uploaded.
         */
        public class BuyHouseDialog {
            String[] mDataArray = {"拍照上传", "相册选择"};
            String mTitle;

            private SimpleWheelViewDialog mSimpleWheelViewDialog;
            /**
             * Ok dispatches by the selected string, so the two literals here must match the
             * entries in mDataArray exactly; cancel does nothing.
             */
            private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

                @Override
                public void onWheelViewOk(int position, String value) {
                    if ("拍照上传".equals(value)) {
                        selectPhotograph();
                    }
                    if ("相册选择".equals(value)) {
                        selectAlbum();
                    }
                }

                @Override
                public void onWheelViewCancel() {

                }
            };
            private final Context mContext;

            /**
             * The wheel dialog is built at once from mDataArray with initial index 0 and a height
             * of 150 dp converted to pixels.
             */
            public BuyHouseDialog(String title) {
                mContext = getContext();
                mTitle = title;
                mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150.0f));

            }

            /**
             * The listener and title are applied right after show, so the title is set on each
             * call.
             */
            private void show() {
                mSimpleWheelViewDialog.show();
                mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
                mSimpleWheelViewDialog.setWheelViewTitle(mTitle);

            }

            /**
             * Copies the array into a new ArrayList in the same order, so the wheel's positions
             * match mDataArray's indexes.
             */
            public List<String> addDataList(String[] stringArray) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < stringArray.length; i++) {
                    list.add(stringArray[i]);
                }

                return list;
            }


        }

        /**
         * List adapter whose add, addAll and clear also update the spinner adapter, so the spinner
         * always offers exactly the titles of the loaded items.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailRentBank> {
            public ListContentAdapter() {
                super(ServiceForRentBankActivity.this, 0);
            }

            @Override
            public void add(ServiceDetailRentBank serviceDetail) {
                super.add(serviceDetail);
                // Mirrored into the spinner, then the spinner is reset to "all" with no filter, so
                // a newly added item is never hidden by an old selection.
                mListSpinnerAdapter.add(serviceDetail);
                resetSpinner();
            }

            @Override
            public void addAll(Collection<? extends ServiceDetailRentBank> collection) {
                super.addAll(collection);
                mListSpinnerAdapter.addAll(collection);
                resetSpinner();
            }

            @Override
            public void addAll(ServiceDetailRentBank... items) {
                super.addAll(items);
                mListSpinnerAdapter.addAll(items);
                resetSpinner();
            }

            @Override
            public void clear() {
                super.clear();
                mListSpinnerAdapter.clear();
                resetSpinner();
            }

            /**
             * Position 0 is "all"; filtering with null shows every item.
             */
            private void resetSpinner() {
                mListSpinner.setSelection(0);
                getFilter().filter(null);
            }

            /**
             * Binds one service row: looks up or creates its Holder, resets the tenant inputs when
             * the row now shows a different item, then fills text, status, button and thumbnails.
             */
            @Override
            public View getView(int position, View convertView, final ViewGroup parent) {

                final ServiceDetailRentBank item = getItem(position);

                final Holder holder;

                // New rows inflate the item layout and cache every child view in a Holder, so
                // recycled rows skip the lookups.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_rent_bank_activity_item, parent,
                            false);
                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.openTime = findViewByID(convertView, R.id.openTime);
                    holder.preMoney = findViewByID(convertView, R.id.preMoney);
                    holder.uploadContract = findViewByID(convertView, R.id.uploadContract);
                    holder.uploadHouseProperty = findViewByID(convertView, R.id.uploadHouseProperty);
                    holder.state = findViewByID(convertView, R.id.state);
                    holder.inMoneyView = findViewByID(convertView, R.id.inMoneyView);
                    holder.monthRentMoney = findViewByID(convertView, R.id.monthRentMoney);
                    holder.inMoney = findViewByID(convertView, R.id.inMoney);
                    holder.endTimeInfo = findViewByID(convertView, R.id.endTimeInfo);
                    holder.payInterval = findViewByID(convertView, R.id.payInterval);
                    holder.rentMoney = findViewByID(convertView, R.id.rentMoney);
                    holder.accountMoney = findViewByID(convertView, R.id.accountMoney);
                    holder.securityView = findViewByID(convertView, R.id.securityView);
                    holder.optionPanel = findViewByID(convertView, R.id.optionPanel);
                    holder.applyMoneyBtn = findViewByID(convertView, R.id.btnLeft);
                    holder.applyMoneyBtnText = findViewByID(holder.applyMoneyBtn, R.id.btnLeftText);

                    holder.applyInMoneyView = findViewByID(convertView, R.id.applyMoneyView);
                    holder.tenantName = findViewByID(convertView, R.id.tenantName);
                    holder.tenantPhone = findViewByID(convertView, R.id.tenantPhone);

                    // The Holder is stored under the R.id.title key, and getTag below must use the
                    // same key to find it.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                // Tenant inputs are cleared only when the recycled row now shows another item, so
                // text typed into a row survives redraws such as notifyDataSetChanged for the same
                // item.
                if (holder.boundItem != item) {
                    holder.boundItem = item;
                    holder.tenantName.setText("");
                    holder.tenantPhone.setText("");
                }
                fillBase(holder, item);
                fillBtn(holder, item);
                // The tenant input section follows the item's flag, which the apply button sets on
                // first tap, so it stays open across redraws.
                if (item.isShowApplyMoney) {
                    holder.applyInMoneyView.setVisibility(View.VISIBLE);
                } else {
                    holder.applyInMoneyView.setVisibility(View.GONE);
                }
                // This runs after fillBtn, so it overrides the VISIBLE that fillViewStatus sets
                // for type 0 and the security view ends up hidden on every row.
                holder.securityView.setVisibility(View.GONE);

                return convertView;
            }

            /**
             * Chooses the row's display type from income and incomeSate: empty income gives -1,
             * and incomeSate "0", "2", "1", "3" give types 0, 1, 2, 3 in that order.
             */
            private void fillBtn(final Holder holder, final ServiceDetailRentBank item) {
                if (!EmptyUtil.isEmpty(item.income)) {

                    // Example: incomeSate "2" gives type 1 (button disabled, income already
                    // taken); incomeSate "1" gives type 2 (disabled, awaiting review).
                    if ("2".equals(item.incomeSate)) {
                        fillViewStatus(holder, item, 1);
                        return;
                    }
                    if ("0".equals(item.incomeSate)) {
                        fillViewStatus(holder, item, 0);
                        return;
                    }
                    if ("1".equals(item.incomeSate)) {
                        fillViewStatus(holder, item, 2);
                        return;
                    }
                    if ("3".equals(item.incomeSate)) {
                        fillViewStatus(holder, item, 3);
                        return;
                    }
                } else {
                    // With no income, type -1 only sets the state text and hides the panels; any
                    // incomeSate value outside "0" to "3" skips fillViewStatus entirely.
                    fillViewStatus(holder, item, -1);
                }


            }

            /**
             * Sets state text, panel visibility and the apply button for one display type, then
             * shows the two thumbnails and binds their upload taps; type -1 returns before the
             * thumbnail part.
             */
            private void fillViewStatus(final Holder holder, final ServiceDetailRentBank item, int type) {
                // Type -1 hides the option panel, so there is no button or thumbnail to bind.
                if (type == -1) {
                    holder.securityView.setVisibility(View.GONE);
                    holder.optionPanel.setVisibility(View.GONE);
                    holder.state.setText(ServiceRentBankUtil.getHouseState(item));
                    return;
                }
                if (type == 0) {
                    // When depositState is set, the state text comes from getState; otherwise it
                    // falls back to the house state.
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    } else {
                        holder.state.setText(ServiceRentBankUtil.getHouseState(item));

                    }
                    // The option panel is hidden when the formatted income is exactly "0.00元", so
                    // the comparison depends on the exact string getInMoney returns.
                    if ("0.00元".equals(ServiceRentBankUtil.getInMoney(item))) {
                        holder.optionPanel.setVisibility(View.GONE);
                    } else {
                        holder.optionPanel.setVisibility(View.VISIBLE);

                    }
                    holder.inMoneyView.setVisibility(View.VISIBLE);
                    holder.securityView.setVisibility(View.VISIBLE);

                    // The label follows the item flag, so a redraw after the first tap keeps the
                    // second-step label.
                    holder.applyMoneyBtnText.setText(item.isShowApplyMoney ? "获取收益" : "申请获取收益");
                    holder.applyMoneyBtn.setEnabled(true);


                    // Two-step button: the first tap reveals the tenant name and phone inputs, and
                    // a second tap validates and sends the request.
                    holder.applyMoneyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag lives on the item rather than the view, so getView keeps
                            // the inputs open for this item after scrolling.
                            if (!item.isShowApplyMoney) {

                                holder.applyInMoneyView.setVisibility(View.VISIBLE);
                                holder.applyMoneyBtnText.setText("获取收益");
                                item.isShowApplyMoney = true;

                            } else {
                                // Both the contract and the property pictures must be uploaded
                                // before a request is allowed.
                                if (EmptyUtil.isEmpty(item.picContractUrl) || EmptyUtil.isEmpty(item.picHousePropertyUrl)) {
                                    Toast.makeText(getContext(), "请上传租房银行签名页和房本照片", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String name = holder.tenantName.getText().toString().trim();
                                String phone = holder.tenantPhone.getText().toString().trim();
                                // Both fields are trimmed first, so input made only of spaces
                                // counts as empty.
                                if (!EmptyUtil.isEmpty(name) && !EmptyUtil.isEmpty(phone)) {
                                    // The loader gets the row item so that a successful response
                                    // can mark it as awaiting review and redraw the list.
                                    new ApplyInMoneyLoader(ServiceForRentBankActivity.this, item.houseInfo.houseId, name, phone, item).execute();
                                } else {
                                    Toast.makeText(getContext(), "请填写租客姓名和租客电话", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });

                } else if (type == 1) {
                    // Type 1 shows the income section with a disabled, already-taken button and
                    // sets no click listener.
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    } else {
                        holder.state.setText(ServiceRentBankUtil.getHouseState(item));

                    }
                    holder.optionPanel.setVisibility(View.VISIBLE);
                    holder.inMoneyView.setVisibility(View.VISIBLE);
                    holder.applyMoneyBtnText.setText("收益已提取");
                    holder.applyMoneyBtn.setEnabled(false);
                } else if (type == 2) {
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    } else {
                        holder.state.setText(ServiceRentBankUtil.getHouseState(item));

                    }
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    } else {
                        holder.state.setText(ServiceRentBankUtil.getHouseState(item));

                    }
                    holder.optionPanel.setVisibility(View.VISIBLE);
                    holder.inMoneyView.setVisibility(View.VISIBLE);
                    holder.applyMoneyBtnText.setText("待审核");
                    holder.applyMoneyBtn.setEnabled(false);
                } else if (type == 3) {
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    } else {
                        holder.state.setText(ServiceRentBankUtil.getHouseState(item));

                    }
                    if (item.depositState != null) {
                        holder.state.setText(ServiceRentBankUtil.getState(item));
                    } else {
                        holder.state.setText(ServiceRentBankUtil.getHouseState(item));

                    }
                    holder.optionPanel.setVisibility(View.VISIBLE);
                    holder.inMoneyView.setVisibility(View.VISIBLE);
                    holder.applyMoneyBtnText.setText("申请获取收益");
                    holder.applyMoneyBtn.setEnabled(true);
                    holder.applyMoneyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!item.isShowApplyMoney) {

                                holder.applyInMoneyView.setVisibility(View.VISIBLE);
                                holder.applyMoneyBtnText.setText("获取收益");
                                item.isShowApplyMoney = true;

                            } else {
                                if (EmptyUtil.isEmpty(item.picContractUrl) || EmptyUtil.isEmpty(item.picHousePropertyUrl)) {
                                    Toast.makeText(getContext(), "请上传租房银行签名页和房本照片", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String name = holder.tenantName.getText().toString().trim();
                                String phone = holder.tenantPhone.getText().toString().trim();
                                if (!EmptyUtil.isEmpty(name) && !EmptyUtil.isEmpty(phone)) {
                                    new ApplyInMoneyLoader(ServiceForRentBankActivity.this, item.houseInfo.houseId, name, phone, item).execute();
                                } else {
                                    Toast.makeText(getContext(), "请填写租客姓名和租客电话", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });
                }
                // Shows each stored picture URL scaled inside the thumbnail; an empty URL clears
                // the image instead.
                if (!EmptyUtil.isEmpty(item.picContractUrl)) {
                    System.out.println(item.picContractUrl);
                    ImageLoader.display(item.picContractUrl, holder.uploadContract, BitmapUtil.ScaleType.INSIDE);
                } else {
                    // a null url also drops a load still pending for the row's previous item
                    ImageLoader.display(null, holder.uploadContract);
                    holder.uploadContract.setImageDrawable(null);
                }
                if (!EmptyUtil.isEmpty(item.picHousePropertyUrl)) {
                    System.out.println(item.picHousePropertyUrl);

                    ImageLoader.display(item.picHousePropertyUrl, holder.uploadHouseProperty, BitmapUtil.ScaleType.INSIDE);
                } else {
                    // a null url also drops a load still pending for the row's previous item
                    ImageLoader.display(null, holder.uploadHouseProperty);
                    holder.uploadHouseProperty.setImageDrawable(null);
                }
                // Each tap records the row item and picture type on the activity, because the
                // camera or gallery result arrives later in onActivityResult and startAddPicture
                // reads both fields then.
                holder.uploadContract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mItem must be set before submit, since startAddPicture later reads its
                        // houseInfo.guid.
                        mItem = item;
                        mPictureType = "HOUSEAGREEMENT";
                        submit("上传租房合同签名页");
                        Toast.makeText(getContext(), "上传租房合同", Toast.LENGTH_LONG).show();
                    }
                });

                // Same flow as the contract thumbnail with the property picture type and a
                // different picker title.
                holder.uploadHouseProperty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItem = item;
                        mPictureType = "HOUSEPROPERTY";
                        submit("上传房本照片");
                    }
                });


            }

            /**
             * Fills the plain text fields and the title link; the formatted values come from
             * ServiceRentBankUtil.
             */
            private void fillBase(Holder holder, final ServiceDetailRentBank item) {
                String houseTitle = ServiceRentBankUtil.getTitle(item);
                // A missing title is shown as an empty string after the prefix rather than as
                // "null".
                if (houseTitle == null) {
                    houseTitle = "";
                }
                holder.title.setText("房源：" + houseTitle);
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the title opens the house detail screen with the house id; items
                        // without houseInfo ignore the tap.
                        if (item.houseInfo == null) return;
                        Intent intent = new Intent(ServiceForRentBankActivity.this, HouseDetailPreviewActivity.class);
                        intent.putExtra("house_id", item.houseInfo.houseId);
                        startActivity(intent);
                    }
                });
                holder.openTime.setText(ServiceRentBankUtil.getOpenTime(item));
                // The rate text depends only on whether the logged-in user is a super VIP, not on
                // the item.
                if (mUser.isSuperVip()) {
                    holder.preMoney.setText("12%");
                } else {
                    holder.preMoney.setText("6%");
                }
                holder.inMoney.setText(ServiceRentBankUtil.getInMoney(item));
                holder.monthRentMoney.setText(ServiceRentBankUtil.getMonthRentMoney(item));
                holder.endTimeInfo.setText(ServiceRentBankUtil.getEndTimeInfo(item));
                holder.payInterval.setText(ServiceRentBankUtil.getPayInterval(item));
                holder.rentMoney.setText(ServiceRentBankUtil.getRentMoney(item));
                holder.accountMoney.setText(ServiceRentBankUtil.getAccountMoney(item));
            }

            /**
             * Cached child views of one row plus the item the row last showed; getView compares
             * boundItem to decide whether to clear the tenant inputs.
             */
            class Holder {
                TextView title;
                TextView openTime;
                TextView preMoney;
                ImageView uploadContract;
                ImageView uploadHouseProperty;
                TextView state;
                View inMoneyView;
                TextView monthRentMoney;
                TextView inMoney;
                TextView endTimeInfo;
                TextView payInterval;
                TextView rentMoney;
                TextView accountMoney;
                View securityView;
                View optionPanel;
                View applyMoneyBtn;
                TextView applyMoneyBtnText;
                View applyInMoneyView;
                EditText tenantName;
                EditText tenantPhone;
                ServiceDetailRentBank boundItem;
            }
        }
    }

    /**
     * Starts loads for the logged-in user and forwards each DataLoader callback to ListContent,
     * printing any exception first.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            super();
            // The user id is captured once here, so every later refresh queries the same user.
            mUserId = mData.getUserData().getLoginUser(false).userId;

        }

        /**
         * Each call builds a new single-use DataLoader; creating it also makes every earlier
         * loader report unavailable.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForRentBankActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailRentBank>> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            // Forwarding happens whether or not an exception came with the callback; ListContent
            // decides what to show from the response.
            mListContent.onApiLoading(apiResponse, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailRentBank>> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(apiResponse, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailRentBank>> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(apiResponse, exception, from);
        }
    }

    /**
     * Single-use socket callback for the service list, holding the activity and listener weakly so
     * a pending request does not keep them alive.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailRentBank>> implements Available {
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForRentBankActivity> mActivityRef;
        // only the most recently created loader stays available
        private static Object mLoadTag;
        /**
         * Set by load; a second load on the same instance throws.
         */
        private boolean mHasExecute;
        private final Object mLoadTagPrivate;

        public DataLoader(OnDataLoadListener listener, ServiceForRentBankActivity activity) {
            super();
            setFlagShow(7);
            // The private tag is written into the static field at construction, which is how a
            // newer loader displaces older ones.
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForRentBankActivity>(activity);
        }

        /**
         * True only when this loader's tag is still the current static tag, the activity is alive
         * and available, and the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag == mLoadTagPrivate) {
                ServiceForRentBankActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sends the list request with the user id captured by SearchOptions; this loader serves
         * both as the API's callback and as the executing callback.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            ServiceDetailApiRentBankImpl api = new ServiceDetailApiRentBankImpl(options.mUserId, DataLoader.this);
            api.execute(DataLoader.this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailRentBank>> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            // The listener may already have been collected; in that case the callback is dropped.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(apiResponse, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailRentBank>> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(apiResponse, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailRentBank>> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(apiResponse, exception, from);
            }
        }


        /**
         * Callbacks through which a DataLoader reports loading, progress and end to its listener.
         */
        public interface OnDataLoadListener {
            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailRentBank>> apiResponse, Exception exception, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailRentBank>> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailRentBank>> apiResponse, Exception exception, SocketApiResponse.SARespFrom from);
        }

    }

    /**
     * Sends one income request for a row inside a progress dialog, retrying on network errors and
     * marking the item as awaiting review on success.
     */
    private static class ApplyInMoneyLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<ServiceForRentBankActivity> mActivityRef;
        private String mHouseId;
        private String mTenantName;
        private String mTenantPhone;
        /**
         * mIsLoading guards against a second start while a request runs; mIsLoadSuccess makes
         * later execute calls return without doing anything.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * The row item updated on success before the list is redrawn.
         */
        private ServiceDetailRentBank mItem;

        public ApplyInMoneyLoader(ServiceForRentBankActivity supportActivity, String houseId, String tenantName, String tenantPhone, ServiceDetailRentBank item) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<ServiceForRentBankActivity>(supportActivity);
            mHouseId = houseId;
            mTenantName = tenantName;
            mTenantPhone = tenantPhone;
            mItem = item;
        }

        private ServiceForRentBankActivity getServiceForRentBankActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a request is already running, returns silently after a success, and otherwise
         * marks loading inside the lock before building the dialog.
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
         * Ends the run: checks that one is running, records the outcome, detaches the dialog and
         * its view references under the lock, then dismisses the dialog outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                // Nulling mDialog also makes isAvailable return false from here on.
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
         * The request starts from the dialog's onCreate, so the dialog's text and retry views
         * exist before any callback tries to update them.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = findViewByID(R.id.title);
                    title.setText("申请提取收益");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAssestApi();
                        }
                    });
                    // First attempt; the retry button calls the same method after a network error.
                    startAssestApi();
                }
            };
            // Back press and outside taps cannot close the dialog; only the cancel button does,
            // through cancel, which fires the listener below and ends the run as failed.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    ApplyInMoneyLoader.this.notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry while a request is in flight, then sends the house id, tenant name and phone
         * with the user id; if the activity is gone nothing is sent.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            ServiceForRentBankActivity activity = getServiceForRentBankActivity();
            if (activity != null) {
                LandlordWithDrawApi api = new LandlordWithDrawApi(ApplyInMoneyLoader.this);
                api.setUserId(activity.mUser.userId);
                api.setHouseId(mHouseId);
                api.setName(mTenantName);
                api.setPhone(mTenantPhone);
                api.execute(ApplyInMoneyLoader.this);
            }
        }

        /**
         * Available only while the activity is alive and the dialog is attached; after
         * notifyLoadEnd mDialog is null, so this returns false.
         */
        @Override
        public boolean isAvailable() {
            ServiceForRentBankActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the dialog open with a retry button; any other outcome updates the
         * item or shows a failure toast, then ends the run.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误" + "\n" + "解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }

            } else {
                ServiceForRentBankActivity activity = getServiceForRentBankActivity();
                if (activity != null) {

                    if (apiResponse != null) {
                        Entity<SimpleResult> entity = apiResponse.getEntity();
                        if (entity != null) {
                            // Setting incomeSate to "1" makes fillBtn pick type 2 on redraw, so
                            // the row shows the disabled awaiting-review button, and clearing the
                            // flag hides the tenant inputs.
                            mItem.incomeSate = "1";
                            mItem.isShowApplyMoney = false;
                            activity.mListContent.mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, "申请提取失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "申请提取失败！", Toast.LENGTH_SHORT).show();

                    }

                    // The run counts as successful only when no exception came back, which also
                    // decides whether a later execute is ignored.
                    notifyLoadEnd(exception == null ? true : false);


                }
            }
        }

        /**
         * Replaces the dialog text with a sending message; the weak reference may already be
         * cleared.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提取收益...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progress = progressInfo.getProgressPercentInt();
                // A 0% report leaves the earlier message in place, so the percentage appears only
                // once real progress arrives.
                if (progress > 0) {
                    textView.setText("正在提取收益..." + progress + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }


    }

    /**
     * Upload target: the house guid, the picture type, and either a file path (camera) or a
     * content URI (gallery); startLoadCityArea uses the URI when it is set.
     */
    private class UploadPic {
        public String guid;
        public String picPath;
        public String picType;
        public Uri picUri;

    }

    /**
     * Uploads one picture inside a progress dialog, copying a gallery URI into a temp file first,
     * then writes the returned URL into the activity's mItem and redraws the list.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
        private WeakObject<ServiceForRentBankActivity> mActivity;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private UploadPic mPic;

        public PictureUploadApiCallback(ServiceForRentBankActivity keywordsSelectorActivity, UploadPic pic) {
            super();

            // The activity is held through WeakObject, so a pending upload does not keep a closed
            // screen alive.
            mActivity = WeakObject.create(keywordsSelectorActivity);
            mPic = pic;
            setFlagShow(7);
        }

        private ServiceForRentBankActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Same guard as ApplyInMoneyLoader.execute: throws while a run is active, returns after a
         * success, otherwise marks loading and opens the dialog.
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
         * Records the outcome, detaches the dialog references under the lock, then dismisses
         * outside it; calling it when no run is active throws.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog = null;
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
         * The dialog's onCreate binds its views and starts the first attempt, so callbacks always
         * have views to update.
         */
        private void load() {
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView title = findViewByID(R.id.title);
                    title.setText("上传照片");
                    TextView dialogText = findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startLoadCityArea();
                        }
                    });
                    startLoadCityArea();
                }
            };
            // Only the cancel button closes the dialog, through cancel and the listener below,
            // which ends the run as failed.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    PictureUploadApiCallback.this.notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry, then either copies the URI to a file in the background or uploads the
         * camera file directly with the guid and picture type.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            // A URI can only be read through the content resolver, so it is copied to a file
            // first; the file path is then uploaded the same way as a camera picture.
            if (mPic.picUri != null) {
                handleUriToFile();
            } else {
                UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
                api.setGuid(mPic.guid);
                api.setMaxnum(100);
                api.setPictureType(mPic.picType);
                api.setFilePath(mPic.picPath);
                api.execute(PictureUploadApiCallback.this);
            }
        }

        // copies the picked content into a temporary file before uploading it
        private void handleUriToFile() {
            SupportData.getInstance().postBackgroundRunnable(new Runnable() {
                public void run() {
                    try {
                        Context context = ContextUtil.getApplicationContext();
                        // The copy goes into an inner temp file with a .png suffix, whatever the
                        // source format.
                        File saveFile = SupportData.getInstance().getInnerTmpDirData().createInnerTmpFile(".png");
                        InputStream is = null;
                        try {
                            is = context.getContentResolver().openInputStream(mPic.picUri);
                            IoUtil.copy(is, saveFile, PictureUploadApiCallback.this, null);
                        } finally {
                            IoUtil.close(is);
                        }
                        // The path is stored on the UploadPic, so a retry after a network error
                        // calls handleUriToFile again and copies the URI into a new temp file.
                        mPic.picPath = (saveFile.getAbsolutePath());
                        System.out.println("文件大小" + saveFile.length());
                        UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
                        api.setGuid(mPic.guid);
                        api.setMaxnum(100);
                        api.setPictureType(mPic.picType);
                        api.setFilePath(mPic.picPath);
                        api.execute(PictureUploadApiCallback.this);
                    } catch (final Exception e) {
                        SupportData.getInstance().postUiRunnable(new Runnable() {
                            public void run() {
                                PictureUploadApiCallback.this.onShowEnd(null, e, HARespFrom.DISK);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Available only while the activity is alive and available and the dialog is still
         * attached.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Shows the uploading message in the dialog if its text view still exists.
         */
        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> apiResponse, Exception exception, HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> apiResponse, ProgressInfo progressInfo, Exception exception, HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progress = progressInfo.getProgressPercentInt();
                // Only positive percentages replace the text, so 0% keeps the uploading message.
                if (progress > 0) {
                    textView.setText("正在上传..." + progress + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network error keeps the dialog open for retry; other errors, an empty response, a
         * server-side error flag or an already-uploaded flag each show a toast and end the run; a
         * 200 response with a valid picture updates the row.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> apiResponse, Exception exception, HARespFrom from) {
            // The check runs before any response handling, so a network error leaves the dialog
            // and its retry button in place.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误" + "\n" + "解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }

            } else {
                final ServiceForRentBankActivity activity = getKeywordsSelectorActivity();
                if (activity != null) {

                    // Reached for non-network exceptions, including the posted copy failure, which
                    // passes a null response.
                    if (exception != null) {
                        exception.printStackTrace();
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(exception != null ? false : true);
                    } else {
                        if (apiResponse == null) {
                            Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(exception != null ? false : true);
                        } else {
                            // Only HTTP 200 is parsed; the entity is read without a null check.
                            if (apiResponse.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                                final Picture picture = apiResponse.getEntity();
                                Logx.d(new Logx.DelayMessage() {
                                    @Override
                                    public String getDelayMessage() {
                                        return "" + String.valueOf(picture);
                                    }
                                });
                                // isError and isExceedMaxnum each stop processing with their own
                                // toast and leave the item unchanged.
                                if (picture.isError) {
                                    Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                                    notifyLoadEnd(exception != null ? false : true);
                                    return;
                                }

                                if (picture.isExceedMaxnum) {
                                    Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
                                    notifyLoadEnd(exception != null ? false : true);
                                    return;
                                }
                                // The response's picture type picks which URL and count are
                                // updated; any type other than "HOUSEAGREEMENT" is written to the
                                // property fields.
                                if ("HOUSEAGREEMENT".equals(picture.pictureType)) {
                                    activity.mItem.picContractUrl = picture.url;
                                    activity.mItem.picContractCount = picture.pictureCount;
                                } else {
                                    activity.mItem.picHousePropertyUrl = picture.url;
                                    activity.mItem.picHousePropertyCount = picture.pictureCount;

                                }
                                // The redraw makes fillViewStatus load the new thumbnail URL,
                                // which also satisfies the two-picture check on the apply button.
                                activity.mListContent.mAdapter.notifyDataSetChanged();
                                notifyLoadEnd(exception != null ? false : true);
                            } else {
                                Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                            }
                            // Passes the response on to the base callback after handling it.
                            super.onShowEnd(apiResponse, exception, from);
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirmation dialog for a gallery pick: the ok button uploads the stored URI instead of the
     * camera file.
     */
    public class PictureDialogUri extends PictuerDialog {
        private final Uri mUri;

        public PictureDialogUri(String mTitleStr, String mMessageStr, Uri uri) {
            super(mTitleStr, mMessageStr);
            mUri = uri;

        }

        @Override
        protected void initView() {
            // The base initView must run first so mOkBtn is found; its file listener is then
            // replaced by the URI listener.
            super.initView();
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAddPicture(mUri);
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Confirmation dialog with a title, a message and ok and cancel buttons; ok uploads
     * mFileToTakePicture and then dismisses.
     */
    public class PictuerDialog {
        private String mTitleStr;
        private String mMessageStr;
        protected FreeDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        protected View mOkBtn;
        protected View mCancelBtn;

        public PictuerDialog(String mTitleStr, String mMessageStr) {
            this.mTitleStr = mTitleStr;
            this.mMessageStr = mMessageStr;
        }

        /**
         * A new dialog is built on each show, and initView runs from its onCreate, so the button
         * fields exist only after the first show.
         */
        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            // Unlike the progress dialogs, this one closes on an outside tap, which simply skips
            // the upload.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        /**
         * Subclasses override this to change the ok action, but must call it first because it
         * looks up the views they use.
         */
        protected void initView() {
            mTitle = mDialog.findViewByID(R.id.dialogTitle);
            mMessage = mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the activity field when tapped, so it uploads whatever file submit
                    // last prepared.
                    startAddPicture(mFileToTakePicture);
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
        }
    }
}
