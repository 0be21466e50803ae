/*
 * Runs a sticky Android service that listens for desktop connections on three channels: a TCP
 * server that tries a list of ports, a UDP discovery socket, and a second TCP server whose
 * connections become SMSAccepted senders. Each connection on the main server broadcasts the peer
 * IP. A non-loopback peer also wakes the screen, with a repeating timer that releases the wake
 * lock after a quiet period, and has its IP saved in preferences. The static acceptedSMS list is
 * the shared state: the SMS thread fills it, entries remove themselves on failure, and the static
 * send methods reached from the binder stub write through it. onDestroy sets the stop flags and
 * closes the sockets so the blocked threads can exit.
 */
package com.teldemex.mobisynapse.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.mobisynapse.service.DeviceService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import pl.polidea.asl.IScreenshotProvider;
import pl.polidea.asl.ScreenshotService;

public class MobisynapseService extends Service
{    
	/**
	 * Binder stub returned to bound clients; each method forwards to the outer service's fields or
	 * to the static send helpers, so every stub instance shares the same state.
	 */
	public class MobisynapseServiceImpl extends IMobisynapseService.Stub
	{
		public void setHost(String name, String address)
		{
			// Only the address is stored, in the outer service field; later binds overwrite it.
			connectAddress = address;
		}

		@Override
		public boolean startSyncByExistedConn(String token, int pcType, String dbPath,
				String hostPwd, String proVersion)
		{
			String deviceId = MobisynapseService.this.getDeviceID();
			// pcType is a 1-based position in acceptedSMS, matching the numbering that setMessage
			// sends to the PCs.
			return MobisynapseService.startSyncAndDBPath(token, pcType, dbPath, deviceId, hostPwd, proVersion);
		}

		@Override
		public boolean startSyncByNewAddress(String token, String address,
				String dbPath, String hostPwd, String proVersion)
		{
			String deviceId = MobisynapseService.this.getDeviceID();
			String ip = DeviceService.getOnlyWifiIP(MobisynapseService.this);
			// Without a Wi-Fi IP the empty string is sent, so its 3-digit length field in the
			// start-sync header becomes "000".
			if (ip == null)
				ip = "";
			// Opens a fresh socket to the given address rather than reusing an accepted
			// connection; the password comes from the stored MOBISYNAPSE_WIFI_PWD preference,
			// defaulting to "".
			return SMSAccepted.startSyncAndDBPath(
					token, address, dbPath, deviceId, MobisynapseService.this.getSharedPreferences("user_info", 0).getString("MOBISYNAPSE_WIFI_PWD", ""), proVersion, ip);
		}

		@Override
		public boolean prepareSync()
		{
			return MobisynapseService.setMessage();
		}

		@Override
		public String getSyncStatusInfo()
		{
			return "";
		}
		
	}

