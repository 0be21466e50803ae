package com.teldemex.isharesync;

import android.net.Uri;
import android.os.Environment;

/**
 * The numeric codes are grouped by section. A value only means something within its own group.
 */
public class Constant {

	public static final String APPLICAITON_EXIT_ACTION = "com.package.ACTION_LOGOUT";
	/**
	 * This is the same string as ISHARESYNC_HOST_MSG_REV. An intent sent with one matches a
	 * receiver registered for the other, so both must change together.
	 */
	public static final String ISHARESYNC_MSG_DELIVERY = "mobisynapse.isharesync.message.delivery";
	public static final String URL_FAQ_SERVER = "http://www.vendor.example/apps/itask/faq4phone.php";

	//======== PRINT LOG
	public static final boolean PRINTLOG = BuildConfig.DEBUG;
	public static final String LOG_TAG = "iShareSync";
	public static final String ISHARE_PACKAGENAME = "com.teldemex.isharesync";
	/**
	 * With the trailing slash, DB_PATH + DB_NAME gives
	 * /data/data/com.teldemex.isharesync/databases/isharesync.sqlite.
	 */
	public static final String DB_PATH = "/data/data/" + ISHARE_PACKAGENAME + "/databases/";
	public static final String LOG_FILE = "/data/data/" + ISHARE_PACKAGENAME + "/log/moffice_log.txt";
	/**
	 * This is resolved once, when the class first loads, and does not follow later storage
	 * changes. The trailing slash lets a file name be appended directly.
	 */
	public static final String BACKUP_PATH = Environment.getExternalStorageDirectory().getPath() + "/isharesync/backup/";

	// ===========Result code===============
	public static final int RESULT_CODE_TYPE = 1;
	public static final int RESULT_CODE_CATEGORY = 2;
	public static final int RESULT_CODE_TAG = 3;
	public static final int RESULT_CODE_TASK_DATE_PICK = 4;

	public static final int RESULT_CODE_NOTE = 5;
	public static final int RESULT_CODE_NOTE_CONTENT = 6;
	/**
	 * This takes 13 after REMINDER's 12, so result codes run 1 to 13 without repeats. The next
	 * free value is 14.
	 */
	public static final int RESULT_CODE_NOTE_LIST = 13;
	public static final int RESULT_CODE_DAILY = 7;
	public static final int RESULT_CODE_WEEKLY = 8;
	public static final int RESULT_CODE_MONTHLY = 9;
	public static final int RESULT_CODE_YEARLY = 10;
	public static final int RESULT_REPEAT_END = 11;
	public static final int RESULT_CODE_REMINDER = 12;

	//======== Request code
	public static final int REQUEST_CODE_VOICE_RECOGNITION = 1000;
	/**
	 * Request codes run from 1000 to 1007. That keeps them clear of result codes 1 to 13 and
	 * within 16 bits.
	 */
	public static final int REQUEST_CODE_SET_PROJECT = 1001;
	public static final int REQUEST_CODE_SELECT_CONTACT = 1002;
	public static final int REQUEST_CODE_TASK_QUICK_ADD = 1003;
	public static final int REQUEST_CODE_TASK_EDIT = 1004;
	public static final int REQUEST_CODE_SYNC = 1005;
	public static final int REQUEST_CODE_SET_CALENDAR = 1006;
	public static final int REQUEST_CODE_SET_FOLDER = 1007;
	
	//======= VIEW  ===========================
	public final static int VIEW_INBOX = 0;

	public final static int VIEW_TODAY = 1;

	public final static int VIEW_TOMORROW = 2;

	public final static int VIEW_SCHEDULED = 3;

	public final static int VIEW_STAR = 4;

	public final static int VIEW_PROJECTS = 5;

	public final static int VIEW_TAG = 6;
	
	public final static int VIEW_TASKS = 7;
	
	public final static int VIEW_CALENDARS = 8;
	
	public final static int VIEW_NOTES = 9;

	public final static int VIEW_REMINDER = 10;
	
	public final static int VIEW_SEARCH = 11;

	/**
	 * VIEW codes run from 0 to 13 with no repeats, so a new view takes 14.
	 */
	public final static int VIEW_BY_PROJECT = 12;
	
	public final static int VIEW_BY_TAG = 13;
	
	//======= LIST  ===========================
	public final static int MainActivity = 1;
	public final static int TaskListActivity = 2;
	public final static int TaskViewActivity = 3;

