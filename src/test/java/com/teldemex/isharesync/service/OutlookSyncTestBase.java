package com.teldemex.isharesync.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.teldemex.desktop.Desktop;
import com.teldemex.device.CalendarProvider;
import com.teldemex.device.DeviceProviders;
import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.mobisynapse.StartServer;
import com.teldemex.mobisynapse.core.MobisynapseService;
import com.teldemex.mobisynapse.core.SMSAccepted;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the Outlook sync tests share: the device stand-ins (calendar, contacts), the running phone
 * server that SyncActivity binds, the desktop stand-in on its own thread.
 */
public abstract class OutlookSyncTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final ContentResolver cr = app.getContentResolver();
	protected ServiceController<MobisynapseService> server;
	/** The status lines SyncActivity showed, in order. */
	protected final List<String> shown = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// the calendar provider is there before the app's database is made (its default calendar)
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		DeviceProviders.register();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// a new process: no sync session left by an earlier test
		ReflectionHelpers.setStaticField(com.teldemex.mobisynapse.service.iShareSyncService.class, "outlookSyncService", null);
		ReflectionHelpers.setStaticField(SyncService.class, "syncing", false);
		server = StartServer.start();
		// the system's part of SyncActivity's bindService: the running server's binder
		Intent bind = new Intent(Constant.MB_SERVICE).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MobisynapseService.class), server.get().onBind(bind));
	}

	@After
	public void tearDown() {
		server.destroy();
	}

	protected Activity home() {
		return StartApp.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Taps a view of from and shows the Activity it starts. */
	protected static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return StartApp.show(shadowOf(from).getNextStartedActivity());
	}

	protected Task task(String subject) {
		Task t = new Task();
		t.setType(2);
		t.setSubject(subject);
		TaskDao.saveTask(app, cr, t, false, false, false, false);
		return t;
	}

	/** The desktop's push channel, once the phone keeps it as its one connection there and can write to it. */
	protected static Socket pushChannel() throws Exception {
		Socket push = Desktop.pushChannel();
		for (int i = 0; i < 100; i++) {
			List<SMSAccepted> accepted = ReflectionHelpers.getStaticField(MobisynapseService.class, "acceptedSMS");
			// the connection's writer is made on a thread of its own, after the phone keeps it
			if (accepted != null && accepted.size() == 1 && accepted.get(0).getSocketAddress().endsWith(":" + push.getLocalPort())
					&& ReflectionHelpers.getField(accepted.get(0), "out") != null)
				break;
			Thread.sleep(20);
		}
		return push;
	}

	/** The desktop's side, started on its own thread. */
	protected static FutureTask<Boolean> desktop(Callable<Boolean> side) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(side);
		new Thread(task).start();
		return task;
	}

	/** Runs the app's main thread until the desktop is done and SyncActivity is ready again; the desktop's result. */
	protected boolean await(Activity sync, FutureTask<Boolean> desktop) throws Exception {
		((TextView) sync.findViewById(R.id.txtStatusMsg)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		for (int i = 0; i < 1200 && !(desktop.isDone() && sync.findViewById(R.id.btnStartSync).isEnabled()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return desktop.get();
	}

	protected Cursor query(String uri, String selection, String... args) {
		return cr.query(Uri.parse(uri), null, selection, args, null);
	}

	protected String first(String uri, String column, String selection, String... args) {
		Cursor c = query(uri, selection, args);
		String value = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
		c.close();
		return value;
	}
}
