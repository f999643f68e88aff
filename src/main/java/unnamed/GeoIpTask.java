/*
 * Fetches geolocation JSON for a host name or IP address and passes it to the activity for
 * display. onPreExecute posts a heading with an empty body and hides the share item. fetchGeoIp
 * runs in the background and resolves names to an address first. onPostExecute hands the
 * JSONObject to showGeoIpResult and shows the share item again.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import com.ellevik.whois.WhoisActivity;

import org.json.JSONObject;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Type;

public final class GeoIpTask extends AsyncTask {


     private final String query;


     public GeoIpTask(final WhoisActivity activity, final String query) {
          this.activity = activity;
          this.query = query;
     }


     @Override
     protected final void onPreExecute() {
          WhoisActivity.appendResult(activity, "Fetching GeoIP info for " + query, "");
          if (WhoisActivity.getShareMenuItem(activity) != null) {
               WhoisActivity.getShareMenuItem(activity).setVisible(false);
          }
     }


     @Override
     protected final Object doInBackground(final Object... params) {
          return fetchGeoIp(); 
     }


     final WhoisActivity activity;

     
     @Override
     protected final void onPostExecute(final Object result) {
          
          final JSONObject jsonObject = (JSONObject) result;

          WhoisActivity.showGeoIpResult(this.activity, query, jsonObject);
          
          if (WhoisActivity.getShareMenuItem(this.activity) != null) {
               WhoisActivity.getShareMenuItem(this.activity).setVisible(true);
          }
     }


     private JSONObject fetchGeoIp() {
          
          String ipAddress = null;
          // Non-IP queries are resolved with an A lookup and the first record's address is used.
          // An empty answer or any exception leaves ipAddress null, and the raw query is sent
          // instead.
          if (!WhoisActivity.isIpAddress(query)) {
               try {
                    final Lookup lookup = new Lookup(this.query, Type.A);
                    final Record[] records = lookup.run();
                    if (records.length > 0) {
                         ipAddress = ((ARecord) records[0]).getAddress().getHostAddress();
                    }
               } catch (Exception exception) {
                    // fall back to the query itself
               }
          }
          
          // Uri.encode leaves the listed characters as they are, so ".", ":" and "/" pass through
          // unchanged. Other characters are percent-encoded; for example, a space becomes %20.
          return NetUtils.fetchJson("https://geo.example/geoip/" + Uri.encode(ipAddress == null ? this.query : ipAddress, "@#&=*+-_.,:!?()/~'%"));
     }

}
