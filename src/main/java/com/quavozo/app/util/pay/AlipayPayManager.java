/*
 * Starts an Alipay SDK payment for a signed order string and reports the outcome in the UI. pay()
 * runs the blocking PayTask.pay call on a new thread, wraps the returned string in a Message
 * tagged SDK_PAY_FLAG and posts it to mHandler. mHandler's handleMessage runs on the thread that
 * built this manager. There PayResult parses the string, and its status code picks a toast or a
 * BaseHelper dialog; on success PayFinishUtil runs against the same activity.
 */
package com.quavozo.app.util.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quavozo.app.R;
import com.quavozo.app.util.PayFinishUtil;
import com.quavozo.app.util.ToastUtil;

import support.vx.app.SupportActivity;
import support.vx.util.EmptyUtil;

public class AlipayPayManager {

    /**
     * The activity serves as the PayTask context and also owns the result dialogs and the
     * payment-finished refresh.
     */
    private SupportActivity mActivity;

    /**
     * Message.what values tell mHandler how to read msg.obj: SDK_PAY_FLAG carries the raw pay
     * result string, and SDK_CHECK_FLAG carries a value shown in a toast.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    public AlipayPayManager(SupportActivity activity) {
        this.mActivity = activity;
    }

    public void pay(final String payInfo) {
        //当payInfo为空的时候 证明orderinfo获取有误请退回重试
        if (EmptyUtil.isEmpty(payInfo)) {
            ToastUtil.showShort("支付宝：订单信息有误，请重试");
        } else {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // PayTask.pay blocks until the payment flow returns, so it runs on payThread
                    // and hands the result back through mHandler instead of touching the UI here.
                    PayTask alipay = new PayTask(mActivity);
                    // 调用支付接口
                    String result = alipay.pay(payInfo);
                    // 返回结果处理
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }


    /**
     * The no-argument Handler constructor runs during field initialization, so the handler binds
     * to the Looper of the thread constructing AlipayPayManager. That thread needs a Looper, and
     * the dialogs below are shown from it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

                    if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showShort("支付结果确认中");
                    } else {
                        // Only 9000 counts as success and triggers PayFinishUtil. Each other
                        // listed code maps to its own dialog text, and an unlisted code such as
                        // 5000 falls through to the generic failure dialog.
                        if (resultStatus.equals("9000")) {
                            BaseHelper.showDialog(mActivity, "提示", "支付成功", R.drawable.alipay_infoicon);
                            //支付完成，刷新页面
                            new PayFinishUtil(mActivity).payfinish();


                        } else if (resultStatus.equals("6002")) {
                            BaseHelper.showDialog(mActivity, "提示", "网络连接异常", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("6001")) {
                            BaseHelper.showDialog(mActivity, "提示", "用户中途取消支付操作", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("6000")) {
                            BaseHelper.showDialog(mActivity, "提示", "支付服务正在进行升级操作", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("4010")) {
                            BaseHelper.showDialog(mActivity, "提示", "重新绑定账户", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("4006")) {
                            BaseHelper.showDialog(mActivity, "提示", "订单支付失败", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("4005")) {
                            BaseHelper.showDialog(mActivity, "提示", "绑定失败或没有绑定", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("4004")) {
                            BaseHelper.showDialog(mActivity, "提示", "该用户已解除绑定", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("4003")) {
                            BaseHelper.showDialog(mActivity, "提示", "该用户绑定的支付宝账户被冻结或不允许支付", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("4001")) {
                            BaseHelper.showDialog(mActivity, "提示", "数据格式不正确", R.drawable.alipay_infoicon);
                        } else if (resultStatus.equals("4000")) {
                            BaseHelper.showDialog(mActivity, "提示", "系统异常", R.drawable.alipay_infoicon);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            BaseHelper.showDialog(mActivity, "提示", "交易失败", R.drawable.alipay_infoicon);
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    ToastUtil.showShort("检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

}
