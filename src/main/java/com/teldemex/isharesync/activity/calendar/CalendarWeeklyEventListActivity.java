/*
 * Shows one week of events as a grid of seven day cells and lets the user move between weeks,
 * refresh, or open a day. getView sizes and builds the grid for the current orientation: six slots
 * with the last one split in two. initView works out the week from the selected date and queues an
 * event command with EventDao, passing taskMap and mListener. When that load finishes, the
 * listener calls cmHandler.updateCalendar, which fills the cells in order from taskMap. The arrow
 * buttons, vertical flings and content-change notifications all go back through initView; tapping
 * a cell opens a day screen.
 */
package com.teldemex.isharesync.activity.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.DateWidgetDayCell;
import com.teldemex.isharesync.common.TimeLine;
import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalendarWeeklyEventListActivity extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Cell sizes are recomputed by getView on every create and configuration change, and
	 * generateCalendar and generateCalendarColumn then read them.
	 */
	private static int iDayCellWidth = 0;
	private static int iDayCellHeight = 0;
	private static int timeLineWidth;
	private ImageView imgWeekBack;
	private ImageView imgWeekAhead;
	private RelativeLayout rlTopHeader;
	private RelativeLayout rlCalendar;
	private LinearLayout llCalendar;
	private TextView txtSelectedMonth;
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private Calendar calEndDate = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private int iFirstDayOfWeek = java.util.Calendar.MONDAY;
	private GestureDetector mGestureDetector;
	/**
	 * Replaced in getView by half the cell height, so a fling must travel at least half a row to
	 * change the week.
	 */
	private int verticalMinDistance = 20;
	private int minVelocity = 0;
	private SharedPreferences settings;
	private int taskSubjectSize = -1;
	private int calendar_color = 0;
	/**
	 * Handed to the event command and read by updateCalendar with an int key built from the day's
	 * "MMdd" text, for example "0305" gives 305.
	 */
	private ConcurrentHashMap<Integer, List<Task>> taskMap = new ConcurrentHashMap<Integer, List<Task>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_weekly_event_list);
		settings = this.getSharedPreferences("mOffice_settings", 0);
		// The preference is stored as text and defaults to Sunday, overriding the Monday field
		// default; a non-numeric value would make Integer.valueOf throw.
		iFirstDayOfWeek = Integer.valueOf(settings.getString("calendar_first_day_of_week", String.valueOf(Calendar.SUNDAY)));
		// Must run before onResume's initView, because setStartAndEndDate writes into
		// txtSelectedMonth, which getView looks up.
		getView();
		mGestureDetector = new GestureDetector(this);
		// Registered once here and unregistered in onDestroy.
		registerContentObservers();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.logEvent("Calendar Weekly Event List");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		settings = this.getSharedPreferences("mOffice_settings", 0);
		// Read on every resume so a changed font size or colour takes effect when the view is
		// reloaded below.
		taskSubjectSize = Integer.valueOf(settings.getString("font_size_for_weekly_view", String.valueOf(14)));
		calendar_color = Integer.valueOf(settings.getString("calendar_color", String.valueOf(0)));
		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflating drops the old views, so getView rebuilds the grid for the new orientation.
		// updateCalendar then repaints from the taskMap already loaded, without querying again.
		setContentView(R.layout.calendar_weekly_event_list);
		getView();
		setStartAndEndDate();
		cmHandler.updateCalendar();
	}

	/**
	 * Writes the screen size, orientation and bar heights into shared Constant fields. Tablets use
	 * a status bar of 0 and a title bar of 38. Phones use one height for both bars, chosen by
	 * density: high 38, low 19, anything else 25.
	 */
	private void getWidthAndHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Constant.DISPLAY_WIDTH = display.getWidth();
		Constant.DISPLAY_HEIGHT = display.getHeight();
		Constant.DISPLAY_LANDSCAPE = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		if (ShareSyncUtil.isTablet(getApplicationContext())) {
			Constant.STATUS_BAR_HEIGHT = 0;
			Constant.TITLE_BAR_HEIGHT = 38;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int iV;
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				iV = 38;
				break;
			case DisplayMetrics.DENSITY_LOW:
				iV = 19;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
			default:
				iV = 25;
				break;
			}
			Constant.STATUS_BAR_HEIGHT = iV;
			Constant.TITLE_BAR_HEIGHT = iV;
		}
	}

	private void getView() {
		getWidthAndHeight();
		// Landscape gives 2 rows by 3 columns and portrait gives 3 rows by 2; either way there are
		// six slots, and splitting the last one gives seven days.
		int rowCount = Constant.DISPLAY_LANDSCAPE ? 2 : 3;
		int columnCount = Constant.DISPLAY_LANDSCAPE ? 3 : 2;
		rlTopHeader = (RelativeLayout) findViewById(R.id.rlTopHeader);
		iDayCellWidth = Constant.DISPLAY_WIDTH / columnCount;
		// Example: a portrait screen 800 high at medium density (two bars of 25) with an 80-pixel
		// header gives (800 - 50 - 80) / 3 = 223 per row.
		iDayCellHeight = (Constant.DISPLAY_HEIGHT - (Constant.STATUS_BAR_HEIGHT + Constant.TITLE_BAR_HEIGHT) - rlTopHeader.getLayoutParams().height)
				/ rowCount;
		verticalMinDistance = iDayCellHeight / 2;
		timeLineWidth = Constant.DISPLAY_WIDTH;
		txtSelectedMonth = (TextView) findViewById(R.id.txtSelectedMonth);
		txtSelectedMonth.setOnClickListener(goTo);
		imgWeekBack = (ImageView) findViewById(R.id.imgWeekBack);
		imgWeekAhead = (ImageView) findViewById(R.id.imgWeekAhead);
		imgWeekBack.setOnClickListener(changeCalendar);
		imgWeekAhead.setOnClickListener(changeCalendar);
		rlCalendar = (RelativeLayout) findViewById(R.id.rlCalendar);
		llCalendar = (LinearLayout) findViewById(R.id.llCalendar);
		UpdateStartDateForWeek();
		generateCalendar(rowCount, columnCount);
	}

	/**
	 * Draws a horizontal line at the top of each row, then a half line that splits the last
	 * column's bottom cell, then a vertical line between each pair of columns. After that it adds
	 * the day-cell columns.
	 */
	private void generateCalendar(int rowCount, int columnCount) {
		for (int iRow = 0; iRow < rowCount; iRow++) {
			int topMargin = iRow * iDayCellHeight;
			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.horizontal, timeLineWidth, 3, 0, topMargin);
			rlCalendar.addView(tLine);
		}
		// In portrait (2 columns, 3 rows) this starts one cell width from the left at height 2h +
		// h/2, the middle of the last cell.
		TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.horizontal, timeLineWidth, 3, iDayCellWidth * (columnCount - 1), (rowCount - 1) * iDayCellHeight
				+ iDayCellHeight / 2);
		rlCalendar.addView(tLine);
		for (int iColumn = 1; iColumn < columnCount; iColumn++) {
			int leftMargin = iColumn * iDayCellWidth;
			tLine = new TimeLine(this, TimeLine.LineDirection.vertical, 3, rowCount * iDayCellHeight, leftMargin, 0);
			rlCalendar.addView(tLine);
		}
		rlCalendar.invalidate();
		// Cleared so that rebuilding after a configuration change does not append a second set of
		// cells.
		days.clear();
		for (int iColumn = 0; iColumn < columnCount; iColumn++) {
			// Cells go into days column by column, top to bottom, and updateCalendar gives them
			// consecutive dates in that order.
			llCalendar.addView(generateCalendarColumn(rowCount, columnCount, iColumn == columnCount - 1));
		}
	}

	private View generateCalendarColumn(int rowCount, int columnCount, boolean isLastColumn) {
		LinearLayout layColumn = createLayout(LinearLayout.VERTICAL);
		layColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		for (int iDay = 0; iDay < rowCount; iDay++) {
			if (isLastColumn && iDay == rowCount - 1) {
				// the last cell of the last column is split into two half-height days
				LinearLayout layColumn2 = createLayout(LinearLayout.VERTICAL);
				// Both halves go into days one after the other, so they take the week's last two
				// dates.
				DateWidgetDayCell dayCell = new DateWidgetDayCell(this, iDayCellWidth, iDayCellHeight / 2);
				dayCell.setItemClick(mOnDayCellClick);
				dayCell.setOnTouchListener(this);
				days.add(dayCell);
				layColumn2.addView(dayCell);
				dayCell = new DateWidgetDayCell(this, iDayCellWidth, iDayCellHeight / 2);
				dayCell.setItemClick(mOnDayCellClick);
				dayCell.setOnTouchListener(this);
				days.add(dayCell);
				layColumn2.addView(dayCell);
				layColumn.addView(layColumn2);
			} else {
				DateWidgetDayCell dayCell = new DateWidgetDayCell(this, iDayCellWidth, iDayCellHeight);
				dayCell.setItemClick(mOnDayCellClick);
				dayCell.setOnTouchListener(this);
				days.add(dayCell);
				layColumn.addView(dayCell);
			}
		}
		return layColumn;
	}

	/**
	 * on item click
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {

		// Each cell reports its own date, which addEvent uses to open that day.
		public void OnClick(DateWidgetDayCell item) {
			addEvent(item.getDate());
		}
	};

	/**
	 * Recomputes the week, then asks for events from its first day up to the day after its last,
	 * as yyyy-MM-dd strings. The result comes back through mListener, not as a return value.
	 */
	private void initView() {
		setStartAndEndDate();
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		Calendar endDate = Calendar.getInstance();
		endDate.setTimeInMillis(calEndDate.getTimeInMillis());
		// A copy is used so calEndDate keeps the week's last day for the header label.
		endDate.add(Calendar.DAY_OF_MONTH, 1);
		String strStart = DateUtil.getStrFromDateTime(calStartDate, "yyyy-MM-dd");
		String strEnd = DateUtil.getStrFromDateTime(endDate, "yyyy-MM-dd");
		EventCommond<Map<Integer, List<Task>>> cmd = new EventCommond<Map<Integer, List<Task>>>(getApplicationContext(), getContentResolver(),
				3, mListener, "getEventMapForCalendarMonthView", strStart, strEnd, taskMap);
		LogUtil.log("iShareSync", 3, "want add commond:" + cmd.getKey());
		EventDao.getInstance().setCommond(cmd);
	}

	/**
	 * The header reads "start - end, yyyy", with the month and day formats supplied by DateUtil
	 * for this context.
	 */
	private void setStartAndEndDate() {
		UpdateStartDateForWeek();
		calEndDate.setTimeInMillis(calStartDate.getTimeInMillis());
		calEndDate.add(Calendar.DAY_OF_MONTH, 6);
		String f = DateUtil.getDateFormat4MMDD(getApplicationContext());
		txtSelectedMonth.setText(DateUtil.getStrFromDateTime(calStartDate, f) + " - "
				+ DateUtil.getStrFromDateTime(calEndDate, f + ", yyyy"));
		// Keeps the inherited year, month and day fields in step with calSelected.
		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Moves calStartDate back from calSelected to the first day of its week. Example with Monday
	 * first: a Sunday has DAY_OF_WEEK 1, 1 - 2 = -1 becomes 6, and going back 6 days lands on
	 * Monday. With Sunday first the difference is never negative. Any other setting leaves iDay at
	 * 0, so the week starts on the selected day.
	 */
	private void UpdateStartDateForWeek() {
		this.calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == java.util.Calendar.MONDAY) {
			iDay = this.calStartDate.get(Calendar.DAY_OF_WEEK) - java.util.Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == java.util.Calendar.SUNDAY) {
			iDay = this.calStartDate.get(Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		this.calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * Shifts the selected date by a week in either direction and reloads, which also moves the
	 * header and the query range.
	 */
	private View.OnClickListener changeCalendar = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == imgWeekBack.getId()) {
				calSelected.add(Calendar.DAY_OF_MONTH, -7);
			}
			if (v.getId() == imgWeekAhead.getId()) {
				calSelected.add(Calendar.DAY_OF_MONTH, 7);
			}
			initView();
		}
	};

	protected void setDate() {
		initView();
	}

	/**
	 * The "calendar_daily_views" preference picks the target: 1 opens EventListActivity, and 0 or
	 * any other value opens CalendarDailyActivity. The date is passed as a yyyy-MM-dd string under
	 * "calSelected".
	 */
	private void addEvent(Calendar c) {
		Intent intent = new Intent();
		SharedPreferences settings = this.getSharedPreferences("mOffice_settings", 0);
		int calendarDailyView = Integer.valueOf(settings.getString("calendar_daily_views", String.valueOf(0)));
		switch (calendarDailyView) {
		case 0:
			intent.setClass(this, CalendarDailyActivity.class);
			break;
		case 1:
			intent.setClass(this, EventListActivity.class);
			break;
		default:
			intent.setClass(this, CalendarDailyActivity.class);
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putString("calSelected", DateUtil.getStrFromDateTime(c, "yyyy-MM-dd"));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Drops the item with id 3 from the menu the superclass prepared.
		menu.removeItem(3);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * If the finger moves up by more than verticalMinDistance, the next week is shown; if it moves
	 * down by that much, the previous week is shown. Because minVelocity is 0, any non-zero
	 * vertical speed qualifies. The method returns true even when nothing changes.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean changed = false;
		boolean addWeek = false;
		if (e1.getY() - e2.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity) {
			addWeek = true;
			changed = true;
		} else if (e2.getY() - e1.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity) {
			addWeek = false;
			changed = true;
		}
		if (changed) {
			calSelected.add(Calendar.DAY_OF_MONTH, addWeek ? 7 : -7);
			initView();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every day cell sends its touches here, so flings that start on a cell reach onFling.
		return mGestureDetector.onTouchEvent(event);
	}

	private CalendarWeeklyEventListHandler cmHandler = new CalendarWeeklyEventListHandler(this);

	private class CalendarWeeklyEventListHandler {
		private Context ctx;

		public CalendarWeeklyEventListHandler(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * Runs on the UI thread because the listener that calls it may not be on that thread.
		 * Starting at calStartDate, it gives each cell in days the next date, marks today, and
		 * marks Saturdays, Sundays and 1 January as holidays.
		 */
		public void updateCalendar() {
			runOnUiThread(new Runnable() {
				public void run() {
					Calendar calCalendar = Calendar.getInstance();
					calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
					for (int i = 0; i < days.size(); i++) {
						// Example: the fifth of March formats as "0305" and parses to 305, the
						// same key form used for taskMap.
						int key = Integer.parseInt(DateUtil.getStrFromDateTime(calCalendar, "MMdd"));
						int iYear = calCalendar.get(Calendar.YEAR);
						int iMonth = calCalendar.get(Calendar.MONTH);
						int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
						int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
						DateWidgetDayCell dayCell = days.get(i);
						boolean bToday = false;
						if (calToday.get(Calendar.YEAR) == iYear && calToday.get(Calendar.MONTH) == iMonth && calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
							bToday = true;
						}
						boolean bHoliday = false;
						if ((iDayOfWeek == Calendar.SATURDAY) || (iDayOfWeek == Calendar.SUNDAY)) {
							bHoliday = true;
						}
						if ((iMonth == Calendar.JANUARY) && (iDay == 1)) {
							bHoliday = true;
						}
						// taskMap.get returns null for a day with no loaded tasks, and that null
						// is passed on to the cell.
						dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday, 0, taskMap.get(key), taskSubjectSize, calendar_color, true);
						calCalendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					llCalendar.invalidate();
				}
			});
		}
	}

	/**
	 * Only a finished load repaints the cells; on failure the message is just logged and the cells
	 * keep what they showed before.
	 */
	private class CalendarWeeklyEventListListener extends EventGetListener {
		public void getEventsStarted() {
			LogUtil.log("iShareSync", 3, "getEventsStarted");
		}

		public void getEvents() {
			LogUtil.log("iShareSync", 3, "getEvents");
		}

		public void getEventsFinished() {
			LogUtil.log("iShareSync", 3, "CalendarWeeklyEventListListener->getEventsFinished");
			LogUtil.log("iShareSync", 3, "CalendarWeeklyEventListListener->updateCalendar");
			cmHandler.updateCalendar();
		}

		public void getEventsFailed(String message) {
			LogUtil.log("iShareSync", 3, "getEventsFailed");
		}
	}

	private CalendarWeeklyEventListListener mListener = new CalendarWeeklyEventListListener();

	private void registerContentObservers() {
		ContentResolver resolver = getContentResolver();
		// With notifyForDescendants set to true, changes under sub-URIs of this URI also trigger
		// onChange.
		resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);
	}

	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	private class MOfficeContentObserver extends ContentObserver {

		public MOfficeContentObserver() {
			// The Handler binds to the looper of the thread that creates the observer during field
			// set-up, and onChange is delivered there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", 3, "Sync finished, refresh CalendarWeeklyEventListActivity");
			// Queries the current week again after a data change.
			initView();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

}
