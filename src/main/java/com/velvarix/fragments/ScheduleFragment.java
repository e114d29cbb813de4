/*
 * Shows one schedule as a list with sticky headers, plus an options menu whose popup switches
 * between all loaded schedules. newInstance stores the schedule index and a starting position in
 * the arguments, onCreate reads them back, and onCreateView builds a ScheduleAdapter for that
 * index and scrolls to the position. The header title and the popup entries both come from
 * AppSystem's schedules list, indexed by mCurrentSchedule.
 */
package com.velvarix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.velvarix.adapters.ScheduleAdapter;
import com.velvarix.views.ViewHelpers;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ScheduleFragment extends Fragment {

    /**
     * Argument keys used by newInstance and read back in onCreate.
     */
    private static final String SCHEDULE = "schedule";
    private static final String POSITION = "position";

    /**
     * Index into AppSystem's schedules list; it stays 0 when no arguments were given.
     */
    private int mCurrentSchedule = 0;
    private int mShowPosition = 0;
    private View mView;
    private StickyListHeadersListView listView;

    /**
     * Values passed in arguments survive the fragment being recreated, since onCreate reads them
     * again.
     */
    public static ScheduleFragment newInstance(int scheduleIndex, int position)
    {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putInt(SCHEDULE, scheduleIndex);
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public ScheduleFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mCurrentSchedule = getArguments().getInt(SCHEDULE);
            mShowPosition = getArguments().getInt(POSITION);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_schedule, container, false);
        listView = (StickyListHeadersListView)mView.findViewById(R.id.list_view);
        ScheduleAdapter adapter = new ScheduleAdapter(getActivity(), mCurrentSchedule);
        listView.setAdapter(adapter);
        // The adapter turns mShowPosition into a list row, so the list opens at that entry.
        listView.setSelection(adapter.positionIndex(mShowPosition));
        // The adapter also takes the row clicks.
        listView.setOnItemClickListener(adapter);

        setHeaderTitle();
        return mView;
    }

    // MENU functionality
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        Activity theActivity = getActivity();
        // Uses the activity's inflater to add the shared options menu to this fragment's menu.
        MenuInflater menuInflater = theActivity.getMenuInflater();
        menuInflater.inflate(R.menu.options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menu_button:
                // The popup anchors to the toolbar view of the menu button; when that view is
                // missing, showPopup does nothing.
                showPopup(getActivity().findViewById(R.id.menu_button));
                break;
        }

        // The popup opens and the call still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any failure here, such as schedules being null or the index being past its end, is logged
     * and the header stays as it was.
     */
    private void setHeaderTitle()
    {
        try
        {
            ViewHelpers.setHeader(mView, AppSystem.inst().schedules.get(mCurrentSchedule).name);
        } catch (Exception ex)
        {
            Log.e("SCHEDULE", "Error setting header title");
        }
    }

    /**
     * Each schedule becomes a menu item whose id and order are its list index, so a click's item
     * id maps straight back into schedules.
     */
    private void showPopup(View v) {
        if (v != null) {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            List<ArticlesParser.Schedule> schedules = AppSystem.inst().schedules;

            for (int i=0; i<schedules.size(); i++)
            {
                ArticlesParser.Schedule schedule = schedules.get(i);
                popup.getMenu().add(Menu.NONE, i, i, schedule.name);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The item id is the schedule index set when the popup was built.
                    mCurrentSchedule = item.getItemId();
                    setHeaderTitle();
                    // Each switch builds a new adapter, which also takes the row clicks.
                    // mShowPosition is not applied here, so the list starts at its top.
                    ScheduleAdapter adapter = new ScheduleAdapter(getActivity(), mCurrentSchedule);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(adapter);
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });
            popup.show();
        }
    }
}
