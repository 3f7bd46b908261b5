/*
 * Read-only content provider that hands every query and MIME-type lookup to a DvrContentHelper
 * created in onCreate; insert, update and delete do nothing.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class IconpackProvider extends ContentProvider {

	private DvrContentHelper contentSource;

	protected IconpackProvider() {
		// NULL
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete not needed at this point
        return 0;
	}

	@Override
	public String getType(Uri uri) {
        return contentSource.getMimeType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        // Insert not needed at this point
        return null;
	}

	@Override
	public boolean onCreate() {
        contentSource = new DvrContentHelper(getContext());
        // The helper's database-open result becomes the provider's start-up result.
        return contentSource.openDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the URI decides the result; projection, selection, arguments and sort order are
        // ignored.
        return contentSource.queryDatabase(uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update not needed at this point
        return 0;
	}
}
