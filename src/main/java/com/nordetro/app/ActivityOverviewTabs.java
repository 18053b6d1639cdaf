/*
 * Fragment that shows a four-page swipeable panel: a player scene with tutorial hints and a share
 * button, an achievements grid, a leaderboard that needs a games sign-in, and a settings list. The
 * inner pager adapter builds every page in code, and sizes its margins, icons and text in
 * proportion to the screen height or width that the host BaseActivity reports. Each page gets the
 * same strip showing lives and points. A TabsPointsListener bound to that strip is registered on
 * the default SharedPreferences when the page is built and unregistered when the page is
 * destroyed. Because getItemPosition always returns POSITION_NONE, update() tears down and
 * rebuilds all live pages. update() runs on every onResume and after a Facebook login or logout or
 * a games sign-out, so each page re-reads its state then.
 */
package com.nordetro.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.nordetro.app.plugins.game.BaseGameActivity;
import com.nordetro.app.view.BitmapController;
import com.nordetro.app.view.TabsAchievementsAdapter;
import com.nordetro.app.view.TabsLayout;
import com.nordetro.app.view.TabsPointsListener;
import com.nordetro.app.view.ViewButton;
import com.nordetro.app.view.ViewSwitch;

/**
 * The pages cast getActivity() to BaseActivity and BaseGameActivity, and the tutorial and settings
 * paths also cast it to ActivityOverview, so this fragment only works when it is hosted by an
 * activity of all the types its pages need.
 */
public class ActivityOverviewTabs extends Fragment {

    /**
     * Assigned in onViewCreated; update() dereferences it, so update() may only run once the view
     * has been created, which the fragment lifecycle ensures for onResume.
     */
    private ViewPager mViewPager;

    private TabsLayout mTabsLayout;

    /**
     * Counts how many times the fragment has resumed; only a diagnostic print on the leaderboard
     * page reads it.
     */
    int iCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here would add it twice.
        View rootView = inflater.inflate(R.layout.drawer_tabs, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // A new adapter is created for each created view, so its listener array and cached grid
        // fields start empty whenever the view is recreated.
        mViewPager.setAdapter(new SamplePagerAdapter());

        mTabsLayout = (TabsLayout) view.findViewById(R.id.sliding_tabs);
        // The tab strip is bound only after the adapter is set, so the pager it follows already
        // has its four pages and their titles.
        mTabsLayout.setViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        // Diagnostic output to standard error on every resume; it has no effect on the UI.
        System.err.println("HSADSADSASAD fragment");
        super.onResume();
        iCount++;
        // Rebuilding on each resume picks up anything that changed while another screen was in
        // front, such as points, sign-in state or the ad setting.
        update();
    }

    /**
     * Forces every instantiated page to be rebuilt: notifyDataSetChanged makes ViewPager ask
     * getItemPosition for each page, and POSITION_NONE causes destroyItem followed by a new
     * instantiateItem, which swaps the old preference listener for a new one.
     */
    public void update() {
        SamplePagerAdapter adapter = (SamplePagerAdapter)mViewPager.getAdapter();
        adapter.notifyDataSetChanged();
    }

    class SamplePagerAdapter extends PagerAdapter {

        /**
         * @return the number of views available.
         */
        @Override
        public int getCount() {
            // The page count is fixed at four, and the same value sizes the listener array, so
            // positions 0 to 3 each own exactly one slot.
            return 4;
        }

        /**
         * @return true if the value returned from {@link #instantiateItem(ViewGroup, int)} is the
         * same object as the {@link View page View} passed to {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough here.
            return o == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page, rather than POSITION_UNCHANGED, is what
            // makes notifyDataSetChanged discard and recreate the pages instead of keeping the
            // stale views.
            return POSITION_NONE;
        }

        /**
         * Return the title of the item at {@code position}. This is what is displayed in the
         * {@link TabsLayout}.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 3 falls through the switch and shows the literal text
            // "null"; getCount keeps the pager from asking for such positions.
            String title = "null";
            switch (position) {
                case 0:
                    title = getString(R.string.drawer_lev);
                    break;
                case 1:
                    title = getString(R.string.drawer_ach);
                    break;
                case 2:
                    title = getString(R.string.drawer_lea);
                    break;
                case 3:
                    title = getString(R.string.drawer_set);
                    break;
            }
            return title;
        }

        /**
         * One TabsPointsListener per page position. Android's SharedPreferences does not keep a
         * strong reference to registered listeners, so this array keeps each one reachable while
         * it is registered, and destroyItem unregisters the exact instance in the same slot.
         */
        TabsPointsListener listener[] = new TabsPointsListener[getCount()];
        TextView set_text_audio;
        /**
         * Set only when page 1 is instantiated; until then it is null.
         */
        GridView achTabsGridview;
        /**
         * Replaced on every instantiation of page 1; the page 2 listener is also handed whatever
         * instance this field holds when page 2 is built, which may be null or the adapter of an
         * earlier page 1.
         */
        TabsAchievementsAdapter achTabsGridAdapter;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // The default preferences both supply the tutorial step and receive the per-page
            // listeners that keep the lives and points strip current.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            View tabView = null;
            // All sizes below are fractions of these pixel values, for example a margin of height
            // / 4000 * 150 gives 72 px at a screen height of 1920.
            final int height = ((BaseActivity)getActivity()).screenHeight();
            final int width = ((BaseActivity)getActivity()).screenWidth();