	//=============TABLE==========================
	public final static int TABLE_CALENDAR_TASK = 2;
	/**
	 * The TABLE_, V_, CONTACT_ and GOOGLE_ codes share one range of 1 to 49, together with
	 * NATIVE_, RAW_CONTACTS_DATA_GROUP and EVENT_EXCEPTION. The TABLE_CONTACTS block is the
	 * exception. A new code must avoid every value already taken, so 50 is the next free value
	 * above the range.
	 */
	public final static int TABLE_CALENDAR = 28;

	public final static int TABLE_TASK = 1;

	public final static int TABLE_NOTE = 4;
	public final static int TABLE_TASK_NOTE = 8;

	public final static int TABLE_NOTE_TAG = 38;
	public final static int TABLE_TASK_TAG = 9;


	public final static int TABLE_NOTE_FOLDER = 19;

	public final static int TABLE_RECURRENCE = 6;

	public final static int TABLE_TAG = 7;

	public final static int TABLE_PROFILE = 13;

	public final static int TABLE_TASK_FILTER = 10;

	public final static int TABLE_PROJECT = 3;
	
	/**
	 * TABLE_CONTACTS, TABLE_RAW_CONTACTS, TABLE_DATA and TABLE_SMS reuse 2, 3, 4 and 1 from the
	 * task tables above. A value alone cannot tell which set it came from.
	 */
	public final static int TABLE_CONTACTS = 2;
	
	public final static int TABLE_RAW_CONTACTS = 3;
	
	public final static int TABLE_DATA = 4;
	
	public final static int TABLE_GROUPS = 5;
	
	public final static int TABLE_SMS = 1;

	public final static int TABLE_TASK_FILTER_TAG = 11;

	public final static int TABLE_TASK_FILTER_PROJECT = 12;

	public final static int TABLE_FAQS = 14;

	public final static int TABLE_DELETED_GUID = 18;


	public final static int RAW_CONTACTS_DATA_GROUP = 40;
	//=============VIEW==========================

	public static final int  V_PROJECT_WITH_TASK_COUNT = 20;
	public static final int  V_TAG_WITH_TASK_COUNT = 21;
	public static final int  V_CALENDAR_GOOGLE = 32;

	public static final int  V_TASK = 43;
	public static final int  V_TASK_GOOGLE = 33;
	public static final int  V_EVENT_CACHE = 29;
	public static final int  V_EVENT_CACHED = 35;
	public static final int  V_EXCEPTION_EVENT_CACHE = 46;
	public static final int  V_EVENT = 44;

	public final static int V_TAG_WITH_NOTE_COUNT = 42;
	public final static int V_NOTE_TAG_SORT = 49;

	public final static int V_NOTE_FOLDER_STAT = 34;

	public final static int V_CONTACT_DATA_MIMETYPE = 36;
	
	
	
	/** Protocol version */
	public static final int PROTOCOLVER = 6;
	
	public static final String UUID = "7de02c55-7147-4f88-9eb3-71ced7d795f3";
	
	public static final String SMS_UUID ="de434434-0f3a-4a03-98b1-011dae0e1732";
	
	public final static String PC1_IP = "MB_PC1_IP";
	
	public final static String TASK_WIDGET_LIST_DAYS = "task_widget_list_days";

	public final static String OPTION_TASK_HIDE_COMPLETED = "option_task_hide_completed";
	public static final String CALENDAR_WIDGET_LIST_DAYS = "calendar_widget_list_days";
	public static final String CALENDAR_WIDGET_DEFAULT_VIEW = "calendar_widget_default_view";
	
	public final static String RATE_DATE_FIRST_LAUNCH = "rate_date_first_launch";
	public final static String RATE_SYNC_SUCCESS_COUNT = "rate_sync_success_count";
	public final static String RATE_DONT_SHOW_AGAIN = "rate_dont_show_again";
	
	//======== PASSWORD_KEY
	public static final String PASSWORD_KEY = "MOBISYNAPSE_WIFI_PWD";

	//============ NOTE
	public static final int NOTE_PHOTO_RECORD_NO = 0;
	public static final int NOTE_PHOTO_RECORD_YES = 1;

	//=========  HIGH INPUTE FREQUENCY
	public static int maxOpsForCommit_500 = 500;
	/**
	 * These are not final, so any code can reassign them. The number in each name then no longer
	 * matches the value.
	 */
	public static int minOpsForCommit_200 = 200;

	
	//======== DISPLAY
	public static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	/**
	 * Each height is the medium value 25 scaled by the density ratio and rounded. Low is 0.75 × 25
	 * = 18.75 → 19, high is 1.5 × 25 = 37.5 → 38, and xhigh is 2 × 25 = 50.
	 */
	public static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	public static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	public static final int XHIGH_DPI_STATUS_BAR_HEIGHT = 50;



