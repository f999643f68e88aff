/*
 * Reacts to a choice in the tool popup menu by reconfiguring the shared WhoisActivity screen for
 * that tool. It first records the tool as its string resource id through setSelectedTool and
 * relabels the search button. Every later step then reads the tool back through getSelectedTool to
 * decide which spinner shows, whether the domain input accepts typing, and which hint it shows.
 * Each setting is applied in both branches, so switching tools also undoes whatever the previous
 * tool turned on.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

public final class WhoisMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	final WhoisActivity activity;

	public WhoisMenuItemClickListener(WhoisActivity whoisActivity) {
		this.activity = whoisActivity;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// Menu item ids are matched one by one against the menu resource ids; an id matching none
		// leaves the selected tool unchanged, and the later blocks reapply that tool's settings.
		final int itemId = item.getItemId();
		
		// The icon is reset before the chain so telnet can replace it afterwards; every other tool
		// keeps the search icon.
		WhoisActivity.getSearchButton(activity).setLeftIcon("fa-search");
		
		// Each branch copies the tool's title onto the button and stores the same string id as the
		// selected tool, so that id must match the ones checked below.
		if (itemId == R.id.action_blacklist_check) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_blacklist_check));
			WhoisActivity.setSelectedTool(activity, R.string.action_blacklist_check);
		} else if (itemId == R.id.action_cidr) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_cidr));
			WhoisActivity.setSelectedTool(activity, R.string.action_cidr);
		} else if (itemId == R.id.action_daytime) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_daytime));
			WhoisActivity.setSelectedTool(activity, R.string.action_daytime);
		} else if (itemId == R.id.action_dns) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_dns));
			WhoisActivity.setSelectedTool(activity, R.string.action_dns);
		} else if (itemId == R.id.action_geoip) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_geoip));
			WhoisActivity.setSelectedTool(activity, R.string.action_geoip);
		} else if (itemId == R.id.action_ip_block_info) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_ip_block_info));
			WhoisActivity.setSelectedTool(activity, R.string.action_ip_block_info);
		} else if (itemId == R.id.action_lan_scan) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_lan_scan));
			WhoisActivity.setSelectedTool(activity, R.string.action_lan_scan);
		} else if (itemId == R.id.action_ping) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_ping));
			WhoisActivity.setSelectedTool(activity, R.string.action_ping);
		} else if (itemId == R.id.action_port_scan) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_port_scan));
			WhoisActivity.setSelectedTool(activity, R.string.action_port_scan);
		} else if (itemId == R.id.action_postal) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_postal));
			WhoisActivity.setSelectedTool(activity, R.string.action_postal);
		} else if (itemId == R.id.action_qotd) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_qotd));
			WhoisActivity.setSelectedTool(activity, R.string.action_qotd);
		} else if (itemId == R.id.action_telnet) {
			// Telnet is the only tool whose button shows no text, just a reply icon.
			WhoisActivity.getSearchButton(activity).setText("");
			WhoisActivity.getSearchButton(activity).setLeftIcon("fa-reply");
			WhoisActivity.setSelectedTool(activity, R.string.action_telnet);
		} else if (itemId == R.id.action_test_email) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_test_email));
			WhoisActivity.setSelectedTool(activity, R.string.action_test_email);
		} else if (itemId == R.id.action_time) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_time));
			WhoisActivity.setSelectedTool(activity, R.string.action_time);
		} else if (itemId == R.id.action_wol) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_wol));
			WhoisActivity.setSelectedTool(activity, R.string.action_wol);
		} else if (itemId == R.id.action_whois) {
			WhoisActivity.getSearchButton(activity).setText(activity.getString(R.string.action_whois));
			WhoisActivity.setSelectedTool(activity, R.string.action_whois);
		}

		
		// Only the whois tool shows the server spinner; any other tool hides it with GONE, so it
		// also takes no layout space.
		if(WhoisActivity.getSelectedTool(activity) == R.string.action_whois) {
			WhoisActivity.getServerSpinner(activity).setVisibility(View.VISIBLE);
		}else{
			WhoisActivity.getServerSpinner(activity).setVisibility(View.GONE);
		}

		// The RIR spinner is tied to the IP block info tool in the same way.
		if(WhoisActivity.getSelectedTool(activity) == R.string.action_ip_block_info) {
			WhoisActivity.getRirSpinner(activity).setVisibility(View.VISIBLE);		
		}else{
			WhoisActivity.getRirSpinner(activity).setVisibility(View.GONE);
		}

		//lan scan
		if(WhoisActivity.getSelectedTool(activity) == R.string.action_lan_scan) 
		{
			// LAN scan takes no typed input, so the field can neither be focused nor typed into.
			WhoisActivity.getDomainInput(activity).setFocusable(false);
			WhoisActivity.getDomainInput(activity).setFocusableInTouchMode(false);
		}
		else 
		{
			// Focusability must be restored before requestFocus, otherwise the request after
			// leaving LAN scan would have no effect.
			WhoisActivity.getDomainInput(activity).setFocusable(true);
			WhoisActivity.getDomainInput(activity).setFocusableInTouchMode(true);
			WhoisActivity.getDomainInput(activity).requestFocus();
		}

		//qotd
		if(WhoisActivity.getSelectedTool(activity) == R.string.action_qotd) 
		{
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.qotd_hint));
			// The quote spinner shows only for the qotd tool.
			WhoisActivity.getQotdSpinner(activity).setVisibility(View.VISIBLE);		
		}
		else 
		{
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.search_hint));
			WhoisActivity.getQotdSpinner(activity).setVisibility(View.GONE);
		}

		//setup hints
		if(WhoisActivity.getSelectedTool(activity) == R.string.action_cidr) 
		{
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.cidr_hint));
		} 
		else if(WhoisActivity.getSelectedTool(activity) == R.string.action_wol) 
		{
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.wol_hint));
		} 
		else if(WhoisActivity.getSelectedTool(activity) == R.string.action_telnet) 
		{
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.telnet_hint));
		} 
		else if(WhoisActivity.getSelectedTool(activity) == R.string.action_postal) 
		{
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.postal_hint));
		} 
		else if(WhoisActivity.getSelectedTool(activity) == R.string.action_daytime) 
		{
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.daytime_hint));
			// Daytime also fills the input with a default value, replacing any text already typed
			// there.
			WhoisActivity.getDomainInput(activity).setText(activity.getString(R.string.daytime_default));
		} 
		else if(WhoisActivity.getSelectedTool(activity) != R.string.action_qotd)
		{
			// For example, choosing ping, DNS or whois ends here and gets the generic search hint;
			// qotd keeps the hint set above.
			WhoisActivity.getDomainInput(activity).setHint(activity.getString(R.string.search_hint));
		}

		// True marks the click as handled, even for an id that matched no branch.
		return true;
	}
}
