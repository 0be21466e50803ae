package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.DBProvider;
import com.teldemex.isharesync.service.ReminderService;
import com.teldemex.isharesync.util.FileUtil;

/**
 * Resets the app's data: cancels every reminder alarm, deletes the database file and lets
 * DBProvider put the shipped database back in its place, then refreshes the widgets.
 */
public class ResetActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset);
		findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ResetActivity.this)
				.setTitle(getString(R.string.warning_title))
				.setMessage(getString(R.string.reset_prompt_content))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						reset();
					}
				})
				.setNegativeButton("No", null)
				.show();
			}
		});
	}

	private void reset() {
		Context ctx = getApplicationContext();
		// The alarms are found through the tasks, so they go before the data.
		ReminderService.deleteAllMyReminders(ctx, getContentResolver());
		deleteDatabase(DBProvider.DATABASE_NAME);
		// The new helper finds no file and copies the shipped database in.
		DBProvider.refresh(ctx);
		FileUtil.writeLogFile(true, "reset success.", false);

		ctx.sendBroadcast(new Intent(ctx.getString(R.string.taskRefreshWidget)));
		ctx.sendBroadcast(new Intent(ctx.getString(R.string.eventRefreshWidget)));
		ctx.sendBroadcast(new Intent(ctx.getString(R.string.noteRefreshWidget)));
		Toast.makeText(ctx, getString(R.string.reset_success), Toast.LENGTH_LONG).show();
		finish();
	}
}
