/*
 * Shows the matches of one schedule in a list with sticky headers, one header per contest part,
 * and handles taps on them. The constructor flattens the chosen schedule's contest parts into one
 * match list. When the club-only option is on, it keeps only matches where Velvarix Warszawa
 * plays. All other methods read that list by position. getView fills a row with teams, scores,
 * date and logos. isEnabled limits taps to upcoming Velvarix matches, and onItemClick then offers
 * the tickets web page or a calendar entry.
 */
package com.velvarix.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.velvarix.fragments.SettingsFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ScheduleAdapter extends CustomBaseAdapter implements StickyListHeadersAdapter, AdapterView.OnItemClickListener{

	/* context and view inflater for adapter */
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Built once and passed to every logo load. resetViewBeforeLoading clears a recycled
	 * ImageView, so it does not show the previous row's logo while the new one loads. Results are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	
	/* match list */
	private List<ArticlesParser.Match> matches;
	/**
	 * Index into AppSystem.inst().schedules, used only in the constructor to pick which schedule
	 * is listed.
	 */
	private int mCurrentSchedule;

	/**
	 * Returns the list index of the match whose position field equals matchPosition, or 0 when
	 * none matches or the list is empty.
	 */
	public int positionIndex(int matchPosition) {
		for (int i = 0; i < matches.size(); ++i) {
			final ArticlesParser.Match match = matches.get(i);
			if (match.position == matchPosition)
				return i;
		}
		// A result of 0 looks the same whether the first match has that position or no match does.
		return 0;
	}

	public ScheduleAdapter(Context context, int currentSchedule) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
		// With the club-only option on, only matches where "Velvarix Warszawa" is host or guest
		// (case-insensitive) are kept.
		boolean bVelvarixOnly = AppSystem.GetOption(context, SettingsFragment.VELVARIX_ONLY_SETTING);
		this.mCurrentSchedule = currentSchedule;
		
		this.matches = new ArrayList<ArticlesParser.Match>();

		// Matches are appended one contest part at a time, so each part's matches stay next to
		// each other, which gives one header per part in getHeaderId. If reading the schedule
		// throws, the list keeps whatever was added before the failure and may be empty.
		try {
			for (ArticlesParser.ContestPart contestPart : AppSystem.inst().schedules
					.get(mCurrentSchedule).contestParts) {
				if (bVelvarixOnly) {
					for (ArticlesParser.Match match : contestPart.matches) {
						if (match.host.equalsIgnoreCase("Velvarix Warszawa") || match.guest.equalsIgnoreCase("Velvarix Warszawa")) {
							this.matches.add(match);
						}
					}					
				}
				else {
					this.matches.addAll(contestPart.matches);
				}
			}

		} catch (Exception e) {
		}

		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
		.build();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
        if (convertView == null) {
        	holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_schedule, parent, false);

            holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.titleText.setTypeface(AppSystem.inst().dosisBook);
            
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        final ArticlesParser.Match match = (ArticlesParser.Match) this.getItem(position);
        holder.titleText.setText(match.contestPart.name);

        return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Every match of one contest part returns the same id, so a run of consecutive matches
		// shares one header. With the club-only filter, a part with no Velvarix match has no rows
		// and so no header.
		final ArticlesParser.Match match = matches.get(position);
		return match.contestPart.id;
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Views are looked up and fonts set only when a row is inflated. A recycled row reuses the
        // ViewHolder in its tag, so each field shown must be overwritten below.
        if (convertView == null) {
            holder = new ViewHolder();

            Typeface dosisBook = AppSystem.inst().dosisBook;
            convertView = inflater.inflate(R.layout.row_schedule, parent, false);

            holder.hostText = (TextView) convertView.findViewById(R.id.host_text);
            holder.hostText.setTypeface(dosisBook);

            holder.guestText = (TextView) convertView.findViewById(R.id.guest_text);
            holder.guestText.setTypeface(dosisBook);

            holder.hostLogo = (ImageView) convertView.findViewById(R.id.host_logo);
            holder.guestLogo = (ImageView) convertView.findViewById(R.id.guest_logo);
            
            holder.velvarixBackground = convertView.findViewById(R.id.velvarix_background);
            
            holder.scoreText = (TextView) convertView.findViewById(R.id.score_text);
            holder.scoreText.setTypeface(dosisBook);

            holder.firstHalfText = (TextView) convertView.findViewById(R.id.first_half_text);
            holder.firstHalfText.setTypeface(dosisBook);

            holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.dateText.setTypeface(dosisBook);

            View weatherLayout = convertView.findViewById(R.id.weather_layout);
            // The weather section of the row layout is hidden once at inflation and never shown
            // here.
            weatherLayout.setVisibility(View.GONE);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		final ArticlesParser.Match match = (ArticlesParser.Match) this.getItem(position);

        holder.hostText.setText(match.host);

        holder.guestText.setText(match.guest);
        
        // Host goals 2 and guest goals 1 give "2 : 1". Half-time goals 1 and 0 give "(1 : 0)" on
        // the next line.
        holder.scoreText.setText(match.score.hostGoals
				+ " : " + match.score.guestGoals);
        
        holder.firstHalfText.setText("(" + match.score.hostGoals1stHalf + " : " + match.score.guestGoals1stHalf + ")");
        
        // The literal " \\ " is one backslash between spaces, so the text reads date \ time.
        holder.dateText.setText(match.matchDate + " \\ " + match.matchTime);
        
        ImageLoader imageLoader = ImageLoader.getInstance();        
		imageLoader.displayImage(match.hostLogo, holder.hostLogo, options);
		imageLoader.displayImage(match.guestLogo, holder.guestLogo, options);
		
		final boolean bVelvarixMatch = match.host.equalsIgnoreCase("Velvarix Warszawa") || match.guest.equalsIgnoreCase("Velvarix Warszawa");
		// Set in both directions because a recycled row may still show the highlight from an
		// earlier Velvarix match.
		holder.velvarixBackground.setVisibility(bVelvarixMatch ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

	/**
	 * Only Velvarix matches that have not started yet are clickable. The parsed string is date + "-"
	 * + time + ":00", so a time of 18:00 becomes "18:00:00".
	 */
	@Override
	public boolean isEnabled(int position) {
		final ArticlesParser.Match match = (ArticlesParser.Match) this.getItem(position);
		
		Date matchDate = ArticlesParser.GetDateAndTime(match.matchDate + "-"
				+ match.matchTime + ":00");
		Date now = new Date();

		// compareTo returning 0 means a match starting exactly now still counts as upcoming. The
		// club check is needed because, without the club-only option, the list also holds other
		// teams' matches.
		return matchDate.compareTo(now) >= 0 && (match.host.equalsIgnoreCase("Velvarix Warszawa") || match.guest.equalsIgnoreCase("Velvarix Warszawa")); 
	}

	/**
	 * Builds the start instant from the same date-time string as isEnabled and passes it to a
	 * calendar app with ACTION_INSERT on Events.CONTENT_URI. Begin and end are the same instant,
	 * so the event has no length. The title is "host - guest", the location is the host name, and
	 * the time is marked busy.
	 */
	private void addMatchToCalendar(final ArticlesParser.Match match) {
		Date matchDate = ArticlesParser.GetDateAndTime(match.matchDate + "-"
				+ match.matchTime + ":00");

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(matchDate);
	    Intent intent = new Intent(Intent.ACTION_INSERT)
	        .setData(Events.CONTENT_URI)
	        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis())
	        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis())
	        .putExtra(Events.TITLE, match.host + " - " + match.guest)
	        .putExtra(Events.EVENT_LOCATION, match.host)
	        .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
	    // As with the tickets page, nothing is started when no calendar app takes the intent.
	    if (intent.resolveActivity(mContext.getPackageManager()) != null)
	    	mContext.startActivity(intent);		
	}
	
	/**
	 * Caches one row's views so recycled rows skip findViewById. velvarixBackground is the
	 * highlight shown only behind Velvarix matches.
	 */
	private class ViewHolder {
		private TextView hostText;
		private TextView guestText;
		private ImageView hostLogo;
        private ImageView guestLogo;
        private TextView scoreText;
        private TextView firstHalfText;
        private TextView dateText;
        
        private View velvarixBackground;
	}

	private class HeaderViewHolder {
		private TextView titleText;
	}

	/**
	 * Index 0 of R.array.match_options_array opens the tickets page, but only when some app can
	 * show it. Any other index adds the match to the calendar, so the array's order must match
	 * this branching. The cancel button has no listener and only closes the dialog.
	 */
	private void showMatchOption(final ArticlesParser.Match match) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    
	    builder.setItems(R.array.match_options_array, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   if (which == 0) {
							Uri webpage = Uri.parse("http://club.example/tickets");
							Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
							if (webIntent.resolveActivity(mContext.getPackageManager()) != null) {
								mContext.startActivity(webIntent);
							}
	            	   }
	            	   else {
	            		   addMatchToCalendar(match);
	            	   }
	           }
	    })
	    .setNegativeButton(R.string.cancel, null);
	    
	    // Create the AlertDialog object and show it
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			// The position indexes the match list directly. A position outside it is logged, and
			// no dialog is shown.
			final ArticlesParser.Match match = matches.get(position);
			
			showMatchOption(match);			
		}
		catch (IndexOutOfBoundsException e) {
			Log.e("ScheduleAdapter", "onItemClick error");
		}
	}
}
