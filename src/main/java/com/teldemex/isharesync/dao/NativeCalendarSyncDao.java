/*
 * Two-way synchronisation between the device's calendar provider and the iShareSync content
 * provider, covering calendars and then events. Calendars are reconciled first, and the result is
 * a GUID-keyed map that event processing uses to find native calendar ids. Events then pass
 * through a fixed sequence of steps: deletions and additions from the Outlook side are applied to
 * the phone, and new, deleted and modified phone events are written back as iCalendar text. The
 * two stores are linked by one value: the iShareSync "guid" equals the native "_sync_id", and
 * exception instances point to their series through ORIGINAL_SYNC_ID. All writes go through
 * ContentProviderOperation batches, which are split into chunks when they grow large.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.domain.NativeCalendar;
import com.teldemex.isharesync.domain.NativeCalendar.NativeCalendarCol;
import com.teldemex.isharesync.domain.NativeEvent.NativeEventCol;
import com.teldemex.isharesync.domain.NativeReminder.NativeReminderCol;
import com.teldemex.isharesync.service.SyncModule.SyncDirection;
import com.teldemex.isharesync.service.SyncService;
import com.teldemex.isharesync.util.ExdateWrapper;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;
import com.teldemex.isharesync.util.StringUtil;
import com.teldemex.isharesync.util.VAlarmWrapper;
import com.teldemex.isharesync.util.VEventWrapper;
import com.teldemex.isharesync.util.VTimeZoneWrapper;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

/**
 * Stateless holder of static sync steps; each call to doSync runs the full calendar-then-event
 * pass against the given Context's content resolvers.
 */
public class NativeCalendarSyncDao {

	/**
	 * Adds 3 to the service progress and doEventSync adds 7 more, so one call advances progress by
	 * 10. isPrepare is forwarded to doEventSync unchanged.
	 */
	public static void doSync(Context context, SyncService syncService,SyncDirection syncDirection,boolean isPrepare) throws RemoteException, OperationApplicationException, ParseException {
		ArrayList<NativeCalendar> needDelCalendarsFromDevice = new ArrayList<NativeCalendar>();
		// needDelCalendarsFromDevice is filled here but only acted on after events are processed,
		// so events are still matched against those calendars' ids first.
		HashMap<String, NativeCalendar> nativeCalendarMap = doCalendarSync(context, needDelCalendarsFromDevice);
		syncService.setProgress(syncService.getProgress() + 1);

		//event
		doEventSync(context, syncService,isPrepare,nativeCalendarMap);
		syncService.setProgress(syncService.getProgress() + 1);
		
		//Delete the calendar which should be deleted.
		for (NativeCalendar cal : needDelCalendarsFromDevice) {
			// Calendar rows are deleted through the sync-adapter URI with the native id appended,
			// one resolver call per calendar rather than a batch.
			Uri uri = ContentUris.withAppendedId(NativeCalendarCol.getSyncAdapterURI4NativeContent(), cal.getId());
			context.getContentResolver().delete(uri, null, null);
		}
		syncService.setProgress(syncService.getProgress() + 1);
	}

	/**
	 * The calendar data will be flowed both direction: 
	 * 1) from the system to the ShartSync database 
	 * 2) from the ShartSync database to the system.
	 */
	private static HashMap<String, NativeCalendar> doCalendarSync(Context context,ArrayList<NativeCalendar> needDelCalendarsFromDevice) {
		// Native calendars keyed by GUID; this same map is returned after newly created calendars
		// are added to it.
		HashMap<String, NativeCalendar> sysCalendarMap = NativeCalendarDao.getSysCalendarMap_Key_GUID(context);

		// #2. All Calendars from the ShareSync database.
		HashMap<String, NativeCalendar> iShareSyncCalendarMap = IShareSycnNativeCalendarDao.getiShareSyncCalendarMap(context);

		// Every device calendar is checked against the iShareSync copy with the same GUID; matched
		// keys are removed so that only calendars unknown to the device remain for the second
		// loop.
		for (String key : sysCalendarMap.keySet()) {
			NativeCalendar sysCal = sysCalendarMap.get(key);
			NativeCalendar iShareSyncCal = iShareSyncCalendarMap.get(key);
			// A device calendar with no iShareSync counterpart is queued for deletion, but it
			// stays in the returned map.
			if (iShareSyncCal == null) {
				needDelCalendarsFromDevice.add(sysCal);
			} else {
				iShareSyncCalendarMap.remove(key);
				// Only the display name is compared. When it differs, the iShareSync values
				// overwrite the native calendar, so the iShareSync side wins renames.
				if (!sysCal.getDisplayName().equals(iShareSyncCal.getDisplayName())) {
					// * Modify Calendar
					NativeCalendarDao.updateNativeCalendar(context, iShareSyncCal);
				}
			}
		}
		// Anything left here exists only in iShareSync and is created on the device.
		for (String key : iShareSyncCalendarMap.keySet()) {
			/**
			 * 直接将新增的从同步数据库同步到本地数据库
			 */

			NativeCalendar iShareSyncCal = iShareSyncCalendarMap.get(key);
			NativeCalendarDao.addNativeCalendar(context, iShareSyncCal);
			// Writes the id assigned by the native insert back to the iShareSync record; this
			// relies on addNativeCalendar setting that id on the same object.
			IShareSycnNativeCalendarDao.updateiShareSyncCalId(context, iShareSyncCal);
			// Putting the new calendar into the map lets processOutlookAddedAndModified resolve
			// calendar_guid for events in calendars created during this same sync.
			sysCalendarMap.put(key, iShareSyncCal);
		}
		
		// Keys are calendar GUIDs and values carry the native id and owner account that event
		// inserts need.
		return sysCalendarMap;
	}

