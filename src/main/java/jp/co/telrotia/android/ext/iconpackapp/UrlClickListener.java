package jp.co.telrotia.android.ext.iconpackapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** 外部リンククリック用。 */
final class UrlClickListener implements DialogInterface.OnClickListener {
    
    /** コントローラ (コンストラクタで指定)。 */
    private IconPackController controller;
    
    /** URL文字列リソースID。 */
    private final int stringResourceId;
    
    /**
     * 外部リンク文字列のリソースIDを指定してリスナーを構築します。
     * コンテキストとしてアクティビティを使用するため、
     * このリスナーは長く保持してはいけません。
     * 
     * @param ctlr コントローラ
     * @param resId リンク文字列のリソースID
     */
    UrlClickListener(final IconPackController ctlr, final int resId) {
        // The listener keeps the controller and so its activity; the URL string is resolved only
        // when the button is clicked.
        controller = ctlr;
        stringResourceId = resId;
    }
    
    /**
     * このリスナーが割り当てられたボタンがクリックされた場合に呼び出されます。
     * リンク先のURLをリソースから取得して、
     * 外部Webブラウザなどのアプリに遷移します。
     * 
     * @param dialog 不使用
     * @param which 不使用
     */
    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        // If the resource is missing, getString throws Resources.NotFoundException at click time.
        final String url = controller.activity.getString(stringResourceId);
        final Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        controller.activity.startActivity(intentLink);
    }
    
}
