/*
 * Receives WeChat payment results. The WeChat API passes the launching intent, from onCreate or
 * from a new intent, to onResp. onResp ignores responses that are not payments, shows a toast for
 * the outcome and records the result code on the logged-in user held by the shared MainData. It
 * then closes the screen.
 */
package com.quavozo.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    private MainData mData;

    public WXPayEntryActivity() {
        // Read in the constructor, so the shared MainData instance must be obtainable before
        // onCreate runs.
        mData = (MainData) MainData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weixin_pay_finish);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery rather than the intent that
        // first launched the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);

        // 5：微信支付的响应类型
        if (baseResp.getType() != 5) {
            return;
        }

        // 获取用户
        User user = mData.getUserData().getLoginUser(false);
        // Without a logged-in user there is nowhere to store the result, so this throws instead of
        // finishing quietly.
        if (user == null) {
            throw new NullPointerException("WXPayEntryActivity#onResp：user is null.");
        }

        // 根据微信返回的错误码，判断支付结果。
        if (baseResp.errCode == -1) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
            user.userPayResp = -1;

        } else if (baseResp.errCode == 0) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            user.userPayResp = 0;

        } else if (baseResp.errCode == -2) {
            Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
            user.userPayResp = -2;
        }

        // Codes other than 0, -1 and -2 show no toast and leave userPayResp unchanged, but the
        // screen still closes.
        finish();
    }
}
