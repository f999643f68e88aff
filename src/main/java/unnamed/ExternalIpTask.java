/*
 * Looks up the device's external IP by fetching JSON from a fixed web service on the background
 * thread while a cancelable spinner dialog is shown. The parsed object goes to showGeoIpResult
 * with an empty query label, and the dialog is dismissed both on completion and on cancel.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ellevik.whois.WhoisActivity;

import org.json.JSONObject;

public final class ExternalIpTask extends AsyncTask {
  private ProgressDialog progressDialog;
  final WhoisActivity activity;

  public ExternalIpTask(WhoisActivity paramWhoisActivity) {
    activity = paramWhoisActivity;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject) {
    String url = "https://vendor.example/geoip/extip";
    return NetUtils.fetchJson(url);
  }

  protected final void onCancelled() {
    progressDialog.dismiss();
  }

  protected final void onPostExecute(Object localJSONObject) {
    JSONObject jsonObject = (JSONObject) localJSONObject;
    progressDialog.dismiss();
    WhoisActivity.showGeoIpResult(activity, "", jsonObject);
  }

  protected final void onPreExecute() {
    progressDialog = new ProgressDialog(activity);
    progressDialog.setCanceledOnTouchOutside(false);
    // Style 0 is ProgressDialog.STYLE_SPINNER, an indeterminate spinner.
    progressDialog.setProgressStyle(0);
    progressDialog.setTitle("External IP");
    progressDialog.setMessage("Getting external IP ...");
    progressDialog.setCancelable(true);
    progressDialog.show();
  }
}
