/*
 * Feeds dropdown rows for a search box from the items list, which SearchHistoryFilter replaces
 * after each lookup. The count and the items come from that list, not from ArrayAdapter's own
 * storage. Each row uses the platform spinner layout with a cached app font and black text.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ellevik.whois.NetworkToolboxApplication;

import java.util.Collections;
import java.util.List;

public final class SearchHistoryAdapter extends ArrayAdapter {
  public SearchHistoryAdapter(NetworkToolboxApplication application) {
    super(application, android.R.layout.simple_spinner_dropdown_item);
    this.app = application;
    // Starts empty, so getCount is 0 until the filter publishes its first results.
    this.items = Collections.emptyList();
  }
  
  List items;
  NetworkToolboxApplication app;
  
  @Override
  public final int getCount() {
    return this.items.size();
  }

  @Override
  public final Object getItem(int position) {
    return this.items.get(position);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // ArrayAdapter's getView fills the row text from getItem, and so from items.
    TextView textview = ((TextView)super.getView(position, convertView, parent));
    textview.setTypeface(TypefaceCache.getTypeface(this.app, "fontawesome-webfont.ttf"));
    textview.setTextColor(this.app.getResources().getColor(android.R.color.black));
    return textview;
  }

  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent) { return getView(position, convertView, parent); }

  @Override
  public final Filter getFilter() {
    // Each call makes a new filter tied to this adapter.
    return new SearchHistoryFilter(this);
  }
}
