/*
 * Keeps recent note search queries as suggestions, registered under the fixed authority with
 * query-only database mode.
 */
package com.teldemex.isharesync.activity.note;

import android.content.SearchRecentSuggestionsProvider;

public class NoteSearchSuggestionProvider extends SearchRecentSuggestionsProvider{
	final static String AUTHORITY = "com.teldemex.isharesync.activity.note.NoteSearchSuggestionProvider";
	final static int MODE = DATABASE_MODE_QUERIES;
	
	public NoteSearchSuggestionProvider(){
		super();
		setupSuggestions(AUTHORITY, MODE);
	}
}
