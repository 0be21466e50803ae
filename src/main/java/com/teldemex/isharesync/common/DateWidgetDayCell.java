package com.teldemex.isharesync.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.FontUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * One cell of the calendar grids. A day cell (month view, or week list with weekList) draws the
 * day number, or the weekday and date in the week list, over the day's task subjects; days of
 * other months are greyed (month view only), holidays red, today tinted and bold. An hour cell
 * (setData with an hour, in the week and day time grids) draws nothing but the tap. A touched or
 * focused cell is tinted, and a tap or the centre key calls the OnItemClick.
 */
public class DateWidgetDayCell extends View {
	private OnItemClick itemClick = null;
	private Paint pt = new Paint();

	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	// -1 for a day cell, else the hour of an hour cell
	private int iHour = -1;
	private boolean bToday = false;
	private boolean bHoliday = false;
	private boolean bWeekList = false;
	private boolean bTouched = false;
	private int iCurrentMonth = 0;
	private List<Task> tasks;
	private int fontSize = -1;
	private int colorMode = 0;

	public interface OnItemClick {
		public void OnClick(DateWidgetDayCell item);
	}

	public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	/**
	 * Month view day. currentMonth is the month shown; tasks may be null; fontSize is in sp (-1
	 * for the default); colorMode 0 colours tasks by their own colour, any other value by their
	 * main tag's colour.
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday,
			int currentMonth, List<Task> tasks, int fontSize, int colorMode) {
		setData(iYear, iMonth, iDay, bToday, bHoliday, currentMonth, tasks, fontSize, colorMode, false);
	}

	/**
	 * As above; weekList draws the week list's heading and never greys the day.
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday,
			int currentMonth, List<Task> tasks, int fontSize, int colorMode, boolean weekList) {
		this.iDateYear = iYear;
		this.iDateMonth = iMonth;
		this.iDateDay = iDay;
		this.iHour = -1;
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		this.iCurrentMonth = currentMonth;
		this.tasks = tasks;
		this.fontSize = fontSize;
		this.colorMode = colorMode;
		this.bWeekList = weekList;
		this.bTouched = false;
		invalidate();
	}

	/**
	 * Hour cell of a time grid.
	 */
	public void setData(int iYear, int iMonth, int iDay, int iHour) {
		this.iDateYear = iYear;
		this.iDateMonth = iMonth;
		this.iDateDay = iDay;
		this.iHour = iHour;
		this.tasks = null;
		this.bTouched = false;
		invalidate();
	}

	/**
	 * The cell's day at its hour (midnight for a day cell), with zero minutes and seconds.
	 */
	public Calendar getDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(iDateYear, iDateMonth, iDateDay, iHour < 0 ? 0 : iHour, 0, 0);
		return calendar;
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Backgrounds are translucent tints, so the grid lines behind the cells stay visible.
		if (bTouched || isFocused()) {
			pt.setColor(0x60FFA000);
			canvas.drawRect(0, 0, getWidth(), getHeight(), pt);
		} else if (bToday && iHour < 0) {
			pt.setColor(0x403F8FEF);
			canvas.drawRect(0, 0, getWidth(), getHeight(), pt);
		}
		if (iHour >= 0) {
			return;
		}

		float textSize = FontUtil.spToPixels(getContext(), fontSize <= 0 ? 12 : fontSize);
		pt.setAntiAlias(true);
		pt.setTextSize(textSize * 1.2f);
		pt.setFakeBoldText(bToday);
		if (!bWeekList && iDateMonth != iCurrentMonth) {
			pt.setColor(0xFFA0A0A0);
		} else if (bHoliday) {
			pt.setColor(0xFFC00000);
		} else {
			pt.setColor(bToday ? 0xFF0000F0 : 0xFF202020);
		}
		float y = -pt.ascent() + 2;
		if (bWeekList) {
			String heading = new SimpleDateFormat("EEE, MMM d").format(getDate().getTime());
			canvas.drawText(heading, 4, y, pt);
		} else {
			String day = String.valueOf(iDateDay);
			canvas.drawText(day, getWidth() - pt.measureText(day) - 4, y, pt);
		}
		y += pt.descent() + 2;

		if (tasks == null) {
			return;
		}
		pt.setTextSize(textSize);
		pt.setFakeBoldText(false);
		float lineHeight = -pt.ascent() + pt.descent() + 2;
		for (Task task : tasks) {
			if (y + lineHeight > getHeight()) {
				break;
			}
			pt.setColor(getTaskColor(task));
			pt.setAlpha(0x60);
			canvas.drawRect(2, y, getWidth() - 2, y + lineHeight - 1, pt);
			String subject = task.getSubject() == null ? "" : task.getSubject();
			int count = pt.breakText(subject, true, getWidth() - 6, null);
			pt.setColor(0xFF000080);
			canvas.drawText(subject, 0, count, 4, y - pt.ascent(), pt);
			y += lineHeight;
		}
	}

	/**
	 * The task's own colour (-1 means none) in colour mode 0, else its main tag's colour (0 means
	 * none); task_cell_bg when there is none.
	 */
	private int getTaskColor(Task task) {
		if (colorMode == 0) {
			if (task.getColor() != -1) {
				return task.getColor();
			}
		} else if (task.getMain_tag_id() > 0) {
			Tag tag = mOffice.getTagHashMapKey_ID(false).get(task.getMain_tag_id());
			if (tag != null && tag.getColor() != 0) {
				return tag.getColor();
			}
		}
		return getResources().getColor(R.color.task_cell_bg);
	}

	public void doItemClick() {
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			doItemClick();
		}
		return bResult;
	}

	/**
	 * DOWN must be consumed or UP never reaches this view. A swipe that a touch listener consumes
	 * ends without UP here, so no click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bTouched = true;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			bTouched = false;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			bTouched = false;
			invalidate();
			doItemClick();
			break;
		}
		return true;
	}
}
