/*
 * Shows one league table at a time. showTable builds a new TableAdapter for the chosen index and
 * sets the header to that table's name. The options menu button opens a popup listing every loaded
 * table, each item's id being the table's index. Picking one sets mCurrentTable and calls
 * showTable again.
 */
package com.velvarix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.velvarix.AppSystem;
import com.velvarix.R;
import com.velvarix.adapters.TableAdapter;
import com.velvarix.views.ViewHelpers;

/**
 * Shows one of AppSystem.inst().tables with TableAdapter; the options menu switches between the
 * loaded tables, as ScheduleFragment switches schedules.
 */
public class TablesFragment extends Fragment {

    /**
     * Index into AppSystem.inst().tables; 0, the first table, is shown when the screen opens.
     */
    private int mCurrentTable = 0;
    private View mView;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (ListView) mView.findViewById(R.id.list_view);
        showTable();
        return mView;
    }

    private void showTable() {
        listView.setAdapter(new TableAdapter(getActivity(), mCurrentTable));
        // When tables is null or the index is out of range, the header's failure is logged instead
        // of ending the screen.
        try {
            ViewHelpers.setHeader(mView, AppSystem.inst().tables.get(mCurrentTable).name);
        } catch (Exception ex) {
            Log.e("TABLES", "Error setting header title");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View anchor = getActivity().findViewById(R.id.menu_button);
        // The popup needs the menu button's view as its anchor and loaded tables to list; without
        // either, the tap goes on to super.
        if (item.getItemId() == R.id.menu_button && anchor != null && AppSystem.inst().tables != null) {
            PopupMenu popup = new PopupMenu(getActivity(), anchor);
            for (int i = 0; i < AppSystem.inst().tables.size(); i++)
                popup.getMenu().add(Menu.NONE, i, i, AppSystem.inst().tables.get(i).name);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    mCurrentTable = menuItem.getItemId();
                    showTable();
                    return false;
                }
            });
            popup.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
