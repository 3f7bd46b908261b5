/*
 * Keeps a small SQLite config table in config.db, tied to this device's secure Android ID. The
 * constructor opens the database through ConfigDatabaseHelper and rebuilds the table when the
 * helper finds no valid rows. queryById then reads the _id and s columns of the row that matches
 * both the given id and this device's ID. toHexString turns a byte array into lowercase hex.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

final class ConfigStore {

    /**
     * The columns returned by queryById.
     */
    static final String[] projection = new String[]{
            "_id",
            "s"
    };

    private final String androidId;
    private ConfigDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    ConfigStore(Context context, int defaultVer) {
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        dbHelper = new ConfigDatabaseHelper(context, "config.db",
                defaultVer, androidId);
        database = dbHelper.getReadableDatabase();

        try {
            // 検証に失敗した場合は設定テーブルを作り直す。
            if (!dbHelper.hasConfigRows(database)) {
                database.execSQL("drop table if exists config");
                dbHelper.onCreate(database);
            }
        } catch (Exception e) {
            // Any failure during the check is only logged, tagged with the app label, and
            // construction still completes.
            Log.e(getAppLabel(context).toString(), "Failed to verify ID.");
        }
    }
    
    private static CharSequence getAppLabel(Context context) {
        CharSequence applicationLabel = null;
        try {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            applicationLabel = applicationInfo
                    .loadLabel(context.getPackageManager());
        } catch (Exception e) {
        }

        // A missing or empty label falls back to a fixed tag, so logging always has a tag.
        if (TextUtils.isEmpty(applicationLabel)) {
            applicationLabel = "DVRIconPack";
        }

        return applicationLabel;
    }
    
    final synchronized Cursor queryById(String id) {
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("config");

        String selection = "_id=? AND a=?";
        // Both values are bound as arguments, so rows stored under another device's ID never
        // match.
        String[] selectionArgs = new String[] {id, androidId};

        return queryBuilder.query(database, projection, selection, selectionArgs, null, null, null);
    }

    static String toHexString(byte[] bytes) {
        final StringBuilder digestString = new StringBuilder(80);
        for (int i = 0, len = bytes.length; i < len; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255 before conversion, and
            // one-digit values get a leading zero; for example, {10, -1} gives "0aff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() < 2) {
                digestString.append('0');
            }
            digestString.append(hex);
        }
        return digestString.toString();
    }

}
