/*
 * Dialog OK handler that adds the typed whois server. It appends the name to the comma-separated
 * CUSTOM_SERVERS preference, builds a WhoisServerDefinition that uses the text as both address and
 * name, and adds it to the activity's full server list and to the adapter so the list shows it at
 * once.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.ellevik.whois.WhoisActivity;
import com.beardedhen.androidbootstrap.BootstrapEditText;

import uk.org.freedonia.jfreewhois.list.WhoisServerDefinition;

public final class AddServerClickListener
  implements DialogInterface.OnClickListener
{
  final WhoisActivity activity;
  private final BootstrapEditText input;

  public AddServerClickListener(WhoisActivity whoisActivity, BootstrapEditText input)
  {
    this.activity = whoisActivity;
    this.input = input;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    String address = this.input.getText().toString();
    if (!TextUtils.isEmpty(address))
    {
      String customServers = PrefsHelper.getPreference(this.activity, WhoisActivity.class.getName(), "CUSTOM_SERVERS");
      // The first entry is stored bare and later ones are joined with a comma, e.g. "alpha" then
      // "beta" gives "alpha,beta".
      String updatedServers = TextUtils.isEmpty(customServers) ? address : customServers + "," + address;
      PrefsHelper.putPreference(this.activity, WhoisActivity.class.getName(), "CUSTOM_SERVERS", updatedServers);
      WhoisServerDefinition server = new WhoisServerDefinition();
      server.setServerAddress(address);
      server.setServerName(address);
      WhoisActivity.getAllServers(this.activity).add(server);
      WhoisActivity.getServerAdapter(this.activity).add(server);
      WhoisActivity.getServerAdapter(this.activity).notifyDataSetChanged();
      Toast.makeText(this.activity, "Server Added.", Toast.LENGTH_SHORT).show();
    }
    else
    {
      Toast.makeText(this.activity, "Server name is required.", Toast.LENGTH_SHORT).show();
      // An empty entry shows a toast and reopens the dialog so the user can try again.
      WhoisActivity.showAddServerDialogFor(this.activity);
    }
  }
}
