/*
 * Stand-in for the Unity engine's player, which is not here. It only logs what the plug-in sends
 * to the game, so that a run can see what reached it.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i(TAG, gameObject + " " + method + " " + arg);
    }
}
