package kankan.wheel.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kankan wheel-picker library: what a WheelView asks of its adapter.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * Builds the view of item index (0 to getItemsCount() - 1); convertView may be reused.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
