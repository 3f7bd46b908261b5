/*
 * Deferred View.setVisibility call, posted to the UI thread when the caller is on another thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.view.View;

final class SetVisibilityRunnable implements Runnable {

    private final int visibility;
    private final View view;

    SetVisibilityRunnable(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

	@Override
	public final void run() {
		this.view.setVisibility(this.visibility);
	}
}
