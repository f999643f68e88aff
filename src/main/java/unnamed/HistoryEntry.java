/*
 * One row of the search_history table: a search string the user saved.
 */
package unnamed;

public class HistoryEntry extends DbEntity {
	private String history;

	public HistoryEntry() {
	}

	public HistoryEntry(String history) {
		this.history = history;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}
}
