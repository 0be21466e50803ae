package com.teldemex.mobisynapse.service;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.mobisynapse.domain.BaseStat;
import com.teldemex.mobisynapse.domain.Contact;
import com.teldemex.mobisynapse.domain.SMS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SMSService {
	
	/**
	 * Provider URIs for the whole store and for each box; getMessages picks one by type, and
	 * getNumbers counts each of them.
	 */
	private final static String SMS_URI_ALL = "content://sms";
    private final static String SMS_URI_INBOX = "content://sms/inbox";
    private final static String SMS_URI_SENT = "content://sms/sent";
    private final static String SMS_URI_DRAFT = "content://sms/draft";
    private final static String SMS_URI_OUTBOX = "content://sms/outbox";
    private final static String SMS_URI_FAILED = "content://sms/failed";
	
	/**
	 * Provider column names used as ContentValues keys when writing, and as the column names that
	 * smsExists reads back from those values.
	 */
	private final static String ID = "_id";
    private final static String ADDRESS = "address";
    private final static String PERSON = "person";
    private final static String BODY = "body";
    private final static String DATE = "date";
    private final static String TYPE = "type";
    private final static String READ = "read";
    private final static String STATUS = "status";
    private final static String THREAD_ID = "thread_id";
    private final static String SUBJECT = "subject";
    private final static String SERVICE_CENTER = "service_center";
    private final static String PROTOCOL = "protocol";
    private final static String REPLY_PATH = "reply_path_present";
    private final static String LOCKED = "locked";
    
    /**
     * This class's own box codes, accepted by getMessages and deleteBox. They are not the values
     * of the provider's type column: deleteBox maps them to different numbers, for example
     * MESSAGE_TYPE_OUTBOX (2) selects type 4.
     */
    private final static int MESSAGE_TYPE_ALL = 0;
    private final static int MESSAGE_TYPE_INBOX = 1;
    private final static int MESSAGE_TYPE_OUTBOX = 2;
    private final static int MESSAGE_TYPE_DRAFT = 3;
    private final static int MESSAGE_TYPE_FAILED = 4;
    private final static int MESSAGE_TYPE_SENT = 5;
    
    /**
     * Rows per page for the paged getMessages overloads; page n starts at row n * 9.
     */
    private static final int pageSize = 9;
    
  
    /**
     * Returns one page of up to pageSize messages from the box chosen by type, newest first, with
     * contact names filled in where possible. Returns null when the provider gives no cursor or
     * when any step throws.
     */
    public static List<SMS> getMessages(int type, int iters, Context context) {

		List<SMS> smslist=null;
    	String strUri = SMS_URI_ALL;
    	
    	switch(type)
    	{
    	case MESSAGE_TYPE_INBOX:
    		strUri = SMS_URI_INBOX;
    		break;
    	case MESSAGE_TYPE_OUTBOX:
    		strUri = SMS_URI_OUTBOX;
    		break;
    	case MESSAGE_TYPE_SENT:
    		strUri = SMS_URI_SENT;
    		break;
    	case MESSAGE_TYPE_DRAFT:
    		strUri = SMS_URI_DRAFT;
    		break;
    	case MESSAGE_TYPE_FAILED:
    		strUri = SMS_URI_FAILED;
    		break;
    	    		
    	}    	
    	
		Uri uri = Uri.parse(strUri);
		// The row mapper below reads by position, so this order must stay in step with the indexes
		// 0 to 13 used there.
		String[] projection = new String[] { "_id", "address", "person","body", "date", "type","read", "status", "thread_id",
				"subject", "service_center", "protocol", "reply_path_present", "locked"};
    	
		Cursor cur = null;
		try
		{
			cur = context.getContentResolver().query(uri, projection, 
						 null, null, "date desc");

			if (cur == null)
			{			            
				return null;
			}
			
			smslist = new ArrayList<SMS>();
			
			// Skips earlier pages. A new cursor sits before row 0, so move(start) lands on row
			// start - 1 and the first moveToNext yields row start. For iters = 2: start = 18, and
			// rows 18 to 26 are read.
			int start = iters * pageSize;
			
			cur.move(start);
			
		    // moveToNext is tested first, so the loop ends cleanly on a short last page, and an
		    // offset past the end gives an empty list rather than null.
		    for (int i=0; cur.moveToNext() && i<pageSize; i++)
		    {
		    	SMS sms = new SMS();
		    	sms.setId(cur.getInt(0));
		    	sms.setAddress(cur.getString(1));
		    	
		    	// Any failure in this lookup, such as a null contact, is swallowed so one bad
		    	// person id does not drop the whole page; the phone-number lookup below then gets
		    	// its chance.
		    	try{
			    	int id = cur.getInt(2);
			    	if(id > 0)
			    	{
				    	Contact c = ContactService.getContactOnlyName(id, context);
				    	sms.setPerson(c.getId());
				    	sms.setPersonName(c.getName());
				    }
				}catch(Exception ex){}				    

				// Falls back to matching the trimmed address when the person column gave no name,
				// or was 0 or negative.
				if(sms.getPersonName() == null || sms.getPersonName().length() == 0)
				{
					if(sms.getAddress()!= null && !"".equals(sms.getAddress()))
					{
						String phoneNumber = sms.getAddress().trim();
						Contact c = ContactService.getContactByPhoneNumber(phoneNumber, context);
						if(c != null)
						{
							sms.setPerson(c.getId());
				    		sms.setPersonName(c.getName());
						}
					}
				}
					    
		    	
		    	sms.setBody(cur.getString(3));
		    	long dateTime = cur.getLong(4);
		    	Date date = new Date(dateTime);
		    	// Formats in the device's default time zone. The pattern matches the first one the
		    	// insert methods parse, so a returned date can be written back unchanged.
		    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	String dateValue = formatter.format(date);
		    	sms.setDate(dateValue);
		    	sms.setType(cur.getInt(5));
		    	sms.setRead(cur.getInt(6));
		    	sms.setStatus(cur.getInt(7));
		    	sms.setThreadId(cur.getInt(8));
		    	sms.setSubject(cur.getString(9));
		    	sms.setServiceCenter(cur.getString(10));
		    	sms.setProtocol(cur.getInt(11));
		    	sms.setReplyPath(cur.getInt(12));
		    	sms.setLocked(cur.getInt(13));
		    	
		    	smslist.add(sms);
		    }
		    
		    cur.close();
		}
		catch(Exception ex)
		{
			// Any exception discards the partial list and returns null, so callers cannot tell an
			// error apart from a missing cursor.
			Log.d("iShareSync",ex.getMessage());
			if(cur != null) cur.close();
			smslist = null;
		}
	        
        return smslist;
    }
	
	
    /**
     * Deletes a single message by row id and returns true only if the provider reports at least
     * one row removed.
     */
    public static boolean deleteSms(int smsId, Context context) {

    	boolean result = false;
    	
    	try
    	{
			String where = "_id = " + String.valueOf(smsId);
			int rows = context.getContentResolver().delete(Uri.parse(SMS_URI_ALL), where, null);
	        if(rows > 0)
	        	result = true;
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync",ex.getMessage());
		}
        
        return result;
    }
    

    /**
     * Deletes the messages whose ids appear in a comma-separated list, optionally wrapped in
     * parentheses, such as "(3, 7,12)". Each id is bound as its own parameter, so that example
     * becomes "_id in (?,?,?)" with args 3, 7 and 12.
     */
    public static boolean deleteSms(String ids, Context context) {

    	boolean result = false;
    	
    	// A null or empty list returns false without touching the provider.
    	if(ids == null || "".equals(ids))
    		return result;
    	
    	try
    	{
			String list = ids.trim();
			if(list.startsWith("(") && list.endsWith(")"))
				list = list.substring(1, list.length() - 1);
			List<String> args = new ArrayList<String>();
			StringBuilder placeholders = new StringBuilder();
			for(String id : list.split(","))
			{
				String value = id.trim();
				// Empty entries, as in "3,,7", are skipped so they neither add a placeholder nor
				// bind an empty argument.
				if(value.length() == 0)
					continue;
				if(placeholders.length() > 0)
					placeholders.append(",");
				placeholders.append("?");
				args.add(value);
			}
			String where = "_id in (" + placeholders.toString() + ")";
			int rows = context.getContentResolver().delete(Uri.parse(SMS_URI_ALL), where, args.toArray(new String[args.size()]));
	        // Any count of zero or more returns true, so ids that match nothing still report
	        // success; only an exception gives false.
	        if(rows>=0)
	        	result = true;
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync",ex.getMessage());
		}
        
        return result;
    }
    
    
    /**
     * Deletes every message of one box by filtering on the provider's type column. The class codes
     * map to type values as inbox 1, outbox 4, sent 2, draft 3 and failed 5.
     */
    public static boolean deleteBox(int type, Context context) {

    	boolean result = false;
    	
    	try
    	{
    		String strUri = SMS_URI_ALL;
    		String where = "";
    		
        	// Any other code, including MESSAGE_TYPE_ALL, leaves where empty, and it is passed to
        	// the provider unchanged.
        	switch(type)
        	{
        	case MESSAGE_TYPE_INBOX:
        		where = "type = 1";
        		break;
        	case MESSAGE_TYPE_OUTBOX:
        		where = "type = 4";
        		break;
        	case MESSAGE_TYPE_SENT:
        		where = "type = 2";
        		break;
        	case MESSAGE_TYPE_DRAFT:
        		where = "type = 3";
        		break;
        	case MESSAGE_TYPE_FAILED:
        		where = "type = 5";
        		break;
        	}    		
    		
			int rows = context.getContentResolver().delete(Uri.parse(strUri), where, null);
	        if(rows>=0)
	        	result = true;
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync",ex.getMessage());
		}
        
        return result;
    }
    

    public static boolean deleteAllSms(Context context) {

    	boolean result = false;
    	
    	try
    	{
			int rows = context.getContentResolver().delete(Uri.parse(SMS_URI_ALL), null, null);
	        if(rows>=0)
	        	result = true;
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync",ex.getMessage());
		}
        
        return result;
    }
    

    public static boolean insertSms(SMS sms, Context context) {

    	boolean result = false;
    	
    	try
    	{
    		ContentValues values = new ContentValues();
    		values.put(ADDRESS, sms.getAddress());
    		values.put(BODY, sms.getBody());
    		// A missing date leaves DATE out of the values, which also makes smsExists match on
    		// body instead of date.
    		if(sms.getDate()!= null && !"".equals(sms.getDate()))
    		{
	    		try
	    		{
	    			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			values.put(DATE, String.valueOf(simpledateformat.parse(sms.getDate()).getTime()));		
	    		}
	    		catch(Exception ex)
	    		{
	    			// Fallback for 12-hour US-style dates such as "03/14/2020 02:05:09 PM". If
	    			// this parse also throws, the outer catch logs the error and nothing is
	    			// inserted.
	    			SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	    			values.put(DATE, String.valueOf(simpledateformat.parse(sms.getDate()).getTime()));		
	    		}    			
    		}
    		values.put(TYPE, sms.getType());
    		values.put(READ, sms.getRead());
    		values.put(STATUS, sms.getStatus());
    		values.put(SERVICE_CENTER, sms.getServiceCenter());
    		values.put(PROTOCOL, sms.getProtocol());

	        // A duplicate counts as success (!result is true here) without inserting a second
	        // copy.
	        if(smsExists(values, context))
	        	return !result;

	        Uri uri = context.getContentResolver().insert(Uri.parse(SMS_URI_ALL), values);

	        if(uri != null)
	        	result = true;
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync", ex.getMessage());
    	}
        
        return result;
    }
    
    
    /**
     * Reports whether the store already holds a row with the same address and type, plus the same
     * date when one is set, or the same body when it is not. A null address is compared as "", so
     * it only matches rows whose address is stored as an empty string.
     */
    private static boolean smsExists(ContentValues values, Context context)
    {
    	boolean result = false;

    	Cursor cursor;
    	
    	if(values.getAsString(DATE) == null || "" == values.getAsString(DATE))
    	{
	        cursor = context.getContentResolver().query(Uri.parse(SMS_URI_ALL),
			  					 new String[] {ID},
							     "body = ? AND address = ? AND type = ?",							    		  
							     new String[] {values.getAsString(BODY), values.getAsString(ADDRESS) == null ? "" : values.getAsString(ADDRESS), values.getAsString(TYPE)}, null);
    	}
    	else
    	{
	        cursor = context.getContentResolver().query(Uri.parse(SMS_URI_ALL),
			  					 new String[] {ID},
	        					 "date = ? AND address = ? AND type = ?",
				    		     new String[] {values.getAsString(DATE), values.getAsString(ADDRESS) == null ? "" : values.getAsString(ADDRESS), values.getAsString(TYPE)}, null);
	        
    	}
        
        // A null cursor is treated as "not found", so the caller goes on to insert.
        if(cursor != null)
        {
            result = cursor.getCount() > 0;
            cursor.close();
        }
    	
    	return result;
    }


    public static int AddSms(SMS sms, Context context) {

    	int result = 0;
    	Uri uri = null;
    	
    	try
    	{
    		ContentValues values = new ContentValues();
	        values.put("person", sms.getPerson());
    		values.put(ADDRESS, sms.getAddress());
    		values.put(BODY, sms.getBody());
    		if(sms.getDate()!= null && !"".equals(sms.getDate()))
    		{
	    		try
	    		{
	    			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			values.put(DATE, String.valueOf(simpledateformat.parse(sms.getDate()).getTime()));		
	    		}
	    		catch(Exception ex)
	    		{
	    			SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	    			values.put(DATE, String.valueOf(simpledateformat.parse(sms.getDate()).getTime()));		
	    		}    			
    		}
    		values.put(TYPE, sms.getType());
    		values.put(READ, sms.getRead());
    		values.put(STATUS, sms.getStatus());
    		values.put(SERVICE_CENTER, sms.getServiceCenter());
    		values.put(REPLY_PATH, sms.getReplyPath());
	        values.put(LOCKED, sms.getLocked());

	        uri = context.getContentResolver().insert(Uri.parse(SMS_URI_ALL), values);

	        if(uri == null)
	        	return result;
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync", ex.getMessage());
    		return result;
    	}    	

    	// A URI whose last segment is not a number leaves the result at 0, even though the row was
    	// inserted.
    	try
    	{
	        String tempId = uri.toString();
	    	int posLastSlash = tempId.lastIndexOf('/');
	    	tempId = uri.toString().substring(posLastSlash + 1);
	    	result = Integer.parseInt(tempId);
    	}
    	catch(Exception ex)
    	{}
        
        return result;
    }


    /**
     * Inserts into the given provider URI, writing thread_id instead of service center, reply path
     * and locked, and returns the new row id parsed from the returned URI, or 0. sendSMS uses it
     * to store outgoing messages and drafts.
     */
    public static int AddSms(String strUri, SMS sms, Context context) {

    	int result = 0;
    	Uri uri = null;
    	
    	try
    	{
    		ContentValues values = new ContentValues();
	        values.put("person", sms.getPerson());
    		values.put(ADDRESS, sms.getAddress());
    		values.put(BODY, sms.getBody());
    		if(sms.getDate()!= null && !"".equals(sms.getDate()))
    		{
	    		try
	    		{
	    			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			values.put(DATE, String.valueOf(simpledateformat.parse(sms.getDate()).getTime()));		
	    		}
	    		catch(Exception ex)
	    		{
	    			SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	    			values.put(DATE, String.valueOf(simpledateformat.parse(sms.getDate()).getTime()));		
	    		}    			
    		}
    		values.put(TYPE, sms.getType());
    		values.put(READ, sms.getRead());
    		values.put(STATUS, sms.getStatus());
	        values.put(THREAD_ID, sms.getThreadId());

	        uri = context.getContentResolver().insert(Uri.parse(strUri), values);

	        if(uri == null)
	        	return result;
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync", ex.getMessage());
    		return result;
    	}    	

    	try
    	{
	        String tempId = uri.toString();
	    	int posLastSlash = tempId.lastIndexOf('/');
	    	tempId = uri.toString().substring(posLastSlash + 1);
	    	result = Integer.parseInt(tempId);
    	}
    	catch(Exception ex)
    	{}
        
        return result;
    }
    

    /**
     * Counts messages per box and packs them into the BaseStat result as one comma-separated
     * string, in the order all, inbox, sent, outbox, draft, failed, for example "120,80,35,0,3,2".
     * A failing box reads as 0 rather than aborting, because getNumberByUri catches its own
     * errors.
     */
    public static BaseStat getNumbers(Context context) {
		int count;
		BaseStat stat=null;

		try
		{
			stat = new BaseStat();
			String result = "";
	        count = getNumberByUri(Uri.parse(SMS_URI_ALL), context);
	        result += String.valueOf(count) + ",";
	        count = getNumberByUri(Uri.parse(SMS_URI_INBOX), context);
	        result += String.valueOf(count) + ",";
	        count = getNumberByUri(Uri.parse(SMS_URI_SENT), context);
	        result += String.valueOf(count) + ",";
	        count = getNumberByUri(Uri.parse(SMS_URI_OUTBOX), context);
	        result += String.valueOf(count) + ",";
	        count = getNumberByUri(Uri.parse(SMS_URI_DRAFT), context);
	        result += String.valueOf(count) + ",";
	        count = getNumberByUri(Uri.parse(SMS_URI_FAILED), context);
	        result += String.valueOf(count);

	        stat.setResult(result);
		}
		catch(Exception ex)
		{
			Log.d("iShareSync",ex.getMessage());
			stat = null;
		}
        
        return stat;
    }
    

    /**
     * Runs a count(*) projection on the URI and returns the single value, or 0 when there is no
     * cursor, no row or an exception.
     */
    private static int getNumberByUri(Uri smsUri, Context context) {
		
    	int count = 0;
    	
    	try
    	{
			Cursor cur = context.getContentResolver().query(smsUri, 
										 new String[] {"count(*)"}, 
										 null, 
										 null, 
										 null);
	
			if(cur == null)
				return count;
			
			if(cur.moveToFirst())
				count = cur.getInt(0);
	
			cur.close();
    	}
    	catch(Exception ex)
    	{
    		Log.d("iShareSync",ex.getMessage());
		}
    	
    	return count;
    }
    

    /**
     * Returns up to the 30 newest messages whose address equals the given one or, when threadId is
     * positive, that belong to that thread. Contact names come from the person column here, not
     * from the phone number.
     */
    public static List<SMS> getMessagesByAddress(String address, int addressId, int threadId, Context context) {

		List<SMS> smslist=null;
    	String strUri = SMS_URI_ALL;
		Uri uri = Uri.parse(strUri);
		String[] projection = new String[] { "_id", "address", "person","body", "date", "type","read", "status", "thread_id",
				"subject", "service_center", "protocol", "reply_path_present", "locked"};
    	
        String where = "address = ?";
        // The thread id is appended as a literal while the address is bound as the only argument,
        // so the selection keeps exactly one placeholder.
        if(threadId > 0)
        	where += " or thread_id = " + String.valueOf(threadId);

		Cursor cur = null;
		try
		{
			cur = context.getContentResolver().query(uri, projection, 
						 where, new String[] {String.valueOf(address)}, "date desc");
			if (cur == null)
			{			            
				return null;
			}
			
			smslist = new ArrayList<SMS>();
			
		    for (int i=0; cur.moveToNext() && i<30; i++)
		    {
		    	SMS sms = new SMS();
		    	sms.setId(cur.getInt(0));
		    	sms.setAddress(cur.getString(1));
		    	String temp = cur.getString(2);
		    	if(temp != null && !"".equals(temp))
		    	{
		    		// A person value that is not numeric throws, and the catch below then turns
		    		// the whole result into null.
		    		sms.setPerson(Integer.valueOf(temp));
		    		sms.setPersonName(ContactService.getDisplayNameById(sms.getPerson(),  context));
		    	}
		    	sms.setBody(cur.getString(3));
		    	Date date = new Date(cur.getLong(4));
		    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	String dateValue = formatter.format(date);
		    	sms.setDate(dateValue);
		    	sms.setType(cur.getInt(5));
		    	sms.setRead(cur.getInt(6));
		    	sms.setStatus(cur.getInt(7));
		    	sms.setThreadId(cur.getInt(8));
		    	sms.setSubject(cur.getString(9));
		    	sms.setServiceCenter(cur.getString(10));
		    	sms.setProtocol(cur.getInt(11));
		    	sms.setReplyPath(cur.getInt(12));
		    	sms.setLocked(cur.getInt(13));
		    	
		    	smslist.add(sms);
		    }
		    
		    cur.close();
		}
		catch(Exception ex)
		{
			Log.d("iShareSync",ex.getMessage());
			if(cur != null) cur.close();
			smslist = null;
		}
	        
        return smslist;
    }
    
    
	/**
	 * Pages through all messages like the typed overload, but copies the person column as a raw
	 * int and does no contact lookup, so it makes fewer provider queries per page.
	 */
	public static List<SMS> getMessages(int iters, Context context) {
		
		List<SMS> smslist=null;
		String strUri = SMS_URI_ALL;
		String[] projection = new String[] { "_id", "address", "person",
				"body", "date", "type", "read", "status", "thread_id",
				"subject", "service_center", "protocol", "reply_path_present", "locked"};

		try
		{
			Cursor cur = context.getContentResolver().query(Uri.parse(strUri),
					projection, null, null, "date desc");
			if (cur == null) {
				return null;
			}

			smslist = new ArrayList<SMS>();

			int start = iters * pageSize;

			cur.move(start);

			for (int i=0; cur.moveToNext() && i<pageSize; i++)
			{
				SMS sms = new SMS();
				sms.setId(cur.getInt(0));
				sms.setAddress(cur.getString(1));
				sms.setPerson(cur.getInt(2));
				sms.setBody(cur.getString(3));
				long timeInMilisecond = cur.getLong(4);
				Date date = new Date(timeInMilisecond);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateValue = formatter.format(date);
				sms.setDate(dateValue);
				sms.setType(cur.getInt(5));
				sms.setRead(cur.getInt(6));
				sms.setStatus(cur.getInt(7));
				sms.setThreadId(cur.getInt(8));
				sms.setSubject(cur.getString(9));
				sms.setServiceCenter(cur.getString(10));
				sms.setProtocol(cur.getInt(11));
				sms.setReplyPath(cur.getInt(12));
				sms.setLocked(cur.getInt(13));

				smslist.add(sms);
			}

			cur.close();
			
		}
		catch(Exception ex)
		{
			Log.d("iShareSync", ex.getMessage());
			smslist = null;
		}

		return smslist;
	}
    

	/**
	 * Total number of stored messages, or 0 if counting fails.
	 */
	public static int getAllMessageCount(Context context) {

		return getNumberByUri(Uri.parse(SMS_URI_ALL), context);
	}


	/**
	 * Sends a text with only a sent-status broadcast built from an empty Intent and no delivery
	 * report, and stores nothing. True means the send call returned without throwing, not that the
	 * message went out.
	 */
	public static boolean sendSMS(String _recipient, String _message, Context context)
	   {
	      try
	      {
	         SmsManager smgr = SmsManager.getDefault();
	         PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
	         smgr.sendTextMessage(_recipient, null, _message, pi, null);
	         return true;
	      }
	      catch (Exception ex)
	      {
	         Log.e("Error", "" + ex.getMessage());
	      }

	      return false;
	   }

	
	/**
	 * Sets type, read and status on one message and returns true only when exactly one row
	 * changed; errors are swallowed and give false.
	 */
	public static boolean updateSms(int smsId, int read, int type, int status, Context context) {

		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(TYPE, type);
		values.put(READ, read);
		values.put(STATUS, status);
		
		try
		{
			if(context.getContentResolver().update(Uri.parse(SMS_URI_ALL), values, "_id = " + String.valueOf(smsId), null) == 1)
				result = true;
		}
		catch(Exception ex){}
			
		return result;
	}
		
	
	public static int sendSMS(SMS sms, Context context) {

		int smsId = 0;
		
		try
		{
			if(sms.getAddress()!=null && !"".equals(sms.getAddress()))
			{
		        SmsManager smgr = SmsManager.getDefault();
		        
		        sms.setRead(0);
		        sms.setStatus(0);
		        sms.setType(6);
		        
		        // The row is written before sending so that smsId exists for the broadcasts; if
		        // the insert gives 0, nothing is sent.
		        smsId = AddSms(SMS_URI_ALL, sms, context);
		        if(smsId > 0)
		        {
		        	// The send and delivery broadcasts carry smsId so their receivers can find the
		        	// stored row. Extras do not tell PendingIntents apart, so smsId is also the
		        	// request code: each message gets its own pair.
		        	Intent sendIntent = new Intent(Constant.ACTION_SMS_SEND);
		        	sendIntent.putExtra("smsId", smsId);
		        	PendingIntent sendPI = PendingIntent.getBroadcast(context, smsId, sendIntent, 0);
		        	Intent deliveryIntent = new Intent(Constant.ACTION_SMS_DELIVERY);
		        	deliveryIntent.putExtra("smsId", smsId);
		        	PendingIntent deliveryPI = PendingIntent.getBroadcast(context, smsId, deliveryIntent, 0);
		        	smgr.sendTextMessage(sms.getAddress(), null, sms.getBody(), sendPI, deliveryPI);
		        }
	        }
			else
			{
				smsId = AddSms(SMS_URI_DRAFT, sms, context);		        
			}
		}
		catch(Exception ex)
		{
			// A failure after the insert, such as in sendTextMessage, still returns 0, but the
			// stored row remains.
			Log.e("Error", "" + ex.getMessage());
			smsId = 0;
		}

		return smsId;
	}

	/**
	 * Replaces the contents of Constant.BACKUP_SMS_CONTENT_URI with a copy of every SMS row,
	 * written in bulk batches of 100. Returns true when no message exists, including when the
	 * backup was just emptied, and false when a batch insert fails or anything throws.
	 */
	public static boolean backup(Context context)
	{
		boolean isSucceed = true;
		Uri uri = Uri.parse(SMS_URI_ALL);
		String[] projection = new String[] { "_id", "address", "person","body", "date", "type","read", "status", "thread_id",
				"subject", "service_center", "protocol", "reply_path_present", "locked"};
    	
		Cursor cur = null;
		try
		{
			//delete first
			context.getContentResolver().delete(Constant.BACKUP_SMS_CONTENT_URI, null, null);
			
			//then backup
			cur = context.getContentResolver().query(uri, projection, 
						 null, null, null);
			if (cur == null)
			{			            
				return isSucceed;
			}
			
			if(cur.getCount() == 0)
			{
				cur.close();
				return isSucceed;
			}

			ContentValues[] valuesList = new ContentValues[100];
			ContentValues values;
			int arrayPos = 0;
			
		    while (cur.moveToNext())
		    {
		    	values = new ContentValues();
		    	
		    	// _id is carried over, while person (index 2) is not copied.
		    	values.put(ID, cur.getInt(0));
		    	values.put(ADDRESS, cur.getString(1));
		    	values.put(BODY, cur.getString(3));
		    	// The millisecond date is read as a string, so the backup holds the same number in
		    	// text form.
		    	values.put(DATE, cur.getString(4));
		    	values.put(TYPE, cur.getInt(5));
		    	values.put(READ, cur.getInt(6));
		    	values.put(STATUS, cur.getInt(7));
		    	values.put(THREAD_ID, cur.getInt(8));
		    	values.put(SUBJECT, cur.getString(9));
		    	values.put(SERVICE_CENTER, cur.getString(10));
		    	values.put(PROTOCOL, cur.getInt(11));
		    	values.put(REPLY_PATH, cur.getInt(12));
		    	values.put(LOCKED, cur.getInt(13));
		    	
		    	valuesList[arrayPos++] = values;
		    	
		    	// A full batch only needs a positive count from bulkInsert; a count of 0 stops the
		    	// copy and marks the backup as failed, keeping the rows already written.
		    	if(arrayPos == 100)
		    	{
		    		if(context.getContentResolver().bulkInsert(Constant.BACKUP_SMS_CONTENT_URI, valuesList) > 0)
		    		{
		    			arrayPos = 0;
		    			valuesList = new ContentValues[100];		    					    		    			
		    		}
		    		else
		    		{
		    			isSucceed = false;
		        		cur.close();
		    			break;
		    		}
		    	}
		    }
		    
		    cur.close();
		    
		    if(isSucceed && arrayPos > 0)
		    {
		    	// The batch array always has 100 slots, so the remaining rows go into an exactly
		    	// sized array to keep null entries out of bulkInsert. For 250 rows: two full
		    	// batches, then 50 rows in an array of 50.
		    	ContentValues[] valuesTmpList = new ContentValues[arrayPos];

		    	for(int i = 0; i < arrayPos; i++)
		    		valuesTmpList[i] = valuesList[i];
		    		
		    	// Unlike the full batches, this final batch must insert every one of its rows to
		    	// count as a success.
		    	if(context.getContentResolver().bulkInsert(Constant.BACKUP_SMS_CONTENT_URI, valuesTmpList) < arrayPos)
	    			isSucceed = false;
		    }
		}
		catch(Exception ex)
		{
			if(cur != null) cur.close();
			isSucceed = false;
		}
		
		return isSucceed;
	}

	
	public static boolean restore(Context context)
	{
		boolean isSucceed = true;
		Uri uri = Constant.BACKUP_SMS_CONTENT_URI;
		String[] projection = new String[] { "_id", "address", "person","body", "date", "type","read", "status", "thread_id",
				"subject", "service_center", "protocol", "reply_path_present", "locked"};
    	
		Cursor cur = null;
		try
		{
			cur = context.getContentResolver().query(uri, projection, 
						 null, null, null);
			if (cur == null)
			{			            
				return isSucceed;
			}
			
			if(cur.getCount() == 0)
			{
				cur.close();
				return isSucceed;
			}

			ContentValues[] valuesList = new ContentValues[100];
			ContentValues values;
			int arrayPos = 0;
			
		    while (cur.moveToNext())
		    {
		    	values = new ContentValues();
		    	// _id, person and thread_id are left out, so the provider assigns fresh ids on
		    	// insert.
		    	values.put(ADDRESS, cur.getString(1));
		    	values.put(BODY, cur.getString(3));
		    	values.put(DATE, cur.getString(4));
		    	values.put(TYPE, cur.getInt(5));
		    	values.put(READ, cur.getInt(6));
		    	values.put(STATUS, cur.getInt(7));
		    	values.put(SUBJECT, cur.getString(9));
		    	values.put(SERVICE_CENTER, cur.getString(10));
		    	values.put(PROTOCOL, cur.getInt(11));
		    	values.put(REPLY_PATH, cur.getInt(12));
		    	values.put(LOCKED, cur.getInt(13));

		        // The duplicate check runs against the live store, so rows inserted by earlier
		        // batches are seen too, and running restore twice adds nothing new.
		        if(smsExists(values, context))
		        	continue;

	        	valuesList[arrayPos++] = values;
		    	
		    	if(arrayPos == 100)
		    	{
		    		if(context.getContentResolver().bulkInsert(Uri.parse(SMS_URI_ALL), valuesList) > 0)
		    		{
		    			arrayPos = 0;
		    			valuesList = new ContentValues[100];		    					    		    			
		    		}
		    		else
		    		{
		    			isSucceed = false;
		        		cur.close();
		    			break;
		    		}
		    	}
		    }
		    
		    cur.close();
		    
		    if(isSucceed && arrayPos > 0)
		    {
		    	// The remaining rows are trimmed into an exact-sized array, as in backup, so
		    	// bulkInsert receives no null slots.
		    	ContentValues[] valuesTmpList = new ContentValues[arrayPos];

		    	for(int i = 0; i < arrayPos; i++)
		    		valuesTmpList[i] = valuesList[i];
		    		
		    	if(context.getContentResolver().bulkInsert(Uri.parse(SMS_URI_ALL), valuesTmpList) < arrayPos)
	    			isSucceed = false;
		    }
		}
		catch(Exception ex)
		{
			if(cur != null) cur.close();
			isSucceed = false;
		}
		
		return isSucceed;
	}

}
