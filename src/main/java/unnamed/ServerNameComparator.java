/*
 * Sorts whois server definitions by name using case-sensitive String ordering, so ASCII uppercase
 * sorts before lowercase. A null name on the left side throws NullPointerException.
 */
package unnamed;

import com.ellevik.whois.WhoisActivity;

import java.util.Comparator;

import uk.org.freedonia.jfreewhois.list.WhoisServerDefinition;

public final class ServerNameComparator implements
		Comparator<WhoisServerDefinition> {

	final WhoisActivity activity;
	
	public ServerNameComparator(WhoisActivity whoisActivity) {
		this.activity = whoisActivity;
	}

	@Override
	public final int compare(final WhoisServerDefinition lhs,
			final WhoisServerDefinition rhs) {
		return lhs.getServerName().compareTo(rhs.getServerName());
	}

}
