/*
 * Walks through the plug-in's calls in the order a game script might make them, using the same
 * SDKManager instance the tests use, and prints what came back. It sends an event, saves and
 * shares a picture, vibrates and opens a web page. It then prints the return values of several
 * getters, the next activity that was started, and the log lines from the three stub tags that
 * show what reached the game and the analytics loggers. Nothing is asserted, so the run passes
 * unless a call throws.
 */
package blg.games;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Plays the Unity game's part, as its scripts would: starts the launcher activity, calls the
 * plug-in and prints what came back. Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() throws Exception {
        // Builds and resumes the launcher activity first, so the plug-in has an activity to work
        // with when SDKManager is used.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        SDKManager sdk = SDKManager.getInstance();

        sdk.SendEvent("level_complete", "{\"level\":12,\"seconds\":95.5}", 3);
        sdk.SavePicture(UnityGame.picture());
        // Shares a real file written to the cache directory, because shareImage takes a path
        // rather than bytes.
        File puzzle = new File(activity.getCacheDir(), "puzzle.png");
        Files.write(puzzle.toPath(), UnityGame.picture());
        sdk.shareImage(puzzle.getPath());
        // The player closes the share sheet.
        Shadows.shadowOf(activity).receiveResult(
                Shadows.shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        // Vibrates with the argument 3; the effect is not checked here.
        sdk.vibrator(3);
        sdk.OpenWebView("example.com/help", "Help");

        System.out.println("GetAppVersion -> " + sdk.GetAppVersion());
        System.out.println("GetDeviceTotalBytes -> " + sdk.GetDeviceTotalBytes());
        System.out.println("GetFreeStorageSpace -> " + sdk.GetFreeStorageSpace());
        System.out.println("IsNotifyCanUse -> " + sdk.IsNotifyCanUse());
        System.out.println("GetRecomentdation -> " + sdk.getAndroidMaster().getOtherCenter().GetRecomentdation(activity));
        // Prints the next started activity that has not yet been read from the activity's shadow.
        System.out.println("web page started -> " + Shadows.shadowOf(activity).getNextStartedActivity());
        // Only the stub tags are printed: messages sent to the game, Firebase events and Facebook
        // events; other logging is left out.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("UnityPlayer") || item.tag.equals("FirebaseAnalytics") || item.tag.equals("AppEventsLogger")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
