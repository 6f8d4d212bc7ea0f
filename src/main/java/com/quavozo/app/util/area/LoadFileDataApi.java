/*
 * Requests a named file at a given version through a SupportDataApi call and passes the resulting
 * ApiResponse to an OnLoaderListener. LoadFileDataApi only forwards to one SubDataLoader, so
 * callers set the listener with onLoadEndLister and then call execute. SubDataLoader holds the
 * activity weakly and keeps two flags under its own lock. execute raises the loading flag and
 * sends the request. onShowEnd lowers it through notifyLoadEnd, and once a load has succeeded,
 * later execute calls return without sending anything.
 */
package com.quavozo.app.util.area;

import android.app.Activity;

import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.SupportDataApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;

public class LoadFileDataApi {


    private SubDataLoader mSubData;

    public LoadFileDataApi(Activity supportActivity, String fileName, int version) {
        mSubData = new SubDataLoader(supportActivity, fileName, version);
    }

    /**
     * 设置回调函数
     */
    public void onLoadEndLister(OnLoaderListener onLoadEnd) {
        mSubData.setEndLister(onLoadEnd);
    }

    public void execute() {
        mSubData.execute();
    }

    //监听器
    public interface OnLoaderListener {

        void onShowEnd(ApiResponse result);

    }

    public static class SubDataLoader extends ApiRequestSocketUiCallback.UiCallback implements Available {

        /**
         * 加载一次
         */
        private boolean mIsLoadSuccess;
        /**
         * true表示正在加载，并且没有结束
         */
        private boolean mIsLoading;
        //版本
        private int mVersion;
        private String mFileName;

        //监听器
        private OnLoaderListener onLoadListener;

        private WeakReference<Activity> mActivityRef;

        public SubDataLoader(Activity supportActivity, String fileName, int version) {
            setFlagShow(7);

            // A WeakReference lets the activity be garbage-collected while a request is still
            // pending, and the callbacks check for this before touching the UI.
            mActivityRef = new WeakReference<Activity>(supportActivity);
            mVersion = version;
            mFileName = fileName;
        }

        public void setEndLister(OnLoaderListener onLoadEnd) {
            onLoadListener = onLoadEnd;
        }


        private Activity getAddVipActivity() {
            return null == mActivityRef ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                // A second execute while a request is still pending throws IllegalAccessError
                // instead of sending a duplicate request.
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }

                // A failed load leaves this flag false, so execute can be called again to retry.
                if (mIsLoadSuccess) {
                    return;
                }

                mIsLoading = true;
            }
            // The request is started outside the synchronized block, so the lock is not held while
            // the API call is set up.
            load();
        }

        // 加载结束
        private void notifyLoadEnd(boolean successed) {
            synchronized (this) {
                // Every call must be paired with an execute that set the loading flag, otherwise
                // it throws IllegalStateException.
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = successed;
                mIsLoading = false;
            }
        }

        private void load() {
            startAssestApi();
        }

        private void startAssestApi() {
            Activity activity = getAddVipActivity();
            // Nothing is sent when the activity has already been collected.
            if (null != activity) {
                SupportDataApi api = new SupportDataApi(this, 3099);
                Map<String, Object> mParams = new HashMap<String, Object>();
                // The server gets the version under key "v" and the name under "fileName", taken
                // from the constructor arguments.
                mParams.put("v", mVersion);
                mParams.put("fileName", mFileName);
                api.initParams(mParams);
                // Passing this as the callback routes the loading, progress and end events to the
                // overrides below.
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // This tells the API layer whether the activity is still alive to receive results.
            Activity fundLoaderActivity = mActivityRef.get();
            return null != fundLoaderActivity;
        }

        @Override
        protected void onShowEnd(ApiResponse result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network failure ends the load as unsuccessful, so a retry through execute is
            // allowed.
            if (ExceptionUtil.isNetworkException(exception)) {
                notifyLoadEnd(false);
                ToastUtil.showShort("网络错误\n解决问题后点击重试");
                return;
            }
            // If the activity is gone, the listener is not called, so no UI work runs for a closed
            // screen.
            Activity mActivity = getAddVipActivity();
            if (null == mActivity) {
                return;
            }
            if (null != onLoadListener) {
                onLoadListener.onShowEnd(result);
            }
            // The listener is called before the flags change, and the load counts as successful
            // only when no exception came back. A non-network error still reaches the listener but
            // allows a retry.
            notifyLoadEnd(null == exception);
        }

        @Override
        protected void onShowLoading(ApiResponse result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("正在提交申请信息...");
        }

        @Override
        protected void onShowProgress(ApiResponse result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Only percentages above 0 are logged, so a progress event with nothing sent yet
            // leaves no log line.
            int p = progressInfo.getProgressPercentInt();
            if (p > 0) {
                Logx.d("正在提交申请信息..." + p + "%");
            }
        }
    }

}
