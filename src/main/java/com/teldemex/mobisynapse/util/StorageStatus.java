/*
 * Reports partition sizes in bytes by building a StatFs for the data directory or the external
 * storage directory and multiplying its block count by its block size. Each call builds a new
 * StatFs, so every result reflects the moment of the call. The external methods first check the
 * mount state and return ERROR when the storage is not mounted.
 */
package com.teldemex.mobisynapse.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes in bytes of the internal data partition and of the external storage. The external sizes
 * are -1 when no external storage is mounted.
 */
public class StorageStatus {
	/**
	 * Returned by the external methods when no storage is mounted, so callers must test for it
	 * before using a result as a size.
	 */
	private static final long ERROR = -1;

	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Available blocks are the ones free to applications, so this can be smaller than the raw
		// free space.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getTotalExternalMemorySize() {
		if (!externalMemoryAvailable()) return ERROR;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableExternalMemorySize() {
		if (!externalMemoryAvailable()) return ERROR;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	private static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
