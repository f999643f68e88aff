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

  public ExternalIpTask(WhoisActivity whoisActivity) {
    activity = whoisActivity;
  }

  protected final Object doInBackground(Object[] params) {
    String url = "https://vendor.example/geoip/extip";
    return NetUtils.fetchJson(url);
  }

  protected final void onCancelled() {
    progressDialog.dismiss();
  }

  protected final void onPostExecute(Object result) {
    JSONObject jsonObject = (JSONObject) result;
    progressDialog.dismiss();
    WhoisActivity.showGeoIpResult(activity, "", jsonObject);
  }

  protected final void onPreExecute() {
    progressDialog = new ProgressDialog(activity);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setTitle("External IP");
    progressDialog.setMessage("Getting external IP ...");
    progressDialog.setCancelable(true);
    progressDialog.show();
  }
}
