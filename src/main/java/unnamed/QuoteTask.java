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

  public QuoteTask(WhoisActivity whoisActivity, String host) {
    activity = whoisActivity;
    this.host = host;
  }

  private String fetchQuote() {
    InetSocketAddress remoteAddress;
    String quote;
    Socket quoteSocket = null;
    try {
      quoteSocket = new Socket();
      quoteSocket.setSoTimeout(15000);
      remoteAddress = new InetSocketAddress(host, 17);
      quoteSocket.connect(remoteAddress, 15000);

      quote = WhoisActivity.readLine(new InputStreamReader(quoteSocket
          .getInputStream()));
    } catch (Exception e) {
      e.printStackTrace();
      quote = e.getLocalizedMessage();
    } finally {
      try {
        // Runs even if connecting failed; any exception from close, including one from a null
        // socket, is swallowed so it cannot replace the result.
        quoteSocket.close();
      } catch (Exception err) {
      }
    }
    return quote;
  }

  protected final Object doInBackground(Object[] params) {
    return fetchQuote();
  }

  protected final void onPostExecute(Object result) {
    String quote = (String) result;
    if (quote != null)
      WhoisActivity.showResult(activity, "Quote from " + host, quote);
  }

  protected final void onPreExecute() {
    WhoisActivity.appendResult(activity, "Fetching quote from <b>" + host + "</b>", "&#8230;");
  }
}
