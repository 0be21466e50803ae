package com.teldemex.device;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device's system providers that Robolectric lacks: registers the contacts
 * (com.android.contacts), SMS (sms), call log (call_log), calendar (com.android.calendar) and
 * media (media) stand-ins, each empty, for the current test's application; an authority that
 * already has a provider (one a test set up and filled) keeps it, but for media, where Robolectric has its own. Called by the phone server's start class and the tests.
 * A device also creates the app's own providers when its process starts, where Robolectric waits
 * for their first use; BackupProvider's static refresh needs its instance, so it is created here.
 */
public class DeviceProviders {
	public static void register() {
		register(ContactsProvider.class, "com.android.contacts");
		register(SmsProvider.class, "sms");
		register(CallLogProvider.class, "call_log");
		register(CalendarProvider.class, "com.android.calendar");
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		resolver().getType(Uri.parse("content://com.teldemex.mobisynapse.dao.BackupProvider/sms"));
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static void register(Class<? extends ContentProvider> provider, String authority) {
		ContentProviderClient client = resolver().acquireContentProviderClient(authority);
		if (client == null)
			Robolectric.setupContentProvider(provider, authority);
		else
			client.release();
	}
}
