/*
 * Exercises RecommendTable rows first through DAO's boolean-returning insert, query, update and
 * delete, then directly through ContentResolver with collection and single-row URIs. row() builds
 * a row from a ggid and subject, with a URL derived from the ggid and the flag set to 1.
 * subjects() drains and closes a cursor into a semicolon-joined string, so a whole result is
 * compared in one assertion.
 */
package com.elsavia.hedantou.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recommend rows through the manifest's DBProvider, as DAO reaches it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The empty body adds nothing, so every call runs DAO's own code.
     */
    private final DAO<RecommendTable> dao = new DAO<RecommendTable>() {
    };

    private static ContentValues row(int ggid, String subject) {
        ContentValues v = new ContentValues();
        v.put(RecommendTable.GGID, ggid);
        v.put(RecommendTable.SUBJECT, subject);
        v.put(RecommendTable.URL, "http://game.h5portal.example/" + ggid);
        v.put(RecommendTable.ISNOW, 1);
        return v;
    }

    private String subjects(Cursor c) {
        StringBuilder sb = new StringBuilder();
        // SUBJECT is looked up by column name, so the column order of the projection does not
        // matter.
        while (c.moveToNext()) {
            sb.append(c.getString(c.getColumnIndexOrThrow(RecommendTable.SUBJECT))).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void daoInsertQueryUpdateDelete() {
        assertTrue(dao.insert(context, RecommendTable.class, row(1, "a")));
        assertTrue(dao.insert(context, RecommendTable.class, row(2, "b")));
        // The second insert with ggid 1 returns false even though its subject differs, which shows
        // ggid must be unique.
        assertFalse("duplicate ggid refused", dao.insert(context, RecommendTable.class, row(1, "c")));
        // Sorted by GGID, so rows 1 and 2 read back as a then b.
        assertEquals("a;b;", subjects(dao.query(context, RecommendTable.class, null, null, null,
                RecommendTable.GGID)));

        ContentValues v = new ContentValues();
        v.put(RecommendTable.SUBJECT, "b2");
        assertTrue(dao.update(context, RecommendTable.class, v, RecommendTable.GGID + "=?", new String[]{"2"}));
        assertTrue(dao.delete(context, RecommendTable.class, RecommendTable.GGID + "=?", new String[]{"1"}));
        assertEquals("b2;", subjects(dao.query(context, RecommendTable.class, null, null, null, null)));
    }

    @Test
    public void itemUrisAddressRowsByGgid() {
        ContentResolver resolver = context.getContentResolver();
        Uri dir = Uri.parse("content://com.valdavel.hedantou.db/loadrecommend");
        Uri item = resolver.insert(dir, row(42, "x"));
        // The returned URI is the collection URI with the new row's ggid appended, 42 here.
        assertEquals(Uri.withAppendedPath(dir, "42"), item);
        resolver.insert(dir, row(43, "y"));
        assertEquals("vnd.android.cursor.dir/vnd.aide.loadrecommend", resolver.getType(dir));
        assertEquals("vnd.android.cursor.item/vnd.aide.loadrecommend", resolver.getType(item));

        assertEquals("x;", subjects(resolver.query(item, null, null, null, null)));
        // the item's ggid is ANDed with the caller's selection
        assertEquals("", subjects(resolver.query(item, null, RecommendTable.SUBJECT + "=?", new String[]{"y"}, null)));
        ContentValues v = new ContentValues();
        v.put(RecommendTable.STAT, 5);
        // Update and delete on the item URI each touch the single ggid 42 row; the repeated delete
        // finds nothing and returns 0.
        assertEquals(1, resolver.update(item, v, null, null));
        assertEquals(1, resolver.delete(item, null, null));
        assertEquals(0, resolver.delete(item, null, null));
        assertEquals("y;", subjects(resolver.query(dir, null, null, null, null)));
        // Only the ggid 43 row is left, so a delete over the collection URI with no selection
        // counts 1.
        assertEquals(1, resolver.delete(dir, null, null));
    }
}
