/*
 * Opens MainActivity with every feed loaded and drives it as a user would, through drawer clicks,
 * start page rows, section lists, popup menus and dialogs. current() returns the fragment that
 * AppSystem records as shown, and most checks look at that fragment's class or views. Links that
 * leave the app are read by nextLink from the next started ACTION_VIEW intent. handles registers a
 * resolver entry so that an intent needing an installed handler resolves.
 */
package com.velvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvarix.fragments.AlbumsFragment;
import com.velvarix.fragments.ArticleFragment;
import com.velvarix.fragments.ArticlesListFragment;
import com.velvarix.fragments.MainFragment;
import com.velvarix.fragments.PlayerFragment;
import com.velvarix.fragments.PlayersFragment;
import com.velvarix.fragments.ScheduleFragment;
import com.velvarix.fragments.SettingsFragment;
import com.velvarix.fragments.TablesFragment;
import com.velvarix.views.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.time.Duration;

/**
 * The drawer menu, the start page and the sections it opens.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * Set at the start of each test by openMain or open.
     */
    private MainActivity main;


    private static Fragment current() {
        return AppSystem.inst().currentFragment;
    }

    private static ListView list(int id) {
        return (ListView) current().getView().findViewById(id);
    }

    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The row view comes from the adapter, so the listener gets a view, position and id as
        // from a real tap. The idle call then finishes any fragment switch.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    private void handles(Intent intent) {
        // The package and class names are arbitrary; the entry only makes package manager queries
        // for this intent find an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "app";
        info.activityInfo.name = "App";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Uri nextLink() {
        // getNextStartedActivity consumes the intent it returns, so each call sees the next one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturns() throws Exception {
        main = openMain();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The drawer has 16 entries.
        assertEquals(16, drawer.getAdapter().getCount());
        // The first seven entries open these fragments in drawer order; entries 1 and 5 both open
        // ArticlesListFragment.
        Class<?>[] screens = {MainFragment.class, ArticlesListFragment.class, TablesFragment.class,
                ScheduleFragment.class, PlayersFragment.class, ArticlesListFragment.class, AlbumsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            click(drawer, i);
            assertEquals(screens[i], current().getClass());
        }
        // The tickets entry and every entry after it up to settings open links; the later ones
        // take their link from menu_links at the same index.
        click(drawer, MainActivity.TICKETS);
        assertEquals("http://club.example/bilety/lech", nextLink().toString());
        String[] links = main.getResources().getStringArray(R.array.menu_links);
        for (int i = MainActivity.TICKETS + 1; i < MainActivity.SETTINGS; i++) {
            click(drawer, i);
            assertEquals(links[i], nextLink().toString());
        }
        click(drawer, MainActivity.SETTINGS);
        assertEquals(SettingsFragment.class, current().getClass());

        // Back from settings returns to the previous screen, the albums.
        main.onBackPressed();
        idle();
        assertEquals(AlbumsFragment.class, current().getClass());
        // The start page opened at onCreate and again from the drawer, then the six other screens.
        for (int i = 0; i <= screens.length; i++)
            main.onBackPressed();
        // Backing out past the start page finishes the activity.
        assertTrue(main.isFinishing());
        // The first analytics screen view logged is the start page's.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("screenview: Start"));
    }

    @Test
    public void startPageRowsOpenTheirSectionsAndPullingReloads() throws Exception {
        main = openMain();
        PullToRefreshListView list = (PullToRefreshListView) list(R.id.list_view);
        // The refresh header shows the days left to the next match as digits only.
        TextView days = (TextView) list.mRefreshView.findViewById(R.id.days_left_text);
        assertTrue(days.getText().toString().matches("\\d+"));

        // Row 1 is the next match: the schedule opens at it.
        click(list, 1);
        assertEquals(ScheduleFragment.class, current().getClass());
        // Position 4 is the next match's row in the schedule.
        assertEquals(4, current().getArguments().getInt("position"));
        main.onBackPressed();
        idle();

        // The list is fetched again because going back rebuilds the fragment's views.
        list = (PullToRefreshListView) list(R.id.list_view);
        // Row 2 opens the tickets link and row 3 opens an article.
        click(list, 2);
        assertEquals("http://club.example/bilety/lech", nextLink().toString());
        click(list, 3);
        assertEquals(ArticleFragment.class, current().getClass());
        main.onBackPressed();
        idle();

        list = (PullToRefreshListView) list(R.id.list_view);
        // Without catering, row 5 is the advert banner, which turns every 3 s, and row 10 the fanstore.
        View banner = list.getAdapter().getView(5, null, list);
        // Lets the banner finish setting up before its first click.
        idle();
        banner.performClick();
        assertEquals("http://club.example/sponsor/1", nextLink().toString());
        // After 3 s the banner shows the second advert, whose link differs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        banner.performClick();
        assertEquals("http://club.example/sponsor/2", nextLink().toString());
        // Without adverts the banner turns and takes clicks, and opens nothing.
        AppSystem.inst().adverts = null;
        // Clicking the banner with adverts null must not fail.
        list.getAdapter().getView(5, null, list).performClick();
        AppSystem.inst().adverts = new java.util.ArrayList<>();
        banner = list.getAdapter().getView(5, null, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        banner.performClick();
        // With an empty adverts list, a turn followed by a click starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(list, 10);
        assertEquals("http://club.example/fanstore", nextLink().toString());

        // Schedules are cleared so that their reload shows the pull really downloads again.
        AppSystem.inst().schedules = null;
        long now = SystemClock.uptimeMillis();
        // A down at y = 10 and an up mRefreshViewHeight pixels lower form a pull as deep as the
        // header. The list stays disabled while it reloads and is enabled again when the reload is
        // done.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + list.mRefreshViewHeight, 0));
        assertFalse(list.isEnabled());
        idle(list::isEnabled);
        assertEquals(2, AppSystem.inst().schedules.size());
    }

    @Test
    public void newsListOpensArticleWithLinksShareAndBanner() throws Exception {
        main = open(MainActivity.NEWS);
        ListView list = list(R.id.list_view);
        assertEquals(1 + 6, list.getAdapter().getCount());
        click(list, 1);

        View article = current().getView();
        assertEquals("Nowy zawodnik w drużynie", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
        // The article shows three highlighted entries below it and one banner page.
        assertEquals(3, ((android.view.ViewGroup) article.findViewById(R.id.layout_highlighted)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) article.findViewById(R.id.banner_pager)).getChildCount());

        Spanned content = (Spanned) ((TextView) article.findViewById(R.id.content_text)).getText();
        // The first link in the content opens its URL.
        content.getSpans(0, content.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals("http://club.example/aktualnosci/3/wiecej", nextLink().toString());

        article.findViewById(R.id.whatsapp_button).performClick();
        assertEquals("market://details?id=com.whatsapp", nextLink().toString());

        // A highlighted article takes the page; once it is left, its banner no longer turns.
        ((ViewGroup) article.findViewById(R.id.layout_highlighted)).getChildAt(1).performClick();
        ViewGroup banner = (ViewGroup) article.findViewById(R.id.banner_pager);
        main.onBackPressed();
        idle();
        // Keeps the shown banner child, then waits 6 s, two 3 s turns; the same child stays shown
        // after the article is left.
        View shown = banner.getChildAt(banner.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertSame(shown, banner.getChildAt(banner.getChildCount() - 1));

        // Without highlighted articles, numbers reach the other articles.
        AppSystem.inst().higlightedArticles = null;
        // With highlighted articles null, onArticleSelected(true, 0) shows the first normal
        // article.
        main.onArticleSelected(true, 0);
        idle();
        assertEquals(AppSystem.inst().normalArticles.get(0).title,
                ((TextView) current().getView().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void videoWithYoutubeIdCuesThePlayerAndWithoutOneTheImageOpensItsLink() throws Exception {
        main = open(MainActivity.VIDEO);
        click(list(R.id.list_view), 1);
        TextView player = (TextView) current().getView().findViewById(R.id.youtube_view_container);
        // Row 1 has a video id, so the player container is used and the image is hidden.
        assertEquals("YouTube: Xv7Rk2pQ9aB", player.getText().toString());
        assertEquals(View.INVISIBLE, current().getView().findViewById(R.id.image_view).getVisibility());

        main.onBackPressed();
        idle();
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://club.example/wideo/kulisy"));
        // Registers a handler for the video's web link so the click opens it.
        handles(browser);
        click(list(R.id.list_view), 2);
        // Row 2 has no id: the player container is gone and the image opens the link.
        assertEquals(View.GONE, current().getView().findViewById(R.id.youtube_view_container).getVisibility());
        current().getView().findViewById(R.id.image_view).performClick();
        assertEquals(browser.getData(), nextLink());
    }

    @Test
    public void tablesShowTheTableAndTheMenuSwitchesTables() throws Exception {
        main = open(MainActivity.TABLES);
        assertEquals(6 + 1, list(R.id.list_view).getAdapter().getCount());
        assertEquals("EKSTRAKLASA", ((TextView) current().getView().findViewById(R.id.header_text)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.menu_button);
        // Chooses popup item id 1, which switches to the second table with its own header and row
        // count.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        assertEquals(8 + 4, list(R.id.list_view).getAdapter().getCount());
        assertEquals("EKSTRAKLASA - GRUPY", ((TextView) current().getView().findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void scheduleSwitchesAndAnUpcomingClubMatchOffersTicketsOrTheCalendar() throws Exception {
        main = open(MainActivity.SCHEDULE);
        StickyListHeadersListView schedule = (StickyListHeadersListView) current().getView().findViewById(R.id.list_view);
        assertEquals(6, schedule.getAdapter().getCount());

        // Without a calendar app, the calendar option starts nothing.
        shadowOf(app).checkActivities(true);
        // Row 4 is an upcoming club match, and dialog item 1 is the calendar option.
        schedule.getWrappedList().performItemClick(null, 4, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNull(shadowOf(main).getNextStartedActivity());

        handles(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
        schedule.getWrappedList().performItemClick(null, 4, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Once a handler is registered, the calendar option starts ACTION_INSERT with the match
        // title.
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Velvarix Warszawa - Lech Poznań", insert.getStringExtra(CalendarContract.Events.TITLE));

        shadowOf(main).clickMenuItem(R.id.menu_button);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        schedule = (StickyListHeadersListView) current().getView().findViewById(R.id.list_view);
        // The second schedule has 2 rows, and its row 1 also offers the calendar.
        assertEquals(2, schedule.getAdapter().getCount());
        schedule.getWrappedList().performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Velvarix Warszawa - Górnik Zabrze", shadowOf(main).getNextStartedActivity().getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void squadListOpensThePlayer() throws Exception {
        main = open(MainActivity.PLAYERS);
        ListView list = list(R.id.list_view);
        assertEquals(4, list.getAdapter().getCount());
        // Row 3 opens the player page, with the name in capitals.
        click(list, 3);
        assertEquals(PlayerFragment.class, current().getClass());
        assertEquals("TOMASZ LEWANDOWICZ", ((TextView) current().getView().findViewById(R.id.name_text)).getText().toString());
        assertNotNull(((TextView) current().getView().findViewById(R.id.height_weight_text)).getText());
    }
}
