/*
 * Supplies WhoisServerDefinition items to a spinner: the closed spinner shows only the server
 * name, while each drop-down row shows the server name on its first line and its TLD list on its
 * second. Text is coloured with R.color.bbutton_primary.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellevik.whois.R;

import java.util.Collection;
import java.util.List;

import uk.org.freedonia.jfreewhois.list.WhoisServerDefinition;

public final class WhoisServerAdapter extends ArrayAdapter<WhoisServerDefinition> {
	private LayoutInflater inflater;
	private Resources resources;

	public WhoisServerAdapter(Context context) {
		// Both view methods below inflate their own layouts, so the layout passed here is not the
		// one they display.
		super(context, android.R.layout.simple_list_item_1);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = context.getResources(); 
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled view is reused as is; a new one is inflated only when none is supplied, with
		// no parent, so no parent layout parameters are applied.
		if (convertView == null) {
			convertView = this.inflater.inflate(android.R.layout.simple_spinner_item, null);
		}
		
		WhoisServerDefinition server = super.getItem(position);
		
		TextView serverView = (TextView) convertView.findViewById(android.R.id.text1);
		serverView.setText(server.getServerName());
		serverView.setTextColor(resources.getColor(R.color.bbutton_primary));
		
		return convertView;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = this.inflater.inflate(android.R.layout.simple_list_item_2, null);
		}
		
		WhoisServerDefinition server = super.getItem(position);

		TextView serverView = (TextView) convertView.findViewById(android.R.id.text1);
		serverView.setText(server.getServerName());
		serverView.setTextColor(resources.getColor(R.color.bbutton_primary));
		
		TextView tldView = (TextView) convertView.findViewById(android.R.id.text2);
		final List<String> tlds = server.getNameTld();
		// An empty TLD list leaves the second line blank; otherwise List.toString renders it, for
		// example "[com, net]".
		if (tlds.isEmpty()) {
			tldView.setText("");
		} else {
			
			tldView.setText(tlds.toString());
			tldView.setTextColor(resources.getColor(R.color.bbutton_primary));
		}

		return convertView;
	}

	@Override
	public final void addAll(Collection<? extends WhoisServerDefinition> collection) {
		// Turning notification off means add sends no change notification per item; turning it
		// back on only sets the flag, so the caller must call notifyDataSetChanged to refresh the
		// spinner.
		super.setNotifyOnChange(false);
		for (WhoisServerDefinition item : collection) {
			this.add(item);
		}
		super.setNotifyOnChange(true);
	}
}
