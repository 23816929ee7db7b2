/*
 * Saves images and videos into the device's shared gallery and reports each outcome through one
 * static listener. Each public save checks the storage permission. When the permission is missing,
 * the data, activity and name are kept in static fields and the permission is requested.
 * onRequestPermissionsResult, checkStoragePermissionResult or onResume then replay the same save
 * from those fields. From API 29 files go through MediaStore with a relative folder; below it they
 * are written to public storage and handed to the media scanner. All state is static and shared,
 * so a new save call replaces the listener and any earlier pending job.
 */
package blg.games.android.storage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import blg.games.android.share.ShareCenter;
import blg.games.android.storage.imp.OnScannerListener;
import blg.games.android.storage.imp.OnStorageListener;
import blg.games.android.tool.Tools;
import blg.games.log.LogCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class StorageCenter {
    public final static String TAG = "UnityStorageCenter";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when it sees
     * this value.
     */
    public final static int REQUEST_EXTERNAL_STORAGE = 9111;
    /**
     * Within this class the field is only cleared, by base64ToBitmap.
     */
    private static String mCurBitMapData = "";
    /**
     * Image bytes held while a save waits for permission. A null value tells
     * checkStoragePermissionResult that the pending job is a video. byteToBitMap clears it on each
     * decode, so a replayed save empties it.
     */
    private static byte[] mCurBitMapByteData;
    /**
     * Listener for the current save. Each save call overwrites it, and most paths null it after
     * reporting once.
     */
    private static OnStorageListener mCurListener;
    /**
     * Video source path kept for a permission replay; cleared once a copy attempt finishes.
     */
    private static String mVideoPath;
    private static Activity mCurActivity;
    /**
     * Name without suffix for a pending image; null means the replay uses the timestamp-named
     * overload.
     */
    private static String mCurFileName;
    private static final String ImageSuffix = ".jpg";
    /**
     * Set after a denial while the system would still show a rationale; it delays the settings
     * hint by one extra blocked result.
     */
    private static boolean mIsTriggerDenied = false;
    /**
     * Counts blocked results that follow an earlier rationale denial; only its value before the
     * increment is tested.
     */
    private static int mTriggerShowCount = 0;
    /**
     * Exposed through isTriggerGoToSetting; nothing in this class resets it to false.
     */
    private static boolean mIsTriggerGoToSetting = false;

    /**
     * Decodes the Base64 text, then the image bytes. Any exception gives null, and BitmapFactory
     * also returns null for bytes it cannot decode.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        Bitmap strBitmap = null;
        try {
            byte[] bt = Base64.decode(base64Data, Base64.DEFAULT);
            strBitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
            mCurBitMapData = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strBitmap;
    }

    /**
     * Returns null when the bytes do not decode. It also returns null when byteData is null,
     * because the resulting NullPointerException is caught.
     */
    public static Bitmap byteToBitMap(byte[] byteData) {
        Bitmap imgBitmap = null;
        try {
            imgBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
            mCurBitMapByteData = null;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return imgBitmap;
    }


    /**
     * Saves under fileName plus .jpg. It reports 0 when the image is saved or a gallery image with
     * that display name already exists, and 1 when the activity is null or the save fails. For
     * example, "level3" is looked up as "level3.jpg"; if a row matches, nothing is written.
     */
    public static void saveImageToGallery(Activity curActivity, String fileName, byte[] imageData, OnStorageListener listener) {
        mCurListener = listener;
        if(curActivity == null) {
            if(mCurListener != null) {
                mCurListener.onStorageResult(1);
                mCurListener = null;
            }
            return;
        }
        // Below API 29 the image is written straight into the public Pictures folder, which needs
        // WRITE_EXTERNAL_STORAGE. The bytes, activity and name are stored so the save can resume
        // once the permission is granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Tools.checkPermission(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPermission(curActivity);
            mCurBitMapByteData = imageData;
            mCurActivity = curActivity;
            mCurFileName = fileName;
            return;
        }
        // The duplicate check runs before any bytes are decoded or written, so an existing entry
        // is never overwritten.
        if(StorageCenter.isImageExist(fileName + ImageSuffix, curActivity))
        {
            if(mCurListener != null) {
                mCurListener.onStorageResult(0);
                mCurListener = null;
            }
            return;
        }
        else {
            boolean isSuccess = saveImage(curActivity, fileName, imageData);
            if(mCurListener != null) {
                mCurListener.onStorageResult(isSuccess ? 0 : 1);
                mCurListener = null;
            }

        }
    }

    /**
     * Names the file with the current time in milliseconds plus .jpg, so no duplicate check is
     * made. Result codes match the named overload: 0 when saved, 1 when the activity is null or
     * the save fails.
     */
    public static void saveImageToGallery(Activity curActivity, byte[] imageData, OnStorageListener listener) {
        mCurListener = listener;
        if(curActivity == null) {
            if(mCurListener != null) {
                mCurListener.onStorageResult(1);
                mCurListener = null;
            }
            return;
        }
        // Like the overload that takes a file name, this one needs the permission only below API 29.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Tools.checkPermission(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            boolean isSuccess = saveImage(curActivity, imageData);
            if(mCurListener != null) {
                mCurListener.onStorageResult(isSuccess ? 0 : 1);
                mCurListener = null;
            }
        }
        else {
            getPermission(curActivity);
            mCurBitMapByteData = imageData;
            mCurActivity = curActivity;
            // A null name makes checkStoragePermissionResult and onResume replay this overload
            // rather than the named one.
            mCurFileName = null;
            return;
        }
    }

    /**
     * Copies the video at path into the gallery under a millisecond timestamp name with .mp4. Here
     * the listener gets 1 for a saved video and 0 for an empty path or a failed copy, the opposite
     * of the image codes. Path and activity are stored before any check so a permission replay can
     * reuse them.
     */
    public static void saveVideoToGallery(String path, Activity curActivity, OnStorageListener listener) {
        mCurListener = listener;
        mVideoPath = path;
        mCurActivity = curActivity;
        // With no activity nothing is reported, and the listener and path stay set.
        if(curActivity == null) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                Tools.checkPermission(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // An empty path counts as a finished job: it is reported as 0 and all pending video
            // state is cleared.
            if(path == null || path.isEmpty()) {
                if(mCurListener != null) {
                    mCurListener.onStorageResult(0);
                }
                mCurListener = null;
                mVideoPath = null;
                mCurActivity = null;
                return;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = curActivity.getContentResolver();
                ContentValues values = new ContentValues();
                //设置文件名称
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
                //设置MIME_TYPE， 作用是告诉系统说我要保存成mp4格式的文件
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                //保存到系统相册路径下
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + "Jigsaw Fun");
                // If insert returns null, os is null, no bytes are copied, isSuccess stays false
                // and 0 is reported.
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                boolean isSuccess = false;
                // Try-with-resources closes both streams, even when a read or write throws.
                try (OutputStream os = uri == null ? null : resolver.openOutputStream(uri);
                     //获取文件，返回输入
                     InputStream is = new FileInputStream(path)) {
                    //执行保存操作
                    if (os != null) {
                        //定义buffer字节数组，len获取输入流读取到的字节数
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        //未读完，写出数据到保存的目录
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        isSuccess = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    isSuccess = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }

                // Reports 1 only when a row was created with a non-empty path and the whole file
                // was copied.
                if (uri == null || "".equals(uri.getPath()) || !isSuccess) {
                    mCurListener.onStorageResult(0);
                    mCurListener = null;

                }
                else {

                    mCurListener.onStorageResult(1);
                    mCurListener = null;
                }
                // Clearing the path stops onResume from replaying a video that has already been
                // handled.
                mVideoPath = null;

            } else {
                //文件路径，如果不存在先创建文件夹
                if(!new File(path).exists()) {
                    mCurListener.onStorageResult(0);
                    mCurListener = null;
                }
                else {
                    // The copy goes into a folder at the root of external storage, and 1 is sent
                    // only after the media scanner has indexed the new file.
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "JigsawFun" + File.separator;

                    File folder = new File(root);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File file = new File(root + System.currentTimeMillis() + ".mp4");
                    if (Tools.copyFile(path, file.getPath())) {

                        // The listener fires from the scanner callback, so it may run after this
                        // method has returned.
                        scanFile(file, curActivity, (result)-> {
                            mCurListener.onStorageResult(1);
                            mCurListener = null;
                        });
                    } else {
                        mCurListener.onStorageResult(0);
                        mCurListener = null;
                    }
                }
                mVideoPath = null;
            }
        }
        else  {
            // The video fields were already stored at the top of the method, so only the request
            // is needed here.
            getPermission(curActivity);

            return;
        }
    }

    /**
     * Asks the media scanner to index one file. The listener gets 1 when the scan completes,
     * whatever uri the scanner passes back.
     */
    public static void scanFile(File file, Context context, OnScannerListener listener) {
        MediaScannerConnection.scanFile(
                context,
                new String[]{file.getAbsolutePath()},
                null,
                (path, uri) -> {
                    listener.onScanResult(1);
                }
        );
    }

    /**
     * Bytes that fail to decode give a null bitmap, so the bitmap overload returns false.
     */
    private static boolean saveImage(Activity curActivity, byte[] imageData) {
        try {
            return saveImage(curActivity,byteToBitMap(imageData), System.currentTimeMillis() + ImageSuffix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean saveImage(Activity curActivity, String fileName, byte[] imageData) {
        try {
            return saveImage(curActivity,byteToBitMap(imageData), fileName + ImageSuffix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //保存图片
    private static boolean saveImage(Activity curActivity, Bitmap bitmap,String saveName) throws IOException {
        // Writes the bitmap as JPEG at quality 100, either into a new MediaStore row (API 29 and
        // up) or into a file in a subfolder of public Pictures. IOExceptions propagate to the
        // byte-array overloads, which turn them into false.
        OutputStream fos = null;
        boolean result = true;
        // Bytes that do not decode give no bitmap; nothing is written to the gallery then.
        if(bitmap == null) {
            return false;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = curActivity.getContentResolver();
            ContentValues values = new ContentValues();
            //设置文件名称
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveName);
            //设置MIME_TYPE， 作用是告诉系统说我要保存成jpg格式的文件
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            //保存到系统相册路径下
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "Jigsaw Fun");
            // A null row from insert makes requireNonNull throw a NullPointerException, which the
            // byte-array overloads do not catch.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fos = resolver.openOutputStream(Objects.requireNonNull(uri));

        } else {

            //文件路径，如果不存在先创建文件夹
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + "Jigsaw Fun";

            File folder = new File(root);
            if(!folder.exists()){
                // mkdir creates only the last folder level; if it cannot, false is returned before
                // any file is opened.
                if(!folder.mkdir()) {
                    return false;
                }
            }
            File path = new File(root, saveName);
            // Opening the stream creates the file, so the exists check below is true once this
            // line succeeds.
            fos = new FileOutputStream(path);
            Uri appUri = Uri.fromFile(path);
        // 最后通知图库更新
            curActivity.getApplicationContext().
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, appUri));
            result = path.exists();
        }

        // The returned result is decided by the branch above, not by the outcome of compress.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        Objects.requireNonNull(fos);
        fos.close();
        return result;
    }

    /**
     * The grant or denial arrives in onRequestPermissionsResult under request code 9111.
     */
    public static void getPermission(Activity curActivity) {
        ActivityCompat.requestPermissions(
                curActivity,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                REQUEST_EXTERNAL_STORAGE
        );
    }


    /**
     * A result of 1 replays the pending job: null bytes mean a video, otherwise the named or
     * unnamed image overload is chosen by mCurFileName. Any other value, such as -1 on denial, is
     * passed to the listener unchanged, and the listener is not cleared.
     */
    public static void checkStoragePermissionResult(int result) {

        if(result == 1) {
            if(mCurBitMapByteData == null) {
                saveVideoToGallery(mVideoPath, mCurActivity, mCurListener);
            }
            else if(mCurFileName != null) {
                saveImageToGallery(mCurActivity, mCurFileName, mCurBitMapByteData, mCurListener);
            }
            else {
                saveImageToGallery(mCurActivity, mCurBitMapByteData, mCurListener);
            }

        }
        else {
            if(mCurListener != null) {
                mCurListener.onStorageResult(result);
            }
        }
    }

    /**
     * One permission result is shared by this class and ShareCenter, so both are told of each
     * grant or denial.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        if(activity == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StorageCenter.checkStoragePermissionResult(1);
                    ShareCenter.checkStoragePermissionResult(1);
                }
                else {
                    // A rationale flag of true means the user denied the permission but can still
                    // be asked again; the flag is false when further prompts are blocked.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            checkStoragePermissionResult(-1);
                            ShareCenter.checkStoragePermissionResult(-1);
                            mIsTriggerDenied = true;
                        }
                    }
                    else {
                        // 不再提示时，需引导用户去设置页开启权限
                        if(mIsTriggerDenied) {
                            // After an earlier rationale denial, the first blocked result sees a
                            // count of 0 and only raises it to 1; the second sees 1 and sets the
                            // flag. With no earlier rationale denial, the flag is set at once.
                            if(mTriggerShowCount++ > 0) {
                                mIsTriggerGoToSetting = true;
                            }
                        }
                        else {
                            mIsTriggerGoToSetting = true;
                        }
                        checkStoragePermissionResult(-1);
                        ShareCenter.checkStoragePermissionResult(-1);
                    }

                }
                break;
            default:
                break;
        }
    }


    /**
     * True once a denial has reached the point where prompting again no longer helps and the
     * settings page is the remaining route.
     */
    public static boolean isTriggerGoToSetting() {
        return mIsTriggerGoToSetting;
    }



    /**
     * Opens the system details screen for this app's package, where permissions can be switched on
     * by hand. Request code 0 is not handled by onRequestPermissionsResult.
     */
    public static void OpenProjectSettings(Activity activity) {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Opens the system's internal storage settings screen with request code 0.
     */
    public static void OpenStorageSettings(Activity activity) {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Replays a pending save when a listener is waiting and the permission is now held. This check
     * does not look at the API level. Non-empty image bytes take priority over a video path.
     */
    public static void onResume(Activity activity) {
        if(activity == null) {
            return;
        }
        if(mCurListener != null) {
            if(Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if(mCurBitMapByteData != null && mCurBitMapByteData.length > 0) {
                    LogCenter.eTest("恢复图片存储逻辑");
                    if(mCurFileName != null) {
                        saveImageToGallery(activity, mCurFileName, mCurBitMapByteData, mCurListener);
                    }
                    else {
                        saveImageToGallery(activity, mCurBitMapByteData, mCurListener);
                    }
                }
                else if(!TextUtils.isEmpty(mVideoPath)) {
                    LogCenter.eTest("恢复视频存储逻辑");
                    saveVideoToGallery(mVideoPath, activity, mCurListener);
                }
            }
        }
    }

    /**
     * Queries MediaStore images for rows whose display name equals filename, suffix included, and
     * returns true when at least one row matches. The path read from the row is not returned.
     */
    public static boolean isImageExist(String filename, Context context) {
        String[] FILE_PROJECTION = {
                MediaStore.Images.Media.DATA,
        };
        final String FILE_PROJECTION_SELECTION = MediaStore.Images.Media.DISPLAY_NAME + "=?";

        final String[] selectionArgs = new String[] { filename };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                FILE_PROJECTION,
                FILE_PROJECTION_SELECTION,
                selectionArgs,
                null);
        boolean exists = (cursor != null && cursor.moveToFirst());

        // Check if our result was valid.
        String path = null;
        if (exists) {
            // Read the file's path from the matching MediaStore row
            path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }
}
