package com.teldemex.isharesync.util;

import android.content.Context;

import com.teldemex.mobisynapse.service.AppService;

public class DeviceUtil {

	/**
	 * The app's versionName, or "" when it cannot be read.
	 */
	public static String getAppCurrentVersion(Context context) {
		return AppService.getAppCurrentVersion(context);
	}
}
