/*
 * Runs a whois query for one domain against one server and shows the outcome. queryWhois returns
 * either a finished text (web-service output, raw whois text or an error string), or null after
 * filling results with parsed records. onPostExecute renders whichever it got, formatting parsed
 * records as HTML blocks. A record labelled "whois server" makes it repeat the parsed lookup
 * against the server that record names.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

import java.util.List;

import uk.org.freedonia.jfreewhois.list.WhoisServerDefinition;

public final class WhoisLookupTask extends AsyncTask<Object, Void, String> {
	private final WhoisServerDefinition server;
	private final String domain;
	private ProgressDialog progressDialog;
	/**
	 * Written by queryWhois on the background thread. In onPostExecute a non-empty list takes
	 * precedence over the returned string.
	 */
	private List<WhoisRecord> results;
	final WhoisActivity activity;

	public WhoisLookupTask(WhoisActivity whoisActivity, final WhoisServerDefinition server,
			final String domain) {
		this.activity = whoisActivity;
		this.server = server;
		this.domain = domain;
	}

	@Override
	protected final String doInBackground(final Object... params) {
		return queryWhois();
	}

	@Override
	protected final void onCancelled(final String result) {
		progressDialog.dismiss();
	}

	@Override
	protected final void onPostExecute(final String result) {
		progressDialog.dismiss();
		if (results == null || results.isEmpty()) {
			if (result != null) {
				WhoisActivity.showResult(this.activity, "Whois results for " + domain, result);
				if(WhoisActivity.getShareMenuItem(this.activity) != null) {
					WhoisActivity.getShareMenuItem(this.activity).setVisible(true);
				}
			}
		} else {
			if(WhoisActivity.getShareMenuItem(this.activity) != null) {
				WhoisActivity.getShareMenuItem(this.activity).setVisible(true);
			}
			final StringBuilder sb = new StringBuilder();
			for (final WhoisRecord record : results) {
				String title = "";
				// Each space-separated word has \r turned into \n, non-ASCII characters removed
				// and its edges trimmed, then gets a trailing space. "Registrant Name" therefore
				// renders as "Registrant Name :".
				final String[] words = record.getLabel().trim().split(" ");
				for (int x = 0; x < words.length; x++) {
					String label = words[x];
					title = title
							+ label.replaceAll("\r", "\n")
									.replaceAll("[^\\x00-\\x7F]", "").trim()
							+ " ";
				}
				sb.append("<div style=\"margin-bottom: 8px;\"><b>" + TextUtils.htmlEncode(title)
						+ ":</b>");
				String data = "";
				for (final String line : record.values) {
					String value = line;
					// A leading colon is dropped, so ": value" becomes "value".
					if (value.startsWith(":")) {
						value = value.substring(1).trim();
					}

					data = data + "<br />" + TextUtils.htmlEncode(value);
				}
				sb.append(data);
				sb.append("</div>");
			}
			WhoisActivity.showResult(this.activity, "Whois results for " + domain, sb.toString().trim());
		}
	}

	@Override
	protected final void onPreExecute() {
		if(WhoisActivity.getShareMenuItem(this.activity) != null) {
			WhoisActivity.getShareMenuItem(this.activity).setVisible(false);
		}
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Whois");
		progressDialog.setMessage("Querying " + server.getServerName()
				+ " for " + domain + " ...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private String queryWhois() {
		try {
			// .gr domains are looked up through a web service
			if (domain.endsWith(".gr")) {
				// This early return still passes through the finally block, which sets
				// line.separator to \n.
				return NetUtils
						.download(String
								.format("http://www.alphabetweb.gr/domains/rxmlwhois.php?domain=%s",
										domain));
			}

			// Set to CRLF while the lookups run; the finally block resets it to \n on every exit
			// path.
			System.setProperty("line.separator", "\r\n");

			try {

				this.results = WhoisParser.lookupRecords(
						WhoisActivity.adjustWhoisQuery(domain, server), server);

				// follow a referral to another whois server
				for (final WhoisRecord record : results) {
					// The for-each keeps iterating the first list even after results is replaced,
					// so each referral record in it triggers a lookup whose records overwrite the
					// previous ones.
					if (record.getLabel() != null
							&& record.getLabel().trim().equalsIgnoreCase(
									"whois server") && !record.values.isEmpty()) {
						final WhoisServerDefinition referredServer = new WhoisServerDefinition();

						String address = record.values.get(0);

						if (address.startsWith(":")) {
							address = address.substring(1).trim();
						}

						referredServer.setServerAddress(address);
						referredServer.setServerName(address);
						this.results = WhoisParser.lookupRecords(
								WhoisActivity.adjustWhoisQuery(domain,
										referredServer), referredServer);
					}
				}

			} catch (final LookupException e) {
				e.printStackTrace();
				return activity.getString(R.string.lookup_error);
			} catch (final InvalidDomainException e) {
				e.printStackTrace();
				return activity.getString(R.string.invalid_domain);
			}
			// With no parsed records, the raw response from the original server is returned with
			// each \r turned into \n.
			if (this.results == null || this.results.isEmpty()) {
				return WhoisParser.lookupRaw(WhoisActivity.adjustWhoisQuery(domain,
						server), server).replaceAll("\r", "\n");
			}
		} catch (final LookupException e) {
			e.printStackTrace();
			return activity.getString(R.string.lookup_error);
		} catch (final InvalidDomainException e) {
			e.printStackTrace();
			return activity.getString(R.string.invalid_domain);
		} finally {
			System.setProperty("line.separator", "\n");
		}

		// Reached only when results holds parsed records, which onPostExecute renders instead of a
		// string.
		return null;
	}

}
