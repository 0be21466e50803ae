/*
 * Inserts test contacts into the device contacts provider when the screen's push button is tapped,
 * and logs how long the work took. addContact4Test1 builds the contacts in memory and queues
 * insert operations through ContactDao. It applies them in chunked batches, then reads back each
 * new raw contact's ids and version. Finally it queues and applies update operations built from
 * those values. The Calendar readings taken before and after give the elapsed milliseconds that
 * are logged.
 */
package com.teldemex.isharesync.activity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.ContactDao;
import com.teldemex.mobisynapse.domain.BasePaarung;
import com.teldemex.mobisynapse.domain.Contact;
import com.teldemex.isharesync.domain.ContactAccounts;
import com.teldemex.isharesync.exception.ContactSyncException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Test1Activity extends Activity {
	
	
	
	public static final Uri START_TRANSACTION = Uri.parse("beging transaction");
	public static final Uri END_TRANSACTION = Uri.parse("commit transaction");
	public static final Uri ROLLBACK_TRANSACTION = Uri.parse("rollback transaction");
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test1);
		Button btnPush = (Button) findViewById(R.id.push);
		OnClickListener listenerSave = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the whole insert-and-update pass inside the click handler, passing the
				// application context rather than the activity.
				addContact4Test1(getApplicationContext(),getContentResolver());
			}
		};
		btnPush.setOnClickListener(listenerSave );
	}
	
	
	
	/**
	 * Builds size in-memory contacts with one phone number and one email each, then logs the
	 * elapsed milliseconds.
	 */
	public static boolean addContact4Test(ContentResolver resource){
		boolean result = false;
		Calendar start = Calendar.getInstance();
		int size = 2;
		
		for(int i=0;i<size;i++){
			Contact contact = new Contact();
			contact.setFamilyName("Zhang" + i);
			contact.setGivenName("San" + i);
			// %04d pads the index to four digits, so i = 7 gives 0007 and the phone content
			// 13366760007.
			String id = String.format("%04d", i);
			
			List<BasePaarung> phone = new ArrayList<BasePaarung>();
			BasePaarung bp = new BasePaarung();
			bp.setType(0);
			bp.setContent("1336676" + id);
			phone.add(bp);
			contact.setPhoneNumber(phone);
			
			List<BasePaarung> email = new ArrayList<BasePaarung>();
			bp = new BasePaarung();
			bp.setType(1);
			bp.setContent("test" + String.valueOf(i) + "@testtest.com");
			email.add(bp);
			contact.setEmail(email);
		}
		
		Calendar end = Calendar.getInstance();
		long l = end.getTimeInMillis() - start.getTimeInMillis();
		Log.d("iShareSync","addContact4Test: " + l);
		
		return result;
	}
	public static boolean addContact4Test1(Context context,ContentResolver resource){
		
		
		boolean result = false;
		// Sets the shared static defaults that each contact below copies, so any later code
		// reading ContactAccounts defaults sees these values too.
		ContactAccounts.defaultAccountType = "vnd.sec.contact.phone";
		ContactAccounts.defaultAccountName = "vnd.sec.contact.phone";
		int size = 1;
		
		List<Contact> contacts = new ArrayList<Contact>();
		
		for(int i=0;i<size;i++){
			Contact contact = new Contact();
			contact.setAccountType(ContactAccounts.defaultAccountType);
			contact.setAccountName(ContactAccounts.defaultAccountName);
			contact.setFamilyName("Zhang" + i);
			contact.setGivenName("San" + i);
			String id = String.format("%04d", i);
			
			List<BasePaarung> phone = new ArrayList<BasePaarung>();
			BasePaarung bp = new BasePaarung();
			bp.setType(0);
			bp.setContent("1336676" + id);
			phone.add(bp);
			contact.setPhoneNumber(phone);
			
			List<BasePaarung> email = new ArrayList<BasePaarung>();
			bp = new BasePaarung();
			bp.setType(1);
			bp.setContent("test" + String.valueOf(i) + "@testtest.com");
			email.add(bp);
			contact.setEmail(email);
			contacts.add(contact);
		}
		
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ArrayList<ContentProviderOperation> ops1 = new ArrayList<ContentProviderOperation>();
		
		// Chunk size for inserts: with size 1000 the passes cover 0-400, 400-800 and 800-1000, and
		// with size 1 a single pass covers just index 0.
		int add_size = 400;
		
		
		int totalSize = 0;
		int tmpEnd = 0;
		
		
		Calendar start = Calendar.getInstance();
		
		// As a do-while, one pass always runs, even for size 0, where tmpEnd becomes 0 and the
		// loop stops after it.
		do{
			tmpEnd = totalSize + add_size;
			if(tmpEnd > size){
				tmpEnd = size;
			}
			//Add batch contacts into the contact provider.
			for(int i=totalSize;i<tmpEnd;i++){
				Contact contact = contacts.get(i);
				// ops gathers the operations for the whole chunk, and the chunk is applied in a
				// single applyBatch call below.
				ContactDao.addContact(contact, null, resource, ops);
			}
			
			ContentProviderResult[] d = null;
			try {
				Log.d("iShareSync","0000:" + String.valueOf(ops.size()));
				// d holds one result per applied operation and stays null when applyBatch throws,
				// which skips the read-back loop.
				d = resource.applyBatch("com.android.contacts",ops);  
				ops.clear();
			} catch (Exception e) {
				Log.e("iShareSync", "Exceptoin encoutered while inserting contact: " + e);
			}
			
				
			//Update all these contacts with id and rawContactId, then add sub-models.
			for(int i=0;d != null && i<d.length;i++){
				Contact contact = contacts.get(i);
				// Reads the row behind the result URI, ignoring deleted raw contacts, to learn the
				// raw contact id, aggregate contact id and version.
				Cursor cursor = resource.query(d[i].uri,new String[]{
		    			RawContacts._ID,
		    			RawContacts.CONTACT_ID,
		    			RawContacts.VERSION},RawContacts.DELETED + "=0",null,null);
				
				if(cursor != null && cursor.moveToNext()){
					contact.setRawContactId(cursor.getInt(0));
					contact.setId(cursor.getInt(1));
					contact.setVersion(cursor.getInt(2));
					// The same provider version is recorded in both version fields of the contact.
					contact.setIsharesync_version(cursor.getInt(2));
					Log.d("iShareSync","RawContactId:" + contact.getRawContactId() + ", contact Id:" + contact.getId() + ", version:" + contact.getVersion());
				}
				if(cursor != null){
					cursor.close();
				}
				
				try {
					// Update operations depend on the ids just read back, so they can only be
					// generated after the insert batch has been applied.
					ContactDao.generateUpdateContactOperations(context,contact, ops1);
				} catch (ContactSyncException e) {
					e.printStackTrace();
				}
				// Flushes ops1 once it passes 400 operations, so one update batch doesn't keep
				// growing for the whole chunk.
				if(ops1.size() > 400){
					try{
						Log.d("iShareSync","1111:" + String.valueOf(ops1.size()));
						resource.applyBatch("com.android.contacts", ops1);
						ops1.clear();
					}catch(Exception e){
						Log.e("iShareSync", "Exceptoin encoutered while update contact: " + e);
					}
				}
			}
			// Applies whatever the threshold flush left behind for this chunk.
			if(ops1.size() > 0){
				try{
					Log.d("iShareSync","2222:" + String.valueOf(ops1.size()));
					resource.applyBatch("com.android.contacts", ops1);
					ops1.clear();
				}catch(Exception e){
					Log.e("iShareSync", "Exceptoin encoutered while update contact: " + e);
				}
			}
			// totalSize advances by a full chunk even when the last chunk was shorter; the loop
			// ends once tmpEnd has reached size.
			totalSize = totalSize + add_size;
		}while(tmpEnd<size);
		
		Calendar end = Calendar.getInstance();
		long l = end.getTimeInMillis() - start.getTimeInMillis();
		Log.d("iShareSync", "addContact4Test: " + l);
		
		return result;
	}
}
