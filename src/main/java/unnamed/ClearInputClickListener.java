/*
 * Click handler that empties the activity's domain input field by setting its text to null.
 */
package unnamed;

import android.view.View;

import com.ellevik.whois.WhoisActivity;

public final class ClearInputClickListener implements View.OnClickListener {
  final WhoisActivity activity;

  public ClearInputClickListener(WhoisActivity whoisActivity) {
    activity = whoisActivity;
  }

  public final void onClick(View view) {
    WhoisActivity.getDomainInput(activity).setText(null);
  }
}
