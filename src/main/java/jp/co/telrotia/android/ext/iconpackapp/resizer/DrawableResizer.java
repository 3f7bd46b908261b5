/*
 * Resizes drawables to a size given through init, together with the factory used to wrap newly
 * drawn bitmaps.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface DrawableResizer {

  void init(final Context context, final BitmapDrawableFactory compat, final int size);

  Drawable resize(final Drawable src);
}
