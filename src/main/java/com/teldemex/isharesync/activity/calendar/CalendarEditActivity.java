/*
 * Lets the user edit a calendar's name, colour and flags, or create one when no positive
 * "calendarId" extra is given. onCreate binds the views and their click handlers and registers a
 * content observer. onResume and each observer callback reload calendarObj and redraw through
 * initView. Checkbox and colour-picker handlers only change calendarObj and call setValues, which
 * redraws every control from it. Nothing is written until Save, which copies the trimmed name and
 * the cell's colour into the object and stores it.
 */
package com.teldemex.isharesync.activity.calendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.ColorCell;
import com.teldemex.isharesync.common.ColorPickerDialog;
import com.teldemex.isharesync.dao.CalendarDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.util.AlertDialogUtil;
import com.teldemex.isharesync.util.LogUtil;

public class CalendarEditActivity extends Activity{
	private EditText txtName;
	private RelativeLayout rlColorEdit, rlDefault;
	private ImageView chkDefault, chkHidden, chkSyncWithOutlook, chkSyncWithGoogle;
	private Button btnSave, btnCancel;
	private RelativeLayout rlSyncWithOutlook, rlSyncWithGoogle;
	private Intent intent;
	private Bundle bundle;
	
	/**
	 * Replaced on each setValues call; Save reads its colour, so it must already be built by the
	 * time Save is pressed, which onResume ensures.
	 */
	private ColorCell colorCell;
	
	/**
	 * Shared working copy edited by every click handler; replaced by a fresh read on each resume
	 * and each change notification.
	 */
	private CalendarObj calendarObj;
	
