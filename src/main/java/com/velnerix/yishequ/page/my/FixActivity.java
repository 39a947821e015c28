/*
 * Repair-request form. The user writes a description, picks personal or public scope, optionally
 * marks material as needed, attaches photos and picks an appointment slot. onCreate prepares the
 * photo-picker and loading dialogs, then timeselect fetches the available dates and time ranges;
 * only a usable answer builds the slot picker and wires the slot row. save checks the text and the
 * slot, then uploads the attached photos. Only after the upload succeeds does it post repairByUser
 * with the uploaded paths. The on-screen back view and the hardware back key both open a
 * leave-confirmation dialog built by DM instead of closing the screen.
 */
package com.velnerix.yishequ.page.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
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
import com.dravirex.xflibrary.view.WheelView;
import com.lorrito.multiplechoicealbun.util.AlbumEditUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_fix)
public class FixActivity extends HttpActivity
{
    @ViewInject(R.id.rbtn_public)
    private RadioButton rbtn_public;
    @ViewInject(R.id.rbtn_personal)
    private RadioButton rbtn_personal;
    @ViewInject(R.id.msg)
    private EditText et_msg;
    @ViewInject(R.id.rbtn_material)
    private RadioButton rbtn_material;

    private AlbumEditUtils albumEditUtils;
    /**
     * fixTimeDialog is created only inside the timeselect success path. albumDialog is shared with
     * AlbumEditUtils.
     */
    private Dialog albumDialog, loadingDialog, fixTimeDialog;

    /**
     * Sent as "type": 1 for personal (the default) and 2 for public.
     */
    private int TYPE = 1;

    /**
     * Stays null until timeselect succeeds with both lists non-empty; save treats null as no slot
     * chosen.
     */
    private TextView tv_fix_time;

