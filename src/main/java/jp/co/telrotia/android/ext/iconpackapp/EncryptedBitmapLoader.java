/*
 * Decodes bitmaps stored as AES/CBC/PKCS5Padding-encrypted assets of the app's own package. The
 * constructor turns a 16-entry int key into bytes, looks up the package resources and derives a
 * target image size from an optional image_size dimension. Each loadBitmap call builds a fresh
 * decrypting Cipher, streams the asset through it and hands the plaintext to BitmapFactory, with
 * one 32 KB decode buffer shared under the instance lock.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化アセットのビットマップ読み込みを行うクラスです。
 */
public final class EncryptedBitmapLoader {
    
    /** 複合化鍵。 */
    private final byte[] key;
    
    /** ビットマップ復号時に必要なリソース (コンストラクタで設定)。 */
    private Resources resources;
    
    /** ビットマップ復号時に必要なバッファ (コンストラクタで設定)。 */
    private final byte[] decodeBuffer;
    
    /** イメージサイズ (コンストラクタで設定)。 */
    private final int imageSize;
    
    /**
     * ビットマップローダーを構築します。
     * 
     * @param ctxt コンテキスト
     * @param keyUnsigned 符号のないバイトキー
     */
    public EncryptedBitmapLoader(final Context ctxt, final int[] keyUnsigned) {
        super();
        try {
            this.key = toKeyBytes(keyUnsigned);
            resources = ctxt.getPackageManager().getResourcesForApplication(
                ctxt.getPackageName());
            
            // ビットマップを読み込むときに使用する一時格納領域を用意
            decodeBuffer = new byte[32768];
            
            // 画像サイズを設定
            final Resources res = ctxt.getResources();
            // With the fallback of 80 the image size is 3*80/2 = 120; multiplying before the
            // integer division keeps odd sizes close, e.g. 81 gives 243/2 = 121.
            final int imageSizeId = res.getIdentifier("image_size",
                "dimen", ctxt.getPackageName());
            // 指定されていなければ80
            final int dipSize = imageSizeId != 0 ? res.getDimensionPixelSize(imageSizeId) : 80;
            
            // アイコン表示サイズ * 3/2
            imageSize = 3 * dipSize / 2;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot get my own application info.");
        }
    }
    
    /**
     * 画像サイズを取得します。
     * @return 画像サイズ
     */
    public final int getImageSize() {
        return imageSize;
    }
    
    /**
     * 指定した暗号化アイコン名をロードします。
     * 
     * @param assetName アセット名
     * @return 置き換えアイコン
     * @throws IOException 入出力エラー発生
     * @throws UnsupportedDeviceException エラー発生
     */
    public final Bitmap loadBitmap(final String assetName)
        throws IOException, UnsupportedDeviceException
    {
        // A new Cipher per call, because a Cipher carries decryption state through a stream and
        // cannot be shared between concurrent loads.
        final Cipher cipher = createCipher(key);
        final Resources res = resources;
        InputStream inputStream = null;
        try {
            inputStream = res.getAssets().open(assetName);
            // 暗号化の復号のため、CipherInputStreamを使用する
            inputStream = new CipherInputStream(
                    new BufferedInputStream(inputStream, 8192), cipher);
            // The chain is asset, 8 KB buffer, decryption, 32 KB buffer; closing the outermost
            // stream in the finally block closes every stream beneath it, and if open threw there
            // is nothing to close.
            inputStream = new BufferedInputStream(inputStream, 32768);
            
            // ビットマップ復号
            final BitmapFactory.Options options =
                new BitmapFactory.Options();
            // decodeBuffer is a single array per loader, so decoding is serialized on this
            // instance; only the stream setup above runs outside the lock.
            synchronized (this) {
                options.inTempStorage = decodeBuffer;
                // BitmapFactory returns null rather than throwing when the decrypted data is not a
                // decodable image, so callers can receive null.
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                    // 問題なし
                }
            }
        }
    }
    
    /**
     * 初期化ベクタを使用して暗号化モジュールを初期化します。
     * 
     * @param key 復号キーSecretKey
     * @return 暗号化モジュール
     * @throws UnsupportedDeviceException 例外発生
     */
    private static Cipher createCipher(final byte[] key)
        throws UnsupportedDeviceException
    {
        // The same key bytes serve as both key and IV; each of the four checked failures from
        // getInstance or init is wrapped in UnsupportedDeviceException so callers handle a single
        // type.
        try {
            // 複合キー生成
            final Key keySpec = new SecretKeySpec(key, "AES");
            
            // 初期化ベクトル生成
            final AlgorithmParameterSpec ivSpec =
                new IvParameterSpec(key);
            
            // 循環ブロック(CBC)と切りくず(PKCS5Padding)を使用
            final Cipher cipher =
                Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher;
            
        } catch (InvalidAlgorithmParameterException e) {
            throw new UnsupportedDeviceException(e);
            
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedDeviceException(e);
            
        } catch (InvalidKeyException e) {
            throw new UnsupportedDeviceException(e);
            
        } catch (NoSuchPaddingException e) {
            throw new UnsupportedDeviceException(e);
        }
    }
    
    /**
     * 符号のないバイトに変換して復号キーとします。
     * 
     * @param keyUnsigned 符号のないバイトキー
     * @return 複号キー
     */
    private static byte[] toKeyBytes(final int[] keyUnsigned) {
        final byte[] ret;
        // A null input gives a null key; otherwise exactly the first 16 entries are used, so fewer
        // than 16 throws ArrayIndexOutOfBoundsException and extra entries are ignored.
        if (keyUnsigned == null) {
            ret = null;
        } else {
            ret = new byte[16];
            for (int i = 0; i < 16; i++) {
                // The cast keeps the low 8 bits, so 128..255 become negative bytes, e.g. 200
                // becomes -56, while 0..127 stay as they are.
                ret[i] = (byte)keyUnsigned[i];
            }
        }
        return ret;
    }
    
}
