/*
 * Edits one task or calendar event, held in the field task. getTask builds it from the launching
 * intent's extras as a new, loaded or copied item, or as one occurrence of a repeating event.
 * setListenser binds the views, and setValues repaints them from task after every change. Dates,
 * reminder, repeat rules, contacts and voice input come from other activities, whose replies
 * onActivityResult folds back into task. doSaveTask copies the text boxes into task, validates it
 * and stores it through TaskDao, writing a type-3 exception task when a single occurrence is
 * edited.
 */
package com.teldemex.isharesync.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.project.ProjectActivity;
import com.teldemex.isharesync.activity.repeat.DailyRepeat;
import com.teldemex.isharesync.activity.repeat.MonthlyRepeat;
import com.teldemex.isharesync.activity.repeat.RepeatEndActivity;
import com.teldemex.isharesync.activity.repeat.WeeklyRepeat;
import com.teldemex.isharesync.activity.repeat.YearlyRepeat;
import com.teldemex.isharesync.common.SingleSelectAdapter;
import com.teldemex.isharesync.dao.CalendarDao;
import com.teldemex.isharesync.dao.CalendarTaskDao;
import com.teldemex.isharesync.dao.EventExceptionDao;
import com.teldemex.isharesync.dao.ProjectDao;
import com.teldemex.isharesync.dao.TagDao;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.CalendarTask;
import com.teldemex.isharesync.domain.EventException;
import com.teldemex.isharesync.domain.Project;
import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.AlertDialogUtil;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.TaskRepeatUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The field task is the working copy the handlers edit. The view fields stay null until
 * setListenser looks them up, so setValues and the handlers can only run after it.
 */
public class TaskEditActivity extends Activity {

	ImageView ivTypeNormal;
	ImageView ivTypeSMS;
	ImageView ivTypeEmail;
	ImageView ivTypeCall;

	RadioGroup rg_priority;
	RadioButton radio_low;
	RadioButton radio_normal;
	RadioButton radio_high;

	ImageView ivSelectStartTime;
	ImageView ivSelectDueTime;
	ImageView ivSelectReminder;
	ImageView ivSelectRepeat;
	ImageView ivSelectRepeatEnd;
	Button btnSave;
	Button btnComplete;
	Button btnNext;
	Button btnCancel;
	ImageView ivSelectContact4PhoneNum;
	ImageView ivSelectContact4Email;
	ImageView ivSelectContact4EmailCC;
	// Set project
	ImageView ivSelectProject;
	AutoCompleteTextView actProject;
	// Set main tag
	AutoCompleteTextView actMainTag;
	// Set tags
	MultiAutoCompleteTextView mactTages;
	TextView tvMainTagValue;
	TextView tvTagsValue;

	// Set calendar
	ImageView ivSelectCalendar;
	TextView txtCalendar;

	RelativeLayout rlPhoneNum;
	RelativeLayout rlEmail;
	RelativeLayout rlEmailCC;
	RelativeLayout rlStartTime;

	RelativeLayout rlDueTime;
	RelativeLayout rlRepeate;
	RelativeLayout rlRepeateEnd;
	RelativeLayout rlAllDay;
	RelativeLayout rlProject;
	RelativeLayout rlTags;

	RelativeLayout rlCalendar;

	RelativeLayout rlLocation;

	EditText txtPhoneNum;
	EditText txtMail;
	EditText txtMailCC;
	TextView txtStartTime;
	TextView txtDueTime;
	ImageView star;

	ImageView chkAllDay;
	TextView txtReminder;
	TextView txtRepeat;
	TextView txtRepeatEnd;

	/**
	 * Box that receives a contact picked from the address book. Each contact icon sets it just
	 * before it starts the picker with request code 1002.
	 */
	EditText currentEditText;

	/**
	 * Plain year-month-day format for dates handed to, and parsed from, the date picker and
	 * repeat-end screens. It is static, so every instance of this screen shares it.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * System date format used for display. It is reread in onCreate and onResume, and onCreate
	 * falls back to year-month-day when the system gives none.
	 */
	private static DateFormat dateFormater4Display;

	/**
	 * System time format used for display; onResume falls back to hours and minutes when the
	 * system gives none.
	 */
	private static DateFormat timeFormater4Display;

	private EditText txt_subject;
	private EditText txt_description;
	private EditText txt_location;

	/**
	 * The item being edited. It is null only when getTask finds no extras or no stored item, and
	 * initView then closes the screen.
	 */
	private Task task;

	// Contact
	Contacts contact;

	/**
	 * The launching intent. startRepeatActivity reuses this same object to start the repeat
	 * screens, and the Save handler returns it to the caller with setResult.
	 */
	private Intent intent;
	/**
	 * Extras of the launching intent. The Save handler adds viewId and related keys to it before
	 * returning. getTask only builds task when these extras exist, so bundle is non-null whenever
	 * task is.
	 */
	private Bundle bundle;

	/**
	 * Read only by getTask: when it is true and no taskType extra is given, a new item gets type 1
	 * instead of the default 2.
	 */
	protected boolean isShareToEvent = false;

	/**
	 * View code supplied by the caller and echoed back on Save. A value of 0 makes the Save
	 * handler derive one from the task's status and dates; 12 and 13 also send back the project or
	 * tag id.
	 */
	private int viewId = 0;
	/**
	 * Id from the taskId extra. A value of 0 or below, together with no positive calendarTaskId,
	 * means a new item.
	 */
	private int taskId;
	/**
	 * Positive only while a single occurrence of a repeating event is edited. Display, pickers and
	 * save then use the task's actual_* times, the tags are shown read-only, and doSaveTask stores
	 * an exception instead of the series.
	 */
	private int calendarTaskId;

	/**
	 * Project names kept parallel to projectList, so one dialog index selects both the name and
	 * the Project.
	 */
	private String[] projects;
	private List<Project> projectList;
	private int projectId;
	private String projectName = "";

	private String[] tages;
	private List<Tag> tagList;
	private int tagId;
	private String tagName = "";

	/**
	 * Index into projects of the task's project, or -1 for none. It is marked when the project
	 * dialog opens.
	 */
	private int checkedProject = -1;

	private String[] calendars;
	private List<CalendarObj> calendarList;
	private int checkedCalendar = -1;

	/**
	 * Index into repeatTypes and into the repeat dialog. 0 means no repeat and shows an empty
	 * label.
	 */
	private int repeatType = 0;
	private String[] repeatTypes;

	/**
	 * True when the loaded item already had a reminder. It is passed to TaskDao.saveTask on both
	 * save paths.
	 */
	private boolean needCancelReminder = false;

	/**
	 * Actual start of the occurrence as loaded. It is set only when the occurrence has no
	 * exception yet, and doSaveTask records it as the exception date on that occurrence's first
	 * save.
	 */
	private Date exceptionDate;

	/**
	 * While this is true, setValues also fills the text boxes from task. It is true only during
	 * the first setValues from onCreate and the one the Next handler runs, so later repaints keep
	 * what the user typed.
	 */
	private boolean theFirst = true;

