/*
 * Background task that loads one thumbnail for a view through the ImageLoader, using the loader's
 * SoftReference cache, then posts the bitmap back to the view. An error raises a dialog and sets
 * the shared stopped flag, so every later task of the same loader returns at once.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;

final class ThumbnailLoader implements Runnable {
    private ImageLoader loader;
    private final String path;
    private final View view;

    ThumbnailLoader(ImageLoader loader, View view, String path) {
        this.loader = loader;
        this.path = path;
        this.view = view;
    }

	@Override
	public final void run() {
		if(this.loader.stopped.get()){
            return;
        }

		try {
			if(this.view instanceof ImageView){
                final ImageView imageView = (ImageView) view;

                final int imageSize = loader.bitmapLoader.getImageSize();

                SoftReference<Bitmap> bitmapRef = (SoftReference<Bitmap>) this.loader.cache.get(path);

                Bitmap bmp = bitmapRef == null ? null : bitmapRef.get();

				// A cache miss, or a reference the garbage collector has cleared, causes a fresh
				// load and scale before the result is cached.
				if (bmp == null) {
					bmp = loader.bitmapLoader.loadBitmap(this.path);
					// Scale
					bmp = ImageLoader.scaleBitmap(bmp, true, imageSize);
					this.loader.cache.put(this.path, new SoftReference<Bitmap>(bmp));
                }

				// A mutable ARGB_8888 copy is handed to the view so the cached bitmap is never
				// given out; post runs the setter on the view's thread.
				imageView.post(new SetBitmapRunnable(imageView,
                        bmp.copy(Bitmap.Config.ARGB_8888, true)));
            }
        } catch (IOException e) {
			loader.controller.showIoErrorDialog();
            this.loader.stopped.set(true);
		} catch (UnsupportedDeviceException e) {
			loader.controller.showAuthErrorDialog();
            this.loader.stopped.set(true);
		}
	}
}
