package com.velnerix.yishequ.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velnerix.yishequ.manage.BroadcastSender;

/**
 * WeChat starts this activity with the answer to a pay request. It shows no screen: it reports the result and closes. Only a
 * paid answer (errCode 0) sends WXPAYSUCCESS, which closes OrderPaymentActivity, and PAY_SUCCESS.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String WXPAYSUCCESS = BroadcastSender.PACKAGE + "WXPAYSUCCESS";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case 0:// 支付成功
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			sendBroadcast(new Intent(WXPAYSUCCESS));
			BroadcastSender.sendPaySuccess(this);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			break;
		}
		finish();
	}
}
