/*
 * Builds the rows of a ListView from an array of labels. Each row shows the upper-cased label in a
 * font loaded from assets, a drawable picked by position, an optional sponsor line and an
 * alternating grey background. Row heights split the parent's height evenly but never go below a
 * 44dp floor.
 */
package com.velvarix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater = null;
    Typeface typeface = null;
    Typeface typefaceLight = null;
    ListView mListView = null;
    /**
     * Parent height in pixels, or -1 until the first row is inflated. After that first read the
     * same value is reused for every row.
     */
    int mHeight = -1;
    int minHeight;

    /**
     * Indexed directly by row position, so the label array must be in the same order and have no
     * more entries than this one.
     */
    int[] IMAGES = {
            R.drawable.start,R.drawable.news,
            R.drawable.tables,R.drawable.schedule,
            R.drawable.players,R.drawable.video,
            R.drawable.gallery,R.drawable.tickets,
            R.drawable.fortuna,R.drawable.stadium,
            R.drawable.sections,R.drawable.paycard,
            R.drawable.fancard,R.drawable.fanstore,
            R.drawable.legiacom,R.drawable.settings};

    public MenuAdapter(Context context, int resource, String[] objects, ListView lv) {
        super(context, resource, objects);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "dosis-book.ttf");
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "dosis-light.ttf");

        // 44dp converted to pixels for this display's density, for example 88px at density 2.
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
        mListView = lv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Height is set only when a view is first inflated; recycled rows keep the height they
        // were given then.
        if (convertView == null) {
            if (mHeight < 0) {
                mHeight = parent.getHeight();
            }

            convertView = inflater.inflate(R.layout.drawer_list_item, null);

            // Items share the available height, but never shrink below the minimum; then the list scrolls
            boolean tooSmall = minHeight > (mHeight / getCount());
            // Example: an 880px parent with 16 items gives 55px per row, which is below an 88px
            // floor, so rows get 88px and the list scrolls.
            if (tooSmall) {
                convertView.setMinimumHeight(minHeight);
                mListView.setVerticalScrollBarEnabled(true);
            } else {
                convertView.setMinimumHeight(mHeight / getCount());
            }
        }

        TextView text = (TextView)convertView.findViewById(R.id.text);
        text.setTypeface(typeface);
        text.setText(getItem(position).toUpperCase());

        ImageView img = (ImageView)convertView.findViewById(R.id.image);
        img.setImageResource(IMAGES[position]);

        TextView sponsor = (TextView)convertView.findViewById(R.id.sponsor_text);
        // Only the row at index 8 shows the sponsor line; hiding it elsewhere stops recycled views
        // from carrying it over.
        sponsor.setVisibility(position == 8 ? View.VISIBLE : View.GONE);
        sponsor.setTypeface(typefaceLight);

        // Even rows get grey 245 and odd rows 234, giving stripes.
        int color = (position % 2 == 0) ? 245 : 234;
        convertView.setBackgroundColor(Color.argb(0xff,color,color,color));
        return convertView;
    }
}
