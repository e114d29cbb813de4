/*
 * Lists the loaded albums, binding each through the shared article row with its cover, name and
 * creation date. hiResImg also serves PhotosAdapter, turning thumbnail URLs into full-size ones.
 */
package com.velvarix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;

/**
 * Rows of AppSystem.gallery: the album's cover, name and creation date.
 */
public class AlbumsAdapter extends CustomBaseAdapter {

    private final LayoutInflater inflater;

    public AlbumsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Thumbnails stand in a thumbs folder beside their full-size images, so
     * "http://club.example/galleries/7/thumbs/1.jpg" gives "http://club.example/galleries/7/1.jpg".
     */
    public static String hiResImg(String url) {
        // Every "/thumbs/" occurrence in the URL is replaced, not only one.
        return url.replace("/thumbs/", "/");
    }

    @Override
    public int getCount() {
        // A gallery not yet loaded (null) shows no rows, so getItem and getView are only reached
        // once a list is in place.
        return AppSystem.inst().gallery == null ? 0 : AppSystem.inst().gallery.size();
    }

    @Override
    public Object getItem(int position) {
        return AppSystem.inst().gallery.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticlesParser.Album album = AppSystem.inst().gallery.get(position);
        return articleRow(inflater, convertView, parent, album.cover, album.name, album.created);
    }
}
