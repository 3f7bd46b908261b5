/*
 * Builds the BitmapDrawable with the Context's Resources when a Context is given, and falls back
 * to the one-argument constructor when it is null.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DonutCompatImpl implements BitmapDrawableFactory {

  @Override
  public final Drawable create(final Context context, final Bitmap src) {
    return context == null ? new BitmapDrawable(src) : new BitmapDrawable(context.getResources(), src);
  }

}
