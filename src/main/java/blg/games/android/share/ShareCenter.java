/*
 * Shares a local image or video file through the system share sheet via Share2, and reports
 * outcomes to Unity through SDKManager.send2Unity. On Android 10 and later the file is first
 * copied into the shared media store (Pictures or Movies) and that content Uri is shared. Below
 * that, FileUtil builds the Uri, and the image path falls back to a plain file Uri. When storage
 * permission is missing for a video, the path, content type and activity are kept in static fields
 * and permission is requested. checkStoragePermissionResult or onResume later retries the share
 * from that saved state.
 */
package blg.games.android.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import blg.games.SDKManager;
import blg.games.android.storage.StorageCenter;
import blg.games.android.tool.Tools;
import blg.games.log.LogCenter;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import javax.annotation.Nullable;

public class ShareCenter {
    /**
     * Passed to Share2 as request codes and matched in onActivityResult to tell image results from
     * video results.
     */
    public static final int NativeShareRequestCode_Image = 0x317;
    public static final int NativeShareRequestCode_Video = 0x318;
    /**
     * Pending-share state, set by shareNativeVideo when permission is missing and read by the
     * retry paths. The path is cleared after a share attempt, which stops onResume from repeating
     * it.
     */
    private static String mCurSharePath;
    private static Activity mCurActivity;
    private static String mCurShareContentType;
    /**
     * 分享图片
     */
    public static void shareNativeImage(@Nullable Activity activity, @Nullable String sharePath) throws IOException {
        if (TextUtils.isEmpty(sharePath) || activity == null) return;
        //保存到图库中
        Uri imgContentUri = null;
        // The image is decoded fully into a Bitmap and re-encoded as JPEG at quality 100. Any
        // readable format therefore ends up as a JPEG named "share_" plus the current
        // milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For Android 10+
            Bitmap photoBitmap;
            try (FileInputStream photoStream = new FileInputStream(sharePath)) {
                photoBitmap = BitmapFactory.decodeStream(photoStream);
            }
            // A file that does not decode throws here, before an empty entry is added to the gallery.
            Objects.requireNonNull(photoBitmap);

            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues imageValues = new ContentValues();
            imageValues.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("share_%s.jpg", System.currentTimeMillis()));
            imageValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            try {
                imgContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
            } catch (Exception exception) {
                // If the media-store insert throws, the raw file Uri is used instead, so the
                // stream opened below targets the source file itself.
                imgContentUri = Uri.fromFile(new File(sharePath));
            }

