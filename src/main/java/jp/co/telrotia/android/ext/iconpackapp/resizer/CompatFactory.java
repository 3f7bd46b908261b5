/*
 * Picks a BitmapDrawableFactory by checking at run time whether BitmapDrawable has a (Resources,
 * Bitmap) constructor.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class CompatFactory {

  private CompatFactory() {

  }

  public static BitmapDrawableFactory createCompat() {

    // BitmapDrawable(Resources, Bitmap) が使えるかどうかで実装を選ぶ
    try {
      // getConstructor throws rather than returning null when the constructor is missing, so it is
      // the catch below that leads to the fallback.
      if (BitmapDrawable.class.getConstructor(Resources.class, Bitmap.class) != null) {
        return loadCompat("jp.co.telrotia.android.ext.iconpackapp.resizer.DonutCompatImpl");
      }
    } catch (final Throwable e) {
      // nothing op.
    }
    return loadCompat("jp.co.telrotia.android.ext.iconpackapp.resizer.CupcakeCompatImpl");
  }

  /**
   * Loading by name keeps DonutCompatImpl unloaded unless chosen; any failure to load or
   * instantiate falls back to CupcakeCompatImpl.
   */
  private static BitmapDrawableFactory loadCompat(final String className) {
    BitmapDrawableFactory instance;

    try {
      instance = (BitmapDrawableFactory) Class.forName(className).newInstance();
    } catch (final Throwable e) {
      instance = new CupcakeCompatImpl();
    }
    return instance;
  }

}
