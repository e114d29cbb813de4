/*
 * Runs the app's main screen, a drawer menu beside a content frame. A menu tap, or a callback from
 * the fragment shown, goes through onMenuSelected or a listener method to showFragment.
 * showFragment pushes the fragment shown onto AppSystem.fragmentStack and replaces it, and back
 * pops that stack, so each back step returns one screen. Menu entries without a screen of their
 * own open a link from R.array.menu_links through openLink. The stack and the current fragment
 * live in AppSystem, not in the activity.
 */
package com.velvarix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvarix.fragments.AlbumsFragment;
import com.velvarix.fragments.ArticleFragment;
import com.velvarix.fragments.ArticlesListFragment;
import com.velvarix.fragments.LoginFragment;
import com.velvarix.fragments.MainFragment;
import com.velvarix.fragments.PhotoViewerFragment;
import com.velvarix.fragments.PlayerFragment;
import com.velvarix.fragments.PlayersFragment;
import com.velvarix.fragments.ScheduleFragment;
import com.velvarix.fragments.SettingsFragment;
import com.velvarix.fragments.TablesFragment;

/**
 * The drawer menu (MenuAdapter) beside a content frame in which the chosen fragment replaces the
 * one shown. AppSystem.currentFragment is the fragment shown, AppSystem.fragmentStack the ones that
 * back returns to.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        MainFragment.OnStartRowClickedListener, AlbumsFragment.OnGallerySelectedListener,
        SettingsFragment.OnSettingsClickedListener, LoginFragment.OnLinkClickedListener,
        PlayersFragment.OnPlayerSelectedListener {

    // Menu entries, in the order of MenuAdapter.IMAGES; the others open their links.
    public static final int START = 0;
    public static final int NEWS = 1;
    public static final int TABLES = 2;
    public static final int SCHEDULE = 3;
    public static final int PLAYERS = 4;
    public static final int VIDEO = 5;
    public static final int GALLERY = 6;
    public static final int TICKETS = 7;
    /**
     * FANCARD and FANSTORE have no case in onMenuSelected, so they fall to its default and open
     * mLinks[12] and mLinks[13].
     */
    public static final int FANCARD = 12;
    public static final int FANSTORE = 13;
    public static final int SETTINGS = 15;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Indexed by menu position, so its entries must follow the order of the menu titles; only
     * positions without a case in onMenuSelected read it.
     */
    private String[] mLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLinks = getResources().getStringArray(R.array.menu_links);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new MenuAdapter(this, R.layout.drawer_list_item,
                getResources().getStringArray(R.array.menu_titles), mDrawerList));
        mDrawerList.setOnItemClickListener(this);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a fresh start clears the shared stack and shows the start page. When the activity
        // is recreated, the fragment manager restores the frame and the stack in AppSystem is
        // kept.
        if (savedInstanceState == null) {
            AppSystem.inst().fragmentStack.clear();
            AppSystem.inst().currentFragment = null;
            onMenuSelected(START);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's state once the restored state has been
        // applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; other items go on to the
        // activity and its fragments.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer's list position is the menu position, so it goes to onMenuSelected unchanged.
        mDrawerLayout.closeDrawer(mDrawerList);
        onMenuSelected(position);
    }

    @Override
    public void onMenuSelected(int menuPosition) {
        switch (menuPosition) {
            case START:
                showFragment(new MainFragment());
                break;
            case NEWS:
                showFragment(ArticlesListFragment.newInstance(true));
                break;
            case TABLES:
                showFragment(new TablesFragment());
                break;
            case SCHEDULE:
                showFragment(ScheduleFragment.newInstance(0, 0));
                break;
            case PLAYERS:
                showFragment(new PlayersFragment());
                break;
            case VIDEO:
                showFragment(ArticlesListFragment.newInstance(false));
                break;
            case GALLERY:
                showFragment(new AlbumsFragment());
                break;
            case TICKETS:
                // Opens the first ticket's link; with no tickets loaded the tap does nothing.
                if (AppSystem.inst().tickets != null && AppSystem.inst().tickets.size() > 0)
                    onLinkClicked(AppSystem.inst().tickets.get(0).url);
                break;
            case SETTINGS:
                showFragment(new SettingsFragment());
                break;
            default:
                // Any position without a case, such as FANCARD (12), opens its link and pushes no
                // fragment.
                onLinkClicked(mLinks[menuPosition]);
        }
    }

    /**
     * Every new screen goes through here. For example, from the start page, choosing NEWS pushes
     * MainFragment and shows the list; tapping an article then pushes the list, leaving the stack
     * as [MainFragment, list].
     */
    private void showFragment(Fragment fragment) {
        AppSystem app = AppSystem.inst();
        if (app.currentFragment != null)
            app.fragmentStack.push(app.currentFragment);
        replaceFragment(fragment);
    }

    /**
     * Sets the shared current fragment without touching the stack, so back, which also comes
     * through here, does not push the screen it leaves.
     */
    private void replaceFragment(Fragment fragment) {
        AppSystem.inst().currentFragment = fragment;
        // The photo viewer hides the action bar in landscape; every other screen has it.
        getSupportActionBar().show();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        AppSystem app = AppSystem.inst();
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else if (!app.fragmentStack.isEmpty()) {
            // The popped fragment instance is shown again; no new instance is made.
            replaceFragment(app.fragmentStack.pop());
        } else {
            // With nothing left to return to, the current fragment is cleared so a later
            // showFragment does not push a screen that has closed.
            app.currentFragment = null;
            super.onBackPressed();
        }
    }

    /**
     * Opens a link in the browser.
     */
    static void openLink(Context context, String url) {
        // When no app handles the URI, startActivity throws ActivityNotFoundException; it is
        // logged and the tap does nothing.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("MainActivity", "No application opens " + url);
        }
    }

    @Override
    public void onLinkClicked(String url) {
        openLink(this, url);
    }

    @Override
    public void onLoginLinkClicked(String link) {
        openLink(this, link);
    }

    @Override
    public void onArticleSelected(boolean isArticle, int number) {
        showFragment(ArticleFragment.newInstance(isArticle, number));
    }

    @Override
    public void onScheduleSelected(int schedule, int position) {
        showFragment(ScheduleFragment.newInstance(schedule, position));
    }

    @Override
    public void onGallerySelected(int id) {
        showFragment(PhotoViewerFragment.newInstance(id, 0));
    }

    @Override
    public void onPlayerSelected(int position) {
        showFragment(PlayerFragment.newInstance(position));
    }

    @Override
    public void onSettingsClicked() {
        // The settings screen's link opens LoginFragment with true, the other mode from the one
        // LoginActivity uses.
        showFragment(LoginFragment.newInstance(true));
    }
}
