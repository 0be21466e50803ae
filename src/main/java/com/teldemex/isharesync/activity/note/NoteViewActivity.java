/*
 * Reads the note id from the launching intent once, then loads that note through NoteDao on every
 * resume and fills the tag and content views from it. The loaded note is kept in a field that all
 * three button handlers read: edit passes its id and folder to NoteEditActivity, share sends its
 * text to a chooser, and delete removes it after a confirmation dialog. The handlers therefore
 * depend on onResume having loaded a note before any tap.
 */
package com.teldemex.isharesync.activity.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.NoteDao;
import com.teldemex.isharesync.domain.Note;

/**
 * Read-only view of one note (extra noteId), with edit, delete and share.
 */
public class NoteViewActivity extends Activity {
	private Note note;
	private int noteId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_view);
		// An absent extra gives 0, which is then looked up like any other id.
		noteId = getIntent().getIntExtra("noteId", 0);

		findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NoteViewActivity.this, NoteEditActivity.class);
				intent.putExtra("noteId", note.getNote_id());
				intent.putExtra("currentNoteFolderId", note.getNote_folder_id());
				startActivity(intent);
			}
		});
		findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteNote();
			}
		});
		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, note.getNote());
				startActivity(Intent.createChooser(intent, "Share"));
			}
		});
	}

	/**
	 * Reloads on every resume, so changes made in NoteEditActivity show. A note that no longer
	 * exists closes the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		note = NoteDao.getNote(getContentResolver(), noteId);
		if (note == null) {
			finish();
			return;
		}
		String tags = note.getNoteTagStr();
		((TextView) findViewById(R.id.tvTages)).setText(tags);
		// The tag row is hidden when the tag string is null, empty or only whitespace, e.g. "  ".
		findViewById(R.id.llTags).setVisibility(tags == null || tags.trim().length() == 0 ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.tvContent)).setText(note.getNote());
	}

	private void deleteNote() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.warning_title))
		.setMessage(getString(R.string.warning_delete_item))
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				NoteDao.deleteNote(getApplicationContext(), getContentResolver(), note);
				// Closing right away keeps the deleted note off the screen; otherwise it would
				// stay until the next resume found it gone.
				finish();
			}
		})
		.setNegativeButton("No", null)
		.show();
	}
}
