/*
 * Robolectric tests that drive each feature from the public calls down to the system. They call
 * the sdk facade and the other helper inherited from UnityGame. Each test then checks what reached
 * Android through shadows: started intents, permission requests, gallery rows, toasts, vibrator
 * state and logs. It also checks the messages recorded for the game by toUnity(). The helpers
 * androidVersion(), answerPermissionRequest(), picture() and newestInGallery() also come from the
 * base class.
 */
package blg.games;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import blg.games.analytics.facebook.FacebookController;
import blg.games.android.google.GoogleCenter;
import blg.games.android.persistence.PersistenceCenter;
import blg.games.android.share.ShareCenter;
import blg.games.android.webview.CustomWebActivity;
import blg.games.base.AsyncTaskExecutor;
import blg.games.intent.IntentCenter;
import blg.games.log.LogCenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** One test a job of shared/JOBS.md, from the launcher activity through SDKManager and the centers. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends UnityGame {
    @Test
    public void start_launcherActivityHandsItselfAndThePlayerToSdkManager() {
        // The manifest's launch intent must name UnityPlayerActivity. sdk.UnityActivity() must
        // return this very activity instance, which shows onCreate handed it to SDKManager.
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());
        assertSame(activity, sdk.UnityActivity());
        sdk.send2Unity("OnReady");
        // A message to the game is recorded as its name, a space and its argument, so an empty
        // argument leaves a trailing space.
        assertEquals("OnReady ", toUnity().get(0));
    }

    @Test
    public void analyticsEvents_reachTheChosenPlatformsWithTheirParameters() {
        // Mask 3 targets both platforms, so the same event with its level parameter appears in the
        // FirebaseAnalytics log and in the AppEventsLogger log.
        sdk.SendEvent("level_done", "{\"level\":3}", 3);
        assertEquals("level_done Bundle[{level=3}]", logs("FirebaseAnalytics").get(0));
        assertEquals("level_done Bundle[{level=3}]", logs("AppEventsLogger").get(0));
        // Calling the analytics center directly skips the mask and the JSON step, and it produces
        // the second Firebase entry.
        sdk.getAnalyticsCenter().send2Firebase("bought", new Bundle());
        assertEquals("bought Bundle[{}]", logs("FirebaseAnalytics").get(1));
        FacebookController facebook = new FacebookController();
        // This purchase is logged before init() and vanishes without throwing. Only the 0.99
        // purchase made after init() reaches the log, which is why the final list holds just one
        // purchase.
        facebook.logPurchase(BigDecimal.ONE, Currency.getInstance("USD"), new Bundle());
        facebook.init(activity);
        facebook.logPurchase(new BigDecimal("0.99"), Currency.getInstance("USD"), new Bundle());
        assertEquals(List.of("level_done Bundle[{level=3}]", "purchase 0.99 USD Bundle[{}]"), logs("AppEventsLogger"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savePicture_writesAJpegToTheGalleryAndTellsTheGame() throws Exception {
        // The saved file starts with the JPEG start-of-image marker 0xFF 0xD8, so the picture
        // bytes were stored as JPEG.
        sdk.SavePicture(picture());
        byte[] saved = newestInGallery(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        // Bytes that are no picture are refused and leave nothing in the gallery.
        sdk.SavePicture(new byte[]{1, 2, 3});
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        // The results arrive in call order: 0 with the success toast, then 1 with the failure
        // toast.
        assertEquals(List.of("OnSaveToPhotoAlbumResultMessage 0", "OnSaveToPhotoAlbumResultMessage 1"), toUnity());
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void saveVideo_copiesTheFileIntoTheGalleryAndTellsTheGame() throws Exception {
        File video = tmp.newFile("clip.mp4");
        // Only the last byte is non-zero, so a copy that drops or zero-fills the tail fails the
        // array comparison.
        byte[] frames = new byte[3000];
        frames[2999] = 7;
        Files.write(video.toPath(), frames);
        sdk.SaveVideo(video.getPath());
        assertArrayEquals(frames, newestInGallery(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // A video save reports with an empty argument, unlike the picture save's 0.
        assertEquals(List.of("OnSaveVideoToAlbumResultMessage "), toUnity());
    }

    /** Checks the chooser that a share opened, then closes it. */
    void closeShareSheet(int requestCode, String type) {
        // A share must start the chooser for a result with the share center's request code.
        // Cancelling it through receiveResult reaches onActivityResult, and the message to the
        // game comes from there.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // The wrapped ACTION_SEND must carry EXTRA_STREAM; a share that set only the type would
        // pass the check above and fail here.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void shareImage_opensTheChooserAndReportsItsReturn() throws Exception {
        File image = tmp.newFile("piece.png");
        Files.write(image.toPath(), picture());
        sdk.shareImage(image.getPath());
        // A cancelled image share still reports to the game, with an empty argument.
        closeShareSheet(ShareCenter.NativeShareRequestCode_Image, "image/*");
        assertEquals(List.of("OnSharePictureResult "), toUnity());
    }

    @Test
    public void shareVideo_opensTheChooserAndReportsItsReturn() throws Exception {
        File video = tmp.newFile("clip.mp4");
        Files.write(video.toPath(), new byte[10]);
        sdk.shareVideo(video.getPath());
        closeShareSheet(ShareCenter.NativeShareRequestCode_Video, "video/*");
        // After the same cancel the video share reports 1, while the image share reports an empty
        // argument.
        assertEquals(List.of("OnShareVideoResult 1"), toUnity());
    }

    @Test
    public void permissions_areRequestedAndSettingsOpen() {
        ShadowActivity shadow = shadowOf(activity);
        // The Storage request must name READ_MEDIA_IMAGES as its first permission; the Notify
        // request below must name POST_NOTIFICATIONS.
        sdk.ApplyPermission("Storage");
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        sdk.ApplyPermission("Notify");
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(9956, shadow.getLastRequestedPermission().requestCode);
        assertTrue(sdk.CheckStoragePermission());
        // Case 2 opens this app's details page, with a package: Uri carrying the package name.
        // Case 3 opens the internal storage settings.
        sdk.GoToSetting(2);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        sdk.GoToSetting(3);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void deviceFigures_comeFromTheSystem() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        // Each figure is planted in a shadow first, so each assertion below checks that the system
        // value is passed through unchanged.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The arguments are the path and then total, free and available blocks. With
        // ShadowStatFs's 4096-byte block size, the 10 available blocks give the 40960 bytes
        // expected for free space, not the 20 free blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        shadowOf((StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1L << 30, 64L << 30);
        // Total bytes come from StorageStatsManager here, not from the 100-block StatFs entry,
        // matching the API 26 branch of StorageQueryUtil.
        assertEquals(64L << 30, sdk.GetDeviceTotalBytes());
        assertEquals(10L * 4096, sdk.GetFreeStorageSpace());
        assertEquals(123456789L, sdk.GetFreeMemorySpace());
        assertEquals(Build.VERSION.SDK_INT, other.GetOSIntVersion());
        assertEquals(Build.VERSION.RELEASE, other.GetOSVersion());
        // Marking external storage as mounted makes the external storage directory the expected
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), other.GetAvailablePath());
        // The density is changed on the resources' own DisplayMetrics object, so at 2.5 the 10 dp
        // asked for come back as 25 px.
        activity.getResources().getDisplayMetrics().density = 2.5f;
        assertEquals(25, other.GetPXByDP(activity, 10));
    }

    @Test
    public void writeFile_makesTheFoldersAndWritesUtf8() throws Exception {
        File file = new File(tmp.getRoot(), "save/slot1.json");
        // The save folder does not exist yet, so success also shows the parent was created. The ë
        // checks that the text round-trips as UTF-8.
        assertTrue(sdk.WriteFile(file.getPath(), "{\"name\":\"Zoë\"}"));
        assertEquals("{\"name\":\"Zoë\"}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // An empty path is refused before any file is touched.
        assertFalse(sdk.WriteFile("", "x"));
    }

    @Test
    public void appIdentity_comesFromTheManifestAndPackageManager() {
        // The facade's version name, the code 111 and GetSDKVersion's string are all read for this
        // test app.
        assertEquals("1.1.1", sdk.GetAppVersion());
        assertEquals(111L, other.GetAppVersionCode(activity));
        assertEquals("1.1.1", other.GetSDKVersion(activity));
        // No hooking manager is installed in this test's package manager, so IsHook is false;
        // RulesTest installs one to turn it true.
        assertFalse(sdk.IsHook());
        assertTrue(other.IsInstallApp(activity, activity.getPackageName()));
        assertFalse(other.IsInstallApp(activity, "no.such.app"));
        android.content.pm.PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        // The signatures are replaced after install, so GetSignature hashes these known bytes. The
        // fixed 40-digit answer then checks both the SHA-1 and the two-digit hex formatting.
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("abcd")};
        // SHA-1 of the two bytes 0xab 0xcd
        assertEquals("32825eb98de842ee3e4df005a07b7d65522a46a0", sdk.GetSignature());
    }

    @Test
    public void sendEmail_opensAMailChooser() {
        // The mail intent is wrapped in a chooser, and the address travels as a one-element array
        // under EXTRA_EMAIL.
        sdk.SendAndroidEMail("help@example.com", "Hi", "Body");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void vibrate_vibratesForATenthOfASecond() {
        // With argument 3 the vibrator is left running, and the shadow records a 100 ms duration.
        sdk.vibrator(3);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        // Before Android 8 a pattern is played, once.
        androidVersion(Build.VERSION_CODES.N_MR1);
        sdk.vibrator(3);
        // On the older release the shadow records a pattern with repeat index -1.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void webView_opensThePageWithItsTitleAndGoesBack() {
        // The address is given without a scheme, and the web activity is expected to load it with
        // an https scheme added.
        sdk.OpenWebView("example.com/help", "Help");
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The started intent is fed to a real CustomWebActivity so its loaded URL, title text and
        // back button can be checked.
        CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class, open).setup().get();
        assertEquals("https://example.com/help",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl());
        assertEquals("Help", ((TextView) web.findViewById(R.id.WebViewText)).getText().toString());
        // Pressing the back button must start UnityPlayerActivity.
        web.findViewById(R.id.imageButton).performClick();
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeAndPageLinks_openTheRightPages() {
        ShadowActivity shadow = shadowOf(activity);
        // Each call starts an activity whose data string is checked. The three targets are the
        // store's subscriptions page, the store listing for this game's package id, and a page
        // built by appending the given id.
        sdk.OpenPlayStoreSubscriptions();
        assertEquals("https://play.google.com/store/account/subscriptions", shadow.getNextStartedActivity().getDataString());
        other.TurnToRate(activity);
        assertEquals("market://details?id=daily.classic.jigsaw.puzzle.game", shadow.getNextStartedActivity().getDataString());
        other.OpenUrl(activity, "4242");
        assertEquals("https://www.facebook.com/4242", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationState_followsTheSystemSwitch() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The enabled switch and the importance are changed together, so the test holds whichever
        // of the two the code reads.
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        assertTrue(sdk.IsNotifyCanUse());
        assertTrue(other.GetPushState(activity));
        shadowOf(manager).setNotificationsEnabled(false);
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(sdk.IsNotifyCanUse());
        assertFalse(other.GetPushState(activity));
    }

    @Test
    public void review_reportsEmptyWhenThePlayFlowFails() {
        AtomicReference<String> answer = new AtomicReference<>();
        // The review flow cannot succeed in this environment. Idling the main looper delivers its
        // callback, which must receive an empty string.
        GoogleCenter.openReview(activity, answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", answer.get());
    }

    @Test
    public void preferences_keepEachType() {
        // Each setter returns true on success, and each value is read back with its own typed
        // getter. 1L << 40 only fits a long, and 0.5f compares exactly.
        assertTrue(PersistenceCenter.setString(activity, "job.name", "Ann"));
        assertTrue(PersistenceCenter.setInt(activity, "job.level", 7));
        assertTrue(PersistenceCenter.setLong(activity, "job.time", 1L << 40));
        assertTrue(PersistenceCenter.setFloat(activity, "job.volume", 0.5f));
        assertEquals("Ann", PersistenceCenter.getString(activity, "job.name"));
        assertEquals(7, PersistenceCenter.getInt(activity, "job.level"));
        assertEquals(1L << 40, PersistenceCenter.getLong(activity, "job.time"));
        assertEquals(0.5f, PersistenceCenter.getFloat(activity, "job.volume"), 0f);
    }

    @Test
    public void logging_isSwitchedOffInAReleaseBuildButErrorsStillLog() {
        try {
            // eTest logs under LogCenter.TAG while logging is on. The test app is not debuggable,
            // so autoSetSwitch turns logging off and hides the later eTest and i calls. e with a
            // tag still writes under a decorated tag.
            LogCenter.eTest("before");
            LogCenter.autoSetSwitch(activity);
            LogCenter.eTest("hidden");
            LogCenter.i("hidden");
            LogCenter.e("Net", "shown");
            assertEquals(List.of("before"), logs(LogCenter.TAG));
            assertEquals(List.of("shown"), logs("[🔥Net🔥]"));
        } finally {
            // isShow is static, so it is set back to true even on failure; otherwise later tests
            // in the same run would lose their logs.
            LogCenter.isShow = true;
        }
    }

    @Test
    public void backgroundWork_runsOffTheMainThreadAndAnswersOnIt() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        Thread main = Thread.currentThread();
        // doInBackground reports whether it ran off the main thread, and onPostExecute reports
        // whether it ran on it. The expected "true,true:5" packs both checks and the sum 2 + 3.
        new AsyncTaskExecutor<Integer, String>() {
            @Override
            public String doInBackground(Integer[] numbers) {
                return (Thread.currentThread() != main) + ":" + (numbers[0] + numbers[1]);
            }

            @Override
            public void onPostExecute(String result) {
                answer.set((Thread.currentThread() == main) + "," + result);
            }
        }.execute(2, 3);
        // Polls up to 100 times, 20 ms apart (about 2 s in all), idling the main looper each time
        // so the posted onPostExecute can run.
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("true,true:5", answer.get());
    }

    @Test
    public void launchData_isReadFromTheLaunchAndTheNewIntents() {
        Intent launch = new Intent(activity, UnityPlayerActivity.class).putExtra("source", "push");
        // A fresh activity is launched with the extra so IntentCenter reads it during creation; a
        // key that is not there reads as an empty string.
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        assertEquals("push", IntentCenter.getStringFromBundle("source"));
        assertEquals("", IntentCenter.getStringFromBundle("missing"));
        // newIntent on the fixture's controller delivers onNewIntent, after which the new extra
        // replaces the launch value.
        controller.newIntent(new Intent().putExtra("source", "link"));
        assertEquals("link", IntentCenter.getStringFromBundle("source"));
        assertEquals(0, IntentCenter.getEnterType());
    }

    @Test
    public void deviceSummary_isJsonOfCountryModelAndOs() {
        // GetRecomentdation returns JSON text holding the country, the device model, the OS type
        // and an empty DistinctId.
        JSONObject summary = JSON.parseObject(other.GetRecomentdation(activity));
        assertEquals(Locale.getDefault().getCountry(), summary.getString("CountryCode"));
        assertEquals(Build.MODEL, summary.getString("DeviceModel"));
        assertEquals("Android", summary.getString("OSType"));
        assertEquals("", summary.getString("DistinctId"));
    }
}
