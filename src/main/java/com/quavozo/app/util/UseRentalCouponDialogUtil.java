/*
 * Fetches the logged-in user's unused rental coupons and lets the user pick one from a wheel
 * dialog. Constructing the object starts the request at once. The response goes to
 * CouponListApiCallback, which passes the list to the listener and builds the dialog through
 * initDialog. show() does nothing until that has happened. mLoaderTag is shared with
 * CouponListApiAvailable so that only the most recent request's response is delivered. The
 * listener must be set before the response arrives, because onShowEnd calls it without checking
 * for null.
 */
package com.quavozo.app.util;

import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetRentalCouponListlApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;

public class UseRentalCouponDialogUtil {
    private MainData mData = (MainData) MainData.getInstance();
    private SimpleWheelViewDialog mCouponDialog;
    private OnSelectCouponListener mOnSelectCouponListener;
    private SupportActivity mActivity;
    /**
     * Stays 0 when the one-argument constructor is used, so the request then sends active id "0".
     */
    private int mActiveId;

    /**
     * Identity token written by each CouponListApiAvailable; a response is accepted only while
     * this still holds that instance's token.
     */
    private Object mLoaderTag;

    public static interface OnSelectCouponListener {
        public void onSelectCoupon(RentalCouponDetailEntry coupon);

        public void onCouponList(List<RentalCouponDetailEntry> couponList);
    }

    public UseRentalCouponDialogUtil(SupportActivity activity) {
        mActivity = activity;
        loadData();
    }

    public UseRentalCouponDialogUtil(SupportActivity activity,int active) {
        mActivity = activity;
        mActiveId = active;
        loadData();
    }

    public void setOnSelectCouponListener(OnSelectCouponListener onSelectCouponListener) {
        mOnSelectCouponListener = onSelectCouponListener;
    }

    /**
     * Does nothing, and so never builds a dialog, when no user is logged in.
     */
    private void loadData() {
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            GetRentalCouponListlApi api = new GetRentalCouponListlApi(new CouponListApiAvailable(mActivity, this));
            api.setUserId(user.userId);
            api.setStart("1");
            // Integer.MAX_VALUE concatenates to "2147483647", which asks for every matching coupon
            // in one page starting at row "1".
            api.setRows(Integer.MAX_VALUE + "");
            api.setUseState("0");
            api.setActiveId(mActiveId + "");
            api.execute(new CouponListApiCallback(mActivity, this));

        }
    }

    /**
     * Availability check for the request; it holds the util weakly so a pending request does not
     * keep it alive.
     */
    private static class CouponListApiAvailable extends WeakAvailable {
        private WeakReference<UseRentalCouponDialogUtil> mUseRentalCouponDialogUtilRef;
        private Object mLoaderTag;

        public CouponListApiAvailable(SupportActivity activity, UseRentalCouponDialogUtil useRentalCouponDialogUtil) {
            super(activity);
            mUseRentalCouponDialogUtilRef = WeakObject.create(useRentalCouponDialogUtil);
            mLoaderTag = new Object();
            // Overwriting the util's tag makes any earlier request from the same util report
            // unavailable from now on.
            useRentalCouponDialogUtil.mLoaderTag = mLoaderTag;

        }

        @Override
        public boolean isAvailable() {
            // True only when the base check passes, the activity is still referenced, the util is
            // still alive and the util still holds this instance's tag.
            if (super.isAvailable()) {
                SupportActivity activity = (SupportActivity) getObject();
                if (activity != null) {
                    UseRentalCouponDialogUtil util = mUseRentalCouponDialogUtilRef.get();
                    if (util != null && mLoaderTag == util.mLoaderTag) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Delivers the response to the util; the activity and util are held weakly, and nothing
     * happens if either has been collected.
     */
    private static class CouponListApiCallback extends ApiRequestSocketUiCallback.UiCallback<Page<RentalCouponDetailEntry>> {
        private WeakReference<UseRentalCouponDialogUtil> mUseRentalCouponDialogUtilRef;
        private WeakObject<SupportActivity> mActivity;

        public CouponListApiCallback(SupportActivity activity, UseRentalCouponDialogUtil useRentalCouponDialogUtil) {
            mUseRentalCouponDialogUtilRef = WeakObject.create(useRentalCouponDialogUtil);
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private SupportActivity getSupportActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        private UseRentalCouponDialogUtil getUseRentalCouponDialogUtil() {
            return mUseRentalCouponDialogUtilRef == null ? null : mUseRentalCouponDialogUtilRef.get();
        }

        /**
         * Loading and progress hooks are left empty, so no UI is shown while the request runs.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<RentalCouponDetailEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<RentalCouponDetailEntry>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<RentalCouponDetailEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            SupportActivity activity = getSupportActivity();
            if (activity != null) {
                UseRentalCouponDialogUtil util = getUseRentalCouponDialogUtil();
                if (util != null) {
                    // Status 0 means success. A null list is reported as null and no dialog is
                    // built, so show() stays a no-op.
                    if (result != null && result.getStatusCode() == 0) {
                        List<RentalCouponDetailEntry> dataList = result.getEntity().result.list;
                        if (dataList == null) {
                            util.mOnSelectCouponListener.onCouponList(null);
                        } else {
                            util.mOnSelectCouponListener.onCouponList(dataList);
                            util.initDialog(dataList);
                        }
                    } else if (exception != null) {
                        Toast.makeText(activity, "获取租房券列表失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取租房券列表失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the picker with the no-coupon row first and row 0 selected, so wheel indices are one
     * ahead of dataList indices.
     */
    private void initDialog(final List<RentalCouponDetailEntry> dataList) {
        List<String> list = getDataList(dataList);
        mCouponDialog = new SimpleWheelViewDialog(mActivity, list, 0);
        mCouponDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String content) {
                if (mOnSelectCouponListener != null) {
                    // 不使用租房券
                    if (currentItem == 0) {
                        mOnSelectCouponListener.onSelectCoupon(null);
                    } else {
                        // Example: with three coupons, wheel item 2 maps to dataList.get(1), the
                        // second coupon.
                        mOnSelectCouponListener.onSelectCoupon(dataList.get(currentItem - 1));
                    }
                }
            }

            // Cancelling leaves the current choice unchanged and notifies nobody.
            @Override
            public void onWheelViewCancel() {

            }
        });
    }

    /**
     * The title is set after show(), once the dialog has been displayed.
     */
    public void show() {
        if (mCouponDialog != null) {
            mCouponDialog.show();
            mCouponDialog.setWheelViewTitle("请选择租房券");
        }
    }

    /**
     * Returns list.size() + 1 labels, with the fixed no-coupon entry at index 0 followed by each
     * coupon's name-and-price text in order.
     */
    private List<String> getDataList(List<RentalCouponDetailEntry> list) {
        List<String> dataList = new ArrayList<String>();
        dataList.add("不使用租房券");
        for (int i = 0; i < list.size(); i++) {
            dataList.add(list.get(i).getCouponNamePrice());
        }
        return dataList;
    }
}
