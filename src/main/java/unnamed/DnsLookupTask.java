/*
 * Runs a DNS lookup for the text in the activity's domain field and shows the records as HTML.
 * onPreExecute hides the share item and shows a cancelable spinner dialog. doInBackground calls
 * queryRecords, which does a reverse lookup when the input is an IP address and then one dnsjava
 * Lookup per record type, timing the whole pass. onPostExecute dismisses the dialog, shows any
 * recorded error as a toast and formats the records grouped by type, reading errorMessage and
 * queryTime that were written on the background thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.ellevik.whois.WhoisActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.APLRecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DNAMERecord;
import org.xbill.DNS.LOCRecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.RPRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SPFRecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public final class DnsLookupTask extends AsyncTask<Object, Void, List> {

	/**
	 * Milliseconds spent in queryRecords, printed as the footer of the result.
	 */
	private long queryTime;
	private ProgressDialog progressDialog;
	/**
	 * Null or empty means no error. Each catch overwrites it, so only the most recent failure is
	 * shown.
	 */
	private String errorMessage;
	final WhoisActivity activity;

	public DnsLookupTask(WhoisActivity whoisActivity) {
		this.activity = whoisActivity;
		queryTime = 0L;
		errorMessage = null;
	}

	@Override
	protected final List doInBackground(final Object... params) {

		return queryRecords();

	}

	@Override
	protected final void onCancelled(List result) {
		progressDialog.dismiss();
	}

	@Override
	protected final void onPostExecute(final List result) {
		progressDialog.dismiss();
		
		if(!TextUtils.isEmpty(errorMessage)) {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
		}
		
		// An empty list shows nothing beyond the optional toast, and the share item stays hidden
		// from onPreExecute.
		if (result != null && !result.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			// Zero means no previous record. A blank line is added whenever the type changes: A,
			// A, MX gives a break between the second A and the MX. Records are appended one type
			// at a time, so each type forms one group.
			int type = 0;
			for (final Object obj : result) {
				final Record record = (Record) obj;
				if (type != 0 && type != record.getType()) {
					sb.append("<br />");
				}
				type = record.getType();
				
				// Types without a case here add no text but have already updated type, so they can
				// still cause a group break.
				switch (record.getType()) {
				case Type.A:
					final ARecord aRecord = (ARecord) record;
					sb.append(aRecord.getName())
							.append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(aRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>A</b>&nbsp;&nbsp;")
							.append(aRecord.getAddress().getHostAddress())
							.append("<br />");
					break;
				case Type.AAAA:
					final AAAARecord aaaaRecord = (AAAARecord) record;
					sb.append(aaaaRecord.getName())
							.append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(aaaaRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>AAAA</b>&nbsp;&nbsp;")
							.append(aaaaRecord.getAddress().getHostAddress())
							.append("<br />");
					break;
				case Type.APL:
					final APLRecord aplRecord = (APLRecord) record;
					// One line per APL element, each repeating the owner name and class.
					for (final Object aplObj : aplRecord.getElements()) {
						sb.append(aplRecord.getName())
								.append("&nbsp;&nbsp;")
								.append(WhoisActivity.getDnsClassName(aplRecord.getDClass()))
								.append("&nbsp;&nbsp;<b>APL</b>&nbsp;&nbsp;")
								.append(aplObj.toString()).append("<br />");
					}
					break;
				case Type.CNAME:
					final CNAMERecord cnameRecord = (CNAMERecord) record;
					sb.append(cnameRecord.getName()).append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(cnameRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>CNAME</b>&nbsp;&nbsp;")
							.append(cnameRecord.getTarget()).append("<br />");
					break;
				case Type.DNAME:
					final DNAMERecord dnameRecord = (DNAMERecord) record;
					sb.append(dnameRecord.getName()).append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(dnameRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>DNAME</b>&nbsp;&nbsp;")
							.append(dnameRecord.getTarget()).append("<br />");
					break;
				case Type.LOC:
					final LOCRecord locRecord = (LOCRecord) record;
					sb.append(locRecord.getName())
							.append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(locRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>LOC</b>&nbsp;&nbsp;")
							.append(locRecord.getLatitude())
							.append("&nbsp;&nbsp;")
							.append(locRecord.getLongitude())
							.append("&nbsp;&nbsp;")
							.append(locRecord.getAltitude())
							.append("&nbsp;&nbsp;")
							.append(locRecord.getSize())
							.append("&nbsp;&nbsp;").append(locRecord.getHPrecision())
							.append("<br />");
					break;
				case Type.MX:
					final MXRecord mxRecord = (MXRecord) record;
					sb.append(mxRecord.getName()).append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(mxRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>MX</b>&nbsp;&nbsp;")
							.append(mxRecord.getPriority()).append("&nbsp;&nbsp;")
							.append(mxRecord.getTarget().toString()).append("<br />");
					break;
				case Type.NS:
					final NSRecord nsRecord = (NSRecord) record;
					sb.append(nsRecord.getName()).append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(nsRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>NS</b>&nbsp;&nbsp;")
							.append(nsRecord.getTarget()).append("<br />");
					break;
				case Type.PTR:
					final PTRRecord ptrRecord = (PTRRecord) record;
					sb.append(ptrRecord.getName()).append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(ptrRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>PTR</b>&nbsp;&nbsp;")
							.append(ptrRecord.getTarget()).append("<br />");
					break;
				case Type.RP:
					final RPRecord rpRecord = (RPRecord) record;
					sb.append(rpRecord.getName())
							.append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(rpRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>RP</b>&nbsp;&nbsp;")
							.append(rpRecord.getMailbox()).append("&nbsp;&nbsp;")
							.append(rpRecord.getTextDomain()).append("<br />");
					break;
				case Type.SOA:
					final SOARecord soaRecord = (SOARecord) record;
					sb.append(soaRecord.getName())
							.append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(soaRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>SOA</b>&nbsp;&nbsp;")
							.append(soaRecord.getHost().toString())
							.append("&nbsp;&nbsp;")
							.append(soaRecord.getAdmin())
							.append("&nbsp;&nbsp;")
							.append(soaRecord.getSerial())
							.append("&nbsp;&nbsp;")
							.append(soaRecord.getRefresh())
							.append("&nbsp;&nbsp;")
							.append(soaRecord.getRetry())
							.append("&nbsp;&nbsp;")
							.append(soaRecord.getExpire())
							.append("&nbsp;&nbsp;")
							.append(soaRecord.getMinimum())
							.append("<br />");
					break;
				case Type.SPF:
					final SPFRecord spfRecord = (SPFRecord) record;

					// SPF and TXT give one line per character string. These strings are
					// HTML-encoded because they are free-form text; the fields of the other record
					// types are appended unencoded.
					for (final Object texts : spfRecord.getStrings()) {
						sb.append(spfRecord.getName())
								.append("&nbsp;&nbsp;")
								.append(WhoisActivity.getDnsClassName(spfRecord.getDClass()))
								.append("&nbsp;&nbsp;<b>SPF</b>&nbsp;&nbsp;")
								.append(TextUtils.htmlEncode(texts.toString())).append("<br />");
					}
					break;
				case Type.SRV:
					final SRVRecord srvRecord = (SRVRecord) record;
					sb.append(srvRecord.getName())
							.append("&nbsp;&nbsp;")
							.append(WhoisActivity.getDnsClassName(srvRecord.getDClass()))
							.append("&nbsp;&nbsp;<b>SRV</b>&nbsp;&nbsp;")
							.append(srvRecord.getPriority())
							.append("&nbsp;&nbsp;")
							.append(srvRecord.getWeight())
							.append("&nbsp;&nbsp;")
							.append(srvRecord.getPort())
							.append("&nbsp;&nbsp;").append(srvRecord.getTarget())
							.append("<br />");
					break;
				case Type.TXT:
					final TXTRecord txtRecord = (TXTRecord) record;

					for (final Object texts : txtRecord.getStrings()) {
						sb.append(txtRecord.getName())
								.append("&nbsp;&nbsp;")
								.append(WhoisActivity.getDnsClassName(txtRecord.getDClass()))
								.append("&nbsp;&nbsp;<b>TXT</b>&nbsp;&nbsp;")
								.append(TextUtils.htmlEncode(texts.toString())).append("<br />");
					}
					break;
				}
			}
			
			sb.append("<br /><b>Total Query Time:</b> ").append(queryTime)
					.append("msec<br />");
			// The title uses the raw input text, not the trimmed, space-stripped query that was
			// actually looked up.
			WhoisActivity.showResult(this.activity, "DNS results for " + WhoisActivity.getDomainInput(activity)
					.getText().toString(), sb.toString());
			// The share item is shown only after a non-empty result; the next lookup's
			// onPreExecute hides it again.
			if(WhoisActivity.getShareMenuItem(this.activity) != null) {
				WhoisActivity.getShareMenuItem(this.activity).setVisible(true);
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		if(WhoisActivity.getShareMenuItem(this.activity) != null) {
			WhoisActivity.getShareMenuItem(this.activity).setVisible(false);
		}
		progressDialog = new ProgressDialog(this.activity);
		// Back can dismiss the dialog, but a touch outside it cannot.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("DNS");
		progressDialog.setMessage("Looking up "
				+ WhoisActivity.getDomainInput(this.activity).getText().toString().trim() + " ...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private List queryRecords() {
		final long now = System.currentTimeMillis();

		final List results = new ArrayList();

		// Applied only on API level 8 (Froyo), so that Java networking prefers IPv4 addresses
		// there.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			System.setProperty("java.net.preferIPv6Addresses",
					Boolean.FALSE.toString());
		}

		// The input is trimmed and every space is removed, so " ex ample.com " becomes
		// "example.com".
		String query = WhoisActivity.getDomainInput(activity).getText().toString().trim()
				.replaceAll(" ", "");

		// For an address, the reverse records are kept and the first record's rdata text replaces
		// the query, so the forward lookups below run against that name. If the reverse lookup
		// fails or returns nothing, the forward lookups run on the address itself.
		if (WhoisActivity.isIpAddress(query)) {
			try {
				final Record[] records = WhoisActivity.queryDnsRecords(query);
				if (records.length != 0) {
					query = records[0].rdataToString();
					results.addAll(Arrays.asList(records));
				}
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage = e.getLocalizedMessage();
			}
		}
		
		// Thirteen types, queried one after another; this order is also the display order after
		// any reverse records.
		final int[] types = {Type.A, Type.AAAA, Type.APL, Type.CNAME, Type.DNAME, Type.LOC, Type.MX,
				Type.NS, Type.RP, Type.SOA, Type.SPF, Type.SRV, Type.TXT};
		
		for (final int type : types) {
			try {
				// An unparsable name raises TextParseException here. It is recorded and the loop
				// moves on, but every type fails the same way because the query does not change.
				final Lookup lookup = new Lookup(query, type);
				final Record[] records = lookup.run();
				// run returns null when a lookup is unsuccessful, such as a missing name or a type
				// with no records; those types are skipped without an error message.
				if (records != null && records.length > 0) {
					results.addAll(Arrays.asList(records));
				}
			} catch (final TextParseException e) {
				e.printStackTrace();
				errorMessage = e.getLocalizedMessage();
			}
		}
		// Measured in milliseconds and covers both the reverse step and all forward lookups.
		queryTime = System.currentTimeMillis() - now;
		return results;
	}

}
