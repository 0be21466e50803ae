/*
 * Reads the device call log through the ContentResolver into CallLog records, newest first, and
 * deletes entries by single id, by an id list, by call type, or all at once. Each method runs its
 * own query or delete against the CallLog.Calls content URI and shares no state. Errors are caught
 * and logged; reads then return null and deletes return false.
 */
package com.teldemex.mobisynapse.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldemex.mobisynapse.domain.CallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogService {	
	
	/**
	 * 获取系统全部通话记录
	 * 
	 * @param context
	 * @return
	 */
	public static List<CallLog> getAllCallLog(Context context){
		Uri uri=android.provider.CallLog.Calls.CONTENT_URI;
		// The loop below reads columns by position, so this order must match its indexes 0 through
		// 5.
		String[] projects = {   
				android.provider.CallLog.Calls._ID, android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.TYPE,   
				android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.DURATION,   
				android.provider.CallLog.Calls.CACHED_NAME
	    };   
	    // The result is null when the query returns no cursor or anything throws, and an empty
	    // list when there are no rows.
	    List<CallLog> callLogs = null;
	    try{
	    	// Sorting by DATE in descending order puts the most recent call first.
	    	Cursor cursor = context.getContentResolver().query(uri, projects, null, null, android.provider.CallLog.Calls.DATE+" DESC");
		    if(cursor != null){
		    	callLogs = new ArrayList<CallLog>();
			    while(cursor.moveToNext()){ 
			    	int id = cursor.getInt(0);
			    	String number = cursor.getString(1);
			    	int type = cursor.getInt(2);
				    long date = cursor.getLong(3);
				    long duration = cursor.getLong(4);
				    String cacheName = cursor.getString(5);
				    // A call with no cached contact name gets an empty string instead of null.
				    if(cacheName == null){ 
				    	cacheName = "";    	
				    } 
				    
				    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    // The call time is formatted in the device's default time zone, for example
				    // "2020-01-31 14:05:09".
				    String strCallTime = formatter.format(new Date(date));  	    
				    callLogs.add(new CallLog(id,type,number,cacheName,strCallTime,duration));
			    }
			    cursor.close();
		    }else{
		    callLogs = null;
		    }
	    }catch(Exception ex){
	    	Log.d("iShareSync", ex.getMessage());
	    	callLogs = null;
	    }
	    
	    return callLogs;
	}	
	
	/**
	 * 根据Id删除通话记录
	 * 
	 * @param logId
	 * @param context	 
	 * @return
	 */
	public static boolean deleteCallLog(int logId, Context context){
		try
	    {
	    	Uri uri=android.provider.CallLog.Calls.CONTENT_URI;
	    	// The id is an int, so the WHERE clause holds only digits and an optional minus sign.
	    	String where=android.provider.CallLog.Calls._ID+"="+String.valueOf(logId);
	    	int result=context.getContentResolver().delete(uri, where, null);    	
	    	// Returns true only if at least one row was deleted; a missing id gives false.
	    	if(result>0){
	    		return true;
	    	}
	    }catch(Exception ex){
	    	Log.d("iShareSync", ex.getMessage());
	    }
	    return false;
	}
	
	/**
	 * 根据Id列表删除通话记录
	 * 
	 * @param ids	SQL的id列表，形如 "(1,2,3)"
	 * @param context
	 * @return
	 */
	public static boolean deleteCallLog(String ids, Context context){
		// Example: "(4, 7)" becomes the arguments {"4","7"} and the clause "_id in (?,?)"; a
		// non-numeric entry throws inside parseIdList, and the catch returns false.
		boolean result;
		try{
			if(ids==null || "".equals(ids)){
				result=false;
			}else{
				Uri uri=android.provider.CallLog.Calls.CONTENT_URI;
				String[] idArgs=parseIdList(ids);
				StringBuilder placeholders=new StringBuilder("(");
				for(int i=0;i<idArgs.length;i++){
					if(i>0){
						placeholders.append(",");
					}
					placeholders.append("?");
				}
				placeholders.append(")");
				String where=android.provider.CallLog.Calls._ID+" in "+placeholders.toString();
				int rows=context.getContentResolver().delete(uri, where, idArgs);
				if(rows>0){
					result=true;
				}else{
					result=false;
				}
			}
		}catch(Exception ex){
			Log.d("iShareSync", ex.getMessage());
	    	result=false;
		}
		return result;
	}
	
	/**
	 * Strips one leading "(" and one trailing ")", splits on commas and parses each part as a
	 * long, so " 07 " becomes "7"; "()" leaves one empty part, which fails to parse and throws.
	 */
	private static String[] parseIdList(String ids){
		String list=ids.trim();
		if(list.startsWith("(")){
			list=list.substring(1);
		}
		if(list.endsWith(")")){
			list=list.substring(0, list.length()-1);
		}
		String[] parts=list.split(",");
		String[] args=new String[parts.length];
		for(int i=0;i<parts.length;i++){
			args[i]=String.valueOf(Long.parseLong(parts[i].trim()));
		}
		return args;
	}
	
	/**
	 * 删除通话记录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean deleteAllCallLog(Context context){
		try
	    {
	    	Uri uri=android.provider.CallLog.Calls.CONTENT_URI;    	
	    	int result=context.getContentResolver().delete(uri, null, null);    	
	    	// Any row count, including zero, gives true, so only a thrown exception makes this
	    	// return false.
	    	if(result>=0){
	    		return true;
	    	}
	    }catch(Exception ex){
	    	Log.d("iShareSync", ex.getMessage());
	    }
	    return false;
	}
	
	/**
	 * 根据通话记录类型删除通话记录
	 * Calls.INCOMING_TYPE,   Calls.OUTGOING_TYPE,   Calls.MISSED_TYPE
	 * 
	 * @param type
	 * @param context
	 * @return
	 */
	public static boolean deleteCallLogs(int type, Context context){
		try
	    {
	    	Uri uri=android.provider.CallLog.Calls.CONTENT_URI;
	    	// Like the all-rows delete, this returns true even when no call of this type existed.
	    	String where=android.provider.CallLog.Calls.TYPE+" = "+String.valueOf(type);
	    	int result=context.getContentResolver().delete(uri, where, null);    	
	    	if(result >= 0){
	    		return true;
	    	}
	    }catch(Exception ex){
	    	Log.d("iShareSync", ex.getMessage());
	    }
	    return false;
	}
}
