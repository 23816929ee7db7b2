/*
 * Declares callbacks that mirror Activity lifecycle, result, permission, memory, configuration and
 * focus events so another object can react to them; resume and pause come in plain and
 * Activity-carrying forms.
 */
package blg.games.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Interface representing the reaction of the activity
 */
public interface OnActivityListener
{
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onCreate(Activity activity);
    void onNewIntent(Intent intent);
    void onResume();
    void onResume(Activity activity);
    void onPause();
    void onPause(Activity activity);
    void onStart();
    void onStop();
    void onDestroy();
    void onLowMemory();
    void onTrimMemory();
    void onConfigurationChanged(Configuration newConfig);
    void onWindowFocusChanged(boolean hasFocus);
}
