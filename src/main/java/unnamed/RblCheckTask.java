/*
 * Checks an IP address, or the address a host name resolves to, against each configured DNS
 * blacklist zone. It then queries query.senderbase.org for a TXT reputation record and streams
 * progress to the activity. The constructor reads the address from the domain input field.
 * checkBlacklists runs in the background, filling listings and setting progressMessage before each
 * publishProgress, and onProgressUpdate renders both. onPostExecute shows the final listings and
 * the last progress message (the Senderbase results) plus any error string that was returned,
 * and both onCancelled overloads show whatever was collected so far.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ellevik.whois.WhoisActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

public final class RblCheckTask extends AsyncTask {
	

	public RblCheckTask(final WhoisActivity activity) {
		this.activity = activity;
		// The input is read here, where the task is built, rather than in doInBackground, where
		// Android UI widgets must not be touched.
		this.address = WhoisActivity.getDomainInput(activity).getText().toString().trim();
		this.listings = new CopyOnWriteArrayList();
	}


	/**
	 * Written in the background and read by onProgressUpdate. Each new value replaces the previous
	 * one, so only the current status follows the list of hits.
	 */
	private String progressMessage;
	/**
	 * Zone names that returned an answer, in the order they were checked.
	 */
	private List listings;
	private String address;


	@Override
	protected final void onPreExecute() {
		if (WhoisActivity.getShareMenuItem(activity) != null) {
			WhoisActivity.getShareMenuItem(activity).setVisible(false);
		}
	}


	@Override
	protected final Object doInBackground(final Object[] params) {
		return checkBlacklists();
	}


	@Override
	protected final void onProgressUpdate(final Object[] values) {

		StringBuilder result = new StringBuilder();
		// The loop body is empty; the append in the update clause adds one "Blacklisted in" line
		// per hit.
		for (Iterator i = this.listings.iterator(); i.hasNext(); result.append("Blacklisted in <b>" + i.next() + "</b><br />"));
		
		if (this.progressMessage != null) {
			 result.append(this.progressMessage);
		}
		WhoisActivity.appendResult(this.activity, "Checking RBL's for " + this.address, result.toString());
	}
	

	@Override
	protected final void onCancelled(final Object result) {
		showPartialResults();
	}


	final WhoisActivity activity;


	@Override
	protected final void onPostExecute(final Object result) {

		final String error = (String) result;

		// Failures return a message, shown as a toast. The listings are still shown afterwards,
		// and read "Not blacklisted." when empty and no check failed.
		if (error != null) {
			Toast.makeText(this.activity, error, Toast.LENGTH_SHORT).show();
		}
		
		StringBuilder progress = new StringBuilder();
		if(listings.isEmpty() && error == null){
			progress.append("Not blacklisted.");
		} else {
			for (Iterator i = this.listings.iterator(); i.hasNext(); progress.append("Blacklisted in <b>" + i.next() + "</b><br />"));
		}
		if (this.progressMessage != null) {
			progress.append(this.progressMessage);
		}
		WhoisActivity.showResult(this.activity, "RBL check for " + address, progress.toString());
		
		if (WhoisActivity.getShareMenuItem(this.activity) != null) {
			WhoisActivity.getShareMenuItem(this.activity).setVisible(true);
		}
	}
	
	
	private String checkBlacklists() {
		
		try {
			
			// If it isn't an IP address then assume we are looking at a domain and resolve it.
			
			if (!WhoisActivity.isIpAddress(address)) {
				// Replaces the name with its resolved address, so the result titles show the IP
				// rather than the name that was typed.
				address = InetAddress.getByName(address).getHostAddress();
				if (TextUtils.isEmpty(address)) {
					return "Unable to resolve to a valid IP address.";
				} else {
					// The resolved text is checked with isIpAddress again before it is split on
					// dots.
					if (!WhoisActivity.isIpAddress(address)) {
						return "Unable to resolve to a valid IP address.";
					}
				}
			}
			
			final String[] ipParts = address.split("\\.");
			
			String reversedIP = "";
			for (String part : ipParts) {
				reversedIP = part + "." + reversedIP;
			}

			// Fetched once, for the "n of total" progress text.
			int total = WhoisActivity.getBlacklistServers(activity).size();

			// Starts at 1 so the first status reads "Checking 1 of N".
			int count = 1; // to keep track of rbl being checked
			
			for (Iterator i = WhoisActivity.getBlacklistServers(activity).iterator(); i.hasNext(); ) {

				final String rbl = (String) i.next();

				this.progressMessage = "<br />Checking " + count + " of " + total + ": <b>" + rbl + "</b>";
				publishProgress();

				// Perform lookup of reversed ip + rbl as an A record
				final Lookup query = new Lookup(reversedIP + rbl, Type.A);
				final Record[] records = query.run();
				// Any A answer counts as a listing, and a null or empty answer does not. An
				// exception from run ends the loop and skips the Senderbase step through the
				// outer catch.
				if (records != null && records.length > 0) {
					this.listings.add(rbl);
				}

				count += 1;
			}
			
			
			this.progressMessage = "<br /> Querying <b>Senderbase.org</b> ...";
			publishProgress();
			
			// TXT record lookup
			final Lookup query = new Lookup(reversedIP + "query.senderbase.org", Type.TXT);
			final Record[] records = query.run();
			
			StringBuilder progress = new StringBuilder("<br /><br /><b><u>Senderbase.org results</u></b><br />");
			
			if (records != null && records.length > 0) {

				final TXTRecord txtRecord = (TXTRecord) records[0];
				if(!txtRecord.getStrings().isEmpty()){
					
					// The first TXT string holds key=value pairs separated by "|". For example,
					// "1=Example Org|47=0.2" produces two entries.
					String[] response = ((String) txtRecord.getStrings().get(0)).split("\\|");
					for (String res : response) {
						try {
							// A non-numeric key or a missing "=" throws, and the per-entry catch
							// skips only that pair. Codes without a case are ignored by default.
							Integer code = Integer.parseInt(res.split("=")[0]);
							String info = TextUtils.htmlEncode(res.split("=")[1]);
							switch (code) {
							
							case 1:
								progress.append("<b>Organization:</b> " + info + "<br />");
								break;
							case 2:
								progress.append("<b>Daily Magnitued:</b> " + info + "<br />");
								break;
							case 3:
								progress.append("<b>Monthly Magnitued:</b> " + info + "<br />");
								break;
							case 4:
								progress.append("<b>Organization ID:</b> " + info + "<br />");
								break;
							case 5:
								progress.append("<b>Organization Category:</b> " + info + "<br />");
								break;
							case 6:
								progress.append("<b>First Message:</b> " + info + "<br />");
								break;
							case 7:
								progress.append("<b>Domains Count:</b> " + info + "<br />");
								break;
							case 8:
								progress.append("<b>Controlled IP Addresses:</b> " + info + "<br />");
								break;
							case 9:
								progress.append("<b>Used IP Addresses:</b> " + info + "<br />");
								break;
							case 10:
								progress.append("<b>Fortune 1000:</b> " + info + "<br />");
								break;
							case 20:
								progress.append("<br />" + "<b>Hostname:</b> " + info + "<br />");
								break;
							case 21:
								progress.append("<b>Domain Name:</b> " + info + "<br />");
								break;
							case 22:
								progress.append("<b>Hostname Matches IP:</b> " + info + "<br />");
								break;
							case 23:
								progress.append("<b>Domain Daily Magnitude:</b> " + info + "<br />");
								break;
							case 24:
								progress.append("<b>Domain Monthly Magnitude:</b> " + info + "<br />");
								break;
							case 25:
								SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss z", Locale.getDefault());
								// The value is seconds since the epoch and is multiplied by 1000
								// for Date. For example, "1000000000" becomes 1000000000000 ms,
								// formatted in the default locale and time zone.
								String format = df.format(new Date(Long.parseLong(info)*1000));
								progress.append("<b>Domain First Message:</b> " + format + "<br />");
								break;
							case 26:
								progress.append("<b>Domain Rating:</b> " + info + "<br />");
								break;
							case 40:
								progress.append("<br />" + "<b>IP Daily Magnitude:</b> " + info + "<br />");
								break;
							case 41:
								progress.append("<b>IP Monthly Magnitude:</b> " + info + "<br />");
								break;
							case 43:
								progress.append("<b>IP Average Magnitude:</b> " + info + "<br />");
								break;
							case 44:
								progress.append("<b>IP 30 day volume percent:</b> " + info + "<br />");
								break;
							case 45:
								progress.append("<b>IP in bonded sender:</b> " + info + "<br />");
								break;
							case 46:
								progress.append("<b>IP CIDR Range:</b> " + info + "<br />");
								break;
							case 47:
								progress.append("<b>IP Blacklist Score: <u>" + info + "</u></b><br />");
								break;
							case 50:
								progress.append("<br />" + "<b>IP City:</b> " + info + "<br />");
								break;
							case 51:
								progress.append("<b>IP State:</b> " + info + "<br />");
								break;
							case 52:
								progress.append("<b>IP Postal Code:</b> " + info + "<br />");
								break;
							case 53:
								progress.append("<b>IP Country:</b> " + info + "<br />");
								break;
							case 54:
								progress.append("<b>IP Longitued:</b> " + info + "<br />");
								break;
							case 55:
								progress.append("<b>IP Latitude:</b> " + info + "<br />");
								break;

							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			}
			// The closing summary is appended after the Senderbase lines and published as the last
			// progress message.
			progress.append("<br /><br />Completed. <b>Total listings: " + listings.size() + "</b>");
			this.progressMessage = progress.toString();
			publishProgress();
			
		} catch (UnknownHostException exception) {
			return "Unable to resolve to a valid IP address.";
		} catch (Exception exception) {
			// Other failures are printed and their message is returned for onPostExecute's toast.
			exception.printStackTrace();
			return exception.getLocalizedMessage();
		}
		
		return null;
	}

	
	@Override
	protected final void onCancelled() {
		showPartialResults();
	}
	
	
	/**
	 * Used by both cancellation callbacks. The "(partial)" title marks results from a run that was
	 * stopped before finishing.
	 */
	private void showPartialResults() {
		
		StringBuilder result = new StringBuilder();
		if(listings.isEmpty()){
			result.append("Not blacklisted.");
		} else {
			for (Iterator i = this.listings.iterator(); i.hasNext(); result.append("Blacklisted in <b>" + i.next() + "</b><br />"));
		}
		
		WhoisActivity.showResult(this.activity, "RBL check (partial) for " + this.address, result.toString());
	}

}
