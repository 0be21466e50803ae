/*
 * Static entry points that tie host messages and sync calls to one shared sync session held in
 * outlookSyncService. getTokenByHost replaces that session with a new USB one and hands out its
 * token. requestDBPath, revDBPath and getProgressValue act only when the caller's token matches
 * the session's token. receiveOutlookSyncProgress parses colon-separated progress messages: on USB
 * it ends the sync, and on Wi-Fi it rebroadcasts them. sendHostForiShareSync turns a
 * pipe-separated host description into a broadcast.
 */
package com.teldemex.mobisynapse.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.service.OutlookSyncService;
import com.teldemex.isharesync.service.SyncService;
import com.teldemex.isharesync.util.FileUtil;

import java.util.Calendar;

public class iShareSyncService 
{
	/**
	 * Connection source codes compared with getSyncFrom(); sessions made by getTokenByHost always
	 * use CONN_USB.
	 */
	public final static int CONN_USB = 0, CONN_WIFI = 1, CONN_BLUETOOTH = 2;
	/**
	 * Shared session for every method here; replaced on each getTokenByHost call and created with
	 * an empty host and source -1 by the token-checked methods if still null.
	 */
	private static SyncService outlookSyncService;
	
	//iShareSync 消息
	public static final String INTENT_SYNC_KEY="SYNC_ARG", 
	INTENT_SYNC_HOST_VAL="HOST", INTENT_SYNC_MSG_VAL="PROGRESS";
	
	public static void receiveOutlookSyncProgress(String syncArgs, Context context)
	{
		// Expects "progress:status:token", e.g. "100:done:abc" gives progress "100", status "done"
		// and token "abc"; fewer than three parts throws.
		String[] results=syncArgs.split(":");
		String progessStr=results[0];
		String statusMsg=results[1];
		String token=results[2];
		
		if(outlookSyncService.getSyncFrom() == CONN_USB)
		{
			// On USB, messages carrying another session's token are ignored.
			if (token.equals(outlookSyncService.getToken())) {
				int progess = Integer.valueOf(progessStr);
				// Any non-negative value refreshes the last-received time, and 100 also ends the
				// sync.
				if (progess >= 0) {

					outlookSyncService.setLastReceivedMsgTime(Calendar
							.getInstance());

					if (progess == 100) {
						Log.d("iShareSync", "end sync :" + progess);
						FileUtil.writeLogFile(true, "end sync :" + progess,
								false);
						outlookSyncService.setSyncing(false);
					}
				}
				// -1 ends the sync without refreshing the last-received time.
				if (progess == -1) {
					Log.d("iShareSync", "end sync :" + progess);
					FileUtil.writeLogFile(true, "end sync :" + progess, false);
					outlookSyncService.setSyncing(false);
				}
			}
		}
		
		// 把此消息转发
		else if(outlookSyncService.getSyncFrom() == CONN_WIFI)
		{
			// On Wi-Fi the message is forwarded as-is, with no token check, under
			// SYNC_ARG=PROGRESS.
			Intent intent = new Intent(Constant.ISHARESYNC_HOST_MSG_REV);
			intent.putExtra("SYNC_ARG","PROGRESS");
			try
			{
				intent.putExtra("progress", progessStr);
				intent.putExtra("statusMsg", statusMsg);
				intent.putExtra("token", token);
				context.sendBroadcast(intent);				
			}
			catch(Exception ex){}
		}

	}
	
	
	public static void sendHostForiShareSync(String iShareSyncMsg, Context context)
	{
		//把 Host 的消息发送到 iShareSync 程序去
		Intent intent = new Intent(Constant.ISHARESYNC_HOST_MSG_REV);
		intent.putExtra(INTENT_SYNC_KEY ,INTENT_SYNC_HOST_VAL);
		//${hostid}|${ip}|${name}
		String[] d = iShareSyncMsg.split("\\|");
		String name = d[2];
		String ip = d[1];

		try {
			String index = d[0];
			if(d[0].startsWith(":"))
				index=d[0].substring(1);
			
			// decode also accepts "0x" hex and leading-zero octal; any id that fails to parse
			// becomes 1.
			intent.putExtra("id",Integer.decode(index));
		} catch (Exception e) {
			intent.putExtra("id", 1);
		}

		int type =1;
		// A loopback address anywhere in the ip part gives type 0, anything else type 1.
		if ( ip.contains("127.0.0.1"))
			type=0;
		
		intent.putExtra("type",type);
		intent.putExtra("Name", name);
		intent.putExtra("Address", ip);
		context.sendBroadcast(intent);	
	}
	
	public static String getProtocolVer(Context context)
	{
		return String.valueOf(6);
	}
	
	public static String getTokenByHost(String host, Context context)
	{
		// Any earlier session is discarded; the token is returned only if setSyncing(true) reports
		// success, otherwise null.
		outlookSyncService = new  OutlookSyncService(context, host, CONN_USB);
		if(outlookSyncService.setSyncing(true))
			return outlookSyncService.getToken();
		else
			return null;
	}
	
	public static String requestDBPath(
			String token, String dbNameList, Context context) 
	{
		String dbPath = null;
		// A null or empty token returns null without touching the session.
		if (token != null && !token.equals("")) {

			if (outlookSyncService == null) {
				outlookSyncService = new OutlookSyncService(context,
						"", -1);
			}
				if (!outlookSyncService.getToken().equals(token)) {
					Log.e("iShareSync", "get DB Path, token error, current token:"
							+ outlookSyncService.getToken());
					return dbPath;
				}
			
			// The modules must be set before prepareData, which returns the path handed back to
			// the caller.
			outlookSyncService.setSyncModules(dbNameList);
			dbPath = outlookSyncService.prepareData();
		}
		return dbPath;

	}
	
	public static boolean revDBPath(String token, String dbPath, Context context) 
	{
		boolean result = false;

		Log.d("iShareSync", "setNewDBPath, request token:" + token);
		FileUtil.writeLogFile(true, "setNewDBPath, request token:" + token,
				false);
		// Same guard as requestDBPath: empty or mismatched tokens give false and are logged.
		if (token != null && !token.equals("")) {
			if (outlookSyncService == null) {
				outlookSyncService = new OutlookSyncService(context,
						"", -1);
			}
				if (!outlookSyncService.getToken().equals(token)) {
					Log.e("iShareSync", "setNewDBPath, token error, current token:"
							+ outlookSyncService.getToken());
					FileUtil.writeLogFile(true,
							"setNewDBPath, token error, current token:"
									+ outlookSyncService.getToken(), false);

					return false;
				}

			result = outlookSyncService.receiveSyncBackData(dbPath);
		}
		return result;
	}
	
	public static int getProgressValue(String token, Context context) 
	{
		// -1 is returned for an empty or mismatched token.
		int progress = -1;

		if (token != null && !token.equals("")) {

			if (outlookSyncService == null) {
				outlookSyncService = new OutlookSyncService(context,
						"", -1);
			}
				if (!outlookSyncService.getToken().equals(token)) {
					Log.e("iShareSync",
							"queryProgress, token error, current token:"
									+ outlookSyncService.getToken());
					FileUtil.writeLogFile(true,
							"queryProgress, token error, current token:"
									+ outlookSyncService.getToken(), false);
					return progress;
				}

			progress = outlookSyncService.getProgress();
		}

		return progress;

	}
}
