/*
 * Gets one photo from the camera or album, crops it to a square with the Crop library and reports
 * the outcome through HandleCropListener. The host calls openCamera or openAlbum, keeps the URI
 * that openCamera returns and forwards each activity result to onActivityResultJump. A camera or
 * album result starts the crop, and the crop's own result goes to handleCrop.
 */
package com.lorrito.multiplechoicealbun.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.soundcloud.android.crop.Crop;
import com.lorrito.multiplechoicealbun.AlbumActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 类名 : ImageCropUtils
 */
public class ImageCropUtils {

    /**
     * 开启摄像机
     *
     * @param activity
     */
    public static Uri openCamera(Activity activity) {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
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
        // Sets the shared limit, although only the first selected path is ever cropped.
        CommonDefine.maxNum = maxNum;
        Intent intent = new Intent(activity, AlbumActivity.class);
        activity.startActivityForResult(intent, CommonDefine.TAKE_PICTURE_FROM_GALLERY);
    }

    public static void onActivityResultJump(final Activity activity, Uri uri, int resultCode, int requestCode, Intent data, final HandleCropListener hcl) {
        // Camera and album results need RESULT_OK, while the crop request passes whatever its
        // result code.
        if (resultCode == Activity.RESULT_OK || requestCode == Crop.REQUEST_CROP) {
            switch (requestCode) {
                case CommonDefine.TAKE_PICTURE_FROM_CAMERA:
                    // A null uri, as when the caller did not keep the one openCamera returned,
                    // skips the crop.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && uri != null) {
                        ImageCropUtils.beginCrop(activity, uri);
                    }
                    break;
                case CommonDefine.TAKE_PICTURE_FROM_GALLERY: {
                    ArrayList<String> list = data.getStringArrayListExtra("selectedDataList");
                    // Only the first selected path is cropped; an empty or missing list starts
                    // nothing.
                    if (list != null && list.size() > 0) {
                        String path = data.getStringArrayListExtra("selectedDataList").get(0);
                        uri = Uri.fromFile(new File(path));
                        beginCrop(activity, uri);
                    }
                    break;
                }
                case Crop.REQUEST_CROP:
                    // Reached with any result, so handleCrop also passes a failed crop on.
                    ImageCropUtils.handleCrop(activity, resultCode, data, hcl);
                    break;
            }
        }
    }

    /**
     * Start crop feature
     */
    private static void beginCrop(Activity act, Uri source) {
        // The output always goes to the same cache file named cropped, so each crop replaces the
        // previous one.
        Uri destination = Uri.fromFile(new File(act.getCacheDir(), "cropped"));
        // asSquare fixes a 1:1 crop frame, and the crop screen reports back under
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(act);
    }

    /**
     * Handle crop result
     */
    private static void handleCrop(Activity act, int resultCode, Intent result, HandleCropListener hcl) {
        // Only OK and Crop.RESULT_ERROR reach the listener, so a cancelled crop calls neither
        // method.
        if (resultCode == Activity.RESULT_OK) {
            hcl.onSuccess(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            hcl.onFail(Crop.getError(result).getMessage());
        }
    }

    /**
     * Callback for the crop outcome: the output URI on success or the error message on failure.
     */
    public interface HandleCropListener {
        void onSuccess(Uri uri);

        void onFail(String e);
    }
}
