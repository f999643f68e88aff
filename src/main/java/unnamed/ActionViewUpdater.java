/*
 * Reconfigures the lookup screen when the user picks a tool. showAction relabels the search button
 * and hands the action's title resource to the activity. It then reads the selected tool back and
 * sets spinner visibility, whether the input is enabled, and the input's hint and default text to
 * match. It reaches the views only through the activity's static accessors and keeps no view state
 * of its own.
 */
package unnamed;

import android.view.View;

import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

public final class ActionViewUpdater implements ActionListener {
	
	final WhoisActivity activity;
	
	public ActionViewUpdater(WhoisActivity whoisActivity) {
		this.activity = whoisActivity;
	}


	@Override
	public final void showAction(final LookupAction lookupAction) {
		// The action's title resource id goes to setSelectedTool. Every check below compares
		// getSelectedTool with an action_* string resource id, so the title id acts as the tool
		// key.
		WhoisActivity.getSearchButton(activity).setText(
				activity.getString(lookupAction.titleRes));
		WhoisActivity.setSelectedTool(activity, lookupAction.titleRes);

		if (WhoisActivity.getSelectedTool(activity) == R.string.action_whois) {
			WhoisActivity.getServerSpinner(activity).setVisibility(View.VISIBLE);
		} else {
			WhoisActivity.getServerSpinner(activity).setVisibility(View.GONE);
		}
		
		if(WhoisActivity.getSelectedTool(activity) == R.string.action_ip_block_info) {
			WhoisActivity.getRirSpinner(activity).setVisibility(View.VISIBLE);
		} else {
			WhoisActivity.getRirSpinner(activity).setVisibility(View.GONE);
		}
		
		// Enabled and focusable are switched together, and the else branch restores both, so
		// leaving LAN scan reopens the field.
		if(WhoisActivity.getSelectedTool(activity) == R.string.action_lan_scan) {
			WhoisActivity.getDomainInput(activity).setEnabled(false);
			WhoisActivity.getDomainInput(activity).setFocusable(false);
		} else {
			WhoisActivity.getDomainInput(activity).setEnabled(true);
			WhoisActivity.getDomainInput(activity).setFocusable(true);
		}

		if (WhoisActivity.getSelectedTool(activity) == R.string.action_cidr) {
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.cidr_hint));
		} else if (WhoisActivity.getSelectedTool(activity) == R.string.action_wol) {
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.wol_hint));
		} else if (WhoisActivity.getSelectedTool(activity) == R.string.action_telnet) {
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.telnet_hint));
		} else if (WhoisActivity.getSelectedTool(activity) == R.string.action_daytime) {
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.daytime_hint));
			// Daytime also overwrites the input with a default target; switching to another tool
			// later does not clear that text.
			WhoisActivity.getDomainInput(activity).setText(activity.getString(R.string.daytime_default));
		} else {
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.search_hint));
		}

		
		// This check must stay after the hint chain above, which gave QOTD the generic search
		// hint; setting qotd_hint here replaces it.
		if (WhoisActivity.getSelectedTool(activity) == R.string.action_qotd) {
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.qotd_hint));
			WhoisActivity.getQotdSpinner(activity).setVisibility(View.VISIBLE);
		} else {
			WhoisActivity.getQotdSpinner(activity).setVisibility(View.GONE);
		}
		
	}

}
