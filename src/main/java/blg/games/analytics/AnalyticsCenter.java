/*
 * Fans analytics events out to Firebase and Facebook controllers, choosing the targets from a bit
 * mask in which each platform owns one bit. init creates each controller once; until it runs,
 * every send method does nothing because the controllers are null.
 */
package blg.games.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import blg.games.analytics.facebook.FacebookController;
import blg.games.analytics.firebase.FirebaseController;
import blg.games.android.tool.Tools;
import blg.games.log.LogCenter;

import org.json.JSONObject;

public class AnalyticsCenter {

    private FirebaseController mFirebaseController;
    private FacebookController mFacebookController;

    public void init(Context context) {
        if (mFirebaseController == null) {
            mFirebaseController = new FirebaseController();
            mFirebaseController.init(context);
            LogCenter.eTest("init firebase");
        }
        if (mFacebookController == null) {
            mFacebookController = new FacebookController();
            mFacebookController.init(context);
            LogCenter.eTest("init facebook");
        }
    }

    /**
     * Converts the JSON string once and reuses that same Bundle for both platforms.
     */
    public void sendEvent(String eventName, String eventParams, int platforms) {
        Bundle bundle = Tools.jsonString2Bundle(eventParams);
        if (isContain(platforms, EventPlatform.Firebase)) {
            if (mFirebaseController != null) {
                mFirebaseController.sendEvent(eventName, bundle);
            }
        }

        if (isContain(platforms, EventPlatform.FaceBook)) {
            if (mFacebookController != null) {
                mFacebookController.sendEvent(eventName, bundle);
            }
        }
    }

    /**
     * A null params object or an empty name drops the event; unlike the string overload, each
     * platform gets its own Bundle conversion.
     */
    public void sendEvent(String eventName, JSONObject eventParams, int platforms){
        if (TextUtils.isEmpty(eventName) || eventParams == null) {
            return;
        }

        if (isContain(platforms, EventPlatform.Firebase)) {
            if (mFirebaseController != null) {
                mFirebaseController.sendEvent(eventName, Tools.jsonObjectToBundle(eventParams));
            }
        }

        if (isContain(platforms, EventPlatform.FaceBook)) {
            if (mFacebookController != null) {
                mFacebookController.sendEvent(eventName, Tools.jsonObjectToBundle(eventParams));
            }
        }
    }

    public void send2Firebase(String eventName, Bundle eventParams) {
        if (mFirebaseController != null) {
            mFirebaseController.sendEvent(eventName, eventParams);
        }
    }

    /**
     * Each constant's ordinal sets its bit, so reordering or inserting constants changes what the
     * mask values mean to callers.
     */
    private enum EventPlatform {
        FaceBook,
        Firebase,
    }

    private boolean isContain(int platformMask, EventPlatform eventPlatform) {
        int platFormValue = getPlatformValue(eventPlatform);
        // Every bit of the platform value must be set; for example, mask 3 contains both Facebook
        // (1) and Firebase (2), mask 2 only Firebase, and mask 0 neither.
        return (platformMask & platFormValue) == platFormValue;
    }

    private int getPlatformValue(EventPlatform eventPlatform) {
        // FaceBook has ordinal 0 and gets bit value 1; Firebase has ordinal 1 and gets bit value
        // 2.
        return 1 << eventPlatform.ordinal();
    }
}
