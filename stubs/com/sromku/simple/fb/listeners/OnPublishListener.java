// Stand-in for Simple Facebook's publish listener.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    public void onComplete(String response) {
    }
}
