package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Not thread-safe: every call shares one Canvas and Rect.
 */
final class ScalingResizer implements DrawableResizer {

  private Context context;

  private int width;

  private int height;

  private Rect bounds;

  private android.graphics.Canvas canvas;

  private BitmapDrawableFactory compat;

  ScalingResizer() {
    this.width = -1;
    this.height = -1;
    this.bounds = new Rect();
    this.canvas = new android.graphics.Canvas();
  }

  @Override
  public final Drawable resize(final Drawable src) {
    Drawable dest;
    final int maxWidth;
    final int maxHeight;
    final int intrinsicWidth;
    final int intrinsicHeight;

    // Both stay -1 until init, and then resize returns src unchanged.
    maxHeight = this.height;
    maxWidth = this.width;
    intrinsicWidth = src.getIntrinsicWidth();
    intrinsicHeight = src.getIntrinsicHeight();
    if (src instanceof android.graphics.drawable.PaintDrawable) {
      final android.graphics.drawable.PaintDrawable drawable;

      drawable = (android.graphics.drawable.PaintDrawable) src;
      drawable.setIntrinsicWidth(maxWidth);
      drawable.setIntrinsicHeight(maxHeight);
    }
    if (maxWidth > 0 && maxHeight > 0) {
      if (maxWidth < intrinsicWidth || maxHeight < intrinsicHeight) {
        final float dx;
        Bitmap resized;
        final Bitmap.Config config;
        final int resizeWidth, resizeHeight;
        final android.graphics.Canvas can;
        final int left, top;
        final android.graphics.drawable.Drawable d;

        // Fits into the square and keeps the aspect ratio. For 96x48 into 48: dx=2, giving 48x24
        // drawn at top 12.
        dx = (float) intrinsicWidth / intrinsicHeight;
        resizeWidth = intrinsicHeight > intrinsicWidth ? (int) (dx * maxHeight) : maxWidth;
        resizeHeight = intrinsicWidth > intrinsicHeight ? (int) (maxWidth / dx) : maxHeight;
        // RGB_565 only when the image fills the square and is opaque, because otherwise the
        // transparent margins would need alpha.
        config = resizeHeight == resizeWidth && src.getOpacity() == android.graphics.PixelFormat.OPAQUE ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        resized = Bitmap.createBitmap(this.width, this.height, config);
        can = this.canvas;
        can.setBitmap(resized);
        this.bounds.set(src.getBounds());
        left = (this.width - resizeWidth) / 2;
        top = (this.height - resizeHeight) / 2;
        d = src;
        d.setBounds(left, top, left + resizeWidth, top + resizeHeight);
        d.draw(can);
        // Restores the caller's bounds, since src may be shared.
        d.setBounds(this.bounds);
        dest = this.toDrawable(this.context, resized);
      } else if (intrinsicWidth < maxWidth && intrinsicHeight < maxHeight) {
        final int maxSize, w, h;
        final int left, top;
        final Bitmap dst;
        final android.graphics.Canvas can;
        final Rect backup;
        final android.graphics.drawable.Drawable d;

        // For 24x12 into 48: maxSize=24, giving 48x24 at left 0, top 12.
        maxSize = Math.max(intrinsicHeight, intrinsicWidth);
        w = intrinsicWidth * maxWidth / maxSize;
        h = intrinsicHeight * maxHeight / maxSize;
        left = (maxWidth - w) / 2;
        top = (maxHeight - h) / 2;
        dst = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        can = this.canvas;
        can.setBitmap(dst);
        backup = this.bounds;
        backup.set(src.getBounds());
        d = src;
        d.setBounds(left, top, left + w, top + h);
        d.draw(can);
        d.setBounds(this.bounds);
        dest = this.toDrawable(this.context, dst);
      } else {
        dest = src;
      }
    } else {
      dest = src;
    }
    return dest;
  }

  private android.graphics.drawable.Drawable toDrawable(final Context context, final Bitmap bitmap) {
    return this.compat.create(context, bitmap);
  }

  @Override
  public final void init(final Context context, final BitmapDrawableFactory compat, final int size) {
    // Clears dithering and sets bitmap filtering (flag value 2) for smoother scaling.
    this.canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 2));
    this.context = context;
    this.compat = compat;
    this.width = size;
    this.height = size;
  }

}
