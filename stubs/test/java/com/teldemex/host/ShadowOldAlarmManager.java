package com.teldemex.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * Stand-in for the AlarmManager of the platform the app targets (targetSdkVersion 22): cancelling
 * a null PendingIntent, which PendingIntent.getActivity(..., FLAG_NO_CREATE) gives for a task with
 * no alarm, does nothing there; Robolectric's own shadow throws once any alarm is set.
 */
@Implements(AlarmManager.class)
public class ShadowOldAlarmManager extends ShadowAlarmManager {

	@Implementation
	@Override
	protected void cancel(PendingIntent operation) {
		if (operation != null)
			super.cancel(operation);
	}
}
