/*
 * Covers startup and feed loading. AndroidHost.launch starts the launcher activity,
 * AndroidHost.next returns the activity it goes on to, and AppSystem.inst() holds the parsed feeds
 * that the tests check. The tests cover the first run reaching login and later runs reaching main
 * with a push token posted. They also cover the offline text, its five-second retry and the
 * retry's cancellation, broken or missing feeds, cached copies used when the server fails, the
 * wifi-only option, and push message dialogs. Weather is checked after nextMatchIn rewrites the
 * schedule on disk so that kick-off falls a known number of whole hours from now.
 */
package com.velvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velvarix.stubs.AndroidHost;
import com.velvarix.views.FontManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * The splash loads every feed, then opens the login or the main screen.
 */
public class LoadTest extends AppTestBase {

    @Test
    public void launcherStartsSplashWhichLoadsFeedsThenLogin() throws Exception {
        Activity splash = AndroidHost.launch();
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(FontManager.getInstance().getFont("dosis-book.ttf"));
        // The no-connection text stays invisible when the first load succeeds.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.no_connection_text).getVisibility());

        Activity next = AndroidHost.next(splash);
        assertTrue(next instanceof LoginActivity);
        AppSystem system = AppSystem.inst();
        assertTrue(system.loaded);
        // Each count equals the number of entries in the matching sample feed.
        assertEquals(2, system.schedules.size());
        assertEquals(2, system.tables.size());
        assertEquals(3, system.higlightedArticles.size());
        assertEquals(3, system.normalArticles.size());
        assertEquals(2, system.videos.size());
        assertEquals(4, system.team.players.size());
        assertEquals(2, system.gallery.size());
        assertEquals(2, system.fanshop.size());
        assertEquals(2, system.adverts.size());
        assertEquals(1, system.tickets.size());
        assertTrue(system.catering.bStatus);
        // On a first run nothing has been posted yet, because the token is sent only after login
        // or from the main path.
        assertEquals("", tokens());
    }

    @Test
    public void onceLoginWasShownSplashOpensMainAndRegistersForPush() throws Exception {
        // With the login flag and the stored version value set, the splash goes to MainActivity.
        // Registration then posts a token, which is polled for in the tokens file.
        AppSystem.SetOption(app, AppSystem.LOGIN_KEY, true);
        AppSystem.SetIntOption(app, AppSystem.VERSION_KEY, 33);

        assertTrue(AndroidHost.next(AndroidHost.launch()) instanceof MainActivity);
        idle(() -> tokens().contains("\"token\": \"YOUR_GCM_SENDER_ID:"));
    }

    @Test
    public void withoutConnectionSplashShowsItsTextAndRetriesAfterFiveSeconds() throws Exception {
        // The server is stopped before launch, so the splash's first load fails.
        server.stop(0);
        Activity splash = AndroidHost.launch();
        idle(() -> splash.findViewById(R.id.no_connection_text).getVisibility() == View.VISIBLE);
        assertFalse(AppSystem.inst().loaded);

        // A new server over the same data lets the retry succeed.
        server = AndroidHost.serve(data);
        // Moving the main looper clock five seconds ahead fires the retry posted after the
        // failure. The splash then loads, moves to login and hides its text again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AndroidHost.next(splash) instanceof LoginActivity);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.no_connection_text).getVisibility());
    }

