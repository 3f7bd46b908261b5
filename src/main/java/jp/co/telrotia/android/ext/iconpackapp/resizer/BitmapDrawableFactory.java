/*
 * Turns a Bitmap into a Drawable, given a Context that implementations may use for its resources.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface BitmapDrawableFactory {

  Drawable create(final Context context, final Bitmap src);
}
