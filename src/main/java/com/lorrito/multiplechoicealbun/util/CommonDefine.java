/*
 * Shared constants and settings for the album code: the placeholder marker, request codes, the
 * photo folder and the selection limit maxNum, which other classes can change.
 */
package com.lorrito.multiplechoicealbun.util;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class CommonDefine
{
	public static final String CAMERA_DEFAULT = "camera_default";
	public static String FILE_PATH;
	// activity返回数据用
	public static final int	TAKE_PICTURE_FROM_CAMERA	= 100;
	public static final int	TAKE_PICTURE_FROM_GALLERY	= 200;
	public static final int	DELETE_IMAGE				= 300;
	public static int maxNum;
	static{
		// Loading the class creates the photo folder if it is missing and sets the limit to 9.
		FILE_PATH = Environment.getExternalStorageDirectory() + "/Photo_ZGN/";
		File file = new File(CommonDefine.FILE_PATH);
		if (!file.exists())
		{
			file.mkdirs();
		}
		maxNum = 9;
	}

	/**
	 * @return 以随机UUID开头的文件名
	 */
	public static String getFileName(String fileName, String type)
	{
		return new StringBuilder(UUID.randomUUID().toString()).append(fileName).append(type).toString();
	}
}