    @Test
    public void leavingTheSplashWhileOfflineCancelsItsRetry() throws Exception {
        server.stop(0);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(() -> controller.get().findViewById(R.id.no_connection_text).getVisibility() == View.VISIBLE);
        // Pausing, stopping and destroying the activity while it is offline must drop its pending
        // retry. After the server returns and five seconds pass, no activity is started.
        controller.pause().stop().destroy();

        server = AndroidHost.serve(data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AndroidHost.settle(1000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aBrokenOrMissingFeedIsNotLoaded() throws Exception {
        // Invalid XML makes the download report false and leaves normalArticles null rather than
        // empty.
        Files.write(new File(data, "www.club.example/xml/articles.xml").toPath(), "not xml".getBytes());
        assertFalse(download(NetworkLoader.DOWNLOAD_ARTICLES));
        assertNull(AppSystem.inst().normalArticles);

        new File(data, "club.example/xml/menu.xml").delete();
        // A missing menu feed makes the whole DOWNLOAD_ALL report false.
        assertFalse(download(NetworkLoader.DOWNLOAD_ALL));
        assertNull(AppSystem.inst().menu);
    }

    @Test
    public void cachedCopiesAreReadWhenTheServerIsDownOrBreaksOff() throws Exception {
        // The first full download succeeds; the steps that follow rely on the copies it keeps.
        assertTrue(download(NetworkLoader.DOWNLOAD_ALL));
        server.stop(0);
        // This server sends half of a feed, then drops the connection.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Requests come through the proxy port set below, so the URI is absolute and its host
            // names the folder under data.
            byte[] feed = Files.readAllBytes(new File(data, exchange.getRequestURI().getHost() + exchange.getRequestURI().getPath()).toPath());
            // A length of 0 selects chunked encoding, so the client learns the body is short only
            // when the connection breaks.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(feed, 0, feed.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        server.start();
        // Points the HTTP proxy port at this server, so the app's requests reach it.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Still true with 3 articles despite the broken response, because the copy kept from the
        // first download is read instead.
        assertTrue(download(NetworkLoader.DOWNLOAD_ARTICLES));
        assertEquals(3, AppSystem.inst().normalArticles.size());

        server.stop(0);
        // Schedules are cleared and the server is left down. The splash must refill them from the
        // kept copy and reach login rather than show the offline text.
        AppSystem.inst().schedules = null;

        assertTrue(AndroidHost.next(AndroidHost.launch()) instanceof LoginActivity);
        assertEquals(2, AppSystem.inst().schedules.size());
    }

    @Test
    public void wifiOnlyWithoutWifiFetchesNothing() throws Exception {
        AppSystem.SetOption(app, "wifi", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as disconnected while the wifi-only option is on.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));

        Activity splash = AndroidHost.launch();
        idle(() -> splash.findViewById(R.id.no_connection_text).getVisibility() == View.VISIBLE);
        // The name is the menu feed URL with slashes turned into underscores. Its absence shows
        // that no menu copy was written.
        assertFalse(app.getFileStreamPath("http:__club.example_xml_menu.xml").exists());
    }

    @Test
    public void pushMessageIsShownInADialog() throws Exception {
        // The pushMessage extra is shown in an alert dialog when the splash opens.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("pushMessage", "Mecz przełożony");
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertEquals("Mecz przełożony", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Moves the next club match to the given number of hours from now.
     */
    private long nextMatchIn(int hours) throws Exception {
        // Rounds the current time down to a whole hour, then adds hours; for example, 10:42 with
        // 48 gives 10:00 two days later. Whole hours keep the HH:mm text exact and make forecast
        // dt values line up.
        Date kickOff = new Date((System.currentTimeMillis() / 3600000 + hours) * 3600000);
        File schedule = new File(data, "club.example/xml/schedule1.xml");
        // Replaces the fixed date and kick-off time in schedule1.xml with the computed ones.
        String feed = new String(Files.readAllBytes(schedule.toPath()), "UTF-8")
                .replace("15.08.2035", new SimpleDateFormat("dd.MM.yyyy").format(kickOff))
                .replace("20:30", new SimpleDateFormat("HH:mm").format(kickOff));
        Files.write(schedule.toPath(), feed.getBytes("UTF-8"));
        // Returns seconds, the unit of dt in the forecast JSON.
        return kickOff.getTime() / 1000;
    }

    @Test
    public void nextMatchWeatherIsTheForecastNearestToKickOff() throws Exception {
        long dt = nextMatchIn(48);
        File schedule = new File(data, "club.example/xml/schedule1.xml");
        // The forecast file below is served under the lower-case city name.
        Files.write(schedule.toPath(), new String(Files.readAllBytes(schedule.toPath()), "UTF-8")
                .replace("<city>Warszawa</city>", "<city>Nowy Targ</city>").getBytes("UTF-8"));
        // One entry is 3 h (10800 s) before kick-off and one is 1 h (3600 s) after. The later one
        // is nearer, so 6.6 rounds to "7 °C" and icon 10n gives weather10n.
        Files.write(new File(data, "api.openweathermap.org/data/2.5/forecast/nowy targ.json").toPath(),
                ("{\"list\": [{\"dt\": " + (dt - 10800) + ", \"main\": {\"temp\": \"1.0\"}, \"weather\": [{\"icon\": \"13n\"}]},"
                        + " {\"dt\": " + (dt + 3600) + ", \"main\": {\"temp\": \"6.6\"}, \"weather\": [{\"icon\": \"10n\"}]}]}").getBytes());

        assertTrue(download(NetworkLoader.DOWNLOAD_ALL));
        assertEquals("7 \u00B0C", AppSystem.inst().nextMatchWeather.tempString());
        assertEquals("weather10n", AppSystem.inst().nextMatchWeather.imageName());
    }

    @Test
    public void weatherOfAMatchOneToTwoWeeksAwayComesFromTheDailyForecastAndIsKeptForThreeHours() throws Exception {
        // Seven days ahead, the weather comes from the daily feed and its "eve" temperature.
        long dt = nextMatchIn(7 * 24);
        File daily = new File(data, "api.openweathermap.org/data/2.5/forecast/daily/warszawa.json");
        daily.getParentFile().mkdirs();
        // One entry is a day before kick-off and one is exactly at it. The second is chosen, so
        // -2.4 shows as "-2 °C".
        Files.write(daily.toPath(), ("{\"list\": [{\"dt\": " + (dt - 86400) + ", \"temp\": {\"eve\": \"3.0\"}, \"weather\": [{\"icon\": \"04d\"}]},"
                + " {\"dt\": " + dt + ", \"temp\": {\"eve\": \"-2.4\"}, \"weather\": [{\"icon\": \"13d\"}]}]}").getBytes());

        assertTrue(download(NetworkLoader.DOWNLOAD_SCHEDULES | NetworkLoader.DOWNLOAD_MENU));
        assertEquals("-2 \u00B0C", AppSystem.inst().nextMatchWeather.tempString());
        // After the daily feed is deleted, a second download still yields icon 13d. The first
        // result was kept within three hours, not fetched again.
        daily.delete();
        assertTrue(download(NetworkLoader.DOWNLOAD_SCHEDULES | NetworkLoader.DOWNLOAD_MENU));
        assertEquals("weather13d", AppSystem.inst().nextMatchWeather.imageName());
    }
}
