/*
 * Grid screen of the sample pack: it hands the base activity three drawables, and the list screen
 * reuses this same array.
 */
package jp.co.telrotia.android.ext.iconpackapp.sample;

import jp.co.telrotia.android.ext.iconpackapp.AbstractIconPackActivity;

/**
 * サンプルアイコンパックのグリッド画面です。
 */
public class SampleIconPackActivity extends AbstractIconPackActivity {

	/** パックのアイコン (リスト画面と共通)。 */
	static final int[] ICONS = new int[] {
		R.drawable.sample_red,
		R.drawable.sample_green,
		R.drawable.sample_blue
	};

	@Override
	protected int[] getIconResourceId() {
		return ICONS;
	}
}
