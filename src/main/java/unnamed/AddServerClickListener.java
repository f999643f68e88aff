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

  public AddServerClickListener(WhoisActivity paramWhoisActivity, BootstrapEditText paramBootstrapEditText)
  {
    this.activity = paramWhoisActivity;
    this.input = paramBootstrapEditText;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str1 = this.input.getText().toString();
    if (!TextUtils.isEmpty(str1))
    {
      String str2 = PrefsHelper.getPreference(this.activity, WhoisActivity.class.getName(), "CUSTOM_SERVERS");
      // The first entry is stored bare and later ones are joined with a comma, e.g. "alpha" then
      // "beta" gives "alpha,beta".
      String str3 = TextUtils.isEmpty(str2) ? str1 : str2 + "," + str1;
      PrefsHelper.putPreference(this.activity, WhoisActivity.class.getName(), "CUSTOM_SERVERS", str3);
      WhoisServerDefinition localWhoisServerDefinition = new WhoisServerDefinition();
      localWhoisServerDefinition.setServerAddress(str1);
      localWhoisServerDefinition.setServerName(str1);
      WhoisActivity.getAllServers(this.activity).add(localWhoisServerDefinition);
      WhoisActivity.getServerAdapter(this.activity).add(localWhoisServerDefinition);
      WhoisActivity.getServerAdapter(this.activity).notifyDataSetChanged();
      Toast.makeText(this.activity, "Server Added.", 0).show();
    }
    else
    {
      Toast.makeText(this.activity, "Server name is required.", 0).show();
      // An empty entry shows a toast and reopens the dialog so the user can try again.
      WhoisActivity.showAddServerDialogFor(this.activity);
    }
  }
}
