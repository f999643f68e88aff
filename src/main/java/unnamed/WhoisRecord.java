/*
 * One labelled entry of a whois reply, with every value given for that label in reply order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class WhoisRecord {
	private final String label;
	public final List<String> values = new ArrayList<String>();

	public WhoisRecord(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
