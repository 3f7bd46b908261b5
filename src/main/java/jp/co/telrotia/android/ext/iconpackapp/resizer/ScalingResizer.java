/*
 * Fits drawables into a size-by-size square set by init, drawing them centered on a new bitmap
 * that the compat factory wraps as a Drawable. Drawables larger than the square in either
 * direction are shrunk and ones smaller in both are enlarged, each time keeping the aspect ratio;
 * others come back unchanged. One Canvas and one Rect are reused across calls, so calls to resize
 * must not overlap.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

final class ScalingResizer implements DrawableResizer {

  private Context context;

  private int width;

  private int height;

  private Rect bounds;

  private Canvas canvas;

  private BitmapDrawableFactory compat;

  ScalingResizer() {
    // -1 marks an uninitialized resizer, and resize returns its input unchanged until init sets a
    // positive size.
    this.width = -1;
    this.height = -1;
    this.bounds = new Rect();
    this.canvas = new Canvas();
  }

  @Override
  public final Drawable resize(final Drawable src) {
    Drawable dest;
    final int maxWidth;
    final int maxHeight;
    final int intrinsicWidth;
    final int intrinsicHeight;

    maxHeight = this.height;
    maxWidth = this.width;
    // The intrinsic size is read before a PaintDrawable is given the target size, so the branch
    // choice still uses its old size.
    intrinsicWidth = src.getIntrinsicWidth();
    intrinsicHeight = src.getIntrinsicHeight();
    if (src instanceof PaintDrawable) {
      final PaintDrawable drawable;

      drawable = (PaintDrawable) src;
      drawable.setIntrinsicWidth(maxWidth);
      drawable.setIntrinsicHeight(maxHeight);
    }
    if (maxWidth > 0 && maxHeight > 0) {
      if (maxWidth < intrinsicWidth || maxHeight < intrinsicHeight) {
        final float aspectRatio;
        final Bitmap resized;
        final Bitmap.Config config;
        final int resizeWidth, resizeHeight;
        final int left, top;

        // Fits into the square and keeps the aspect ratio. For 96x48 into 48: aspectRatio=2, giving 48x24
        // drawn at top 12.
        aspectRatio = (float) intrinsicWidth / intrinsicHeight;
        // The other way round, 48x96 into 48 gives aspectRatio=0.5, so 24x48 drawn at left 12; a
        // square source fills the whole square.
        resizeWidth = intrinsicHeight > intrinsicWidth ? (int) (aspectRatio * maxHeight) : maxWidth;
        resizeHeight = intrinsicWidth > intrinsicHeight ? (int) (maxWidth / aspectRatio) : maxHeight;
        // RGB_565 has no alpha, so it is chosen only when the scaled image is square, and so fills
        // the bitmap, and the source is opaque; otherwise the margins must stay transparent.
        config = resizeHeight == resizeWidth && src.getOpacity() == PixelFormat.OPAQUE ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        resized = Bitmap.createBitmap(this.width, this.height, config);
        this.canvas.setBitmap(resized);
        // The source's bounds are saved and restored so drawing it here does not change where its
        // other users draw it.
        this.bounds.set(src.getBounds());
        left = (this.width - resizeWidth) / 2;
        top = (this.height - resizeHeight) / 2;
        src.setBounds(left, top, left + resizeWidth, top + resizeHeight);
        src.draw(this.canvas);
        src.setBounds(this.bounds);
        dest = this.toDrawable(this.context, resized);
      } else if (intrinsicWidth < maxWidth && intrinsicHeight < maxHeight) {
        final int maxSize, w, h;
        final int left, top;
        final Bitmap dst;

        // Enlarges by the longer side: 24x12 into 48 has maxSize 24, giving 48x24 drawn at top 12.
        maxSize = Math.max(intrinsicHeight, intrinsicWidth);
        w = intrinsicWidth * maxWidth / maxSize;
        h = intrinsicHeight * maxHeight / maxSize;
        left = (maxWidth - w) / 2;
        top = (maxHeight - h) / 2;
        dst = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        this.canvas.setBitmap(dst);
        this.bounds.set(src.getBounds());
        src.setBounds(left, top, left + w, top + h);
        src.draw(this.canvas);
        src.setBounds(this.bounds);
        dest = this.toDrawable(this.context, dst);
      } else {
        // Sources that match the square in one direction and fit in the other, such as 48x30 into
        // 48, are returned as they are.
        dest = src;
      }
    } else {
      dest = src;
    }
    return dest;
  }

  private Drawable toDrawable(final Context context, final Bitmap bitmap) {
    return this.compat.create(context, bitmap);
  }

  @Override
  public final void init(final Context context, final BitmapDrawableFactory compat, final int size) {
    // Clears dithering and sets bitmap filtering for smoother scaling.
    this.canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    this.context = context;
    this.compat = compat;
    this.width = size;
    this.height = size;
  }

}
