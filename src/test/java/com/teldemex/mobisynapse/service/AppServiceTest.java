/*
 * Installs fifteen package records through the Robolectric package manager shadow before each
 * test, then calls AppService through the running phone server with the helpers inherited from
 * SdCardServerTest. The checks cover paged and full listings, counts, versions, icons, and the
 * intents and shell command used to install, add, uninstall and open apps in the market. System
 * status depends on both the source path and FLAG_SYSTEM, and the package records are set up so
 * the two disagree for one app.
 */
package com.teldemex.mobisynapse.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.teldemex.device.DeviceShell;

/** The desktop's application calls (AppService) through the running phone server. */
public class AppServiceTest extends SdCardServerTest {
	/**
	 * A is the method prefix for AppService calls; TRUE is the reply body of a successful boolean
	 * call.
	 */
	static final String A = "AppService@", TRUE = "<Boolean>true</Boolean>";

	/** The device's packages beside this app: 3 system apps, 11 installed ones, and the desktop's own Mobisynapse. */
	@Before
	public void installPackages() {
		// Packages 0 to 2 live under /system/app and carry FLAG_SYSTEM; package 13 carries
		// FLAG_SYSTEM but lives under /data/app; package 14 gets the name that the lists also
		// count as system.
		for (int i = 0; i < 15; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = i == 14 ? "com.teldemex.mobisynapse" : "com.example.app" + i;
			info.versionName = "1." + i;
			info.versionCode = 10 + i;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = "App " + i;
			info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = (i < 3 ? "/system/app/" : "/data/app/") + info.packageName + ".apk";
			info.applicationInfo.dataDir = "/data/data/" + info.packageName;
			// Package 13 is listed with system=false because its path is not under /system/, yet
			// the info list, which filters on the flag, leaves it out.
			info.applicationInfo.flags = i < 3 || i == 13 ? ApplicationInfo.FLAG_SYSTEM : 0;
			shadowOf(ctx.getPackageManager()).installPackage(info);
		}
	}

	@Test
	public void appsAreListedCountedInstalledAndRemoved() throws Exception {
		// Page 1 holds entries 10 to 15 of the list; app13's entry must be fully written there,
		// with size 0 and an update time.
		String page = text(A + "getApps", "<Int32>1</Int32>");
		assertTrue(page, page.contains("<App>\npackageName=com.example.app13;\nname=App 13;\nversion=1.13;\ndescription=;\nsystem=false;\nsourceDir=/data/app/com.example.app13.apk;"
				+ "\ndataDir=/data/data/com.example.app13;\nsize=0;\nupdateTime="));
		// 16 = the 15 records installed above + this app's own package.
		assertEquals("<Integer>16</Integer>", text(A + "getAppsCount", ""));
		// 12 = 16 − the 3 /system/ apps − package 14, which counts as system.
		assertEquals("<Integer>12</Integer>", text(A + "getNonSystemAppsCount", ""));

		// getAppVersion returns versionCode: 10 + 4 = 14.
		assertEquals("<Integer>14</Integer>", text(A + "getAppVersion", "<String>com.example.app4</String>"));
		assertEquals(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName, text(A + "getAppCurrentVersion", ""));
		// A 48×32 bitmap, so the reply's height can be told apart from its width.
		shadowOf(ctx.getPackageManager()).setApplicationIcon("com.example.app4",
				new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888)));
		byte[] icon = call(A + "getAppIcon", "<String>com.example.app4</String>");
		// The icon reply is raw PNG bytes, starting with the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, java.util.Arrays.copyOf(icon, 4));
		assertEquals(32, BitmapFactory.decodeByteArray(icon, 0, icon.length).getHeight());

		// put stores the bytes on the SD card and returns the path on the phone.
		String apk = put("/download/new.apk", new byte[] { 'P', 'K' });
		assertEquals(TRUE, text(A + "install", "<String>" + apk + "</String>"));
		Intent installer = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(apk)), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// install starts the package installer by a VIEW intent with the apk MIME type and exactly
		// the NEW_TASK flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, installer.getFlags());

		assertEquals(TRUE, text(A + "addApp", "<String>" + apk + "</String>"));
		// addApp installs by shell, not by intent: the recorded commands are exactly one pm
		// install of the apk.
		assertEquals("[/system/bin/pm install " + apk + "]", DeviceShell.getCommands().toString());

		assertEquals(TRUE, text(A + "uninstall", "<String>com.example.app4</String>"));
		Intent uninstall = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.example.app4"), uninstall.getData());
		assertEquals(TRUE, text(A + "gotoGoogleMarket", "<String>com.example.app4</String>"));
		Intent market = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.app4"), market.getData());
		// Only the NEW_TASK bit is checked here, so other flags may be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** 10 a page; /system/ apps and Mobisynapse itself count as system, the info list also leaves out FLAG_SYSTEM ones. */
	@Test
	public void appsArePagedByTenAndSystemAppsMarked() throws Exception {
		// 16 apps at 10 a page give 10, then 6, then 0 for a page past the end.
		int[] pages = new int[3];
		for (int page = 0; page < 3; page++)
			pages[page] = count(text(A + "getApps", "<Int32>" + page + "</Int32>"), "<App>");
		assertArrayEquals(new int[] { 10, 6, 0 }, pages);
		// With no parameter every app is listed; 4 are marked system: the 3 under /system/ and
		// package 14.
		String all = text(A + "getApps", "");
		assertEquals(all, 4, count(all, "system=true;"));
		assertTrue(all, all.contains("packageName=com.teldemex.mobisynapse;\nname=App 14;\nversion=1.14;\ndescription=;\nsystem=true;"));
		// Both non-system lists joined: neither may hold a /system/ app or package 14, and app13
		// appears in only one of them.
		String nonSystem = text(A + "getNonSystemApps", "") + text(A + "getNonSystemAppsInfo", "");
		assertTrue(nonSystem, !nonSystem.contains("/system/") && !nonSystem.contains("com.teldemex.mobisynapse;"));
		assertTrue(nonSystem, count(nonSystem, "packageName=com.example.app13;") == 1);
	}

	/** A missing package has version -1 and no icon; a missing apk starts no installer. */
	@Test
	public void missingPackageOrApk() throws Exception {
		// A missing package gives version −1, an empty icon reply and false from install, and
		// starts no activity.
		assertEquals("<Integer>-1</Integer>", text(A + "getAppVersion", "<String>com.example.none</String>"));
		assertEquals(0, call(A + "getAppIcon", "<String>com.example.none</String>").length);
		assertEquals("<Boolean>false</Boolean>", text(A + "install", "<String>" + sd + "/none.apk</String>"));
		assertNull(shadowOf(ctx).getNextStartedActivity());
	}
}
