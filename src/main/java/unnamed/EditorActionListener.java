/*
 * Runs the selected tool when the keyboard sends EditorInfo.IME_ACTION_SEARCH, and
 * reports the event handled; any other action returns false so the default handling applies.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ellevik.whois.WhoisActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
  final WhoisActivity activity;

  public EditorActionListener(WhoisActivity whoisActivity) {
    activity = whoisActivity;
  }

  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      WhoisActivity.runSelectedTool(this.activity);
      return true;
    }
    return false;
  }
}
