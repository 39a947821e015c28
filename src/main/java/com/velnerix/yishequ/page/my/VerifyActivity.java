/*
 * Shows a verification screen: tapping the telephone text opens the house details page, and the
 * top back button closes the screen. It also closes itself when an "ExitApp" broadcast arrives.
 * The receiver is registered on each resume and unregistered in onDestroy.
 */
package com.velnerix.yishequ.page.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravirex.xflibrary.base.HttpActivity;
import com.velnerix.yishequ.R;

public class VerifyActivity extends HttpActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_verify);
		
		//打开房屋详情页
		TextView textview = (TextView)findViewById(R.id.tv_telephone);
		textview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
							Intent i = new Intent(getBaseContext(), HouseDetailsActivity.class);
							startActivity(i);
			}
		});
		//返回
		ImageButton ibtn = (ImageButton)findViewById(R.id.bar_top_back);
		ibtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				finish();
			}
		});
	}
	
	/**
	 * Kept in a field so the same instance is passed to both registerReceiver and
	 * unregisterReceiver; a different instance would not be found on unregister.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			VerifyActivity.this.finish();//接收到广播后，关闭当前页面
		}
	};
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        IntentFilter filter = new IntentFilter();//过滤器
	        filter.addAction("ExitApp");//添加广播事件
	        registerReceiver(broadcastReceiver, filter);//注册广播
	        
	    }

	@Override
	protected void onDestroy() {
		// Unregistering once drops every registration made by the resumes above.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

		protected void myExit() {//关闭页面
			super.finish();
		}
}
