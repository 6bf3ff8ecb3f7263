package it.dortalor.irysmobile;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this build: it writes each page view
 * and event to the Android log.
 */
public class AppAnalytics {
    private static final String TAG = "[AppAnalytics]";

    public AppAnalytics(Application application) {}

    public void trackPageView(String page) {
        Log.i(TAG, "page view: " + page);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
