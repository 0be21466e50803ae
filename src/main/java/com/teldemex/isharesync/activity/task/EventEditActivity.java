/*
 * Opens the task editor in event mode by setting isShareToEvent before super.onCreate runs.
 */
package com.teldemex.isharesync.activity.task;

import android.os.Bundle;

public class EventEditActivity extends TaskEditActivity {
	 @Override
    public void onCreate(Bundle savedInstanceState) {
		isShareToEvent = true;
		super.onCreate(savedInstanceState);
	}
}
