package com.teldemex.isharesync.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * List adapter for single-choice dialogs: one row per item, with a radio mark checked on the
 * item at checkedIndex (-1 for none). The dialog is given -1 as its own checked item, so the mark
 * lives in the row, which is a plain layout the list does not re-check.
 */
public class SingleSelectAdapter extends BaseAdapter {
	protected Context context;
	protected String[] items;
	protected int checkedIndex;

	public SingleSelectAdapter(Context context, String[] items, int checkedIndex) {
		this.context = context;
		this.items = items;
		this.checkedIndex = checkedIndex;
	}

	public int getCount() {
		return items == null ? 0 : items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		row.setPadding(16, 0, 8, 0);

		TextView text = new TextView(context);
		text.setText(items[position]);
		text.setTextSize(18);
		row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		addMarks(row, position);

		RadioButton radio = new RadioButton(context);
		radio.setChecked(position == checkedIndex);
		// The row, not the button, takes the tap.
		radio.setFocusable(false);
		radio.setClickable(false);
		row.addView(radio);
		return row;
	}

	/**
	 * Hook for marks placed between the text and the radio mark; none here.
	 */
	protected void addMarks(LinearLayout row, int position) {
	}
}
