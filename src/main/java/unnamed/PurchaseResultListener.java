/*
 * On a successful purchase, stores NO_ADS as "1", thanks the user, cancels the ad helper's pending retry,
 * hides the ad view (visibility 8 is View.GONE) and rebuilds the options menu; a failed purchase
 * does nothing.
 */
package unnamed;

import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.ellevik.whois.WhoisActivity;

public final class PurchaseResultListener
  implements PurchaseResultCallback
{
  final WhoisActivity activity;

  public PurchaseResultListener(WhoisActivity paramWhoisActivity)
  {
    this.activity = paramWhoisActivity;
  }

  @Override
  public final void onPurchaseResultCallback(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      PrefsHelper.putPreference(this.activity, WhoisActivity.class.getName(), "NO_ADS", "1");
      Toast.makeText(this.activity, "Thank you for your purchase!", 0).show();
      WhoisActivity.getHelper(this.activity).cancelRetry();
      WhoisActivity.getAdView(this.activity).setVisibility(8);
      ActivityCompat.invalidateOptionsMenu(this.activity);
    }
  }
}
