/*
 * ContentProvider that exposes every table registered in the application's ADBHelper under one
 * authority. Routing is set up lazily on the first getType, query, insert, delete or update call.
 * That call fetches the helper from AppContext and gives each table two UriMatcher codes: one for
 * the whole table and one for a single row addressed by its identifier column. query, delete and
 * update turn the matched code into a SelectionBuilder limited to that table, and for row URIs to
 * that identifier; the writes then notify observers of the URI.
 */
package com.elsavia.hedantou.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import com.elsavia.hedantou.AppContext;

public abstract class ADBProvider extends ContentProvider {
	public static final String CONTENT_AUTHORITY = "com.valdavel.hedantou.db";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);
	protected final SparseArray<TableInfo> tableMap = new SparseArray<TableInfo>();
	protected final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Spacing between table codes: the table at index i gets (i + 1) * 100 for its directory URI
	 * and that plus 1 for its item URI, so code % 100 tells the two apart; e.g. the first table
	 * gets 100 and 101.
	 */
	private static final int DIVISOR = 100;
	protected ADBHelper dbHelper;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Synchronized so concurrent first calls do not register the URIs twice; once dbHelper is set,
	 * later calls skip the setup.
	 */
	private synchronized void initDBHelper() {
		if (dbHelper == null) {
			dbHelper = AppContext.G().getDBHelper();
			// Codes follow the order of this array, which comes from a HashMap's values and so has
			// no defined order.
			Object[] tableInfos = dbHelper.getTableInfos();
			for (int i = 0; i < tableInfos.length; i++) {
				int code = (i + 1) * DIVISOR;
				TableInfo tableInfo = (TableInfo) tableInfos[i];
				this.uriMatcher.addURI(ADBProvider.CONTENT_AUTHORITY,
						tableInfo.getTableName(), code);
				this.tableMap.put(code, tableInfo);
				code++;
				this.uriMatcher.addURI(ADBProvider.CONTENT_AUTHORITY,
						tableInfo.getTableName() + "/*", code);
				this.tableMap.put(code, tableInfo);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		initDBHelper();
		int code = this.uriMatcher.match(uri);
		// An unmatched URI yields NO_MATCH (-1), which has no entry, so tableInfo is null and the
		// call throws.
		TableInfo tableInfo = this.tableMap.get(code);
		if (tableInfo == null)
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		return code % DIVISOR == 0 ? tableInfo.CONTENT_TYPE
				: tableInfo.CONTENT_ITEM_TYPE;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		initDBHelper();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		SelectionBuilder builder = buildSimpleSelection(uri);
		return builder.where(selection, selectionArgs).query(db, projection,
				sortOrder);
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		initDBHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int code = this.uriMatcher.match(uri);
		TableInfo tableInfo = this.tableMap.get(code);
		if (tableInfo == null)
			throw new UnsupportedOperationException("Unknown uri:" + uri);

		db.insertOrThrow(tableInfo.getTableName(), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return tableInfo.buildIdentifierUri(values);
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		initDBHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).delete(db);
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		initDBHelper();
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).update(db, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}

	private SelectionBuilder buildSimpleSelection(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();
		int code = this.uriMatcher.match(uri);
		TableInfo tableInfo = this.tableMap.get(code);
		if (tableInfo == null) {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		builder.table(tableInfo.getTableName());

		if ((code % DIVISOR) > 0) {
			// For an item URI ending in loadrecommend/42, segment 1 is 42, which gives the clause
			// ggid=? with argument 42.
			String identifier = uri.getPathSegments().get(1);
			builder.where(tableInfo.getIdentifier() + "=?", identifier);
		}
		return builder;
	}
}
