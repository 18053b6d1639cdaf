/*
 * Shows one adventure item chosen by the content_id extra: its description, a preview image and
 * the player's progress toward the item's point target, then sends the player to a mini-game.
 * onCreate loads the item, builds the screen and stores the progress as of entry in points.
 * onResume works out the same figure again into pointsLocal, and when the two differ it animates
 * the counter from the old value to the new one. The points field is overwritten with pointsLocal
 * once the animation starts, so a later resume without new points shows a static counter. The play
 * button picks a game by how far pointsLocal has reached.
 */
package com.nordetro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.app.manager.data.Adventure;
import com.nordetro.app.manager.data.AdventureContentItem;
import com.nordetro.app.view.ViewLife;
import com.nordetro.app.view.ViewPopup;

import java.util.Random;

public class ActivityContent extends BaseActivity {

    private final Random random = new Random();

    public static final String SCREEN_NAME = "Content";

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Item number from the content_id extra, 1-based; -1 when the extra is missing, which makes
     * onCreate finish at once. It is passed on unchanged to the game screens.
     */
    int id;

    /**
     * Looked up at position id - 1 in the manager's level item list.
     */
    private AdventureContentItem adventureContentItem;

    /**
     * Progress inside the current item as computed in onResume; it is the value the counter
     * animates to and the value the play button tests.
     */
    private int pointsLocal;

    /**
     * Value shown by the counter while it counts up; it grows by step on each tick.
     */
    private int pointsAct;

    private MediaPlayer mpFlag;

    /**
     * Set in onResume when this is the manager's current item and progress at entry was below its
     * point target; if the manager has since moved to a later item, it closes the screen after the
     * animation.
     */
    boolean skipOnPoints = false;

    /**
     * Progress at entry, from onCreate; it is the starting value of the counter animation.
     */
    int points = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        Intent intent = getIntent();

        id = intent.getIntExtra("content_id", -1);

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

        ImageView life_img = (ImageView) findViewById(R.id.life_img);
        LinearLayout.LayoutParams life_imgParams = (LinearLayout.LayoutParams) life_img.getLayoutParams();
        // Sizes are given in units of a 4000-unit reference height scaled to the real screen
        // height, so on a 2000 px tall screen the icon is 155 px square and shifted 85 px left.
        life_imgParams.leftMargin = -(int) ((float) screenHeight() / 4000f * 170f);
        life_imgParams.height = (int) ((float) screenHeight() / 4000f * 310f);
        life_imgParams.width = (int) ((float) screenHeight() / 4000f * 310f);
        life_img.setLayoutParams(life_imgParams);

        ViewLife life_text = (ViewLife) findViewById(R.id.life_amount_num);
        life_text.setText("" + getGameManager().getLifeToString());

