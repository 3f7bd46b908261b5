/*
 * A Runnable that shows or hides the activity's indeterminate progress indicator, using the flag
 * fixed when it was built.
 */
package jp.co.telrotia.android.ext.iconpackapp;

final class ProgressVisibilityTask implements Runnable {

  private AbstractListIconPackActivity activity;

  private final boolean visible;

  ProgressVisibilityTask(final AbstractListIconPackActivity activity, final boolean visible) {
    this.activity = activity;
    this.visible = visible;
  }

  public final void run() {
    this.activity.setProgressBarIndeterminateVisibility(this.visible);
  }

}
