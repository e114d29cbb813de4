/*
 * Shows the photos of one gallery album in a swipeable ViewPager, opening at a given photo. The
 * album index and start position come from the arguments, and the album is looked up in
 * AppSystem.inst().gallery when the view is built. Three share buttons pass the high-resolution
 * link of the photo on screen at click time to AppSystem.ShareLink, each with a fixed app package.
 */
package com.velvarix.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.velvarix.adapters.AlbumsAdapter;
import com.velvarix.adapters.PhotosAdapter;

public class PhotoViewerFragment extends Fragment{

    private static final String ALBUM = "album";
    private static final String POSITION = "position";

    /**
     * Index into AppSystem.inst().gallery. Without arguments it stays 0.
     */
    private int mAlbum;
    private int mPosition;

    public static PhotoViewerFragment newInstance(int album, int position) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();

        args.putInt(ALBUM, album);
        args.putInt(POSITION, position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAlbum = getArguments().getInt(ALBUM);
            mPosition = getArguments().getInt(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlocks orientation so the system may rotate this screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        // The action bar is hidden when the landscape boolean resource is true, and shown again
        // otherwise because another screen may have hidden it.
        if (getResources().getBoolean(R.bool.landscape)) {
            activity.getSupportActionBar().hide();
        } else {
            activity.getSupportActionBar().show();
        }

        View view = inflater.inflate(R.layout.fragment_photo_viewer, container, false);

        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps one page on each side of the current one built, so a neighbouring photo is ready
        // before a swipe.
        pager.setOffscreenPageLimit(1);

        final ArticlesParser.Album album = AppSystem.inst().gallery.get(mAlbum);
        PhotosAdapter adapter = new PhotosAdapter(getActivity(), album);
        pager.setAdapter(adapter);
        // Starts on the photo chosen by the caller instead of the first one.
        pager.setCurrentItem(mPosition);

        ImageButton buttonFacebook = (ImageButton) view.findViewById(R.id.facebook_button);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is read at click time, so the share matches the photo on screen after
                // any swipes. The package string picks the app that receives the link.
                String link = AlbumsAdapter.hiResImg(album.photos.get(pager.getCurrentItem()));
                AppSystem.ShareLink(getActivity(), "com.facebook.katana", link);
            }
        });

        ImageButton buttonTwitter = (ImageButton) view.findViewById(R.id.twitter_button);
        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = AlbumsAdapter.hiResImg(album.photos.get(pager.getCurrentItem()));
                AppSystem.ShareLink(getActivity(), "com.twitter.android", link);
            }
        });

        ImageButton buttonWhatsapp = (ImageButton) view.findViewById(R.id.whatsapp_button);
        buttonWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = AlbumsAdapter.hiResImg(album.photos.get(pager.getCurrentItem()));
                AppSystem.ShareLink(getActivity(), "com.whatsapp", link);
            }
        });

        return view;
    }
}
