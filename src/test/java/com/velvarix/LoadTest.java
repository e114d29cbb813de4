package com.velvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.velvarix.stubs.AndroidHost;
import com.velvarix.views.FontManager;

import org.junit.Test;

public class LoadTest extends AppTestBase {

    @Test
    public void launcherStartsSplashWhichLoadsFeedsThenLogin() throws Exception {
        Activity splash = AndroidHost.launch();
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(FontManager.getInstance().getFont("dosis-book.ttf"));
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.no_connection_text).getVisibility());

        Activity next = AndroidHost.next(splash);
        assertTrue(next instanceof LoginActivity);
        AppSystem system = AppSystem.inst();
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
    }
}
