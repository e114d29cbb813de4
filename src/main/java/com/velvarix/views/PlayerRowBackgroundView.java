/*
 * Row background: a white slanted block on the left over a light grey fill, drawn by
 * ViewHelpers.drawDivider.
 */
package com.velvarix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class PlayerRowBackgroundView extends View {
    public PlayerRowBackgroundView(Context context) {
        super(context);
    }

    public PlayerRowBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerRowBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int leftColor = Color.parseColor("#FFFFFF");
        int rightColor = Color.parseColor("#EEEEEE");
        // Three quarters of the width, counted from the right, puts the edge centre a quarter of
        // the way in. Width 400 gives offsetRight 300 and an edge around x 100.
        int offsetRight = canvas.getWidth() * 3 / 4;

        ViewHelpers.drawDivider(canvas, leftColor, rightColor, offsetRight);
    }
}
