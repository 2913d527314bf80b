/*
 * Tests the content provider through the application's ContentResolver and through DBUtils. Push
 * messages are inserted, read, updated and deleted by ID. A duplicate ID keeps the first row, and
 * an unknown table URI throws IllegalArgumentException. DBUtils keeps and deletes quick-file
 * history items, and the FindJoin URI pairs FIND rows with MY_FIND rows. message builds the values
 * for one unread push message, and titleOf reads a title back, giving null when no row has that
 * ID.
 */
package com.valvalio.android.sjb4g.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ItemHistory;

@RunWith(RobolectricTestRunner.class)
public class SjbContentProviderTest {

    /**
     * The test application's resolver; each test uses its own IDs.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues message(int id, String title) {
        ContentValues values = new ContentValues();
        values.put(DatabaseContract.PushMessage.ID_COLUMN, id);
        values.put(DatabaseContract.PushMessage.TITLE_COLUMN, title);
        values.put(DatabaseContract.PushMessage.READ_COLUMN, 0);
        return values;
    }

    private String titleOf(int id) {
        Cursor c = resolver.query(DatabaseContract.PushMessage.CONTENT_URI, null, "ID=?",
                new String[] { String.valueOf(id) }, null);
        try {
            // moveToFirst is false when no row matches, giving null; the cursor is closed either
            // way.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(DatabaseContract.PushMessage.TITLE_COLUMN)) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeletedThroughTheResolver() {
        Uri uri = resolver.insert(DatabaseContract.PushMessage.CONTENT_URI, message(7, "hello"));
        // The returned URI is the table's URI followed by the new row's ID, 7.
        assertEquals("content://com.valvalio.provider/PUSHMESSAGE/7", uri.toString());
        assertEquals("hello", titleOf(7));

        ContentValues change = new ContentValues();
        change.put(DatabaseContract.PushMessage.TITLE_COLUMN, "changed");
        assertEquals(1, resolver.update(DatabaseContract.PushMessage.CONTENT_URI, change, "ID=?", new String[] { "7" }));
        assertEquals("changed", titleOf(7));

        assertEquals(1, resolver.delete(DatabaseContract.PushMessage.CONTENT_URI, "ID=?", new String[] { "7" }));
        assertNull(titleOf(7));
        // Deleting the row a second time affects 0 rows instead of failing.
        assertEquals(0, resolver.delete(DatabaseContract.PushMessage.CONTENT_URI, "ID=?", new String[] { "7" }));
    }

    @Test
    public void aDuplicateKeyInsertsNothingAndAnUnknownTableIsRefused() {
        assertNotNull(resolver.insert(DatabaseContract.PushMessage.CONTENT_URI, message(3, "first")));
        // A second insert with ID 3 returns null and keeps the title "first".
        assertNull(resolver.insert(DatabaseContract.PushMessage.CONTENT_URI, message(3, "second")));
        assertEquals("first", titleOf(3));
        try {
            resolver.query(Uri.parse("content://com.valvalio.provider/NOSUCHTABLE"), null, null, null, null);
            // fail runs only if the query returns, which would mean the unknown URI was accepted.
            fail("an unknown URI must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aQuickFileRecordIsKeptAndDeleted() {
        ItemHistory item = new ItemHistory();
        item.name = "photo.jpg";
        item.size = 2048;
        DBUtils.insertQuickFileMessage(RuntimeEnvironment.getApplication(), item);
        List<ItemHistory> saved = DBUtils.getItemHistory(RuntimeEnvironment.getApplication());
        // The history holds exactly the one item, with its name and size kept.
        assertEquals(1, saved.size());
        assertEquals("photo.jpg", saved.get(0).name);
        assertEquals(2048, saved.get(0).size);
        // The id the database assigned is read back and used for the delete, which must report
        // true and leave the history empty.
        assertTrue(DBUtils.deleteQuickFileMessage(RuntimeEnvironment.getApplication(), saved.get(0).id));
        assertTrue(DBUtils.getItemHistory(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void theFindJoinReadsSavedFlagsFromMyFind() {
        ContentValues find = new ContentValues();
        find.put(DatabaseContract.Find.ID_COLUMN, 11);
        find.put(DatabaseContract.Find.TITLE_COLUMN, "article");
        resolver.insert(DatabaseContract.Find.CONTENT_URI, find);
        ContentValues mine = new ContentValues();
        mine.put(DatabaseContract.MyFind.ID_COLUMN, 11);
        resolver.insert(DatabaseContract.MyFind.CONTENT_URI, mine);

        Cursor c = resolver.query(DatabaseContract.FindJoin.CONTENT_URI,
                new String[] { "FIND.TITLE", "MY_FIND.ID" }, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("article", c.getString(0));
            // MY_FIND.ID reads 11 because a MY_FIND row with the article's ID exists; that value
            // is the article's saved flag.
            assertEquals(11, c.getInt(1));
        } finally {
            c.close();
        }
    }
}
