/*
 * Holds the three licence outcomes; the private constructor keeps the holder class from being
 * instantiated.
 */
package jp.co.telrotia.android.appmdl;

/**
 * ライセンス応答の種類を保持します。
 */
public final class Policy {

    private Policy() {
        // NULL
    }

    /**
     * ライセンス応答。
     */
    public enum LicenseResponse {
        /** 許可。 */
        LICENSED,
        /** 拒否。 */
        NOT_LICENSED,
        /** 応答なし (ポリシに従う)。 */
        RETRY
    }
}
