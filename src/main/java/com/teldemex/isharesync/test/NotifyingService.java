package com.teldemex.isharesync.test;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teldemex.isharesync.R;

/**
 * Test service for NotifyingController: posts a status bar notification while it runs and
 * removes it when stopped.
 */
public class NotifyingService extends Service {
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onCreate() {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.stat_happy)
				.setContentTitle(getText(R.string.status_bar_notifications_mood_title))
				.setContentText(getText(R.string.status_bar_notifications_happy_message))
				.setOngoing(true)
				.getNotification();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
