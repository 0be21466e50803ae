/*
 * A focusable colour swatch that fills its whole area with a colour. It fades in on touch and
 * reports a click through OnItemClick on touch-up or on the centre or enter key. As a
 * ColorPickerDialog listener it takes each new colour through colorChanged, and getColor reads the
 * current colour back.
 */
package com.teldemex.isharesync.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

public class ColorCell extends View implements ColorPickerDialog.OnColorChangedListener {
    public static final int ANIM_ALPHA_DURATION = 100;
    /**
     * Used when the constructor receives -1 as the colour.
     */
    private static final int defaultColor = 0xFF6AA94E;

    private OnItemClick itemClick = null;
    private Paint pt = new Paint();
    private RectF rect = new RectF();

    public interface OnItemClick {
        public void OnClick(ColorCell cell);
    }

    public ColorCell(Context context, int iWidth, int iHeight, int color) {
        super(context);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(iWidth, iHeight);
        setLayoutParams(lParams);
        pt.setColor(color == -1 ? defaultColor : color);
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // setAlpha rewrites the alpha byte of the paint colour, so the colour is saved first and
        // restored after the fill. Without this, getColor would return the altered alpha.
        int storedColor = pt.getColor();
        pt.setAlpha(0x160);

        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(rect, pt);
        pt.setColor(storedColor);
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = super.onKeyDown(keyCode, event);
        // The click fires on key down. The result of the default handling is returned unchanged,
        // so these keys are not reported as consumed by this code.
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

        // Down, cancel and up each return true so the view keeps receiving the gesture; any other
        // action, such as a move, returns false. Only up fires the click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bHandled = true;
            invalidate();
            startAlphaAnimIn(this);
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            bHandled = true;
            invalidate();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            bHandled = true;
            invalidate();
            doItemClick();
        }

        return bHandled;
    }

    /**
     * Static so any view can use it: the view starts at half opacity and reaches full opacity over
     * ANIM_ALPHA_DURATION milliseconds.
     */
    public static void startAlphaAnimIn(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(ANIM_ALPHA_DURATION);
        anim.startNow();
        view.startAnimation(anim);
    }

    @Override
    public void colorChanged(int color) {
        // Redraw so the new color shows at once.
        pt.setColor(color);
        invalidate();
    }

    public int getColor() {
        return pt.getColor();
    }
}
