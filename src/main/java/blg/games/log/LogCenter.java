/*
 * Wraps android.util.Log with a global switch and a shared tag scheme. A null or empty tag falls
 * back to TAG, and any other tag is wrapped by TAGFORMAT, so tag Net becomes [🔥Net🔥]. The i, w, d
 * and eTest methods log only while isShow is true, while e always logs.
 */
package blg.games.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import blg.games.android.tool.Tools;

public class LogCenter {
    /**
     * Public and mutable, so any caller can change it at runtime; it starts out true.
     */
    public static boolean isShow = true;

    public static String TAG = "[👍UnityNative👍]";

    /**
     * Only ever switches logging off, for a non-debug build; a debug build leaves the current
     * value unchanged.
     */
    public static void autoSetSwitch(Context context){
        if (!Tools.isApkInDebug(context)){
            isShow = false;
        }
    }

    public static void i(String tagstring,String value){
        if(isShow){
            if (TextUtils.isEmpty(tagstring)){
                Log.i(TAG,value);
            }else{
                Log.i(String.format(TAGFORMAT, tagstring), value);
            }
        }
    }

    public static void i(String value){
        i(null,value);
    }

    public static void w(String tagstring,String value){
        if(isShow){
            if (TextUtils.isEmpty(tagstring)){
                Log.w(TAG, value);
            }else{
                Log.w(String.format(TAGFORMAT, tagstring), value);
            }
        }
    }

    public static void w(String value){
        w(null, value);
    }

    public static void d(String tagstring,String value){
        if(isShow){
            if (TextUtils.isEmpty(tagstring)){
                Log.d(TAG, value);
            }else{
                Log.d(String.format(TAGFORMAT, tagstring), value);
            }
        }
    }

    public static void d(String value){
        d(null,value);
    }

    public static void e(String tagstring,String value){
        if (TextUtils.isEmpty(tagstring)){
            Log.e(TAG, value);
        }else{
            Log.e(String.format(TAGFORMAT, tagstring), value);
        }
    }

    public static void e(String value){
        e(null, value);
    }

    public static void eTest(String value){
        if(isShow){
            // The empty tag routes through e, which then uses the default TAG.
            e("", value);
        }
    }

    public static void eTest(String tagstring,String value){
        if(isShow){
            if (TextUtils.isEmpty(tagstring)){
                Log.e(TAG, value);
            }else{
                Log.e(String.format(TAGFORMAT, tagstring), value);
            }
        }
    }


    private static final String TAGFORMAT = "[🔥%s🔥]";
}
