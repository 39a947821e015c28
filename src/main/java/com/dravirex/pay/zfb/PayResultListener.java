/*
 * Callbacks that receive a payment's result status and info, split by outcome.
 */
package com.dravirex.pay.zfb;

public interface PayResultListener {

    void onPaySuccess(String resultStatus, String resultInfo);

    void onPayFail(String resultStatus, String resultInfo);

}
