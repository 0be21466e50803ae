package com.teldemex.isharesync.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose fling runs at half speed, so the hour grid does not race past; used in layout
 * XML.
 */
public class SlowScrollView extends ScrollView {

	public SlowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY / 2);
	}
}
