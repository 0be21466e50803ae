package com.teldemex.isharesync.common;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Sort options for a single-choice dialog: like SingleSelectAdapter, and the current sort option
 * also shows an up (ascending) or down (descending) arrow.
 */
public class SortAdapter extends SingleSelectAdapter {
	private boolean isSortAsc;

	public SortAdapter(Context context, String[] items, int sortOption, boolean isSortAsc) {
		super(context, items, sortOption);
		this.isSortAsc = isSortAsc;
	}

	@Override
	protected void addMarks(LinearLayout row, int position) {
		if (position == checkedIndex) {
			ImageView arrow = new ImageView(context);
			arrow.setImageResource(isSortAsc ? android.R.drawable.arrow_up_float
					: android.R.drawable.arrow_down_float);
			row.addView(arrow);
		}
	}
}
