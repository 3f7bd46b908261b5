/*
 * Constant arrays of component names in package/.Activity form, one array per kind of app, each
 * listing alternative components for that kind.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import java.io.Serializable;

public interface Applications extends Serializable {

	String[] GMAIL = new String[] {
		"com.google.android.gm/.ConversationListActivityGmail",
	};

	String[] MUSIC = new String[] {
		"com.android.music/.MusicBrowserActivity",
		"com.htc.music/.HtcMusic",
	};

	String[] PHONE = new String[] {
		"com.android.contacts/.DialtactsActivity",
		"com.android.htcdialer/.Dialer",
	};

	String[] GALLERY = new String[] {
		"com.cooliris.media/.Gallery",
		"com.htc.album/.AlbumTabSwitchActivity"
	};

}
