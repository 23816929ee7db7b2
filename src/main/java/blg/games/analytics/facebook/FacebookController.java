/*
 * Wraps the Facebook app-events logger: init starts the Facebook SDK and creates the logger once,
 * after which events and purchases are logged through it.
 */
package blg.games.analytics.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookController {

    private AppEventsLogger mAppEventLogger;

    public void init(Context context) {
        FacebookSdk.sdkInitialize(context);

        if (mAppEventLogger == null) {
            mAppEventLogger = AppEventsLogger.newLogger(context);
        }
    }

    public void sendEvent(String eventName, Bundle eventParams) {
        // Requires init to have run first, since the logger is used here without a null check.
        mAppEventLogger.logEvent(eventName, eventParams);
    }

    public void logPurchase(BigDecimal price, Currency currency, Bundle eventParams) {
        // Purchases are skipped without notice when init has not run.
        if (mAppEventLogger != null)
            mAppEventLogger.logPurchase(price, currency, eventParams);
    }
}
