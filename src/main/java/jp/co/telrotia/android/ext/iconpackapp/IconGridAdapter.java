/*
 * Grid adapter for AbstractIconPackActivity. It shows one square ImageView per icon resource id
 * and scales large bitmaps down. When the activity provides both a path and a loader, the adapter
 * also asks for an asset thumbnail for the same cell. A tap reports the position and that cell's
 * resource id back to the activity.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class IconGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private AbstractIconPackActivity activity;
	
	private final Context context;

	private final int[] iconResourceIds;

	IconGridAdapter(AbstractIconPackActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		// The id array is read once here; the count and all lookups use this array.
		this.iconResourceIds = activity.getIconResourceId();
	}

	@Override
	public final int getCount() {
		return this.iconResourceIds.length;
	}

	@Override
	public final Object getItem(int position) {
		// Items are just positions; the resource id is looked up in iconResourceIds wherever it is
		// needed.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ImageView imageView;

		// Only new views get a size and padding; a recycled convertView keeps those and has only
		// its image replaced.
		if (convertView == null) {
			imageView = new ImageView(context);
			final int size = activity.getDimensionPixelSize("grid_size", 72); // 72dp
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			int imagePadding = activity.getDimensionPixelSize("padding_size", 4);
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
		}
		else {
			imageView = (ImageView) convertView;
		}

		final int resourceId = iconResourceIds[position];
		
		final Resources resources = this.context.getResources();
		final Drawable drawable = resources.getDrawable(resourceId);

		// Only bitmaps taller than 110 pixels are scaled; for example, a 144-pixel icon is scaled
		// to image_size (default 60), while a 96-pixel icon or a non-bitmap drawable is shown as
		// is.
		final boolean requiresResize = drawable instanceof BitmapDrawable
				&& drawable.getMinimumHeight() > 110; 

		if (requiresResize) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			
			// Scale
			final int imageSize = activity.getDimensionPixelSize("image_size", 60);
			
			bitmap = ImageLoader.scaleBitmap(bitmap, false, imageSize);
			
			imageView.setImageBitmap(bitmap);
		} else {

			imageView.setImageDrawable(drawable);
		}
		
		final String thumbnailPath 
			= activity.getThumbnailAssetPath(position, resourceId);
		
		// The resource image is always set first; only then is the loader asked to display the
		// asset thumbnail for the same view.
		if(thumbnailPath != null 
		&& activity.imageLoader != null) {
			activity.imageLoader.display(thumbnailPath, imageView);
		}
		
		return imageView;
	}

	@Override
	public final void onItemClick(AdapterView p, View v, int pos, long id) {
		activity.onIconSelected(pos, iconResourceIds[pos]);
	}
}
