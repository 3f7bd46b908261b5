/*
 * Loads images for views on a background thread. display posts a ThumbnailLoader for each path and
 * view pair to a Handler whose thread ensureHandler starts on first use. shutdown clears the
 * shared cache and quits that thread; both are synchronized on the loader so the handler is
 * created and discarded one at a time.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageLoader
{

  final AtomicBoolean stopped;

  final EncryptedBitmapLoader bitmapLoader;
  
  final IconPackController controller;

  private Handler handler;

  /**
   * Wrapped in a synchronized map because it is shared between threads; shutdown empties it.
   */
  final Map cache;

  public ImageLoader(final IconPackController controller, final EncryptedBitmapLoader bitmapLoader)
  {
    this.stopped = new AtomicBoolean(false);
    this.cache = Collections.synchronizedMap(new HashMap());
    this.bitmapLoader = bitmapLoader;
    this.controller = controller;
  }

  /**
   * Scales to the given height and keeps the aspect ratio: 200x100 at height 50 gives 100x50.
   * Recycles src only when recycleSource is set and a new bitmap was made.
   */
  static Bitmap scaleBitmap(final Bitmap src, final boolean recycleSource, final int height)
  {
    Bitmap dst;
    
    if (src == null)
    {
      dst = null;
    }
    else
    {
      final int width;
      final int srcHeight;
      
      srcHeight = src.getHeight();
      // The width is computed in float and truncated: 99x70 at height 48 gives 99*48/70 = 67.88,
      // so 67.
      width = (int) ((float) src.getWidth() * height / srcHeight);
      dst = Bitmap.createScaledBitmap(src, width, height, true);
      if (recycleSource && dst != src && !src.isRecycled()) {
        src.recycle();
      }
    }
    
    return dst;
  }

  public final void display(final String path, final View view)
  {
    if (path != null && view != null) {
      this.ensureHandler();
      this.handler.post(new ThumbnailLoader(this, view, path));
    }
  }

  public final synchronized void shutdown()
  {
    this.cache.clear();
    if (this.handler != null) {
      this.handler.getLooper().quit();
      // Clearing the reference lets a later display start a fresh thread through ensureHandler.
      this.handler = null;
    }
  }

  private synchronized void ensureHandler() {
    if (this.handler == null) {
      final HandlerThread thread;
      
      thread = new HandlerThread("ViewUpdater");
      // As a daemon, the thread does not keep the process alive if shutdown is never called.
      thread.setDaemon(true);
      thread.start();
      this.handler = new Handler(thread.getLooper());
    }
  }
}
