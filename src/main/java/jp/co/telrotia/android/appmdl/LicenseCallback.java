/*
 * Single-method callback that LicenseChecker runs when the checked licence is granted.
 */
package jp.co.telrotia.android.appmdl;

/**
 * ライセンスが許可された場合に一度だけ呼び出されます。
 */
public interface LicenseCallback {

    public void onResponse();
}
