/*
 * A divider view placed by margins in a RelativeLayout. It draws one line in the cut_line colour
 * along the chosen direction. The stroke is as thick as the view's cross dimension and runs
 * through its centre, so the line fills the whole view.
 */
package com.teldemex.isharesync.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.teldemex.isharesync.R;

public class TimeLine extends View {
    public enum LineDirection {
        horizontal, vertical;
    }

    private LineDirection direction = LineDirection.horizontal;
    private Paint pt = new Paint();

    public TimeLine(Context context, LineDirection direction, int iWidth, int iHeight,
            int leftMargin, int topMargin) {
        super(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(iWidth, iHeight);
        lParams.leftMargin = leftMargin;
        lParams.topMargin = topMargin;
        setLayoutParams(lParams);

        this.direction = direction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        pt.setColor(getResources().getColor(R.color.cut_line));
        if (direction == LineDirection.horizontal) {
            // The stroke is centred on the line, so a view 2 pixels high gets a line at y = 1 that
            // is 2 pixels wide, covering rows 0 to 2.
            pt.setStrokeWidth(getHeight());
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, pt);
        } else {
            // The same approach is turned on its side: the stroke width equals the view width, and
            // the line runs down the horizontal centre.
            pt.setStrokeWidth(getWidth());
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), pt);
        }

    }
}
