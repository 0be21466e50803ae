/*
 * Collects facts about the device into a Device object, and builds identification strings from the
 * model, the OS release and a value stored under "MOBISYNAPSE_WIFI_PWD" in the private "user_info"
 * preferences. Wi-Fi addresses arrive as an int and are formatted by intToIp, which uses
 * intToBinaryString to choose its layout.
 */
package com.teldemex.mobisynapse.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.teldemex.mobisynapse.domain.Device;
import com.teldemex.mobisynapse.util.StorageStatus;

public class DeviceService {

	/**
	 * The address is the Wi-Fi IP when Wi-Fi is enabled and the serial number otherwise. The
	 * emulator model "sdk" also takes the serial as its name. Counts come from the other service
	 * classes.
	 */
	public static Device getDevice(String serialNumber, Context context) {
		Device device = new Device();
		device.setOsVersion("Android " + Build.VERSION.RELEASE);
		device.setSerialNumber(serialNumber);
		
		WifiManager wifimanage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
		if (wifimanage.isWifiEnabled()){
			WifiInfo wifiInfo = wifimanage.getConnectionInfo();  
			device.setAddress(intToIp(wifiInfo.getIpAddress()));
		}else{
			device.setAddress(serialNumber);
		}

		if("sdk".equals(android.os.Build.MODEL)) {
			device.setDeviceName(serialNumber);
		} else {
			device.setDeviceName(android.os.Build.MODEL);
		}
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
		device.setDeviceId(tm.getDeviceId());
		device.setInternalMemorySize(StorageStatus.getTotalInternalMemorySize());
		device.setAvailableInternalMemorySize(StorageStatus.getAvailableInternalMemorySize());
		device.setExternalMemorySize(StorageStatus.getTotalExternalMemorySize());
		device.setAvailableExternalMemorySize(StorageStatus.getAvailableExternalMemorySize());
		// This replaces the earlier "Android "-prefixed value, so the final osVersion is the bare
		// release string.
		device.setOsVersion(Build.VERSION.RELEASE);
		
		device.setContactCount(ContactService.getAllContactCount(context));
		device.setSmsCount(SMSService.getAllMessageCount(context));
		device.setApplicationCount(AppService.getAppsCount(context));
		device.setImageCount(MediaService.getImageCount(context, false));
		device.setMusicCount(MediaService.getMusicCount(context));
		device.setVideoCount(MediaService.getVedioCount(context));

		return device;
	}
	
	public static String getSerialNumber(Context context) {
		TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		return  telephonymanager.getSimSerialNumber();
	}
	
	/**
	 * The result is a fixed prefix, then the stored value, the model and the release, joined by
	 * ":". Any exception yields "".
	 */
	public static String getWifiBaseInfo(Context context){
		String ret = "";
		try{
			//format: "Mobisynapse" + wifi password + ":" + model + ":" + android version
			String model = android.os.Build.MODEL;
			if(model == null){
				model = android.os.Build.DEVICE;
			}
			String androidVersion = android.os.Build.VERSION.RELEASE;
			SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE); 
			String szPsd = sharedPreferences.getString("MOBISYNAPSE_WIFI_PWD", "");
			ret = "Mobisynapse" + szPsd + ":" + model + ":" + androidVersion;
		}catch(Exception e){

		}

		return ret;
	}
	
	/**
	 * Reads the current Wi-Fi address without changing the Wi-Fi state, and returns null if any
	 * step throws.
	 */
	public static String getOnlyWifiIP(Context context){
    	String value = null;
		try{
			WifiManager wifimanage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo wifiInfo = wifimanage.getConnectionInfo();  
			value = intToIp(wifiInfo.getIpAddress());
		}catch(Exception e){

		}
		
		return value;
	}
	public static String getWifiIP(Context context){
    	String value = null;
		try{
			WifiManager wifimanage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
			// Turns Wi-Fi on when it is off and then reads the connection info at once, in the
			// same call.
			if(wifimanage.isWifiEnabled() == false){
				wifimanage.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifimanage.getConnectionInfo();  
			value = intToIp(wifiInfo.getIpAddress());
		}catch(Exception e){

		}
		
		return value;
	}
	 
	private static String intToIp(int i)
	{
	    String value = intToBinaryString(i);
	    if(value.length() > 32)
	    	return new StringBuilder().append(i&0xFFFF).append(":")
			   						  .append(i>>16&0xFFFF).append(":")
			   						  .append(i>>32&0xFFFF).append(":")
									  .append(i>>48&0xFFFF).append(":")
									  .append(i>>64&0xFFFF).append(":")
									  .append(i>>80&0xFFFF).append(":")
									  .append(i>>96&0xFFFF).append(":")
									  .append(i>>112&0xFFFF).toString();
	    else 
	    	return new StringBuilder().append(( i & 0xFF) ).append(".")
	    							  .append((i >> 8 & 0xFF)).append(".")
	    							  .append((i >> 16 & 0xFF)).append(".")
	    							  .append((i >> 24 & 0xFF)).toString();	    
	}
	
	/**
	 * Divides by 2 repeatedly and prepends each remainder, e.g. 5 gives "101" and 0 gives "". A
	 * negative input is first turned into -i + 1, and its digits are then left-padded with ones to
	 * 32 characters, e.g. -1 becomes 2, "10", then thirty ones in front of it.
	 */
	public static String intToBinaryString(int i) {
		boolean isNegative = i < 0 ? true : false;
		
		if (isNegative) {
			i = -i + 1;
		}
		int len = 0;
		String result = "";
		while (i > 0) {
			int s = i % 2;
			if (s != 0) {
				result = "1" + result;
			} else {
				result = "0" + result;
			}
			len++;
			i = i / 2;
		}
		
		if (isNegative) {
			for(int j = 0 ; j < 32 - len ; j++) {
				result = "1" + result;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the argument equals the stored preference value. Any exception leaves
	 * the result false.
	 */
	public static boolean confirmDevice(String deviceSecString, Context context){
		boolean bConfirm = false;
		try{
			SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE); 
			String szPsd = sharedPreferences.getString("MOBISYNAPSE_WIFI_PWD", "");
			if(szPsd.equals(deviceSecString)){
				bConfirm = true;
			}
		}
		catch(Exception ex){
		}
		
		return bConfirm;
	}
	
	public static String getSampleDevice(Context context){
		String model = android.os.Build.MODEL;
		if(model == null){
			model = android.os.Build.DEVICE;
		}
		String androidVersion = android.os.Build.VERSION.RELEASE;
		// Uses the same parts as getWifiBaseInfo in a different order, with the stored value
		// appended last after ":".
		String sendStr = "Mobisynapse" + model + ":" + androidVersion;
		
		try{
			SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE); 
			String szPsd = sharedPreferences.getString("MOBISYNAPSE_WIFI_PWD", "");
			sendStr += ":" + szPsd;
		}catch(Exception e){

		}
		
		return sendStr;
	}
}
