/*
 * Builds and shows, when run, an alert that reports an I/O error using strings looked up by name
 * in the given package; IconPackController.showIoErrorDialog posts it to the UI thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.AlertDialog;
import android.content.res.Resources;

/**
 * IOエラーダイアログ表示用ランナブル。UIスレッドで動作させます。
 */
final class IoErrorDialogRunnable implements Runnable {
    
    /** コントローラ (コンストラクタで指定)。 */
    private IconPackController controller;
    
    /** リソース (コンストラクタで指定)。 */
    private final Resources resources;
    
    /** パッケージ名 (コンストラクタで指定)。 */
    private final String packageName;
    
    /**
     * IOエラーダイアログ表示用ランナブルを構築します。
     * 
     * @param ctlr コントローラ
     * @param res リソース
     * @param pkgName パッケージ名
     */
    IoErrorDialogRunnable(
        final IconPackController ctlr,
        final Resources res,
        final String pkgName)
    {
        controller = ctlr;
        resources = res;
        packageName = pkgName;
    }
    
    /**
     * IOエラーダイアログを表示します。
     * ボタンが押されるとアクティビティを終了します。
     */
    @Override
    public final void run() {
        final AlertDialog.Builder builder =
            new AlertDialog.Builder(controller.activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(
            resources.getIdentifier(
                "ioerror_title", "string", packageName));
        builder.setMessage(
            resources.getIdentifier(
                "ioerror", "string", packageName));
        // The only button reuses the no_dvr_ok label and finishes the activity through
        // FinishOnClickListener.
        builder.setNegativeButton(
            resources.getIdentifier(
                "no_dvr_ok", "string", packageName),
            new FinishOnClickListener(controller));
        // Not cancelable, so back or an outside touch cannot close it; leaving goes only through
        // the button, which ends the activity.
        builder.setCancelable(false);
        builder.create().show();
    }
    
}
