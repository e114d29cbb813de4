/*
 * Runs the start page, a pull-to-refresh list whose rows come from StartAdapter under a header
 * with the app's name. A tap maps the list position to a row type through getProperPosition. The
 * row type then becomes a call on the activity: a menu entry, a schedule position, an article
 * number or a link. The adapter is started on each resume and ended on each pause, and a pull
 * reloads every feed at once.
 */
package com.velvarix.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.MainActivity;
import com.velvarix.NetworkLoader;
import com.velvarix.R;
import com.velvarix.adapters.StartAdapter;
import com.velvarix.views.ViewHelpers;

/**
 * The start page: StartAdapter's rows below the countdown header. A row opens its section or
 * link; pulling the list reloads every feed.
 */
public class MainFragment extends RefreshListFragment implements AdapterView.OnItemClickListener {

    /**
     * Extends the link and article listeners, so the activity can be cast to this one type for
     * every row.
     */
    public interface OnStartRowClickedListener extends ArticleFragment.OnLinkClickedListener,
            ArticlesListFragment.OnArticleSelectedListener {
        void onMenuSelected(int menuPosition);

        void onScheduleSelected(int schedule, int position);
    }

    private StartAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles_list, container, false);
        // The activity is handed to the adapter as its link listener, so it must implement
        // ArticleFragment.OnLinkClickedListener.
        adapter = new StartAdapter(getActivity(), (ArticleFragment.OnLinkClickedListener) getActivity());
        setupListWithAdapter(view, adapter);
        mListView.setOnItemClickListener(this);
        ViewHelpers.setHeader(view, getString(R.string.app_name));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.start();
        AppSystem.sendScreen(getActivity(), "Start");
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.end();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Which row types show depends on the data; for example, the catering row is left out
        // unless a home match is on. So the row type comes from getProperPosition, not from the
        // list position.
        OnStartRowClickedListener listener = (OnStartRowClickedListener) getActivity();
        AppSystem app = AppSystem.inst();
        // Position 0 is the list header.
        switch (adapter.getProperPosition(position - 1)) {
            case StartAdapter.NEXT_MATCH_ROW:
                openMatch(listener, app.nextVelvarixMatch());
                break;
            case StartAdapter.SCHEDULE_ROW:
                // The schedule row opens the club's last match rather than the next one.
                openMatch(listener, app.lastVelvarixMatch());
                break;
            case StartAdapter.BUY_TICKET_ROW:
                // Goes through the menu so tickets open the same way as from the drawer: the first
                // ticket's link, or nothing without tickets.
                listener.onMenuSelected(MainActivity.TICKETS);
                break;
            case StartAdapter.CATERING_ROW:
                listener.onLinkClicked(app.catering.url);
                break;
            case StartAdapter.ARTICLES_ROW:
                // The row shows the first normal article, numbered after the highlighted ones.
                listener.onArticleSelected(true, app.higlightedArticles.size());
                break;
            case StartAdapter.VIDEO_ROW:
                // Video number 0 is the first video, as videos are numbered as listed.
                listener.onArticleSelected(false, 0);
                break;
            case StartAdapter.TABLES_ROW:
                listener.onMenuSelected(MainActivity.TABLES);
                break;
            case StartAdapter.GALLERY_ROW:
                listener.onMenuSelected(MainActivity.GALLERY);
                break;
            case StartAdapter.TEAM_ROW:
                listener.onMenuSelected(MainActivity.PLAYERS);
                break;
            case StartAdapter.FANSTORE_ROW:
                // FANSTORE and FANCARD reach onMenuSelected's default and open their menu links.
                listener.onMenuSelected(MainActivity.FANSTORE);
                break;
            case StartAdapter.LOYALTY_ROW:
                listener.onMenuSelected(MainActivity.FANCARD);
                break;
        }
    }

    private void openMatch(OnStartRowClickedListener listener, ArticlesParser.Match match) {
        // A null match makes the tap do nothing; otherwise the match's schedule index and position
        // pick the schedule and its row.
        if (match != null)
            listener.onScheduleSelected(match.contestPart.schedule.index, match.position);
    }

    @Override
    public void onRefreshPull() {
        super.onRefreshPull();
        AppSystem.inst().networkLoader.new DownloadXmlTask(NetworkLoader.DOWNLOAD_ALL, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
