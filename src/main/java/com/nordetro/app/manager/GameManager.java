/*
 * Tracks a player's progress and mirrors it to Google Play Games. Points, life, per-type play
 * counters and achievement unlock flags are stored in the default SharedPreferences, and a static
 * Content object maps the point total to the current adventure, content block and item. A
 * preference listener registered in the constructor reacts to counter and point writes, so
 * saveResult and addPoints trigger achievement checks just by committing. For the leaderboard,
 * loadLeaderboard stores the target views and calls refreshLeaderboard. That fetch loads the top
 * scores, then chains a player-centered load, and writeLeaderboard builds the rows;
 * unloadLeaderboard detaches the views so late callbacks draw nothing.
 */
package com.nordetro.app.manager;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;
import com.nordetro.app.manager.data.Achievement;
import com.nordetro.app.manager.data.Adventure;
import com.nordetro.app.manager.data.AdventureContent;
import com.nordetro.app.manager.data.AdventureContentItem;
import com.nordetro.app.manager.data.Content;
import com.nordetro.app.plugins.game.BaseGameActivity;

import java.util.List;

public class GameManager {

	
	
	/**
	 * Activity used for preferences, resource lookup and the Play Games API client.
	 */
	private BaseGameActivity context;

	/**
	 * Shared by every GameManager instance; only the first constructor call creates it, and later
	 * instances reuse it.
	 */
	private static Content content; 
	
	/**
	 * Cached top scores keyed by their 0-based position in the loaded buffer; each Bundle holds
	 * rank, formatScore, score, name, playerId and timestamp.
	 */
	SparseArray<Bundle> lscores = new SparseArray<>();
	/**
	 * Cached player-centered scores, in the same Bundle layout as lscores.
	 */
	SparseArray<Bundle> lscorescenter = new SparseArray<>();
	/**
	 * Target list view set by loadLeaderboard; writeLeaderboard does nothing while this or
	 * lea_load is null.
	 */
	ScrollView lea_list;
	View lea_load;
	/**
	 * Time of the last leaderboard request in milliseconds, used to throttle refreshLeaderboard.
	 */
	long lastLoad = 0;
	
