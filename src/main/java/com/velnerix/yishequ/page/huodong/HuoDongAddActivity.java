/*
 * A form that creates a community activity, or edits one when the Intent extra "op" is "mif". In
 * edit mode op() fills the fields from the JSON map in "obj" and rebuilds the image grid by
 * loading each picurl entry through the bitmap cache and collecting the cached file paths. The
 * sure button checks the text fields, the order of the three times (format yyyy-MM-dd HH:mm:ss)
 * against each other and the current time, and that at least one picture exists. reqSave then
 * uploads the pictures first and only on upload success posts the form, with the returned
 * "pathAll", to "launchActivity", broadcasting an add or modify result before closing.
 */
package com.velnerix.yishequ.page.huodong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rey.material.widget.Switch;
import com.upyun.block.api.yun.UpLoadRun;
import com.upyun.block.api.yun.UploadCallBack;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.JsonTool;
import com.dravirex.xflibrary.tool.ToastPublicUtils;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.brirovan.blog_02_datepiter.DateTimePickerDialog;
import com.lorrito.multiplechoicealbun.util.AlbumEditUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.HuoDongIconBitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.validator.EditTextValidator;
import com.velnerix.yishequ.validator.PhoneValidator;
import com.velnerix.yishequ.validator.ValidatorUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

@ContentView(R.layout.act_huodong_add)
public class HuoDongAddActivity extends HttpActivity {
	@ViewInject(R.id.et_zt)
	private EditText et_zt;
	@ViewInject(R.id.et_hdxq)
	private EditText et_hdxq;
	@ViewInject(R.id.et_lxrsj)
	private EditText et_lxrsj;
	@ViewInject(R.id.et_dd)
	private EditText et_dd;
	/**
	 * The three time fields are TextViews filled only through the date picker opened by
	 * sjOnClickListener.
	 */
	@ViewInject(R.id.et_kssj)
	private TextView et_kssj;
	@ViewInject(R.id.et_jssj)
	private TextView et_jssj;
	@ViewInject(R.id.et_bmjzsj)
	private TextView et_bmjzsj;
	/**
	 * When on, it reveals ll_rs and the et_rs value is sent as upperlimit.
	 */
	@ViewInject(R.id.sw_xzbmrs)
	private Switch sw_xzbmrs;
	@ViewInject(R.id.ll_rs)
	private LinearLayout ll_rs;
	@ViewInject(R.id.et_rs)
	private EditText et_rs;

