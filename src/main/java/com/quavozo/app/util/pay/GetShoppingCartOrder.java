/*
 * Submits the selected house ids as one cart order through SubmitDataLoaderDialog, with command id
 * 3203 and the user flag set. It then opens PaymentNewActivity for the order number the server
 * returns.
 */
package com.quavozo.app.util.pay;

import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.ui.PaymentNewActivity;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;

/**
 * 提交购物车的订单
 */
public class GetShoppingCartOrder {

    public static void submitData(final SupportActivity supportActivity, List<String> houseIds, final float price) {
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("houseIds", houseIds);

        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(supportActivity,
                mParams,
                3203,
                true);

        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // The order is read only from an ok response with an entity: entity.result is
                // turned back into JSON text and parsed as Entity<SimpleResult>. A missing
                // response, a failure flag or a body that parses to nothing all end in the same
                // toast.
                if (result != null && result.isOk() && result.getEntity() != null) {
                    SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if (sresult != null) {
                        // The amount comes from sresult.price parsed with Float.parseFloat, which
                        // throws on a null or non-numeric string.
                        PaymentNewActivity.open(supportActivity, sresult.orderNo,
                                "查看房东电话", Float.parseFloat(sresult.price), true);
                    } else {
                        ToastUtil.showShort("获取订单号失败!");
                    }
                } else {
                    ToastUtil.showShort("获取订单号失败!");
                }
            }

        });
        su.execute();
    }

}
