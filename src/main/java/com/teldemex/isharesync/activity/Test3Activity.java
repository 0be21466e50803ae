/*
 * Shows, in a text view, the account name and type of every row in the contacts provider's
 * settings table, one "name == type" line per row.
 */
package com.teldemex.isharesync.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.TextView;

import com.teldemex.isharesync.R;

public class Test3Activity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test3);
		
		TextView txtTest = (TextView) findViewById(R.id.txtTest);
		
		txtTest.setText(getSetting(getContentResolver()));

	}
	
	
	
	public static String getSetting(ContentResolver resource){
		StringBuilder sb = new StringBuilder();
		Uri uri = ContactsContract.Settings.CONTENT_URI;
		
		// Any exception from the query or the reads is logged under the Setting tag, and whatever
		// text was built up to that point is still returned.
		try {
			Cursor cursor = resource.query(
					uri, 
					new String[] {
						ContactsContract.Groups.ACCOUNT_NAME,
						ContactsContract.Groups.ACCOUNT_TYPE},
					null,
					null,
					null);
			
			if(cursor != null){
				while (cursor.moveToNext()) {
					
					sb.append(cursor.getString(0) + " == " + cursor.getString(1) + "" + "\n");
				}
				
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("Setting", e.getMessage());
		}
		
		Log.d("iShareSync",sb.toString());
		return sb.toString();
	}
	
	
	
}
