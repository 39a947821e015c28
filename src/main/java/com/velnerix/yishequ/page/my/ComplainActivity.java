/*
 * Lets the user file a complaint: pick one of five categories, write a message and attach photos.
 * Saving first uploads the selected photos with UpLoadRun under "bbs", and only when that succeeds
 * posts complainByUser with the category, text and returned picture paths. A successful post
 * closes the screen, and any failure leaves the form open with a toast. The on-screen back button
 * and the hardware back key both show the dialog from DM.initEditBreak instead of leaving
 * directly.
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
import com.rey.material.widget.RadioButton;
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

@ContentView(R.layout.act_complain)
public class ComplainActivity extends HttpActivity {

    @ViewInject(R.id.rbtn_safe)
    private RadioButton rbtn_safe;
    @ViewInject(R.id.rbtn_clean)
    private RadioButton rbtn_clean;
    @ViewInject(R.id.rbtn_green)
    private RadioButton rbtn_green;
    @ViewInject(R.id.rbtn_facilities)
    private RadioButton rbtn_facilities;
    @ViewInject(R.id.rbtn_staff)
    private RadioButton rbtn_staff;
    @ViewInject(R.id.msg)
    private EditText et_msg;

    private Dialog albumDialog;
    private Dialog loadingDialog;
    private AlbumEditUtils albumEditUtils;
    /**
     * Category code sent as type; it starts at 1 to match rbtn_safe being checked in onCreate.
     */
    private int TYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        // The album dialog must exist before AlbumEditUtils is built, because it is passed into
        // that constructor.
        initAlbumDialog();
        albumEditUtils = new AlbumEditUtils(getIntent(), this, albumDialog);
        loadingDialog = DM.initLoading(getContext(), "提交中...");

        // Sets the initial selection; the category handlers below run only on clicks, so TYPE
        // keeps its default of 1 here.
        rbtn_safe.setChecked(true);
    }

    /**
     * Each category handler unchecks the other four buttons itself so only one stays checked, then
     * sets TYPE: safe 1, clean 2, green 3, facilities 4, staff 5.
     */
    @OnClick(R.id.rbtn_safe)
    private void rbtn_safe(View v) {
        rbtn_clean.setChecked(false);
        rbtn_green.setChecked(false);
        rbtn_facilities.setChecked(false);
        rbtn_staff.setChecked(false);
        TYPE = 1;
    }

    @OnClick(R.id.rbtn_clean)
    private void rbtn_clean(View v) {
        rbtn_safe.setChecked(false);
        rbtn_green.setChecked(false);
        rbtn_facilities.setChecked(false);
        rbtn_staff.setChecked(false);
        TYPE = 2;
    }

    @OnClick(R.id.rbtn_green)
    private void rbtn_green(View v) {
        rbtn_clean.setChecked(false);
        rbtn_safe.setChecked(false);
        rbtn_facilities.setChecked(false);
        rbtn_staff.setChecked(false);
        TYPE = 3;
    }

    @OnClick(R.id.rbtn_facilities)
    private void rbtn_facilities(View v) {
        rbtn_clean.setChecked(false);
        rbtn_safe.setChecked(false);
        rbtn_green.setChecked(false);
        rbtn_staff.setChecked(false);
        TYPE = 4;
    }

    @OnClick(R.id.rbtn_staff)
    private void rbtn_staff(View v) {
        rbtn_clean.setChecked(false);
        rbtn_safe.setChecked(false);
        rbtn_facilities.setChecked(false);
        rbtn_green.setChecked(false);
        TYPE = 5;
    }

    @OnClick(R.id.save)
    private void save(View v) {
        String msg = et_msg.getText().toString().trim();
        // The text is trimmed first, so a message of only spaces is rejected like an empty one.
        if ("".equals(msg)) {
            ToastPublicUtils.showShort(getContext(), "请填写您的想法");
        } else {
            // The loading dialog is dismissed in the complaint request's callbacks, or when the
            // upload fails.
            loadingDialog.show();
            // Uploads the photos collected by AlbumEditUtils; the complaint request is sent only
            // from the upload's success callback.
            new UpLoadRun(albumEditUtils.getDataList(), new UploadCallBack() {
                @Override
                public void onLoading(long total, long current) {

                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("complainByUser");
                    mapParams.put("type", TYPE);
                    // The text is read again from the field when the upload finishes rather than
                    // taken from msg.
                    mapParams.put("content", et_msg.getText().toString().trim());
                    // The upload result's pathAll value becomes the complaint's picture field.
                    mapParams.put("picurl", data.get("pathAll"));
                    httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("complainByUser"), mapParams, new RequestMapCallBack(ComplainActivity.this.getContext()) {
                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {
                            ToastPublicUtils.showShort(ComplainActivity.this.getContext(), "提交成功");
                            loadingDialog.dismiss();
                            // The screen closes only after the server accepts the complaint.
                            ComplainActivity.this.finish();
                        }

                        @Override
                        public void onHandleFailure(Map<String, Object> data) {
                            ToastPublicUtils.showShort(ComplainActivity.this.getContext(), "提交失败");
                            loadingDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFailure(Map<String, Object> data) {
                    ToastPublicUtils.showShort(ComplainActivity.this.getContext(), "提交失败");
                    loadingDialog.dismiss();
                }
            }, "bbs");
        }
    }

    @OnClick(R.id.back)
    private void back(View v) {
        // Shows the break dialog, built with the current intent, instead of finishing at once.
        Dialog breakDialog = DM.initEditBreak(this, getIntent());
        breakDialog.show();
    }

    private void initAlbumDialog() {
        // The dialog's two buttons start the camera or the album picker through AlbumEditUtils and
        // then close the dialog.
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
        // Camera and album results are passed to AlbumEditUtils so the chosen photos can join the
        // list that save uploads.
        albumEditUtils.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key shows the same dialog as the back button and is consumed; other
        // keys are passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Dialog breakDialog = DM.initEditBreak(this, getIntent());
            breakDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
