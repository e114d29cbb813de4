/*
 * Renders one league table from AppSystem.inst().tables as list rows, either as one block or split
 * into two groups. With groupDivision "1", the rows are: group title, column header, first half of
 * the teams, second title, column header, then the remaining teams. Otherwise there is one column
 * header followed by all teams. The constructor fixes the title positions div1 and div2. getCount,
 * getItemViewType and getView use them to tell row kinds apart and to map each team row to an
 * index in mTable.teams. SetHeader and SetTeam are static and fill the team row layout of whatever
 * view they are given.
 */
package com.velvarix.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;

public class TableAdapter extends CustomBaseAdapter {
	private LayoutInflater inflater = null;

	private ArticlesParser.Table mTable;
	/**
	 * The green pair shades teams of an undivided table and of the first group. The red pair
	 * shades the second group. Both alternate by team index.
	 */
	private int light, dark, redLight, redDark;
	/**
	 * Row positions of the group titles. div2 = -1 means there is no second title.
	 */
	private int div1, div2;
	private int rowHeight;
	
	private boolean bDivision;
	
	private int currentTable;
	
	public TableAdapter(final Context context, int current_table) {
		// init
		inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();		
		light = resources.getColor(R.color.light_green);
		dark = resources.getColor(R.color.dark_green);
		
		redLight = resources.getColor(R.color.light_red);
		redDark = resources.getColor(R.color.dark_red);

		currentTable = current_table;
		// With no tables loaded, mTable stays null and getCount returns 0, so no rows are
		// requested.
		if (AppSystem.inst().tables != null) {
			this.mTable = AppSystem.inst().tables.get(currentTable);

			bDivision = mTable.groupDivision.equalsIgnoreCase("1");			
			if (bDivision) {
				div1 = 0;
				// The first group gets the lower half of the teams, rounded down. With 16 teams,
				// div2 is 10. Rows 2 to 9 hold teams 0 to 7, row 10 is the second title, row 11 is
				// the header, and rows 12 to 19 hold teams 8 to 15. That matches getCount's 16 + 4
				// = 20.
				div2 = 2 + (mTable.teams.size() / 2);
			}
			else {
				div1 = 0;
				div2 = -1;
			}
		}
		
		rowHeight = context.getResources().getDimensionPixelSize(R.dimen.team_row_height);
	}

	@Override
	public int getCount() {
		return mTable == null ? 0 : mTable.teams.size() + (bDivision ? 4 : 1);
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item objects, and getView reads team data straight from mTable.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
	    // return type
	    int type = 0;
	    // Only the group titles use the title layout. Column header rows are type 0 and reuse the
	    // team row layout through SetHeader.
	    if (bDivision && (position == div1 || position == div2)) {
	        type = 1;
	    }
	    return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// team row and group title
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get correct type for current entry
		final int type = getItemViewType(position);
		if (convertView == null) {
			if (type == 0)
				convertView = inflater.inflate(R.layout.row_team, null);
			else
				convertView = inflater.inflate(R.layout.row_team_header, null);
		}
		
		if (type == 0) {
			// pos is the team index. The offset is 1 for the single header, 2 before div2 (title
			// and header) and 4 after it (two titles, two headers). Header rows also get a pos,
			// only for shading.
			int pos = position - 1;
			boolean bHeader = false;

			if (bDivision) {
				if (position > div2)
					pos = position - 4;
				else
					pos = position - 2;

				if (position > div2)
					convertView.setBackgroundColor((pos % 2) == 0 ? redLight : redDark);
				else
					convertView.setBackgroundColor((pos % 2) == 0 ? light : dark);

				if (position == div1+1 || position == div2+1)
					bHeader = true;
			} else {
				convertView.setBackgroundColor((pos % 2) == 0 ? light : dark);

				if (position == div1)
					bHeader = true;
			}
			
			if (bHeader) {
				SetHeader(convertView);
			} else {
				// get data for current item
				ArticlesParser.MatchTeam team = mTable.teams.get(pos);

				if (bDivision) {
					if (position > div2) {
						SetTeam(convertView, team);
					} else {
						SetTeam(convertView, team);
					}
				} else {
					SetTeam(convertView, team);
				}
			}
			
		} else {
			final TextView name = (TextView) convertView.findViewById(R.id.title_text);
			name.setTypeface(AppSystem.inst().dosisBook);
			// The row at div1 gets the first group's title, and the row at div2 gets the second.
			name.setText((position == div1) ? "GRUPA MISTRZOWSKA" : "GRUPA SPADKOWA");
		}

		return convertView;
	}
	
