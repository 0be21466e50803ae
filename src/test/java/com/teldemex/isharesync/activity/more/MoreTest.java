package com.teldemex.isharesync.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldemex.faq.FAQServer;
import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.task.BaseActivity;
import com.teldemex.isharesync.dao.ProfileDao;
import com.teldemex.mobisynapse.core.WifiAutoConnectService;

/** The More screens, reached from the task menu as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	static final String LONG = "An answer long enough that, with its question and the time stamp, the reply passes"
			+ " the 150 bytes below which the app takes a reply to mean that its questions are up to date.";

	static Activity home() {
		Application app = RuntimeEnvironment.getApplication();
		return StartApp.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Picks a task-menu item and shows the screen it starts. */
	static Activity menu(Activity from, int item) {
		shadowOf(from).clickMenuItem(item);
		return StartApp.show(shadowOf(from).getNextStartedActivity());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void yes() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String value(Context c) {
		return ProfileDao.getValue(c.getContentResolver(), "last_update_faq");
	}

	/** Back up, change the data, restore the backup, then delete it. */
	@Test
	public void backupRestoreDelete() {
		Activity home = home();
		File dir = new File(Constant.BACKUP_PATH);
		for (File f : dir.exists() ? dir.listFiles() : new File[0])
			f.delete();
		ProfileDao.updateValue(home.getContentResolver(), "last_update_faq", "backed up");
		Activity backups = menu(home, BaseActivity.MENU_BACKUPS);
		click(backups, R.id.btnBackup);
		assertEquals("Backup created.", ShadowToast.getTextOfLatestToast());
		String[] names = dir.list();
		assertEquals(1, names.length);
		assertTrue(StartApp.screenText(backups).startsWith(names[0] + "\n"));

		ProfileDao.updateValue(home.getContentResolver(), "last_update_faq", "changed");
		ListView list = (ListView) backups.findViewById(R.id.task_category_list);
		shadowOf(list).performItemClick(0);
		yes();
		assertEquals("Backup " + names[0] + " restored.", ShadowToast.getTextOfLatestToast());
		assertEquals("backed up", value(home));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		yes();
		assertEquals(0, dir.list().length);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Reset deletes the data and gives back the shipped database. */
	@Test
	public void reset() {
		Activity home = home();
		ProfileDao.updateValue(home.getContentResolver(), "last_update_faq", "20120101000000");
		Activity reset = menu(home, BaseActivity.MENU_RESET);
		click(reset, R.id.reset);
		yes();
		assertEquals("All data has been reset.", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		assertEquals("", value(home));
	}

	/** The FAQ list comes from the FAQ server; a question opens on the app's page assets. */
	@Test
	public void faqListAndQuestion() throws Exception {
		FAQServer server = new FAQServer();
		server.add("How do I sync?", LONG, "20120301000000");
		server.add("Where are backups?", "In <b>isharesync/backup</b>.", "20120302000000");
		System.setProperty("faq.url", server.start(0));
		try {
			Activity faq = downloaded(menu(home(), BaseActivity.MENU_FAQ));
			assertTrue(StartApp.screenText(faq).contains("How do I sync?\nWhere are backups?\n"));
			assertEquals("20120302000000", value(faq));

			shadowOf((ListView) faq.findViewById(R.id.list_faq)).performItemClick(1);
			Activity question = StartApp.show(shadowOf(faq).getNextStartedActivity());
			WebView web = (WebView) question.findViewById(R.id.faq_web_view);
			String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains("<img src=\"question.png\"/>Where are backups?"));
			assertTrue(page, page.contains("<img src=\"answer.png\"/>In <b>isharesync/backup</b>."));
			assertEquals("file:///android_asset/faq.html", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
			InputStream png = question.getAssets().open("answer.png");
			png.close();
		} finally {
			server.stop();
			System.clearProperty("faq.url");
		}
	}

	/** The FAQ screen once its download in the background has ended and the list is reloaded. */
	static Activity downloaded(Activity faq) throws Exception {
		FutureTask<Void> after = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		return faq;
	}

	/** Share-it (nothing in the app starts it) sends the app's text to an e-mail or SMS app. */
	@Test
	public void shareIt() {
		Application app = RuntimeEnvironment.getApplication();
		Activity share = StartApp.show(new Intent(app, ShareItActivity.class));
		click(share, R.id.btnEmail);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(app.getString(R.string.share_it_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("I use iShareSync"));
		click(share, R.id.btnSMS);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals("mmsto:", sms.getDataString());
		assertEquals(app.getString(R.string.share_it_sms_content), sms.getStringExtra("sms_body"));
	}

	static void wifi(String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(info).setNetworkId(1);
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setConnectionInfo(info);
	}

	/**
	 * The screen starts the phone server and shows the Wi-Fi IP; the security code is saved;
	 * "Wi-Fi service" broadcasts the hello until a PC connects (the server's connection broadcast).
	 */
	@Test
	public void connectionSettings() throws Exception {
		wifi("127.0.0.7");
		Activity conn = menu(home(), BaseActivity.MENU_CONNECTION_SETTING);
		Intent server = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Constant.MB_SERVICE, server.getAction());
		assertEquals("127.0.0.7", ((TextView) conn.findViewById(R.id.tvIPAddress)).getText().toString());

		click(conn, R.id.btnWifiPassword);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.number_editor)).setText("2468");
		yes();
		assertEquals("2468", conn.getSharedPreferences("user_info", 0).getString("MOBISYNAPSE_WIFI_PWD", ""));

		DatagramSocket pc = new DatagramSocket(12107);
		pc.setSoTimeout(10000);
		try {
			click(conn, R.id.btnWifiService);
			assertFalse(conn.findViewById(R.id.btnWifiService).isEnabled());
			DatagramPacket p = new DatagramPacket(new byte[200], 200);
			pc.receive(p);
			assertTrue(new String(p.getData(), 0, p.getLength()).startsWith("Mobisynapse2468:"));
		} finally {
			pc.close();
			WifiAutoConnectService.Cancel();
		}
		// what the phone server broadcasts when the PC connects
		conn.sendBroadcast(new Intent(Constant.MOBIYSNAPSE_CONNECTION).putExtra("IP", "127.0.0.9"));
		ShadowLooper.idleMainLooper();
		assertTrue(StartApp.screenText(conn).contains("Connected to 127.0.0.9"));
		assertTrue(conn.findViewById(R.id.btnWifiService).isEnabled());
	}

	/**
	 * The host list that SyncActivity opens (request 1005, extra source) finds the desktop that
	 * answers its UDP broadcast with the security code and returns the chosen host.
	 */
	@Test
	public void hostSearch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user_info", 0).edit().putString("MOBISYNAPSE_WIFI_PWD", "4321").commit();
		final DatagramSocket desktop = new DatagramSocket(9052);
		desktop.setSoTimeout(10000);
		Thread answer = new Thread() {
			public void run() {
				try {
					DatagramPacket p = new DatagramPacket(new byte[100], 100);
					// answers every broadcast until the test closes the socket, as a desktop does
					while (true) {
						desktop.receive(p);
						if ("Mobisynapse".equals(new String(p.getData(), 0, p.getLength())))
							for (String reply : new String[] { "9999|STRANGER", "4321|DESKTOP-1" })
								desktop.send(new DatagramPacket(reply.getBytes(), reply.length(), p.getAddress(), 11774));
					}
				} catch (Exception e) {
				}
			}
		};
		answer.start();
		// as SyncActivity.startHostActivity starts it when no PC is connected (see the report: SyncActivity:141)
		Intent request = new Intent(app, HostSearchActivity.class).putExtra("source", "isharesync");
		ActivityController<HostSearchActivity> c = Robolectric.buildActivity(HostSearchActivity.class, request).setup();
		Activity hosts = c.get();
		try {
			// the receiver may bind after the first broadcast; the next one comes 2 s later
			for (int i = 0; i < 100 && !StartApp.screenText(hosts).contains("DESKTOP-1"); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(StartApp.screenText(hosts).contains("Searching for PCs…\nDESKTOP-1\nWifi: "));
			assertFalse(StartApp.screenText(hosts).contains("STRANGER"));
			shadowOf((ListView) hosts.findViewById(R.id.sync_host_list)).performItemClick(0);
			assertEquals(Activity.RESULT_OK, shadowOf(hosts).getResultCode());
			Intent result = shadowOf(hosts).getResultIntent();
			assertEquals("DESKTOP-1", result.getStringExtra("Name"));
			assertEquals("127.0.0.1", result.getStringExtra("Address"));
			assertEquals("isharesync", result.getStringExtra("source"));
		} finally {
			desktop.close();
			c.pause().stop().destroy();
		}
	}

	/** The host list searches again when the user comes back to it after a pause. */
	@Test
	public void hostSearchAgainAfterPause() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user_info", 0).edit().putString("MOBISYNAPSE_WIFI_PWD", "4321").commit();
		Intent request = new Intent(app, HostSearchActivity.class).putExtra("source", "isharesync");
		ActivityController<HostSearchActivity> c = Robolectric.buildActivity(HostSearchActivity.class, request).setup();
		Activity hosts = c.get();
		Thread.sleep(500);
		c.pause().resume();
		// the desktop starts only now, so only a search running after the resume can find it
		final DatagramSocket desktop = new DatagramSocket(9052);
		new Thread() {
			public void run() {
				try {
					DatagramPacket p = new DatagramPacket(new byte[100], 100);
					while (true) {
						desktop.receive(p);
						desktop.send(new DatagramPacket("4321|DESKTOP-1".getBytes(), 14, p.getAddress(), 11774));
					}
				} catch (Exception e) {
				}
			}
		}.start();
		try {
			for (int i = 0; i < 100 && !StartApp.screenText(hosts).contains("DESKTOP-1"); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(StartApp.screenText(hosts).contains("DESKTOP-1"));
		} finally {
			desktop.close();
			c.pause().stop().destroy();
		}
	}
}
