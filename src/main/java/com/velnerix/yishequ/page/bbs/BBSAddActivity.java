/*
 * Lets the user write a post with text and at least one picture and publish it. onCreate reads the
 * "op" extra and builds the loading dialog and the camera/album chooser before AlbumEditUtils,
 * which is given that chooser. It then fills the horizontal type list from the cached
 * "BBSTYPE_LIST" data, and in "bywy" mode hides that list and retitles the bar. Saving first
 * uploads the pictures with UpLoadRun, and only in the upload's success handler posts
 * "releaseIsay" with the uploaded path; a successful post broadcasts BBS_ADD_SUCCESS and closes
 * the screen. Back, by the button or the key, shows a leave-edit dialog instead of finishing
 * directly.
 */
package com.velnerix.yishequ.page.bbs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.upyun.block.api.yun.UpLoadRun;
import com.upyun.block.api.yun.UploadCallBack;
import com.dravirex.xflibrary.adapter.XfSingleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.tool.ToastPublicUtils;
import com.dravirex.xflibrary.view.HorizontalListView;
import com.lorrito.multiplechoicealbun.util.AlbumEditUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.service.LoadData;
import com.velnerix.yishequ.utils.XfSpinner;

import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_bbs_add)
public class BBSAddActivity extends HttpActivity {

    @ViewInject(R.id.msg)
    private EditText et_msg;
    private HorizontalListView hlvType;

    private AlbumEditUtils albumEditUtils;
    private Dialog loadingDialog;
    private Dialog albumDialog;

    private TextView tv_bbs_type;
    private XfSingleAdapter saType;
    private XfSpinner xfBBSSpinner;
    /**
     * Posting mode taken from the "op" extra. getStringExtra can replace the "" default with null,
     * and the "bywy".equals(op) checks treat that like any other non-"bywy" value.
     */
    private String op = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure reading the extra is ignored, so op keeps its previous value.
        try {
            op = getIntent().getStringExtra("op");
        } catch (Exception e) {

        }

        loadingDialog = DM.initLoading(getContext(), "提交中...");
        // The chooser must exist before AlbumEditUtils is built, because it is passed in. Its
        // click listeners use albumEditUtils only when tapped, and it is assigned by then.
        initAlbumDialog();
        albumEditUtils = new AlbumEditUtils(getIntent(), this, albumDialog);
        initBBSTypeHListView();
        // This runs after initBBSTypeHListView because it hides hlvType, which must already be
        // found.
        op();
    }

    private void op() {
        if ("bywy".equals(op)) {
            hlvType.setVisibility(View.GONE);

            BarTool.create(getContext()).getTitle().setText("表扬物业");
        }
    }

    @OnClick(R.id.btn_save)
    private void save(View v) {
        // Validation checks the text first and then the pictures, so an empty message is reported
        // even when no picture was added.
        String msg = et_msg.getText().toString().trim();
        if ("".equals(msg)) {
            ToastPublicUtils.showShort(getContext(), "请填写您的想法");
        } else if (albumEditUtils.getDataList() == null || albumEditUtils.getDataList().size() == 0) {
            ToastPublicUtils.showShort(getContext(), "请添加图片");

        } else {
            // The loading dialog is dismissed in the upload's failure handler and in the post
            // request's success and failure handlers below.
            loadingDialog.show();
            new UpLoadRun(albumEditUtils.getDataList(), new UploadCallBack() {
                @Override
                public void onLoading(long total, long current) {
                }

                @Override
                public void onFailure(Map<String, Object> data) {
                    ToastPublicUtils.showShort(getContext(), "提交失败");
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    // Runs only after every picture upload has succeeded; "picurl" is taken from
                    // the upload result's "pathAll" entry.
                    Map<String, Object> mapParams = ApiRequestParamFactory.instance
                            .getParams("releaseIsay");

                    if ("bywy".equals(op)) {
                        // In "bywy" mode the type list is hidden, so the fixed type "-1" is sent
                        // instead of a selected id.
                        mapParams.put("type", "-1");
                    } else {
                        mapParams.put("type", saType.getSelected("id") + "");
                    }
                    mapParams.put("content", et_msg.getText().toString().trim());
                    mapParams.put("picurl", data.get("pathAll"));

                    httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("releaseIsay"),
                            mapParams, new RequestMapCallBack(getContext()) {
                                @Override
                                public void onHandleSuccess(Map<String, Object> data) {
                                    ToastPublicUtils.showShort(getContext(), "提交成功");

                                    // Listeners for this action receive the selected type id in
                                    // the "type" extra.
                                    Intent intent = new Intent(
                                            "com.velnerix.yishequ.BBS_ADD_SUCCESS");
                                    intent.putExtra("type", saType.getSelected("id") + "");
                                    sendBroadcast(intent);

                                    loadingDialog.dismiss();

                                    finish();
                                }

                                @Override
                                public void onHandleFailure(Map<String, Object> data) {
                                    ToastPublicUtils.showShort(getContext(), "提交失败");
                                    loadingDialog.dismiss();
                                }
                            });
                }
            }, "bbs");
        }
    }

    @OnClick(R.id.back)
    private void back(View v) {
        // The dialog is built from this activity's intent and decides whether the screen is left.
        Dialog dialog = DM.initEditBreak(this,getIntent());
        dialog.show();
    }

    private void initBBSTypeHListView() {
        hlvType = (HorizontalListView) findViewById(R.id.horizontalListView);
        // The 6 dp gap is converted to pixels for this screen's density.
        hlvType.setDividerWidth(AppAdaTool.dip2px(getContext(), 6));

        // Type entries come from the "data" list cached under "BBSTYPE_LIST", and each entry's
        // "f_isaytypename" is shown in R.id.name.
        List<Map<String, Object>> list = (List<Map<String, Object>>) LoadData.get("BBSTYPE_LIST").get("data");
        saType = new XfSingleAdapter(getContext(), list, R.layout.item_bbs_type,
                new String[]{"f_isaytypename"}, new Integer[]{R.id.name});
        saType.setSelectedViewIds(new int[]{R.id.name});
        hlvType.setAdapter(saType);
        hlvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped type as selected; save reads its "id" through getSelected.
                saType.selected(position);
            }
        });
    }

    @SuppressWarnings("unused")
    private void initBBSTypeSpinner() {
        tv_bbs_type = (TextView) findView(R.id.tv_bbs_type);
        List<Map<String, Object>> list = (List<Map<String, Object>>) LoadData.get("BBSTYPE_LIST").get("data");
        xfBBSSpinner = new XfSpinner(getContext(), R.layout.pop_list2,
                R.layout.item_spinner_daf2, list, "f_isaytypename", tv_bbs_type, getResources()
                .getDrawable(R.drawable.ic_global_arrow_lan_fold_normal), getResources()
                .getDrawable(R.drawable.ic_global_arrow_lan_unfold_normal));
        xfBBSSpinner.setWidth(100);
        xfBBSSpinner.setGravity(Gravity.RIGHT);
        xfBBSSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        xfBBSSpinner.setSelection(0);
    }

    private void initAlbumDialog() {
        // Each chooser button starts the camera or the album and then closes the chooser.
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
        // Passes camera and album results to albumEditUtils first, so the captured or picked
        // images join getDataList.
        albumEditUtils.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Dialog dialog = DM.initEditBreak(this,getIntent());
            dialog.show();
            // Returning true consumes the back key, so the activity finishes only through the
            // leave-edit dialog.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
