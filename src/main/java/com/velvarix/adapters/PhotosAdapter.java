/*
 * Feeds a ViewPager with one page per photo of an album. Each page is a new ImageView that loads
 * the full-size image derived from the stored thumbnail URL. The view itself serves as the page's
 * key, which is why isViewFromObject compares identity and destroyItem removes the object as a
 * view.
 */
package com.velvarix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;

/**
 * One page per photo of an album, each showing the full-size image.
 */
public class PhotosAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArticlesParser.Album mAlbum;

    public PhotosAdapter(Context context, ArticlesParser.Album album) {
        mContext = context;
        mAlbum = album;
    }

    @Override
    public int getCount() {
        // An album whose photos feed could not be read has no photos and shows no page.
        return mAlbum.photos == null ? 0 : mAlbum.photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for each page; pages are not recycled.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Photo URLs are thumbnail URLs, so hiResImg turns them into the full-size ones.
        ImageLoader.getInstance().displayImage(AlbumsAdapter.hiResImg(mAlbum.photos.get(position)), imageView,
                AppSystem.inst().options);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
