/*
 * Loads a fee page in a WebView, built from the "TenementFee" endpoint URL plus the logged-in
 * user's id and token as query parameters. Every navigation the page starts is intercepted: a URL
 * containing "type=pay" opens the native order payment screen with the URL's paynumber value as
 * the order id, and any other URL is loaded again in the same WebView. JavaScript alerts become
 * short toasts. A receiver registered in onCreate for the PAY_SUCCESS broadcast closes this
 * screen, and onDestroy unregisters it.
 */
package com.velnerix.yishequ.page.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.util.LogUtils;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.ActivityBase;
import com.dravirex.xflibrary.tool.MapTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;

public class PayActivity extends ActivityBase {
	private static final String LOG_TAG = "PayActivity";

	private WebView mWebView;
	private Handler mHandler = new Handler();
	private BroadcastReceiver br;

	@Override
	public void onCreate(Bundle icicle) {
		// Android requires window features to be requested before content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);

		setContentView(R.layout.act_pay_webview);
		BarTool.create(getContext()).back();
		User loginUser = UserManage.getLoginUser();
		mWebView = (WebView) findViewById(R.id.webview);

		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Resulting shape: <TenementFee url>?userid=<id>&token=<token>.
		String url = ApiRequestParamFactory.instance.getUrl("TenementFee") + "?userid=" + loginUser.getId() + "&token="
				+ UserManage.getToken();
		// log without the token
		LogUtils.d("Aurl:" + url.substring(0, url.indexOf("&token=")));
		mWebView.loadUrl(url);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d("Burl:" + url);
				// Both branches return true, so the WebView never navigates on its own; the else
				// branch loads the URL explicitly.
				if (url.indexOf("type=pay") != -1) {
					String paynumber = MapTool.analysisByUrl(url).get("paynumber");
					Intent intent = new Intent();
					intent.putExtra("orderid", paynumber);
					intent.putExtra("op", "pay");
					// This page stays open behind the payment screen and closes only when the
					// PAY_SUCCESS broadcast arrives.
					ActivityJumper.jump("shop.OrderPaymentActivity", getContext(), intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				PayActivity.this.finish();
			}
		};
		// Registration here is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(br, new IntentFilter("com.velnerix.yishequ.PAY_SUCCESS"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			ToastUtils.showShort(getContext(), message);
			// Confirming lets the page's alert() call return, and returning true keeps the WebView
			// from showing its own dialog.
			result.confirm();
			return true;
		}
	}
}
