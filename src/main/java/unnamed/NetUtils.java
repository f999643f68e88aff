/*
 * Network and address helpers. download returns a URL's body as text, or an empty string on I/O
 * failure. fetchJson and fetchPostalInfo share one pattern: 30-second timeouts, statuses 429, 404
 * and 400 mapped to an {"Error": message} object, other responses parsed as JSON, and exceptions
 * also turned into Error objects. Every network call first runs applyHttpSettings, reads bodies
 * through readStream and disconnects in finally.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.ellevik.whois.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;

public final class NetUtils
{
  public static final String download(String address)
  {
    applyHttpSettings();
    HttpURLConnection connection = null;
    try
    {
      URL url = new URL(address);

      connection = (HttpURLConnection)url.openConnection();
      connection.setConnectTimeout(3000);
      connection.setReadTimeout(10000);
      // Sends the request. On error statuses getInputStream throws, which lands in the IOException
      // branch and returns "".
      connection.getResponseCode();

      BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());

      return readStream(stream);
    } catch (MalformedURLException e) {
      return "";
    } catch (SocketTimeoutException e) {
      return "";
    } catch (IOException e) {
      return ""; } finally {
      if (connection != null)
        connection.disconnect();
    }
  }

  // Counts the leading one bits of a netmask; a one bit after a zero bit is rejected.
  public static final int prefixLength(InetAddress netmask)
  {
    boolean seenZero = false;
    byte[] bytes = netmask.getAddress();

    int i = 0;
    for (byte octet : bytes)
      for (int k = 128; k > 0; k >>>= 1) {
        if ((octet & k) != 0)
        {
          if (seenZero)
            throw new IllegalArgumentException("Invalid netmask.");
          i++;
        }
        else {
          seenZero = true;
        }
      }
    return i;
  }

  // Returns the shortest trailing part of the host name that is not a known domain suffix, or null.
  public static final String registrableDomain(String host) { String domain = "";
    String separator = "";
    String[] labels = host.split("\\.");
    for (int i = labels.length - 1; i >= 0; i--)
    {
      domain = labels[i] + separator + domain;

      if (!DomainSuffixes.suffixes.contains(domain))
        return domain;
      separator = "."; }
    return null; }

  static JSONObject fetchJson(String address) {
    JSONObject result = null;

    applyHttpSettings();
    HttpURLConnection connection = null;
    try
    {
      URL url = new URL(address);

      connection = (HttpURLConnection)url.openConnection();
      // Longer limits than download's 3-second connect and 10-second read timeouts; responses are
      // not served from cache.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(30000);
      connection.setUseCaches(false);

      result = null;

      // Other error statuses make getInputStream throw, landing in one of the catch branches
      // below.
      int responseCode = connection.getResponseCode();
      if (responseCode == 429) {
        result = new JSONObject();
        result.put("Error", "Limit exceeded. Please try again later.");
      } else if (responseCode == 404) {
        result = new JSONObject();
        result.put("Error", "Not found.");
      } else if (responseCode == 400) {
        result = new JSONObject();
        result.put("Error", "Invalid request.");
      } else {
        BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());

        result = new JSONObject(readStream(stream));
      }

      // Each catch builds its own Error object. If building it fails, the method returns null.
      return result; } catch (FileNotFoundException notFound) { notFound.printStackTrace();
      try {
        result = new JSONObject();
        result.put("Error", "Not found.");
        return result; } catch (Exception e) {
        notFound.printStackTrace();
        return null;
      }
    }
    catch (SocketTimeoutException timeout) {
      timeout.printStackTrace();
      try {
        result = new JSONObject();
        result.put("Error", "Connection timed out.");

        return result; } catch (Exception e) {
        timeout.printStackTrace();
        return null;
      }
    } catch (Exception error) {
      error.printStackTrace();
      try {
        result = new JSONObject();
        // The lowercased exception text becomes the error message, except that text containing the
        // service host fragment becomes "Connection error.". A null message throws here, and the
        // method returns null.
        String message = error.getMessage().toLowerCase(Locale.getDefault());
        if (message.contains("examplesoft")) {
          message = "Connection error.";
        }
        result.put("Error", message);
        return result;
      }
      catch (Exception e)
      {
        error.printStackTrace();
        return null;
      }
    } finally {
      if (connection != null)
        connection.disconnect();
    }
  }

  public static JSONObject fetchPostalInfo(Context context, String query) {
    JSONObject result = null;

    applyHttpSettings();
    HttpURLConnection connection = null;
    try
    {
      // Uri.encode leaves the listed characters unescaped, so slashes and '?' in the query pass
      // into the path as they are.
      URL url = new URL("https://examplesoft.example/geoip/postal/" + Uri.encode(query, "@#&=*+-_.,:!?()/~'%"));

      connection = (HttpURLConnection)url.openConnection();
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(30000);
      connection.setUseCaches(false);

      result = null;

      int responseCode = connection.getResponseCode();
      if (responseCode == 429) {
        result = new JSONObject();
        result.put("Error", "Limit exceeded. Please try again later.");
      } else if (responseCode == 404) {
        result = new JSONObject();
        // Differs from fetchJson only in this localized 404 hint and in the fixed endpoint.
        result.put("Error", context.getString(R.string.postal_hint_1));
      } else if (responseCode == 400) {
        result = new JSONObject();
        result.put("Error", "Invalid request.");
      } else {
        BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());

        result = new JSONObject(readStream(stream));
      }

      return result; } catch (FileNotFoundException notFound) { notFound.printStackTrace();
      try {
        result = new JSONObject();
        result.put("Error", "Not found.");
        return result; } catch (Exception e) {
        notFound.printStackTrace();
        return null;
      }
    }
    catch (SocketTimeoutException timeout) {
      timeout.printStackTrace();
      try {
        result = new JSONObject();
        result.put("Error", "Connection timed out.");

        return result; } catch (Exception e) {
        timeout.printStackTrace();
        return null;
      }
    } catch (Exception error) {
      error.printStackTrace();
      try {
        result = new JSONObject();
        String message = error.getMessage().toLowerCase(Locale.getDefault());
        if (message.contains("examplesoft")) {
          message = "Connection error.";
        }
        result.put("Error", message);
        return result;
      }
      catch (Exception e)
      {
        error.printStackTrace();
        return null;
      }
    } finally {
      if (connection != null)
        connection.disconnect();
    }
  }

  private static void applyHttpSettings()
  {
    // On API levels below 8 this turns off HTTP keep-alive for the whole process through a system
    // property; on later levels it does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
      System.setProperty("http.keepAlive", "false");
  }

  public static String readStream(InputStream stream)
  {
    Scanner scanner = new Scanner(stream);

    // The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
    // one token. An empty stream has no token and reads as "". Closing the Scanner also closes the
    // stream.
    String content = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";

    scanner.close();

    return content;
  }
}
