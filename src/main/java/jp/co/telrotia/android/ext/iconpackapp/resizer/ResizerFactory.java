/*
 * Returns a new ScalingResizer each time, initialized with the context, the factory CompatFactory
 * picks for this platform, and a square of the given size.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;

public final class ResizerFactory {

  private ResizerFactory() {

  }

  public static DrawableResizer createResizer(final Context context, final int size) {
    DrawableResizer dr;

    dr = new ScalingResizer();
    dr.init(context, CompatFactory.createCompat(), size);
    return dr;
  }

}
