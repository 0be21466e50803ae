/*
 * Reads one contact's id, display name, phone numbers and email addresses through a
 * ContentResolver and keeps them in parallel arrays. The URI constructor reads the first row of
 * the given contact URI. It then looks up phone rows by that id, but only when the contact reports
 * having a phone number, and looks up email rows by the same id, mapping each numeric type to a
 * label. getId is a static helper that returns only the _ID of the first row of any URI.
 */
package com.teldemex.isharesync.activity.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class Contacts {

	/**
	 * Contact row id as text; it becomes the selection argument for the phone and email lookups.
	 */
	String      id;
	String      name;
	/**
	 * Parallel arrays: entry i of each types array labels entry i of the matching value array, and
	 * they stay null until the lookups fill them.
	 */
	String[]    phone_numbers;
	String[]    phone_numbers_types;
	String[]    email_address;
	String[]    email_address_types;
	
	public Contacts(){		 
	}	
	
	/**
	 * use ContactsContract.Contacts.CONTENT_URI
	 * get contact information from CONTENT_URI
	 * @param uri
	 * @param mContentResolver
	 */
	public Contacts(Uri uri, ContentResolver mContentResolver){
		
		// A null projection fetches all columns; only the first row is read.
		Cursor cursor = mContentResolver.query(uri,null,null,null,null);
		 if (cursor != null && cursor.moveToFirst()) {
			 
			 id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	         name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

	         // HAS_PHONE_NUMBER is read as a string and parsed, so a value of 0 skips the phone
	         // query and leaves the phone arrays null; emails are queried either way.
	         if (Integer.parseInt(cursor.getString(
	                 cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
	             getContactPhone(mContentResolver, id);
	         }
	         getEmailAddresses(mContentResolver, id);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * This method is used to get Id of uri other than ContactsContract.Contacts.CONTENT_URI
	 */
	public static String getId(Uri uri, ContentResolver mContentResolver) {
		// Stays at this initial value when the query returns no cursor or no rows.
		String id = "";
		Cursor cursor = mContentResolver.query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			 id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}
	   
	/** 
	 * According to Id to get contacts' phone information
	 * @param mContentResolver
	 * @param id
	 */
	private void getContactPhone(ContentResolver mContentResolver, String id){
		Cursor phones = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
		// The arrays are sized from the row count and i moves one slot per row, so the slots are
		// filled in cursor order.
		phone_numbers = new String[phones.getCount()];
		phone_numbers_types = new String[phones.getCount()];
		int i = 0;
		while (phones.moveToNext()) {
			phone_numbers[i] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			int type = Integer.valueOf(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
			
			phone_numbers_types[i] = getPhoneNumberType(type, phone_numbers[i]);
			i++;
        }
        phones.close();
	}  
	 
	/** 
	 * According to Id to get contacts' email information
	 * @param mContentResolver
	 * @param id
	 */
	private void getEmailAddresses(ContentResolver mContentResolver, String id){
		Cursor emails = mContentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?" , new String[]{id}, null);
		email_address = new String[emails.getCount()];
		email_address_types = new String[emails.getCount()];
		int i = 0;
		while (emails.moveToNext()) {
			email_address[i] = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			int type = Integer.valueOf(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
			
			email_address_types[i] = getEMailType(type, email_address[i]);
			i++;
        }    
        emails.close();
	}
	
	/**
	 * Home and work types map to fixed labels; for any other type the method returns its second
	 * argument unchanged, and the caller passes the address itself there.
	 */
	private String getEMailType(int type, String ret){
		String[] emailName = {"Home", "Work", "Other"};
		
		switch(type){
		case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
			ret = emailName[0];
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
			ret = emailName[1];
			break;
		}
		return ret;
	}
	
	/**
	 * Same mapping for the home, mobile and work phone types, with the number itself passed as the
	 * second argument.
	 */
	private String getPhoneNumberType(int type, String ret){
		String[] phoneNumberName = {"Home", "Mobile", "Work", "Other"};

		switch (type) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			ret = phoneNumberName[0];
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			ret = phoneNumberName[1];
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			ret = phoneNumberName[2];
			break;
		}
		return ret;
	}
}
