/*
 * Passes the license checker's response on to the controller by raising its shared licenseFailed
 * flag.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import jp.co.telrotia.android.appmdl.LicenseCallback;

/**
 * ライセンス応答コールバック。
 * コントローラのチェック結果フラグをセットします。
 */
final class ErrorFlagCallback implements LicenseCallback {
    
    /** コントローラ (コンストラクタで指定)。 */
    private IconPackController controller;
    
    /**
     * コントローラを指定してコールバックを構築します。
     * 
     * @param ctlr コントローラ
     */
    ErrorFlagCallback(final IconPackController ctlr) {
        controller = ctlr;
    }
    
    /**
     * ライセンスチェッククライアントから呼び出され、
     * チェック結果フラグをtrueにセットします。
     */
    @Override
    public final void onResponse() {
        // A true flag is what lets IconPackController.returnIconResult act; until this runs, icon
        // selections are ignored.
        controller.licenseFailed.set(true);
    }
    
}
