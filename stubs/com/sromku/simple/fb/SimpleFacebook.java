// Stand-in for Simple Facebook (a sign-in service that can't be had here). Login and logout change a
// logged-in state kept in the app's preferences and call their listeners; publish calls its listener's
// onComplete. Invite can show no friend picker here: it reports onCancel, unless a test has set the
// friends that the picker would return (setInviteFriends).
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.List;

public class SimpleFacebook {

    private static List<String> inviteFriends;

    private final SharedPreferences state;

    private SimpleFacebook(Activity activity) {
        state = activity.getSharedPreferences("simple_facebook", Activity.MODE_PRIVATE);
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook(activity);
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
    }

    public static void setInviteFriends(List<String> friends) {
        inviteFriends = friends;
    }

    public boolean isLogin() {
        return state.getBoolean("login", false);
    }

    public void login(OnLoginListener listener) {
        state.edit().putBoolean("login", true).commit();
        listener.onLogin();
    }

    public void logout(OnLogoutListener listener) {
        state.edit().putBoolean("login", false).commit();
        listener.onLogout();
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        listener.onComplete("post_" + feed.hashCode());
    }

    public void invite(String message, OnInviteListener listener, String data) {
        if (inviteFriends == null) {
            listener.onCancel();
        } else {
            listener.onComplete(inviteFriends, "request_" + message.hashCode());
        }
    }
}