            Objects.requireNonNull(imgContentUri);
            OutputStream imageOutStream = contentResolver.openOutputStream(imgContentUri);
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100,  imageOutStream);

            Objects.requireNonNull(imageOutStream);
            imageOutStream.close();
        }
        else {
            // Below Android 10
            try {
                // Any exception from the library helper falls back to a plain file Uri.
                imgContentUri = FileUtil.getFileUri(activity, "image/*", new File(sharePath));
            }
            catch (Exception e) {
                imgContentUri = Uri.fromFile(new File(sharePath));
            }
        }

        // 分享
        if (imgContentUri != null) {
            new Share2.Builder(activity)
                    .setContentType("image/*")
                    .setOnActivityResult(NativeShareRequestCode_Image)
                    .setShareFileUri(imgContentUri)
                    .setTitle("Share Image")
                    .build()
                    .shareBySystem();
        }

        // Clearing the path here keeps onResume from re-sharing the same image. An exception
        // thrown earlier skips this and leaves it set.
        mCurSharePath = null;
    }

    public static void shareNativeVideo(@Nullable Activity activity, @Nullable String shareFile) throws IOException {
        // Without permission, nothing is shared now. The request is recorded for
        // checkStoragePermissionResult or onResume to resume.
        if (Tools.checkStoragePermission(activity)) {
            Uri videoContentUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The whole video is read into memory as one byte array before it is written to
                // the new media-store entry.
                byte[] videoData = Tools.readFile(new File(shareFile));

                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues videoValues = new ContentValues();
                videoValues.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("share_%s.mp4", System.currentTimeMillis()));
                videoValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                videoValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

                videoContentUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);

                // A null insert result throws here. shareVideo catches it and reports "0" to
                // Unity.
                Objects.requireNonNull(videoContentUri);
                try (OutputStream stream = contentResolver.openOutputStream(videoContentUri)) {
                    stream.write(videoData);
                }
            }
            else {
                videoContentUri = FileUtil.getFileUri(activity, "video/*", new File(shareFile));
            }

            if (videoContentUri != null) {
                new Share2.Builder(activity)
                        .setContentType("video/*")
                        .setOnActivityResult(NativeShareRequestCode_Video)
                        .setShareFileUri(videoContentUri)
                        .setTitle("Share Video")
                        .build()
                        .shareBySystem();
            }

            // Cleared only on the permitted branch, so a pending video stays queued until
            // permission is granted.
            ShareCenter.mCurSharePath = null;
        }
        else {
            ShareCenter.mCurShareContentType = "video/*";
            ShareCenter.mCurSharePath = shareFile;
            ShareCenter.mCurActivity = activity;
            StorageCenter.getPermission(activity);
        }
    }

    /**
     * resultCode and data are not inspected. Any return from the share sheet sends "" for images
     * and "1" for videos.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NativeShareRequestCode_Image) {
            SDKManager.getInstance().send2Unity("OnSharePictureResult", "");
        }
        else if (requestCode == NativeShareRequestCode_Video) {
            SDKManager.getInstance().send2Unity("OnShareVideoResult", "1");
        }
    }

    /**
     * A result of 1 replays the saved share with the saved activity. Any other value sends "2" for
     * an image or "" for a video. Every exception, including one from an unset field, is printed
     * and swallowed here.
     */
    public static void checkStoragePermissionResult(int result) {
        try {
            if (result == 1 && mCurActivity != null) {
                if (!ShareCenter.mCurShareContentType.isEmpty() && !mCurSharePath.isEmpty()) {
                    String contentType = ShareCenter.mCurShareContentType;
                    if (contentType == "image/*") {
                        shareNativeImage(mCurActivity, mCurSharePath);
                    }
                    else if(contentType == "video/*") {
                        shareNativeVideo(mCurActivity, mCurSharePath);
                    }
                }
            }
            else {
                if (ShareCenter.mCurShareContentType == "image/*") {
                    SDKManager.getInstance().send2Unity("OnSharePictureResult","2");
                }
                else {
                    SDKManager.getInstance().send2Unity("OnShareVideoResult","");
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void onResume(@Nullable Activity activity) {
        if (activity == null) return;

        // Retries only while a pending path exists and permission is now granted. Each successful
        // share clears the path, so a given share is not repeated.
        if (activity != null && !TextUtils.isEmpty(mCurSharePath) &&  Tools.checkStoragePermission(activity)) {
            if (mCurShareContentType == "video/*") {
                LogCenter.eTest("恢复视频分享逻辑");
                try {
                    shareNativeVideo(activity, mCurSharePath);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // The path was not cleared, so a later resume tries the video again.
                    SDKManager.getInstance().send2Unity("OnShareVideoResult","0");
                }
            } else {
                LogCenter.eTest("恢复图片分享逻辑");
                try {
                    shareNativeImage(activity, mCurSharePath);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty path returns without any Unity message. Unlike the video path, no
     * storage-permission check runs before sharing.
     */
    public static void shareImage(@Nullable Activity activity, @Nullable String imgPath) {
        if(TextUtils.isEmpty(imgPath))
            return;
        try {
            shareNativeImage(activity, imgPath);
            LogCenter.eTest("share imgPath: " + imgPath);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // "0" marks a failed image share, as opposed to "" from the share sheet and "2" from a
            // refused permission.
            SDKManager.getInstance().send2Unity("OnSharePictureResult","0");
        }
    }

    /**
     * Errors raised while copying or sharing are reported as "0". A permission request that is
     * still pending sends nothing until the retry runs.
     */
    public static void shareVideo(@Nullable Activity activity, @Nullable String videoPath) {
        if(TextUtils.isEmpty(videoPath))
            return;
        try {
            shareNativeVideo(activity, videoPath);
            LogCenter.eTest("share videoPath: " + videoPath);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SDKManager.getInstance().send2Unity("OnShareVideoResult","0");
        }
    }
}
