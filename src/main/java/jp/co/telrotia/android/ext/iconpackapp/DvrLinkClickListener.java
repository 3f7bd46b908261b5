/*
 * Handles the buttons of the dialog that points the user to an external app: every button closes
 * the dialog, and only the positive button opens the stored URL with an ACTION_VIEW intent started
 * from the controller's activity.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 外部アプリ誘導ダイアログ用リスナー。
 * 肯定ボタンが押された場合に指定URLへ遷移します。
 */
final class DvrLinkClickListener implements DialogInterface.OnClickListener {
    
    /** 誘導先URL文字列 (コンストラクタで指定)。 */
    private final String url;
    
    /** コントローラ (コンストラクタで指定)。 */
    private IconPackController controller;
    
    /**
     * 外部アプリ誘導URL指定のダイアログリスナーを構築します。
     * コンテキストとしてアクティビティを使用するため、
     * このリスナーは長く保持してはいけません。
     * 
     * @param ctrl コントローラ
     * @param u 誘導先URL文字列
     */
    DvrLinkClickListener(final IconPackController ctrl, final String u) {
        controller = ctrl;
        url = u;
    }
    
    /**
     * ダイアログを閉じ、肯定ボタンが選択された場合は外部アプリに遷移します。
     * 
     * @param dialog ダイアログ
     * @param which 押されたボタン
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            controller.activity.startActivity(intentLink);
            // When the activity was launched with the PICK action it is finished after the link
            // opens, returning control to the caller; for any other launch it stays open.
            if (controller.intent != null
                && "jp.co.telrotia.android.iconpack.PICK".equals(controller.intent.getAction()))
            {
                // インテント呼び出しからの場合はアクティビティ終了
                controller.activity.finish();
            }
        }
    }
    
}
