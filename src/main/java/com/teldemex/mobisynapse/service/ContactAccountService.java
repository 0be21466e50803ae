/*
 * Keeps a local table of contact accounts at ContactAccount.CONTENT_URI in step with the accounts
 * the Android contacts provider reports, and lets callers read them and change their sync and
 * default flags. A read first runs setContactAccount, which loads the local rows into two maps
 * keyed by type and name and scans the Settings, Groups and RawContacts cursors through
 * syncContactAccount. That scan queues inserts and updates, and then deletes for local rows that
 * no source reported. Each change set is applied as one batch, and checkDefaultAccount runs after
 * every batch to restore a default row when none is marked.
 */
package com.teldemex.mobisynapse.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.mobisynapse.domain.ContactAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactAccountService {
	
	/**
	 * Every call resyncs the whole table against the system provider before reading, so the result
	 * is ordered by idx and reflects current system accounts.
	 */
	public static List<ContactAccount> getContactAccounts(Context context) {
		//sync contact account from source to local database
		setContactAccount(context);
		List<ContactAccount> contactAccountList = new ArrayList<ContactAccount>();
		String[] projection = {"account_name", "account_type", "default_account", "sync", "account_display_type", "idx"}; 
		Cursor cur = context.getContentResolver().query(ContactAccount.CONTENT_URI, projection, null, null, "idx");
		if(cur != null) {
			while(cur.moveToNext()) {
				ContactAccount acc = new ContactAccount();
				acc.setAccountName(cur.getString(0));
				acc.setAccountType(cur.getString(1));
				acc.setDefaultAccount(cur.getInt(2));
				// sync is stored as an integer, and any nonzero value counts as enabled.
				acc.setSync((cur.getInt(3) != 0));
				acc.setAccountDisplayType(cur.getString(4));
				acc.setIdx(cur.getInt(5));
				// Rows whose type equals the app's own ACCOUNT_TYPE string are hidden on SDK
				// levels below 15, but they stay in the table.
				if(acc.getAccountType().equalsIgnoreCase(context.getString(R.string.ACCOUNT_TYPE)) && Build.VERSION.SDK_INT < 15) {
					continue;
				}
				contactAccountList.add(acc);
			}
			cur.close();
		}
				
		return contactAccountList;
		
	}
	
	/**
	 * Updates only default_account and sync, matching each account by name and type, so an account
	 * with no matching row changes nothing. Returns false only when the batch throws. An empty
	 * list skips the batch but still runs the default check and returns true.
	 */
	public static boolean saveContactAccounts(List<ContactAccount> accounts, Context context) {
		boolean result = false;
		String where;
		String[] selectionArgs;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(); 
			
		for(ContactAccount acc : accounts) {

			where = "account_name = ? and account_type = ? ";
			selectionArgs = new String[] { acc.getAccountName(), acc.getAccountType() };
			ops.add(ContentProviderOperation.newUpdate(ContactAccount.CONTENT_URI)
					.withSelection(where, selectionArgs)
					.withValue("default_account", acc.getDefaultAccount())
					.withValue("sync", (acc.isSync() ? 1 : 0))
					.build());
			
		}
		
		if(ops.size() > 0) {
			try {
				context.getContentResolver().applyBatch("com.teldemex.isharesync.dao.DBProvider", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
				return result;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return result;
			}
		}
		// The caller may have cleared every default flag, so a default is reassigned here when
		// none is left.
		checkDefaultAccount(context.getContentResolver());
		return true;
	}
	
	/**
	 * Keys are type + "_" + name, e.g. type "com.x" and name "a" give "com.x_a". A later row with
	 * the same key replaces an earlier one, and a null cursor yields an empty map.
	 */
	private static HashMap<String, ContactAccount> getContactAccountMap(ContentResolver resolver) {
		HashMap<String, ContactAccount> contactAccountMap = new HashMap<String, ContactAccount>();
		
		String[] projection = {"account_name", "account_type", "default_account", "sync", "account_display_type"}; 
		Cursor cur = resolver.query(ContactAccount.CONTENT_URI, projection, null, null, null);
		String key;
		if(cur != null) {
			while(cur.moveToNext()) {
				ContactAccount acc = new ContactAccount();
				acc.setAccountName(cur.getString(0));
				acc.setAccountType(cur.getString(1));
				acc.setDefaultAccount(cur.getInt(2));
				acc.setSync((cur.getInt(3) != 0));
				acc.setAccountDisplayType(cur.getString(4));
				
				key = acc.getAccountType() + "_" + acc.getAccountName();
				contactAccountMap.put(key, acc);
			}
			cur.close();
		}	
		return contactAccountMap;
	}
	
	/**
	 * Makes sure one contact account is marked as default: the first sync account,
	 * otherwise the first account, otherwise a new phone account.
	 * @param resolver
	 */
	private static void checkDefaultAccount(ContentResolver resolver) {
		//check default contact account exists
		boolean hasDefaultAccount = false;
		// Counts default rows in SQL instead of reading them, because only existence matters.
		String[] projection = new String[] {"count(*) as row_count"};
		String where = "default_account = 1";
		Cursor cur = resolver.query(ContactAccount.CONTENT_URI, projection, where, null, null);
		if(cur != null) {
			// moveToFirst guards against an empty cursor before reading the count.
			if(cur.moveToFirst() && cur.getInt(0) > 0) {
				hasDefaultAccount = true;
			}
			cur.close();
			if(!hasDefaultAccount) {
				//if no default contact account, take the first sync account, otherwise the first account
				String[] selectionArgs;
				projection = new String[] {"account_name", "account_type", "sync"};
				where = "default_account = 0";
				// Only rows with default_account 0 are candidates. Rows stored with -1, the types
				// that syncContactAccount marks as not modifiable, are never made default here.
				cur = resolver.query(ContactAccount.CONTENT_URI, projection, where, null, null);
				if(cur != null) {
					// A zero count means there is no candidate row, so the else branch inserts a
					// placeholder row instead.
					if(cur.getCount() != 0) {
						boolean setted = false;
						ContactAccount acc = null;
						ContactAccount tmpAcc = null;
						while(cur.moveToNext()) {
							tmpAcc = new ContactAccount();
							tmpAcc.setAccountName(cur.getString(0));
							tmpAcc.setAccountType(cur.getString(1));
							tmpAcc.setSync((cur.getInt(2) != 0));

							// Keeps the first candidate as the fallback in case no candidate has
							// sync enabled.
							if(acc == null) {
								acc = tmpAcc;
							}						
							
							// The first candidate with sync on becomes the default and the loop
							// stops, so at most one row is updated.
							if(!tmpAcc.isSync()) continue;
							
							ContentValues values = new ContentValues();
							values.put("default_account", 1);
							where = "account_name = ? and account_type = ? ";
							selectionArgs = new String[] { tmpAcc.getAccountName(), tmpAcc.getAccountType() };
							resolver.update(ContactAccount.CONTENT_URI, values, where, selectionArgs);
							setted = true;
							break;
						}

						// With no sync candidate, the first candidate becomes default and also has
						// sync switched on.
						if(!setted) {
							if(acc != null) {
								ContentValues values = new ContentValues();
								values.put("default_account", 1);
								values.put("sync", 1);
								
								where = "account_name = ? and account_type = ? ";
								selectionArgs = new String[] { acc.getAccountName(), acc.getAccountType() };
								resolver.update(ContactAccount.CONTENT_URI, values, where, selectionArgs);
								
							} else {
								//print to log file
								
								String s = "mOffice: Set Default Contact Account failed.";
								
								FileUtil.writeLogFile(true, s, false);
							}
							
						}
					} else {
						//no account
						ContentValues values = new ContentValues();
						// The placeholder has an empty name and type, is shown as "Phone", is
						// default, and sorts first with idx 1.
						values.put("account_name", "");
						values.put("account_type", "");
						values.put("account_display_type", "Phone");
						values.put("default_account", 1);
						values.put("sync", 1);
						values.put("idx", 1);
						resolver.insert(ContactAccount.CONTENT_URI, values);
					}
					
					cur.close();
				}

			}
		}
	}
	
	/**
	 * sync contact account from source to local database
	 * @param context
	 */
	private static void setContactAccount(Context context){
		// Both maps come from the same query but play different roles. Original loses each key
		// once a source reports it, and its leftovers are deleted below. New is the lookup of
		// known keys and grows with each queued insert, so an account reported by several sources
		// is inserted only once.
		HashMap<String, ContactAccount> mOfficeContactAccountMapOriginal = getContactAccountMap(context.getContentResolver());
		HashMap<String, ContactAccount> mOfficeContactAccountMapNew = getContactAccountMap(context.getContentResolver());
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(); 

		boolean isFirst = false;
		
		// An empty local table marks the first run, which lets syncContactAccount turn sync on for
		// certain account types.
		if(mOfficeContactAccountMapOriginal.size() == 0) {
			isFirst = true;
		}
		// The three sources are scanned in this order into the same ops list. An account that
		// already exists is matched and updated by the first source that reports it, and any later
		// source reporting it again adds nothing.
		Cursor cur = getContactAccountsFromSettings(context.getContentResolver());
		syncContactAccount(context.getContentResolver(), cur, isFirst, mOfficeContactAccountMapOriginal, mOfficeContactAccountMapNew, ops);
		cur = getContactAccountsFromGroups(context.getContentResolver());
		syncContactAccount(context.getContentResolver(), cur, isFirst, mOfficeContactAccountMapOriginal, mOfficeContactAccountMapNew, ops);
		cur = getContactAccountsFromRawContacts(context.getContentResolver());
		syncContactAccount(context.getContentResolver(), cur, isFirst, mOfficeContactAccountMapOriginal, mOfficeContactAccountMapNew, ops);
		//delete account not exist in android system
		if(mOfficeContactAccountMapOriginal.size() > 0) {
			String where;
			String[] selectionArgs;
			ContactAccount acc;
			// Every key still in Original was reported by none of the three sources, so its row is
			// queued for deletion.
			for(String key : mOfficeContactAccountMapOriginal.keySet()) {
				acc = mOfficeContactAccountMapOriginal.get(key);
				where = "account_name = ? and account_type = ? ";
				selectionArgs = new String[] { acc.getAccountName(), acc.getAccountType() };
				
				ops.add(ContentProviderOperation.newDelete(ContactAccount.CONTENT_URI)
						.withSelection(where, selectionArgs)
						.build());
			}
			
		}
		// A batch failure is only printed, and the default check still runs on whatever the table
		// holds.
		if(ops.size() > 0) {
			try {
				context.getContentResolver().applyBatch("com.teldemex.isharesync.dao.DBProvider", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		checkDefaultAccount(context.getContentResolver());

	}
	
	/**
	 * Column 0 is the account name and column 1 the type, with null turned into "". Types in
	 * accountFilterDic are skipped. default_account starts at -1 and becomes 0 only for types in
	 * supportModifyAccountType.
	 */
	private static void syncContactAccount(ContentResolver resolver, Cursor cur, boolean isFirst, HashMap<String, ContactAccount> mOfficeContactAccountMapOriginal, HashMap<String, ContactAccount> mOfficeContactAccountMapNew, ArrayList<ContentProviderOperation> ops) {
		if(cur == null) return ;
		String key;
		String accountDisplayType;
		ContactAccount accNative;
		ContactAccount accmOffice;
		String accountName;
		String accountType;
		
		while(cur.moveToNext()) {
			accNative = new ContactAccount();
			accountName = cur.getString(0);
			accountType = cur.getString(1);
			if(accountType == null) accountType = "";
			if(accountName == null) accountName = "";
			accNative.setAccountType(accountType);
			//filter some account
			if(ContactAccount.accountFilterDic.containsKey(accNative.getAccountType())) {
				continue;
			}
			accNative.setAccountName(accountName);
			accNative.setDefaultAccount(-1);
			
			//get display account type
			accountDisplayType = ContactAccount.accountDisplayTypeDic.get(accNative.getAccountType());
			// With no dictionary entry, a substring of the type decides, e.g. "com.vendor.sim"
			// becomes "SIM". "phone" is checked first, so a type holding both words gets "Phone".
			if(accountDisplayType == null && accNative.getAccountType() != null) {
				if(accNative.getAccountType().indexOf("phone") >= 0) {
					accountDisplayType = "Phone";
				} else if (accNative.getAccountType().indexOf("sim") >= 0) {
					accountDisplayType = "SIM";
				}
			}
			if(accountDisplayType == null) accountDisplayType = "";
			accNative.setAccountDisplayType(accountDisplayType);
			accNative.setSync(false);
			
			//set display order by
			if(accNative.getAccountDisplayType().equals("Phone")) accNative.setIdx(1);
			else if (accNative.getAccountDisplayType().equals("SIM")) accNative.setIdx(2);
			else if (accNative.getAccountDisplayType().equals("Google")) accNative.setIdx(3);
			else if (accNative.getAccountDisplayType().equals("mOffice")) accNative.setIdx(4);
			else accNative.setIdx(20);

			//account types that may be chosen as default
			if(ContactAccount.supportModifyAccountType.containsKey(accNative.getAccountType())) {
				accNative.setDefaultAccount(0);
			}

			key = accNative.getAccountType() + "_" + accNative.getAccountName();
			accmOffice = mOfficeContactAccountMapNew.get(key);
			
			if(accmOffice != null) {
				if(mOfficeContactAccountMapOriginal.containsKey(key)) {
					mOfficeContactAccountMapOriginal.remove(key);
					// The update is skipped when the trimmed display types match and either the
					// stored row is default or the flag is unchanged, so a stored default is never
					// demoted here. The update never touches sync or idx.
					if(accNative.getAccountDisplayType().trim().equals(accmOffice.getAccountDisplayType().trim()) &&
							(accmOffice.getDefaultAccount() == 1 || accNative.getDefaultAccount() == accmOffice.getDefaultAccount())) continue;
					ops.add(ContentProviderOperation.newUpdate(ContactAccount.CONTENT_URI)
							.withSelection("account_name = ? and account_type = ? ", new String[] { accNative.getAccountName(), accNative.getAccountType() })
							.withValue("account_display_type", accNative.getAccountDisplayType())
							.withValue("default_account", accNative.getDefaultAccount())
							.build());
				}
			} else {
				//for first time to run mobisynapse
				if(isFirst) {
					// Only on the first run do types listed in oldDefaultAccountType start with
					// sync enabled. All other new rows start with sync off.
					if(ContactAccount.oldDefaultAccountType.containsKey(accNative.getAccountType())) accNative.setSync(true);
				}
				ops.add(ContentProviderOperation.newInsert(ContactAccount.CONTENT_URI)
					.withValue("account_name", accNative.getAccountName())
					.withValue("account_type", accNative.getAccountType())
					.withValue("default_account", accNative.getDefaultAccount())
					.withValue("sync", accNative.isSync())
					.withValue("account_display_type", accNative.getAccountDisplayType())
					.withValue("idx", accNative.getIdx())
					.build());
				// Recording the key stops later cursors from queuing a second insert for the same
				// account.
				mOfficeContactAccountMapNew.put(key, accNative);
			}
			
		}
		cur.close();
	}
	
	private static Cursor getContactAccountsFromSettings(ContentResolver resolver) {
		Uri uri = ContactsContract.Settings.CONTENT_URI;
		String[] projection = { ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE };
		return resolver.query(uri, projection, null, null, null);
	}
	
	private static Cursor getContactAccountsFromGroups(ContentResolver resolver) {
		Uri uri = ContactsContract.Groups.CONTENT_URI;
		String[] projection = { ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE };
		// Only groups whose DELETED flag is 0 count as sources. RawContacts below uses the same
		// filter.
		return resolver.query(uri, projection, ContactsContract.Groups.DELETED + " = ?" , new String[] { "0" }, null);
	}
	
	private static Cursor getContactAccountsFromRawContacts(ContentResolver resolver) {
		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String[] projection = { ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE };
		return resolver.query(uri, projection, ContactsContract.RawContacts.DELETED + " = ?" , new String[] { "0" }, null);
	}
}