	/**
	 * Observer for task and calendar changes. It is registered after initView and removed in
	 * onDestroy.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_edit);

		// The formats are set before initView, because the setValues call inside initView formats
		// the task's dates with them.
		dateFormater4Display = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		if (dateFormater4Display == null) {
			dateFormater4Display = new SimpleDateFormat("yyyy-MM-dd");
		}

		timeFormater4Display = android.text.format.DateFormat
				.getTimeFormat(getApplicationContext());

		initView();
		// From here on, setValues leaves typed text alone.
		theFirst = false;
		// Registered only after the views are bound, because onChange repaints them.
		registerContentObservers();
	}

	private void initView() {
		// getTask either sets task or leaves it null. On null, the screen shows a toast and closes
		// without binding any views.
		getTask();

		if (task == null) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.item_does_not_exist), Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			// setListenser must run first: it looks up the views and loads the project, calendar
			// and tag lists that setValues reads.
			setListenser();
			setValues();
		}
	}

	/**
	 * onResume also runs right after onCreate, so on first display setValues runs twice, the
	 * second time with theFirst false. Each return to the screen rereads the system formats and
	 * repaints.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dateFormater4Display = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		timeFormater4Display = android.text.format.DateFormat
				.getTimeFormat(getApplicationContext());
		if (dateFormater == null) {
			dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		}
		if (timeFormater4Display == null) {
			timeFormater4Display = new SimpleDateFormat("HH:mm");
		}

		setValues();
	}

	private void initProjects() {
		// Reloads the projects and records in checkedProject the index whose project_id matches
		// the task's. If none matches, checkedProject keeps its previous value; if the list is
		// null, projects keeps its earlier array. This runs again after the project screen
		// returns.
		projectList = ProjectDao.getAllProjects(getContentResolver());
		if (projectList != null) {
			int count = projectList.size();
			projects = new String[count];
			for (int i = 0; i < count; i++) {
				projects[i] = projectList.get(i).getName();
				if (task.getProject_id() == projectList.get(i).getProject_id()) {
					checkedProject = i;
				}
			}
		}
		// Dropdown for typing a project name. The typed text is what doSaveTask stores as the
		// project.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, projects);
		actProject.setAdapter(adapter);
	}

	private void initCalendars() {
		// The default calendar is sorted first. This matters because setValues gives an event with
		// no calendar the first entry of this list.
		calendarList = CalendarDao.getAllCalendars(getContentResolver(),
				"is_default desc ");
		if (calendarList != null) {
			int count = calendarList.size();
			calendars = new String[count];
			for (int i = 0; i < count; i++) {
				calendars[i] = calendarList.get(i).getName();
				if (task.getCalendar_id() == calendarList.get(i)
						.getCalendar_id()) {
					checkedCalendar = i;
				}
			}
		}
	}

	private void initTags() {
		// One adapter feeds both tag boxes. The comma tokenizer lets the tags box complete each
		// comma-separated entry on its own. Nothing is attached when the list is null.
		tagList = TagDao.getAllTages(getContentResolver());
		if (tagList != null) {
			int count = tagList.size();
			tages = new String[count];
			for (int i = 0; i < count; i++) {
				tages[i] = tagList.get(i).getName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, tages);
			actMainTag.setAdapter(adapter);
			mactTages.setAdapter(adapter);
			mactTages.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		}
	}

	private void setListenser() {
		// Looks up every view, reloads the lists and attaches all handlers. The content observer
		// runs this again, and each statement then repeats, replacing the earlier listeners and
		// adapters.
		txt_subject = (EditText) findViewById(R.id.txt_subject);
		txt_description = (EditText) findViewById(R.id.txt_description);
		txt_location = (EditText) findViewById(R.id.txt_location);
		rlPhoneNum = (RelativeLayout) findViewById(R.id.rlPhoneNum);
		rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);
		rlEmailCC = (RelativeLayout) findViewById(R.id.rlEmailCC);
		rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTime);
		rlDueTime = (RelativeLayout) findViewById(R.id.rlDueTime);
		rlRepeate = (RelativeLayout) findViewById(R.id.rlRepeate);
		rlRepeateEnd = (RelativeLayout) findViewById(R.id.rlRepeateEnd);
		rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
		rlAllDay = (RelativeLayout) findViewById(R.id.rlAllDay);
		rlProject = (RelativeLayout) findViewById(R.id.rlProject);
		rlTags = (RelativeLayout) findViewById(R.id.rlTags);
		txtPhoneNum = (EditText) findViewById(R.id.txtPhoneNum);
		txtMail = (EditText) findViewById(R.id.txtMail);
		txtMailCC = (EditText) findViewById(R.id.txtMailCC);
		actMainTag = (AutoCompleteTextView) findViewById(R.id.actMainTag);
		mactTages = (MultiAutoCompleteTextView) findViewById(R.id.mact_tages);

		star = (ImageView) findViewById(R.id.ivStar);
		ivTypeNormal = (ImageView) findViewById(R.id.ivTypeNormal);
		ivTypeSMS = (ImageView) findViewById(R.id.ivTypeSMS);
		ivTypeEmail = (ImageView) findViewById(R.id.ivTypeEmail);
		ivTypeCall = (ImageView) findViewById(R.id.ivTypeCall);
		actProject = (AutoCompleteTextView) findViewById(R.id.btn_set_project);
		ivSelectProject = (ImageView) findViewById(R.id.ivSelectProject);
		ivSelectStartTime = (ImageView) findViewById(R.id.ivSelectStartTime);
		ivSelectDueTime = (ImageView) findViewById(R.id.ivSelectDueTime);
		ivSelectReminder = (ImageView) findViewById(R.id.ivSelectReminder);
		ivSelectRepeat = (ImageView) findViewById(R.id.ivSelectRepeat);
		ivSelectRepeatEnd = (ImageView) findViewById(R.id.ivSelectRepeatEnd);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtDueTime = (TextView) findViewById(R.id.txtDueTime);
		chkAllDay = (ImageView) findViewById(R.id.chkAllDay);
		txtReminder = (TextView) findViewById(R.id.btnSetReminder);
		txtRepeat = (TextView) findViewById(R.id.btnSetRepeat);
		txtRepeatEnd = (TextView) findViewById(R.id.btnSetRepeatEnd);

		tvMainTagValue = (TextView) findViewById(R.id.tvMainTagValue);
		// The read-only tag labels start hidden. setValues shows them in place of the editable
		// boxes when a single occurrence is edited.
		tvMainTagValue.setVisibility(View.GONE);
		tvTagsValue = (TextView) findViewById(R.id.tvTagsValue);
		tvTagsValue.setVisibility(View.GONE);

		rlCalendar = (RelativeLayout) findViewById(R.id.rlCalendar);

		ivSelectCalendar = (ImageView) findViewById(R.id.ivSelectCalendar);
		txtCalendar = (TextView) findViewById(R.id.txtCalendar);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnComplete = (Button) findViewById(R.id.btn_complete);

		// These need the views found above, because initProjects and initTags attach adapters to
		// actProject, actMainTag and mactTages.
		initProjects();
		initCalendars();
		initTags();

		View.OnClickListener listenerType = new View.OnClickListener() {

			public void onClick(View v) {
				setTaskType(v);
			}
		};
		ivTypeNormal.setOnClickListener(listenerType);
		ivTypeSMS.setOnClickListener(listenerType);
		ivTypeEmail.setOnClickListener(listenerType);
		ivTypeCall.setOnClickListener(listenerType);

		ivSelectContact4PhoneNum = (ImageView) findViewById(R.id.ivSelectContact4PhoneNum);
		ivSelectContact4Email = (ImageView) findViewById(R.id.ivSelectContact4Email);
		ivSelectContact4EmailCC = (ImageView) findViewById(R.id.ivSelectContact4EmailCC);

		View.OnClickListener listenerContact = new View.OnClickListener() {

			public void onClick(View v) {
				// Remembers which box gets the result. onActivityResult fills currentEditText when
				// the picker returns with request code 1002.
				if (v.getId() == ivSelectContact4PhoneNum.getId()) {
					currentEditText = txtPhoneNum;
				}
				if (v.getId() == ivSelectContact4Email.getId()) {
					currentEditText = txtMail;
				}
				if (v.getId() == ivSelectContact4EmailCC.getId()) {
					currentEditText = txtMailCC;
				}

				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 1002);
			}
		};
		ivSelectContact4PhoneNum.setOnClickListener(listenerContact);
		ivSelectContact4Email.setOnClickListener(listenerContact);
		ivSelectContact4EmailCC.setOnClickListener(listenerContact);

		ImageView imgSpeak = (ImageView) findViewById(R.id.img_speak);
		// The recognizer's reply comes back with request code 1000, and its first match becomes
		// the subject.
		View.OnClickListener listenerSpeak = new View.OnClickListener() {

			public void onClick(View v) {
				startVoiceRecognitionActivity();
			}
		};

		imgSpeak.setOnClickListener(listenerSpeak);

		View.OnClickListener listenerSetProject = new View.OnClickListener() {

			public void onClick(View v) {
				showSelectProjectDialog();
			}
		};
		ivSelectProject.setOnClickListener(listenerSetProject);
		View.OnClickListener listenerSetCalendar = new View.OnClickListener() {

			public void onClick(View v) {
				showSelectCalendarDialog();
			}
		};
		ivSelectCalendar.setOnClickListener(listenerSetCalendar);

		rg_priority = (RadioGroup) findViewById(R.id.rg_priority);
		radio_low = (RadioButton) findViewById(R.id.radio_low);
		radio_normal = (RadioButton) findViewById(R.id.radio_normal);
		radio_high = (RadioButton) findViewById(R.id.radio_high);

		RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

			// Maps the radio buttons to priority 0, 1 and 2, the same values setValues uses to
			// choose which button to check.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radio_low.getId()) {
					task.setPriority(0);
				}

				if (checkedId == radio_normal.getId()) {
					task.setPriority(1);
				}
				if (checkedId == radio_high.getId()) {
					task.setPriority(2);
				}
			}

		};
		rg_priority.setOnCheckedChangeListener(mChangeRadio);

		View.OnClickListener listenerSave = new View.OnClickListener() {

			public void onClick(View v) {
				// doSaveTask returns null when validation fails, when the item is already
				// finished, or when the item no longer exists. In those cases the screen either
				// stays open or has already been closed.
				if (doSaveTask() != null) {

					// Only tasks of type 2 send a result back; other types just close.
					if (task.getType() == 2) {
						// Local midnight at the start of tomorrow, and below at the start of the
						// day after, used as the limits for choosing the view code.
						Calendar tomorrow = Calendar.getInstance();
						tomorrow.setTime(new Date());
						tomorrow.add(Calendar.DATE, 1);
						tomorrow.set(Calendar.HOUR_OF_DAY, 0);
						tomorrow.set(Calendar.MINUTE, 0);
						tomorrow.set(Calendar.SECOND, 0);
						tomorrow.set(Calendar.MILLISECOND, 0);

						Calendar theDayAfterTomorrow = Calendar.getInstance();
						theDayAfterTomorrow.setTime(new Date());
						theDayAfterTomorrow.add(Calendar.DATE, 2);
						theDayAfterTomorrow.set(Calendar.HOUR_OF_DAY, 0);
						theDayAfterTomorrow.set(Calendar.MINUTE, 0);
						theDayAfterTomorrow.set(Calendar.SECOND, 0);
						theDayAfterTomorrow.set(Calendar.MILLISECOND, 0);

						// With no view given, one is chosen: 7 for a finished task, 0 when neither
						// start nor due date is set, 1 when a set start or due date falls before
						// tomorrow, 2 when one falls before the day after, and 3 otherwise.
						// Example: start unset and due tomorrow at 10:00 is not before tomorrow's
						// midnight but is before the next one, so viewId becomes 2.
						if (viewId == 0) {
							if (task.getStatus() == 1) {
								viewId = 7;
							} else if (task.getStart_time_type() == 1
									&& task.getEnd_time_type() == 1) {
								viewId = 0;
							} else if ((task.getStart_time_type() != 1
									&& task.getStart_time() != null && task
									.getStart_time().before(tomorrow.getTime()))
									|| (task.getEnd_time_type() != 1
											&& task.getEnd_time() != null && task
											.getEnd_time().getTime() < tomorrow
											.getTime().getTime())) {
								viewId = 1;
							} else if ((task.getStart_time_type() != 1
									&& task.getStart_time() != null && task
									.getStart_time().before(
											theDayAfterTomorrow.getTime()))
									|| (task.getEnd_time_type() != 1
											&& task.getEnd_time() != null && task
											.getEnd_time().getTime() < theDayAfterTomorrow
											.getTime().getTime())) {
								viewId = 2;
							} else {
								viewId = 3;
							}
						} else {
							// For views 12 and 13, the project or tag that came in with the extras
							// is sent back unchanged.
							if (12 == viewId) {
								bundle.putInt("projectId", projectId);
								bundle.putString("projectName", projectName);
							}
							if (13 == viewId) {
								bundle.putInt("tagId", tagId);
								bundle.putString("tagName", tagName);
							}
						}

						bundle.putInt("viewId", viewId);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		};
		btnSave.setOnClickListener(listenerSave);

		View.OnClickListener listenerNext = new View.OnClickListener() {

			public void onClick(View v) {
				// Saves, then replaces task with a fresh item of the same type, leaving the screen
				// open for the next entry.
				if (doSaveTask() != null) {
					int type = task.getType();
					task = new Task();
					task.setType(type);

					// Unlike a new item from getTask, a non-event here gets start and due set to
					// now and marked as set (type 0). Events start at the startTime extra, or at
					// now, and end one hour later, e.g. 09:00 to 10:00.
					if (task.getType() == 1) {
						Calendar tmp = Calendar.getInstance();
						if (bundle.containsKey("startTime"))
							tmp = DateUtil.getDateTimeFromStr(
									bundle.getString("startTime"),
									DateUtil.dateTimeFormatStr);
						task.setStart_time(tmp.getTime());
						tmp.add(Calendar.HOUR_OF_DAY, 1);
						task.setEnd_time(tmp.getTime());
						task.setStart_time_type(0);
						task.setEnd_time_type(0);
					} else {
						Calendar tmp = Calendar.getInstance();
						task.setStart_time(tmp.getTime());
						task.setEnd_time(tmp.getTime());
						task.setStart_time_type(0);
						task.setEnd_time_type(0);
					}

					// theFirst is raised around this one repaint, so the text boxes are refilled
					// from the empty task, which clears them.
					theFirst = true;
					setValues();
					theFirst = false;
				}
			}
		};
		btnNext.setOnClickListener(listenerNext);

		View.OnClickListener listenerComplete = new View.OnClickListener() {
			// Marks the item finished (status 1) through TaskDao and closes. Text typed since the
			// screen opened is not saved.
			public void onClick(View v) {
				TaskDao.changeTaskStatus(getApplicationContext(),
						getContentResolver(), task,
						1);
				finish();
			}
		};
		btnComplete.setOnClickListener(listenerComplete);
		// Complete is hidden for type 1, for type 3 and for items with no id yet.
		if (task.getType() == 1
				|| task.getType() == 3
				|| task == null
				|| task.getTask_id() == 0) {
			btnComplete.setVisibility(View.GONE);
		}

		View.OnClickListener listenerCancel = new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		};
		btnCancel.setOnClickListener(listenerCancel);

		View.OnClickListener listenerSetDate = new View.OnClickListener() {
			public void onClick(View v) {
				// The start icon asks for the start date and the due icon for the end date. The
				// flag comes back in the reply.
				if (v.getId() == ivSelectStartTime.getId()) {
					setDate(true);
				} else {
					setDate(false);
				}
			}
		};
		ivSelectStartTime.setOnClickListener(listenerSetDate);
		ivSelectDueTime.setOnClickListener(listenerSetDate);

		chkAllDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allDayChange();
			}
		});

		star.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				staredTask();
			}
		});

		ivSelectReminder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setReminder();
			}
		});

		// Loaded here because setValues, which runs after setListenser, uses it to label the
		// repeat row.
		repeatTypes = getResources().getStringArray(
				R.array.items_repeat_status_dialog);
		ivSelectRepeat.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setRepeatType();
			}
		});
		ivSelectRepeatEnd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setRepeatEnd();
			}
		});
	}

	private void getTask() {
		// Decides where task comes from. Missing extras leave task null. When neither taskId nor
		// calendarTaskId is above 0, a new item is built; otherwise the stored item is loaded.
		intent = getIntent();
		bundle = intent.getExtras();

		if (bundle != null) {
			taskId = bundle.getInt("taskId");

			// The type defaults to 2 unless the caller sends taskType, and isShareToEvent turns
			// that default into 1.
			int taskType = 2;
			if (bundle.containsKey("taskType")) {
				taskType = bundle.getInt("taskType");
			} else if (isShareToEvent) {
				taskType = 1;
			}
			// calendarTaskId keeps its field value, 0 on a fresh screen, unless the extra is
			// present.
			if (bundle.containsKey("calendarTaskId")) {
				calendarTaskId = bundle.getInt("calendarTaskId");
			}
			if (taskId <= 0 && calendarTaskId <= 0) {
				task = new Task();
				task.setType(taskType);

				// A new non-event has no dates. Start and end hold now only so they are not null,
				// and type 1 on both marks them as unset, which setValues shows as empty text.
				if (task.getType() != 1) {
					Calendar now = Calendar.getInstance();
					task.setStart_time(now.getTime());
					task.setEnd_time(now.getTime());
					task.setStart_time_type(1);
					task.setEnd_time_type(1);
					if (bundle.containsKey("projectId")) {
						projectId = bundle.getInt("projectId");
						projectName = bundle.getString("projectName");
						task.setProject(projectName);
					}
					if (bundle.containsKey("viewId")) {
						viewId = bundle.getInt("viewId");
					}
				} else {
					// A new event starts at the startTime extra, parsed with DateUtil's date-time
					// format, or at now, and lasts one hour. Example: a startTime of 14:00 gives
					// 14:00 to 15:00, with both times marked as set.
					Calendar tmp = Calendar.getInstance();
					if (bundle.containsKey("startTime"))
						tmp = DateUtil.getDateTimeFromStr(
								bundle.getString("startTime"),
								DateUtil.dateTimeFormatStr);
					task.setStart_time(tmp.getTime());
					tmp.add(Calendar.HOUR_OF_DAY, 1);
					task.setEnd_time(tmp.getTime());
					task.setStart_time_type(0);
					task.setEnd_time_type(0);
				}

				if (bundle.containsKey("tagId")) {
					tagId = bundle.getInt("tagId");
					tagName = bundle.getString("tagName");
					task.setTaskTagStr(tagName);
				}

				// Handle share intent
				if (intent.getAction() != null
						&& intent.getAction().equals(Intent.ACTION_SEND)) {
					if (bundle.containsKey(Intent.EXTRA_SUBJECT)) {
						task.setSubject(intent
								.getStringExtra(Intent.EXTRA_SUBJECT));
					}
					if (bundle.containsKey(Intent.EXTRA_TEXT)) {
						task.setDescripton(intent
								.getStringExtra(Intent.EXTRA_TEXT));
					}
				}
			} else {
				try {
					// Type 2 loads the task by id. Other types load either one occurrence by
					// calendarTaskId or the series' base event by taskId.
					if (taskType == 2) {
						task = TaskDao.getTask(getContentResolver(), taskId);
					} else {
						if (calendarTaskId > 0) {
							task = TaskDao.getEvent(getContentResolver(),
									calendarTaskId, taskType);

							// original_task_id 0 means this occurrence has not yet been saved as
							// an exception. Its actual start is therefore kept as the date
							// doSaveTask will record for the exception.
							if (task != null && task.getOriginal_task_id() == 0) {
								exceptionDate = task.getActual_start_time();
							}
						} else {
							task = TaskDao
									.getBaseEvent(getContentResolver(), taskId);
						}
					}
					if (task == null) {
						// No stored item: the screen closes, and initView, seeing task null, also
						// shows the missing-item toast.
						finish();
					} else {
						// A copy keeps all fields but loses its ids, so the save stores it, and its
						// repeat rule, as new. A copied task also goes back to status 0.
						if (bundle.containsKey("isCopy")) {
							taskId = 0;
							task.setTask_id(0);
							if (task.getRecurrence() != null)
								task.getRecurrence().setRecurrence_id(0);
							
							// adjust copy task status to created.
							if (task.getType() == 2) {
								task.setStatus(0);
							}
						}
						// A reminder already present on load is flagged, so the save passes
						// needCancelReminder true.
						if (task.getRemind_time() != null) {
							needCancelReminder = true;
						}
						// An all-day event is stored with its end at midnight after its last day,
						// as doSaveTask writes it, and one day is taken off here. Example: an
						// all-day event on the 9th, stored as 9th 00:00 to 10th 00:00, is edited
						// as 9th to 9th, and saving adds the day back.
						if (task.getType() == 1
								&& task.getIs_all_day() == 1) {
							Calendar tmpEnd = Calendar.getInstance();
							tmpEnd.setTimeInMillis(task.getEnd_time().getTime());
							tmpEnd.add(Calendar.DATE, -1);
							task.setEnd_time(tmpEnd.getTime());
						}
					}
				} catch (ParseException e) {
					// A parse error leaves task as it was, possibly null, which initView then
					// handles.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Repaints the views from task and is called after each change. Text boxes are refilled only
	 * while theFirst is true; icons, visibility, dates, reminder and repeat labels are redrawn on
	 * every call.
	 */
	private void setValues() {
		// Set task type
		switch (task.getTodo_type()) {
		case 0:
			ivTypeNormal.setImageResource(R.drawable.type_normal_selected);
			ivTypeSMS.setImageResource(R.drawable.type_sms);
			ivTypeEmail.setImageResource(R.drawable.type_email);
			ivTypeCall.setImageResource(R.drawable.type_call);
			rlPhoneNum.setVisibility(View.GONE);
			rlEmail.setVisibility(View.GONE);
			rlEmailCC.setVisibility(View.GONE);
			break;
		case 1:
			ivTypeNormal.setImageResource(R.drawable.type_normal);
			ivTypeSMS.setImageResource(R.drawable.type_sms);
			ivTypeEmail.setImageResource(R.drawable.type_email);
			ivTypeCall.setImageResource(R.drawable.type_call_selected);
			rlPhoneNum.setVisibility(View.VISIBLE);
			rlEmail.setVisibility(View.GONE);
			rlEmailCC.setVisibility(View.GONE);
			if (theFirst) {
				txtPhoneNum.setText(task.getPhone_number());
			}
			break;
		case 2:
			ivTypeNormal.setImageResource(R.drawable.type_normal);
			ivTypeSMS.setImageResource(R.drawable.type_sms);
			ivTypeEmail.setImageResource(R.drawable.type_email_selected);
			ivTypeCall.setImageResource(R.drawable.type_call);
			rlPhoneNum.setVisibility(View.GONE);
			rlEmail.setVisibility(View.VISIBLE);
			rlEmailCC.setVisibility(View.VISIBLE);
			if (theFirst) {
				txtMail.setText(task.getEmail());
				txtMailCC.setText(task.getMail_cc());
			}
			break;
		case 3:
			ivTypeNormal.setImageResource(R.drawable.type_normal);
			ivTypeSMS.setImageResource(R.drawable.type_sms_selected);
			ivTypeEmail.setImageResource(R.drawable.type_email);
			ivTypeCall.setImageResource(R.drawable.type_call);
			rlPhoneNum.setVisibility(View.VISIBLE);
			rlEmail.setVisibility(View.GONE);
			rlEmailCC.setVisibility(View.GONE);
			if (theFirst) {
				txtPhoneNum.setText(task.getPhone_number());
			}
			break;
		}

		// Set priority

		switch (task.getPriority()) {
		// A priority outside 0 to 2 leaves the radio group as it was.
		case 0:
			radio_low.setChecked(true);
			break;
		case 1:
			radio_normal.setChecked(true);
			break;
		case 2:
			radio_high.setChecked(true);
			break;
		}

		// Set subject, description, location, project, main tag, tags
		if (theFirst) {
			txt_subject.setText(task.getSubject());
			txt_description.setText(task.getDescripton());
			txt_location.setText(task.getLocation());

			// A single occurrence shows its tags in read-only labels instead of the editable
			// boxes.
			if (calendarTaskId > 0) {
				actMainTag.setVisibility(View.GONE);
				tvMainTagValue.setVisibility(View.VISIBLE);
				mactTages.setVisibility(View.GONE);
				tvTagsValue.setVisibility(View.VISIBLE);

				// A saved exception (type 3) shows the tags of the item returned by
				// getOriginalTask.
				if (task.getType() == 3) {
					if (task.getOriginalTask().getTaskTagStr() != null
							&& !task.getOriginalTask().getTaskTagStr()
									.equals("")) {
						// A trailing comma is removed from the stored string itself, e.g.
						// "work,sms," becomes "work,sms".
						if (task.getOriginalTask()
								.getTaskTagStr()
								.substring(
										task.getOriginalTask().getTaskTagStr()
												.length() - 1).equals(",")) {
							task.getOriginalTask()
									.setTaskTagStr(
											task.getOriginalTask()
													.getTaskTagStr()
													.substring(
															0,
															task.getOriginalTask()
																	.getTaskTagStr()
																	.length() - 1));
						}
						tvTagsValue.setText(task.getOriginalTask()
								.getTaskTagStr());
					}
					if (task.getOriginalTask().getMaintagStr() != null
							&& !task.getOriginalTask().getMaintagStr()
									.equals("")) {
						tvMainTagValue.setText(task.getOriginalTask()
								.getMaintagStr());
					}
				} else {
					if (task.getTaskTagStr() != null
							&& !task.getTaskTagStr().equals("")) {
						if (task.getTaskTagStr()
								.substring(task.getTaskTagStr().length() - 1)
								.equals(",")) {
							task.setTaskTagStr(task.getTaskTagStr().substring(
									0, task.getTaskTagStr().length() - 1));
						}
						tvTagsValue.setText(task.getTaskTagStr());
					}
					if (task.getMaintagStr() != null
							&& !task.getMaintagStr().equals("")) {
						tvMainTagValue.setText(task.getMaintagStr());
					}
				}
			} else {
				actMainTag.setVisibility(View.VISIBLE);
				tvMainTagValue.setVisibility(View.GONE);
				actMainTag.setText(task.getMaintagStr());
				mactTages.setVisibility(View.VISIBLE);
				tvTagsValue.setVisibility(View.GONE);
				mactTages.setText(task.getTaskTagStr());
			}

			actProject
					.setText(task.getProject() != null
							&& !task.getProject().equals("") ? task
							.getProject() : "");
		}

		// A start time is kept only when an end time exists; a start without an end is cleared
		// here.
		if (task.getEnd_time() == null && task.getStart_time() != null) {
			task.setStart_time(null);
		}

		// Set task timer
		if (task.getType() == 2) {
			// Type 2 shows dates only, with empty text for a side whose type flag is 1. The
			// all-day and calendar rows are hidden for this type.
			rlAllDay.setVisibility(View.GONE);

			txtStartTime
					.setText(task.getStart_time_type() == 0 ? dateFormater4Display
							.format(task.getStart_time()) : "");
			txtDueTime
					.setText(task.getEnd_time_type() == 0 ? dateFormater4Display
							.format(task.getEnd_time()) : "");

			rlCalendar.setVisibility(View.GONE);
		} else {
			// Every other type is shown as an event: there is no project row or star, all-day
			// events show dates only, and timed events show date and time. A single occurrence
			// shows its actual times rather than the series times.
			setTitle("Event Edit");
			rlProject.setVisibility(View.GONE);
			star.setVisibility(View.GONE);
			if (task.getIs_all_day() == 1) {
				chkAllDay.setImageResource(R.drawable.chk_finished);
				if (calendarTaskId > 0) {
					txtStartTime.setText(dateFormater4Display.format(task
							.getActual_start_time()));
					txtDueTime.setText(dateFormater4Display.format(task
							.getActual_end_time()));
				} else {
					txtStartTime.setText(dateFormater4Display.format(task
							.getStart_time()));
					txtDueTime.setText(dateFormater4Display.format(task
							.getEnd_time()));
				}
			} else {
				chkAllDay.setImageResource(R.drawable.chk_normal);
				if (calendarTaskId > 0) {
					txtStartTime.setText(dateFormater4Display.format(task
							.getActual_start_time())
							+ " "
							+ timeFormater4Display.format(task
									.getActual_start_time()));
					txtDueTime.setText(dateFormater4Display.format(task
							.getActual_end_time())
							+ " "
							+ timeFormater4Display.format(task
									.getActual_end_time()));
				} else {
					txtStartTime.setText(dateFormater4Display.format(task
							.getStart_time())
							+ " "
							+ timeFormater4Display.format(task.getStart_time()));
					txtDueTime.setText(dateFormater4Display.format(task
							.getEnd_time())
							+ " "
							+ timeFormater4Display.format(task.getEnd_time()));
				}
			}
			// An event with no calendar name takes the first calendar, which initCalendars sorts
			// so the default comes first.
			if (task.getCalendar() == null && calendarList != null
					&& calendarList.size() > 0) {
				CalendarObj cal = calendarList.get(0);
				task.setCalendar_id(cal.getCalendar_id());
				task.setCalendar(cal.getName());
				task.setColor(cal.getColor());
			}
			txtCalendar
					.setText(task.getCalendar() != null
							&& !task.getCalendar().equals("") ? task
							.getCalendar() : "");
		}

		if (task.isStared()) {
			star.setImageResource(R.drawable.star_checked);
		} else {
			star.setImageResource(R.drawable.star_unchecked);
		}

		// Reminder
		if (calendarTaskId > 0) {
			// A single occurrence shows its own actual reminder; any other item shows its
			// reminder. No reminder shows empty text.
			txtReminder
					.setText(task.getActual_remind_time() != null ? dateFormater4Display
							.format(task.getActual_remind_time())
							+ " "
							+ timeFormater4Display.format(task
									.getActual_remind_time())
							: "");
		} else {
			txtReminder
					.setText(task.getRemind_time() != null ? dateFormater4Display
							.format(task.getRemind_time())
							+ " "
							+ timeFormater4Display.format(task.getRemind_time())
							: "");
		}

		// A finished item (status 1) gets its save, next and complete buttons disabled.
		if (1 == task.getStatus()) {
			btnSave.setEnabled(false);
			btnNext.setEnabled(false);
			btnComplete.setEnabled(false);
		}

		// Repeat
		repeatType = task.getRepeat_type();
		// repeatType indexes the repeat-type names, and 0 shows nothing.
		txtRepeat.setText(repeatType != 0 ? repeatTypes[repeatType] : "");
		if (task.getRepeat_type() == 0) {
			rlRepeateEnd.setVisibility(View.GONE);
		} else {
			rlRepeateEnd.setVisibility(View.VISIBLE);

			// Shows how the repeat ends: 0 never ends, 1 ends on the repeat end date, and 2 ends
			// after a count, e.g. "After 1 occurrence" or "After 3 occurrences". This reads the
			// Recurrence whenever repeat_type is not 0.
			switch (task.getRecurrence().getEnd_type()) {
			case 0:
				txtRepeatEnd.setText("Never end");
				break;
			case 1:
				txtRepeatEnd.setText(dateFormater4Display.format(task
						.getRepeat_end_time()));
				break;
			case 2:
				String tmp = "After " + task.getRecurrence().getOccurrence();
				if (task.getRecurrence().getOccurrence() > 1) {
					tmp += " occurrences";
				} else {
					tmp += " occurrence";
				}
				txtRepeatEnd.setText(tmp);
				break;
			}

			// For a single occurrence of a repeating event, the calendar, repeat and repeat-end
			// pickers are hidden.
			if (calendarTaskId > 0) {
				ivSelectCalendar.setVisibility(View.GONE);
				ivSelectRepeat.setVisibility(View.GONE);
				ivSelectRepeatEnd.setVisibility(View.GONE);
			}
		}

		// Next is offered only while the item has no stored id.
		if (task.getTask_id() > 0) {
			btnNext.setVisibility(View.GONE);
		}

	}

