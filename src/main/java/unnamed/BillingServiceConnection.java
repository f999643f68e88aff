/*
 * Links the billing service binding to the activity. On connect it wraps the binder, stores it in
 * the activity and starts the ad-removal check; on disconnect it clears the stored service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.ellevik.whois.WhoisActivity;

public final class BillingServiceConnection implements
		ServiceConnection {

	final WhoisActivity activity;

	public BillingServiceConnection(WhoisActivity whoisActivity) {
		this.activity = whoisActivity;
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		WhoisActivity.setBillingService(activity, null);
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		WhoisActivity
				.setBillingService(activity, IInAppBillingService.Stub.asInterface(service));
		// Must run after the store above, because the task reads the service back from the
		// activity.
		new NoAdsCheckTask(this).execute();
	}

}
