/*
 * Mirrors the device's contact accounts into the app's own account table behind
 * ContactAccount.CONTENT_URI, then makes sure exactly one row there is marked as the default.
 * setContactAccount loads the stored accounts twice into maps keyed "accountType_accountName" and
 * scans three contacts-provider sources (Settings, non-deleted Groups, non-deleted RawContacts)
 * through syncContactAccount. All three passes add to one shared batch of inserts, updates and
 * deletes, which is applied at the end. checkDefaultAccount runs last so that it sees the rows
 * that batch wrote.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.teldemex.isharesync.domain.ContactAccount;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

public class ContactAccountDao {

	/**
	 * Reads every stored account in idx order into a map keyed "accountType_accountName", the same
	 * key syncContactAccount builds; if two rows share a key, the later one in idx order wins. A
	 * null cursor yields an empty map, which setContactAccount treats as the first run.
	 */
	private static HashMap<String, ContactAccount> getContactAccountMap(ContentResolver contentResolver) {
		HashMap<String, ContactAccount> mapOfficeAccount = new HashMap<String, ContactAccount>();
		String[] resultColumns = {"account_name",
				"account_type", "default_account",
				"sync", "account_display_type"};
		String sortOrder = "idx";
		Cursor cur = contentResolver.query(ContactAccount.CONTENT_URI, resultColumns, null, null, sortOrder);
		if (cur != null) {
			while (cur.moveToNext()) {
				ContactAccount acc = new ContactAccount();
				acc.setAccountName(cur.getString(0));
				acc.setAccountType(cur.getString(1));
				acc.setDefaultAccount(cur.getInt(2));
				acc.setSync(cur.getInt(3) != 0);
				acc.setAccountDisplayType(cur.getString(4));
				String key = acc.getAccountType() + "_" + acc.getAccountName();
				mapOfficeAccount.put(key, acc);
			}
			cur.close();
		}
		return mapOfficeAccount;
	}

	/**
	 * If no stored row has default_account = 1, promotes one: the first row with default_account =
	 * 0 whose sync flag is set, else the first such row with sync also switched on. With no
	 * default_account = 0 rows, it inserts a blank-account "Phone" row as the default. If the
	 * counting query returns a null cursor, nothing is changed.
	 */
	private static void checkDefaultAccount(ContentResolver contentResolver) {
		String field;
		String where;
		boolean hasDefaultAccount = false;
		String[] resultColumns = {"count(*) as row_count"};
		where = "default_account = 1";
		Cursor cur = contentResolver.query(ContactAccount.CONTENT_URI, resultColumns, where, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {

				// A count query returns one row, so cur.getInt(0) is the number of rows already
				// marked default.
				if (cur.getInt(0) > 0) {
					hasDefaultAccount = true;
				} else {
					hasDefaultAccount = false;
				}
			}
			cur.close();
			if (!hasDefaultAccount) {
				String[] resultColumns2 = {"account_name",
						"account_type", "sync"};
				where = "default_account = 0";
				Cursor cursor2 = contentResolver.query(ContactAccount.CONTENT_URI, resultColumns2, where, null, null);
				if (cursor2 != null) {
					if (cursor2.getCount() == 0) {
						ContentValues values = new ContentValues();
						values.put("account_name", "");
						values.put("account_type", "");
						values.put("account_display_type", "Phone");
						values.put("default_account", 1);
						values.put("sync", 1);
						values.put("idx", 1);
						contentResolver.insert(ContactAccount.CONTENT_URI, values);
					} else {
						boolean setted = false;
						ContactAccount firstAcc = null;
						// Rows come back in the provider's default order, so "first" means first
						// in that order, not lowest idx.
						while (cursor2.moveToNext()) {

							ContactAccount acc = new ContactAccount();
							acc.setAccountName(cursor2.getString(0));
							acc.setAccountType(cursor2.getString(1));
							acc.setSync(cursor2.getInt(2) != 0);

							if (firstAcc == null) {
								firstAcc = acc;
							}
							if (acc.isSync()) {
								ContentValues values = new ContentValues();
								values.put("default_account", 1);
								field = "account_name = ? and account_type = ? ";
								String[] selectionArgs = {acc.getAccountName(), acc.getAccountType()};
								contentResolver.update(ContactAccount.CONTENT_URI, values, field, selectionArgs);
								setted = true;
								// Only one row may become default, so the scan stops at the first
								// synced account.
								break;
							}
						}
						if (!setted) {
							if (firstAcc != null) {
								ContentValues values = new ContentValues();
								values.put("default_account", 1);
								values.put("sync", 1);
								field = "account_name = ? and account_type = ? ";
								String[] selectionArgs = {firstAcc.getAccountName(), firstAcc.getAccountType()};
								contentResolver.update(ContactAccount.CONTENT_URI, values, field, selectionArgs);
							} else {
								String tempmsg = "Set Default Contact Account failed.";
								LogUtil.log("iShareSync", Log.DEBUG, tempmsg);
								FileUtil.writeLogFile(true, tempmsg, false);
							}
						}

					}
					cursor2.close();
				}
			}
		}
	}

	/**
	 * The two maps start as equal copies but play different roles. Original loses each stored
	 * account once a source reports it, so whatever is left at the end is deleted. New gains each
	 * account queued for insert, so a key reported again later is not inserted twice.
	 */
	public static void setContactAccount(Context context) {

		final boolean IS_FIRST;
		HashMap<String, ContactAccount> mOfficeContactAccountMapOriginal = getContactAccountMap(context.getContentResolver());
		HashMap<String, ContactAccount> mOfficeContactAccountMapNew = getContactAccountMap(context.getContentResolver());
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// An empty stored table marks the first run, which is the only time syncContactAccount
		// pre-enables sync for types in oldDefaultAccountType.
		if (mOfficeContactAccountMapOriginal.size() == 0) {
			IS_FIRST = true;
		} else {
			IS_FIRST = false;
		}

		Cursor cur = null;
		cur = getContactAccountsFromSettings(context.getContentResolver());
		syncContactAccount(context, cur, IS_FIRST, mOfficeContactAccountMapOriginal, mOfficeContactAccountMapNew, ops);
		cur = getContactAccountsFromGroups(context.getContentResolver());
		syncContactAccount(context, cur, IS_FIRST, mOfficeContactAccountMapOriginal, mOfficeContactAccountMapNew, ops);
		// Only the RawContacts pass is timed, and the elapsed milliseconds are logged.
		Calendar begin = Calendar.getInstance();
		cur = getContactAccountsFromRawContacts(context.getContentResolver());
		syncContactAccount(context, cur, IS_FIRST, mOfficeContactAccountMapOriginal, mOfficeContactAccountMapNew, ops);
		Calendar end = Calendar.getInstance();
		long used = end.getTimeInMillis() - begin.getTimeInMillis();
		LogUtil.log("iShareSync", Log.DEBUG, "sync contact account from raw contacts: " + used);
		FileUtil.writeLogFile(true, "sync contact account from raw contacts: " + used, false);

		// Every account left here was stored before this run but reported by none of the three
		// sources, so its row is deleted in the same batch.
		if (mOfficeContactAccountMapOriginal.size() > 0) {
			Collection<String> keys = mOfficeContactAccountMapOriginal.keySet();
			for (String key : keys) {
				ContactAccount acc = mOfficeContactAccountMapOriginal.get(key);
				ops.add(ContentProviderOperation.newDelete(ContactAccount.CONTENT_URI)
						.withSelection("account_name = ? and account_type = ? ", new String[]{acc.getAccountName(), acc.getAccountType()})
						.build());
			}
		}

		if (ops.size() > 0) {
			try {
				// If the batch fails, the exception is only printed. checkDefaultAccount still
				// runs on whatever the table holds.
				context.getContentResolver().applyBatch("com.teldemex.isharesync.dao.DBProvider", ops);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		 catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		}
		checkDefaultAccount(context.getContentResolver());
	}

	/**
	 * Turns each (account_name, account_type) row of cur into queued operations: nulls become "",
	 * filtered types are skipped, and a display type, idx and default flag are derived. A stored
	 * account that differs gets an update, and an unknown account gets an insert. The maps are
	 * mutated as described in setContactAccount. cur is closed here, so callers must not reuse it.
	 */
	public static void syncContactAccount(Context context, Cursor cur, final boolean IS_FIRST, HashMap<String, ContactAccount> mOfficeContactAccountMapOriginal,
			HashMap<String, ContactAccount> mOfficeContactAccountMapNew, ArrayList<ContentProviderOperation> ops) {
		if (cur == null) {
			return;
		} else {
			while (cur.moveToNext()) {
				ContactAccount accNative = new ContactAccount();
				String accountName = cur.getString(0);
				String accountType = cur.getString(1);
				if (accountType == null) {
					accountType = "";
				}
				if (accountName == null) {
					accountName = "";
				}

				accNative.setAccountType(accountType);
				if (ContactAccount.accountFilterDic.containsKey(accNative.getAccountType())) {
					continue;
				} else {
					accNative.setAccountName(accountName);
					accNative.setDefaultAccount(-1);
					String accountDisplayType = ContactAccount.accountDisplayTypeDic.get(accNative.getAccountType());
					if (accountDisplayType == null && accNative.getAccountType() != null) {
						// This is a case-sensitive substring test. A type containing "phone" maps
						// to "Phone", and otherwise one containing "sim" maps to "SIM". An
						// unmatched type ends with display type "".
						if (accNative.getAccountType().indexOf("phone") >= 0) {
							accountDisplayType = "Phone";
						} else if (accNative.getAccountType().indexOf("sim") >= 0) {
							accountDisplayType = "SIM";
						}
					}
					if (accountDisplayType == null) {
						accountDisplayType = "";
					}
					accNative.setAccountDisplayType(accountDisplayType);
					accNative.setSync(false);
					// TODO add know account type to here
					if (accNative.getAccountDisplayType().equals("Phone")) {
						// idx orders the stored table (getContactAccountMap sorts by it). For
						// example, "SIM" gets 2 and any display type not listed here gets 20.
						accNative.setIdx(1);
					} else if (accNative.getAccountDisplayType().equals("SIM")) {
						accNative.setIdx(2);
					} else if (accNative.getAccountDisplayType().equals("Google")) {
						accNative.setIdx(3);
					} else if (accNative.getAccountDisplayType().equals("mOffice")) {
						accNative.setIdx(4);
					} else {
						accNative.setIdx(20);
					}

					// default_account starts at -1, meaning never eligible as default. Types in
					// supportModifyAccountType get 0, which lets checkDefaultAccount choose them.
					if (ContactAccount.supportModifyAccountType.containsKey(accNative.getAccountType())) {
						accNative.setDefaultAccount(0);
					}

					String key = accNative.getAccountType() + "_" + accNative.getAccountName();
					ContactAccount accmOffice = mOfficeContactAccountMapNew.get(key);
					// TODO 当前联系人账户已存在
					if (accmOffice != null) {
						// only accounts stored before this sync are updated, and only once
						if (mOfficeContactAccountMapOriginal.containsKey(key)) {
							mOfficeContactAccountMapOriginal.remove(key);
						} else {
							// The key is in New but no longer in Original, so it was either
							// matched earlier in this run or queued for insert by an earlier row
							// or source. Skipping keeps it to one operation per account per run.
							continue;
						}

						if (accNative.getAccountDisplayType().trim().equals(accmOffice.getAccountDisplayType().trim())) {
							// A stored default (1) is left alone as long as the display type still
							// matches. If the display type changed, the update below writes 0 or
							// -1 over the 1, and checkDefaultAccount then picks a new default.
							if (accmOffice.getDefaultAccount() == 1 || accNative.getDefaultAccount() == accmOffice.getDefaultAccount()) {
								continue;
							}
						}
						ops.add(ContentProviderOperation.newUpdate(ContactAccount.CONTENT_URI)
								.withSelection("account_name = ? and account_type = ? ",
										new String[]{accNative.getAccountName(), accNative.getAccountType()})
								.withValue("account_display_type", accNative.getAccountDisplayType())
								.withValue("default_account", accNative.getDefaultAccount()).build());
					} else {
						// Types in oldDefaultAccountType start with sync enabled, but only on a
						// first run. Later runs insert every new account with sync off.
						if (IS_FIRST) {
							if (ContactAccount.oldDefaultAccountType.containsKey(accNative.getAccountType())) {
								accNative.setSync(true);
							}
						}

						ops.add(ContentProviderOperation.newInsert(ContactAccount.CONTENT_URI).withValue("account_name", accNative.getAccountName())
								.withValue("account_type", accNative.getAccountType())
								.withValue("default_account", accNative.getDefaultAccount())
								.withValue("sync", accNative.isSync())
								.withValue("account_display_type", accNative.getAccountDisplayType())
								.withValue("idx", accNative.getIdx()).build());

						// to prevent conflict , put it to new map
						mOfficeContactAccountMapNew.put(key, accNative);
					}
				}
			}
			// The cursor is closed only after the full scan. A null cursor returns early, leaving
			// the maps and ops untouched.
			cur.close();
		}
	}

	/**
	 * Reads the account columns of every Settings row, without filtering.
	 */
	private static Cursor getContactAccountsFromSettings(ContentResolver contentResolver) {
		Uri uri = ContactsContract.Settings.CONTENT_URI;
		String[] projection = null;
		String where = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		projection = new String[] {ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE};
		Cursor cur = contentResolver.query(uri, projection, where, selectionArgs, sortOrder);

		return cur;
	}

	/**
	 * Reads the account of each group not flagged deleted. An account with several groups repeats,
	 * and the New map in syncContactAccount absorbs the repeats.
	 */
	private static Cursor getContactAccountsFromGroups(ContentResolver contentResolver) {
		Uri uri = ContactsContract.Groups.CONTENT_URI;
		String[] projection = null;
		String where = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		projection = new String[] {ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE};
		where = ContactsContract.Groups.DELETED + " = ?";
		selectionArgs = new String[] {"0"};
		Cursor cur = contentResolver.query(uri, projection, where, selectionArgs, sortOrder);

		return cur;
	}

	/**
	 * Reads the account of each raw contact not flagged deleted, with one row per raw contact, so
	 * large address books give many repeats of the same key.
	 */
	private static Cursor getContactAccountsFromRawContacts(ContentResolver contentResolver) {
		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String[] projection = null;
		String where = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		projection = new String[] {ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE};
		where = ContactsContract.RawContacts.DELETED + " = ?";
		selectionArgs = new String[] {"0"};
		Cursor cur = contentResolver.query(uri, projection, where, selectionArgs, sortOrder);

		return cur;
	}
}
