package com.velvarix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvarix.fragments.LoginFragment;

/**
 * The first screen after loading on a first run or a new version: LoginFragment in login mode.
 */
public class LoginActivity extends AppCompatActivity implements LoginFragment.OnLinkClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, LoginFragment.newInstance(false)).commit();
        }
    }

    @Override
    public void onLoginLinkClicked(String link) {
        MainActivity.openLink(this, link);
    }
}
