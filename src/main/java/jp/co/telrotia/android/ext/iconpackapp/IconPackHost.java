package jp.co.telrotia.android.ext.iconpackapp;

/**
 * Supplies icon data looked up by kind and index, plus the licensing values and ad state.
 */
public interface IconPackHost {

  int getRawId(final int kind, final int index);

  String getAuthorization();

  String[] getIconActivities(final int kind, final int index);

  String getIconLabel(final int kind, final int index);

  String getAndroidMarketPublicKey();

  byte[] getAndroidMarketSalt();

  /**
   * 広告の取り外しが行われているかどうか
   * @return 取り外しされているとき true 、そうでなければ false 。
   */
  boolean removeAds();
}
