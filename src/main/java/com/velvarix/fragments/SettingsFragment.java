/*
 * Settings screen with three checkable options and a row that opens the login screen. Each
 * checkbox is loaded from and written back to a stored option through AppSystem.GetOption and
 * SetOption under the key constants here. The login row forwards to the hosting activity through
 * OnSettingsClickedListener, which onAttach requires the activity to implement.
 */
package com.velvarix.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.velvarix.AppSystem;
import com.velvarix.CalendarManager;
import com.velvarix.R;
import com.velvarix.views.ViewHelpers;

public class SettingsFragment extends Fragment implements View.OnClickListener
{
    /**
     * Keys for the stored options; other classes read them through the same AppSystem calls.
     */
    public static final String CALENDAR_SETTING = "calendar";
    public static final String WIFI_SETTING = "wifi";
    public static final String VELVARIX_ONLY_SETTING = "velvarixOnly";

    /**
     * Implemented by the hosting activity to open the login screen from here.
     */
    public interface OnSettingsClickedListener
    {
        void onSettingsClicked();
    }
    private OnSettingsClickedListener mListener;

    public SettingsFragment() 
    {
        // Required empty public constructor
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // Sets the header to the options label.
        ViewHelpers.setHeader(v, getActivity().getResources().getString(R.string.options));

        // Get preferences
        Activity theActivity = getActivity();

        // Calendar checkbox
        CheckedTextView checkView = (CheckedTextView)v.findViewById(R.id.calendar_check);
        checkView.setChecked(AppSystem.GetOption(theActivity, CALENDAR_SETTING));
        checkView.setOnClickListener(this);

        // Wifi checkbox
        checkView = (CheckedTextView)v.findViewById(R.id.wifi_check);
        checkView.setChecked(AppSystem.GetOption(theActivity, WIFI_SETTING));
        checkView.setOnClickListener(this);

        // Velvarix check
        checkView = (CheckedTextView)v.findViewById(R.id.velvarix_only_check);
        checkView.setChecked(AppSystem.GetOption(theActivity, VELVARIX_ONLY_SETTING));
        checkView.setOnClickListener(this);

        // Shares the click handler with the checkboxes; onClick tells them apart by view id.
        View loginRow = v.findViewById(R.id.update_status_view);
        loginRow.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.update_status_view)
            showLoginScreen();
        else
        {
            CheckedTextView theCheckText = (CheckedTextView)view;
            // Toggled first, so the value saved below is the new checked state.
            theCheckText.toggle();

            String option = "";
            if (viewId == R.id.calendar_check)
                option = CALENDAR_SETTING;
            else if (viewId == R.id.wifi_check)
                option = WIFI_SETTING;
            else if (viewId == R.id.velvarix_only_check)
                option = VELVARIX_ONLY_SETTING;

            AppSystem.SetOption(getActivity(), option, theCheckText.isChecked());
        }
    }

    @Override
    public void onDestroy()
    {
        Activity theActivity = getActivity();
        // The calendar option is applied when the screen goes away: the events are added when it
        // is checked and removed when it is not.
        boolean bCalendar = AppSystem.GetOption(theActivity, CALENDAR_SETTING);
        AppSystem.inst().calendarManager.addCalendarEvents(bCalendar ? CalendarManager.ADD_ALL_MODE : CalendarManager.REMOVE_ALL_MODE);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) 
    {
        super.onAttach(context);
        try 
        {
            // Fails with ClassCastException right at attach when the host lacks the listener,
            // rather than later on a click.
            mListener = (OnSettingsClickedListener)context;
        } catch (ClassCastException e) 
        {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
 
    @Override
    public void onDetach() 
    {
        // Cleared so no reference to the detached activity is kept.
        mListener = null;
        super.onDetach();
    }

    private void showLoginScreen()
    {
        mListener.onSettingsClicked();
    }
}