	/**
	 * These stay zero or false until something assigns them. Earlier readers get those defaults.
	 */
	public static boolean DISPLAY_LANDSCAPE = false;
	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;
	public static int STATUS_BAR_HEIGHT = 0;
	public static int TITLE_BAR_HEIGHT = 0;



	public static int DEVICE_TYPE_ANDROID = 0;

	// ======= SOCKET
	public static int socketBufferSize = 8192;

	public final static int WAIT_AVAILABLE_HOST_TIME = 6000;
	
	public static String ACTION_SMS_SEND = "mobisynapse.sms.send";
	public static String ACTION_SMS_DELIVERY = "mobisynapse.sms.delivery";
	
	public static String MB_SERVICE = "com.teldemex.mobisynapse.core.DAEMON";
	public static String MB_SERVICE_CLASS = "com.teldemex.mobisynapse.core.MobisynapseService";

	public static String WIFI_INPROGRESS_SETUP = "The Wifi connection is in the process of being set up. Please try later.";
	
	public static String ISHARESYNC_HOST_MSG_REV = "mobisynapse.isharesync.message.delivery";
	public static String MOBIYSNAPSE_CONNECTION = "mobisynapse.connection.statusreport";
	public static String MOBIYSNAPSE_CONNECTION_TIMEOUT = "mobisynapse.connection.timeoutreport";
	
	// ======= APP URI

	public static final String APP_URI = "market://details?id=" + ISHARE_PACKAGENAME;

	// ======= DB
	public static final String DB_NAME = "isharesync.sqlite";
	
	public static final String DB_NAME_TMP = "isharesync_tmp.sqlite";
	
	public static String DB_NAME_FOR_BACKUP = "isharesync_backup.db";
	
	public static final int DB_VERSION = 16;
	
	/**
	 * Content URIs built with this authority reach only a provider declared with this exact
	 * string.
	 */
	public static final String AUTHORITY = "com.teldemex.isharesync.dao.DBProvider";
	
	public static final String AUTHORITY_FOR_BACKUP = "com.teldemex.mobisynapse.dao.BackupProvider";
	
