/*
 * Sends form-encoded HTTPS POSTs to a purchase server: requestPayload sends the package, product
 * and device identifiers to fetch a payload string, and verifyPurchase sends the billing response
 * and signature to get a verdict. Both go through postWithRetry, which returns the whole response
 * body, or null after two failed attempts. Endpoint URLs are Base64-decoded into static fields
 * once, when the class loads.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.vending.licensing.util.Base64;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts payload requests and purchase verifications to the purchase server.
 */
public final class PurchaseServerClient
{
	// Only requestUrl and verifyUrl are used.
	private static final String unusedUrl = decodeUnusedUrl();
	private static final String spareUrl = decodeSpareUrl();

	private static final String requestUrl = decodeRequestUrl();
	private static final String verifyUrl = decodeVerifyUrl();
	private static final String extraUrl = decodeExtraUrl();

	/**
	 * Each decode method turns a Base64 constant into a UTF-8 string; on failure it logs and
	 * returns null, leaving that URL field null.
	 */
	private static final String decodeSpareUrl()
	{
		String url = null;
		
		try
		{
			url = new String(Base64.decode("aHR0cHM6Ly9hcHBzcm9wb3MuY29tL2xjL2E="), "UTF-8");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return url;
	}
	
	private static final String decodeUnusedUrl()
	{
		String url = null;
		
		try
		{
			url = new String(Base64.decode("aHR0cHM6Ly9hcHBzcm9wb3MuY29tL2xjL3Y="), "UTF-8");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return url;
	}
	
	private static final String decodeRequestUrl()
	{
		String url = null;
		
		try
		{
			url = new String(Base64.decode("aHR0cHM6Ly9hcHBzcm9wb3MuY29tL2lhYi9k"), "UTF-8");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return url;
	}
	
	private static final String decodeVerifyUrl()
	{
		String url = null;
		
		try
		{
			url = new String(Base64.decode("aHR0cHM6Ly9hcHBzcm9wb3MuY29tL2lhYi92"), "UTF-8");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return url;
	}
	
	private static final String decodeExtraUrl()
	{
		String url = null;
		
		try
		{
			url = new String(Base64.decode("aHR0cHM6Ly9hcHBzcm9wb3MuY29tL2lhYi92ZXI="), "UTF-8");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return url;
	}
	
	/**
	 * Requests the developer payload for a product from the server.
	 * 
	 * @param context
	 *            The application context.
	 * @param productId
	 *            The product ID to request a payload for.
	 * @return NULL or the response from the server.
	 */
	public static final String requestPayload(Context context, String productId)
	{
		// On API 9 and later the serial comes from Build.SERIAL; older versions read the
		// ro.serialno system property through reflection on the SystemProperties class, and serial
		// stays null if that fails.
		String serial = null;
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID); 
				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			serial = Build.SERIAL;
		}
		else
		{
			try
			{
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				serial = (String) get.invoke(c, "ro.serialno");
			}
			catch (Exception ignored)
			{
			}
		}
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("package", context.getPackageName()));
		postParams.add(new BasicNameValuePair("product", productId));
		if (TextUtils.isEmpty(serial))
		{
			postParams.add(new BasicNameValuePair("aid", serial));
		}
		if (TextUtils.isEmpty(androidId))
		{
			postParams.add(new BasicNameValuePair("serial", androidId));
		}
		
		return postWithRetry(requestUrl, postParams, 0);
	}
	
	/**
	 * Verifies if a purchase is valid.
	 * 
	 * @param context
	 *            The application context.
	 * @param response
	 *            The response that was returned from the in-app client.
	 * @param signature
	 *            The signature that was returned from the in-app client.
	 * @return NULL or the response from the server.
	 */
	public static final String verifyPurchase(Context context, String response, String signature)
	{
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("package", context.getPackageName()));
		postParams.add(new BasicNameValuePair("response", response));
		postParams.add(new BasicNameValuePair("signature", signature));
		return postWithRetry(verifyUrl, postParams, 0);
	}
	
	/**
	 * Encodes POST parameters.
	 */
	private static final String encodeParams(List params)
	{
		StringBuilder postString = new StringBuilder();
		
		boolean first = true;
		
		for (NameValuePair pair : (List<NameValuePair>) params)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				postString.append("&");
			}
			
			try
			{
				postString.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			catch (UnsupportedEncodingException ex)
			{
				ex.printStackTrace();
			}
		}
		
		return postString.toString();
	}
	
	/**
	 * Executes HTTP POST command, trying at most twice.
	 */
	private static final String postWithRetry(String url, List params, int retries)
	{
		HttpsURLConnection connection = null;
		
		try
		{
			final String content = encodeParams(params);

			connection = (HttpsURLConnection) new URL(url).openConnection();
			// Read timeout is 10 seconds and connect timeout 15 seconds.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// getBytes uses the default charset while the body is written as UTF-8; the lengths
			// agree because URL-encoded text is plain ASCII.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(content.getBytes().length));
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			final DataOutputStream os = new DataOutputStream(connection.getOutputStream());
			final BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			wr.write(content);
			wr.flush();
			wr.close();
			
			final InputStream is = connection.getInputStream();
			
			Scanner scanner = new Scanner(is);
			// The "\\A" delimiter makes next() return the whole stream as one token; an empty body
			// makes next() throw, which counts as a failed attempt.
			String result = scanner.useDelimiter("\\A").next();
			scanner.close();
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (++retries < 2)
			{
				return postWithRetry(url, params, retries);
			}
		}
		finally
		{
			// finally runs only after a nested retry returns, so the first connection is released
			// at that point.
			if (connection != null) connection.disconnect();
		}
		
		return null;
	}
}
