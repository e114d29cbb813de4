/*
 * Shows the gallery list and, when an album is tapped, makes sure that album's photo list is
 * loaded before telling the host activity which album was chosen. An album that already holds
 * photos is passed on at once. Any other album starts a photo download, and its completion stores
 * the list on the shared album object before notifying the host. Pulling to refresh downloads the
 * gallery again. The host activity must implement OnGallerySelectedListener, and onAttach checks
 * this.
 */
package com.velvarix.fragments;

import android.app.Activity;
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
import com.velvarix.adapters.AlbumsAdapter;
import com.velvarix.views.ViewHelpers;

import java.util.List;

public class AlbumsFragment extends RefreshListFragment implements AdapterView.OnItemClickListener, NetworkLoader.OnPhotosDownloadCompleteListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach. While it is null, taps are ignored
     * and finished downloads notify no one.
     */
    private OnGallerySelectedListener mListener;

    /**
     * Album index read by onPhotosDownloadCompleted. Each download's own callback sets it just
     * before that call, so it holds the index of the download that just finished.
     */
    private int currentPosition;

    public interface OnGallerySelectedListener {
        public void onGallerySelected(int id);
    }

    public AlbumsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles_list, container, false);
        setupListWithAdapter(view, new AlbumsAdapter(getActivity()));
        mListView.setOnItemClickListener(this);
        ViewHelpers.setHeader(view, getActivity().getResources().getString(R.string.galleries));
        return view;
    }

    /**
     * The id must be a valid index into the shared gallery list.
     */
    public void onGallerySelected(int id) {
        if (mListener != null) {
            ArticlesParser.Album a = AppSystem.inst().gallery.get(id);
            // Any non-null list, even an empty one, counts as loaded, so no new download starts.
            if(a.photos != null) {
                mListener.onGallerySelected(id);
            } else {
                // The completion callback only receives the photo list, so each download keeps
                // its own album index and hands it on when it completes.
                // Keeps the cover URL up to and including its last slash, so "img/a/cover.jpg"
                // gives "img/a/". A cover with no slash gives an empty string.
                String url = a.cover.substring(0, a.cover.lastIndexOf("/")+1);
                // execute() uses AsyncTask's default serial executor, so photo downloads run one
                // after another.
                AppSystem.inst().networkLoader.new DownloadXmlTask(NetworkLoader.DOWNLOAD_PHOTOS, a.link, url, new NetworkLoader.OnPhotosDownloadCompleteListener() {
                    @Override
                    public void onPhotosDownloadCompleted(List<String> photos) {
                        currentPosition = id;
                        AlbumsFragment.this.onPhotosDownloadCompleted(photos);
                    }
                }).execute();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing the cast makes attaching fail at once rather than on the first tap.
            mListener = (OnGallerySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The list's first row is the header, so the first album row (position 1) selects gallery
     * index 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remove header offset
        onGallerySelected(position-1);
    }

    @Override
    public void onPhotosDownloadCompleted(List<String> photos) {
        // Caching the list on the shared album makes later taps on the same album skip the
        // download.
        ArticlesParser.Album a = AppSystem.inst().gallery.get(currentPosition);
        a.photos = photos;
        // A download that finishes after onDetach still stores its photos but notifies no one.
        if(mListener!=null)
            mListener.onGallerySelected(currentPosition);
    }

    @Override
    public void onRefreshPull() {
        super.onRefreshPull();
        // The thread pool executor lets this run alongside downloads on the serial executor.
        AppSystem.inst().networkLoader.new DownloadXmlTask(NetworkLoader.DOWNLOAD_GALLERY, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
