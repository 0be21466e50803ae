/*
 * Starts MobisynapseService with an explicit intent for every broadcast this receiver gets,
 * whatever the broadcast's action or extras.
 */
package com.teldemex.mobisynapse.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MobisynapseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent t = new Intent(context, com.teldemex.mobisynapse.core.MobisynapseService.class);
		t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(t);
	}
}