	public static final Uri BACKUP_SMS_CONTENT_URI = Uri.parse("content://" + AUTHORITY_FOR_BACKUP + "/" + "sms");
	public static final Uri BACKUP_RAW_CONTACTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY_FOR_BACKUP + "/" + "raw_contacts");
	public static final Uri BACKUP_DATA_CONTENT_URI = Uri.parse("content://" + AUTHORITY_FOR_BACKUP + "/" + "data");
	public static final Uri BACKUP_GROUPS_CONTENT_URI = Uri.parse("content://" + AUTHORITY_FOR_BACKUP + "/" + "groups");

	// ====== SHARED_PREFERENCE
	public static final String SETTINGS = "mOffice_settings";
	/**
	 * Changing one of these key strings leaves anything saved under the old name unread.
	 */
	public static final String ACCOUNT_USERNAME_KEY = "ACCOUNT_USERNAME_KEY";
	public static final String ACCOUNT_PASSWORD_KEY = "ACCOUNT_PASSWORD_KEY";
	public static final String PASSWORD = "password";

	// ===== SMS 
	public static final String splitStr = ",|;";

	// ====== SYNC
	public static final String SUPPORT_EMAIL = "support@vendor.example";
	
	public static final String SYNC_ARG = "SYNC_ARG";
	
	public static final String SYNC_ARG_HOST = "HOST";
	
	public static final String SYNC_ARG_PROGRESS = "PROGRESS";
	
	public static final String SYNC_ARG_PROGRESS_PREPARE_OR_PROCESS_BACK_DATA = "PROGRESS_PREPARE_OR_PROCESS_BACK_DATA";
	


	//================== NOTE 
	public static final int NOTE_TYPE_SOLO = 0;
	public static final int NOTE_TYPE_TASK = 1;
	//================== DELETE
	public static final int DELETED_IS_DELETED = 1;
	public static final int DELETED_IS_NOT_DELETED = 0;

	//================== CALENDAR COLOR
	public static final String CALENDAR_COLOR = "calendar_color";
	public static final int CALENDAR_COLOR_CALENDAR = 0;
	public static final int CALENDAR_COLOR_TAG = 1;
	
	//================== CONTACT
	
	public static final int CONTACT_ACCOUNTS = 26;
	public static final int CONTACT_RAW_CONTACTS = 23;
	public static final int CONTACT_DATA = 24;
	public static final int CONTACT_GROUPS = 25;
	public static final int CONTACT_CONTACTS = 39;
	
	public static final int CONTACT_IN_VISIABLE_GROUP = 37;
	
	public static final int GOOGLE_ACCOUNT = 30;
	public static final int GOOGLE_ITEM = 31;
	//================== FONT_SIZE
	public static final String FONT_SIZE_FOR_MONTHLY_VIEW = "font_size_for_monthly_view";
	public static final int FONT_SIZE_FOR_MONTHLY_VIEW_VALUE = 12;
	
	public static final String FONT_SIZE_FOR_WEEKLY_VIEW = "font_size_for_weekly_view";
	public static final int FONT_SIZE_FOR_WEEKLY_VIEW_VALUE = 14;
	
	public static final String FONT_SIZE_FOR_DAILY_VIEW = "font_size_for_daily_view";
	public static final int FONT_SIZE_FOR_DAILY_VIEW_VALUE = 16;
	
	public static final String FONT_SIZE_FOR_AGENDA_VIEW = "font_size_for_agenda_view";
	public static final int FONT_SIZE_FOR_AGENDA_VIEW_VALUE = 16;
	
	public static final int FONT_SIZE = 18;
	/**
	 * This is not a font size. 45 belongs to the shared table and view range, between V_EVENT 44
	 * and V_EXCEPTION_EVENT_CACHE 46.
	 */
	public static final int EVENT_EXCEPTION = 45;
	
	//================== CALENDAR_DAILY_VIEW
	public static final String CALENDAR_DAILY_VIEWS = "calendar_daily_views";
	public static final int CALENDAR_DAILY_VIEW_TIME_GRID = 0;
	public static final int CALENDAR_DAILY_VIEW_EVENT_LIST = 1;
	
	//================= CALENDAR_WEEKLY_VIEW
	public static final String CALENDAR_WEEKLY_VIEWS = "calendar_weekly_views";
	public static final int CALENDAR_WEEKLY_VIEW_TIME_GRID = 0;
	public static final int CALENDAR_WEEKLY_VIEW_EVENT_LIST= 1;
	
	//================= CALENDAR_DEFAULT_VIEW
	public static final String CALENDAR_DEFAULT_VIEW = "calendar_default_view";
	public static final int CALENDAR_DEFAULT_VIEW_MONTHLY = 0;
	public static final int CALENDAR_DEFAULT_VIEW_WEEKLY= 1;
	public static final int CALENDAR_DEFAULT_VIEW_DAILY= 2;
	public static final int CALENDAR_DEFAULT_VIEW_AGENDA= 3;
	
	//================ CALENDAR_FIRST_DAY_OF_WEEK
	public static final String CALENDAR_FIRST_DAY_OF_WEEK = "calendar_first_day_of_week";
	/**
	 * These equal java.util.Calendar.SUNDAY (1) and MONDAY (2), so a stored value can go to
	 * Calendar.setFirstDayOfWeek unchanged.
	 */
	public static final int CALENDAR_FIRST_DAY_OF_WEEK_SUNDAY = 1;
	public static final int CALENDAR_FIRST_DAY_OF_WEEK_MONDAY= 2;
	//================ CALENDAR_WEEKLY_DAILY_TIME_ROW_HEIGHT
	public static final String CALENDAR_WEEKLY_DAILY_TIME_ROW_HEIGHT = "calendar_weekly_daily_time_row_height";

	//=============== EVENT TYPE
	public final static int TYPE_CALENDAR = 0;
	public final static int TYPE_EVENT = 1;
	public final static int TYPE_TASK = 2;
	public final static int TYPE_PROJECT = 3;
	public final static int TYPE_EVENT_EXCEPTION = 3;
	public final static int TYPE_NOTE_FOLDER = 4;
	public final static int TYPE_NOTE = 5;
	public final static int TYPE_CONTACT = 6;
	
	/**
	 * 47 and 48 fill the gap between V_EXCEPTION_EVENT_CACHE 46 and V_NOTE_TAG_SORT 49.
	 */
	public final static int NATIVE_CALENDARS = 47;
	public final static int NATIVE_EVENTS = 48;
	
	
}
