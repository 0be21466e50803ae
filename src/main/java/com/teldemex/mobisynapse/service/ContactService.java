package com.teldemex.mobisynapse.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.mobisynapse.dao.BackupProvider;
import com.teldemex.mobisynapse.domain.BaseContact;
import com.teldemex.mobisynapse.domain.BasePaarung;
import com.teldemex.mobisynapse.domain.Contact;
import com.teldemex.mobisynapse.domain.ContactAccount;
import com.teldemex.mobisynapse.domain.ContactGroup;
import com.teldemex.mobisynapse.domain.ContactPhoto;
import com.teldemex.mobisynapse.domain.Organization;
import com.teldemex.mobisynapse.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method takes the Context whose ContentResolver it uses, and all persistent state lives in
 * the contacts provider or the backup provider; the only static data are the constants below and
 * the phone_code prefix table.
 */
public class ContactService {

    /**
     * Rows per page for getContacts: page iters covers rows iters*7 to iters*7+6 of the Contacts
     * query, e.g. iters 2 gives rows 14 to 20.
     */
    private final static int pageSize  = 7;
    /**
     * Log tag used by getContactOnlyName, getContactByPhoneNumber, getContactIds and clear.
     */
    private final static String caption = "contact";
    /**
     * Selectors for setBasePaarungWhenAdd and the six-argument updateBasePaarungList; they pick
     * which list of the Contact and which Data columns an item maps to. In setBasePaarungWhenAdd
     * any value other than the phone, email and IM ones falls to the postal-address branch.
     */
    private final static int TYPE_PHONE = 0;
	private final static int TYPE_EMAIL = 1;
	private final static int TYPE_IM = 2;
	private final static int TYPE_ORG = 3;
	private final static int TYPE_POSTADDRESS =4;
	public final static String ACCOUNT_NAME = "ContactService";
	public final static String ACCOUNT_TYPE = "com.teldemex.mobisynapse.service";
	
