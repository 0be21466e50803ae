package pl.polidea.asl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the Android Screenshot Library's service (pl.polidea.asl.ScreenshotService), whose
 * native screen-grabbing daemon is not here. Bound like the original, it answers with an
 * IScreenshotProvider that is always available and whose screenshot is a plain black image of the
 * display's size, written as a PNG file in the cache folder; the file's absolute path is returned.
 */
public class ScreenshotService extends Service {

	private final IScreenshotProvider.Stub provider = new IScreenshotProvider.Stub() {
		public boolean isAvailable() {
			return true;
		}

		public String takeScreenshot() {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(dm.widthPixels, 1), Math.max(dm.heightPixels, 1),
					Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLACK);
			File file = new File(getCacheDir(), "screenshot.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				return file.getAbsolutePath();
			} catch (Exception e) {
				return null;
			} finally {
				bitmap.recycle();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return provider;
	}
}
