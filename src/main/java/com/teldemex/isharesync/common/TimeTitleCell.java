/*
 * A header cell that labels one hour of the day. The constructor reads the system 12/24-hour
 * setting once. setData sets the hour, and onDraw fills the background. If an hour is set, onDraw
 * draws it right-aligned as two digits in 24-hour mode, or centred with AM or PM beneath it in
 * 12-hour mode.
 */
package com.teldemex.isharesync.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.teldemex.isharesync.R;

public class TimeTitleCell extends View {
    private Paint pt = new Paint();
    private RectF rect = new RectF();

    private final static int iDayHeaderFontSize = 20;
    /**
     * -1 means no hour has been set, and only the background is drawn.
     */
    private int time = -1;
    /**
     * Fixed when the cell is built, so a later change to the system setting only shows in new
     * cells.
     */
    private boolean b24 = false;

    public TimeTitleCell(Context context, int iWidth, int iHeight) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));

        String timeSet = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);

        // A missing setting counts as 12-hour mode.
        if (timeSet != null && timeSet.equals("24"))
            b24 = true;
        else
            b24 = false;
    }

    public void setData(int time) {
        this.time = time;
    }

    private void drawDayHeader(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        pt.setColor(getResources().getColor(R.color.background));
        canvas.drawRect(rect, pt);
        if (time != -1) {
            pt.setTypeface(null);
            pt.setTextSize(iDayHeaderFontSize);
            pt.setAntiAlias(true);
            pt.setFakeBoldText(true);
            pt.setColor(getResources().getColor(R.color.font_color_black));

            // Measured after the size is set to 20, so the baseline matches the hour font even
            // after the AM/PM line switches to a smaller size.
            int iTextPosY = getTextHeight();
            if (b24) {
                // 00:00 ~ 24:00
                String sDayName = String.format("%02d", time);
                // The x position leaves a 5-pixel right margin; for example, hour 7 is drawn as
                // "07" ending 5 pixels from the right edge.
                int iDayNamePosX = getWidth() - (int) pt.measureText(sDayName) - 5;

                canvas.drawText(sDayName, iDayNamePosX, rect.top + iTextPosY, pt);
            } else {
                String timeDisplay;
                String ampm;
                // Hour 0 becomes 12 AM, hours 1 to 11 keep their number with AM, 12 becomes 12 PM,
                // and hours 13 to 23 lose 12 with PM. For example, 15 is shown as 3 PM.
                if (time == 0) {
                    timeDisplay = "12";
                    ampm = "AM";
                } else if (time < 12) {
                    timeDisplay = String.valueOf(time);
                    ampm = "AM";
                } else if (time == 12) {
                    timeDisplay = "12";
                    ampm = "PM";
                } else {
                    timeDisplay = String.valueOf(time - 12);
                    ampm = "PM";
                }
                String sDayName = timeDisplay;
                // Half the width minus half the text width centres the label, using right shifts
                // to halve both values.
                int iDayNamePosX = (getWidth() >> 1) - ((int) pt.measureText(sDayName) >> 1);
                canvas.drawText(sDayName, iDayNamePosX, rect.top + iTextPosY, pt);

                if (!ampm.equals("")) {
                    // The AM/PM label uses a font 4 sizes smaller and sits 24 pixels below the
                    // hour's baseline, centred the same way.
                    pt.setTextSize(iDayHeaderFontSize - 4);
                    int iAMPMPosX = (getWidth() >> 1) - ((int) pt.measureText(ampm) >> 1);
                    canvas.drawText(ampm, iAMPMPosX, rect.top + iTextPosY + 24, pt);
                }
            }
        }
    }

    /**
     * Get the Height of the text showed, use it as the start point of the Y
     * axis.
     */
    private int getTextHeight() {
        return (int) (-pt.ascent() + pt.descent());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDayHeader(canvas);
    }
}
