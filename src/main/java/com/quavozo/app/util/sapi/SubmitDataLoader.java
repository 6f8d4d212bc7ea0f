/*
 * Sends one parameterized request through SupportDataApi on behalf of an activity and hands the
 * response to a listener. SubmitDataLoader is a thin front for SubDataLoader: callers set the
 * listener with onLoadEndLister, then call execute. SubDataLoader guards each run with two flags
 * under its own lock and decides whether to add the logged-in user's id to the parameters. It also
 * acts as the API's UI callback, so the result returns through onShowEnd.
 */
package com.quavozo.app.util.sapi;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

public class SubmitDataLoader {
    private SubDataLoader mSubData;

    public SubmitDataLoader(SupportActivity supportActivity, Map<String, Object> mParams, int mCommandId, boolean isUser) {
        mSubData = new SubDataLoader(supportActivity, mParams, mCommandId, isUser);
    }

    /**
     * Set the listener before execute for the response to be delivered; with a null listener the
     * response is dropped after the flags are updated.
     */
    public void onLoadEndLister(OnLoaderListener listener) {
        mSubData.onLoadListener = listener;
    }

    public void execute() {
        mSubData.execute();
    }

    public interface OnLoaderListener {
        void onShowEnd(ApiResponse result);
    }

    public static class SubDataLoader extends ApiRequestSocketUiCallback.UiCallback implements Available {

        /**
         * Both flags change only inside synchronized(this): mIsLoading is true from execute until
         * notifyLoadEnd, and mIsLoadSuccess records whether the last finished run had no
         * exception.
         */
        private boolean mIsLoading;// 是否正在加载
        private boolean mIsLoadSuccess;// 加载成功
        private Map<String, Object> mParams = new HashMap<String, Object>();
        private boolean isUser = false;


        private OnLoaderListener onLoadListener;
        /**
         * The activity is held weakly; once it is gone, requests are not started and results are
         * not delivered.
         */
        private WeakReference<SupportActivity> mActivityRef;
        private int mCommandId;

        public SubDataLoader(SupportActivity supportActivity, Map<String, Object> mParams, int mCommandId, boolean isUser) {
            setFlagShow(7);
            mActivityRef = new WeakReference(supportActivity);
            this.mParams = mParams;
            this.mCommandId = mCommandId;
            this.isUser = isUser;
        }

        public void setEndLister(OnLoaderListener onLoadListener) {
            this.onLoadListener = onLoadListener;
        }

        private SupportActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }


        public void execute() {
            // A second execute while a run is pending throws IllegalAccessError, and one after a
            // successful run returns without sending anything; only after a failed run does
            // execute send again.
            synchronized (this) {
                // 如果正在加载 抛出异常
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                // 如果加载成功 直接返回
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        // 通知加载结束
        private void notifyLoadEnd(boolean success) {
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
            }
        }

        private void load() {
            //调用基本数据
            startAssestApi();
        }


        private void startAssestApi() {
            SupportActivity activity = getAddVipActivity();
            if (activity == null) return;
            SupportDataApi api = new SupportDataApi(this, mCommandId);
            // With isUser set, the request goes out only when a logged-in user with a non-empty
            // userId exists, and that id is passed to initParams; otherwise a re-login toast is
            // shown and nothing is sent.
            if (isUser) {
                MainData mData = (MainData) MainData.getInstance();
                User user = mData.getUserData().getLoginUser(true);
                if (user != null && !EmptyUtil.isEmpty(user.userId)) {
                    api.initParams(mParams, user.userId);
                    api.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            } else {
                api.initParams(mParams);
                api.execute(this);
            }

        }

        @Override
        public boolean isAvailable() {
            // The loader reports itself usable only while the activity is still referenced and
            // itself reports available.
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network exception only shows a retry toast; the listener is not called and
            // notifyLoadEnd is not reached.
            if (ExceptionUtil.isNetworkException(exception)) {
                ToastUtil.showShort("网络错误\n解决问题后点击重试");
            } else {
                SupportActivity activity = getAddVipActivity();
                if (activity == null) return;
                if (onLoadListener != null) {
                    onLoadListener.onShowEnd(result);
                }
                // Success means no exception; for example, a response arriving with a null
                // exception sets mIsLoadSuccess, so later execute calls return at once.
                notifyLoadEnd(exception == null);
            }
        }


        @Override
        protected void onShowLoading(ApiResponse result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("正在提交申请信息...");
        }

        @Override
        protected void onShowProgress(ApiResponse result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            int p = progressInfo.getProgressPercentInt();
            // Progress is logged only above 0 percent.
            if (p > 0) {
                Logx.d("正在提交申请信息..." + p + "%");
            }
        }
    }
}
