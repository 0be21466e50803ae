/*
 * Static helpers used across the app. They build sync identifiers, copy a SQLite database file
 * between streams, paths and disk, and map contact data mimetypes to small integer IDs and back.
 * They also launch call, email and SMS activities and probe the device. All the database copies go
 * through one private stream copier that closes both streams, and failures are written to the app
 * log file rather than thrown. The mimetype list and its two lookup maps are static state that is
 * filled on first use and shared by every caller.
 */
package com.teldemex.isharesync.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.teldemex.isharesync.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ShareSyncUtil {

	/**
	 * Package names checked by isGooglePlayStoreInstalled; a device with either one installed
	 * counts as having the store.
	 */
	private static final String GooglePlayStorePackageNameOld = "com.google.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";

	/**
	 * Filled by getContactMimetypeList; its order fixes the numeric IDs the two maps below hand
	 * out, so inserting or reordering entries changes every ID.
	 */
	private static List<String> contactMimetypeList = new ArrayList<String>();
	/**
	 * Caches built from the list above: this one maps a mimetype to its 1-based position, and the
	 * next maps the position back to the mimetype.
	 */
	private static HashMap<String, Integer> mimetypeIDMap = new HashMap<String, Integer>();
	private static HashMap<Integer, String> mimetypeStrMap = new HashMap<Integer, String>();

	/**
	 * Joins the telephony device ID, the current local time to the second and objectId with
	 * underscores, as deviceId_yyyyMMddHHmmss_42. Two calls with the same objectId in the same
	 * second give the same string, and a null device ID becomes the text null.
	 */
	public static String generateGUID(Context context, int objectId) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return new StringBuilder(String.valueOf(tm.getDeviceId()))
				.append("_")
				.append(DateUtil.getStrFromDateTime(Calendar.getInstance(), "yyyyMMddHHmmss"))
				.append("_")
				.append(String.valueOf(objectId)).toString();
	}

	// initialize Database file in the package
	public static void initDB(InputStream source, String path) {
		try {
			File tofile = new File(path);
			if (!tofile.getParentFile().exists()) {
				tofile.getParentFile().mkdirs();
			}
			FileOutputStream outStream = new FileOutputStream(tofile);
			// The copier closes both streams itself, including the caller's source, whether it
			// succeeds or fails.
			writeDBFileInPackage(source, outStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			FileUtil.writeLogFile(true, "ShareSyncUtil->initDB exception:" + e.getMessage(), false);
			// Only the source is closed here, because this exception can only come from opening
			// the output stream, which therefore never opened.
			closeQuietly(source);
		} catch (Exception ex) {
			FileUtil.writeLogFile(true, ex);
		}
	}

	// copy the Database file in the package to the specified path
	public static boolean readDBFileInPackage(String outPath) {
		FileOutputStream outStream = null;
		InputStream inStream = null;
		try {
			File tofile = new File(outPath);
			if (!tofile.getParentFile().exists()) {
				tofile.getParentFile().mkdirs();
			}
			outStream = new FileOutputStream(tofile, false);
			// Fixed path of the app's own SQLite database; it is copied to outPath, replacing any
			// existing file since append is false.
			String file = "/data/data/com.teldemex.isharesync/databases/isharesync.sqlite";
			inStream = new FileInputStream(file);
			int c;
			// Copies in 40960-byte chunks; read returns -1 at end of stream, and only the c bytes
			// actually read are written.
			byte buffer[] = new byte[40960];
			while ((c = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, c);
				buffer = new byte[40960];
			}
			inStream.close();
			outStream.close();
			return true;
		} catch (Exception ex) {
			// On any failure both streams are closed quietly and false is returned; a null
			// exception message is logged as empty text.
			FileUtil.writeLogFile(true, "ShareSyncUtil->readDBFileInPackage exception:" + (ex.getMessage() == null ? "" : ex.getMessage()), false);
			closeQuietly(inStream);
			closeQuietly(outStream);
			return false;
		}
	}

	/**
	 * Copies the file at source over target and returns the copier's result; unlike initDB it
	 * creates no parent directories, so a missing target directory makes this return false.
	 */
	public static boolean writeDBFileInPackage(String source, String target) {
		boolean result = false;
		InputStream inStream = null;
		try {
			File infile = new File(source);
			inStream = new FileInputStream(infile);
			FileOutputStream outStream = new FileOutputStream(target);
			result = writeDBFileInPackage(inStream, outStream);
		} catch (Exception ex) {
			FileUtil.writeLogFile(true, "ShareSyncUtil->writeDBFileInPackage exception:" + (ex.getMessage() == null ? "" : ex.getMessage()), false);
			// Reached only when opening the source or the target fails, so at most the already
			// opened input needs closing.
			closeQuietly(inStream);
		}
		return result;
	}

	// copy the input stream into the output stream and close both
	private static boolean writeDBFileInPackage(InputStream inStream, FileOutputStream outStream) {
		// Stays false unless the whole stream is copied and both closes succeed.
		boolean result = false;
		try {
			int c;
			byte buffer[] = new byte[40960];
			while ((c = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, c);
				buffer = new byte[40960];
			}
			inStream.close();
			outStream.close();
			result = true;
		} catch (Exception ex) {
			FileUtil.writeLogFile(true, "ShareSyncUtil->writeDBFileInPackage1 exception:" + (ex.getMessage() == null ? "" : ex.getMessage()), false);
			closeQuietly(inStream);
			closeQuietly(outStream);
		}
		return result;
	}

	/**
	 * Null is ignored and an IOException on close is swallowed, so cleanup in failure paths never
	 * hides the error already logged.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing more can be done here
			}
		}
	}

	public static List<String> getContactMimetypeList() {
		// The list is filled only while it is empty, so the 13 entries are added on the first call
		// and the same list instance is returned afterwards; a caller that modifies it shifts the
		// shared IDs.
		if (contactMimetypeList.size() == 0) {
			contactMimetypeList.add("vnd.android.cursor.item/email_v2");
			contactMimetypeList.add("vnd.android.cursor.item/im");
			contactMimetypeList.add("vnd.android.cursor.item/postal-address_v2");
			contactMimetypeList.add("vnd.android.cursor.item/photo");
			contactMimetypeList.add("vnd.android.cursor.item/phone_v2");
			contactMimetypeList.add("vnd.android.cursor.item/name");
			contactMimetypeList.add("vnd.android.cursor.item/organization");
			contactMimetypeList.add("vnd.android.cursor.item/nickname");
			contactMimetypeList.add("vnd.android.cursor.item/group_membership");
			contactMimetypeList.add("vnd.android.cursor.item/note");
			contactMimetypeList.add("vnd.android.cursor.item/contact_event");
			contactMimetypeList.add("vnd.android.cursor.item/website");
			contactMimetypeList.add("vnd.android.cursor.item/relation");
		}
		return contactMimetypeList;
	}

	public static Integer getMimetypeId(String mimetype) {
		List<String> mimetypes = getContactMimetypeList();
		// Rebuilds the map whenever its size differs from the list's, which is true on the first
		// call. IDs are 1-based list positions: email_v2 is 1, phone_v2 is 5, relation is 13, and
		// an unknown mimetype gives null.
		if (mimetypeIDMap.size() != mimetypes.size()) {
			mimetypeIDMap.clear();
			int i = 1;
			for (String tmp : mimetypes) {
				mimetypeIDMap.put(tmp, i++);
			}

		}
		return mimetypeIDMap.get(mimetype);
	}

	public static String getMimetypeStr(int mimetypeId) {
		List<String> mimetypes = getContactMimetypeList();
		// Inverse of getMimetypeId, built the same way; 0, negative values or values above 13 give
		// null.
		if (mimetypeStrMap.size() != mimetypes.size()) {
			mimetypeStrMap.clear();
			int i = 1;
			for (String tmp : mimetypes) {
				mimetypeStrMap.put(i++, tmp);
			}
		}
		return mimetypeStrMap.get(mimetypeId);
	}

	public static void call(Context mContext, String phoneNumber) {
		// ACTION_CALL places the call at once instead of opening the dialer, and needs the
		// call-phone permission.
		Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
		mContext.startActivity(phoneIntent);
	}

	public static void email(Context mContext, String to, String cc, String subject, String content) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		email.setType("text/html");
		String[] tmp;
		// Null or blank lists are left out; the others are split on semicolons or commas, so a;b,c
		// gives three entries, with any spaces kept.
		if (cc != null && !"".equals(cc.trim())) {
			tmp = cc.split("\\;|\\,");
			email.putExtra(Intent.EXTRA_CC, tmp);
		}
		if (to != null && !"".equals(to.trim())) {
			tmp = to.split("\\;|\\,");
			email.putExtra(Intent.EXTRA_EMAIL, tmp);
		}
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The body is parsed as HTML so formatted content arrives as styled text; the chooser
		// title comes from a string resource.
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		mContext.startActivity(Intent.createChooser(email, mContext.getString(R.string.select_email_sender)));
	}

	public static void sms(Context mContext, String phoneNumber, String content) {
		// Uses the mmsto scheme with the text in the sms_body extra, so the messaging app opens
		// with the message ready to send.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mmsto:" + phoneNumber));
		intent.putExtra("sms_body", content);
		mContext.startActivity(intent);
	}

	public static boolean isTablet(Context context) {
		// True when the masked screen size class equals 4 or SCREENLAYOUT_SIZE_LARGE; any other
		// size class gives false.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public static boolean isGooglePlayStoreInstalled(Context context) {
		// Scans every installed package, with the flag that also lists uninstalled ones still
		// holding data, and stops at the first matching store package name.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(GooglePlayStorePackageNameOld) || packageInfo.packageName.equals(GooglePlayStorePackageNameNew)) {
				return true;
			}
		}
		return false;
	}
}
