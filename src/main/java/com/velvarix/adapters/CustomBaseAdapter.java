package com.velvarix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvarix.AppSystem;
import com.velvarix.R;

/**
 * Base of the app's list adapters. getRowHeight tells the height of a row in pixels; by default a
 * row wraps its content.
 */
public abstract class CustomBaseAdapter extends BaseAdapter {

    public int getRowHeight(int position) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Binds a row_article row (image, title, date), inflating it when there is none to reuse.
     */
    protected static View articleRow(LayoutInflater inflater, View convertView, ViewGroup parent,
                                     String image, String title, String date) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_article, parent, false);
            ((TextView) convertView.findViewById(R.id.title_text)).setTypeface(AppSystem.inst().dosisSemibold);
            ((TextView) convertView.findViewById(R.id.date_text)).setTypeface(AppSystem.inst().dosisBook);
        }
        ((TextView) convertView.findViewById(R.id.title_text)).setText(title);
        ((TextView) convertView.findViewById(R.id.date_text)).setText(date);
        ImageLoader.getInstance().displayImage(image, (ImageView) convertView.findViewById(R.id.image_view),
                AppSystem.inst().options);
        return convertView;
    }
}
