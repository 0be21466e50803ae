/*
 * Manages file backups of the app's SQLite database in Constant.BACKUP_PATH. Backing up copies the
 * database to a new timestamped .bak file. Tapping a listed file restores it over the database
 * after confirmation, and a long press deletes it. The files array is filled by initBackupList,
 * and both click handlers index into it by list position. A successful restore broadcasts three
 * widget refresh actions.
 */
package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BackupsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backups);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Views and listeners are bound again on every resume; this must come before
		// initBackupList, which uses list.
		getCtrls();
		initBackupList();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
	
	Button btnCancel, btnBackup;
	private ListView list;
	/**
	 * Result of the latest directory listing; rows are built from it in the same order, so
	 * positions index it directly.
	 */
	File[] files;
	
	private void getCtrls() {
		list = (ListView) findViewById(R.id.task_category_list);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackupsActivity.this.finish();
			}
		});
		btnBackup = (Button) findViewById(R.id.btnBackup);
		btnBackup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backup();
			}
		});
	}
	
	private void initBackupList() {
		File backupPath = new File(Constant.BACKUP_PATH);
		// The directory is created if missing so the listing below has a folder to read.
		if (!backupPath.exists()) {
			backupPath.mkdirs();
		}
		// listFiles returns null when the path is not a readable directory; the null check below
		// then leaves the list empty.
		files = backupPath.listFiles();
		// create a list to contain data
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		if (files != null && files.length > 0) {
			for (File file : files) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Only the file name is shown; row order is the order listFiles returned, which
				// File does not sort.
				map.put("name", file.getName());

				mylist.add(map);
			}
		}
		// create a new SimpleAdapter
		SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,
				R.layout.listview_solo, new String[] { "name" }, new int[] {
						R.id.Solo_TV_Title });

		list
				.setAdapter(mSchedule);
		setClick(list);
	}
	
	private void setClick(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Captured as final so the dialog's Yes handler restores this exact file.
				final File source = files[position];
				// The file name fills the placeholder in the restore_warning format string.
				String message = String.format(getApplicationContext().getString(R.string.restore_warning), source.getName());
				new AlertDialog.Builder(BackupsActivity.this).setTitle(
						getApplicationContext().getResources().getString(
								R.string.warning_title)).setMessage(
						message).setPositiveButton(
						"Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								restore(source);
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Ignore
							}
						}).show();
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			/* 长按菜单响应函数 */
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final File delItem = files[position];
					new AlertDialog.Builder(BackupsActivity.this).setTitle(
							getApplicationContext().getResources().getString(
									R.string.warning_title)).setMessage(
							getApplicationContext().getResources().getString(
									R.string.warning_delete_item)).setPositiveButton(
							"Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									delItem.delete();
									// The list is read again from disk, so a file that was not
									// removed still shows.
									initBackupList();
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Ignore
								}
							}).show();
				// Returning true consumes the long press.
				return true;
			}
		});
	}
	
	/**
	 * Copies the database into BACKUP_PATH under a time-based name, then reports the result by
	 * toast, log and log file.
	 */
	private void backup() {
		File backupPath = new File(Constant.BACKUP_PATH);
		if (!backupPath.exists()) {
			backupPath.mkdirs();
		}
		// Path of the app's database file in its private database directory.
		String source = getDatabasePath("isharesync.sqlite").getPath();
		// The name has one-second resolution, so two backups within the same second produce the
		// same target name.
		String tmp = new StringBuilder(String.valueOf(DateUtil
				.getStrFromDateTime(new Date(), "yyyy_MM_dd_HH_mm_ss")))
				.append(".bak").toString();
		// The file name is joined to BACKUP_PATH by plain concatenation, with no separator added.
		String target = new StringBuilder(
				String.valueOf(Constant.BACKUP_PATH)).append(tmp).toString();
		boolean result = ShareSyncUtil.writeDBFileInPackage(source,
				target);
		if (result == true) {
			Toast.makeText(this.getApplicationContext(),
					getString(R.string.backup_success), Toast.LENGTH_LONG)
					.show();
			LogUtil.log("iShareSync", 3, "backup success.");

			FileUtil.writeLogFile(true, "backup success.",
					false);
			// Refreshes the list so the new backup appears.
			initBackupList();
		} else {
			Toast.makeText(this.getApplicationContext(),
					getString(R.string.backup_failed), Toast.LENGTH_LONG)
					.show();
			LogUtil.log("iShareSync", 3, "backup failed.");

			FileUtil.writeLogFile(true, "backup failed.",
					false);
		}
	}
	
	/**
	 * Copies the chosen backup over the database file, then tells the widgets to refresh.
	 */
	private void restore(File source) {
		File tofile = getDatabasePath("isharesync.sqlite");
		// Creates the database folder in case it does not exist yet.
		if (!tofile.getParentFile().exists()) {
			tofile.getParentFile().mkdirs();
		}
		boolean result = ShareSyncUtil.writeDBFileInPackage(source
				.getPath(), tofile.getPath());

		if (result == true) {
			String message = String.format(getResources().getString(R.string.restore_success), source.getName());
			Toast.makeText(this.getApplicationContext(),
					message, Toast.LENGTH_LONG).show();
			
			LogUtil.log("iShareSync", 3, "send ActionReceiverTaskRefresh notify");
			// The three broadcast actions, for task, event and note widgets, come from string
			// resources.
			Intent msgIntent = new Intent(
					getApplicationContext().getString(R.string.taskRefreshWidget));
			getApplicationContext().sendBroadcast(msgIntent);
			
			Intent msgIntent2 = new Intent(
					getApplicationContext().getString(R.string.eventRefreshWidget));
			getApplicationContext().sendBroadcast(msgIntent2);
			
			Intent msgIntent3 = new Intent(
					getApplicationContext().getString(R.string.noteRefreshWidget));
			getApplicationContext().sendBroadcast(msgIntent3);
			
			LogUtil.log("iShareSync", 3, "restore success.");
			FileUtil.writeLogFile(true, "restore success.",
					false);
		} else {
			// On failure the message names the file; nothing is broadcast.
			String message = String.format(getResources().getString(R.string.restore_failed), source.getName());
			Toast.makeText(this.getApplicationContext(),
					message, Toast.LENGTH_LONG).show();

			LogUtil.log("iShareSync", 3, "restore failed.");
			FileUtil.writeLogFile(true, "restore failed.",
					false);
		}
	}
}
