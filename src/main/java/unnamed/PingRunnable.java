/*
 * Worker run by LanScanTask's pool for one address: it runs the system ping binary once and,
 * depending on the exit code, either records the host directly or looks it up in the ARP lines.
 * Every run, even one that throws, increments the owner's scanned count and asks it to publish
 * progress.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.ellevik.whois.WhoisActivity;

import java.util.Iterator;
import java.util.List;

final class PingRunnable implements Runnable {
	private final String host;
	private final SQLiteDatabase database;
	private final List servers;
	final LanScanTask owner;

	PingRunnable(LanScanTask paramLanScanTask, String paramString, SQLiteDatabase paramSQLiteDatabase, List paramList) {
		owner = paramLanScanTask;
		host = paramString;
		database = paramSQLiteDatabase;
		servers = paramList;
	}

	public final void run() {
		try {

			String[] arrayOfString = new String[6];
			arrayOfString[0] = "/system/bin/ping";
			arrayOfString[1] = "-c";
			arrayOfString[2] = "1";
			arrayOfString[3] = "-w";
			arrayOfString[4] = "1";
			arrayOfString[5] = host;

			Process localProcess = new ProcessBuilder().command(arrayOfString).redirectErrorStream(true).start();
			localProcess.waitFor();
			int i = localProcess.exitValue();
			// On a non-zero exit, each line whose first field (the IP address) equals the host
			// supplies its fourth whitespace field to describeHost; only a description over 35
			// characters is added, marked with a down triangle, and that ends the search.
			if (i != 0) {
				Iterator localIterator = servers.iterator();
				while (localIterator.hasNext()) {
					String str2 = (String) localIterator.next();
					if (!str2.split("\\s+")[0].equals(host))
						continue;
					String str3 = str2.split("\\s+")[3];
					String str4 = WhoisActivity.describeHost(database, host, str3);
					if (str4.length() > 35) {
						owner.hostsFound.add("&#9660; " + str4 + "<br />");
						break;
					}
				}
			} else {
				String str1 = "&#9650; ";
				String str5 = WhoisActivity.describeHost(database, host, null);
				owner.hostsFound.add(str1 + str5 + "<br />");
			}

		} catch (Exception localException) {
			localException.printStackTrace();
		}
		owner.scannedCount.incrementAndGet();
		owner.reportProgress();
	}
}
