/*
 * Single-method callback that hands one string result to its listener.
 */
package blg.games.base;

public interface OnCommonListener {
    void onCallBack(String str);
}
