package com.dravirex.xflibrary.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 应用/设备信息
 */
public class AppInfoTool {
	/**
	 * Used when the device gives neither an IMEI nor an ANDROID_ID.
	 */
	private static final String DEFAULT_DEVICE_ID = "000000000000000";

	/**
	 * 设备号: the IMEI; where it cannot be read (no phone, no READ_PHONE_STATE, Android 10+) the
	 * ANDROID_ID, else a fixed id. Never null.
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneIMEI(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// SecurityException without the permission, or no telephony service
		}
		if (id == null || "".equals(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null || "".equals(id) ? DEFAULT_DEVICE_ID : id;
	}

	/**
	 * 本机IP: the first IPv4 address that is not the loopback, or "" when there is none.
	 */
	public static String getIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			// no network interfaces readable
		}
		return "";
	}

	/**
	 * 版本号 from the manifest (1 if it cannot be read).
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
