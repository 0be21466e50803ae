package com.teldemex.isharesync.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Column header of the month and week grids: the short weekday name, and under it dayText when
 * there is one (the week view passes the day of month). Weekends are drawn in red and today in
 * bold blue on a tinted background. Before setData (weekDay 0) only the background is drawn.
 */
public class DateWidgetDayHeader extends View {
	private static final String[] weekdayNames = new DateFormatSymbols().getShortWeekdays();
	private Paint pt = new Paint();

	private int weekDay = 0;
	private String dayText = "";
	private boolean bToday = false;

	public DateWidgetDayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}

	/**
	 * weekDay is a Calendar.DAY_OF_WEEK value.
	 */
	public void setData(int weekDay, String dayText, boolean today) {
		this.weekDay = weekDay;
		this.dayText = dayText == null ? "" : dayText;
		this.bToday = today;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		pt.setColor(bToday ? 0xFFB3D4FC : 0xFFE8E8E8);
		canvas.drawRect(0, 0, getWidth(), getHeight(), pt);
		if (weekDay < Calendar.SUNDAY || weekDay > Calendar.SATURDAY) {
			return;
		}
		boolean twoLines = dayText.length() > 0;
		pt.setAntiAlias(true);
		pt.setTextSize(Math.min(20, getHeight() * (twoLines ? 0.4f : 0.6f)));
		pt.setFakeBoldText(bToday);
		if (bToday) {
			pt.setColor(0xFF0000F0);
		} else if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
			pt.setColor(0xFFC00000);
		} else {
			pt.setColor(0xFF202020);
		}
		float lineHeight = -pt.ascent() + pt.descent();
		float top = (getHeight() - lineHeight * (twoLines ? 2 : 1)) / 2;
		drawCentered(canvas, weekdayNames[weekDay], top - pt.ascent());
		if (twoLines) {
			drawCentered(canvas, dayText, top + lineHeight - pt.ascent());
		}
	}

	private void drawCentered(Canvas canvas, String text, float baseline) {
		canvas.drawText(text, (getWidth() - pt.measureText(text)) / 2, baseline, pt);
	}
}
