/*
 * Carries a decoded bitmap and its target ImageView so the assignment can be posted to the UI
 * thread after decoding elsewhere.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * ビットマップ設定用ランナブル。ActivityにPostしてUIスレッドで動作させます。
 */
final class SetBitmapRunnable implements Runnable {
    
    /** イメージビュー (コンストラクタで指定)。 */
    private final ImageView imageView;
    
    /** ビットマップ (コンストラクタで指定)。 */
    private final Bitmap bitmap;
    
    /**
     * ビットマップ設定用ランナブルを構築します。
     * 
     * @param view イメージビュー
     * @param bmp ビットマップ
     */
    SetBitmapRunnable(final ImageView view, final Bitmap bmp) {
        imageView = view;
        bitmap = bmp;
    }
    
    /**
     * 受け取ったイメージビューにビットマップをセットします。
     */
    @Override
    public final void run() {
        // A null bitmap clears the image view, since setImageBitmap accepts null.
        imageView.setImageBitmap(bitmap);
    }
    
}
