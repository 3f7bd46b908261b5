/*
 * Sets a view's visibility from any thread, finding the view by its resource name.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

public final class ViewUtils {

	private ViewUtils() {
		// NULL
	}

	public static boolean setViewVisibility(Activity activity,
											String viewId,
											int visibility) {
        // A finishing activity is skipped but still reported as true.
        if (activity.isFinishing()) {
            return true;
        } else {
            final Resources resources = activity.getResources();

            final int resourceId = resources.getIdentifier(viewId, "id",
                    activity.getPackageName());
            final View view = resourceId == 0 ? null : activity.findViewById(resourceId);

            // false means the name has no id, or the current layout has no such view.
            if (view == null) {
                return false;
            } else {
                // Views may only be changed directly on the UI thread.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    try {
                        view.setVisibility(visibility);
                        return true;
                    } catch (IllegalThreadStateException e) {
                        // Fall back to posting to the UI thread.
                    }
                }
                // Off the UI thread the change is posted, and true is returned before it has been
                // applied.
                activity.runOnUiThread(new SetVisibilityRunnable(view, visibility));
                return true;
            }
        }
 	}
}
