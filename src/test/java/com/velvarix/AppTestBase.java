/*
 * Gives each test a fresh copy of the sample feeds, an HTTP server over that copy and the
 * Robolectric application. After the test it stops the server and clears the app's singletons.
 * Subclasses call openMain or open to load every feed and reach a screen. They call download to
 * run a single download task to completion, idle to drain the main looper or to wait for a
 * condition, and tokens to read what the app has posted to the server. serve runs before each test
 * and reset after it, so anything a test writes into data or the singletons is gone before the
 * next test.
 */
package com.velvarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.velvarix.stubs.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Each test runs the app against the club server stand-in on its own copy of the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * TemporaryFolder deletes its folders after each test, so edits a test makes to the feeds
     * never reach the shared stubs/data tree.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File data;
    protected HttpServer server;
    protected Application app;

    @Before
    public void serve() throws Exception {
        // Tests delete or rewrite files in this copy to simulate missing, broken or changed feeds.
        data = temp.newFolder("data");
        AndroidHost.copy(new File("stubs/data"), data);
        // Kept in a field so a test can stop it to simulate a lost connection, and later replace
        // it with a new server.
        server = AndroidHost.serve(data);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void reset() throws Exception {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        // AppSystem and the image loader are singletons that would outlive this test's application.
        Field instance = AppSystem.class.getDeclaredField("instance");
        // The field is private, so access must be opened before the static field can be set with a
        // null target.
        instance.setAccessible(true);
        instance.set(null, null);
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs a download as the app does and waits for its result.
     */
    protected boolean download(int flag) throws Exception {
        // A one-element array lets the anonymous listener store its result, since it can only
        // capture effectively final locals. Null means the task has not finished yet, and idle
        // polls on that.
        final Boolean[] result = new Boolean[1];
        // The task is built on the app's own NetworkLoader. flag selects the feeds and may combine
        // bits, for example DOWNLOAD_SCHEDULES | DOWNLOAD_MENU. The thread pool executor keeps the
        // work off the main looper.
        AppSystem.inst().networkLoader.new DownloadXmlTask(flag, new NetworkLoader.OnDownloadCompleteListener() {
            @Override
            public void onDownloadCompleted(boolean ok) {
                result[0] = ok;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idle(() -> result[0] != null);
        return result[0];
    }

    /**
     * Loads every feed, then opens the main screen.
     */
    protected MainActivity openMain() throws Exception {
        // Fails the test at once if any feed fails to load, so screen checks always start from
        // complete data.
        assertTrue(download(NetworkLoader.DOWNLOAD_ALL));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * menuEntry is a MainActivity menu constant such as GALLERY or SETTINGS. The idle call lets
     * the fragment switch finish.
     */
    protected MainActivity open(int menuEntry) throws Exception {
        MainActivity main = openMain();
        main.onMenuSelected(menuEntry);
        idle();
        return main;
    }

    protected static void idle(Callable<Boolean> condition) throws Exception {
        AndroidHost.idleUntil(condition);
    }

    protected static void idle() {
        // Runs only main-looper tasks that are already due and does not move the clock. Delayed
        // work, such as retries or banner turns, needs idleFor.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected String tokens() throws Exception {
        File file = new File(data, "tokens.txt");
        // Returns "" when the app has posted nothing, so a test can assert that nothing was sent
        // or poll with contains.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }
}
