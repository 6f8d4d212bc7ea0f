/*
 * Shows the certificates of the logged-in user in a list, lets the user tick some of them, and
 * submits the ticked ids together with the address data passed in the intent extra "data".
 * onCreateSupport wires the views, hides the OK button and the check-all box, and starts
 * OnlineLoader; its onShowEnd fills mList and the adapter and then reveals both controls. Tapping
 * a row opens ScaleableImageViewFragment over the content, while tapping a row's check icon
 * toggles that item's selectCheck flag. The OK button starts submitDataLoader, which drives a
 * dialog; on success the submitted items leave mList, and when none remain the activity finishes
 * with RESULT_OK.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.KaiDiInfoApi;
import com.quavozo.app.api.impl.SelectCertificateApi;
import com.quavozo.app.api.impl.entity.SelectCertificateList;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.photoview.PhotoView;

public class SelectCertificateActivity extends SupportActivity {
    private SupportBar supportBar;
    private SelectCertificateAdapter mAdapter;
    private ListView mListView;
    private CheckBox mChexkAll;
    /**
     * Singleton cast to MainData; both loaders read the logged-in user's id through it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Same items the adapter shows, and their selectCheck flags are the whole selection state.
     * Null until OnlineLoader delivers a list; replaced by the remaining items after a successful
     * submit.
     */
    private List<SelectCertificateList> mList;
    private View mbtnOk;
    /**
     * Raw JSON string from the intent extra "data". submitDataLoader parses it again on every
     * submit attempt, including retries.
     */
    private String jsonData;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_select_certificate);
        jsonData = getIntent().getStringExtra("data");
        supportBar = new SupportBar(getContext());
        supportBar.getTitle().setText("选择证书");
        mAdapter = new SelectCertificateAdapter(getContext());
        mListView = (ListView) findViewByID(R.id.list);
        mChexkAll = (CheckBox) findViewByID(R.id.ChexkAll);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the view's own adapter, so the position maps straight to the
                // SelectCertificateList behind the tapped row.
                SelectCertificateList certificateList = (SelectCertificateList) adapterView.getAdapter().getItem(i);
                ScaleableImageViewFragment f = new ScaleableImageViewFragment();
                f.setImageUrl(certificateList.certUrl);
                // The fragment is added over android.R.id.content with a back-stack entry, so a
                // back press, or the fragment's single tap, pops it and the list shows again.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).addToBackStack(null).commit();
            }
        });
        mChexkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click fires, isChecked already holds the new state, so that
                // state is copied onto every item. Example: 3 items with 1 ticked, then tapping
                // check-all ticks all 3.
                for (SelectCertificateList p : mList) {
                    p.selectCheck = mChexkAll.isChecked();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Also fires when the adapter calls setChecked, so the label follows the box whether the
        // user or the code changed it.
        mChexkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mChexkAll.isChecked()) {
                    mChexkAll.setText("取消全选");
                } else {
                    mChexkAll.setText("全选");
                }
            }
        });
        mbtnOk = findViewByID(R.id.btnOk);
        mbtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the ids of the ticked items in list order; this list becomes the
                // certificate ids sent by submitDataLoader.
                ArrayList<String> ids = new ArrayList<String>();
                //确定提交
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).selectCheck)
                        ids.add(mList.get(i).id);
                }
                // Without a selection only a toast appears and no request is made.
                if (ids.size() > 0) {
                    new submitDataLoader(SelectCertificateActivity.this, ids).execute();
                } else {
                    Toast.makeText(SelectCertificateActivity.this, "请您选择需要邮寄的证书", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Both controls stay hidden here; onShowEnd makes them visible in the same step where it
        // sets mList.
        mbtnOk.setVisibility(View.GONE);
        new OnlineLoader(this).execute();
        mChexkAll.setVisibility(View.GONE);
    }

    /**
     * Holds the activity only through a WeakReference, so once the activity is gone its callbacks
     * find null and do nothing.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<List<SelectCertificateList>> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<SelectCertificateActivity> mActivityRef;

        public OnlineLoader(SelectCertificateActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SelectCertificateActivity>(supportActivity);
        }

        private SelectCertificateActivity getSelectCertificateActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while mIsLoading is set throws IllegalAccessError, and a call after a
         * recorded success returns without a new request.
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

            startAssestApi();
        }


        private void notifyLoadEnd(boolean isSuccess) {
            SelectCertificateActivity activity = getSelectCertificateActivity();
        }

        /**
         * Builds the certificate request for the current user with posted status "0" and registers
         * this object as its callback.
         */
        private void startAssestApi() {
            SelectCertificateActivity activity = getSelectCertificateActivity();
            if (activity != null) {
                SelectCertificateApi api = new SelectCertificateApi(this);
                User user = activity.mData.getUserData().getLoginUser(false);
                api.setUserId(user.userId);
                api.setPostedStatus("0");
                api.execute(this);
            }
        }

        /**
         * Reports available only while the activity is still referenced and its own isAvailable
         * holds.
         */
        @Override
        public boolean isAvailable() {
            SelectCertificateActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<SelectCertificateList>> result, Exception e, SocketApiResponse.SARespFrom respFrom) {
        }

        @Override
        protected void onShowEnd(ApiResponse<List<SelectCertificateList>> result, Exception e, SocketApiResponse.SARespFrom respFrom) {
            // Network exceptions end the load silently, with no toast and no change to the list.
            if (!ExceptionUtil.isNetworkException(e)) {
                SelectCertificateActivity activity = getSelectCertificateActivity();
                if (activity != null) {
                    List<SelectCertificateList> node = null;
                    // A list is taken only from a non-null response with status code 0; any other
                    // response leaves node null and goes to the else branch.
                    if (result != null && result.getStatusCode() == 0) {
                        node = result.getEntity().result;
                    }
                    if (node != null && node.size() >= 0) {
                        activity.mList = node;
                        // The adapter is given the items appended, and activity.mList points at
                        // the same list, so the adapter rows and selection state refer to the same
                        // objects.
                        activity.mAdapter.addAll(activity.mList);
                        activity.mbtnOk.setVisibility(View.VISIBLE);
                        activity.mChexkAll.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showLong("没有可以邮寄的证书");
                        activity.mChexkAll.setVisibility(View.GONE);
                        Toast.makeText(activity, "获取服务器信息失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<SelectCertificateList>> result, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom respFrom) {
        }
    }


    /**
     * Inner (non-static) so it can read mList and drive mChexkAll from the row icon's listener.
     */
    private class SelectCertificateAdapter extends ArrayAdapterSupport<SelectCertificateList> {

        public SelectCertificateAdapter(Context context) {
            // Resource id 0 because getView inflates activity_select_certificate_item itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectCertificateList p = getItem(position);
            Holder h;
            // Holder pattern: views are looked up once per inflated row and cached in the tag;
            // recycled rows only get rebound.
            if (convertView == null) {
                h = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.activity_select_certificate_item, null);
                h.itemCertificateIcon = (ImageView) findViewByID(convertView, R.id.itemCertificateIcon);
                h.itemCertificateNumter = (TextView) findViewByID(convertView, R.id.itemCertificateNumter);
                h.itemCertificateTime = (TextView) findViewByID(convertView, R.id.itemCertificateTime);
                h.itemElectCertificateCheck = (ImageView) findViewByID(convertView, R.id.itemElectCertificateCheck);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            initConvertView(p, h);
            return convertView;
        }

        /**
         * Binds one item: the icon loads from certUrl, missing dates and numbers get a placeholder
         * text, and the check icon picks its drawable from selectCheck.
         */
        private void initConvertView(final SelectCertificateList p, Holder h) {
            ImageLoader.display(p.certUrl, h.itemCertificateIcon);
            if (!EmptyUtil.isEmpty(p.createTime))
                h.itemCertificateTime.setText("购买日期:" + p.createTime);
            else
                h.itemCertificateTime.setText("购买日期:" + "暂无此记录");
            // The number line shows certNum only when certGuid is non-empty; otherwise the
            // placeholder text.
            if (!EmptyUtil.isEmpty(p.certGuid))
                h.itemCertificateNumter.setText("证书编号:" + p.certNum);
            else
                h.itemCertificateNumter.setText("证书编号:" + "暂无此记录");
            if (p.selectCheck)
                h.itemElectCertificateCheck.setImageResource(R.drawable.ic_select_certificate_h);
            else
                h.itemElectCertificateCheck.setImageResource(R.drawable.ic_select_certificate);

            // A fresh listener on every bind captures the item for this position, so a recycled
            // row toggles the item it now shows, not an earlier one.
            h.itemElectCertificateCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p.selectCheck = !p.selectCheck;
                    notifyDataSetChanged();
                    // Check-all ends up checked only when every item is ticked. Example: with 3
                    // items and 2 ticked, ticking the third gives ck true; setChecked fires the
                    // label listener but not the click listener, so the items are not rewritten.
                    boolean ck = true;
                    for (int i = 0; i < mList.size(); i++) {
                        if (!mList.get(i).selectCheck) {
                            ck = false;
                            break;
                        }
                    }
                    mChexkAll.setChecked(ck);
                }
            });
        }

        public class Holder {
            public ImageView itemCertificateIcon;
            public TextView itemCertificateNumter;
            public TextView itemCertificateTime;
            public ImageView itemElectCertificateCheck;
        }


    }

    /**
     * Public and static, with the URL kept in its arguments Bundle, because the framework
     * re-creates fragments through a no-argument constructor and restores their arguments.
     */
    public static class ScaleableImageViewFragment extends SupportFragment {

        /**
         * Must be called before the fragment is added, because onCreateView reads the URL from the
         * arguments.
         */
        private void setImageUrl(String imageUrl) {
            Bundle args = new Bundle();
            args.putString("image_url", imageUrl);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            PhotoView imageView = new PhotoView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.display(getArguments().getString("image_url"), imageView, 522, 596, BitmapUtil.ScaleType.INSIDE);
            // A confirmed single tap acts as a back press and pops this fragment; the double-tap
            // callbacks return true, so those taps count as handled.
            imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    getActivity().onBackPressed();
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });
            // A half-transparent backdrop keeps the list visible behind the image.
            imageView.setBackgroundColor(getResources().getColor(R.color.black_transparent_50p));
            return imageView;
        }
    }

    /**
     * Submits the ticked certificate ids inside a dialog that also serves for retry after a
     * network error. The dialog text and retry button are held weakly and set while the dialog is
     * being created.
     */
    private static class submitDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<SelectCertificateActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        private ArrayList<String> ids;

        /**
         * The cityId parameter carries the certificate ids collected by the OK button.
         */
        public submitDataLoader(SelectCertificateActivity supportActivity, ArrayList<String> cityId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SelectCertificateActivity>(supportActivity);
            this.ids = cityId;
        }

        private SelectCertificateActivity getCertificateInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as OnlineLoader. Each OK click builds a new instance, so the guard only
         * covers repeated calls on one instance.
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
         * Throws IllegalStateException unless a load is in progress. It records the outcome and
         * clears the dialog references under the lock, then dismisses the dialog outside it; with
         * mDialog null, isAvailable turns false afterwards.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog closeDialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                closeDialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            if (closeDialog.isShowing()) {
                closeDialog.dismiss();
            }
        }

        private void load() {
            // The request is not sent here: a Dialog runs onCreate on its first show, and that
            // onCreate stores the view references and then calls startAssestApi, so the text and
            // retry button exist before any callback touches them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView titleText = (TextView) findViewByID(R.id.title);
                    titleText.setText("选择证书");

                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnOk = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(btnOk);
                    // Cancelling goes through the OnCancelListener below and ends the load as
                    // failed.
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    // The dialog's OK button is the retry button: startAssestApi hides it, and
                    // onShowEnd shows it again only on a network error.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };

            // Back key and outside touches cannot close the dialog; only the cancel button or the
            // end of the request does.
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

        private void startAssestApi() {
            // Hides retry first so the user cannot start a second request while one is running.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SelectCertificateActivity activity = getCertificateInfoActivity();
            if (activity != null) {
                KaiDiInfoApi api = new KaiDiInfoApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                try {
                    // getString throws when a key is missing, so address, mobile and name are
                    // required; on any parse failure this only logs, no request is sent and the
                    // dialog stays open.
                    JSONObject objm = new JSONObject(activity.jsonData);
                    api.setDetailAddress(objm.getString("address"));
                    api.setMobile(objm.getString("mobile"));
                    api.setRealName(objm.getString("name"));
                    // Province, area and city are optional pairs: the name is read only when the
                    // id key exists. Example:
                    // {"address":"A","mobile":"M","name":"N","pid":"1","pname":"P"} sets the
                    // province only, leaving area and city unset.
                    if (objm.has("pid")) {
                        api.setProvinceId(objm.getString("pid"));
                        api.setProvinceName(objm.getString("pname"));
                    }
                    if (objm.has("aid")) {
                        api.setAreaId(objm.getString("aid"));
                        api.setAreaName(objm.getString("aname"));
                    }
                    api.setCertIds(ids);
                    if (objm.has("cid")) {
                        api.setCityId(objm.getString("cid"));
                        api.setCityName(objm.getString("cname"));
                    }
                    api.execute(this);
                } catch (Exception e) {
                    Log.e("error", "数据格式异常");
                }
            }
        }

        @Override
        public boolean isAvailable() {
            SelectCertificateActivity activity = mActivityRef.get();
            // Also requires mDialog, so after notifyLoadEnd has cleared the dialog this object
            // reports unavailable.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom respFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在提交信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom respFrom) {
            // After a network error notifyLoadEnd is not called; the dialog stays open with the
            // retry button shown.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView dialogText = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (dialogText != null && btnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                SelectCertificateActivity activity = getCertificateInfoActivity();
                if (activity != null) {
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            Toast.makeText(activity, "尊敬的用户，安宅的工作人员会尽快将您需要的相关证件，邮寄到您指定的地点，感谢您对安宅的支持！", Toast.LENGTH_LONG).show();
                            // Keeps only the unticked items and rebuilds the adapter from them.
                            // Example: 5 items with 2 ticked leave 3; with all 5 ticked the list
                            // is empty, and the activity returns RESULT_OK and finishes.
                            List<SelectCertificateList> mlist = activity.mList;
                            List<SelectCertificateList> nlist = new ArrayList<SelectCertificateList>();
                            for (SelectCertificateList sel : mlist) {
                                if (!sel.selectCheck) {
                                    nlist.add(sel);
                                }
                            }
                            activity.mAdapter.clear();
                            activity.mList = nlist;
                            activity.mAdapter.addAll(nlist);
                            if (nlist.size() == 0) {
                                Intent data = new Intent();
                                activity.setResult(Activity.RESULT_OK, data);
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both success and failure toasts; the recorded success depends only
                    // on whether an exception arrived, not on the response status.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom respFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {

                // The percentage is shown only above 0, so an initial 0% leaves the plain
                // submitting text in place.
                int p = progress.getProgressPercentInt();
                if (p > 0) {
                    dialogText.setText("正在提交信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }


}
