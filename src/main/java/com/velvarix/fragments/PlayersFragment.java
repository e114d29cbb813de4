/*
 * Lists the players of AppSystem's team. Each row_player row shows the number, the name in upper
 * case, the position in lower case and a photo loaded by the image loader. The adapter reads the
 * team on every call. A tap hands the row position to the activity, which opens PlayerFragment.
 */
package com.velvarix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.velvarix.views.ViewHelpers;

/**
 * The squad: a row_player row for each player of the first team; a tap opens PlayerFragment.
 */
public class PlayersFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnPlayerSelectedListener {
        void onPlayerSelected(int position);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ViewHelpers.setHeader(view, getString(R.string.players));

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // No team loaded (null) gives no rows, so getItem and getView are only reached
                // once a team is in place.
                return AppSystem.inst().team == null ? 0 : AppSystem.inst().team.players.size();
            }

            @Override
            public Object getItem(int position) {
                return AppSystem.inst().team.players.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Typefaces are set only when a row is inflated; a recycled row keeps them and
                // needs only its texts and photo rebound.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_player, parent, false);
                    ((TextView) convertView.findViewById(R.id.number_text)).setTypeface(AppSystem.inst().dosisSemibold);
                    ((TextView) convertView.findViewById(R.id.name_text)).setTypeface(AppSystem.inst().dosisMedium);
                    ((TextView) convertView.findViewById(R.id.position_text)).setTypeface(AppSystem.inst().dosisBook);
                }
                // Every field is set on each bind, since a recycled row still holds the previous
                // player's values.
                ArticlesParser.Player player = AppSystem.inst().team.players.get(position);
                ((TextView) convertView.findViewById(R.id.number_text)).setText(player.playerNumber);
                ((TextView) convertView.findViewById(R.id.name_text)).setText(player.name.toUpperCase());
                ((TextView) convertView.findViewById(R.id.position_text)).setText(player.position.name.toLowerCase());
                ImageLoader.getInstance().displayImage(player.photo, (ImageView) convertView.findViewById(R.id.photo_view),
                        AppSystem.inst().options);
                return convertView;
            }
        });
        return view;
    }

    /**
     * Passes the list position unchanged; MainActivity hands it to PlayerFragment.newInstance.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OnPlayerSelectedListener) getActivity()).onPlayerSelected(position);
    }
}
