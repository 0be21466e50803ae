/*
 * A focusable view that shows one task as a translucent filled rectangle with the task subject on
 * top, placed by margins inside a RelativeLayout. setData supplies the task, font size and colour
 * mode; before that call, only the background is drawn. The fill comes from the task's own colour
 * or, in tag mode, from its main tag's colour looked up in the shared tag map, with a resource
 * colour as fallback. Clicks are reported through OnItemClick on touch-up or on the centre or
 * enter key.
 */
package com.teldemex.isharesync.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.FontUtil;

public class TaskCell extends View {
    public static final int ANIM_ALPHA_DURATION = 100;
    private OnItemClick itemClick = null;
    private Paint pt = new Paint();
    private RectF rect = new RectF();

    private Task task;
    private Context context;
    private float taskSubjectSize;
    /**
     * Zero selects the task's own colour; any other value selects the colour of the task's main
     * tag.
     */
    private int calendar_color = 0;

    public interface OnItemClick {
        public void OnClick(TaskCell cell);
    }

    public TaskCell(Context context, int iWidth, int iHeight, int leftMargin, int topMargin) {
        super(context);
        this.context = context;
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(iWidth, iHeight);
        lParams.leftMargin = leftMargin;
        lParams.topMargin = topMargin;
        setLayoutParams(lParams);

        setFocusable(true);
    }

    public void setData(Task task, int taskSubjectSize, int calendar_color) {
        this.task = task;
        // -1 is kept as a marker meaning the default size of 18 is used in onDraw. Any other value
        // is treated as sp and converted to pixels: for example, 14 becomes 14.0f before it is
        // passed to FontUtil.
        this.taskSubjectSize = taskSubjectSize == -1 ? -1 : FontUtil.spToPixels(context,
                Float.parseFloat(String.valueOf(taskSubjectSize)));
        this.calendar_color = calendar_color;
    }

    public Task getTask() {
        return task;
    }

    /**
     * Get the Height of the text showed, use it as the start point of the Y
     * axis.
     */
    private int getTextHeight() {
        // Ascent is negative, so this sum is the full line height. Used as the baseline, it keeps
        // the first line of text inside the top of the cell.
        return (int) (-pt.ascent() + pt.descent());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (calendar_color == 0) {
            // A task colour of -1, or no task at all, falls back to the resource background
            // colour.
            if (task == null || task.getColor() == -1) {
                pt.setColor(getResources().getColor(R.color.task_cell_bg));
            } else {
                pt.setColor(task.getColor());
            }
        } else {
            if (task != null && task.getMain_tag_id() > 0) {
                // The main tag is looked up by its id. A tag whose colour is 0 also falls back to
                // the resource background colour.
                Tag tag = (Tag) mOffice.getTagHashMapKey_ID(false).get(task.getMain_tag_id());
                if (tag.getColor() == 0) {
                    pt.setColor(getResources().getColor(R.color.task_cell_bg));
                } else {
                    pt.setColor(tag.getColor());
                }
            } else {
                pt.setColor(getResources().getColor(R.color.task_cell_bg));
            }
        }
        // The alpha is applied after the colour is chosen, so every branch gets the same
        // translucency.
        pt.setAlpha(0x160);

        // The rectangle stops 2 pixels short of the bottom, leaving that strip undrawn.
        rect.set(0, 0, getWidth(), getHeight() - 2);
        canvas.drawRect(rect, pt);
        if (task != null) {
            // The same paint is reused for the fill and the text, so the text settings are reset
            // on every draw.
            pt.setTypeface(null);
            pt.setAntiAlias(true);
            pt.setShader(null);
            pt.setFakeBoldText(false);
            pt.setTextSize(taskSubjectSize == -1 ? 18 : taskSubjectSize);
            pt.setColor(0xff0000ff);
            // breakText counts how many leading characters fit in the view width. For example, if
            // only 20 of 30 characters fit, just the first 20 are drawn and the rest are cut off
            // with no ellipsis.
            int count = pt.breakText(task.getSubject(), true, getWidth(), null);
            if (count < task.getSubject().length()) {
                String temp = task.getSubject().substring(0, count);
                canvas.drawText(temp, 0, getTextHeight(), pt);
            } else {
                canvas.drawText(task.getSubject(), 0, getTextHeight(), pt);
            }
        }

    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            doItemClick();
        }
        return bResult;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void doItemClick() {
        if (itemClick != null) {
            itemClick.OnClick(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bHandled = false;

        // Down and cancel are claimed only so that the later up event arrives here; neither
        // redraws the view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bHandled = true;
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            bHandled = true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The click fires on every up event, even when the finger was lifted outside the view.
            bHandled = true;
            doItemClick();
        }

        return bHandled;
    }
}
