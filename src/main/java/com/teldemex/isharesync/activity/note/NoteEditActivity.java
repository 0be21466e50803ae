/*
 * Lets the user write a new note or change an existing one, set its tags and folder, and save it.
 * onCreate finds the views, wires the buttons and calls initView. initView loads tag suggestions,
 * then reads the intent extras: it either loads a stored note by id or builds a new one, prefilled
 * from a tag name or shared text, and then fills in the folder names. The note, folderList,
 * folders and checkedFolder are shared by initView, the folder picker dialog and the Save button.
 * A content observer reruns initView whenever note data changes, until onDestroy unregisters it.
 */
package com.teldemex.isharesync.activity.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.SingleSelectAdapter;
import com.teldemex.isharesync.dao.NoteDao;
import com.teldemex.isharesync.dao.NoteFolderDao;
import com.teldemex.isharesync.dao.TagDao;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.util.AlertDialogUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.util.List;

public class NoteEditActivity extends Activity {
	private EditText content;
	private Note note;
	private List<Tag> tagList;
	private List<NoteFolder> folderList;
	private String[] tages;
	private String[] folders;
	/**
	 * Index into folderList and folders of the folder shown as selected; it stays 1 until
	 * initFolders finds the note's folder.
	 */
	private int checkedFolder = 1;
	private MultiAutoCompleteTextView mactTages;
	private TextView tvFolder;
	private Button btnCancel;
	private Button btnSave;
	private String tagName;
	private int noteId;
	private int currentNoteFolderId;
	private Intent intent;
	private Bundle bundle;
	private ImageView ivSelectFolder;

