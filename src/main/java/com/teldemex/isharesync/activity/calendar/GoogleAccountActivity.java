/*
 * Manages the Google accounts stored through GoogleAccountDao and runs a sync for them. onResume
 * reloads the name-to-account map and rebuilds the list from its keys. "Add" asks AccountManager
 * for an auth token, and the callback saves the account and refreshes the list. "Sync" shows the
 * progress dialog, and preparing it starts a SyncThread. That thread builds a GoogleSyncService
 * over the current map, runs the sync only if it can set the shared syncing flag, and dismisses
 * the dialog when done.
 */
package com.teldemex.isharesync.activity.calendar;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.GoogleAccountDao;
import com.teldemex.isharesync.domain.GoogleAccount;
import com.teldemex.isharesync.service.GoogleSyncService;
import com.teldemex.isharesync.service.SyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoogleAccountActivity extends Activity {

	private static final String TAG = "GoogleAccountActivity";

	private static final String AUTH_TOKEN_TYPE = "cl";

	/**
	 * Built once per activity and handed to every sync service it creates.
	 */
	private final HttpTransport transport = AndroidHttp.newCompatibleTransport();

	/**
	 * Keyed by account name; initView lists the keys and addAccount looks accounts up by name.
	 */
	private Map<String, GoogleAccount> googleAccountMap;

	private GoogleAccountManager accountManager;
	private SyncService googleSyncService;

	private ListView list;

	private static final int MENU_ADD = Menu.FIRST;
	private static final int MENU_SYNC = Menu.FIRST + 1;
	private static final int MENU_CANCEL = Menu.FIRST + 2;

	/**
	 * Progress Dialog
	 */
	private final int PROGRESS_DIALOG = 1;
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_account_list);

		list = (ListView) findViewById(R.id.list_gc);
		accountManager = new GoogleAccountManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGoogleAccouts();
		initView();
	}

	/**
	 * One row per account name, in the map's iteration order; when the map is null the list keeps
	 * its previous adapter.
	 */
	private void initView() {
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		if (googleAccountMap != null) {
			for (String accountName : googleAccountMap.keySet()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String temp = accountName;
				map.put("title", temp);
				mylist.add(map);
			}

			SimpleAdapter mSchedule = new SimpleAdapter(this, mylist, R.layout.listview_solo, new String[] { "title" }, new int[] { R.id.Solo_TV_Title });
			list.setAdapter(mSchedule);
		}
	}

	private void loadGoogleAccouts() {
		googleAccountMap = GoogleAccountDao.getAllGoogleAccount(getContentResolver());
	}

	private void chooseAccount() {
		// Passing this activity lets the system show an account picker or login screen. With a
		// null handler the callback runs on the main thread, so addAccount may update views.
		accountManager.manager.getAuthTokenByFeatures("com.google", AUTH_TOKEN_TYPE, null, this, null, null, new AccountManagerCallback<Bundle>() {
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					Bundle bundle = future.getResult();
					addAccount(bundle.getString(AccountManager.KEY_ACCOUNT_NAME), bundle.getString(AccountManager.KEY_AUTHTOKEN));
				} catch (OperationCanceledException e) {
					// user canceled
				} catch (AuthenticatorException e) {
					Log.e(TAG, e.getMessage() == null ? "" : e.getMessage(), e);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage() == null ? "" : e.getMessage(), e);
				}
			}
		}, null);
	}

	/**
	 * The same name with the same token shows a message and saves nothing. The same name with a
	 * new token keeps the stored id, so the saved record carries the existing account's id.
	 */
	private void addAccount(String accountName, String authToken) {
		GoogleAccount gc = new GoogleAccount();
		gc.setAccount_name(accountName);
		gc.setAuth_token(authToken);
		if (googleAccountMap != null && !googleAccountMap.isEmpty()) {
			GoogleAccount tmp = googleAccountMap.get(accountName);
			if (tmp != null && tmp.getAuth_token().equals(authToken)) {
				Toast.makeText(this.getApplicationContext(), String.format(getString(R.string.xx_exist), accountName), Toast.LENGTH_LONG).show();
				return;
			} else if (tmp != null) {
				gc.setGoogle_account_id(tmp.getGoogle_account_id());
			}
		}
		GoogleAccountDao.saveGoogleAccount(getContentResolver(), gc);
		// No screen comes between when the token is granted at once, so the list and the map Sync
		// uses are reloaded here rather than in onResume.
		loadGoogleAccouts();
		initView();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("Syncing");
				progressDialog.setMessage("Syncing...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				break;
		}
		return progressDialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case PROGRESS_DIALOG:
				progressDialog.incrementProgressBy(-progressDialog.getProgress());
				(new SyncThread()).start();
				break;
		}
	}

	/**
	 * Runs off the UI thread, so dialog message changes are posted with runOnUiThread.
	 */
	public class SyncThread extends Thread {
		@Override
		public void run() {

			// This only changes the message, on the UI thread as the dialog's views belong to it.
			// The sync below still runs.
			if (googleAccountMap == null || googleAccountMap.isEmpty()) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.setMessage(getString(R.string.no_google_account_bind));
					}
				});
			}

			// Each run replaces googleSyncService with a new instance over the map as it stands
			// now.
			googleSyncService = new GoogleSyncService(GoogleAccountActivity.this.getApplicationContext(), getContentResolver(), transport, accountManager, googleAccountMap);
			// check sync status
			if (!googleSyncService.setSyncing(true)) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.setMessage("Another sync is running, please try later.");
					}
				});
			} else {
				googleSyncService.sync();

				// The flag is cleared after the sync so later syncs can start.
				googleSyncService.setSyncing(false);
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int idGroup1 = 0;
		int orderItem1 = 0;
		menu.clear();
		menu.add(idGroup1, MENU_ADD, orderItem1, "Add");
		menu.add(idGroup1, MENU_SYNC, orderItem1, "Sync");
		menu.add(idGroup1, MENU_CANCEL, orderItem1, "Return");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ADD:
				chooseAccount();
				break;
			case MENU_SYNC:
				showDialog(PROGRESS_DIALOG);
				break;
			case MENU_CANCEL:
				finish();
				break;
			default:
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
