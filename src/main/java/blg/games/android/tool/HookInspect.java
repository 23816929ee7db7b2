package blg.games.android.tool;

import android.content.Context;

public class HookInspect {
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "org.meowcat.edxposed.manager",
            "com.saurik.substrate",
    };

    /**
     * True when a hooking framework's manager is installed or its bridge class can be loaded.
     */
    public static boolean isHooked(Context context) {
        for (String packageName : HOOK_PACKAGES) {
            if (Tools.isAppInstalled(context, packageName)) return true;
        }
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
