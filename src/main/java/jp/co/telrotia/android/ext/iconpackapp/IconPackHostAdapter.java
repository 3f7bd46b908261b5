/*
 * Implements IconPackHost by forwarding every call unchanged to one AbstractListIconPackActivity
 * and returning its result as is.
 */
package jp.co.telrotia.android.ext.iconpackapp;

final class IconPackHostAdapter implements IconPackHost
{

  /**
   * Set once by the constructor and read by every method, so it must not be null.
   */
  private AbstractListIconPackActivity activity;

  IconPackHostAdapter(final AbstractListIconPackActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int getRawId(final int iconIndex, final int resourceId)
  {
    return this.activity.getRawId(iconIndex, resourceId);
  }

  @Override
  public final String getAuthorization()
  {
    return this.activity.getAuthorization();
  }

  @Override
  public final String[] getIconActivities(final int iconIndex, final int resourceId)
  {
    return this.activity.getIconActivities(iconIndex, resourceId);
  }

  @Override
  public final String getIconLabel(final int iconIndex, final int resourceId)
  {
    return this.activity.getIconLabel(iconIndex, resourceId);
  }

  @Override
  public final String getAndroidMarketPublicKey()
  {
    return this.activity.getAndroidMarketPublicKey();
  }

  @Override
  public final byte[] getAndroidMarketSalt()
  {
    return this.activity.getAndroidMarketSalt();
  }

  @Override
  public final boolean removeAds()
  {
    return this.activity.removeAds();
  }
}
