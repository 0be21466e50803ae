package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): only the static calls
 * the app makes, doing nothing. No data leaves the device.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
