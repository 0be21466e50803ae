/*
 * Drives the screen that links the phone to a PC. It starts the background service, shows the
 * device's Wi-Fi IP, and offers buttons for developer settings, a stored security code, a Wi-Fi
 * search and a QR scan. A scanned code gives a PC address and code, which are saved to preferences
 * and sent to the PC on a worker thread before the auto-connect service starts. Connection and
 * timeout broadcasts update the status text and re-enable the search button, which a search
 * disables. A full wake lock is held only between onResume and onPause.
 */
package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.mobisynapse.core.WifiAutoConnectService;
import com.teldemex.mobisynapse.service.DeviceService;
import com.teldemex.mobisynapse.util.MobisynapseUtil;

import java.util.List;

public class ConnectionSettingActivity extends Activity {

	private Button btnEnableDebug;
	private Button btnScanBarcode;
	private Button btnSecurityCode;
	private Button btnOpenWifiConnect;

	private ImageView btnRefreshIP;

	private TextView tvConnectedStatus;
	private TextView tvIpAddress;

	private EditText myDialogEditText;
	/**
	 * Stays null until registerConnReceiver creates it; onDestroy unregisters it only when it is
	 * non-null.
	 */
	private BroadcastReceiver connReceiver=null;
	private PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the screen stays on
	 * only while the activity is in front.
	 */
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Only the lengths of these prefixes are used: onActivityResult cuts that many characters off
	 * each scanned field without checking the text.
	 */
	private final String PC_IP="PCIP:";
	private final String PC_SECURITY_CODE = "SECURITYCODE:";
	private final String MOFFICE_URL ="https://market.android.com/details?id=com.teldemex.isharesync";

	/**
	 * Set by onActivityResult on the UI thread and read later by SendThread.
	 */
	private String currentIP=null;
	private String security ="";
	private String sendFailMsg=null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//start service.
		Intent i = new Intent(Constant.MB_SERVICE).setPackage(getPackageName());
		// Setting the package makes the service intent explicit, which newer Android versions
		// require for startService.
		startService(i);

