/*
 * Draws a grey rule under each text line before the text itself, and turns taps on its compound
 * drawables into listener calls. onTouchEvent asks drawableAt which strip holds the touch. When a
 * listener is set, that touch is consumed and the listener fires when the finger lifts; otherwise
 * the normal TextView handling runs.
 */
package com.belnenex.note.plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belnenex.note.plus.DrawableClickListener.DrawablePosition;

/**
 * A line of the merge board: text written on ruled lines. A tap on one of its compound drawables
 * is reported to the DrawableClickListener.
 */
public class LinedTextView extends TextView {
    private final Rect lineBounds = new Rect();
    private final Paint linePaint = new Paint();
    private DrawableClickListener drawableClickListener;

    public LinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.GRAY);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        drawableClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < getLineCount(); i++) {
            // getLineBounds returns the line's baseline, and the rule is drawn one pixel below it.
            int baseline = getLineBounds(i, lineBounds);
            canvas.drawLine(lineBounds.left, baseline + 1, lineBounds.right, baseline + 1, linePaint);
        }
        // The rules are drawn first, so the text paints over them.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DrawablePosition target = drawableAt(event.getX(), event.getY());
        if (drawableClickListener != null && target != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drawableClickListener.onClick(target);
            }
            // Every event in a drawable strip is consumed, down and move included, so the view
            // does not also handle it as a touch on the text.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Left, top, right, bottom: the drawable whose strip outside the text holds the point, or null.
     */
    private DrawablePosition drawableAt(float x, float y) {
        Drawable[] drawables = getCompoundDrawables();
        // The strips are checked left, top, right, then bottom, so a point in a corner goes to the
        // first match.
        if (drawables[0] != null && x < getCompoundPaddingLeft()) {
            return DrawablePosition.LEFT;
        }
        if (drawables[1] != null && y < getCompoundPaddingTop()) {
            return DrawablePosition.TOP;
        }
        if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight()) {
            return DrawablePosition.RIGHT;
        }
        if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom()) {
            return DrawablePosition.BOTTOM;
        }
        return null;
    }
}