    private LinearLayout ll_fix_time;
    /**
     * Sent as "state": 1 when material is ticked and 0 otherwise. The toggle is tracked here
     * rather than read back from the button.
     */
    private int ismaterial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        initAlbumDialog();
        // initAlbumDialog runs first because AlbumEditUtils receives albumDialog here. The
        // dialog's click handlers call albumEditUtils only when tapped, after this assignment.
        albumEditUtils = new AlbumEditUtils(getIntent(), this, albumDialog);
        loadingDialog = DM.initLoading(getContext(), "提交中...");
        // Starts with personal checked so the radio state agrees with TYPE's initial value of 1.
        rbtn_personal.setChecked(true);
        timeselect();
    }

    private void timeselect()
    {
        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("getServiceTimeByUser");
        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getServiceTimeByUser"), mapParams,
                new RequestMapCallBack(getContext())
                {
                    @Override
                    public void onHandleSuccess(Map<String, Object> data)
                    {
                        Map<String, Object> info = (Map<String, Object>) data.get("data");
                        List<String> dateList = (List<String>) info.get("date");
                        List<Map<String, Object>> times = (List<Map<String, Object>>) info.get("time");

                        // A missing or empty date or time list ends setup here. The slot row then
                        // gets no click handler, tv_fix_time stays null, and save keeps asking for
                        // a time.
                        if (dateList == null || dateList.size() == 0)
                        {
                            return;
                        }
                        if (times == null || times.size() == 0)
                        {
                            return;
                        }

                        List<String> timeList = new ArrayList<String>();
                        for (Map<String, Object> time : times)
                            timeList.add(time.get("f_starttime") + "-" + time.get("f_endtime"));

                        fixTimeDialog = DM.initDeliveryTime(FixActivity.this, dateList, timeList);

                        ll_fix_time = (LinearLayout) findViewById(R.id.ll_fix_time);
                        // The slot row is made tappable only once the picker dialog exists.
                        ll_fix_time.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                fixTimeDialog.show();
                            }
                        });

                        tv_fix_time = (TextView) findViewById(R.id.tv_fix_time);
                        fixTimeDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                WheelView wheel_date = (WheelView) fixTimeDialog.findViewById(R.id.wheel_date);
                                WheelView wheel_time = (WheelView) fixTimeDialog.findViewById(R.id.wheel_time);
                                // The chosen slot is shown as the date, a space, then the range.
                                // This displayed text is what save later sends as "time".
                                tv_fix_time.setText(wheel_date.getSeletedItem() + " " + wheel_time.getSeletedItem());
                                fixTimeDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data)
                    {

                    }
                });
    }

    @OnClick(R.id.rbtn_personal)
    private void rbtn_personal(View v)
    {
        // The two scope buttons are kept exclusive by hand: each tap clears the other button and
        // sets TYPE.
        rbtn_public.setChecked(false);
        TYPE = 1;
    }

    @OnClick(R.id.rbtn_public)
    private void rbtn_public(View v)
    {
        rbtn_personal.setChecked(false);
        TYPE = 2;
    }

    @OnClick(R.id.rbtn_material)
    private void rbtn_material(View v)
    {
        LogUtils.d("rbtn_material.isChecked():" + rbtn_material.isChecked());
        // The toggle follows ismaterial, not the button's own checked state, and the button is
        // forced to match after each tap.
        if (ismaterial == 0)
        {
            rbtn_material.setChecked(true);
            ismaterial = 1;
        }
        else
        {
            rbtn_material.setChecked(false);
            ismaterial = 0;
        }
        LogUtils.d("rbtn_material.isChecked():" + rbtn_material.isChecked());
    }

    @OnClick(R.id.btn)
    private void save(View v)
    {
        // Validation order is description first, then appointment slot, so only the first missing
        // field is reported.
        String msg = et_msg.getText().toString().trim();
        if ("".equals(msg))
        {
            ToastPublicUtils.showShort(getContext(), "请填写报修的具体内容");
            return;
        }
        // tv_fix_time is only bound once the service times have loaded
        if (tv_fix_time == null || "".equals(tv_fix_time.getText().toString().trim()))
        {
            ToastPublicUtils.showShort(getContext(), "请选择预约时间");
            return;
        }

        // The repairByUser callbacks and a failed upload dismiss this dialog.
        loadingDialog.show();

        // The album selection is uploaded first, with "bbs" passed to UpLoadRun. The repair
        // request is sent only from the success callback, with the returned pathAll as picurl.
        new UpLoadRun(albumEditUtils.getDataList(), new UploadCallBack()
        {
            @Override
            public void onSuccess(Map<String, Object> data)
            {
                Map<String, Object> mapParams = ApiRequestParamFactory.instance
                        .getParams("repairByUser");
                mapParams.put("type", TYPE);
                // Text and slot are read again from the views when the upload finishes, so edits
                // made during the upload are what get sent.
                mapParams.put("content", et_msg.getText().toString().trim());
                mapParams.put("picurl", data.get("pathAll"));
                mapParams.put("time", tv_fix_time.getText().toString().trim());
                mapParams.put("state", ismaterial);
                httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("repairByUser"), mapParams,
                        new RequestMapCallBack(getContext())
                        {
                            @Override
                            public void onHandleSuccess(Map<String, Object> data)
                            {
                                ToastPublicUtils.showShort(getContext(), "提交成功");
                                loadingDialog.dismiss();
                                // The screen closes only after the server accepts the request. On
                                // failure the form stays filled in.
                                finish();
                            }

                            @Override
                            public void onHandleFailure(Map<String, Object> data)
                            {
                                ToastPublicUtils.showShort(getContext(), "提交失败");
                                loadingDialog.dismiss();
                            }
                        });


            }

            @Override
            public void onLoading(long total, long current)
            {

            }

            // A failed upload never reaches repairByUser; the form stays as it was so it can be
            // submitted again.
            @Override
            public void onFailure(Map<String, Object> data)
            {
                ToastPublicUtils.showShort(getContext(), "提交失败");
                loadingDialog.dismiss();
            }

        },"bbs");
    }

    @OnClick(R.id.back)
    private void back(View v)
    {
        // Same confirmation dialog as the hardware back key, built from this activity's intent.
        Dialog breakDialog = DM.initEditBreak(this, getIntent());
        breakDialog.show();
    }

    private void initAlbumDialog()
    {
        // The photograph and photo buttons each start capture through albumEditUtils and close
        // this dialog.
        albumDialog = DM.initAlbum(getContext(), null);
        albumDialog.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                albumEditUtils.openCamera();
                albumDialog.dismiss();
            }
        });

        albumDialog.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                albumEditUtils.openAlbum();
                albumDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes camera or gallery results to AlbumEditUtils so the chosen images join the list
        // that save uploads.
        albumEditUtils.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key, so the activity does not close here; every other
        // key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Dialog breakDialog = DM.initEditBreak(this, getIntent());
            breakDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
