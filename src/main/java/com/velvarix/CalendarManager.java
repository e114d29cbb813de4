/*
 * Writes the team's upcoming matches into the device calendar as events with a one-day reminder,
 * or removes the events it added earlier. addCalendarEvents records the mode and runs
 * AddCalendarEventsTask on the thread pool. The task finds or loads a calendar id kept in the
 * shared "prefs" file. It then either replaces the team's events with fresh ones built from
 * AppSystem's schedules, or deletes the event ids stored by the last add, which are kept in the
 * same preferences as a comma-separated string.
 */
package com.velvarix;

import static com.velvarix.ArticlesParser.GetDateAndTime;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.velvarix.ArticlesParser.ContestPart;
import com.velvarix.ArticlesParser.Match;
import com.velvarix.ArticlesParser.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalendarManager {

	/**
	 * Context passed in by the creator, used for the content resolver and the preferences file.
	 */
	private Context mContext;

	public CalendarManager(Context c) {
		
		 mContext = c;
	}

	public static final int ADD_ALL_MODE = 0;
	public static final int REMOVE_ALL_MODE = 1;
	/**
	 * Set by addCalendarEvents and read by the background task when it runs, rather than handed to
	 * the task.
	 */
	private int mMode;

	// Projection array. Creating indices for this array instead of doing
	// dynamic lookups improves performance.
	private static final String[] CALENDAR_PROJECTION = new String[] {
	    CalendarContract.Calendars._ID                              // 0
	};

	// Projection array.
	// Creating indices for this array instead of doing dynamic lookups
	// improves performance.
	private static final String[] EVENTS_PROJECTION = new String[] {
	    CalendarContract.Events._ID,           // 0
	    CalendarContract.Events.TITLE,         // 1
	    CalendarContract.Events.DELETED        // 2
	};

	// The indices for the projection array above.
	private static final int PROJECTION_ID_INDEX = 0;
	private static final int PROJECTION_TITLE_INDEX = 1;
	
	// The indices for the projection array above.
	private static final int PROJECTION_DELETED = 2;
	
	// ---
	
	private boolean hasCalendarPermission() {
		
		// True below Android M; from M on, both READ_CALENDAR and WRITE_CALENDAR must be granted
		// at runtime.
		return  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)) &&
		
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED));
	}
	
	private void loadCalendar() {
		
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = CalendarContract.Calendars.CONTENT_URI;   
		
		if (!hasCalendarPermission())
			return;
		
		// Takes the id of the first calendar the provider returns and stores it. With no
		// permission or no calendars nothing is stored, so getCalendar stays at -1.
		Cursor cur = cr.query(uri, CALENDAR_PROJECTION, null, null, null);
		if (cur != null) {
			
		    if (cur.moveToNext()) {
		        
		    	// co najmniej jeden wynik:
		    	
		    	long calID = cur.getLong(PROJECTION_ID_INDEX);
		    	
		    	setCalendar(calID);
		    } 
		    cur.close();
		}
	}
	
	public void addCalendarEvents(int mode) {
		
		// mode is ADD_ALL_MODE or REMOVE_ALL_MODE; any other value makes the task stop after
		// resolving the calendar.
		mMode = mode;
		
		AddCalendarEventsTask addEvents = new AddCalendarEventsTask();
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the serial default.
		addEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void load() {
	};
	
	private long addMatch(Match match, long calID) {
		
		// The date string is built the same way as in the task's filter, so both see the same
		// parsed time.
		Date matchDate = GetDateAndTime(match.matchDate + "-" + match.matchTime + ":00");
		
		Calendar cal = Calendar.getInstance();

		cal.setTime(matchDate);
		
		long start = cal.getTimeInMillis();
		// Each event lasts three hours: 1000*60*60*3 = 10,800,000 ms, small enough for int
		// arithmetic.
		long end = start + (1000 * 60 * 60 * 3);
		
		try {
		
			ContentResolver cr = mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Events.DTSTART, start);
			values.put(Events.DTEND, end);
			values.put(Events.TITLE, match.host + " - " + match.guest);
			
			values.put(Events.CALENDAR_ID, calID);  // id kalendarza
			String timeZone = TimeZone.getDefault().getID();
			Log.i("Calendar", "timezone = " + timeZone);
			values.put(Events.EVENT_TIMEZONE, timeZone);    //timezone
			values.put(Events.EVENT_LOCATION, match.host);    // location
			
			// Without permission no event is inserted and 0 is returned.
			if (!hasCalendarPermission())
				return 0;
			
			Uri uri = cr.insert(Events.CONTENT_URI, values);

			// get the event ID that is the last element in the Uri
			long eventID = Long.parseLong(uri.getLastPathSegment());
			
			ContentValues reminders = new ContentValues();
			// The reminder fires 24*60 = 1440 minutes, one day, before the match starts, as an
			// alert.
			reminders.put(CalendarContract.Reminders.MINUTES, 24 * 60);
			reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
			reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

			if (hasCalendarPermission())
				cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
			
			return eventID;
		}
		catch (Exception e) {
			
			return 0;
		}
	}
	
	private void deleteMatch(long eventId) {
		
		ContentResolver cr = mContext.getContentResolver();
		Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
		cr.delete(deleteUri, null, null);
	}
	
	private void deleteAllMatches() {
		
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = CalendarContract.Events.CONTENT_URI;   
		
		// Matches every not-deleted event in any calendar whose title contains the team name. That
		// covers the "host - guest" titles addMatch writes for the team's games.
		String selection = "deleted = 0 AND title LIKE '%Velvarix Warszawa%'";
	    
		if (!hasCalendarPermission())
			return;
		
	    int deleted = cr.delete(uri, selection, null);
	    
	    Log.i("KALENDARZ", "deleted = " + deleted);
	}
	
	private void setCalendar(long calID) {

		SharedPreferences settings = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("Calendar", calID);
		editor.commit();
	}
	
	private long getCalendar() {
		
		SharedPreferences settings = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// -1 means no calendar has been chosen yet.
		return settings.getLong("Calendar", -1);
	}
	
	private void setEvents(List<Long> ids) {

		SharedPreferences settings = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Ids are joined with a trailing comma, so [12, 40] becomes "12,40,".
		String value = "";
		for (Long i: ids) {
			
			value += i + ",";
		}
		
		editor.putString("Events", value);
		editor.commit();
	}
	
	private List<Long> getEvents() {

		SharedPreferences settings = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		String value = settings.getString("Events", "");
		
		List<Long> arr = new ArrayList<Long>();
		
		for (String i: value.split(",")) {
			
			// Skips empty pieces, so an empty stored string yields an empty list.
			if (i.length() > 0)
				arr.add(Long.valueOf(i));
		}
		
		return arr;
	}
	
	class AddCalendarEventsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Picks a calendar only when none is stored, then reads the id again; if there is
			// still none, the task ends without changes.
			if (getCalendar() < 0) {
				
				loadCalendar();
			}
			
			long calID = getCalendar();
			if (calID < 0)
				return null;
			
			// Needs AppSystem.initInstance to have run; add mode reads the schedules from it.
			AppSystem app = AppSystem.inst();
			
			if (mMode == ADD_ALL_MODE) {
			
				if (app.schedules != null && app.schedules.size() > 0) {
					
					List<Match> matchesAdded = new ArrayList<Match>();
					
					// Existing team events are removed first so repeated adds do not duplicate
					// entries, and the stored ids are replaced by the new list below.
					deleteAllMatches();
					
					Date now = new Date();
					List<Long> events = new ArrayList<Long>();
					
					int added = 0;
					
					for (Schedule schedule: app.schedules)
						for (ContestPart contestPart: schedule.contestParts)
							for (Match match: contestPart.matches) {
								
								Date matchDate = GetDateAndTime(match.matchDate + "-" + match.matchTime + ":00");
								
								// Adds only future matches with the team as host or guest,
								// ignoring case. List.contains (Match.equals) stops a match listed
								// in several contest parts from being added twice.
								if (matchDate.compareTo(now) > 0 && (	match.host.equalsIgnoreCase("Velvarix Warszawa") || match.guest.equalsIgnoreCase("Velvarix Warszawa")) && 
										!matchesAdded.contains(match)) {
									
									// 0 means the match was not stored, so there is no event to remove later.
									long eventID = addMatch(match, calID);
									if (eventID != 0) {
										events.add(eventID);
										added++;
									}
									
									// Recorded even when addMatch failed, so a failed match is not
									// retried in this run.
									matchesAdded.add(match);
								}
							}
					
					Log.i("KALENDARZ", "Added = " + added);
					setEvents(events);
				}
			}
			else
			if (mMode == REMOVE_ALL_MODE) {
				
				// Deletes each event id saved by the last add; the stored list itself is left as
				// it was.
				List<Long> events = getEvents();
				for (long id: events) {
					
					deleteMatch(id);
				}
			}
			
			return null;
		}
	};
}
