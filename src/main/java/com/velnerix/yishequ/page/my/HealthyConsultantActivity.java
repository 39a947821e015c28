/*
 * Lets the user send a health consultation made of text, optional images, or both. onCreate builds
 * an album dialog whose two buttons open the camera or the gallery through AlbumEditUtils. That
 * helper also receives onActivityResult, so picked images join its data list. save first uploads
 * the image list with UpLoadRun under "bbs". Only in the upload's success callback does it post
 * the text and the returned "pathAll" value to the "healthAdviser" API. One loading dialog stays
 * open across both steps and is dismissed on every outcome. The back key opens a discard dialog
 * instead of leaving directly.
 */
package com.velnerix.yishequ.page.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.upyun.block.api.yun.UpLoadRun;
import com.upyun.block.api.yun.UploadCallBack;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastPublicUtils;
import com.lorrito.multiplechoicealbun.util.AlbumEditUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;

import java.util.Map;

@ContentView(R.layout.act_healthy_consultant)
public class HealthyConsultantActivity extends HttpActivity {

	private Dialog albumDialog;
	private AlbumEditUtils albumEditUtils;
	private Dialog loadingDialog;

	@ViewInject(R.id.msg)
	private EditText et_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		// The dialog must exist before AlbumEditUtils is built, since it is passed in; its click
		// listeners read albumEditUtils only when clicked, after the assignment below.
		initAlbumDialog();
		albumEditUtils = new AlbumEditUtils(
				getIntent(), this, albumDialog);
		loadingDialog = DM.initLoading(getContext(), "提交中...");
	}

	private void initAlbumDialog() {
		albumDialog = DM.initAlbum(getContext(), null);
		albumDialog.findViewById(R.id.photograph).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						albumEditUtils.openCamera();
						albumDialog.dismiss();
					}
				});
		albumDialog.findViewById(R.id.photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						albumEditUtils.openAlbum();
						albumDialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards camera and gallery results so the chosen images enter albumEditUtils' data
		// list.
		albumEditUtils.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the discard dialog and is consumed; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 中断保存
			Dialog breakDialog = DM.initEditBreak(this, getIntent());
			breakDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.save)
	private void save(View v) {
		
		final String msg=et_msg.getText().toString().trim();
		
		// Rejects a null list, or an empty list together with empty text. For example, empty text
		// with one image passes, and "hi" with no images passes.
		if(albumEditUtils.getDataList()==null || (albumEditUtils.getDataList().size()==0&&"".equals(msg))){
			ToastPublicUtils.showShort(getContext(), "请填写您的健康数据或添加图片");
			return;
		}
		loadingDialog.show();
		
		// The post is nested in the upload callback, so nothing reaches "healthAdviser" unless the
		// upload reports success.
		new UpLoadRun(albumEditUtils.getDataList(), new UploadCallBack() {

			@Override
			public void onSuccess(Map<String, Object> data) {
				Map<String, Object> mapParams = ApiRequestParamFactory.instance
						.getParams("healthAdviser");
				// The field is read again instead of using msg, so the text sent is whatever the
				// field holds once the upload ends.
				mapParams.put("content", et_msg.getText().toString()
						.trim());
				mapParams.put("picurl", data.get("pathAll"));
				httpNoCache.sendPost(
						ApiRequestParamFactory.instance
								.getUrl("healthAdviser"),
						mapParams, new RequestMapCallBack(getContext()) {

							@Override
							public void onHandleSuccess(
									Map<String, Object> data) {
								ToastPublicUtils
										.showShort(getContext(), "提交成功");
								// The dialog is closed before finish on success, and also on both
								// failure paths below, so it never stays on screen.
								loadingDialog.dismiss();
								finish();
							}

							@Override
							public void onHandleFailure(
									Map<String, Object> data) {
								ToastPublicUtils
										.showShort(getContext(), "提交失败");
								loadingDialog.dismiss();
							}
						});
			}

			@Override
			public void onLoading(long total, long current) {
				
			}

			@Override
			public void onFailure(Map<String, Object> data) {
				ToastPublicUtils.showShort(getContext(), "提交失败");
				loadingDialog.dismiss();
			}
		},"bbs");
	}
}
