/*
 * Keeps one FirebaseAnalytics instance and forwards events to it. init() fetches it once, and
 * later calls leave it alone. sendEvent() passes an event name and a Bundle to logEvent.
 */
package blg.games.analytics.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseController {

    private FirebaseAnalytics mFirebaseAnalytics;

    public void init(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * No null check here; init() must run first or this throws.
     */
    public void sendEvent(String eventName, Bundle eventParams) {
        mFirebaseAnalytics.logEvent(eventName, eventParams);
    }
}
