/*
 * Builds one flat list from notes for a ListView, inserting a header entry before each run of
 * notes that share a group key (creation date, update date or tag name, chosen by groupBy), and
 * draws headers and notes with separate row layouts. groupNotes is the only way rows are added,
 * and it can be called again to append further batches; clear() empties the list and resets the
 * remembered key. Header entries are told apart by note type -1: isEnabled uses it to make them
 * unclickable, and getView uses it to pick the header layout.
 */
package com.teldemex.isharesync.activity.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.Note;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Note> notes = new ArrayList<Note>();
	/**
	 * Static, so each new adapter replaces both formatters for all instances with ones built from
	 * its own context; the date format also produces the group keys for groupBy 1 and 2.
	 */
	private static DateFormat dateFormater;
	private static DateFormat timeFormater;
	/**
	 * 1 groups by creation date, 2 by update date and 3 by tag name; any other value adds no
	 * headers.
	 */
	private int groupBy;
	/**
	 * Kept between groupNotes calls, so a batch whose first key matches the last key seen adds no
	 * new header. clear() resets it, so a refilled list starts with its first header.
	 */
	private String tmpLastGroupName = "";
	private int tagId;
	private String tagName;
	private int projectId;
	private String projectName;
	
	public NoteListAdapter(Context context, List<Note> tmpNotes, int groupBy) {
		this.mContext = context;
		this.groupBy = groupBy;
		// The locale-aware formatters from the context come first, and the fixed patterns are used
		// only when one of them comes back null.
		dateFormater = android.text.format.DateFormat.getDateFormat(context);
		if (dateFormater == null) {
			dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		}
		timeFormater = android.text.format.DateFormat.getTimeFormat(context);
		if (timeFormater == null) {
			timeFormater = new SimpleDateFormat("HH:mm");
		}
		
		this.groupNotes(tmpNotes);
	}
	
	public int getTagId(){
		return this.tagId;
	}
	
	public void setTagId(int id){
		this.tagId = id;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void clear(){
		this.notes.clear();
		this.tmpLastGroupName = "";
	}
	
	// Inserts a group header note (id -1) whenever the group key changes
	public void groupNotes(List<Note> argNotes) {
		// A null or empty batch changes nothing, including the remembered group key.
		if (argNotes == null || argNotes.size() == 0)
			return;
		for (int i = 0; i < argNotes.size(); i++) {
			 Note tmpNote = argNotes.get(i);
			 // A header is added only when the key differs from the previous note's, so the input
			 // must already be sorted by that key; for example, creation days A, A, B give header
			 // A, note, note, header B, note.
			 switch (groupBy) {
			 case 1:
				 String create_date = dateFormater.format(tmpNote.getCreate_time());
				 if (!create_date.equals(tmpLastGroupName)) {
					 tmpLastGroupName = create_date;
					 notes.add(new Note(-1, tmpLastGroupName));
				 }
				 break;
			 case 2:
				 String update_date = dateFormater.format(tmpNote.getUpdate_time());
				 if (!update_date.equals(tmpLastGroupName)) {
					 tmpLastGroupName = update_date;
					 notes.add(new Note(-1, tmpLastGroupName));
				 }
				 break;
			 case 3:
				 String week_date = tmpNote.getTag_name();
				 if (!week_date.equals(tmpLastGroupName)) {
					 tmpLastGroupName = week_date;
					 notes.add(new Note(-1, tmpLastGroupName));
				 }
				 break;
			 default:
			 }
			 // Under an unknown groupBy this keeps whatever key was last seen, which is an empty
			 // string on a fresh adapter.
			 tmpNote.setGroupName(tmpLastGroupName);
			 notes.add(tmpNote);
		 }
	}

	/**
	 * location indexes the combined list, so header rows count toward it.
	 */
	public void removeNote(int location){
		this.notes.remove(location);
	}
	
	@Override
	public int getCount() {
		return notes != null ? notes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
    	return notes != null && notes.size() > 0
    			&& position >= 0 && position < notes.size() ? notes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
    	// Out-of-range positions fall back to the position itself as the id, while header rows
    	// return their own note id.
    	return notes != null && notes.size() > 0
    			&& position >= 0 && position < notes.size() ? notes.get(position).getNote_id() : position;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	Note tmp = (Note)getItem(position);
    	// Header rows and missing rows are disabled, so clicks and selection skip them.
    	return tmp == null || tmp.getNote_type() == -1 ? false : super.isEnabled(position);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Note note = notes.get(position);
		LayoutInflater lif = LayoutInflater.from(mContext);
		ViewHolder holder;
		if (note.getNote_type() == -1) {
			view = lif.inflate(R.layout.task_list_row_group, null);
			holder = new ViewHolder();
			holder.tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
			holder.tvGroupName.setText(note.getGroupName());
		}else{
			view = lif.inflate(R.layout.note_list_row, null);
			holder = new ViewHolder();
			holder.noteTitle = (TextView) view.findViewById(R.id.noteTitle);
			holder.updated = (TextView) view.findViewById(R.id.noteUpdated);
			// Titles longer than 45 characters are cut to their first 45.
			if(note.getNote().length() > 45){
				holder.noteTitle.setText(note.getNote().substring(0,45));
			}else{
				holder.noteTitle.setText(note.getNote());
			}
			
			// The modified line joins the date format and the time format of the update time,
			// separated by a space.
			holder.updated.setText("Modified: " + dateFormater.format(note.getUpdate_time())+ " " + timeFormater.format(note.getUpdate_time()));
		}
		view.setTag(holder);
		return view;
    }
	
	private class ViewHolder {
		TextView tvGroupName;
		TextView noteTitle;
		TextView updated;
    }
}
