/*
 * Renders a span of text as a tag: a rounded rectangle in one color with the text drawn over it in
 * another color, at a fixed text size. Both getSize and draw measure the width through
 * getTagWidth, using a copy of the paint set to mTextSize. This keeps the width reserved in layout
 * equal to the width of the drawn rectangle. Dp values are converted to pixels with the supplied
 * DisplayMetrics.
 */
package com.prisavia.chs.utilities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class RoundedBackgroundSpan extends ReplacementSpan {
    private int mBackgroundColor;
    private int mTextColor;
    private float mTextSize;

    private float PADDING_X;
    private float PADDING_Y;
    private float MAGIC_NUMBER;

    private static final int CORNER_RADIUS = 12;

    private DisplayMetrics displayMetrics;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, float textSize, DisplayMetrics displayMetrics) {
        this.mBackgroundColor = backgroundColor;
        this.mTextColor = textColor;
        this.mTextSize = textSize;

        // Must be assigned before the conversions below, since convertDpToPx reads it.
        this.displayMetrics = displayMetrics;

        this.PADDING_X = convertDpToPx(2);
        this.PADDING_Y = convertDpToPx(0);
        this.MAGIC_NUMBER = convertDpToPx(2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // A copy is changed so the caller's paint keeps its original size and color.
        Paint tempPaint = new Paint(paint);
        tempPaint.setTextSize(mTextSize);
        tempPaint.setColor(mBackgroundColor);

        final float margin = convertDpToPx(4);
        final float rectTop = top;
        // The height follows the tag's text size, not the line: with 4 dp margins and zero
        // vertical padding it is the text size plus 8 dp.
        final float rectBottom = rectTop + margin + PADDING_Y + mTextSize + PADDING_Y + margin;
        final float rectRight = x + getTagWidth(text, start, end, tempPaint);

        canvas.drawRoundRect(
                new RectF(x, rectTop, rectRight, rectBottom),
                CORNER_RADIUS,
                CORNER_RADIUS,
                tempPaint
        );
        tempPaint.setColor(mTextColor);
        canvas.drawText(
                text, start, end,
                x + PADDING_X, (rectBottom - PADDING_Y - margin - MAGIC_NUMBER),
                tempPaint
        );
    }

    private int getTagWidth(CharSequence text, int start, int end, Paint paint) {
        // For example, text 50 px wide with PADDING_X of 2 dp at density 2 gives 4 + 50 + 4 = 58
        // px.
        final float textWidth = paint.measureText(text.subSequence(start, end).toString());
        final float width = PADDING_X + textWidth + PADDING_X;
        return Math.round(width);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Paint tempPaint = new Paint(paint);
        tempPaint.setTextSize(mTextSize);
        return getTagWidth(text, start, end, tempPaint);
    }

    // --- Conversions ---

    //Method converts dp to pixels
    public float convertDpToPx(int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                displayMetrics);
    }
}
