/*
 * Wraps the bitmap with the one-argument BitmapDrawable constructor and ignores the Context.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CupcakeCompatImpl implements BitmapDrawableFactory {

  @Override
  public final Drawable create(final Context context, final Bitmap src) {
    return new BitmapDrawable(src);
  }

}
