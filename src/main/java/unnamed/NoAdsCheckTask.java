/*
 * Decides whether to hide the ad filler once the billing service connects. doInBackground asks
 * PurchaseChecker whether the in-app product is owned. onPostExecute then updates the NO_ADS flag
 * and the NO_ADS_COUNT counter in the activity's preferences. Together these let a device that
 * once had the purchase confirmed keep ads hidden for a limited number of further checks when the
 * purchase is not confirmed.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.ellevik.whois.WhoisActivity;

final class NoAdsCheckTask extends AsyncTask<Void, Void, Boolean> {

	final BillingServiceConnection connection;

	NoAdsCheckTask(
			final BillingServiceConnection billingServiceConnection) {
		this.connection = billingServiceConnection;
	}

	@Override
	protected final Boolean doInBackground(final Void... params) {
		return PurchaseChecker.isPurchased(connection.activity, WhoisActivity
				.getBillingService(connection.activity), ItemType.inapp, "com.ellevik.whois.pro");
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		// Any result other than Boolean.FALSE, including null, takes the purchased branch below.
		if (Boolean.FALSE.equals(result)) {

			final String noAds = PrefsHelper.getPreference(
					connection.activity, WhoisActivity.class.getName(),
					"NO_ADS");
			if (!TextUtils.isEmpty(noAds) && "1".equals(noAds)) {
				final String count = PrefsHelper.getPreference(
						connection.activity, WhoisActivity.class.getName(),
						"NO_ADS_COUNT");

				// The first unconfirmed check hides ads and starts the counter at 1; later checks
				// increment it and keep hiding ads while the new value is at most 20. A stored
				// count of 20 becomes 21, which removes the flag and leaves the filler alone.
				if (TextUtils.isEmpty(count)) {
					WhoisActivity.getAdFiller(connection.activity).setVisibility(View.GONE);
					PrefsHelper.putPreference(connection.activity,
							WhoisActivity.class.getName(), "NO_ADS_COUNT",
							"1");
				} else {
					try {
						final int val = Integer.parseInt(count) + 1;
						PrefsHelper
								.putPreference(connection.activity,
										WhoisActivity.class.getName(),
										"NO_ADS_COUNT",
										String.valueOf(val));
						if (val > 20) {
							PrefsHelper.removePreference(
									connection.activity,
									WhoisActivity.class.getName(),
									"NO_ADS");
						} else {
							WhoisActivity.getAdFiller(connection.activity).setVisibility(
									View.GONE);
						}
					} catch (final Exception e) {
						PrefsHelper.putPreference(connection.activity,
								WhoisActivity.class.getName(),
								"NO_ADS_COUNT", "1");
						PrefsHelper.removePreference(connection.activity,
								WhoisActivity.class.getName(), "NO_ADS");
					}
				}
			} else {
				PrefsHelper.removePreference(connection.activity,
						WhoisActivity.class.getName(), "NO_ADS_COUNT");
			}

		} else {
			PrefsHelper.putPreference(connection.activity,
					WhoisActivity.class.getName(), "NO_ADS", "1");
			PrefsHelper.removePreference(connection.activity,
					WhoisActivity.class.getName(), "NO_ADS_COUNT");
			// Forces the options menu to be rebuilt after the flag is set.
			ActivityCompat.invalidateOptionsMenu(connection.activity);
			WhoisActivity.getAdFiller(connection.activity).setVisibility(View.GONE);
		}
	}

}
