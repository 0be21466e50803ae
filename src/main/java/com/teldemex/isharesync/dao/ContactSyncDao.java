/*
 * Synchronises the app's own contact store, reached through its own provider authority, with the
 * platform contacts provider in both directions, and records before-and-after counts in the log.
 * doSync is the only public entry point besides checkGroupId. It runs three phases in order: rows
 * flagged as new from Outlook are pushed to the native store, then raw contacts are matched by id
 * and routed by comparing versions, then aggregated contacts are mirrored back into the app store.
 * Every phase gathers ContentProviderOperation lists, commits them once they reach the shared
 * threshold Constant.minOpsForCommit_200, and advances the SyncService progress counter as it
 * goes.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.domain.Contact;
import com.teldemex.isharesync.domain.ContactGroup;
import com.teldemex.isharesync.domain.ContactSyncStat;
import com.teldemex.isharesync.service.SyncModule;
import com.teldemex.isharesync.service.SyncService;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ContactSyncDao {

    /**
     * Progress is raised by one after each fixed step, and once more after each intermediate batch
     * in the phase loops. The per-batch raises stop once progress reaches 80, so a large data set
     * cannot push the counter past that point, while the fixed steps still add theirs. The
     * syncDirection argument is handed on to processRawContactsSync.
     */
    public static void doSync(Context context, ContentResolver cr,
            SyncService syncService, SyncModule.SyncDirection syncDirection,boolean isPrepare) throws RemoteException, OperationApplicationException {
        
        // In prepare mode the visible-group state and the contact account are set up first.
        // Otherwise ContactDao clears dirty data. Both must finish before the group map is built
        // below.
        if (isPrepare) {
            //set group visiable
            computeContactInVisiableGroup(context);
            ContactAccountDao.setContactAccount(context);
            syncService.setProgress(syncService.getProgress() + 1);
        } else {
            ContactDao.deleteDirtyData(context);
        }
        
      //get all groups from android contacts
        HashMap<String, ContactGroup> contactGroupMap = ContactGroupDao.processGroupSync(cr);
        // The group map built on the line above is keyed by account type, account name and title.
        // checkGroupId uses it in the first two phases.
        syncService.setProgress(syncService.getProgress() + 1);
        ContactSyncStat contactSyncStat4Native = new ContactSyncStat(0);
        ContactSyncStat contactSyncStat4mOffice = new ContactSyncStat(1);
        // The "old" counts are read before any phase writes, so they can be logged next to the
        // "new" counts read after processContactsSync.
        contactSyncStat4Native.oldContact = ContactDao.countContacts(cr);
        contactSyncStat4Native.oldRawContact = ContactDao.countRawContacts(cr);
        contactSyncStat4mOffice.oldContact = IShareSyncContactDao.countiShareSyncContacts(cr);
        
        // This runs before the raw contact pass. Contacts created here already have native raw
        // contacts and matching app rows by the time processRawContactsSync compares versions, so
        // they count as matched rather than unmatched.
        processNewDataFromOutlook(context, cr, syncService, contactGroupMap,
                contactSyncStat4Native, contactSyncStat4mOffice) ;
       
        // isPrepare decides whether link or unlink changes, meaning a native raw contact that
        // moved to another aggregate contact, are written back to the app store.
        processRawContactsSync(context, cr, syncService, syncDirection, contactGroupMap,
                contactSyncStat4Native, contactSyncStat4mOffice, isPrepare);
              
        // The aggregate pass comes after the raw contact pass because it reads native contact ids
        // and names, and the pushes made to native in the two earlier phases can change those.
        processContactsSync(context, cr, syncService);
        contactSyncStat4Native.newRawContact = ContactDao.countRawContacts(cr);
        contactSyncStat4Native.newContact = ContactDao.countContacts(cr);
        contactSyncStat4mOffice.newRawContact  = IShareSyncContactDao.countRawContacts(cr);
        contactSyncStat4mOffice.newContact = IShareSyncContactDao.countiShareSyncContacts(cr);
        LogUtil.log("iShareSync", 3, contactSyncStat4Native.toString());
        FileUtil.writeLogFile(true, contactSyncStat4Native.toString(), false);
        LogUtil.log("iShareSync", 3, contactSyncStat4mOffice.toString());
        FileUtil.writeLogFile(true, contactSyncStat4mOffice.toString(), false);

        syncService.setProgress(syncService.getProgress() + 1);
        // Group visibility is reset only on a full sync. Prepare mode set its own visibility state
        // at the start.
        if (!isPrepare) {
            ContactDao.setGroupAndUngroupVisiable(context);
            syncService.setProgress(syncService.getProgress() + 1);
        }
    }

   
    /**
     * Handles app raw contacts flagged outlook_new_data = 1. Each one gets a new native raw
     * contact, and the native ids it receives are written back to the app row. The flagged data
     * rows are then copied to native, and finally the native version and display name are stored
     * on the app rows. If the first query returns null or no rows, the method returns without
     * touching anything.
     */
    private static void processNewDataFromOutlook(Context context,ContentResolver cr,
            SyncService syncService, HashMap<String, ContactGroup> contactGroupMap,
            ContactSyncStat contactSyncStat4Native, ContactSyncStat contactSyncStat4mOffice) throws RemoteException, OperationApplicationException {
        Uri uri;
        Cursor cursor;
        int n;
        Calendar begin;
        Calendar end;
       //if outlook put new data for existed contacts;
        uri = Contact.CONTENT_URI_RAW_CONTACTS;
        String[] projection = new String[] {
                "guid", "account_name",
                "account_type" };
        // The same filter is used for the second raw contact query below. processAddToNativeData
        // applies it to the data table and clears the flag there.
        String where = "outlook_new_data = 1";

        cursor = cr.query(uri, projection, where, null, null);
        syncService.setProgress(syncService.getProgress() + 1);
        if (cursor != null) {
            n = cursor.getCount();
            if (n == 0) {
                cursor.close();
            } else {
                // The native "added" statistic is the number of flagged raw contacts, counted
                // before any insert runs.
                contactSyncStat4Native.added = cursor.getCount();
                ArrayList<Contact> contacts = new ArrayList<Contact>();
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                try {
                while (cursor.moveToNext()) {
                    // The contacts list and the ops list must stay aligned index for index.
                    // processAddedContacts matches the i-th batch result with the i-th contact, so
                    // generateAddRawContactOps has to add exactly one operation per contact.
                    Contact c = new Contact(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2));
                    contacts.add(c);
                    ContactDao.generateAddRawContactOps(ops, c);
                    // Both lists are cleared together after each commit so that the alignment
                    // starts again from zero for the next batch.
                    if (ops.size() >= Constant.minOpsForCommit_200) {
                        // add and update
                        processAddedContacts(cr, contacts, ops);
                        ops.clear();
                        contacts.clear();
                        // The batch-level progress step is skipped at 80 or above. This keeps the
                        // counter below that mark during long loops.
                        if (syncService.getProgress() < 80) {
                            syncService.setProgress(syncService.getProgress() + 1);
                        }
                    }
                }
                } finally {
                    cursor.close();
                }
                // Commits whatever is left over from the last partial batch. The cursor has
                // already been closed by the finally block.
                if (ops.size() > 0) {
                    // add and update
                    processAddedContacts(cr, contacts, ops);
                    ops.clear();
                    contacts.clear();
                }
                syncService.setProgress(syncService.getProgress() + 1);
                // Both ids are brought up to date in the app store before the data rows are
                // copied. processAddToNativeData copies raw_contact_id unchanged, so the app rows
                // must hold native ids by then.
                IShareSyncContactDao.updateContactIdAndRawContactId(context);
                syncService.setProgress(syncService.getProgress() + 1);
                // Group membership rows with an empty group id are filled in from the group map
                // before they are copied to native. Without this step the copied rows would carry
                // no group.
                checkGroupId(cr, contactGroupMap);

                // This inserts the flagged data rows into the native Data table and then clears
                // their flag.
                processAddToNativeData(syncService, cr);
                begin = Calendar.getInstance();
                // update other shared display names for iShareSync contacts
                String[] projection1 = new String[] {
                        "_id"
                };
                // The raw contact flag was not cleared above, so this second query returns the
                // same raw contacts again, this time to read back their native version.
                cursor = cr.query(uri, projection1, where, null, null);
                syncService.setProgress(syncService.getProgress() + 1);
                if (cursor != null) {
                    try {
                    while (cursor.moveToNext()) {
                        int rawContactId = cursor.getInt(0);
                        // The native raw contact now has its inserted data, so its version and
                        // display name have changed. They are read back and stored in the app
                        // store, which stops the next raw contact pass from seeing a version
                        // mismatch.
                        Contact c = ContactDao.getContactVersion(cr, rawContactId);
                        IShareSyncContactDao.updateContactVersion(ops, cr, c);
                        if (ops.size() >= Constant.minOpsForCommit_200) {
                            executeOpsForiShareSyncContacts(cr, ops);
                            ops.clear();
                            if (syncService.getProgress() < 80) {
                                syncService.setProgress(syncService.getProgress() + 1);
                            }
                        }
                    }
                    } finally {
                        cursor.close();
                    }
                    if (ops.size() > 0) {
                        executeOpsForiShareSyncContacts(cr, ops);
                        ops.clear();
                    }
                } else {
                    return;
                }

                end = Calendar.getInstance();
                // The elapsed time covers copying the data rows and updating the versions. It is
                // written to both the system log and the log file.
                long used = end.getTimeInMillis() - begin.getTimeInMillis();
                LogUtil.log("iShareSync", 3, "update version display name used: " + used);
                FileUtil.writeLogFile(true, "update version display name used: " + used, false);
                syncService.setProgress(syncService.getProgress() + 1);
            }
        } else {
            return;
        }
        
    }
    
    /**
     * Compares each app raw contact with the native raw contact that has the same _id and puts it
     * into one of the work lists. The lists are then applied in a fixed order: native updates,
     * native deletes, app adds, app updates, app deletes, version write-backs, link changes.
     * nativeRawContactMap starts with every native raw contact. A native entry matched here is
     * removed from the map, so whatever is left after the loop exists only on the native side.
     */
    private static void processRawContactsSync(Context context, ContentResolver cr,
            SyncService syncService, SyncModule.SyncDirection syncDirection, HashMap<String, ContactGroup> contactGroupMap, ContactSyncStat contactSyncStat4Native,
            ContactSyncStat contactSyncStat4mOffice, boolean isPrepare) throws RemoteException,
            OperationApplicationException {
        Uri uri;
        String[] projection;
        Cursor cursor;
        int n;
        uri = Contact.CONTENT_URI_RAW_CONTACTS;
        projection = new String[] {
                "_id", "deleted",
                "account_name", "account_type",
                "version", "isharesync_version",
                "moffice_version", "contact_id"
        };

        // No selection is given, so rows marked deleted in the app store are also returned. They
        // are handled first inside the loop.
        cursor = cr.query(uri, projection, null, null, null);
        syncService.setProgress(syncService.getProgress() + 1);
        if (cursor != null) {
            n = cursor.getCount();
            // Keys of this map are native raw contact ids. The values carry each native version
            // and aggregate contact id.
            HashMap<Integer, Contact> nativeRawContactMap = ContactDao.getRawContactsVersion(cr);
            syncService.setProgress(syncService.getProgress() + 1);
            // The "old raw contact" count for the app store is the size of this unfiltered query,
            // deleted rows included.
            contactSyncStat4mOffice.oldRawContact = n;
            ArrayList<Contact> updateToNative = new ArrayList<Contact>();
            ArrayList<Integer> delFromNative = new ArrayList<Integer>();
            ArrayList<Integer> addTomOffice = new ArrayList<Integer>();
            ArrayList<Contact> updateTomOffice = new ArrayList<Contact>();
            ArrayList<Integer> delFrommOffice = new ArrayList<Integer>();
            ArrayList<Contact> needUpdateVersion4mOfficeContacts = new ArrayList<Contact>();
            ArrayList<Contact> change4LinkOrUnlink = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                int rawContactId;
                int deleted;
                rawContactId = cursor.getInt(0);
                deleted = cursor.getInt(1);
                 // An app row marked deleted is removed from the app store. If the native store
                 // still has that raw contact, the native one is deleted too.
                 if (deleted == 1) {
                    // deleted from mOfice
                    contactSyncStat4mOffice.deleted ++;
                    delFrommOffice.add(rawContactId);
                    // The native entry is not removed from the map in this branch, so its id stays
                    // among the unmatched native ids handled after the loop.
                    Contact nativeContact = nativeRawContactMap.get(rawContactId);  
                    if (nativeContact != null) {
                        contactSyncStat4Native.deleted ++;
                        delFromNative.add(rawContactId);
                    }
                } else {
                    String accountName = cursor.getString(2);
                    String accountType = cursor.getString(3);
                    int version = cursor.getInt(4);
                    int iShareSyncVersion = cursor.getInt(5);
                    int mOfficeVersion = cursor.getInt(6);
                    int contactId = cursor.getInt(7);

                    Contact c = new Contact(contactId, rawContactId, accountName, accountType, version,
                            iShareSyncVersion, mOfficeVersion);
                    Contact nativeContact = nativeRawContactMap.get(rawContactId);

                    // A live app row with no native counterpart means the native raw contact was
                    // removed, so only the app row is dropped.
                    if (nativeContact == null) {
                        // if the contact was deleted on native contacts, delete it on
                        // iShareSync contacts
                        contactSyncStat4mOffice.deleted ++;
                        delFrommOffice.add(rawContactId);
                        continue;
                    }

                    // if found in nativeRawContacts, remove it from the
                    // nativeRawConatcts map
                    nativeRawContactMap.remove(rawContactId);
                    // Equal versions mean native has not changed since the last sync. The only
                    // remaining question is whether the app side changed, which it has when
                    // isharesync_version is ahead of moffice_version.
                    if (nativeContact.getVersion() == version) {
                        // Example: isharesync_version 3 and moffice_version 2 means an app-side
                        // edit. The contact is queued for pushing to native, and its
                        // moffice_version is raised to 3 in memory. The version write-back then
                        // stores moffice_version 3 together with the new native version, so both
                        // pairs are equal on the next run.
                        if (iShareSyncVersion > mOfficeVersion) {
                            contactSyncStat4Native.modified ++;
                            // from mOffice to native contact
                            updateToNative.add(c);
                            // The in-memory change takes effect only when
                            // processNeedUpdateVersion4iSharesyncContacts writes it. That happens
                            // after processUpdateToNative, so the version it stores is the native
                            // one after the push.
                            c.setmOfficeVersion(iShareSyncVersion);
                            needUpdateVersion4mOfficeContacts.add(c);
                        } else {
                            // link or unlink
                            if (isPrepare) {
                                // With versions equal and no app-side edit, a different aggregate
                                // contact id means native re-linked this raw contact. This is
                                // recorded only in prepare mode.
                                if (nativeContact.getId() != c.getId()) {
                                    contactSyncStat4mOffice.modified ++;
                                    c.setNewContactId(nativeContact.getId());
                                    change4LinkOrUnlink.add(c);
                                }
                            }
                        }
                    } else {
                        // Native changed as well. An app-side edit still wins and the contact is
                        // pushed to native, in the same way as the equal-version case.
                        if (iShareSyncVersion > mOfficeVersion) {
                            contactSyncStat4Native.modified ++;
                            // from mOffice to native contact
                            updateToNative.add(c);
                            c.setmOfficeVersion(iShareSyncVersion);
                            needUpdateVersion4mOfficeContacts.add(c);
                        } else {
                            // Only native changed. The app row is refreshed from native, for
                            // example stored version 5 against native version 6 with both app
                            // versions at 2 leads to updateTomOffice.
                            contactSyncStat4mOffice.modified ++;
                            // from native to mOffice contact
                            // link or unlink
                            updateTomOffice.add(c);
                            if (isPrepare) {
                                if (nativeContact.getId() != c.getId()) {
                                    contactSyncStat4mOffice.modified ++;
                                    c.setNewContactId(nativeContact.getId());
                                    change4LinkOrUnlink.add(c);
                                }
                            }
                        }
                    }
                }
            }
            // The cursor is closed before any of the lists is applied. Every step below works from
            // the in-memory lists and the map.
            cursor.close();
            syncService.setProgress(syncService.getProgress() + 1);
            // Group ids are filled in before processUpdateToNative copies app data rows to native,
            // so membership rows arrive with a valid group id.
            checkGroupId(cr, contactGroupMap);
            syncService.setProgress(syncService.getProgress() + 1);
            if (updateToNative.size() > 0) {
                processUpdateToNative(syncService, cr, updateToNative);
            }
            // delete from native contacts
            if (delFromNative.size() > 0) {
                processDelFromNative(syncService, cr, delFromNative);
            }
            // add iShareSync from native contacts,the new ShareSync contacts
            if (addTomOffice.size() > 0) {
                processAddTomOffice(context, syncService, cr, addTomOffice);
            }
            // add iShareSync from native unmatched contacts
            if (nativeRawContactMap.size() > 0) {
                // The native raw contacts still in the map have no app row at all, so each one is
                // added to the app store with its data.
                contactSyncStat4mOffice.added += nativeRawContactMap.size();
                processAddTomOffice(context, syncService, cr, nativeRawContactMap);
            }
            // update iShareSync contacts from native contacts
            if (updateTomOffice.size() > 0) {
                processUpdateTomOffice(syncService, cr, updateTomOffice);
            }
            // delete iShareSync contacts
            if (delFrommOffice.size() > 0) {
                processDelFrommOffice(syncService, cr, delFrommOffice);
            }

            syncService.setProgress(syncService.getProgress() + 1);
            // This has to run after processUpdateToNative, because it reads back the native
            // version that the push produced.
            if (needUpdateVersion4mOfficeContacts.size() > 0) {
                processNeedUpdateVersion4iSharesyncContacts(cr, needUpdateVersion4mOfficeContacts);
                syncService.setProgress(syncService.getProgress() + 1);
            }
            // The map passed in is created empty and is not read after the call.
            if (change4LinkOrUnlink.size() > 0) {
                HashMap<Integer, String> guids = new HashMap<Integer, String>();
                processNeedChange4LinkOrUnlink(context, cr, change4LinkOrUnlink, guids);
            }
            syncService.setProgress(syncService.getProgress() + 1);
        } else {
            return;
        }
    }
    
   
    /**
     * Moves each listed app raw contact to the aggregate contact id it now has on native. Both
     * that row and the app rows still under the old contact id get moffice_version set to the
     * listed contact's moffice_version plus one.
     */
    private static void processNeedChange4LinkOrUnlink(Context context, ContentResolver cr,
            ArrayList<Contact> needUpdateGUID, HashMap<Integer, String> guids)
            throws RemoteException, OperationApplicationException {
        // put new contactId
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Contact c : needUpdateGUID) {
            String str = "raw contact id:" + c.getRawContactId() + " was changed contactId from:"
                    + c.getId() + " to:" + c.getNewContactId();
            LogUtil.log("iShareSync", 3, str);
            FileUtil.writeLogFile(true, str, false);
            // The moved raw contact is updated first. Once its contact_id has changed, the second
            // update's old-id filter only matches the rows that stayed behind.
            ops.add(ContentProviderOperation.newUpdate(Contact.CONTENT_URI_RAW_CONTACTS)
                    .withSelection("_id = ? ",
                            new String[] {
                                    String.valueOf(c.getRawContactId())
                            })
                    .withValue("contact_id", c.getNewContactId())
                    .withValue("moffice_version",
                            c.getmOfficeVersion() + 1).build());
            // This matches every app raw contact still linked to the old aggregate id. All of them
            // receive the same new moffice_version value.
            ops.add(ContentProviderOperation.newUpdate(Contact.CONTENT_URI_RAW_CONTACTS)
                    .withSelection("contact_id = ? ",
                            new String[] {
                                    String.valueOf(c.getId())
                            })
                    .withValue("moffice_version",
                            c.getmOfficeVersion() + 1).build());
            // Commits are checked after both operations for a contact have been added, so the pair
            // for one contact goes into the same list.
            if (ops.size() >= Constant.minOpsForCommit_200) {
                executeOpsForiShareSyncContacts(cr, ops);
                ops.clear();
            }
        }
        if (ops.size() > 0) {
            executeOpsForiShareSyncContacts(cr, ops);
            ops.clear();
        }
    }

    
    /**
     * when sync data from iShareSync to Native contacts, insert the new data rows into the native data table
     * 
     */

    private static void processAddToNativeData(SyncService syncService, ContentResolver cr)
            throws RemoteException, OperationApplicationException {
        Uri uri;
        String[] projection;
        String where;
        Cursor cursor;
        uri = Contact.CONTENT_URI_DATA;
        projection = new String[] {
                "raw_contact_id", "mimetype_id",
                "data1", "data2", "data3",
                "data4", "data5", "data6",
                "data7", "data8", "data9",
                "data10", "data11",
                "data12", "data13",
                "data14", "data15",
        };
        where = "outlook_new_data = 1";
        // The query reads the app's own data table. mimetype_id is stored there as a number and is
        // turned back into a mimetype string for the native insert.
        cursor = cr.query(uri, projection, where, null, null);

        if (cursor != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            try {
            while (cursor.moveToNext()) {
                // The raw_contact_id is copied as it is. This relies on the app data row already
                // holding the native raw contact id. data15 is read as a blob and the other data
                // columns as strings.
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue("raw_contact_id", cursor.getInt(0))
                        .withValue("mimetype", ShareSyncUtil.getMimetypeStr(cursor.getInt(1)))
                        .withValue("data1", cursor.getString(2))
                        .withValue("data2", cursor.getString(3))
                        .withValue("data3", cursor.getString(4))
                        .withValue("data4", cursor.getString(5))
                        .withValue("data5", cursor.getString(6))
                        .withValue("data6", cursor.getString(7))
                        .withValue("data7", cursor.getString(8))
                        .withValue("data8", cursor.getString(9))
                        .withValue("data9", cursor.getString(10))
                        .withValue("data10", cursor.getString(11))
                        .withValue("data11", cursor.getString(12))
                        .withValue("data12", cursor.getString(13))
                        .withValue("data13", cursor.getString(14))
                        .withValue("data14", cursor.getString(15))
                        .withValue("data15", cursor.getBlob(16)).build());
                // With a commit threshold of 200, a RemoteException on a batch logs the exception
                // class, halves the shared threshold to 100 and retries the same list once. The
                // halved value stays in the static field, so every later batch in the process uses
                // it. A second failure is thrown to the caller.
                if (ops.size() >= Constant.minOpsForCommit_200) {
                    try {
                        executeOpsForSysContacts(cr, ops);
                    } catch (RemoteException e) {
                        FileUtil.writeLogFile(true, "executeOpsForSysContacts exception:" + e.getClass().getName(), false);
                        Constant.minOpsForCommit_200 = Constant.minOpsForCommit_200 /2 ;
                        executeOpsForSysContacts(cr, ops);
                    }
                    ops.clear();
                    if (syncService.getProgress() < 80) {
                        syncService.setProgress(syncService.getProgress() + 1);
                    }
                }
            }
            } finally {
                cursor.close();
            }
            if (ops.size() > 0) {
                try {
                    executeOpsForSysContacts(cr, ops);
                } catch (RemoteException e) {
                    FileUtil.writeLogFile(true, "executeOpsForSysContacts exception:" + e.getClass().getName(), false);
                    Constant.minOpsForCommit_200 = Constant.minOpsForCommit_200 /2 ;
                    executeOpsForSysContacts(cr, ops);
                }
                ops.clear();
            }

            // The flag is cleared on the app data rows only after every insert has been committed.
            // If a commit throws first, the rows stay flagged and are picked up again on the next
            // sync.
            ContentValues values = new ContentValues();
            values.put("outlook_new_data", 0);
            // The same where clause selects exactly the rows that were just copied.
            cr.update(Contact.CONTENT_URI_DATA, values, where, null);
            syncService.setProgress(syncService.getProgress() + 1);
        } else {
            return;
        }
    }
    
    /**
     * when sync data from iShareSync to Native contacts, add insert operations for the data rows of one raw contact
     * 
     */

    private static void processAddToNativeDataSingle(SyncService syncService, ContentResolver cr, int rawContactId, ArrayList<ContentProviderOperation> ops) {
        Uri uri;
        String[] projection;
        String where;
        Cursor cursor;
        uri = Contact.CONTENT_URI_DATA;
        projection = new String[] {
                "raw_contact_id", "mimetype_id",
                "data1", "data2", "data3",
                "data4", "data5", "data6",
                "data7", "data8", "data9",
                "data10", "data11",
                "data12", "data13",
                "data14", "data15",
        };
        where = "raw_contact_id = " + rawContactId;
        // Reads the app's data rows for one raw contact. The inserts are only appended to the
        // caller's list, and committing is left to the caller.
        cursor = cr.query(uri, projection, where, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // This builds the same column mapping as processAddToNativeData, with mimetype_id
                // turned into a mimetype string.
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue("raw_contact_id", cursor.getInt(0))
                        .withValue("mimetype", ShareSyncUtil.getMimetypeStr(cursor.getInt(1)))
                        .withValue("data1", cursor.getString(2))
                        .withValue("data2", cursor.getString(3))
                        .withValue("data3", cursor.getString(4))
                        .withValue("data4", cursor.getString(5))
                        .withValue("data5", cursor.getString(6))
                        .withValue("data6", cursor.getString(7))
                        .withValue("data7", cursor.getString(8))
                        .withValue("data8", cursor.getString(9))
                        .withValue("data9", cursor.getString(10))
                        .withValue("data10", cursor.getString(11))
                        .withValue("data11", cursor.getString(12))
                        .withValue("data12", cursor.getString(13))
                        .withValue("data13", cursor.getString(14))
                        .withValue("data14", cursor.getString(15))
                        .withValue("data15", cursor.getBlob(16)).build());
            }
            cursor.close();
        } else {
            return;
        }
    }

    /**
     * Replaces the native content of each listed raw contact with the app's version. It sets the
     * display name, deletes all native data rows of that raw contact, and inserts the app's data
     * rows again.
     */
    private static void processUpdateToNative(SyncService syncService, ContentResolver cr,
            ArrayList<Contact> updateToNatives) throws RemoteException,
                OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Contact mOfficeContact : updateToNatives) {
            ops.add(ContentProviderOperation
                .newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts._ID + " = ? ", new String[] { String.valueOf(mOfficeContact.getRawContactId())})
                .withValue("display_name", mOfficeContact.getDisplayName())
                .build());
            // The delete is added to the list before the inserts from
            // processAddToNativeDataSingle. Operations in a batch are applied in list order, so
            // the new rows are not removed by this delete.
            ops.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? ", new String[] { String.valueOf(mOfficeContact.getRawContactId())})
                .build());
            processAddToNativeDataSingle(syncService, cr, mOfficeContact.getRawContactId(), ops);
            // The threshold is checked only after a whole contact's group of operations has been
            // added. A single contact's delete and inserts are split only if the list reaches the
            // chunking size in executeOpsForSysContacts.
            if (ops.size() >= Constant.minOpsForCommit_200) {
                try {
                    executeOpsForSysContacts(cr, ops);
                } catch (RemoteException e) {
                    FileUtil.writeLogFile(true, "ops size:" + ops.size(), false);
                    FileUtil.writeLogFile(true, "executeOpsForSysContacts exception:" + e.getClass().getName(), false);
                    // On failure the shared threshold is halved and the same list is retried once,
                    // as in processAddToNativeData.
                    Constant.minOpsForCommit_200 = Constant.minOpsForCommit_200 /2 ;
                    executeOpsForSysContacts(cr, ops);
                }
                ops.clear();
                if (syncService.getProgress() < 80) {
                    syncService.setProgress(syncService.getProgress() + 1);
                }
            }
        }
        if (ops.size() > 0) {
            try {
                executeOpsForSysContacts(cr, ops);
            } catch (RemoteException e) {
                FileUtil.writeLogFile(true, "ops size:" + ops.size(), false);
                FileUtil.writeLogFile(true, "executeOpsForSysContacts exception:" + e.getClass().getName(), false);
                Constant.minOpsForCommit_200 = Constant.minOpsForCommit_200 /2 ;
                executeOpsForSysContacts(cr, ops);
            }
            ops.clear();
        }
        syncService.setProgress(syncService.getProgress() + 1);
    }

    /**
     * ContactDao adds the delete operations for each raw contact, and they are committed to the
     * native provider in batches.
     */
    private static void processDelFromNative(SyncService syncService, ContentResolver cr,
            ArrayList<Integer> delFromNative) throws RemoteException,
                OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Integer rawContactId : delFromNative) {
            ContactDao.deleteRawContact(cr, rawContactId, ops);
            if (ops.size() >= Constant.minOpsForCommit_200) {
                executeOpsForSysContacts(cr, ops);
                ops.clear();
                if (syncService.getProgress() < 80) {
                    syncService.setProgress(syncService.getProgress() + 1);
                }
            }
        }
        if (ops.size() > 0) {
            executeOpsForSysContacts(cr, ops);
            ops.clear();
        }
        syncService.setProgress(syncService.getProgress() + 1);
    }

    /**
     * None of these per-contact additions commits to the app provider unless the shared list
     * reaches the threshold inside processAddTomOfficeSingle. The remainder is committed here.
     */
    private static void processAddTomOffice(Context context, SyncService syncService,
            ContentResolver cr, ArrayList<Integer> addTomOffice) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Integer rawContactId : addTomOffice) {
            processAddTomOfficeSingle(context, syncService, cr, rawContactId, ops);
        }

        // The progress step is taken only when there was something left to commit.
        if (ops.size() > 0) {
            executeOpsForiShareSyncContacts(cr, ops);
            ops.clear();
            syncService.setProgress(syncService.getProgress() + 1);
        }
    }

    /**
     * This overload adds the map's keys, which are native raw contact ids that had no app row. The
     * map values are not used.
     */
    private static void processAddTomOffice(Context context, SyncService syncService,
            ContentResolver cr, HashMap<Integer, Contact> addTomOffice) throws RemoteException,
            OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Integer rawContactId : addTomOffice.keySet()) {
            processAddTomOfficeSingle(context, syncService, cr, rawContactId, ops);
        }

        if (ops.size() > 0) {
            executeOpsForiShareSyncContacts(cr, ops);
            ops.clear();
            syncService.setProgress(syncService.getProgress() + 1);
        }
    }
    /**
     * Copies one native raw contact into the app store under the same _id. It adds the raw contact
     * row and then its data rows to the caller's list, and commits when the threshold is reached.
     * If the native row is missing, nothing is added.
     */
    private static void processAddTomOfficeSingle(Context context, SyncService syncService, ContentResolver cr, int rawContactId, 
            ArrayList<ContentProviderOperation> ops) throws RemoteException,
            OperationApplicationException {
        int contactId;
        int version;
        Cursor cursor;
        String[] projection;
        String where;
        String displayName = "";
        projection = new String[] {
                "contact_id", "version",
                "account_name", "account_type",
                "display_name"
        };
        // On platforms up to ECLAIR_MR1 the display_name column is left out of the projection. The
        // empty default is then stored as the display name.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            projection = new String[] {
                "contact_id", "version",
                "account_name", "account_type", };
        } 
        where = "_id = " + rawContactId;
        // The where clause matches a single _id, so moveToFirst below reads at most one row.
        cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI, projection, where,
                null, "contact_id");
        if (cursor != null) {
            // iShareSync contacts and NativeContacts
            if (cursor.moveToFirst()) {
                contactId = cursor.getInt(0);
                version = cursor.getInt(1);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                    displayName = cursor.getString(4);
                }
                // The app row is created with isharesync_version and moffice_version both 1.
                // Because they are equal, the next raw contact pass does not treat the row as an
                // app-side edit. It also stores the native version, so an unchanged native contact
                // compares as equal.
                ops.add(ContentProviderOperation
                        .newInsert(Contact.CONTENT_URI_RAW_CONTACTS)
                        .withValue("_id", rawContactId)
                        .withValue("contact_id", contactId)
                        .withValue("version", version)
                        .withValue("account_name", cursor.getString(2))
                        .withValue("account_type", cursor.getString(3))
                        .withValue("display_name", displayName)
                        .withValue("isharesync_version", 1)
                        .withValue("moffice_version", 1).build());
                
                // Data rows are added right after their raw contact row, so in a batch the parent
                // row is inserted first.
                processAddTomOfficeData(syncService, cr, rawContactId, ops);
                // Committing happens inside the per-contact step, because both overloads of
                // processAddTomOffice share one list and commit only at the end.
                if (ops.size() >= Constant.minOpsForCommit_200) {
                    executeOpsForiShareSyncContacts(cr, ops);
                    ops.clear();
                    if (syncService.getProgress() < 80) {
                        syncService.setProgress(syncService.getProgress() + 1);
                    }
                }
            }
            cursor.close();
        }
    }

	/**
	 * Reads native data rows by mimetype string and turns them into app data inserts with a
	 * numeric mimetype_id. Rows whose mimetype ShareSyncUtil cannot map are skipped, so those
	 * kinds of data are not copied to the app store.
	 */
	private static void processAddTomOfficeData(SyncService syncService, ContentResolver cr,
			int rawContactId, ArrayList<ContentProviderOperation> ops) {
		Uri uri;
		String[] projection;
		String where;
		Cursor cursor;
		uri = android.provider.ContactsContract.Data.CONTENT_URI;
		projection = new String[] {
		        "raw_contact_id", "mimetype",
		        "data1", "data2", "data3",
		        "data4", "data5", "data6",
		        "data7", "data8", "data9",
		        "data10", "data11",
		        "data12", "data13",
		        "data14", "data15",
		};
		where = "raw_contact_id = " + rawContactId;
		cursor = cr.query(uri, projection, where, null, null);
		if (cursor != null) {
		    while (cursor.moveToNext()) {
		        // A null id means the mimetype is unknown to the app store. The row is skipped and
		        // nothing is added for it.
		        Integer mimetype_id = ShareSyncUtil.getMimetypeId(cursor.getString(1));
		        if (mimetype_id == null) {
		            continue;
		        }
		        // All data columns except data15 are copied as strings. data15 is copied as a
		        // blob, the same way as in the native-bound copies.
		        ops.add(ContentProviderOperation
		                .newInsert(Contact.CONTENT_URI_DATA)
		                .withValue("raw_contact_id", cursor.getInt(0))
		                .withValue("mimetype_id", mimetype_id)
		                .withValue("data1", cursor.getString(2))
		                .withValue("data2", cursor.getString(3))
		                .withValue("data3", cursor.getString(4))
		                .withValue("data4", cursor.getString(5))
		                .withValue("data5", cursor.getString(6))
		                .withValue("data6", cursor.getString(7))
		                .withValue("data7", cursor.getString(8))
		                .withValue("data8", cursor.getString(9))
		                .withValue("data9", cursor.getString(10))
		                .withValue("data10", cursor.getString(11))
		                .withValue("data11", cursor.getString(12))
		                .withValue("data12", cursor.getString(13))
		                .withValue("data13", cursor.getString(14))
		                .withValue("data14", cursor.getString(15))
		                .withValue("data15", cursor.getBlob(16)).build());
		    }
		    cursor.close();
		} else {
		    return;
		}
	}

    /**
     * Refreshes each listed app raw contact from native. It stores the current native contact_id
     * and version, and the display name where available. It raises moffice_version by one, deletes
     * the app data rows and copies the native rows again.
     */
    private static void processUpdateTomOffice(SyncService syncService, ContentResolver cr,
            ArrayList<Contact> updateTomOffice) throws RemoteException, OperationApplicationException {
        int contactId;
        int version;
        Cursor cursor;
        String[] projection;
        String where;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        projection = new String[] {
                "contact_id", "version",
                "display_name"
        };
        // As in processAddTomOfficeSingle, display_name is neither requested nor written on
        // ECLAIR_MR1 and earlier. The two update builders below follow the same split.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            projection = new String[] {
                    "contact_id", "version", };
        }
        
        // native -> iShareSync
        for (Contact mOfficeContact : updateTomOffice) {
            where = "_id = " + mOfficeContact.getRawContactId();
            // If the native row is gone, moveToFirst fails and the app row is left as it is.
            cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI, projection, where,
                    null, "contact_id");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getInt(0);
                    version = cursor.getInt(1);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
                        // Example: an app row with isharesync_version 2 and moffice_version 2 gets
                        // moffice_version 3. On the next pass 2 is not greater than 3, so the row
                        // is not pushed back to native.
                        ops.add(ContentProviderOperation
                                .newUpdate(Contact.CONTENT_URI_RAW_CONTACTS)
                                .withSelection("_id = ? ", new String[] { String.valueOf(mOfficeContact.getRawContactId())})
                            .withValue("contact_id", contactId)
                            .withValue("version", version)
                            .withValue("moffice_version", mOfficeContact.getmOfficeVersion() + 1).build());
                    } else {
                        ops.add(ContentProviderOperation
                                .newUpdate(Contact.CONTENT_URI_RAW_CONTACTS)
                                .withSelection("_id = ? ", new String[] { String.valueOf(mOfficeContact.getRawContactId())})
                            .withValue("contact_id", contactId)
                            .withValue("version", version)
                            .withValue("display_name", cursor.getString(2))
                            .withValue("moffice_version", mOfficeContact.getmOfficeVersion() + 1).build());
                    }

                    // The delete comes before the inserts that processAddTomOfficeData appends, so
                    // the app data ends up as an exact copy of native.
                    ops.add(ContentProviderOperation.newDelete(Contact.CONTENT_URI_DATA)
                            .withSelection("raw_contact_id = ? ", new String[] { String.valueOf(mOfficeContact.getRawContactId())})
                            .build());
                    // Queries the native data rows of this raw contact and appends one insert per
                    // row it can map.
                    processAddTomOfficeData(syncService, cr, mOfficeContact.getRawContactId(), ops);

                    if (ops.size() >= Constant.minOpsForCommit_200) {
                        executeOpsForiShareSyncContacts(cr, ops);
                        ops.clear();
                        if (syncService.getProgress() < 80) {
                            syncService.setProgress(syncService.getProgress() + 1);
                        }
                    }
                }
                cursor.close();
            }
        }
        if (ops.size() > 0) {
            executeOpsForiShareSyncContacts(cr, ops);
            ops.clear();
        }
        syncService.setProgress(syncService.getProgress() + 1);
    }

    /**
     * IShareSyncContactDao adds the delete operations for each raw contact, and they are committed
     * to the app provider in batches.
     */
    private static void processDelFrommOffice(SyncService syncService, ContentResolver cr, ArrayList<Integer> delFrommOffice) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Integer rawContactId : delFrommOffice) {
            // Raw contact ids may repeat, because both the deleted branch and the native-missing
            // branch feed this list. Each id is added once per classification.
            IShareSyncContactDao.deleteRawContact(cr, rawContactId, ops);
            if (ops.size() >= Constant.minOpsForCommit_200) {
                executeOpsForiShareSyncContacts(cr, ops);
                ops.clear();
                if (syncService.getProgress() < 80) {
                    syncService.setProgress(syncService.getProgress() + 1);
                }
            }
        }
        if (ops.size() > 0) {
            executeOpsForiShareSyncContacts(cr, ops);
            ops.clear();
        }
        syncService.setProgress(syncService.getProgress() + 1);
    }

    /**
     * Applies the native raw contact inserts in one batch. It then uses each result URI to read
     * back the new native _id and contact_id, and queues updates that write them to the matching
     * app contact.
     */
    private static void processAddedContacts(ContentResolver cr, List<Contact> contacts,
            ArrayList<ContentProviderOperation> ops) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> opsForiShareSync = new ArrayList<ContentProviderOperation>();
        Cursor cursor;
        Contact c;
        Uri uri;
        // This batch is not split. Callers keep ops below the threshold except for the single
        // operation that crosses it.
        ContentProviderResult[] d = cr.applyBatch(
                ContactsContract.AUTHORITY, ops);
        // The result index i is used as an index into contacts. If contacts had fewer entries than
        // results, get(i) would throw.
        for (int i = 0; i < d.length; i++) {
            c = contacts.get(i);
            uri = d[i].uri;
            cursor = cr.query(uri,
                    new String[] { "_id", "contact_id" }, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // The contact object is changed in place, so the update below sees the native
                    // ids.
                    c.setRawContactId(cursor.getInt(0));
                    c.setId(cursor.getInt(1));
                    // Update operations for the app store are collected in their own list, because
                    // the ops list is bound for the native provider.
                    IShareSyncContactDao.updateContactId(opsForiShareSync, c, cr);
                }
                cursor.close();
                if (opsForiShareSync.size() >= Constant.minOpsForCommit_200) {
                    executeOpsForiShareSyncContacts(cr, opsForiShareSync);
                    opsForiShareSync.clear();
                }
            }
        }
        if (opsForiShareSync.size() > 0) {
            executeOpsForiShareSyncContacts(cr, opsForiShareSync);
            opsForiShareSync.clear();
        }
    }

    /**
     * process contacts 
     */

    private static void processContactsSync(Context context, ContentResolver cr,
            SyncService syncService) throws RemoteException, OperationApplicationException {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID
        };
        StringBuffer sb;
        // Only _id, display name and photo id are compared at this level. Raw contact content was
        // handled in the previous phase.
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor != null) {
            Contact nativeContact;
            Contact mOfficeContact;
            int contactId;
            String displayName;
            int photoId;
            int added = 0;
            int skipped = 0;
            int updated = 0;
            int deleted;
            sb = new StringBuffer();
            
            // Keys are aggregate contact ids. Entries are removed as native contacts match them,
            // so whatever remains afterwards exists only in the app store.
            HashMap<Integer, Contact> map = IShareSyncContactDao.getContactsToHashMap(cr);
            sb.append("mOffice: Old contact:" + map.size());
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            try {
            while (cursor.moveToNext()) {
                contactId = cursor.getInt(0);
                displayName = cursor.getString(1);
                // A null native name becomes "" so that trim and equals below cannot fail on the
                // native side.
                if (displayName == null) {
                    displayName = "";
                }
                photoId = cursor.getInt(2);
                nativeContact = new Contact(contactId, photoId, displayName);
                // if it in iShareSync Contact
                mOfficeContact = map.get(contactId);
                // A native contact with no app entry is added to the app store.
                if (mOfficeContact == null) {
                    IShareSyncContactDao.addContact(context, cr, nativeContact, ops);
                    added ++;
                } else {
                    // Removing the match here keeps it out of the delete loop that runs after the
                    // cursor.
                    map.remove(contactId);
                    // Names are compared after trimming. A change in leading or trailing spaces
                    // alone does not trigger an update.
                    if (nativeContact.getPhotoId() != mOfficeContact.getPhotoId()
                            || !nativeContact.getDisplayName().trim().equals(mOfficeContact.getDisplayName().trim())) {
                        mOfficeContact.setPhotoId(nativeContact.getPhotoId());
                        mOfficeContact.setDisplayName(nativeContact.getDisplayName());
                        IShareSyncContactDao.updateContact(cr, mOfficeContact, ops);
                        updated ++;
                    } else {
                        skipped ++;
                        // Nothing was added to ops, so the commit check is skipped.
                        continue;
                    }
                }
                if (ops.size() >= Constant.minOpsForCommit_200) {
                    // add and update
                    executeOpsForiShareSyncContacts(cr, ops);
                    ops.clear();
                    if (syncService.getProgress() < 80) {
                        syncService.setProgress(syncService.getProgress() + 1);
                    }
                }
            }
            } finally {
                cursor.close();
            }
            // The deleted count is read before the loop so that it matches the number of deletes
            // queued.
            deleted = map.size();
            // delete
            for (Integer key : map.keySet()) {
                IShareSyncContactDao.deleteContact(cr, key, ops);
                if (ops.size() >= Constant.minOpsForCommit_200) {
                    // delete
                    executeOpsForiShareSyncContacts(cr, ops);
                    ops.clear();
                    if (syncService.getProgress() < 80) {
                        syncService.setProgress(syncService.getProgress() + 1);
                    }
                }
            }
            if (ops.size() > 0) {
                executeOpsForiShareSyncContacts(cr, ops);
                ops.clear();
            }
            
            sb.append(",added:" + added);
            sb.append(",updated:" + updated);
            sb.append(",deleted:" + deleted);
            sb.append(",skipped:" + skipped);
            LogUtil.log("iShareSync", 3, sb.toString());
            FileUtil.writeLogFile(true, sb.toString(), false);
            syncService.setProgress(syncService.getProgress() + 1);
        } else {
            return;
        }
    }

    /**
     * Sends ops to the app's own provider. Lists at or above maxOpsForCommit_500 are split into
     * chunks of the current minOpsForCommit_200. It returns true or throws.
     */
    private static boolean executeOpsForiShareSyncContacts(ContentResolver cr, ArrayList<ContentProviderOperation> ops)
            throws RemoteException, OperationApplicationException {
        int n;
        int m;
        // Example with 200 and 500: 530 operations give n = 2 and m = 130. Batches cover indices
        // 0–199 and 200–399, and then the remainder 400–529. Lists under 500 are sent in one
        // batch.
        if (ops.size() >= Constant.maxOpsForCommit_500) {
            // Because the threshold can have been halved, for example to 100, the same 530
            // operations would become five full chunks and a remainder of 30.
            n = ops.size() / Constant.minOpsForCommit_200;
            m = ops.size() % Constant.minOpsForCommit_200;
            ArrayList<ContentProviderOperation> opsTmp = new ArrayList<ContentProviderOperation>();
            int i = 0;
            int start = 0;
            int end = 0;
            for (i = 0; i < n; i++) {
                start = i * Constant.minOpsForCommit_200;
                end = start + Constant.minOpsForCommit_200;
                opsTmp.addAll(ops.subList(start, end));
                cr.applyBatch("com.teldemex.isharesync.dao.DBProvider", opsTmp);
                opsTmp.clear();
            }

            if (m > 0) {
                // After the loop, i equals n, so this sublist starts right after the last full
                // chunk.
                opsTmp.addAll(ops.subList(Constant.minOpsForCommit_200 * i, ops.size()));
                cr.applyBatch("com.teldemex.isharesync.dao.DBProvider", opsTmp);
            }
            return true;
        } else {
            // Each chunk goes in its own applyBatch call. If a later chunk fails, the earlier
            // chunks have already been applied.
            cr.applyBatch("com.teldemex.isharesync.dao.DBProvider", ops);
            return true;
        }
    }
    

    /**
     * This does the same chunking as executeOpsForiShareSyncContacts, but against the platform
     * contacts authority.
     */
    private static boolean executeOpsForSysContacts(ContentResolver cr,
            ArrayList<ContentProviderOperation> ops) throws RemoteException,
                OperationApplicationException {
        int n;
        int m;
        // The split sizes are read from the shared static at call time, so a halving done by a
        // caller is already in effect for the retry.
        if (ops.size() >= Constant.maxOpsForCommit_500) {
            n = ops.size() / Constant.minOpsForCommit_200;
            m = ops.size() % Constant.minOpsForCommit_200;
            ArrayList<ContentProviderOperation> opsTmp = new ArrayList<ContentProviderOperation>();
            int i = 0;
            int start = 0;
            int end = 0;
            for (i = 0; i < n; i++) {
                start = i * Constant.minOpsForCommit_200;
                end = start + Constant.minOpsForCommit_200;
                opsTmp.addAll(ops.subList(start, end));
                cr.applyBatch(ContactsContract.AUTHORITY, opsTmp);
                opsTmp.clear();
            }

            if (m > 0) {
                opsTmp.addAll(ops.subList(Constant.minOpsForCommit_200 * i, ops.size()));
                cr.applyBatch(ContactsContract.AUTHORITY, opsTmp);
            }
            return true;
        } else {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        }
    }

    /**
     * The visible-contact count from ContactDao is passed to IShareSyncContactDao. Its boolean
     * result is returned, and doSync does not use it.
     */
    private static boolean computeContactInVisiableGroup(Context context) {
        int count = ContactDao.isExistedVisiableContact(context);
        return IShareSyncContactDao.setInVisiableGroup(context, count);
    }

    /**
     * Writes back the version state for contacts pushed to native. The native version and display
     * name are read after the push and stored with the raised moffice_version, so the next pass
     * sees equal versions and no app-side edit.
     */
    private static void processNeedUpdateVersion4iSharesyncContacts(ContentResolver cr, ArrayList<Contact> needUpdateVersion4iSharesyncContacts)
            throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < needUpdateVersion4iSharesyncContacts.size(); i++) {
            Contact mOfficeContact = needUpdateVersion4iSharesyncContacts.get(i);
            // need get display name of native after insert or update nativeContact for lagecy version
            Contact sysContact = ContactDao.getContactVersion(cr, mOfficeContact.getRawContactId());
            mOfficeContact.setDisplayName(sysContact.getDisplayName());
            mOfficeContact.setVersion(sysContact.getVersion());
            // Commits go to the app provider in batches of the shared threshold, and the remainder
            // is committed after the loop.
            IShareSyncContactDao.updateContactVersion(ops, mOfficeContact, cr);
            if (ops.size() >= Constant.minOpsForCommit_200) {
                executeOpsForiShareSyncContacts(cr, ops);
                ops.clear();
            }
        }
        if (ops.size() > 0) {
            executeOpsForiShareSyncContacts(cr, ops);
        }
    }
    
    /**
     * Fills in the group id of app group membership rows whose data1 is null or 0. It looks up the
     * group map by account type, account name and the title held in data3. Rows with no title, or
     * whose key is not in the map, stay unchanged.
     */
    public static void checkGroupId(ContentResolver cr, HashMap<String, ContactGroup> contactGroupMap) throws RemoteException, OperationApplicationException{
        Uri uri;
        Cursor cursor;
        String[] projection;
        String selection;
        String[] selectionArgs;
        int Id;
        String title;
        String accountName;
        String accountType;
        // This URI is a joined view of app raw contacts and app data. The selection relies on both
        // table names it exposes.
        uri = Contact.CONTENT_URI_RAW_CONTACTS_DATA_GROUP;
		projection = new String[] {
				"contact_data._id", 
						"data3", 
						"account_name", 
						"account_type"
		};
		// Only group membership rows without a group id are returned. A row fixed once is not
		// selected again.
		selection = " contact_raw_contacts._id = contact_data.raw_contact_id"
				+ " and mimetype_id = ? "
				+ " and ( data1 is null or data1 = 0 )";
		// The group membership mimetype string is turned into the app's numeric id, because the
		// app data table stores ids.
		selectionArgs = new String[] {
				String.valueOf(ShareSyncUtil.getMimetypeId("vnd.android.cursor.item/group_membership"))
		};
		cursor = cr.query(uri, projection, selection, selectionArgs, null);
		if ( cursor != null ) {
		    if ( cursor.getCount() == 0 ) {
		    	cursor.close();
		    } else {
		    	ArrayList<ContentProviderOperation> ops4UpdateGroup = new ArrayList<ContentProviderOperation>();
			    try {
			    while (cursor.moveToNext()) {
			    	Id= cursor.getInt(0);
			    	title = cursor.getString(1);
			    	accountName = cursor.getString(2);
			        accountType = cursor.getString(3);
			        // Null account fields become "", so the key still builds. For example type
			        // "t", name "" and title "Friends" give "t__Friends".
			        if ( accountType == null ) {
			            accountType = "";
			        }
			        if ( accountName == null ) {
			            accountName = "";
			        }
			    	
			        // A membership row with no title cannot be matched to a group and is left
			        // unchanged.
			        if (title != null) {
			            //mOffice contacts and mOffice groups
			            String key = new StringBuilder(accountType.trim()).append("_").append(accountName.trim()).append("_").append(title.trim()).toString();
			            // The key is built from the trimmed type, name and title joined by
			            // underscores, in the same form as the keys of the group map.
			            ContactGroup groupTmp = contactGroupMap.get(key);
			            if ( groupTmp == null ) {
			            	// this shouldn't come through
			            	Log.e("iShareSync", "error for contact group sync:" + title);
			                continue;
			            }
			            // Only data1 of this data row is set, to the matched group's id. The
			            // updates are committed to the app provider in batches.
			            ops4UpdateGroup.add(ContentProviderOperation
		                           .newUpdate(Contact.CONTENT_URI_DATA)
		                           .withSelection("_id = ? ", new String[] { String.valueOf(Id)})
		                                   .withValue("data1", groupTmp.getId()).build());
			            if (ops4UpdateGroup.size() >= Constant.minOpsForCommit_200) {
			            	executeOpsForiShareSyncContacts(cr, ops4UpdateGroup);
			                ops4UpdateGroup.clear();
			            }
			        }
			    }
			    } finally {
			        cursor.close();
			    }
			    if (ops4UpdateGroup.size() > 0) {
			    	executeOpsForiShareSyncContacts(cr, ops4UpdateGroup);
			        ops4UpdateGroup.clear();
			    }
		    }
		}
    }
}
