package jp.co.telrotia.android.ext.iconpackapp.sample;

import jp.co.telrotia.android.ext.iconpackapp.IconpackProvider;

/**
 * サンプルアイコンパックのソルトプロバイダです。
 */
public class SampleIconpackProvider extends IconpackProvider {
}