        // Tapping the life count or its icon opens the billing screen and closes this one.
        final View.OnClickListener lifeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityContent.this, ActivityBilling.class);
                startActivity(intent);
                finish();
            }
        };
        life_text.setOnClickListener(lifeClick);
        life_img.setOnClickListener(lifeClick);

        LinearLayout life = (LinearLayout) life_img.getParent();
        FrameLayout.LayoutParams lifeParams = (FrameLayout.LayoutParams) life.getLayoutParams();
        lifeParams.topMargin = (int) ((float) screenHeight() / 4000f * 10f);
        lifeParams.rightMargin = (int) ((float) screenHeight() / 4000f * 30f);
        life.setLayoutParams(lifeParams);

        if (id != -1) {
            // The manager's list is 0-based while id is 1-based.
            adventureContentItem = (AdventureContentItem) getGameManager().getLevelItems().get(id - 1);

            int title = (int) ((float) ((BaseActivity) getContext()).screenHeight() / 4000f * 140f);

            TextView text = (TextView) findViewById(R.id.content_desc);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
            text.setText(adventureContentItem.getDescription());

            // Items are grouped nine per level; derive level and position within it
            int realId = adventureContentItem.getId();
            int subId = realId % 9;
            // For id 10, subId is 1 and level is (10 - 1 + 1) / 9 + 1 = 2; for id 9, the remainder
            // 0 becomes 9 and level is (1 / 9) + 1 = 1.
            subId = subId == 0 ? 9 : subId;
            int level = ((realId - subId + 1) / 9) + 1;

            String name = "level_" + level + "_item_" + subId + "_preview";
            // The drawable is found by name, e.g. level_2_item_1_preview for id 10; getIdentifier
            // returns 0 when no such resource exists.
            int resourceID = getResources().getIdentifier(name, "drawable", getPackageName());
            ImageView image = (ImageView) findViewById(R.id.content_img);
            image.setBackgroundResource(resourceID);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            int border = (int) ((float) ((BaseActivity) getContext()).screenHeight() / 4000f * 100f);
            int height = (int) ((float) ((BaseActivity) getContext()).screenHeight() / 4000f * 1300f);
            params.width = height;
            params.height = height;
            params.topMargin = border;
            params.bottomMargin = border;
            image.setLayoutParams(params);

            points = getGameManager().getPoints();

            // Subtracts each adventure's point cost in turn while the total covers it, leaving
            // what lies beyond the last fully paid adventure; with 1300 points and adventures of
            // 1000 and 2000, 300 remains.
            for (Adventure adventure : getGameManager().getAdventures()) {
                if (points < adventure.getPoints()) {
                    break;
                } else {
                    points -= adventure.getPoints();
                }
            }

            // The remainder is then spent on the current adventure's items in the same way; with
            // items of 200 each, 300 leaves 100, the progress inside the current item.
            for (AdventureContentItem item : getGameManager().getAdventureCurrent().getItems()) {
                if (points < item.getPoints()) {
                    break;
                } else {
                    points -= item.getPoints();
                }
            }
            // For any item other than the manager's current one, the progress is taken as the
            // item's full point value.
            if (getGameManager().getItemCurrent().getId() != adventureContentItem.getId()) {
                points = adventureContentItem.getPoints();
            }

        } else {
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getGameManager().getLife() <= 0) {
            finish();
        }

        Sound.start(this);

        ViewLife life_text = (ViewLife) findViewById(R.id.life_amount_num);
        life_text.setText("" + getGameManager().getLifeToString());

        // Counter text is 100 reference units high, and the star icon is 1.5 times that with half
        // of it as spacing.
        final int contentTextSize = (int) ((float) ((BaseActivity) getContext()).screenHeight() / 4000f * 100f);
        final TextView pointsText = (TextView) findViewById(R.id.content_text);
        pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

        ImageView pointsStar = (ImageView) findViewById(R.id.content_star);
        pointsStar.getLayoutParams().height = (int) ((contentTextSize) * 1.5);
        pointsStar.getLayoutParams().width = (int) ((contentTextSize) * 1.5);
        ((LinearLayout.LayoutParams) pointsStar.getLayoutParams()).rightMargin = contentTextSize / 2;

        View tutorial3 = findViewById(R.id.tutorial3);
        View tutorial2 = findViewById(R.id.tutorial2);

        // Below 500 total points the tutorial2 overlay shows, below 1000 tutorial3 shows, and from
        // 1000 on neither does.
        if (getGameManager().getPoints() < 500) {
            tutorial2.setVisibility(View.VISIBLE);
            tutorial3.setVisibility(View.GONE);
        } else if (getGameManager().getPoints() < 1000) {
            tutorial3.setVisibility(View.VISIBLE);
            tutorial2.setVisibility(View.GONE);
        } else {
            tutorial3.setVisibility(View.GONE);
            tutorial2.setVisibility(View.GONE);
        }

        // Repeats the two-stage subtraction from onCreate here, so points earned while another
        // screen was on top are picked up.
        pointsLocal = getGameManager().getPoints();

        for (Adventure adventure : getGameManager().getAdventures()) {
            if (pointsLocal < adventure.getPoints()) {
                break;
            } else {
                pointsLocal -= adventure.getPoints();
            }
        }

        for (AdventureContentItem item : getGameManager().getAdventureCurrent().getItems()) {
            if (pointsLocal < item.getPoints()) {
                break;
            } else {
                pointsLocal -= item.getPoints();
            }
        }

        // For the current item, skipOnPoints records that progress at entry had not reached the
        // target. For other items pointsLocal becomes the full value, which is what onCreate
        // stored in points, so no animation runs.
        if (getGameManager().getItemCurrent().getId() == this.adventureContentItem.getId()) {
            if (points < adventureContentItem.getPoints()) {
                skipOnPoints = true;
            }
        } else {
            pointsLocal = adventureContentItem.getPoints();
        }
        System.err.println("SKIP " + getGameManager().getItemCurrent().getId() + " " + this.adventureContentItem.getId());

        // The item's full point target, shown as the denominator of the counter.
        final int halfPoints = adventureContentItem.getPoints();

        // The counter animates only when progress has changed since points was last stored.
        if (points != pointsLocal) {
            mpFlag = MediaPlayer.create(this, R.raw.sound_points);
            mpFlag.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mpFlag.setOnCompletionListener(Sound.RELEASE_WHEN_DONE);
            Handler handlerMaster = new Handler();
            findViewById(R.id.play_now).setOnClickListener(null);

            // Everything in this runnable starts 250 ms after resume.
            handlerMaster.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    final boolean soundOn = prefs.getBoolean("SOUND_ACTIVE", true);
                    pointsText.setText(points + "/" + halfPoints);

                    // Count the displayed points up to the new value in 40 steps
                    final Handler[] handler = new Handler[40];
                    // The difference is divided as integers before it becomes a float, so 100
                    // points over 40 ticks gives a step of 2 and the ticks reach only 80; the
                    // final runnable below sets the exact value.
                    final float step = (pointsLocal - points) / handler.length;
                    pointsAct = points;
                    // points takes the new value here, so a later resume without further points
                    // finds points equal to pointsLocal and skips the animation.
                    points = pointsLocal;
                    for (int i = 0; i < handler.length; i++) {
                        handler[i] = new Handler();
                        // Tick i fires at i * 39 + 90 ms, so the 40 ticks run from 90 to 1611 ms;
                        // each one caps the shown value at pointsLocal.
                        handler[i].postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pointsAct = (int) (pointsAct + step);
                                if (pointsAct >= pointsLocal) {
                                    pointsText.setText(pointsLocal + "/" + halfPoints);
                                } else {
                                    pointsText.setText(pointsAct + "/" + halfPoints);
                                }

                            }
                        }, i * 39 + 90);
                    }

                    // The sound plays only when the SOUND_ACTIVE preference is on, which defaults
                    // to true; otherwise the player is released without being started.
                    if (soundOn) {
                        mpFlag.start();
                    } else {
                        mpFlag.release();
                    }

                    Handler handlerFinal = new Handler();
                    // At 41 * 39 + 90 = 1689 ms, after the last tick, the counter is set to the
                    // exact target.
                    handlerFinal.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointsText.setText(pointsLocal + "/" + halfPoints);
                        }
                    }, (handler.length + 1) * 39 + 90);

                    // At 41 * 39 + 290 = 1889 ms the screen closes, but only when the manager's
                    // current item is past this one and skipOnPoints is set.
                    if (getGameManager().getItemCurrent().getId() > adventureContentItem.getId() //меняем только если текущий контент в менеджере больше чем текущий контент
                            && skipOnPoints) {
                        Handler handlerEnd = new Handler();
                        handlerEnd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, (handler.length + 1) * 39 + 290

                        );

                    }
                }
            }, 250);

        } else {
            // With no change the counter is static: progress over target, or target over target
            // once the target is reached.
            if (pointsLocal < halfPoints) {
                pointsText.setText(points + "/" + halfPoints);
            } else {
                pointsText.setText(halfPoints + "/" + halfPoints);
            }

        }

        final View.OnClickListener listner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.click(getContext());
                Sound.pause();

                // With a target of 300, progress below 150 opens TestMain, below 300 opens
                // WordfallMain, and 300 or more picks one of the two at random; both receive the
                // same content_id.
                if (pointsLocal < halfPoints / 2) {
                    Intent intent = new Intent(ActivityContent.this, TestMain.class);
                    intent.putExtra("content_id", id);
                    startActivity(intent);
                } else if (pointsLocal < halfPoints) {
                    Intent intent = new Intent(ActivityContent.this, WordfallMain.class);
                    intent.putExtra("content_id", id);
                    startActivity(intent);
                } else {
                    if (random.nextBoolean()) {
                        Intent intent = new Intent(ActivityContent.this, TestMain.class);
                        intent.putExtra("content_id", id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ActivityContent.this, WordfallMain.class);
                        intent.putExtra("content_id", id);
                        startActivity(intent);
                    }
                }

            }


        };
        findViewById(R.id.play_now).setOnClickListener(listner);
    }
}
