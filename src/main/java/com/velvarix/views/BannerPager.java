/*
 * Cycles the app's adverts through a frame, swapping in a new banner every three seconds with a
 * slide animation and reporting the on-screen banner's url when the frame is tapped. The
 * constructor calls setBanner, which builds the Handler and a self-reposting runnable and posts
 * the first run at once. Each run trims leftover views, shows the preloaded next row, advances the
 * index with wraparound and preloads the row after that. showedIndex and itemIndex are shared by
 * the runnable, loadBanner and the click handler. start and end resume and pause the loop, which
 * runs on the looper of the thread that built the object.
 */
package com.velvarix.views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BannerPager {

    /**
     * Receives the url of the advert currently on screen when the frame is tapped.
     */
    public interface OnBannerClickedListener{
        void bannerClicked(String url);
    }

    public BannerPager(final Context context, final FrameLayout bannerFrame, OnBannerClickedListener listener)
    {
        inflater = LayoutInflater.from(context);
        mListener = listener;


        setBanner(bannerFrame);

        bannerFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrl();
            }
        });
    }

    private void showUrl()
    {
        // showedIndex is the banner on screen; itemIndex already points to the next one. With no
        // advert on screen the click is ignored.
        if (AppSystem.inst().adverts == null || showedIndex >= AppSystem.inst().adverts.size())
            return;
        String url = AppSystem.inst().adverts.get(showedIndex).url;
        mListener.bannerClicked(url);
    }

    /**
     * Inflates a new row for the advert at itemIndex and starts its image load. The row is not
     * attached yet; parent only supplies layout parameters.
     */
    private View loadBanner(DisplayImageOptions displayImageOptions, ViewGroup parent)
    {
        // With no adverts, this returns an empty row without an image.
        ArticlesParser.Banner itemBanner = AppSystem.inst().adverts != null && !AppSystem.inst().adverts.isEmpty() ? AppSystem.inst().adverts.get(itemIndex) : null;
        View bannerRow = inflater.inflate(R.layout.row_banner, parent, false);
        ImageView imageView = (ImageView) bannerRow.findViewById(R.id.banner_image);
        if(itemBanner != null)
            ImageLoader.getInstance().displayImage(itemBanner.img, imageView, displayImageOptions);
        return bannerRow;
    }
    /**
     * nextItem is built one tick ahead so its image can load before it slides in. currentItem is
     * the row most recently added to the frame.
     */
    private OnBannerClickedListener mListener;
    private int itemIndex = 0;
    private int showedIndex = 0;
    private LayoutInflater inflater;
    private Handler bannerHandler = null;
    private Runnable bannerRunnable = null;
    private View currentItem;
    private View nextItem;

    /**
     * Runs once per instance; a second call finds bannerHandler set and does nothing.
     */
    private void setBanner(final FrameLayout bannerFrame){
        if(bannerHandler == null) {

            final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            // animIn slides the new row in from one width to the right. animOut slides the old row
            // one width to the left. Both take 500 ms.
            final Animation animIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animIn.setDuration(500L);

            final Animation animOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animOut.setDuration(500L);

            bannerHandler = new Handler();
            bannerRunnable = new Runnable() {
                @Override
                public void run() {
                    int countChildren = bannerFrame.getChildCount();
                    View oldView = null;
                    if(countChildren > 0) {
                        oldView = bannerFrame.getChildAt(0);
                        // Trims the frame to a single child, keeping the last one added. That
                        // survivor becomes oldView, the row to slide out.
                        while (bannerFrame.getChildCount() > 1) {
                            if (oldView != null)
                                bannerFrame.removeView(oldView);
                            oldView = bannerFrame.getChildAt(0);
                        }
                    }


                    // The first run has no preloaded row, so it builds one here.
                    currentItem = nextItem;
                    if (currentItem == null)
                        currentItem = loadBanner(displayImageOptions, bannerFrame);

                    showedIndex = itemIndex;
                    itemIndex++;
                    // Wraps to 0 past the last advert or when the list is null. With 3 adverts,
                    // showedIndex goes 0, 1, 2, 0 while itemIndex runs one step ahead.
                    itemIndex = AppSystem.inst().adverts != null && itemIndex < AppSystem.inst().adverts.size() ? itemIndex: 0;

                    nextItem = loadBanner(displayImageOptions, bannerFrame);

                    bannerFrame.addView(currentItem);

                    // With a single advert, itemIndex wraps back to showedIndex, so no animation
                    // runs. The old row stays until the next run trims it.
                    if(oldView != null && showedIndex != itemIndex)
                    {
                        currentItem.startAnimation(animIn);


                        final View removeView = oldView;
                        // The listener is replaced on each run, so it removes this run's outgoing
                        // row once that row has slid out.
                        animOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bannerFrame.removeView(removeView);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        oldView.startAnimation(animOut);
                    }

                    // The runnable reschedules itself, so the loop goes on until end removes the
                    // pending callback.
                    bannerHandler.postDelayed(this, 3000);
                }
            };

            bannerHandler.post(bannerRunnable);

        }
    }

    public void start()
    {
        if(bannerHandler != null) {
            // Removing first keeps only one run pending, so repeated start calls do not speed up
            // the cycle; the next swap happens at once.
            bannerHandler.removeCallbacks(bannerRunnable);
            bannerHandler.post(bannerRunnable);
        }
    }

    public void end()
    {
        if(bannerHandler != null) {
            // Cancels only the pending run; the views on screen stay as they are.
            bannerHandler.removeCallbacks(bannerRunnable);
        }
    }

}
