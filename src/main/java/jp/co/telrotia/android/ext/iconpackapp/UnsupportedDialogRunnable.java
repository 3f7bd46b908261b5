/*
 * Shows the unsupported-device alert on the controller's activity, with its title, message and
 * button text looked up by resource name in the given package. It builds and shows a dialog, so it
 * is meant to run on the UI thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.AlertDialog;
import android.content.res.Resources;

final class UnsupportedDialogRunnable implements Runnable {
	private final String packageName;
	private final Resources resources;

    private IconPackController controller;

	UnsupportedDialogRunnable(IconPackController controller,
			Resources resources, String packageName) {
		this.controller = controller;
		this.resources = resources;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.controller.activity);
		
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		
		final int titleResource = resources.getIdentifier("unsupported_title", "string", packageName);
		builder.setTitle(titleResource);
		
		final int messageResource = resources.getIdentifier("unsupported",
				"string", packageName);
		builder.setMessage(messageResource);
		
		final int okResource
			= resources.getIdentifier("no_dvr_ok", "string", packageName);
		
		builder.setNegativeButton(okResource, new FinishOnClickListener(this.controller));
		
		// The dialog cannot be cancelled, so its only way out is the button with the
		// FinishOnClickListener.
		builder.setCancelable(false);
		builder.create().show();
	}
}
