/*
 * Shows or hides the activity's indeterminate progress indicator when run, with the visibility
 * fixed at construction.
 */
package jp.co.telrotia.android.ext.iconpackapp;

/**
 * 進捗表示切り替え用ランナブル。ActivityにPostしてUIスレッドで動作させます。
 */
final class ProgressRunnable implements Runnable {
    
    /** アクティビティ (コンストラクタで指定)。 */
    private AbstractIconPackActivity activity;
    
    /** 表示・非表示 (コンストラクタで指定)。 */
    private final boolean visible;
    
    /**
     * 進捗表示切り替え用ランナブルを構築します。
     * 
     * @param activity アクティビティ
     * @param vsbl 表示・非表示
     */
    ProgressRunnable(
        final AbstractIconPackActivity activity,
        final boolean vsbl)
    {
        this.activity = activity;
        visible = vsbl;
    }
    
    /**
     * 進捗表示の表示・非表示を切り替えます。
     */
    @Override
    public final void run() {
        // This touches the window's views, so post the runnable to the UI thread rather than
        // calling run from a worker.
        activity.setProgressBarIndeterminateVisibility(visible);
    }
    
}
