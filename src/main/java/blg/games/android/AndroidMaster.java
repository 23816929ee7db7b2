/*
 * Holds one lazily created instance each of the storage, vibrator, other and share helper centers,
 * so every caller of a getter on the same AndroidMaster receives the same object after the first
 * call.
 */
package blg.games.android;

import blg.games.android.other.OtherCenter;
import blg.games.android.share.ShareCenter;
import blg.games.android.storage.StorageCenter;
import blg.games.android.vibrator.VibratorCenter;

public class AndroidMaster {
    private StorageCenter mStorageCenter;
    private VibratorCenter mVibratorCenter;
    private OtherCenter mOtherCenter;
    private ShareCenter mShareCenter;

    /**
     * Each getter builds its center on first request, while the field is still null, and returns
     * the cached one afterwards.
     */
    public OtherCenter getOtherCenter() {
        if (null == mOtherCenter) mOtherCenter = new OtherCenter();
        return mOtherCenter;
    }

    public StorageCenter getStorageCenter() {
        if (null == mStorageCenter) mStorageCenter = new StorageCenter();
        return mStorageCenter;
    }

    public VibratorCenter getVibratorCenter() {
        if (null == mVibratorCenter) mVibratorCenter = new VibratorCenter();
        return mVibratorCenter;
    }

    public ShareCenter getShareCenter() {
        if (null == mShareCenter) mShareCenter = new ShareCenter();
        return mShareCenter;
    }
}
