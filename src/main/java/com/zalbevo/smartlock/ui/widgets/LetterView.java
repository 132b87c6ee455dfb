/*
 * Draws the 27 characters of LETTERS in rows of equal height and maps a touch's vertical position
 * to a row index. Down and move events report the clamped index through the listener, and up and
 * cancel events report a release. Without a listener, touches are consumed but nothing is
 * reported.
 */
package com.zalbevo.smartlock.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The vertical "#A…Z" bar: while touched it tells which letter is under the finger, by its index
 * in LETTERS, and when let go that it was released.
 */
public class LetterView extends View {
    /**
     * Index 0 is "#" and indexes 1 to 26 are A to Z, which is the index onPressed reports.
     */
    public static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterPressedListener mListener;

    public interface OnLetterPressedListener {
        void onPressed(int index);

        void onRelease();
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(OnLetterPressedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a height of 540 gives cells of 20 and text size 16, with row i's baseline
        // at 20 × (i + 0.8): "#" at 16, "A" at 36.
        float cell = (float) getHeight() / LETTERS.length();
        mPaint.setTextSize(cell * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed when there is no listener, and a zero height is rejected
        // before it is used as a divisor below.
        if (mListener == null || getHeight() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, a height of 540 with y at 100 gives 100 / 540 × 27 = 5, which is
                // "E".
                int index = (int) (event.getY() / getHeight() * LETTERS.length());
                // Clamping covers drags past either edge: y at 540 gives 27, clamped to 26 ("Z"),
                // and y at -30 gives -1, clamped to 0 ("#").
                mListener.onPressed(Math.max(0, Math.min(LETTERS.length() - 1, index)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onRelease();
                break;
        }
        // Returning true for every event keeps MOVE and UP arriving after the first DOWN.
        return true;
    }
}
