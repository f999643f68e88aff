/*
 * Checks that DbTable upgrades its database one version step at a time and keeps the old version
 * when an upgrade query fails. table(n) builds the history table at version n. Building it opens
 * the database, so any pending upgrade runs, and can throw, inside that call. Each handle is
 * closed before the next open, so the next one sees the stored version.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 and 22 keep their tables through DbTable: an app update runs each newer version's queries. */
@RunWith(RobolectricTestRunner.class)
public class DbTableUpgradeTest {

    /** A history table whose versions 2, 3 and 4 each bring one upgrade query. */
    private static DbTable<Long, HistoryEntry> table(int version) {
        // Every call uses the same database and table name, so each call reopens one file, at a
        // higher version.
        return new DbTable<Long, HistoryEntry>(RuntimeEnvironment.getApplication(), "upgraded", "upgraded",
                version, HistoryEntry.class) {
            @Override
            protected String getCreateQuery() {
                return "CREATE TABLE upgraded(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, history TEXT);";
            }

            @Override
            protected SparseArray getUpgradeQueries() {
                // Each key is the version that brings its queries, so going from 3 to 4 runs only
                // the list under key 4.
                SparseArray queries = new SparseArray();
                queries.put(2, List.of("ALTER TABLE upgraded ADD COLUMN second TEXT"));
                queries.put(3, List.of("ALTER TABLE upgraded ADD COLUMN third TEXT"));
                queries.put(4, List.of("CREATE UNIQUE INDEX upgraded_history ON upgraded(history)"));
                return queries;
            }
        };
    }

    @Test
    public void eachUpdateRunsOnlyNewerQueriesAndAFailedOneKeepsTheVersion() {
        table(1).db.close();
        table(2).db.close();
        SQLiteDatabase db = table(3).db;
        // The insert needs the columns second and third, so its success shows that queries 2 and 3
        // each ran. The two equal rows are what the unique index of key 4 will reject.
        db.execSQL("INSERT INTO upgraded(history, second, third) VALUES ('a', 'b', 'c'), ('a', 'b', 'c')");
        db.close();

        try {
            table(4);
            fail("the unique index cannot be built over two equal rows");
        } catch (SQLiteConstraintException expected) {
        }
        db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("upgraded").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(3, db.getVersion()); // so the next start tries version 4 again
        // On a new AUTOINCREMENT table the second inserted row has id 2, so deleting it leaves
        // history unique and the retried index can be built.
        db.execSQL("DELETE FROM upgraded WHERE _id = 2");
        db.close();
        assertEquals(4, table(4).db.getVersion());
    }
}
