/*
 * List screen of the sample pack, returning the grid screen's array so both screens show the same
 * icons.
 */
package jp.co.telrotia.android.ext.iconpackapp.sample;

import jp.co.telrotia.android.ext.iconpackapp.AbstractListIconPackActivity;

/**
 * サンプルアイコンパックのリスト画面です。
 */
public class SampleListIconPackActivity extends AbstractListIconPackActivity {

	@Override
	protected int[] getIconResourceId() {
		return SampleIconPackActivity.ICONS;
	}
}
