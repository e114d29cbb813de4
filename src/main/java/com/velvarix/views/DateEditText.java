/*
 * Edit field for a six-digit day-month-year entry that draws its own row of boxes in place of the
 * normal text. A text watcher checks each change with isValidDate and removes the last character
 * when the partial entry can no longer be a date. onDraw lays out six boxes, each showing its
 * typed digit or a placeholder letter, and highlights the box at the cursor. Touching the view
 * takes focus and opens the soft keyboard.
 */
package com.velvarix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DateEditText extends EditText{

    /**
     * Largest day allowed in each month, indexed by month minus one. February allows 29 because
     * the check runs before any year digits exist.
     */
    private static final int[] DAYS = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    Paint paint;
    RectF boxRect;
    int lineColor;
    Context mContext;

    public DateEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        lineColor = Color.parseColor("#C3C3C3");
        boxRect = new RectF();

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            private boolean editing = false;

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the calls that its own clear and append make. It stays registered, since
                // detaching here would take the turn of the watcher after it.
                if (editing) return;
                editing = true;

                // An invalid text is replaced by itself minus its last character. Typing 4 first
                // leaves the field empty, and typing 3 then 2 leaves 3.
                String text = s.toString();
                if(text.length() > 0) {
                    if(!isValidDate(text))
                    {
                        s.clear();
                        s.append(text.substring(0, text.length() - 1));
                    }
                }

                editing = false;
            }
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(!isInEditMode()) {
            paint.setTypeface(FontManager.getInstance().getFont("dosis-medium.ttf"));
        }

        float padding = 10;
        // Takes 2 × 10 px of padding plus 40 px for the gaps between pairs and shares the rest
        // among six boxes; a 380 px canvas gives boxes about 53.3 px wide. The day pair sits at
        // the left, the month pair on either side of the centre and the year pair at the right.
        float boxWidth = (canvas.getWidth() - 2*padding - 40) / 6;

        String text = this.getText().toString();
        // Each box shows its digit once typed, or otherwise the letter D, M or R for its pair.
        drawBox(canvas,0, boxWidth, (text.length() > 0 ? text.substring(0, 1) : "D"), 0);
        drawBox(canvas,boxWidth, boxWidth, (text.length() > 1 ? text.substring(1, 2) : "D"), 1);

        drawBox(canvas,canvas.getWidth()/2 - boxWidth, boxWidth, (text.length() > 2 ? text.substring(2, 3) : "M"), 2);
        drawBox(canvas,canvas.getWidth()/2, boxWidth, (text.length() > 3 ? text.substring(3, 4) : "M"), 3);

        drawBox(canvas,canvas.getWidth() - boxWidth * 2, boxWidth, (text.length() > 4 ? text.substring(4, 5) : "R"), 4);
        drawBox(canvas,canvas.getWidth() - boxWidth, boxWidth, (text.length() > 5 ? text.substring(5, 6) : "R"), 5);
    }

    /**
     * Fills the box whose index equals the cursor position, so with 12 typed and the cursor at the
     * end, box 2 is filled. The other boxes get only an outline.
     */
    private void drawBox(Canvas canvas, float xStart, float width, String text, int index)
    {
        if(this.isFocused() && index == this.getSelectionStart()) {
            paint.setColor(Color.parseColor("#CECECE"));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        else
        {
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setStrokeWidth(2);
        float padding = 2;
        // The box is inset by the padding. The shared boxRect is reused on every call and then
        // passed to drawTextCentered.
        boxRect.set(xStart + padding, padding, xStart + width - padding * 2, canvas.getHeight() - padding * 2);
        canvas.drawRect(boxRect, paint);

        drawTextCentered(canvas, text, boxRect);
    }

    /**
     * Centres the glyph bounds, not the advance width, inside rect; subtracting r.left and
     * r.bottom cancels the bounds' offset from the draw origin and the baseline. It also resets
     * the shared paint to the text colour and fill, which is why drawBox sets colour and style
     * again on every call.
     */
    private void drawTextCentered(Canvas canvas, String text, RectF rect) {
        float cHeight = rect.height();
        float cWidth = rect.width();
        Rect r = new Rect();
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), r);
        float x = rect.left + cWidth / 2f - r.width() / 2f - r.left;
        float y = rect.top + cHeight / 2f + r.height() / 2f - r.bottom;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.requestFocus();
            InputMethodManager inputMethodManager =(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(this, 0);
        }
        return false;
    }

    /**
     * Checks only the prefix typed so far. Length 1 allows day tens 0 to 3, length 2 allows days 1
     * to 31, length 3 allows month tens 0 or 1, and length 4 checks month 1 to 12 and the day
     * against DAYS. So 3102 is refused, since February allows 29. Five or six characters always
     * pass.
     */
    private boolean isValidDate(String date)
    {
        int length = date.length();
        if(length == 1)
        {
            int dayTens = Integer.valueOf(date);
            if(dayTens > 3) return false;
        }
        else if(length == 2)
        {
            int day = Integer.valueOf(date);
            if(day == 0 || day > 31) return false;
        }
        else if(length == 3)
        {
            int monthTens = Integer.valueOf(date.substring(2, 3));
            if(monthTens > 1) return false;
        }
        else if(length == 4)
        {
            int day = Integer.valueOf(date.substring(0, 2));
            int month = Integer.valueOf(date.substring(2, 4));
            if(month == 0 || month > 12 || day > DAYS[month - 1]) return false;
        }
        return true;
    }
}