	public static void SetHeader(final View convertView) {
		Typeface dosisBook = AppSystem.inst().dosisBook;
		
		TextView tv = (TextView)convertView.findViewById(R.id.text_index);
		tv.setText("LP");
		tv.setTypeface(dosisBook);
		
		tv = (TextView)convertView.findViewById(R.id.text_team);
		tv.setText("DRU\u017bYNA");
		tv.setTypeface(dosisBook);

		tv = (TextView)convertView.findViewById(R.id.text_points);
		tv.setText("P");
		tv.setTypeface(dosisBook);

		tv = (TextView)convertView.findViewById(R.id.text_matches);
		tv.setText("M");
		tv.setTypeface(dosisBook);

		tv = (TextView)convertView.findViewById(R.id.text_wins);
		tv.setText("Z");
		tv.setTypeface(dosisBook);

		tv = (TextView)convertView.findViewById(R.id.text_draws);
		tv.setText("R");
		tv.setTypeface(dosisBook);

		tv = (TextView)convertView.findViewById(R.id.text_loses);
		tv.setText("P");
		tv.setTypeface(dosisBook);

		tv = (TextView)convertView.findViewById(R.id.text_goals);
		// text_goals is optional in the row layout, so it is filled only when present.
		if (tv != null) {
			tv.setText("BRAMKI");
			tv.setTypeface(dosisBook);
		}
	}

	/**
	 * The Velvarix row gets white text and all others grey. The index shown is the given position,
	 * not the row number.
	 */
	public static void SetTeam(final View convertView, final ArticlesParser.MatchTeam team, final int position) {
		Typeface dosisBook = AppSystem.inst().dosisBook;
		
		boolean bVelvarix = team.name.equalsIgnoreCase("Velvarix Warszawa");

		TextView tv = (TextView) convertView.findViewById(R.id.text_index);
		tv.setText(String.valueOf(position));
		tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
		tv.setTypeface(dosisBook);

		tv = (TextView) convertView.findViewById(R.id.text_team);
		tv.setText(team.name);
		tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
		tv.setTypeface(dosisBook);

		tv = (TextView) convertView.findViewById(R.id.text_points);
		tv.setText(team.points);
		tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
		tv.setTypeface(dosisBook);

		tv = (TextView) convertView.findViewById(R.id.text_matches);
		tv.setText(team.matches);
		tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
		tv.setTypeface(dosisBook);

		tv = (TextView) convertView.findViewById(R.id.text_wins);
		tv.setText(team.win);
		tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
		tv.setTypeface(dosisBook);

		tv = (TextView) convertView.findViewById(R.id.text_draws);
		tv.setText(team.draw);
		tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
		tv.setTypeface(dosisBook);

		tv = (TextView) convertView.findViewById(R.id.text_loses);
		tv.setText(team.loose);
		tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
		tv.setTypeface(dosisBook);

		tv = (TextView) convertView.findViewById(R.id.text_goals);
		if (tv != null) {
			tv.setText(team.goals);
			tv.setTextColor(Color.parseColor(bVelvarix ? "#FFFFFF" : "#BBBBBB"));
			tv.setTypeface(dosisBook);
		}
	}
	
	public static void SetTeam(final View convertView, final ArticlesParser.MatchTeam team) {
		// The index column shows the team's own position field parsed as an int, not its row. A
		// non-numeric value throws NumberFormatException.
		final int position = Integer.valueOf(team.position);
		SetTeam(convertView, team, position);
	}

	/**
	 * Every row, whether header or team, reports the same pixel height, read once in the
	 * constructor.
	 */
	@Override
	public int getRowHeight(int position) {
		return rowHeight;
	}
}
