/*
 * Shows a wheel of the numbers 0 to 23 and, each time scrolling stops, puts the selected position
 * into the activity title.
 */
package com.teldemex.isharesync.activity;

import android.app.Activity;
import android.os.Bundle;

import com.teldemex.isharesync.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TestActivity extends Activity  {
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_test);
		
		final WheelView country = (WheelView) findViewById(R.id.country);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				return;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// getCurrentItem returns a position; because the adapter starts at 0, position 7
				// displays 7 and sets the title to 7.
				String tmp = String.valueOf(country.getCurrentItem());
				setTitle(tmp);
			}
		};
		
		country.addScrollingListener(scrollListener);
		
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, 0, 23);
        country.setViewAdapter(adapter);
        
	}
	
	
	
}
