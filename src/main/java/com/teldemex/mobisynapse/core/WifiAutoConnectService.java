/*
 * Lets a desktop find the phone on the local network. Start runs a background thread that
 * broadcasts a UDP announcement to two ports about every 300 ms; the announcement holds the stored
 * Wi-Fi password, the device model and the OS version. The thread stops after its round limit, on
 * Cancel, or when a newer thread replaces it, and running out of rounds sends a timeout broadcast.
 * The static thread, context and cancel flag are shared between Start, Cancel and the loop.
 * isWifiConnected checks Wi-Fi and tries to enable it, and SendTo delivers the same announcement
 * over TCP to a known address.
 */
package com.teldemex.mobisynapse.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class WifiAutoConnectService {

	public static final int SEND_TO_PC_PORT_AFTER_UDP=12194;
	public static final int SEND_TO_PC_PORT_AFTER_UDP_2=12198;
	private static final int WIFI_SEARCH_PORT1=12107; //PC监听此端口  		 
	private static final int WIFI_SEARCH_PORT2=12104; //PC监听此端口  		 	

	/**
	 * A running loop exits once this no longer points at its own thread, so starting a replacement
	 * retires the old one.
	 */
	private static volatile Thread udpThread = null;
	private static Context context = null;
	private static volatile boolean isCanceled=false;

	/**
	 * A new thread starts only when none exists or the last one was cancelled. A call made while a
	 * loop is running just swaps the context.
	 */
	public static void Start(Context ctx){
		WifiAutoConnectService.context = ctx;
		
		if (udpThread==null || isCanceled){
			isCanceled=false;
			udpThread = new Thread(new Runnable() {
				public void run() {
					try{
						Looper.prepare();
						Send();
					}catch(Exception e){
						LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->Start exception:", e);
						FileUtil.writeLogFile(true,e);
					}
				}
			}, "Udp thread");
			udpThread.start();
		}
	}

	/**
	 * Only the flag is set; the loop notices it at the end of its current round.
	 */
	public static void Cancel(){
		try{
			if (udpThread != null){
				isCanceled=true;
			}
		}catch(Exception ex){
			LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->Cancel exception:",ex);
			FileUtil.writeLogFile(true,ex);
		}
	}

	private static void Send(){
		DatagramSocket dataSocket = null;
		try{
			String deviceName = Build.MODEL;  
		    if (deviceName== null) {
		    	deviceName = Build.DEVICE;
		    }
		    String osVersion = Build.VERSION.RELEASE;
		    
			dataSocket = new DatagramSocket();
			dataSocket.setBroadcast(true);
			 
			int maxCount = 200;
		 	int i = 0;
			while(true){ 
				//每次重新获取WIFI连接秘钥
				String wifipwd = context.getSharedPreferences("user_info", 0).getString("MOBISYNAPSE_WIFI_PWD","");
				// With the password "abc" the payload is "Mobisynapseabc:" followed by the model,
				// a colon and the OS release.
				String xml = "Mobisynapse" + wifipwd + ":" 
						+deviceName+":"
						+osVersion;
				
				byte[] buf = xml.getBytes();
				try{
					//发送广播
					DatagramPacket dataPacket = new DatagramPacket(buf,buf.length,InetAddress.getByName(System.getProperty("mobisynapse.broadcast", "255.255.255.255")),WIFI_SEARCH_PORT1);
					dataSocket.send(dataPacket);
					dataPacket = new DatagramPacket(buf,buf.length,InetAddress.getByName(System.getProperty("mobisynapse.broadcast", "255.255.255.255")),WIFI_SEARCH_PORT2);
					dataSocket.send(dataPacket);
					
					// No sleep once cancelled, so the loop exits without waiting another 300 ms.
					if (!isCanceled)
						Thread.sleep(300);
				}catch(Exception ex){
					LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->Send exception:",ex);
					FileUtil.writeLogFile(true,ex);
				}
				i++;
				// The loop breaks when i exceeds 200, so a full run is 201 rounds, roughly a
				// minute at 300 ms each.
				if (i > maxCount || isCanceled || udpThread != Thread.currentThread()){
					break;
				}
			}
			
			// A full run leaves i at 201. A loop that stops early by cancel or replacement does
			// not notify, unless it stopped in its last rounds.
			if (i >= maxCount){ //没有连接过去就要通知
				try{ 
					//发送通知
					Intent intent = new Intent(Constant.MOBIYSNAPSE_CONNECTION_TIMEOUT);
					context.sendBroadcast(intent);
				}catch(Exception ex){
					LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->Send exception:",ex);
					FileUtil.writeLogFile(true,ex);
				}
			}
			
			// Only the current thread marks itself finished, so the next Start creates a new
			// thread. A superseded thread leaves the flag alone so it does not cancel its
			// replacement.
			if (udpThread == Thread.currentThread())
				isCanceled=true;

		}catch(Exception ex){
			LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->Send exception:",ex);
			FileUtil.writeLogFile(true,ex);
		}finally{
			if (dataSocket != null)
				dataSocket.close();
		}
	}
	
	/**
	 * Returns true unless Wi-Fi is off, not associated (network id -1) or still without an IP
	 * address (0), and appends the reason to retMsg. An exception is logged and leaves the result
	 * true.
	 */
	public static boolean isWifiConnected(Context context, StringBuffer retMsg){
		boolean isWifiOK=true; 
		try{
		    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    try{
			    // The enable request may not take effect at once, so the check below can still
			    // report Wi-Fi as disabled.
			    if (!wifi.isWifiEnabled())
			    	wifi.setWifiEnabled(true);
		    }catch(Exception ex){
		    	LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->Send exception:",ex);
		    	FileUtil.writeLogFile(true,ex);
		    }
		    WifiInfo info = wifi.getConnectionInfo(); 
		    if (!wifi.isWifiEnabled()){
		    	retMsg.append("Wi-Fi is disabled");
		    	isWifiOK=false;
		    }else if (info.getNetworkId()==-1){
		    	retMsg.append("there is no currently connected network");
		    	isWifiOK=false;
		    }else if (info.getIpAddress() == 0){
		    	retMsg.append(Constant.WIFI_INPROGRESS_SETUP);
		    	isWifiOK=false;
		    }
		}catch(Exception ex){
			LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->Send exception:",ex);
			FileUtil.writeLogFile(true,ex);
		} 
		return isWifiOK;
	}
	
	/**
	 * Returns null on success and the exception message on any failure.
	 */
	public static String SendTo(String address,int port,String wifiPwd){
		String retmsg=null;
		Socket client = null;
		try{ 
			client = new Socket(address, port);
			
			DataOutputStream out1 = new DataOutputStream(client.getOutputStream());//Send data  
			
			String deviceName = Build.MODEL;  
		    if (deviceName== null) {
		    	deviceName = Build.DEVICE;
		    }
		    String osVersion = Build.VERSION.RELEASE;
		    
			String xml =  "Mobisynapse" + wifiPwd + ":" 
					+deviceName+":"
					+osVersion;
			byte[] buf = xml.getBytes();
			out1.write(buf); 
			out1.close();
			client.close(); 
		}catch(ConnectException ex){
    	LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->SendTo exception:",ex);
    	FileUtil.writeLogFile(true,ex);
    	retmsg=ex.getMessage();
		}catch(SocketException ex){
    	LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->SendTo exception:",ex);
    	FileUtil.writeLogFile(true,ex);
    	retmsg=ex.getMessage();
		}catch(Exception ex){
    	LogUtil.log("iShareSync", Log.ERROR, "WifiAutoConnectService->SendTo exception:",ex);
    	FileUtil.writeLogFile(true,ex);
    	retmsg=ex.getMessage();
		}finally{
			if (client != null){
				try{
					client.close();
				}catch(Exception e){
				}
			}
		}
		return retmsg;
	}

}
