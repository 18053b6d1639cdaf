/*
 * Shows the first-start screen: a background cropped to the screen, with a title, text and start
 * button placed over it. The button opens ActivityOverview and saves FIRST_START as false.
 * Positions are given in a 3000 by 4000 reference frame that is scaled to the screen height and
 * centred horizontally. normalStop tells onStop whether the screen was left through that button.
 */
package com.nordetro.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetro.app.view.BitmapController;

public class ActivityFirstStart extends BaseActivity {

   @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    public static final String SCREEN_NAME = "FirstStart";

    /**
     * Set just before finish in the start button handler, so onStop can tell that exit apart from
     * the others.
     */
    private boolean normalStop = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);

        Bitmap bitmap_start = BitmapController.getCrop(getApplicationContext(), R.drawable.start, screenWidth(), screenHeight());
        ImageView background = (ImageView) findViewById(R.id.start_background);
        background.setImageBitmap(bitmap_start);

        // shouldWidth is the width the 3000-wide reference would have at this screen height, and
        // minusLeft is half of the part that overflows the screen. On a 1080 by 1920 screen these
        // are 1440 and 180, so the title's left margin is 0.48 * 1370 - 180 = 477 px.
        float shouldWidth = (float) screenHeight() / 4000f * 3000f;
        float minusLeft = (shouldWidth - (float) screenWidth()) / 2;

        TextView title = (TextView) findViewById(R.id.start_box_title);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenHeight() / 4000f * 150f);
        titleParams.topMargin = (int) ((float) screenHeight() / 4000f * 2330f);
        titleParams.leftMargin = (int) ((float) shouldWidth / 3000f * 1370f - minusLeft);
        title.setLayoutParams(titleParams);

        TextView text = (TextView) findViewById(R.id.start_box_text);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) ((float) shouldWidth / 3000f * 1280f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenHeight() / 4000f * 150f);
        textParams.topMargin = (int) ((float) screenHeight() / 4000f * 2600f);
        textParams.leftMargin = (int) ((float) shouldWidth / 3000f * 1280f - minusLeft);
        text.setLayoutParams(textParams);

        final Button startButton = (Button) findViewById(R.id.start_box_button);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) ((float) shouldWidth / 3000f * 1097f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) ((float) screenHeight() / 4000f * 3630f);
        buttonParams.leftMargin = (int) ((float) shouldWidth / 3000f * 1330f - minusLeft);
        startButton.setLayoutParams(buttonParams);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.click(getContext());
                // The listener is removed first so a second tap cannot start the overview twice.
                startButton.setOnClickListener(null);
                Intent i = new Intent(ActivityFirstStart.this, ActivityOverview.class);
                startActivity(i);
                normalStop = true;
                finish();
                // commit writes the flag synchronously, so the next launch sees FIRST_START as
                // false.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit().putBoolean("FIRST_START", false).commit();
            }

        });

    }

    /**
     * Returns false to opt this screen out of auto login.
     */
    @Override
    public boolean doAutoLogin() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        Sound.start(this);
    }

    @Override
    public void onStop() {
        // Sound is paused only when the screen finishes some other way than the start button, such
        // as the back key.
        if (!normalStop && isFinishing()) {
            Sound.pause();
        }
        super.onStop();
    }
}
