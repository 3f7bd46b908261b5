package jp.co.telrotia.android.ext.iconpackapp;

/**
 * Supplies icon data looked up by icon index and resource id, plus the licensing values and ad
 * state.
 */
public interface IconPackHost {

  int getRawId(final int iconIndex, final int resourceId);

  String getAuthorization();

  String[] getIconActivities(final int iconIndex, final int resourceId);

  String getIconLabel(final int iconIndex, final int resourceId);

  String getAndroidMarketPublicKey();

  byte[] getAndroidMarketSalt();

  /**
   * 広告の取り外しが行われているかどうか
   * @return 取り外しされているとき true 、そうでなければ false 。
   */
  boolean removeAds();
}
