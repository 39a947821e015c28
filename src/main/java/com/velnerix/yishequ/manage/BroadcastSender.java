/*
 * Defines the action strings for the app's own broadcasts, with one sender per event that wraps
 * the action in an Intent, adds extras and calls Context.sendBroadcast. The Intents name no
 * component, so any receiver registered for the action gets them. Receivers must read extras by
 * the keys used here: most events carry an item under "id", edits add the new data as a String
 * under "obj", and status changes add an int under "state".
 */
package com.velnerix.yishequ.manage;

import android.content.Context;
import android.content.Intent;

public class BroadcastSender {
	/**
	 * Prefix joined to each action, so PAY_SUCCESS is com.velnerix.yishequ.PAY_SUCCESS, and
	 * changing it changes every action a receiver filters on.
	 */
	public final static String PACKAGE = "com.velnerix.yishequ.";

	public final static String COMMENT_COUNT_CHANGE = PACKAGE
			+ "COMMENT_COUNT_CHANGE";
	public final static String PRAISE_CHANGE = PACKAGE + "PRAISE_CHANGE";
	public final static String BBS_DEL_SUCCESS = PACKAGE + "BBS_DEL_SUCCESS";
	public final static String BBS_ADD_SUCCESS = PACKAGE + "BBS_ADD_SUCCESS";
	public final static String BBS_MYPL_DEL_SUCCESS = PACKAGE
			+ "BBS_MYPL_DEL_SUCCESS";
	public final static String USER_HEADER_UPDATE = PACKAGE
			+ "USER_HEADER_UPDATE";
	public final static String USER_INFO_UPDATE = PACKAGE + "USER_INFO_UPDATE";
	public final static String STORE_COLLECTION = PACKAGE + "STORE_COLLECTION";
	public final static String FIX_STATE_CHANGE = PACKAGE + "FIX_STATE_CHANGE";
	public final static String COMPLAIN_STATE_CHANGE = PACKAGE
			+ "COMPLAIN_STATE_CHANGE";
	public final static String ORDER_STATE_CHANGE = PACKAGE
			+ "ORDER_STATE_CHANGE";

	public final static String HUODONG_MIF_SUCCESS = PACKAGE
			+ "HUODONG_MIF_SUCCESS";
	public final static String HUODONG_ADD_SUCCESS = PACKAGE
			+ "HUODONG_ADD_SUCCESS";
	public final static String HUODONG_DEL_SUCCESS = PACKAGE
			+ "HUODONG_DEL_SUCCESS";
	public final static String HUODONG_JOIN_SUCCESS = PACKAGE
			+ "HUODONG_JOIN_SUCCESS";
	public final static String ADDRESS_MIF_SUCCESS = PACKAGE
			+ "ADDRESS_MIF_SUCCESS";
	public final static String ADDRESS_ADD_SUCCESS = PACKAGE
			+ "ADDRESS_ADD_SUCCESS";
	public final static String ADDRESS_DEF_SUCCESS = PACKAGE
			+ "ADDRESS_DEF_SUCCESS";
	public final static String ADDRESS_DEL_SUCCESS = PACKAGE
			+ "ADDRESS_DEL_SUCCESS";
	public final static String APP_EXIT = PACKAGE + "APP_EXIT";
	public final static String PAY_SUCCESS = PACKAGE + "PAY_SUCCESS";
	public final static String VILLAGE_CHANGE = PACKAGE + "VILLAGE_CHANGE";

	/**
	 * For static use only, with no instances.
	 */
	private BroadcastSender() {
		
	}

	/**
	 * 支付成功
	 * 
	 * @param context
	 */
	public static void sendPaySuccess(Context context) {
		// Payment success carries no extras, so receivers learn only that it happened.
		Intent intent = new Intent(PAY_SUCCESS);
		context.sendBroadcast(intent);
	}

	/**
	 * 所有Activity退出程序的广播
	 * 
	 * @param context
	 */
	public static void sendAPPExit(Context context) {
		// Only sends the signal, and any closing is left to whatever receivers are registered for
		// APP_EXIT.
		Intent intent = new Intent(APP_EXIT);
		context.sendBroadcast(intent);
	}

