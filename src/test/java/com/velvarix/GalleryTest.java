/*
 * Drives the gallery through MainActivity: opens the album list, taps albums by row, waits for the
 * photo viewer fragment and inspects its ViewPager. The tests check that a tapped album's photos
 * are downloaded and kept on that album, so reopening it needs no feed. They check that two quick
 * taps keep each album's photos apart, that a missing album feed leaves photos null, and that a
 * pull reloads the album list. The thumbnail-to-full-size rule in AlbumsAdapter.hiResImg is also
 * checked. openGallery sets the main field, which later steps use for back presses and started
 * intents.
 */
package com.velvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.velvarix.adapters.AlbumsAdapter;
import com.velvarix.fragments.AlbumsFragment;
import com.velvarix.fragments.PhotoViewerFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The albums, an album's photos and the photo viewer.
 */
public class GalleryTest extends AppTestBase {

    private MainActivity main;

    private void openGallery() throws Exception {
        main = open(MainActivity.GALLERY);
        assertTrue(AppSystem.inst().currentFragment instanceof AlbumsFragment);
    }

    private void tapAlbum(int album) {
        ListView list = (ListView) AppSystem.inst().currentFragment.getView().findViewById(R.id.list_view);
        // Albums start at row 1 of the list, so album 0 is clicked at position 1 with id 1.
        list.performItemClick(null, album + 1, album + 1);
    }

    private ViewPager viewer() throws Exception {
        // The viewer appears only after the album's photos arrive from a background download, so
        // the test polls for the fragment type before draining the looper for its views.
        idle(() -> AppSystem.inst().currentFragment instanceof PhotoViewerFragment);
        idle();
        return (ViewPager) AppSystem.inst().currentFragment.getView().findViewById(R.id.pager);
    }

    @Test
    public void tappedAlbumDownloadsItsPhotosThenPagesAndSharesThemFullSize() throws Exception {
        // Registers a launchable activity for this package, so the app finds it installed when
        // sharing through twitter_button.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Start");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, launcher);

        openGallery();
        tapAlbum(0);
        ViewPager pager = viewer();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Page 1 is the second photo. The shared text is its full-size URL (2.png under
        // galleries/1), not a thumbs path.
        pager.setCurrentItem(1);
        AppSystem.inst().currentFragment.getView().findViewById(R.id.twitter_button).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://club.example/galleries/1/2.png", share.getStringExtra(Intent.EXTRA_TEXT));

        // Back on the list, the same album opens at once.
        main.onBackPressed();
        idle();
        // Deleting the album feed proves that reopening the album uses the photos kept from the
        // first download rather than a new fetch.
        new File(data, "club.example/xml/album1.xml").delete();
        tapAlbum(0);
        idle();
        assertEquals(3, viewer().getAdapter().getCount());
    }

    @Test
    public void albumsTappedOneAfterTheOtherEachGetTheirOwnPhotos() throws Exception {
        openGallery();
        tapAlbum(0);
        tapAlbum(1);
        // The second tap happens before the first download finishes. The test waits until both
        // albums have photos, then checks counts 3 and 2, each taken from its own album feed.
        idle(() -> AppSystem.inst().gallery.get(0).photos != null && AppSystem.inst().gallery.get(1).photos != null);
        assertEquals(3, AppSystem.inst().gallery.get(0).photos.size());
        assertEquals(2, AppSystem.inst().gallery.get(1).photos.size());
    }

    @Test
    @Config(qualifiers = "land")
    public void albumWithoutPhotosFeedOpensWithNoPhotosAndLandscapeHidesTheActionBar() throws Exception {
        // Without album2.xml the album's photo download fails. The viewer still opens with an
        // empty adapter, and photos stays null instead of becoming an empty list.
        new File(data, "club.example/xml/album2.xml").delete();
        openGallery();
        tapAlbum(1);
        assertEquals(0, viewer().getAdapter().getCount());
        assertNull(AppSystem.inst().gallery.get(1).photos);
        // Under the land qualifier, the viewer hides the action bar.
        assertFalse(main.getSupportActionBar().isShowing());
    }

    @Test
    public void pullingTheAlbumListReloadsIt() throws Exception {
        openGallery();
        File albums = new File(data, "club.example/xml/albums.xml");
        String feed = new String(Files.readAllBytes(albums.toPath()), "UTF-8");
        // Only the served feed changes, so the new title can appear only if the refresh downloads
        // the album list again.
        Files.write(albums.toPath(), feed.replace("Mecz z Wisłą Płock", "Mecz z Cracovią").getBytes("UTF-8"));

        ListView list = (ListView) AppSystem.inst().currentFragment.getView().findViewById(R.id.list_view);
        ((AlbumsFragment) AppSystem.inst().currentFragment).onRefreshPull();
        idle(list::isEnabled);
        idle();
        // Child 1 is the second album, whose title was edited in the feed.
        assertEquals("Mecz z Cracovią", ((TextView) list.getChildAt(1).findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void fullSizeImageStandsBesideTheThumbsFolder() throws Exception {
        // Worked example: "/7/thumbs/1.jpg" becomes "/7/1.jpg", with only the thumbs folder
        // dropped.
        assertEquals("http://club.example/galleries/7/1.jpg",
                AlbumsAdapter.hiResImg("http://club.example/galleries/7/thumbs/1.jpg"));
        try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
            // Applies the same rewrite to every file path under thumbs in the sample tree, so each
            // thumbnail must have a full-size file beside its thumbs folder.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (file.toString().contains("/thumbs/"))
                    assertTrue(file.toString(), new File(AlbumsAdapter.hiResImg(file.toString())).isFile());
            }
        }
    }
}
