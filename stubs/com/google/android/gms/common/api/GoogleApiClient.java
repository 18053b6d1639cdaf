// Stand-in for Google Play services' GoogleApiClient (a sign-in service that can't be had here).
// Connecting always succeeds, as the one local player of this device; as with the real client, the
// connection is reported on the main thread after connect() returns, and calls made while it is not
// connected wait and are answered once it connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        handler.post(connecting);
    }

    private final Runnable connecting = new Runnable() {
        public void run() {
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                callback.onConnected(null);
            }
            List<Runnable> calls = new ArrayList<Runnable>(waiting);
            waiting.clear();
            for (Runnable call : calls) {
                call.run();
            }
        }
    };

    public void disconnect() {
        handler.removeCallbacks(connecting);
        connected = false;
        waiting.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Where the stand-in keeps what Google's servers would keep. */
    public SharedPreferences getStore() {
        return context.getSharedPreferences("google_play_games", Context.MODE_PRIVATE);
    }

    /** Runs a call now when connected, else once the client connects. */
    public void enqueue(Runnable call) {
        if (connected) {
            call.run();
        } else {
            waiting.add(call);
        }
    }
}
