/*
 * Refilters the activity's server list on every keystroke by passing the current text to
 * filterServers; the before and after callbacks stay empty because only the new text matters.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.ellevik.whois.WhoisActivity;

public final class SearchTextWatcher implements TextWatcher {
  final WhoisActivity activity;

  public SearchTextWatcher(WhoisActivity activity) {
    this.activity = activity;
  }

  public final void afterTextChanged(Editable s) {
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    String filterText = s.toString();
    WhoisActivity.filterServers(activity, filterText);
  }
}
