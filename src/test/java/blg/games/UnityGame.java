/*
 * Test base that starts the plug-in inside a Robolectric UnityPlayerActivity before each test and
 * lets tests read back what it did. Before each test, start clears the shared log, builds the
 * activity and keeps it, the SDKManager instance and its OtherCenter in fields for the test to
 * call. The static helpers then read results out of the log, the MediaStore and the activity's
 * shadow. androidVersion can fake an older Build.VERSION.SDK_INT, and the @After method puts the
 * running level back after each test.
 */
package blg.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import blg.games.android.other.OtherCenter;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game started as Unity starts it, and what the tests read back from it. */
public abstract class UnityGame {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so files written there
     * do not carry into the next test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;
    SDKManager sdk;
    OtherCenter other;

    @Before
    public void start() {
        // Clears lines left by earlier work, so toUnity and logs return only what this test
        // produced.
        ShadowLog.clear();
        // setup() takes the activity through create, start and resume, so the plug-in sees a
        // running activity when the test calls it.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        sdk = SDKManager.getInstance();
        other = sdk.getAndroidMaster().getOtherCenter();
    }

    /** Plays an older Android: the plug-in picks its branches by Build.VERSION.SDK_INT. */
    static void androidVersion(int sdkInt) {
        // Writes the static field by reflection; only code that reads Build.VERSION.SDK_INT sees
        // the new value, while Robolectric keeps its own API level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    @After
    public void backToTheRunningVersion() {
        // Resets SDK_INT to the level Robolectric runs at, so a value set by androidVersion does
        // not stay for whatever runs next.
        androidVersion(RuntimeEnvironment.getApiLevel());
    }

    /** What reached the game through UnitySendMessage, as "method arg". */
    static List<String> toUnity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Drops the game object's name from the stub's "object method arg" line, so
            // "(singleton)SDKManager Foo bar" becomes "Foo bar"; lines logged for other objects
            // keep their prefix.
            messages.add(item.msg.replace("(singleton)SDKManager ", ""));
        }
        return messages;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** The newest file in a MediaStore collection, read back as a gallery would. */
    static byte[] newestInGallery(Activity activity, Uri collection) throws Exception {
        // Asks only for _ID with no selection or sort order, so "newest" rests on the provider
        // returning rows in insertion order.
        try (Cursor cursor = activity.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            // Fails the test when the collection is empty instead of reading a missing row.
            assertTrue(cursor.moveToLast());
            // Appends the row's _ID to the collection uri to open that one item's bytes.
            try (InputStream in = activity.getContentResolver().openInputStream(ContentUris.withAppendedId(collection, cursor.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }

    /** Answers the activity's pending permission request as the system does. */
    static void answerPermissionRequest(Activity activity, int result) {
        // The permission request shows up as an activity started for result, carrying the
        // requested names as an extra.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Gives every requested name the same answer, e.g. PERMISSION_GRANTED (0) for all of them;
        // a mixed grant cannot be played with this helper.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Delivers the answer back to the activity for the request's own intent, in the extras
        // under which the system returns permission results.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4×4 ARGB bitmap compressed to PNG gives small but valid image bytes; PNG is lossless,
        // so the quality of 100 has no effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
