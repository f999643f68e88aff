/*
 * Forwards a click on any view it is attached to into WhoisActivity.showPopupMenu for the activity
 * given at construction.
 */
package unnamed;

import android.view.View;

import com.ellevik.whois.WhoisActivity;

public final class WhoisClickListener implements View.OnClickListener {
	final WhoisActivity activity;

	public WhoisClickListener(WhoisActivity whoisActivity) {
		this.activity = whoisActivity;
	}
	
	@Override
	public final void onClick(View v) {
		WhoisActivity.showPopupMenu(this.activity);
	}
}
