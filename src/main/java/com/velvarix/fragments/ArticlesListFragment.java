/*
 * Shows the news list or the video list in a pull-to-refresh list, chosen by a flag in the
 * fragment's arguments. A row tap passes the kind and the row's number to the activity, which
 * opens ArticleFragment. A pull starts a download of the matching feed on the thread pool.
 * Articles are numbered highlighted first, then normal, so the number a tap sends is the number
 * ArticleFragment uses.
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
import com.velvarix.NetworkLoader;
import com.velvarix.R;
import com.velvarix.adapters.CustomBaseAdapter;
import com.velvarix.views.ViewHelpers;

/**
 * The news list (highlighted articles first, then the normal ones, numbered as ArticleFragment
 * numbers them) or the video list. Pulling the list reloads its feed.
 */
public class ArticlesListFragment extends RefreshListFragment implements AdapterView.OnItemClickListener {

    private static final String IS_ARTICLE = "is_article";
    private boolean mArticles;

    public interface OnArticleSelectedListener {
        void onArticleSelected(boolean isArticle, int number);
    }

    public static ArticlesListFragment newInstance(boolean isArticle) {
        ArticlesListFragment fragment = new ArticlesListFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_ARTICLE, isArticle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; otherwise getArguments() is null.
        mArticles = getArguments().getBoolean(IS_ARTICLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles_list, container, false);
        setupListWithAdapter(view, new ArticlesAdapter(inflater));
        mListView.setOnItemClickListener(this);
        ViewHelpers.setHeader(view, getString(mArticles ? R.string.news : R.string.videos));
        return view;
    }

    /**
     * Videos are numbered as listed; articles with the highlighted ones first, as ArticleFragment
     * numbers them.
     */
    private ArticlesParser.Article article(int number) {
        AppSystem app = AppSystem.inst();
        if (!mArticles)
            return app.videos.get(number);
        // With 3 highlighted articles, numbers 0 to 2 pick those, and number 3 picks
        // normalArticles.get(0).
        int highlighted = app.higlightedArticles.size();
        return number < highlighted ? app.higlightedArticles.get(number) : app.normalArticles.get(number - highlighted);
    }

    /**
     * Position 1, the first row under the header, sends number 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remove header offset
        ((OnArticleSelectedListener) getActivity()).onArticleSelected(mArticles, position - 1);
    }

    @Override
    public void onRefreshPull() {
        super.onRefreshPull();
        // Only the feed this list shows is reloaded, not every feed as the start page does.
        int flag = mArticles ? NetworkLoader.DOWNLOAD_ARTICLES : NetworkLoader.DOWNLOAD_VIDEOS;
        // The thread pool executor lets the download run beside other AsyncTasks instead of
        // queuing behind them on the serial default.
        AppSystem.inst().networkLoader.new DownloadXmlTask(flag, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ArticlesAdapter extends CustomBaseAdapter {
        private final LayoutInflater inflater;

        ArticlesAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            AppSystem app = AppSystem.inst();
            if (!mArticles)
                return app.videos == null ? 0 : app.videos.size();
            // Only higlightedArticles is checked for null; the count is both lists' sizes
            // together, matching the numbering in article().
            return app.higlightedArticles == null ? 0 : app.higlightedArticles.size() + app.normalArticles.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are looked up the same way as rows, so getItem(position) is the article that
            // row shows.
            return article(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticlesParser.Article article = article(position);
            return articleRow(inflater, convertView, parent, article.image, article.title, article.publicationDate);
        }
    }
}