	/**
	 * Runs the event steps in a fixed order. nativeCalendarMap is keyed by GUID for Outlook-side
	 * rows, and nativeCalendarMap2 is keyed by native id for phone-side rows.
	 */
	private static void doEventSync(Context context, SyncService notify,boolean isFirstSync, HashMap<String, NativeCalendar> nativeCalendarMap) throws RemoteException, OperationApplicationException, ParseException {
		HashMap<Integer, NativeCalendar> nativeCalendarMap2 = NativeCalendarDao.getSysCalendarMap_Key_ID(context);		
		StringBuffer sbCalIDs = new StringBuffer();
		int i = 0;
		// Builds a comma-separated id list for SQL "in (...)" clauses. The counter i suppresses
		// the comma after the last key, so ids 3, 5 and 7 give "3,5,7".
		for (Integer key : nativeCalendarMap2.keySet()) {
			sbCalIDs.append(String.valueOf(key));
			if (i < nativeCalendarMap2.size() - 1) {
				sbCalIDs.append(",");
			}
			i++;
		}
		
		// The phone's deleted and modified events are captured before any step runs, because later
		// steps clear dirty flags and delete rows, and these maps decide which side wins a
		// conflict.
		Map<String,String> phoneDeletedMap = NativeEventDao.getDeletedEvents(context,sbCalIDs.toString());
		
		Map<String,String> phoneModifiedMap = NativeEventDao.getModifiedEvents(context,sbCalIDs.toString());
		
		notify.setProgress(notify.getProgress() + 1);
		
		/* [START] event */
		processOutlookDeleted(context);
		notify.setProgress(notify.getProgress() + 1);
		// Phone-side deletions and edits are excluded here through the two maps, so a change made
		// on the phone is never overwritten by the Outlook copy in the same pass.
		processOutlookAddedAndModified(context, nativeCalendarMap, phoneDeletedMap, phoneModifiedMap,sbCalIDs.toString());
		notify.setProgress(notify.getProgress() + 1);
		// Runs after the Outlook inserts; those rows already carry a _sync_id, so they are not
		// picked up again as new phone data.
		processPhoneNewData(context, nativeCalendarMap2, sbCalIDs.toString());
		notify.setProgress(notify.getProgress() + 1);
		processPhoneDeleted(context, phoneDeletedMap, sbCalIDs.toString());
		notify.setProgress(notify.getProgress() + 1);
		// Must run before processPhoneModified. It clears SYNC_DIRTY on series masters whose
		// instances changed, so processPhoneModified does not rebuild those masters a second time
		// without their EXDATE and instance data.
		processPhoneModified4RepeatEx(context, nativeCalendarMap2 ,sbCalIDs.toString());
		notify.setProgress(notify.getProgress() + 1);
		processPhoneModified(context, nativeCalendarMap2, sbCalIDs.toString());
		notify.setProgress(notify.getProgress() + 1);
		/* [END] event */
	}

	/**
	 * In the outlook patch,this kind of event will be deleted softly at first,
	 * that's to say ,instead of deleting them directly,
	 * the column 'deleted' will be set to '1' to identify which event is a deleted event. 
	 * 
	 * So now you need get deleted events out and delete them from the native calendar. 
	 * At last you have to remove them from the iShareSync database with delete sql. 
	 */
	private static void processOutlookDeleted(Context context) throws RemoteException, OperationApplicationException {
		// Rows in the iShareSync store flagged deleted = 1 are the soft-deleted events.
		String strWhere = " deleted = ? ";
		String [] args = new String[]{"1"};
		String[] projection = new String[] { "guid" };

		// #7.1 outlook deleted
		Cursor cur = context.getContentResolver().query(NativeEventCol.CONTENT_URI, projection, strWhere, args, null);
		if (cur != null) {
			// #7.1.1 delete the event out of native database by guid
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			while (cur.moveToNext()) {
				String guid = cur.getString(cur.getColumnIndex("guid"));
				// Two deletes per GUID: one for the event whose _sync_id matches and one for every
				// instance whose ORIGINAL_SYNC_ID points to it, so a recurring series is removed
				// together with its exceptions.
				ops.add(ContentProviderOperation.newDelete(NativeEventCol.getSyncAdapterURI4NativeContent()).withSelection("_sync_id = ? ",new String[] { guid }).build());
				ops.add(ContentProviderOperation.newDelete(NativeEventCol.getSyncAdapterURI4NativeContent()).withSelection(NativeEventCol.ORIGINAL_SYNC_ID + " = ? ",new String[] { guid }).build());
			}
			cur.close();

			// The native deletions are committed before the iShareSync rows are removed. If
			// applyBatch throws, the delete below is never reached, and the soft-deleted rows
			// remain for the next sync.
			executeOps(context.getContentResolver(), ops, NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);

			// #7.1.2 delete the event out of iShareSync database
			context.getContentResolver().delete(NativeEventCol.CONTENT_URI, strWhere, args);
		}
	}

