package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.drawable.Drawable;

import java.io.IOException;

/**
 * リストに1つ分の項目を表すデータ保持クラス。
 */
final class IconPackListItem {
    
    /** テキスト。 */
    CharSequence text;
    
    /** アイコンドローアブル。 */
    Drawable icon;
    
    /** リソースID。 */
    int resourceId;
    
    /** クリック有効・無効。 */
    boolean clickable;
    
    /** ハイライト。 */
    boolean highlighted;
    
    /** 呼び出し元アクティビティ。 */
    private AbstractListIconPackActivity activity;
    
    /**
     * ウィジェットに設定されるデータを保持するクラスを構築します。
     * 
     * @param act 呼び出し元アクティビティ
     * @param txt テキスト
     * @param resId リソースID
     * @param assetName 暗号化アセット名
     * @throws IOException 入出力エラー発生
     * @throws UnsupportedDeviceException 他のエラー発生
     */
    IconPackListItem(
        final AbstractListIconPackActivity act,
        final String txt,
        final int resId,
        final String assetName)
        throws IOException, UnsupportedDeviceException
    {
        // Items built this way are always clickable.
        this(act, txt, resId, assetName, true);
    }
    
    /**
     * ウィジェットに設定されるデータを保持するクラスを構築します。
     * 
     * @param act 呼び出し元アクティビティ
     * @param txt テキスト
     * @param resId リソースID
     * @param assetName 暗号化アセット名
     * @param clickable クリック有効・無効
     * @throws IOException 入出力エラー発生
     * @throws UnsupportedDeviceException 他のエラー発生
     */
    IconPackListItem(
        final AbstractListIconPackActivity act,
        final String txt,
        final int resId,
        final String assetName,
        final boolean clickable)
        throws IOException, UnsupportedDeviceException
    {
        activity = act;
        text = txt;
        resourceId = resId;
        this.clickable = clickable;
        
        Drawable dr = null;
        // Without an asset name the drawable comes straight from resId; with one it is decrypted
        // only if bitmapLoader exists, otherwise dr stays null.
        if (assetName == null) {
            dr = act.resources.getDrawable(resId);
            
        } else if (act.bitmapLoader != null) {
            // 暗号化イメージ読み込み
            dr = act.drawableFactory.create(
                act.getApplicationContext(), act.bitmapLoader.loadBitmap(assetName));
        }
        
        icon = dr;
        // リサイザーが設定されている場合
        if (act.imageResizer != null && dr != null) {
            icon = act.imageResizer.resize(dr);
        }
    }
    
}