	/**
	 * Created while the activity object is constructed, so its Handler is bound to that thread's
	 * looper, the main thread; onChange is therefore delivered there and may touch views.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();
	
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.calendar_edit);
        getCtrls();
        // Stays registered for the activity's whole lifetime, including while paused, until
        // onDestroy removes it.
        registerContentObservers();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloading here makes a return from another screen show the stored state; toggles made
    	// but not yet saved are replaced by the fresh read.
    	initView();
    }
    
    private void initView() {
    	// getCalendar must run first, since setValues dereferences calendarObj, which is still
    	// null on the first resume.
    	getCalendar();
    	setValues();
    }
    
    private void getCtrls() {
    	txtName = (EditText) findViewById(R.id.txtName);
    	rlColorEdit = (RelativeLayout) findViewById(R.id.rlColorEdit);
    	rlDefault = (RelativeLayout) findViewById(R.id.rlDefault);
    	
    	chkDefault = (ImageView) findViewById(R.id.chkDefault);
    	chkHidden = (ImageView) findViewById(R.id.chkHidden);
    	chkSyncWithOutlook = (ImageView) findViewById(R.id.chkSyncWithOutlook);
    	chkSyncWithGoogle = (ImageView) findViewById(R.id.chkSyncWithGoogle);

    	btnSave = (Button) findViewById(R.id.btnSave);
    	btnCancel = (Button) findViewById(R.id.btnCancel);
    	
    	rlSyncWithOutlook = (RelativeLayout) findViewById(R.id.rlSyncWithOutlook);
    	rlSyncWithGoogle = (RelativeLayout) findViewById(R.id.rlSyncWithGoogle);
    	
    	chkDefault.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each toggle flips only the in-memory flag and redraws; the store is untouched
				// until Save.
				calendarObj.setIs_default(!calendarObj.isDefault());
				
				setValues();
			}
		});
    	
    	chkHidden.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarObj.setHidden(!calendarObj.isHidden());
				
				setValues();
			}
		});
    	
    	chkSyncWithOutlook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarObj.setSync_with_outlook(!calendarObj.isSync_with_outlook());
				
				setValues();
			}
		});
    	
    	chkSyncWithGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarObj.setSync_with_google(!calendarObj.isSync_with_google());
				
				setValues();
			}
		});
    	
    	btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = txtName.getText().toString().trim();
				// Only the trimmed name is checked: a blank or whitespace-only name shows a
				// warning and keeps the screen open without saving.
				if(name.equals(""))
					AlertDialogUtil.alert(CalendarEditActivity.this, getString(R.string.warning_title), getString(R.string.calendar_name_is_required));
				else {
					calendarObj.setName(name);
					// The cell was built by setValues from calendarObj, so this is the last colour
					// chosen in the picker.
					calendarObj.setColor(colorCell.getColor());
					
					CalendarDao.saveCalendar(CalendarEditActivity.this, getContentResolver(), calendarObj, false);
					
					finish();
				}
			}
		});
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    private void getCalendar() {
    	// Zero marks a new calendar: a missing bundle, a missing key or a non-positive id all end
    	// up here.
    	int calendarID = 0;
    	intent = getIntent();
    	bundle = intent.getExtras();
    	if(bundle != null && bundle.containsKey("calendarId")) {
    		calendarID = bundle.getInt("calendarId");
    	}
    	
    	if(calendarID > 0) {
    		calendarObj = CalendarDao.getCalendar(getContentResolver(), calendarID);
    		// Only an existing calendar fills the name field; for a new one the field keeps
    		// whatever text it already holds.
    		txtName.setText(calendarObj.getName());
    	}
    	else
    		calendarObj = new CalendarObj();
    }
    
    private void setValues() {
    	// Runs on every toggle, colour pick and reload; the cell is rebuilt from calendarObj.
    	colorCell = new ColorCell(getApplicationContext(), 60, 50, calendarObj.getColor());
    	colorCell.setItemClick(mOnColorCellClick);
    	
    	rlColorEdit.removeAllViews();
    	rlColorEdit.addView(colorCell);

    	if(calendarObj.isDefault()) {
    		chkDefault.setImageResource(R.drawable.chk_finished);
    	}
    	else {
    		chkDefault.setImageResource(R.drawable.chk_normal);
    	}
    	// The hidden box is drawn ticked when the calendar is not hidden, so it reads as
    	// "visible", like the list screen's box.
    	if(!calendarObj.isHidden()) {
    		chkHidden.setImageResource(R.drawable.chk_finished);
    	}
    	else {
    		chkHidden.setImageResource(R.drawable.chk_normal);
    	}

    	if(calendarObj.isSync_with_outlook()) {
    		chkSyncWithOutlook.setImageResource(R.drawable.chk_finished);
    	}
    	else {
    		chkSyncWithOutlook.setImageResource(R.drawable.chk_normal);
    	}
    	if(calendarObj.isSync_with_google()) {
    		chkSyncWithGoogle.setImageResource(R.drawable.chk_finished);
    	}
    	else {
    		chkSyncWithGoogle.setImageResource(R.drawable.chk_normal);
    	}
    
    	// These three rows are set to GONE on every redraw, whatever the flags drawn above.
    	rlSyncWithOutlook.setVisibility(View.GONE);
    	rlSyncWithGoogle.setVisibility(View.GONE);
    	rlDefault.setVisibility(View.GONE);
    }
    
    private void registerContentObservers(){
    	ContentResolver cr = getContentResolver();
    	// Passing true also reports changes to URIs beneath this one, and each report reloads the
    	// calendar and redraws.
    	cr.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	ContentResolver cr = getContentResolver();
    	// Matches the registration in onCreate; without it the resolver would keep calling back
    	// into the destroyed activity.
    	cr.unregisterContentObserver(mObserver);
    }
    
    private class MOfficeContentObserver extends ContentObserver {
		public MOfficeContentObserver() {
			super(new Handler());
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			LogUtil.log("iShareSync", 3, "Sync finished, refresh CalendarEditActivity");
	    	
			initView();
		}
	}
    
    private ColorCell.OnItemClick mOnColorCellClick = new ColorCell.OnItemClick() {
		
		public void OnClick(ColorCell item) {
			// The dialog opens on the cell's current colour, and its result goes into calendarObj
			// before the redraw.
			new ColorPickerDialog(CalendarEditActivity.this, new ColorPickerDialog.OnColorChangedListener() {
				public void colorChanged(int color) {
					// Kept in the object like the checkboxes, so a later toggle does not undo it.
					calendarObj.setColor(color);
					setValues();
				}
			}, colorCell.getColor()).show();
		}
	};
}
