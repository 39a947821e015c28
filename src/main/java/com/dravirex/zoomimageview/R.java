package com.dravirex.zoomimageview;

/**
 * 自动生成资源id的辅助类
 */
public final class R {

	public static final class string {

		public static final int app_name = 0x7f080000;
	}

	public static final class style {

		public static final int AppBaseTheme = 0x7f0c01b4;

		public static final int AppTheme = 0x7f0c01b5;
	}
}
