/*
 * Opens the telnet socket for a "host:port" target on the background thread and stores it in the
 * activity, where TelnetSendTask later uses it. Status lines build up in output and reach the
 * result view through publishProgress. On completion the full log is shown and the input hint
 * moves to the next telnet step.
 */
package unnamed;

import android.os.AsyncTask;

import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class TelnetConnectTask extends AsyncTask {
  final WhoisActivity activity;
  private final String target;
  private StringBuilder output = new StringBuilder();

  public TelnetConnectTask(WhoisActivity whoisActivity, String target) {
    activity = whoisActivity;
    this.target = target;
  }

  private Void connectSocket() {
    try {
      output.append("Connecting to " + this.target + "<br />");
      publishProgress();
      // "host:23" splits into "host" and port 23; a target with no colon makes the [1] index
      // throw, so the catch shows the exception message and clears the socket.
      String host = this.target.split(":")[0];
      String portStr = this.target.split(":")[1];
      InetSocketAddress endpoint = new InetSocketAddress(host, Integer.parseInt(portStr));

      WhoisActivity.setTelnetSocket(activity, new Socket());
      WhoisActivity.getTelnetSocket(activity).setSoTimeout(15000);
      WhoisActivity.getTelnetSocket(activity).setKeepAlive(true);
      WhoisActivity.getTelnetSocket(activity).connect(endpoint, 15000);

      output.append("Connected.<br />");
      publishProgress();
    } catch (Exception error) {
      error.printStackTrace();
      output.append("<br />" + error.getLocalizedMessage());
      WhoisActivity.setTelnetSocket(activity, null);
    }
    return null;
  }

  protected final Object doInBackground(Object[] parameters) {
    return this.connectSocket();
  }

  protected final void onPostExecute(Object result) {
    WhoisActivity.showResult(activity, "", output.toString());
    WhoisActivity.getSearchButton(activity).setText("");
    WhoisActivity.getDomainInput(activity).setHint(R.string.telnet_hint_1);
  }

  protected final void onProgressUpdate(Object[] parameters) {
    WhoisActivity.appendResult(activity, "Telnet to " + target, output.toString());
  }
}
