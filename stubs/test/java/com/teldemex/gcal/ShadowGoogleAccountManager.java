package com.teldemex.gcal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the device's account chooser behind AccountManager.getAuthTokenByFeatures, which
 * Robolectric's ShadowAccountManager leaves to the framework (it needs the system service): the
 * user picks the first account of the type, whose token then comes from the shadow's getAuthToken
 * (accounts and tokens added with ShadowAccountManager.addAccount / AccountManager.setAuthToken).
 * Use with @Config(shadows = ShadowGoogleAccountManager.class).
 */
@Implements(AccountManager.class)
public class ShadowGoogleAccountManager extends ShadowAccountManager {
	@Implementation
	protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
			String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
			AccountManagerCallback<Bundle> callback, Handler handler) {
		return getAuthToken(getAccountsByType(accountType)[0], authTokenType, getAuthTokenOptions, activity,
				callback, handler);
	}
}