	private void setTaskType(View v) {
		// Tab: Normal
		if (v.getId() == ivTypeNormal.getId()) {
			task.setTodo_type(0);
			if (mactTages.getVisibility() == View.VISIBLE) {
				addTag("");
				mactTages.setText(task.getTaskTagStr());
			}
		}

		// Tab: SMS
		if (v.getId() == ivTypeSMS.getId()) {
			task.setTodo_type(3);
			if (mactTages.getVisibility() == View.VISIBLE) {
				addTag("sms");
				mactTages.setText(task.getTaskTagStr());
			}
		}
		// Tab: Email
		if (v.getId() == ivTypeEmail.getId()) {
			task.setTodo_type(2);

			if (mactTages.getVisibility() == View.VISIBLE) {
				addTag("email");
				mactTages.setText(task.getTaskTagStr());
			}
		}
		// Tab: Call
		if (v.getId() == ivTypeCall.getId()) {
			task.setTodo_type(1);
			if (mactTages.getVisibility() == View.VISIBLE) {
				addTag("call");
				mactTages.setText(task.getTaskTagStr());
			}
		}
		setValues();
	}

	/**
	 * In order to prevent repeat to display, addTag will delete all 
	 * sms\call\email when change tab, then add current one.
	 * @param tag
	 */
	private void addTag(String tag) {
		if (task.getTaskTagStr() != null && !task.getTaskTagStr().equals("")) {
			HashMap<String, String> hmap = new HashMap<String, String>();
			hmap.put("sms", "sms");
			hmap.put("call", "call");
			hmap.put("email", "email");
			String tmp = "";
			// The local tages hides the field of the same name. Example: "work; sms,home" with tag
			// "call" splits on comma or semicolon into work, sms and home; sms is dropped and the
			// result is "work,home,call". With an empty tag, the result keeps a trailing comma:
			// "work,home,".
			String[] tages = task.getTaskTagStr().split(",|;");
			if (tages != null) {
				for (int i = 0; i < tages.length; i++) {
					String tmpTag = tages[i].trim();
					if (!"".equals(tmpTag) && !hmap.containsKey(tmpTag)) {
						tmp += (tmpTag + ",");
					}
				}

				if (!tag.equals("")) {
					tmp += tag;
				}
			}
			task.setTaskTagStr(tmp);
		} else {
			// With no tags yet, the new tag becomes the whole string, and an empty tag leaves it
			// as it is.
			if (!tag.equals("")) {
				task.setTaskTagStr(tag);
			}
		}
	}