	//取出手机上的所有联系人,分页展示
	public static List<Contact> getAllContact(int iters,  Context context){
		// isPreviousVersion returns false, so the result comes from getContacts: one page of up to
		// pageSize contacts with details and account, or null when the query fails.
		if(isPreviousVersion()){
			return  getContactsForPerVersion( context);
		}
		return getContacts( context, iters);
	}
	//只获得名字及id、收藏状态的列表
	public static List<BaseContact> getEasyContact(Context context){
		// Light list for pickers: one Contacts query with three columns read by position and no
		// Data lookups. Returns an empty list, never null, when the cursor is null or the query
		// throws.
		List<BaseContact> contacts =new ArrayList<BaseContact>();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = null;
		try {
			String contacts_params[] = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.STARRED };
			cursor = context.getContentResolver().query(uri, contacts_params, null, null, null);
			if(cursor != null){
				
				// Column indexes follow contacts_params: 0 is the contact id, 1 the display name,
				// 2 the starred flag (1 starred, 0 not).
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					int starred= cursor.getInt(2);
					contacts.add(new BaseContact(id,name,starred));
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
		return contacts;
	}
	
	private static boolean isPreviousVersion(){
		return false;
	}
	//取出手机上的所有联系人,包含具体信息
	public static List<Contact> getAllContactWithDetail(int iters,  Context context){
		
		// Same result as getAllContact: getContacts with the fixed page size of 7, including
		// account name and type per contact.
		return getContacts( context, iters);
	}
	//获取id，号码，名字
	public static List<BasePaarung> getContactIdAndPhones(Context context){
		// Lists every row of the Phone view, one entry per number, so a contact with three numbers
		// yields three entries sharing the same id. The id is the contact id, not the data row id;
		// content is the number and title the contact's display name. Returns null if the cursor
		// is null or the query throws.
		Cursor cursor = null;
        String projects[] = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, //0
        		ContactsContract.CommonDataKinds.Phone.NUMBER, //1
        		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};//2
       
        try
		{
        	cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projects, null, null, null);
        	if( cursor != null)
    		{
        		List<BasePaarung> phones = new ArrayList<BasePaarung>();
    			while (cursor.moveToNext()){
                    BasePaarung result  =  new BasePaarung();
                    result.setId(cursor.getInt(0));
                    result.setContent(cursor.getString(1));
                    result.setTitle(cursor.getString(2));
                    phones.add(result);
                }
    			
    			cursor.close();
    			
    			return phones;
    		}
		}
		catch(Exception e)
		{
			Log.e("caption", e.getMessage());
		}
		return null;
	}
	
	//获取联系人的完整信息
	public static Contact getIntegralContact(int contactId, Context context){
		// Fetches one contact by Contacts._ID and fills its details through getContactData.
		// Returns null when no Contacts row has that id, when the cursor is null or when the query
		// throws; the where clause is built from an int, so no quoting is needed.
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = null;
		try
		{
			String where = ContactsContract.Contacts._ID + "=" + String.valueOf(contactId);
			String[] params = new String[] { ContactsContract.Contacts._ID,//0
                    ContactsContract.Contacts.DISPLAY_NAME, //1
                    ContactsContract.Contacts.PHOTO_ID,//2
                    ContactsContract.Contacts.STARRED};//3
			cursor = context.getContentResolver().query(uri, params, where, null, null);
			if( cursor != null)
			{
				Contact contact = null;
				// Only the first row is read; Contacts._ID is the table key, so at most one row
				// matches.
				if (cursor.moveToNext()){
					int id  = cursor.getInt(0);
					String name = cursor.getString(1);
					int photoid = cursor.getInt(2);
					int instar = cursor.getInt(3);
					contact = getContactData(new Contact(id,name,instar,photoid), context);
				}
				cursor.close();
				return contact;
			}
		}
		catch(Exception e)
		{
			Log.e("contact", e.getMessage());
		}
		return null;
	}
	
	/**
	 * Builds a Contact from the Data rows of contactId alone, like getContactData but without its
	 * photo branch, so the photo id stays unset. Display name and starred flag are not read here
	 * because no Contacts row is queried; only fields carried by Data rows are filled.
	 */
	private static Contact getContactDataExcludePhoto(int contactId, Context context) 
	    {
	    	Contact contact = new Contact();
	    	contact.setId(contactId);
	    	Uri uri = ContactsContract.Data.CONTENT_URI;
	        
	        String projects[] = new String[] { 
	        		ContactsContract.Data._ID,//0 
	        		ContactsContract.Data.MIMETYPE,//1
	        		ContactsContract.Data.RAW_CONTACT_ID,//2
	        		ContactsContract.Data.IS_PRIMARY,//3
	        		ContactsContract.Data.IS_SUPER_PRIMARY,//4
	        		ContactsContract.Data.DATA1, //5
	        		ContactsContract.Data.DATA2, //6
	        		ContactsContract.Data.DATA3, //7
	        		ContactsContract.Data.DATA4, //8
	        		ContactsContract.Data.DATA5, //9
	        		ContactsContract.Data.DATA6, //10
	        		ContactsContract.Data.DATA7, //11
	        		ContactsContract.Data.DATA8, //12
	        		ContactsContract.Data.DATA9};//13

	        // contactId is an int, so plain concatenation yields a valid numeric selection such as
	        // contact_id = 42.
	        String where = Data.CONTACT_ID + " = " + contactId;
			
	    	try 
	        {
		        Cursor cursor = context.getContentResolver().query(uri, projects, where, null, null);
		        
		        if( cursor != null)
		        {
		        	List<BasePaarung> phones = new ArrayList<BasePaarung>();
		        	List<BasePaarung> notes = new ArrayList<BasePaarung>();
		        	List<BasePaarung> emails = new ArrayList<BasePaarung>();
		        	List<BasePaarung> ims = new ArrayList<BasePaarung>();
		        	List<BasePaarung> posts = new ArrayList<BasePaarung>();
		        	List<Organization> orgs = new ArrayList<Organization>();
		            // Each Data row is dispatched by MIME type, with columns read by projection
		            // index, 5 to 13 being DATA1 to DATA9. Rows of any other MIME type, photo and
		            // group membership included, are skipped.
		            while (cursor.moveToNext()) 
			        {
		                int id  = cursor.getInt(0);
		            	String mimetype = cursor.getString(1);
		            	int rawContactId = cursor.getInt(2);
		                String data1 = cursor.getString(5);
		                String data2 = cursor.getString(6);
		                String data3 = cursor.getString(7);
		                String data4 = cursor.getString(8);
		                String data5 = cursor.getString(9);
		                String data6 = cursor.getString(10);
		                String data7 = cursor.getString(11);
		                String data8 = cursor.getString(12);
		                String data9 = cursor.getString(13);
		                // Phone and email rows share a layout: DATA2 is the type code, DATA3 the
		                // custom label (title), DATA1 the number or address (content). A null or
		                // non-numeric DATA2 makes parseInt throw and leaves type at 0.
		                if( mimetype.equals("vnd.android.cursor.item/phone_v2") || mimetype.equals("vnd.android.cursor.item/email_v2")){
		                	int type = 0;
			                try {
			                	type = Integer.parseInt(data2);
							} catch (Exception e) {
								
							}
		                	if(mimetype.equals("vnd.android.cursor.item/email_v2")){
		                		emails.add(new BasePaarung(id, type, data3,data1));
		                	}else {
		                		phones.add(new BasePaarung(id, type, data3,data1));
							}
		                }else if(mimetype.equals("vnd.android.cursor.item/im")){
		                	// IM rows take the protocol code from DATA5 and the custom protocol
		                	// name from DATA6; -1 is kept when DATA5 is missing or not a number.
		                	int type = -1;
		                	try {
		                		type = Integer.parseInt(data5);
							} catch (Exception e) {
								
							}
		                	ims.add(new BasePaarung(id, type,data6, data1));
		                }else if(mimetype.equals("vnd.android.cursor.item/postal-address_v2")){
		                	int type = -1;
		                	try {
		                		type = Integer.parseInt(data2);
							} catch (Exception e) {
								
							}
		                	// Joins street (DATA4), city (DATA7), region (DATA8) and postcode
		                	// (DATA9) with commas, the order setPost and updatePost split on;
		                	// parts a, b, c, d give "a,b,c,d". A null column is concatenated as
		                	// the text "null".
		                	String address = data4 + "," + data7 + "," + data8 + "," + data9;
		                	posts.add(new BasePaarung(id,type,data3,address));
		                }else if(mimetype.equals("vnd.android.cursor.item/organization")){
		                	int type = -1;
		                	try {
		                		type = Integer.parseInt(data2);
		                	} catch (Exception e) {
		                		
		                	}
		                	// Organization rows pass type (DATA2), label (DATA3), company (DATA1)
		                	// and job title (DATA4) to the constructor in that order.
		                	orgs.add(new Organization(id, type, data3, data1, data4));
		                }else if(mimetype.equals("vnd.android.cursor.item/note")){
		                	// Notes carry only DATA1; the type is fixed at 0 and the title is
		                	// empty.
		                	int type = 0;
		                	notes.add(new BasePaarung(id, type, "", data1));
		                }else if(mimetype.equals("vnd.android.cursor.item/name")){
	                		// The name row also supplies the raw contact id and the name row id
	                		// that later updates target; when the contact aggregates several raw
	                		// contacts with name rows, the last one read wins.
	                		contact.setNameId(id);
	     					contact.setRawContactId(rawContactId);
	                		contact.setFamilyName(data3);
	                		contact.setGivenName(data2);
	                	}
		            }
		            
		            // The lists are set even when empty, so after a successful query callers get
		            // empty lists rather than null.
		            cursor.close();
		            contact.setPhoneNumber(phones);
		            contact.setIm(ims);
		            contact.setEmail(emails);
		            contact.setOrganization(orgs);
		            contact.setPostalAddress(posts);
		            contact.setMore(notes);
		        }
	        } 
	        catch (Exception e) 
	        {
	        	Log.e("", e.getMessage());
			}
	        
	        return contact;
	    }
	
	/**
	 * Maps a Data MIME type string to a small integer code; any type not listed, including name
	 * and note rows, yields 6.
	 */
	private static int getMimetypeId(String mimetype){
		int mimetypeId = 6;
		if(mimetype.equals("vnd.android.cursor.item/phone_v2")){
			mimetypeId = 5;
		}else if(mimetype.equals("vnd.android.cursor.item/email_v2")){
			mimetypeId = 1;
		}else if(mimetype.equals("vnd.android.cursor.item/im")){
			mimetypeId = 2;
		}else if(mimetype.equals("vnd.android.cursor.item/photo")){
			mimetypeId = 4;
		}else if(mimetype.equals("vnd.android.cursor.item/postal-address_v2")){
			mimetypeId = 3;
		}else if(mimetype.equals("vnd.android.cursor.item/organization")){
			mimetypeId = 7;
		}else if(mimetype.equals("vnd.android.cursor.item/nickname")){
			mimetypeId = 8;
		}else if(mimetype.equals("vnd.android.cursor.item/group_membership")){
			mimetypeId = 9;
		}
		return mimetypeId;
	}
	
	/**
	 * Returns the display name of contactId, or "" when no row matches, the cursor is null or the
	 * query throws; a matching row whose display name is null returns null.
	 */
	public static String getDisplayNameById(int contactId, Context context){
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = null;
		try {
			String projects[] = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
			String where = ContactsContract.Contacts._ID + " = " + String.valueOf(contactId);
			cursor = context.getContentResolver().query(uri, projects, where, null, null);
			if (cursor != null) {
				String name = "";
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
				return name;
			}
		} catch (Exception e) {
			Log.e("contact", e.getMessage());
		}
		return "";
	}
	
	/**
	 * A null list means nothing to change and counts as success; otherwise the work is done by
	 * updateSubProperty.
	 */
	public static boolean updateEmail(List<BasePaarung> emails, Context context){
		if(emails == null){
			return true;
		}
		return updateSubProperty(emails, context, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
	}
	
	public static boolean updatePhone(List<BasePaarung> phones, Context context){
		if(phones == null){
			return true;
		}
		return updateSubProperty(phones, context, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
	}
	
	/**
	 * Edits existing data rows only: an item with id > 0 and non-empty content updates DATA2
	 * (type), DATA3 (label) and DATA1 (value) of that row, one with empty or null content deletes
	 * it, and items with id <= 0 add no operation. All operations go in one applyBatch; false only
	 * when something throws. An empty list applies an empty batch and returns true.
	 */
	private static boolean updateSubProperty(List<BasePaarung> items, Context context, String miniType){
		boolean result = true;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		try{
			String where = Data._ID + " = ?";
			for(BasePaarung temp : items){
				String[] selecions = new String[] { String.valueOf(temp.getId()) };
				if(temp.getId() > 0){
					if(temp.getContent() != null && !"".equals(temp.getContent())){//update
						ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
								.withSelection(where, selecions)
								.withValue(Data.DATA2, temp.getType())
								.withValue(Data.DATA3, temp.getTitle())
								.withValue(Data.DATA1, temp.getContent())
								.build());
					}else{//delete
						ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
								.withSelection(where, selecions)
								.build());
					}
				}
			}
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
	private static List<Contact> getContactsForPerVersion(Context context){
		return null;
	}
	
	//perpage 
	private static List<Contact> getContacts(Context context,int iters){
        // Reads one page of contacts: the whole Contacts table is queried and the cursor skips to
        // the page start. Each contact gets its details from getContactData and its account from
        // the raw contact named by its name row. Null on a null cursor or any exception; an empty
        // list for a page past the end.
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor = null;
        try
		{
        	String[] params = new String[] { ContactsContract.Contacts._ID,//0
                    ContactsContract.Contacts.DISPLAY_NAME, //1
                    ContactsContract.Contacts.PHOTO_ID,//2
                    ContactsContract.Contacts.STARRED};//3
       
        	cursor = context.getContentResolver().query(uri, params, null, null, null);
        	if( cursor != null)
    		{
        		List<Contact> contacts = new ArrayList<Contact>();
    			// move is relative to the start position -1, so moving startIndex lands on row
    			// startIndex-1 and the first moveToNext reads row startIndex; e.g. iters 1 gives
    			// start 7, the cursor at 6, and row 7 read first.
    			int startIndex = iters * pageSize;
    			cursor.move(startIndex);
    			int temp = 0;
    			// moveToNext is evaluated before the page check, so the cursor advances once past
    			// the last row read; nothing is read from that row.
    			while (cursor.moveToNext() && temp < pageSize){
                    int id  = cursor.getInt(0);
                    String name = cursor.getString(1);
                    int photoid = cursor.getInt(2);
                    int instar = cursor.getInt(3);
                    Contact obj = new Contact(id,name,instar,photoid);
                    Contact contact = getContactData(obj, context);
                    // The raw contact id is 0 when getContactData found no name row; getAccount
                    // then finds no row and the account fields stay unset.
                    List<String> accountInfo = getAccount(contact.getRawContactId(), context);
                    if(accountInfo != null && accountInfo.size() == 2){
                    	contact.setAccountName(accountInfo.get(0));
                    	contact.setAccountType(accountInfo.get(1));
                    }
                    contacts.add(contact);
                    temp++;
                }
    			
    			cursor.close();
    			return contacts;
    		}
		}
		catch(Exception e)
		{
			Log.e("contact", e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns [account name, account type] of raw contact rawId, or an empty list when no row
	 * matches or the query fails; callers check for size 2 before reading it.
	 */
	private static List<String> getAccount(int rawId,Context context){
		String where = ContactsContract.RawContacts._ID + " =?";
		List<String> accountInfo = new ArrayList<String>();
		try
		{
			String projects[] = new String[] { 
					ContactsContract.RawContacts.ACCOUNT_NAME,//0
					ContactsContract.RawContacts.ACCOUNT_TYPE};//1
			Uri uri = ContactsContract.RawContacts.CONTENT_URI;
			Cursor cursor = context.getContentResolver().query(uri, projects, where, new String[]{String.valueOf(rawId)}, null);
			if (cursor != null) {
				if(cursor.moveToFirst()){
					String accountName = cursor.getString(0);
					String accountType = cursor.getString(1);
					accountInfo.add(accountName);
					accountInfo.add(accountType);
				}
				cursor.close();
			}
			return accountInfo;
		}catch(Exception e){
		}return accountInfo;
	}
	
	/**
	 * True when the contact has at least one raw contact that is not deleted and has DIRTY = 1.
	 * Only the row count is used, so the null projection just fetches all columns. False on a null
	 * cursor or any exception.
	 */
	public static boolean getDirty(int contactId,Context context){
		boolean result = false;
		String where = ContactsContract.RawContacts.DELETED + " = 0 and " + ContactsContract.RawContacts.DIRTY + " = 1 and " + ContactsContract.RawContacts.CONTACT_ID + " =?";
		try{
			Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, where, new String[]{String.valueOf(contactId)}, null);
			if(cursor != null){
				int c = cursor.getCount();
				if(c > 0){
					result = true;
				}
				cursor.close();
			}
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Collects the contact id of every non-deleted dirty raw contact, each followed by a comma,
	 * e.g. "12,15,15," when contact 15 has two dirty raw contacts. Returns "" when none match or
	 * the query fails.
	 */
	public static String getAllDirty(Context context){
		String[] projects = {ContactsContract.RawContacts.CONTACT_ID};
		StringBuilder result = new StringBuilder();
		try{
			String where = ContactsContract.RawContacts.DELETED + " = 0 and " + ContactsContract.RawContacts.DIRTY + " = 1";
			Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projects, where, null, null);
			if(cursor != null){
				while(cursor.moveToNext()){
					int contactId = cursor.getInt(0);
					result.append(String.valueOf(contactId) + ",");
				}
				cursor.close();
			}
		}catch(Exception e){
			
		}
		return result.toString();
	}
	
	/**
	 * Writes DIRTY = dirty on every raw contact, as there is no selection. Any non-negative update
	 * count, 0 included, returns true; false only when the update throws.
	 */
	public static boolean SetAllIsDirty(int dirty,Context context){
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.RawContacts.DIRTY, dirty);
			int i = context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, null, null);
			if(i >= 0){
				result = true;
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	/**
	 * Returns the first phone row of the contact: its data row id, the localized label of its type
	 * as title and the number as content. A contact without phones gets an empty BasePaarung; null
	 * only on a null cursor or an exception.
	 */
	private static BasePaarung getFirstPhone(int contactId, Context context) {
		try
		{
			Cursor phones = context.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			
			if( phones != null)
    		{
				BasePaarung paarung = new BasePaarung();
				if (phones.moveToNext()){
					paarung.setId(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
					int typePhone = phones.getInt(phones .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					int resType = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(typePhone);
					paarung.setTitle(context.getString(resType));
					paarung.setContent(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					
                }
				
				phones.close();
    			
    			return paarung;
    		}
		}
		catch(Exception e)
		{
			Log.e("caption", e.getMessage());
		}
		return null;
	}

	public static List<Contact> getContactUnderGroup(ContactGroup group,Context context){
		return null;
	}
	//IDs: (1,2,3,4)
	public static boolean delete(String IDs, Context context){
		// IDs is a comma list of contact ids, with or without surrounding parentheses, e.g.
		// "(1,2,3)". All raw contacts of those contacts are deleted in one call, and the result is
		// true whenever no exception occurs, even if nothing matched. Null or empty input returns
		// false without touching the provider.
		boolean result = false;
		if(IDs == null || "".equals(IDs)){
			return result ;
		}
		try
		{
			// splitIds turns "(1, 2,3)" into ["1","2","3"] and inSelection gives "contact_id in
			// (?,?,?)", so the ids are bound as arguments; a non-numeric id throws
			// NumberFormatException, which the catch reports as false.
			String[] idArgs = splitIds(IDs);
			String where = inSelection(ContactsContract.RawContacts.CONTACT_ID, idArgs.length);
			context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, where, idArgs);
		}
		catch(Exception e)
		{
			Log.e("caption", e.getMessage());
			return result;
		}
		
		result = true;
		return result;
	}
	
	/**
	 * Strips one leading "(" and one trailing ")", trims, splits on commas and normalizes each
	 * piece by parsing it as a long, so " 007 " becomes "7". A blank input returns an empty array;
	 * an empty or non-numeric piece, as in "1,,2", throws NumberFormatException to the caller.
	 */
	private static String[] splitIds(String ids){
		String trimmed = ids.trim();
		if(trimmed.startsWith("(")){
			trimmed = trimmed.substring(1);
		}
		if(trimmed.endsWith(")")){
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		trimmed = trimmed.trim();
		if(trimmed.length() == 0){
			return new String[0];
		}
		String[] parts = trimmed.split(",");
		String[] args = new String[parts.length];
		for(int i = 0; i < parts.length; i++){
			args[i] = String.valueOf(Long.parseLong(parts[i].trim()));
		}
		return args;
	}
	
	/**
	 * Builds one placeholder per argument: count 3 gives "column in (?,?,?)", count 1 gives
	 * "column in (?)"; the result pairs with an argument array of the same length.
	 */
	private static String inSelection(String column, int count){
		StringBuilder sb = new StringBuilder(column).append(" in (");
		for(int i = 0; i < count; i++){
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}
	
	/**
	 * Deletes all raw contacts of one contact id; 0 is rejected before any query. True only when
	 * the provider reports at least one deleted row, false when none was deleted or the call
	 * threw.
	 */
	public static boolean delete(int id, Context context){
		boolean result = false;
		if(id == 0){
			return result ;
		}
		try
		{
			String where = ContactsContract.RawContacts.CONTACT_ID + " = " + String.valueOf(id);
			int i = context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, where, null);
			if( i != 0)
			{
				result = true;
			}
		}
		catch(Exception e)
		{
			Log.e("contact", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Adds the contact with the photo read from photoFilePath, then deletes that file. Returns the
	 * id from addContact, or 0 when the file does not exist or cannot be read, when the insert
	 * yields no id, or when the file cannot be deleted afterwards. photoFilePath must not be null,
	 * since File rejects a null path.
	 */
	public static int add(Contact contact,String photoFilePath, Context context){
		File file = new File(photoFilePath);
		if(file.exists()){
			byte[] photos = FileUtil.getBytesFromFile(file);
			if(photos != null){
				int rawContactId = addContact(contact, photos,context);
				if(rawContactId > 0){
					if(file.delete()){
						return rawContactId;
					}
				}
			}
		}
		return 0;
	}
	/**
	 * Adds the contact without a photo; returns the contact id of the new raw contact, or 0.
	 */
	public static int add(Contact contact,Context context){
		return addContact(contact, null,context);
	}
	//保存联系人
	public static int save(Contact contact,Context context){
		// A contact without a raw contact id becomes a new raw contact with its name; otherwise
		// every phone, email, IM, organization, address, note and group on the object is inserted
		// as new data rows of the existing raw contact, and the name is not written.
		if(contact.getRawContactId() == 0){
			return addContact(contact, null,context);
		}else{
			return addContactInfoById(contact,context);
		}
	}
	
	/**
	 * Inserts a new raw contact with its name, optional photo and all sub-items in one batch, and
	 * returns the contact id the provider assigned, or 0 on failure. The caller's Contact is
	 * changed: its account fields may be filled in and its raw contact id is reset to 0.
	 */
	private static int addContact(Contact contact,byte[] photo, Context context){
		// With no account type on the contact, the account of the first ContactsContract.Settings
		// row is used; if that table is empty or unreadable, the raw contact is inserted with
		// whatever account values the contact already holds.
		if(contact.getAccountType() == null || "".equals(contact.getAccountType())){
			Uri uri = ContactsContract.Settings.CONTENT_URI;
			try{
				String[] projects = new String[] { ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE };
				Cursor cur = context.getContentResolver().query(uri, projects, null, null, null);
				if(cur != null){
					if(cur.moveToNext()){
						contact.setAccountName(cur.getString(0));
						contact.setAccountType(cur.getString(1));
					}
					cur.close();
				}
			}catch(Exception e){
				
			}
		}
		// The raw contact id is reset to 0 because setBasePaarungWhenAdd and
		// setOrganizationWhenAdd then back-reference operation index 0 (newDataInsert), the
		// RawContacts insert added next, so that insert must stay first in ops and this reset
		// must come before those calls.
		contact.setRawContactId(0);
		// Operation order: index 0 the raw contact, 1 the name, 2 the photo when given, then
		// phones, emails, IMs, organizations, addresses, notes and groups; setPost, setNotes and
		// setGroups receive 0 so their rows back-reference index 0 as well.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		//ContentProviderOperation是android的事务处理类，可看做对contentResolver、ContentProviderClient的封装
		//withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0)中的0是指ops中的第一个事件（也就是ContactsContract.RawContacts.CONTENT_URI这个）
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, contact.getAccountType())
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, contact.getAccountName())
				.build());
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getGivenName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
				.build());
		// Photo bytes go into DATA15, the blob column of photo rows.
		if(photo != null){
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.withValue(Data.DATA15, photo).build());
		}
		//保存phone
		setBasePaarungWhenAdd(TYPE_PHONE, ops, contact);
		//保存email
		setBasePaarungWhenAdd(TYPE_EMAIL, ops, contact);
		//保存im
		setBasePaarungWhenAdd(TYPE_IM, ops, contact);
		//保存组织
		setOrganizationWhenAdd(ops, contact);
		//保存住址
		setPost(contact.getPostalAddress(), ops, 0);
		//保存多项信息
		setNotes(contact.getMore(), ops, 0);
		//保存分组
		setGroups(contact.getGroup(), ops, 0);
		
		// ret[0] is the result of the raw contact insert, and its URI is what getContactId
		// queries; when applyBatch throws, ret stays null and the method returns 0.
		ContentProviderResult[] ret = null;
		try{
			ret  = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}catch (Exception e) {
			Log.e("contact", "Exceptoin encoutered while inserting contact: " + e);
		}
		int rawContactId = 0;
		if(ret != null){
			if(ret.length > 0){
				rawContactId = getContactId(ret[0], context);
			}
		}
		return rawContactId;
	}
	
	/**
	 * Appends every sub-item of the contact as new data rows of its existing raw contact, with no
	 * duplicate checks, and returns the contact id read from the first operation's result URI. An
	 * object with no sub-items produces an empty batch, an empty result and 0.
	 */
	private static int addContactInfoById(Contact contact,Context context){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		setBasePaarungWhenAdd(TYPE_PHONE, ops, contact);
		setBasePaarungWhenAdd(TYPE_EMAIL, ops, contact);
		setBasePaarungWhenAdd(TYPE_IM, ops, contact);
		setOrganizationWhenAdd(ops, contact);
		setPost(contact.getPostalAddress(), ops, contact.getRawContactId());
		setNotes(contact.getMore(), ops, contact.getRawContactId());
		setGroups(contact.getGroup(), ops, contact.getRawContactId());
		
		ContentProviderResult[] ret = null;
		try{
			ret  = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}catch (Exception e) {
			Log.e("contact", "Exceptoin encoutered while inserting contact: " + e);
		}
		int rawContactId = 0;
		if(ret != null){
			if(ret.length > 0){
				rawContactId = getContactId(ret[0], context);
			}
		}
		return rawContactId;
	}
	
	/**
	 * Queries the URI returned by an insert for its CONTACT_ID, skipping rows marked deleted, and
	 * returns 0 when nothing matches. It has no try block, so a provider exception reaches the
	 * caller.
	 */
	private static int getContactId(ContentProviderResult result,Context context){
		int rawContactId = 0;
		String[] projects = new String[] { RawContacts.CONTACT_ID };
		String where = RawContacts.DELETED + " = 0";
		Cursor cursor = context.getContentResolver().query(result.uri, projects, where, null, null);
		if( cursor != null ){
			if (cursor.moveToNext()){
				rawContactId = cursor.getInt(0);
            }
			cursor.close();
		}
		return rawContactId;
	}
	
	/**
	 * A data row insert for raw contact rawContactId, or, when that is 0, for the raw contact that
	 * the batch inserts first (back-reference to operation index 0).
	 */
	private static ContentProviderOperation.Builder newDataInsert(int rawContactId){
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		return rawContactId > 0 ? builder.withValue(Data.RAW_CONTACT_ID, rawContactId)
				: builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
	}

	/**
	 * Appends one insert per list entry, each for raw contact contact.getRawContactId() (0: the
	 * raw contact inserted first in the batch, see newDataInsert). A null list adds nothing.
	 */
	private static void setBasePaarungWhenAdd(int type,ArrayList<ContentProviderOperation> ops, Contact contact){
		List<BasePaarung> paarungList = null;
		String dataKinds = null;
		String dataSubject = null;
		String typeSubject = null;
		String typeContent = null;
		// Chooses the source list and Data columns for type: phone NUMBER/TYPE/LABEL, email
		// DATA/TYPE/LABEL, IM DATA/PROTOCOL/CUSTOM_PROTOCOL; any other value uses the postal list
		// with FORMATTED_ADDRESS/TYPE/LABEL.
		switch (type) {
		case TYPE_PHONE:
			paarungList = contact.getPhoneNumber();
			dataKinds = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
			dataSubject = ContactsContract.CommonDataKinds.Phone.NUMBER;
			typeSubject = ContactsContract.CommonDataKinds.Phone.TYPE;
			typeContent = ContactsContract.CommonDataKinds.Phone.LABEL;
			break;
		case TYPE_EMAIL:
			paarungList = contact.getEmail();
			dataKinds = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
			dataSubject = ContactsContract.CommonDataKinds.Email.DATA;
			typeSubject = ContactsContract.CommonDataKinds.Email.TYPE;
			typeContent = ContactsContract.CommonDataKinds.Email.LABEL;
			break;
		case TYPE_IM:
			paarungList = contact.getIm();
			dataKinds = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE;
			dataSubject = ContactsContract.CommonDataKinds.Im.DATA;
			typeSubject = ContactsContract.CommonDataKinds.Im.PROTOCOL;
			typeContent = ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL;
			break;
		default:
			paarungList = contact.getPostalAddress();
			dataKinds = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
			dataSubject = StructuredPostal.FORMATTED_ADDRESS;
			typeSubject = StructuredPostal.TYPE;
			typeContent = StructuredPostal.LABEL;
			break;
		}
	
		if(paarungList == null ){
			return ;
		}
		
		// IM rows also get DATA2 = Im.TYPE_OTHER; the protocol code goes to PROTOCOL and the
		// custom name to CUSTOM_PROTOCOL, the columns getContactData reads back as type and title.
		if(type == TYPE_IM){
			for (int j = 0; j < paarungList.size(); j++) {
				BasePaarung temp = paarungList.get(j);
				ops.add(newDataInsert(contact.getRawContactId())
						.withValue(ContactsContract.Data.MIMETYPE,dataKinds)
						.withValue(dataSubject, temp.getContent())
						.withValue(ContactsContract.Data.DATA2, Im.TYPE_OTHER)
						.withValue(typeSubject, temp.getType())
						.withValue(typeContent, temp.getTitle())
						.build());
			}
		}else{
			// For phones and emails the type code goes to TYPE (DATA2), the title to LABEL (DATA3)
			// and the content to DATA1, matching what getContactData reads. Entries with empty
			// content are still inserted.
			for (int j = 0; j < paarungList.size(); j++) {
				BasePaarung temp = paarungList.get(j);
				ops.add(newDataInsert(contact.getRawContactId())
						.withValue(ContactsContract.Data.MIMETYPE,dataKinds)
						.withValue(dataSubject, temp.getContent())
						.withValue(typeSubject, temp.getType())
						.withValue(typeContent, temp.getTitle())
						.build());
			}
		}
	}
	/**
	 * Adds one organization row per entry: content goes to job TITLE, title to COMPANY, label to
	 * TYPE and type to LABEL, the same pairing updateOrganization uses. A null or empty list adds
	 * nothing.
	 */
	private static void setOrganizationWhenAdd(ArrayList<ContentProviderOperation> ops, Contact contact){
		List<Organization> orgList = null;
		String dataKinds = null;
		String dataSubject = null;
		String typeSubject = null;
		String typeContent = null;
		orgList = contact.getOrganization();
		if(orgList == null || orgList.size() == 0){
			return ;
		}
		dataKinds = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
		dataSubject = ContactsContract.CommonDataKinds.Organization.COMPANY;
		typeSubject = ContactsContract.CommonDataKinds.Organization.TYPE;
		typeContent = ContactsContract.CommonDataKinds.Organization.LABEL;
		for (int j = 0; j < orgList.size(); j++) {
			Organization temp = orgList.get(j);
			ops.add(newDataInsert(contact.getRawContactId())
					.withValue(ContactsContract.Data.MIMETYPE,dataKinds)
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, temp.getContent())
					.withValue(dataSubject, temp.getTitle())
					.withValue(typeSubject, temp.getLabel())
					.withValue(typeContent, temp.getType())
					.build());
		}
		
	}
	
	
	/**
	 * Appends nothing only when the photo has neither an id nor bytes; otherwise it appends a
	 * photo insert that back-references operation 0, so it belongs in a batch that starts with a
	 * raw contact insert.
	 */
	private static void setPhoto(ContactPhoto photo,ArrayList<ContentProviderOperation> ops){
		byte[] photobytes = photo.getPhoto();
		if(photo.getId() == 0 
				&& (photobytes == null 
						|| photobytes.length == 0)){
			return ;
		}
		//add operation for photo
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
						0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
				.withValue(Data.DATA15, photo.getPhoto())
				.build());
	}
	//地址各部分以","分隔
	private static void setPost(List<BasePaarung> addresses,ArrayList<ContentProviderOperation> ops,int rawContactId){
		// Each address is a comma list street,city,region,postcode. Entries with empty content or
		// an empty first part are skipped, missing trailing parts become "" and parts beyond the
		// fourth are ignored; rawContactId 0 makes each row back-reference the batch's first
		// operation.
		if(addresses == null || addresses.size() == 0){
			return ;
		}
		for(int i = 0; i < addresses.size(); i ++){
			BasePaarung temp = addresses.get(i);
			String content = temp.getContent();
			if(content == null || "".equals(content)){
				continue;
			}
			// String.split drops trailing empty strings, so "a,,," splits to one part and the
			// other three fields are padded with "".
			String[] tempAddress = content.split(",");
			String[] address = new String[4];
			if(tempAddress == null || tempAddress.length == 0 || "".equals(tempAddress[0])){
				continue;//address has "" don't insert
			}else{
				for(int j = 0; j < 4; j ++){
					address[j] = (tempAddress.length > j) ? tempAddress[j] : "";
				}
			}
			
			// The formatted form joins the first three parts with commas and the postcode with a
			// space: "a,b,c,d" becomes "a,b,c d".
			String totalAddress = address[0] + "," + address[1] +"," +address[2]+" "+address[3];
			//add operation 
			ops.add(newDataInsert(rawContactId)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, temp.getType())
					.withValue(StructuredPostal.LABEL, temp.getTitle())
					.withValue(StructuredPostal.FORMATTED_ADDRESS, totalAddress)
					.withValue(StructuredPostal.STREET, address[0])
					.withValue(StructuredPostal.CITY, address[1])
					.withValue(StructuredPostal.REGION, address[2])
					.withValue(StructuredPostal.POSTCODE, address[3])
					.build());
		}
	}
	
	
	/**
	 * One note row per entry, without any check for empty text; rawContactId 0 makes each row
	 * back-reference the batch's first operation.
	 */
	private static void setNotes(List<BasePaarung> notes,ArrayList<ContentProviderOperation> ops,int rawContactId){
		if(notes == null || notes.size() == 0){
			return ;
		}
		for(int i = 0; i < notes.size(); i ++){
			BasePaarung temp = notes.get(i);
			//add operation for notes
			ops.add(newDataInsert(rawContactId)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, temp.getContent())
					.build());
		}
	}
	//组id以","分隔
	private static void setGroups(String groups,ArrayList<ContentProviderOperation> ops, int rawContactId){
		// groups is a comma-separated list of group row ids. Each is trimmed and written as
		// GROUP_ROW_ID under the raw contact (see newDataInsert).
		if(groups == null || groups.length() == 0){
			return ;
		}
		String[] groupArray = groups.split(",");
		for(int i = 0; i < groupArray.length; i++){
				ops.add(newDataInsert(rawContactId)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupArray[i].trim())
				.build());
		}
	}
	
	/**
	 * Looks up the first non-deleted raw contact of contact id. When none is found or the query
	 * fails it returns id itself, e.g. 42 for a contact 42 that has no raw contact rows.
	 */
	private static int getRawContactId(int id,Context context){
		 Uri uri = ContactsContract.RawContacts.CONTENT_URI;  
		 String projects[] = new String[] {ContactsContract.RawContacts._ID};
		 String where = ContactsContract.RawContacts.DELETED + " = 0 and " + ContactsContract.RawContacts.CONTACT_ID + " = " + String.valueOf(id);
		 int rawContactId = id;
		 try{  
		 Cursor cursor = context.getContentResolver().query(uri, projects, where, null, null);
		 	if( cursor != null){
		 		if(cursor.moveToFirst()){
		 			rawContactId = cursor.getInt(0);
		 		}
		 		cursor.close();
		 	}
		 } catch (Exception e) {  
		
		 }
		return rawContactId;
	}
	
	/**
	 * Applies a photo change from a file: the file is read, the contact updated with those bytes,
	 * and the file deleted only after the update succeeded, the result then being the outcome of
	 * that deletion. False when the file is missing or unreadable; photoFilePath must not be null.
	 */
	public static boolean update(Contact contact,String photoFilePath, Context context){
		boolean result = false;
		File file = new File(photoFilePath);
		if(file.exists()){
			byte[] photos = FileUtil.getBytesFromFile(file);
			if(photos != null){
				result = update(contact, false, photos,context); 
				if(result){
					result = file.delete();
				}
			}
		}
		return result;
	}
	
	/**
	 * Updates without new photo bytes; isCancelPhoto true removes all photo rows of the contact.
	 */
	public static boolean update(Contact contact,boolean isCancelPhoto, Context context){
		return update(contact, isCancelPhoto, null,context);
	}
	/**
	 * Updates the name row, phones, emails, IMs, organizations and addresses in one batch; unlike
	 * the private overload it leaves photo, notes and groups alone. True when the batch runs
	 * without an exception.
	 */
	public static boolean update(Contact contact, Context context){
		// With a known name row, the raw contact id stored on the object (set by getContactData)
		// is used; without one it is looked up so the new name row and any new items attach to an
		// existing raw contact.
		int rawContactId = contact.getRawContactId();
		if(contact.getNameId() == 0){
			rawContactId = getRawContactId(contact.getId(),context); 
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		boolean result = false;

		try
		{
			// No name row yet: insert a StructuredName row; otherwise update the existing row
			// selected by its data _ID.
			if(contact.getNameId() == 0){
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getGivenName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName())
						.build());
			}
			else{
				ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(BaseColumns._ID + " =?",new String[] {String.valueOf(contact.getNameId()) })
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getGivenName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName())
						.build());
			}
			
			
			//保存phone
			updateBasePaarungList(contact.getPhoneNumber(),ops, TYPE_PHONE, contact.getId(), rawContactId,context);
			//保存email
			updateBasePaarungList(contact.getEmail(),ops, TYPE_EMAIL, contact.getId(), rawContactId,context);
			//保存im
			updateBasePaarungList(contact.getIm(),ops,TYPE_IM,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,contact.getId(),rawContactId,context);
			//保存组织
			updateOrganization(contact.getOrganization(),ops,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,contact.getId(),rawContactId,context);
			//保存住址
			updatePost(contact.getPostalAddress(), ops, contact.getId(), rawContactId, context);
			// The result array is not inspected; true means only that applyBatch returned without
			// throwing.
			ContentProviderResult[] ret  = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

			result = true;
		}
		catch (Exception e) 
		{
			
		}
		return result;
	}
	
	/**
	 * Full update behind the public photo and cancel-photo overloads: name row, photo, phones,
	 * emails, IMs, organizations, addresses, notes and groups, all in one batch. False if building
	 * or applying the batch throws.
	 */
	private static boolean update(Contact contact,boolean isCancelPhoto,byte[] photos, Context context){
		int rawContactId = contact.getRawContactId();
		if(contact.getNameId() == 0){
			rawContactId = getRawContactId(contact.getId(),context); 
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		boolean result = false;

		try
		{
			if(contact.getNameId() == 0){
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getGivenName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName())
						.build());
			}
			else{
				ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(BaseColumns._ID + " =?",new String[] {String.valueOf(contact.getNameId()) })
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getGivenName())
						.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName())
						.build());
			}
			//添加头像
			if(isCancelPhoto){
				// Cancelling deletes every photo row of the aggregate contact, whichever of its
				// raw contacts holds it.
				ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
						.withSelection(ContactsContract.Data.CONTACT_ID + " =? AND " + Data.MIMETYPE + " = ?" , new String[] {String.valueOf(contact.getId()),ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE })
						.build());
			}else if(photos != null){
				// With a known photo row id the bytes replace that row's DATA15, the selection
				// also requiring the contact id and the photo MIME type; otherwise a new photo row
				// is inserted under rawContactId.
				if(contact.getPhotoId() > 0){
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
							.withSelection(ContactsContract.Data.CONTACT_ID + " =? AND " + Data.MIMETYPE + " =? and " + Data._ID + " =?",new String[] {String.valueOf(contact.getId()),ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,String.valueOf(contact.getPhotoId()) })
							.withValue(Data.DATA15, photos)
							.build());
				}else{
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
							.withValue(Data.DATA15, photos)
							.build());
				}
				
			}
			//保存phone
			updateBasePaarungList(contact.getPhoneNumber(),ops, TYPE_PHONE, contact.getId(), rawContactId,context);
			//保存email
			updateBasePaarungList(contact.getEmail(),ops, TYPE_EMAIL, contact.getId(), rawContactId,context);
			//保存im
			updateBasePaarungList(contact.getIm(),ops,TYPE_IM,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,contact.getId(),rawContactId,context);
			//保存组织
			updateOrganization(contact.getOrganization(),ops,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,contact.getId(),rawContactId,context);
			//保存住址
			updatePost(contact.getPostalAddress(), ops, contact.getId(), rawContactId, context);
			//保存多项信息
			updateNotes(contact.getMore(), ops, contact.getId(), rawContactId, context);
			//保存分组
			updateGroup(contact.getGroup(), ops, contact.getId(), rawContactId);
			// As in the public overload, success means applyBatch returned; the per-operation
			// results are not checked.
			ContentProviderResult[] ret  = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

			result = true;
		}
		catch (Exception e) 
		{
			
		}
		return result;
	}
	
	/**
	 * Edits organization rows by item id: id > 0 with a non-empty title updates the row, id > 0
	 * with an empty title deletes it, and id <= 0 inserts a new row unless the contact already has
	 * one with the same company and job title. The duplicate check queries the provider before the
	 * batch runs, so two identical new items in one list are both inserted.
	 */
	private static void updateOrganization(List<Organization> organizations,ArrayList<ContentProviderOperation> ops,String itemType,int contactId,int rawContactId,Context context){
		if(organizations == null || organizations.size() == 0){
			return ;
		}
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String content = ContactsContract.CommonDataKinds.Organization.TITLE;
		String title = ContactsContract.CommonDataKinds.Organization.COMPANY;
		String type = ContactsContract.CommonDataKinds.Organization.TYPE;
		String id = ContactsContract.CommonDataKinds.Organization._ID;
			
		String where = id + " = ?";
		for(int i = 0; i < organizations.size(); i ++){
			Organization temp = organizations.get(i);
			String[] selecions = new String[] { String.valueOf(temp.getId()) };
			if(temp.getId() > 0){//update
				if(temp.getTitle() != null && !"".equals(temp.getTitle())){
					ops.add(ContentProviderOperation.newUpdate(uri)
							.withSelection(where, selecions)
							.withValue(title, temp.getTitle())
							.withValue(type, temp.getLabel())
							.withValue(ContactsContract.Data.DATA3, temp.getType())
							.withValue(content, temp.getContent())
							.build());
				}else{
					ops.add(ContentProviderOperation.newDelete(uri)
							.withSelection(where, selecions)
							.build());
				}
			}else{//insert
				// The duplicate match compares COMPANY with the item title and TITLE with its
				// content, within the same contact and MIME type.
				String whereExisted = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? and " + title + " = ? and " + content + " = ?";
				String[] selecionsExisted = new String[]{ String.valueOf(contactId), itemType, temp.getTitle(), temp.getContent() };
				if(isExisted(whereExisted, selecionsExisted ,context)){
					continue;
				}
				ops.add(ContentProviderOperation.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, itemType)
						.withValue(ContactsContract.Data.DATA2, temp.getLabel())
						.withValue(ContactsContract.Data.DATA3, temp.getType())
						.withValue(content, temp.getContent())
						.withValue(title, temp.getTitle())
						.build());
			}
		}
	}
		
	/**
	 * Edits phone rows, or email rows when type is TYPE_EMAIL: id > 0 with content updates the
	 * row, id > 0 without content deletes it, id <= 0 inserts. A new item is skipped when the
	 * contact already has a row of that MIME type whose value equals the content exactly, so "12
	 * 34" and "1234" count as different.
	 */
	private static void updateBasePaarungList(List<BasePaarung> items,ArrayList<ContentProviderOperation> ops,int type,int contactId,int rawContactId,Context context){
		
		if(items == null || items.size() <= 0 ){
			return;
		}
		 
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String content = ContactsContract.CommonDataKinds.Phone.NUMBER;
		String labelType = ContactsContract.CommonDataKinds.Phone.TYPE;
		String title = ContactsContract.CommonDataKinds.Phone.LABEL;
		String id = ContactsContract.CommonDataKinds.Phone._ID;
		String miniType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
		
		// Any type other than TYPE_EMAIL keeps the phone columns set above.
		if(type == TYPE_EMAIL){
			content = ContactsContract.CommonDataKinds.Email.DATA;
			labelType = ContactsContract.CommonDataKinds.Email.TYPE;
			title = ContactsContract.CommonDataKinds.Email.LABEL;
			id = ContactsContract.CommonDataKinds.Email._ID;
			miniType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
		}
			
		String where = id + " = ?";
		for(int i = 0; i < items.size(); i++){
			BasePaarung temp = items.get(i);
			String[] selecions = new String[] { String.valueOf(temp.getId()) };
			if(temp.getId() > 0){//update
				if(temp.getContent() != null && !"".equals(temp.getContent())){
					ops.add(ContentProviderOperation.newUpdate(uri)
							.withSelection(where, selecions)
							.withValue(labelType, temp.getType())
							.withValue(title, temp.getTitle())
							.withValue(content, temp.getContent())
							.build());
				}else{
					ops.add(ContentProviderOperation.newDelete(uri)
							.withSelection(where, selecions)
							.build());
				}
			}else{// insert
				String whereExisted = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? and " + content + "= ?";
				String[] selecionsExisted = new String[] { String.valueOf(contactId), miniType, temp.getContent() };
				if(isExisted(whereExisted, selecionsExisted ,context)){
					continue;
				}
				ops.add(ContentProviderOperation.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, miniType)
						.withValue(content, temp.getContent())
						.withValue(labelType, temp.getType())
						.withValue(title, temp.getTitle())
						.build());
			}
		}
	}
	
	/**
	 * True when at least one Data row matches where with the given arguments; false when none
	 * matches or the query throws.
	 */
	private static boolean isExisted(String where, String[] selecions,Context context){
		boolean isExisted = false;
		try{
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, selecions, null);
			if(cursor != null && cursor.getCount() > 0){
				isExisted = true;
			}
			if(cursor != null)
				cursor.close();
		}catch(Exception e){
			
		}
		return isExisted;
	}
	
	/**
	 * IM variant: updates and deletes are scoped to the contact id, the IM MIME type and the row
	 * id, so an id belonging to another contact or data kind matches nothing. New items are
	 * inserted without a duplicate check. The custom protocol name is written from the title and
	 * the protocol code from the type, as setBasePaarungWhenAdd does.
	 */
	private static void updateBasePaarungList(List<BasePaarung> items,ArrayList<ContentProviderOperation> ops,int type,String  itemType,int contactId,int rawContactId,Context context){
		if(items == null || items.size() <= 0 ){
			return;
		}
		 
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String content = Im.DATA;
		String label = Im.CUSTOM_PROTOCOL;
		String title = Im.PROTOCOL;
		String id = Im._ID;
		
		String where = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? and " + id + " = ?";
		String[] selecions = new String[] { String.valueOf(contactId), itemType, "" };
		
		for(int i = 0; i < items.size(); i++){
			BasePaarung temp = items.get(i);
			if(temp.getId() > 0){//update
				if(temp.getContent() != null && !"".equals(temp.getContent())){
					// The third selection argument is set to the item's row id before the
					// operation is built; the first two stay the contact id and MIME type.
					selecions[2] = String.valueOf(temp.getId());
					ops.add(ContentProviderOperation.newUpdate(uri)
							.withSelection(where, selecions)
							.withValue(label, temp.getTitle())
							.withValue(title, temp.getType())
							.withValue(content, temp.getContent())
							.build());
				}else{
					selecions[2] = String.valueOf(temp.getId());
					ops.add(ContentProviderOperation.newDelete(uri)
							.withSelection(where, selecions)
							.build());
				}
			}else{// insert
				ops.add(ContentProviderOperation.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, itemType)
						.withValue(Data.DATA2,Im.TYPE_OTHER)
						.withValue(content, temp.getContent())
						.withValue(title, temp.getType())
						.withValue(label, temp.getTitle())
						.build());
			}
		}
	}
	
	/**
	 * Builds a Contact carrying only the id and the Data-derived fields; display name and starred
	 * flag are not read because no Contacts row is queried. getContactData catches its own
	 * exceptions, so an id with no data yields a contact with empty lists rather than null.
	 */
	public static Contact getContact(int contactId, Context context){
		Contact result = null;
		try
		{
			
			 result = new Contact();
			 result.setId(contactId);
			 result = getContactData(result, context);
		}
		catch(Exception e)
		{
			Log.e("contact", e.getMessage());
			result = null;
		}
		return result;
	}
	
	 /**
	  * Returns [name row id, given name, family name] from the first StructuredName row of the
	  * contact; all three are "" when the contact has none, and the result is null on a null
	  * cursor or an exception.
	  */
	 private static String[] getNames(int contactId, Context context) 
	    {
	        String[] columns = new String[]{Data._ID, StructuredName.GIVEN_NAME, 
	        		StructuredName.FAMILY_NAME};
	        
	        String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
	        String[] whereParameters = new String[]{String.valueOf(contactId), StructuredName.CONTENT_ITEM_TYPE};
	        
	        try
	        {
	            Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, columns, where, whereParameters, null);
	        
		        if(cursor == null)
		        {
		            return null;
		        }
		        
		        String id = "";
		        String givenName = "";
		        String familyName = "";
		        
		        if (cursor.moveToFirst())
				{
		        	id = cursor.getString(0);
		        	givenName = cursor.getString(1);
		        	familyName = cursor.getString(2);
				}
		        
		        String[] result = new String[3];
		        result[0] = id;
		        result[1] = givenName;
		        result[2] = familyName;
		        
		        cursor.close();
		        
		        return result;
	        }
	        catch (Exception e) 
	        {
	            Log.d("Contact", e.getMessage());
	            return null;
	        }
	    }
	 
	 /**
	  * Lists all phone rows of the contact with row id, type code, title and number. Type 0
	  * (custom) takes its title from the LABEL column, any other type from the platform's
	  * localized label for that type. Empty list when the contact has no phones; null on a null
	  * cursor or an exception.
	  */
	 public static List<BasePaarung> getPhones(int contactId, Context context)
	    {
	        try
			{
	        	Cursor phones = context.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			
				if( phones != null)
	    		{
	    			List<BasePaarung> phoneList = new ArrayList<BasePaarung>();
	    			while (phones.moveToNext())
	    			{	
	    				BasePaarung phone = new BasePaarung();
	    				phone.setId(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
	    				int typePhone = phones .getInt(phones .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
	    				String type = "";
	    				if(typePhone == 0)
	    					type = phones.getString(phones .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
	    				else {
							type = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(typePhone));
						}
	    				phone.setType(typePhone);
	    				phone.setTitle(type);
	    				phone.setContent(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
	    				
	    				phoneList.add(phone);
	    			}
	    			
	    			phones.close();
	    			
	    			return phoneList;
	    		}
			}
			catch(Exception e)
			{
				Log.d("Contact", e.getMessage());
			}
	    	
	    	return null;
	    }
	    
	    /**
	     * Same as getPhones for email rows: custom type 0 uses LABEL as title, other types the
	     * localized type label.
	     */
	    public static List<BasePaarung> getEMails(int contactId, Context context)
	    {
	        try
			{
	        	Cursor emails = context.getContentResolver().query( ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
	    	
		    	if( emails != null)
	    		{
		    		List<BasePaarung> emailList = new ArrayList<BasePaarung>();
	    			while (emails.moveToNext())
	    			{
	    				BasePaarung email = new BasePaarung();
	    				email.setId(emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID)));
	    				int typePhone = emails .getInt(emails .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
	    				if(typePhone == 0)
	    					email.setTitle(emails.getString(emails .getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)));
	    				else {
	    					email.setTitle(context.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(typePhone)));
						}
	    				email.setType(typePhone);
	    				email.setContent(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
	    				
	    				emailList.add(email);
	    			}
	    			
	    			emails.close();
	    			
	    			return emailList;
	    		}
			}
			catch(Exception e)
			{
				Log.d("Contact", e.getMessage());
			}
	    	
	    	return null;
	    }
	 
	 /**
	  * Display name for an IM protocol code; every code not listed, including the -1 stored for a
	  * missing protocol, returns "Net Meeting".
	  */
	 private static String getTypeLabel(int type)
	    {
	        switch(type)
	        {
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
	            return "AIM";
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
	            return "Windows Live";
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
	            return "Yahoo";
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
	            return "Skype";
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
	            return "QQ";
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
	            return "Google Talk";
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
	            return "ICQ";
	        case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
	            return "Jabber";
	        default:
	            return "Net Meeting"; 
	        }
	    }

	/**
	 * Returns the contacts among contactIds (same "(1,2,3)" format as delete) that have at least
	 * one email, each with id, display name and emails; a null or empty contactIds selects all
	 * contacts. Each contact costs one extra email query. Null on a malformed id, a null cursor or
	 * an exception.
	 */
	public static List<Contact> getContactsAndEMails(String contactIds, Context context)
	    {
		   Uri uri = ContactsContract.Contacts.CONTENT_URI;
	        
	        Cursor cursor = null;
	        
	        try
			{
	        	String where = "";
	        	String[] whereArgs = null;
	        	// An empty where with null arguments means no selection, so the whole Contacts
	        	// table is read.
	        	if(contactIds == null || "".equals(contactIds)){
	        	}else{
	        		whereArgs = splitIds(contactIds);
	        		where = inSelection(ContactsContract.Contacts._ID, whereArgs.length);
	        	}
	     
	        	String projects[] = new String[] { 
	        			ContactsContract.Contacts._ID, 
	        			ContactsContract.Contacts.DISPLAY_NAME 
	        		};
	        	
		        cursor = context.getContentResolver().query(uri, projects, where, whereArgs, null);
		        
		        if( cursor != null)
	    		{
		        	List<Contact> contacts = new ArrayList<Contact>();
	    			while (cursor.moveToNext())
	    			{
	    				int id  = cursor.getInt(0);
	    				String name = cursor.getString(1);
	    				List<BasePaarung> emailList = getEMails(id,context);
	    	            if(emailList != null && emailList.size() > 0){
	    	            	Contact temp = new Contact(id,name);
	    	            	temp.setEmail(emailList);
	            			
	            			contacts.add(temp);
	    	            }
	    			}
	    			
	    			cursor.close();
	    			
	    			return contacts;
	    		}
			}
			catch(Exception e)
			{
				Log.e("contact", e.getMessage());
			}
	    	
	    	return null;
	    }
	
	/**
	 * Phone counterpart of getContactsAndEMails: same id parsing and selection, and contacts
	 * without a phone are left out.
	 */
	public static List<Contact> getContactsAndPhones(String contactIds, Context context)
	    {
	        Uri uri = ContactsContract.Contacts.CONTENT_URI;
	        
	        Cursor cursor = null;
	        
	        try
			{
	        	String where = "";
	        	String[] whereArgs = null;
	        	if(contactIds == null || "".equals(contactIds)){
	        	}else{
	        		whereArgs = splitIds(contactIds);
	        		where = inSelection(ContactsContract.Contacts._ID, whereArgs.length);
	        	}
	     
	        	String projects[] = new String[] { 
	        			ContactsContract.Contacts._ID, 
	        			ContactsContract.Contacts.DISPLAY_NAME 
	        		};
	        	
		        cursor = context.getContentResolver().query(uri, projects, where, whereArgs, null);
	        	
	            if( cursor != null)
	            {
	                List<Contact> contacts = new ArrayList<Contact>();
	                while (cursor.moveToNext())
	                {
	                    int id = cursor.getInt(0);
	                    String name = cursor.getString(1);
	                    
	                    List<BasePaarung> phoneList = getPhones(id,context);
	                    if(phoneList != null && phoneList.size() > 0){
	                    	Contact temp = new Contact(id,name);
	                    	temp.setPhoneNumber(phoneList);
	                    
	                    	contacts.add(temp);
	                    }
	                }
	                
	                cursor.close();
	                
	                return contacts;
	            }
			}
			catch(Exception e)
			{
				Log.e("contact", e.getMessage());
			}
	    	
	    	return null;
	    }
	 
	 /**
	  * Selects photo Data rows whose PHOTO_ID column equals photoId and returns the blob of the
	  * first one, or null when none matches or the query fails.
	  */
	 public static byte[] getPhoto(int photoId, Context context)
		{
			String photoWhere = Data.PHOTO_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] photoWhereParams = new String[]{ String.valueOf(photoId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
			
			try
			{
				Cursor photoCur = context.getContentResolver().query(Data.CONTENT_URI, null, photoWhere, photoWhereParams, null);
	    	
		    	if (photoCur != null)
		    	{
		    		byte[] photo = null;
		    		if (photoCur.moveToFirst())
					{
		    			photo = photoCur.getBlob(photoCur.getColumnIndex(Photo.PHOTO));
					}
		    		
		    		photoCur.close();
		    		
		    		return photo;
		    	}
			}
			catch (Exception e) 
			{
				Log.d("Contact", e.getMessage());
			}
			
			return null;
		}
	 
	 /**
	  * Deletes the photo rows selected as in getPhoto; true only when at least one row was
	  * removed, false also when the call throws.
	  */
	 public static boolean deletePhoto(int photoId, Context context)
		{
			String photoWhere = Data.PHOTO_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] photoWhereParams = new String[]{ String.valueOf(photoId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
			
			int count = 0;
			
			try
			{
				count = context.getContentResolver().delete(Data.CONTENT_URI, photoWhere, photoWhereParams);
			}
			catch (Exception e)
			{
			}
			
	    	if (count != 0)
	    	{
				return true;
	    	}
	    	
			return false;
		}
	 /**
	  * Turns one ContactPhoto into at most one operation: no id and no bytes adds nothing, no id
	  * with bytes inserts a photo row under the id passed in, an id with bytes updates that row
	  * and an id without bytes deletes it.
	  */
	 private static void updatePhoto(ContactPhoto photo,ArrayList<ContentProviderOperation> ops,int contactId){
			byte[] photobytes = photo.getPhoto();
			if(photo.getId() == 0 
					&& (photobytes == null 
							|| photobytes.length == 0)){
				return ;
			}
			//add operation for photo
			String where = "_id = ?";
			y:if(photo.getId() == 0){//add
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID,
								contactId)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(Data.DATA15, photo.getPhoto())
						.build());
			}else {
				if(photobytes != null && photobytes.length != 0){//update
					ops.add(ContentProviderOperation
							.newUpdate(ContactsContract.Data.CONTENT_URI)
							.withSelection(where, new String[]{String.valueOf(photo.getId())})
							.withValue(Data.DATA15, photo.getPhoto())
							.build());
							// break y leaves the labelled if statement, so after an update the
							// delete below is not added.
							break y;
				}
				//delete
				ops.add(ContentProviderOperation
						.newDelete(ContactsContract.Data.CONTENT_URI)
						.withSelection(where, new String[]{String.valueOf(photo.getId())})
						.build()
				);
			}

		}
	 
	 //地址各部分以","分隔
		private static void updatePost(List<BasePaarung> addresses,ArrayList<ContentProviderOperation> ops,int contactId,int rawContactId,Context context){
			// Edits addresses by item id. A new item (id 0) needs at least four comma parts and is
			// skipped if the contact already has an address with the same formatted form; unlike
			// setPost it is not padded. An existing item with empty content is deleted, one with
			// fewer than four parts is left unchanged, otherwise all address columns are
			// rewritten.
			if(addresses == null || addresses.size() == 0){
				return ;
			}
			String where = "_id = ?";
			for(int i = 0; i < addresses.size(); i ++){
				BasePaarung temp = addresses.get(i);
				if(temp.getId() == 0){//add
					String content = temp.getContent();
					if(content == null || "".equals(content)){
						continue;
					}
					String[] address = content.split(",");
					// e.g. "a,b,c" has three parts and is skipped; so is "a,b,c,", because split
					// drops the trailing empty part.
					if(address.length < 4){
						continue;
					}
					// Same formatted form as setPost, so the duplicate check matches rows written
					// by either path.
					String totalAddress = address[0] + "," + address[1] +"," +address[2]+" "+address[3];
					String whereExisted = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? and " + StructuredPostal.FORMATTED_ADDRESS + "= ?";
					String[] selecionsExisted = new String[] { String.valueOf(contactId), StructuredPostal.CONTENT_ITEM_TYPE, totalAddress };
					if(isExisted(whereExisted, selecionsExisted ,context)){
						continue;
					}
					//add operation 
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId)
							.withValue(ContactsContract.Data.MIMETYPE,StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.TYPE, temp.getType())
							.withValue(StructuredPostal.LABEL, temp.getTitle())
							.withValue(StructuredPostal.FORMATTED_ADDRESS, totalAddress)
							.withValue(StructuredPostal.STREET, address[0])
							.withValue(StructuredPostal.CITY, address[1])
							.withValue(StructuredPostal.REGION, address[2])
							.withValue(StructuredPostal.POSTCODE, address[3])
							.build());
				}else {//update
					if(temp.getContent() == null || "".equals(temp.getContent())){
						ops.add(ContentProviderOperation
								.newDelete(ContactsContract.Data.CONTENT_URI)
								.withSelection(where, new String[]{String.valueOf(temp.getId())})
								.build()
						);
						continue;
					}
					String content = temp.getContent();
					if(content == null || "".equals(content)){
						continue;
					}
					String[] address = content.split(",");
					if(address.length < 4){
						continue;
					}
					String totalAddress = address[0] + "," + address[1] +"," +address[2]+" "+address[3];
					ops.add(ContentProviderOperation
							.newUpdate(ContactsContract.Data.CONTENT_URI)
							.withSelection(where, new String[]{String.valueOf(temp.getId())})
							.withValue(StructuredPostal.TYPE, temp.getType())
							.withValue(StructuredPostal.LABEL, temp.getTitle())
							.withValue(StructuredPostal.FORMATTED_ADDRESS, totalAddress)
							.withValue(StructuredPostal.STREET, address[0])
							.withValue(StructuredPostal.CITY, address[1])
							.withValue(StructuredPostal.REGION, address[2])
							.withValue(StructuredPostal.POSTCODE, address[3])
							.build());
				}
			}
		}

		
		/**
		 * Edits notes by item id: id 0 inserts unless the contact already has a note with exactly
		 * this text, a non-zero id with empty text deletes the row, otherwise its text is
		 * replaced.
		 */
		private static void updateNotes(List<BasePaarung> notes,ArrayList<ContentProviderOperation> ops,int contactId,int rawContactId,Context context){
			if(notes == null || notes.size() == 0){
				return ;
			}
			String where = "_id = ?";
			for(int i = 0; i < notes.size(); i ++){
				BasePaarung temp = notes.get(i);
				if(temp.getId() == 0){//add
					String whereExisted = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ? and " + ContactsContract.CommonDataKinds.Note.NOTE + "= ?";
					String[] selecionsExisted = new String[] { String.valueOf(contactId), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, temp.getContent() };
					if(isExisted(whereExisted, selecionsExisted ,context)){
						continue;
					}
					//add operation 
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID,
									rawContactId)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
							.withValue(Note.NOTE, temp.getContent())
							.build());
				}else {//update
					if(temp.getContent() == null || "".equals(temp.getContent())){
						ops.add(ContentProviderOperation
								.newDelete(ContactsContract.Data.CONTENT_URI)
								.withSelection(where, new String[]{String.valueOf(temp.getId())})
								.build()
						);
						continue;
					}
					ops.add(ContentProviderOperation
							.newUpdate(ContactsContract.Data.CONTENT_URI)
							.withSelection(where, new String[]{String.valueOf(temp.getId())})
							.withValue(ContactsContract.CommonDataKinds.Note.NOTE, temp.getContent())
							.build());
				}
			}
		}
	/**
	 * Example: "15:3,7" updates Data row 15 to group 3 and inserts a membership in group 7 under
	 * rawContactId. Empty pieces are skipped and pieces with more than one colon are ignored; "3:"
	 * splits to one part, since split drops the trailing empty string, and is inserted as group 3.
	 * No membership is deleted here.
	 */
	private static void updateGroup(String group,ArrayList<ContentProviderOperation> ops, int contactId,int rawContactId){
		if(group == null || group.length() == 0){
			return ;
		}
		//已有项 "数据id:组id"，新增项 "组id"
		String[] groups = group.split(",");
		String where = "_id = ?";
		for(int i = 0; i < groups.length; i ++){
			String temp = groups[i].trim();
			if(temp == null || "".equals(temp)){
				continue;
			}
			String[] tempArray = temp.split(":");
			if(tempArray.length == 2){//update
				ops.add(ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(where, new String[]{tempArray[0]})
						.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, tempArray[1])
						.build());
			}else if(tempArray.length == 1){
				ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID,
							rawContactId)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, tempArray[0])
					.build());
			}
		}
	}
	
	 /**
	  * Lists non-deleted groups from the summary URI, which adds SUMMARY_COUNT, the number of
	  * contacts in each group; columns are looked up by name. Returns an empty list, never null,
	  * on failure.
	  */
	 public static List<ContactGroup> getGroups(Context context)
		{
			List<ContactGroup> result = new ArrayList<ContactGroup>();

			try
			{
	    	Cursor cur = context.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, null,ContactsContract.Groups.DELETED + " = 0", null, null);
	    	
			if( cur != null)
			{
				while (cur.moveToNext()) 
		    	{
	
					int id  = cur.getInt(cur.getColumnIndex(ContactsContract.Groups._ID));
					String title = cur.getString(cur.getColumnIndex(ContactsContract.Groups.TITLE));
					int sysId  = cur.getInt(cur.getColumnIndex(ContactsContract.Groups.SYSTEM_ID));
	    			int count = cur.getInt(cur.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));
	    			
	    			result.add(new ContactGroup(id, sysId, title, count));
		    	}
		    	
				cur.close();
				
			}
			}
	    	catch (Exception e) 
	    	{
	        	Log.d("Contact", e.getMessage());
			}
	    	
			return result;
		}
	 
	/**
	 * Lists every group membership row: its data id, then the group id and the contact id as
	 * strings in the third and fourth constructor arguments. Null on a null cursor or an
	 * exception.
	 */
	public static List<BasePaarung> getContactInGroup(Context context) {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		Cursor cursor = null;
		try {
			String params[] = new String[]{ContactsContract.CommonDataKinds.GroupMembership._ID,//0
					ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
					ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};
			
			String where = "mimetype = 'vnd.android.cursor.item/group_membership'";
			cursor = context.getContentResolver().query(uri, params, where, null, null);
			if (cursor != null) {
				List<BasePaarung> result = new ArrayList<BasePaarung>();
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					String groupId = cursor.getString(1);
					String contactId = cursor.getString(2);
					result.add(new BasePaarung(id,0,groupId,contactId));
				}
				cursor.close();
				return result;
			}
		} catch (Exception e) {
			Log.e("caption", e.getMessage());
		}
		return null;
	}
	 
	/**
	 * Inserts a membership row for the contact's first non-deleted raw contact, or for the contact
	 * id itself when none is found (see getRawContactId). True when the provider returns a URI for
	 * the new row.
	 */
	public static boolean addContactToGroup(int groupId, int contactId,Context context){
		boolean result = false;
		ContentValues values = new ContentValues();//插入关系表中的联系人标识
       values.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, getRawContactId(contactId, context));
       values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
       values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);//关系表中的组标识，并插入该行
       try
       {
       	Uri uri = context.getContentResolver().insert(Data.CONTENT_URI, values);
       	if(uri != null){
       		result = true;
       	}
       }
       catch(Exception e)
       {
			Log.e("caption", e.getMessage());
		}
		
		return result;
	}
	 
	
	/**
	 * 设置是否为收藏联系人
	 * @param starred 1: starred 0:disstarred
	 */
	public static boolean setStarred(int contactId,int starred,Context context){
		// Sets STARRED on the Contacts row; true only when exactly one row was updated, false when
		// none matched or the update threw.
		boolean result = true;
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String where = ContactsContract.Contacts._ID + " = " + contactId;
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.STARRED, starred);
		try {
			int i = context.getContentResolver().update(uri, values, where, null);
			if(i == 1){
				return result;
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	
	//分页取出联系人及具体信息
	public static List<Contact> getAllContactWithDetail(int iters, int pageSize, Context context){
		// Paged detail list with a caller-chosen page size, paging as in getContacts; here no
		// account lookup is done and the photo id is only set when getContactData finds a photo
		// row.
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = null;
		try
		{
			String[] params = new String[] { ContactsContract.Contacts._ID,//0
                    ContactsContract.Contacts.DISPLAY_NAME, //1
                    ContactsContract.Contacts.PHOTO_ID,//2
                    ContactsContract.Contacts.STARRED,//3
                    ContactsContract.Contacts.HAS_PHONE_NUMBER};//4
			cursor = context.getContentResolver().query(uri, params, null, null, null);
			if( cursor != null)
			{
				List<Contact> contacts = new ArrayList<Contact>();
				int startIndex = iters * pageSize;
				cursor.move(startIndex);
				int temp = 0;
				while (cursor.moveToNext() && temp < pageSize){
					int id  = cursor.getInt(0);
					String name = cursor.getString(1);
					int instar = cursor.getInt(3);
					Contact obj = new Contact(id,name,instar);
					contacts.add(getContactData(obj, context));
					temp++;
				}
				cursor.close();
				return contacts;
			}
		}
		catch(Exception e)
		{
			Log.e("contact", e.getMessage());
		}
		return null;
	}
	
	 /**
	  * Fills contact in place from all Data rows of its id and returns the same object. Uses the
	  * same MIME type dispatch as getContactDataExcludePhoto, plus photo rows, whose data row id
	  * becomes the photo id. On a null cursor or an exception the list fields are left as they
	  * were.
	  */
	 private static Contact getContactData(Contact contact, Context context) 
	    {
	    	Uri uri = ContactsContract.Data.CONTENT_URI;
	        
	        String projects[] = new String[] { 
	        		ContactsContract.Data._ID,//0 
	        		ContactsContract.Data.MIMETYPE,//1
	        		ContactsContract.Data.RAW_CONTACT_ID,//2
	        		ContactsContract.Data.IS_PRIMARY,//3
	        		ContactsContract.Data.IS_SUPER_PRIMARY,//4
	        		ContactsContract.Data.DATA1, //5
	        		ContactsContract.Data.DATA2, //6
	        		ContactsContract.Data.DATA3, //7
	        		ContactsContract.Data.DATA4, //8
	        		ContactsContract.Data.DATA5, //9
	        		ContactsContract.Data.DATA6, //10
	        		ContactsContract.Data.DATA7, //11
	        		ContactsContract.Data.DATA8, //12
	        		ContactsContract.Data.DATA9};//13

	        String where = Data.CONTACT_ID + " = " + contact.getId();
			
	    	try 
	        {
		        Cursor cursor = context.getContentResolver().query(uri, projects, where, null, null);
	        
		        if( cursor != null)
		        {
		        	List<BasePaarung> phones = new ArrayList<BasePaarung>();
		        	List<BasePaarung> notes = new ArrayList<BasePaarung>();
		        	List<BasePaarung> emails = new ArrayList<BasePaarung>();
		        	List<BasePaarung> ims = new ArrayList<BasePaarung>();
		        	List<BasePaarung> posts = new ArrayList<BasePaarung>();
		        	List<Organization> orgs = new ArrayList<Organization>();
		            // Columns 5 to 13 are DATA1 to DATA9; the MIME type strings compared below are
		            // the platform CONTENT_ITEM_TYPE values of each kind.
		            while (cursor.moveToNext()) 
			        {
		                int id  = cursor.getInt(0);
		            	String mimetype = cursor.getString(1);
		            	int rawContactId = cursor.getInt(2);
		                String data1 = cursor.getString(5);
		                String data2 = cursor.getString(6);
		                String data3 = cursor.getString(7);
		                String data4 = cursor.getString(8);
		                String data5 = cursor.getString(9);
		                String data6 = cursor.getString(10);
		                String data7 = cursor.getString(11);
		                String data8 = cursor.getString(12);
		                String data9 = cursor.getString(13);
		                // Type parsing falls back to 0 for phones and emails and to -1 for IMs,
		                // addresses and organizations when the column is null or not numeric.
		                if( mimetype.equals("vnd.android.cursor.item/phone_v2") || mimetype.equals("vnd.android.cursor.item/email_v2")){
		                	int type = 0;
			                try {
			                	type = Integer.parseInt(data2);
							} catch (Exception e) {
								
							}
		                	if(mimetype.equals("vnd.android.cursor.item/email_v2")){
		                		emails.add(new BasePaarung(id, type, data3,data1));
		                	}else {
		                		phones.add(new BasePaarung(id, type, data3,data1));
							}
		                }else if(mimetype.equals("vnd.android.cursor.item/im")){
		                	int type = -1;
		                	try {
		                		type = Integer.parseInt(data5);
							} catch (Exception e) {
								
							}
		                	ims.add(new BasePaarung(id, type,data6, data1));
		                }else if(mimetype.equals("vnd.android.cursor.item/photo")){
		                	// Only the row id is kept; the photo bytes are not read here.
		                	contact.setPhotoId(id);
		                }else if(mimetype.equals("vnd.android.cursor.item/postal-address_v2")){
		                	int type = -1;
		                	try {
		                		type = Integer.parseInt(data2);
							} catch (Exception e) {
								
							}
		                	// Address parts are joined in the order setPost and updatePost split
		                	// them, so the four components survive a read followed by a write.
		                	String address = data4 + "," + data7 + "," + data8 + "," + data9;
		                	posts.add(new BasePaarung(id,type,data3,address));
		                }else if(mimetype.equals("vnd.android.cursor.item/organization")){
		                	int type = -1;
		                	try {
		                		type = Integer.parseInt(data2);
		                	} catch (Exception e) {
		                		
		                	}
		                	orgs.add(new Organization(id, type, data3, data1, data4));
		                }else if(mimetype.equals("vnd.android.cursor.item/note")){
		                	int type = 0;
		                	notes.add(new BasePaarung(id, type, "", data1));
		                }else if(mimetype.equals("vnd.android.cursor.item/name")){
	                		contact.setNameId(id);
	     					contact.setRawContactId(rawContactId);
	                		contact.setFamilyName(data3);
	                		contact.setGivenName(data2);
	                	}
		            }
		            
		           
		            cursor.close();
		            contact.setPhoneNumber(phones);
		            contact.setIm(ims);
		            contact.setEmail(emails);
		            contact.setOrganization(orgs);
		            contact.setPostalAddress(posts);
		            contact.setMore(notes);
		        }
	        } 
	        catch (Exception e) 
	        {
	        	Log.e("", e.getMessage());
			}
	        
	        return contact;
	    }
	 
	/**
	 * Counts the rows of the Contacts table; 0 when the cursor is null or the query throws.
	 */
	public static int getAllContactCount(Context context) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		
		Cursor cursor = null;
		int result = 0;
		try {
			String contacts_params[] = new String[] { ContactsContract.Contacts._ID };
			cursor = context.getContentResolver().query(uri, contacts_params,
					null, null, null);
			if (cursor != null) {
				result = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("caption", e.getMessage());
		}
		return result;
	}
	
	/**
	 * Prefixes scanned in array order by getNewPhone; the first one that follows the "+" wins, so
	 * the order of entries decides which prefix is removed when several match.
	 */
	private static String[] phone_code = new String[]{"244","93","355","213","376","1264","1268",
			   "54","374","247","61","43","994","1242","973","880","1246","375","32",
			   "501","229","1441","591","267","55","673","359","226","95","257","237",
			   "1","1345","236","235","56","86","57","242","682","506","53","357",
			   "420","45","253","1890","593","20","503","372","251","679","358",
			   "33","594","241","220","995","49","233","350","30","1809","1671",
			   "502","224","592","509","504","852","36","354","91","62","98","964",
			   "353","972","39","225","1876","81","962","855","327","254","82","965"
			   ,"331","856","371","961","266","231","218","423","370","352","853",
			   "261","265","60","960","223","356","1670","596","230","52","373",
			   "377","976","1664","212","258","264","674","977","599","31","64",
			   "505","227","234","850","47","968","92","507","675","595","51","63"
			   ,"48","689","351","1787","974","262","40","7","1758","1784","684",
			   "685","378","239","966","221","248","232","65","421","386","677",
			   "252","27","34","94","1758","1784","249","597","268","46","41","963",
			   "886","992","255","66","228","676","1809","216","90","993","256","380",
			   "971","44","1","598","233","58","84","967","381","263","243","260"};
	//去掉号码前的国际区号
	private static String getNewPhone(String phone){
		// Removes a leading "+" and the first phone_code entry that follows it; a number without
		// "+" or without a matching entry comes back unchanged. For example "+1264..." matches the
		// entry "1264", listed before "1", and loses five characters. A null phone throws inside
		// the try and is returned as null.
		try {
			if(phone.startsWith("+")){
				for(int k = 0; k < phone_code.length; k ++){
					if(phone.startsWith("+" + phone_code[k])){
						phone = phone.substring(phone_code[k].length() + 1);
						break;
					}
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		
		return phone;
	}
	//只保留号码中的数字
	private static String getMatchStr(String phone){
		// Keeps only ASCII digits: "+12 (34) 56-78" becomes "12345678"; null is returned
		// unchanged.
		try {
			if(phone != null){
				StringBuilder result = new StringBuilder();
				result.append(phone.replaceAll("[^0-9]", ""));
				phone = result.toString();
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return phone;
	}
	
	/**
	 * 根据联系人id查询联系人名字
	 * @param contactId
	 * @param context
	 * @return
	 */
	public static Contact getContactOnlyName(int contactId, Context context){
		// Takes the display name from the first phone row of the contact, so a contact without
		// phone numbers yields a Contact with only its id set. Null only on a null cursor or an
		// exception.
		Contact result = new Contact();
		Cursor cursor = null;
		try
		{
			result.setId(contactId);
			String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
			String[] projects = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
			cursor = context.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projects, where, null, null);
			
			if( cursor != null)
    		{
				if (cursor.moveToNext()){
					result.setName(cursor.getString(0));
                }
				cursor.close();
				return result;
    		}
		}
		catch(Exception e)
		{
			Log.e(caption, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Finds the first contact whose phone matches in one of three ways: the stored number (data1)
	 * ends with the input's digits after prefix removal, the normalized number (data4) ends with
	 * them, or the stored number equals the tail of the raw input of its own length. With no match
	 * a Contact with default fields is returned rather than null; a null phoneNumber throws before
	 * the try.
	 */
	public static Contact getContactByPhoneNumber(String phoneNumber, Context context)
	{
		phoneNumber = phoneNumber.trim();
		int length = phoneNumber.length() + 1;
		String newnumber = getMatchStr(getNewPhone(phoneNumber));
		Cursor cursor = null;
		// length is the input length plus one, so SUBSTR(?, length - length(data1)) starts at the
		// last length(data1) characters: input "0123456789" gives 11, and a stored "456789" of
		// length 6 is compared with SUBSTR from position 5, which is "456789".
		String where = "((length(data1) > 0 and data1 like ?) or (length(data4) > 0 and data4 like ?) or data1 like SUBSTR(?, "+String.valueOf(length) +" - length(data1)))";
		// The first two arguments are LIKE patterns with a leading % so they match as suffixes;
		// the third is the trimmed input as typed.
		String[] whereArgs = new String[] { "%" + newnumber, "%" + newnumber, phoneNumber };
		String[] projects = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		try
		{
			cursor = context.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projects, where, whereArgs, null);
			
			if( cursor != null)
    		{
				Contact result = new Contact();
				if (cursor.moveToNext()){
					result.setId(cursor.getInt(0));
					result.setName(cursor.getString(1));
                }
				else{
					Log.e(caption, where);
				}
				cursor.close();
				return result;
    		}
			Log.e(caption, where);
		}
		catch(Exception e)
		{
			Log.e(caption, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the ids of all contacts, or null on a null cursor or an exception.
	 */
	private static List<Integer> getContactIds(Context context){
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = null;
		
		try {
			String contacts_params[] = new String[] { ContactsContract.Contacts._ID };
			cursor = context.getContentResolver().query(uri, contacts_params, null, null, null);
			if (cursor != null) {
				List<Integer> result = new ArrayList<Integer>();
				
				while (cursor.moveToNext()) {
					int id  = cursor.getInt(0);
					result.add(id);
				}
				cursor.close();
				return result;
			}
		} catch (Exception e) {
			Log.e(caption, e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Deletes every contact one at a time through delete(int), stopping at the first one that
	 * reports nothing deleted, and returns that outcome. With no contacts, or when the cursor is
	 * null, it returns true.
	 */
	public static boolean clear(Context context){
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		
		Cursor cursor = null;
		boolean result = true;
		try {
			String contacts_params[] = new String[] { ContactsContract.Contacts._ID };
			cursor = context.getContentResolver().query(uri, contacts_params, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id  = cursor.getInt(0);
					result = ContactService.delete(id, context);
					if(!result){
						break;
					}
				}
				cursor.close();
				return result;
			}
		} catch (Exception e) {
			Log.e(caption, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Steps run in order groups, raw contacts, data, each only after the previous one succeeded;
	 * each step first empties its own backup table, so after a failure the tables of the steps not
	 * run still hold the earlier backup.
	 */
	public static boolean backup(Context context){
		
		BackupProvider.refresh(context);
		
		boolean isSucceed = backupGroup(context);
		
		if(isSucceed){
			isSucceed = backupRawContact(context);
		}else{
			return isSucceed;
		}
		
		if(isSucceed){
			isSucceed = backupData(context);
		}
		
		return isSucceed;
	}
	
	/**
	 * Copies every non-deleted group, _id included, into the backup groups table after emptying
	 * it. Rows go out with bulkInsert in chunks of 100; a null cursor or no groups still counts as
	 * success.
	 */
	private static boolean backupGroup(Context context){
		boolean isSucceed = true;
		
		String[] projection = { BaseColumns._ID,// 0
				Groups.GROUP_VISIBLE,// 1
				Groups.SHOULD_SYNC,// 2
				Groups.DELETED,// 3
				Groups.DIRTY,// 4
				Groups.VERSION,// 5
				Groups.TITLE,// 6
				Groups.ACCOUNT_NAME,// 7
				Groups.ACCOUNT_TYPE,// 8
				Groups.SYSTEM_ID,// 9
				Groups.SOURCE_ID,// 10
				Groups.NOTES };// 11
		
		try{
			// 先清空备份数据库
			context.getContentResolver().delete(
					Constant.BACKUP_GROUPS_CONTENT_URI, null, null);
			
			String where = Groups.DELETED + " = 0";
			
			ContentValues[] bulkInsertArray = new ContentValues[100];
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.Groups.CONTENT_URI, projection, where, null, null);
			
			if (cursor == null) {
				return isSucceed;
			}
			
			if (cursor.getCount() == 0) {
				cursor.close();
				return isSucceed;
			}

			int count = 0;
			while (cursor.moveToNext()) {
				count++;
				ContentValues values = new ContentValues();
				
				for (int i = 0; i < projection.length; i++) {
					// Indexes 0 to 5 (_id through VERSION) are copied as ints, 6 to 11 (title,
					// account name and type, system id, source id, notes) as strings.
					if (i < 6) {
						values.put(projection[i], cursor.getInt(i));
					} else {
						values.put(projection[i], cursor.getString(i));
					}
				}

				bulkInsertArray[count - 1] = values;
				
				// A full chunk fails only when bulkInsert reports no rows; the loop then stops and
				// the cursor is closed below.
				if (count == 100) {
					int insertedTotalCount = context.getContentResolver().bulkInsert(
							Constant.BACKUP_GROUPS_CONTENT_URI, bulkInsertArray);
					if (insertedTotalCount <= 0) {
						isSucceed = false;
						break;
					}
					
					count = 0;
					bulkInsertArray = new ContentValues[100];
				}
			}
			
			cursor.close();
			
			// The leftover rows are copied into an array of exactly count entries, since slots
			// after count-1 in the 100-entry array are null; e.g. 250 groups give chunks of 100
			// and 100 and a final array of 50.
			if (isSucceed && count > 0) {
				ContentValues[] bulkInsertArrayTmp = new ContentValues[count];
				for (int i = 0; i < count; i++) {
					bulkInsertArrayTmp[i] = bulkInsertArray[i];
				}
				
				int insertedTotalCount = context.getContentResolver().bulkInsert(
						Constant.BACKUP_GROUPS_CONTENT_URI, bulkInsertArrayTmp);
				
				if (insertedTotalCount < count) {
					isSucceed = false;
				}
			}
		}catch (Exception e) {
			isSucceed = false;
		}
		
		return isSucceed;
	}
	
	/**
	 * Copies the Data rows of non-deleted raw contacts into the backup data table after emptying
	 * it, ordered by raw contact id, in the same 100-row chunks as backupGroup.
	 */
	private static boolean backupData(Context context){
		boolean isSucceed = true;
		
		String[] projection = { Data._ID,// 0 
				  Data.RAW_CONTACT_ID,// 1
				  Data.DATA_VERSION,// 2
				  Data.IS_PRIMARY,// 3
				  Data.IS_SUPER_PRIMARY,// 4
				  Data.MIMETYPE,// 5
				  Data.DATA1,// 6
				  Data.DATA2,// 7
				  Data.DATA3,// 8
				  Data.DATA4,// 9
				  Data.DATA5,// 10
				  Data.DATA6,// 11
				  Data.DATA7,// 12
				  Data.DATA8,// 13
				  Data.DATA9,// 14
				  Data.DATA10,// 15
				  Data.DATA11,// 16
				  Data.DATA12,// 17
				  Data.DATA13,// 18
				  Data.DATA14,// 19
				  Data.DATA15// 20
		};
		
		try{
			// 先清空备份数据库
			context.getContentResolver().delete(
					Constant.BACKUP_DATA_CONTENT_URI, null, null);
			
			// A raw SQL subquery on the provider's raw_contacts table keeps only data whose raw
			// contact is not marked deleted.
			String where = "raw_contact_id in (Select _id from raw_contacts where deleted = 0)";
			
			ContentValues[] bulkInsertArray = new ContentValues[100];
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, projection, where, null, Data.RAW_CONTACT_ID);
			
			if (cursor == null) {
				return isSucceed;
			}
			
			if (cursor.getCount() == 0) {
				cursor.close();
				return isSucceed;
			}

			int count = 0;
			while (cursor.moveToNext()) {
				count++;
				ContentValues values = new ContentValues();
				
				try{
					for (int i = 0; i < projection.length; i++) {
						// Indexes 0 to 4 are copied as ints, the last one (DATA15) as a blob and
						// the rest as strings; if a read throws, the row keeps the columns filled
						// before it and is still inserted.
						if (i < 5) {
							values.put(projection[i], cursor.getInt(i));
						} else if ((i == projection.length - 1)) {
							values.put(projection[i], cursor.getBlob(i));
						} else {
							values.put(projection[i], cursor.getString(i));
						}
					}
				}
				catch(Exception e){
					
				}

				bulkInsertArray[count - 1] = values;
				
				if (count == 100) {
					int insertedTotalCount = context.getContentResolver().bulkInsert(
							Constant.BACKUP_DATA_CONTENT_URI, bulkInsertArray);
					if (insertedTotalCount <= 0) {
						isSucceed = false;
						break;
					}
					
					count = 0;
					bulkInsertArray = new ContentValues[100];
				}
			}
			
			cursor.close();
			
			if (isSucceed && count > 0) {
				ContentValues[] bulkInsertArrayTmp = new ContentValues[count];
				for (int i = 0; i < count; i++) {
					bulkInsertArrayTmp[i] = bulkInsertArray[i];
				}
				
				int insertedTotalCount = context.getContentResolver().bulkInsert(
						Constant.BACKUP_DATA_CONTENT_URI, bulkInsertArrayTmp);
				
				if (insertedTotalCount < count) {
					isSucceed = false;
				}
			}
		}catch (Exception e) {
			isSucceed = false;
		}
		
		return isSucceed;
	}
	
	/**
	 * Copies non-deleted raw contacts into the backup raw contacts table after emptying it, in
	 * 100-row chunks as in backupGroup.
	 */
	private static boolean backupRawContact(Context context){
		boolean isSucceed = true;
		
		String[] projection = {BaseColumns._ID,//0
				RawContacts.DELETED,//1
				RawContacts.VERSION,//2
				RawContacts.DIRTY,//3
				RawContacts.AGGREGATION_MODE,//4
				RawContacts.TIMES_CONTACTED,//5
				RawContacts.LAST_TIME_CONTACTED,//6
				RawContacts.SEND_TO_VOICEMAIL,//7
				RawContacts.STARRED,//8
				RawContacts.CUSTOM_RINGTONE,//9
				RawContacts.ACCOUNT_NAME,//10
				RawContacts.ACCOUNT_TYPE,//11
				RawContacts.SOURCE_ID};//12
		try{
			
			String where = RawContacts.DELETED + " = 0";
			
			// 先清空备份数据库
			context.getContentResolver().delete(
					Constant.BACKUP_RAW_CONTACTS_CONTENT_URI, null, null);
			
			ContentValues[] bulkInsertArray = new ContentValues[100];
			
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.RawContacts.CONTENT_URI, projection, where, null, null);
			
			if (cursor == null) {
				return isSucceed;
			}
			
			if (cursor.getCount() == 0) {
				cursor.close();
				return isSucceed;
			}

			int count = 0;
			while (cursor.moveToNext()) {
				count++;
				ContentValues values = new ContentValues();
				
				for (int i = 0; i < projection.length; i++) {
					// projection.length - 4 is 9, so _id through STARRED are ints and
					// CUSTOM_RINGTONE, ACCOUNT_NAME, ACCOUNT_TYPE and SOURCE_ID are strings.
					if (i < (projection.length - 4)) {
						values.put(projection[i], cursor.getInt(i));
					} else {
						values.put(projection[i], cursor.getString(i));
					}
				}
				
				bulkInsertArray[count - 1] = values;
				
				if (count == 100) {
					int insertedTotalCount = context.getContentResolver().bulkInsert(
							Constant.BACKUP_RAW_CONTACTS_CONTENT_URI, bulkInsertArray);
					if (insertedTotalCount <= 0) {
						isSucceed = false;
						break;
					}
					
					count = 0;
					bulkInsertArray = new ContentValues[100];
				}
			}
			
			cursor.close();
			
			if (isSucceed && count > 0) {
				ContentValues[] bulkInsertArrayTmp = new ContentValues[count];
				for (int i = 0; i < count; i++) {
					bulkInsertArrayTmp[i] = bulkInsertArray[i];
				}
				
				int insertedTotalCount = context.getContentResolver().bulkInsert(
						Constant.BACKUP_RAW_CONTACTS_CONTENT_URI, bulkInsertArrayTmp);
				
				if (insertedTotalCount < count) {
					isSucceed = false;
				}
			}
			
		}catch (Exception e) {
			isSucceed = false;
		}
		
		return isSucceed;
	}
	
	/**
	 * Restore order: check the backup has raw contacts, require at least one account on the
	 * device, delete every group, delete every contact, then insert groups, raw contacts and data.
	 * The account check runs before both deletions, so with no account the device keeps its
	 * groups and contacts.
	 */
	public static boolean restore(Context context){
		boolean result = true;
		try{
			BackupProvider.refresh(context);
			
			// 备份的数据库中没有联系人则直接返回
			if(!existRawContact(context)){
				// An empty backup ends the restore here with true, before anything on the device
				// is deleted.
				Log.e("contact", "Backup db has no contacts.");
				return result;
			}
			
			// 获取现有的帐户列表
			List<ContactAccount> existedAccountList = null;
			// Device accounts are needed so that every backed-up account can be mapped onto one
			// that exists.
			existedAccountList = ContactAccountService.getContactAccounts(context);
			
			//没有账户的话，无法把联系人恢复到手机上
			if(existedAccountList == null || existedAccountList.size() == 0){
				return false;
			}
			
			//1.恢复组
			//先真实删除所有组
			if(!realDeleteContactGroup(context)){
				Log.e("contact", "Delete old contact group failed.");
				return false;
			}
			
			//real delete rawcontact and data
			if(!realDeleteRawContact(context)){
				Log.e("contact", "Delete old raw contact failed.");
				return false;
			}
			
			//帐户以 "类型_名称" 为键
			HashMap<String, ContactAccount> existedAccountMap = new HashMap<String, ContactAccount>();
			// Keys are account type and name joined by "_", e.g. type "local" and name "Phone"
			// give "local_Phone"; restoreGroup and batchRestoreContacts build the same key from
			// backup rows to decide whether to keep the account or use defaultAccount.
			for(ContactAccount contactAccount : existedAccountList){
				String key = contactAccount.getAccountType() + "_" + contactAccount.getAccountName();
				existedAccountMap.put(key, contactAccount);
			}
			
			//获得默认帐户，先手机再google，再可更改
			ContactAccount defaultAccount = getDefaultContactAccount(existedAccountList);
			
			//恢复group
			boolean restoreResult = restoreGroup(context, existedAccountMap, defaultAccount);
			if(!restoreResult){
				Log.e("contact", "Restore group failed.");
				return false;
			}
			
			//批量插入联系人
			restoreResult = batchRestoreContacts(context, existedAccountMap, defaultAccount);
			if(!restoreResult){
				Log.e("contact", "Restore raw contact failed.");
				return false;
			}
		}catch(Exception e){
			// Any exception, including one thrown after device data was deleted, is reported as
			// false.
			result = false;
		}
		return result;
	}
	
	/**
	 * 删除所有的组
	 * @param context
	 * @return
	 */
	private static boolean realDeleteContactGroup(Context context){
		// Deletes every group, with no selection. False only when the call throws. As a sync
		// adapter, so the rows are removed rather than marked deleted: restoreGroup puts the
		// backed-up groups back under their old _id, which the memberships refer to.
		boolean result = true;
		try
		{
			context.getContentResolver().delete(ContactsContract.Groups.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
		}
		catch(Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Picks the account for backup rows whose account is not on the device: the first with display
	 * type "Phone", else display type "Google", else one whose type is in
	 * ContactAccount.supportModifyAccountType, else the first in the list. The list must not be
	 * empty; restore checks that before calling.
	 */
	private static ContactAccount getDefaultContactAccount(List<ContactAccount> existedAccountList){
		ContactAccount defaultAccount = null;
		for(ContactAccount contactAccount : existedAccountList){
			if("Phone".equals(contactAccount.getAccountDisplayType())){
				defaultAccount = contactAccount;
				break;
			}
		}
		
		//google have priority
		if(defaultAccount == null){
			for(ContactAccount contactAccount : existedAccountList){
				if("Google".equals(contactAccount.getAccountDisplayType())){
					defaultAccount = contactAccount;
					break;
				}
			}
		}
		
		if(defaultAccount == null){
			for(ContactAccount contactAccount : existedAccountList){
				//treat custom account same as phone
				if(ContactAccount.supportModifyAccountType.containsKey(contactAccount.getAccountType())){
					defaultAccount = contactAccount;
					break;
				}
			}
		}
		
		if(defaultAccount == null){
			//if don't have google , modify account, treat one of other display type account as phone account
			defaultAccount = existedAccountList.get(0);
		}
		
		return defaultAccount;
	}
	
	/**
	 * True when the backup raw contacts table has at least one row, read through a count(*)
	 * projection; false on a null cursor or any failure.
	 */
	private static boolean existRawContact(Context context){
		boolean result = false;
		try
		{
			Cursor cursor = context.getContentResolver().query(
					Constant.BACKUP_RAW_CONTACTS_CONTENT_URI, new String[] { "count(*)" },
					null, null, null);
			
			if (cursor == null) {
				result = false;
				return result;
			}
			
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			
			cursor.close();
			cursor = null;

			result = count > 0;
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * 删除上次同步中删除的联系人
	 * @param context
	 */
	private static void deleteDeletedAfterSync(Context context){
		try
		{
			context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, Data.DELETED + " = 1", null);
			context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, Data.DELETED + " = 1", null);
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * 删除上次同步中未删除的联系人
	 * @param context
	 */
	private static void deleteUnDeletedAfterSync(Context context){
		try
		{
			context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, Data.DELETED + " = 0", null);
		}
		catch (Exception e)
		{
			
		}
	}
	
	private static boolean deleteContactData(Context context){
		boolean result = true;
		
		try
		{
			context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, Data.DELETED + " = 1", null);
		}
		catch(Exception e)
		{
			result = false;
		}
		if(result){
			try
			{
				ContentValues values = new ContentValues();
				values.put(RawContacts.DELETED, 1);
				context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, null, null);
			}
			catch(Exception e)
			{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Applies ops in one batch when there are fewer than Constant.maxOpsForCommit_500; otherwise
	 * in consecutive chunks of Constant.minOpsForCommit_200 and a final chunk with the remainder.
	 * Each chunk is its own applyBatch call, so chunks applied before a failure stay applied. True
	 * only when every call returns without throwing.
	 */
	private static boolean executeBatch(ContentResolver resolver, String authority, ArrayList<ContentProviderOperation> ops){
		boolean result = false;
		
		try{
			if(ops.size() >= Constant.maxOpsForCommit_500){
				
				// With chunk size C, commitCount full chunks cover ops[0, commitCount*C) and temp
				// counts the rest; e.g. 2C+5 operations give two full chunks and a last one of 5.
				int commitCount = ops.size() / Constant.minOpsForCommit_200;
				int temp = ops.size() % Constant.minOpsForCommit_200;
				int i = 0;
				ArrayList<ContentProviderOperation> opsTmp = new ArrayList<ContentProviderOperation>();
				for(i = 0; i < commitCount; i++){
					opsTmp.addAll(ops.subList(i * Constant.minOpsForCommit_200 , i * Constant.minOpsForCommit_200 + Constant.minOpsForCommit_200));
					resolver.applyBatch(ContactsContract.AUTHORITY, opsTmp);
					opsTmp.clear();
				}
				if(temp > 0){
					opsTmp.addAll(ops.subList(i * Constant.minOpsForCommit_200 , ops.size()));
					resolver.applyBatch(authority, opsTmp);
				}
			}else{
				resolver.applyBatch(authority, ops);
			}
			
			result = true;
		}catch(Exception e){
			
		}
		
		return result;
	}
	
	/**
	 * Deletes every aggregate contact through its lookup URI, which deletes all of its raw
	 * contacts, using executeBatch so a large address book is split into chunks. An empty address
	 * book gives an empty batch and true.
	 */
	private static boolean realDeleteRawContact(Context context){
		boolean result = false;
		
		try{
			String lookupKey = null;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentResolver resolver = context.getContentResolver();
			
			//读取联系人
			Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			while(cursor != null && cursor.moveToNext()){
				
				// The lookup key is read by column name because the projection is null, which
				// returns all columns.
				lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
				ops.add(ContentProviderOperation.newDelete(uri).build());
			}
			if(cursor != null){
				cursor.close();
			}
			
			//执行删除命令
			result = executeBatch(resolver, ContactsContract.AUTHORITY, ops);
		}catch (Exception e) {
			
		}
		
		return result;
	}
	
	private static boolean deleteRawContact(Context context){
		boolean result = true;
		try
		{
			context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, RawContacts.DELETED + " = 1", null);
		}
		catch(Exception e)
		{
			result = false;
		}
		if(result){
			try
			{
				ContentValues values = new ContentValues();
				values.put(RawContacts.DELETED, 1);
				context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, null, null);
			}
			catch(Exception e)
			{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 把_id不大于maxRawContactId的RawContact的DELETED标志更改为0
	 * @param context
	 * @return
	 */
	private static boolean undeleteRawContact(int maxRawContactId, Context context){
		boolean result = true;
		try
		{
			ContentValues values = new ContentValues();
			values.put(RawContacts.DELETED, 0);
				context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, BaseColumns._ID + " <= " + String.valueOf(maxRawContactId), null);
		}
		catch(Exception e)
		{
			result = false;
		}
		return result;
	}
	private static boolean undeleteContactData(Context context){
		boolean result = true;
		try
		{
			ContentValues values = new ContentValues();
			values.put(Data.DELETED, 0);
			context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, null, null);
		}
		catch(Exception e)
		{
			result = false;
		}
		return result;
	}
	
	
	
	/**
	 * 获取RawContact中最大的_id
	 * @return id max
	 */
	private static int getTheLastRawContactId(Context context){
		int id = 0;
		try
		{
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { BaseColumns._ID }, null, null, BaseColumns._ID + " desc Limit 1");
			
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(0);
					}
				} catch (Exception e) {
				}

				cursor.close();
			}
		}
		catch (Exception e)
		{
		}
		
		return id;
	}
	
	/**
	 * 删除_id不大于maxRawContactId的rawcontact及其data
	 * @param maxRawContactId
	 * @param context
	 * @return
	 */
	private static boolean deleteRawContactId(int maxRawContactId, Context context){
		boolean result = true;
		if(maxRawContactId == 0){
			return result;
		}
		try{
			//delete rawcontact and cascade delete contact data
			context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,RawContacts._ID + " <= " + String.valueOf(maxRawContactId), null);
		}catch(Exception e){
			result = false;
		}
		
		return result;
		
	}
	
	/**
	 * Restores from the backup Data rows alone: rows are grouped by raw contact id, which the sort
	 * order keeps adjacent, and each group becomes a new raw contact plus its data through
	 * addContactData, with the account stored for that raw contact in the backup. Stops at the
	 * first failed insert.
	 */
	private static boolean restoreContact(Context context){
		boolean isSucceed = true;
		
		String[] projection = { 
				  Data.RAW_CONTACT_ID,// 0
				  Data.DATA_VERSION,// 1
				  Data.IS_PRIMARY,// 2
				  Data.IS_SUPER_PRIMARY,// 3
				  Data.MIMETYPE,// 4
				  Data.DATA1,// 5
				  Data.DATA2,// 6
				  Data.DATA3,// 7
				  Data.DATA4,// 8
				  Data.DATA5,// 9
				  Data.DATA6,// 10
				  Data.DATA7,// 11
				  Data.DATA8,// 12
				  Data.DATA9,// 13
				  Data.DATA10,// 14
				  Data.DATA11,// 15
				  Data.DATA12,// 16
				  Data.DATA13,// 17
				  Data.DATA14,// 18
				  Data.DATA15// 19
		};
		
		try{
			Cursor cursor = context.getContentResolver().query(Constant.BACKUP_DATA_CONTENT_URI,
					projection, null, null,
					Data.RAW_CONTACT_ID);
			
			if (cursor == null) {
				return isSucceed;
			}
			
			if (cursor.getCount() == 0) {
				cursor.close();
				return isSucceed;
			}

			int count = 0;
			int sameRawId = 0;
			String accountName = null;
			String accountType = null;
			
			ContentValues[] valuesList = new ContentValues[100];
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				
				for (int i = 0; i < projection.length; i++) {
					if (i < 4) {
						values.put(projection[i], cursor.getInt(i));
					} else if ((i == projection.length - 1)) {
						values.put(projection[i], cursor.getBlob(i));
					} else {
						values.put(projection[i], cursor.getString(i));
					}
				}
				
				// sameRawId 0 marks that no group has started yet; the first row opens one and
				// fetches its account.
				if(sameRawId == 0){//第一条记录
					count++;
					valuesList[count - 1] = values;
					sameRawId = values.getAsInteger(Data.RAW_CONTACT_ID);//相同的rawid，将后面添加到前面所有的数据项中
					//第一条记录，得到这条记录的rawcontact的account_name和account_type
					ArrayList<String> accountInfo = getAccountNameAndTypeFromMBDb(sameRawId, context);
					if(accountInfo != null && accountInfo.size() == 2){
						accountName = accountInfo.get(0);
						accountType = accountInfo.get(1);
					}else{
						continue;
					}
				}else{
					// A row with the same raw id joins the current group; a different id flushes
					// the current group and starts a new one, e.g. raw ids 5,5,8 insert [5,5] when
					// 8 appears and [8] after the loop.
					int tmp = values.getAsInteger(Data.RAW_CONTACT_ID);//每次取出数据的rawid，和sameRawId比较
					//每次取出数据的rawid不等于相同的rawid的时候，插入数据
					if(tmp == sameRawId){
						count++;
						valuesList[count - 1] = values;
					}else{
						//Add current sub contact data to contact
						isSucceed = addContactData(valuesList, accountName, accountType,count,context);
						if(!isSucceed){
							break;
						}
						//恢复到新数据库后，重新对该联系人添加数据项的变量进行初始化
						count = 0;
						sameRawId = tmp;
						ArrayList<String> accountInfo = getAccountNameAndTypeFromMBDb(sameRawId, context);
						if(accountInfo != null && accountInfo.size() == 2){
							accountName = accountInfo.get(0);
							accountType = accountInfo.get(1);
							valuesList = new ContentValues[100];
							count++;
							valuesList[count - 1] = values;
						}
					}
				}
			}
			
			cursor.close();
			
			// The last group is flushed here because no later row triggers it.
			if (isSucceed && count > 0) {
				//最后一个联系人，插入数据
				isSucceed = addContactData(valuesList, accountName, accountType, count,context);
			} 
		}catch (Exception e) {
			isSucceed = false;
		}
		return isSucceed;
	
	}
	
	/**
	 * Recreates the backed-up raw contacts and records which new id each old backup _id received,
	 * then restores their data through that map. Account type and name come from the backup row
	 * when that account exists on the device, else from defaultAccount; nulls count as "" when
	 * building the key. Inserts go out in batches of 400; if a batch fails, restoreContact runs
	 * instead of restoreData.
	 */
	private static boolean batchRestoreContacts(Context context,
			HashMap<String, ContactAccount> existedAccountMap,
			ContactAccount defaultAccount) {
		boolean result = true;
		String[] projection = { BaseColumns._ID,// 0
				RawContacts.DELETED,// 1
				RawContacts.VERSION,// 2
				RawContacts.DIRTY,// 3
				RawContacts.AGGREGATION_MODE,// 4
				RawContacts.STARRED,// 5
				RawContacts.CUSTOM_RINGTONE,// 6
				RawContacts.ACCOUNT_NAME,// 7
				RawContacts.ACCOUNT_TYPE };// 8
		// Ordering by _id keeps the backup order, so the ids in oldRawContacts follow the rows
		// read.
		Cursor cursor = context.getContentResolver().query(Constant.BACKUP_RAW_CONTACTS_CONTENT_URI,
				projection, null, null, BaseColumns._ID);
		//备份中的rawcontact id -> 新插入的rawcontact id
		Map<Integer, Integer> rawContacts = new HashMap<Integer, Integer>();
		if (cursor != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ArrayList<Integer> oldRawContacts = new ArrayList<Integer>();
			int count = 0;
			ContentProviderResult[] ret;
			while (cursor.moveToNext()) {
				count++;
				try {
					String accountNameTemp = cursor.getString(7) == null ? "" : cursor.getString(7);
					String accountTypeTemp = cursor.getString(8) == null ? "" : cursor.getString(8);
					String key = accountTypeTemp + "_" + accountNameTemp;
					if (!existedAccountMap.containsKey(key)) {
						accountNameTemp = defaultAccount.getAccountName();
						accountTypeTemp = defaultAccount.getAccountType();
					}
					oldRawContacts.add(cursor.getInt(0));
					// Only DELETED, VERSION, DIRTY, AGGREGATION_MODE, STARRED, CUSTOM_RINGTONE and
					// the account are written; the old _id goes into oldRawContacts at the same
					// position as its operation so it can be paired with the result below.
					ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
							.withValue(projection[1], cursor.getInt(1))
							.withValue(projection[2], cursor.getInt(2))
							.withValue(projection[3], cursor.getInt(3))
							.withValue(projection[4], cursor.getInt(4))
							.withValue(projection[5], cursor.getInt(5))
							.withValue(projection[6], cursor.getString(6))
							.withValue(projection[7], accountNameTemp)
							.withValue(projection[8], accountTypeTemp)
							.build());
				} catch (Exception e) {
					continue;
				}
				
				if (count == 400) {
					try {
						ret = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
						if (ret == null || ret.length != count) {
							result = false;
						}
						for (int j = 0; j < count; j++) {
							// The new raw contact id is the last path segment of the returned URI,
							// e.g. .../raw_contacts/57 gives 57; ret[j] belongs to
							// oldRawContacts.get(j) because both lists were filled in the same
							// order.
							List<String> paths = ret[j].uri.getPathSegments();
							int rawContactId = Integer.parseInt(paths.get(paths.size() - 1));
							rawContacts.put(oldRawContacts.get(j), rawContactId);
						}
						count = 0;
						oldRawContacts.clear();
						ops.clear();
					} catch (Exception e) {
						result = false;
					}
				}
				
				if (!result) {
					cursor.close();
					return result;
				}
			}
			
			cursor.close();
			
			// Flushes the final batch of fewer than 400 inserts.
			if (count > 0) {
				try {
					ret = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					if (ret == null || ret.length != count) {
						result = false;
					}
					for (int j = 0; j < count; j++) {
						List<String> paths = ret[j].uri.getPathSegments();
						int rawContactId = Integer.parseInt(paths.get(paths.size() - 1));
						rawContacts.put(oldRawContacts.get(j), rawContactId);
					}
					oldRawContacts.clear();
					ops.clear();
				} catch (Exception e) {
					result = false;
				}
			}
		}
		
		if (result) {
			result = restoreData(context, rawContacts);
		} else {
			result = restoreContact(context);
		}
		return result;
	}
	
	/**
	 * Inserts every backed-up Data row under the new raw contact id mapped from its old one,
	 * flushing every 300 operations through executeOps. A failed flush makes the result false but
	 * later rows are still inserted.
	 */
	private static boolean restoreData(Context context, Map<Integer, Integer> rawContacts){
		boolean isSucceed = true;
		
		String[] projection = { 
				  Data.RAW_CONTACT_ID,// 0
				  Data.DATA_VERSION,// 1
				  Data.IS_PRIMARY,// 2
				  Data.IS_SUPER_PRIMARY,// 3
				  Data.MIMETYPE,// 4
				  Data.DATA1,// 5
				  Data.DATA2,// 6
				  Data.DATA3,// 7
				  Data.DATA4,// 8
				  Data.DATA5,// 9
				  Data.DATA6,// 10
				  Data.DATA7,// 11
				  Data.DATA8,// 12
				  Data.DATA9,// 13
				  Data.DATA10,// 14
				  Data.DATA11,// 15
				  Data.DATA12,// 16
				  Data.DATA13,// 17
				  Data.DATA14,// 18
				  Data.DATA15// 19
		};
		
		try{
			Cursor cursor = context.getContentResolver().query(Constant.BACKUP_DATA_CONTENT_URI,
					projection, null, null,
					Data.RAW_CONTACT_ID);
			
			if (cursor == null) {
				return isSucceed;
			}
			
			if (cursor.getCount() == 0) {
				cursor.close();
				return isSucceed;
			}
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			int count = 0;
			while (cursor.moveToNext()) {
				count++;
				// Column 0 holds the old raw contact id; the map lookup replaces it with the id
				// assigned in batchRestoreContacts.
				ContentValues values = new ContentValues();
				//使用新插入的rawcontact id
				values.put(Data.RAW_CONTACT_ID, rawContacts.get(cursor.getInt(0)));
				// Indexes 1 to 3 (DATA_VERSION, IS_PRIMARY, IS_SUPER_PRIMARY) are ints, 19
				// (DATA15) a blob and 4 to 18 strings, matching how backupData stored them.
				for (int i = 1; i < projection.length; i++) {
					if (i < 4) {
						values.put(projection[i], cursor.getInt(i));
					} else if ((i == projection.length - 1)) {
						values.put(projection[i], cursor.getBlob(i));
					} else {
						values.put(projection[i], cursor.getString(i));
					}
				}
				
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(Data.RAW_CONTACT_ID, values.get(Data.RAW_CONTACT_ID))
						.withValue(Data.MIMETYPE, values.get(Data.MIMETYPE))
						.withValue(Data.DATA_VERSION, values.getAsInteger(Data.DATA_VERSION))
						.withValue(Data.IS_PRIMARY, values.getAsInteger(Data.IS_PRIMARY))
						.withValue(Data.IS_SUPER_PRIMARY, values.getAsInteger(Data.IS_SUPER_PRIMARY))
						.withValue(Data.DATA1, values.getAsString(Data.DATA1))
						.withValue(Data.DATA2, values.getAsString(Data.DATA2))
						.withValue(Data.DATA3, values.getAsString(Data.DATA3))
						.withValue(Data.DATA4, values.getAsString(Data.DATA4))
						.withValue(Data.DATA5, values.getAsString(Data.DATA5))
						.withValue(Data.DATA6, values.getAsString(Data.DATA6))
						.withValue(Data.DATA7, values.getAsString(Data.DATA7))
						.withValue(Data.DATA8, values.getAsString(Data.DATA8))
						.withValue(Data.DATA9, values.getAsString(Data.DATA9))
						.withValue(Data.DATA10, values.getAsString(Data.DATA10))
						.withValue(Data.DATA11, values.getAsString(Data.DATA11))
						.withValue(Data.DATA12, values.getAsString(Data.DATA12))
						.withValue(Data.DATA13, values.getAsString(Data.DATA13))
						.withValue(Data.DATA14, values.getAsString(Data.DATA14))
						.withValue(Data.DATA15, values.getAsByteArray(Data.DATA15))
						.build());
				
				if (count == 300) {
					if (!executeOps(context, ops, count)) {
						isSucceed = false;
					}
					count = 0;
					ops.clear();
				}
			}
			
			cursor.close();
			
			// Final flush of the remainder; executeOps does nothing when count is 0.
			if (!executeOps(context, ops, count)) {
				isSucceed = false;
			}
		}catch (Exception e) {
			isSucceed = false;
		}
		return isSucceed;
	}
	
	/**
	 * Applies ops when opsCount is positive and succeeds only if one result came back per
	 * operation; it clears ops whenever opsCount > 0, so the caller can reuse the list. opsCount 0
	 * returns true without a call.
	 */
	private static boolean executeOps(Context context, ArrayList<ContentProviderOperation> ops, int opsCount){
		boolean isSucceed = true;
		if(opsCount > 0){
			try{
				ContentProviderResult[] ret = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				if(ret == null || ret.length != opsCount){
					isSucceed = false;
				}
			}catch(Exception e){
				isSucceed = false;
			}
			ops.clear();
		}
		return isSucceed;
	}
	
	/**
	 * Returns [account name, account type] of the backup raw contact with this _id, or null when
	 * the cursor is null or no row matches. There is no try block, so a query exception reaches
	 * the caller.
	 */
	private static ArrayList<String> getAccountNameAndTypeFromMBDb(
			int rawContactId, Context context) {
		ArrayList<String> list = null;

		Cursor cursor = context.getContentResolver().query(
				Constant.BACKUP_RAW_CONTACTS_CONTENT_URI,
				new String[] { RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE },
				BaseColumns._ID + " = ?",
				new String[] { String.valueOf(rawContactId) }, null);

		if (cursor == null) {
			return list;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}

		list = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			list.add(cursor.getString(0));
			list.add(cursor.getString(1));
		}

		cursor.close();

		return list;
	}
	
	//one rawcontact & data
	private static boolean addContactData(ContentValues[] valuesList, String accountName, String accountType, int count, Context context){
		// Inserts one raw contact under the given account followed by count data rows that
		// back-reference it at index 0, all in one batch; only valuesList[0] to
		// valuesList[count-1] are used. True when the batch returned at least one result.
		boolean result = false;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		//ContentProviderOperation是android的事务处理类，可看做对contentResolver、ContentProviderClient的封装
		//withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0)中的0是指ops中的第一个事件（也就是ContactsContract.RawContacts.CONTENT_URI这个）
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
				.build());
		
		for(int i =0; i < count; i++){
			ContentValues values = valuesList[i];
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, values.get(Data.MIMETYPE))
					.withValue(Data.DATA_VERSION, values.getAsInteger(Data.DATA_VERSION))
					.withValue(Data.IS_PRIMARY, values.getAsInteger(Data.IS_PRIMARY))
					.withValue(Data.IS_SUPER_PRIMARY, values.getAsInteger(Data.IS_SUPER_PRIMARY))
					.withValue(Data.DATA1, values.getAsString(Data.DATA1))
					.withValue(Data.DATA2, values.getAsString(Data.DATA2))
					.withValue(Data.DATA3, values.getAsString(Data.DATA3))
					.withValue(Data.DATA4, values.getAsString(Data.DATA4))
					.withValue(Data.DATA5, values.getAsString(Data.DATA5))
					.withValue(Data.DATA6, values.getAsString(Data.DATA6))
					.withValue(Data.DATA7, values.getAsString(Data.DATA7))
					.withValue(Data.DATA8, values.getAsString(Data.DATA8))
					.withValue(Data.DATA9, values.getAsString(Data.DATA9))
					.withValue(Data.DATA10, values.getAsString(Data.DATA10))
					.withValue(Data.DATA11, values.getAsString(Data.DATA11))
					.withValue(Data.DATA12, values.getAsString(Data.DATA12))
					.withValue(Data.DATA13, values.getAsString(Data.DATA13))
					.withValue(Data.DATA14, values.getAsString(Data.DATA14))
					.withValue(Data.DATA15, values.getAsByteArray(Data.DATA15))
					.build());
		}

		ContentProviderResult[] ret = null;
		try{
			ret  = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}catch (Exception e) {
		}
		
		if(ret != null){
			if(ret.length > 0){
				result = true;
			}
		}
		
		return result;
	}


	/**
	 * Reinserts backed-up groups into the device Groups table with every backed-up column, _id
	 * included. Each group keeps its account if that account exists on the device, else takes
	 * defaultAccount. Rows rejected by isExistedGroup are skipped; the rest go out in bulkInsert
	 * chunks of 100.
	 */
	private static boolean restoreGroup(Context context,
			HashMap<String, ContactAccount> existedAccountMap,
			ContactAccount defaultAccount) {
		boolean isSucceed = true;
		
		String[] projection = { BaseColumns._ID,// 0
				Groups.GROUP_VISIBLE,// 1
				Groups.SHOULD_SYNC,// 2
				Groups.DELETED,// 3
				Groups.DIRTY,// 4
				Groups.VERSION,// 5
				Groups.TITLE,// 6
				Groups.ACCOUNT_NAME,// 7
				Groups.ACCOUNT_TYPE,// 8
				Groups.SYSTEM_ID,// 9
				Groups.SOURCE_ID,// 10
				Groups.NOTES };// 11
		
		try{
			Cursor cursor = context.getContentResolver().query(Constant.BACKUP_GROUPS_CONTENT_URI,
					projection, null, null, null);
			
			if (cursor == null) {
				return isSucceed;
			}
			
			if (cursor.getCount() == 0) {
				cursor.close();
				return isSucceed;
			}

			int count = 0;
			ContentValues[] valuesList = new ContentValues[100];
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				
				for (int i = 0; i < projection.length; i++) {
					if (i < 6) {
						values.put(projection[i], cursor.getInt(i));
					} else {
						values.put(projection[i], cursor.getString(i));
					}
				}
				
				// Groups share the account_type and account_name column names with RawContacts, so
				// these keys read the group's own account.
				String accountTypeTemp = values.getAsString(RawContacts.ACCOUNT_TYPE) == null ? "" : values.getAsString(RawContacts.ACCOUNT_TYPE);
				String accountNameTemp = values.getAsString(RawContacts.ACCOUNT_NAME) == null ? "" : values.getAsString(RawContacts.ACCOUNT_NAME);
				
				String key = accountTypeTemp + "_" + accountNameTemp;
				
				if(!existedAccountMap.containsKey(key)){
					values.remove(RawContacts.ACCOUNT_TYPE);
					values.remove(RawContacts.ACCOUNT_NAME);
					
					values.put(RawContacts.ACCOUNT_TYPE, defaultAccount.getAccountType());
					values.put(RawContacts.ACCOUNT_NAME, defaultAccount.getAccountName());
				}
				
				// Duplicates are only detected among the rows gathered in the current chunk of
				// 100.
				if(isExistedGroup(values,valuesList)){
					continue;
				}
				
				count++;
				valuesList[count - 1] = values;
				
				if (count == 100) {
					int insertedTotalCount = context.getContentResolver().bulkInsert(
							ContactsContract.Groups.CONTENT_URI, valuesList);
					if (insertedTotalCount <= 0) {
						isSucceed = false;
						break;
					}
					
					count = 0;
					valuesList = new ContentValues[100];
				}
			}
			
			cursor.close();
			
			if (isSucceed && count > 0) {
				ContentValues[] bulkInsertArrayTmp = new ContentValues[count];
				for (int i = 0; i < count; i++) {
					bulkInsertArrayTmp[i] = valuesList[i];
				}
				
				int insertedTotalCount = context.getContentResolver().bulkInsert(
						ContactsContract.Groups.CONTENT_URI, bulkInsertArrayTmp);
				
				if (insertedTotalCount < count) {
					isSucceed = false;
				}
			}
		}catch (Exception e) {
			isSucceed = false;
		}
		
		return isSucceed;
		
	}
	
	/**
	 * True for rows that must not be inserted: marked deleted, with an empty title, account name
	 * or account type, or with the same title and account as a row already in valuesList. The scan
	 * stops at the first null slot, which marks the end of the filled part.
	 */
	private static boolean isExistedGroup(ContentValues values, ContentValues[] valuesList) {
		boolean existed = false;
		
		if(values.getAsInteger(Groups.DELETED) == 1){
			return true;
		}
		if(values.getAsString(Groups.TITLE) == null || values.getAsString(Groups.TITLE).equals("")){
			return true;
		} else if(values.getAsString(Groups.ACCOUNT_NAME) == null || values.getAsString(Groups.ACCOUNT_NAME).equals("")){
			return true;
		} else if(values.getAsString(Groups.ACCOUNT_TYPE) == null || values.getAsString(Groups.ACCOUNT_TYPE).equals("")){
			return true;
		}
		
		if(valuesList != null){
			for(int idx = 0; idx < valuesList.length; idx ++){
				if(valuesList[idx] != null){
					if(values.getAsString(Groups.TITLE).equals(valuesList[idx].getAsString(Groups.TITLE))
							&& values.getAsString(Groups.ACCOUNT_NAME).equals(valuesList[idx].getAsString(Groups.ACCOUNT_NAME))
							&& values.getAsString(Groups.ACCOUNT_TYPE).equals(valuesList[idx].getAsString(Groups.ACCOUNT_TYPE))){
						return true;
					}
				} else {
					break;
				}
			}
		}
		
		return existed;
	}
	
	/////////////////////////////////////////////////////export DB file from package/databases to outPath///////////////////////////////
	public static boolean readDBFileInPackage(String outPath, Context context) {
		// Copies the backup database file to outPath, creating parent directories and overwriting
		// any existing file. The source is the app's backup database file (getDatabasePath). An
		// outPath without a parent directory fails and returns false.
		boolean result = true;
		FileOutputStream outStream = null;
		FileInputStream inStream = null;
		try {
			File tofile = new File(outPath);
			if (!tofile.getParentFile().exists()) {
				tofile.getParentFile().mkdirs();
			}
			outStream = new FileOutputStream(tofile, false);
			
			String file = context.getDatabasePath(BackupProvider.DATABASE_NAME).getPath();
			inStream = new FileInputStream(file);
			
			// A read may return fewer bytes than the buffer holds, so only sum bytes are written;
			// a fresh 40960-byte buffer is allocated for each pass.
			byte[] buffer = new byte[40960];
			int sum = 0;
			
			while ((sum = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, sum);
				buffer = new byte[40960];
			}
			
			// The streams are closed here and again in finally; closing an already closed file
			// stream has no effect.
			inStream.close();
			outStream.close();
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
			}
		}
		
		return result;
	}
}
