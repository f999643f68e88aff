/*
 * Runs history lookups for SearchHistoryAdapter. performFiltering asks the SearchHistoryTable
 * component for entries matching the typed text, or for the full history when the text is empty,
 * and keeps the list in a field. publishResults then gives that same field to the adapter, so it
 * depends on filtering having run first.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.Collections;
import java.util.List;

final class SearchHistoryFilter extends Filter {
  SearchHistoryFilter(SearchHistoryAdapter adapter) {
    this.adapter = adapter;
    this.results = Collections.emptyList();
  }
  
  final SearchHistoryAdapter adapter;
  private List results;
  
  @Override
  protected final Filter.FilterResults performFiltering(CharSequence constraint) {
    Filter.FilterResults filterResults = new Filter.FilterResults();
    
    if (!TextUtils.isEmpty(constraint)) {
      this.results = this.adapter.app.getComponent(SearchHistoryTable.class).getSearchHistory(constraint.toString());
      filterResults.values = this.results;
      filterResults.count = this.results.size();
    } else {
      this.results = this.adapter.app.getComponent(SearchHistoryTable.class).getSearchHistory();
      filterResults.values = this.results;
      filterResults.count = this.results.size();
    }
    
    return filterResults;
  }

  @Override
  protected final void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
    // The adapter gets the stored field, not filterResults.values. An empty or null result reports
    // the data as invalidated instead of changed.
    this.adapter.items = this.results;
    if ((filterResults != null) && (filterResults.count > 0))
      this.adapter.notifyDataSetChanged();
    else
      this.adapter.notifyDataSetInvalidated();
  }
}
