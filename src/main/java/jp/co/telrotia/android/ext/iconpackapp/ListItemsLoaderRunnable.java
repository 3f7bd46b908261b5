/*
 * Background job started by onResume: it builds the list items off the UI thread and posts them
 * back to the UI thread for display.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import java.util.List;

/**
 * Loads the list items in the background.
 *
 * @see AbstractListIconPackActivity#makeListItems()
 * @see AbstractListIconPackActivity#onResume()
 */
final class ListItemsLoaderRunnable implements Runnable {

    final AbstractListIconPackActivity activity;

	ListItemsLoaderRunnable(AbstractListIconPackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			activity.licenseChecker.startProgress();
			final List listItems = activity.makeListItems();
			activity.runOnUiThread(new ListUpdateTask(this, listItems));
		} finally {
			// Placed in finally so the progress indicator is hidden even if building the items
			// throws.
			activity.licenseChecker.stopProgress();
		}
	}
}
