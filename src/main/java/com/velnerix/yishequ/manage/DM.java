/*
 * Builds every dialog the app shows, as unshown Dialog objects that callers open with show(). Each
 * factory method follows the same steps: set a content layout and style, read the window
 * attributes, place the window, size it from AppAdaTool.getScreenW, then wire click listeners.
 * Bottom menus span the full screen width and slide in; centred prompts take 80% of the width, and
 * the loading spinner takes 60%. The post menus build on initConfirm and initLoading. They chain a
 * confirmation prompt, a non-cancelable spinner and an HttpJsonManage POST, and close each dialog
 * as the request succeeds or fails. The confirm-style builders store the dialog as the tag of each
 * caller-supplied button, so the caller's listener can dismiss it.
 */
package com.velnerix.yishequ.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareTool;

import com.lidroid.xutils.util.LogUtils;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.WheelView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.TextViewCallback;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.utils.ImageUtils;

import java.util.List;
import java.util.Map;

/**
 * Holds only static factory methods and no shared state, so every call creates a new Dialog that
 * the caller owns and must show and dismiss.
 */
public class DM {

	/**
	 * 初始化dialog
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog initDeliveryTime(Activity act,List<String> dateList,List<String> timeList) {
		 
		// The caller supplies the rows for both wheels. The chosen values are never read here, so
		// the caller must find R.id.wheel_date and R.id.wheel_time on the returned dialog to read
		// them.
		final Dialog dialog = new Dialog(act, R.style.x_dia_daf_transparent);
		dialog.setContentView(R.layout.menu_delivery_time);

		Window dialogWindow = dialog.getWindow();
		// lp is the window's own attribute object, so changing its width before show() sizes the
		// window without a separate setAttributes call.
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		// Full screen width together with LEFT|BOTTOM gravity makes the dialog a sheet that fills
		// the bottom edge.
		lp.width = AppAdaTool.getScreenW(act);

		// Every bottom-anchored dialog in this class uses this same window animation style, so
		// they all open the same way.
		dialogWindow.setWindowAnimations(R.style.meun_buttom_anim);
		
		WheelView wheel_date = (WheelView) dialog.findViewById(R.id.wheel_date);
		AppAdaTool.adaView(act, wheel_date);
		WheelView wheel_time = (WheelView) dialog.findViewById(R.id.wheel_time);
		AppAdaTool.adaView(act, wheel_time);
		
		wheel_date.setOffset(1);
		wheel_date.setItems(dateList);
		
		wheel_time.setOffset(1);
		wheel_time.setItems(timeList);
 
		return dialog;
	}

	/**
	 * 初始化dialog
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog initDistributionMode(Activity act) {
		 
		final Dialog dialog = new Dialog(act, R.style.x_dia_daf_transparent);
		// No listeners are attached here, so the caller must wire every option in
		// menu_distribution_mode.
		dialog.setContentView(R.layout.menu_distribution_mode);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = AppAdaTool.getScreenW(act);

		dialogWindow.setWindowAnimations(R.style.meun_buttom_anim);

		return dialog;
	}
	
	/**
	 * 初始化dialog
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog initEditBreak(final Activity act, final Intent intent) {
		final Dialog dialog = new Dialog(act, R.style.x_dia_corners_write);
		dialog.setContentView(R.layout.menu_edit_break);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		// The (int) cast truncates the width. For example, a 1080-pixel screen gives 864.0, which
		// becomes 864, and a 1081-pixel screen gives 864.8, which also becomes 864.
		lp.width = (int) (AppAdaTool.getScreenW(act) * 0.8);
		 
		// 'no' only closes the prompt. 'yes' finishes the host activity directly and does not
		// dismiss the dialog first.
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		

		return dialog;
	}
	
	
	/**
	 * 初始化dialog
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog initCallFrozenMemberPhone(final Context act, final Intent intent) {
		final Dialog dialog = new Dialog(act, R.style.x_dia_corners_write);
		dialog.setContentView(R.layout.menu_call_phone);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (AppAdaTool.getScreenW(act) * 0.8);
 
		
		 
		// If the intent has no "phone" extra, getStringExtra returns null, and string
		// concatenation writes the text "null" into both the title and the tel: URI.
		final String phone = intent.getStringExtra("phone");
		 
		
		TextView title = (TextView) dialog.findViewById(R.id.title);
		// Frozen-member variant. It differs from initCallPhone and initCallMemberPhone only in this
		// title text.
		title.setText("您的会员已被冻结，您可通过壹社区热线:"+phone+"咨询");

		
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL places the call without the system dialer's confirmation, which is
				// why this dialog asks first. The app needs the CALL_PHONE permission, or
				// startActivity throws a SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));  //直接拨打电话
				act.startActivity(intent);
			}
		});
		

		return dialog;
	}
	
	
	/**
	 * 初始化dialog
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog initCallMemberPhone(final Context act, final Intent intent) {
		// Shares the menu_call_phone layout and the whole call flow with the other two phone
		// dialogs. Only the title text, shown to users who are not members, differs.
		final Dialog dialog = new Dialog(act, R.style.x_dia_corners_write);
		dialog.setContentView(R.layout.menu_call_phone);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (AppAdaTool.getScreenW(act) * 0.8);
 
		
		 
		final String phone = intent.getStringExtra("phone");
		 
		
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("您当前不是我们的会员，无法享受此服务。您可通过壹社区热线"+phone+"咨询会员服务及购买");

		
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));  //直接拨打电话
				act.startActivity(intent);
			}
		});
		

		return dialog;
	}
	
	
	/**
	 * 初始化dialog
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog initCallPhone(final Context act, final Intent intent) {
		// Plain confirm-before-dialling variant. The title only repeats the number, for example
		// "确认拨号：" followed by the number.
		final Dialog dialog = new Dialog(act, R.style.x_dia_corners_write);
		dialog.setContentView(R.layout.menu_call_phone);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (AppAdaTool.getScreenW(act) * 0.8);
 
		
		 
		final String phone = intent.getStringExtra("phone");
		 
		
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("确认拨号："+phone);

		
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));  //直接拨打电话
				act.startActivity(intent);
			}
		});
		

		return dialog;
	}
	
	
	
	/**
	 * 初始化dialog
	 * 
	 * @param context
	 * @param title 标题
	 * @param yesName 按钮名字 
	 * @param yesListener  点击事件
	 * @return
	 */
	public static Dialog initConfirm(final Context context,String title,String yesName, OnClickListener yesListener) {
		// Only 'no' dismisses on its own. The caller's yesListener is attached as given, so the
		// dialog stays open after 'yes' unless that listener closes it.
		final Dialog dialog = new Dialog(context, R.style.x_dia_corners_write);
		dialog.setContentView(R.layout.menu_confirm);

		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		tv_title.setText(title);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (AppAdaTool.getScreenW(context) * 0.8);
		 
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		TextView yes = (TextView) dialog.findViewById(R.id.yes);
		yes.setText(yesName);
		// Storing the dialog as the tag lets a shared listener call ((Dialog)
		// v.getTag()).dismiss() without holding its own reference to the dialog.
		yes.setTag(dialog);
		yes.setOnClickListener(yesListener);

		return dialog;
	}
	
	
	/**
	 * 初始化一个按钮
	 * @param context
	 * @param title 标题
	 * @param yesName 按钮名字 
	 * @param yesListener 监听事件
	 * @return
	 */
	public static Dialog initOneBtn(final Context context,String title,String yesName, OnClickListener yesListener) {
		// The layout has no cancel button wired here, so the caller's listener is the only code
		// path in this class that closes the dialog. It can do so through the tag set below.
		final Dialog dialog = new Dialog(context, R.style.x_dia_corners_write);
		dialog.setContentView(R.layout.menu_one_btn);

		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		tv_title.setText(title);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (AppAdaTool.getScreenW(context) * 0.8);
		
		TextView yes = (TextView) dialog.findViewById(R.id.yes);
		yes.setText(yesName);
		yes.setTag(dialog);
		yes.setOnClickListener(yesListener);

		return dialog;
	}
	
	
	/**
	 * 初始化三个按钮（取消及两个确认按钮）
	 * @param context
	 * @param title 标题
	 * @param yesName 按钮名字
	 * @param yesListener 监听事件
	 * @param yesName2 第二个按钮名字
	 * @param yesListener2 第二个按钮监听事件
	 * @return
	 */
	public static Dialog initThreeBtn(final Context context,String title,String yesName, OnClickListener yesListener,String yesName2, OnClickListener yesListener2) {
		// Same as initConfirm with a second action button. Both action buttons carry the dialog as
		// their tag, and only 'no' dismisses on its own.
		final Dialog dialog = new Dialog(context, R.style.x_dia_corners_write);
		dialog.setContentView(R.layout.menu_three_btn);

		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		tv_title.setText(title);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (AppAdaTool.getScreenW(context) * 0.8);
		
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		TextView yes = (TextView) dialog.findViewById(R.id.yes);
		yes.setText(yesName);
		yes.setTag(dialog);
		yes.setOnClickListener(yesListener);
		
		TextView yes2 = (TextView) dialog.findViewById(R.id.yes2);
		yes2.setText(yesName2);
		yes2.setTag(dialog);
		yes2.setOnClickListener(yesListener2);

		return dialog;
	}
	
	
	/**
	 * 初始化dialog
	 * 
	 * @param context
	 * @param title 标题 
	 * @param yesListener  点击事件
	 * @return
	 */
	public static Dialog initConfirm(final Context context,String title, OnClickListener yesListener) {
		// Convenience overload that fixes the confirm button label to "确认".
		return	initConfirm(context, title, "确认", yesListener);
	}
	
	
	/**
	 * 初始化dialog
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog initAlbum(final Context context,final Map<String,Object> data) {
		// Only cancel is wired here. The caller must attach handlers to the other options in
		// menu_album.
		final Dialog dialog = new Dialog(context, R.style.x_dia_daf_transparent);
		dialog.setContentView(R.layout.menu_album );

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = AppAdaTool.getScreenW(context);

		dialogWindow.setWindowAnimations(R.style.meun_buttom_anim);

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * 保存到本地
	 * @param context
	 * @param data 里面的path为要保存的图片Bitmap
	 * @return
	 */
	public static Dialog initSavePhone(final Context context,final Map<String,Object> data) {
		final Dialog dialog = new Dialog(context, R.style.x_dia_daf_transparent);
		dialog.setContentView(R.layout.menu_save_phone );

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = AppAdaTool.getScreenW(context);

		dialogWindow.setWindowAnimations(R.style.meun_buttom_anim);

		dialog.findViewById(R.id.save_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "path" entry must hold a Bitmap, not a file path, or the cast throws
				// ClassCastException. The success toast and the dismiss follow the save call
				// directly.
				ImageUtils.savaImgToCard(v.getContext(), (Bitmap)data.get("path"));
				ToastUtils.showShort(context, "保存成功");
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 我的评论
	 * @param context
	 * @param data
	 * @return
	 */
	public static Dialog initMenuBBSMyPL(final Context context,final Map<String,Object> data) {
		final Dialog dialog = new Dialog(context, R.style.x_dia_daf_transparent);
		dialog.setContentView(R.layout.menu_bbs_mypl);
		
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = AppAdaTool.getScreenW(context);
		
		dialogWindow.setWindowAnimations(R.style.meun_buttom_anim);
		
		// The two dialogs are fields of the listener, not locals, so the nested confirm listener
		// and the HTTP callback can reach them. Each tap builds fresh dialogs and replaces the
		// earlier references.
		dialog.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
			Dialog dialogLoading;
			Dialog dialogConfirm;
			
			@Override
			public void onClick(View v) {
				
				dialogLoading = DM.initLoading(context, "删除中...");
				dialogConfirm = DM.initConfirm(context, "确认删除？", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The confirm prompt closes before the spinner appears. initLoading makes
						// the spinner non-cancelable, so the user cannot act on the menu while the
						// delete request runs.
						dialogConfirm.dismiss();
						dialogLoading.show();
						
						// The parameter map and the URL come from the same factory key,
						// "delOwnIsyContent". The only extra parameter is contentid, taken from
						// the menu's data.
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("delOwnIsyContent");
						mapParams.put("contentid", data.get("id"));
						HttpJsonManage.get("NO_CACHE").sendPost(ApiRequestParamFactory.instance.getUrl("delOwnIsyContent"), mapParams, new RequestMapCallBack(context) {
							
							@Override
							public void onHandleSuccess(Map<String, Object> result) {
								// On success a broadcast carries the deleted id as a string, and
								// both the spinner and the menu close. On failure only the spinner
								// closes, so the menu stays open and the user can retry.
								BroadcastSender.sendBBSMyPLDelSuccess(context, data.get("id")+"");
								dialogLoading.dismiss();
								dialog.dismiss();
							}
							
							@Override
							public void onHandleFailure(Map<String, Object> result) { 
								dialogLoading.dismiss();
								ToastUtils.showShort(context, "删除失败");
							}
						});
						
					}
				});
				dialogConfirm.show();
				
			}
		});
		
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}


	/**
	 * 帖子详情菜单：分享、收藏、举报、删除
	 * @param context
	 * @param data
	 * @return
	 */
	public static Dialog initMenuBBSInfo(final Context context,final Map<String,Object> data) {
		final Dialog dialog = new Dialog(context, R.style.x_dia_daf_transparent);
		dialog.setContentView(R.layout.menu_bbs_info);
		
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = AppAdaTool.getScreenW(context);
		
		dialogWindow.setWindowAnimations(R.style.meun_buttom_anim);

		dialog.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "[|]" is a character class because a bare | is regex alternation. For example,
				// picurl "a.jpg|b.jpg" gives url "a.jpg" and then imagePath "a.jpg!minsmall".
				String url = data.get("picurl").toString().split("[|]")[0];
				String imagePath =url+ "!minsmall";
				ShareTool.showShare(context, data.get("content")+"", "", imagePath, "");
				dialog.dismiss();
			}
		});
		final TextView collection = (TextView) dialog.findViewById(R.id.collection); 
		// String concatenation turns a missing key into "null". Only the exact value "0" shows the
		// collect label "收藏", and any other value shows "取消收藏".
		String isstore = data.get("isstore")+"";
		if("0".equals(isstore) ){ 
			collection.setText("收藏");
		}else{
			collection.setText("取消收藏");
		}
		
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> mapParams = ApiRequestParamFactory.instance
						.getParams("store");
				// The request sends storetype "3" and the post id. The server's "data" field in
				// the response then decides which label the button shows.
				mapParams.put("storetype", "3");
				mapParams.put("storeid", data.get("id")+"");

				HttpJsonManage.get("NO_CACHE").sendPost(
						ApiRequestParamFactory.instance.getUrl("store"),
						mapParams, new RequestMapCallBack(context) {

							@Override
							public void onHandleSuccess(
									Map<String, Object> data) {
								// Inside this callback, data is the response map and shadows the
								// post map outside it. Here "0" means the post is now not
								// collected.
								String isstore = data.get("data")+"";
								if("0".equals(isstore) ){
									collection.setText("收藏");
									ToastUtils.showShort(context, "取消收藏");
								}else{
									ToastUtils.showIconTopToast(context, R.string.collection_success, R.drawable.ic_toast_success, R.color.white);
									collection.setText("取消收藏");
								}
								dialog.dismiss();
							}

							@Override
							public void onHandleFailure(
									Map<String, Object> data) {
							}
						}.addRequestMapCallBack(new TextViewCallback((TextView)v)));
			}
		});

		dialog.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the report screen with the post id under "port" and tablename "1", after
				// the menu has closed.
				Intent intent = new Intent();
				intent.putExtra("port", data.get("id") + "");
				intent.putExtra("tablename", "1");
				ActivityJumper.jump("bbs.BBSReportActivity", context, intent);
			}
		});

		// 只有发帖人本人才显示删除
		String userid = data.get("userid")+"";
		LogUtils.d("userid:"+userid+",id:"+UserManage.getLoginUser().getId());
		// Delete is visible only when the post's userid, as a string, equals the logged-in user's
		// id. An empty userid, or a missing one (which becomes "null"), keeps it hidden.
		if(!"".equals(userid) && userid.equals(UserManage.getLoginUser().getId()+"")){
			dialog.findViewById(R.id.del).setVisibility(View.VISIBLE);
		}else{
			dialog.findViewById(R.id.del).setVisibility(View.GONE);
		}
		
		// Follows the same confirm, spinner and POST chain as initMenuBBSMyPL, but calls
		// cancelIsay with isayid. On success it also finishes the screen, so context must be an
		// Activity or the cast throws ClassCastException.
		dialog.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
			Dialog dialogLoading;
			Dialog dialogConfirm;
			
			@Override
			public void onClick(View v) { 
				dialogLoading = DM.initLoading(context, "删除中...");
				dialogConfirm = DM.initConfirm(context, "确认删除？", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogConfirm.dismiss();
						dialogLoading.show();
						
						Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("cancelIsay");
						mapParams.put("isayid", data.get("id"));
						HttpJsonManage.get("NO_CACHE").sendPost(ApiRequestParamFactory.instance.getUrl("cancelIsay"), mapParams, new RequestMapCallBack(context) {
							
							@Override
							public void onHandleSuccess(Map<String, Object> result) {
								// The broadcast goes out before the dialogs close and the activity
								// finishes, so other screens can drop the deleted post.
								BroadcastSender.sendBBSDelSuccess(context, data.get("id")+"");
								dialogLoading.dismiss();
								dialog.dismiss();
								((Activity)context).finish();
							}
							
							@Override
							public void onHandleFailure(Map<String, Object> result) { 
								dialogLoading.dismiss();
								ToastUtils.showShort(context, "删除失败");
							}
						});
						
					}
				});
				
				dialogConfirm.show();
				
			}
		});
		
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	
	/**
	 * 初始化加载进度条
	 * 
	 * @param context
	 * @param msg 显示消息
	 * @return
	 */
	public static Dialog initLoading(Context context,String msg) {
		final Dialog dialog = new Dialog(context, R.style.x_dia_daf_transparent);
		// Being non-cancelable means the back key cannot close the spinner, so every caller must
		// dismiss it on both success and failure, as the delete flows above do.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_loading);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		// The spinner is narrower than the prompts, at 60% of the screen width. For example, 1080
		// pixels gives 648.
		lp.width = (int) (AppAdaTool.getScreenW(context) * 0.6);
		
		TextView tv = (TextView) dialog.findViewById(R.id.msg);
		tv.setText(msg);
		
		return dialog;
	}

	
	
}
