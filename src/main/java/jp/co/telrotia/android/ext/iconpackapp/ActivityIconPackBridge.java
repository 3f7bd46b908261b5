/*
 * Adapts an AbstractIconPackActivity to the IconPackHost interface by forwarding each of its seven
 * methods, with arguments unchanged, to the same-named method of the activity given at
 * construction. It adds no state or logic of its own, so every result, null and exception comes
 * straight from the activity.
 */
package jp.co.telrotia.android.ext.iconpackapp;

/**
 * アクティビティに対するIconPackHostの委譲を行うクラスです。
 */
final class ActivityIconPackBridge implements IconPackHost {
    
    /** アイコンパックアクティビティ (コンストラクタで指定)。 */
    private AbstractIconPackActivity activity;
    
    /**
     * アクティビティへのアイコンパック委譲を構築します。
     * 
     * @param act アイコンパックアクティビティ
     */
    ActivityIconPackBridge(final AbstractIconPackActivity act) {
        // The activity is stored without a null check, so a null here only fails later, on the
        // first forwarded call.
        activity = act;
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getRawId(final int iconIndex, final int resourceId) {
        return activity.getRawId(iconIndex, resourceId);
    }
    
    /** {@inheritDoc} */
    @Override
    public final String getAuthorization() {
        return activity.getAuthorization();
    }
    
    /** {@inheritDoc} */
    @Override
    public final String[] getIconActivities(
        final int iconIndex, final int resourceId)
    {
        return activity.getIconActivities(iconIndex, resourceId);
    }
    
    /** {@inheritDoc} */
    @Override
    public final String getIconLabel(
        final int iconIndex, final int resourceId)
    {
        return activity.getIconLabel(iconIndex, resourceId);
    }
    
    /** {@inheritDoc} */
    @Override
    public final String getAndroidMarketPublicKey() {
        return activity.getAndroidMarketPublicKey();
    }
    
    /** {@inheritDoc} */
    @Override
    public final byte[] getAndroidMarketSalt() {
        return activity.getAndroidMarketSalt();
    }
    
    /** {@inheritDoc} */
    @Override
    public final boolean removeAds() {
        return activity.removeAds();
    }
    
}
