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
	private final List arpLines;
	final LanScanTask owner;

	PingRunnable(LanScanTask owner, String host, SQLiteDatabase database, List arpLines) {
		this.owner = owner;
		this.host = host;
		this.database = database;
		this.arpLines = arpLines;
	}

	public final void run() {
		try {

			String[] command = { "/system/bin/ping", "-c", "1", "-w", "1", host };

			Process process = new ProcessBuilder().command(command).redirectErrorStream(true).start();
			process.waitFor();
			int exitValue = process.exitValue();
			// On a non-zero exit, each line whose first field (the IP address) equals the host
			// supplies its fourth whitespace field to describeHost; only a description over 35
			// characters is added, marked with a down triangle, and that ends the search.
			if (exitValue != 0) {
				Iterator iterator = arpLines.iterator();
				while (iterator.hasNext()) {
					String line = (String) iterator.next();
					if (!line.split("\\s+")[0].equals(host))
						continue;
					String mac = line.split("\\s+")[3];
					String description = WhoisActivity.describeHost(database, host, mac);
					if (description.length() > 35) {
						owner.hostsFound.add("&#9660; " + description + "<br />");
						break;
					}
				}
			} else {
				String description = WhoisActivity.describeHost(database, host, null);
				owner.hostsFound.add("&#9650; " + description + "<br />");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.scannedCount.incrementAndGet();
		owner.reportProgress();
	}
}
