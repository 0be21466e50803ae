/*
 * Shows a scrollable agenda of events between a start and an end date, one month long at first,
 * filtered by search keywords, by a tag, or not at all. The filter comes from onCreate,
 * onNewIntent or restored state, and onResume then calls initView, which builds a query condition,
 * queries EventDao on the UI thread and replaces the list adapter. Tapping the header or footer
 * widens the range by a month and fetches only the added slice on a background thread, merging it
 * into the current adapter on the UI thread. A content observer reloads the whole list when
 * calendar data changes.
 */
package com.teldemex.isharesync.activity.calendar;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.task.TaskViewActivity;
import com.teldemex.isharesync.dao.EventDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Agenda list of calendar events, also used for event search and tag filtering.
 */
public class EventListActivity extends BaseActivity
{
    private TextView tvTitle, tvFrom, tvTo;
    private ListView lv;
    EventListAdapter adapter;
    /**
     * End of the shown date range; with calStartDate it bounds every query, and the header and
     * footer move the two ends outward a month at a time.
     */
    private Calendar calEnd = Calendar.getInstance();
    /**
     * dateFormat is the pattern for the date strings sent to EventDao and the display fallback;
     * queryStr holds the current filter condition so the header and footer fetches reuse it.
     */
    private String keywords = "", queryStr = "", strStart = "", strEnd = "", tagName = "", dateFormat="yyyy-MM-dd";
    /**
     * position and top record the first visible row and its pixel offset when scrolling stops, so
     * initView can restore them after rebuilding the adapter.
     */
    private int tagId, position = 0, top = 0;
    private int calendar_color = 0;
    /**
     * Static, so all instances share it; onResume reassigns it each time from the device's date
     * format.
     */
    private static DateFormat dateFormater;
    private MOfficeContentObserver mObserver = new MOfficeContentObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list);
        // calEnd starts one month after the current time unless a selected day moves it below.
        calEnd.add(Calendar.MONTH, 1);
        findCtrls();
        registerContentObservers();
        Intent intent = getIntent();
        // A search intent sets keywords and does not read the tag extras; otherwise the extras
        // choose the tag filter and start day.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            LogUtil.log("iShareSync", Log.DEBUG, "onCreate:Event Search");
            FlurryAgent.logEvent("Event Search");
            keywords = intent.getStringExtra(SearchManager.QUERY);
        }
        else
        {            
        	FlurryAgent.logEvent("Calendar Agenda");
        	LogUtil.log("iShareSync", Log.DEBUG, "onCreate:Calendar Agenda");
        	Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                tagId = bundle.getInt("tagId");
                tagName = bundle.getString("tagName");
                // A day tapped in the month or week list view starts the agenda at that day.
                if (bundle.containsKey("calSelected"))
                {
                    calStartDate = DateUtil.getDateTimeFromStr(bundle.getString("calSelected"), dateFormat);
                    // The end is derived from the parsed start so the range stays one month long.
                    calEnd.setTimeInMillis(calStartDate.getTimeInMillis());
                    calEnd.add(Calendar.MONTH, 1);
                }
            }
        }
    }

    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences settings = getSharedPreferences("mOffice_settings", 0);
        calendar_color = Integer.valueOf(settings.getString("calendar_color", String.valueOf(0)));        
        // Read on each resume so a changed device date format shows without restarting; the fixed
        // pattern is the fallback if none is returned.
        dateFormater = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        if(dateFormater == null){
        	dateFormater = new SimpleDateFormat(dateFormat);
        }        
        // Every resume reloads the full range from EventDao, which also applies any state restored
        // by onRestoreInstanceState.
        initView();
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Only the end date and the filter are saved; onRestoreInstanceState reads back the same
        // four keys.
        savedInstanceState.putLong("longEnd", calEnd.getTimeInMillis());
        savedInstanceState.putString("keywords", keywords);
        savedInstanceState.putInt("tagId", tagId);        
        savedInstanceState.putString("tagName", tagName);
        super.onSaveInstanceState(savedInstanceState);
        LogUtil.log("iShareSync", Log.DEBUG, "EventListActivity onSaveInstanceState...");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Android calls this after onCreate and before onResume, so restored values replace what
        // onCreate took from the intent before initView uses them.
        super.onRestoreInstanceState(savedInstanceState);
        long longEnd = savedInstanceState.getLong("longEnd");
        calEnd.setTimeInMillis(longEnd);
        keywords = savedInstanceState.getString("keywords");
        tagId  = savedInstanceState.getInt("tagId");
        tagName = savedInstanceState.getString("tagName");
        LogUtil.log("iShareSync", Log.DEBUG, 
                "EventListActivity onRestoreInstanceState we get calEnd is: " + calEnd.getTime().toString());
    }

    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent resets the range to one month from now and clears any previous search;
        // tagId is left as it was, so a tag filter stays active when the new intent is not a
        // search.
        keywords = "";
        calStartDate = Calendar.getInstance();
        calEnd = Calendar.getInstance();
        calEnd.add(Calendar.MONTH, 1);
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            LogUtil.log("iShareSync", Log.DEBUG, "onNewIntent:Event Search");
            FlurryAgent.logEvent("Event Search");
            keywords = intent.getStringExtra(SearchManager.QUERY);
        }
        initView();
    }

    private void findCtrls()
    {
        lv = (ListView) findViewById(R.id.task_list);
        lv.setOnScrollListener(new OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // remember the scroll position so a refresh can restore it
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                {
                    position = lv.getFirstVisiblePosition();
                    View v = lv.getChildAt(0);
                    top = (v == null) ? 0 : v.getTop();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The header and footer must exist before initView runs, since it writes tvFrom and tvTo
        // and attaches the adapter after them.
        addHeader();
        addFooter();
    }

    private void initView()
    {
        strStart = DateUtil.getStrFromDateTime(calStartDate, dateFormat);
        strEnd = DateUtil.getStrFromDateTime(calEnd, dateFormat);
        List<Task> tasks;
        try
        {
            // Keywords take precedence over a tag; with neither, queryStr is empty.
            if (!keywords.trim().equals(""))
            {
                tvTitle.setText("Search: " + keywords);
                // quotes are doubled so the keywords stay inside the SQL string literals
                String escapedKeywords = keywords.replace("'", "''");
                // For the keyword it's the subject condition becomes subject like '%it''s%', which
                // the database reads as the text it's.
                queryStr = " ( task_id in ( select task_id from task where type in ( 1,3 ) and subject like '%"
                        + escapedKeywords + "%' or description like '%" + escapedKeywords
                        + "%') or task_id in (select task_id from task_tag where tag_id in (select tag_id from tag where name like '%"
                        + escapedKeywords + "%')) )";
            }
            else if (tagId > 0)
            {
                tvTitle.setText("Tag: " + tagName);
                // tagId is an int, so it goes into the condition as a number with no quoting.
                queryStr = "task_id in (select task_id from task_tag where tag_id = " + tagId + ")";
            }
            else
            {
                queryStr = "";
                tvTitle.setText(R.string.agenda);
            }
            tvFrom.setText("Showing events from " + dateFormater.format(calStartDate.getTime()));
            tvTo.setText("Showing events until " + dateFormater.format(calEnd.getTime()));
            // The query runs synchronously; a failure in it is printed by the catch below and
            // leaves the list showing the previous adapter.
            tasks = EventDao.getInstance().getEvents(this.getApplicationContext(), getContentResolver(), calendar_color, queryStr, strStart, strEnd);
            // A new adapter is built on each call, which the header and footer fetches detect
            // through their identity check.
            adapter = new EventListAdapter(this, tasks);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            setClickListener(lv);
            // Only a saved position beyond the first row is restored; at zero the list stays at
            // its top.
            if (position > 0)
            {
                lv.setSelectionFromTop(position, top);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addHeader()
    {
        View header = View.inflate(this, R.layout.event_list_header, null);
        tvFrom = (TextView) header.findViewById(R.id.tvFrom);
        // loads one more month of earlier events
        header.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                final ProgressDialog dialog = new ProgressDialog(EventListActivity.this);
                dialog.setIndeterminate(true);
                dialog.setTitle(R.string.loading);
                dialog.show();
                // The fetch covers only the new month, from the moved start to the old start, so
                // events already shown are not loaded again; tmpEnd keeps the old start before
                // strStart is overwritten.
                final String tmpEnd = strStart;
                calStartDate.add(Calendar.MONTH, -1);
                strStart = DateUtil.getStrFromDateTime(calStartDate, dateFormat);
                final EventListAdapter target = adapter;
                Thread t = new Thread()
                {
                    public void run()
                    {
                        List<Task> tmpTasks;
                        try
                        {
                            tmpTasks = EventDao.getInstance().getEvents(getApplicationContext(), getContentResolver(), calendar_color,
                            		queryStr, strStart, tmpEnd);
                            final List<Task> fetched = tmpTasks;
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // If initView replaced the adapter while this fetch ran, the
                                    // new adapter already covers the wider range, so the slice is
                                    // dropped rather than merged into it. The header passes true
                                    // and the footer false.
                                    if (adapter == target) adapter.groupTasks(fetched, true);
                                }
                            });
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        // Posted after the merge and outside the try, so the dialog closes even
                        // when the query fails; UI-thread runnables run in posting order, so the
                        // list is notified after the merge.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                dialog.dismiss();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                t.start();
                // The label changes at once, before the fetch finishes.
                tvFrom.setText("Showing events from " + dateFormater.format(calStartDate.getTime()));
            }
        });
        lv.addHeaderView(header);
    }

    private void addFooter()
    {
        View footer = View.inflate(this, R.layout.event_list_footer, null);
        tvTo = (TextView) footer.findViewById(R.id.tvTo);
        // loads one more month of later events
        footer.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                final ProgressDialog dialog = new ProgressDialog(EventListActivity.this);
                dialog.setIndeterminate(true);
                dialog.setTitle(R.string.loading);
                dialog.show();
                // Mirror of the header: tmpStart keeps the old end so only the month added after
                // it is fetched.
                final String tmpStart = strEnd;
                calEnd.add(Calendar.MONTH, 1);
                strEnd = DateUtil.getStrFromDateTime(calEnd, dateFormat);
                final EventListAdapter target = adapter;
                Thread t = new Thread()
                {
                    public void run()
                    {
                        List<Task> tmpTasks;
                        try
                        {
                            tmpTasks = EventDao.getInstance().getEvents(getApplicationContext(), getContentResolver(), calendar_color, 
                            		queryStr, tmpStart, strEnd);
                            final List<Task> fetched = tmpTasks;
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // Same adapter identity check as the header fetch.
                                    if (adapter == target) adapter.groupTasks(fetched, false);
                                }
                            });
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                dialog.dismiss();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                t.start();
                tvTo.setText("Showing events until " + dateFormater.format(calEnd.getTime()));
            }
        });
        lv.addFooterView(footer);
    }

    private void setClickListener(ListView list)
    {
        list.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list's adapter includes the header row, so getItem is asked through it to
                // keep positions aligned with the event adapter; viewEvent ignores a null item.
                Task task = (Task) parent.getAdapter().getItem(position);
                viewEvent(task);
            }
        });
    }

    private void viewEvent(Task task)
    {
        if (task != null)
        {
            Intent intent = new Intent();
            intent.setClass(this, TaskViewActivity.class);
            Bundle bundle = new Bundle();
            // The view screen receives the event's calendar task id and type rather than the Task
            // object.
            bundle.putInt("calendarTaskId", task.getCalendar_task_id());
            bundle.putInt("taskType", task.getType());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Item FIRST+4 is kept only during a search; FIRST+5 and FIRST+6 are always removed.
        if(keywords.trim().equals("")) menu.removeItem(Menu.FIRST + 4);
        menu.removeItem(Menu.FIRST + 5);
        menu.removeItem(Menu.FIRST + 6);
        return true;
    }

    private void registerContentObservers()
    {
        ContentResolver contentResolver = getContentResolver();
        
        // true also reports changes to URIs below this one; onDestroy unregisters the same
        // observer.
        contentResolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);

    }

    protected void onDestroy()
    {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mObserver);
    }

    private class MOfficeContentObserver extends ContentObserver
    {
        public MOfficeContentObserver()
        {
            // The Handler is created on the thread that builds the activity, so onChange runs on
            // the UI thread, where initView must touch the views.
            super(new Handler());

        }

        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh EventListActivity");
            // A change reloads the whole current range and filter, and month slices still being
            // fetched are then dropped by the identity check.
            initView();
        }
    }
}
