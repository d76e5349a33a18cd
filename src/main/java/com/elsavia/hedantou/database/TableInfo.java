/*
 * Base description of a table: its name, identifier column and create SQL, plus a content URI and
 * MIME types derived from the name.
 */
package com.elsavia.hedantou.database;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TableInfo implements BaseColumns {
	public abstract String getTableName();

	public abstract String getIdentifier();

	public abstract String createTableSql();

	/**
	 * These finals are set while TableInfo's constructor runs, before subclass fields are
	 * assigned, so getTableName must not depend on subclass instance state.
	 */
	public final Uri CONTENT_URI = ADBProvider.BASE_CONTENT_URI.buildUpon()
			.appendPath(getTableName()).build();
	public final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aide."
			+ getTableName();
	public final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aide."
			+ getTableName();

	public Uri buildIdentifierUri(ContentValues values) {
		return CONTENT_URI.buildUpon()
				.appendPath(values.getAsString(getIdentifier())).build();
	}
}
