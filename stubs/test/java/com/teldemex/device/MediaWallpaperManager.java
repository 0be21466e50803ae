package com.teldemex.device;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import android.app.WallpaperManager;
import android.graphics.Rect;

/**
 * Stand-in for the device's wallpaper service behind android.app.WallpaperManager: a Robolectric
 * shadow used in place of ShadowWallpaperManager, whose 4.18.1 methods name
 * android.app.wallpaper.WallpaperDescription (SDK 36), so that WallpaperManager cannot load on SDK 35.
 * It keeps the image last set through setStream. Use with @Config(shadows = MediaWallpaperManager.class).
 */
@Implements(WallpaperManager.class)
public class MediaWallpaperManager {
	private static byte[] wallpaper;

	@Implementation
	protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
		wallpaper = bitmapData.readAllBytes();
		return 1;
	}

	/** The bytes of the image set last as the wallpaper, null when none was set. */
	public static byte[] getWallpaper() {
		return wallpaper;
	}

	@Resetter
	public static void reset() {
		wallpaper = null;
	}
}
