package com.belnemex.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle callback handed to ZTSDK.setActivityCallback; a channel overrides the calls it needs.
 */
public class ZTActivityCallbackAdapter {

    /**
     * Every call is a no-op by default, so an override only needs the events it uses; ZTSDK holds
     * one adapter and forwards nothing when none is set.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent newIntent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
