package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel-picker library: told when a wheel starts and stops scrolling.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
