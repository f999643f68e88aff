/*
 * Stores distinct search strings and returns them newest first. It can list all of them, or up to
 * five that contain a typed fragment, for use as suggestions.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryTable extends DbTable<Long, HistoryEntry> {
	public SearchHistoryTable(Context context) {
		super(context, "whois", "search_history", 1, HistoryEntry.class);
	}

	@Override
	protected String getCreateQuery() {
		return "CREATE TABLE search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, history TEXT UNIQUE ON CONFLICT REPLACE);";
	}
	
	@Override
	protected String getOrderByColumn() {
		// Descending _id puts the most recently saved entry first.
		return "_id desc";
	}

	@Override
	protected void mapToContentValues(HistoryEntry entity, ContentValues values) {
		values.put(getColumns()[1], entity.getHistory());
	}

	@Override
	protected void mapFromCursor(HistoryEntry entity, Cursor cursor) {
		entity.setHistory(cursor.getString(1));
	}

	public List<String> getSearchHistory() {
		List<HistoryEntry> result = super.getAll();
		List<String> histList;
		
		if (!result.isEmpty()) {
			histList = new ArrayList<String>();
			for(HistoryEntry h : result) {
				histList.add(h.getHistory());
			}
		} else {
			// With no rows, the result is an immutable empty list, so callers must not add to it.
			histList = Collections.emptyList();
		}
		
		return histList;
	}
	
	public List<String> getSearchHistory(String searchTerm) {
		// Percent signs are removed so typed text cannot add LIKE wildcards; "50%off" becomes the
		// pattern "%50off%". A null term throws here.
		searchTerm = searchTerm.replaceAll("%", "");
		String[] searchArgs = {"%" + searchTerm + "%"};
		// Distinct matches, newest first, limited to five rows.
		List<HistoryEntry> result = super.executeQuery(true, "history like ?", searchArgs, null, null, getOrderByColumn(), "5");
		List<String> histList;
		
		if (!result.isEmpty()) {
			histList = new ArrayList<String>();
			for(HistoryEntry h : result) {
				histList.add(h.getHistory());
			}
		} else {
			histList = Collections.emptyList();
		}
		
		return histList;
	}
}
