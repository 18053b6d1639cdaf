/*
 * Shows the main map screen: a vertically scrolling map built from every adventure's items, a
 * slide-out menu pane holding ActivityOverviewTabs, and a lives counter that opens ActivityBilling
 * when tapped. onCreate sizes the fixed views once, and onResume redraws the map and decides which
 * overlays or follow-up screens to show. Those are a celebration sequence when the current
 * adventure id differs from the one cached in currentAdventure, a tutorial step chosen by the
 * TUTORIAL preference, and delayed prompts for rating or the game-center screen.
 * dispatchTouchEvent cooperates with the same TUTORIAL value to hold back touches while a tutorial
 * step is active.
 */
package com.nordetro.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.nordetro.app.manager.data.Adventure;
import com.nordetro.app.manager.data.AdventureContentItem;
import com.nordetro.app.view.BitmapController;
import com.nordetro.app.view.BubbleListener;
import com.nordetro.app.view.ConfettiView;
import com.nordetro.app.view.ImageViewWin;
import com.nordetro.app.view.ViewLife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityOverview extends BaseActivity implements SlidingPaneLayout.PanelSlideListener  {

	public final static String SCREEN_NAME = "Overview";
	
	/**
	 * Menu pane content; refreshed after sign-in results and when the second tutorial step ends.
	 */
	ActivityOverviewTabs fragment;
	ConfettiView confettiView;
	
	/**
	 * Keeps the game-center prompt to at most one launch per instance of this activity.
	 */
	boolean tryToStartGameCenter = false;
	
	/**
	 * Animation of the highlighted map button; drawMap replaces it and both drawMap and onResume
	 * start it.
	 */
	AnimationDrawable blinkAnimation;
	
	boolean threadRun;
	
	/**
	 * Scroll position that centres the highlighted button vertically, computed in drawMap.
	 */
	int activeItemOffset = 0;

	/**
	 * Id of the adventure seen at the last check; onResume compares it with the game manager's to
	 * detect that an adventure was just completed.
	 */
	int currentAdventure;
	
	boolean blockSound = false;
	/**
	 * Hit rectangle for tutorial taps as x, y, width, height in raw touch coordinates.
	 */
	int[] tutorialButton = new int[]{0,0,0,0};
	
	private LinearLayout lifeLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview);
				
		
		// First sizes the menu pane at 85% of the screen width; when both screen dimensions are
		// positive the block further down overrides this with 4/5, e.g. 1000 px wide gives 850 and
		// then 800.
		int width = (int) (screenWidth() * 0.85f);
		int height = SlidingPaneLayout.LayoutParams.MATCH_PARENT;
        SlidingPaneLayout.LayoutParams fp = new SlidingPaneLayout.LayoutParams(width, height);
        
   
        FrameLayout fr = (FrameLayout) findViewById(R.id.menu_frame);
        fr.setLayoutParams(fp);
    
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new ActivityOverviewTabs();
     
        transaction.replace(R.id.menu_frame, fragment);
        transaction.commit();
       
        
        
        
        // The SimpleFacebook configuration is static, so it is set here before any screen reached
        // from this one uses the library.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
	        .setAppId(getString(R.string.facebook_app_id))
	        .setPermissions(Settings.FB_PERMISSIONS)
	        .build();
        SimpleFacebook.setConfiguration(configuration);
        BitmapController.init(this);
        

        ImageView life_img = (ImageView) findViewById(R.id.life_img);
        LinearLayout.LayoutParams life_imgParams = (LinearLayout.LayoutParams) life_img.getLayoutParams();
        // Sizes scale with screen height against a 4000-unit reference, e.g. at 2000 px high the
        // icon is 310 * 0.5 = 155 px square and pulled 85 px left.
        life_imgParams.leftMargin = -(int) ((float)170 * ((float)screenHeight() / (float)4000));
        life_imgParams.height = (int) ((float)310 * ((float)screenHeight() / (float)4000));
        life_imgParams.width = (int) ((float)310 * ((float)screenHeight() / (float)4000));
        life_img.setLayoutParams(life_imgParams);
        
        final ViewLife life_text = (ViewLife) findViewById(R.id.life_amount_num);
        life_text.setText(""+getGameManager().getLifeToString());

		View.OnClickListener life = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityOverview.this,ActivityBilling.class);
				
				startActivity(intent);
				
			}
		};
		life_text.setOnClickListener(life);
		life_img.setOnClickListener(life);
		
		// The parent of the life icon is hidden in onPause and shown again in onResume, so it is
		// kept in a field.
		lifeLayout = (LinearLayout) life_img.getParent();
        ViewGroup.LayoutParams params = lifeLayout.getLayoutParams();
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) params;
        frame.topMargin = (int) ((float)10 * ((float)screenHeight() / (float)4000));
        frame.rightMargin = (int) ((float)30 * ((float)screenHeight() / (float)4000));
        lifeLayout.setLayoutParams(frame);
        
        ImageView menu = (ImageView) findViewById(R.id.menu_toggle);
        ViewGroup.LayoutParams pmenu = menu.getLayoutParams();
        FrameLayout.LayoutParams fmenu = (FrameLayout.LayoutParams) pmenu;
        fmenu.topMargin = (int) ((float)10* ((float)screenHeight() / (float)4000));
        fmenu.height = (int) ((float)310 * ((float)screenHeight() / (float)4000));
        fmenu.width = (int) ((float)310 * ((float)screenHeight() / (float)4000));
        menu.setLayoutParams(fmenu);
        
        SlidingPaneLayout p = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
        // A fully transparent fade colour disables the pane's own dimming; the darkner view is
        // dimmed in onPanelSlide instead.
        p.setSliderFadeColor(0x00ffffff);
        p.setPanelSlideListener(this);
        
        int widthPane = screenWidth();
    	int heightPane = screenHeight();

    	if(widthPane > 0 && heightPane > 0) {
	    	FrameLayout layout = (FrameLayout) findViewById(R.id.menu_frame);
	        ViewGroup.LayoutParams params2 = layout.getLayoutParams();
	        params2.height = heightPane;
	        params2.width = widthPane * 4 / 5;
    	}
        
        confettiView = (ConfettiView) findViewById(R.id.confetti_view);
        
        // Caches the adventure at creation, so a completion reached before the first onResume
        // still triggers the celebration.
        currentAdventure = getGameManager().getAdventureCurrentPlus().getId();
	}
	
	@Override
	public void onSignInSucceeded() {
		super.onSignInSucceeded();
		
		fragment.update();
	}
	
	@Override
	public void onSignInFailed() {
		super.onSignInFailed();
		fragment.update();
	}
	
	
	/**
	 * Rebuilds the whole map on each call, which is why it clears the container first. Map
	 * coordinates use a 1440-unit-wide reference, e.g. on a 720 px wide screen the factor is 0.5,
	 * buttons are 131 px, and an adventure 3000 units tall takes 1500 px.
	 */
	private void drawMap() {
		int buttonSize = (int) (262 * ((float)screenWidth()/(float)1440));
		RelativeLayout main = (RelativeLayout) findViewById(R.id.navigation_elements);
		main.removeAllViewsInLayout();

		List<Adventure> adventures = new ArrayList<Adventure>(getGameManager().getAdventures());
		// Reversed so the last adventure sits at the top (offset 0) and the first at the bottom,
		// each stacked below the previous by its scaled height.
		Collections.reverse(adventures);
		int offset = 0;
		AdventureContentItem activeItem = getGameManager().getItemCurrent();
		for(Adventure adventure : adventures) {

			RelativeLayout map = (RelativeLayout) getLayoutInflater().inflate(R.layout.overview_map_part, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth(), (int) ( (float)adventure.getHeight() * (screenWidth()/(float)1440)));
			layoutParams.topMargin = offset;
			
			ImageView back = (ImageView)map.findViewById(R.id.map_background);
			
			final String name = "level_"+adventure.getId()+"_map";
			// A missing drawable yields id 0 here, which is passed to setBackgroundResource
			// unchanged.
			int id = getResources().getIdentifier(name, "drawable", getPackageName());
			back.setBackgroundResource(id);
			
			
			
			
			boolean waitActive = false;
			// While the B_TIME timestamp lies in the future and ads are not disabled, the
			// highlight stays on the item before the current one.
			long timeToWaitTo = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getLong("B_TIME", 0);
			if ( timeToWaitTo  > System.currentTimeMillis() ) {
				if ( !Settings.isAdDisabled() ) {
					waitActive = true;
				}
			}

			
			float factor = (float)screenWidth()/(float)1440;
			
			for(AdventureContentItem item : adventure.getItems()) {
				ImageButton button = new ImageButton(this);
				
				// Example: current item id 7 with a wait active makes item 6 blink, items below 6
				// use the normal button and item 7 itself falls through to inactive; without a
				// wait, item 7 blinks.
				if ( (item.getId() == (activeItem.getId()-1) && waitActive)|| (item.getId() == activeItem.getId() && !waitActive)) {
					button.setBackgroundResource(R.drawable.map_button_blink);
					
					blinkAnimation = (AnimationDrawable)button.getBackground();
					
					// E.g. mapY 800 at factor 0.5 in an adventure starting at 1500 px on a 1280 px
					// high screen gives 400 + 1500 - 640 = 1260.
					activeItemOffset = (int) (item.getMapY()*factor) + offset - (screenHeight()/2); 
				} else if(item.getId() < activeItem.getId()) {
					button.setBackgroundResource(R.drawable.map_button);
				} else {
					button.setBackgroundResource(R.drawable.map_button_inactive);
				}
				
				RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			
				button.setOnClickListener(new BubbleListener(this, item));
			
				layoutParamsButton.topMargin = (int) (item.getMapY()*factor);
				layoutParamsButton.leftMargin = (int) (item.getMapX()*factor);
			
				
				map.addView(button, layoutParamsButton);
			
		
			}
			offset += (int) ((float)adventure.getHeight() * (screenWidth()/(float)1440));
			main.addView(map, layoutParams);
		}
		
		if(blinkAnimation != null) {
			blinkAnimation.start();
		}
		
			final ScrollView scroll = (ScrollView) findViewById(R.id.map_scroll);
			// Posted so the scroll runs after the views just added have been laid out and the
			// scroll range exists.
			scroll.post(new Runnable() {  
			public void run() {  
					scroll.scrollTo( 0, activeItemOffset );  
				}  
			}); 
	}
	
	@Override
	public void onPanelOpened(View panel) {}
	
	/**
	 * Menu toggle handler, referenced by name from the layout rather than from code here.
	 */
	public void switchedMenu(View arg0) {
		Sound.click(this);
		SlidingPaneLayout p = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
		if(p.isOpen()) {
			p.closePane();
		} else {
			p.openPane();
		}
	}
	

	
	@Override
	public void onPanelClosed(View panel) {
		View v = findViewById(R.id.darkner);
    	v.setVisibility(View.GONE);
	}
	
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		
		
		
		View v = findViewById(R.id.darkner);
    	// Dimming follows the slide, from 0 when closed to 1 when fully open; setAlpha needs API
    	// 11, so older devices only get the visibility change.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)v.setAlpha(slideOffset);
    	v.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if ( lifeLayout != null ) {
			lifeLayout.setVisibility(View.VISIBLE);
		}
		
		// Refreshed on every resume because billing or a finished level can change the life count
		// while this screen is hidden.
		final ViewLife life_text = (ViewLife) findViewById(R.id.life_amount_num);
        life_text.setText(""+getGameManager().getLifeToString());
		
        SlidingPaneLayout p = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
		

		System.err.println("ADVENTURE "+currentAdventure+" != "+getGameManager().getAdventureCurrentPlus().getId());
		
		// A different adventure id means the previous one was finished, so the celebration overlay
		// runs once and the cached id is updated.
		if ( currentAdventure != getGameManager().getAdventureCurrentPlus().getId() ) {
			Sound.pause();
			
			confettiView.clear();
			
			blockSound = true;
			
			try {
				// Background sound is released here and restarted with Sound.start only after the
				// overlay has faded out.
				Sound.release();
			} catch ( Exception e) {
				e.printStackTrace();
			}
			

		    // The player frees itself when playback finishes; if sound is off it is released at
		    // the start of the fade-in instead.
		    final MediaPlayer mpFlag = MediaPlayer.create(this, R.raw.sound_level);
		    mpFlag.setOnCompletionListener(Sound.RELEASE_WHEN_DONE);
		    final boolean soundOn = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getBoolean("SOUND_ACTIVE", true);

			final View fade = findViewById(R.id.con_fade);
			
			final View fade2 = findViewById(R.id.con_fade2);
			
			final View dark = findViewById(R.id.con_darkner);

			final ImageViewWin dark_img = (ImageViewWin) findViewById(R.id.con_darkner_img);

			final String name = "level_"+getGameManager().getAdventureCurrent().getId()+"_end";
			int idItem = getResources().getIdentifier(name, "drawable", getPackageName());
			if ( idItem != 0 ) {
				dark_img.setBackgroundResource(idItem);
			}
			
			TextView lev = (TextView) findViewById(R.id.con_level);
			// Uses the cached id before it is updated, so the title names the adventure just
			// finished, read from list position id minus one.
			lev.setText( getGameManager().getAdventures().get(currentAdventure-1).getName() );
			lev.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((float)300 * ((float)screenHeight() / (float)4000)));
			
			currentAdventure = getGameManager().getAdventureCurrentPlus().getId();
			dark.setVisibility(View.VISIBLE);

			TextView levSub = (TextView) findViewById(R.id.con_level_sub);
			levSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((float)300 * ((float)screenHeight() / (float)4000)));
			
			TextView lifeTextA = (TextView) findViewById(R.id.life_text_a);
			lifeTextA.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((float)200 * ((float)screenHeight() / (float)4000)));

			TextView lifeTextB = (TextView) findViewById(R.id.life_text_b);
			lifeTextB.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((float)200 * ((float)screenHeight() / (float)4000)));
			
			ImageView lifeImg = (ImageView) findViewById(R.id.life_imga);
			lifeImg.getLayoutParams().height = (int) ((float)450 * ((float)screenHeight() / (float)4000));
			lifeImg.getLayoutParams().width = (int) ((float)450 * ((float)screenHeight() / (float)4000));
			
			
			Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fadein_con);
			fadein.setFillAfter(true);
			fadein.setFillBefore(true);
			fadein.setFillEnabled(true);

			fadein.setAnimationListener( new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
					
					fade.setVisibility(View.VISIBLE);
					fade2.setVisibility(View.VISIBLE);
					if ( soundOn ) {
						mpFlag.start();
					} else {
						mpFlag.release();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					// Ten lives are granted once the first fade-in ends, and the counter is
					// refreshed to show them.
					getGameManager().addLife(10);
					life_text.setText(""+getGameManager().getLifeToString());
				}
				
			});
			

			final Animation fadeout_player = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			fadeout_player.setDuration(700);
			fadeout_player.setAnimationListener( new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					dark.setVisibility(View.GONE);
				}
				
			});
			
			final Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout_points);
			fadeout.setFillBefore(true);
			fadeout.setFillAfter(true);
			fadeout.setFillEnabled(true);
			confettiView.start();

			Animation fadein2 = AnimationUtils.loadAnimation(this, R.anim.fadein_con);
			fadein2.setFillAfter(true);
			fadein2.setFillBefore(true);
			fadein2.setFillEnabled(true);
			fade2.startAnimation(fadein2);
			
			fade.startAnimation(fadein);
			
			final Animation fadeout2 = AnimationUtils.loadAnimation(this, R.anim.fadeout_points);
			fadeout2.setFillBefore(true);
			fadeout2.setFillAfter(true);
			fadeout2.setFillEnabled(true);
		
			final Handler handlerBadge = new Handler();
			// After 5000 ms the confetti stops and both fade layers fade out; when that ends the
			// dark layer fades over 700 ms and then becomes GONE, and background sound restarts.
			handlerBadge.postDelayed(new Runnable() {
	 			@Override
	 		    public void run() {
					confettiView.stop();
					fadeout.setAnimationListener( new Animation.AnimationListener() {
		 	            public void onAnimationEnd(Animation a) {
		 	            	fade.setVisibility(View.GONE);
		 	            	fade2.setVisibility(View.GONE);
		 	            	dark.startAnimation(fadeout_player);
		 	            	
		 	            	Sound.start(getContext());
		 	            }
		
		 	            public void onAnimationRepeat(Animation a) {}
		
		 	            public void onAnimationStart(Animation a) {}
	
	 	            });
					fade.startAnimation(fadeout);
					fade2.startAnimation(fadeout2);
					
	 			}
			}, 5000); 
			
			
			
		} else {
			// No celebration, so background sound restarts straight away.
			Sound.start(this);
		}
		
		// With no lives left, the billing screen is opened on every resume.
		if ( getGameManager().getLife() <= 0 ) {
			Intent intent = new Intent(this, ActivityBilling.class);
			
			startActivity(intent);
		}

		getGameManager().refreshLeaderboard();
		
		int tutorial = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getInt("TUTORIAL", 0);
		// TUTORIAL 1 opens the menu pane with the dimming shown; 2 shows the tutorial5 overlay;
		// any other value hides it.
		if ( tutorial == 1 ) {
			View v = findViewById(R.id.darkner);
	    	v.setVisibility(View.VISIBLE);
			p.openPane();
		} else if ( tutorial == 2 ) {
			findViewById(R.id.tutorial5).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tutorial5).setVisibility(View.GONE);
		}
		
		drawMap();
		
		// From item id 10 on, the rating screen opens after a second until the RATE preference
		// becomes non-zero; ActivityRate writes 1 or 2 from each of its buttons and on back.
		if ( getGameManager().getItemCurrent().getId() >= 10 ) {
			if ( PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getInt("RATE", 0) == 0 ) {
				//Start rate screen

				final Handler handlerText = new Handler();
				handlerText.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						Intent i = new Intent(ActivityOverview.this, ActivityRate.class);
						startActivity(i);
					}
				}, 1000);
			}
		}
	
		int gameCenterStatus = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getInt("GAME_CENTER", 0);
		int points = getGameManager().getPoints();
		// The game-center prompt needs points above 1000 and a GAME_CENTER preference still at 0.
		if ( !tryToStartGameCenter && gameCenterStatus == 0  && points > 1000 ) {
			//Start GameCenter screen
			tryToStartGameCenter = true;
			
			final Handler handlerText = new Handler();
			handlerText.postDelayed(new Runnable() {

	 			@Override
	 		    public void run() {
	 				Intent i = new Intent(ActivityOverview.this, ActivityGameCenter.class);
	 				startActivity(i);
	 			}
			}, 1000);
		}
		
		if(blinkAnimation != null) {
			blinkAnimation.start();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean app = false;
		int tutorial = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getInt("TUTORIAL", 0);
		if ( ev.getAction() == MotionEvent.ACTION_UP ) {
			if ( ev.getX() > tutorialButton[0] && ev.getY() > tutorialButton[1] && ev.getX() < (tutorialButton[0]+tutorialButton[2]) && ev.getY() < (tutorialButton[1]+tutorialButton[3])) {
				if ( tutorial == 1 ) {
					Intent intent = new Intent(this, ActivityContent.class);
					intent.putExtra("content_id", 1);
					startActivity(intent);
				} else if ( tutorial == 2 ) {
					SlidingPaneLayout p = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
					View v = findViewById(R.id.darkner);
			    	v.setVisibility(View.GONE);
			    	findViewById(R.id.tutorial5).setVisibility(View.VISIBLE);
			    	// Writing -1 ends the tutorial; the event being handled is still held back
			    	// because the value was read before, but later touches pass through.
			    	PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit().putInt("TUTORIAL", -1).commit();
			    	p.closePane();
			    	fragment.update();
				}
			}
		}
		
		if ( tutorial != 1 && tutorial != 2 ) {
			app = super.dispatchTouchEvent(ev);
		}
		
	    return app;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Confetti is stopped and the life counter hidden while the screen is not in the
		// foreground.
		confettiView.stop();
		
		
		if ( lifeLayout != null ) {
			lifeLayout.setVisibility(View.GONE);
		}
		threadRun = false;
	}

	
	public String getScreenName() {
		return SCREEN_NAME;
	}
	
	public void onStop() {
		 // Sound is paused only when the activity is finishing, so moving to another screen of the
		 // app keeps it playing.
		 if ( isFinishing() ) {
			 Sound.pause();
		 }
		 // The pane is closed so the screen comes back with the menu shut.
		 SlidingPaneLayout p = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
		 if(p.isOpen()) {
			p.closePane();
		}
		
		 super.onStop();
	}	
}
