/*
 * Stand-in for the YouTube Android Player API's support fragment: no video is played; the
 * fragment's view shows the id of the video cued in its player.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Unlike the YouTube API, initialize here succeeds at once with no service connection and ignores
 * the developer key; cueing only writes the video id as text, and the fullscreen calls and release
 * do nothing.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView screen;
    private String cuedVideoId;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(getActivity());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        showCuedVideo();
        return screen;
    }

    private void showCuedVideo() {
        if (screen != null)
            screen.setText(cuedVideoId == null ? "YouTube" : "YouTube: " + cuedVideoId);
    }

    private class Player implements YouTubePlayer {

        @Override
        public void cueVideo(String videoId, int timeMillis) {
            cuedVideoId = videoId;
            showCuedVideo();
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void release() {
        }
    }
}
