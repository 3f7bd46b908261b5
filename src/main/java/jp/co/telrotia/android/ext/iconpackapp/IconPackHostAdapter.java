package jp.co.telrotia.android.ext.iconpackapp;

/**
 * Forwards every IconPackHost call to the activity unchanged, so the host interface can be handed
 * out without exposing the activity type.
 */
final class IconPackHostAdapter implements IconPackHost
{

  private AbstractListIconPackActivity activity;

  IconPackHostAdapter(final AbstractListIconPackActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int getRawId(final int kind, final int index)
  {
    return this.activity.getRawId(kind, index);
  }

  @Override
  public final String getAuthorization()
  {
    return this.activity.getAuthorization();
  }

  @Override
  public final String[] getIconActivities(final int kind, final int index)
  {
    return this.activity.getIconActivities(kind, index);
  }

  @Override
  public final String getIconLabel(final int kind, final int index)
  {
    return this.activity.getIconLabel(kind, index);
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
