/*
 * Shows one week as a grid of seven day columns by 24 hour rows, with an all-day strip above it,
 * and draws the week's events as tappable cells. getView measures column widths from the screen
 * and draws the grid lines. initView fixes the week range from calSelected, rebuilds the hour rows
 * and day headers through setValue, then hands two queries to EventDao together with taskMap and
 * allDayTaskMap. When a query's listener reports completion, CalendarWeeklyHandler clears and
 * redraws the matching area from its map on the UI thread. A content observer, onResume, the week
 * arrows and setDate all reload through initView, while a configuration change rebuilds the layout
 * and redraws from the maps already held.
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
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.task.TaskEditActivity;
import com.teldemex.isharesync.activity.task.TaskViewActivity;
import com.teldemex.isharesync.common.DateWidgetDayCell;
import com.teldemex.isharesync.common.DateWidgetDayHeader;
import com.teldemex.isharesync.common.DayStyle;
import com.teldemex.isharesync.common.SlowScrollView;
import com.teldemex.isharesync.common.TaskCell;
import com.teldemex.isharesync.common.TimeLine;
import com.teldemex.isharesync.common.TimeTitleCell;
import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Layout sizes are computed by getView and must be set before generateCalendar, setValue or either
 * redraw uses them.
 */
public class CalendarWeeklyActivity extends BaseActivity {

	private RelativeLayout rlHeader;	// Header
	private RelativeLayout rlTime;	// Time axis
	private LinearLayout llTime;
	private RelativeLayout rlTasks;	// Task area
	private LinearLayout llBlank;	// left blank area
	private SlowScrollView scrollCalendar;	// scrollable area
	private LinearLayout llCalendarHeader; // Calendar header area

	private RelativeLayout rlAllDayEvent; // all day event area
	private RelativeLayout rlAllDayEventBody; // all day event area
	private TextView txtSelectedMonth;	// Title row area

	private ImageView imgWeekBack;
	private ImageView imgWeekAhead;

	/**
	 * Rebuilt on each generateCalendarBody call as 24 rows of 7 cells, so it ends with 168 entries
	 * ordered by hour, then by day.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>(); // Set of calendar items.
	private ArrayList<DateWidgetDayHeader> dayHeaders = new ArrayList<DateWidgetDayHeader>(7);
	/**
	 * Static, so every instance shares the measured widths; getView recomputes them each time the
	 * layout is inflated.
	 */
	private static int iDayCellWidth = 0;
	private static int headerLineWidth;
	private static int timeTitleWidth;
	private static int timeLineWidth;
	/**
	 * Pixel height of the header row, and also the vertical offset of the second header line.
	 */
	private static final int iDayHeaderHeight = 50;
	/**
	 * Pixel height of one hour row and of the all-day row; onCreate overwrites it from settings,
	 * with 60 as the default.
	 */
	private static int iDayCellHeight = 60;

	/**
	 * Taken once when the activity is created, so the today mark in the headers stays on that date
	 * while the screen remains open.
	 */
	private Calendar calToday = Calendar.getInstance();		// Today
	private Calendar calEndDate = Calendar.getInstance(); // End date of the week

	/**
	 * Holds a Calendar DAY_OF_WEEK constant, read from settings in onCreate.
	 */
	private int iFirstDayOfWeek = Calendar.SUNDAY;		// First day

	private SharedPreferences settings;
	private int taskSubjectSize = -1;

