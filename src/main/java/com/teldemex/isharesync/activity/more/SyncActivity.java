/*
 * Runs one sync at a time from a single button, through a bound IMobisynapseService, a broadcast
 * receiver and a host picker screen. A click binds and starts the service, or reuses a live
 * connection, and prepareSync registers the receiver and asks the service whether it is ready. If
 * the service is not ready, HostSearchActivity opens for a result; if it is ready, a six-second
 * wait gives the service time to broadcast a HOST message before the picker is used as a fallback.
 * A picker OK or a HOST broadcast leads to startSync, which reads the host from the shared bundle
 * field and runs the remote call on a SyncThread. Progress broadcasts carrying the current token
 * update the screen until 100 or -1 ends the run, while currentSyncEnd and
 * permitAcceptAvailableHost decide which messages count and let only one path start a run.
 */
package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.service.OutlookSyncService;
import com.teldemex.isharesync.service.SyncService;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.mobisynapse.core.IMobisynapseService;

import java.util.Calendar;

public class SyncActivity extends Activity {
	/**
	 * Holds the extras stored last, from either the picker result or a broadcast; startSync reads
	 * "id" and "Address" from it, so it must be set just before startSync runs.
	 */
	private Bundle bundle;
	private BroadcastReceiver mobiSynapseMsgReceiver = null;
	private SyncService outlookSyncService;

