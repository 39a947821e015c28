/*
 * Static helpers that start the camera or album screen and then, once the host passes back the
 * result, open a chosen activity with the picked paths. openCamera returns the capture file's URI.
 * The caller must keep it and hand it to onActivityResultJump, because the camera result does not
 * carry it. Both openAlbum forms set the shared CommonDefine.maxNum, which GridImageAdapter and
 * other readers then use as the limit.
 */
package com.lorrito.multiplechoicealbun.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorrito.multiplechoicealbun.AlbumActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 类名 : AlbumUtils
 */
public class AlbumUtils {

    private AlbumUtils() {
    }

    /**
     * 开启摄像机
     *
     * @param activity
     */
    public static Uri openCamera(Activity activity) {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The file is named by a new UUID under CommonDefine.FILE_PATH, so each capture gets its
        // own file.
        File file = new File(CommonDefine.FILE_PATH + CommonDefine.getFileName("", ".JPEG"));
        Uri uri = Uri.fromFile(file);
        // The camera app gets a content URI of the file (a file URI may not leave the app); the
        // returned uri keeps the file's path for the result.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(cameraIntent, CommonDefine.TAKE_PICTURE_FROM_CAMERA);
        return uri;
    }

    /**
     * @param activity
     * @param maxNum   打开相册，选择图片，maxNum：选择图片最大张数
     */
    public static void openAlbum(Activity activity, int maxNum) {
        // Changes the global limit, not a per-call option, and it stays in force until set again.
        CommonDefine.maxNum = maxNum;
        Intent intent = new Intent(activity, AlbumActivity.class);
        activity.startActivityForResult(intent, CommonDefine.TAKE_PICTURE_FROM_GALLERY);
    }

    public static void openAlbum(Activity activity) {
        // Resets the global limit to 9.
        CommonDefine.maxNum = 9;
        Intent intent = new Intent(activity, AlbumActivity.class);
        activity.startActivityForResult(intent, CommonDefine.TAKE_PICTURE_FROM_GALLERY);
    }

    /**
     * resultCode comes before requestCode, the reverse of Activity.onActivityResult. Non-OK
     * results and other request codes start nothing.
     */
    public static void onActivityResultJump(Activity activity, Uri uri, int resultCode, int requestCode, Intent data, Class<?> jumpClazz) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照获取的图片path (单张)
                case CommonDefine.TAKE_PICTURE_FROM_CAMERA:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intentCamera = new Intent(activity, jumpClazz);
                        ArrayList<String> dataList = new ArrayList<String>();
                        // The camera path becomes a one-entry selectedDataList, under the same key
                        // the album result uses.
                        dataList.add(uri.getPath());
                        intentCamera.putExtra("selectedDataList", dataList);
                        activity.startActivity(intentCamera);
                    }
                    break;
                // 所选照片的所有选中图片path ( 多张 )
                case CommonDefine.TAKE_PICTURE_FROM_GALLERY: {
                    Intent intentCamera = new Intent(activity, jumpClazz);
                    // Copies every extra the album returned, so the target receives
                    // selectedDataList unchanged.
                    intentCamera.putExtras(data.getExtras());
                    activity.startActivity(intentCamera);
                    break;
                }
            }
        }
    }

}
