/*
 * Fetches one line from the Daytime service (TCP port 13) on the given host, with 15-second
 * connect and read timeouts, and shows it under a "Daytime" heading. On failure the exception's
 * localized message is returned instead, so the user sees the error in place of a time.
 * onPreExecute first appends a placeholder line naming the host.
 */
package unnamed;

import android.os.AsyncTask;

import com.ellevik.whois.WhoisActivity;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class DaytimeTask extends AsyncTask {
  final WhoisActivity activity;
  private final String host;

  public DaytimeTask(WhoisActivity whoisActivity, String host) {
    this.activity = whoisActivity;
    this.host = host;
  }

  private String fetchDaytime() {
    InetSocketAddress remoteAddress;
    Socket daytimeSocket = null;
    String daytime;
    try {
      daytimeSocket = new Socket();
      daytimeSocket.setSoTimeout(15000);
      remoteAddress = new InetSocketAddress(this.host, 13);
      daytimeSocket.connect(remoteAddress, 15000);

      daytime = WhoisActivity.readLine(new InputStreamReader(daytimeSocket.getInputStream()));
    } catch (Exception e) {
      e.printStackTrace();
      daytime = e.getLocalizedMessage();
    } finally {
      try {
        daytimeSocket.close();
      } catch (Exception err) {
      }
    }
    return daytime;
  }

  protected final Object doInBackground(Object[] params) {
    return fetchDaytime();
  }

  protected final void onPostExecute(Object result) {
    String daytime = (String) result;
    // A null string leaves the placeholder as the last thing shown.
    if (null != daytime)
      WhoisActivity.showResult(this.activity, "Daytime", daytime);
  }

  protected final void onPreExecute() {
    WhoisActivity.appendResult(this.activity, "Fetching daytime from <b>" + this.host + "</b>", "&#8230;");
  }
}
