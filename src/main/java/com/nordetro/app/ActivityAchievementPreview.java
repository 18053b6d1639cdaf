/*
 * Shows a popup preview of one achievement, chosen by the id stored under SHARE_ACHIEVEMENT in the
 * default shared preferences; the activity finishes at once when that id is 0. onCreate reads the
 * id, asks the game manager whether the achievement is unlocked, sizes the thumbnail and texts
 * from the screen height, then fills in the name and the matching entry of desc. Only an unlocked
 * achievement gets a working share button that publishes a feed through the Facebook helper; a
 * locked one hides it. The close button plays a click sound and finishes.
 */
package com.nordetro.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.nordetro.app.plugins.game.BaseGameActivity;
import com.nordetro.app.view.TabsAchievementsImage;
import com.nordetro.app.view.ViewPopup;

public class ActivityAchievementPreview extends BaseActivity {

	/**
	 * Achievement id read from preferences; 0 means none was chosen, and desc is looked up at id -
	 * 1, so id 1 selects the first entry.
	 */
	private int id;
	/**
	 * Shared with the share click listener, which builds its feed name from it after onCreate has
	 * set the achievement name.
	 */
	private String textField ;

	public static final String SCREEN_NAME = "AchievementPreview";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_achievement);
        
        SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
        id = sharedPref.getInt("SHARE_ACHIEVEMENT", 0);
        if (id==0) {
            finish();
            return;
        }
        
        ImageView close = (ImageView) findViewById(R.id.close_popup);
        final ViewPopup popup = (ViewPopup) findViewById(R.id.popup);
        
        popup.setClose(close);
        close.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {
					Sound.click(getContext());
					finish();
					
				}
			});

        // Decides the thumbnail look and whether sharing is offered.
        boolean unlocked = ((BaseGameActivity)getContext()).getGameManager().isAchievementUnlocked(id);

        // Placeholder text, replaced by the achievement name once the thumbnail is found.
        textField = " - ";
        
        // sizes are scaled relative to the screen height
        TabsAchievementsImage thumbnail = (TabsAchievementsImage) findViewById(R.id.level_pic);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
        // Every size in this method is a fixed fraction of screen height over a 4000 unit scale;
        // for a 1920 px screen, height is 1920 / 4000 * 150 = 72 px margins and width is 480 px.
        int height = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 150f);
        int width = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 1000f);
        
        params.width = width;
        params.topMargin = height;
        params.bottomMargin = height;
        
        thumbnail.setLayoutParams(params);
        
        String drawableName;
        if (thumbnail != null){
        	textField = getGameManager().getAchievement(id).getName();
    		// Drawable names follow the id, for example id 3 gives "achievement_3".
    		drawableName = "achievement_" + id;

			if (unlocked) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					thumbnail.setAlpha(1.0f);
			}
			else {
				// View.setAlpha needs Honeycomb or later, so a locked achievement is faded to 5%
				// there and older devices switch to the "achievement__empty" drawable instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					thumbnail.setAlpha(0.05f);
				else {
					drawableName = "achievement__empty";
				}
			}
			// getIdentifier returns 0 when no drawable has that name, in which case the background
			// is left unchanged.
			int resID = getContext().getResources()
					.getIdentifier(drawableName , "drawable", getContext().getPackageName());
			if (resID != 0) 
				thumbnail.setBackgroundResource(resID);
		}
        
        // With a 1920 px screen this is 67 px; the description below gets 48 px and side margins
        // of 24 px.
        int levelFontSize = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 140f);

        TextView levelName = (TextView) findViewById(R.id.level_name);
        levelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelFontSize);
        if (levelName != null)
            levelName.setText(textField);

        int descFontSize = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 100f);

        TextView levelDesc = (TextView) findViewById(R.id.level_text);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) levelDesc.getLayoutParams();
        int margin = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 50f);
        params2.leftMargin = margin;
        params2.rightMargin = margin;
        levelDesc.setLayoutParams(params2);
        levelDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFontSize);
        if (levelDesc != null)
            levelDesc.setText(desc[id - 1]);

        // The share listener is only attached when unlocked, so a locked achievement can never be
        // published.
        if (unlocked) {
        	findViewById(R.id.share_ach).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Feed text combines the achievement name and its description from desc at the
					// same id - 1 index.
					Feed feed = new Feed.Builder()
				    .setName("Look at this Achievement: " + textField)
				    .setCaption("on Sam's Adventure" )
				    .setDescription(desc[id-1])
				    .setPicture("https://media.example/share-points.jpg")
				    .setLink("http://page.example/").build();
					
					getmSimpleFacebook().publish(feed, true, new OnPublishListener() {
		                @Override
		                public void onComplete(String response) {
		                	super.onComplete(response);
		                }
		            });
				}
			});
        }
        else 
        	findViewById(R.id.share_ach).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the sound each time the activity returns to the foreground.
        Sound.start(this);
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Descriptions ordered by achievement id, starting at id 1; the twelve entries cover ids 1 to
     * 12.
     */
    String[] desc = new String[] { 
    	"Ready to go? Earn your first 6,500 stars to unlock this achievement.",
    	"Achieve 10,020 stars to become a real Mammut Tamer.",
    	"Earn 24,570 stars and get promoted to the rank of a Hunting Master.",
    	"Be the Son of Ra, unlock this achievement with 47,370 stars.",
    	"The Brave Fighters were the elite of Ancient Greece. 86,370 stars will give you access to this club!",
    	"Show your English supremacy to the world. 125,500 stars will save you an advanced status.",
    	"Unlock 155,820 stars to turn into a real royal: The Silent King.",
    	"Peace means harmony and understanding. Become a Peace Maker in the Wild Wild West by achieving 284,520 stars.",
    	"Cash is King! Improve your English, unlock 526,620 stars and become the one and only Money Expert!",
    	"Congrats, 25 games done! This saves you an advanced gamer status: the Game King.",
    	"Yippie, 25 tests done! Seems like you're prepared  to be a true Test Master.",
    	"Power, Power, Power! 24 hours interactive in the app qualifies you to be a real Power Lord 24!"
    	};
}
