// Stand-in for Google Play services' PendingResult: the result is computed and delivered once the
// client is connected.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {

    private final GoogleApiClient client;

    protected PendingResult(GoogleApiClient client) {
        this.client = client;
    }

    protected abstract R compute();

    public void setResultCallback(final ResultCallback<R> callback) {
        client.enqueue(new Runnable() {
            public void run() {
                callback.onResult(compute());
            }
        });
    }
}