	/**
	 * Normal events added in outlook 2 mobile,which means not events from the
	 * phone , only guid in the iShareSync database
	 * 
	 * 获取outlook手机补丁新增和修改的日程
	 */
	private static void processOutlookAddedAndModified(Context context,HashMap<String, NativeCalendar> nativeCalendarMap, Map<String, String> phoneDeletedMap, Map<String,String> phoneModifiedMap, String calIds) throws RemoteException,OperationApplicationException {
		// "_id > 0" selects dirty rows that already have a native event id stored, which are
		// events inserted on the phone in an earlier sync and since changed in Outlook.
		String strWhere = " outlook_dirty = ? and _id > ? ";
		String [] args = new String[]{"1","0"};
		String[] projection = new String[] { "guid" };
		
		Cursor cur = context.getContentResolver().query(NativeEventCol.CONTENT_URI, projection, strWhere, args, null);
		if (cur != null) {
			ArrayList<ContentProviderOperation> opsDel = new ArrayList<ContentProviderOperation>();
			while (cur.moveToNext()) {
				String guid = cur.getString(cur.getColumnIndex("guid"));
				// Events also changed or deleted on the phone are left to the phone-side steps.
				if (phoneDeletedMap.containsKey(guid) || phoneModifiedMap.containsKey(guid)) {
					continue;
				}

				// The existing native copy, together with its exception instances, is removed so
				// the second pass below can insert a fresh copy from the current content.
				opsDel.add(ContentProviderOperation.newDelete(NativeEventCol.getSyncAdapterURI4NativeContent()).withSelection("_sync_id = ? ",new String[] { guid }).build());
				opsDel.add(ContentProviderOperation.newDelete(NativeEventCol.getSyncAdapterURI4NativeContent()).withSelection(NativeEventCol.ORIGINAL_SYNC_ID + " = ? ",new String[] { guid }).build());
			}
			cur.close();
			executeOps(context.getContentResolver(), opsDel,NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);

			// Read after the deletions, so events removed above are absent from this map and will
			// be re-inserted. Events that were not deleted and are already on the device are
			// skipped.
			Map<String,String> allNativeEventMap = NativeEventDao.getAllEventMap(context, calIds);
			
			strWhere = " outlook_dirty = ? ";
			args = new String[]{"1"};
			// This second pass covers every dirty row, both new Outlook events (no native id yet)
			// and the modified ones just deleted from the device.
			projection = new String[] { "guid","calendar_guid","content" };
			cur = context.getContentResolver().query(NativeEventCol.CONTENT_URI, projection, strWhere, args, null);
			if (cur != null) {
				ArrayList<ContentProviderOperation> ops4SysNativeAdd = new ArrayList<ContentProviderOperation>();
				List<VEvent> vevents = new ArrayList<VEvent>();
				List<String> failedGuids = new ArrayList<String>();
				while (cur.moveToNext()) {
					String guid = cur.getString(cur.getColumnIndex("guid"));
					if (phoneDeletedMap.containsKey(guid) || phoneModifiedMap.containsKey(guid)) {
						//Events which modified or deleted in the phone are handled by the phone processing.
						continue;
					}
					
					if(allNativeEventMap.containsKey(guid)){
						//If the event has exists in the calendar database
						// then do nothing and continue;
						continue;
					}
					
					String calGuid = cur.getString(cur.getColumnIndex("calendar_guid"));	
					String content = cur.getString(cur.getColumnIndex("content"));
					InputStream in = StringUtil.String2InputStream(content);
					CalendarBuilder builder = new CalendarBuilder();
					try {
						// Parses the stored iCalendar text with ical4j. Any failure for this row,
						// including parsing, lands in the catch below and marks only this GUID as
						// failed.
						Calendar willAddCal = builder.build(in);
						NativeCalendar cal = nativeCalendarMap.get(calGuid);
						ContentValues values = new ContentValues();
						// calendar_guid is resolved through the GUID map returned by
						// doCalendarSync, which also contains calendars created earlier in this
						// sync.
						values.put("calendar_id", cal.getId());
						
						/** START the logic that will add events those who will support exdate */
						ComponentList events = willAddCal.getComponents("VEVENT");
						VEvent event = null;
						List<VEvent> exModifiedEvents = new ArrayList<VEvent>();// The repeat modified/deleted events.
						// With several VEVENTs, the one carrying RRULE is taken as the series
						// master and the rest are modified instances. This is the same layout
						// processPhoneModified4RepeatEx produces when it writes series back.
						if(events.size() == 1){
							event = (VEvent) willAddCal.getComponents("VEVENT").get(0);
						}else{
							for (Object tmp : events) {
								VEvent tmpEvent = (VEvent)tmp;
								if(tmpEvent.getProperty("RRULE") != null){
									event = tmpEvent;
								}else{
									exModifiedEvents.add(tmpEvent);
								}
							}
						}
						
						VEventWrapper.resolve(event, values);
						
						//#2 TimeZone
						if(values.containsKey("allDay")){
							values.put("eventTimezone","UTC");
						}else{
							if (willAddCal.getComponents("VTIMEZONE").size() > 0) {
								VTimeZone tz = (VTimeZone) willAddCal.getComponents("VTIMEZONE").get(0);	
								VTimeZoneWrapper.resolve(tz,values);
							}else{
								if (!values.containsKey("eventTimezone")) {
									values.put("eventTimezone", TimeZone.getDefault().getID());
								}
							}
						}
						
						// Linking the native row to the iShareSync record: later steps match on
						// _sync_id = guid and ORIGINAL_SYNC_ID = guid.
						values.put("_sync_id", guid);
						values.remove("organizer");
						// Any organizer taken from the iCalendar data is replaced with the owning
						// calendar's account.
						values.put("organizer", cal.getOwnerAccount());
						if(event.getAlarms() != null && event.getAlarms().size() > 0){
							values.put("hasAlarm", 1);
						}
						values.put("hasAttendeeData", 1);
						ops4SysNativeAdd.add(ContentProviderOperation.newInsert(NativeEventCol.getSyncAdapterURI4NativeContent()).withValues(values).build());
						// vevents is kept index-aligned with ops4SysNativeAdd, because
						// execOpsForAddedEventsFromOutlook pairs each batch result with the event
						// at the same position.
						vevents.add(event);
						Property exDateProp = event.getProperty(Property.EXDATE);
						if(exDateProp != null){
							// Each EXDATE becomes its own native row built by ExdateWrapper from
							// the master's values. The null placeholder keeps the index alignment
							// and tells the executor to skip the id write-back and reminder for
							// that row.
							List<ContentValues> exDelEvents = ExdateWrapper.resolve(exDateProp,values);
							for (ContentValues exCV : exDelEvents) {
								//Aiming to fake something which will flow the following operation.
								//And these vevents list which contains null object , well, it just identifies which operation to add reminders . 
								ops4SysNativeAdd.add(ContentProviderOperation.newInsert(NativeEventCol.getSyncAdapterURI4NativeContent()).withValues(exCV).build());
								vevents.add(null);
							}
						}
						
						//If repeat modified events list is not null.
						if(exModifiedEvents != null && exModifiedEvents.size() > 0){
							for (VEvent tmpEvent : exModifiedEvents) {
								ContentValues cvTmp = new ContentValues();
								cvTmp.put("calendar_id",cal.getId());
								
								VEventWrapper.resolve(tmpEvent, cvTmp);
								
								//#2 TimeZone
								if(!cvTmp.containsKey("eventTimezone")){
									//can not find a timezone for the repeat modified events,
									//so use the field 'eventTimezone' of the root repeat event.
									cvTmp.put("eventTimezone",values.getAsString("eventTimezone") );
								}
								
								cvTmp.remove("organizer");
								cvTmp.put("organizer", cal.getOwnerAccount());
								if(tmpEvent.getAlarms() != null && tmpEvent.getAlarms().size() > 0){
									cvTmp.put("hasAlarm", 1);
								}
								cvTmp.put("hasAttendeeData", 1);
								// Ties the instance to its series through the master's _sync_id,
								// which is the iShareSync GUID.
								cvTmp.put(NativeEventCol.ORIGINAL_SYNC_ID, values.getAsString("_sync_id"));
								ops4SysNativeAdd.add(ContentProviderOperation.newInsert(NativeEventCol.getSyncAdapterURI4NativeContent()).withValues(cvTmp).build());
								vevents.add(tmpEvent);
							}
						}
						
						// Flushing only happens after all operations for one event have been
						// added, so a master and its exception rows are applied in the same batch.
						// A single event with many instances can push a batch past the threshold.
						if(ops4SysNativeAdd.size() >= Constant.minOpsForCommit_200){
							execOpsForAddedEventsFromOutlook(context.getContentResolver(), ops4SysNativeAdd,vevents,NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);
							ops4SysNativeAdd.clear();
							vevents.clear();
						}
					} catch (Exception e) {
						LogUtil.log("iShareSync",Log.ERROR,e.getMessage(),e);
						e.printStackTrace();
						// On failure, ops already queued for this event stay in the batch; only
						// the GUID is recorded so it can be flagged dirty again below.
						failedGuids.add(guid);
					}
				}
				cur.close();
				if(ops4SysNativeAdd.size() > 0){
					// Flushes the final partial batch. Inserted rows get their native _id and
					// outlook_dirty = 0 written back inside the executor.
					execOpsForAddedEventsFromOutlook(context.getContentResolver(), ops4SysNativeAdd,vevents,NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);
					ops4SysNativeAdd.clear();
					vevents.clear();
				}
				
				ContentValues values = new ContentValues();
				values.put("outlook_dirty", "0");
				// This clears every row still marked, including rows skipped above. Rows that
				// failed are marked again so the next sync retries them.
				context.getContentResolver().update(NativeEventCol.CONTENT_URI, values, strWhere, args);
				for (String failedGuid : failedGuids) {
					// A failed GUID gets outlook_dirty = 1 again through a separate update per
					// GUID, made after the blanket reset above.
					values.put("outlook_dirty", "1");
					context.getContentResolver().update(NativeEventCol.CONTENT_URI, values, "guid = ? ", new String[] {failedGuid});
				}
			}
		}
	}

