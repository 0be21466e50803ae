/*
 * Shows one day as a 24-row hour grid, with timed tasks drawn as positioned cells over the grid
 * and all-day tasks in a list above it. initView takes an optional "calSelected" date extra and
 * builds the range from the selected day to the next day. It then hands two EventCommond objects
 * to EventDao along with allDayTasks and taskMap. When a command finishes, its
 * CalendarDailyListener calls CalendarDailyHandler, which rebuilds the all-day list or the task
 * cells from those shared collections on the UI thread. Reloads are started by onResume, the
 * back/ahead arrows, setDate and a content observer that lives from onCreate to onDestroy.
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
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.task.TaskEditActivity;
import com.teldemex.isharesync.activity.task.TaskViewActivity;
import com.teldemex.isharesync.common.DateWidgetDayCell;
import com.teldemex.isharesync.common.SlowScrollView;
import com.teldemex.isharesync.common.TaskCell;
import com.teldemex.isharesync.common.TimeLine;
import com.teldemex.isharesync.common.TimeTitleCell;
import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CalendarDailyActivity extends BaseActivity {

	/**
	 * Set on every resume to the device's date format, with "yyyy-MM-dd" as the fallback; setValue
	 * uses it for the header text.
	 */
	static private DateFormat dateFormater = null;
	private TextView txtSelectedMonth = null;

	private RelativeLayout rlTime = null;
	private RelativeLayout rlTasks = null;
	private RelativeLayout rlAllDayEvent = null;
	private ListView lvAllDayEvent = null;
	private LinearLayout llTime = null;
	private ImageView imgDayBack = null;
	private ImageView imgDayAhead = null;
	private SlowScrollView scrollCalendar = null;

	/**
	 * Pixel width of the hour-label column; task cells are shifted right by it and it is
	 * subtracted from the screen width for iDayCellWidth.
	 */
	private int timeTitleWidth = 56;
	private final static int iWidthMargin = 6;
	private int iDayCellWidth;
	/**
	 * Pixels per hour, overridden from settings in onCreate; grid lines, rows, task positions and
	 * auto-scroll all scale by it.
	 */
	private int iDayCellHeight = 60;
	private List<Task> allDayTasks = new ArrayList<Task>();

	private String strStart;
	private String strEnd;
	/**
	 * Each key is read as a start time in hours: with a row height of 60, key 9.5 puts its cells
	 * at top 570. Tasks sharing a key are laid out side by side.
	 */
	private ConcurrentHashMap<Float, List<Task>> taskMap = new ConcurrentHashMap<Float, List<Task>>();
	
	private int taskSubjectSize = -1;
	private int calendar_color = 0;

	SharedPreferences settings;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_daily);

		settings = getSharedPreferences("mOffice_settings", 0);
		// The setting is stored as a string, so a non-numeric value makes Integer.valueOf throw
		// here.
		iDayCellHeight = Integer.valueOf(settings.getString(
				"calendar_weekly_daily_time_row_height", String
						.valueOf(iDayCellHeight)));

		getView();

		registerContentObservers();
	}

	// FLURRY sessions
	public void onStart() {
		super.onStart();

		// start Flurry session
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

		// log Flurry event
		FlurryAgent.logEvent("Calendar Daily");

	}

	public void onStop() {
		super.onStop();

		// end Flurry session
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on each resume, so changed font and colour settings apply when the user returns to
		// this screen.
		taskSubjectSize = Integer.valueOf(settings.getString(
				"font_size_for_daily_view", String.valueOf(16)));
		calendar_color = Integer.valueOf(settings.getString("calendar_color",
				String.valueOf(0)));

		dateFormater = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		if (dateFormater == null)
			dateFormater = new SimpleDateFormat("yyyy-MM-dd");

		// Reloads both event queries on each resume.
		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-inflating discards the old views, so getView must rebind fields and redraw the grid
		// lines. The task views are then rebuilt from the collections already loaded, without
		// querying again.
		setContentView(R.layout.calendar_daily);

		getView();
		setValue();
		cmHandler.updateCalendar4AllDay();
		cmHandler.updateCalendar();
	}

	private void getView() {
		Display display = getWindowManager().getDefaultDisplay();
		// For a 480-pixel-wide display: 480 - 6 - 56 = 418 pixels for the day column.
		iDayCellWidth = display.getWidth() - iWidthMargin - timeTitleWidth;

		txtSelectedMonth = (TextView) findViewById(R.id.txtSelectedMonth);
		txtSelectedMonth.setOnClickListener(goTo);

		imgDayBack = (ImageView) findViewById(R.id.imgWeekBack);
		imgDayBack.setOnClickListener(changeCalendar);
		imgDayAhead = (ImageView) findViewById(R.id.imgWeekAhead);
		imgDayAhead.setOnClickListener(changeCalendar);

		scrollCalendar = (SlowScrollView) findViewById(R.id.scrollCalendar);
		rlTime = (RelativeLayout) findViewById(R.id.rlTime);
		llTime = (LinearLayout) findViewById(R.id.llTime);
		rlTasks = (RelativeLayout) findViewById(R.id.rlTasks);
		lvAllDayEvent = (ListView) findViewById(R.id.lvAllDayEvent);
		rlAllDayEvent = (RelativeLayout) findViewById(R.id.rlAllDayEvent);

		// Draws 25 lines (0..24), so hour 23 also gets a bottom edge; with height 60 the last line
		// sits at 1440.
		for (int iRow = 0; iRow <= 24; iRow++) {
			int topMargin = (iRow * iDayCellHeight);

			TimeLine tLine = new TimeLine(CalendarDailyActivity.this,
					TimeLine.LineDirection.horizontal, iDayCellWidth, 3,
					timeTitleWidth, topMargin);
			rlTime.addView(tLine);
		}
		rlTime.invalidate();

	}

	private View.OnClickListener changeCalendar = new View.OnClickListener() {
		public void onClick(View v) {
			// Both arrows share this listener and are told apart by view id; the date moves one
			// day and Calendar handles month and year rollover.
			if (v.getId() == imgDayBack.getId()) {
				calSelected.add(Calendar.DATE, -1);
			}

			if (v.getId() == imgDayAhead.getId()) {
				calSelected.add(Calendar.DATE, 1);
			}

			initView();
		}
	};

	private void initView() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extra is removed after it is read, so later initView calls from the arrows or
		// onResume keep the navigated date instead of jumping back.
		if (null != bundle) {
			if (bundle.containsKey("calSelected")) {
				calSelected = DateUtil.getDateTimeFromStr(bundle
						.getString("calSelected"), "yyyy-MM-dd");
				getIntent().removeExtra("calSelected");
			}
		}

		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DAY_OF_MONTH);

		strStart = DateUtil.getStrFromDateTime(calSelected, "yyyy-MM-dd");
		// Copies the millis so that adding a day does not move calSelected itself.
		Calendar calEndDate = Calendar.getInstance();
		calEndDate.setTimeInMillis(calSelected.getTimeInMillis());
		calEndDate.add(Calendar.DATE, 1);
		strEnd = DateUtil.getStrFromDateTime(calEndDate, "yyyy-MM-dd");

		// Rebuilds the grid before the queries run, so the task cells are drawn over rows for the
		// new date.
		setValue();
		// Results go into allDayTasks, and mAllDayEventListener then redraws the all-day list.
		EventCommond cmd4AllDay = new EventCommond(
				getApplicationContext(),
				getContentResolver(),
				4,
				mAllDayEventListener, "getIsAllDayEventsForCalendarDayView",
				strStart, strEnd, allDayTasks);
		EventDao.getInstance().setCommond(cmd4AllDay);

		// Get events
		EventCommond cmd = new EventCommond(
				getApplicationContext(),
				getContentResolver(),
				5,
				mListener, "getEventMapForCalendarDayView", strStart,
				strEnd,taskMap);
		EventDao.getInstance().setCommond(cmd);
	}

	private void setValue() {
		txtSelectedMonth.setText(DateUtil.getStrFromDateTime(calSelected,
				"EEE, ")
				+ dateFormater.format(calSelected.getTime()));
		// set Day
		generateCalendar();
		Calendar current = Calendar.getInstance();
		// Auto-scroll happens only when the selected day is today.
		if (calSelected.get(Calendar.YEAR) == current.get(Calendar.YEAR)
				&& calSelected.get(Calendar.MONTH) == current
						.get(Calendar.MONTH)
				&& calSelected.get(Calendar.DAY_OF_MONTH) == current
						.get(Calendar.DAY_OF_MONTH)) {
			int currentHour = current.get(Calendar.HOUR_OF_DAY);
			// At 14:xx with height 60 this scrolls to y = 840. It is posted so that it runs after
			// the new rows are laid out.
			int y = currentHour * iDayCellHeight;
			scrollCalendar.post(new Runnable() {
				public void run() {
					scrollCalendar.scrollTo(0, y);
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private void generateCalendar() {

		llTime.removeAllViews();
		// One row per hour 0..23, each made of a time label and a clickable day cell.
		for (int iRow = 0; iRow < 24; iRow++) {
			llTime.addView(generateCalendarRow(iRow));
		}
		llTime.invalidate();
	}

	private View generateCalendarRow(int iRow) {

		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		TimeTitleCell timeTitleCell = new TimeTitleCell(this, timeTitleWidth,
				iDayCellHeight);
		layRow.addView(timeTitleCell);
		timeTitleCell.setData(iRow);

		// row cell
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTimeInMillis(calSelected.getTimeInMillis());

		DateWidgetDayCell dayCell = new DateWidgetDayCell(this, iDayCellWidth,
				iDayCellHeight);
		dayCell.setItemClick(mOnDayCellClick);

		int iYear = calCalendar.get(Calendar.YEAR);
		int iMonth = calCalendar.get(Calendar.MONTH);
		int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
		int iHour = iRow;

		// The hour is stored in the cell, so a tap can prefill the start time of a new task.
		dayCell.setData(iYear, iMonth, iDay, iHour);
		layRow.addView(dayCell);

		return layRow;
	}

	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		public void OnClick(DateWidgetDayCell item) {

			// Change screen to TaskEditActivity
			Calendar startTime = item.getDate();
			Intent intent = new Intent();
			intent.setClass(CalendarDailyActivity.this,
					TaskEditActivity.class);
			Bundle bundle = new Bundle();
			// Opens the editor in create mode (taskType 1) with the start taken from the tapped
			// hour cell.
			bundle.putInt("taskType", 1);
			bundle.putString("startTime", DateUtil.dateTimeFormater
					.format(startTime.getTime()));
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};

	/**
	 * Base-class hook for a date change: reloads everything for the current calSelected.
	 */
	@Override
	protected void setDate() {
		initView();
	}

	private void setClick(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes allDayTasks directly; this relies on updateCalendar4AllDay
				// building the adapter rows in the same order.
				int currentTask = position;
				// Change screen TaskViewActivity
				Intent intent = new Intent();
				intent.setClass(CalendarDailyActivity.this,
						TaskViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("calendarTaskId", allDayTasks.get(currentTask)
						.getCalendar_task_id());
				bundle.putInt("taskType", allDayTasks.get(currentTask).getType());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// Menu
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Drops menu item id 4 from the menu prepared by the superclass.
		menu.removeItem(4);
		return true;
	}

	private void registerContentObservers() {
		// listen to changes in the calendar
		ContentResolver resolver = this.getContentResolver();
		// Passing true also matches descendant URIs, so any change under that URI triggers a full
		// reload.
		resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true,
				mObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	private class MOfficeContentObserver extends ContentObserver {
		public MOfficeContentObserver() {
			// The Handler binds to the thread that builds the activity (the main thread), so
			// onChange is delivered there.
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", Log.DEBUG,
					"Sync finished, refresh CalendarDailyActivity");
			initView();
		}
	}

	// cmHandler
	private CalendarDailyHandler cmHandler = new CalendarDailyHandler(this);

	class CalendarDailyHandler {

		private Context ctx;

		public CalendarDailyHandler(Context ctx) {
			this.ctx = ctx;
		}

		public void updateCalendar() {

			// Posts to the UI thread because the work replaces views, while the caller is a query
			// listener.
			runOnUiThread(new Runnable() {
				public void run() {
					rlTasks.removeAllViews();

					for (float dataKey : taskMap.keySet()) {
						int width = 0;
						int height = 0;

						float iStartTime = dataKey;
						List<Task> tasks = taskMap.get(iStartTime);
						if (tasks != null && !tasks.isEmpty()) {
							// Tasks in a slot split the day width with 2-pixel gaps. For 418
							// pixels and 3 tasks the width is (418 - 6 + 2) / 3 = 138, and the
							// left margins are 56, 196 and 336.
							width = ((iDayCellWidth - tasks.size() * 2 + 2) / tasks
									.size());
							int space = 2;
							for (int i = 0; i < tasks.size(); i++) {
								Task task = tasks.get(i);
								int endTime = task.getActual_end_time()
										.getHours();
								// A task that ends on a later day is drawn to the bottom of the
								// grid (hour 24).
								if (!DateUtil.getStrFromDateTime(
										task.getActual_end_time(), "yyyy-MM-dd")
										.equals(strStart))
									endTime = 24;
								// Height in hours, rounded up at the end. For a task starting at
								// key 9 and ending 10:45: 10 - 9 = 1, then +1 for minutes over 30,
								// giving 2 hours (120 pixels at height 60). An end of 10:15 gives
								// 1.5 hours.
								float iEndTime = endTime - iStartTime;
								if (endTime < 24 && task.getActual_end_time().getMinutes() > 30)
									iEndTime++;
								else if (endTime < 24 && task.getActual_end_time().getMinutes() > 0)
									iEndTime = (float) (iEndTime + 0.5);
								// A zero-length result is given half an hour, so the cell stays
								// visible and tappable.
								if (iEndTime == 0)
									iEndTime = (float) (iEndTime + 0.5);
								height = (int) (iDayCellHeight * (iEndTime));
								int leftMargin = timeTitleWidth + width * i + i
										* space;
								int topMargin = (int) (iStartTime * iDayCellHeight);
								TaskCell tCell = new TaskCell(ctx, width,
										height, leftMargin, topMargin);
								tCell
										.setItemClick(mOnTaskCellClick);
								tCell.setData(task, taskSubjectSize,
										calendar_color);
								rlTasks.addView(tCell);
								tCell.invalidate();
							}
						}
					}
					rlTasks.invalidate();
				}
			});

		}

		public void updateCalendar4AllDay() {

			runOnUiThread(new Runnable() {
				public void run() {

					ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < allDayTasks.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						Task t = allDayTasks.get(i);
						map.put("subject", t.getSubject());

						// Colour mode 0 uses the task's own colour, with -1 meaning none and
						// falling back to the default cell background. Any other mode uses the
						// colour of the main tag, falling back when the tag colour is 0 or the
						// task has no main tag.
						if (calendar_color == 0) {
							if (t.getColor() != -1) {
								map.put("color", t.getColor());
							}else{
								map.put("color", getResources().getColor(R.color.task_cell_bg));
							}
						} else {
							// By tag color
							if (t.getMain_tag_id() > 0) {

								Tag tag = mOffice.getTagHashMapKey_ID(false)
										.get(t.getMain_tag_id());

								if (tag.getColor() != 0) {
									map.put("color", tag.getColor());
								} else {
									map.put("color", getResources().getColor(R.color.task_cell_bg));
								}

							} else {
								map.put("color", getResources().getColor(R.color.task_cell_bg));
							}

						}
						mylist.add(map);
					}
					// Binds the "subject" and "color" keys of each map to the title and colour
					// views of a row.
					SimpleAdapter mSchedule = new DailyAllDayEventAdapter(ctx,
							mylist, R.layout.listview_4_daily_all_day,
							new String[] { "subject", "color" }, new int[] {
									R.id.Solo_TV_Title, R.id.color });

					lvAllDayEvent.setAdapter(mSchedule);
					setClick(lvAllDayEvent);

					// Hides the whole all-day section when the day has no all-day tasks.
					if (allDayTasks != null && !allDayTasks.isEmpty()) {
						rlAllDayEvent.setVisibility(View.VISIBLE);
					} else {
						rlAllDayEvent.setVisibility(View.GONE);
					}
					ViewGroup.LayoutParams params = lvAllDayEvent.getLayoutParams();
					// With more than three items, the list height is set to 5 * 24 = 120 pixels so
					// the list scrolls instead of growing.
					if (allDayTasks.size() > 3) {
						
						params.height = 5 * 24;

					}
					lvAllDayEvent.setLayoutParams(params);

				}
			});

		}
	}

	/**
	 * Field initializers run in textual order, so these must stay above the listener fields that
	 * read them.
	 */
	private int TYPE_ALL_DAY_EVENT = 0;
	private int TYPE_NOT_ALL_DAY_EVENT = 1;
	
	private CalendarDailyListener mListener = new CalendarDailyListener(
			TYPE_NOT_ALL_DAY_EVENT);
	private CalendarDailyListener mAllDayEventListener = new CalendarDailyListener(
			TYPE_ALL_DAY_EVENT);

	// Listener
	class CalendarDailyListener extends EventGetListener {

		private int type;

		public CalendarDailyListener(int type) {
			this.type = type;
		}

		@Override
		public void getEventsStarted() {
			LogUtil.log("iShareSync", Log.DEBUG,
					"getEventsStarted");
		}

		@Override
		public void getEvents() {
			LogUtil.log("iShareSync", Log.DEBUG,
					"getEvents");
		}

		@Override
		public void getEventsFinished() {
			
			LogUtil.log("iShareSync", Log.DEBUG,
					"CalendarDailyListener->getEventsFinished");

			// The type chosen at construction picks which view to rebuild once the query is done.
			if (type == TYPE_ALL_DAY_EVENT) {
				
				LogUtil.log("iShareSync", Log.DEBUG,
						"CalendarDailyListener->updateCalendar4AllDay");
				cmHandler.updateCalendar4AllDay();
			} else {
				
				LogUtil.log("iShareSync", Log.DEBUG,
						"CalendarDailyListener->updateCalendar");
				cmHandler.updateCalendar();
			}
		}

		@Override
		public void getEventsFailed(String message) {
			LogUtil.log("iShareSync", Log.DEBUG,
					"getEventsFailed");
		}
	}

	/**
	 * Opens the tapped task, using the calendar task id and type of the task bound to that cell.
	 */
	private TaskCell.OnItemClick mOnTaskCellClick = new TaskCell.OnItemClick() {
		public void OnClick(TaskCell item) {

			// Change screen to Task viewActivity
			Intent intent = new Intent();
			intent.setClass(CalendarDailyActivity.this,
					TaskViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("calendarTaskId", item.getTask()
					.getCalendar_task_id());
			bundle.putInt("taskType", item.getTask().getType());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
}
