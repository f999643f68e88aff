/*
 * Resets the activity's domain input whenever the spinner it is attached to changes: picking any
 * item clears the field, while losing the selection entirely puts back the default text from
 * R.string.qotd_default.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

public final class WhoisItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final WhoisActivity activity;

	public WhoisItemSelectedListener(WhoisActivity whoisActivity) {
		this.activity = whoisActivity;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)
		WhoisActivity.getDomainInput(activity).setText("");
	}
	
	/**
	 * Runs only when no item remains selected, for example after the adapter empties.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
		WhoisActivity.getDomainInput(activity).setText(activity.getString(R.string.qotd_default));
	}
}
