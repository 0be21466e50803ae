/*
 * Runs the Outlook sync in two background passes that share the service's progress field with a
 * broadcasting monitor thread. prepareData returns the main database path at once, while
 * PrepareDataThread deletes stale copies, runs the contact and native calendar syncs with a last
 * argument of true, and sets progress to 100 or to a negative code. receiveSyncBackData starts
 * ProcessSyncBackDataThread, which checks the returned isharesync_tmp.sqlite, swaps it in as the
 * main database, runs the same syncs with false, schedules reminders and notifies observers and
 * widgets. Each worker sets progress to 0 before starting ChangeProgressThread, which broadcasts
 * while progress stays between 0 and 99.
 */
package com.teldemex.isharesync.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.ContactSyncDao;
import com.teldemex.isharesync.dao.DBProvider;
import com.teldemex.isharesync.dao.NativeCalendarSyncDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.NativeCalendar;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.AppRater;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class OutlookSyncService extends SyncService {

	public OutlookSyncService(Context _ctx, String _token, int _deviceFlg) {
		super(_ctx, _token, _deviceFlg);

	}

	
	/**
	 * Chooses the status text of ChangeProgressThread and whether its broadcasts carry a numeric
	 * progress extra and a closing 100% message; only the back-data type gets both.
	 */
	private static final int ChangeProgressTypePrepareData = 0;
	private static final int ChangeProgressTypeProcessBackData = 1;
	
	@Override
	public void sync() {
		//doesn't need 
	}

	/**
	 * The path comes back before the data in that file is ready, so the caller has to wait for
	 * progress to reach 100, or a negative code, before reading it.
	 */
	@Override
	public String prepareData() {
		String outFileName = this.ctx.getDatabasePath("isharesync.sqlite").getPath();
		
		new PrepareDataThread(this.ctx, this.resolver, this).start();
		
		return outFileName;
		
	}


	
	/**
	 * Worker for prepareData. Progress goes 0, then 1 after cleanup, then 2, then 100. A value of
	 * -1 means a contact or native calendar sync threw, and -2 means the database check failed.
	 */
	private class PrepareDataThread extends Thread{

		private ContentResolver resolver;
		private Context context;
		private SyncService syncService;
		
		PrepareDataThread(Context _context, ContentResolver _resolver, SyncService _syncService){
			this.context = _context;
			this.resolver = _resolver;
			this.syncService = _syncService;
		}
		@Override
		public void run() {
			// Progress is reset before the monitor starts, because a value left at 100 or below 0
			// by an earlier run would end the monitor's loop at once.
			progress = 0;
			new ChangeProgressThread(context,ChangeProgressTypePrepareData).start();

			LogUtil.log("iShareSync", Log.DEBUG, "prepare data begin");
			FileUtil.writeLogFile(true, "prepare data begin", false);
			Calendar start = Calendar.getInstance();
			
			//used to delete old backup dbs
			try{
				// Only isharesync_tmp.sqlite and timestamped copies left by checkBackDB are
				// removed, with their side files. A failure is only logged and preparing goes on.
				File dbPath = context.getDatabasePath("isharesync.sqlite").getParentFile();
				File[] files = dbPath.listFiles();
				if(files != null && files.length > 0){
					for(File file : files){
						String name = file.getName();
						// The startsWith("isharesync.sqlite") test keeps the main database and
						// side files such as isharesync.sqlite-journal. A name such as
						// isharesync_tmp.sqlite-journal still matches the other tests and is
						// deleted.
						if(!name.startsWith("isharesync.sqlite") && name.startsWith("isharesync") && name.contains(".sqlite")){
							file.delete();
						}
					}
				}
			}catch(Exception ex){
				FileUtil.writeLogFile(true, "delete invalid exception.", false);
			}
			
			progress++;

			// If either sync throws, progress is left at -1 and the method returns, so the monitor
			// stops and the later steps, including the 100 mark, never run.
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CONTACTS) != SyncModule.SyncDirection.NONE){
				try {
					ContactSyncDao.doSync(context, resolver, syncService, getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CONTACTS), true);
				} catch (Exception e) {
					String ex = "";
					if(e.getMessage()!=null) ex=e.getMessage();
					Log.e("iShareSync", ex);
					FileUtil.writeLogFile(true, e);
					progress = -1;
					return;
				}
			}
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NATIVE_CALENDAR) != SyncModule.SyncDirection.NONE){
				try{
					NativeCalendarSyncDao.doSync(context, syncService, getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NATIVE_CALENDAR), true);
				}catch(Exception e){
					Log.e("iShareSync", e.getMessage(), e);
					FileUtil.writeLogFile(true, e);
					progress = -1;
					return;
				}
			}
			
			// Because && short-circuits, checkDB4PrepareData runs only when neither contacts nor
			// native calendar is synced. Otherwise progress advances with no query.
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CONTACTS) == SyncModule.SyncDirection.NONE 
					&& getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NATIVE_CALENDAR) == SyncModule.SyncDirection.NONE
					&& !checkDB4PrepareData()){
	        	Log.e("iShareSync", "DB Error.");
	        	FileUtil.writeLogFile(true,"DB Error.", false);
	        	progress = -2;
			}else{
				progress++;    
				
				Calendar end = Calendar.getInstance();
	            long tmpL=  end.getTimeInMillis() - start.getTimeInMillis();
				
				LogUtil.log("iShareSync", Log.DEBUG, "prepare data end: " + tmpL);
				FileUtil.writeLogFile(true, "prepare data end: " + tmpL, false);
				
				// Jumping straight to 100 ends the monitor loop. The prepare type sends no final
				// broadcast, so the last message a listener gets is the previous 10-second tick.
				progress = 100;
			}
		}
		
		//Check Database during prepare data
		private boolean checkDB4PrepareData(){
			boolean result = true;
			
			Uri uri = null;
			
			String[] projection = {
					"count(*) as row_count"
				};
			
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_TASK) != SyncModule.SyncDirection.NONE){
				uri = Task.TaskCol.CONTENT_URI;
			}else if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CALENDAR) != SyncModule.SyncDirection.NONE){
				uri = CalendarObj.CalendarCol.CONTENT_URI;
			}else if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NOTE) != SyncModule.SyncDirection.NONE){
				uri = Note.NoteCol.CONTENT_URI;
			}else if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NATIVE_CALENDAR) != SyncModule.SyncDirection.NONE){
				uri = NativeCalendar.NativeCalendarCol.CONTENT_URI;
			}
			Cursor tmpCursor = resolver.query(uri, projection, null, null, null);
			if(tmpCursor == null){
				LogUtil.log("iShareSync", Log.DEBUG, "DB Error.");
				FileUtil.writeLogFile(true,"DB Error.", false);
				result = false;
			}else{
				int tmpCount = 0;
				if(tmpCursor.moveToFirst()){
					tmpCount = tmpCursor.getInt(tmpCursor.getColumnIndex("row_count"));
					LogUtil.log("iShareSync", Log.DEBUG, "prepare db, tmp count:" + tmpCount);
				}
				tmpCursor.close();
				LogUtil.log("iShareSync", Log.DEBUG, "db check ok.");
				FileUtil.writeLogFile(true,"db check ok.", false);
			}
			
			return result;
		}
	}
	
	/**
	 * Polls the shared progress every 10 seconds and broadcasts it with the service token. A step
	 * that finishes between two ticks is reported late or not at all. The thread ends once
	 * progress drops below 0 or reaches 100.
	 */
	private class ChangeProgressThread extends Thread{
		private Context context;
		private int type = 0;
		private String statusMsg = "";
        public ChangeProgressThread(Context _context, int _type){
        	this.context = _context;
        	this.type = _type;
        	switch(this.type){
        	case ChangeProgressTypePrepareData:
        		this.statusMsg = "Prepare data";
        		break;
        	case ChangeProgressTypeProcessBackData:
        		this.statusMsg = "Process back data";
        		break;
        	}
        }
        
		@Override
		public void run() {
			// Example: a progress of 1 sends "Prepare data,1%", while -1 or 100 ends the loop
			// before anything more is sent.
			while(progress >= 0 && progress < 100)
			{
				if(progress > 100){
					progress = 100;
				}
				

				Intent _intent = new Intent("mobisynapse.isharesync.message.delivery");
				_intent.putExtra("SYNC_ARG", "PROGRESS_PREPARE_OR_PROCESS_BACK_DATA");
				_intent.putExtra("statusMsg", this.statusMsg + "," + progress + "%");
				
				// Only the back-data type carries the numeric progress extra; prepare listeners
				// get the number only inside statusMsg.
				if(ChangeProgressTypeProcessBackData == this.type){
					_intent.putExtra("progress", progress);
				}
				_intent.putExtra("token", OutlookSyncService.this.getToken());
				
				this.context.sendBroadcast(_intent);
				LogUtil.log("iShareSync", Log.DEBUG, "progess:" + progress);
				FileUtil.writeLogFile(true, "progess:" + progress, false);
				
				try {
					Thread.currentThread().sleep(10000L);
				} catch (InterruptedException e) {
					FileUtil.writeLogFile(true, e);
				} 
			}
			

			// A final 100% message goes out only for back-data processing, and a negative end
			// sends nothing more.
			if(ChangeProgressTypeProcessBackData == this.type && progress == 100){
				
				Intent _intent = new Intent("mobisynapse.isharesync.message.delivery");
				_intent.putExtra("SYNC_ARG", "PROGRESS_PREPARE_OR_PROCESS_BACK_DATA");
				_intent.putExtra("statusMsg", this.statusMsg + "," + progress + "%");
				_intent.putExtra("progress", progress);
				_intent.putExtra("token", OutlookSyncService.this.getToken());
				this.context.sendBroadcast(_intent);
				
			}else if(progress < 0){

			}
				
		}    
		
	}

	@Override
	public boolean receiveSyncBackData(String dbName) {
		LogUtil.log("iShareSync", Log.DEBUG, "receive back up db ok.");
		FileUtil.writeLogFile(true,"receive back up db ok.", false);
				
				
		new ProcessSyncBackDataThread(this.ctx, this.resolver, this).start();
				
				
		return true;
	}
	

	
	/**
	 * Worker for receiveSyncBackData. checkBackDB must replace the main database first so the task
	 * cleanup, the syncs and the reminder pass below read the received data. Progress ends at -3
	 * or -4 from checkBackDB, -1 from a failed contact or native calendar sync, or 100 on
	 * completion.
	 */
	private class ProcessSyncBackDataThread extends Thread{

		private ContentResolver resolver;
		private Context context;
		private SyncService syncService;
		
		ProcessSyncBackDataThread(Context _context, ContentResolver _resolver, SyncService _syncService){
			this.context = _context;
			this.resolver = _resolver;
			this.syncService = _syncService;
		}
		
		@Override
		public void run() {
			progress = 0;
			new ChangeProgressThread(context, ChangeProgressTypeProcessBackData).start();
			LogUtil.log("iShareSync", Log.DEBUG, "begin process back data");
			FileUtil.writeLogFile(true,"begin process back data", false);
			Calendar start = Calendar.getInstance();
			
			// check back up db
			checkBackDB();
			// Stops on -3 or -4 from checkBackDB before any DAO touches the database.
			if(progress < 0) return;

			mOffice.getTagHashMapKey_ID(true);
			
			//Delete deleted Tasks
			try {
				TaskDao.deleteDeletedTasks(context, resolver, syncService);
			} catch (RemoteException e1) {
				String ex = "";
				if(e1.getMessage()!=null) ex=e1.getMessage();
				Log.e("iShareSync", ex);
				FileUtil.writeLogFile(true,e1);
			} catch (OperationApplicationException e1) {
				String ex = "";
				if(e1.getMessage()!=null) ex=e1.getMessage();
				Log.e("iShareSync", ex);
				FileUtil.writeLogFile(true,e1);
			}
			

			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CONTACTS) != SyncModule.SyncDirection.NONE){
				try {
					ContactSyncDao.doSync(context, resolver, syncService, getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CONTACTS), false);
				} catch (Exception e) {
					String ex = "";
					if(e.getMessage()!=null) ex=e.getMessage();
					Log.e("iShareSync", ex);
					FileUtil.writeLogFile(true,e);
					progress = -1;
					return;
				}
			}
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NATIVE_CALENDAR) != SyncModule.SyncDirection.NONE){
				try{
					NativeCalendarSyncDao.doSync(context, syncService, getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NATIVE_CALENDAR), false);
				}catch(Exception e){
					String ex = "";
					if(e.getMessage()!=null) ex=e.getMessage();
					Log.e("iShareSync", ex);
					FileUtil.writeLogFile(true,e);
					progress = -1;
					return;
				}
			}
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CALENDAR) != SyncModule.SyncDirection.NONE 
					|| getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_TASK) != SyncModule.SyncDirection.NONE){
				FileUtil.writeLogFile(true, "after sync, process reminder begin.", false);
				// Example: with both modules on, type stays 0. With tasks off it becomes 2, and
				// with calendar off it becomes 1. The enclosing condition rules out both being
				// off.
				int type = 0;
				try{
					if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_TASK) == SyncModule.SyncDirection.NONE){
						type = 2;
					}
					if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CALENDAR) == SyncModule.SyncDirection.NONE){
						type = 1;
					}
					ReminderService.processRemindersAfterSync(context, resolver ,type);
				}catch(Exception ex){
					String tempEx = "";
					if(ex.getMessage()!=null) tempEx=ex.getMessage();
					Log.e("iShareSync", tempEx);
					FileUtil.writeLogFile(true,ex);
				}
				FileUtil.writeLogFile(true, "after sync, process reminder end.", false);
			}
			
			Calendar end = Calendar.getInstance();
            long tmpL=  end.getTimeInMillis() - start.getTimeInMillis();
			
			LogUtil.log("iShareSync", Log.DEBUG, "progress Sync Back data:" + tmpL);
			
			LogUtil.log("iShareSync", Log.DEBUG, "process Sync Back Data ok.");
			FileUtil.writeLogFile(true,"after sync, process Sync Back Data ok." + tmpL, false);
			// Progress reaches 100 before the rater count and the notifications run, so the
			// monitor may report completion before they finish.
			progress = 100;
			
            AppRater.updateSyncCount(context);
			
			sendNotify();

		}

		/**
		 * For each enabled task, calendar and note module, notifies content observers of that
		 * module's changed URI and broadcasts the widget refresh action named in a string
		 * resource. Contacts and native calendar get no notification here.
		 */
		private void sendNotify(){
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_TASK) != SyncModule.SyncDirection.NONE){
				this.context.getContentResolver().notifyChange(Task.TaskCol.CONTENT_URI_CHANGED, null);
				
				Intent bIntent = new Intent(this.context.getString(R.string.taskRefreshWidget));
				this.context.sendBroadcast(bIntent);
			}
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_CALENDAR) != SyncModule.SyncDirection.NONE){
				this.context.getContentResolver().notifyChange(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, null);
								
				Intent bIntent = new Intent(this.context.getString(R.string.eventRefreshWidget));
				this.context.sendBroadcast(bIntent);
			}
			if(getSyncModule(SyncModule.SYNCMODULE_OUTLOOK_NOTE) != SyncModule.SyncDirection.NONE){
				this.context.getContentResolver().notifyChange(Note.NoteCol.CONTENT_URI_CHANGED, null);
								
				Intent bIntent = new Intent(this.context.getString(R.string.noteRefreshWidget));
				this.context.sendBroadcast(bIntent);
			}
		}
		
		//check Back up DB
		private void checkBackDB(){
			String outFileName = this.context.getDatabasePath("isharesync_tmp.sqlite").getPath();
			File tmpDBFile = new File(outFileName);
			
			DBProvider.DATABASE_NAME = "isharesync_tmp.sqlite";
			DBProvider.refresh(this.context);
			
			
			Cursor taskCursor = null;
			String selection = "is_deleted = 0";
			String[] projection = {
					"count(task_id) as task_count"
				};
			try{
				taskCursor = resolver.query(Task.TaskCol.CONTENT_URI, projection, selection, null, null);
			}catch(Exception ex){
				LogUtil.log("iShareSync", Log.DEBUG, "after sync, check DB failed.");
				FileUtil.writeLogFile(true, "after sync, check DB failed.", false);
				FileUtil.writeLogFile(true, ex);
				progress = -3;
			}
			
			// A query that threw also lands here with taskCursor still null. The check keeps -3 so
			// the two failure causes stay apart.
			if(taskCursor == null){
				//DB error, do not replace, abort restore
				if(tmpDBFile.exists()){
					tmpDBFile.delete();
				}
				LogUtil.log("iShareSync", Log.DEBUG, "after sync, DB Error.");
				FileUtil.writeLogFile(true,"after sync, DB Error.", false);
				if(progress != -3) progress = -4;
			}else{
				taskCursor.close();
				LogUtil.log("iShareSync", Log.DEBUG, "after sync, check back db ok.");
				FileUtil.writeLogFile(true,"after sync, check back db ok.", false);
				
				
				progress++;
				
				//rename current database
				String tmp = "isharesync" + DateUtil.getStrFromDateTime(new Date(), "yyyyMMddHHmmss") + ".sqlite";
				File tmpFile = this.context.getDatabasePath(tmp);
				
				File oldDBFile = this.context.getDatabasePath("isharesync.sqlite");

				try{
					if(oldDBFile.exists()){
						oldDBFile.renameTo(tmpFile);
						LogUtil.log("iShareSync", Log.DEBUG, "after sync, rename old db to tmp success.");
						FileUtil.writeLogFile(true,"after sync, rename old db to tmp success.", false);
					}
					
					if(tmpDBFile.renameTo(oldDBFile)){
						LogUtil.log("iShareSync", Log.DEBUG, "after sync, replace db ok.");
						FileUtil.writeLogFile(true,"after sync, replace db ok.", false);
						//try to delete tmp db file
						try{
							// After a successful swap, the timestamped copy of the previous
							// database is removed, so no rollback copy remains.
							tmpFile.delete();
						}catch(Exception ex){
							LogUtil.log("iShareSync", Log.DEBUG, "after sync, delete tem file failed.");
							FileUtil.writeLogFile(true,"after sync, delete tem file failed.", false);
							FileUtil.writeLogFile(true,ex);
						}
					}else{
						LogUtil.log("iShareSync", Log.DEBUG, "after sync, rename back db to production db failed.");
						FileUtil.writeLogFile(true,"after sync, rename back db to production db failed.", false);
						
						// Moves the timestamped copy back to the main name so the previous data
						// stays in use.
						tmpFile.renameTo(oldDBFile);
						
						LogUtil.log("iShareSync", Log.DEBUG, "after sync, still use old db.");
						FileUtil.writeLogFile(true,"after sync, still use old db.", false);
					}
				}catch(Exception ex){
					LogUtil.log("iShareSync", Log.DEBUG, "after sync, replace db failed.");
					FileUtil.writeLogFile(true,"after sync, replace db failed.", false);
					FileUtil.writeLogFile(true,ex);
				}
				
				// This runs even when the swap above failed or threw, so a progress of 2 shows
				// that the check passed, not that the database was replaced.
				progress++;
			}
			
			DBProvider.DATABASE_NAME = "isharesync.sqlite";
			DBProvider.refresh(this.context);

		}

	}


	
}
