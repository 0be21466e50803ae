package com.teldemex.isharesync.util;

import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.mOffice;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's log file, which the feedback e-mail attaches. Constant.LOG_FILE names it on a device
 * (<app data dir>/log/moffice_log.txt); the data dir is taken from the app, so the file is found
 * wherever the app runs. Lines are written only while Constant.PRINTLOG is set.
 * (Not com.teldemex.mobisynapse.util.FileUtil, which moves files for the desktop.)
 */
public class FileUtil {

	/**
	 * Writes one line, "<DateUtil.getCurrentTimeStr()> msg".
	 * @param append false starts the log file anew
	 * @param toLogcat also print msg to the platform log
	 */
	public static synchronized void writeLogFile(boolean append, String msg, boolean toLogcat) {
		if (toLogcat)
			Log.i(Constant.LOG_TAG, msg == null ? "" : msg);
		if (!Constant.PRINTLOG)
			return;
		File file = new File(Constant.LOG_FILE);
		if (mOffice.app != null)
			file = new File(mOffice.app.getFilesDir().getParentFile(),
					Constant.LOG_FILE.substring(Constant.LOG_FILE.indexOf("/log/") + 1));
		FileWriter writer = null;
		try {
			file.getParentFile().mkdirs();
			writer = new FileWriter(file, append);
			writer.write(DateUtil.getCurrentTimeStr() + " " + msg + "\n");
		} catch (IOException e) {
			Log.e(Constant.LOG_TAG, "FileUtil->writeLogFile:" + e.getMessage());
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	public static void writeLogFile(boolean append, String msg) {
		writeLogFile(append, msg, false);
	}

	/**
	 * Writes the exception with its stack trace.
	 */
	public static void writeLogFile(boolean append, Throwable e) {
		writeLogFile(append, Log.getStackTraceString(e), false);
	}
}