	private Dialog loadingDialog;
	private Dialog albumDialog;
	private AlbumEditUtils albumEditUtils;
	/**
	 * Stays empty for a new activity; set from the "id" extra in edit mode.
	 */
	private String activityid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		loadingDialog = DM.initLoading(getContext(), "提交中...");
		initView();
		// Must run before AlbumEditUtils is built because that constructor takes albumDialog; op()
		// runs after it because it uses the grid adapter.
		initAlbumDialog();
		albumEditUtils = new AlbumEditUtils(getIntent(), this, albumDialog);
		op();
	}

	/**
	 * Holds the mode from the Intent; read again in the save success callback to pick which
	 * broadcast to send.
	 */
	private String op = "";

	@SuppressWarnings("unchecked")
	private void op() {
		op = getIntent().getStringExtra("op");
		if ("mif".equals(op)) {
			activityid = getIntent().getStringExtra("id");
			// Values are read with "" + below, so a missing key shows as the text "null".
			Map<String, Object> info = JsonTool.jsonToObj(getIntent().getStringExtra("obj"), Map.class);
			BarTool.create(getContext()).getTitle().setText("修改活动");
			et_zt.setText("" + info.get("activityname"));
			et_hdxq.setText("" + info.get("desc"));
			et_lxrsj.setText("" + info.get("mobile"));
			et_dd.setText("" + info.get("address"));
			et_kssj.setText("" + info.get("starttime"));
			et_jssj.setText("" + info.get("endtime"));
			et_bmjzsj.setText("" + info.get("applytime"));
			// The regex [|] splits on a literal pipe, since a bare | is alternation; for example
			// "a.jpg|b.jpg" yields two entries.
			String[] pics = (info.get("picurl") + "").split("[|]");
			final ArrayList<String> dataList = new ArrayList<String>();
			for (int i = 0; i < pics.length; i++) {
				try {
					// A throwaway View is the display target; only the completion callback
					// matters, to find the image's disk cache file.
					HuoDongIconBitmapHelper.getBitmapUtils(getContext())
							.display(new View(getContext()), pics[i], new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View container, String uri, Bitmap bitmap,
										BitmapDisplayConfig config, BitmapLoadFrom from) {
									try {
										File f = HuoDongIconBitmapHelper.getBitmapUtils(getContext())
												.getBitmapFileFromDiskCache(uri);
										// Paths are appended in load completion order, which can
										// differ from picurl order.
										dataList.add(f.getPath());
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The grid is reset after each completed load, so it grows as
									// images arrive.
									albumEditUtils.getGridImageAdapter().reset(dataList);
								}

								@Override
								public void onLoadFailed(View container, String uri, Drawable drawable) {
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Shows whatever has been collected so far; later completions refresh the grid through
			// the callback above.
			albumEditUtils.getGridImageAdapter().reset(dataList);
			// An upperlimit of "0" means no limit, so the switch is off; any other value turns it
			// on and fills the count.
			if ("0".equals("" + info.get("upperlimit"))) {
				sw_xzbmrs.setChecked(false);
			} else {
				sw_xzbmrs.setChecked(true);
				et_rs.setText("" + info.get("upperlimit"));
			}
		}
	}

	@OnClick(R.id.sure)
	private void ok(View v) {
		EditTextValidator etv_zt = new EditTextValidator(et_zt);
		etv_zt.noEmpty("请填写主题");
		EditTextValidator etv_dd = new EditTextValidator(et_dd);
		etv_dd.noEmpty("请填写地点");
		EditTextValidator etv_lxrsj = new EditTextValidator(et_lxrsj, new PhoneValidator());
		etv_lxrsj.noEmpty("请填写联系人电话");
		EditTextValidator etv_hdxq = new EditTextValidator(et_hdxq);
		etv_hdxq.noEmpty("请填写活动详情");
		if (ValidatorUtils.validator(etv_zt, etv_dd, etv_lxrsj, etv_hdxq)) {
			String kssj = et_kssj.getText().toString();
			String jssj = et_jssj.getText().toString();
			String bmjzsj = et_bmjzsj.getText().toString();
			// Empty times are rejected here before any parsing is attempted.
			if ("".equals(kssj)) {
				ToastUtils.showShort(getContext(), "请填写开始时间");
			} else if ("".equals(jssj)) {
				ToastUtils.showShort(getContext(), "请填写结束时间");
			} else if ("".equals(bmjzsj)) {
				ToastUtils.showShort(getContext(), "请填写报名结束时间");
			} else {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long st = sdf.parse(kssj).getTime();
					long et = sdf.parse(jssj).getTime();
					long ct = sdf.parse(bmjzsj).getTime();
					long nowTime = new Date().getTime();
					// Required order is now ≤ deadline ≤ start ≤ end, with equal values accepted;
					// for example, a 10:00 deadline with a 09:00 start is rejected by the second
					// check.
					if (ct < nowTime) {
						ToastUtils.showShort(getContext(), "报名截止时间必须大于当前时间");
						return;
					} else if (ct > st) {
						ToastUtils.showShort(getContext(), "报名截止时间必须小于开始时间");
						return;
					} else if (st > et) {
						ToastUtils.showShort(getContext(), "开始时间必须小于结束时间");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (albumEditUtils.getDataList().size() < 1) {
					ToastUtils.showShort(getContext(), "请添加图片");
				} else {
					reqSave();
				}
			}
		}
	}

	private void reqSave() {
		loadingDialog.show();
		// Pictures are uploaded under "hd"; the form is posted only inside onSuccess, with the
		// uploaded paths.
		new UpLoadRun(albumEditUtils.getDataList(), new UploadCallBack() {
			@Override
			public void onSuccess(Map<String, Object> data) {
				final Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("launchActivity");
				mapParams.put("activityname", et_zt.getText().toString().trim());
				// The upload result's pathAll becomes the activity's picurl.
				mapParams.put("picurl", data.get("pathAll") + "");
				mapParams.put("desc", et_hdxq.getText().toString().trim());
				mapParams.put("mobile", et_lxrsj.getText().toString().trim());
				mapParams.put("address", et_dd.getText().toString().trim());
				mapParams.put("starttime", et_kssj.getText().toString().trim());
				mapParams.put("endtime", et_jssj.getText().toString().trim());
				mapParams.put("applytime", et_bmjzsj.getText().toString().trim());
				// With the switch off, upperlimit is left out of the request entirely.
				if (sw_xzbmrs.isChecked()) {
					mapParams.put("upperlimit", et_rs.getText().toString().trim());
				}
				if (activityid != null || "".equals(activityid)) {
					mapParams.put("activityid", activityid);
				}
				httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("launchActivity"), mapParams,
						new RequestMapCallBack(HuoDongAddActivity.this.getContext()) {
							@Override
							public void onHandleSuccess(Map<String, Object> data) {
								ToastPublicUtils.showShort(HuoDongAddActivity.this.getContext(), "发布活动成功");
								if ("mif".equals(op)) {
									// The edit broadcast carries the submitted parameters as JSON
									// together with the original "id" extra.
									BroadcastSender.sendHuodongMifSuccess(HuoDongAddActivity.this.getContext(),
											JsonTool.objToJson(mapParams), getIntent().getExtras().getString("id"));
								} else {
									BroadcastSender.sendHuodongAddSuccess(HuoDongAddActivity.this.getContext());
								}
								HuoDongAddActivity.this.finish();
								loadingDialog.dismiss();
								HuoDongAddActivity.this.finish();
							}

							@Override
							public void onHandleFailure(Map<String, Object> data) {
								ToastPublicUtils.showShort(HuoDongAddActivity.this.getContext(), "发布活动失败");
								loadingDialog.dismiss();
							}
						});
			}

			@Override
			public void onLoading(long total, long current) {
			}

			@Override
			public void onFailure(Map<String, Object> data) {
				// An upload failure ends the save without posting the form.
				ToastPublicUtils.showShort(HuoDongAddActivity.this.getContext(), "发布活动失败");
				loadingDialog.dismiss();
			}
		}, "hd");
	}

	private void initView() {
		sw_xzbmrs.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				if (checked) {
					ll_rs.setVisibility(View.VISIBLE);
				} else {
					ll_rs.setVisibility(View.GONE);
				}
			}
		});
		et_kssj.setOnClickListener(sjOnClickListener);
		et_jssj.setOnClickListener(sjOnClickListener);
		et_bmjzsj.setOnClickListener(sjOnClickListener);

	}

	/**
	 * One listener is shared by the three time fields; each click stores the clicked view in et,
	 * and the picker callback writes the chosen time into that view.
	 */
	private View.OnClickListener sjOnClickListener = new View.OnClickListener() {
		private TextView et;

		@Override
		public void onClick(View v) {
			et = (TextView) v;
			Long l = 0L;
			// An empty field opens the picker at the current time; otherwise it opens at the
			// field's parsed value.
			if ("".equals(et.getText().toString().trim())) {
				l = System.currentTimeMillis();
			} else {
				l = HuoDongAddActivity.getDate(et.getText().toString().trim());
			}
			DateTimePickerDialog d = new DateTimePickerDialog(getContext(), l);
			d.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					et.setText(HuoDongAddActivity.getStringDate(date));
				}
			});
			d.show();
		}
	};

	/**
	 * Returns epoch milliseconds for the yyyy-MM-dd HH:mm:ss pattern; unparseable text falls back
	 * to the current time.
	 */
	public static Long getDate(String dateStr) {
		Long l = 0L;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			l = formatter.parse(dateStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			l = System.currentTimeMillis();
		}
		return l;
	}

	/**
	 * Uses the same pattern as getDate and ok, so picker output can be parsed back by both.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	private void initAlbumDialog() {
		albumDialog = DM.initAlbum(getContext(), null);
		albumDialog.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				albumEditUtils.openCamera();
				albumDialog.dismiss();
			}
		});
		albumDialog.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				albumEditUtils.openAlbum();
				albumDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes camera and album results to albumEditUtils so picked images reach the grid.
		albumEditUtils.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick(R.id.head_back)
	private void back(View v) {
		Dialog breakDialog = DM.initEditBreak(this, getIntent());
		breakDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key with the confirm-leave dialog stops the activity from finishing
		// directly; other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog breakDialog = DM.initEditBreak(this, getIntent());
			breakDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
