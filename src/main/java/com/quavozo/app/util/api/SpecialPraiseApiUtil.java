/*
 * Bumps the praise count shown in a TextView by one and swaps in the checked praise icon at once,
 * then sends a praise request for a comment source type. The nested loader is both the request
 * callback and its availability gate, holding the activity and text view weakly. On success it
 * records the source type in the "comment_type" preferences and shows a success toast. Failures
 * show a failure toast, except for status -8, which shows nothing. execute and notifyLoadEnd share
 * two flags under a lock that keep one load running at a time.
 */
package com.quavozo.app.util.api;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SpecialPraiseApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;

public class SpecialPraiseApiUtil {
    public SpecialPraiseApiUtil(SupportActivity mainFragment, String commentSourceType, TextView texView) {
        // The view text must be a plain integer or Long.valueOf throws NumberFormatException; "12"
        // becomes "13". The count and icon change before the request is sent, whatever its
        // outcome.
        long remarkNumber = Long.valueOf(texView.getText().toString());

        remarkNumber = remarkNumber + 1;
        texView.setText(remarkNumber + "");
        //show the checked praise icon on the left
        Drawable nav_up = mainFragment.getResources().getDrawable(R.drawable.ic_praise_checked);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set to
        // its minimum size first.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        texView.setCompoundDrawables(nav_up, null, null, null);

        // A fresh loader per constructor call, so its guards only cover this single request.
        SpecialPariseLoader specialPariseLoader = new SpecialPariseLoader(mainFragment, commentSourceType, texView);
        specialPariseLoader.execute();
    }

    public interface OnLoadSpecialPraiseListener {
        void onLoadSuccess();

        void onLoadFail(int code);
    }

    /**
     * Implementing Available lets the loader pass itself to the API as the gate that is checked
     * against the activity.
     */
    private static class SpecialPariseLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<SupportActivity> mMainFragmentRef;
        private String mCommentSourceType;
        private WeakReference<TextView> mTextViewRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;


        public SpecialPariseLoader(SupportActivity mainFragment, String commentSouceType, TextView textView) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<>(mainFragment);
            mCommentSourceType = commentSouceType;
            mTextViewRef = new WeakReference<>(textView);
        }

        private SupportActivity getMainFragment() {
            return (mMainFragmentRef == null) ? null : mMainFragmentRef.get();
        }


        /**
         * The lock makes the check-and-set atomic: a call while loading throws, a call after a
         * recorded success does nothing, and the request itself starts outside the lock.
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
         * Pairs with execute; calling it when no load is running throws, and it records the
         * outcome and clears the running flag.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
            }
        }

        private void load() {
            startAssestApi();
        }

        private void startAssestApi() {
            // With the activity already collected, no request is sent.
            SupportActivity mainFragment = getMainFragment();
            if (mainFragment == null) {
                return;
            }
            SpecialPraiseApi api = new SpecialPraiseApi(this);
            api.setSourceType(mCommentSourceType);
            api.execute(this);

        }

        @Override
        public boolean isAvailable() {
            // Available only while the activity is still referenced and reports itself available.
            SupportActivity mainFragment = mMainFragmentRef.get();
            return (mainFragment != null && mainFragment.isAvailable());
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // Network failures end here with no toast.
            if (ExceptionUtil.isNetworkException(e)) {
                return;
            }
            SupportActivity mainFragment = getMainFragment();
            if (mainFragment == null) {
                return;
            }
            if ((response != null) && response.isOk()) {
                ApiResponse.Entity<SimpleResult> entity = response.getEntity();
                if (entity != null) {
                    // The preference write needs the text view still alive; any exception from it
                    // is ignored so the success toast still shows.
                    try {
                        TextView textView = mTextViewRef.get();
                        if (textView != null) {
                            //记录已点赞的评论类型，key和value都是评论类型
                            SharedPreferences mySharedPreferences = mainFragment.getSharedPreferences(
                                    "comment_type", mainFragment.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.putString(mCommentSourceType, mCommentSourceType);
                            editor.commit();
                        }
                    } catch (Exception e1) {
                    }
                    Toast.makeText(mainFragment, "点赞成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mainFragment, "点赞失败！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Status -8 is deliberately silent; any other failure, or a null response, shows
                // the failure toast.
                if (response != null && response.getStatusCode() == -8) {

                } else {
                    Toast.makeText(mainFragment, "点赞失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // Success is recorded as the absence of an exception, not the response status, so a
            // non-ok reply without an exception also counts as success.
            notifyLoadEnd((e == null));

        }
    }
}
