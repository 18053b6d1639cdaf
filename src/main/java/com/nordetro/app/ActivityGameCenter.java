/*
 * Asks whether to sign in: Yes starts a user-initiated sign-in, and No stores GAME_CENTER as 1 and
 * closes the screen. The back key does nothing, so the screen ends only through No or a sign-in
 * result. Success finishes the screen, while failure restores the Yes button for another try.
 */
package com.nordetro.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class ActivityGameCenter extends BaseActivity {

    public static final String SCREEN_NAME = "GameCenter";

    private Button btnYes, btnNo;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);

        this.btnYes = (Button) findViewById(R.id.game_center_btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Sound.click(getContext());
                // Yes stays disabled and dimmed until a sign-in result arrives; setAlpha exists
                // only from Honeycomb on, so older devices skip the dimming.
                btnYes.setOnClickListener(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    btnYes.setAlpha(0.25f);
                }
                beginUserInitiatedSignIn();

            }
        });

        this.btnNo = (Button) findViewById(R.id.game_center_btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.click(getContext());
                btnNo.setOnClickListener(null);
                finish();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit().putInt("GAME_CENTER", 1).commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Sound.start(this);
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onBackPressed() {
    }

    @SuppressLint("NewApi")
    @Override
    public void onSignInFailed() {
        // Restores full opacity and a fresh listener so the user can retry; this listener plays no
        // click sound.
        super.onSignInFailed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            btnYes.setAlpha(1f);
        }
        btnYes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                btnYes.setOnClickListener(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    btnYes.setAlpha(0.25f);
                }
                beginUserInitiatedSignIn();
            }
        });
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        finish();
    }
}
