/*
 * Embedded YouTube player that loads one video and ties the activity's screen orientation to
 * fullscreen mode. A caller passes the video through init, which stores it and starts the player's
 * setup; the setup callback then cues that video. release frees the player when the caller is done
 * with it.
 */
package com.velvarix.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YouTubePlayerFragment extends com.google.android.youtube.player.YouTubePlayerSupportFragment
                                   implements YouTubePlayer.OnInitializedListener 
{
    private String mUrl;
    private YouTubePlayer ytPlayer = null;

    /**
     * Must be called before setup completes, since the success callback cues the video stored
     * here.
     */
    public void init(String url)
    {
        mUrl = url;
        initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);  
    }
    
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider arg0, YouTubePlayer player, boolean wasRestored) 
    {
        ytPlayer = player;
        // A restored player keeps its video and position, so the video is cued at 0 ms only on a
        // first setup.
        if (!wasRestored)
            player.cueVideo(mUrl,0);
        // The player may change orientation itself and goes fullscreen whenever the device is in
        // landscape.
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);

        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener()
        {
            @Override
            public void onFullscreen(boolean isFullscreen)
            {
                Activity activity = getActivity();
                // Fullscreen locks the activity to landscape, and leaving it locks portrait.
                activity.setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }
    
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) 
    {
        Log.e("YOUTUBE", "init failed");
    }
    
    /**
     * Frees the player and clears the field; a second call finds the field null and only clears it
     * again.
     */
    public void release()
    {
        if (ytPlayer != null)
            ytPlayer.release();
        ytPlayer = null;
    }
}