	private int calendar_color = 0;
	/**
	 * Timed events keyed by "<weekday>_<hour>" strings; read by updateCalendar.
	 */
	private ConcurrentHashMap<String, List<Task>> taskMap = new ConcurrentHashMap<String, List<Task>>();
	/**
	 * All-day events keyed by DAY_OF_WEEK value; read by updateCalendar4AllDay, which also hides
	 * the strip when this map is empty.
	 */
	private ConcurrentHashMap<Integer, List<Task>> allDayTaskMap = new ConcurrentHashMap<Integer, List<Task>>();

	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			// The cell's date carries its hour, so a tap on an empty slot opens a new event
			// starting at that hour.
			addEvent(item.getDate());
		}
	};

	private View.OnClickListener changeCalendar = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The two checks are independent; each arrow shifts the selected day by exactly one
			// week, and initView then recomputes the week start from it and reloads.
			if (v.getId() == imgWeekBack.getId()) {
				calSelected.add(Calendar.DAY_OF_MONTH, -7);
			}
			if (v.getId() == imgWeekAhead.getId()) {
				calSelected.add(Calendar.DAY_OF_MONTH, 7);
			}

			initView();
		}

	};

	private TaskCell.OnItemClick mOnTaskCellClick = new TaskCell.OnItemClick() {
		@Override
		public void OnClick(TaskCell item) {
			// Opens the event viewer with the task's calendar id and its type.
			Intent intent = new Intent();
			intent.setClass(CalendarWeeklyActivity.this, TaskViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("calendarTaskId", item.getTask().getCalendar_task_id());
			bundle.putInt("taskType", item.getTask().getType());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Built with this activity as the context for the TaskCell views it creates.
	 */
	private CalendarWeeklyHandler cmHandler = new CalendarWeeklyHandler(this);
	/**
	 * Passed to each listener so getEventsFinished knows which area to redraw.
	 */
	private int TYPE_ALL_DAY_EVENT = 0;
	private int TYPE_NOT_ALL_DAY_EVENT = 1;

	private CalendarWeeklyListener mListener = new CalendarWeeklyListener(TYPE_NOT_ALL_DAY_EVENT);
	private CalendarWeeklyListener mAllDayEventListener = new CalendarWeeklyListener(TYPE_ALL_DAY_EVENT);

	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	/**
	 * Turns the filled maps into TaskCell views; each method goes through runOnUiThread so the
	 * redraw happens on the UI thread whichever thread the finishing callback arrives on.
	 */
	class CalendarWeeklyHandler {
		private Context ctx;

		public CalendarWeeklyHandler(Context ctx) {
			this.ctx = ctx;
		}

		public void updateCalendar() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removing first keeps a redraw from stacking new cells on top of cells from
					// an earlier week or query.
					rlTasks.removeAllViews();

					Calendar calStartTime = Calendar.getInstance();
					Calendar calEndTime = Calendar.getInstance();

					// Keys are "<weekday>_<hour>"
					for (String dataKey : taskMap.keySet()) {
						// Reset for each key because the column offset below is added to it.
						calStartTime.setTimeInMillis(calStartDate.getTimeInMillis());

						String[] arr = dataKey.split("_");
						int weekday = Integer.valueOf(arr[0]);
						// Keys use DAY_OF_WEEK (Sunday 1 to Saturday 7); with Monday first, Monday
						// 2 becomes column 1 and Sunday 1 becomes column 7, while a Sunday start
						// keeps the value as the column.
						if (iFirstDayOfWeek == Calendar.MONDAY) {
							if (weekday > 1) {
								weekday--;
							} else {
								weekday += 6;
							}
						}
						// calStartTime now holds the date of this column, used below to test
						// whether the task starts or ends on it.
						calStartTime.add(Calendar.DAY_OF_MONTH, weekday - 1);

						List<Task> tasks = taskMap.get(dataKey);
						if (tasks != null && !tasks.isEmpty()) {
							// Splits the column among n tasks with n-1 gaps of 2px; for a 100px
							// column and 3 tasks, (100-6+2)/3 = 32, and 3*32 + 2*2 = 100.
							int width = (iDayCellWidth - tasks.size() * 2 + 2) / tasks.size();
							int space = 2;
							for (int i = 0; i < tasks.size(); i++) {
								Task task = tasks.get(i);
								// Read for each task, since a half-hour start below moves it.
								float hour = Float.parseFloat(arr[1]);

								// Hour of the end, or 24 when the task ends on a later date than
								// this column, so the cell runs to the bottom of the grid.
								int endTime;
								calEndTime.setTimeInMillis(task.getActual_end_time().getTime());
								endTime = calEndTime.get(Calendar.HOUR_OF_DAY);
								// Event continues past this day
								if (!DateUtil.getStrFromDateTime(calStartTime, "yyyy-MM-dd").equals(DateUtil.getStrFromDateTime(calEndTime, "yyyy-MM-dd")))
									endTime = 24;

								// Worked case for key hour 9, start 9:45, end 11:20: the span
								// starts at 11-9 = 2, the half-hour start makes it 1.5 at hour
								// 9.5, and the 20 end minutes add 0.5, so the cell covers rows 9.5
								// to 11.5.
								float hourSpan = endTime - hour;
								if (DateUtil.getStrFromDateTime(calStartTime, "yyyy-MM-dd").equals(DateUtil.getStrFromDateTime(task.getActual_start_time(), "yyyy-MM-dd")) &&
										task.getActual_start_time().getMinutes() >= 30) {
									hourSpan-=0.5;
									hour+=0.5;
								}

								// End minutes round the span up: 1 to 30 minutes add half a row,
								// 31 to 59 a whole row; a task ending past this day already
								// reaches 24 and gets nothing added.
								if (endTime < 24 && task.getActual_end_time().getMinutes() > 30) {
									hourSpan += 1;
								} else if (endTime < 24 && task.getActual_end_time().getMinutes() > 0) {
									hourSpan += 0.5;
								}
								// A task that starts and ends within the same half-hour still gets
								// half a row, so it stays visible and tappable.
								if (hourSpan == 0) {
									hourSpan = (float) 0.5;
								}
								int height = (int) (iDayCellHeight * hourSpan);
								// Offsets past the time title column, then past the earlier day
								// columns, then past the earlier tasks sharing this key with their
								// 2px gaps.
								int leftMargin = timeTitleWidth + (weekday - 1) * iDayCellWidth + width * i + space * i;
								int topMargin = (int) (iDayCellHeight * hour);

								TaskCell tCell = new TaskCell(ctx, width, height, leftMargin, topMargin);
								tCell.setItemClick(mOnTaskCellClick);
								tCell.setData(task, taskSubjectSize, calendar_color);
								rlTasks.addView(tCell);

								tCell.invalidate();
							}
						}

					}

					rlTasks.invalidate();
				}
			});
		}

		/**
		 * All-day tasks each take one row-height cell at the top of the strip, sharing the column
		 * width the same way as timed tasks.
		 */
		public void updateCalendar4AllDay() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rlAllDayEventBody.removeAllViews();

					for (Integer weekday : allDayTaskMap.keySet()) {

						List<Task> tasks = allDayTaskMap.get(weekday);
						if (tasks != null && !tasks.isEmpty()) {
							int width = (iDayCellWidth - tasks.size() * 2 + 2) / tasks.size();
							int space = 2;
							for (int i = 0; i < tasks.size(); i++) {
								Task task = tasks.get(i);

								// All-day maps are keyed by DAY_OF_WEEK; with Monday as first day,
								// Sunday (1) is the last column, as in updateCalendar.
								int column = iFirstDayOfWeek == Calendar.MONDAY ? (weekday + 5) % 7 + 1 : weekday;
								// With Monday first, Sunday 1 gives (1+5)%7+1 = 7 and Saturday 7
								// gives (7+5)%7+1 = 6.
								int leftMargin = timeTitleWidth + (column - 1) * iDayCellWidth + width * i + space * i;

								TaskCell tCell = new TaskCell(ctx, width, iDayCellHeight, leftMargin,  0);
								tCell.setItemClick(mOnTaskCellClick);
								tCell.setData(task, taskSubjectSize, calendar_color);
								rlAllDayEventBody.addView(tCell);
							}
						}

					}

					rlAllDayEventBody.invalidate();

					// GONE removes the all-day strip from the layout when no all-day events came
					// back.
					if (allDayTaskMap == null || allDayTaskMap.isEmpty()) {
						rlAllDayEvent.setVisibility(View.GONE);
					} else {
						rlAllDayEvent.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Initialize the calendar
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_weekly);
		settings = getSharedPreferences("mOffice_settings", 0);

		// Settings are stored as strings and parsed with Integer.valueOf, so a non-numeric value
		// throws NumberFormatException; the default 1 equals Calendar.SUNDAY.
		iFirstDayOfWeek = Integer.valueOf(settings.getString("calendar_first_day_of_week",
				String.valueOf(1)));

		// Row height must be read before getView, since generateCalendar sizes every hour line and
		// the all-day row from it.
		iDayCellHeight = Integer.valueOf(settings.getString("calendar_weekly_daily_time_row_height",
				String.valueOf(60)));

		getView();

		// Registered once here and unregistered in onDestroy, so the observer lives as long as the
		// activity.
		registerContentObservers();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Flurry.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

		FlurryAgent.logEvent("Calendar Weekly");
	}

	@Override
	public void onStop() {
		super.onStop();

		// Ends the analytics session begun in onStart, keeping start and end paired for each
		// visible period.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		settings = getSharedPreferences("mOffice_settings", 0);

		// Font size (default 14) and color (default 0) are read on every resume so settings
		// changes apply on return; initView then reloads the week's events.
		taskSubjectSize = Integer.valueOf(settings.getString("font_size_for_weekly_view",
				String.valueOf(14)));
		calendar_color = Integer.valueOf(settings.getString("calendar_color",
				String.valueOf(0)));

		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-inflating the layout drops the old views, so getView must find every view again and
		// remeasure the columns for the new screen width.
		setContentView(R.layout.calendar_weekly);
		getView();

		setStartAndEndDate();
		setValue();

		// Redraws from the maps filled by the last queries; no new query is issued here.
		cmHandler.updateCalendar();
		cmHandler.updateCalendar4AllDay();
	}

	private void getView() {

		Display display = getWindowManager().getDefaultDisplay();

		llBlank = (LinearLayout) findViewById(R.id.llBlank);
		timeTitleWidth = llBlank.getLayoutParams().width;
		// Integer division: a 480px display with a 60px title column gives 60px per day, a 420px
		// grid and a 480px header line; any remainder pixels stay unused.
		iDayCellWidth = (display.getWidth() - timeTitleWidth) / 7;
		timeLineWidth = iDayCellWidth * 7;
		headerLineWidth = timeTitleWidth + timeLineWidth;

		llCalendarHeader = (LinearLayout) findViewById(R.id.llCalendarHeader);

		txtSelectedMonth = (TextView) findViewById(R.id.txtSelectedMonth);
		txtSelectedMonth.setOnClickListener(goTo);

		imgWeekBack = (ImageView) findViewById(R.id.imgWeekBack);
		imgWeekBack.setOnClickListener(changeCalendar);
		imgWeekAhead = (ImageView) findViewById(R.id.imgWeekAhead);
		imgWeekAhead.setOnClickListener(changeCalendar);

		scrollCalendar = (SlowScrollView) findViewById(R.id.scrollCalendar);

		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		rlTime = (RelativeLayout) findViewById(R.id.rlTime);
		llTime = (LinearLayout) findViewById(R.id.llTime);
		rlTasks = (RelativeLayout) findViewById(R.id.rlTasks);
		rlAllDayEvent = (RelativeLayout) findViewById(R.id.rlAllDayEvent);
		rlAllDayEventBody = (RelativeLayout) findViewById(R.id.rlAllDayEventBody);

		UpdateStartDateForWeek();

		generateCalendar();
	}

	/**
	 * Generate calendar
	 *
	 * Draws the grid lines and adds the calendar header
	 */
	private void generateCalendar() {
		int iRow;
		int left, top, height;

		// Two horizontal header lines, at top 0 and at iDayHeaderHeight, span the title column and
		// all seven days.
		for (iRow = 0; iRow < 1 + 1; iRow++) {
			left = 0;
			top = iRow * iDayHeaderHeight;

			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.horizontal, headerLineWidth, 3, left, top);
			rlHeader.addView(tLine);
		}
		height = iDayHeaderHeight;
		top = 0;
		// Vertical header lines at x 0 and at the title column edge.
		for (iRow = 0; iRow < 1 + 1; iRow++) {
			left = iRow * timeTitleWidth;

			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.vertical, 3, height, left, top);
			rlHeader.addView(tLine);
		}
		// Starts at 1 because the title column edge already has a line from the loop above; this
		// one adds each column's right edge.
		for (iRow = 0 + 1; iRow < 7 + 1; iRow++) {
			left = timeTitleWidth + iRow * iDayCellWidth;

			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.vertical, 3, height, left, top);
			rlHeader.addView(tLine);
		}
		rlHeader.invalidate();


		left = timeTitleWidth;
		top = iDayCellHeight;

		// Bottom border of the all-day row, starting at the title column edge.
		TimeLine tLineAllDay = new TimeLine(this, TimeLine.LineDirection.horizontal, timeLineWidth, 3, left, top);
		rlAllDayEvent.addView(tLineAllDay);


		height = iDayCellHeight;
		top = 0;
		// Eight vertical lines bound the seven columns, from the title column edge to the far
		// right.
		for (iRow = 0 ; iRow < 8; iRow++) {
			left = timeTitleWidth + iRow * iDayCellWidth;

			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.vertical, 3, height, left, top);
			rlAllDayEvent.addView(tLine);
		}
		rlAllDayEvent.invalidate();


		// One horizontal line under each of the 24 hour rows; this loop draws none along the top
		// edge.
		for (iRow = 1; iRow <= 24; iRow++) {
			left = timeTitleWidth;
			top = iRow * iDayCellHeight;

			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.horizontal, timeLineWidth, 3, left, top);
			rlTime.addView(tLine);
		}

		// The vertical lines of the hour grid run the full 24-row height.
		height = iDayCellHeight * 24;
		top = 0;
		for (iRow = 0; iRow < 7+1; iRow++) {
			left = timeTitleWidth + iRow * iDayCellWidth;

			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.vertical, 3, height, left, top);
			rlTime.addView(tLine);
		}
		rlTime.invalidate();

		// Blank cell above the time titles.
		DateWidgetDayHeader blank = new DateWidgetDayHeader(this,
		llBlank.getLayoutParams().width, iDayHeaderHeight);
		// Fills the header space above the hour titles so the header row lines up with the day
		// columns.
		llBlank.addView(blank);

		// Add Header
		llCalendarHeader.addView(generateCalendarHeader());
	}

	/**
	 * Generated Header
	 */
	private View generateCalendarHeader() {
		// dayHeaders is cleared and refilled with exactly seven headers, which
		// updateCalendarHeader reads by index 0 to 6, so this must run before any
		// updateCalendarHeader call.
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		dayHeaders.clear();
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader dayHeader = new DateWidgetDayHeader(this, iDayCellWidth, iDayHeaderHeight);
			dayHeaders.add(dayHeader);
			layRow.addView(dayHeader);
		}
		return layRow;
	}

	private void generateCalendarBody() {
		// Clearing both keeps days in step with the displayed rows when the week changes.
		llTime.removeAllViews();
		days.clear();

		for (int iRow = 0; iRow < 24; iRow++) {
			llTime.addView(generateCalendarRow(iRow));
		}

		llTime.invalidate();
	}

	/**
	 * One hour row: a title cell for the hour, then seven day cells dated calStartDate plus 0 to 6
	 * days at hour iRow.
	 */
	private View generateCalendarRow(int iRow) {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		TimeTitleCell timeTitleCell = new TimeTitleCell(this,
				llBlank.getLayoutParams().width, iDayCellHeight);
		timeTitleCell.setData(iRow);
		layRow.addView(timeTitleCell);

		Calendar calCalendar = Calendar.getInstance();
		// Works on a copy so adding days below leaves calStartDate unchanged.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

		for (int i = 0; i < 7; i++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, iDayCellWidth, iDayCellHeight);
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);

			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			int iHour = iRow;
			dayCell.setData(iYear, iMonth, iDay, iHour);

			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	/**
	 * Initialize the calendar
	 */
	private void initView() {
		setStartAndEndDate(); // Setting the view and selected date.

		Calendar end= Calendar.getInstance();
		end.setTimeInMillis(calEndDate.getTimeInMillis());
		end.add(Calendar.DATE, 1); // Query up to the day after the last day of the week

		String strStart = DateUtil.getStrFromDateTime(calStartDate, "yyyy-MM-dd");
		String strEnd = DateUtil.getStrFromDateTime(end, "yyyy-MM-dd");

		// Rebuilds rows and headers before the queries go out, so the grid for the new week is in
		// place when their results arrive.
		setValue();

		// Get all day event
		EventCommond cmd4AllDay = new EventCommond(getApplicationContext(), getContentResolver(), 2,
				mAllDayEventListener, "getIsAllDayEventMapForCalendarWeekView", strStart, strEnd, allDayTaskMap);
		// The all-day command carries allDayTaskMap and mAllDayEventListener, the timed one below
		// carries taskMap and mListener, and each listener redraws only its own area.
		EventDao.getInstance().setCommond(cmd4AllDay);

		// Get event
		EventCommond cmd = new EventCommond(getApplicationContext(), getContentResolver(), 3,
				mListener, "getEventMapForCalendarWeekView", strStart, strEnd, taskMap);
		EventDao.getInstance().setCommond(cmd);
	}

	/**
	 * Get Start and End Date of a week.
	 */
	private void setStartAndEndDate() {
		UpdateStartDateForWeek();

		// The end date is six days after the start, so the title shows the first and seventh day,
		// with the year only after the end date.
		calEndDate.setTimeInMillis(calStartDate.getTimeInMillis());
		calEndDate.add(Calendar.DAY_OF_MONTH, 6);

		String f = DateUtil.getDateFormat4MMDD(getApplicationContext());
		txtSelectedMonth.setText(DateUtil.getStrFromDateTime(calStartDate, f)
				+ " - " + DateUtil.getStrFromDateTime(calEndDate, f + ", yyyy"));

		// mYear, mMonth and mDay follow calSelected, not the week start.
		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Setting the value within the cell
	 */
	private void setValue() {
		generateCalendarBody();
		updateCalendarHeader();

		Calendar current = Calendar.getInstance();
		// Scroll to the current hour when today is selected
		if (calSelected.get(Calendar.YEAR) == current.get(Calendar.YEAR) && calSelected.get(Calendar.MONTH) == current.get(Calendar.MONTH)
				&& calSelected.get(Calendar.DATE) == current.get(Calendar.DATE)) {
			// For example, at 14:xx with 60px rows this scrolls to y = 840, putting the current
			// hour at the top.
			int currentHour = current.get(Calendar.HOUR_OF_DAY);
			final int y = currentHour * iDayCellHeight;
			// Posted so the scroll runs after the view has laid out the rebuilt rows.
			scrollCalendar.post(new Runnable() {
                    public void run() {
                        scrollCalendar.scrollTo(0, y);
                    }
               });
		}
	}

	/**
	 * Moves calStartDate back to the first day of the week containing calSelected.
	 */
	private void UpdateStartDateForWeek() {
		calStartDate.setTimeInMillis(calSelected.getTimeInMillis());

		// Get the start of each week date.
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			// With Monday first, Wednesday (4) goes back 4-2 = 2 days; Sunday (1) gives -1,
			// replaced by 6 to reach the previous Monday.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// With Sunday first, the offset is DAY_OF_WEEK - 1, from 0 to 6; any other first-day value
		// leaves iDay at 0, so the selected day itself starts the week.
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	private void updateCalendarHeader() {
		Calendar tmp = Calendar.getInstance();
		tmp.setTimeInMillis(calStartDate.getTimeInMillis());

		for (int i = 0; i < 7; i++) {
			DateWidgetDayHeader dayHeader = dayHeaders.get(i);
			// Column index and first day decide the weekday label, so the labels follow a Monday
			// or Sunday start.
			int iWeekDay = DayStyle.getWeekDay(i, iFirstDayOfWeek);

			int iYear = tmp.get(Calendar.YEAR);
			int iMonth = tmp.get(Calendar.MONTH);
			int iDay = tmp.get(Calendar.DAY_OF_MONTH);
			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear
					&& calToday.get(Calendar.MONTH) == iMonth
					&& calToday.get(Calendar.DATE) == iDay) {
				bToday = true;
			}
			// The day of month is zero-padded to two digits, so 5 becomes "05".
			dayHeader.setData(iWeekDay, String.format("%02d", tmp.get(Calendar.DAY_OF_MONTH)), bToday);

			tmp.add(Calendar.DAY_OF_MONTH, 1);
		}
		llCalendarHeader.invalidate();
	}

	@Override
	protected void setDate() {
		// Overrides the base class hook; reloads the week for the current calSelected.
		initView();
	}

	/**
	 * Per-query callbacks: start and progress only log, finish redraws the area chosen by type,
	 * and failure only logs, leaving the drawn cells as they were.
	 */
	class CalendarWeeklyListener extends EventGetListener {

		private int type = 0;

		public CalendarWeeklyListener(int type) {
			this.type = type;
		}

		@Override
		public void getEventsStarted() {
			LogUtil.log("iShareSync", 3, "getEventsStarted");
		} 

		@Override
		public void getEvents() {
			LogUtil.log("iShareSync", 3, "getEvents");
		}

		@Override
		public void getEventsFinished() {
			LogUtil.log("iShareSync", 3, "CalendarWeeklyListener->getEventsFinished");
			if (type == TYPE_ALL_DAY_EVENT) {
				LogUtil.log("iShareSync", 3, "CalendarWeeklyListener->updateCalendar4AllDay");

				// Update Calendar
				cmHandler.updateCalendar4AllDay();
			} else {
				LogUtil.log("iShareSync", 3, "CalendarWeeklyListener->updateCalendar");

				// Update Calendar
				cmHandler.updateCalendar();
			}
		}

		@Override
		public void getEventsFailed(String errorMsg) {
			LogUtil.log("iShareSync", 3, "getEventsFailed");
		}
	}

	private void addEvent(Calendar c) {

		Intent intent = new Intent();
		intent.setClass(this, TaskEditActivity.class);
		Bundle bundle = new Bundle();
		// Opens the editor for a new event with type 1, passing the tapped slot's date and hour as
		// the start, formatted by DateUtil.dateTimeFormater.
		bundle.putInt("taskType", 1);
		bundle.putString("startTime", DateUtil.dateTimeFormater.format(c.getTime()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Drops the item with id 3 from the menu on this screen; returning true lets the menu
		// show.
		menu.removeItem(3);

		return true;
	}

	/**
	 * The Handler made in the constructor binds to the thread that creates the activity, so
	 * onChange and the initView it calls run on that thread.
	 */
	private class MOfficeContentObserver extends ContentObserver {

        public MOfficeContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

			LogUtil.log("iShareSync", 3, "Sync finished, refresh CalendarWeeklyActivity");
			initView();
        }
    };

	private void registerContentObservers() {
        final ContentResolver resolver = getContentResolver();

        // Passing true also reports changes on URIs below CONTENT_URI_CHANGED.
        resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering here pairs with the registration in onCreate, so the resolver holds no
		// reference to the observer after destroy.
		getContentResolver().unregisterContentObserver(mObserver);
	}
}
