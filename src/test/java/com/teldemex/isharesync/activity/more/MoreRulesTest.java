package com.teldemex.isharesync.activity.more;

import static com.teldemex.isharesync.activity.more.MoreTest.LONG;
import static com.teldemex.isharesync.activity.more.MoreTest.click;
import static com.teldemex.isharesync.activity.more.MoreTest.downloaded;
import static com.teldemex.isharesync.activity.more.MoreTest.home;
import static com.teldemex.isharesync.activity.more.MoreTest.menu;
import static com.teldemex.isharesync.activity.more.MoreTest.value;
import static com.teldemex.isharesync.activity.more.MoreTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.teldemex.faq.FAQServer;
import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.task.BaseActivity;
import com.teldemex.isharesync.dao.FAQDao;
import com.teldemex.isharesync.dao.ProfileDao;

/** The rules the More jobs rest on: backup and restore, the FAQ import, the scanner's results. */
@RunWith(RobolectricTestRunner.class)
public class MoreRulesTest {

	/** A backup survives a reset and gives the data back; a backup gone from the folder fails to restore. */
	@Test
	public void restoreAfterResetAndMissingBackup() {
		Activity home = home();
		ProfileDao.updateValue(home.getContentResolver(), "last_update_faq", "kept");
		Activity backups = menu(home, BaseActivity.MENU_BACKUPS);
		click(backups, R.id.btnBackup);
		click(menu(home, BaseActivity.MENU_RESET), R.id.reset);
		yes();
		assertEquals("", value(home));

		backups = menu(home, BaseActivity.MENU_BACKUPS);
		ListView list = (ListView) backups.findViewById(R.id.task_category_list);
		File[] files = new File(Constant.BACKUP_PATH).listFiles();
		shadowOf(list).performItemClick(0);
		yes();
		assertEquals("kept", value(home));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "ActionReceiverNoteResfresh".equals(i.getAction())));

		ProfileDao.updateValue(home.getContentResolver(), "last_update_faq", "current");
		for (File f : files)
			f.delete();
		shadowOf(list).performItemClick(0);
		yes();
		assertEquals("Restoring backup " + files[0].getName() + " failed.", ShadowToast.getTextOfLatestToast());
		assertEquals("current", value(home));
	}

	static String titles(Activity faq) {
		return StartApp.screenText(faq).replace("FAQ\n", "").replace("iShareSync\n", "");
	}

	/**
	 * An import replaces the entries only when the whole reply came: a reply cut short, an HTTP
	 * error or no server keep the old entries and the last-update time; a reply that says "up to
	 * date" (under 150 bytes) keeps them too.
	 */
	@Test
	public void faqImportKeepsOldEntriesWhenTheReplyFails() throws Exception {
		final boolean[] cut = { false };
		final CountDownLatch held = new CountDownLatch(1);
		FAQServer server = new FAQServer() {
			public String reply(String last) {
				try {
					held.await(2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				String reply = super.reply(last);
				return cut[0] ? reply.substring(0, reply.lastIndexOf('\u0002')) : reply;
			}
		};
		server.add("Old question?", LONG, "20120301000000");
		System.setProperty("faq.url", server.start(0));
		Intent faq = new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class);
		try {
			Activity first = StartApp.show(faq);
			assertEquals("", titles(first)); // the screen is up while the download still waits
			held.countDown();
			assertEquals("Old question?\n", titles(downloaded(first)));
			server.add("New question?", "New answer.", "20120401000000");
			cut[0] = true;
			assertEquals("Old question?\n", titles(downloaded(StartApp.show(faq))));
			assertEquals("20120301000000", value(RuntimeEnvironment.getApplication()));
			cut[0] = false;
			server.setStatus(500);
			assertEquals("Old question?\n", titles(downloaded(StartApp.show(faq))));

			server.setStatus(200);
			Activity updated = downloaded(StartApp.show(faq));
			assertEquals("Old question?\nNew question?\n", titles(updated));
			assertEquals("20120401000000", value(updated));
			assertEquals("Old question?\nNew question?\n", titles(downloaded(StartApp.show(faq))));
		} finally {
			server.stop();
		}
		try {
			assertEquals(2, FAQDao.queryFAQS(RuntimeEnvironment.getApplication().getContentResolver()).size());
			assertEquals("Old question?\nNew question?\n", titles(downloaded(StartApp.show(faq))));
		} finally {
			System.clearProperty("faq.url");
		}
	}

	/**
	 * Scanning needs Wi-Fi: without it the Wi-Fi settings open instead of the scanner. A code
	 * holding the app's market address opens the Play Store; one naming a PC saves its security
	 * code and sends that PC the hello.
	 */
	@Test
	public void scanBranches() throws Exception {
		Activity conn = menu(home(), BaseActivity.MENU_CONNECTION_SETTING);
		click(conn, R.id.btnScanCode);
		// no app here answers Settings.ACTION_WIFI_SETTINGS, so the older action is sent
		assertEquals("com.android.settings.WIFI_SETTINGS", shadowOf(conn).getNextStartedActivity().getAction());
		assertNull(shadowOf(conn).getNextStartedActivity());

		((ConnectionSettingActivity) conn).onActivityResult(0x0000c0de, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "https://market.android.com/details?id=com.teldemex.isharesync"));
		Intent market = shadowOf(conn).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.teldemex.isharesync", market.getDataString());

		ServerSocket pc = new ServerSocket(12194);
		pc.setSoTimeout(10000);
		try {
			((ConnectionSettingActivity) conn).onActivityResult(0x0000c0de, Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", "PCIP:127.0.0.1|SECURITYCODE:1357"));
			Socket s = pc.accept();
			String hello = new String(s.getInputStream().readAllBytes());
			s.close();
			assertTrue(hello, hello.startsWith("Mobisynapse1357:"));
			assertEquals("1357", conn.getSharedPreferences("user_info", 0).getString("MOBISYNAPSE_WIFI_PWD", ""));
		} finally {
			pc.close();
		}
	}
}
