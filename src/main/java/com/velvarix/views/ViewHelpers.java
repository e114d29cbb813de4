/*
 * Shared helpers that draw the slanted two-colour backgrounds and fill in a screen header.
 */
package com.velvarix.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.R;

public class ViewHelpers {

    /**
     * Fills the whole canvas with defaultColor, then paints passedColor over a left-hand block
     * whose right edge slants down to the right. The edge is centred at width − offsetRight and
     * reaches a quarter of the height each way. With height 80, width 400 and offsetRight 200, the
     * edge runs from x 180 at the top to x 220 at the bottom.
     */
    public static void drawDivider(Canvas canvas, int passedColor, int defaultColor, int offsetRight)
    {
        float canvasHeight = canvas.getHeight();
        float dividerThickness = canvasHeight / 4;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(defaultColor);

        //normal draw
        canvas.drawRect(0f, 0f, canvas.getWidth(), canvasHeight, paint);


        //draw divider
        Path p = new Path();
        paint.setColor(passedColor);
        p.moveTo(0f, 0f);
        p.lineTo(canvas.getWidth() - offsetRight - dividerThickness, 0f);
        p.lineTo(canvas.getWidth() - offsetRight + dividerThickness, canvasHeight);
        p.lineTo(0f, canvasHeight);
        p.close();
        canvas.drawPath(p, paint);
    }

    public static void setHeader(View v, String title)
    {
        // Does nothing when v has no header view. The title is uppercased using the device's
        // default locale.
        View header = v.findViewById(R.id.header);
        if(header != null)
        {
            TextView textView = (TextView) header.findViewById(R.id.header_text);
            textView.setTypeface(AppSystem.inst().dosisBook);

            textView.setText(title.toUpperCase());
        }
    }
}
