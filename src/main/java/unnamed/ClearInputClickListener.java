/*
 * Click handler that empties the activity's domain input field by setting its text to null.
 */
package unnamed;

import android.view.View;

import com.ellevik.whois.WhoisActivity;

public final class ClearInputClickListener implements View.OnClickListener {
  final WhoisActivity activity;

  public ClearInputClickListener(WhoisActivity paramWhoisActivity) {
    activity = paramWhoisActivity;
  }

  public final void onClick(View paramView) {
    WhoisActivity.getDomainInput(activity).setText(null);
  }
}
