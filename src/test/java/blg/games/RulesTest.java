/*
 * Robolectric tests of the rules beneath the features. They cover how the platform mask picks
 * analytics targets and how JSON parameters become typed Bundle values. They also cover how image
 * saves before Android 10 wait on the storage permission and react to denials. Other tests check
 * the fallbacks for failed shares, missing preferences, a missing version name and the low-memory
 * limit. The UnityGame fixture is shared with JobsTest, so sdk, other, activity and the helpers
 * mean the same here.
 */
package blg.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import blg.games.analytics.AnalyticsCenter;
import blg.games.android.persistence.PersistenceCenter;
import blg.games.android.storage.StorageCenter;
import blg.games.android.tool.Tools;
import blg.games.android.webview.CustomWebActivity;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends UnityGame {
    @Test
    public void analytics_platformMaskChoosesTheTargets() throws Exception {
        // Bit 2 targets Firebase and bit 1 targets AppEventsLogger. Masks 0 to 3 therefore reach
        // neither, only AppEventsLogger, only Firebase, then both.
        for (int mask = 0; mask < 4; mask++) sdk.SendEvent("mask" + mask, "{}", mask);
        assertEquals(List.of("mask2 Bundle[{}]", "mask3 Bundle[{}]"), logs("FirebaseAnalytics"));
        assertEquals(List.of("mask1 Bundle[{}]", "mask3 Bundle[{}]"), logs("AppEventsLogger"));

        // Clearing the log keeps the mask events out of the second half's assertions.
        ShadowLog.clear();
        AnalyticsCenter analytics = sdk.getAnalyticsCenter();
        // An empty event name is dropped for both platforms even with mask 3, so only the json
        // event with a=1 appears.
        analytics.sendEvent("", new JSONObject("{\"a\":1}"), 3);
        analytics.sendEvent("json", new JSONObject("{\"a\":1}"), 2);
        assertEquals(List.of("json Bundle[{a=1}]"), logs("FirebaseAnalytics"));
        assertTrue(logs("AppEventsLogger").isEmpty());
    }

    @Test
    public void analytics_jsonParametersKeepTheirTypes() {
        Bundle bundle = Tools.jsonString2Bundle(
                "{\"s\":\"x\",\"i\":7,\"l\":12345678901,\"d\":1.5,\"b\":true,\"o\":{\"k\":[1]}}");
        assertEquals("x", bundle.getString("s"));
        assertEquals(7, bundle.getInt("i"));
        assertEquals(12345678901L, bundle.getLong("l"));
        assertEquals(1.5, bundle.getDouble("d"), 0);
        assertTrue(bundle.getBoolean("b"));
        assertEquals("{\"k\":[1]}", bundle.getString("o"));
        assertTrue(Tools.jsonString2Bundle("{not json").isEmpty());
        assertTrue(Tools.jsonString2Bundle(null).isEmpty());
    }

    @Test
    public void storagePermission_pendingSaveResumesOnGrantAndDenialsAreReported() throws Exception {
        // From Android 10 no save waits for the storage permission.
        List<Integer> results = new ArrayList<>();
        // Result 0 marks a finished save, and the null last request shows no permission dialog was
        // asked for.
        StorageCenter.saveImageToGallery(activity, picture(), results::add);
        assertEquals(List.of(0), results);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Before it, the save waits for the grant and then keeps its name.
        androidVersion(Build.VERSION_CODES.P);
        results.clear();
        StorageCenter.saveImageToGallery(activity, "level7", picture(), results::add);
        // Below Android 10 the save requests the permission with StorageCenter's own request code
        // and reports nothing until the answer arrives.
        assertEquals(StorageCenter.REQUEST_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(results.isEmpty());
        // The grant is recorded on the application before answering, so the waiting save finds the
        // permission held and reports 0.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(0), results);
        assertTrue(savedOnOlderAndroid("level7.jpg").exists());

        results.clear();
        // With the permission denied and a rationale available, the answer reports -1 and does not
        // yet mark a trip to settings.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageCenter.saveImageToGallery(activity, "level8", picture(), results::add);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(-1), results);
        assertFalse(StorageCenter.isTriggerGoToSetting());

        // After a denial with rationale, the second one without it sends the user to settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // The settings flag is false before each of the two attempts and true only after the
        // second denial without rationale. Each denial adds a -1, giving three in all.
        for (int attempt = 1; attempt <= 2; attempt++) {
            assertFalse(StorageCenter.isTriggerGoToSetting());
            StorageCenter.saveImageToGallery(activity, "level8", picture(), results::add);
            answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        }
        assertTrue(StorageCenter.isTriggerGoToSetting());
        assertEquals(List.of(-1, -1, -1), results);
    }

    static File savedOnOlderAndroid(String name) {
        // On older Android a named save lands in a Jigsaw Fun folder under the public Pictures
        // directory, as the given name plus .jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Jigsaw Fun/" + name);
    }

    @Test
    public void savePicture_aNameAlreadyInTheGalleryIsNotSavedAgain() throws Exception {
        // Saving the same name twice reports 0 both times but leaves a single gallery row named
        // level7.jpg.
        other.SavePicture(activity, "level7", picture());
        other.SavePicture(activity, "level7", picture());
        assertEquals(List.of("OnSaveToPhotoAlbumResultMessage 0", "OnSaveToPhotoAlbumResultMessage 0"), toUnity());
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"level7.jpg"}, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void storagePermission_pendingSaveResumesOnReturnToTheGame() {
        androidVersion(Build.VERSION_CODES.P);
        List<Integer> results = new ArrayList<>();
        StorageCenter.saveImageToGallery(activity, "level9", picture(), results::add);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pause then resume stands for coming back to the game. The waiting save checks the
        // permission again on resume and completes with 0.
        controller.pause().resume();
        assertEquals(List.of(0), results);
        assertTrue(savedOnOlderAndroid("level9.jpg").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void share_failureIsReportedAsZero() throws Exception {
        // Two missing files and one empty file that is no picture each report 0. The gallery stays
        // empty, so a failed share leaves no copy behind.
        sdk.shareImage("/no/such/picture.png");
        sdk.shareVideo("/no/such/clip.mp4");
        File notAPicture = tmp.newFile("notes.png");
        sdk.shareImage(notAPicture.getPath());
        assertEquals(List.of("OnSharePictureResult 0", "OnShareVideoResult 0", "OnSharePictureResult 0"), toUnity());
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void webView_withoutUrlSetsNoLayout() {
        // Without a URL extra the activity never sets its layout, so the web view cannot be found.
        CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class,
                new Intent(activity, CustomWebActivity.class)).setup().get();
        assertNull(web.findViewById(R.id.mywebview));
    }

    @Test
    public void preferences_defaultsForMissingKeysAndRefusals() {
        // Missing keys read as "empty" for strings, -1 for int and long, and 0 for float.
        assertEquals("empty", PersistenceCenter.getString(activity, "rules.none"));
        assertEquals(-1, PersistenceCenter.getInt(activity, "rules.none"));
        assertEquals(-1L, PersistenceCenter.getLong(activity, "rules.none"));
        assertEquals(0f, PersistenceCenter.getFloat(activity, "rules.none"), 0f);
        // An empty value or an empty key is refused. An empty key reads as null, and the refused
        // empty value leaves the string at its default.
        assertFalse(PersistenceCenter.setString(activity, "rules.name", ""));
        assertFalse(PersistenceCenter.setInt(activity, "", 3));
        assertNull(PersistenceCenter.getString(activity, ""));
        assertEquals("empty", PersistenceCenter.getString(activity, "rules.name"));
    }

    @Test
    public void otherCenter_versionMemoryLineAndHooks() {
        PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // With versionName set to null, the facade reports the string "empty".
        own.versionName = null;
        assertEquals("empty", sdk.GetAppVersion());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Exactly 4 GiB of total memory counts as a low device and one byte more does not, so the
        // limit includes 4 GiB.
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(memory);
        assertTrue(other.isLowDevice(activity));
        memory.totalMem += 1;
        shadowOf(manager).setMemoryInfo(memory);
        assertFalse(other.isLowDevice(activity));

        // Installing a package under one of the hooking manager names is enough to turn IsHook
        // true.
        PackageInfo hook = new PackageInfo();
        hook.packageName = "org.lsposed.manager";
        shadowOf(activity.getPackageManager()).installPackage(hook);
        assertTrue(sdk.IsHook());
    }
}
