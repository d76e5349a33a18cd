/*
 * Generic helper that runs query, update, delete and insert for a TableInfo subclass through the
 * application's ContentResolver. Each call looks up the table's TableInfo in the app-wide
 * ADBHelper registry and targets its directory CONTENT_URI, so rows are filtered only by the
 * selection arguments passed in. The write methods return false if an exception is thrown and true
 * otherwise, however many rows changed.
 */
package com.elsavia.hedantou.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elsavia.hedantou.AppContext;

public abstract class DAO<T extends TableInfo> {

	/**
	 * Delegates to ADBHelper.getTableInfo, which creates and registers the TableInfo if the class
	 * is not yet known.
	 */
	public TableInfo getTableInfo(Class clz) {
		return AppContext.G().getDBHelper().getTableInfo(clz);
	}

	/**
	 * 查询本地数据库
	 * @param context
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	public final Cursor query(Context context, Class<T> clazz, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver contentResolver = context.getContentResolver();
		// Returns the resolver's cursor as is; the caller must close it.
		return contentResolver.query(getTableInfo(clazz).CONTENT_URI, projection, selection,
				selectionArgs, sortOrder);
	}
	/**
	 * 更新数据
	 * @param context
	 * @param values
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public final boolean update( Context context, Class<T> clazz, ContentValues values,
			String selection, String[] selectionArgs) {
		boolean result = false;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.update(getTableInfo(clazz).CONTENT_URI, values, selection,
					selectionArgs);
			// true only means no exception was thrown; the affected row count is discarded, so a
			// selection that matches zero rows still returns true.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	/**
	 * 删除记录
	 * @param context
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public final boolean delete(Context context, Class<T> clazz, String selection,
			String[] selectionArgs) {
		boolean result = false;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.delete(getTableInfo(clazz).CONTENT_URI, selection, selectionArgs);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	/**
	 * 插入记录
	 * @param context
	 * @param values
	 * @return
	 */
	public final boolean insert(Context context, Class<T> clazz, ContentValues values) {
		boolean result = false;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.insert(getTableInfo(clazz).CONTENT_URI, values);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
}
