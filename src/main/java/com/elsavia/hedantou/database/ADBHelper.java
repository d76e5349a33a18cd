/*
 * Base SQLiteOpenHelper that keeps a static registry of TableInfo instances, keyed by class simple
 * name, and builds the schema from it. The constructor clears the registry and calls
 * buildSubTables, where subclasses register their tables through addTableInfo. onCreate runs each
 * registered table's create SQL, and onUpgrade drops and recreates every registered table,
 * discarding its rows. getTableInfo and getTableInfos read the same shared map that ADBProvider
 * uses to set up its URI routing.
 */
package com.elsavia.hedantou.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ADBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	// 键为表类名
	public static Map<String, TableInfo> tableMap = new HashMap<String, TableInfo>();

	public ADBHelper(Context context, String databaseName,
			int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
		tableMap.clear();
		// 添加数据表到DBHelper里，用于创建表
		buildSubTables();
	}

	protected abstract void buildSubTables();

	/**
	 * 添加表信息
	 * 
	 * @param clazz
	 */
	@SuppressWarnings("unchecked")
	public <T> TableInfo addTableInfo(Class<T> clazz) {
		TableInfo obj = null;
		String key = clazz.getSimpleName();
		if (tableMap.containsKey(key)) {
			obj = tableMap.get(key);
		} else {
			try {
				// Reflection requires the class to be a TableInfo subclass with an accessible
				// no-argument constructor.
				obj = (TableInfo) clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			tableMap.put(key, obj);
		}
		return obj;
	}

	/**
	 * 获取表信息
	 * 
	 * @param clz
	 */
	@SuppressWarnings("unchecked")
	public TableInfo getTableInfo(Class clz) {
		// Lookup also registers: a class not yet in the map is instantiated and added.
		return addTableInfo(clz);
	}
	/**
	 * 获取所有表信息
	 */
	@SuppressWarnings("unchecked")
	public Object[] getTableInfos() {
		Collection<TableInfo> tableInfos = tableMap.values();
		return tableInfos.toArray();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			createAllTables(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
	}

	private void createAllTables(SQLiteDatabase db) {
		Collection<TableInfo> tableInfos = tableMap.values();
		for (TableInfo tableInfo : tableInfos) {
			String createTableSql = tableInfo.createTableSql();
			// Tables whose createTableSql returns null are skipped.
			if (createTableSql != null) {
				db.execSQL(tableInfo.createTableSql());
			}
		}
	}

	private void dropAllTables(SQLiteDatabase db) {
		Collection<TableInfo> tableInfos = tableMap.values();
		for (TableInfo tableInfo : tableInfos) {
			db.execSQL("DROP TABLE IF EXISTS " + tableInfo.getTableName());
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (oldVersion != newVersion) {
			db.beginTransaction();
			try {
				dropAllTables(db);
				createAllTables(db);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
	}
}