	/**
	 * new data in the phone
	 */
	private static void processPhoneNewData(Context context,HashMap<Integer, NativeCalendar> nativeCalendarMap2, String calIds) throws RemoteException,OperationApplicationException {
		// Selects native events in the synced calendars that are neither exception instances (no
		// originalInstanceTime) nor linked to iShareSync (no _sync_id), which are events created
		// on the phone.
		String where = " calendar_id in (  " + calIds+ " ) and (originalInstanceTime is null or originalInstanceTime = '') and (_sync_id is null or _sync_id = '') ";
		Cursor managedCursor = context.getContentResolver().query(NativeEventCol.NATIVE_CONTENT_URI, null, where, null,null);
		if (managedCursor != null) {
			ArrayList<ContentProviderOperation> ops4Sys = new ArrayList<ContentProviderOperation>();
			ArrayList<ContentProviderOperation> ops4iShareSync = new ArrayList<ContentProviderOperation>();
			while (managedCursor.moveToNext()) {
				// #1 ID
				int idColIdx = managedCursor.getColumnIndex("_id");
				int id = managedCursor.getInt(idColIdx);
				// The GUID is derived from the native row id and becomes both the iShareSync key
				// and the native _sync_id.
				String guid = ShareSyncUtil.generateGUID(context, id);

				int calIdColIdx = managedCursor.getColumnIndex("calendar_id");
				int calId = managedCursor.getInt(calIdColIdx);

				// #2 VEVENT.
				VEvent event = VEventWrapper.resolve(managedCursor);
				Uid uid = new Uid(guid);
				event.getProperties().add(uid);

				// #3 VALARM.
				VAlarm alarm = NativeReminderDao.getVAlarm(context, id);
				if (alarm != null) {
					event.getAlarms().add(alarm);
				}

				// #4 Calendar.
				VTimeZone vTimeZone = VTimeZoneWrapper.resolve(managedCursor);

				Calendar icsCalendar = new Calendar();
				icsCalendar.getProperties().add(new ProdId("-//Events Calendar//iCal4j 1.0//EN"));
				icsCalendar.getProperties().add(CalScale.GREGORIAN);
				icsCalendar.getProperties().add(Version.VERSION_2_0);
				icsCalendar.getComponents().add(event);
				icsCalendar.getComponents().add(vTimeZone);

				// New records start at version 1 and store the native _id, which is what
				// processOutlookAddedAndModified's "_id > 0" test later relies on.
				ops4iShareSync.add(ContentProviderOperation.newInsert(NativeEventCol.CONTENT_URI)
						.withValue("calendar_guid", nativeCalendarMap2.get(calId).getGuid())
						.withValue("_id", id).withValue("guid", guid)
						.withValue("version", "1").withValue("content", icsCalendar.toString()).build());

				// Writes the GUID back through the sync-adapter URI and clears SYNC_DIRTY, so the
				// next run does not treat the event as new or modified.
				ops4Sys.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(NativeEventCol.getSyncAdapterURI4NativeContent(), id))
						.withValue("_sync_id", guid)
						.withValue(NativeEventCol.SYNC_DIRTY, "0").build());
			}
			managedCursor.close();

