/*
 * Shows one player's profile taken from AppSystem.inst().team.players, selected by the index
 * passed in the arguments. The photo is loaded with Universal Image Loader's display options
 * shared through AppSystem. Each text view gets one of the shared Dosis typefaces. Label views
 * only receive a typeface, and the value views receive the player's data.
 */
package com.velvarix.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlayerFragment extends Fragment {

    /**
     * Index into AppSystem.inst().team.players. Without arguments it stays 0.
     */
    private int mPlayerPos;
    private static final String PLAYER_POS = "player_position";

    public static PlayerFragment newInstance(int playerPosition) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt(PLAYER_POS, playerPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlayerPos = getArguments().getInt(PLAYER_POS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        // The player is resolved each time the view is built, so it reflects the team list held by
        // AppSystem at that moment.
        ArticlesParser.Player player = AppSystem.inst().team.players.get(mPlayerPos);
        Typeface dosisBook = AppSystem.inst().dosisBook;
        Typeface dosisSemibold = AppSystem.inst().dosisSemibold;

        ImageView photoView = (ImageView) view.findViewById(R.id.photo_view);
        // displayImage loads the picture asynchronously into the ImageView, using the shared
        // options object.
        ImageLoader.getInstance().displayImage(player.photo,
                photoView, AppSystem.inst().options);

        TextView nameText = (TextView) view.findViewById(R.id.name_text);
        // Uppercasing without a Locale argument follows the device's default locale.
        nameText.setText(player.name.toUpperCase());
        nameText.setTypeface(AppSystem.inst().dosisMedium);

        TextView numberText = (TextView) view.findViewById(R.id.number_text);
        numberText.setTypeface(dosisSemibold);
        numberText.setText(player.playerNumber);

        // Label text comes from the layout, and only the font is set here.
        TextView positionLabel = (TextView) view.findViewById(R.id.position_label);
        positionLabel.setTypeface(dosisBook);

        TextView birthDateLabel = (TextView) view.findViewById(R.id.birth_date_label);
        birthDateLabel.setTypeface(dosisBook);

        TextView birthPlaceLabel = (TextView) view.findViewById(R.id.birth_place_label);
        birthPlaceLabel.setTypeface(dosisBook);

        TextView nationalityLabel = (TextView) view.findViewById(R.id.nationality_label);
        nationalityLabel.setTypeface(dosisBook);

        TextView heightWeightLabel = (TextView) view.findViewById(R.id.height_weight_label);
        heightWeightLabel.setTypeface(dosisBook);

        TextView positionText = (TextView) view.findViewById(R.id.position_info_text);
        positionText.setTypeface(dosisBook);
        positionText.setText(player.position.name);

        TextView dateText = (TextView) view.findViewById(R.id.birth_date_text);
        dateText.setTypeface(dosisBook);
        dateText.setText(player.birthDate);

        TextView placeText = (TextView) view.findViewById(R.id.birth_place_text);
        placeText.setTypeface(dosisBook);
        placeText.setText(player.birthPlace);

        TextView nationalityText = (TextView) view.findViewById(R.id.nationality_text);
        nationalityText.setTypeface(dosisBook);
        nationalityText.setText(player.nationality);

        TextView heightText = (TextView) view.findViewById(R.id.height_weight_text);
        heightText.setTypeface(dosisBook);
        // Height and weight are joined into one line, for example 185 and 78 become "185 cm / 78
        // kg".
        heightText.setText(player.height + " cm / " + player.weight + " kg");

        return view;
    }
}
