/*
 * Builds contacts-provider operations for adding, rewriting and removing raw contacts and their
 * data rows, and runs direct queries that count contacts, read raw-contact versions and fix
 * visibility. Most write helpers only append ContentProviderOperations to a caller-owned list, so
 * order within that list matters, for example for back-references and for delete-before-insert.
 * The caller applies the list as a batch. The count, version, cleanup and visibility methods query
 * or write through the ContentResolver immediately.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;
import android.util.Log;

import com.teldemex.isharesync.domain.Contact;
import com.teldemex.isharesync.exception.ContactSyncException;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.mobisynapse.domain.BasePaarung;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactDao {
    /**
     * Appends one raw-contact insert. With a non-empty account type, the insert carries the
     * account type, the account name and the display name. Otherwise it sets only an empty
     * display_name and leaves the account columns unset.
     */
    public static void generateAddRawContactOps(ArrayList<ContentProviderOperation> ops, Contact contact) {

        ContentProviderOperation.Builder builder;
        if (contact.getAccountType() != null && !contact.getAccountType().equals("")) {
            builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, contact.getAccountType())
                    .withValue(RawContacts.ACCOUNT_NAME, contact.getAccountName())
                    .withValue("display_name", contact.getDisplayName());
        } else {
            builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue("display_name", "");
        }

        ops.add(builder.build());
    }

    /**
     * Queues the raw contact's insert in the contact's account (and, given a photo, its photo row,
     * back-referencing that insert). The name, phone and e-mail rows follow through
     * generateUpdateContactOperations once the raw contact id is known.
     */
    public static void addContact(com.teldemex.mobisynapse.domain.Contact contact, byte[] photo,
            ContentResolver resolver, ArrayList<ContentProviderOperation> ops) {
        // This is the position the raw-contact insert is about to take in the batch, which the
        // photo row's back-reference resolves to the new raw contact id. For example, with three
        // ops already queued, the index is 3.
        int rawContactIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, contact.getAccountType())
                .withValue(RawContacts.ACCOUNT_NAME, contact.getAccountName())
                .build());
        if (photo != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
                    .build());
        }
    }

    /**
     * Queues what makes the raw contact's name, phone and e-mail rows equal the contact's: the old
     * rows of those kinds are deleted and the contact's are inserted (a BasePaarung's type is the
     * row's TYPE).
     */
    public static void generateUpdateContactOperations(Context context,
            com.teldemex.mobisynapse.domain.Contact contact, ArrayList<ContentProviderOperation> ops)
            throws ContactSyncException {
        // A raw contact id of 0 or less cannot be targeted, so the method throws before anything
        // is queued.
        if (contact.getRawContactId() <= 0) {
            throw new ContactSyncException("generateUpdateContactOperations: no raw contact id");
        }
        String name = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        String email = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        // A single delete removes the old rows of all three kinds and is queued before the
        // inserts. When the batch runs in order, only the new rows remain.
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " IN (?, ?, ?)",
                        new String[]{String.valueOf(contact.getRawContactId()), name, phone, email})
                .build());
        // A name row is always inserted, even when both name parts are null.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.RAW_CONTACT_ID, contact.getRawContactId())
                .withValue(Data.MIMETYPE, name)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getGivenName())
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName())
                .build());
        addDataRows(ops, contact.getRawContactId(), phone, contact.getPhoneNumber());
        addDataRows(ops, contact.getRawContactId(), email, contact.getEmail());
    }

    // DATA1 and DATA2 are NUMBER/TYPE for phones and ADDRESS/TYPE for e-mails.
    private static void addDataRows(ArrayList<ContentProviderOperation> ops, int rawContactId, String mimetype,
            List<BasePaarung> items) {
        // A null or empty list adds nothing, so that kind simply ends up with no rows after the
        // delete above.
        for (int i = 0; items != null && i < items.size(); i++) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, mimetype)
                    .withValue(Data.DATA1, items.get(i).getContent())
                    .withValue(Data.DATA2, items.get(i).getType())
                    .build());
        }
    }

    /**
     * Queues the raw-contact delete by _ID, followed by a delete of every data row that points at
     * the same raw contact id.
     */
    public static void deleteRawContact(ContentResolver contentResolver, int rawContactId, ArrayList<ContentProviderOperation> ops){
        ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                .withSelection(RawContacts._ID + " = ?", new String[]{String.valueOf(rawContactId)})
                .build());
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{String.valueOf(rawContactId)})
                .build());
    }

    /**
     * Returns the number of rows the Contacts URI reports, or 0 when the query returns no cursor.
     */
    public static int countContacts(ContentResolver resolver) {
        int result = 0;
        Uri uri = Contacts.CONTENT_URI;
        String[] resultColumns = {Contacts._ID};
        Cursor cur = resolver.query(uri, resultColumns, null, null, null);
        if (cur == null) {
            result = 0;
        } else {
            result = cur.getCount();
            cur.close();
        }

        return result;
    }

    /**
     * Counts only raw contacts not flagged deleted, with 0 for a null cursor.
     */
    public static int countRawContacts(ContentResolver resolver) {
        int result = 0;
        Uri uri = RawContacts.CONTENT_URI;
        String where = RawContacts.DELETED + " = 0 ";
        String[] resultColumns = {RawContacts._ID};
        Cursor cur = resolver.query(uri, resultColumns, where, null, null);
        if (cur == null) {
            result = 0;
        } else {
            result = cur.getCount();
            cur.close();
        }

        return result;
    }


    /**
     * Always returns a Contact. The version, display name and raw contact id are filled only when
     * the id matches a row, so an unknown id leaves them at their defaults.
     */
    public static Contact getContactVersion(ContentResolver resolver, int rawContactId) {
        Uri uri = RawContacts.CONTENT_URI;
        String[] resultColumns;

        // The display name is queried and read only when SDK_INT is above 7. Otherwise the display
        // name is set to "".
        if (Build.VERSION.SDK_INT <= 7) {
            resultColumns = new String[] {RawContacts.VERSION};
        } else {
            resultColumns = new String[] {RawContacts.VERSION, "display_name"};
        }
        String whereClause = RawContacts._ID+"=?";
        String[] selectionArgs = {String.valueOf(rawContactId)};
        Cursor cursor = resolver.query(uri, resultColumns, whereClause, selectionArgs, null);
        Contact c = new Contact();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                c.setVersion(cursor.getInt(0));
                if (Build.VERSION.SDK_INT > 7) {
                    c.setDisplayName(cursor.getString(1));
                } else {
                    c.setDisplayName("");
                }
                c.setRawContactId(rawContactId);
            }
            cursor.close();
        }

        return c;
    }


    /**
     * Maps each non-deleted raw contact id to a Contact built from its id, contact id and version.
     * The map is null, not empty, when the query returns no cursor, so callers must check for
     * null.
     */
    public static HashMap<Integer, Contact> getRawContactsVersion(ContentResolver resolver) {
        HashMap<Integer, Contact> versionMap = null;
        Uri uri = RawContacts.CONTENT_URI;
        String[] resultColumns = {RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.VERSION};
        String whereClause = RawContacts.DELETED + " = 0 ";
        Cursor cursor = resolver.query(uri, resultColumns, whereClause, null, null);
        if (cursor != null) {
            versionMap = new HashMap<Integer, Contact>(cursor.getCount());
            int rawContactId;
            while (cursor.moveToNext()) {
                rawContactId = cursor.getInt(0);
                Contact c = new Contact(rawContactId, cursor.getInt(1), cursor.getInt(2));
                versionMap.put(rawContactId, c);
            }
            cursor.close();
        }

        return versionMap;
    }



    /**
     * Returns how many contacts are in a visible group, not a yes/no flag. The result is 0 when
     * there are none or the cursor is null.
     */
    public static int isExistedVisiableContact(Context context){
        int result =0;
        String where = Contacts.IN_VISIBLE_GROUP+" = 1";
        String[] projects = {Contacts._ID};
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projects, where, null, null);
        if(cursor != null){
            result = cursor.getCount();
            cursor.close();
        }

        return result;
    }


    public static void deleteDirtyData(Context context){
        Uri uri = Data.CONTENT_URI;
        // The selection embeds a subquery, so data rows whose raw contact no longer exists in
        // raw_contacts are deleted in one call. The count is logged only when something was
        // removed.
        String where = ContactsContract.Data.RAW_CONTACT_ID+" not in (select _id from raw_contacts)";
        int i = context.getContentResolver().delete(uri, where, null);
        if(i > 0){
            String tempmsg = "delete dirty data:"+ i;
            LogUtil.log("iShareSync", Log.DEBUG,tempmsg);
            FileUtil.writeLogFile(true, tempmsg, false);
        }

    }

    public static boolean setGroupAndUngroupVisiable(Context context) {
        // The non-short-circuit & makes both updates run every time. The result is true only if
        // each touched at least one row. For example, with no groups, Settings is still updated
        // but the result is false.
        return setUnGroupVisiable(context) & setGroupVisiable(context);
    }

    private static boolean setUnGroupVisiable(Context context) {
        boolean result = false;
        Uri url = Settings.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(Settings.UNGROUPED_VISIBLE, 1);
        // With no selection, every Settings row gets UNGROUPED_VISIBLE = 1.
        int i = context.getContentResolver().update(url, values, null, null);
        if (i > 0) {
            result = true;
        }
        return result;
    }

    private static boolean setGroupVisiable(Context context) {
        boolean result = false;
        Uri url = Groups.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(Groups.GROUP_VISIBLE, 1);
        // With no selection, every group row is made visible.
        int i = context.getContentResolver().update(url, values, null, null);
        if (i > 0) {
            result = true;
        }
        return result;
    }

}
