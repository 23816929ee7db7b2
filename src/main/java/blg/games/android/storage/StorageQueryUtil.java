/*
 * Reports the total size of internal storage in bytes. On API 26 and up it reads
 * StorageStatsManager for the default volume. On older releases it falls back to StatFs on the
 * data directory.
 */
package blg.games.android.storage;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import blg.games.log.LogCenter;

public class StorageQueryUtil {

    /**
     * Total bytes of the internal storage; -1 when the query fails.
     */
    public static long queryWithStorageManager(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                return manager.getTotalBytes(StorageManager.UUID_DEFAULT);
            }
            // Below API 26, StatFs measures the file system that holds the data directory, so the
            // figure is that partition's size.
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
            return -1;
        }
    }
}
