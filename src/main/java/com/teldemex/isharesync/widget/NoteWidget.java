/*
 * Renders home-screen widgets that each show one note's text and open that note when tapped.
 * onUpdate reads a record stored under each widget id in the "user_info" preferences, loads the
 * note through NoteDao and passes it to InitWidgetData. InitWidgetData builds the views and a tap
 * broadcast back to this provider. onReceive turns that tap into a NoteViewActivity launch, and on
 * the refresh action rebuilds every widget whose id is a numeric key in the same preferences;
 * onDeleted drops those records.
 */
package com.teldemex.isharesync.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.note.NoteViewActivity;
import com.teldemex.isharesync.dao.NoteDao;
import com.teldemex.isharesync.domain.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoteWidget extends AppWidgetProvider {
	/**
	 * Action of the per-widget tap broadcast built in InitWidgetData; onReceive reads the note and
	 * folder ids back from its extras.
	 */
	public static String ACTION_WIDGET = "ActionReceiverCurrentNote";
	public static String ACTION_WIDGET_REFRESH = "ActionReceiverNoteResfresh";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Flurry
		FlurryAgent.onStartSession(context, context.getString(R.string.flurry_key));
		FlurryAgent.logEvent("Create Note Widget");
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (appWidgetIds != null) {
			for (int i = 0; i < appWidgetIds.length; i++) {
				try {
					SharedPreferences sh = context.getSharedPreferences("user_info", 0);
					// The record holds three semicolon-separated fields, the first a note id and
					// the second a folder id; a widget with no record is left untouched. For
					// "12;3;x", id1 is "12", id2 is "3" and id3 is "x".
					String temp = sh.getString(appWidgetIds[i]+"", "");
					if (!temp.equals("")) {
						int index = temp.indexOf(";");
						String id1 = temp.substring(0, index);
						int index2 = temp.indexOf(";", index+1);
						String id2 = temp.substring(index + 1, index2);
						String id3 = temp.substring(index2 + 1);
						// note_id may be invalid, confirm the note exist or not
						int noteId = Integer.parseInt(id1);
						Note currentNote = NoteDao.getNote(context.getContentResolver(), noteId);
						// If the note no longer exists, a placeholder with id 0 and the stored
						// folder id is shown, so InitWidgetData greys it out and attaches no tap
						// action.
						if (currentNote == null) {
							currentNote = new Note();
							currentNote.setNote_id(0);
							currentNote.setNote_folder_id(Integer.parseInt(id2));
							currentNote.setNote("The note has been removed.");
						}
						InitWidgetData(appWidgetManager, appWidgetIds[i], currentNote, context);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// delete the record
		if (appWidgetIds != null) {
			for (int i = 0; i < appWidgetIds.length; i++) {
				try {
					SharedPreferences sh = context.getSharedPreferences("user_info", 0);
					SharedPreferences.Editor spe = sh.edit();
					// Removing the record keeps the refresh action in onReceive from rebuilding a
					// widget that no longer exists.
					spe.remove(appWidgetIds[i]+"");
					spe.commit();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static void InitWidgetData(
			AppWidgetManager appWidgetManager, int appWidgetId, Note currentNote, Context contex) {
		try {
			// Get the layout for the App Widget and attach an on-click
			// listener to the button
			RemoteViews views = new RemoteViews(contex.getPackageName(),
					R.layout.note_widget);
			// Only a real note (id above 0) gets a tap handler; the placeholder from onUpdate
			// falls into the grey-text branch.
			if (currentNote.getNote_id() > 0) {
				// jump to the note edit activity
				Intent intent = new Intent(contex, NoteWidget.class);
				intent.setAction(ACTION_WIDGET);
				intent.putExtra("currentNoteFolderId", currentNote.getNote_folder_id());
				// The widget id is used as the request code of the PendingIntent below, so widgets
				// showing different notes get separate PendingIntents; extras alone do not
				// distinguish PendingIntents.
				intent.putExtra("noteId", currentNote.getNote_id());
				// Getting a broadcast is easy...
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(contex, appWidgetId, intent, 0);
			    // ... remember to set the pending intent
			    views.setOnClickPendingIntent(R.id.tvNote, pendingIntent);
			} else {
				views.setTextColor(R.id.tvNote, contex.getResources().getColor(R.color.font_color_bgrey));
			}
			views.setTextViewText(R.id.tvNote, currentNote.getNote());
			appWidgetManager.updateAppWidget(appWidgetId, views);
		} catch(Exception e) {}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_WIDGET.equals(intent.getAction())) {
			try {
				int noteId = intent.getIntExtra("noteId", 0);
				int folderId = intent.getIntExtra("currentNoteFolderId", 0);
				// Both ids default to 0 when absent, and doStartActivity ignores note ids that are
				// not positive.
				doStartActivity(context, noteId, folderId);
			} catch (Exception e) {}
		} else if (ACTION_WIDGET_REFRESH.equals(intent.getAction())) {
			try {
				SharedPreferences sh = context.getSharedPreferences("user_info", 0);
				// Every key that parses as an integer is treated as a widget id; other keys in
				// "user_info" are skipped by the inner catch.
				Map<String, ?> maps = sh.getAll();
				Set<String> keys = maps.keySet();
				List<Integer> widgetIds = new ArrayList<Integer>();
				for (String key : keys) {
					try {
						int widgetId = Integer.parseInt(key);
						widgetIds.add(Integer.valueOf(widgetId));
					} catch (Exception e) {}
				}
				int[] ints = new int[widgetIds.size()];
				for (int i = 0; i < widgetIds.size(); i++) {
					ints[i] = widgetIds.get(i);
				}
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// onUpdate is called directly with the collected ids rather than through a system
				// update broadcast.
				onUpdate(context, appWidgetManager, ints);
			} catch (Exception e) {}
		} else {
			super.onReceive(context, intent);
		}
	}

	private void doStartActivity(Context context, int itemViewId, int folderId) {
		// Id 0, from the placeholder note or a missing extra, opens nothing.
		if (itemViewId > 0) {
			try {
				Intent i = new Intent(context, NoteViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("noteId", itemViewId);
				i.putExtras(bundle);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// broadcast receiver context rather than from an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e) {
			}
		}
	}

}