	/**
	 * 删除地址
	 * 
	 * @param context
	 * @param id
	 */
	public static void sendAddressDelSuccess(Context context, String id) {
		Intent intent = new Intent(ADDRESS_DEL_SUCCESS);
		// The address id travels as a String extra under "id".
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	/**
	 * 设置默认地址
	 * 
	 * @param context
	 */
	public static void sendAddressDefSuccess(Context context, String id) {
		Intent intent = new Intent(ADDRESS_DEF_SUCCESS);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	/**
	 * 增加地址
	 * 
	 * @param context
	 */
	public static void sendAddressAddSuccess(Context context) {
		// No id is sent for a new address, so receivers cannot tell from this Intent alone which
		// one was added.
		Intent intent = new Intent(ADDRESS_ADD_SUCCESS);
		context.sendBroadcast(intent);
	}

	/**
	 * 更改地址
	 */
	public static void sendAddressMifSuccess(Context context, String obj,
			String id) {
		Intent intent = new Intent(ADDRESS_MIF_SUCCESS);
		intent.putExtra("id", id);
		// obj is passed through unchanged as a String, so any structure inside it is up to sender
		// and receiver.
		intent.putExtra("obj", obj);
		context.sendBroadcast(intent);
	}

	/**
	 * 活动参加成功
	 * 
	 * @param context
	 */
	public static void sendHuodongJoinSuccess(Context context) {
		Intent intent = new Intent(HUODONG_JOIN_SUCCESS);
		context.sendBroadcast(intent);
	}

	/**
	 * 活动删除成功
	 * 
	 * @param context
	 * @param id
	 */
	public static void sendHuodongDelSuccess(Context context, String id) {
		// Deleting an activity sends its id, while the join and add senders send nothing.
		Intent intent = new Intent(HUODONG_DEL_SUCCESS);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	/**
	 * 活动增加成功
	 * 
	 * @param context
	 */
	public static void sendHuodongAddSuccess(Context context) {
		Intent intent = new Intent(HUODONG_ADD_SUCCESS);
		context.sendBroadcast(intent);
	}

	/**
	 * 修改活动
	 * 
	 * @param context
	 * @param obj
	 * @param id
	 */
	public static void sendHuodongMifSuccess(Context context, String obj,
			String id) {
		Intent intent = new Intent(HUODONG_MIF_SUCCESS);
		intent.putExtra("id", id);
		intent.putExtra("obj", obj);
		context.sendBroadcast(intent);
	}

	/**
	 * 更改订单状态
	 * 
	 * @param context
	 * @param id
	 * @param state
	 */
	public static void sendOrderStateChange(Context context, String id,
			int state) {
		Intent intent = new Intent(ORDER_STATE_CHANGE);
		intent.putExtra("id", id);
		// state is put as an int, so receivers read it with getIntExtra. The complain and fix
		// senders below use the same id and state keys.
		intent.putExtra("state", state);
		context.sendBroadcast(intent);
	}

	/**
	 * 更改投诉状态
	 * 
	 * @param context
	 * @param id
	 * @param state
	 */
	public static void sendComplainStateChange(Context context, String id,
			int state) {
		Intent intent = new Intent(COMPLAIN_STATE_CHANGE);
		intent.putExtra("id", id);
		intent.putExtra("state", state);
		context.sendBroadcast(intent);
	}

	/**
	 * 更改报修状态
	 * 
	 * @param context
	 * @param id
	 * @param state
	 */
	public static void sendFixStateChange(Context context, String id,
			int state) {
		Intent intent = new Intent(FIX_STATE_CHANGE);
		intent.putExtra("id", id);
		intent.putExtra("state", state);
		context.sendBroadcast(intent);
	}

	/**
	 * 店铺收藏状态更改
	 * 
	 * @param context
	 * @param id
	 */
	public static void sendStoreCollection(Context context, String id,
			String type) {
		Intent intent = new Intent(STORE_COLLECTION);
		intent.putExtra("id", id);
		// The parameter named type is sent under the key isCollection, not type.
		intent.putExtra("isCollection", type);
		context.sendBroadcast(intent);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param context
	 */
	public static void sendUserInfoUpdate(Context context, String value) {
		Intent intent = new Intent(USER_INFO_UPDATE);
		// value goes under the key type, and no user data is attached.
		intent.putExtra("type", value);
		context.sendBroadcast(intent);
	}

	/**
	 * 用户更改了头像
	 * 
	 * @param context
	 */
	public static void sendUserHeaderUpdate(Context context) {
		Intent intent = new Intent(USER_HEADER_UPDATE);
		context.sendBroadcast(intent);
	}

	/**
	 * 删除帖子
	 * 
	 * @param context
	 */
	public static void sendBBSDelSuccess(Context context, String id) {
		Intent intent = new Intent(BBS_DEL_SUCCESS);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	/**
	 * 删除我的评论
	 * 
	 * @param context
	 */
	public static void sendBBSMyPLDelSuccess(Context context, String plid) {
		Intent intent = new Intent(BBS_MYPL_DEL_SUCCESS);
		// The comment id plid goes under the same "id" key the other senders use.
		intent.putExtra("id", plid);
		context.sendBroadcast(intent);
	}

	/**
	 * 点赞
	 * 
	 * @param context
	 */
	public static void sendPraiseChange(Context context, String id,
			String support, String issupport) {
		Intent intent = new Intent(PRAISE_CHANGE);
		intent.putExtra("id", id);
		intent.putExtra("support", support);
		// support and issupport are both Strings under their own names.
		intent.putExtra("issupport", issupport);
		context.sendBroadcast(intent);
	}

	/**
	 * 评论数更改
	 * 
	 * @param context
	 */
	public static void sendCommentCountChange(Context context, String id,
			String count) {
		Intent intent = new Intent(COMMENT_COUNT_CHANGE);
		intent.putExtra("id", id);
		// The count is sent as a String under contentnum, not as a number.
		intent.putExtra("contentnum", count);
		context.sendBroadcast(intent);
	}
	
}
