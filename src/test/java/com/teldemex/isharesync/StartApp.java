package com.teldemex.isharesync;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The host's part of starting the app (README "Start the app"): Robolectric creates the
 * Application and the launcher Activity, or the Activity named by -Dapp.activity with the
 * extras of -Dapp.extras (name=value,name=int:3,name=long:5,name=bool:true), prints the visible
 * text of the screen and writes a PNG of it to -Dapp.png (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("app.activity", "com.teldemex.isharesync.activity.task.MainActivity");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		String extras = System.getProperty("app.extras", "");
		for (String pair : extras.split(",")) {
			if (pair.indexOf('=') < 0)
				continue;
			String key = pair.substring(0, pair.indexOf('='));
			String value = pair.substring(pair.indexOf('=') + 1);
			if (value.startsWith("int:"))
				intent.putExtra(key, Integer.parseInt(value.substring(4)));
			else if (value.startsWith("long:"))
				intent.putExtra(key, Long.parseLong(value.substring(5)));
			else if (value.startsWith("bool:"))
				intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
			else
				intent.putExtra(key, value);
		}
		Activity activity = show(intent);
		System.out.println("=== " + name + " ===");
		System.out.println(screenText(activity));
		File png = new File(System.getProperty("app.png", "target/screen.png"));
		writePng(activity, png);
		System.out.println("=== PNG: " + png.getAbsolutePath());
	}

	/** Starts an Activity as the system does and lets its main-thread work run. */
	public static Activity show(Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
		controller.setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The text of every shown TextView (and Button) on the screen, one a line, in layout order. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				sb.append(text.toString().trim()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), sb);
		}
	}

	public static void writePng(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
