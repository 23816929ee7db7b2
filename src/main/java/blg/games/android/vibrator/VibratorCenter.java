/*
 * Triggers one device vibration through whichever Android API the running SDK level offers.
 * vibrator turns a degree into a 100 ms call to makeVibrator. makeVibrator caches the system
 * Vibrator and acts only if hardware exists: below Lollipop it plays a timing pattern, below O it
 * adds audio-attribute flags, and from O on it plays a one-shot effect with an amplitude.
 * hasVibrator checks for hardware without using the cache.
 */
package blg.games.android.vibrator;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorCenter {
    private Vibrator mVibrator;

    public void vibrator(Activity activity,int degree){
		// Amplitude is degree times 35, so degree 3 gives 105; a one-shot amplitude must lie in 1
		// to 255, which degrees 1 to 7 meet.
		makeVibrator(activity,100,(degree * 35),-1,14);
	}

    public void makeVibrator(Context context, int duration, int vibratorValue, int repeat, int flagIndex){
        if (mVibrator == null){
            // Fetched from the first context passed; later contexts reuse this instance.
            mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (mVibrator != null){
            long[] timePattern = {0,duration};

            if (mVibrator.hasVibrator()){
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    /** 最简单的震动。震动固定时长，震动的节奏为 timePattern **/
                    mVibrator.vibrate(timePattern,repeat);
                }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                    /** 替代方案。震动固定时长，震动的节奏为 timePattern **/
                    AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                    attrBuilder.setFlags(flagIndex);
                    mVibrator.vibrate(timePattern,repeat,attrBuilder.build());
                }else{
                    /** 替代方案。震动固定时长，震动的强度为 vibratorValue，但不能重复震动 **/
                    VibrationEffect effect = VibrationEffect.createOneShot(duration,vibratorValue);

                    AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                    attrBuilder.setFlags(flagIndex);

                    if (effect != null){
                        mVibrator.vibrate(effect,attrBuilder.build());
                    }
                }
            }
            
        }

    }

    public boolean hasVibrator(Context context){
        Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null){
            return vib.hasVibrator();
        }
        return false;
    }
}
