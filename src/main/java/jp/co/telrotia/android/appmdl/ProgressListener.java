/*
 * Callback pair for code doing long work, used to show and then hide a progress indicator.
 */
package jp.co.telrotia.android.appmdl;

public interface ProgressListener {
	
	public void startProgress();
	
	public void stopProgress();

}
