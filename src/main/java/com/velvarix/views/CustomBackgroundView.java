/*
 * Background view that paints a two-colour fill with a slanted edge through
 * ViewHelpers.drawDivider. Both colours and the edge position come from XML attributes.
 */
package com.velvarix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.velvarix.R;

public class CustomBackgroundView extends View
{
    public CustomBackgroundView(Context context) {
        super(context);
    }

    public CustomBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
    }

    public CustomBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs);
    }

    private void readAttrs(Context context, AttributeSet attrs)
    {
        // Any attribute not set in XML takes its default: two light greys and a divider of 0.5.
        // The one-argument constructor skips this call, leaving both colours 0 and the divider 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomBackgroundView,
                0, 0);

        try {
            mLeftColor = a.getColor(R.styleable.CustomBackgroundView_leftColor, Color.parseColor("#E2E2E2"));
            mRightColor = a.getColor(R.styleable.CustomBackgroundView_rightColor, Color.parseColor("#EEEEEE"));
            mDivider = a.getFloat(R.styleable.CustomBackgroundView_mDivider, 0.5f);
        } finally {
            a.recycle();
        }
    }

    private int mLeftColor;
    private int mRightColor;
    private float mDivider;

    @Override
    protected void onDraw(Canvas canvas) {
        // mDivider is the fraction of the width passed as offsetRight, measured back from the
        // right edge; width 400 with 0.5 puts the edge centre at x 200. mRightColor is drawn as
        // the slanted left-hand block and mLeftColor as the full background.
        int offsetRight = (int) (canvas.getWidth() * mDivider);
        ViewHelpers.drawDivider(canvas, mRightColor, mLeftColor, offsetRight);
    }
}
