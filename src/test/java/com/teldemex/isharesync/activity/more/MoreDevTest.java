/*
 * Drives the legacy AIDL sync service and the developer screens under Robolectric, reading results
 * from the contacts provider, shadows and the main looper. The service test binds through the
 * shadow application and calls the interface directly. The screen tests open each activity with
 * StartApp.show, press its controls, then check provider rows, titles, started services or posted
 * notifications. The contact test changes static account defaults on ContactAccounts and restores
 * them in a finally block, so later tests see their starting values.
 */
package com.teldemex.isharesync.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;

import com.teldemex.device.DeviceProviders;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.Test1Activity;
import com.teldemex.isharesync.activity.Test3Activity;
import com.teldemex.isharesync.activity.TestActivity;
import com.teldemex.isharesync.aidl.IiShareSyncService;
import com.teldemex.isharesync.aidl.iShareSyncService;
import com.teldemex.isharesync.domain.ContactAccounts;
import com.teldemex.isharesync.test.NotifyingController;
import com.teldemex.isharesync.test.NotifyingService;

/** The legacy bound service and the developer screens, which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class MoreDevTest {

	/**
	 * Dumps every row of a provider query, ordered by _id, one line per row with columns joined by
	 * "|". A null column prints as "null", as StringBuilder.append does for a null String, and the
	 * expected data rows rely on that.
	 */
	static String rows(Uri uri, String... columns) {
		StringBuilder sb = new StringBuilder();
		Cursor cur = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, "_id");
		while (cur.moveToNext()) {
			for (int i = 0; i < cur.getColumnCount(); i++)
				sb.append(i == 0 ? "" : "|").append(cur.getString(i));
			sb.append('\n');
		}
		cur.close();
		return sb.toString();
	}

	/** A client binds the service and every call answers as its code says. */
	@Test
	public void legacyBoundServiceAnswers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app.getPackageName(), iShareSyncService.class.getName());
		// The service must be exported in the manifest before clients outside the app can bind it.
		assertTrue(app.getPackageManager().getServiceInfo(intent.getComponent(), 0).exported);
		// The shadow application does not create services on bind, so the binder from a set-up
		// service is registered to be handed out for this intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				Robolectric.setupService(iShareSyncService.class).onBind(intent));
		final IBinder[] bound = new IBinder[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// onServiceConnected is posted to the main looper, and idling it runs the callback before
		// bound[0] is read.
		ShadowLooper.idleMainLooper();
		// The binder came straight from onBind in the same process, so it is cast to the interface
		// with no proxy.
		IiShareSyncService s = (IiShareSyncService) bound[0];
		String warning = "Please update your Mobisynapse system tool to 3.9 or later.";
		assertEquals(warning, s.setHost("1|127.0.0.1|PC"));
		assertEquals(warning, s.getDBPath("t", "0,0,0,0,0"));
		assertFalse(s.setNewDBPath("t", "/x.sqlite"));
		assertEquals(-1, s.queryProgress("t"));
		assertEquals("6", s.getProtocolVer());
		assertEquals("", s.getHostPwd());
	}

	/** Test1Activity: "push" writes a generated contact to the contacts provider. */
	@Test
	public void test1PushesContact() {
		DeviceProviders.register();
		// The static defaults are saved before the screen runs and restored in finally, even when
		// the click throws.
		String type = ContactAccounts.defaultAccountType, name = ContactAccounts.defaultAccountName;
		try {
			Activity a = StartApp.show(new Intent(RuntimeEnvironment.getApplication(), Test1Activity.class));
			a.findViewById(R.id.push).performClick();
		} finally {
			ContactAccounts.defaultAccountType = type;
			ContactAccounts.defaultAccountName = name;
		}
		// One raw contact with _id 1 carries the generated name, and all the data rows below refer
		// to raw contact 1.
		assertEquals("1|vnd.sec.contact.phone|vnd.sec.contact.phone|San0 Zhang0\n",
				rows(RawContacts.CONTENT_URI, "_id", "account_name", "account_type", "display_name"));
		// Name, phone and email rows come out in their insert order because rows() sorts by _id.
		assertEquals("1|vnd.android.cursor.item/name|null|San0|Zhang0\n"
				+ "1|vnd.android.cursor.item/phone_v2|13366760000|0|null\n"
				+ "1|vnd.android.cursor.item/email_v2|test0@testtest.com|1|null\n",
				rows(Data.CONTENT_URI, "raw_contact_id", "mimetype", "data1", "data2", "data3"));
	}

	/** Test3Activity lists the contacts provider's accounts; TestActivity shows the wheel's pick. */
	@Test
	public void test3AccountsAndWheel() {
		DeviceProviders.register();
		ContentValues account = new ContentValues();
		account.put("account_name", "me@example.com");
		account.put("account_type", "com.google");
		// A row in ContactsContract.Settings is what the screen lists as an account, shown as
		// "name == type".
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, account);
		Activity t3 = StartApp.show(new Intent(RuntimeEnvironment.getApplication(), Test3Activity.class));
		assertTrue(StartApp.screenText(t3).startsWith("me@example.com == com.google\n"));

		Activity wheel = StartApp.show(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
		View w = wheel.findViewById(R.id.country);
		// One wheel row is taken as a third of the view's height, and the drag below moves up by
		// three such rows.
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f, item = w.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share down time t while their event times advance by 50 ms, so the
		// view sees one gesture.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 3 * item, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 3 * item, 0));
		assertEquals("3", wheel.getTitle().toString());
	}

	/** NotifyingController starts and stops NotifyingService, which posts its notification while it runs. */
	@Test
	public void notifyingController() {
		Application app = RuntimeEnvironment.getApplication();
		Activity a = StartApp.show(new Intent(app, NotifyingController.class));
		a.findViewById(R.id.notifyStart).performClick();
		// The click only records the start request, because the shadow application does not run
		// the service.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NotifyingService.class.getName(), start.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Building the service from the recorded intent and calling create is what posts
		// notification 1.
		org.robolectric.android.controller.ServiceController<NotifyingService> service = Robolectric
				.buildService(NotifyingService.class, start).create();
		assertEquals("I am happy", shadowOf(nm).getNotification(1).extras.getCharSequence("android.text").toString());
		a.findViewById(R.id.notifyStop).performClick();
		assertNotNull(shadowOf(app).getNextStoppedService());
		// Destroying the service after the stop request is what removes its notification, leaving
		// none posted.
		service.destroy();
		assertEquals(0, shadowOf(nm).size());
	}
}
