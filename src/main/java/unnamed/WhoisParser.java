/*
 * Whois client (RFC 3912): sends one query line to TCP port 43 of a server and reads the reply
 * until the server closes the connection. lookupRecords splits the reply into labelled records:
 * "Label: value" lines start or extend a record, unlabelled lines continue the last record, and
 * blank lines, comments ('%' or '#') and ">>>" lines are skipped.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.org.freedonia.jfreewhois.list.WhoisServerDefinition;

public final class WhoisParser {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String lookupRaw(String query, WhoisServerDefinition server)
			throws LookupException, InvalidDomainException {
		if (query == null || query.trim().length() == 0 || query.indexOf('\r') >= 0
				|| query.indexOf('\n') >= 0) {
			throw new InvalidDomainException("Invalid query: " + query);
		}
		String address = server == null ? null : server.getServerAddress();
		if (address == null || address.trim().length() == 0) {
			throw new LookupException("No whois server address.");
		}

		Socket socket = new Socket();
		try {
			socket.setSoTimeout(15000);
			socket.connect(new InetSocketAddress(address.trim(), 43), 15000);

			OutputStream out = socket.getOutputStream();
			out.write((query + "\r\n").getBytes(UTF8));
			out.flush();

			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			return new String(reply.toByteArray(), UTF8);
		} catch (IOException e) {
			throw new LookupException("Whois lookup on " + address + " failed: " + e.getMessage(), e);
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static List<WhoisRecord> lookupRecords(String query, WhoisServerDefinition server)
			throws LookupException, InvalidDomainException {
		String reply = lookupRaw(query, server);

		// Records keyed by their exact label, in the order each label first appears.
		Map<String, WhoisRecord> records = new LinkedHashMap<String, WhoisRecord>();
		WhoisRecord last = null;

		for (String line : reply.split("\r\n|\n|\r")) {
			String text = line.trim();
			if (text.length() == 0 || text.startsWith("%") || text.startsWith("#")
					|| text.startsWith(">>>")) {
				continue;
			}

			String label = labelOf(line);
			if (label != null) {
				WhoisRecord record = records.get(label);
				if (record == null) {
					record = new WhoisRecord(label);
					records.put(label, record);
				}
				String value = line.substring(line.indexOf(':') + 1).trim();
				if (value.length() != 0) {
					record.values.add(value);
				}
				last = record;
			} else if (last != null) {
				// An unlabelled line continues the record given last.
				last.values.add(text);
			}
		}

		return new ArrayList<WhoisRecord>(records.values());
	}

	// The label of a "Label: value" line, or null when the line has none. A colon that starts a
	// URL ("https://...") is not a label separator, and an indented label may have at most 40
	// characters.
	private static String labelOf(String line) {
		int colon = line.indexOf(':');
		if (colon <= 0 || line.startsWith("//", colon + 1)) {
			return null;
		}
		String label = line.substring(0, colon).trim();
		if (label.length() == 0) {
			return null;
		}
		if (Character.isWhitespace(line.charAt(0)) && label.length() > 40) {
			return null;
		}
		return label;
	}
}
