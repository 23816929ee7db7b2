/*
 * Static helpers that hold no state. They turn JSON text into a typed Bundle, read package
 * metadata (debug flag, version name and code, signing digest, whether another package is
 * installed), check permissions and convert dp to px. They also write text files, read whole files
 * and copy files. Several methods catch failures and return a fallback (false, null, -1, "" or an
 * empty Bundle) instead of throwing; readFile passes IOException on to the caller.
 */
package blg.games.android.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;

public class Tools {

    /**
     * String, int, long, double and boolean values keep their type; anything else (a nested
     * object or array) goes in as its JSON text.
     */
    public static Bundle jsonObjectToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null comes back from opt() as JSONObject.NULL, not Java null, so it falls to
            // the last branch and is stored as the string "null".
            Object value = jsonObject.opt(key);
            // The parser gives a whole number as Integer when it fits in an int and as Long
            // otherwise, so 7 goes in with putInt and 12345678901 with putLong. A fraction such as
            // 1.5 arrives as Double.
            if (value instanceof String) bundle.putString(key, (String) value);
            else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else bundle.putString(key, String.valueOf(value));
        }
        return bundle;
    }

    /**
     * An empty, null or unparsable text gives an empty Bundle.
     */
    public static Bundle jsonString2Bundle(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return new Bundle();
        try {
            return jsonObjectToBundle(new JSONObject(jsonString));
        } catch (JSONException e) {
            return new Bundle();
        }
    }

    public static boolean isApkInDebug(Context context) {
        try {
            // FLAG_DEBUGGABLE mirrors the installed app's debuggable setting, so a release build
            // gives false.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the file and makes missing parent folders.
     */
    public static boolean write2File(String path, String content) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs() is not checked. If the folders cannot be made, opening the stream
        // below throws and the catch returns false.
        if (parent != null && !parent.exists()) parent.mkdirs();
        // FileOutputStream without append truncates an existing file. The text is encoded as
        // UTF-8, so a character such as ë takes two bytes.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data; only whether the lookup throws NameNotFoundException
            // decides the answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The hex SHA-1 of the first signing certificate; "" when there is none.
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed. A null or empty signatures array throws inside
            // the try and ends in the empty-string fallback.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros, so each byte gives two lowercase hex digits and a SHA-1
            // digest gives 40 characters; 0x0a prints as "0a", not "a".
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 29 saves and shares go through MediaStore, which needs no storage permission.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Null comes back both when the lookup fails and when the manifest sets no
            // versionName, so callers must handle null either way.
            return null;
        }
    }

    public static long getAppVersionCode(Context context) {
        try {
            // PackageInfoCompat joins versionCode with versionCodeMajor where the platform has it,
            // hence a long result; -1 marks a failed lookup.
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (Exception e) {
            return -1;
        }
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.5, 10 dp is exactly 25 px; at density 1.5, 3
        // dp is 4.5, which Math.round makes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getSysCountry() {
        // This is the region part of the default locale, which is an empty string when the locale
        // names no region.
        return Locale.getDefault().getCountry();
    }

    public static String getPhoneMode() {
        return Build.MODEL;
    }

    public static byte[] readFile(File file) throws IOException {
        // The array is sized from length() cast to int, so the file must stay below 2^31 bytes.
        // readFully throws EOFException if the file is shorter than that size when read.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    public static boolean copyFile(String from, String to) {
        // A missing source returns false before any output file is opened. The destination is
        // overwritten, and its parent folder must already exist.
        if (!new File(from).exists()) return false;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // Copies in 1 KB chunks and writes only the len bytes each read() returned, so a
            // 3000-byte file goes across as 1024, 1024 and 952 bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