		// setting window
		setContentView(R.layout.connection_setting);
		// Tablets keep free rotation; phones are held in portrait.
		if(!MobisynapseUtil.isTablet(getApplicationContext())){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getView();
		//wake lock
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	}
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		// The IP is read again on every return to the screen, because Wi-Fi may have changed while
		// the activity was away.
		SetIPAddress();
	}
	/**
	 * Falls back to "unknown" when the lookup returns null or throws, so the label is never left
	 * empty.
	 */
	private void SetIPAddress(){
		String ip = "unknown";
		try{
			ip = DeviceService.getWifiIP(this);
			if(ip==null)
				ip= "unknown";
		}catch(Exception e){}
		tvIpAddress.setText(ip);
	}
	@Override
	protected void onDestroy() {
		if(connReceiver!=null)
			unregisterReceiver(connReceiver);
		super.onDestroy();
	}

	private void getView() {

		// get reference
		btnEnableDebug = (Button) findViewById(R.id.btnEnablebugging);
		btnSecurityCode = (Button) findViewById(R.id.btnWifiPassword);
		btnScanBarcode = (Button) findViewById(R.id.btnScanCode);
		tvConnectedStatus = (TextView) findViewById(R.id.tvConnectedStatus);
		btnOpenWifiConnect = (Button) findViewById(R.id.btnWifiService);
		btnRefreshIP = (ImageView) findViewById(R.id.btnRefreshIP);
		tvIpAddress = (TextView) findViewById(R.id.tvIPAddress);

		registerConnReceiver();

		btnOpenWifiConnect
				.setOnClickListener(new ConfigureOnClickListener());
		btnEnableDebug
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("Enable usb debug");
						try {
							// Uses the public Settings action when some activity resolves it,
							// otherwise the settings app's own action string; if that also fails,
							// the exception is swallowed and nothing opens.
							if (queryActivity(ConnectionSettingActivity.this, new Intent(
									Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))) {
								startActivity(new Intent(
										Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
								return;
							}
							else {
								startActivity(new Intent(
										"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
								return;
							}
						} catch (Exception e) {
						}
					}
				});

		btnSecurityCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Security Code");
				setPassword();

			}

		});

		btnRefreshIP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("refresh ip address");
				SetIPAddress();
			}

		});

		// barcode connect
		btnScanBarcode
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("Scan and connect");

						// Starts true, so if isWifiConnected throws, the finally block still
						// starts a scan.
						boolean isSucceed = true;
						try {
							StringBuffer retMsg = new StringBuffer();
							// check the wifi status
							isSucceed = WifiAutoConnectService.isWifiConnected(ConnectionSettingActivity.this,retMsg);
							// When Wi-Fi is not connected, only the alert or the Wi-Fi settings
							// screen is shown; isSucceed is false, so no scan follows.
							if (!isSucceed) {
								if(Constant.WIFI_INPROGRESS_SETUP.equals(retMsg.toString())){
									AlertDialogNoEvent(retMsg.toString());
								}
								else
									startWifiSettingActivity(ConnectionSettingActivity.this);
							} else {
								//start wifi connect service to search pc related to this device when wifi is enable
								WifiAutoConnectService.Start(ConnectionSettingActivity.this);
							}
						} catch (Exception e) {
							// The finally block still runs after this return.
							return;
						} finally {
							// The scan result comes back through onActivityResult.
							if (isSucceed) {
								// scan bar code
								IntentIntegrator integrator = new IntentIntegrator(
										ConnectionSettingActivity.this);
								integrator
										.initiateScan(IntentIntegrator.QR_CODE_TYPES);
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for request codes that do not belong to
		// IntentIntegrator, so other results fall through untouched.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (scanResult != null && scanResult.getContents() != null) {
			String contents = scanResult.getContents();
			// Only an exact match with the store link opens the store page; every other code is
			// treated as PC connection data.
			if (MOFFICE_URL.equals(contents)) {
				Uri uri = Uri.parse("market://details?id=com.teldemex.isharesync");
				try {
			        startActivity(new Intent(Intent.ACTION_VIEW, uri));
			    } catch (ActivityNotFoundException e) {
			        Toast.makeText(this, "Android Market is not installed; cannot install mOffice", Toast.LENGTH_LONG).show();
			    }
			} 
			else {
				try {
					String[] result = contents.split("\\|");
					currentIP = result[0].substring(PC_IP.length());
					
					security ="";
					if(result.length >1)
						security = result[1].substring(PC_SECURITY_CODE.length());
					
					// Stored under the same preference key the security-code dialog reads, so the
					// dialog shows the scanned code next time.
					setSecurityCode(security);
					// Both fields are set before the thread starts, so it sends the values from
					// this scan.
					new SendThread(this).start();
				}
				catch (Exception e) { }
			}
		}

	}

	/**
	 * Returns true when at least one activity can handle the intent; the callers use it to choose
	 * between the public action and the fallback string.
	 */
	private boolean queryActivity(Context context, Intent intent) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		return list != null && list.size() > 0;
	}

	private void startWifiSettingActivity(Context context) {
		try {
			if (queryActivity(context, new Intent(
					Settings.ACTION_WIFI_SETTINGS))) {
				context.startActivity(new Intent(
						Settings.ACTION_WIFI_SETTINGS));
				return;
			}
			else {
				context.startActivity(new Intent(
						"com.android.settings.WIFI_SETTINGS"));
				return;
			}
		} catch (Exception e) {

		}
	}

	// alert dialog of wifi setting
	private void AlertDialogNoEvent(String message) {
		new AlertDialog.Builder(this).setTitle("Wifi").setMessage(message)
				.setPositiveButton("Yes", null).show();
	}

	/**
	 * The dialog is filled from the stored code. OK saves the edited text through setSecurityCode,
	 * and Cancel discards it.
	 */
	private void setPassword() {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView =  factory.inflate(R.layout.security_code_dialog_item, null);

		final AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(this);
		mBuilder1.setTitle("Security Code");
		mBuilder1.setView(textEntryView);
		// The field is reassigned for each dialog, and the OK listener reads whichever dialog
		// opened last.
		myDialogEditText = (EditText) textEntryView.findViewById(R.id.number_editor);

		myDialogEditText.setMaxLines(1);
		SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		myDialogEditText.setText(user.getString("MOBISYNAPSE_WIFI_PWD", ""));

		mBuilder1.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							String password = myDialogEditText.getText().toString();
							setSecurityCode(password);
						} catch (Exception e) {
						}
					}
				});

		mBuilder1.setNegativeButton("Cancel", null);
		mBuilder1.show();
	}
	/**
	 * commit writes to disk before returning; any failure is ignored and the old value stays.
	 */
	private void setSecurityCode(String password){
		try{
			SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor userEditor = user.edit();
			userEditor.putString("MOBISYNAPSE_WIFI_PWD", password);
			userEditor.commit();
		}catch(Exception e){}
	}
	
	private void registerConnReceiver() {
		// The guard keeps a second call from creating and registering another receiver.
		if(connReceiver==null){
			connReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String actionName = intent.getAction();
					if (actionName.equals(Constant.MOBIYSNAPSE_CONNECTION)) {

						try {
							Bundle bundle = intent.getExtras();
														
							// A status update happens only when an IP extra is present; a null
							// bundle throws and is ignored.
							if (bundle.containsKey("IP")) {
								String address = bundle.getString("IP");
								// Loopback in IPv4, short IPv6 and full IPv6 form is reported as a
								// USB link; any other address is shown as received.
								if (address.equals("127.0.0.1") || address.equals("::1") || address.equals("0000:0000:0000:0000:0000:0000:0000:0001") ) {
									tvConnectedStatus.setText("USB Connected");
								}
								else {
									tvConnectedStatus.setText("Connected to " + address);
								}

								//button set enable
								btnOpenWifiConnect.setEnabled(true);
							}
						} catch (Exception e) {}
					}
					else if(actionName.equals(Constant.MOBIYSNAPSE_CONNECTION_TIMEOUT)) {
						// button set enable
						btnOpenWifiConnect.setEnabled(true);
						// A timeout also re-enables the search button, so the user can try again.
						tvConnectedStatus.setText("Time out.");
					}
				}

			};

			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Constant.MOBIYSNAPSE_CONNECTION);
				filter.addAction(Constant.MOBIYSNAPSE_CONNECTION_TIMEOUT);
				// A receiver registered this way runs onReceive on the main thread, so it can
				// update views directly.
				registerReceiver(connReceiver, filter);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Disables the search button while the auto-connect service searches. The connection or
	 * timeout broadcast enables it again, and an exception enables it at once.
	 */
	private class ConfigureOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			StringBuffer retMsg = new StringBuffer();
			try {

				// check the wifi status
				if (!WifiAutoConnectService.isWifiConnected(ConnectionSettingActivity.this,retMsg)) {
					if(Constant.WIFI_INPROGRESS_SETUP.equals(retMsg.toString())){
						AlertDialogNoEvent(retMsg.toString());
					}
					else
						startWifiSettingActivity(ConnectionSettingActivity.this);
				} 
				else {
					//start wifi connect service to search pc related to this device when wifi is enable
					btnOpenWifiConnect.setEnabled(false);
					WifiAutoConnectService.Start(ConnectionSettingActivity.this);
				}
			} catch (Exception e) {
				btnOpenWifiConnect.setEnabled(true);
			}
		}
	}


	/**
	 * Sends the scanned security code to the PC at currentIP on two ports in turn, then starts
	 * auto-connect.
	 */
	private class SendThread extends Thread {
		private ConnectionSettingActivity activity = null;
		public SendThread(ConnectionSettingActivity act) {
			activity = act;
		}

		public void run() {

			try {

				// A null reply from the first port stops the sequence before the second port is
				// tried.
				String result1=WifiAutoConnectService.SendTo(currentIP, 12194, security);
				if(result1==null)
					return;
				String result2=WifiAutoConnectService.SendTo(currentIP, 12198, security);
				if(result1==null || result2==null)
					return;

				// This is reached only when both ports replied; the first reply is kept in
				// sendFailMsg.
				sendFailMsg = result1;
				WifiAutoConnectService.Start(activity);

			} catch (Exception e) {

			}
		}
	}
}
