/*
 * Stand-in for Facebook's SDK, whose start contacts Facebook's servers, which no run here may
 * reach. Nothing needs starting.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
