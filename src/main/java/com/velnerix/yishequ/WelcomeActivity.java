/*
 * Splash screen that decides where the app starts. If UserManage.mustLogin is true, it auto-logs
 * in and then loads startup data through LoadData; two seconds after that load completes, the
 * handler opens MainActivity. Otherwise it opens the login screen at once.
 */
package com.velnerix.yishequ;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.velnerix.yishequ.manage.HandleCallBack;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.LoadData;
import com.velnerix.yishequ.service.MultidataReqService;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.Map;

/**
 * 欢迎界面
 */
@ContentView(R.layout.welcome)
public class WelcomeActivity extends HttpActivity {
	/**
	 * Any message that reaches this handler moves on to MainActivity. Calling finish removes the
	 * splash from the back stack, so Back does not return to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityJumper.jump("MainActivity", getContext());
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserManage.mustLogin(getContext())) {
			UserManage.autoLogin(getContext(),
					HttpJsonManage.get("NO_CACHE"),
					new HandleCallBack() {
						@Override
						public void onHandleSuccess(Map<String, Object> result) {
							super.onHandleSuccess(result);
							loadDataComplete();
						}
					});
		} else {
			ActivityJumper.jump("user.LoginActivity", getContext());
		}
	}

	private void loadDataComplete() {
		LoadData.loadData(getContext(), new MultidataReqService.InitCompleteListener() {
			@Override
			public void onInitComplete() {
				// The delay is 2000 ms, so the splash stays up for two seconds after the startup
				// data finishes loading.
				handler.sendEmptyMessageDelayed(0, 2000L);
			}
		});
	}
}
