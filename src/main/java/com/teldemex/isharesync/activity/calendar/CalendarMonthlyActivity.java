/*
 * Shows a six-week grid of day cells for one month, loads that month's events in the background,
 * and lets the user change months with arrow icons or vertical flings. onCreate builds the grid
 * through getView and generateCalendar. onResume then reads the font and color settings and calls
 * initView, which aligns calStartDate to the first grid day and calls getData. getData queues an
 * event command only when that start date has changed, handing it taskMap; when the command
 * finishes, updateCalendar fills every cell from calStartDate onward on the UI thread. A content
 * observer clears lastStartDate so that the next initView queries again.
 */
package com.teldemex.isharesync.activity.calendar;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.teldemex.isharesync.common.DateWidgetDayHeader;
import com.teldemex.isharesync.common.DayStyle;
import com.teldemex.isharesync.common.TimeLine;
import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalendarMonthlyActivity extends BaseActivity implements View.OnTouchListener,GestureDetector.OnGestureListener{

	public final static int SELECT_DATE_REQUEST = 111;
	/**
	 * These sizes are static, so they are shared by every instance; getView recomputes them from
	 * the display each time the layout is built.
	 */
	private static int iDayCellWidth = 0;
	/**
	 * The last column takes the remainder so the seven columns fill the whole width: a 480 px
	 * display gives 480/7 = 68 px per cell and 480 - 6*68 = 72 px for the last column.
	 */
	private static int lastDayCellWidth = 0;
	private static int iDayCellHeight = 0;
	private static final int iDayHeaderHeight = 28;
	private static int timeLineWidth;
	private RelativeLayout rlCalendar;
    private LinearLayout llCalendar;
    private RelativeLayout rlTopHeader;
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
    private Calendar calToday = Calendar.getInstance();
    /**
     * getData compares this against the new grid start to decide whether to query; clearing it
     * forces the next getData to query.
     */
    private String lastStartDate = "";
    /**
     * Keyed by the integer parsed from the cell's "MMdd" text, so the 5th of March is 0305, which
     * becomes 305; the year is not part of the key.
     */
    private ConcurrentHashMap<Integer, List<Task>> taskMap = new ConcurrentHashMap<Integer, List<Task>>();
    private TextView txtSelectedMonth = null;
    private ImageView imgYearBack;
    private ImageView imgMonthBack;
    private ImageView imgYearAhead;
    private ImageView imgMonthAhead;
    private int iFirstDayOfWeek = Calendar.SUNDAY;
    private static DateFormat dateFormater;
    private int iMonthViewCurrentMonth = 0;
    
    private int iMonthViewCurrentYear = 0;
    private GestureDetector mGestureDetector;
    /**
     * The 20 is replaced in getView by the cell height, so a fling must travel at least one row to
     * change the month.
     */
    private int verticalMinDistance = 20;
    private int minVelocity         = 0;
    private SharedPreferences settings;
    private int taskSubjectSize = -1;
    private int calendar_color = 0;
    
    private CalendarMonthlyListener mListener = new CalendarMonthlyListener();
	private CalendarMonthlyHandler cmHandler = new CalendarMonthlyHandler();
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();
	
	class CalendarMonthlyHandler {
		public void updateCalendar(){
			runOnUiThread(new Runnable(){
				public void run() {
					// The grid walk uses a copy so that calStartDate itself is not moved forward.
					Calendar calCalendar=Calendar.getInstance();
					calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

					for (int i = 0; i < days.size(); i++) {
						int key = Integer.parseInt(DateUtil.getStrFromDateTime(calCalendar, "MMdd"));
						int iYear   = calCalendar.get(Calendar.YEAR);
						int iMonth  = calCalendar.get(Calendar.MONTH);
						int iDay    = calCalendar.get(Calendar.DAY_OF_MONTH);
						int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

						DateWidgetDayCell dayCell = (DateWidgetDayCell) days.get(i);

						boolean bToday = false;
						if (calToday.get(Calendar.YEAR) == iYear
								&& calToday.get(Calendar.MONTH) == iMonth
								&& calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
							bToday = true;
						}
						boolean bHoliday = false;
						if ((iDayOfWeek == Calendar.SATURDAY)
								|| (iDayOfWeek == Calendar.SUNDAY)) {
							bHoliday = true;
						}
						// January 1 is flagged like a weekend day.
						if ((iMonth == Calendar.JANUARY) && (iDay == 1)) {
							bHoliday = true;
						}
						// The lookup gives null when taskMap has no entry for this day.
						dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday, iMonthViewCurrentMonth,taskMap.get(key), taskSubjectSize,calendar_color);
						calCalendar.add(Calendar.DATE, 1);
					}
					// The grid is redrawn once, after all the cells have been updated.
					llCalendar.invalidate();
				}
			});
		}
	}
	
	class CalendarMonthlyListener extends EventGetListener {
		@Override
		public void getEventsStarted() {
			LogUtil.log("iShareSync",Log.DEBUG,"getEventsStarted");
		}
		

		@Override
		public void getEvents() {
			LogUtil.log("iShareSync",Log.DEBUG,"getEvents");
		}

		@Override
		public void getEventsFinished() {
			// This is the only callback that redraws the grid; the start and failure callbacks
			// only log.
			cmHandler.updateCalendar();
		}
		

		@Override
		public void getEventsFailed(String message) {
			LogUtil.log("iShareSync",Log.DEBUG,"getEventsFailed");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.calendar_monthly);
        settings = getSharedPreferences("mOffice_settings", MODE_PRIVATE);
        // The setting is stored as a string, so Integer.valueOf throws if it holds anything that
        // is not a number.
        iFirstDayOfWeek=Integer.valueOf(settings.getString("calendar_first_day_of_week", String.valueOf(Calendar.SUNDAY)));
        getView();
        // The activity is its own gesture listener; day cells pass their touches here through
        // onTouch.
        mGestureDetector = new GestureDetector(this);
        registerContentObservers();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
		FlurryAgent.logEvent("Calendar Monthly");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		taskSubjectSize=Integer.valueOf(settings.getString("font_size_for_monthly_view", String.valueOf(12)));
		calendar_color=Integer.valueOf(settings.getString("calendar_color", String.valueOf(0)));
		dateFormater = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		if(dateFormater == null){
			dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		}
        // Clearing the marker makes every resume query again, even when the month is unchanged.
        lastStartDate="";
        initView();
	}

	@Override
   public void onConfigurationChanged(Configuration newConfig) {
           //如果配置了Activity来控制横竖屏切换
           //下面方法是处理横竖屏，可能有误差
           super.onConfigurationChanged(newConfig);
           // The layout is inflated again and the grid rebuilt because the cell sizes depend on
           // the new display size; the cells are then refilled from the current taskMap without a
           // new query.
           setContentView(R.layout.calendar_monthly);
           getView();
           txtSelectedMonth.setText(DateUtil.getStrFromDateTime(calSelected, "MM/yyyy"));
           cmHandler.updateCalendar();
   }
	
	/**
	 * Writes the display and bar sizes into the shared Constant fields that getView reads to size
	 * the cells.
	 */
	private void getWidthAndHeight(){
		Display display = getWindowManager().getDefaultDisplay();
		Constant.DISPLAY_WIDTH = display.getWidth();
		Constant.DISPLAY_HEIGHT = display.getHeight();
		if(ShareSyncUtil.isTablet(getApplicationContext())){
			Constant.STATUS_BAR_HEIGHT = 0;
			Constant.TITLE_BAR_HEIGHT = 38;
		} else {
			// status bar height estimated from the screen density
			int dpi = 0;
			DisplayMetrics dm =new DisplayMetrics();
			WindowManager wm=(WindowManager)getSystemService(this.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			// On phones the status bar height is taken from the density bucket; any density other
			// than low, medium or high uses the medium value.
			switch (dm.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					dpi = 19;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					dpi = 25;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					dpi = 38;
					break;
				default:
					dpi = 25;
					break;
			}
			Constant.STATUS_BAR_HEIGHT = dpi;
			Constant.TITLE_BAR_HEIGHT = dpi;
		}
	}
	
	private void getView(){
		getWidthAndHeight();
		rlTopHeader = (RelativeLayout) this.findViewById(R.id.rlTopHeader);
		iDayCellWidth = Constant.DISPLAY_WIDTH / 7;
		lastDayCellWidth = Constant.DISPLAY_WIDTH - (iDayCellWidth*6);
		// Six rows share the height left after the bars, the top header and the day header: 800 -
		// 38 - 38 - 50 - 28 = 646, and 646/6 gives 107 px per row.
		iDayCellHeight = (Constant.DISPLAY_HEIGHT - Constant.STATUS_BAR_HEIGHT - Constant.TITLE_BAR_HEIGHT - rlTopHeader.getLayoutParams().height - iDayHeaderHeight)/6;
		verticalMinDistance = iDayCellHeight;
		timeLineWidth = Constant.DISPLAY_WIDTH;
		this.rlCalendar = (RelativeLayout) this.findViewById(R.id.rlCalendar);
        this.llCalendar = (LinearLayout) this.findViewById(R.id.llCalendar);
        
        txtSelectedMonth = (TextView) findViewById(R.id.txtSelectedMonth);
        txtSelectedMonth.setOnClickListener(goTo);
        
        imgYearBack = (ImageView) this.findViewById(R.id.imgYearBack);
        imgMonthBack = (ImageView) this.findViewById(R.id.imgMonthBack);
        imgYearAhead = (ImageView) this.findViewById(R.id.imgYearAhead);
        imgMonthAhead = (ImageView) this.findViewById(R.id.imgMonthAhead);
        
        imgYearBack.setOnClickListener(changeCalendar);
        imgMonthBack.setOnClickListener(changeCalendar);
        imgYearAhead.setOnClickListener(changeCalendar);
        imgMonthAhead.setOnClickListener(changeCalendar);
        
        generateCalendar();
	}
	
	/**
	 * Draws two lines around the weekday header, six lines below the day rows and six column
	 * dividers. It then adds the header and six rows, so days holds 42 cells in row order, the
	 * order updateCalendar walks.
	 */
	private void generateCalendar() {
		for (int iRow = 0; iRow < 2; iRow++) {
			int topMargin = iRow * iDayHeaderHeight;
			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.horizontal, timeLineWidth, 3, 0, topMargin);
			rlCalendar.addView(tLine);
		}
		for (int iRow = 1; iRow < 7; iRow++) {
			int topMargin = (iDayCellHeight * iRow) + iDayHeaderHeight;
			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.horizontal, timeLineWidth, 3, 0, topMargin);
			rlCalendar.addView(tLine);
		}
		int height = iDayCellHeight * 6 + iDayHeaderHeight;
		for (int iCol = 1; iCol < 7; iCol++) {
			int leftMargin = iCol * iDayCellWidth;
			TimeLine tLine = new TimeLine(this, TimeLine.LineDirection.vertical, 3, height, leftMargin, 0);
			rlCalendar.addView(tLine);
		}
		rlCalendar.invalidate();
		this.llCalendar.addView(generateCalendarHeader());

		// The list is cleared first so a rebuild after rotation holds only the new cells that
		// updateCalendar should fill.
		days.clear();
		for (int iRow = 0; iRow < 6; iRow++) {
			this.llCalendar.addView(generateCalendarRow());
		}
	}
	
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day;
			if (iDay == 6) {
				day = new DateWidgetDayHeader(this, lastDayCellWidth, iDayHeaderHeight);
			} else {
				day = new DateWidgetDayHeader(this, iDayCellWidth, iDayHeaderHeight);
			}
			// Maps the column index to a weekday so the header follows the configured first day of
			// the week.
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay, "", false);
			layRow.addView(day);
		}
		return layRow;
	}
	
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayCell dayCell;
			// The seventh column uses the remainder width to match the header row above it.
			if (iDay == 6) {
				dayCell = new DateWidgetDayCell(this, lastDayCellWidth, iDayCellHeight);
			} else {
				dayCell = new DateWidgetDayCell(this, iDayCellWidth, iDayCellHeight);
			}
			dayCell.setItemClick(mOnDayCellClick);
			// Without this listener, flings that start on a cell would not reach the gesture
			// detector.
			dayCell.setOnTouchListener(this);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}
    
	/**
	 * Copies the month and year of calSelected into the view state, moves the grid start,
	 * refreshes today and requests data; every month change and every refresh goes through here.
	 */
	private void initView() {
		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DAY_OF_MONTH);
		txtSelectedMonth.setText(DateUtil.getStrFromDateTime(calSelected, "MM/yyyy"));
		iMonthViewCurrentMonth = calSelected.get(Calendar.MONTH);
		iMonthViewCurrentYear = calSelected.get(Calendar.YEAR);

		UpdateStartDateForMonth();
		
		// Refreshed on each call so the today highlight moves after midnight.
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		getData();
    }
    
    private void getData(){
    	String startDateTmp = DateUtil.getStrFromDateTime(calStartDate, "MM/dd/yyyy");
    	// A repeated initView for the same grid start is skipped here, so no duplicate command is
    	// queued.
    	if (lastStartDate.equals("") || !lastStartDate.equals(startDateTmp)) {
    		lastStartDate = startDateTmp;
		    	Calendar c = Calendar.getInstance();
		    	c.setTimeInMillis(calSelected.getTimeInMillis());
		    	// The query covers the selected month only, from its 1st up to the 1st of the next
		    	// month.
		    	c.set(Calendar.DATE, 1);
		    	String strStart = DateUtil.getStrFromDateTime(c, "yyyy-MM-dd");
		    	c.add(Calendar.MONTH, 1);
		    	String strEnd = DateUtil.getStrFromDateTime(c, "yyyy-MM-dd");
		    	EventCommond<Map<Integer, List<Task>>> cmd = new EventCommond<Map<Integer, List<Task>>>(getApplicationContext(),
						getContentResolver(),
						1,
						mListener,
						"getEventMapForCalendarMonthView",
						strStart,strEnd,taskMap);
		    	LogUtil.log("iShareSync",Log.DEBUG,"want add commond:"+cmd.getKey());
	    		EventDao.getInstance().setCommond(cmd);        
    	}
    }
    
    /**
     * Steps back from the 1st of the month to the configured first weekday. With a Sunday start
     * and the 1st on a Wednesday (DAY_OF_WEEK 4), iDay is 4 - 1 = 3, so the grid starts three days
     * earlier. With a Monday start and the 1st on a Sunday, 1 - 2 = -1 becomes 6. Any other
     * first-day value leaves iDay at 0, so the grid starts on the 1st.
     */
    private void UpdateStartDateForMonth() {
    	calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
    	//尝试获得当前月份的第一天  set day=1，此时星期会改变，后面退回去加负几天
    	calStartDate.set(Calendar.DATE, 1);
    	int iDay = 0;
    	int iStartDay = iFirstDayOfWeek;
    	if (iStartDay == Calendar.MONDAY) {
    		iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
    		if (iDay < 0) {
    			iDay = 6;
    		}
    	}
    	if (iStartDay == Calendar.SUNDAY) {
    		iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    		if (iDay < 0) {
    			iDay = 6;
    		}
    	}
    	calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }
	
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick(){
		public void OnClick(DateWidgetDayCell item) {
			Calendar newSelect = item.getDate();
			Intent intent = new Intent();
			SharedPreferences settings = getSharedPreferences("mOffice_settings", MODE_PRIVATE);
			// A setting of 1 opens the event list; 0 and any other value open the daily view.
			int calendarDailyView=Integer.valueOf(settings.getString("calendar_daily_views", String.valueOf(0)));
			switch (calendarDailyView) {
			case 0:
				intent.setClass(CalendarMonthlyActivity.this,CalendarDailyActivity.class);
				break;
			case 1:
				intent.setClass(CalendarMonthlyActivity.this,EventListActivity.class);
				break;
			default:
				intent.setClass(CalendarMonthlyActivity.this,CalendarDailyActivity.class);
				break;
			}
			Bundle bundle = new Bundle();  
			// The tapped day is passed to the next screen as a yyyy-MM-dd string.
			bundle.putString("calSelected", DateUtil.getStrFromDateTime(newSelect, "yyyy-MM-dd"));
			intent.putExtras(bundle);
			startActivity(intent); 
		}
	};

	
	/**
	 * Each arrow changes the shown month or year, carrying December into January and back across
	 * the year. The new month is written into calSelected before initView.
	 */
	private View.OnClickListener changeCalendar = new View.OnClickListener() {
        public void onClick(View v) {
                if(v.getId()==imgYearBack.getId()){
                        iMonthViewCurrentYear--;
                }
                if(v.getId()==imgMonthBack.getId()){
                        iMonthViewCurrentMonth--;
                        if (iMonthViewCurrentMonth == -1) {
                                iMonthViewCurrentMonth = 11;
                                iMonthViewCurrentYear--;
                        }
                }
                if(v.getId()==imgMonthAhead.getId()){
                        iMonthViewCurrentMonth++;
                        if (iMonthViewCurrentMonth == 12) {
                                iMonthViewCurrentMonth = 0;
                                iMonthViewCurrentYear++;
                        }
                }
                if(v.getId()==imgYearAhead.getId()){
                        iMonthViewCurrentYear++;
                }
                calSelected.set(Calendar.YEAR,iMonthViewCurrentYear);
				calSelected.set(Calendar.MONTH, iMonthViewCurrentMonth);
				//如果所选月份无当前天，则自动回滚到最后一天
				if(calSelected.get(Calendar.MONTH)!=iMonthViewCurrentMonth){
					calSelected.set(Calendar.DATE, 1);
					calSelected.add(Calendar.DATE, -1);
				}
				
                initView();
        }
    };

	@Override
	protected void setDate() {
		initView();
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	// Removes the menu entry with id Menu.FIRST+1 from the menu the superclass prepared.
    	menu.removeItem(Menu.FIRST+1);
    	return true;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		boolean changed = false;
            // A fling whose finger moves upward by more than one row advances the month, and a
            // downward fling goes back; with minVelocity at 0, any nonzero vertical speed
            // qualifies.
            if((e1.getY()-e2.getY()) > verticalMinDistance && Math.abs(velocityY) > minVelocity){ 
                iMonthViewCurrentMonth++;
                if (iMonthViewCurrentMonth == 12) {
                        iMonthViewCurrentMonth = 0;
                        iMonthViewCurrentYear++;
                }
                changed = true;
            } else if((e2.getY()-e1.getY()) > verticalMinDistance && Math.abs(velocityY) > minVelocity){ 
                iMonthViewCurrentMonth--;
                if (iMonthViewCurrentMonth == -1) {
                        iMonthViewCurrentMonth = 11;
                        iMonthViewCurrentYear--;
                }
                changed = true;
            }
        
        if (changed) {
        calSelected.set(Calendar.YEAR,iMonthViewCurrentYear);
		calSelected.set(Calendar.MONTH, iMonthViewCurrentMonth);
		//如果所选月份无当前天，则自动回滚到最后一天
		if(calSelected.get(Calendar.MONTH)!=iMonthViewCurrentMonth){
			calSelected.set(Calendar.DATE, 1);
			calSelected.add(Calendar.DATE, -1);
		}
		
        initView();
        }
		// The fling is always reported as consumed, even when it changed nothing.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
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
		// Every touch on a day cell goes to the detector, and its result decides whether the touch
		// is consumed.
		return mGestureDetector.onTouchEvent(event);
	}
	
	private class MOfficeContentObserver extends ContentObserver {
		public MOfficeContentObserver() {
			// The Handler is created with the activity, so onChange runs on the thread that built
			// it.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync",Log.DEBUG,"Sync finished, refresh CalendarMonthlyActivity");
			// Clearing the marker makes initView requery even when the shown month has not
			// changed.
			lastStartDate = "";
			initView();
		}
	}
	
	private void registerContentObservers() {
		ContentResolver resolver = getContentResolver();
		// Passing true also reports changes under descendant URIs of the watched one.
		resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true,mObserver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the observer stops calling into a destroyed
		// activity.
		getContentResolver().unregisterContentObserver(mObserver);
	}
}
