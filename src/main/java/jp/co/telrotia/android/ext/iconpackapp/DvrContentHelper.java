/*
 * Answers content-provider requests from other apps by mapping a request URI to a MIME type and to
 * a database lookup keyed by one path segment. The database version is read from the manifest
 * meta-data once, at construction, and is passed to every ConfigStore this helper creates.
 * openDatabase creates the store eagerly and reports success, while queryDatabase creates it on
 * first use if it is still null, so calling openDatabase first is optional.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * 外部リクエストURLに応答してデータベースの値を返すクラスです。
 */
final class DvrContentHelper {
    
    /** コンテキスト (コンストラクタで指定)。 */
    private final Context context;
    
    /** DBバージョン。 */
    private final int dbVersion;
    
    /** DBヘルパー。 */
    private ConfigStore database;
    
    /**
     * 外部プロバイダの呼び出しに応答するための
     * ヘルパークラスを構築します。
     * 
     * @param cntxt コンテキスト
     */
    DvrContentHelper(final Context cntxt) {
        context = cntxt;
        dbVersion = getDbVersion(cntxt);
    }
    
    /**
     * データベースバージョンを取得します。
     * 
     * @param cntxt コンテキスト
     * @return バージョン
     */
    private static int getDbVersion(final Context cntxt) {
        // Starts at 1 so that a missing package entry and a missing DVR_DATABASE_VERSION key both
        // yield version 1.
        int ret = 1;
        try {
            final PackageManager pm = cntxt.getPackageManager();
            final ApplicationInfo ai = pm.getApplicationInfo(
                cntxt.getPackageName(), PackageManager.GET_META_DATA);
            ret = ai.metaData.getInt("DVR_DATABASE_VERSION", 1);
        } catch (PackageManager.NameNotFoundException ignored) {
            // do nothing.
        }
        return ret;
    }
    
    /**
     * URIのMimeTypeを返します。
     * 
     * @param uri 要求URI
     * @return MimeType
     */
    final String getMimeType(final Uri uri) {
        final Context cntxt = this.context;
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(
            cntxt.getPackageName() + ".provider",
            "salt/*", 1);
        switch (uriMatcher.match(uri)) {
        case 1:
            return "vnd.android.cursor.item/vnd." + cntxt.getPackageName();
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
    
    /**
     * データベースヘルパーを取得します。
     * 
     * @return 成否
     */
    final boolean openDatabase() {
        boolean ret = false;
        try {
            this.database =
                new ConfigStore(context, dbVersion);
            // Reached only if the constructor did not throw; on any exception the field keeps its
            // previous value and false is returned.
            ret = true;
        } catch (Exception ignored) {
            // 問題なし
        }
        return ret;
    }
    
    /**
     * URIの2番目のパスセグメントをキーとしてデータベースから検索して、
     * その場所を示すカーソルを返します。
     * 
     * @param uri 要求URI
     * @return 検索結果
     */
    final Cursor queryDatabase(final Uri uri) {
        // For .../salt/abc the segments are [salt, abc], so the key is "abc"; a URI with fewer
        // than two segments throws IndexOutOfBoundsException.
        final String key = uri.getPathSegments().get(1);
        if (database == null) {
            // 遅延生成
            database = new ConfigStore(context, dbVersion);
        }
        return database.queryById(key);
    }
    
}
