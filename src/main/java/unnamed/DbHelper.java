/*
 * Bridges Android's SQLite open helper to one DbTable: on first creation it runs the table's
 * create step, and on a version change it hands the database to the table's upgrade logic. SQL
 * errors in either path are logged and rethrown, so the open call that triggered them fails.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DbHelper extends SQLiteOpenHelper
{
	final DbTable table;
	
	public DbHelper(DbTable table, Context context, String name, int version)
	{
		super(context, name, null, version);
		
		this.table = table;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		try
		{
			if (table.debug)
			{
				Log.d(DbTable.LOG_TAG, "Creating database table " + table.tableName);
			}
			
			table.onCreate(db);
		}
		catch (SQLException ex)
		{
			Log.e(DbTable.LOG_TAG, ex.getMessage(), ex);
			throw ex;
		}
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			if (table.debug)
			{
				Log.d(DbTable.LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
			}
			
			// This runs inside getWritableDatabase, which the DbTable constructor calls before it
			// assigns db itself, so the table's upgrade code needs db set here.
			table.db = db;
			table.onUpgrade(table.context, db, oldVersion, newVersion);
		}
		catch (SQLException ex)
		{
			Log.e(DbTable.LOG_TAG, ex.getMessage(), ex);
			throw ex;
		}
	}
}
