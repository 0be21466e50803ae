/*
 * Checks the app's start path under Robolectric. It takes the launch intent that the package
 * manager reports for the package, starts that Activity through StartApp.show, reads the visible
 * text, and looks for each home row label.
 */
package com.teldemex.isharesync;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/** The launcher Activity starts as the start command starts it and shows the home rows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsHomeRowsWithCounts() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.teldemex.isharesync");
		Activity home = StartApp.show(launch);
		String text = StartApp.screenText(home);
		// Only presence is checked, so the order of the rows is not asserted.
		for (String row : new String[] { "Inbox", "Today", "Tomorrow", "Scheduled", "Starred", "Projects", "Tags",
				"All Tasks", "Notes", "Calendar" })
			assertTrue(row + " in\n" + text, text.contains(row));
		// screenText puts each text on its own line, so the count shown right after Inbox must be
		// 0 on a fresh store.
		assertTrue(text, text.contains("Inbox\n0\n"));
	}
}
