/*
 * Section background: a darker grey slanted block on the left over a slightly lighter grey fill,
 * drawn by ViewHelpers.drawDivider.
 */
package com.velvarix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ScheduleSectionBackgroundView extends View {
    public ScheduleSectionBackgroundView(Context context) {
        super(context);
    }

    public ScheduleSectionBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleSectionBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int leftColor = Color.parseColor("#575757");
        int rightColor = Color.parseColor("#666666");
        // A fifth of the width, counted from the right, puts the edge centre at four fifths
        // across. Width 500 gives offsetRight 100 and an edge around x 400, slanting a quarter of
        // the height each way.
        int offsetRight = canvas.getWidth() / 5;

        ViewHelpers.drawDivider(canvas, leftColor, rightColor, offsetRight);
    }
}
