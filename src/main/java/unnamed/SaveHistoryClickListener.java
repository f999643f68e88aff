/*
 * Search button handler: it runs the selected tool, then closes and clears a telnet socket left
 * open when another tool runs, and saves the current input to the search history table when the
 * field is not empty.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.ellevik.whois.NetworkToolboxApplication;
import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

public final class SaveHistoryClickListener implements View.OnClickListener {
  final WhoisActivity activity;

  public SaveHistoryClickListener(WhoisActivity whoisActivity) {
    activity = whoisActivity;
  }

  public final void onClick(View view) {
    WhoisActivity.runSelectedTool(this.activity);
    if (WhoisActivity.getSelectedTool(this.activity) != R.string.action_telnet && WhoisActivity.getTelnetSocket(this.activity) != null) {
      try {
        WhoisActivity.getTelnetSocket(this.activity).close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      WhoisActivity.setTelnetSocket(this.activity, null);
    }
    // Saves through the application's SearchHistoryTable, wrapping the input text in a
    // HistoryEntry.
    if ((WhoisActivity.getTelnetSocket(this.activity) == null) && (!TextUtils.isEmpty(WhoisActivity.getDomainInput(this.activity).getText()))) {
      ((NetworkToolboxApplication) this.activity.getApplication()).getComponent(SearchHistoryTable.class).save(new HistoryEntry(WhoisActivity.getDomainInput(this.activity).getText().toString()));
    }
  }
}
