package jp.co.telrotia.android.appmdl;

/**
 * ライセンスサービスから確かな応答が得られない場合の応答を決めるポリシです。
 */
public interface LicensePolicy {

    /**
     * @return ライセンス応答
     */
    public Policy.LicenseResponse getLicenseResponse();
}