	/**
	 * Starts the date picker with the current dates. Its reply is recognized in onActivityResult
	 * by result code 4, not by the request code.
	 */
	private void setDate(boolean isSetStartDate) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, TaskDatePickActivity.class);

		bundle.putInt("taskType", task.getType());

		bundle.putInt("isAllDay", task.getIs_all_day());
		// Tasks send plain dates, or empty text for a side that has no date. Events send plain
		// dates when all-day and date-time strings otherwise, taken from the actual times for a
		// single occurrence.
		if (task.getType() == 2) {
			bundle.putString(
					"startDate",
					task.getStart_time_type() == 1 ? "" : dateFormater
							.format(task.getStart_time()));
			bundle.putString(
					"endDate",
					task.getEnd_time_type() == 1 ? "" : dateFormater
							.format(task.getEnd_time()));
		} else {
			if (calendarTaskId > 0) {
				if (task.getIs_all_day() == 1) {
					bundle.putString("startDate", dateFormater.format(task
							.getActual_start_time()));
					bundle.putString("endDate", dateFormater.format(task
							.getActual_end_time()));
				} else {
					bundle.putString("startDate", DateUtil.dateTimeFormater
							.format(task.getActual_start_time()));
					bundle.putString("endDate", DateUtil.dateTimeFormater
							.format(task.getActual_end_time()));
				}
			} else {
				if (task.getIs_all_day() == 1) {
					bundle.putString("startDate",
							dateFormater.format(task.getStart_time()));
					bundle.putString("endDate",
							dateFormater.format(task.getEnd_time()));
				} else {
					bundle.putString("startDate", DateUtil.dateTimeFormater
							.format(task.getStart_time()));
					bundle.putString("endDate", DateUtil.dateTimeFormater
							.format(task.getEnd_time()));
				}
			}
		}
		bundle.putBoolean("isSetStartDate", isSetStartDate);
		// A repeating item adds repeatType 1 as a flag; the rule itself is not sent.
		if (task.getRepeat_type() != 0) {
			bundle.putInt("repeatType", 1);
		}

		intent.putExtras(bundle);
		startActivityForResult(intent, 4);
	}

	/**
	 * Tasks and events use different reminder screens. Both receive the dates, their set or unset
	 * types and the current reminder, which is empty when there is none. The reply is handled
	 * under result code 12.
	 */
	private void setReminder() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if (task.getType() == 2) {
			intent.setClass(this, ReminderSetForTaskActivity.class);
		} else {
			intent.setClass(this, ReminderSetActivity.class);
		}
		bundle.putInt("taskType", task.getType());
		bundle.putInt("isAllDay", task.getIs_all_day());
		bundle.putInt("startDateType", task.getStart_time_type());
		bundle.putInt("endDateType", task.getEnd_time_type());

		if (calendarTaskId > 0) {
			bundle.putString("startDate", DateUtil.dateTimeFormater
					.format(task.getActual_start_time()));
			bundle.putString("endDate", DateUtil.dateTimeFormater.format(task
					.getActual_end_time()));
			bundle.putString(
					"reminderTime",
					task.getActual_remind_time() == null ? "" : DateUtil.dateTimeFormater
							.format(task.getActual_remind_time()));
		} else {
			bundle.putString("startDate", DateUtil.dateTimeFormater.format(task
					.getStart_time()));
			bundle.putString("endDate", DateUtil.dateTimeFormater.format(task
					.getEnd_time()));
			bundle.putString(
					"reminderTime",
					task.getRemind_time() == null ? "" : DateUtil.dateTimeFormater
							.format(task.getRemind_time()));
		}

		intent.putExtras(bundle);
		startActivityForResult(intent, 12);
	}

	/**
	 * Toggles the star and repaints; the change is stored only on save.
	 */
	private void staredTask() {
		task.setStared(!task.isStared());
		setValues();
	}

	/**
	 * Toggles all-day and repaints. The times are not changed here; doSaveTask moves them to
	 * midnight on save.
	 */
	private void allDayChange() {
		if (task.getIs_all_day() == 1) {
			task.setIs_all_day(0);
		} else {
			task.setIs_all_day(1);
		}
		setValues();
	}

	/**
	 * Returns task after storing it, or null when the save is refused. It first rechecks the
	 * stored copy, then copies the text boxes into task, validates, normalizes all-day times and
	 * writes through one of two paths.
	 */
	private Task doSaveTask() {
		Task compareTask = new Task();

		// Check task is exist
		if (task.getTask_id() > 0) {

			try {
				// For a stored item of type 2 or 1, the database copy is reloaded. If it is gone,
				// a toast shows and the screen closes; a type-2 item already finished (status 1)
				// is refused. The reloaded event is also used below to detect a changed start day
				// or repeat rule. Type 3 is not rechecked.
				if (task.getType() == 2) {
					compareTask = TaskDao.getTask(getContentResolver(),
							task.getTask_id());

					if (compareTask == null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.item_does_not_exist),
								Toast.LENGTH_LONG).show();
						finish();
						return null;

					} else if (1 == compareTask
							.getStatus()) {
						AlertDialogUtil.alert(TaskEditActivity.this,
								getString(R.string.warning_title),
								getString(R.string.item_finished_can_not_edit));
						return null;
					}
				} else if (task.getType() == 1) {
					compareTask = TaskDao.getBaseEvent(getContentResolver(),
							task.getTask_id());

					if (compareTask == null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.item_does_not_exist),
								Toast.LENGTH_LONG).show();
						finish();
						return null;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Set subject, description, location, project, main tag, tags
		String subject = txt_subject.getText().toString().trim();

		task.setSubject(subject);
		task.setDescripton(txt_description.getText().toString().trim());
		task.setLocation(txt_location.getText().toString().trim());

		task.setProject(actProject.getText().toString().trim());
		task.setMaintagStr(actMainTag.getText().toString().trim());
		task.setTaskTagStr(mactTages.getText().toString().trim());

		task.setPhone_number(txtPhoneNum.getText().toString().trim());
		task.setEmail(txtMail.getText().toString().trim());
		task.setMail_cc(txtMailCC.getText().toString().trim());

		// Without a start time, the start is marked unset (type 1).
		if (task.getStart_time() == null) {
			task.setStart_time_type(1);
		}

		// Save
		if (task.getSubject().trim().equals("")) {
			AlertDialogUtil.alert(TaskEditActivity.this,
					getString(R.string.warning_title),
					getString(R.string.subject_is_required));
		} else if (task.getTodo_type() == 2
				&& "".equals(task.getEmail())) {
			AlertDialogUtil.alert(TaskEditActivity.this,
					getString(R.string.warning_title),
					getString(R.string.email_is_required));
		} else if ((task.getTodo_type() == 1 || task
				.getTodo_type() == 3)
				&& "".equals(task.getPhone_number())) {
			AlertDialogUtil.alert(TaskEditActivity.this,
					getString(R.string.warning_title),
					getString(R.string.phone_number_is_required));
		} else if (task.getType() == 1
				&& task.getCalendar_id() == 0) {
			AlertDialogUtil.alert(TaskEditActivity.this,
					getString(R.string.warning_title),
					getString(R.string.calendar_is_required));
		} else {

			// Reminder validate
			if (task.getType() == 1
					|| task.getType() == 3) {
				// For types 1 and 3, the reminder may not be later than the start; equal times
				// pass because after is strict. Example: a start of 10:00 with a reminder of 10:15
				// is refused, while 09:45 is kept. A single occurrence compares its actual times.
				if (calendarTaskId > 0 && task.getActual_remind_time() != null) {
					if (task.getActual_remind_time().after(
							task.getActual_start_time())) {
						AlertDialogUtil
								.alert(TaskEditActivity.this,
										getString(R.string.warning_title),
										getString(R.string.invalid_reminder_time_befor_start_date));
						return null;
					}
				} else if (task.getRemind_time() != null
						&& task.getRemind_time().after(task.getStart_time())) {
					AlertDialogUtil
							.alert(TaskEditActivity.this,
									getString(R.string.warning_title),
									getString(R.string.invalid_reminder_time_befor_start_date));
					return null;
				}
			}

			// All day event: start at beginning of its day, end at beginning of the day after
			if ((task.getType() == 1
					|| task.getType() == 3)
					&& task.getIs_all_day() == 1) {
				// Example: 9th 14:30 to 9th 16:00 becomes 9th 00:00 to 10th 00:00, and getTask
				// takes the extra day off again when the event is reopened.
				Calendar tmpStart = Calendar.getInstance();
				tmpStart.setTimeInMillis(task.getStart_time().getTime());
				tmpStart.set(Calendar.HOUR_OF_DAY, 0);
				tmpStart.set(Calendar.MINUTE, 0);
				tmpStart.set(Calendar.SECOND, 0);
				tmpStart.set(Calendar.MILLISECOND, 0);
				task.setStart_time(tmpStart.getTime());

				Calendar tmpEnd = Calendar.getInstance();
				tmpEnd.setTimeInMillis(task.getEnd_time().getTime());
				tmpEnd.set(Calendar.HOUR_OF_DAY, 0);
				tmpEnd.set(Calendar.MINUTE, 0);
				tmpEnd.set(Calendar.SECOND, 0);
				tmpEnd.set(Calendar.MILLISECOND, 0);
				tmpEnd.add(Calendar.DATE, 1);
				task.setEnd_time(tmpEnd.getTime());
			}

			// needReCache is always true and is used only on the non-occurrence path.
			// deleteException becomes true for a stored event whose start moves to another
			// calendar day, or whose repeat rule is removed or no longer equals the stored one. A
			// time change within the same day, such as 10:00 to 11:00, leaves it false.
			boolean needReCache = true;
			boolean deleteException = false;
			if (task.getTask_id() > 0
					&& task.getType() == 1) {
				String nStartDate = DateUtil
						.getStrFromDateTime(task.getStart_time(),
								"yyyy-MM-dd");
				String oStartDate = DateUtil.getStrFromDateTime(compareTask
						.getStart_time(), "yyyy-MM-dd");

				if (!nStartDate.equals(oStartDate)) {
					deleteException = true;
				}

				if ((task.getRecurrence() == null && compareTask
						.getRecurrence() != null)
						|| (task.getRecurrence() != null
								&& compareTask.getRecurrence() != null && !task
								.getRecurrence().equals(
										compareTask.getRecurrence()))) {
					deleteException = true;
				}
			}
			if (calendarTaskId > 0) {
				// Save exception event for calendar.
				CalendarTask ct = new CalendarTask();
				ct.setCalendar_task_id(calendarTaskId);
				ct.setType(3);
				ct.setSubject(task.getSubject());
				ct.setIs_all_day(task.getIs_all_day());
				ct.setTodo_type(task.getTodo_type());

				ct.setActual_start_time(task.getActual_start_time());
				ct.setActual_end_time(task.getActual_end_time());
				ct.setActual_remind_time(task.getActual_remind_time());

				EventException exception = new EventException();

				boolean first = false;
				boolean needResetReminder = false;
				// Add exception, only in the first time, add EventException.
				if (task.getOriginal_task_id() == 0) {
					// The new task gets id 0 and type 3 and points to the series through
					// original_task_id. If the series reminder belongs to this occurrence
					// (remind_event equals calendarTaskId), the reminder is set again afterwards.
					first = true;
					exception.setTask_id(task.getTask_id());
					exception.setException_date(exceptionDate);
					exception.setDeleted(0);

					task.setOriginal_task_id(task.getTask_id());
					task.setTask_id(0);
					task.setType(3);
					
					if (calendarTaskId == task.getRemind_event()) {
						needResetReminder = true;
					}
				}

				// The exception task takes the occurrence's own times as its start, end and
				// reminder.
				task.setStart_time(task.getActual_start_time());
				task.setEnd_time(task.getActual_end_time());
				task.setRemind_time(task.getActual_remind_time());

				// Saved with needReCache and deleteException both false.
				TaskDao.saveTask(this, getContentResolver(), task, false,
						needCancelReminder, false, false);
				// The series item's update time is touched as well.
				TaskDao.updateUpdateTime(getContentResolver(),
						task.getOriginal_task_id());

				// Links the calendar row to whatever id task holds after saveTask.
				ct.setReal_task_id(task.getTask_id());
				CalendarTaskDao.updateCalendarTask(getContentResolver(), ct);

				// The exception record gets the new task's id. The series reminder is then set
				// from the reloaded base event when it pointed at this occurrence.
				if (first) {
					exception.setException_task_id(task.getTask_id());
					EventExceptionDao.insert(getContentResolver(), exception);

					if (needResetReminder) {
						try {
							Task originalTask = TaskDao.getBaseEvent(
									getContentResolver(), task.getOriginal_task_id());
							CalendarTaskDao.setReminder(this, getContentResolver(), originalTask);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			} else {

				// New items, whole series and plain tasks are saved with the change flags computed
				// above.
				TaskDao.saveTask(this, getContentResolver(), task, false,
						needCancelReminder, needReCache, deleteException);
			}

			return task;
		}

		return null;
	}

	/**
	 * Asks a speech recognizer for free-form text. When no activity handles the request,
	 * startActivityForResult throws and a warning is shown instead.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.what_needs_to_get_done));
		try {
			startActivityForResult(intent, 1000);
		} catch (Exception e) {
			AlertDialogUtil.alert(TaskEditActivity.this,
					getString(R.string.warning_title),
					getString(R.string.do_not_support_voice));
		}
	}

	/**
	 * Request codes 1001 and 1006 reload the project or calendar list and reopen its dialog, even
	 * when no data came back. Every other reply needs data: the contact picker is matched by
	 * request code 1002 and voice by 1000. The date, reminder, repeat and repeat-end screens are
	 * told apart by result codes 4, 12, 7 to 10 and 11, and are handled only when the reply has
	 * extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			initProjects();
			showSelectProjectDialog();
		}
		if (requestCode == 1006) {
			initCalendars();
			showSelectCalendarDialog();
		}

		if (data != null) {
			if (requestCode == 1002) {
				// Choose contact to set values
				Uri uri = data.getData();
				if (uri != null) {
					// Picking the same contact again, matched by id, reuses the Contacts object
					// already loaded. An empty id ends the handling here.
					if (contact != null) {
						String tempId = Contacts.getId(uri,
								getContentResolver());
						if (tempId == null || "".equals(tempId)) {
							return;
						}
						if (tempId.equals(contact.id)) {
							setPhoneNumberOrEMailAddress();
							return;
						}
					}
					contact = new Contacts(uri, getContentResolver());
					setPhoneNumberOrEMailAddress();
				}
			}

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (requestCode == 1000 && resultCode == RESULT_OK) {
					// Get string from voice
					ArrayList<String> matches = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (matches != null && matches.size() > 0) {
						txt_subject.setText(matches.get(0));
					}
				}
				// Set dates
				if (resultCode == 4
						&& bundle.containsKey("startDate")
						&& bundle.containsKey("endDate")) {
					try {
						getDateFromSetActivity(bundle);
						
						// After a date change, a repeating item that is not a single occurrence is
						// moved onto its rule, using the adjust method for its repeat type 1 to 4.
						if (calendarTaskId <= 0
								&& task.getRecurrence() != null) {
							if (task.getRepeat_type() == 1) {
								adjustStartTimeAndEndTimeForDaily();
							} else if (task.getRepeat_type() == 2) {
								adjustStartTimeAndEndTimeForWeekly();
							} else if (task.getRepeat_type() == 3) {
								adjustStartTimeAndEndTimeForMonthly();
							} else if (task.getRepeat_type() == 4) {
								adjustStartTimeAndEndTimeForYearly();
							}
						}
						setValues();
						
					} catch (ParseException e) {
						LogUtil.log("iShareSync", Log.ERROR, e
								.getMessage() == null ? "" : e.getMessage());
					}
				}

				if (resultCode == 12) {
					if (bundle.containsKey("reminderTime")) {
						String reminderTimeStr = bundle
								.getString("reminderTime");
						// An empty reminderTime clears the reminder and its minutes-before value;
						// otherwise the text is parsed with DateUtil's date-time format. A single
						// occurrence also updates its actual reminder.
						if (!"".equals(reminderTimeStr)) {
							task
									.setRemind_time(DateUtil
											.getDateTimeFromStr(
													reminderTimeStr,
													DateUtil.dateTimeFormatStr)
											.getTime());

							if (calendarTaskId > 0) {
								task.setActual_remind_time(DateUtil
										.getDateTimeFromStr(reminderTimeStr,
												DateUtil.dateTimeFormatStr)
										.getTime());
							}
						} else {
							task.setRemind_time(null);
							task.setReminder_minutes_before_start(null);

							if (calendarTaskId > 0) {
								task.setActual_remind_time(null);
							}

						}
					}
				}
				// Set repeat type
				if (resultCode == 7) {
					// Result codes 7 to 10 carry the settings from DailyRepeat to YearlyRepeat,
					// and 11 carries those from RepeatEndActivity. Each is stored and then shown.
					getDailyFromOtherActivity(bundle);
					setValues();
				}
				if (resultCode == 8) {
					getWeeklyFromOtherActivity(bundle);
					setValues();
				}
				if (resultCode == 9) {
					getMonthlyFromOtherActivity(bundle);
					setValues();
				}
				if (resultCode == 10) {
					getYearlyFromOtherActivity(bundle);
					setValues();
				}
				if (resultCode == 11) {
					getRepeatEndFromOtherActivity(bundle);
					setValues();
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Applies a reply from the date picker to one side of the task. Changing the start keeps the
	 * earlier length, and a new due date is taken only when it lies after a set start.
	 */
	private void getDateFromSetActivity(Bundle bundle) throws ParseException {
		boolean isSetStartDate = true;

		if (bundle.containsKey("isSetStartDate")) {
			isSetStartDate = bundle.getBoolean("isSetStartDate");
		}
		if (isSetStartDate) {
			long duration = 0;

			// Get duration
			if (task.getStart_time() != null && task.getEnd_time() != null) {
				// This is the item's length before the change, clamped to 0 when the end precedes
				// the start. Example: 10:00 to 11:30 is 90 minutes, so a new start at 14:00 gives
				// an end of 15:30.
				Calendar calStart = Calendar.getInstance();
				calStart.setTime(task.getStart_time());
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(task.getEnd_time());

				duration = calEnd.getTimeInMillis()
						- calStart.getTimeInMillis();
				if (duration < 0L) {
					duration = 0L;
				}
			}

			String startDate = bundle.getString("startDate");
			if (startDate != null && !"".equals(startDate)) {
				task.setStart_time(DateUtil.dateTimeFormater.parse(startDate));
				task.setStart_time_type(0);
				task.setEnd_time_type(0);

				// With no end yet, tasks and all-day items end at the new start, and timed events
				// last one hour.
				if (task.getEnd_time() == null) {
					if (2 == task.getType()
							|| 1 == task.getIs_all_day()) {
						task.setEnd_time(DateUtil.dateTimeFormater
								.parse(startDate));
					} else {
						Calendar c = Calendar.getInstance();
						c.setTime(task.getStart_time());
						c.add(Calendar.HOUR_OF_DAY, 1);
						task.setEnd_time(c.getTime());
					}
				} else {
					Calendar c = Calendar.getInstance();
					c.setTime(task.getStart_time());
					c.setTimeInMillis(c.getTimeInMillis() + duration);
					task.setEnd_time(c.getTime());
				}
			} else {
				// An empty start clears only the start; the end stays as it was.
				task.setStart_time_type(1);
			}
		} else {
			String endDate = bundle.getString("endDate");
			if (endDate != null && !"".equals(endDate)) {
				Date endTimeTmp = DateUtil.dateTimeFormater.parse(endDate);
				// The due date must be after the start date
				if ((task.getStart_time_type() != 1)
						&& !task.getStart_time().before(endTimeTmp)) {
					// An end equal to the start is refused too, and the old due date stays.
					Toast.makeText(this, R.string.invalid_due_date_befor_start_date,
							Toast.LENGTH_LONG).show();
				} else {
					task.setEnd_time(endTimeTmp);
					task.setEnd_time_type(0);
				}
			} else {
				// An empty due date clears both sides.
				task.setStart_time_type(1);
				task.setEnd_time_type(1);
			}
		}
		// A repeating item recomputes its end or count from the new dates.
		if (task.getRepeat_type() != 0) {
			computeOccurrences();
		}
		// A single occurrence mirrors the new times into its actual fields, which setValues and
		// doSaveTask read for it.
		if (calendarTaskId > 0) {
			task.setActual_start_time(task.getStart_time());
			task.setActual_end_time(task.getEnd_time());
		}
	}

	/**
	 * Show and select project.
	 */
	private void showSelectProjectDialog() {
		// Tapping a row (which 0 or above) sets both the shown name and the project_id; the
		// buttons have their own listeners.
		DialogInterface.OnClickListener projectsDialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which >= 0) {
					checkedProject = which;
					actProject.setText(projectList.get(checkedProject).getName());
					task.setProject_id(projectList.get(checkedProject).getProject_id());
				}
				dialog.dismiss();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set project");

		// The adapter receives checkedProject to mark the current project, while the builder's own
		// checked index is -1.
		SingleSelectAdapter adapter = new SingleSelectAdapter(this, projects,
				checkedProject);
		builder.setSingleChoiceItems(adapter, -1, projectsDialogListener);
		// Opens the project list with request code 1001. On return, onActivityResult reloads the
		// projects and reopens this dialog.
		builder.setNegativeButton("Projects",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						intent.setClass(TaskEditActivity.this, ProjectActivity.class);
						startActivityForResult(intent, 1001);
					}
				});
		builder.setPositiveButton("Set None",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						
						// Clears the project name, the mark and the box. doSaveTask later stores
						// the empty box text as the project.
						task.setProject("");
						
						checkedProject = -1;
						actProject.setText("");
						dialog.dismiss();
					}
				});
		builder.setNeutralButton("Cancel", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Show and select calendar.
	 */
	private void showSelectCalendarDialog() {
		// Picking a calendar sets the event's calendar_id and color and shows the calendar's name.
		DialogInterface.OnClickListener calendarsDialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which >= 0) {
					checkedCalendar = which;
					
					CalendarObj cal = calendarList.get(checkedCalendar);
					txtCalendar.setText(cal.getName());
					task.setCalendar_id(cal.getCalendar_id());
					task.setColor(cal.getColor());
				}
				dialog.dismiss();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set calendar");

		SingleSelectAdapter adapter = new SingleSelectAdapter(this, calendars,
				checkedCalendar);
		builder.setSingleChoiceItems(adapter, -1, calendarsDialogListener);
		builder.setNeutralButton("Cancel", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Recurring
	 */
	private void setRepeatType() {

		// Lists the repeat types with the current one marked. Picking one stores it in repeatType
		// and opens the matching settings screen.
		SingleSelectAdapter adapter = new SingleSelectAdapter(this, getResources()
				.getStringArray(R.array.items_repeat_status_dialog),
				repeatType);
		new AlertDialog.Builder(this).setTitle("Recurring")
				.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								repeatType = which;
								startRepeatActivity();

								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * repeat_type is set before the screen returns, so a dismissed screen still leaves the new
	 * type. Type 0 only repaints. Types 1 to 4 make sure a Recurrence exists and start
	 * DailyRepeat, WeeklyRepeat, MonthlyRepeat or YearlyRepeat with request codes 7 to 10, reusing
	 * the launching intent object.
	 */
	private void startRepeatActivity() {
		Bundle bundle = new Bundle();
		task.setRepeat_type(repeatType);
		bundle.putInt("taskType", task.getType());
		String selected;
		switch (repeatType) {
		case 0:
			setValues();
			break;
		case 1:
			if (task.getRecurrence() == null) {
				task.setRecurrence(new Recurrence());
			}
			intent.setClass(this, DailyRepeat.class);
			bundle.putInt("interval", task.getRepeat_interval());
			if (task.getRecurrence() != null) {
				bundle.putInt("regenerate", task.getRecurrence().getRegenerate());
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 7);
			break;
		case 2:
			if (task.getRecurrence() == null) {
				task.setRecurrence(new Recurrence());
			}
			intent.setClass(this, WeeklyRepeat.class);
			bundle.putInt("interval", task.getRepeat_interval());
			bundle.putInt("regenerate", task.getRecurrence().getRegenerate());

			int weekMask = task.getRecurrence().getDay_of_week_mask();
			// Get selected day
			Calendar c = Calendar.getInstance();
			// The reference day is the start date if set, else the due date, else today; in the
			// last case the due date is set to today.
			if (task.getStart_time_type() == 0 && task.getStart_time() != null) {
				c.setTimeInMillis(task.getStart_time().getTime());
			} else if (task.getEnd_time_type() == 0
					&& task.getEnd_time() != null) {
				c.setTimeInMillis(task.getEnd_time().getTime());
			} else {
				task.setEnd_time(c.getTime());
				task.setEnd_time_type(0);
			}

			// Java Calendar
			// DAY_OF_WEEK is 1-7, starting by Sunday
			int required = c.get(Calendar.DAY_OF_WEEK) - 1;
			bundle.putInt("required", required);

			// required runs from 0 for Sunday to 6 for Saturday and is that day's bit in the mask.
			// An empty mask defaults to the reference day's bit. Example: Wednesday is DAY_OF_WEEK
			// 4, so required is 3 and the mask becomes 8.
			if (weekMask == 0) {
				weekMask = (int) Math.pow(2, required);
			}
			bundle.putInt("week_days", weekMask);

			intent.putExtras(bundle);
			startActivityForResult(intent, 8);
			break;
		case 3:
			if (task.getRecurrence() == null) {
				task.setRecurrence(new Recurrence());
			}

			intent.setClass(this, MonthlyRepeat.class);
			bundle.putInt("interval", task.getRepeat_interval());
			bundle.putInt("dayOfMonth", task.getRecurrence().getDay_of_month());
			bundle.putInt("instance", task.getRecurrence().getInstance());
			bundle.putInt("dayOfWeekMask", task.getRecurrence()
					.getDay_of_week_mask());
			bundle.putInt("regenerate", task.getRecurrence().getRegenerate());

			// selected is the reference date as year-month-day: the start if set, else the due
			// date, else today.
			if (task.getStart_time_type() == 0 && task.getStart_time() != null) {
				selected = DateUtil.getStrFromDateTime(task.getStart_time(),
						"yyyy-MM-dd");
			} else if (task.getEnd_time_type() == 0 && task.getEnd_time() != null) {
				selected = DateUtil.getStrFromDateTime(task.getEnd_time(),
						"yyyy-MM-dd");
			} else {
				selected = DateUtil.getStrFromDateTime(new Date(),
						"yyyy-MM-dd");
			}
			bundle.putString("selected", selected);

			intent.putExtras(bundle);
			startActivityForResult(intent, 9);
			break;
		case 4:
			if (task.getRecurrence() == null) {
				task.setRecurrence(new Recurrence());
			}

			intent.setClass(this, YearlyRepeat.class);
			bundle.putInt("interval", task.getRepeat_interval());
			bundle.putInt("regenerate", task.getRecurrence().getRegenerate());

			bundle.putInt("instance", task.getRecurrence().getInstance());
			bundle.putInt("dayOfWeekMask", task.getRecurrence()
					.getDay_of_week_mask());
			bundle.putInt("dayOfMonth", task.getRecurrence().getDay_of_month());
			bundle.putInt("monthOfYear", task.getRecurrence().getMonth_of_year());
			
			// Same reference-date rule as the monthly case.
			if (task.getStart_time_type() == 0 && task.getStart_time() != null) {
				selected = DateUtil.getStrFromDateTime(task.getStart_time(),
						"yyyy-MM-dd");
			} else if (task.getEnd_time_type() == 0 && task.getEnd_time() != null) {
				selected = DateUtil.getStrFromDateTime(task.getEnd_time(),
						"yyyy-MM-dd");
			} else {
				selected = DateUtil.getStrFromDateTime(new Date(),
						"yyyy-MM-dd");
			}
			bundle.putString("selected", selected);

			intent.putExtras(bundle);
			startActivityForResult(intent, 10);
			break;
		}
	}

	/**
	 * An interval of 0 is read as 1. Reply type 1 keeps a fixed schedule (regenerate 0) and type 3
	 * sets regenerate 1. Type 2 switches the item to weekly with mask 62, which sets bits 1 to 5,
	 * meaning DAY_OF_WEEK 2 to 6 (Monday to Friday) under the weekly bit layout.
	 */
	private void getDailyFromOtherActivity(Bundle bundle) {
		int interval = bundle.getInt("interval");
		if (interval == 0) {
			interval = 1;
		}
		if (task.getRecurrence() == null) {
			task.setRecurrence(new Recurrence());
		}
		if (bundle.getInt("type") == 1) {
			task.getRecurrence().setRegenerate(0);
			task.setRepeat_interval(interval);
		} else if (bundle.getInt("type") == 3) {
			task.getRecurrence().setRegenerate(1);
			task.setRepeat_interval(interval);
		} else if (bundle.getInt("type") == 2) {
			task.setRepeat_type(2);
			task.getRecurrence().setDay_of_week_mask(62);
		}
		adjustStartTimeAndEndTimeForDaily();
		computeOccurrences();
	}

	/**
	 * A repeating task with no due date gets today's local midnight as its due date. Events, and
	 * tasks that already have a due date, are unchanged.
	 */
	private void adjustStartTimeAndEndTimeForDaily() {
		if (task.getType() == 2
				&& task.getEnd_time_type() != 0) {
			Calendar calEnd = Calendar.getInstance();
			calEnd.set(Calendar.HOUR_OF_DAY, 0);
			calEnd.set(Calendar.MINUTE, 0);
			calEnd.set(Calendar.SECOND, 0);
			calEnd.set(Calendar.MILLISECOND, 0);
			task.setEnd_time(calEnd.getTime());
			task.setEnd_time_type(0);
		}
	}

	/**
	 * Reply type 2 sets regenerate 1 and keeps the old mask. Any other type keeps a fixed schedule
	 * with the chosen week_days mask.
	 */
	private void getWeeklyFromOtherActivity(Bundle bundle) {
		int interval = bundle.getInt("interval");
		if (interval == 0) {
			interval = 1;
		}
		task.setRepeat_interval(interval);

		if (task.getRecurrence() == null) {
			task.setRecurrence(new Recurrence());
		}

		if (bundle.getInt("type") == 2) {
			task.getRecurrence().setRegenerate(1);
		} else {
			task.getRecurrence().setRegenerate(0);
			task.getRecurrence().setDay_of_week_mask(
					bundle.getInt("week_days"));
		}
		adjustStartTimeAndEndTimeForWeekly();
		computeOccurrences();
	}

	/**
	 * Moves a fixed weekly item onto a masked weekday, while regenerate 1 leaves the dates alone.
	 * When a start is set, the start moves and keeps its length; otherwise the due date moves.
	 */
	private void adjustStartTimeAndEndTimeForWeekly() {
		int regenerate = task.getRecurrence().getRegenerate();
		int dayOfWeekMask = task.getRecurrence().getDay_of_week_mask();
		if (regenerate != 1) {
			if (task.getStart_time_type() == 0) {
				long duration = task.getEnd_time().getTime()
						- task.getStart_time().getTime();

				Calendar calStart = Calendar.getInstance();
				calStart.setTimeInMillis(task.getStart_time().getTime());

				// Bit i of the mask stands for DAY_OF_WEEK i+1. If the current weekday is in the
				// mask, nothing moves. If it is not, the date moves forward to the next masked day
				// in the same week, or, when no later day is masked, wraps to the first masked day
				// of the next week. Example: mask 2 (Monday) on a Wednesday (4) gives addDays = 7
				// - 4 + 2 = 5, which lands on the next Monday.
				int currentWeekday = calStart.get(Calendar.DAY_OF_WEEK);

				boolean needAdjust = true;
				int addDays = 0;
				// This local theFirst hides the field of the same name. It holds the earliest
				// masked weekday, used when the search has to wrap into the next week.
				int theFirst = 0;
				for (int i = 0; i < 7; i++) {
					int p = (int) Math.round(Math.pow(2, i));

					if ((dayOfWeekMask & p) == p) {
						if (currentWeekday == i + 1) {
							needAdjust = false;
							break;
						} else if (i + 1 > currentWeekday) {
							addDays = i + 1 - currentWeekday;
							break;
						} else if (theFirst == 0) {
							theFirst = i + 1;
						}
					}
				}

				if (needAdjust) {
					if (addDays == 0) {
						addDays = 7 - currentWeekday + theFirst;
					}
				}
				if (addDays > 0) {
					calStart.add(Calendar.DATE, addDays);
				}

				task.setStart_time(calStart.getTime());
				calStart
						.setTimeInMillis(calStart.getTimeInMillis() + duration);
				task.setEnd_time(calStart.getTime());
			} else {
				// Same search, applied to the due date. Example: mask 34 (bits 1 and 5, Monday and
				// Friday) on a Tuesday (3): Monday is earlier and is noted, Friday is later, so
				// addDays is 6 - 3 = 3 and the due date moves to Friday.
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTimeInMillis(task.getEnd_time().getTime());

				int currentWeekday = calEnd.get(Calendar.DAY_OF_WEEK);

				boolean needAdjust = true;
				int addDays = 0;
				int theFirst = 0;
				for (int i = 0; i < 7; i++) {
					int p = (int) Math.round(Math.pow(2, i));

					if ((dayOfWeekMask & p) == p) {
						if (currentWeekday == i + 1) {
							needAdjust = false;
							break;
						} else if (i + 1 > currentWeekday) {
							addDays = i + 1 - currentWeekday;
							break;
						} else if (theFirst == 0) {
							theFirst = i + 1;
						}
					}
				}

				if (needAdjust) {
					if (addDays == 0) {
						addDays = 7 - currentWeekday + theFirst;
					}
				}

				if (addDays > 0) {
					calEnd.add(Calendar.DATE, addDays);
				}
				task.setEnd_time(calEnd.getTime());
			}
		}
	}

	/**
	 * Copies the monthly rule from the reply, reading an interval of 0 as 1, then moves the dates
	 * onto it.
	 */
	private void getMonthlyFromOtherActivity(Bundle bundle) {
		int interval = bundle.getInt("interval");
		if (interval == 0) {
			interval = 1;
		}
		task.setRepeat_interval(interval);

		if (task.getRecurrence() == null) {
			task.setRecurrence(new Recurrence());
		}

		int regenerate = bundle.getInt("regenerate");
		task.getRecurrence().setRegenerate(regenerate);

		task.getRecurrence().setDay_of_month(bundle.getInt("dayOfMonth"));

		task.getRecurrence().setInstance(bundle.getInt("instance"));

		task.getRecurrence().setDay_of_week_mask(
				bundle.getInt("dayOfWeekMask"));
		adjustStartTimeAndEndTimeForMonthly();
		computeOccurrences();
	}
	
	/**
	 * With regenerate 1, only an item with neither date set gets a due date of now. Otherwise, an
	 * instance above 0 picks a weekday occurrence in the month through TaskRepeatUtil, and
	 * instance 0 picks a fixed day of the month.
	 */
	private void adjustStartTimeAndEndTimeForMonthly() {
		int regenerate = task.getRecurrence().getRegenerate();
		int dayOfMonth = task.getRecurrence().getDay_of_month();
		int instance = task.getRecurrence().getInstance();
		int dayOfWeekMask = task.getRecurrence().getDay_of_week_mask();
		
		if (regenerate == 1) {
			// The condition holds only when both start and end are marked unset (type 1).
			if (!(task.getStart_time_type() != 1 || task
					.getEnd_time_type() != 1)) {
				task.setEnd_time_type(0);
				task.setEnd_time(new Date());
			}
		} else {
			if (instance > 0) {
				if (task.getStart_time_type() == 0) {
					long duration = task.getEnd_time().getTime()
							- task.getStart_time().getTime();

					int type = TaskRepeatUtil.getTypeByMask(dayOfWeekMask);

					Calendar current = Calendar.getInstance();

					Calendar calStart = Calendar.getInstance();
					calStart.setTime(task.getStart_time());

					// Bit index of the mask, exact for a one-bit mask: 8 gives log 8 / log 2 = 3.
					int dayOfWeek = (int) Math.round(Math
							.log(dayOfWeekMask)
							/ Math.log(2));
					int dayOfMonthTmp = TaskRepeatUtil.getDayOfMonth(calStart
							.get(Calendar.YEAR), calStart
							.get(Calendar.MONTH), type, instance, dayOfWeek);
					calStart.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					// A day already past moves to the same rule in the next month.
					if (calStart.before(current)) {
						calStart.add(Calendar.MONTH, 1);
						dayOfMonthTmp = TaskRepeatUtil
								.getDayOfMonth(calStart.get(Calendar.YEAR),
										calStart.get(Calendar.MONTH), type,
										instance, dayOfWeek);
						calStart.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					}

					// The time of day comes back from the old start, read in local time through
					// the Date getters.
					calStart.set(Calendar.HOUR_OF_DAY, task.getStart_time()
							.getHours());
					calStart.set(Calendar.MINUTE, task.getStart_time()
							.getMinutes());
					calStart.set(Calendar.SECOND, task.getStart_time()
							.getSeconds());
					calStart.set(Calendar.MILLISECOND, 0);

					task.setStart_time(calStart.getTime());
					calStart.setTimeInMillis(calStart.getTimeInMillis()
							+ duration);
					task.setEnd_time(calStart.getTime());
				} else {
					int type = TaskRepeatUtil.getTypeByMask(dayOfWeekMask);

					Calendar current = Calendar.getInstance();

					Calendar calEnd = Calendar.getInstance();
					calEnd.setTime(task.getEnd_time());

					int dayOfWeek = (int) Math.round(Math
							.log(dayOfWeekMask)
							/ Math.log(2));
					
					int dayOfMonthTmp = TaskRepeatUtil.getDayOfMonth(calEnd
							.get(Calendar.YEAR), calEnd
							.get(Calendar.MONTH), type, instance,
							dayOfWeek);
					calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					
					if (calEnd.before(current)) {
						calEnd.add(Calendar.MONTH, 1);
						
						dayOfMonthTmp = TaskRepeatUtil.getDayOfMonth(calEnd
								.get(Calendar.YEAR), calEnd
								.get(Calendar.MONTH), type, instance,
								dayOfWeek);
						calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					}

					calEnd.set(Calendar.HOUR_OF_DAY, task.getEnd_time()
							.getHours());
					calEnd.set(Calendar.MINUTE, task.getEnd_time()
							.getMinutes());
					calEnd.set(Calendar.SECOND, task.getEnd_time()
							.getSeconds());
					calEnd.set(Calendar.MILLISECOND, 0);
					task.setEnd_time(calEnd.getTime());
					task.setEnd_time_type(0);
				}
			} else {
				if (task.getStart_time_type() == 0) {
					long duration = task.getEnd_time().getTime()
							- task.getStart_time().getTime();

					Calendar current = Calendar.getInstance();

					Calendar calStart = Calendar.getInstance();
					// The day-of-month rule starts from today, not from the old start. Example: on
					// the 20th with day 15, the 15th is past, so the 15th of next month is used.
					// Under the lenient default Calendar, a day past the month's length rolls
					// over, e.g. 31 in a 30-day month gives the 1st of the next month.
					calStart.set(Calendar.DATE, dayOfMonth);

					if (calStart.before(current)) {
						calStart.add(Calendar.MONTH, 1);
					}
					calStart.set(Calendar.HOUR_OF_DAY, task.getStart_time()
							.getHours());
					calStart.set(Calendar.MINUTE, task.getStart_time()
							.getMinutes());
					calStart.set(Calendar.SECOND, task.getStart_time()
							.getSeconds());
					calStart.set(Calendar.MILLISECOND, 0);

					task.setStart_time(calStart.getTime());
					calStart.setTimeInMillis(calStart.getTimeInMillis()
							+ duration);
					task.setEnd_time(calStart.getTime());
				} else {
					Calendar current = Calendar.getInstance();

					Calendar calEnd = Calendar.getInstance();
					calEnd.set(Calendar.DATE, dayOfMonth);

					if (calEnd.before(current)) {
						calEnd.add(Calendar.MONTH, 1);
					}

					calEnd.set(Calendar.HOUR_OF_DAY, task.getEnd_time()
							.getHours());
					calEnd.set(Calendar.MINUTE, task.getEnd_time()
							.getMinutes());
					calEnd.set(Calendar.SECOND, task.getEnd_time()
							.getSeconds());
					calEnd.set(Calendar.MILLISECOND, 0);
					task.setEnd_time(calEnd.getTime());
					task.setEnd_time_type(0);
				}
			}
		}
	}

	private void getYearlyFromOtherActivity(Bundle bundle) {
		int interval = bundle.getInt("interval");
		if (interval == 0) {
			interval = 1;
		}
		task.setRepeat_interval(interval);

		if (task.getRecurrence() == null) {
			task.setRecurrence(new Recurrence());
		}

		int regenerate = bundle.getInt("regenerate");
		int dayOfMonth = bundle.getInt("dayOfMonth");
		int instance = bundle.getInt("instance");
		int monthOfYear = bundle.getInt("monthOfYear");
		int dayOfWeekMask = bundle.getInt("dayOfWeekMask");

		task.getRecurrence().setRegenerate(regenerate);

		task.getRecurrence().setDay_of_month(dayOfMonth);
		task.getRecurrence().setMonth_of_year(monthOfYear);

		task.getRecurrence().setInstance(instance);

		task.getRecurrence().setDay_of_week_mask(dayOfWeekMask);

		adjustStartTimeAndEndTimeForYearly();
		computeOccurrences();
	}
	
	/**
	 * Same scheme as the monthly adjust, except that monthOfYear fixes the month and a past date
	 * moves one year ahead.
	 */
	private void adjustStartTimeAndEndTimeForYearly() {
		int regenerate = task.getRecurrence().getRegenerate();
		int dayOfMonth = task.getRecurrence().getDay_of_month();
		int instance = task.getRecurrence().getInstance();
		int monthOfYear = task.getRecurrence().getMonth_of_year();
		int dayOfWeekMask = task.getRecurrence().getDay_of_week_mask();
		
		if (regenerate == 1) {
			if (!(task.getStart_time_type() != 1 || task
					.getEnd_time_type() != 1)) {
				task.setEnd_time_type(0);
				task.setEnd_time(new Date());
			}
		} else {
			if (instance > 0) {
				if (task.getStart_time_type() == 0) {
					long duration = task.getEnd_time().getTime()
							- task.getStart_time().getTime();

					int type = TaskRepeatUtil.getTypeByMask(dayOfWeekMask);

					Calendar current = Calendar.getInstance();

					Calendar calStart = Calendar.getInstance();
					// monthOfYear counts from 1 while Calendar counts months from 0, so 3 becomes
					// MONTH 2.
					calStart.set(Calendar.MONTH, monthOfYear - 1);

					int dayOfWeek = (int) Math.round(Math
							.log(dayOfWeekMask)
							/ Math.log(2));
					int dayOfMonthTmp = TaskRepeatUtil.getDayOfMonth(calStart
							.get(Calendar.YEAR), calStart
							.get(Calendar.MONTH), type, instance,
							dayOfWeek);
					calStart.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					
					if (calStart.before(current)) {
						calStart.add(Calendar.YEAR, 1);
						dayOfMonthTmp = TaskRepeatUtil.getDayOfMonth(calStart
								.get(Calendar.YEAR), calStart
								.get(Calendar.MONTH), type, instance,
								dayOfWeek);
						calStart.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					}

					calStart.set(Calendar.HOUR_OF_DAY, task.getStart_time()
							.getHours());
					calStart.set(Calendar.MINUTE, task.getStart_time()
							.getMinutes());
					calStart.set(Calendar.SECOND, task.getStart_time()
							.getSeconds());
					calStart.set(Calendar.MILLISECOND, 0);

					task.setStart_time(calStart.getTime());
					calStart.setTimeInMillis(calStart.getTimeInMillis()
							+ duration);
					task.setEnd_time(calStart.getTime());
				} else {
					int type = TaskRepeatUtil.getTypeByMask(dayOfWeekMask);

					Calendar current = Calendar.getInstance();

					Calendar calEnd = Calendar.getInstance();
					calEnd.set(Calendar.MONTH, monthOfYear - 1);

					int dayOfWeek = (int) Math.round(Math
							.log(dayOfWeekMask)
							/ Math.log(2));
					
					int dayOfMonthTmp = TaskRepeatUtil.getDayOfMonth(calEnd
							.get(Calendar.YEAR), calEnd
							.get(Calendar.MONTH), type, instance,
							dayOfWeek);
					
					calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					
					if (calEnd.before(current)) {
						calEnd.add(Calendar.YEAR, 1);
					
						dayOfMonthTmp = TaskRepeatUtil.getDayOfMonth(calEnd.get(Calendar.YEAR),
								calEnd.get(Calendar.MONTH), type, instance,
								dayOfWeek);
						calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonthTmp);
					}

					calEnd.set(Calendar.HOUR_OF_DAY, task.getEnd_time()
							.getHours());
					calEnd.set(Calendar.MINUTE, task.getEnd_time()
							.getMinutes());
					calEnd.set(Calendar.SECOND, task.getEnd_time()
							.getSeconds());
					calEnd.set(Calendar.MILLISECOND, 0);
					task.setEnd_time(calEnd.getTime());
					task.setEnd_time_type(0);
				}
			} else {
				if (task.getStart_time_type() == 0) {
					long duration = task.getEnd_time().getTime()
							- task.getStart_time().getTime();

					Calendar current = Calendar.getInstance();

					Calendar calStart = Calendar.getInstance();
					calStart.set(Calendar.MONTH, monthOfYear - 1);
					calStart.set(Calendar.DATE, dayOfMonth);

					if (calStart.before(current)) {
						calStart.add(Calendar.YEAR, 1);
					}

					calStart.set(Calendar.HOUR_OF_DAY, task.getStart_time()
							.getHours());
					calStart.set(Calendar.MINUTE, task.getStart_time()
							.getMinutes());
					calStart.set(Calendar.SECOND, task.getStart_time()
							.getSeconds());
					calStart.set(Calendar.MILLISECOND, 0);

					task.setStart_time(calStart.getTime());
					calStart.setTimeInMillis(calStart.getTimeInMillis()
							+ duration);
					task.setEnd_time(calStart.getTime());
				} else {
					Calendar current = Calendar.getInstance();

					Calendar calEnd = Calendar.getInstance();
					calEnd.set(Calendar.MONTH, monthOfYear - 1);
					calEnd.set(Calendar.DATE, dayOfMonth);

					if (calEnd.before(current)) {
						calEnd.add(Calendar.YEAR, 1);
					}

					calEnd.set(Calendar.HOUR_OF_DAY, task.getEnd_time()
							.getHours());
					calEnd.set(Calendar.MINUTE, task.getEnd_time()
							.getMinutes());
					calEnd.set(Calendar.SECOND, task.getEnd_time()
							.getSeconds());
					calEnd.set(Calendar.MILLISECOND, 0);
					task.setEnd_time(calEnd.getTime());
					task.setEnd_time_type(0);
				}
			}
		}
	}

	/**
	 * Only fixed schedules (regenerate not 1) are recomputed. End type 1, by date, calls
	 * TaskRepeatUtil.computeOccurrences; end type 2, by count, calls
	 * TaskRepeatUtil.getRepeatEndTime; end type 0 is left alone.
	 */
	private void computeOccurrences() {
		if (task.getRecurrence() != null
				&& task.getRecurrence().getRegenerate() != 1) {
			if (task.getRecurrence().getEnd_type() == 1) {
				TaskRepeatUtil.computeOccurrences(task);
			} else if ((task.getRecurrence().getEnd_type() == 2)) {
				TaskRepeatUtil.getRepeatEndTime(task);
			}
		}
	}

	/**
	 * Reads task's Recurrence, which setValues already reads whenever the repeat-end row is
	 * visible. The end date offered is the current repeat end, else the due date, else empty. The
	 * reply is handled under result code 11.
	 */
	private void setRepeatEnd() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, RepeatEndActivity.class);
		bundle.putInt("endType", task.getRecurrence().getEnd_type());
		bundle.putInt("occurrences", task.getRecurrence().getOccurrence());
		bundle.putInt("regenerate", task.getRecurrence().getRegenerate());

		if (task.getRepeat_end_time() != null) {
			bundle.putString("repentEndDate", dateFormater.format(task
					.getRepeat_end_time()));
		} else {
			if (task.getEnd_time() != null) {
				bundle.putString("repentEndDate", dateFormater.format(task
						.getEnd_time()));
			} else {
				bundle.putString("repentEndDate", "");
			}
		}
		// endDate is sent only when a start is set, but it carries the end time.
		if (task.getStart_time() != null) {
			bundle.putString("endDate",
					DateUtil.dateTimeFormater.format(task.getEnd_time()));
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 11);
	}

	/**
	 * End type 0 clears both the date and the count. Type 1 takes a year-month-day date and clears
	 * the count, and type 2 takes a count and clears the date. An unparsable date keeps the
	 * previous one.
	 */
	private void getRepeatEndFromOtherActivity(Bundle bundle) {
		if (task.getRecurrence() == null) {
			task.setRecurrence(new Recurrence());
		}

		int endType = bundle.getInt("endType");
		task.getRecurrence().setEnd_type(endType);

		switch (endType) {
		case 0:
			task.setRepeat_end_time(null);
			task.getRecurrence().setOccurrence(0);
			break;
		case 1:
			String repeatEndTime = bundle.getString("repentEndDate");
			try {
				task.setRepeat_end_time(dateFormater.parse(repeatEndTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			task.getRecurrence().setOccurrence(0);
			break;
		case 2:
			task.setRepeat_end_time(null);
			task.getRecurrence().setOccurrence(bundle.getInt("occurrences"));
			break;
		}
		computeOccurrences();
	}

	private void setPhoneNumberOrEMailAddress() {
		if (task.getTodo_type() == 2) {
			if (contact.email_address != null
					&& contact.email_address.length > 1) {
				choosePhoneOrEMail();
			} else if (contact.email_address != null
					&& contact.email_address.length == 1) {
				currentEditText.setText(contact.email_address[0]);
			} else {
				noEmailOrPhoneNumber("Email address");
			}
		} else {
			if (contact.phone_numbers != null
					&& contact.phone_numbers.length > 1) {
				choosePhoneOrEMail();
			} else if (contact.phone_numbers != null
					&& contact.phone_numbers.length == 1) {
				currentEditText.setText(contact.phone_numbers[0]);
			} else {
				noEmailOrPhoneNumber("phone number");
			}
		}

	}

	private void choosePhoneOrEMail() {

		// The labels come from the type arrays, and the tapped index reads the value arrays, so
		// each pair must stay parallel. A null value fills the box with empty text.
		new AlertDialog.Builder(this).setTitle(contact.name).setItems(
				task.getTodo_type() == 2 ? contact.email_address_types
						: contact.phone_numbers_types,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String chooseContent;
						if (task.getTodo_type() == 2) {
							chooseContent = contact.email_address[which];
						} else {
							chooseContent = contact.phone_numbers[which];
						}

						currentEditText.setText(chooseContent == null ? ""
								: chooseContent);
					}
				}).show();

	}

	/**
	 * Warns that the contact has no entry of the named kind; OK only closes the dialog.
	 */
	private void noEmailOrPhoneNumber(String emailOrPhone) {
		new AlertDialog.Builder(this).setTitle(
				getString(R.string.warning_title)).setMessage(
				String.format(getString(R.string.no_email_or_phone_number),
						emailOrPhone)).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Any change to tasks or calendars, such as a finished sync, reloads the project, calendar and
	 * tag lists and shows the task being edited again. The task is not reloaded, so the user's
	 * unsaved changes stay; typed text stays too, because theFirst is already false by then.
	 */
	private void registerContentObservers() {
		ContentResolver resolver = getContentResolver();
		// true also reports changes to URIs below these.
		resolver.registerContentObserver(Task.TaskCol.CONTENT_URI_CHANGED, true,
				mObserver);
		resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true,
				mObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

	/**
	 * Built together with the activity, so its Handler is bound to the main thread's looper and
	 * onChange runs there, where views may be changed.
	 */
	private class MOfficeContentObserver extends ContentObserver {
		public MOfficeContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Rebinding reloads the three lists and recomputes the checked project and calendar
			// before the repaint.
			super.onChange(selfChange);
			LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh TaskEditActivity");
			setListenser();
			setValues();
		}
	}
}
