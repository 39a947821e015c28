/*
 * Application class that sets up shared services at launch and holds the selected village id.
 * onCreate restores the stored village into a static field that fragments read. setVillage saves a
 * new choice and broadcasts VILLAGE_CHANGE, and MainFragment answers that broadcast by reloading.
 */
package com.velnerix.yishequ;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dravirex.xflibrary.handler.CrashHandler;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.manage.AppManage;
import com.velnerix.yishequ.manage.RespHandler;
import com.velnerix.yishequ.service.LoadData;

public class MyApp extends Application {
	/**
	 * Stays empty until a stored village is restored or a new one is chosen.
	 */
	public static String VILLAGE_SELECTED = "";
	@Override
	public void onCreate() {
		super.onCreate();
		AppManage.applicationOnCreate(getApplicationContext());
		HttpJsonManage.setResponseHandler(new RespHandler());
		
		String vs = LoadData.getVal("VILLAGE_SELECTED");
		// An empty stored value leaves the field at its empty default.
		if(!vs.equals(""))
			VILLAGE_SELECTED = vs;
		
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        // Keeps only the latest notification.
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);
        
        CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(getApplicationContext(), "壹社区");
	}
	
	public static void setVillage(String val){
		// Skips the value 0 and the current value, so picking the same village again neither
		// writes storage nor broadcasts.
		if(!"0".equals(val) && !VILLAGE_SELECTED.equals(val)){
			LoadData.setVal("VILLAGE_SELECTED" , val);
		    VILLAGE_SELECTED = val;
		    Intent intent = new Intent("com.velnerix.yishequ.VILLAGE_CHANGE");
		    AppManage.getApplicationContext().sendBroadcast(intent);
		}
	}
}
