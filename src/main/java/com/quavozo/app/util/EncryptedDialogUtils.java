/*
 * Checks whether the logged-in user has set up password protection and, if the server reports not,
 * offers to open the setting screen. getUserIsEncrypted reads the login user from the shared
 * MainData and sends the mobile number through a SubmitDataLoader with code 8892. In the loader's
 * end callback it calls haveNoEncryptedDialog for one status code only, and that dialog either
 * opens SettingEncryptedActivity or just closes.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.ui.SettingEncryptedActivity;
import com.quavozo.app.util.sapi.SubmitDataLoader;

import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

public class EncryptedDialogUtils {



    /**
     *  如何没有设置密码，弹出未设置密码提示框
     */
    public static void getUserIsEncrypted(final SupportActivity mActivity) {

        final MainData mData = (MainData) MainData.getInstance();
        // An empty result means nobody is logged in, so the method toasts and returns before any
        // request is made.
        final User loginUser = mData.getUserData().getLoginUser(false);

        /**
         *   检测是否登陆
         */
        if (EmptyUtil.isEmpty(loginUser)) {
            ToastUtil.showShort("你还没有登陆");
            return;
        }

        /**
         *   检测是否设置密码
         */
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("mobile", loginUser.mobile);
        SubmitDataLoader su = new SubmitDataLoader(mActivity, mParams, 8892, true);
        su.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // A successful result with an entity shows nothing. A null result or any other
                // failure code is also silent; only status -7 opens the prompt.
                if ((result == null || !result.isOk() || result.getEntity() == null)) {
                    if (result != null && result.getStatusCode() == -7) haveNoEncryptedDialog(mActivity);
                }
            }
        });
        su.execute();


    }


    /**
     *   弹出没有设置密保的提示框
     */
    private static void haveNoEncryptedDialog(final Context mContext) {
        // The picture upload layout is reused here. Its title, message and both button labels are
        // overwritten in onCreate, so that layout must keep these view IDs.
        FreeDialog dialog = new FreeDialog(mContext, R.layout.dialog_picture_upload) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView mTitle   = findViewByID(R.id.dialogTitle);
                TextView mMessage = findViewByID(R.id.message);
                TextView okBtn    = findViewByID(R.id.okBtnText);
                TextView cancel   = findViewByID(R.id.cancelBtnText);
                mTitle.setText("提示");
                mMessage.setText("为了您的账号安全请设置密码保护功能，密码保护功能用于找回密码、设置支付密码等，提高账户安全性");
                okBtn.setText("立即设置");
                cancel.setText("暂不设置");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The settings screen opens with the same context the dialog was built
                        // with, and then the prompt closes. The cancel text or a tap outside
                        // closes it without navigating.
                        SettingEncryptedActivity.open(mContext);
                        dismiss();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
