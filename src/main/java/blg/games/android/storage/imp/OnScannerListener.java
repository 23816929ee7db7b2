/*
 * Single-method callback that is handed one int result.
 */
package blg.games.android.storage.imp;

public interface OnScannerListener {
    void onScanResult(int result);
}