	public MobisynapseService()
	{
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		LogUtil.log("iShareSync", Log.DEBUG, "MobisynapseService UNBIND");
		super.onUnbind(intent);
		// Returning true makes the system call onRebind, rather than onBind, for later clients.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{	
		// START_STICKY asks the system to recreate the service after it kills the process; no work
		// depends on the start intent.
		return Service.START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
	}
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return new MobisynapseServiceImpl();
	}
	
	private String connectAddress = null;
		
	private IScreenshotProvider aslProvider = null;
	/**
	 * aslProvider is set when ScreenshotService connects and cleared on disconnect; the server
	 * thread passes whatever value it holds at accept time, so connections accepted before the
	 * bind completes get null.
	 */
	private ServiceConnection aslServiceConn = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			aslProvider = null; 
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			try
			{
				aslProvider = IScreenshotProvider.Stub.asInterface(service);
			}
			catch (Exception e)
			{
			}
		}
		
	};
	
	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.log("iShareSync", Log.DEBUG, "Mobisynapse Service Start");
		FileUtil.writeLogFile(true, "Mobisynapse Service Start", false);

		super.setForeground(true);
			
		Intent intent = new Intent();
		intent.setClass( this, ScreenshotService.class );
		// Binding is asynchronous; aslProvider stays null until onServiceConnected runs.
		this.bindService(intent, aslServiceConn, BIND_AUTO_CREATE);
		
		final MobisynapseService context = this;
		
		serverThread = new Thread(new Runnable()
		{
			public void run()
			{
				try {
					Looper.prepare();
	
					// try each device port until one can be bound
				    boolean binden = true;
				    // Tries devicePorts in order and stops at the first port that binds;
				    // SERVER_PORT ends up holding that port. If 12063 is busy and 12057 binds, the
				    // loop exits after i=1.
				    for (int i=0; binden && i<4; i++) {
				        try {
				            SERVER_PORT = devicePorts[i];
				            socketServer = new ServerSocket(SERVER_PORT);
				            binden = false;
				        } catch (Exception e) {
				            binden = true;
				        }
				    }
				    
					socketServer.setReuseAddress(true);
					socketServer.setPerformancePreferences(100, 100, 1);
					// accept blocks; onDestroy closes socketServer, which makes accept throw, and
					// the outer catch then ends this thread so the join in onDestroy returns.
					while (stopped != true)
					{
						Socket socket = socketServer.accept();
						
						try{
							String address = socket.getInetAddress().getHostAddress();
							
							WifiAutoConnectService.Cancel();
       					    
							sendConnectionStatus(address);
							// Loopback connections still get the broadcast but do not wake the
							// screen or overwrite the stored PC IP.
							if (address != null && !"127.0.0.1".equals(address)) {
							    screenOn();
   					 		    writePCIP(address);
							}
						} catch (Exception e) {}
						
						socket.setPerformancePreferences(10, 100, 1);
						socket.setKeepAlive(true);
						// The socket is handed over with the provider value current at this
						// moment; this loop moves straight back to accept.
						new CreateServerThread(aslProvider, socket, context);
					}
					socketServer.close();
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
		}, "Server thread");
		serverThread.start();
		
		Thread udp2Thread = new Thread(new Runnable()
        {
		    @Override
            public void run()
            {
                try {
                    Looper.prepare();
                    
                    // Each pass opens the UDP port, waits for one datagram, closes the port, and
                    // then replies; the socket is stored in udpSocket so onDestroy can close it
                    // and end a blocked receive.
                    while (!stopped)
                    {
                        DatagramSocket ds = udpSocket = new DatagramSocket(UDPPORT);
                        if (stopped)
                            ds.close();
                        // Datagrams longer than 1024 bytes are cut to the buffer size.
                        byte[] buf = new byte[1024];
                        DatagramPacket dp = new DatagramPacket(buf, buf.length);
                        ds.receive(dp);
                        
                        String address = dp.getAddress().getHostAddress();
                        // Only the received length is decoded, using the platform default charset.
                        String strInfo = new String(dp.getData(), 0, dp.getLength());
                        ds.close();
                        
                        if (strInfo.startsWith("Mobisynapse"))
                        {
                            // A datagram starting with "Mobisynapse" gets a reply on two fixed
                            // ports, each carrying the stored Wi-Fi password.
                            MobisynapseService.this.SendTo(address, SEND_TO_PC_PORT_AFTER_UDP);
                            MobisynapseService.this.SendTo(address, 12198);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }, "Udp thread");
		udp2Thread.start();
		
		smsServerThread = new Thread(new Runnable()
		{
			public void run()
			{
				try {
					Looper.prepare();
					
					smsSocketServer = new ServerSocket(SMS_SERVER_PORT);
					smsSocketServer.setReuseAddress(true);
					smsSocketServer.setPerformancePreferences(100, 100, 1);
					while (!stoppedSMS)
					{
						Socket socket = smsSocketServer.accept();
						socket.setPerformancePreferences(10, 100, 1);
						socket.setKeepAlive(true);
						// The list is static, so receiveSMS, setMessage and startSyncAndDBPath
						// send through whichever connection was added here last.
						SMSAccepted a = new SMSAccepted(socket, MobisynapseService.this);
						// only the most recent SMS connection is kept
						if (acceptedSMS == null)
							acceptedSMS = Collections.synchronizedList(new ArrayList<SMSAccepted>());
						else
							acceptedSMS.clear();
						
						acceptedSMS.add(a);
						// run only opens the writer and returns; later sends go through the
						// connection's own executor.
						new Thread(a).start();
					}
					smsSocketServer.close();
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
		}, "Server thread");
		smsServerThread.start();
	}
	
	/**
	 * Broadcasts the connecting peer's IP under the Constant.MOBIYSNAPSE_CONNECTION action; any
	 * failure is ignored.
	 */
	private void sendConnectionStatus(String ipAddress)
    {
        try
        {
            Intent intent = new Intent(Constant.MOBIYSNAPSE_CONNECTION);
            intent.putExtra("IP", ipAddress);
            sendBroadcast(intent);
        }
        catch (Exception e)
        {
        }
    }
    
    private void writePCIP(String address)
    {
        SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = user.edit();
        userEditor.putString("MB_PC1_IP", address);
        // commit writes synchronously on the server thread, so the IP is stored before the next
        // accept.
        userEditor.commit();
    }
    
    private void SendTo(String address, int port) 
    {
        try {
            SharedPreferences p = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // The password defaults to "" when none is stored; failures in the send are ignored.
            String pwd = p.getString("MOBISYNAPSE_WIFI_PWD", "");
            WifiAutoConnectService.SendTo(address, port, pwd);
        }
        catch (Exception e) {
        }

    }
	
	private void screenOn() {
		try {
			// The wake lock is created and acquired only once; it is not acquired again until
			// screenOff has nulled it.
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// SCREEN_BRIGHT_WAKE_LOCK keeps the screen bright, and ON_AFTER_RELEASE resets the
				// user-activity timer when the lock is released, so the screen stays on a little
				// longer.
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
				mWakeLock.acquire();
			}
			
			// The first call starts a timer that fires every 300000 ms (5 minutes); later calls
			// only bump delayIter to show recent activity. The timer is never cancelled.
			if (timer != null) {
				delayIter++;
			} else {
				timer = new Timer();
				MyTimerTask timerTask = new MyTimerTask();
				timer.schedule(timerTask, 300000L, 300000L);
			}
		} catch (Exception lk) {
			LogUtil.log("iShareSync", Log.ERROR, "MobisynapseService->open wakelock exception:", lk);
		}
	}
    
    private void screenOff() {
    	try {
        	Log.d("iShareSync", "close wakelock");
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception lk) {
        	LogUtil.log("iShareSync", Log.ERROR, "MobisynapseService->close wakelocked exception:", lk);
        }
    }
    
    // releases the wake lock once a period passes without new connections
    private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Example: a connection at 0 min starts the timer, another at 2 min sets delayIter to
			// 1, the 5-minute tick resets it to 0, and the 10-minute tick releases the lock
			// because nothing arrived in between.
			if (delayIter > 0) {
				delayIter = 0;
			} else {
				screenOff();
			}
		}
    }
    
	private static final int WIFI_SEARCH_PORT = 11034;
	private static final int UDPPORT = 12579;
	private static final int SEND_TO_PC_PORT_AFTER_UDP = 12194;
    
	private int[] devicePorts = { 12063, 12057, 12053, 12077 };
	private int SERVER_PORT = 12063;
	private final int SMS_SERVER_PORT = 12066;
	
	ServerSocket socketServer = null;
	/**
	 * volatile so the server and UDP threads see the flag that onDestroy sets.
	 */
	private volatile boolean stopped = false;
	private Thread serverThread = null;
	
	private ServerSocket smsSocketServer = null;
	private boolean stoppedSMS = false;
	private Thread smsServerThread = null;
	
	private Thread btThread = null;
	private volatile DatagramSocket udpSocket = null;
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The flag is set before the sockets are closed, so a loop that wakes from accept or
		// receive does not start another pass.
		stopped = true;
		
		screenOff();
		
		// The steps run in order in one try; an exception at any step skips the rest and is
		// logged.
		try {
			try {
				socketServer.close();
			} catch (IOException e) {
			}
			socketServer = null;
			serverThread.interrupt();
			try {
				serverThread.join();
			} catch (InterruptedException e) {
			}
			serverThread = null;
			
			stoppedSMS = true;
			
			try {
				smsSocketServer.close();
			} catch (IOException e) {
			}
			smsSocketServer = null;
			smsServerThread.interrupt();
			try {
				smsServerThread.join();
			} catch (InterruptedException e) {
			}
			smsServerThread = null;
			
			try {
				acceptedSMS.clear();
				acceptedSMS = null;
			} catch (Exception e) {
			}
			
			// Closing the UDP socket makes a blocked receive throw, which ends the UDP thread.
			udpSocket.close();
			
			btThread.interrupt();
			try {
				btThread.join();
			} catch (InterruptedException e) {
			}
			btThread = null;
			
		} catch (Exception e) {
			LogUtil.log("iShareSync", Log.ERROR, "MobisynapseService->onDestroy exception:", e);
		}

		LogUtil.log("iShareSync", Log.DEBUG, "MobisynapseService.onDestroy");
	}
	
	private String sendStr = null;
	
	private UUID MY_UUID = null;
	private UUID SMS_UUID = null;
	
	PowerManager.WakeLock mWakeLock = null;
	private Timer timer = null;
	private int delayIter = 0;
	
	/**
	 * Called by SMSAccepted.stopListener when a connection closes or fails to write.
	 */
	public void remove(SMSAccepted a)
	{
		this.acceptedSMS.remove(a);
	}
	
	private static List<SMSAccepted> acceptedSMS = Collections.synchronizedList(new ArrayList<SMSAccepted>());
	
	public static void receiveSMS(String messageBody, String originatingAddress, String people, int peopleId, String time)
	{
		// Recreates the list if onDestroy nulled it, so callers never meet a null list here.
		if (acceptedSMS == null)
			acceptedSMS = Collections.synchronizedList(new ArrayList<SMSAccepted>());
		
		if (acceptedSMS.size() == 0)
			return;
		for (SMSAccepted a : acceptedSMS)
		{
			// sendNew only queues the write on the connection's executor, so this loop returns
			// without waiting on the network.
			if (a != null)
				a.sendNew(messageBody, originatingAddress, people, peopleId, time);
		}
	}
	
	public static boolean setMessage() 
	{
		// i counts every list entry, including skipped ones, so each PC is told its own 1-based
		// position, for example "1|" followed by its remote address.
		int i = 0;
		boolean result = false;
		
		if (acceptedSMS == null || acceptedSMS.size() == 0) 
			return result;
		
		for (SMSAccepted a : acceptedSMS) {
			i++;
			try {
				String address = a.getSocketAddress();
				if (address == null || "".equals(address))
					continue;
				// result keeps the first successful send; later sends run but their return values
				// are ignored.
				if (!result) {
					result = a.sendHostString(i + "|" + address);
				} else {
					a.sendHostString(i + "|" + address);
				}
			} catch (Exception e) {
				// An exception from any entry sets result to false, even if an earlier send
				// succeeded.
				result = false;
			}
		}
		return result;
	}
	
	public static boolean startSyncAndDBPath(String token, int pcType,
			String dbPath, String deviceId, String hostPwd, String proVersion) {
		boolean result = false;
		try {
			// pcType 1 maps to index 0; an index out of range or a failed send throws, is caught,
			// and gives false.
			SMSAccepted a = acceptedSMS.get(pcType - 1);
			result = a.sendStartSyncString(token, dbPath, deviceId, hostPwd, proVersion);
		} catch (Exception e) {
		}
		return result;
	}
	
	private String getDeviceID() {
		// Returns "" when the TelephonyManager call throws.
		String s = "";
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			s = tm.getDeviceId();
		} catch (Exception a) {
		}

		return s;

	}
}
