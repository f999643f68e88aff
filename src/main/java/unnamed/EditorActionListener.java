/*
 * Runs the selected tool when the keyboard sends action id 3, EditorInfo.IME_ACTION_SEARCH, and
 * reports the event handled; any other action returns false so the default handling applies.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import com.ellevik.whois.WhoisActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
  final WhoisActivity activity;

  public EditorActionListener(WhoisActivity paramWhoisActivity) {
    activity = paramWhoisActivity;
  }

  public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
    boolean bool;
    if (paramInt == 3) {
      WhoisActivity.runSelectedTool(this.activity);
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }
}
