// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): only the members this app calls. Billing stand-in: no payment is
// made; every pay() answers that the user cancelled (Alipay status 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The answer of every pay(); a test may replace it. */
	public static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return answer;
	}
}
