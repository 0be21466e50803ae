/*
 * Shows one task or calendar event loaded through TaskDao and lets the user edit, copy, share,
 * delete, snooze or toggle completion of it. onCreate binds the views and button listeners once
 * and registers a content observer. Each onResume re-reads the launching intent's extras,
 * refreshes the static formatters, then calls initView, which loads the record and fills the
 * screen, or closes the activity if nothing loads. The fields task, taskId, calendarTaskId,
 * taskType and bundle are shared state that later clicks, menus and dialogs read. A change
 * notification or a status toggle reruns initView so the screen follows the stored data.
 */
package com.teldemex.isharesync.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskViewActivity extends Activity {
    
    /**
     * Static, so shared by every instance of this activity; reassigned on each onResume from the
     * device's date settings, with a fixed year-month-day pattern as fallback, and used by
     * initCtrls for every date it shows.
     */
    private static DateFormat dateFormater;
    /**
     * Same lifecycle as dateFormater; supplies the time part appended after a date for timed
     * events and reminders.
     */
    private static DateFormat timeFormater;

    private TextView txtStartTime, txtEndTime, txtCalendar, txtProject;
    private TextView txtPriority, txtReminder, txtRepeater;
    private TextView txtLocation, txtMainTag, txtTags, txtDesc;
    private TextView txtSubject, txtStatusValue, txtPhoneOrEmail;
    private TextView mailcc, txtMailCCTitle, txtEmailTitle;
    
    private RelativeLayout rlCalendar, rlProject, rlReminder, rlRepeater;
    private RelativeLayout rlLocation, rlMainTag, rlTags, rlDesc;
    private RelativeLayout rlTodoType, rlStatus;
    
    private ImageView ivAction;

    private Button btnEdit, btnDelete, btnSnooze, btnComplete;
    
    /**
     * Read from the "taskId" extra. getTask uses it only when calendarTaskId is not positive. A
     * bundle without the key yields 0, while a null bundle leaves the previous value.
     */
    private int taskId;
    /**
     * A positive value makes getTask load through TaskDao.getEvent instead of getTask. It is reset
     * to 0 when the extra is absent, so a new intent without it falls back to taskId. The "This
     * only" edit path forwards it to the editor.
     */
    private int calendarTaskId; // Just for Calendar Task
    /**
     * Passed to TaskDao.getEvent only. Unlike calendarTaskId it is not reset when the extra is
     * missing, so it keeps the value from an earlier intent.
     */
    private int taskType;
    private Task task;
    /**
     * Set to true when the "reminderFlag" key is merely present, whatever its value, and never set
     * back to false in this class. initCtrls hides the snooze button unless it is true.
     */
    private boolean fromReminder = false;
    
    /**
     * Both are refreshed in getActivityData. edit and onMenuItemSelected clear this bundle field
     * and refill it as the extras for TaskEditActivity, so after either runs the field no longer
     * holds the launch extras until the next onResume.
     */
    private Intent intent;
    private Bundle bundle;
    
    /**
     * Options menu item ids, compared against the selected item's id in onMenuItemSelected.
     */
    private final static int MENU_COPY = Menu.FIRST;
    private final static int MENU_SHARE = Menu.FIRST + 1;
    
    /**
     * Indexed directly by the task's repeat type, so entry 0 is never shown, since initCtrls
     * treats repeat type 0 as not repeating and hides the row.
     */
    private String[] repeatTypes;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getCtrls, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.task_view);

        getCtrls();
        
        // Registered once here and unregistered in onDestroy, so the screen keeps refreshing on
        // notifications even while the activity is stopped.
        registerContentObservers();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Each onStart opens an analytics session that onStop closes, and logs the detail-view
        // event every time the screen becomes visible.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.logEvent("Task or Event Detail");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Must run before initView because getTask reads the ids it sets. Doing it in onResume,
        // not onCreate, lets an intent delivered through onNewIntent take effect.
        getActivityData();
        // Fetched on every resume so a change to the device's date or time format is picked up.
        // Both must be set before initView formats anything.
        dateFormater = android.text.format.DateFormat
                .getDateFormat(getApplicationContext());
        if (dateFormater == null) {
            dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        }
        timeFormater = android.text.format.DateFormat
                .getTimeFormat(getApplicationContext());
        if (timeFormater == null) {
            timeFormater = new SimpleDateFormat("HH:mm");
        }
        initView();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets the following onResume read the new extras.
        // This method itself does not reload the task.
        setIntent(intent);
        LogUtil.log("iShareSync", Log.DEBUG, "onNewIntent...");
    }
    
    /**
     * Called from onResume, from the content observer and after a status toggle. When getTask
     * leaves task null, because nothing was found or a ParseException occurred, the activity
     * closes instead of showing empty views.
     */
    private void initView() {
        getTask();
        if (task == null) {
            finish();
        } else {
            initCtrls();
        }
    }

    /**
     * Runs once from onCreate. The button listeners read the task field at click time, not at bind
     * time, so they always act on the most recently loaded record.
     */
    private void getCtrls() {
        rlCalendar = (RelativeLayout) findViewById(R.id.rlCalendar);
        rlProject = (RelativeLayout) findViewById(R.id.rlProject);
        rlTodoType = (RelativeLayout) findViewById(R.id.rlTodoType);
        rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
        rlReminder = (RelativeLayout) findViewById(R.id.rlReminder);
        rlRepeater = (RelativeLayout) findViewById(R.id.rlRepeater);
        rlMainTag = (RelativeLayout) findViewById(R.id.rlMainTag);
        rlTags = (RelativeLayout) findViewById(R.id.rlTags);
        rlDesc = (RelativeLayout) findViewById(R.id.rlDesc);
        rlStatus = (RelativeLayout) findViewById(R.id.rlStatus);

        txtSubject = (TextView) findViewById(R.id.txtSubject);
        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);
        txtStatusValue = (TextView) findViewById(R.id.txtStatusValue);
        txtEmailTitle = (TextView) findViewById(R.id.txtEmailTitle);
        txtMailCCTitle = (TextView) findViewById(R.id.txtMailCCTitle);
        txtPhoneOrEmail = (TextView) findViewById(R.id.txtPhoneOrEmail);
        mailcc = (TextView) findViewById(R.id.mailcc);
        ivAction = (ImageView) findViewById(R.id.ivAction);
        txtCalendar = (TextView) findViewById(R.id.txtCalendar);
        txtProject = (TextView) findViewById(R.id.txtProject);
        txtPriority = (TextView) findViewById(R.id.txtPriority);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtReminder = (TextView) findViewById(R.id.txtReminder);
        txtRepeater = (TextView) findViewById(R.id.txtRepeater);
        txtMainTag = (TextView) findViewById(R.id.txtMainTag);
        txtTags = (TextView) findViewById(R.id.txtTags);
        txtDesc = (TextView) findViewById(R.id.txtDesc);

        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnSnooze = (Button) findViewById(R.id.btnSnooze);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        
        // Long-pressing any of these eight text views opens the single Copy context menu built in
        // onCreateContextMenu.
        registerForContextMenu(txtSubject);
        registerForContextMenu(txtStartTime);
        registerForContextMenu(txtEndTime);
        registerForContextMenu(txtReminder);
        registerForContextMenu(txtLocation);
        registerForContextMenu(txtMainTag);
        registerForContextMenu(txtTags);
        registerForContextMenu(txtDesc);
        
        repeatTypes = getResources().getStringArray(R.array.items_repeat_status_dialog);

        
        OnClickListener listenerEdit = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the task field when clicked; an edit started before any load would receive
                // null.
                edit(task);
            }
        };
        btnEdit.setOnClickListener(listenerEdit);

        OnClickListener listenerDel = new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTask(task);
            }
        };
        btnDelete.setOnClickListener(listenerDel);
        
        OnClickListener listenerSnooze = new OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeTask(task);
            }
        };
        btnSnooze.setOnClickListener(listenerSnooze);
        
        OnClickListener listenerComplete = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the one-argument overload that toggles completion status, not
                // Activity.finish().
                finish(task);
            }
        };
        btnComplete.setOnClickListener(listenerComplete);
        
    }
    
    /**
     * With no extras at all, every id field keeps whatever it held before, so the previously shown
     * record is reloaded.
     */
    private void getActivityData() {
        intent = this.getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {
            taskId = bundle.getInt("taskId");
            if (bundle.containsKey("calendarTaskId")) {
                calendarTaskId = bundle.getInt("calendarTaskId");
            } else {
                calendarTaskId = 0;
            }
            if (bundle.containsKey("reminderFlag")) {
                fromReminder = true;
            }
            if (bundle.containsKey("taskType")) {
                taskType = bundle.getInt("taskType");
            }
        }
    }
    
    /**
     * Chooses the event loader when calendarTaskId is positive and the task loader otherwise. A
     * ParseException from either path leaves task null, which makes initView close the activity.
     */
    private void getTask() {
        try {
            if (calendarTaskId > 0) {
                task = TaskDao.getEvent(getContentResolver(), calendarTaskId, taskType);
            } else {
                task = TaskDao.getTask(getContentResolver(), taskId);
            }
            
            // All day event end time is next day 00:00:00
            if (task != null && (task.getType() == 1 || task.getType() == 3) && task.getIs_all_day() == 1) {
                // For types 1 and 3 flagged all-day, both end times are moved back one calendar
                // day after each load. For example, a one-day event stored as day N 00:00 to day
                // N+1 00:00 then shows day N as its end.
                Calendar tmpEnd = Calendar.getInstance();
                tmpEnd.setTimeInMillis(task.getEnd_time().getTime());
                tmpEnd.add(Calendar.DATE, -1);
                task.setEnd_time(tmpEnd.getTime());
                if (task.getActual_end_time() != null) {
                    // The same Calendar is reused; setTimeInMillis replaces its value, so the
                    // earlier shift does not carry over.
                    tmpEnd.setTimeInMillis(task.getActual_end_time().getTime());
                    tmpEnd.add(Calendar.DATE, -1);
                    task.setActual_end_time(tmpEnd.getTime());
                }
            }
            
        } catch (ParseException e) {
            e.printStackTrace();
            task = null;
        }
    }
    
    /**
     * Fills every view from the loaded task and hides each row whose value is absent. Types 1 and
     * 3 use the actual start and end times and the title "Event View". Every other type uses
     * start_time and end_time with the title "Task View".
     */
    private void initCtrls() {
        txtSubject.setText(task.getSubject());
        String tmpStart = "";
        String tmpEnd = "";
        
        if (task.getType() == 1 || task.getType() == 3) {
            tmpStart = dateFormater.format(task.getActual_start_time());
            tmpEnd = dateFormater.format(task.getActual_end_time());
            setTitle("Event View");
            // Completion does not apply to these types, so the Complete button and the status row
            // are hidden.
            btnComplete.setVisibility(View.GONE);
            rlStatus.setVisibility(View.GONE);
        } else {
            // A start or end time type other than 0 leaves that date text empty.
            if (task.getStart_time_type() == 0) {
                tmpStart = dateFormater.format(task.getStart_time());
            }
            if (task.getEnd_time_type() == 0) {
                tmpEnd = dateFormater.format(task.getEnd_time());
            }
            setTitle("Task View");
            // Status 1 reads as completed and hides Edit. The button label flips to "Incomplete"
            // because finish(Task) toggles the status rather than only setting it.
            if (task.getStatus() == 1) {
                txtStatusValue.setText("Completed");
                btnEdit.setVisibility(View.GONE);
                btnComplete.setText("Incomplete");
            } else {
                txtStatusValue.setText("Not Completed");
                btnEdit.setVisibility(View.VISIBLE);
                btnComplete.setText("Complete");
            }
        }
        
        if (!fromReminder) {
            // The snooze button is only ever hidden here, never made visible again, so once hidden
            // it stays hidden for this instance.
            btnSnooze.setVisibility(View.GONE);
        }

        // Only timed events get the time appended, giving "date time". All-day events and every
        // non-event type show the date alone, which may be empty for tasks.
        if ((task.getType() == 1 || task.getType() == 3) && task.getIs_all_day() != 1) {
            txtStartTime.setText(tmpStart + " " + timeFormater.format(task.getActual_start_time()));
            txtEndTime.setText(tmpEnd + " " + timeFormater.format(task.getActual_end_time()));
        } else {
            txtStartTime.setText(tmpStart);
            txtEndTime.setText(tmpEnd);
        }
        
        switch (task.getTodo_type()) {
        case 0:
            rlTodoType.setVisibility(View.GONE);
            break;
        case 1:
            rlTodoType.setVisibility(View.VISIBLE);
            txtMailCCTitle.setVisibility(View.GONE);
            mailcc.setVisibility(View.GONE);
            txtEmailTitle.setText("Phone:");
            txtPhoneOrEmail.setText(task.getPhone_number());
            ivAction.setImageResource(R.drawable.call);
            break;
        case 2:
            rlTodoType.setVisibility(View.VISIBLE);
            txtEmailTitle.setText("Email:");
            txtPhoneOrEmail.setText(task.getEmail());
            if (task.getMail_cc() == null || task.getMail_cc().equals("")) {
                txtMailCCTitle.setVisibility(View.GONE);
                mailcc.setVisibility(View.GONE);
            } else {
                txtMailCCTitle.setVisibility(View.VISIBLE);
                mailcc.setVisibility(View.VISIBLE);
                mailcc.setText(task.getMail_cc());
            }
            ivAction.setImageResource(R.drawable.email);
            break;
        case 3:
            rlTodoType.setVisibility(View.VISIBLE);
            txtMailCCTitle.setVisibility(View.GONE);
            mailcc.setVisibility(View.GONE);
            txtEmailTitle.setText("Phone:");
            txtPhoneOrEmail.setText(task.getPhone_number());
            ivAction.setImageResource(R.drawable.sms);
            break;
        default:
            break;
        }
        
        ivAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (task.getTodo_type()) {
                case 1:
                    ShareSyncUtil.call(TaskViewActivity.this, task.getPhone_number());
                    break;
                case 2:
                    ShareSyncUtil.email(TaskViewActivity.this, task.getEmail(), task.getMail_cc(), task.getSubject(), task.toString4Share(TaskViewActivity.this));
                    break;
                case 3:
                    ShareSyncUtil.sms(TaskViewActivity.this, task.getPhone_number(), task.toString4Share(TaskViewActivity.this));
                    break;
                default:
                    break;
                }
            }
        });
        
        // The project and calendar rows appear only for a positive id; 0 or a negative id hides
        // them.
        if (task.getProject_id() > 0) {
            rlProject.setVisibility(View.VISIBLE);
            txtProject.setText(task.getProject());
        } else {
            rlProject.setVisibility(View.GONE);
        }
        
        if (task.getCalendar_id() > 0) {
            rlCalendar.setVisibility(View.VISIBLE);
            txtCalendar.setText(task.getCalendar());
        } else {
            rlCalendar.setVisibility(View.GONE);
        }
        
        txtPriority.setText(task.getPriorityStr());
        
        if (task.getLocation() == null || task.getLocation().equals("")) {
            rlLocation.setVisibility(View.GONE);
        } else {
            rlLocation.setVisibility(View.VISIBLE);
            txtLocation.setText(task.getLocation());
        }
        
        // Types 1 and 3 use the actual reminder time and type 2 uses remind_time. Any other type,
        // or a null time, hides the row. The text is the date, a space, then the time.
        if ((task.getType() == 1 || task.getType() == 3) && task.getActual_remind_time() != null) {
            rlReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(new StringBuilder(dateFormater.format(task.getActual_remind_time())).append(" ").append(timeFormater.format(task.getActual_remind_time())));
        } else if (task.getType() == 2 && task.getRemind_time() != null) {
            rlReminder.setVisibility(View.VISIBLE);
            txtReminder.setText(new StringBuilder(dateFormater.format(task.getRemind_time())).append(" ").append(timeFormater.format(task.getRemind_time())));
        } else {
            rlReminder.setVisibility(View.GONE);
        }
        
        // The label comes from repeatTypes at that index; for example, repeat type 2 shows the
        // third string of the array. Type 1 adds an "effective" date from its own start, type 3
        // uses its original task's start, and other types add none.
        int repeatType = task.getRepeat_type();
        if (repeatType != 0) {
            rlRepeater.setVisibility(View.VISIBLE);
            String str = repeatTypes[repeatType];
            
            if (task.getType() == 1) {
                str += "：effective " + dateFormater.format(task.getStart_time());
            } else if (task.getType() == 3) {
                str += "：effective " + dateFormater.format(task.getOriginalTask().getStart_time());
            }
            
            // End types 1 and 2 are handled the same way. A repeat end time gives an "until" date.
            // Without one, an occurrence count above 1 adds a sentence, so 4 yields ". There are 4
            // more occurrences.", while a count of 1 or less, or end type 0, adds nothing.
            switch (task.getRecurrence().getEnd_type()) {
            case 0:
                break;
            case 1:
                if (task.getRepeat_end_time() != null) {
                    str += " until " + dateFormater.format(task.getRepeat_end_time());
                } else {
                    if (task.getRecurrence().getOccurrence() > 1) {
                        str += ". There are " + task.getRecurrence().getOccurrence() + " more occurrences.";
                    }
                }
                break;
            case 2:
                if (task.getRepeat_end_time() != null) {
                    str += " until " + dateFormater.format(task.getRepeat_end_time());
                } else {
                    if (task.getRecurrence().getOccurrence() > 1) {
                        str += ". There are " + task.getRecurrence().getOccurrence() + " more occurrences.";
                    }
                }
                break;
            default:
                break;
            }
            txtRepeater.setText(str);
        } else {
            rlRepeater.setVisibility(View.GONE);
        }

        // The row is hidden for a null or empty description.
        if (task.getDescripton() == null || task.getDescripton().equals("")) {
            rlDesc.setVisibility(View.GONE);
        } else {
            rlDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(task.getDescripton());
        }

        // Type 3 reads both tag strings from its original task; every other type reads its own.
        if (task.getType() == 3) {
            if (task.getOriginalTask().getTaskTagStr() == null || task.getOriginalTask().getTaskTagStr().equals("")) {
                rlTags.setVisibility(View.GONE);
            } else {
                rlTags.setVisibility(View.VISIBLE);
                // Drop a trailing comma from the tag string
                if (task.getOriginalTask().getTaskTagStr().substring(task.getOriginalTask().getTaskTagStr().length() - 1).equals(",")) {
                    // Only one trailing comma is stripped, so "a,b,," becomes "a,b,". The
                    // shortened string is written back to the task object, so later reads of it on
                    // this object see the trimmed form.
                    task.getOriginalTask().setTaskTagStr(task.getOriginalTask().getTaskTagStr().substring(0, task.getOriginalTask().getTaskTagStr().length() - 1));
                }
                txtTags.setText(task.getOriginalTask().getTaskTagStr());
            }
            if (task.getOriginalTask().getMaintagStr() == null || task.getOriginalTask().getMaintagStr().equals("")) {
                rlMainTag.setVisibility(View.GONE);
            } else {
                rlMainTag.setVisibility(View.VISIBLE);
                txtMainTag.setText(task.getOriginalTask().getMaintagStr());
            }

        } else {
            if (task.getTaskTagStr() == null || task.getTaskTagStr().equals("")) {
                rlTags.setVisibility(View.GONE);
            } else {
                rlTags.setVisibility(View.VISIBLE);
                // Drop a trailing comma from the tag string
                if (task.getTaskTagStr().substring(task.getTaskTagStr().length() - 1).equals(",")) {
                    // Same one-comma trim as above, written back to this task instead of its
                    // original.
                    task.setTaskTagStr(task.getTaskTagStr().substring(0, task.getTaskTagStr().length() - 1));
                }
                txtTags.setText(task.getTaskTagStr());
            }
            if (task.getMaintagStr() == null || task.getMaintagStr().equals("")) {
                rlMainTag.setVisibility(View.GONE);
            } else {
                rlMainTag.setVisibility(View.VISIBLE);
                txtMainTag.setText(task.getMaintagStr());
            }
            
        }
        
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared each time it is prepared, so adding the two items here does not
        // stack duplicates on repeated openings.
        menu.clear();

        menu.add(Menu.NONE, MENU_COPY, Menu.NONE, "Copy");
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Share");
        
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Copy opens TaskEditActivity with "isCopy" set. For type 3 it passes the original task's id,
     * otherwise the task's own id, and for types 1 and 3 it adds taskType 1. The bundle field is
     * cleared and reused for these extras.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Intent intent = new Intent();
        bundle.clear();
        switch (item.getItemId()) {
        case MENU_COPY:
            intent.setClass(this, TaskEditActivity.class);
            if (task.getType() == 3) {
                bundle.putInt("taskId", task.getOriginal_task_id());
            } else {
                bundle.putInt("taskId", task.getTask_id());
            }
            if (task.getType() == 1 || task.getType() == 3) {
                bundle.putInt("taskType", 1);
            }
            bundle.putBoolean("isCopy", true);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case MENU_SHARE:
            shareTask(task);
            break;
        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }


    /**
     * Sends the subject and the task's share text as plain text through a system chooser titled
     * "Share".
     */
    private void shareTask(Task task) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, task.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, task.toString4Share(getApplicationContext()));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "Share"));
    }
    
    /**
     * Repeating records of any type except 2 get a three-way choice. "All" deletes the whole
     * record, or the original for type 3. "This only" hands the shown task to
     * TaskDao.deleteCurrentEvent. Everything else gets a plain yes or no. Each delete closes this
     * view afterwards, and Cancel or No only dismiss the dialog.
     */
    private void deleteTask(final Task task) {
        if ((task.getRepeat_type() != 0 && task.getType() != 2)) {
            new AlertDialog.Builder(this).setTitle(
                    getApplicationContext().getResources().getString(
                            R.string.warning_title)).setMessage(
                    getApplicationContext().getResources().getString(
                            R.string.event_delete_warn)).setPositiveButton(
                    "All", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            if (task.getType() == 3) {
                                TaskDao.deleteTask(TaskViewActivity.this, getContentResolver(), task.getOriginalTask());
                            } else {
                                TaskDao.deleteTask(TaskViewActivity.this, getContentResolver(), task);
                            }
                            finish();
                        }
                    }).setNegativeButton("This only",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TaskDao.deleteCurrentEvent(TaskViewActivity.this, getContentResolver(), task);
                            finish();
                        }
                    }).setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(this).setTitle(
                    getApplicationContext().getResources().getString(
                            R.string.warning_title)).setMessage(
                    getApplicationContext().getResources().getString(
                            R.string.warning_delete_item)).setPositiveButton(
                    "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            TaskDao.deleteTask(TaskViewActivity.this, getContentResolver(), task);
                            finish();
                        }
                    })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
        }
        
    }
    
    /**
     * Types other than 1 and 3 go straight to the editor by task id. Types 1 and 3 carry their
     * type, and repeating ones ask first. The final intent and the shared bundle are captured by
     * the dialog handlers and only filled in when a button is pressed.
     */
    private void edit(final Task task) {
        final Intent intent = new Intent();
        intent.setClass(this, TaskEditActivity.class);
        bundle.clear();
        
        if (task.getType() != 1 && task.getType() != 3) {
            bundle.putInt("taskId", task.getTask_id());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            bundle.putInt("taskType", task.getType());
            if (task.getRepeat_type() != 0) {
                new AlertDialog.Builder(TaskViewActivity.this).setTitle(
                        getApplicationContext().getResources().getString(
                                R.string.warning_title)).setMessage(
                        getApplicationContext().getResources().getString(
                                R.string.event_edit_warn)).setPositiveButton(
                        "All", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                if (task.getOriginal_task_id() > 0) {
                                    // "All" edits the series: it uses the original task id when
                                    // that is positive and the task's own id otherwise.
                                    bundle.putInt("taskId", task.getOriginal_task_id());
                                } else {
                                    bundle.putInt("taskId", task.getTask_id());
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }
                        }).setNegativeButton("This only",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // "This only" sends calendarTaskId and taskType but no taskId, so
                                // the editor is pointed at this single occurrence.
                                bundle.putInt("calendarTaskId", calendarTaskId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }).setNeutralButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
            } else {
                bundle.putInt("taskId", task.getTask_id());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Status 0 becomes 1, and any other value becomes 0; for example, a completed task with status
     * 1 is set back to 0. initView then reloads the record so the status text, button label and
     * Edit visibility follow the stored value.
     */
    private void finish(Task task) {
        if (task.getStatus() == 0) {
            TaskDao.changeTaskStatus(this, getContentResolver(), task, 1);
        } else {
            TaskDao.changeTaskStatus(this, getContentResolver(), task, 0);
        }
        initView();
    }

    /**
     * Asks for a number of minutes, prefilled with 5. Empty or unparsable input, or 0, shows a
     * toast and snoozes nothing. Any other integer, negative ones included, is passed to
     * TaskDao.snooze before the activity closes.
     */
    private void snoozeTask(final Task task) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.snooze, null);
        
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(this);
        
        editBuilder.setView(textEntryView);
        final EditText myDialogEditText = (EditText)textEntryView.findViewById(R.id.snooze);
        
        myDialogEditText.setText("5");
        
        editBuilder.setTitle("Snooze");
        
        editBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        
                        String snoozed = myDialogEditText.getText().toString().trim();
                        int minutes;
                        try {
                            minutes = Integer.parseInt(snoozed);
                        } catch (NumberFormatException e) {
                            minutes = 0;
                        }
                        if ("".equals(snoozed) || minutes == 0) {
                            Toast.makeText(TaskViewActivity.this, getString(R.string.minutes_is_required), Toast.LENGTH_LONG).show();
                        } else {
                                
                            String errorMsg = "";
                            TaskDao.snooze(TaskViewActivity.this, getContentResolver(), task, minutes, errorMsg);
                            
                            if (!errorMsg.trim().equals("")) {
                                Toast.makeText(getApplicationContext(), errorMsg,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                finish();
                            }
                        }
                    }
                });
        
        editBuilder.setNegativeButton("Cancel", null).show();
    }

    /**
     * Only TextViews are registered for this menu, which keeps the cast valid. The single item
     * takes the long-pressed view's id as its item id, and the header shows that view's text.
     */
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) { 
        
        TextView myTextView = (TextView)v; 
        menu.setHeaderTitle(myTextView.getText()); 
        menu.add(0, v.getId(), 0, "Copy"); 
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the id of the long-pressed view, so its text is copied only when Copy is chosen.
        View view = findViewById(item.getItemId());
        if (view instanceof TextView) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            // The text is copied exactly as displayed, including any empty date fields.
            clipboard.setText(((TextView) view).getText());
            return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Reloads the whole screen whenever the observed URI reports a change.
     */
    private class MOfficeContentObserver extends ContentObserver {
        
        public MOfficeContentObserver() {
            // The Handler is created while the activity is constructed on the main thread, so
            // onChange runs there and initView can touch the views.
            super(new Handler());
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh TaskViewActivity");
            initView();
        }
        
    }

    /**
     * Created in a field initializer so the same instance exists for both registration in onCreate
     * and unregistration in onDestroy.
     */
    private MOfficeContentObserver mObserver = new MOfficeContentObserver();

    private void registerContentObservers() {
        ContentResolver resolver = this.getContentResolver();

        // Passing true also delivers changes to URIs below this one, and each of them triggers a
        // full reload.
        resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the observer stops calling initView once the
        // activity is destroyed.
        this.getContentResolver().unregisterContentObserver(mObserver);
    }

}
