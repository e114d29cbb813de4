/*
 * Checks the row layouts of StartAdapter, TableAdapter and ScheduleAdapter against feeds loaded
 * before each test. Each test builds adapters from AppSystem's data, changes that data where a
 * case needs it, and reads counts, row types and row texts back.
 */
package com.velvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velvarix.adapters.ScheduleAdapter;
import com.velvarix.adapters.StartAdapter;
import com.velvarix.adapters.TableAdapter;
import com.velvarix.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The rules the start page, the tables and the schedule rest on.
 */
public class AdaptersTest extends AppTestBase {

    @Before
    public void load() throws Exception {
        // Every test starts with all feeds downloaded; a failed download fails the test here.
        assertTrue(download(NetworkLoader.DOWNLOAD_ALL));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startRowsSkipCateringUnlessAHomeMatchIsOnWithCateringOn() throws Exception {
        StartAdapter adapter = new StartAdapter(app, null);
        // Without catering there are 12 rows: the ticket row at 1, articles at 2, and the social
        // row last at 11.
        assertEquals(12, adapter.getCount());
        assertEquals(StartAdapter.BUY_TICKET_ROW, adapter.getProperPosition(1));
        assertEquals(StartAdapter.ARTICLES_ROW, adapter.getProperPosition(2));
        assertEquals(StartAdapter.SOCIAL_ROW, adapter.getProperPosition(11));

        // A home match that kicked off an hour ago is on now.
        ArticlesParser.Match match = new ArticlesParser().new Match();
        match.host = "Velvarix Warszawa";
        match.guest = "Cracovia";
        // 3600000 ms is one hour before now; date and time are written in day.month.year and
        // hour:minute form.
        Date kickOff = new Date(System.currentTimeMillis() - 3600000);
        match.matchDate = new SimpleDateFormat("dd.MM.yyyy").format(kickOff);
        match.matchTime = new SimpleDateFormat("HH:mm").format(kickOff);
        // The match is added to the first contest part of schedule 1, so the adapter finds a home
        // match under way.
        AppSystem.inst().schedules.get(1).contestParts.get(0).matches.add(match);

        adapter = new StartAdapter(app, null);
        // With the match on, the catering row enters at 2 and pushes every later row down one, so
        // the social row moves to 12.
        assertEquals(13, adapter.getCount());
        assertEquals(StartAdapter.CATERING_ROW, adapter.getProperPosition(2));
        assertEquals(StartAdapter.SOCIAL_ROW, adapter.getProperPosition(12));

        AppSystem.inst().catering.bStatus = false;
        // Switching catering off takes effect once end() runs, bringing the count back to 12.
        adapter.end();
        assertEquals(12, adapter.getCount());

        // Empty video and album lists leave their rows without content.
        AppSystem.inst().videos.clear();
        AppSystem.inst().gallery.clear();
        assertEquals(View.GONE, adapter.getView(3, null, null).findViewById(R.id.frame).getVisibility());
        assertEquals(View.GONE, adapter.getView(7, null, null).findViewById(R.id.frame).getVisibility());
    }

    @Test
    public void divisionTableHasTwoGroupsEachWithItsTitleAndHeader() {
        TableAdapter adapter = new TableAdapter(app, 1);
        // Two groups of four teams, each with a title row and a header row: 8 teams plus 4 extra
        // rows.
        assertEquals(8 + 4, adapter.getCount());
        assertEquals("GRUPA MISTRZOWSKA", text(adapter.getView(0, null, null), R.id.title_text));
        assertEquals("LP", text(adapter.getView(1, null, null), R.id.text_index));
        assertEquals("Lech Poznań", text(adapter.getView(2, null, null), R.id.text_team));
        assertEquals("Wisła Płock", text(adapter.getView(5, null, null), R.id.text_team));
        assertEquals("GRUPA SPADKOWA", text(adapter.getView(6, null, null), R.id.title_text));
        assertEquals("LP", text(adapter.getView(7, null, null), R.id.text_index));
        // The second group's first team shows 5, so numbering continues across groups.
        assertEquals("5", text(adapter.getView(8, null, null), R.id.text_index));
        assertEquals("Radomiak Radom", text(adapter.getView(11, null, null), R.id.text_team));

        adapter = new TableAdapter(app, 0);
        // Table 0 has one group and so no title row: 6 teams plus its header, with row 1 as first
        // place.
        assertEquals(6 + 1, adapter.getCount());
        assertEquals("LP", text(adapter.getView(0, null, null), R.id.text_index));
        assertEquals("1", text(adapter.getView(1, null, null), R.id.text_index));
    }

    @Test
    public void scheduleShowsEveryMatchOrTheClubsAndOnlyUpcomingClubMatchesAreEnabled() {
        ScheduleAdapter all = new ScheduleAdapter(app, 0);
        assertEquals(6, all.getCount());
        // Of schedule 0's six rows, rows 0 and 5 cannot be tapped, while row 4, an upcoming club
        // match, can; match position 4 maps to row 4.
        assertFalse(all.isEnabled(0));
        assertTrue(all.isEnabled(4));
        assertFalse(all.isEnabled(5));
        assertEquals(4, all.positionIndex(4));

        // With the club-only setting, 3 rows remain: match position 4 sits at row 2, and position
        // 5 gives row 0.
        AppSystem.SetOption(app, SettingsFragment.VELVARIX_ONLY_SETTING, true);
        ScheduleAdapter club = new ScheduleAdapter(app, 0);
        assertEquals(3, club.getCount());
        assertEquals(2, club.positionIndex(4));
        assertEquals(0, club.positionIndex(5));

        // The same match at another position, as another schedule may hold it, is equal and hashes alike.
        ArticlesParser.Match match = AppSystem.inst().nextVelvarixMatch();
        ArticlesParser.Match same = new ArticlesParser().new Match();
        same.host = match.host;
        same.guest = match.guest;
        same.matchDate = match.matchDate;
        // Only the position differs, so neither equality nor hashCode depends on it.
        same.position = match.position + 1;
        assertEquals(match, same);
        assertEquals(match.hashCode(), same.hashCode());
    }
}