	/**
	 * Created when the field is initialised, so the same instance is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_edit);
		content = (EditText) this.findViewById(R.id.note_content);
		mactTages = (MultiAutoCompleteTextView) findViewById(R.id.mact_tages);
		tvFolder = (TextView) findViewById(R.id.tvFolder);
		ivSelectFolder = (ImageView) findViewById(R.id.ivSelectFolder);

		// Both calls rely on the view fields found just above; initButton needs ivSelectFolder to
		// exist.
		initButton();
		initView();

		registerContentObservers();
	}

	private void initView() {

		initTags();

		intent = getIntent();
		bundle = intent.getExtras();

		// The note object and the folder list are only set up when the intent carries extras.
		if (bundle != null) {
			if (bundle.containsKey("noteId")) {
				noteId = bundle.getInt("noteId");
			}

			if (bundle.containsKey("currentNoteFolderId")) {
				currentNoteFolderId = bundle.getInt("currentNoteFolderId");
			}

			// A positive id means an existing note is edited; a missing id leaves noteId at 0,
			// which means a new note.
			if (noteId > 0) {
				// edit note
				note = NoteDao.getNote(getContentResolver(), noteId);

				if (note == null) {
					finish();
					return;
				}

				// The stored note's folder replaces any currentNoteFolderId extra, so the picker
				// starts on the note's own folder.
				currentNoteFolderId = note.getNote_folder_id();

				content.setText(note.getNote());
				mactTages.setText(note.getNoteTagStr());
			} else {
				// create new note
				note = new Note();
				// A missing or zero folder extra falls back to folder id 1, the folder
				// NoteFolderActivity treats as the default.
				if (currentNoteFolderId == 0) {
					currentNoteFolderId = 1;
				}
				note.setNote_folder_id(currentNoteFolderId);

				if (bundle.containsKey("tagName")) {
					tagName = bundle.getString("tagName");
					// no empty tagName
					if (tagName != null && tagName.trim().length() > 0) {
						// The trailing comma makes the comma tokenizer start a fresh token, so a
						// tag "work" shows as "work," and the next tag can be completed after it.
						mactTages.setText(new StringBuilder(tagName).append(",")
								.toString());
					}
				}

				// create note from share event
				if (intent.getAction() != null
						&& intent.getAction().equals(Intent.ACTION_SEND)) {
					// For ACTION_SEND, shared text in EXTRA_TEXT becomes the starting note body.
					if (bundle.containsKey(Intent.EXTRA_TEXT)) {
						String extra_text = intent
								.getStringExtra(Intent.EXTRA_TEXT);
						content.setText(extra_text);
					}
				}
			}

			initFolders();

		}
	}

	private void initButton() {
		View.OnClickListener listenerSetProject = new View.OnClickListener() {
			public void onClick(View v) {
				showSelectFolderDialog();
			}
		};

		ivSelectFolder.setOnClickListener(listenerSetProject);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content that is empty or only whitespace is refused with an alert naming "Note
				// content"; nothing is saved and the screen stays open.
				if (content.getText().toString().trim().equals("")) {
					AlertDialogUtil.alert(NoteEditActivity.this,
							getString(R.string.warning_title), String.format(
									getString(R.string.xxx_is_required),
									"Note content"));
				} else {
					// The folder id is not set here; initView or the folder picker has already
					// written it into the note.
					note.setNote(content.getText().toString().trim());
					note.setNoteTagStr(mactTages.getText().toString().trim());
					NoteDao.saveNote(NoteEditActivity.this,
							getContentResolver(), note);
					finish();
				}
			}
		});
	}

	private void initFolders() {
		// Builds folders parallel to folderList, so a dialog row index maps straight back to a
		// folder. If no folder matches the note, checkedFolder and the label keep their previous
		// values.
		folderList = NoteFolderDao.getAllNoteFoders(getContentResolver());
		if (folderList != null) {
			int count = folderList.size();
			folders = new String[count];
			for (int i = 0; i < count; i++) {
				folders[i] = folderList.get(i).getName();
				if (note.getNote_folder_id() == folderList.get(i)
						.getNote_folder_id()) {
					checkedFolder = i;
					tvFolder.setText(folderList.get(i).getName());
				}
			}
		}
	}

	private void initTags() {
		tagList = TagDao.getAllTages(getContentResolver());
		if (tagList != null) {
			int count = tagList.size();
			tages = new String[count];
			for (int i = 0; i < count; i++) {
				tages[i] = tagList.get(i).getName();
			}
			// Suggestions come from every tag name; the comma tokenizer lets several tags be
			// completed in one field.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, tages);
			mactTages.setAdapter(adapter);
			mactTages
					.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		}
	}

	private void showSelectFolderDialog() {

		DialogInterface.OnClickListener projectsDialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only a chosen row index (0 or more) changes the selection. The new folder id
				// goes into the note at once but is stored only when Save is pressed.
				if (which >= 0) {
					checkedFolder = which;
					tvFolder.setText(folderList.get(checkedFolder).getName());
					note.setNote_folder_id(folderList.get(checkedFolder)
							.getNote_folder_id());
				}
				dialog.dismiss();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set folder");
		SingleSelectAdapter adapter = new SingleSelectAdapter(this, folders,
				checkedFolder);
		// No item is checked by the builder; SingleSelectAdapter marks the current folder from
		// checkedFolder instead.
		builder.setSingleChoiceItems(adapter, -1, projectsDialogListener);
		// Opens the folder screen under request code 1007, which onActivityResult matches to
		// refresh the picker.
		builder.setNegativeButton("Folders",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setClass(NoteEditActivity.this, NoteFolderActivity.class);
				NoteEditActivity.this.startActivityForResult(intent, 1007);
			}
		});
		builder.setPositiveButton("Cancel", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Folders may have been added or renamed on that screen, so the list is rebuilt before the
		// picker reopens; resultCode is not checked.
		if (requestCode == 1007) {
			initFolders();
			showSelectFolderDialog();
		}
	}

	private void registerContentObservers() {
		ContentResolver resolver = getContentResolver();
		resolver.registerContentObserver(Note.NoteCol.CONTENT_URI_CHANGED, true,
				mObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		getContentResolver().unregisterContentObserver(mObserver);
	}

	private class MOfficeContentObserver extends ContentObserver {
		public MOfficeContentObserver() {
			super(new Handler()); // Create content observer attached to main
									// thread
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", Log.DEBUG,
					"Sync finished, refresh NoteEditActivity");
			// Rereads the extras and, for an existing note, replaces the text fields with the
			// stored values.
			initView();
		}
	}
}
