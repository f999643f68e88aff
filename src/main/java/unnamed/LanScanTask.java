/*
 * Scans every address in a subnet by giving each host to a pool of twenty PingRunnable workers,
 * then lists the hosts they found. scanHosts runs on the background thread: it expands the range
 * into address strings, reads the ARP entries once, submits one worker per address and waits on
 * each Future in turn. Workers add lines to the shared set hostsFound, increment scannedCount and
 * call reportProgress, which refreshes the running list. The completion and cancel callbacks draw
 * the final list and restore the search button and share menu.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class LanScanTask extends AsyncTask {
	final WhoisActivity activity;
	private final SubnetRange subnet;
	private final int threadCount = 20;
	private ExecutorService executor = Executors.newFixedThreadPool(threadCount);
	/**
	 * Set on the background thread once the address list is built; the UI callbacks show it as "of
	 * N hosts", so it reads 0 if they run before that point.
	 */
	private int totalHosts = 0;
	AtomicInteger scannedCount = new AtomicInteger(0);
	/**
	 * The comparator fixes the display order regardless of which worker finishes first and drops
	 * duplicates; a concurrent set because many pool threads add to it while the UI thread lists it.
	 */
	Set hostsFound = new ConcurrentSkipListSet(new NaturalOrderComparator());


	public LanScanTask(WhoisActivity whoisActivity, SubnetRange subnetRange) {
		activity = whoisActivity;
		subnet = subnetRange;
	}

	@SuppressLint("UseSparseArrays")
	private Void scanHosts() {
		// One handle serves every worker's describeHost lookups and is closed in the finally block
		// whenever scanHosts returns.
		SQLiteDatabase database = new NicDatabaseOpener(
				activity).open();
		try {
			HostRange range = subnet.getInfo();
			int hosts = range.getAddressCount();
			// When the count is zero the array stays empty, both loops do nothing and the result
			// reads "0 of 0 hosts".
			String[] addresses = new String[hosts];
			if (hosts != 0) {
				int k = 0;
				int hostNumber = range.low();
				// Fills one string per host number from low to high inclusive, converting each
				// number to octets and then to dotted text.
				while (hostNumber <= range.high()) {
					addresses[k] = SubnetRange.formatAddress(SubnetRange.toOctets(hostNumber));
					hostNumber += 1;
					k += 1;
				}
			}

			totalHosts = addresses.length;

			List<Future<?>> futures = new ArrayList<Future<?>>();
			// Read once and shared by all workers, so hosts that fail the ping can still be
			// matched against ARP lines.
			List arpTable = ArpTable.readEntries();

			for (String host : addresses) {
				futures.add(this.executor.submit(new PingRunnable(this, host, database, arpTable)));
				// Checked after each submission; shutdownNow interrupts running workers and drops
				// the queued ones.
				if (this.isCancelled()) {
					try {
						this.executor.shutdownNow();
						return null;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}

			// Waits in submission order; a worker's exception is printed and the wait moves on,
			// while an interrupt ends the scan.
			for (Future<?> future : futures) {
				try {
					future.get();
					if (this.isCancelled()) {
						try {
							this.executor.shutdownNow();
							return null;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				} catch (InterruptedException ignored) {
					return null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			database.close();
		}
		return null;
	}

	protected final Object doInBackground(Object... params) {
		return scanHosts();
	}

	/**
	 * Both cancel callbacks go to showPartialResults, so a cancelled scan still lists what it
	 * found.
	 */
	protected final void onCancelled(Object result) {
		showPartialResults();
	}

	protected final void onCancelled() {
		showPartialResults();
	}

	/**
	 * Builds the same list as onPostExecute under a partial title, restores the button and tool,
	 * clears the activity's task reference and shuts the pool down.
	 */
	private void showPartialResults() {
		StringBuilder hostList = new StringBuilder("");
		Iterator iterator = hostsFound.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				WhoisActivity.showResult(activity, "LAN Scan (partial)",
						"Scanned " + scannedCount.get() + " of " + totalHosts + " hosts.<br /><br />" + hostList
								.toString());
				WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_lan_scan));
				WhoisActivity.setSelectedTool(activity, R.string.action_lan_scan);
				WhoisActivity.clearLanScanTask(activity);
				executor.shutdown();
				if (WhoisActivity.getShareMenuItem(activity) != null) {
					WhoisActivity.getShareMenuItem(activity).setVisible(true);
				}
				return;
			}
			String host = (String) iterator.next();
			hostList.append(host).append("<br />");
		}
	}

	protected final void onPostExecute(Object result) {
		executor.shutdown();

		WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_lan_scan));
		WhoisActivity.setSelectedTool(activity, R.string.action_lan_scan);
		WhoisActivity.clearLanScanTask(activity);
		StringBuilder buffer = new StringBuilder("");
		Iterator iterator = hostsFound.iterator();
		String host;
		while (iterator.hasNext()) {
			host = (String) iterator.next();
			buffer.append(host).append("<br />");
		}
		WhoisActivity.showResult(activity, "LAN Scan", "Scanned " + scannedCount.get() + " of " + totalHosts + " hosts.<br /><br />" + buffer.toString());

		if (WhoisActivity.getShareMenuItem(activity) != null) {
			WhoisActivity.getShareMenuItem(activity).setVisible(true);
		}
	}

	/**
	 * Runs on the UI thread after each finished worker and rebuilds the whole host list each time.
	 */
	protected final void onProgressUpdate(Object... values) {
		StringBuilder buffer = new StringBuilder();
		Iterator iterator = hostsFound.iterator();
		while (iterator.hasNext()) {
			String host = (String) iterator.next();
			buffer.append(host).append("<br />");
		}
		String result = "Scanning host " + scannedCount.get() + " of " + totalHosts + "<br /><br />" + buffer.toString();
		WhoisActivity.appendResult(activity, "LAN Scan", result);
	}

	// Lets the ping workers trigger onProgressUpdate.
	void reportProgress() {
		publishProgress();
	}

	protected final void onPreExecute() {
		WhoisActivity.getSearchButton(activity).setText("Cancel");
		WhoisActivity.setSelectedTool(activity, -2);
		if (WhoisActivity.getShareMenuItem(activity) != null) {
			WhoisActivity.getShareMenuItem(activity).setVisible(false);
		}
	}
}
