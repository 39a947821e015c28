/*
 * Drives an editable photo grid inside an existing activity. The constructor reads the starting
 * paths from the intent's selectedDataList extra, binds a GridImageAdapter to the activity's
 * gridview_image view and wires tap and long-press handling, so the activity's content view must
 * already be set. The adapter holds the same list as dataList, so the add tile it appends also
 * appears there. The host must forward its onActivityResult here, where results from openCamera,
 * openAlbum and the image viewer update the grid by request code.
 */
package com.lorrito.multiplechoicealbun.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorrito.multiplechoicealbun.AlbumActivity;
import com.lorrito.multiplechoicealbun.ImageDelViewPagerActivity;
import com.lorrito.multiplechoicealbun.adapter.GridImageAdapter;
import com.velnerix.yishequ.R;

import java.io.File;
import java.util.ArrayList;

public class AlbumEditUtils {
    /**
     * Shared with the adapter; it includes the placeholder entry whenever the grid shows the add
     * tile.
     */
    protected ArrayList<String> dataList;
    private GridView gridView;
    private GridImageAdapter gridImageAdapter;
    private Dialog albumDialog;
    /**
     * File URI of the last openCamera capture, read back when its result arrives.
     */
    private Uri uri;
    protected Intent mIntent;
    protected Activity act;

    /**
     * Returns a filtered copy without the placeholder, so callers see only real image paths.
     */
    public ArrayList<String> getDataList() {
        return getIntentArrayList(dataList);
    }

    public AlbumEditUtils(Intent intent, Activity act, Dialog albumDialog) {
        mIntent = intent;
        this.act = act;
        this.albumDialog = albumDialog;
        init();
    }


    public GridImageAdapter getGridImageAdapter() {
        return gridImageAdapter;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored, and each case catches and logs any exception, leaving the
        // grid as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照获取的图片path (单张)
                case CommonDefine.TAKE_PICTURE_FROM_CAMERA:
                    try {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The captured file's path is added only while external storage is
                            // mounted.
                            gridImageAdapter.add(uri.getPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 所选照片的所有选中图片path ( 多张 )
                case CommonDefine.TAKE_PICTURE_FROM_GALLERY:
                    try {
                        // The album returns the whole selection, so it replaces the grid rather
                        // than adding to it.
                        gridImageAdapter.reset(data.getStringArrayListExtra("selectedDataList"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 点击删除图片回传所选删除图片path ( 多张 )
                case CommonDefine.DELETE_IMAGE:
                    try {
                        ArrayList<String> delDataList = data.getStringArrayListExtra("delDataList");
                        gridImageAdapter.del(delDataList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    public void openCamera() {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Each capture gets a fresh UUID-named file under CommonDefine.FILE_PATH.
        File file = new File(CommonDefine.FILE_PATH + CommonDefine.getFileName("", ".JPEG"));
        uri = Uri.fromFile(file);
        // The camera app gets a content URI of the file (a file URI may not leave the app); uri
        // keeps the file's path for the result.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        act.startActivityForResult(cameraIntent, CommonDefine.TAKE_PICTURE_FROM_CAMERA);
    }

    public void openAlbum() {
        Intent intent = new Intent(act, AlbumActivity.class);
        Bundle bundle = new Bundle();
        // The album starts from the current selection minus the placeholder.
        bundle.putStringArrayList("selectedDataList", getIntentArrayList(dataList));
        intent.putExtras(bundle);
        act.startActivityForResult(intent, CommonDefine.TAKE_PICTURE_FROM_GALLERY);
    }

    private void init() {
        Bundle bundleObject = mIntent.getExtras();
        if (bundleObject != null) {
            dataList = bundleObject.getStringArrayList("selectedDataList");
        }

        // Missing extras or a missing list start an empty grid, which the adapter turns into just
        // the add tile.
        if (dataList == null) {
            dataList = new ArrayList<String>();
        }

        gridView = (GridView) act.findViewById(R.id.gridview_image);
        gridImageAdapter = new GridImageAdapter(act, dataList);
        gridView.setAdapter(gridImageAdapter);
        initListener();
    }

    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the trailing add tile shows albumDialog. Any other tap opens the viewer
                // at that position with the placeholder-free list, and its deletions come back as
                // DELETE_IMAGE.
                if (dataList.get(position).contains(CommonDefine.CAMERA_DEFAULT) && position == dataList.size() - 1
                        && dataList.size() - 1 != CommonDefine.maxNum) {
                    albumDialog.show();
                } else {
                    Intent intent = new Intent(act, ImageDelViewPagerActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("selectedDataList", getIntentArrayList(dataList));
                    act.startActivityForResult(intent, CommonDefine.DELETE_IMAGE);
                }
                // Any tap hides the clear buttons again.
                gridImageAdapter.hideDel();
            }
        });

        // 长按非加号项时显示删除按钮
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (!gridImageAdapter.getPath(position).contains(CommonDefine.CAMERA_DEFAULT)) {
                    gridImageAdapter.showDel();
                }
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }

    /**
     * Copies every entry that does not contain the placeholder text and leaves the input list
     * unchanged.
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
        ArrayList<String> tDataList = new ArrayList<String>();
        for (String str : dataList) {
            if (!str.contains(CommonDefine.CAMERA_DEFAULT)) {
                tDataList.add(str);
            }
        }
        return tDataList;
    }

}