	private Button btnStartSync;
	private TextView txtStatusMsg;
	private ProgressBar progressBar;
	private IMobisynapseService mbService = null;
	private String address;
	private int hostId;
	/**
	 * True while no run is active; the receiver ignores every broadcast while it is true, and the
	 * back key asks for confirmation while it is false.
	 */
	private boolean currentSyncEnd=true;
	/**
	 * Result of the last bindService call; it decides whether a click rebinds and whether
	 * onDestroy unbinds.
	 */
	private boolean isConnected;
	/**
	 * One-shot gate taken by forbidAcceptAvailableHost, so that either a HOST broadcast or the
	 * wait task's fallback goes ahead, not both; every path that ends or aborts a run sets it back
	 * to true.
	 */
	private boolean permitAcceptAvailableHost = true;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //keep the screen on while syncing
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.sync);
        
        btnStartSync = (Button)findViewById(R.id.btnStartSync);
        txtStatusMsg = (TextView)findViewById(R.id.txtStatusMsg);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        setListeners();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    public void onStop() {
        
        super.onStop();
        //end Flurry session
        FlurryAgent.onEndSession(this);
    }

    private void setListeners() {

        View.OnClickListener listenerSync = 
        	new View.OnClickListener(){
				public void onClick(View view) {
					FlurryAgent.logEvent("Sync");
					// The run is marked active before binding, so that broadcasts and the wait
					// task act on it.
					currentSyncEnd=false;
					// A first click or a failed bind binds again, and onServiceConnected then
					// calls prepareSync; a live bind whose service was disconnected also rebinds,
					// otherwise prepareSync is called directly because onServiceConnected will not
					// fire again.
					if(!isConnected){
						bindAndStartService();
					}else{
						if(mbService!=null){
							prepareSync();
						}else{
							bindAndStartService();
						}
					}
				}
        	};
		btnStartSync.setOnClickListener(listenerSync);
        
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data); 
      if((data!=null)){
    	  bundle=data.getExtras();
		  if(bundle!=null){
			  // Only request 1005, the host picker, is handled; OK starts the sync with the host
			  // extras just stored in bundle, and cancel ends the run.
			  switch(requestCode){
		      //select host activity return
			      case 1005:
					  if(resultCode==RESULT_OK){
						  startSync();
					  }else if(resultCode==RESULT_CANCELED){
						  endCurrentSync();
					  }
			      break;
			  }
                
		  }
      }
      
    }

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			mbService = IMobisynapseService.Stub
					.asInterface((IBinder) service);
			
			// The first connection goes straight on to prepareSync, so the click path is bind,
			// connect, prepare.
			prepareSync();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mbService=null;
		}
	};

	private void bindAndStartService(){
	    Intent it = new Intent(Constant.MB_SERVICE).setPackage(getPackageName());
	    // startService follows the bind so the service is also started, not only bound.
	    isConnected=bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	    startService(it);
	}
	
	private void startHostActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HostSearchActivity.class);
		intent.putExtra("source", "isharesync");
		startActivityForResult(intent, 1005);
	}
	
	/***
	 * register broadcast receiver to resolve broadcast message
	 * 
	 */
	private void registerSyncReceiver() {
		// One receiver is created per activity; later prepareSync calls reuse the one already
		// registered.
		if (mobiSynapseMsgReceiver != null) {
			return;
		}
		mobiSynapseMsgReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if(currentSyncEnd==false){
					bundle = intent.getExtras();
					if (bundle.containsKey("SYNC_ARG")) {
						String sync_arg = bundle.getString("SYNC_ARG");
						
						Log.d("iShareSync", "received sync info:SYNC_ARG");
						// A HOST message starts the sync only if this caller wins the synchronized
						// claim; a later HOST message, or the wait task, then finds the gate
						// closed.
						if (sync_arg.equals("HOST")) {
							if(permitAcceptAvailableHost){
								if(forbidAcceptAvailableHost()){
									FileUtil.writeLogFile(true,"received sync info:SYNC_ARG",false);
									
									startSync();
								}
							}
						} 
						if (sync_arg.equals("PROGRESS") || sync_arg.equals("PROGRESS_PREPARE_OR_PROCESS_BACK_DATA")){
							displayStatus(bundle,sync_arg);
						}
						// Clearing is safe here because startSync has already copied id and
						// Address into fields.
						bundle.clear();
					}
				}
				
			}
		};
		// From API 33 a runtime receiver must declare its export flag; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			SyncActivity.this.registerReceiver(mobiSynapseMsgReceiver, new IntentFilter(
					"mobisynapse.isharesync.message.delivery"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			SyncActivity.this.registerReceiver(mobiSynapseMsgReceiver, new IntentFilter(
					"mobisynapse.isharesync.message.delivery"));
		}
		Log.d("iShareSync", "register Sync Receiver");
		FileUtil.writeLogFile(true,"register Sync Receiver",false);
	}
	
	//display status and progress
	private void displayStatus(Bundle bundle,String sync_arg) {
		String token=bundle.getString("token");
		int progress;
		// Messages whose token differs from the current OutlookSyncService's, or that arrive
		// before one exists, are dropped.
		if(outlookSyncService!=null&&token.equals(outlookSyncService.getToken())){
			String statusMsg=bundle.getString("statusMsg");
			// In this message type progress is an optional int extra and only 100 ends the run; in
			// the PROGRESS type it is a string that is parsed.
			if(sync_arg.equals("PROGRESS_PREPARE_OR_PROCESS_BACK_DATA")){
				//mark last receive msg time
				outlookSyncService.setLastReceivedMsgTime(Calendar.getInstance());
				//update msg display
				txtStatusMsg.setText(statusMsg);
				if(bundle.containsKey("progress")){
					progress=bundle.getInt("progress");
					Log.d("iShareSync","self Syncing: token: "+token+", progress: "+progress+"%, "+statusMsg);
					FileUtil.writeLogFile(true,"self Syncing: progress: "+progress+"%, "+statusMsg,false);
					if(progress==100){
						this.endCurrentSync();
						this.progressBar.setProgress(progress);
						this.txtStatusMsg.setText(progress+"%,"+statusMsg);
						this.endCurrentSync();
					}
				}
			}else{
				// For example, "45" sets the bar to 45 and the text to "45%,msg", "100" does the
				// same and ends the run, and "-1" shows only the message and ends the run.
				progress=Integer.valueOf(bundle.getString("progress"));
				Log.d("iShareSync","Syncing: token: "+token+", progress: "+progress+"%, "+statusMsg);
				FileUtil.writeLogFile(true,"Syncing: progress: "+progress+"%, "+statusMsg,false);
				//progress and status msg display
				if(progress>=0){
					//mark last receive msg time
					outlookSyncService.setLastReceivedMsgTime(Calendar.getInstance());
					this.progressBar.setProgress(progress);
					this.txtStatusMsg.setText(progress+"%,"+statusMsg);
					if(progress==100){
						this.endCurrentSync();
					}	
				}
				//error occur
				if(progress==-1){
					//update msg display
					this.txtStatusMsg.setText(statusMsg);
					this.endCurrentSync();
				}
			}	
		}
	}
	
    /**
     * prepare sync
     *  
     */
    private void prepareSync(){
    	//prepare receive sync message
		registerSyncReceiver();
		try {
			// False sends the user to the host picker; true waits for the service to report a host
			// by broadcast.
			if(!this.mbService.prepareSync()){
				startHostActivity();
			}else{
				new WaitAsyncTask().execute();
			}
		} catch (RemoteException e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.system_error_0001), Toast.LENGTH_LONG).show();
			Log.e("iShareSync","Prepare Sync:"+(e.getMessage()==null?"":e.getMessage()));
			FileUtil.writeLogFile(true,"Prepare Sync:"+(e.getMessage()==null?"":e.getMessage()),false);
			e.printStackTrace();
		} catch (Exception e){
			Toast.makeText(getApplicationContext(),
					getString(R.string.system_error_0001), Toast.LENGTH_LONG).show();
			Log.e("iShareSync","Prepare Sync:"+(e.getMessage()==null?"":e.getMessage()));
			FileUtil.writeLogFile(true,"Prepare Sync:"+(e.getMessage()==null?"":e.getMessage()),false);
			e.printStackTrace();
		}
		
    }
    
    /**
     * Synchronized test-and-clear: it returns true to just one caller until the flag is reset, and
     * false to every caller after that.
     */
    private synchronized boolean forbidAcceptAvailableHost(){
    	boolean canAccept=false;
    	if(permitAcceptAvailableHost){
    		permitAcceptAvailableHost=false;
    		canAccept=true;
    	}
    	return canAccept;
    }
	private void startSync() {
		//display message
		this.btnStartSync.setEnabled(false);
		hostId=this.bundle.getInt("id");
		address=this.bundle.getString("Address");
		// Id 0 with an address means a wifi host, so wifi must be enabled; otherwise the flags and
		// button are reset and the run is dropped before any service object is made.
		if(hostId==0&&address!=null&&!"".equals(address)){
			WifiManager wm = (WifiManager) getApplicationContext()
	        	.getSystemService(Context.WIFI_SERVICE);
			if(wm.getWifiState()!=WifiManager.WIFI_STATE_ENABLED){
				Toast.makeText(getApplicationContext(),
						getString(R.string.system_error_0002), Toast.LENGTH_LONG).show();
				FileUtil.writeLogFile(true,"SyncThread system error 0002:"+address,false);
				this.permitAcceptAvailableHost=true;
				this.currentSyncEnd=true;
				this.btnStartSync.setEnabled(true);
				return;
			}
		}
		// A new OutlookSyncService is made for each run, keyed by the host id as text;
		// setSyncing(true) returning false means another sync holds it, so the run is undone.
		this.outlookSyncService=new OutlookSyncService(this.getApplicationContext(),String.valueOf(hostId), 1);
		if(this.outlookSyncService.setSyncing(true)==false){
			//display message
			this.txtStatusMsg.setText(getString(R.string.another_sync_in_process));
			this.permitAcceptAvailableHost=true;
			this.currentSyncEnd=true;
			this.btnStartSync.setEnabled(true);
		}else{
			// Adding the negative of the current progress brings the bar back to 0.
			progressBar.incrementProgressBy(-progressBar.getProgress()); //reset
			txtStatusMsg.setText(R.string.start_sync);
			new SyncThread().start();
		}
	}
	
	public class SyncThread extends Thread{
		@Override
    	public void run(){
			// A positive id syncs over the existing connection; otherwise a non-empty address
			// opens a new one.
			if (hostId > 0) {
				Log.d("iShareSync", "will sync with host(by usb):"
						+ hostId);
				FileUtil.writeLogFile(true, "will sync with host(by usb):"
						+ hostId, false);
				try {
					// This runs off the UI thread, so failures do not touch views but are reported
					// through endCurrentSyncByMsg as a broadcast.
					boolean result = mbService.startSyncByExistedConn(outlookSyncService.getToken(), hostId, "forgery", "",
							String.valueOf(6));
					if (!result) {
						Log.e("iShareSync",
								"Sync failed (by usb): startSyncByExistedConn return false");
						FileUtil
								.writeLogFile(
										true,
										"Sync failed (by usb): startSyncByExistedConn return false",
										false);
						endCurrentSyncByMsg(getString(R.string.please_start_mobisynapse_or_mobisynapse_sync_helper));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("iShareSync",
							"Sync failed (by usb):"
									+ (e.getMessage() == null ? ""
											: e.getMessage()));
					FileUtil.writeLogFile(true, "Sync failed (by usb):"
							+ (e.getMessage() == null ? "" : e.getMessage()),false);
					endCurrentSyncByMsg("");
				}

			} else {
				try {
					if(address!=null&&!"".equals(address)){
						Log.d("iShareSync", "will sync with host(by wifi):"
								+ address);
						FileUtil.writeLogFile(true, "will sync with host(by wifi) :"
								+ address, false);
						// The token ties the later progress broadcasts to this run, so
						// displayStatus accepts them.
						boolean result=mbService.startSyncByNewAddress(
								outlookSyncService.getToken()
								,address, "forgery", ""
								,String.valueOf(6));
						if(!result){
							Log.e("iShareSync","Sync failed (by usb): startSyncByExistedConn return false");
							FileUtil.writeLogFile(true,"Sync failed (by usb): startSyncByExistedConn return false",false);
							endCurrentSyncByMsg(getString(R.string.please_start_mobisynapse_or_mobisynapse_sync_helper));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(
							"iShareSync",
							"Sync failed (by wifi):"
									+ (e.getMessage() == null ? "" : e
											.getMessage()));
					FileUtil.writeLogFile(true, "Sync failed (by wifi):"
							+ (e.getMessage() == null ? "" : e.getMessage()),false);
					endCurrentSyncByMsg("");
				}
			}
    	}
	}
	
	private void endCurrentSyncByMsg(String msg){
		// Sends a PROGRESS broadcast with progress "-1" and the current token, so displayStatus
		// takes its error branch on the main thread; a null or blank message shows as "Failed".
		Intent intent = new Intent("mobisynapse.isharesync.message.delivery");
		intent.putExtra("SYNC_ARG", "PROGRESS");
		intent.putExtra("progress", "-1");
		intent.putExtra("statusMsg", msg==null||msg.trim().equals("")?"Failed":msg);
		intent.putExtra("token", outlookSyncService.getToken());
		SyncActivity.this.sendBroadcast(intent);
	}
	/**
	 * end current sync
	 *  
	 */
	private void endCurrentSync(){
		// Reopens both gates and releases the syncing flag claimed in startSync, so the next click
		// can start a new run.
		this.permitAcceptAvailableHost=true;
		if(this.outlookSyncService!=null){
			this.outlookSyncService.setSyncing(false);
		}
		this.currentSyncEnd=true;
		this.btnStartSync.setEnabled(true);
	}
	
    @Override 
    protected void onDestroy() {
    	// Undoes only what was set up, since the receiver and the bind exist only after a click.
    	if (mobiSynapseMsgReceiver != null) {
    		//unRegister Sync Receiver
			unregisterReceiver(mobiSynapseMsgReceiver);
		}
		if(isConnected){
			unbindService(serviceConnection);
		}
		super.onDestroy();
    }
    
    /**
     * Listen for onKeyDown event
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Only the first event of a held back key is handled; during a run the user must
			// confirm before leaving.
			if(event.getRepeatCount() == 0){
				if(!currentSyncEnd){
					showTips();
				}else{
					this.finish();
				}
			}
		}
		return false;
	}
	
	protected void showTips(){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.warning_title))
        .setMessage(getString(R.string.cancel_sync))
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The run is ended before finishing so the syncing flag is released.
            	endCurrentSync();
				finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            }
        })
        .show();
		
	}
	
	/**
	 * Sleeps six seconds off the main thread, then onPostExecute runs on the main thread as the
	 * fallback for a service that gave no host in time.
	 */
	private class WaitAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... param) {
        	try {
        		Thread.sleep(6000L);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        		Log.e("iShareSync",(e.getMessage()==null?"":e.getMessage()));
        		FileUtil.writeLogFile(true,"SyncActivity->WaitAsyncTask"
        				+(e.getMessage()==null?"":e.getMessage()),false);
        	}
        	return null;
        }

        @Override
        protected void onCancelled() {
        	super.onCancelled();
        }

        @Override
        protected void onPostExecute(String param) {
        	// The picker opens only if the run is still active, no sync has claimed the service
        	// and the gate can still be taken; a HOST broadcast that arrived during the wait has
        	// already closed it.
        	if(!currentSyncEnd&&
        			(outlookSyncService==null
        			||!outlookSyncService.isSyncing())){
        		if(permitAcceptAvailableHost){
        			if(forbidAcceptAvailableHost()){
        				startHostActivity();
        			}
        		}
        	}
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
	}
	
}
