/*
 * Collects a table name and WHERE fragments, then runs a query, update or delete against the given
 * database. Each of those calls uses the table most recently set. Conditions only accumulate and
 * are never cleared.
 */
package com.elsavia.hedantou.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the table and WHERE clause of one provider call; each where() is ANDed with the ones
 * before it, and its arguments are bound, never written into the SQL.
 */
public class SelectionBuilder {
    private String mTable;
    private StringBuilder mSelection = new StringBuilder();
    private List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * An empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Each fragment is wrapped in parentheses so an OR inside it stays grouped: where("a=? OR
        // b=?") followed by where("c=?") gives (a=? OR b=?) AND (c=?).
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            // Arguments are appended in call order and must match the ? placeholders in that same
            // order.
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    private String getSelection() {
        // With no conditions the selection is null, so the call applies to every row.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // An empty list gives an empty array, not null.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    /**
     * 无条件时传 "1"，以便返回删除的行数
     */
    public int delete(SQLiteDatabase db) {
        String selection = getSelection();
        return db.delete(mTable, selection == null ? "1" : selection, getSelectionArgs());
    }
}
