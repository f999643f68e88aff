/*
 * Returns a read-only SQLite handle to nic.db. On the first call the file bundled in the app's
 * assets is copied into the app's database path, and later calls open that copy directly.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NicDatabaseOpener {
	private Context context;
	
	public NicDatabaseOpener(Context context) {
		this.context = context;
	}
	
	public final SQLiteDatabase open() {
		File dbFile = this.context.getDatabasePath("nic.db");
		
		// The asset is copied only when the database file is absent; an existing file is never
		// overwritten.
		if (!dbFile.exists()) {
			try (InputStream inputStream = this.context.getAssets().open("nic.db");
					OutputStream outputStream = new FileOutputStream(dbFile)) {
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
				outputStream.flush();
			} catch (IOException e) {
				// A partial copy is deleted so the next call copies again. Copy errors surface as an
				// unchecked exception, so callers see no checked IOException.
				dbFile.delete();
				throw new RuntimeException("Error creating source database", e);
			}
		}
		
		// NO_LOCALIZED_COLLATORS lets SQLite open a file that has no android_metadata locale
		// table.
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
	}
}
