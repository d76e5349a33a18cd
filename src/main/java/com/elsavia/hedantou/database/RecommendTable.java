/*
 * Describes the loadrecommend table: its column name constants, its CREATE TABLE statement, and
 * ggid as the identifier column that ADBProvider uses for row URIs and that buildIdentifierUri
 * reads after inserts.
 */
package com.elsavia.hedantou.database;

public class RecommendTable extends TableInfo {
	
	public static final String TABLE_RECOMMEND = "loadrecommend";
	
	public static final String GGID = "ggid";
	public static final String SUBJECT = "subject";
	public static final String IMG = "img";
	public static final String STAT = "stat";
	public static final String URL = "url";
	public static final String STARTIME = "startime";
	public static final String ENDTIME = "endtime";
	public static final String PINURL = "pinurl";
	public static final String CLICKPINURL = "clickpingurl";
	public static final String ISNOW = "isnow";
	
	@Override
	public String getTableName() {
		return TABLE_RECOMMEND;
	}
	@Override
	public String createTableSql() {
		StringBuffer tableSql = new StringBuffer();
		// Builds the DDL with an autoincrement _id key and a UNIQUE constraint on ggid, so
		// inserting a second row with an existing ggid fails.
		tableSql.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_RECOMMEND).append("(")
				.append(_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(GGID).append(" INTEGER,")
				.append(SUBJECT).append(" TEXT,")
				.append(IMG).append(" TEXT,")
				.append(STAT).append(" INTEGER,")
				.append(URL).append(" TEXT,")
				.append(STARTIME).append(" LONG,")
				.append(ENDTIME).append(" LONG,")
				.append(PINURL).append(" TEXT,")
				.append(CLICKPINURL).append(" TEXT,")
				.append(ISNOW).append(" INTEGER,")
				.append(" UNIQUE(").append(GGID).append(")")
				.append(")");

		return tableSql.toString();
	}
	/**
	 * Must name a column that insert values always include, since buildIdentifierUri reads it from
	 * those values.
	 */
	@Override
	public String getIdentifier() {
		return GGID;
	}
}
