/*
 * Fetches one line from the Quote of the Day service (TCP port 17) on the given host, with
 * 15-second connect and read timeouts, after appending a placeholder that names the host. The
 * line, or on failure the exception's localized message, is shown under a heading with the host
 * name.
 */
package unnamed;

import android.os.AsyncTask;

import com.ellevik.whois.WhoisActivity;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class QuoteTask extends AsyncTask {
  final WhoisActivity activity;
  private final String host;

  public QuoteTask(WhoisActivity paramWhoisActivity, String paramString) {
    activity = paramWhoisActivity;
    host = paramString;
  }

  private String fetchQuote() {
    InetSocketAddress remoteAddress;
    String str;
    Socket quotSocket = null;
    try {
      quotSocket = new Socket();
      quotSocket.setSoTimeout(15000);
      remoteAddress = new InetSocketAddress(host, 17);
      quotSocket.connect(remoteAddress, 15000);

      str = WhoisActivity.readLine(new InputStreamReader(quotSocket
          .getInputStream()));
    } catch (Exception localException) {
      localException.printStackTrace();
      str = localException.getLocalizedMessage();
    } finally {
      try {
        // Runs even if connecting failed; any exception from close, including one from a null
        // socket, is swallowed so it cannot replace the result.
        quotSocket.close();
      } catch (Exception err) {
      }
    }
    return str;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject) {
    return fetchQuote();
  }

  protected final void onPostExecute(Object paramString) {
    String quote = (String) paramString;
    if (quote != null)
      WhoisActivity.showResult(activity, "Quote from " + host, quote);
  }

  protected final void onPreExecute() {
    WhoisActivity.appendResult(activity, "Fetching quote from <b>" + host + "</b>", "&#8230;");
  }
}
