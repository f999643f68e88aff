/*
 * Sends one command over the socket opened by TelnetConnectTask, reads one block of reply, then
 * closes the socket and clears it from the activity, so each connection carries a single exchange.
 * CRLF line breaks in the reply become <br /> for display, and onPostExecute shows the text and
 * switches the input hint back.
 */
package unnamed;

import android.os.AsyncTask;

import com.ellevik.whois.R;
import com.ellevik.whois.WhoisActivity;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class TelnetSendTask extends AsyncTask {
  final WhoisActivity activity;
  private final String command;
  private StringBuilder output = new StringBuilder();

  public TelnetSendTask(WhoisActivity whoisActivity, String command) {
    activity = whoisActivity;
    this.command = command;
  }

  private Void sendCommand() {
    try {
      OutputStreamWriter outputWriter = new OutputStreamWriter(WhoisActivity.getTelnetSocket(this.activity).getOutputStream());
      // The command ends with CRLF, the line ending telnet uses.
      WhoisActivity.writeAndFlush(outputWriter, this.command + "\r\n");

      InputStreamReader inputReader = new InputStreamReader(WhoisActivity.getTelnetSocket(this.activity).getInputStream());
      String responseData = WhoisActivity.readBlock(inputReader).replaceAll("\\r\\n", "<br />");
      output.append(responseData);
      WhoisActivity.getTelnetSocket(this.activity).close();
      WhoisActivity.setTelnetSocket(this.activity, null);
      output.append("<br />Disconnected.");
      publishProgress();
    } catch (Exception e) {
      e.printStackTrace();
      output.append("<br />" + e.getMessage());

      // On failure the stored socket is cleared only if it is not connected; a connected socket
      // stays in place for another attempt.
      if ((WhoisActivity.getTelnetSocket(this.activity) != null) && (!WhoisActivity.getTelnetSocket(this.activity).isConnected())) {
        WhoisActivity.setTelnetSocket(this.activity, null);
      }
    }
    return null;
  }

  protected final Object doInBackground(Object[] params) {
    return this.sendCommand();
  }

  protected final void onPostExecute(Object result) {
    WhoisActivity.showResult(activity, "", this.output.toString());
    WhoisActivity.getSearchButton(activity).setText("");
    WhoisActivity.getDomainInput(activity).setHint(R.string.telnet_hint);
  }
}
