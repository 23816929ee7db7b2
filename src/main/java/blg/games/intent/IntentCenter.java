/*
 * Keeps the extras of one Intent in static state so later lookups return an empty string rather
 * than null. parseIntent must run first, and a null Intent leaves any earlier extras in place.
 */
package blg.games.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/*
    简单的获取Intent跳转传递的数据
    --- 方便在跳转的地方不抛出异常！
*/
public class IntentCenter {

    public static void parseIntent(Intent intent){
        if (intent != null){
            mIntentBundle = intent.getExtras();
        }
    }

    public static int getEnterType(){
        return EnterType;
    }
    

    public static String getStringFromBundle(String key){
        if (mIntentBundle == null){
            return "";
        }

        String tempStr = mIntentBundle.getString(key);
        if (TextUtils.isEmpty(tempStr)){
            return "";
        }else{
            return tempStr;
        }
    }

    private static Bundle mIntentBundle;


    private static int EnterType;

}
