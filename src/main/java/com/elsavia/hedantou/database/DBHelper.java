/*
 * Concrete helper for the template.db database at version 1, registering RecommendTable as its
 * only table.
 */
package com.elsavia.hedantou.database;

import android.content.Context;

public class DBHelper extends ADBHelper {
	private static final String DATABASE_NAME = "template.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	protected void buildSubTables() {
		addTableInfo(RecommendTable.class);
	}
}
