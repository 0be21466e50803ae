/*
 * Static helpers that read installed packages from the PackageManager and turn each PackageInfo
 * into an App record, as a full list, a ten-per-page slice or a non-system subset. Other helpers
 * return a single package's version code, its icon as bytes, or a package count. Installation runs
 * "pm install" through CMDExecute, or opens the system installer; uninstalling and opening a
 * market page also go through Intents. No state is shared between calls: each method asks the
 * PackageManager again, so results reflect the device at the moment of the call.
 */
package com.teldemex.mobisynapse.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.mobisynapse.domain.App;
import com.teldemex.mobisynapse.util.CMDExecute;
import com.teldemex.mobisynapse.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppService {

	/**
	 * Page n covers the package indices from 10n up to, but not including, 10n+10.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * 得到所有应用信息
	 * 
	 * @param page
	 * @param context
	 * @return
	 */
	public static List<App> getApps(int page, Context context) {
		List<App> apps = new ArrayList<App>();
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);

		// Example: page 2 gives start 20 and end 30; with 25 packages end is cut to 25, so indices
		// 20 to 24 are returned.
		int start = PAGE_SIZE * page;
		int end = PAGE_SIZE * (page + 1);
		int size = packages.size();

		if (end > size)
			end = size;

		// With 25 packages, page 3 gives start 30 and end 25, so start drops to 25 and the loop
		// runs zero times, returning an empty list.
		if (start > end)
			start = end;

		for (int i = start; i < end; i++) {

			PackageInfo packageInfo = packages.get(i);
			App app = new App();

			app.setPackageName(packageInfo.packageName);
			app.setVersion(packageInfo.versionName);

			ApplicationInfo appInfo = packageInfo.applicationInfo;
			app.setName(appInfo.loadLabel(packageManager).toString());

			try {
				// loadDescription may return null; toString then throws, the catch logs it, and
				// the description is simply left unset for this App.
				CharSequence chars = appInfo.loadDescription(packageManager);
				app.setDescription(chars.toString());
			} catch (Exception error) {
				LogUtil.log("iShareSync", Log.ERROR,
						"AppService->getApps:", error);
			}

			String path = appInfo.publicSourceDir;

			// An app counts as system when its public APK path is under "/system/" or when it is
			// this app's own package; otherwise setSystem is not called at all.
			if (path.startsWith("/system/")) {
				app.setSystem(true);
			} else if (app.getPackageName().equals(
					"com.teldemex.mobisynapse")) {
				app.setSystem(true);
			}

			app.setSourceDir(appInfo.sourceDir);
			app.setDataDir(appInfo.dataDir);

			File source = new File(app.getSourceDir()); // 获取apk文件大小
			File data = new File(app.getDataDir()); // 获取程序所拥有的空间

			// The size is the sum of File.length for the APK path and for the data path;
			// File.length gives 0 for a path that does not exist.
			app.setSize(source.length() + data.length());

			String file = appInfo.sourceDir;
			// The update time is the APK file's last-modified time; File.lastModified gives 0 when
			// the file is missing, which turns into the epoch date.
			long updateTime = new File(file).lastModified();
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(updateTime);

			app.setUpdateTime(cd.getTime());

			apps.add(app);
		}
		return apps;
	}

	/**
	 * 得到所有应用信息
	 * 
	 * @param context
	 * @return
	 */
	public static List<App> getApps(Context context) {
		// Builds the same record as the paged version for every installed package, with no
		// slicing.
		List<App> apps = new ArrayList<App>();
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);

		for (PackageInfo packageInfo : packages) {

			App app = new App();

			app.setPackageName(packageInfo.packageName);

			app.setVersion(packageInfo.versionName);

			ApplicationInfo appInfo = packageInfo.applicationInfo;

			app.setName(appInfo.loadLabel(packageManager).toString());

			try {
				CharSequence chars = appInfo.loadDescription(packageManager);
				// Unlike the paged version, a null description becomes an empty string here
				// instead of throwing and being logged.
				app.setDescription(chars != null ? chars.toString() : "");
			} catch (Exception error) {
				LogUtil.log("iShareSync", Log.ERROR,
						"AppService->getApps:", error);
			}

			String path = appInfo.publicSourceDir;
			if (path.startsWith("/system/")) {
				app.setSystem(true);
			} else if (app.getPackageName().equals(
					"com.teldemex.mobisynapse")) {
				app.setSystem(true);
			}

			app.setSourceDir(appInfo.sourceDir);
			app.setDataDir(appInfo.dataDir);

			File source = new File(app.getSourceDir()); // 获取apk文件大小
			File data = new File(app.getDataDir()); // 获取程序所拥有的空间

			app.setSize(source.length() + data.length());

			String file = appInfo.sourceDir;
			long updateTime = new File(file).lastModified();
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(updateTime);

			app.setUpdateTime(cd.getTime());

			apps.add(app);
		}
		return apps;
	}

	/**
	 * 得到非系统应用信息
	 * 
	 * @param context
	 * @return
	 */
	public static List<App> getNonSystemAppsInfo(Context context) {
		// Returns lighter records than getNonSystemApps: only package name, version, label and
		// description are set, with no paths, size or update time.
		List<App> apps = new ArrayList<App>();
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);

		for (PackageInfo packageInfo : packages) {

			App app = new App();

			app.setPackageName(packageInfo.packageName);

			app.setVersion(packageInfo.versionName);

			ApplicationInfo appInfo = packageInfo.applicationInfo;

			app.setName(appInfo.loadLabel(packageManager).toString());
			try {
				CharSequence chars = appInfo.loadDescription(packageManager);
				app.setDescription(chars.toString());
			} catch (Exception error) {
				LogUtil.log("iShareSync", Log.ERROR,
						"AppService->getNonSystemAppsInfo:"
								+ error.toString());
			}

			String path = appInfo.publicSourceDir;

			// A package is skipped if its APK is under "/system/", if it is this app itself, or if
			// FLAG_SYSTEM is set; unlike getNonSystemApps, the flag check also drops updated
			// system apps whose APK lives elsewhere.
			if (path.startsWith("/system/")) {
				continue;
			} else if (app.getPackageName()
					.equals("com.teldemex.mobisynapse")) {
				continue;
			} else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				continue;
			}

			apps.add(app);
		}
		return apps;
	}

	/**
	 * 得到应用版本信息
	 * 
	 * @param packageName
	 * @param context
	 * @return
	 */
	public static int getAppVersion(String packageName, Context context) {
		// Returns the versionCode when the package is found, stays 0 if getPackageInfo returns
		// null, and becomes -1 when it throws.
		int version = 0;
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			if (info != null) {
				version = info.versionCode;
			}
		} catch (Exception error) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->getAppVersion:", error);
			version = -1; // 出错时返回-1
		}
		return version;
	}

	/**
	 * 得到应用图标
	 * 
	 * @param packageName
	 * @param context
	 * @return
	 */
	public static byte[] getAppIcon(String packageName, Context context) {
		byte[] icon = null;
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		try {
			// Only icons that are a BitmapDrawable can be converted; any other drawable type
			// throws ClassCastException and the method returns null.
			BitmapDrawable drawable = (BitmapDrawable) packageManager
					.getApplicationIcon(packageName);

			Bitmap bitmap = drawable.getBitmap();
			// The icon bytes are whatever ImageUtil.Bitmap2Bytes produces from the bitmap.
			icon = ImageUtil.Bitmap2Bytes(bitmap);

		} catch (NameNotFoundException error) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->getAppIcon:", error);
			icon = null;
		} catch (ClassCastException error) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->getAppIcon:", error);
			icon = null;
		}
		return icon;
	}

	/**
	 * 得到所有应用数目
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppsCount(Context context) {
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		// This counts every installed application, system apps included, so it can differ from
		// getNonSystemAppsCount.
		List<ApplicationInfo> packages = packageManager
				.getInstalledApplications(0);

		return packages.size();
	}

	/**
	 * 得到非系统应用
	 * 
	 * @param context
	 * @return
	 */
	public static List<App> getNonSystemApps(Context context) {
		List<App> apps = new ArrayList<App>();
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);

		// The label and description are loaded for each package before the filter below, even for
		// packages that end up skipped.
		for (PackageInfo packageInfo : packages) { // 循环列表

			App app = new App();

			app.setPackageName(packageInfo.packageName);

			app.setVersion(packageInfo.versionName);

			ApplicationInfo appInfo = packageInfo.applicationInfo;

			app.setName(appInfo.loadLabel(packageManager).toString());
			try {
				CharSequence chars = appInfo.loadDescription(packageManager);
				app.setDescription(chars.toString());
			} catch (Exception error) {
				LogUtil.log("iShareSync", Log.ERROR,
						"AppService->getNonSystemApps:", error);
			}

			String path = appInfo.publicSourceDir;

			// Only the "/system/" path and this app's own package are excluded; FLAG_SYSTEM is not
			// checked here.
			if (path.startsWith("/system/")) {
				continue;
			} else if (app.getPackageName()
					.equals("com.teldemex.mobisynapse")) {
				continue;
			}

			app.setSourceDir(appInfo.sourceDir);
			app.setDataDir(appInfo.dataDir);

			File source = new File(app.getSourceDir()); // 获取apk文件大小
			File data = new File(app.getDataDir()); // 获取程序所拥有的空间

			app.setSize(source.length() + data.length());

			String file = appInfo.sourceDir;
			long updateTime = new File(file).lastModified();
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(updateTime);

			app.setUpdateTime(cd.getTime());

			apps.add(app);
		}
		return apps;
	}

	/**
	 * 得到非系统应用数目
	 * 
	 * @param context
	 * @return
	 */
	public static int getNonSystemAppsCount(Context context) {
		// Builds the full non-system list, including file reads for size and time, just to take
		// its size.
		List<App> list = getNonSystemApps(context);
		return list.size();
	}

	/**
	 * 安装应用
	 * 
	 * @param filename
	 * @param context
	 * @return
	 */
	public static boolean addApp(String filename, Context context) {
		LogUtil.log("iShareSync", Log.DEBUG,
				"AppAdd ===================>add App:" + filename);
		boolean res = true;
		CMDExecute cmdexe = new CMDExecute();
		String strResult;
		try {
			// The file name is passed straight to the package manager tool as its install
			// argument.
			String[] args = { "/system/bin/pm", "install", filename };
			strResult = cmdexe.run(args, "");
			LogUtil.log("iShareSync", Log.DEBUG,
					"AppAdd ===================>add App:" + strResult);
			// Success is judged from the output text alone: any output containing "Failure" means
			// false, while null output or output without that word counts as success.
			if (strResult != null && strResult.contains("Failure")) {
				res = false;
			}
		} catch (IOException e) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->addApp:", e);
			res = false;
		}

		return res;
	}

	/**
	 * 删除应用
	 * 
	 * @param appId
	 * @param context
	 * @return
	 */
	public static boolean removeApp(String appId, Context context) {
		return true;
	}

	/**
	 * 在Google Market中打开应用页面
	 * 
	 * @param strPackageName
	 * @param context
	 * @return
	 */
	public static boolean gotoGoogleMarket(String strPackageName,
			Context context) {
		boolean res = true;
		try {
			// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
			// Activity.
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setData(Uri.parse("market://details?id=" + strPackageName));
			// If no activity handles the market URI, startActivity throws, the catch logs it and
			// false is returned; true means only that the intent was sent.
			context.startActivity(in);
		} catch (Exception e) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->gotoGoogleMarket:", e);
			res = false;
		}
		return res;
	}

	/**
	 * 获取当前应用版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppCurrentVersion(Context context) {
		String strVersion = "";
		try {// 获取packagemanager的实例
			// Looks up the calling context's own package and returns its versionName, or an empty
			// string if the lookup fails.
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			strVersion = packInfo.versionName;
		} catch (NameNotFoundException e) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->getAppCurrentVersion:", e);
		}

		return strVersion;
	}

	/**
	 * 安装程序
	 * 
	 * @param strPackageName
	 * @param context
	 * @return
	 */
	public static boolean install(String strPackageName, Context context) {
		boolean res = true;
		try {
			File apkfile = new File(strPackageName);
			// The argument is a file path, not a package name; a missing file returns false
			// without starting anything.
			if (!apkfile.exists()) {
				res = false;
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(new File(strPackageName)),
						"application/vnd.android.package-archive");
				// True means only that the system installer screen was launched, not that the
				// install finished.
				context.startActivity(i);
			}
		} catch (Exception e) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->install:", e);
			res = false;
		}

		return res;
	}

	/**
	 * 卸载程序
	 * 
	 * @param strPackageName
	 * @param context
	 * @return
	 */
	public static boolean uninstall(String strPackageName, Context context) {
		boolean res = true;
		try {
			// A "package:" URI with ACTION_DELETE opens the system uninstall screen; true means it
			// was launched, not that the package was removed.
			Uri packageURI = Uri.fromParts("package", strPackageName, null);
			// 创建删除包的意图
			Intent it = new Intent(Intent.ACTION_DELETE, packageURI);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			LogUtil.log("iShareSync", Log.ERROR,
					"AppService->uninstall:", e);
			res = false;
		}
		return res;
	}
}
