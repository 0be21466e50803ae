/*
 * Builds the swatch grid in code when the dialog is created. It lays out a vertical stack of rows
 * with up to COLUMNS square cells each, one cell per COLORS entry, in array order. The sixteen
 * colours and four columns give four full rows.
 */
package com.teldemex.isharesync.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog showing a palette of colour swatches. The swatch matching the initial colour (alpha
 * ignored) is outlined; tapping a swatch reports its opaque colour to the listener and closes the
 * dialog.
 */
public class ColorPickerDialog extends Dialog {
	private static final int COLUMNS = 4;
	private static final int[] COLORS = { 0xFF6AA94E, 0xFF2E7D32, 0xFF00897B, 0xFF00ACC1,
			0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFFE53935, 0xFFF4511E,
			0xFFFB8C00, 0xFFFDD835, 0xFF795548, 0xFF757575, 0xFF546E7A, 0xFF000000 };

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener listener;
	private int initialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a Color");
		// 48 density-independent pixels converted to pixels and truncated; at density 2.0 this
		// gives 96 px per swatch.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(8, 8, 8, 8);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// A new row starts at indexes 0, 4, 8 and 12. Because index 0 always starts one, row
			// is set before its first use.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			// A final copy, so each click listener reports its own swatch's colour rather than the
			// loop's last one.
			final int color = COLORS[i];
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(color);
			// Only the RGB bits are compared, so an initial colour of 0x806AA94E still outlines
			// the 0xFF6AA94E swatch.
			if ((color & 0xFFFFFF) == (initialColor & 0xFFFFFF)) {
				// The outline width and the margins and padding here are raw pixels, not scaled by
				// density.
				swatch.setStroke(6, Color.WHITE);
			}
			View cell = new View(getContext());
			cell.setBackgroundDrawable(swatch);
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(4, 4, 4, 4);
			row.addView(cell, lp);
		}
		setContentView(grid);
	}
}
