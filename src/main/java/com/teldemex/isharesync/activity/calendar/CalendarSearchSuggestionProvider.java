/*
 * Sets up a recent-searches suggestion provider under its authority, storing each past query as a
 * single-line suggestion.
 */
package com.teldemex.isharesync.activity.calendar;

import android.content.SearchRecentSuggestionsProvider;

public class CalendarSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	final static String AUTHORITY = "com.teldemex.isharesync.activity.calendar.CalendarSearchSuggestionProvider";
    final static int MODE = DATABASE_MODE_QUERIES;

	public CalendarSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
