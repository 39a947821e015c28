/*
 * Hands a payment request to the WeChat app. The caller's order fields are copied into a PayReq
 * and sent through the WeChat SDK; when the WeChat package is not installed, a short toast is
 * shown instead.
 */
package net.sourceforge.gallarel;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dravirex.xflibrary.tool.AppInfoTool;
import com.dravirex.xflibrary.tool.ToastUtils;

import java.util.Map;

public class WXPayUtils {
    static Map<String, String> resultunifiedorder;
    private static final String TAG = null;

    /**
     * Package name checked before paying; without that app installed, no request is built.
     */
    public static final String WX_PACK = "com.tencent.mm";

    public static void pay(Context context, String appId, String partnerId, String prepayId, String packageX, String noncestr, String timestamp, String sign) {
        if (AppInfoTool.isAppInstalled(context, WX_PACK)) {
            PayReq payReq = new PayReq();
            payReq.appId = appId;
            payReq.partnerId = partnerId;
            payReq.prepayId = prepayId;
            payReq.packageValue = packageX;
            payReq.nonceStr = noncestr;
            payReq.timeStamp = timestamp;
            payReq.sign = sign;
            // The API object is created and registered on every call, so pay needs no earlier SDK
            // setup.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
            msgApi.registerApp("YOUR_WX_APP_ID");
            msgApi.sendReq(payReq);
        } else {
            ToastUtils.showShort(context, "请先按装微信");
        }
    }
}
