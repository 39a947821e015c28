/*
 * Runs an Alipay PayTask payment on a new background thread and hands the result back through a
 * Handler, so the listener runs on the thread that called pay. The raw result goes through
 * PayResult, and its status and info travel in the Message's data bundle. The handler then picks
 * onPaySuccess or onPayFail by status.
 */
package com.dravirex.pay.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class ZFBPayUtils {

    public static  void pay(final Activity act, final String payInfo, final PayResultListener payResultListener){
        // The Handler binds to the calling thread's looper, so pay must be called from a thread
        // that has one.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String resultInfo = msg.getData().getString("resultInfo");
                String resultStatus = msg.getData().getString("resultStatus");
                // Only status 9000 reaches onPaySuccess; any other value, null included, goes to
                // onPayFail.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if(payResultListener!=null){
                        payResultListener.onPaySuccess(resultStatus,resultInfo);
                    }
                } else {
                    if(payResultListener!=null){
                        payResultListener.onPayFail(resultStatus,resultInfo);
                    }
                }
            }
        };

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(act);
                // 调用支付接口
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                Message msg = new Message();
                msg.getData().putString("resultStatus",resultStatus);
                msg.getData().putString("resultInfo", resultInfo);
                handler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
