package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API factory: not the vendor's code; written from this app's
 * callers. There is no WeChat app: the API says it is not installed, registerApp fails and
 * sendReq sends nothing and pays nothing. Only a test's own call to
 * {@link #setTestPayAnswer(Integer)} makes WeChat "installed"; then sendReq of a PayReq answers as
 * WeChat would, by starting the app's {@code <package>.wxapi.WXPayEntryActivity} with that answer,
 * and handleIntent hands the answer (a payment response with that errCode) to the handler.
 */
public final class WXAPIFactory {

    private static final String EXTRA_PAY_ERR_CODE = "stand_in_wx_pay_err_code";

    private static Integer sTestPayAnswer;

    private WXAPIFactory() {
    }

    /**
     * For tests only: null (the default) means no WeChat; an errCode (0 paid, -1 failed, -2
     * cancelled) means WeChat is installed and answers every payment with it.
     */
    public static void setTestPayAnswer(Integer errCode) {
        sTestPayAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {

        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return sTestPayAnswer != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Integer answer = sTestPayAnswer;
            // The PayReq's fields are never checked here, whereas the WeChat SDK's sendReq returns
            // false for a request that fails its argument check.
            if (answer == null || !(req instanceof PayReq)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_PAY_ERR_CODE, answer.intValue());
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return 5;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, -1);
            handler.onResp(resp);
            return true;
        }
    }
}
