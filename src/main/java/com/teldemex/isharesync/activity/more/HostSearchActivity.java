/*
 * Lets the user pick a sync host, either found on the network or typed in by address. A sender
 * task broadcasts a UDP discovery datagram to port 9052 while a receiver task listens on port
 * 11774 for replies. Replies whose code matches the stored Wi-Fi password are added to the shared
 * hosts list, and the UI thread then redraws the list. Both tasks start in onResume and are
 * cancelled in onPause. Tapping a row writes that host into the launching intent's extras and
 * finishes with RESULT_OK, while Back finishes with RESULT_CANCELED.
 */
package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.Host;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class HostSearchActivity extends Activity{
	private static final int MENU_ADD=1;
	/**
	 * Receive timeout for the listening socket; each expiry throws inside revData and counts as
	 * one failure, so about 31 silent timeouts (roughly five minutes) end listening.
	 */
	private static final int TIMEOUT_MS = 10000; 
	
	private HostAsyncTask hostAsync;
	private UDPRevAsyncTask udpAsync;
	private ListView list;
	/**
	 * Destination port of the discovery broadcast.
	 */
	private final int broadcastPort = 9052;
	/**
	 * Local port the receiver task binds to for host replies.
	 */
	private final int UDPPORT = 11774;
	
	private EditText myDialogEditText;
	
	/**
	 * Shared by the UI thread and the receiver thread; additions and the snapshot in initView both
	 * run under synchronized(hosts).
	 */
	private ArrayList<Host> hosts = new ArrayList<Host>();
	private Host selectedHost = null;
	/**
	 * Launching intent and its extras, which toPreLevel fills with the chosen host and hands back
	 * as the result.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_host);
								
		this.list = (ListView)findViewById(R.id.sync_host_list);
		try{
			intent = getIntent();
			bundle = intent.getExtras();
		}catch(Exception ex){
		}
		if(hosts == null){
			hosts = new ArrayList<Host>();
		}
		// Tasks are only created here; onResume decides whether to execute or replace them.
		this.hostAsync = new HostAsyncTask();
		this.udpAsync = new UDPRevAsyncTask();
		initView();
		onClick();
						
	}
	
	protected void onResume() {
		super.onResume();
		try{
			if(hosts == null){
				hosts = new ArrayList<Host>();
			}
			
			// An AsyncTask instance runs only once, so a finished or cancelled task is replaced
			// with a new one before it is executed.
			if(udpAsync.isCancelled() || udpAsync.getStatus() == android.os.AsyncTask.Status.FINISHED){
				udpAsync = new UDPRevAsyncTask();
			}
			if(udpAsync.getStatus() == android.os.AsyncTask.Status.PENDING){
				udpAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			if(hostAsync.isCancelled() || hostAsync.getStatus() == android.os.AsyncTask.Status.FINISHED){
				hostAsync = new HostAsyncTask();
			}
			if(hostAsync.getStatus() == android.os.AsyncTask.Status.PENDING){
				hostAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception ex){
			Log.d("Thread",ex.getMessage());
		}
	}
	
	protected void onPause() {
		try{
			// cancel(true) interrupts the worker thread; the send loop rechecks isCancelled every
			// 2 s, and closing the receive socket frees UDPPORT for the task started on resume.
			if(hostAsync != null && !hostAsync.isCancelled()){
				hostAsync.cancel(true);
			}
			if(udpAsync != null && !udpAsync.isCancelled()){
				udpAsync.cancel(true);
				if(udpAsync.socket != null){ udpAsync.socket.close(); }
			}
		}catch(Exception ex){}
		super.onPause();
	}
	
	protected void onDestroy() {
		try{
			if(hostAsync != null && !hostAsync.isCancelled()){
				hostAsync.cancel(true);
			}
			if(udpAsync != null && !udpAsync.isCancelled()){
				udpAsync.cancel(true);
			}
		}catch(Exception ex){}
		super.onDestroy();		
	}

	/**
	 * Rebuilds the adapter from a locked snapshot of hosts, so it must be called after every
	 * addition to show it. connType 0 is labelled USB, 2 BlueTooth, and any other value Wifi.
	 */
	private void initView(){
			ArrayList<HashMap<String, Object>> mylist=new ArrayList<HashMap<String, Object>>();
			
			synchronized(hosts){
			for(int i=0;i<hosts.size();i++){
			    HashMap<String, Object> map = new HashMap<String, Object>();
			    map.put("name", hosts.get(i).name);
			    String title ="";
			    switch (hosts.get(i).connType) {
					case 0:
						title = "USB: ";
						break;
					case 2:
						title = "BlueTooth: ";
						break;
					default:
						title = "Wifi: ";
						break;
				}
			    map.put("other",title+hosts.get(i).ip);
			    mylist.add(map);

			}
			}
			SimpleAdapter  mSchedule = new SimpleAdapter(this,mylist,R.layout.ls_2text_item
			                ,new String[] {"name","other"},
			                new int[] {R.id.main_title,R.id.sub_title});
			list.setAdapter(mSchedule);
			// The row position indexes hosts directly because the rows were built in list order.
			// Choosing a host stops the broadcast before returning it.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(hostAsync != null && !hostAsync.isCancelled()){
						hostAsync.cancel(true);
					}
					selectedHost = hosts.get(position);
					toPreLevel();
				}
				
			});
	
	}
	
	private void onClick(){
		Button btnAdd = (Button)findViewById(R.id.Btn_AddHostAddress);
		Button btnBack = (Button)findViewById(R.id.Btn_BackiShareSync);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setValue("IP Address");
				
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the selection means no host data goes back with the cancelled result.
				selectedHost = null;
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press finishes; returning false leaves the event to
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	selectedHost = null;
        	setResult(Activity.RESULT_CANCELED, intent);
        	finish();
        }
		return false;
	} 
	
	/**
	 * Writes the host under the keys id, type, Name and Address, then finishes with RESULT_OK.
	 * With no selection the intent is returned as it came.
	 */
	private void toPreLevel(){
		if(selectedHost != null){
			try{
				bundle.putInt("id", selectedHost.id);
				bundle.putInt("type", selectedHost.connType);
				bundle.putString("Name", selectedHost.name);
				bundle.putString("Address", selectedHost.ip);
				intent.putExtras(bundle);
			}catch(Exception ex){
				ex.getMessage();
			}
		}
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public boolean onPrepareOptionsMenu(Menu menu){
		int idGroup1 = 0;
		int orderItem1 = 0;
				
		
		// The menu is cleared on each preparation so it holds exactly one Add item.
		menu.clear();
		menu.add(idGroup1, MENU_ADD, orderItem1, "Add").setIcon(android.R.drawable.ic_menu_add);
		
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()){
			case MENU_ADD:
				setValue("IP Address");
				break;
		}
		return true;
	}
	
	/**
	 * Prompts for an address prefilled with 192.168.0.100. OK adds a host built from the typed
	 * text unless containsObject finds a match, then redraws the list.
	 */
	private void setValue(final String title){
		View textEntryView = LayoutInflater.from(HostSearchActivity.this).inflate(R.layout.dialog_item, null);
		AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(HostSearchActivity.this);
		mBuilder1.setTitle(title);
		mBuilder1.setView(textEntryView);
		this.myDialogEditText = (EditText)textEntryView.findViewById(R.id.task_subject);
		this.myDialogEditText.setText("192.168.0.100");
		this.myDialogEditText.setMaxLines(1);
		mBuilder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				String ip = myDialogEditText.getText().toString();
				Host temp = new Host(0, ip, ip);
				synchronized(hosts){
				if(!containsObject(temp)){
					hosts.add(temp);
				}
				}
				initView();
			}
		});
		mBuilder1.setNegativeButton("Cancel",null);
		mBuilder1.show();
	}
	 
	
	 private boolean containsObject(Host s){
	     boolean flag=false;
	     for(int j=0;j<hosts.size();j++){
	         if(s.name.equals(hosts.get(j).name) ||hosts.get(j).ip.equals(s.ip)){
	             flag=true;
	             break;
	        }
	     }
	     return flag;
	 }
	/**
	 * Sender task: makes sure Wi-Fi is on, then repeats the broadcast until it is cancelled.
	 */
	public class HostAsyncTask extends AsyncTask<String,Integer,String>{
		private DatagramSocket dataSocket = null;
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			searchHostData();
			return null;
		}

		public void searchHostData(){
			Send();
		}
		
		private void Send(){
			try{
				WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				// Requests Wi-Fi and polls every 100 ms until it reports enabled, before any
				// broadcast is sent.
				while(!wifi.isWifiEnabled()){
					wifi.setWifiEnabled(true);
					Thread.sleep(100);
				}
			}catch(Exception ex){
				
			}
			try{
				if(!isCancelled()){
					dataSocket = new DatagramSocket();
					dataSocket.setBroadcast(true);
				    DatagramPacket dataPacket;
				    // Broadcast a discovery message every two seconds until cancelled
				    do{
					    byte[] sendDataByte = "Mobisynapse".getBytes();
					    try{
						    // The target comes from the mobisynapse.broadcast system property,
						    // defaulting to the limited broadcast address 255.255.255.255. A
						    // failed send is ignored and the loop keeps going.
						    dataPacket = new DatagramPacket(sendDataByte, sendDataByte.length, InetAddress.getByName(System.getProperty("mobisynapse.broadcast", "255.255.255.255")), broadcastPort);
						    dataSocket.send(dataPacket);
						    Thread.sleep(2000);
						}catch(Exception ex){}
				    }while(!isCancelled());
				}
				
			}catch(Exception ex){
					
			}
		}

		/**
		 * Releases the broadcast socket once the cancellation reaches the UI thread.
		 */
		protected void onCancelled() {
			super.onCancelled();
			try{
				if(dataSocket != null && !dataSocket.isClosed()){
				   dataSocket.close();
				   dataSocket = null;
				}
			}catch(Exception ex){ 
				Log.d("thread", "stop the search host socket");
			}
		}


		@Override
		protected void onPostExecute(String result) {
		}
		
		protected void onProgressUpdate(Integer... values){
			if(hosts == null || hosts.size() == 0){
				Toast.makeText(HostSearchActivity.this, "", Toast.LENGTH_LONG).show();
			}else{			
				initView();
	        }
		}
	}

	
	/**
	 * Receiver task: turns each reply into a host and publishes progress so the UI thread redraws
	 * the list.
	 */
	public class UDPRevAsyncTask extends AsyncTask<String,Integer,String>{
		private DatagramSocket socket = null;
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... params) {
			revData();
			return null;
		}

		/**
		 * The outer loop reopens the socket after any failure until the task is cancelled or has
		 * failed more than 30 times. The inner loop handles one datagram per pass.
		 */
		public void revData(){
			int retryCounter = 0;
			socket = null;
			if(!isCancelled()){
				do{
				    try{
					    socket = new DatagramSocket(UDPPORT);
	
					    socket.setSoTimeout(TIMEOUT_MS);
			
					    // Replies longer than 1024 bytes are cut to the buffer size by receive.
					    byte[] buf = new byte[1024];
					    DatagramPacket packet = new DatagramPacket(buf, buf.length);
		
					    while(!isCancelled()){
					    	socket.receive(packet);
						    if (packet.getLength()==0){
						        continue;
						    }
						    String hostAddress = packet.getAddress().getHostAddress();
						    // Only the bytes of this datagram are copied, so text from an earlier,
						    // longer reply left in the shared buffer is not decoded.
						    byte[] tempBuf = new byte[packet.getLength()];
						    for(int i = 0; i < tempBuf.length ; i++){
						    	tempBuf[i] = buf[i];
						    }
						      	
						    String content = new String(tempBuf,"UTF-8");
					
						    // Reply format: "<security code>|<host name>"
						    String shareWifi = "";
						    String hostName = "";
						    // For example, "abc|Office" gives code "abc" and name "Office",
						    // "|Office" leaves the code empty, and text without a bar leaves both
						    // empty.
						    if(content.contains("|")){
						        if(!content.startsWith("|")){
						            shareWifi = content.substring(0,content.indexOf('|'));
						        }
						        hostName = content.substring(content.indexOf('|')+1);
						    }
					
						    // Only replies whose code equals the saved MOBISYNAPSE_WIFI_PWD
						    // preference are accepted.
						    String pwd = getSharedPreferences("user_info", MODE_PRIVATE).getString("MOBISYNAPSE_WIFI_PWD", "");
						    if(pwd.equals(shareWifi)){
						        Host temp = new Host(0,hostName,hostAddress);
						        synchronized(hosts){
						        if(!containsObject(temp)){
						            hosts.add(temp);
						            // publishProgress runs onProgressUpdate on the UI thread,
						            // which redraws the list with the new host.
						            publishProgress(6);
			
						        }
						        }
						    }
					    }
				    }catch(Exception ex){
				    	// Every exception ends up here, including the receive timeout and a socket
				    	// closed by onPause. The counter is never reset, so the 31st failure in
				    	// one run stops listening.
				    	retryCounter++;
				    	if(socket != null){
				    		socket.close();
				    	}
				    	if(retryCounter > 30){
				    		break;
				    	}
				    }
				    // Reached when the inner loop exits on cancellation, so the port is released
				    // before the outer check.
				    if(socket != null){
				    	socket.close();
				    }
			    }while(!isCancelled());
		    }	
		}
		
		protected void onCancelled() {
			super.onCancelled();
			try{
				if(socket != null && !socket.isClosed()){
				   socket.close();
				   socket = null;
				}
			}catch(Exception ex){ 
				Log.d("thread", "stop the search host socket");
			}
		}


		@Override
		protected void onPostExecute(String result) {
		}
		
		/**
		 * Runs on the UI thread, so initView can update the ListView here.
		 */
		protected void onProgressUpdate(Integer... values){
			if(hosts == null || hosts.size() == 0){
				Toast.makeText(HostSearchActivity.this, "", Toast.LENGTH_LONG).show();
			}else{			
				initView();
	        }
		}
	}
}