			// The iShareSync inserts are applied before the native link-back. They go to two
			// different authorities, so they cannot share one batch.
			executeOps(context.getContentResolver(), ops4iShareSync, "com.teldemex.isharesync.dao.DBProvider");
			executeOps(context.getContentResolver(), ops4Sys, NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);
		}
	}

	/**
	 * #2 phone deleted
	 * 
	 * 手机删除事件需要处理当前事件，以及重复事件中包含的事件（包括重复删除事件和该事件关联的修改事件）
	 */
	private static void processPhoneDeleted(Context context,Map<String, String> phoneDeletedMap, String calIds) throws RemoteException,OperationApplicationException {
		ArrayList<ContentProviderOperation> opsDelFromiShareSync = new ArrayList<ContentProviderOperation>();
		ArrayList<ContentProviderOperation> opsDelFromNative = new ArrayList<ContentProviderOperation>();
		// Keys come from the map captured at the start of doEventSync. Each GUID removes the
		// iShareSync record plus the native master and any rows whose ORIGINAL_SYNC_ID refers to
		// it.
		for (String guid : phoneDeletedMap.keySet()) {
			opsDelFromiShareSync.add(ContentProviderOperation.newDelete(NativeEventCol.CONTENT_URI)
					.withSelection("guid = ? ", new String[] {guid}).build());

			opsDelFromNative.add(ContentProviderOperation.newDelete(NativeEventCol.getSyncAdapterURI4NativeContent())
					.withSelection("_sync_id = ? ", new String[] {guid}).build());
			opsDelFromNative.add(ContentProviderOperation.newDelete(NativeEventCol.getSyncAdapterURI4NativeContent())
					.withSelection(NativeEventCol.ORIGINAL_SYNC_ID + " = ? ", new String[] {guid}).build());
		}
		executeOps(context.getContentResolver(), opsDelFromiShareSync, "com.teldemex.isharesync.dao.DBProvider");
		executeOps(context.getContentResolver(), opsDelFromNative, NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);
	}

	/**
	 * #3 Phone modified
	 * 
	 * Events modified in the phone are marked with sync_dirty = 1; their content
	 * is written to the iShareSync database with an increased version.
	 */
	private static void processPhoneModified(Context context,HashMap<Integer, NativeCalendar> nativeCalendarMap2, String calIds) throws RemoteException,OperationApplicationException {
		// Only series masters or single events (no originalInstanceTime) that are dirty, not
		// deleted and already linked through _sync_id are exported. Rows whose instances changed
		// were already cleaned by processPhoneModified4RepeatEx.
		String where = " calendar_id in (  " + calIds +  " ) and  (originalInstanceTime is null or originalInstanceTime = '') and " + NativeEventCol.SYNC_DIRTY + " = ? and deleted <> ? and _sync_id is not null and _sync_id <> '' ";
		String[] whereArgs = new String[] { "1", "1" };
		Cursor managedCursor = context.getContentResolver().query(NativeEventCol.NATIVE_CONTENT_URI, null, where, whereArgs, null);
		if (managedCursor != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			while (managedCursor.moveToNext()) {
				// #1 ID
				int idColIdx = managedCursor.getColumnIndex("_id");
				int id = managedCursor.getInt(idColIdx);

				int guidColIdx = managedCursor.getColumnIndex("_sync_id");
				String guid = managedCursor.getString(guidColIdx);

				int calIdColIdx = managedCursor.getColumnIndex("calendar_id");
				int calId = managedCursor.getInt(calIdColIdx);

				// #2 VEVENT.
				VEvent event = VEventWrapper.resolve(managedCursor);
				Uid uid = new Uid(guid);
				event.getProperties().add(uid);

				// #3 VALARM.
				VAlarm alarm = NativeReminderDao.getVAlarm(context, id);
				if (alarm != null) {
					event.getAlarms().add(alarm);
				}

				// #4 Calendar.
				VTimeZone vTimeZone = VTimeZoneWrapper.resolve(managedCursor);
				Calendar icsCalendar = new Calendar();
				icsCalendar.getProperties().add(new ProdId("-//Events Calendar//iCal4j 1.0//EN"));
				icsCalendar.getProperties().add(CalScale.GREGORIAN);
				icsCalendar.getProperties().add(Version.VERSION_2_0);
				icsCalendar.getComponents().add(event);
				icsCalendar.getComponents().add(vTimeZone);

				// The version is read per event and raised by one; for example, a stored version
				// of 3 is written as 4.
				int currentEventVersion = IShareSyncNativeEventDao.getEventVersion(context, guid);
				ops.add(ContentProviderOperation.newUpdate(NativeEventCol.CONTENT_URI)
						.withValue("calendar_guid", nativeCalendarMap2.get(calId).getGuid())
						.withValue("version", currentEventVersion + 1)
						.withValue("content", icsCalendar.toString())
						.withSelection("guid = ? ", new String[] {guid}).build());

			}
			managedCursor.close();
			// The content is written to iShareSync first. Dirty flags are cleared afterwards with
			// the same selection, so a failed batch leaves the events dirty for the next sync.
			executeOps(context.getContentResolver(), ops, "com.teldemex.isharesync.dao.DBProvider");

			// #7 update the sync_dirty status after we finished to flow to the iShareSync;
			ContentValues values = new ContentValues();
			values.put(NativeEventCol.SYNC_DIRTY,"0");
			context.getContentResolver().update(NativeEventCol.getSyncAdapterURI4NativeContent(), values,where, whereArgs);
		}
	}

	/**
	 * event in the phone: 1) repeat modified 2) the original event(maybe exist
	 * lots of repeat delete event in it,bacause the operator of deleting a
	 * repeat event will only mark the deleting event with a status 2 instead of
	 * deleting it directly)
	 */
	private static void processPhoneModified4RepeatEx(Context context,HashMap<Integer, NativeCalendar> nativeCalendarMap2, String calIds) throws RemoteException,OperationApplicationException, ParseException {
		// Matches dirty exception instances, which are rows carrying an originalInstanceTime.
		String where = " calendar_id in (  " + calIds +  " ) and originalInstanceTime <> '' and "+NativeEventCol.SYNC_DIRTY+" = ? ";
		String[] whereArgs = new String[] { "1" };
		String[] projection = new String[] { NativeEventCol.ORIGINAL_SYNC_ID };
		Cursor cur = context.getContentResolver().query(NativeEventCol.NATIVE_CONTENT_URI, projection, where, whereArgs, null);
		if (cur != null) {
			// Used as a set. Several changed instances of one series collapse to a single GUID, so
			// each series is rebuilt once.
			Map<String, String> guidMap = new HashMap<String, String>();
			while (cur.moveToNext()) {
				String guid = cur.getString(cur.getColumnIndex(NativeEventCol.ORIGINAL_SYNC_ID));
				guidMap.put(guid, guid);
			}
			cur.close();

			ArrayList<ContentProviderOperation> ops4iSharesync = new ArrayList<ContentProviderOperation>();
			ArrayList<ContentProviderOperation> ops4Native = new ArrayList<ContentProviderOperation>();
			for (String guid : guidMap.keySet()) {
				where = " _sync_id = ? ";
				String[] whereArgs1 = new String[] { guid };
				// Loads the series master by its _sync_id; the whole series is re-exported as one
				// iCalendar document.
				cur = context.getContentResolver().query(NativeEventCol.NATIVE_CONTENT_URI, null, where, whereArgs1,null);
				if (cur == null) {
					return;
				}

				// #1 ID
				while (cur.moveToNext()) {
					int idColIdx = cur.getColumnIndex("_id");
					int id = cur.getInt(idColIdx);

					int calIdColIdx = cur.getColumnIndex("calendar_id");
					int calId = cur.getInt(calIdColIdx);

					// The all-day flag decides how EXDATE values are written: date-times in the
					// master's zone, or plain dates marked VALUE=DATE.
					boolean isAllDay = cur.getInt(cur.getColumnIndex("allDay")) == 1 ? true : false;

					// #2 VEVENT.
					VEvent event = VEventWrapper.resolve(cur); 
					Uid uid = new Uid(guid);
					event.getProperties().add(uid);

					// #3 VALARM.
					VAlarm alarm = NativeReminderDao.getVAlarm(context, id);
					if (alarm != null) {
						event.getAlarms().add(alarm);
					}

					// #4 Calendar.
					VTimeZone vTimeZone = VTimeZoneWrapper.resolve(cur);

					Calendar icsCalendar = new Calendar();
					icsCalendar.getProperties().add(new ProdId("-//Events Calendar//iCal4j 1.0//EN"));
					icsCalendar.getProperties().add(CalScale.GREGORIAN);
					icsCalendar.getProperties().add(Version.VERSION_2_0);

					// #5 EXDATE
					String whereEx = NativeEventCol.ORIGINAL_SYNC_ID + " = ? and " + "eventStatus" + " = 2 ";
					String[] whereArgsEx = new String[] { guid };
					String[] projectionEx = new String[] {"_id", "originalInstanceTime" };
					Cursor curEx = context.getContentResolver().query(NativeEventCol.NATIVE_CONTENT_URI, projectionEx,whereEx, whereArgsEx, null);
					ExDate exDate = new ExDate();
					StringBuffer sb = new StringBuffer();
					if (!isAllDay) {
						net.fortuna.ical4j.model.TimeZone exTz = new net.fortuna.ical4j.model.TimeZone(vTimeZone);
						exDate.setTimeZone(exTz);
						if (curEx != null) {
							int i = 0;
							while (curEx.moveToNext()) {
								int idColIdxEx = curEx.getColumnIndex("_id");
								int idEx = curEx.getInt(idColIdxEx);
								
								//Update the sync dirty.
								ops4Native.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
									                                  	NativeEventCol.getSyncAdapterURI4NativeContent(),idEx))
									                                  	.withValue(NativeEventCol.SYNC_DIRTY, "0").build());
								
								// Column 1 is originalInstanceTime in projectionEx, the
								// millisecond start of the removed occurrence.
								DateTime dateTime = new DateTime(curEx.getLong(1));
								dateTime.setTimeZone(exTz);
								if (i > 0) {
									sb.append(",");
								}
								// Values are joined with commas, so two cancelled instances give
								// "d1,d2" in one EXDATE property.
								sb.append(dateTime.toString());
								i++;
							}
							curEx.close();
						}
					} else {
						if (curEx != null) {
							int i = 0;
							while (curEx.moveToNext()) {
								int idColIdxEx = curEx.getColumnIndex("_id");
								int idEx = curEx.getInt(idColIdxEx);
								
								//Update the sync dirty.
								ops4Native.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
										NativeEventCol.getSyncAdapterURI4NativeContent(),idEx))
										.withValue(NativeEventCol.SYNC_DIRTY, "0").build());
								
								Date date = new Date(curEx.getLong(1));
								if (i > 0) {
									sb.append(",");
								}
								sb.append(date.toString());
								i++;
							}

							curEx.close();
						}
						exDate.getParameters().add(Value.DATE);
					}
					// EXDATE is attached only when at least one cancelled instance was found.
					if (sb.length() > 0) {
						exDate.setValue(sb.toString());
						event.getProperties().add(exDate);
					}
					icsCalendar.getComponents().add(event);
					icsCalendar.getComponents().add(vTimeZone);

					// #6
					// modified instances of the repeat event (eventStatus is not 2)
					whereEx = NativeEventCol.ORIGINAL_SYNC_ID+ " = ? and (" + "eventStatus"+ " is null or " + "eventStatus" + " = '' or "+ "eventStatus" + " <> 2 )";
					curEx = context.getContentResolver().query(NativeEventCol.NATIVE_CONTENT_URI, null, whereEx,whereArgsEx, null);
					if (curEx != null) {
						while (curEx.moveToNext()) {
							int idColIdxEx = curEx.getColumnIndex("_id");
							int idEx = curEx.getInt(idColIdxEx);
							
							//Update the sync dirty.
							ops4Native.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
																				NativeEventCol.getSyncAdapterURI4NativeContent(),idEx))
																				.withValue(NativeEventCol.SYNC_DIRTY, "0").build());
							
							
							VEvent eventEx = VEventWrapper.resolve(curEx);
							// Shares the master's UID object. Together with the RRULE on the
							// master, this lets the Outlook-side import tell the master apart from
							// its instances.
							eventEx.getProperties().add(uid);
							VAlarm alarmEx = NativeReminderDao.getVAlarm(context, idEx);
							if (alarmEx != null) {
								eventEx.getAlarms().add(alarmEx);
							}
							icsCalendar.getComponents().add(eventEx);
						}
						curEx.close();
					}

					// Version bump per series, using the same rule as processPhoneModified.
					int currentEventVersion = IShareSyncNativeEventDao.getEventVersion(context, guid);
					ops4iSharesync.add(ContentProviderOperation.newUpdate(NativeEventCol.CONTENT_URI)
							.withValue("calendar_guid", nativeCalendarMap2.get(calId).getGuid())
							.withValue("version", currentEventVersion + 1)
							.withValue("content", icsCalendar.toString())
							.withSelection("guid = ? ", new String[] {guid}).build());

					// #5
					ops4Native.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(NativeEventCol.getSyncAdapterURI4NativeContent(), id))
							.withValue(NativeEventCol.SYNC_DIRTY, "0").build());
				}
				cur.close();
			}
			
			//Update events in the ShareSync database.
			executeOps(context.getContentResolver(), ops4iSharesync,"com.teldemex.isharesync.dao.DBProvider");
			
			//Update the SYNC_DIRTY status while we do the sync operation in the iShareSync database.
			executeOps(context.getContentResolver(), ops4Native,NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);
		}
	}
	
	/**
	 * Applies ops to the given authority and returns true on both paths; failures surface only as
	 * exceptions. Lists below the max threshold go through as one batch, including empty lists.
	 */
	private static boolean executeOps(ContentResolver resolver, ArrayList<ContentProviderOperation> ops, String authority) throws RemoteException, OperationApplicationException{
		
		//Large lists are committed in several batches.
		if(ops.size() >= Constant.maxOpsForCommit_500){
			//Split the List into batches of minOpsForCommit_200 operations.
			int n = ops.size() / Constant.minOpsForCommit_200;
			// For example, with a batch size of 200 and 1050 operations, n = 5 full batches cover
			// indices 0 to 999, and the remainder of 50 covers 1000 to 1049.
			int remainder = ops.size() % Constant.minOpsForCommit_200;
			
			ArrayList<ContentProviderOperation> opsTmp = new ArrayList<ContentProviderOperation>();
			int i = 0;
			while(i < n){
				int start = i*Constant.minOpsForCommit_200;
				int end = start + Constant.minOpsForCommit_200;
				opsTmp.addAll(ops.subList(start, end));
				resolver.applyBatch(authority, opsTmp);
				// opsTmp is reused between batches, so it must be cleared after every applyBatch.
				opsTmp.clear();
				
				i++;
			}
			
			//After looping, judge the remainder to see if BatchOperation can be executed.
			if(remainder > 0){
				// After the loop, i equals n, so the last chunk starts right after the final full
				// batch.
				opsTmp.addAll(ops.subList(i*Constant.minOpsForCommit_200, ops.size()));
				resolver.applyBatch(authority, opsTmp);
			}
			
			return true;
		}
		
		//If the size is below the limit, execute directly.
		resolver.applyBatch(authority, ops);
		
		return true;
	}
	
	/**
	 * 
	 * Specially to deal with the operation of which adding events from outlook to phones. 
	 */
	private static void execOpsForAddedEventsFromOutlook(ContentResolver resolver, ArrayList<ContentProviderOperation> ops, List<VEvent> vevents, String authority) throws RemoteException, OperationApplicationException{
		ArrayList<ContentProviderOperation> opsForAddReminder = new ArrayList<ContentProviderOperation>();
		
		// Applied directly, without chunking, because results must stay index-aligned with
		// vevents; callers keep each batch to roughly the flush threshold.
		ContentProviderResult[] results = resolver.applyBatch(authority, ops);
		
		ArrayList<ContentProviderOperation> ops4UpdateEventId = new ArrayList<ContentProviderOperation>();
		// results[i] pairs with vevents.get(i). Null entries mark EXDATE rows that need neither an
		// id write-back nor a reminder.
		for(int i = 0;i < results.length; i ++){
			VEvent event = vevents.get(i);
			if(event != null){
				//Update the event status in the ShareSync database.
				int eventId = 0;
				// Reads back the inserted row to obtain its new native id and the _sync_id that
				// was set from the iShareSync GUID.
				Cursor cursor = resolver.query(results[i].uri, new String[]{"_id","_sync_id"}, null, null, null);
				if(cursor != null){
					if(cursor.moveToFirst()){
						eventId = cursor.getInt(0);
						String guid = cursor.getString(1);
						
						if(guid != null && !guid.isEmpty()){
							//Store the native event id and clear outlook_dirty in the iShareSync database.
							ops4UpdateEventId.add(ContentProviderOperation.newUpdate(NativeEventCol.CONTENT_URI).withValue("_id", eventId).withValue("outlook_dirty", "0").withSelection("guid = ? ", new String[] {guid}).build());
						}
					}
					
					cursor.close();
				}

				//Deal with the reminders.
				ComponentList reminders = event.getAlarms();
				if(reminders != null && reminders.size() > 0){
					// Only the first alarm of the event becomes a native reminder, tied to the new
					// native event id; eventId stays 0 if the inserted row could not be read back.
					VAlarm reminder = (VAlarm)reminders.get(0);
					
					if(reminder != null){
						//If more than one alarm exists, we just get the first one.
						ContentValues values = new ContentValues();
						values.put("event_id", eventId);
						
						VAlarmWrapper.resolve(reminder,values);
						opsForAddReminder.add(ContentProviderOperation.newInsert(NativeReminderCol.getSyncAdapterURI4NativeContent()).withValues(values).build());
					}
				}
			}
		}
		
		// Reminders are inserted only after the events exist, because they need the ids returned
		// by the event batch.
		executeOps(resolver, opsForAddReminder, NativeCalendarCol.NATIVE_CONTENT_AUTHORITY);
		
		// Applied to the iShareSync authority, which is separate from the native calendar
		// authority, so it needs its own batch.
		executeOps(resolver, ops4UpdateEventId, "com.teldemex.isharesync.dao.DBProvider");
	}
	
}
