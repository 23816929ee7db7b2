/*
 * Single-method callback that is handed one int result code.
 */
package blg.games.android.storage.imp;

public interface OnStorageListener {
    void onStorageResult(int resultCode);
}
