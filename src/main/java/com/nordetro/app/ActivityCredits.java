/*
 * Shows the credits text in a popup that the close icon dismisses with a click sound, and starts
 * Sound each time the screen resumes.
 */
package com.nordetro.app;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.app.view.ViewPopup;

public class ActivityCredits extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        final ImageView close = (ImageView) findViewById(R.id.close_popup);
        ViewPopup popup = ((ViewPopup) findViewById(R.id.popup));
        popup.setClose(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Sound.click(getContext());
                finish();
            }
        });

        // Text height is 100 units of a 4000-unit reference height, applied in pixels; on a 2000
        // px tall screen that is 50 px.
        int textSize = (int) ((float) ((BaseActivity) getContext()).screenHeight() / 4000f * 100f);
        TextView mTextView = (TextView) findViewById(R.id.credits_text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
        
        // The credits string is parsed as HTML so its markup shows as styled text.
        Spanned sp = Html.fromHtml(getString(R.string.credits));
        mTextView.setText(sp);
    }

    @Override
    public void onResume() {
        super.onResume();

        Sound.start(this);
    }

    @Override
    public String getScreenName() {
        // Returns the same screen name string that the imprint screen uses.
        return SCREEN_NAME;
    }

    public static final String SCREEN_NAME = "Imprint";
}
