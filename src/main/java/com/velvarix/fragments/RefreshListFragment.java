/*
 * Shared base for list screens that refresh by pull and show a live countdown to the next match in
 * the list's pull-down header. A subclass calls setupListWithAdapter with its inflated view and
 * adapter; that wires both refresh widgets, builds the header's view holder and fills it from the
 * app-wide schedule data. A pull disables the list and shows the swipe spinner until
 * onDownloadCompleted re-enables it, refreshes the adapter and redraws the header. The countdown
 * runs as a self-reposting Runnable on a main-thread Handler, which the lifecycle callbacks stop
 * and restart.
 */
package com.velvarix.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.NetworkLoader;
import com.velvarix.R;
import com.velvarix.views.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class RefreshListFragment extends Fragment
        implements PullToRefreshListView.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener,
        NetworkLoader.OnDownloadCompleteListener
{
    /**
     * The pull-to-refresh list; its mRefreshView is the header holding the next-match panel.
     */
    protected PullToRefreshListView mListView = null;
    protected NextMatchViewHolder nextMatchHolder = null;
    /**
     * Start time of the next match, read by the countdown Runnable on every tick.
     */
    protected Date nextMatchDate = null;
    /**
     * Non-null only after refreshTimeLeft has started a countdown; onResume uses this to decide
     * whether to rebuild the header.
     */
    protected Handler timeLeftHandler = null;
    /**
     * Built once and reused until onPause clears it, so it keeps the holder it was created with.
     */
    protected Runnable updateTimerRunnable = null;
    protected SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Cached header views, so each countdown tick writes its text without looking views up again.
     */
    protected class NextMatchViewHolder
    {
        private TextView   nextMatchLabel;
        private TextView   daysText;
        private TextView   hoursText;
        private TextView   minutesText;
        private TextView   secondsText;
        private TextView   hostText;
        private TextView   guestText;
        private ImageView  hostLogo;
        private ImageView  guestLogo;
    }

    /**
     * Must run after the view is inflated and before any refresh, since every other method reads
     * mListView and the holder set here.
     */
    protected void setupListWithAdapter(View theView, BaseAdapter customAdapter)
    {
        mListView = (PullToRefreshListView)theView.findViewById(R.id.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout)theView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // 25 dip in pixels for this screen, e.g. 50 px at density 2.0.
        int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        // Places the swipe spinner's end position 25 dip above the bottom of the list's refresh
        // header.
        swipeRefreshLayout.setProgressViewOffset(true, 0, mListView.mRefreshViewHeight - headerHeight);
        swipeRefreshLayout.setColorSchemeResources(R.color.green_highlight, R.color.red_highlight, android.R.color.black);

        mListView.setAdapter(customAdapter);
        mListView.setOnRefreshListener(this);
        // Cleared so a new countdown starts from a fresh Handler when setLastMatch calls
        // refreshTimeLeft.
        timeLeftHandler = null;

        prepareNextMatchHolder();
        setLastMatch();
    }

    /**
     * Only the four countdown values and the labels next to them are kept in the holder; the four
     * unit captions just get the font.
     */
    protected void prepareNextMatchHolder()
    {
        nextMatchHolder = new NextMatchViewHolder();
        Typeface font = AppSystem.inst().dosisBook;

        ((TextView)mListView.mRefreshView.findViewById(R.id.days_text)).setTypeface(font);
        ((TextView)mListView.mRefreshView.findViewById(R.id.hours_text)).setTypeface(font);
        ((TextView)mListView.mRefreshView.findViewById(R.id.minutes_text)).setTypeface(font);
        ((TextView)mListView.mRefreshView.findViewById(R.id.seconds_text)).setTypeface(font);

        nextMatchHolder.nextMatchLabel = ((TextView)mListView.mRefreshView.findViewById(R.id.next_match_label));
        nextMatchHolder.nextMatchLabel.setTypeface(font);
        nextMatchHolder.daysText = ((TextView)mListView.mRefreshView.findViewById(R.id.days_left_text));
        nextMatchHolder.daysText.setTypeface(font);
        nextMatchHolder.hoursText = ((TextView)mListView.mRefreshView.findViewById(R.id.hours_left_text));
        nextMatchHolder.hoursText.setTypeface(font);
        nextMatchHolder.minutesText = ((TextView)mListView.mRefreshView.findViewById(R.id.minutes_left_text));
        nextMatchHolder.minutesText.setTypeface(font);
        nextMatchHolder.secondsText = ((TextView)mListView.mRefreshView.findViewById(R.id.seconds_left_text));
        nextMatchHolder.secondsText.setTypeface(font);
        nextMatchHolder.hostText = (TextView)mListView.mRefreshView.findViewById(R.id.host_text);
        nextMatchHolder.hostText.setTypeface(font);
        nextMatchHolder.guestText = (TextView)mListView.mRefreshView.findViewById(R.id.guest_text);
        nextMatchHolder.guestText.setTypeface(font);

        nextMatchHolder.hostLogo = (ImageView)mListView.mRefreshView.findViewById(R.id.host_logo);
        nextMatchHolder.guestLogo = (ImageView)mListView.mRefreshView.findViewById(R.id.guest_logo);
    }

    /**
     * Hides the header when no schedules are loaded; otherwise shows the next match with both
     * logos and starts the countdown, or dashes when there is no next match.
     */
    protected void setLastMatch()
    {
        if (AppSystem.inst().schedules == null)
            mListView.mRefreshView.setVisibility(View.GONE);
        else
        {
            // onPause drops the holder, so it is rebuilt here before use.
            if (nextMatchHolder == null)
                prepareNextMatchHolder();
            mListView.mRefreshView.setVisibility(View.VISIBLE);
            ArticlesParser.Match nextMatch = AppSystem.inst().nextVelvarixMatch();

            if (nextMatch != null)
            {
                try
                {
                    nextMatchHolder.hostText.setText(nextMatch.host);
                    nextMatchHolder.guestText.setText(nextMatch.guest);

                    nextMatchHolder.hostLogo.setVisibility(View.VISIBLE);
                    nextMatchHolder.guestLogo.setVisibility(View.VISIBLE);
                    // Load image, decode it to Bitmap and display Bitmap in ImageView (or any other view
                    //  which implements ImageAware interface)
                    ImageLoader.getInstance().displayImage(nextMatch.hostLogo, nextMatchHolder.hostLogo, AppSystem.inst().options);
                    ImageLoader.getInstance().displayImage(nextMatch.guestLogo, nextMatchHolder.guestLogo, AppSystem.inst().options);

                    // Appends ":00" seconds to the match's date and time before parsing them into
                    // one Date.
                    nextMatchDate = ArticlesParser.GetDateAndTime(nextMatch.matchDate + "-" + nextMatch.matchTime + ":00");
                    refreshTimeLeft(nextMatchHolder);
                } catch (Exception ex)
                {
                    // On any failure the holder is rebuilt and the error logged; no countdown is
                    // started for this match.
                    prepareNextMatchHolder();
                    Log.e("RefreshListFragment", "Error updating last match");
                }
            } else
            {
                nextMatchHolder.hostText.setText("---");
                nextMatchHolder.guestText.setText("---");
                nextMatchHolder.hostLogo.setVisibility(View.INVISIBLE);
                nextMatchHolder.guestLogo.setVisibility(View.INVISIBLE);

                nextMatchHolder.daysText.setText("--");
                nextMatchHolder.hoursText.setText("--");
                nextMatchHolder.minutesText.setText("--");
                nextMatchHolder.secondsText.setText("--");
            }

        }
    }

    /**
     * Stops any pending tick, then posts the Runnable on a new Handler; each run reposts itself
     * one second later, so exactly one chain of ticks stays active.
     */
    protected void refreshTimeLeft(final NextMatchViewHolder holder)
    {
        if (timeLeftHandler != null)
            timeLeftHandler.removeCallbacksAndMessages(null);
        if (updateTimerRunnable == null)
        {
            updateTimerRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Date currentTime = new Date();
                    // Milliseconds left until the match, e.g. 90,061,000 ms.
                    long difference = nextMatchDate.getTime()-currentTime.getTime();

                    // Each unit keeps only its remainder within the next larger unit: 90,061,000
                    // ms gives 1 s, 1 min, 1 h and 1 day, shown as 01, 01, 01, 01.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(difference) % 60;
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(difference) % 60;
                    long hours = TimeUnit.MILLISECONDS.toHours(difference) % 24;
                    // Days are not wrapped, so three or more digits appear when 100 or more days
                    // remain.
                    long days = TimeUnit.MILLISECONDS.toDays(difference);

                    String formatter = "%02d";
                    holder.daysText.setText(String.format(formatter, days));
                    holder.hoursText.setText(String.format(formatter, hours));
                    holder.minutesText.setText(String.format(formatter, minutes));
                    holder.secondsText.setText(String.format(formatter, seconds));
                    // next execution in one second
                    timeLeftHandler.postDelayed(this, 1000);

                }
            };
        }
        timeLeftHandler = new Handler();
        timeLeftHandler.post(updateTimerRunnable);
    }

    /**
     * Swipe refresh callback; empty here, so a subclass overrides it to start loading.
     */
    @Override
    public void onRefresh()
    {

    }

    /**
     * Pull callback from the list: shows the swipe spinner and disables the list until
     * onDownloadCompleted ends the refresh.
     */
    public void onRefreshPull()
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
        mListView.setEnabled(false);
    }

    /**
     * Stops the ticks and drops the Runnable and holder, so onResume builds new ones bound to
     * fresh header views.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (timeLeftHandler != null)
        {
            timeLeftHandler.removeCallbacksAndMessages(null);
            updateTimerRunnable = null;
            nextMatchHolder = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only restarts the countdown if one had been started before the pause.
        if (timeLeftHandler != null)
        {
            timeLeftHandler.removeCallbacksAndMessages(null);
            prepareNextMatchHolder();
            setLastMatch();
        }
    }

    /**
     * Download result callback; the UI is touched only while the fragment is still attached to an
     * activity.
     */
    @Override
    public void onDownloadCompleted(boolean result)
    {
        Activity theActivity = getActivity();
        if (theActivity != null)
        {
            mListView.setEnabled(true);
            // The list wraps its adapter in a HeaderViewListAdapter because of the header, so the
            // original adapter is unwrapped before being notified.
            if (mListView.getAdapter() != null)
            {
                ((BaseAdapter)((HeaderViewListAdapter)mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
            if (mListView != null)
            {
                mListView.onRefreshComplete();
            }
            if (swipeRefreshLayout != null)
            {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Redraws the header, since the download may have changed the schedules.
            setLastMatch();
        }
    }

    /**
     * Stops the countdown so no tick runs after the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        if (timeLeftHandler != null)
        {
            timeLeftHandler.removeCallbacksAndMessages(null);
            timeLeftHandler = null;
        }
        super.onDestroy();
    }
}