            // Every branch inflates its layout with attachToRoot false and then adds it to the
            // container explicitly, because PagerAdapter requires instantiateItem to add the page
            // view itself.
            if (position == 0) {

                tabView = getActivity().getLayoutInflater().inflate(R.layout.drawer_tabs_lev, container, false);
                container.addView(tabView);

                // The tutorial step defaults to 0, which matches neither tutorial branch, so
                // without a stored value only the share button logic in the last branch applies.
                final int posTutorial = prefs.getInt("TUTORIAL", 0);
                final View tutorialView1 = tabView.findViewById(R.id.tutorial1);
                final View tutorialView4 = tabView.findViewById(R.id.tutorial4);
                int points = ((BaseActivity) getActivity()).getGameManager().getPoints();
                // Step 1 with fewer than 1000 points shows the first hint and hides sharing. For
                // example, step 1 with 400 points lands here, while step 2 with 400 points falls
                // through to the last branch.
                if (posTutorial == 1 && points < 1000) {
                    tabView.findViewById(R.id.share_level).setVisibility(View.GONE);
                    tutorialView1.setVisibility(View.VISIBLE);
                    tutorialView4.setVisibility(View.GONE);

                    final View tutorialView1Button = tabView.findViewById(R.id.tutorial1_cont);
                    // Posted so it runs after layout; before the first layout pass
                    // getLocationOnScreen and the size getters would report zeros. The activity
                    // receives the button's screen x, screen y, width and height in that order.
                    tutorialView1Button.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            tutorialView1Button.getLocationOnScreen(location);
                            ((ActivityOverview)getActivity()).tutorialButton = new int[]{location[0], location[1], tutorialView1Button.getWidth(), tutorialView1Button.getHeight()};
                        }
                    });

                } else if ((posTutorial == 1 || posTutorial==2) && (points == 1000)) {

                    // Taken when the step is 1 or 2 and the points are exactly 1000. Step 1 is
                    // advanced to 2 so the next rebuild still shows this hint while the points
                    // stay at 1000. With 1001 points the last branch runs instead.
                    tabView.findViewById(R.id.share_level).setVisibility(View.GONE);
                    tutorialView1.setVisibility(View.GONE);
                    tutorialView4.setVisibility(View.VISIBLE);
                    // commit() writes synchronously and notifies every registered preference
                    // listener, including the TabsPointsListeners of the other live pages, before
                    // this branch continues.
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putInt("TUTORIAL", 2).commit();

                    final View tutorialView4Button = tabView.findViewById(R.id.tutorial4_cont);
                    // Posted for the same reason as the first hint: the location and size are only
                    // valid after layout.
                    tutorialView4Button.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            tutorialView4Button.getLocationOnScreen(location);
                            ((ActivityOverview)getActivity()).tutorialButton = new int[]{location[0], location[1], tutorialView4Button.getWidth(), tutorialView4Button.getHeight()};
                        }
                    });

                } else {
                    // With no tutorial hint shown, the share button depends only on the current
                    // adventure.
                    tutorialView1.setVisibility(View.GONE);
                    tutorialView4.setVisibility(View.GONE);

                    // The share button is offered for any current adventure id other than 1. Its
                    // image index is id - 1, so id 3 picks picture 2 and the lowest index ever
                    // requested is 1.
                    if (((BaseActivity) getActivity()).getGameManager().getAdventureCurrent().getId()!=1) {
                        tabView.findViewById(R.id.share_level).setVisibility(View.VISIBLE);
                        tabView.findViewById(R.id.share_level).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {

                                // The feed is built at click time, so its name and image index
                                // come from the adventure that is current when the user taps, not
                                // when the page was built.
                                Feed feed = new Feed.Builder()
                                        .setName("I just finished " + ((BaseActivity)getActivity()).getGameManager().getAdventureCurrent().getName() + "!")
                                        .setCaption("on Sam's Adventure")
                                        .setDescription("Join me in Sam’s Adventure and unlock dozens of " +
                                                "amazing items just by using your English skills!")
                                        .setPicture("https://s3.amazonaws.com/example-bucket/level-share-pictures/share-picture-level-" + (((BaseActivity) getActivity()).getGameManager().getAdventureCurrent().getId() - 1) + ".png")
                                        .setLink("http://facebook.com/examplepage")
                                        .build();

                                ((BaseActivity)getActivity()).getmSimpleFacebook().publish(feed, true, new OnPublishListener() {
                                    // The publish result is only passed to the base listener; no
                                    // message or UI change follows success, and failure callbacks
                                    // are not overridden.
                                    @Override
                                    public void onComplete(String response) {
                                        super.onComplete(response);
                                    }
                                });
                            }
                        });
                    } else {
                        tabView.findViewById(R.id.share_level).setVisibility(View.GONE);
                    }
                }

                final RelativeLayout  layout = (RelativeLayout)tabView.findViewById(R.id.player);
                // Posted so that layout has given the container its real width and height.
                // BitmapController is updated with that size before the three bitmaps are read, so
                // the background, player and foreground match the container.
                layout.post(new Runnable() {
                    @Override
                    public void run() {

                        BitmapController.get().update(layout.getWidth(), layout.getHeight());

                        final ImageView view_background = (ImageView)layout.findViewById(R.id.background_img);
                        view_background.setImageBitmap(BitmapController.get().getBackground());
                        final ImageView view_user = (ImageView)layout.findViewById(R.id.background_user);
                        view_user.setImageBitmap(BitmapController.get().getPlayer());
                        final ImageView view_foreground = (ImageView)layout.findViewById(R.id.foreground_img);
                        view_foreground.setImageBitmap(BitmapController.get().getForeground());

                    }
                });

                // Lives and points are filled in once here. The listener created below is given
                // these same views, plus the player layout, so it can refresh them after a
                // preference change.
                TextView life_text = (TextView) tabView.findViewById(R.id.drawer_points_live_text);
                life_text.setText("" + ((BaseGameActivity) getActivity()).getGameManager().getLifeToString());
                TextView pointsText = (TextView) tabView.findViewById(R.id.drawer_points_text);
                pointsText.setText(getString(R.string.drawer_points, ((BaseGameActivity) getActivity()).getGameManager().getPointsToString()));
                // The listener is stored in the slot for this position before it is registered, so
                // the matching destroyItem call unregisters this same instance.
                listener[position] = new TabsPointsListener(getActivity(), pointsText, life_text, layout);
                prefs.registerOnSharedPreferenceChangeListener(listener[position]);

            } else if (position == 1) {
                tabView = getActivity().getLayoutInflater().inflate(R.layout.drawer_tabs_ach, container, false);
                container.addView(tabView);

                // The grid receives a new achievements adapter on every rebuild, with its padding
                // cleared, so achievement state is re-read whenever update() runs.
                achTabsGridview = (GridView) getActivity().findViewById(R.id.drawer_tabs_ach_grid);
                achTabsGridAdapter = new TabsAchievementsAdapter(getActivity());
                achTabsGridview.setPadding(0, 0, 0, 0);
                achTabsGridview.setAdapter(achTabsGridAdapter);

                TextView life_text = (TextView) tabView.findViewById(R.id.drawer_points_live_text);
                life_text.setText("" + ((BaseGameActivity) getActivity()).getGameManager().getLifeToString());
                TextView points = (TextView) tabView.findViewById(R.id.drawer_points_text);
                points.setText(getString(R.string.drawer_points, ((BaseGameActivity) getActivity()).getGameManager().getPointsToString()));
                // Unlike page 0, this listener is given the achievements adapter in place of the
                // player layout.
                listener[position] = new TabsPointsListener(getActivity(), points, life_text, achTabsGridAdapter);
                prefs.registerOnSharedPreferenceChangeListener(listener[position]);

            } else if (position == 2) {

                // Leaderboard page. Its list container margins scale with screen height; at a
                // height of 1600 they come to 60 px top, 160 px bottom and 56 px on each side.
                tabView = getActivity().getLayoutInflater().inflate(R.layout.drawer_tabs_lea, container, false);
                container.addView(tabView);

                LinearLayout lea_list_lin = (LinearLayout) tabView.findViewById(R.id.lea_list_lin);
                FrameLayout.LayoutParams lea_list_linParams = (FrameLayout.LayoutParams) lea_list_lin.getLayoutParams();
                lea_list_linParams.topMargin = (int) (height / 4000f * 150.0f);
                lea_list_linParams.bottomMargin = (int) (height / 4000f * 400.0f);
                lea_list_linParams.leftMargin = (int) (height / 4000f * 140.0f);
                lea_list_linParams.rightMargin = (int) (height / 4000f * 140.0f);
                lea_list_lin.setLayoutParams(lea_list_linParams);

                // Diagnostic print of the resume count and the current sign-in state; it has no UI
                // effect.
                System.err.println("HSADSADSASAD lead  "+iCount+" "+(((BaseActivity) getActivity()).getGameHelper().isSignedIn()==true?"ja":"nein"));

                ViewButton lea_googleplay = (ViewButton) tabView.findViewById(R.id.lea_googleplay);
                // The sign-in button gets two thirds of the screen width, for example 720 px on a
                // 1080 px wide screen.
                int lea_googleplay_width = (int) (width / 3000f * 2000.0f);
                lea_googleplay.setWidth(lea_googleplay_width);

                ScrollView lea_list = (ScrollView) tabView.findViewById(R.id.lea_list);
                View lea_load = tabView.findViewById(R.id.lea_load);

                // When signed in, the button and list are hidden and the loading view is shown.
                // loadLeaderboard receives both views to switch between once the scores arrive.
                if (((BaseActivity) getActivity()).getGameHelper().isSignedIn()) {
                    lea_googleplay.setVisibility(View.GONE);
                    lea_list.setVisibility(View.GONE);
                    lea_load.setVisibility(View.VISIBLE);

                    ((BaseGameActivity)getActivity()).getGameManager().loadLeaderboard(lea_load, lea_list);

                } else {
                    // When not signed in, only the sign-in button is offered. The button itself
                    // starts the user-initiated sign-in, and this page is not rebuilt from here; a
                    // later update() or onResume reflects the new state.
                    lea_googleplay.setVisibility(View.VISIBLE);
                    lea_list.setVisibility(View.GONE);

                    lea_googleplay.setButtonType(1);
                    lea_googleplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Sound.click(getActivity());
                            ((BaseGameActivity) getActivity()).beginUserInitiatedSignIn();
                        }
                    });
                }

                // Shares the player's current star count, read at click time, as a Facebook feed
                // post; the result is only passed to the base listener.
                tabView.findViewById(R.id.share_lea).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        Feed feed = new Feed.Builder()
                                .setName("Hey, I have " + ((BaseActivity)getActivity()).getGameManager().getPointsToString() + " Stars!")
                                .setCaption("on Sam's Adventure")
                                .setDescription("Join me in Sam’s Adventure and unlock dozens of " +
                                        "amazing items just by using your English skills!")
                                .setPicture("https://s3.amazonaws.com/example-bucket/share-points.jpg")
                                .setLink("http://facebook.com/examplepage")
                                .build();

                        ((BaseActivity)getActivity()).getmSimpleFacebook().publish(feed, true, new OnPublishListener() {
                            @Override
                            public void onComplete(String response) {
                                super.onComplete(response);
                            }
                        });
                    }
                });

                // The strip is filled and bound exactly as on the other pages. This page's
                // listener receives the achievements adapter field as it stands at this moment.
                TextView life_text = (TextView) tabView.findViewById(R.id.drawer_points_live_text);
                life_text.setText("" + ((BaseGameActivity) getActivity()).getGameManager().getLifeToString());
                TextView points = (TextView) tabView.findViewById(R.id.drawer_points_text);
                points.setText(getString(R.string.drawer_points, ((BaseGameActivity) getActivity()).getGameManager().getPointsToString()));
                listener[position] = new TabsPointsListener(getActivity(), points, life_text, achTabsGridAdapter);
                prefs.registerOnSharedPreferenceChangeListener(listener[position]);

            } else {
                // Settings page. Every row follows the same pattern: height-scaled margins, text
                // sized to size, a square icon of 2 * size with a right margin of size, and for
                // link rows a trailing arrow of 2 * size by size.
                tabView = getActivity().getLayoutInflater().inflate(R.layout.drawer_tabs_set, container, false);
                container.addView(tabView);

                // Base unit for the settings rows; at a screen height of 1600 it is 40 px, giving
                // 40 px text, 80 by 80 px icons and 80 by 40 px arrows.
                final int size = (int) (height / 4000f * 100.0f);

                LinearLayout set_frm = (LinearLayout) tabView.findViewById(R.id.set_frm);
                FrameLayout.LayoutParams set_frmParams = (FrameLayout.LayoutParams) set_frm.getLayoutParams();
                // At a height of 1600 the settings frame gets a 44 px top margin, no bottom margin
                // and 56 px at each side.
                set_frmParams.topMargin = (int) (height / 4000f * 110.0f);
                set_frmParams.bottomMargin = (int) (height / 4000f * 0.0f);
                set_frmParams.leftMargin = (int) (height / 4000f * 140.0f);
                set_frmParams.rightMargin = (int) (height / 4000f * 140.0f);
                set_frm.setLayoutParams(set_frmParams);

                LinearLayout facebook_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_facebook);
                LinearLayout.LayoutParams facebook_btnParams = (LinearLayout.LayoutParams) facebook_btn.getLayoutParams();
                facebook_btnParams.topMargin = (int) (height / 4000f * 60.0f);
                facebook_btnParams.bottomMargin = (int) (height / 4000f * 60.0f);
                facebook_btn.setLayoutParams(facebook_btnParams);

                TextView facebook_btn_text = (TextView) tabView.findViewById(R.id.set_btn_facebook_text);
                facebook_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                final ViewSwitch facebook_btn_switch = (ViewSwitch) tabView.findViewById(R.id.set_btn_facebook_switch);

                ImageView facebook_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_facebook_img);
                facebook_btn_img.getLayoutParams().height = 2 * size;
                facebook_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) facebook_btn_img.getLayoutParams()).rightMargin = 1 * size;


                // The switch only mirrors the login state read at build time. The same handler is
                // attached to both the row and the switch, so tapping either one logs in or logs
                // out, depending on that state.
                if (((ActivityOverview)getActivity()).getmSimpleFacebook().isLogin()) {
                    facebook_btn_switch.setChecked(true);
                    View.OnClickListener clickListner = new View.OnClickListener() {

                        // Logging out reports back through onLogout, which calls update() so the
                        // rebuilt page reads the new login state and shows the switch off. The
                        // thinking, exception and fail callbacks do nothing, so a failed logout
                        // leaves the page unchanged.
                        @Override
                        public void onClick(View view) {
                            Sound.click(getActivity());
                            ((ActivityOverview)getActivity()).getmSimpleFacebook().logout(new OnLogoutListener() {
                                @Override
                                public void onLogout() {
                                    update();
                                }

                                @Override
                                public void onThinking() {

                                }

                                @Override
                                public void onException(Throwable throwable) {

                                }

                                @Override
                                public void onFail(String s) {

                                }
                            });
                        }
                    };

                    facebook_btn.setOnClickListener(clickListner);
                    facebook_btn_switch.setOnClickListener(clickListner);
                } else {
                    facebook_btn_switch.setChecked(false);
                    View.OnClickListener clickListner = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Sound.click(getActivity());
                            ((ActivityOverview)getActivity()).getmSimpleFacebook().login(new OnLoginListener() {

                                // A successful login rebuilds all pages through update(), which
                                // turns the switch on. Refusing permissions or a failed login
                                // leaves the page as it was.
                                @Override
                                public void onLogin() {
                                    update();
                                }

                                @Override
                                public void onNotAcceptingPermissions(Permission.Type type) {

                                }

                                @Override
                                public void onThinking() {

                                }

                                @Override
                                public void onException(Throwable throwable) {

                                }

                                @Override
                                public void onFail(String s) {

                                }

                            });
                        }
                    };

                    facebook_btn.setOnClickListener(clickListner);
                    facebook_btn_switch.setOnClickListener(clickListner);
                }


                LinearLayout games_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_games);
                LinearLayout.LayoutParams games_btnParams = (LinearLayout.LayoutParams) games_btn.getLayoutParams();
                games_btnParams.topMargin = (int) (height / 4000f * 60.0f);
                games_btnParams.bottomMargin = (int) (height / 4000f * 110.0f);
                games_btn.setLayoutParams(games_btnParams);

                TextView games_btn_text = (TextView) tabView.findViewById(R.id.set_btn_games_text);
                games_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                final ViewSwitch games_btn_switch = (ViewSwitch) tabView.findViewById(R.id.set_btn_games_switch);

                ImageView games_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_games_img);
                games_btn_img.getLayoutParams().height = 2 * size;
                games_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) games_btn_img.getLayoutParams()).rightMargin = 1 * size;



                // Games row, following the same pattern as the Facebook row: the switch mirrors
                // the sign-in state read at build time, and the row and the switch share one
                // handler.
                if (((BaseActivity) getActivity()).getGameHelper().isSignedIn()) {
                    games_btn_switch.setChecked(true);
                    View.OnClickListener clickListner = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Sound.click(getActivity());
                            ((BaseGameActivity) getActivity()).signOut();
                            // After signing out, the flag value 1 is stored under GAME_CENTER with
                            // a synchronous commit. update() then rebuilds the pages at once,
                            // re-reading isSignedIn() for this switch and for the leaderboard
                            // page.
                            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putInt("GAME_CENTER", 1).commit();
                            update();
                        }
                    };

                    games_btn.setOnClickListener(clickListner);
                    games_btn_switch.setOnClickListener(clickListner);
                } else {
                    games_btn_switch.setChecked(false);
                    View.OnClickListener clickListner = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Only starts the sign-in flow; nothing here rebuilds the page, so the
                            // switch changes only on a later update() or onResume.
                            Sound.click(getActivity());
                            ((BaseGameActivity) getActivity()).beginUserInitiatedSignIn();
                        }
                    };

                    games_btn.setOnClickListener(clickListner);
                    games_btn_switch.setOnClickListener(clickListner);
                }


                View view_a = tabView.findViewById(R.id.set_split_a);
                // Divider thickness is 16 / 4000 of the screen height, about 6 px at a height of
                // 1600; the same rule is used for the other dividers and the strip line.
                view_a.getLayoutParams().height = (int) (height / 4000f * 16.0f);


                LinearLayout like_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_like);
                LinearLayout.LayoutParams like_btnParams = (LinearLayout.LayoutParams) like_btn.getLayoutParams();
                like_btnParams.topMargin = (int) (height / 4000f * 110.0f);
                like_btnParams.bottomMargin = (int) (height / 4000f * 60.0f);
                like_btn.setLayoutParams(like_btnParams);

                TextView like_btn_text = (TextView) tabView.findViewById(R.id.set_btn_like_text);
                like_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                ImageView like_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_like_img);
                like_btn_img.getLayoutParams().height = 2 * size;
                like_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) like_btn_img.getLayoutParams()).rightMargin = 1 * size;

                like_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Sound.click(getActivity());
                        // Opens the page through a plain ACTION_VIEW intent, so whichever app
                        // handles the web link shows it.
                        Uri uriUrl = Uri.parse("http://facebook.com/examplepage");
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                    }
                });

                ImageView like_btn_go = (ImageView) tabView.findViewById(R.id.set_btn_like_go);
                like_btn_go.getLayoutParams().height = 2 * size;
                like_btn_go.getLayoutParams().width = 1 * size;


                LinearLayout rate_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_rate);
                LinearLayout.LayoutParams rate_btnParams = (LinearLayout.LayoutParams) rate_btn.getLayoutParams();
                rate_btnParams.topMargin = (int) (height / 4000f * 60.0f);
                rate_btnParams.bottomMargin = (int) (height / 4000f * 110.0f);
                rate_btn.setLayoutParams(rate_btnParams);

                TextView rate_btn_text = (TextView) tabView.findViewById(R.id.set_btn_rate_text);
                rate_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                ImageView rate_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_rate_img);
                rate_btn_img.getLayoutParams().height = 2 * size;
                rate_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) rate_btn_img.getLayoutParams()).rightMargin = 1 * size;

                rate_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Sound.click(getActivity());
                        // Opens this app's store listing over https with ACTION_VIEW; no
                        // store-specific scheme is used here.
                        String storeUrl = "https://play.google.com/store/apps/details?id=com.nordetro.app";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                    }
                });

                ImageView rate_btn_go = (ImageView) tabView.findViewById(R.id.set_btn_rate_go);
                rate_btn_go.getLayoutParams().height = 2 * size;
                rate_btn_go.getLayoutParams().width = 1 * size;


                View view_b = tabView.findViewById(R.id.set_split_b);
                view_b.getLayoutParams().height = (int) (height / 4000f * 16.0f);


                LinearLayout sound_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_sound);
                LinearLayout.LayoutParams sound_btnParams = (LinearLayout.LayoutParams) sound_btn.getLayoutParams();
                sound_btnParams.topMargin = (int) (height / 4000f * 110.0f);
                sound_btnParams.bottomMargin = (int) (height / 4000f * 110.0f);
                sound_btn.setLayoutParams(sound_btnParams);

                TextView sound_btn_text = (TextView) tabView.findViewById(R.id.set_btn_sound_text);
                sound_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                final ViewSwitch sound_btn_switch = (ViewSwitch) tabView.findViewById(R.id.set_btn_sound_switch);

                final ImageView sound_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_sound_img);
                sound_btn_img.getLayoutParams().height = 2 * size;
                sound_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) sound_btn_img.getLayoutParams()).rightMargin = 1 * size;



                // Sound defaults to on when SOUND_ACTIVE has never been written; icon and switch
                // are set to match the stored value.
                boolean sound = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SOUND_ACTIVE", true);
                if (sound) {
                    sound_btn_img.setBackgroundResource(R.drawable.icon_sound_on);
                    sound_btn_switch.setChecked(true);

                } else {
                    sound_btn_img.setBackgroundResource(R.drawable.icon_sound_off);
                    sound_btn_switch.setChecked(false);
                }

                View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Sound.click(getActivity());
                        // The current value is re-read on every click instead of captured from the
                        // build-time value, so repeated taps keep toggling correctly without
                        // rebuilding the page. The preference is committed before the player is
                        // paused or started, then the icon and switch are flipped.
                        boolean sound = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SOUND_ACTIVE", true);
                        if (sound) {
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("SOUND_ACTIVE", false).commit();
                            Sound.pause();
                            sound_btn_img.setBackgroundResource(R.drawable.icon_sound_off);
                            sound_btn_switch.setChecked(false);

                        } else {
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("SOUND_ACTIVE", true).commit();
                            Sound.start(getActivity());
                            sound_btn_img.setBackgroundResource(R.drawable.icon_sound_on);
                            sound_btn_switch.setChecked(true);
                        }
                    }
                };

                sound_btn.setOnClickListener(click);
                sound_btn_switch.setOnClickListener(click);


                LinearLayout ad_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_ad);
                // When ads are disabled the whole row is hidden and none of its sizing or its
                // purchase handler is set up.
                if (Settings.isAdDisabled()) {
                    ad_btn.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams ad_btnParams = (LinearLayout.LayoutParams) ad_btn.getLayoutParams();
                    ad_btnParams.topMargin = (int) (height / 4000f * 10.0f);
                    ad_btnParams.bottomMargin = (int) (height / 4000f * 110.0f);
                    ad_btn.setLayoutParams(ad_btnParams);

                    TextView ad_btn_text = (TextView) tabView.findViewById(R.id.set_btn_ad_text);
                    ad_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                    ImageView ad_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_ad_img);
                    ad_btn_img.getLayoutParams().height = 2 * size;
                    ad_btn_img.getLayoutParams().width = 2 * size;
                    ((LinearLayout.LayoutParams) ad_btn_img.getLayoutParams()).rightMargin = 1 * size;

                    ad_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Sound.click(getActivity());
                            String sku = "com.nordetro.app.remove_ad";

                            try {
                                // Asks the billing service for a purchase intent for the remove-ad
                                // product of type inapp, then launches the returned IntentSender
                                // with request code 1055, so the purchase result arrives in the
                                // host activity's onActivityResult.
                                Bundle buyIntentBundle = ((BaseActivity) getActivity()).getBillingService().getBuyIntent(3, getActivity().getPackageName(), sku, "inapp", "HYdIQ74oOndk3o4v4Lhlq6wwyWdWLMbF");

                                // Bundle.getParcelable returns null when the key is absent, in
                                // which case getIntentSender throws and the NullPointerException
                                // handler below takes over.
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                                ((BaseActivity)getActivity()).startIntentSenderForResult(pendingIntent.getIntentSender(), 1055, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                            } catch (RemoteException e) {
                                // A failed remote billing call only prints its stack trace; the
                                // user sees no feedback.
                                e.printStackTrace();
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                // Also reached when the billing service or the returned bundle is
                                // null; the click then ends after the stack trace.
                                e.printStackTrace();
                            }
                        }
                    });

                    ImageView ad_btn_go = (ImageView) tabView.findViewById(R.id.set_btn_ad_go);
                    ad_btn_go.getLayoutParams().height = 2 * size;
                    ad_btn_go.getLayoutParams().width = 1 * size;
                }

                View view_c = tabView.findViewById(R.id.set_split_c);
                view_c.getLayoutParams().height = (int) (height / 4000f * 16.0f);


                LinearLayout imprint_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_imprint);
                LinearLayout.LayoutParams imprint_btnParams = (LinearLayout.LayoutParams) imprint_btn.getLayoutParams();
                imprint_btnParams.topMargin = (int) (height / 4000f * 110.0f);
                imprint_btnParams.bottomMargin = (int) (height / 4000f * 60.0f);
                imprint_btn.setLayoutParams(imprint_btnParams);

                TextView imprint_btn_text = (TextView) tabView.findViewById(R.id.set_btn_imprint_text);
                imprint_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                ImageView imprint_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_imprint_img);
                imprint_btn_img.getLayoutParams().height = 2 * size;
                imprint_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) imprint_btn_img.getLayoutParams()).rightMargin = 1 * size;

                imprint_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Sound.click(getActivity());
                        // Imprint and credits rows each open a separate activity of this app with
                        // an explicit intent.
                        Intent i = new Intent(getActivity(), ActivityImprint.class);
                        startActivity(i);
                    }
                });

                ImageView imprint_btn_go = (ImageView) tabView.findViewById(R.id.set_btn_imprint_go);
                imprint_btn_go.getLayoutParams().height = 2 * size;
                imprint_btn_go.getLayoutParams().width = 1 * size;


                LinearLayout credits_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_credits);
                LinearLayout.LayoutParams credits_btnParams = (LinearLayout.LayoutParams) credits_btn.getLayoutParams();
                credits_btnParams.topMargin = (int) (height / 4000f * 60.0f);
                credits_btnParams.bottomMargin = (int) (height / 4000f * 60.0f);
                credits_btn.setLayoutParams(credits_btnParams);

                TextView credits_btn_text = (TextView) tabView.findViewById(R.id.set_btn_credits_text);
                credits_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                ImageView credits_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_credits_img);
                credits_btn_img.getLayoutParams().height = 2 * size;
                credits_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) credits_btn_img.getLayoutParams()).rightMargin = 1 * size;

                credits_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Sound.click(getActivity());
                        Intent i = new Intent(getActivity(), ActivityCredits.class);
                        startActivity(i);
                    }
                });

                ImageView credits_btn_go = (ImageView) tabView.findViewById(R.id.set_btn_credits_go);
                credits_btn_go.getLayoutParams().height = 2 * size;
                credits_btn_go.getLayoutParams().width = 1 * size;


                LinearLayout play_btn = (LinearLayout) tabView.findViewById(R.id.set_btn_play);
                LinearLayout.LayoutParams play_btnParams = (LinearLayout.LayoutParams) play_btn.getLayoutParams();
                play_btnParams.topMargin = (int) (height / 4000f * 60.0f);
                play_btnParams.bottomMargin = (int) (height / 4000f * 260.0f);
                play_btn.setLayoutParams(play_btnParams);

                TextView play_btn_text = (TextView) tabView.findViewById(R.id.set_btn_play_text);
                play_btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                ImageView play_btn_img = (ImageView) tabView.findViewById(R.id.set_btn_play_img);
                play_btn_img.getLayoutParams().height = 2 * size;
                play_btn_img.getLayoutParams().width = 2 * size;
                ((LinearLayout.LayoutParams) play_btn_img.getLayoutParams()).rightMargin = 1 * size;

                play_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Sound.click(getActivity());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A market: search URI, which needs an installed app that handles that
                        // scheme to resolve the intent.
                        intent.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
                        startActivity(intent);
                    }
                });

                ImageView play_btn_go = (ImageView) tabView.findViewById(R.id.set_btn_play_go);
                play_btn_go.getLayoutParams().height = 2 * size;
                play_btn_go.getLayoutParams().width = 1 * size;


                TextView life_text = (TextView) tabView.findViewById(R.id.drawer_points_live_text);
                life_text.setText("" + ((BaseGameActivity) getActivity()).getGameManager().getLifeToString());
                TextView points = (TextView) tabView.findViewById(R.id.drawer_points_text);
                points.setText(getString(R.string.drawer_points, ((BaseGameActivity) getActivity()).getGameManager().getPointsToString()));
                // The settings listener gets only the two text views, with no layout or adapter to
                // refresh.
                listener[position] = new TabsPointsListener(getActivity(), points, life_text);
                prefs.registerOnSharedPreferenceChangeListener(listener[position]);
            }


            // Shared lives and points strip, sized for every page alike. At a screen height of
            // 1600 it is 128 px tall with 12 px padding on all sides, its icons are 80 px square
            // and its text is 48 px.
            final int pointsSize = (int) (height / 4000f * 320.0f);
            final int pointsPadding = (int) (height / 4000f * 30.0f);
            LinearLayout pointsDrawer = (LinearLayout) tabView.findViewById(R.id.drawer_points);
            LinearLayout.LayoutParams paramsPoints = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pointsSize);
            pointsDrawer.setPadding(pointsPadding, pointsPadding, pointsPadding, pointsPadding);
            pointsDrawer.setLayoutParams(paramsPoints);

            // Tapping the lives icon or the lives count opens the billing screen; the sliding pane
            // is closed first if it is open, so it does not stay open behind the new activity.
            View.OnClickListener billingClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SlidingPaneLayout spl_main = (SlidingPaneLayout)getActivity().findViewById(R.id.sliding_pane);
                    if (spl_main.isOpen()) {
                        spl_main.closePane();
                    }
                    Intent intent = new Intent(getActivity(), ActivityBilling.class);
                    startActivity(intent);
                }
            };

            ImageView pointsLive = (ImageView) tabView.findViewById(R.id.drawer_points_live);
            LinearLayout.LayoutParams pointsLiveParams = (LinearLayout.LayoutParams)pointsLive.getLayoutParams();
            // Only the lives icon receives a left margin, 80 px at a height of 1600, which shifts
            // the whole row away from the left edge.
            pointsLiveParams.height = (int)(height/4000f*200.0f);
            pointsLiveParams.width = pointsLiveParams.height;
            pointsLiveParams.rightMargin = (int)(height/4000f*70.0f);
            pointsLiveParams.leftMargin = (int)(height/4000f*200.0f);
            pointsLive.setOnClickListener(billingClick);

            TextView pointsLiveText = (TextView)tabView.findViewById(R.id.drawer_points_live_text);
            pointsLiveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(height/4000f*120.0f));
            pointsLiveText.setOnClickListener(billingClick);

            ImageView pointsStar = (ImageView)tabView.findViewById(R.id.drawer_points_star);
            LinearLayout.LayoutParams pointsStarParams = (LinearLayout.LayoutParams)pointsStar.getLayoutParams();
            pointsStarParams.height = (int)(height/4000f*200.0f);
            pointsStarParams.width = pointsStarParams.height;
            pointsStarParams.rightMargin = (int)(height/4000f*70.0f);

            TextView pointsText = (TextView)tabView.findViewById(R.id.drawer_points_text);
            pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(height/4000f*120.0f));

            View pointsLine = tabView.findViewById(R.id.drawer_points_line);
            LinearLayout.LayoutParams pointsLineParams = (LinearLayout.LayoutParams)pointsLine.getLayoutParams();
            pointsLineParams.height = (int)(height/4000f*16.0f);

            // The page view doubles as the key object, which isViewFromObject relies on.
            return tabView;
        }

        /**
         * Destroy the item from the {@link ViewPager}. In our case this is simply removing the
         * {@link View}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The listener in this position's slot is unregistered before the view is removed, so
            // a destroyed page no longer updates views that have left the pager.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            prefs.unregisterOnSharedPreferenceChangeListener(listener[position]);

            container.removeView((View) object);
        }

    }


    private void onLeaderboardScoresLoaded(String leaderboardId, String leaderboardName, SparseArray<Bundle> lscores) {

    }


}
