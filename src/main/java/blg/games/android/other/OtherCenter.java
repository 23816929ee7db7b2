/*
 * Collects device, app and platform helpers called on one instance. These cover system queries (OS
 * and app version, memory, storage, notification state, signing and hook checks), store, mail and
 * page intents, and gallery saves whose result codes go back through SDKManager.send2Unity under a
 * fixed message name. Most methods take the caller's Activity and delegate to Tools, StorageCenter
 * or platform services. Failures are mostly caught and mapped to sentinel returns such as -1, an
 * empty string or "Unknown", so callers must check those values rather than expect exceptions.
 */
package blg.games.android.other;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import blg.games.SDKManager;
import blg.games.android.storage.StorageCenter;
import blg.games.android.storage.StorageQueryUtil;
import blg.games.android.tool.HookInspect;
import blg.games.android.tool.Tools;
import blg.games.android.vibrator.VibratorCenter;
import blg.games.intent.IntentCenter;
import blg.games.log.LogCenter;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class OtherCenter {
    /**
     * Static, so one value is shared by every instance; IsNativeLoadSuccess only reads it.
     */
    public static boolean IsNativeLoad = false;
    private Timer mTimer = new Timer();
    /**
     * 1024*1024*1024 still fits in an int, and multiplying by 4L widens to long, giving
     * 4,294,967,296 bytes (4 GiB), the threshold isLowDevice compares against.
     */
    private final long kLowDeviceMemoryMaxSize = (1024*1024*1024*4L);
    private boolean mPause = true;
    private float mCurrentAlpha = 0.004f;
    private String mCurSavePicData = "";
    /**
     * Holds the last buffer passed to saveAppsflyerBuffer, which getAppsflyerBuffer returns;
     * starts empty.
     */
    private String mCurAppsflyerData = "";
    /**
     * Plain flag set and read through SetAppsflyerDataSend and GetAppsflyerDataSend; defaults to
     * false.
     */
    private boolean mIsAppsflyerDataSend;
    private Activity mActivity;

    public boolean IsNativeLoadSuccess() {
        return IsNativeLoad;
    }

    public void SetAppsflyerDataSend(boolean b) {
        this.mIsAppsflyerDataSend = b;
    }

    public boolean GetAppsflyerDataSend() {
        return this.mIsAppsflyerDataSend;
    }

    public void saveAppsflyerBuffer(String buffer){
        this.mCurAppsflyerData = buffer;
    }

    public String getAppsflyerBuffer(){
        return this.mCurAppsflyerData;
    }

    public boolean WriteFile(String path, String content) {
        return Tools.write2File(path, content);
    }

    public void BeginSavePicture() {
        mCurSavePicData = "";
    }

    public void SavePicture(Activity activity, String filePath, byte[] bitmapByte) {
        // The result code is forwarded as its decimal string with no user-facing message, unlike
        // the overload below.
        StorageCenter.saveImageToGallery(activity, filePath, bitmapByte, resultCode -> SDKManager.getInstance().send2Unity("OnSaveToPhotoAlbumResultMessage", String.valueOf(resultCode)));
    }

    public void SavePicture(Activity activity, byte[] bitmapByte) {
        // The current time in milliseconds serves as the file name, so saves made in different
        // milliseconds get distinct names.
        String time = String.valueOf(System.currentTimeMillis());
        StorageCenter.saveImageToGallery(activity, time, bitmapByte, resultCode -> {
            // A result code of 0 counts as success; any other code shows the failure toast, and
            // the code is sent on either way.
            if (resultCode == 0) ShowSystemMsgWindow(activity, "Tips", "Saved successfully");
            else ShowSystemMsgWindow(activity, "Tips", "Save failed");
            SDKManager.getInstance().send2Unity("OnSaveToPhotoAlbumResultMessage", String.valueOf(resultCode));
        });
    }

    public void SavePicture(Activity activity, String shotPhotoName, int pictureResLocalId, int packageId) {

    }

    public void SaveVideo(Activity activity, String shotVideoName) {
        StorageCenter.saveVideoToGallery(shotVideoName, activity, resultCode -> {
            String message = "";
            // Here the success code is 1, mapped to an empty message; every other code becomes
            // "2".
            if (resultCode == 1) message = "";
            else message = "2";
            SDKManager.getInstance().send2Unity("OnSaveVideoToAlbumResultMessage", message);
        });
    }

    public void ShowSystemMsgWindow(Activity activity, String title, String msg) {
        // The title is not displayed; only msg appears, as a short toast.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        LogCenter.eTest("call system window: " + msg);
    }

    public boolean IsInstallApp(Activity activity, String applicationId) {
        return Tools.isAppInstalled(activity, applicationId);
    }

    public long GetDeviceTotalBytes(Activity activity) {
        return StorageQueryUtil.queryWithStorageManager(activity);
    }

    public boolean IsHook(Activity activity) {
        boolean isDebug = Tools.isApkInDebug(activity);
        // Debug builds always report not hooked, so the hook check runs only in non-debug builds.
        if (isDebug) return false;
        return HookInspect.isHooked(activity);
    }

    public String GetSignature(Activity activity) {
        // In debug builds the signature is logged and an empty string returned instead.
        if (Tools.isApkInDebug(activity)) {
            LogCenter.eTest("signature: " + Tools.getSignature(activity));
            return "";
        }
        return Tools.getSignature(activity);
    }

    public void SetPersonalizedAds(boolean allowed) {

    }

    public void ForceExit() {
        System.exit(0);
    }

    public void ApplyStoragePermission(Activity activity) {
    }

    public boolean CheckStoragePermission(Activity activity) {
        return Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public int GetOSIntVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String GetAppVersion(Activity activity) {
        String versionName = Tools.getAppVersionName(activity);
        // A null or empty version name becomes the literal "empty".
        if (versionName == null || versionName.isEmpty()) return "empty";
        else return versionName;
    }

    public long GetAppVersionCode(Activity activity) {
        return Tools.getAppVersionCode(activity);
    }

    public String GetSDKVersion(Activity activity) {
        ApplicationInfo info = null;
        try {
            info = activity
                    .getPackageManager()
                    .getApplicationInfo(
                            activity.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the package lookup fails, info stays null and "Unknown" is returned; otherwise the
        // value comes from a string meta-data entry in the application manifest.
        return info != null ? info.metaData.getString("vvvvvvvv") : "Unknown";
    }

    public String getDeepLinkInfo(Activity activity, IntentCenter intentCenter) {
        return "";
    }

    public void SendAndroidEMail(Activity activity,
                                 String mailTo,
                                 String subject,
                                 String body) {
        Intent data = new Intent(Intent.ACTION_SEND);
        data.setData(Uri.parse("mailto:"));
        data.setType("text/plain");

        data.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
        data.putExtra(Intent.EXTRA_SUBJECT, subject);
        data.putExtra(Intent.EXTRA_TEXT, body);

        // Wrapped in a chooser so the user picks the mail app; NEW_TASK lets it start outside the
        // current task, and any start failure is only printed.
        Intent intent = Intent.createChooser(data, "Please select a mail type");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void TurnToRate(Activity activity) {
        String applicationId = activity.getPackageName();
        try {
            // Tries the store app's market scheme first; if no activity handles it, the web store
            // page for the same package id is opened.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId)));
        }
    }

    public void vibrator(Activity activity, VibratorCenter vibrator, int i) {
        // The second argument grows linearly with i: i=2 passes 70, i=4 passes 140; the other
        // arguments are fixed.
        vibrator.makeVibrator(activity, 100, i * 35, 1, 14);
    }

    public long GetFreeStorageSpace() {
        // -1 remains the result on API levels below 18, where getAvailableBytes is not available,
        // or when StatFs throws.
        long space = -1;
        try {
            // Measures the data partition, not external storage.
            File sdcard = Environment.getDataDirectory();
            StatFs freeInfo = new StatFs(sdcard.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                space = freeInfo.getAvailableBytes();
            }
        } catch (Throwable e) {
            LogCenter.e(e.getMessage());
        }
        return space;
    }

    public long GetFreeMemorySpace(Activity activity) {
        ActivityManager.MemoryInfo memoryInfo;
        // Stays -1 if the memory query throws; otherwise it is the available RAM in bytes.
        long size = -1;
        try {
            memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            size = memoryInfo.availMem;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
        return size;
    }

    public void OpenUrl(Activity activity, String pageId) {
        Intent intent;

        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
            LogCenter.e("used one");
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
            LogCenter.e("used two");
        }

        activity.startActivity(intent);
        LogCenter.e("call by native");
    }

    public String GetAvailablePath() {
        // Returns an empty string when storage is not mounted or the query throws.
        String sdDir = "";
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory().getPath();//获取根目录
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdDir;
    }

    public boolean isLowDevice(Activity activity) {
        // API 26 (Oreo) and below count as low-end regardless of memory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return true;
        }
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Total RAM at or under 4 GiB marks the device low: a 3 GiB device returns true, while
            // a 6 GiB one falls through to false, as does a failed query.
            if (mi.totalMem <= kLowDeviceMemoryMaxSize) {
                return true;
            }
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }

        return false;
    }

    public int GetPXByDP(Activity activity, int dpValue) {
        return Tools.dp2px(activity, dpValue);
    }

    public String GetRecomentdation(Activity activity) {
        // DistinctId comes from GetUserId, which returns an empty string, so the JSON always
        // carries an empty DistinctId alongside country, model and OS type.
        Map map = new HashMap();
        map.put("DistinctId", GetUserId(activity));
        map.put("CountryCode", Tools.getSysCountry());
        map.put("DeviceModel", Tools.getPhoneMode());
        map.put("OSType", "Android");
        return JSON.toJSONString(map);
    }

    public String GetUserId(Activity activity) {
        return "";
    }

    public boolean GetPushState(Activity activity) {
        boolean enabled;
        // From Oreo on, notifications count as enabled unless the app-level importance is
        // IMPORTANCE_NONE; earlier versions use areNotificationsEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enabled = NotificationManagerCompat.from(activity).getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
        return enabled;
    }

    public boolean areNotificationsEnabled(Context context) {
        // Unlike GetPushState, this reads the framework NotificationManager directly and never
        // consults importance.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0（Oreo）及以上检查通知是否启用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return notificationManager.areNotificationsEnabled();
        }
        // 低于 Oreo 的版本直接视为启用
        else {
            return true;
        }
    }

    public void Log(String log) {
        // Routes to LogCenter.eTest, the same channel the other methods use for diagnostic
        // messages.
        LogCenter.eTest(log);
    }

    public void SavePicture(Activity activity, String path) {

    }
}
