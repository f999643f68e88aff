/*
 * Keeps a single row of per-install identifiers and counters in the "adstats" table of the "whois"
 * database, at schema version 3. getStat reads all rows and returns the first one. If none exists,
 * it builds a row with default values and writes it through the parent save. The public save
 * override returns 0 without writing, so only that first insert reaches the table through this
 * class.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import java.util.List;
import java.util.UUID;

public class AdStatsTable extends DbTable<Long, AdStats> {
	private Context context;

	public AdStatsTable(Context context) {
		super(context, "whois", "adstats", 3, AdStats.class);
		this.context = context;
	}

	@Override
	protected String getCreateQuery() {
		return "CREATE TABLE adstats(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, deviceId TEXT,  simSerial TEXT, line1Number TEXT, installationId TEXT, androidId TEXT,  email TEXT, host TEXT, latitude REAL, longitude REAL, port INTEGER,   successCount INTEGER, failureCount INTEGER, presentCount INTEGER, dismissCount INTEGER,  leaveCount INTEGER, lastUpdate INTEGER, installDate INTEGER, launchCount INTEGER, interstitialShowTime INTEGER);";
	}

	@Override
	protected void mapToContentValues(AdStats entity, ContentValues values) {

		// Index 0 is skipped so _id is assigned by AUTOINCREMENT. Each index must name the column
		// meant for that getter in getColumns(), and mapFromCursor must read the same indexes
		// back.
		values.put(getColumns()[1], entity.getAndroidId());
		values.put(getColumns()[2], entity.getDeviceId());
		values.put(getColumns()[3], entity.getDismissCount());
		values.put(getColumns()[4], entity.getEmail());
		values.put(getColumns()[5], entity.getFailureCount());
		values.put(getColumns()[6], entity.getHost());
		values.put(getColumns()[7], entity.getInstallDate());
		values.put(getColumns()[8], entity.getInstallationId());
		values.put(getColumns()[9], entity.getInterstitialShowTime());
		values.put(getColumns()[10], entity.getLastUpdate());
		values.put(getColumns()[11], entity.getLatitude());
		values.put(getColumns()[12], entity.getLaunchCount());
		values.put(getColumns()[13], entity.getLeaveCount());
		values.put(getColumns()[14], entity.getLine1Number());
		values.put(getColumns()[15], entity.getLongitude());
		values.put(getColumns()[16], entity.getPresentCount());
		values.put(getColumns()[17], entity.getSimSerial());
		values.put(getColumns()[18], entity.getSuccessCount());
	}

	@Override
	protected void mapFromCursor(AdStats entity, Cursor cursor) {

		// Reads the same indexes that mapToContentValues writes; index 0, the _id, is not copied
		// into the entity.
		entity.setAndroidId(cursor.getString(1));
		entity.setDeviceId(cursor.getString(2));
		entity.setDismissCount(cursor.getInt(3));
		entity.setEmail(cursor.getString(4));
		entity.setFailureCount(cursor.getInt(5));
		entity.setHost(cursor.getString(6));
		entity.setInstallDate(cursor.getLong(7));
		entity.setInstallationId(cursor.getString(8));
		entity.setInterstitialShowTime(cursor.getLong(9));
		entity.setLastUpdate(cursor.getLong(10));
		entity.setLatitude(cursor.getDouble(11));
		entity.setLaunchCount(cursor.getInt(12));
		entity.setLeaveCount(cursor.getInt(13));
		entity.setLine1Number(cursor.getString(14));
		entity.setLongitude(cursor.getDouble(15));
		entity.setPresentCount(cursor.getInt(16));
		entity.setSimSerial(cursor.getString(17));
		entity.setSuccessCount(cursor.getInt(18));
	}

	public AdStats getStat() {
		AdStats adStats;

		// All rows are loaded, but only the first is ever used.
		List<AdStats> adStatsList = super.getAll();
		if (adStatsList.isEmpty()) {
			adStats = new AdStats();
			// The row records the Settings.Secure ANDROID_ID, with empty strings for the other
			// identifiers and zero for counters, times and coordinates.
			adStats.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			adStats.setDeviceId("");
			adStats.setSimSerial("");
			adStats.setLine1Number("");
			adStats.setHost("");
			adStats.setEmail("");
			adStats.setFailureCount(0);
			// A random UUID identifies the installation; once the row is stored, later calls
			// return the stored value instead of a new one.
			adStats.setInstallationId(UUID.randomUUID().toString());
			adStats.setLastUpdate(0L);
			adStats.setLeaveCount(0);
			adStats.setPresentCount(0);
			adStats.setSuccessCount(0);
			// Install date is the current time in epoch milliseconds.
			adStats.setInstallDate(System.currentTimeMillis());
			adStats.setLaunchCount(0);
			adStats.setInterstitialShowTime(0L);
			adStats.setLatitude(0.0D);
			adStats.setLongitude(0.0D);
			// Calling super.save reaches DbTable's save directly and skips this class's no-op
			// override, so this first row is written and the next getStat takes the else branch.
			super.save(adStats);
		} else {
			adStats = adStatsList.get(0);
		}
		return adStats;
	}
	
	// Saving through this table is disabled; nothing is written.
	public long save(AdStats instance) {
		return 0;
	}
}
