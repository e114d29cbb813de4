/*
 * Collects a birth date, a sex choice and four consent checkboxes, and stores them through
 * AppSystem options; in settings mode it shows the settings toolbar, otherwise the login toolbar.
 * Every checkbox, radio button and date edit calls updateButtons, which enables the login and
 * update buttons only while validData holds. A click either saves or clears the stored values and
 * calls AppSystem.getRegId. The login paths then open MainActivity, while the settings paths
 * return to the previous screen. Links inside the first consent text are passed to the host
 * activity, which onAttach requires to implement OnLinkClickedListener.
 */
package com.velvarix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.MainActivity;
import com.velvarix.R;
import com.velvarix.views.FontManager;

public class LoginFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Button loginButton;
    private Button updateButton;

    private CheckBox accept1;
    private CheckBox accept2;
    private CheckBox accept3;
    private CheckBox accept4;

    private RadioButton radioMan;
    private RadioButton radioWoman;

    private EditText dateText;

    /**
     * False unless the arguments say otherwise; it decides which toolbar is visible and nothing
     * else in this class.
     */
    private boolean mSettings = false;

    private static final String SETTINGS = "settings";

    /**
     * The mode travels in the arguments bundle rather than a field, so it is read again in
     * onCreate when the framework recreates the fragment.
     */
    public static LoginFragment newInstance(boolean settings) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(SETTINGS, settings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the state
     * comes from the arguments, not from here.
     */
    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSettings = getArguments().getBoolean(SETTINGS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        Button withoutLogin = (Button) view.findViewById(R.id.button_without_login);
        withoutLogin.setTypeface(FontManager.getInstance().getFont("dosis-book.ttf"));
        withoutLogin.setOnClickListener(this);

        loginButton = (Button) view.findViewById(R.id.button_login);
        loginButton.setTypeface(FontManager.getInstance().getFont("dosis-book.ttf"));
        loginButton.setOnClickListener(this);

        updateButton = (Button) view.findViewById(R.id.button_update_data);
        updateButton.setTypeface(FontManager.getInstance().getFont("dosis-book.ttf"));
        updateButton.setOnClickListener(this);

        Button clearButton = (Button) view.findViewById(R.id.button_clear_data);
        clearButton.setTypeface(FontManager.getInstance().getFont("dosis-book.ttf"));
        clearButton.setOnClickListener(this);


        // The accept_1 string is parsed as HTML so that its anchors become spans routed to
        // mListener rather than plain text.
        String regulations = getString(R.string.accept_1);
        TextView acceptText1 = (TextView) view.findViewById(R.id.accept_text_1);
        setTextViewHTML(acceptText1, regulations);

        accept1 = (CheckBox) view.findViewById(R.id.accept_1);
        accept1.setOnCheckedChangeListener(this);

        accept2 = (CheckBox) view.findViewById(R.id.accept_2);
        accept2.setOnCheckedChangeListener(this);

        accept3 = (CheckBox) view.findViewById(R.id.accept_3);
        accept3.setOnCheckedChangeListener(this);

        accept4 = (CheckBox) view.findViewById(R.id.accept_4);
        accept4.setOnCheckedChangeListener(this);

        radioWoman = (RadioButton) view.findViewById(R.id.radio_woman);
        radioWoman.setOnCheckedChangeListener(this);

        radioMan = (RadioButton) view.findViewById(R.id.radio_man);
        radioMan.setOnCheckedChangeListener(this);

        dateText = (EditText) view.findViewById(R.id.date_text);

        // Only afterTextChanged does work, so each edit, including the setText in loadData,
        // re-runs the button check.
        dateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtons();
            }
        });

        View loginToolbar = view.findViewById(R.id.login_toolbar);
        View settingsToolbar = view.findViewById(R.id.settings_toolbar);

        loginToolbar.setVisibility(mSettings ? View.GONE : View.VISIBLE);
        settingsToolbar.setVisibility(mSettings ? View.VISIBLE : View.GONE);

        // Stored values are loaded only on first creation, so they do not overwrite widget state
        // the framework restores after recreation.
        if (savedInstanceState == null) {
            loadData();
        }

        return view;
    }

    /**
     * Login and update always share one enabled state, since only one of them is reachable in a
     * given mode.
     */
    private void updateButtons() {
        boolean valid = validData();
        loginButton.setEnabled(valid);
        updateButton.setEnabled(valid);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateButtons();
    }

    /**
     * accept4 is optional. Only the date's length is checked, so any six characters pass: "010190"
     * passes, "01011990" (8 characters) fails.
     */
    private boolean validData() {
        return (accept1.isChecked()
                && accept2.isChecked()
                && accept3.isChecked()
                && (radioMan.isChecked() || radioWoman.isChecked())
                && dateText.getText().toString().length() == 6);
    }

    /**
     * LOGIN_KEY is stored before MainActivity starts. Finishing the host activity removes this
     * screen from the back stack.
     */
    private void startMainActivity() {
        AppSystem.SetOption(getActivity(), AppSystem.LOGIN_KEY, true);

        Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Login saves the form and opens the main screen, while "without login" clears the stored data
     * first. Update saves the form, clear deletes it, and both reload the form before going back.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_login) {
            saveData();
            AppSystem.getRegId(getActivity().getApplicationContext());
            startMainActivity();
        } else if (v.getId() == R.id.button_without_login) {
            deleteData();
            AppSystem.getRegId(getActivity().getApplicationContext());
            startMainActivity();
        } else if (v.getId() == R.id.button_update_data) {
            saveData();
            // Reloading after saving shows exactly what was stored, for example a sex of "m"
            // written when neither radio was checked.
            loadData();
            AppSystem.getRegId(getContext().getApplicationContext());
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.button_clear_data) {
            deleteData();
            loadData();
            AppSystem.getRegId(getContext().getApplicationContext());
            getActivity().onBackPressed();
        }
    }

    /**
     * Implemented by the host activity, which receives the URL of any link tapped in the consent
     * text.
     */
    public interface OnLinkClickedListener {
        void onLoginLinkClicked(String link);
    }

    private OnLinkClickedListener mListener;

    /**
     * Puts a ClickableSpan on the same range with the same flags and removes the URLSpan. A tap
     * then goes to mListener instead of the URLSpan's own handling.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                mListener.onLoginLinkClicked(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * LinkMovementMethod is required for the TextView to deliver taps to the clickable spans.
     * Without it the links render but do nothing.
     */
    private void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The array is taken before the loop, so replacing spans inside the loop does not affect
        // the iteration.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnLinkClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;
        super.onDetach();
    }

    /**
     * Fills the form from storage. The birth-date cursor is moved to the end of the text.
     */
    private void loadData() {
        dateText.setText(AppSystem.GetStringOption(getActivity(), AppSystem.BIRTH_KEY));
        dateText.setSelection(dateText.getText().length());

        String sex = AppSystem.GetStringOption(getActivity(), AppSystem.SEX_KEY);

        // "w" or "m" in either case selects a radio button. Any other value, such as the empty
        // string written by deleteData, leaves both as they were.
        if (sex.equalsIgnoreCase("w")) {
            radioWoman.setChecked(true);
        } else if (sex.equalsIgnoreCase("m")) {
            radioMan.setChecked(true);
        }

        // Each checkbox maps to one boolean key, and these are the same pairs that saveData writes
        // and deleteData resets.
        accept1.setChecked(AppSystem.GetOption(getActivity(), AppSystem.ACCEPTED_KEY));
        accept2.setChecked(AppSystem.GetOption(getActivity(), AppSystem.DATE_PROCESSING_KEY));
        accept3.setChecked(AppSystem.GetOption(getActivity(), AppSystem.PUSH_NOTIFICATIONS_KEY));
        accept4.setChecked(AppSystem.GetOption(getActivity(), AppSystem.BETTING_KEY));

        validData();
    }

    /**
     * Sex is stored as "w" only when the woman button is checked, otherwise as "m". Saving also
     * clears NOTIFICATIONS_FORBIDDEN_KEY.
     */
    private void saveData() {
        AppSystem.SetStringOption(getActivity(), AppSystem.BIRTH_KEY, dateText.getText().toString());
        AppSystem.SetStringOption(getActivity(), AppSystem.SEX_KEY, radioWoman.isChecked() ? "w" : "m");
        AppSystem.SetOption(getActivity(), AppSystem.ACCEPTED_KEY, accept1.isChecked());
        AppSystem.SetOption(getActivity(), AppSystem.DATE_PROCESSING_KEY, accept2.isChecked());
        AppSystem.SetOption(getActivity(), AppSystem.PUSH_NOTIFICATIONS_KEY, accept3.isChecked());
        AppSystem.SetOption(getActivity(), AppSystem.BETTING_KEY, accept4.isChecked());
        AppSystem.SetOption(getActivity(), AppSystem.NOTIFICATIONS_FORBIDDEN_KEY, false);
    }

    /**
     * Empties both strings, sets every consent flag false and sets NOTIFICATIONS_FORBIDDEN_KEY
     * true, the opposite of what saveData leaves.
     */
    private void deleteData() {
        AppSystem.SetStringOption(getActivity(), AppSystem.BIRTH_KEY, "");
        AppSystem.SetStringOption(getActivity(), AppSystem.SEX_KEY, "");
        AppSystem.SetOption(getActivity(), AppSystem.ACCEPTED_KEY, false);
        AppSystem.SetOption(getActivity(), AppSystem.DATE_PROCESSING_KEY, false);
        AppSystem.SetOption(getActivity(), AppSystem.PUSH_NOTIFICATIONS_KEY, false);
        AppSystem.SetOption(getActivity(), AppSystem.BETTING_KEY, false);
        AppSystem.SetOption(getActivity(), AppSystem.NOTIFICATIONS_FORBIDDEN_KEY, true);
    }
}