    public GameManager(BaseGameActivity con) {
		super();
		context=con;
    	
		// Lazy creation; an instance built later with another activity still uses the Content made
		// from the first one.
		if (content == null) {
			content = new Content(con);  
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Any commit to these keys, including the ones made by this class, re-runs the matching
        // achievement check.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				if(key.equals("ACHIEVEMENT_GAMES")) {
					unlockAchievementGame();
				} else if(key.equals("ACHIEVEMENT_TESTS")) {
					unlockAchievementTest();
				} else if(key.equals("ACHIEVEMENT_TIME")) {
					unlockAchievementTime();
				} else if(key.equals("POINTS")) {
					unlockAchievements();
				} 
			}
		};
		
		// SharedPreferences holds registered listeners weakly, so the listener field below keeps
		// this one alive for as long as the manager lives.
		prefs.registerOnSharedPreferenceChangeListener(listener);
		// Catches point thresholds that were already reached before the listener existed.
		unlockAchievements();
	}
	SharedPreferences.OnSharedPreferenceChangeListener listener;

	 
	public String getPointsToString() {
		// Uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English locale.
		return String.format("%,d", getPoints());
	}
	
	public int getAdventureCount() {
		return content.getAdventureCount();
	}
	
	public Adventure getAdventureCurrent() {
		return content.getAdventureCurrent(getPoints());
	}
	public Adventure getAdventureCurrentPlus() {
		// Looks up the adventure for one point more than the current total.
		return content.getAdventureCurrent(getPoints()+1);
	}
	
	public int getContentCount() {
		return content.getContents().size();
	}
	
	public AdventureContent getContentCurrent() {
		return content.getContentCurrent(getPoints());
	}
	
	public AdventureContentItem getItemCurrent() {
		return content.getItemCurrent(getPoints());
	}
	
	/**
	 * pos is 1-based: pos 1 reads index 0, and pos 0 throws IndexOutOfBoundsException.
	 */
	public AdventureContent getContent(int pos) {
		return content.getContents().get(pos-1);
	}
	
	
	public int getPoints() {
		// A missing key yields 0, so a fresh install starts with no points.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("POINTS", 0);
	}
	public void setPoints(int set) {
		 PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
		 .edit().putInt("POINTS", set).commit();
	}
	/**
	 * Only a positive add is stored; zero or negative adds leave the stored points unchanged and
	 * submit nothing.
	 */
	public void addPoints(int add) {
		int points = getPoints() + add;
		if (add > 0) {
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
			 .edit().putInt("POINTS", points).commit();
			
			// The new total, not the increment, goes to the leaderboard. The commit above also
			// fires the listener, which runs unlockAchievements.
			if (context.isSignedIn()) { 
				Games.Leaderboards.submitScore(context.getApiClient(), context.getString(R.string.leaderboard_leaderboard),
						points);
			}
		}
	}
	
	
	public int getLife() {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("LIFE", 0);
	}
	public void addLife(int add) { 
		// Clamps at zero: life 2 with add -5 stores 0 instead of -3.
		if (getLife() + add < 0) {
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
			 .edit().putInt("LIFE", 0).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
			 .edit().putInt("LIFE", getLife() + add).commit();
		}
	}
	public String getLifeToString() {
		return String.format("%,d", getLife());
	}
	
	
	public List<AdventureContentItem> getLevelItems() {
		return content.getItems();
	}
	
	public List<Adventure> getAdventures() {
		return content.getAdventures();
	}
	
	public void unlockAchievementTime() {
		long time = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getLong("RUNTIME", 0); 
		// Integer division floors to whole hours, so 24 h 59 min gives 24 and fails the check
		// below; at least 25 full hours are needed.
		time = time / (1000*60*60); // hours
		if(time > 24) { 
			boolean timeAchievement = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("ACHIEVEMENT_TIME", false);
			if(timeAchievement == false) {
				
				// The remote unlock needs a connected client; the local flag below is set whether
				// or not it ran.
				if(context.getApiClient().isConnected()) 
					Games.Achievements.unlock(context.getApiClient(), context.getString(R.string.achievement_12_gamecenter));
				if(!isAchievementUnlocked(12)){
					PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
							.edit()
							.putBoolean("ACHIEVEMENT_ID12", true)
							.commit();
				}
			}
		} 
		
	}
	
	/**
	 * Unlocks every point-based achievement whose threshold the current total has reached and that
	 * has no local flag yet.
	 */
	public void unlockAchievements() {
		for(Achievement ach : content.getAchievements()) {
			// Achievements with a threshold of -1 are skipped here; they are handled by the
			// counter and runtime checks.
			if(ach.getPoints() != -1) {
				if(!isAchievementUnlocked(ach.getId()) && ach.getPoints() <= getPoints()) {
					// The Play Games id is read from a string resource named after the achievement
					// id, e.g. id 3 gives "achievement_3_gamecenter".
					String res = "achievement_"+ach.getId()+"_gamecenter";
					int resId = context.getResources().getIdentifier(res, "string", context.getPackageName());
					// getIdentifier returns 0 when no such resource exists, so the remote call is
					// skipped, but the local flag is still written.
					if(context.isSignedIn()  && resId > 0)
						Games.Achievements.unlock(context.getApiClient(), context.getString(resId));
					PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
							.edit()
							.putBoolean("ACHIEVEMENT_ID"+ach.getId(), true)
							.commit();
				} 
			} 
		}
	}
	
	public void unlockAchievementGame() {
		int gameCount = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("ACHIEVEMENT_GAMES", 0);
		// Fires only when the counter equals exactly 25, i.e. on the commit that moves it from 24
		// to 25; later increments do not repeat it.
		if(gameCount == 25) {
			if(context.isSignedIn()) 
				Games.Achievements.unlock(context.getApiClient(), context.getString(R.string.achievement_10_gamecenter));
			if(!isAchievementUnlocked(10))
				PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
						.edit()
						.putBoolean("ACHIEVEMENT_ID10", true)
						.commit();
		}
	}
	
	public void unlockAchievementTest() {
		int testCount = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("ACHIEVEMENT_TESTS", 0);
		// Same exact-25 rule as for games, applied to the tests counter.
		if(testCount == 25) {
			if(context.isSignedIn()) 
				Games.Achievements.unlock(context.getApiClient(), context.getString(R.string.achievement_11_gamecenter));
			
			if(!isAchievementUnlocked(11))
							PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
									.edit()
									.putBoolean("ACHIEVEMENT_ID11", true)
									.commit();
		}
	}
	
	/**
	 * Items come in blocks of three per content entry. The method turns a raw score into a share
	 * of the item's points and returns the points awarded, which can be negative; addPoints then
	 * stores nothing.
	 */
	public int saveResult(int itemId, int type, int perc) {
		
		// position of the item inside its content block (1..3)
		int position = ((itemId-1)%3)+1;
		System.err.println("POINTS ------------------------");
		System.err.println("POINTS itemId "+itemId);
		System.err.println("POINTS type "+type);
		System.err.println("POINTS percent "+perc);
		
		// Block number, 1-based: itemId 5 gives position 2 and block ((5-2)/3)+1 = 2; itemId 7
		// gives position 1 and block 3.
		int contentid = ((itemId - position)/3)+1;
		AdventureContent acont = content.getContents().get(contentid-1);
		
		int barrier = acont.getBarrier();
		
		// Scales perc against the block's barrier: barrier 80 and perc 60 give 75, and perc 80
		// gives 100. With barrier 0 the float division gives infinity, so any positive perc
		// becomes 100 below.
		int percent = (int)((float)perc*(100f/(float)barrier));   
		
		if(percent >= 99)
			percent = 100;
		
		// Type 1 counts a test and type 2 a game; these commits fire the listener, which runs the
		// 25-count achievement checks. Other types change no counter.
		if (type == 1) {
			int tests = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("ACHIEVEMENT_TESTS", 0);
			tests++;
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt("ACHIEVEMENT_TESTS", tests).commit();
		} else if(type == 2) {
			int games = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("ACHIEVEMENT_GAMES", 0);
			games++;
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt("ACHIEVEMENT_GAMES", games).commit();
		}
		
		AdventureContentItem item = acont.getItems().get(position-1);
		
		// An item is worth at most half its points per result.
		int max = item.getPoints() / 2;
		int alreadyget = getPoints();
		System.err.println("POINTS - start "+alreadyget);

		// Assumes every earlier item (lower id) was fully earned and removes its points, leaving
		// what is credited to this item. With 100-point items, itemId 2 and 130 points, 30 remain.
		for (AdventureContentItem itm : content.getItems()) {
			if (itm.getId() < itemId) {
				alreadyget = alreadyget - itm.getPoints();
			}
		}
		// A game counts against the second half of the item, so the first half (max) is taken off
		// too: 180 points leave 80, then 30.
		if (type == 2) {
			alreadyget = alreadyget - max;
		}
		System.err.println("POINTS - left "+alreadyget);
		
		// Integer math truncates: max 50 and percent 75 give 3750/100 = 37.
		int result = (max * percent) / 100;
		
		
		if (percent == 100) {
			result = max;
		}
		System.err.println("POINTS - max "+max);
		System.err.println("POINTS - new "+result);
		
		// Only the improvement over what is already credited is awarded: credited 30 and result 37
		// award 7. A smaller result, e.g. 20, gives -10.
		if (alreadyget < max && result > 0) {
			alreadyget = result - Math.max(alreadyget, 0);
		} else if (alreadyget >= max) { 
			alreadyget = 0;
		} else {
			// Reached only when result is 0 or below, so this awards nothing positive.
			alreadyget = result;
		}
		System.err.println("POINTS - add "+alreadyget);
		addPoints(alreadyget);
		return alreadyget;
	}
	

	public void refreshLeaderboard() { 
		// Requires a game helper and at least 150000 ms (2.5 minutes) since the last request;
		// lastLoad is set before the request, so calls made while it is pending are also
		// throttled.
		if(context.getGameHelper() != null && lastLoad < System.currentTimeMillis()-150000) { 
			
			lastLoad = System.currentTimeMillis();
			System.err.println("SCORE  load start");
			// Requests at most 10 top scores.
			PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadTopScores(context.getGameHelper().getApiClient(), context.getString(R.string.leaderboard_leaderboard), 2, 0, 10);
			ResultCallback<Leaderboards.LoadScoresResult> mResultCallback 
			= new ResultCallback<Leaderboards.LoadScoresResult>() {

				@Override
				public void onResult(Leaderboards.LoadScoresResult result) {
					System.err.println("SCORE  load end : "+result.getStatus().getStatusMessage());
					// Only a zero status code is processed; any other result leaves both caches
					// and the screen as they were.
					if (result.getStatus().getStatusCode() == 0) {
					LeaderboardScoreBuffer scores = result.getScores();
					// Cleared before refilling so entries from a longer earlier result do not
					// remain.
					lscores.clear();
					
					int size = scores.getCount();
					for (int i = 0; i < size; i++) {
						LeaderboardScore l = scores.get(i);
						Bundle map = new Bundle();
						map.putLong("rank", l.getRank());
						map.putString("formatScore", l.getDisplayScore());
						map.putLong("score", l.getRawScore());
						map.putString("name", l.getScoreHolderDisplayName());
						// Values are copied into Bundles because the buffer is released by close()
						// below.
						map.putString("playerId", l.getScoreHolder().getPlayerId());
						
						// Stored as whole seconds cast to int.
						map.putInt("timestamp", (int) (l.getTimestampMillis()/1000));
					
						lscores.put(i, map);
					}
					
					// The centered load starts only after top scores succeed, and the screen is
					// redrawn only once it also succeeds.
					refreshLeaderboardCentered();
					scores.close();
					}
				}};
			result.setResultCallback(mResultCallback);
			
		}
	}
	
	
	/**
	 * Called only from the top-score callback, after refreshLeaderboard has checked that the game
	 * helper is present.
	 */
	private void refreshLeaderboardCentered() {

			
			lastLoad = System.currentTimeMillis();
			System.err.println("SCORE centered load start");
			// Requests up to 3 scores around the current player.
			PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadPlayerCenteredScores(context.getGameHelper().getApiClient(), context.getString(R.string.leaderboard_leaderboard), 2, 0, 3);
			ResultCallback<Leaderboards.LoadScoresResult> mResultCallback 
			= new ResultCallback<Leaderboards.LoadScoresResult>() {

				@Override
				public void onResult(Leaderboards.LoadScoresResult result) {
					System.err.println("SCORE  load end : "+result.getStatus().getStatusMessage());
					if (result.getStatus().getStatusCode() == 0) {
					LeaderboardScoreBuffer scores = result.getScores();
					lscorescenter.clear();
					
					int size = scores.getCount();
					for (int i = 0; i < size; i++) {
						LeaderboardScore l = scores.get(i);
						Bundle map = new Bundle();
						map.putLong("rank", l.getRank());
						map.putString("formatScore", l.getDisplayScore());
						map.putLong("score", l.getRawScore());
						map.putString("name", l.getScoreHolderDisplayName());
						map.putString("playerId", l.getScoreHolder().getPlayerId());
						
						map.putInt("timestamp", (int) (l.getTimestampMillis()/1000));
					
						lscorescenter.put(i, map);
					}
					

					// Redraws with both caches, now that they have been refreshed.
					writeLeaderboard();
					scores.close();
					}
				}};
			result.setResultCallback(mResultCallback);
			
	
	}
	
	public int getAchievementsCount() {
		return content.getAchievements().size();
	}
	
	public Achievement getAchievement(int pos) {
		// pos is 1-based, like getContent.
		return content.getAchievements().get(pos-1);
	}
	
	public boolean isAchievementUnlocked(int achievementID) {
		// Same "ACHIEVEMENT_ID"+id key that the unlock methods write.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("ACHIEVEMENT_ID"+achievementID, false);
	}

	public void loadLeaderboard(View load, ScrollView list) {

		lea_load = load;
		lea_list = list;
		
		// The refresh is asynchronous; cached scores, if any, are drawn right away, and the
		// callbacks may redraw later.
		refreshLeaderboard();
		
		if (lscores.size() > 0) {
			writeLeaderboard();
		}
	}
	
	public void unloadLeaderboard() {
		// After this, pending callbacks still update the caches but writeLeaderboard draws
		// nothing.
		lea_load = null;
		lea_list = null;
	}
	
	
	private void writeLeaderboard() {
		
		if (lea_load != null && lea_list != null) {
			if (lscores.size() > 0) {

				int height = ((BaseActivity) context).screenHeight();
				// Sizes scale with screen height in units of height/4000: a 1920 px screen gives
				// 0.48 px per unit and a 48 px text height.
				int textHeight = (int) (((float) height / (float) 4000) * 100);

				lea_load.setVisibility(View.GONE);
				lea_list.setVisibility(View.VISIBLE);

				LinearLayout liste = (LinearLayout) lea_list
						.findViewById(R.id.lea_list_lin);
				String currentPlayer = Games.Players.getCurrentPlayer(context.getGameHelper().getApiClient()).getPlayerId();
				liste.removeAllViews();
				
				// rank of the current player, -1 if not among the centered scores
				long playerRank = -1;
				// Finds the current player's rank among the centered scores by player id; it stays
				// -1 if the player is absent.
				for (int i = 0; i < lscorescenter.size(); i++) { 
					int key = lscorescenter.keyAt(i); 
					final Bundle obj = lscorescenter.get(key);
					long placeNr = obj.getLong("rank");
					if (obj.getString("playerId").equals(currentPlayer)) {
						
						playerRank = placeNr;
						
					}
				}
				
				int lastcheck = lscores.size();
				
				// From rank 10 on, the last four top rows are dropped to make room for "..." and
				// the centered rows: 10 top scores show 6 rows. With fewer than 4 entries the
				// count goes negative and no top rows are drawn.
				if (playerRank > 9) {
					lastcheck = lastcheck - 4;
				}
				
				for (int i = 0; i < lastcheck; i++) {
					int key = lscores.keyAt(i);

					final Bundle obj = lscores.get(key);

					long placeNr = obj.getLong("rank");

					LinearLayout line = new LinearLayout(context);
					LayoutParams lineParam = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lineParam.topMargin = (int) ((height / (float) 4000) * 100);
					liste.addView(line, lineParam);

					// The first three places get a medal image instead of a number.
					if (placeNr <= 3) {
						
						ImageView place = new ImageView(context);
						
						if (placeNr == 1) {
							place.setImageResource(R.drawable.leaderboard_place_1
									);
						} else if (placeNr == 2) {
							place.setImageResource(R.drawable.leaderboard_place_2
									);
						} else {
							place.setImageResource(R.drawable.leaderboard_place_3
									);
						}
						// The medal is 2.5 times the text height, with width in a 728:1021 ratio:
						// text 48 gives 120 px tall and 85 px wide.
						int width = (int)((textHeight * 2.5) * 728d/1021d);
						int height2 = (int) (textHeight * 2.5);
						LayoutParams parms = new LayoutParams(width, height2);
						
						parms.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						// Pads the medal to 250 units in total so names line up with numbered
						// rows: 120 px minus 85 leaves a 35 px margin.
						parms.rightMargin = (int) (((float)(height / (float) 4000) * 250) - width);
						place.setLayoutParams(parms);

						line.addView(place);

					} else {

						TextView place = new TextView(context);
						place.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								textHeight);
						place.setText(placeNr + ".");
						LayoutParams placeParams = new LayoutParams(
								(int) ((height / (float) 4000) * 200),
								LayoutParams.WRAP_CONTENT);
						placeParams.gravity = Gravity.LEFT
								| Gravity.CENTER_VERTICAL;
						placeParams.leftMargin = (int) ((height / (float) 4000) * 50);
						line.addView(place, placeParams);

					}

					TextView player = new TextView(context);
					player.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
					player.setText(obj.getString("name"));

					if (placeNr <= 3) {
						player.setTypeface(null, Typeface.BOLD);
					}
					// Highlighting matches by rank number, not player id.
					if (placeNr == playerRank) {
						player.setTextColor(Color.parseColor("#FF7300"));
					}

					LayoutParams playerParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					playerParams.weight = 1f;
					playerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					line.addView(player, playerParams);

					TextView score = new TextView(context);
					score.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
					if (placeNr <= 3) {
						score.setTypeface(null, Typeface.BOLD);
					}
					if (placeNr == playerRank) {
						score.setTextColor(Color.parseColor("#FF7300"));
					}
					score.setText(obj.getString("formatScore"));
					LayoutParams scoreParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					scoreParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					line.addView(score, scoreParams);

					if (obj.getString("playerId").equals(currentPlayer)) {
						System.out.println("CURRENT:");
					}
					System.out.println(obj.getLong("rank") + " "
							+ obj.getString("name"));
					
					

				}
				
				// The gap row and centered list are shown only when the player ranks 10 or lower;
				// a rank of 9 or less, or -1 when not found, stops after the top list.
				if (playerRank > 9) {
					LinearLayout line = new LinearLayout(context);
					LayoutParams lineParam = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lineParam.topMargin = (int) ((height / (float) 4000) * 70);
					liste.addView(line, lineParam);
					

					TextView place = new TextView(context);
					place.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							textHeight);
					place.setText("...");
					LayoutParams placeParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					line.addView(place, placeParams);
				} else {
					return;
				}
				
				// Centered rows always use numbers, never medals, but keep the bold style for
				// ranks 1 to 3.
				for (int i = 0; i < lscorescenter.size(); i++) {
					int key = lscorescenter.keyAt(i);

					final Bundle obj = lscorescenter.get(key);

					long placeNr = obj.getLong("rank");

					
					LinearLayout line = new LinearLayout(context);
					LayoutParams lineParam = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lineParam.topMargin = (int) ((height / (float) 4000) * 100);
					liste.addView(line, lineParam);

					TextView place = new TextView(context);
					place.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							textHeight);
					if (placeNr <= 3) {
						place.setTypeface(null, Typeface.BOLD);
					}
					place.setText(placeNr + ".");
					LayoutParams placeParams = new LayoutParams(
							(int) ((height / (float) 4000) * 200),
							LayoutParams.WRAP_CONTENT);
					placeParams.gravity = Gravity.LEFT
							| Gravity.CENTER_VERTICAL;
					placeParams.leftMargin = (int) ((height / (float) 4000) * 50);
					line.addView(place, placeParams);

					TextView player = new TextView(context);
					player.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
					player.setText(obj.getString("name"));

					if (placeNr <= 3) {
						player.setTypeface(null, Typeface.BOLD);
					}
					if (placeNr == playerRank) {
						player.setTextColor(Color.parseColor("#FF7300"));
					}

					LayoutParams playerParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					playerParams.weight = 1f;
					playerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					line.addView(player, playerParams);

					TextView score = new TextView(context);
					score.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
					if (placeNr <= 3) {
						score.setTypeface(null, Typeface.BOLD);
					}
					if (placeNr == playerRank) {
						score.setTextColor(Color.parseColor("#FF7300"));
					}
					score.setText(obj.getString("formatScore"));
					LayoutParams scoreParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					scoreParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					line.addView(score, scoreParams);

					if (obj.getString("playerId").equals(currentPlayer)) {
						System.out.println("CURRENT:");
					}
					System.out.println("c "+obj.getLong("rank") + " "
							+ obj.getString("name"));
					
					

				}
			} else {
						
				// No top scores cached yet, so the loading view stays shown and the list hidden.
				lea_load.setVisibility(View.VISIBLE);
				lea_list.setVisibility(View.GONE);
			
			}
		}
		
	}
	
}
