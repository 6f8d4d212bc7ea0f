/*
 * Asks the server whether the logged-in user's profile info is complete and reports a yes or no to
 * a listener, while a modal dialog shows progress. load() creates a new OnLoader on each call, so
 * every call gets its own dialog and request. OnLoader follows the flow of the rent-kind loader:
 * execute guards against overlap, and load() shows the dialog, whose onCreate wires cancel and
 * retry and sends the request. The UiCallback hooks update the text, and onShowEnd offers retry on
 * a network error or else calls the listener before notifyLoadEnd dismisses the dialog. Here
 * notifyLoadEnd does not call the listener, so a cancel closes the dialog with no callback.
 */
package com.quavozo.app.util.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SelectUserCompleteInfoApi;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class FightRentUserCompleteInfoApiUtil {

  private SupportActivity mActivity;
  private OnFightUserInfoListener mOnFightUserInfoListener;


  public FightRentUserCompleteInfoApiUtil(SupportActivity supportActivity,OnFightUserInfoListener onFightUserInfoListener) {
    this.mActivity=supportActivity;
    this.mOnFightUserInfoListener=onFightUserInfoListener;
  }

  /**
   * Because each call builds a fresh loader, the success flag never carries over between calls,
   * and the early return in execute only matters within one loader.
   */
  public void load(){
      new OnLoader(mActivity,mOnFightUserInfoListener).execute();
  }

  public static interface OnFightUserInfoListener {
    public void onLoaderFinish(boolean canFightOrRent);
  }

  /**
   * The activity is held weakly here, like in the rent-kind loader, so a pending request does not
   * keep it alive.
   */
  private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResultNew> implements Available {

    private boolean mIsLoading;
    private boolean mIsLoadSuccess;
    private WeakReference<SupportActivity> mActivityRef;
    private FreeDialog mDialog;
    // mDialogText、mDialogBtnRetry: 创建dialog后有值
    private WeakReference<TextView> mDialogText;
    private WeakReference<View> mDialogBtnRetry;
    /**
     * Held strongly: the callers pass a one-off listener and keep no helper, so this loader is all
     * that keeps the listener until the answer arrives.
     */
    private OnFightUserInfoListener mOnFightUserInfoListener;

    public OnLoader(SupportActivity supportActivity, OnFightUserInfoListener onFightUserInfoListener) {
      setFlagShow(7);
      this.mActivityRef = new WeakReference<>(supportActivity);
      this.mOnFightUserInfoListener=onFightUserInfoListener;
    }

    private SupportActivity getSupportActivity(){
      return  mActivityRef==null?null:mActivityRef.get();
    }

    private OnFightUserInfoListener getOnFightUserInfoListener(){
      return  mOnFightUserInfoListener;
    }

    public void execute() {
      // load() uses each loader once, so mIsLoading is false on this first call; the check and set
      // still happen under the lock.
      synchronized (this) {
        if (mIsLoading) {
          throw new IllegalAccessError("加载已经发起，并且没有结束");
        } else if (mIsLoadSuccess) {
          return;
        }
        mIsLoading = true;
      }

      load();
    }

    private void notifyLoadEnd(boolean isSuccess) {
        Dialog dialog;
      // Fields are cleared under the lock and the dismiss runs after it is released.
      synchronized (this) {
        if (!mIsLoading) {
          throw new IllegalStateException("已经加载结束或者尚未开始");
        }
        mIsLoadSuccess = isSuccess;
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
      mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          final TextView dialogText = (TextView) findViewByID(R.id.text);
          // This placeholder is replaced once onShowLoading reports the request as loading.
          dialogText.setText("提示");
          final View dialogBtnCancel = findViewByID(R.id.btnCancel);
          final View dialogBtnRetry = findViewByID(R.id.btnOk);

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
          // A cancel ends the load as failed, and the listener is not told.
          notifyLoadEnd(false);
        }
      });
      mDialog.show();
    }

    private void startAssestApi() {
      mDialogBtnRetry.get().setVisibility(View.GONE);
      // If the activity is gone, no request is sent and the retry button stays hidden.
      SupportActivity activity=getSupportActivity();
        if(activity!=null) {
        MainData mainData = (MainData) MainData.getInstance();
        // The login user comes from the MainData singleton, and its user id selects whose info the
        // server checks.
        User userInfo = mainData.getUserData().getLoginUser(false);
        SelectUserCompleteInfoApi api = new SelectUserCompleteInfoApi(this);
        api.setUserId(userInfo.userId);
        api.execute(this);
      }
    }

    @Override
    public boolean isAvailable() {
      SupportActivity activity = mActivityRef.get();
      return (activity != null && activity.isAvailable() && mDialog != null);
    }

    @Override
    protected void onShowEnd(ApiResponse<SimpleResultNew> response, Exception exception, SocketApiResponse.SARespFrom from) {
      // A network error leaves the dialog open and the load running, so retry or cancel remain
      // possible.
      if (ExceptionUtil.isNetworkException(exception)) {
        final TextView textView = mDialogText.get();
        final View btnRetry = mDialogBtnRetry.get();
        if (textView != null && btnRetry != null) {
          textView.setText("网络错误\n解决问题后点击重试");
          btnRetry.setVisibility(View.VISIBLE);
        }
      } else {
        // If the activity or listener is gone, the method returns here without calling the
        // listener.
        SupportActivity activity = getSupportActivity();
        if(activity==null){
          return;
        }
        OnFightUserInfoListener listener = getOnFightUserInfoListener();
        if(listener==null){
          return;
        }
        // The listener gets the server's flag only when the response is OK and has an entity. Any
        // other outcome that is not a network error reports false and shows a short toast asking
        // the user to complete their info first.
        if(response!=null && response.isOk()){
          if(response.getEntity()!=null){
            listener.onLoaderFinish(response.getEntity().result.result);
          }else{
            listener.onLoaderFinish(false);
            Toast.makeText(activity,"请先完善资料",Toast.LENGTH_SHORT).show();
          }
        }else{
            listener.onLoaderFinish(false);
            Toast.makeText(activity,"请先完善资料",Toast.LENGTH_SHORT).show();
        }
        // The listener has already been called at this point; success here means only that no
        // exception was passed, whatever flag the listener received.
        notifyLoadEnd(exception == null);
      }

    }

    @Override
    protected void onShowLoading(ApiResponse<SimpleResultNew> response, Exception exception, SocketApiResponse.SARespFrom from) {
      final TextView textView = mDialogText.get();
      if (textView != null) {
        textView.setText("正在执行操作...");
      }
    }

    @Override
    protected void onShowProgress(ApiResponse<SimpleResultNew> response, ProgressInfo info, Exception exception, SocketApiResponse.SARespFrom from) {
      final TextView textView = mDialogText.get();
      if (textView != null) {
        int progress = info.getProgressPercentInt();
        // As in the rent-kind loader, a progress of 0 keeps the plain text, and a value above 0 is
        // appended as a percentage.
        if (progress > 0) {
          textView.setText("正在执行操作..." + progress + "%");
        }
      }
    }
  }
}
