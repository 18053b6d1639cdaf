/*
 * Shown when the player has no lives left: a cropped background, a message and a button that
 * simply closes the screen. A loss sound plays 100 ms after creation when sound is enabled, and on
 * resume the shared Sound is paused rather than started.
 */
package com.nordetro.app;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetro.app.view.BitmapController;

public class ActivityNoHearts extends BaseActivity{

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_hearts);

        // Sound.RELEASE_WHEN_DONE handles completion; if SOUND_ACTIVE, which defaults to true, is
        // off, the player is released without ever starting.
        final MediaPlayer mpFlag = MediaPlayer.create(ActivityNoHearts.this, R.raw.heart_lost);
        mpFlag.setOnCompletionListener(Sound.RELEASE_WHEN_DONE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final boolean soundOn = prefs.getBoolean("SOUND_ACTIVE", true);

        Bitmap bitmap_back=BitmapController.getCrop(this, R.drawable.life_lost, screenWidth(),screenHeight());

        Handler handlerBadge = new Handler();
        handlerBadge.postDelayed(new Runnable() {
            public void run() {
                if(soundOn){
                    mpFlag.start();
                } else {
                    mpFlag.release();
                }
            }
        }, 100);

        ImageView img=(ImageView)findViewById(R.id.background);

        img.setImageBitmap(bitmap_back);

        // One size, 180 units of a 4000-unit reference height, serves as the text height, the
        // text's top margin and the button's side and bottom margins; on a 2000 px tall screen
        // that is 90 px.
        int textSize=(int)((float)((BaseActivity)getContext()).screenHeight()/4000f*180f);
        TextView mTextView=(TextView)findViewById(R.id.text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
        params.topMargin=textSize;
        Button btn=(Button)findViewById(R.id.button);
        RelativeLayout.LayoutParams btnParams= (RelativeLayout.LayoutParams)btn.getLayoutParams();
        btnParams.bottomMargin=textSize;
        btnParams.leftMargin=textSize;
        btnParams.rightMargin=textSize;

        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                finish();
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike the other screens, which call Sound.start here, this one calls Sound.pause.
        Sound.pause();
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    public static final String SCREEN_NAME = "NoHearts";
}
