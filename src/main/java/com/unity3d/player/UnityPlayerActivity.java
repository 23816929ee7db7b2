package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import blg.games.SDKManager;

/**
 * The launcher activity of the Unity export: it owns the player and passes its lifecycle on to
 * SDKManager.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * SDKManager holds the player weakly, so this activity keeps it alive.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        SDKManager.getInstance().onCreate(this);
        SDKManager.getInstance().initUnityPlayer(mUnityPlayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }
}
