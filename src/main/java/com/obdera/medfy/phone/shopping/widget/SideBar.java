/*
 * A vertical letter index bar of 26 letters plus "#". Each letter gets an equal-height cell. A
 * touch maps its y position to a cell, highlights that letter, reports it to the listener and
 * shows it in an optional popup TextView. The chosen field is shared between drawing and touch
 * handling, and lifting the finger clears it.
 */
package com.obdera.medfy.phone.shopping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条，触到的字母显示在提示框中并通知监听器
 */
public class SideBar extends View {
    /**
     * The array position is the cell index: index 0 is the top cell and 26 is "#".
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TouchingLetterListener listener;
    private TextView dialogText;
    /**
     * -1 means no letter is highlighted.
     */
    private int chosen = -1;

    public interface TouchingLetterListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView dialogText) {
        this.dialogText = dialogText;
    }

    public void setOnTouchingLetterChangedListener(TouchingLetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 540 gives a cell of 20; with a width of 30 the text size is
        // min(16, 24) = 16.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#ff6600") : Color.parseColor("#585858"));
            // The baseline sits 20% of a cell above the cell's bottom edge, and the x position
            // centres the letter.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example, y = 105 on a height of 540 gives 105 / 540 * 27 = 5.25, which truncates to
        // index 5, "F". Truncation toward zero also maps y slightly above the top, such as -10, to
        // index 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Up or cancel clears the highlight and hides the popup. The listener is not told.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (dialogText != null) {
                dialogText.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (dialogText != null) {
                dialogText.setText(LETTERS[index]);
                dialogText.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true claims every touch for this view, so move and up events keep arriving
        // here.
        return true;
    }
}
