package com.teldemex.isharesync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teldemex.desktop.OutlookDesktop;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.more.HostSearchActivity;
import com.teldemex.isharesync.domain.Task;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What the Outlook sync rests on: the session token and its watchdog, the back-data check, the host-search start. */
@RunWith(RobolectricTestRunner.class)
public class OutlookSyncRulesTest extends OutlookSyncTestBase {

	@Test
	public void tokenAndWatchdog() throws Exception {
		String token = OutlookDesktop.call("getTokenByHost", "Desktop");
		assertEquals(20, token.length());
		// one session at a time
		assertEquals("", OutlookDesktop.call("getTokenByHost", "Other desktop"));
		// the desktop's progress messages tell the watchdog that the session is alive
		SyncService session = new OutlookSyncService(app, "", -1);
		Calendar idle = Calendar.getInstance();
		idle.add(Calendar.MINUTE, -3);
		session.setLastReceivedMsgTime(idle);
		OutlookDesktop.call("receiveOutlookSyncProgress", "40:Merging with Outlook:" + token);
		assertTrue(session.getLastReceivedMsgTime().after(idle));

		// the watchdog ends a session that heard nothing for its timeout (two minutes): token and flag cleared
		ReflectionHelpers.setStaticField(SyncService.class, "token", "");
		ReflectionHelpers.setStaticField(SyncService.class, "syncing", false);
		// a desktop that comes back with that session's token is refused
		assertEquals("", OutlookDesktop.call("requestDBPath", token, OutlookDesktop.MODULES));
		assertEquals("-1", OutlookDesktop.call("getProgressValue", token));
		assertEquals("false", OutlookDesktop.call("revDBPath", token, app.getDatabasePath("isharesync_tmp.sqlite").getPath()));
		String next = OutlookDesktop.call("getTokenByHost", "Other desktop");
		assertNotEquals(token, next);
		// the desktop's 100 ends a session it started
		OutlookDesktop.call("receiveOutlookSyncProgress", "100:Sync completed:" + next);
		assertEquals(20, OutlookDesktop.call("getTokenByHost", "Desktop").length());
	}

	/** A database sent back that fails the check is not taken; the phone reports the failure, SyncActivity shows it. */
	@Test
	public void failedBackDataCheckReportedAsFailed() throws Exception {
		Task t = task("Buy milk");
		Activity sync = open(home(), R.id.btn_sync);
		final Socket push = pushChannel();
		final String[] token = new String[1];
		FutureTask<Boolean> desktop = desktop(() -> OutlookDesktop.exchange(token[0] = OutlookDesktop.answerPhone(push, "Desktop"),
				"1,0,0,0,0", "DROP TABLE task"));
		sync.findViewById(R.id.btnStartSync).performClick();
		assertFalse(await(sync, desktop));
		push.close();
		assertEquals("-4", OutlookDesktop.call("getProgressValue", token[0]));
		assertEquals("Process back data failed", shown.get(shown.size() - 1));
		assertEquals("Buy milk", first(Task.TaskCol.CONTENT_URI.toString(), "subject", "task_id = ?", "" + t.getTask_id()));
		assertFalse(app.getDatabasePath("isharesync_tmp.sqlite").exists());
	}

	/**
	 * No desktop answers on the push channel (the phone's one connection there is gone): after six
	 * seconds the host search, whose host the phone starts the sync with on a connection of its own.
	 */
	@Test
	public void hostFromHostSearchSyncedOnNewConnection() throws Exception {
		Activity sync = open(home(), R.id.btn_sync);
		try (final ServerSocket listener = new ServerSocket(11072)) {
			FutureTask<Boolean> desktop = desktop(() -> OutlookDesktop.exchange(OutlookDesktop.acceptPhone(listener),
					"1,0,0,0,0", OutlookDesktop.MERGE));
			sync.findViewById(R.id.btnStartSync).performClick();
			// no host answers within six seconds: the host search
			ShadowActivity.IntentForResult search = null;
			for (int i = 0; i < 400 && (search == null || search.requestCode != 1005); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
				search = shadowOf(sync).getNextStartedActivityForResult();
			}
			assertEquals(HostSearchActivity.class.getName(), search.intent.getComponent().getClassName());
			// the host the user picked there, as HostSearchActivity returns it
			shadowOf(sync).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("id", 0).putExtra("type", 1)
					.putExtra("Name", "Desktop").putExtra("Address", "127.0.0.1"));
			assertTrue(await(sync, desktop));
		}
		assertEquals("100%,Sync completed", shown.get(shown.size() - 1));
		assertEquals("outlook-task-1", first(Task.TaskCol.CONTENT_URI.toString(), "guid", "subject = ?", "Call Anna (from Outlook)"));
	}
}
