/*
 * Java-side bridge that keeps a weak reference to the host activity (captured in onCreate) and
 * forwards each request to helper centers, passing that activity wherever they need a context:
 * analytics events, saving files and media, sharing, permissions, device queries, web pages and
 * settings screens. Lifecycle callbacks from OnActivityListener are routed to the same centers,
 * and send2Unity pushes results back to Unity through UnitySendMessage. Calls that use the
 * activity need onCreate to have run first, because until then UnityActivity() returns null.
 */
package blg.games;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import blg.games.analytics.AnalyticsCenter;
import blg.games.android.AndroidMaster;
import blg.games.android.share.ShareCenter;
import blg.games.android.storage.StorageCenter;
import blg.games.android.webview.CustomWebActivity;
import blg.games.base.OnActivityListener;
import blg.games.intent.IntentCenter;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class SDKManager implements OnActivityListener {

    /**
     * Static, so it outlives any activity; the activity and player are kept only through weak
     * references, so this field does not hold them in memory.
     */
    private static SDKManager mSDKManager;
    /**
     * Set in onCreate and read through UnityActivity(), which yields null before that or once the
     * activity has been garbage collected.
     */
    private WeakReference<Activity> mUnityActivityRef;
    private AnalyticsCenter mAnalyticsCenter;
    private AndroidMaster mAndroidMaster;
    private WeakReference<UnityPlayer> mUnityPlayerRef;

    private SDKManager() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SDKManager getInstance() {
        if (mSDKManager == null) {
            mSDKManager = new SDKManager();
        }
        return mSDKManager;
    }

    public Activity UnityActivity() {

        if (mUnityActivityRef != null) {
            return mUnityActivityRef.get();
        }
        return null;
    }

    private UnityPlayer UnityPlayer() {

        if (mUnityPlayerRef != null) {
            return mUnityPlayerRef.get();
        }
        return null;
    }

    /**
     * Created on demand, but its controllers only exist after onCreate calls init; until then
     * sendEvent finds them null and drops the event.
     */
    public AnalyticsCenter getAnalyticsCenter() {
        if (mAnalyticsCenter == null) {
            mAnalyticsCenter = new AnalyticsCenter();
        }
        return mAnalyticsCenter;
    }

    public AndroidMaster getAndroidMaster(){
        if (mAndroidMaster == null){
            mAndroidMaster = new AndroidMaster();
        }
        return mAndroidMaster;
    }

    /**
     * Stored as a weak reference, so this singleton does not keep the player alive.
     */
    public void initUnityPlayer(UnityPlayer player) {
        this.mUnityPlayerRef = new WeakReference<>(player);
    }

    /**
     * 发送事件
     */
    public void SendEvent(String eventName, String eventParams, int platforms) {
        // platforms is a bit mask: 1 selects Facebook, 2 selects Firebase and 3 selects both, as
        // decoded by AnalyticsCenter.isContain.
        getAnalyticsCenter().sendEvent(eventName, eventParams, platforms);
    }

    /**
     * 保存视频
     */
    public void SaveVideo(String videoPath) {
        getAndroidMaster().getOtherCenter().SaveVideo(UnityActivity(),videoPath);
    }

    /**
     * 分享图片
     */
    public void shareImage(String imagePath){
        ShareCenter.shareImage(UnityActivity(),imagePath);
    }

    /**
     * 分享视频
     */
    public void shareVideo(String videoPath) {
        ShareCenter.shareVideo(UnityActivity(),videoPath);
    }

    /**
     * 获取硬盘容量
     */
    public long GetDeviceTotalBytes() {
        return getAndroidMaster().getOtherCenter().GetDeviceTotalBytes(UnityActivity());
    }

    /**
     * 获取空闲存储空间
     */
    public long GetFreeStorageSpace(){
        return getAndroidMaster().getOtherCenter().GetFreeStorageSpace();
    }

    public long GetFreeMemorySpace(){
        return getAndroidMaster().getOtherCenter().GetFreeMemorySpace(UnityActivity());
    }

    /**
     * 写文件
     */
    public boolean WriteFile(String path, String msg){
        return getAndroidMaster().getOtherCenter().WriteFile(path,msg);
    }

    /**
     * 保存图片
     */
    public void SavePicture(byte[] buffer){
        getAndroidMaster().getOtherCenter().SavePicture(UnityActivity(),buffer);
    }

    /**
     * 申请权限
     */
    public void ApplyPermission(String permissionCode) {
        // Null or empty codes are ignored, as is any string other than "Storage" or "Notify".
        if (TextUtils.isEmpty(permissionCode)) {
            return;
        }
        if (permissionCode.equals("Storage")) {
            // From Android 13 (API 33) onward the image-read permission is requested instead of
            // the external-storage write permission; both cases use request code 9955.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                        UnityActivity(),
                        new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                        9955);
            } else {
                ActivityCompat.requestPermissions(
                        UnityActivity(),
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        9955);
            }
        }

        // Notification permission uses request code 9956, and its result comes back through
        // onRequestPermissionsResult.
        if (permissionCode.equals("Notify")) {
            ActivityCompat.requestPermissions(
                    UnityActivity(),
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    9956);
        }
    }

    /**
     * 检查手机是否被hook
     */
    public boolean IsHook() {
        return getAndroidMaster().getOtherCenter().IsHook(UnityActivity());
    }

    /**
     * 获取签名信息
     */
    public String GetSignature(){
        return getAndroidMaster().getOtherCenter().GetSignature(UnityActivity());
    }

    public String GetAndroidID(){
        // Always returns the fixed string "EMPTY"; no device identifier is read.
        return "EMPTY";
    }

    /**
     * 退出游戏
     */
    public void ForceExit(){
        getAndroidMaster().getOtherCenter().ForceExit();
    }

    /**
     * 检查本地文件读写权限
     */
    public boolean CheckStoragePermission(){
        // From Android 10 (API 29) onward this reports permission as granted without asking; only
        // older versions query OtherCenter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return getAndroidMaster().getOtherCenter().CheckStoragePermission(UnityActivity());
    }

    /**
     * 获取安卓端的App版本号
     */
    public String GetAppVersion(){
        return getAndroidMaster().getOtherCenter().GetAppVersion(UnityActivity());
    }

    /**
     * 发送邮件
     */
    public void SendAndroidEMail(String to, String subject, String text){
        getAndroidMaster().getOtherCenter().SendAndroidEMail(UnityActivity(),to,subject,text);
    }

    /**
     * 震动
     */
    public void vibrator(int vibrateLevel){
        getAndroidMaster().getVibratorCenter().vibrator(UnityActivity(), vibrateLevel);
    }

    public void GameInitFinish(String result){}

    public String InitGameSDK(String result){
        return "";
    }


    public void OpenPlayStoreSubscriptions(){
        try {
            // 创建Intent，指定ACTION_VIEW和订阅页面的URI
            String uri = "https://play.google.com/store/account/subscriptions";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            // 在新任务中启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Any exception here, including one from a null activity, is caught and printed, so
            // the call returns normally.
            UnityActivity().startActivity(intent);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开网页
     */
    public void OpenWebView(String url, String title){
        // A null or empty url opens nothing; title is passed through unchecked and may be null.
        if (TextUtils.isEmpty(url)){
            return;
        }
        Intent intent = new Intent(UnityActivity(), CustomWebActivity.class);
        intent.putExtra(CustomWebActivity.kMyWebViewUrlKey, url);
        intent.putExtra(CustomWebActivity.kMyWebViewTitleKey, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityActivity().startActivity(intent);
    }

    /**
     * Only code 2 (project settings) and code 3 (storage settings) do anything; every other value
     * is ignored.
     */
    public void GoToSetting(int actionCode){
        if (actionCode == 2){
            StorageCenter.OpenProjectSettings(UnityActivity());
        }

        if (actionCode == 3){
            StorageCenter.OpenStorageSettings(UnityActivity());
        }
    }

    public boolean IsNotifyCanUse(){
        return getAndroidMaster().getOtherCenter().areNotificationsEnabled(UnityActivity());
    }

    /**
     * Posts the task to the activity's UI thread, so the activity must still be alive when this is
     * called.
     */
    public void runOnUIThread(Runnable runnable) {
        UnityActivity().runOnUiThread(runnable);
    }

    /**
     * 传递数据
     */
    public void send2Unity(String functionCode, String msg) {
        // UnitySendMessage targets the Unity object with this name and calls its method named
        // functionCode, passing msg as the string argument.
        String callbackName = "(singleton)SDKManager";
        UnityPlayer.UnitySendMessage(callbackName, functionCode, msg);
    }

    public void send2Unity(String functionCode) {
        String callbackName = "(singleton)SDKManager";
        // Same target with an empty message, for callbacks that carry no data.
        UnityPlayer.UnitySendMessage(callbackName, functionCode, "");
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onResume(Activity activity) {
        // Hands the resumed activity to StorageCenter and ShareCenter.
        StorageCenter.onResume(activity);
        ShareCenter.onResume(activity);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to ShareCenter only.
        ShareCenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered to a running activity are parsed the same way as the launch intent in
        // onCreate.
        IntentCenter.parseIntent(intent);
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Must run before any other call that needs the activity: it captures the activity, parses
        // the launch intent and creates the analytics controllers.
        mUnityActivityRef = new WeakReference<>(activity);
        IntentCenter.parseIntent(activity.getIntent());
        // Controllers are created once; a later onCreate reuses them, because init only builds a
        // controller that is still null.
        getAnalyticsCenter().init(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result, including those for codes 9955 and 9956 from ApplyPermission,
        // goes to StorageCenter together with the current activity.
        StorageCenter.onRequestPermissionsResult(UnityActivity(),requestCode,permissions,grantResults);
    }

    @Override
    public void onDestroy() {

    }
}
