package jp.co.telrotia.android.ext.iconpackapp;

import android.content.DialogInterface;

/** アクティビティを終了するダイアログ用リスナー。 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
    
    /** コントローラ (コンストラクタで指定)。 */
    private IconPackController controller;
    
    /**
     * アクティビティを終了するリスナーを構築します。
     * コンテキストとしてアクティビティを使用するため、
     * このリスナーは長く保持してはいけません。
     * 
     * @param ctlr コントローラ
     */
    FinishOnClickListener(final IconPackController ctlr) {
        controller = ctlr;
    }
    
    /**
     * このリスナーが割り当てられたボタンがクリックされた場合に呼び出されます。
     * Activityを終了します。
     * 
     * @param dialog 不使用
     * @param which 不使用
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Finishes the activity whichever button or dialog invoked it; dialog and which are
        // ignored.
        controller.activity.finish();
    }
    
}
