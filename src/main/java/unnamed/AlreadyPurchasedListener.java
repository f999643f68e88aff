/*
 * Purchase error callback that acts only on error code 7: it tells the user the item is already
 * owned, stores NO_ADS as "1" in the activity's preferences and rebuilds the options menu so it
 * reflects that flag.
 */
package unnamed;

import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.ellevik.whois.WhoisActivity;

public final class AlreadyPurchasedListener
  implements PurchaseCallback
{
  final WhoisActivity activity;

  public AlreadyPurchasedListener(WhoisActivity paramWhoisActivity)
  {
    this.activity = paramWhoisActivity;
  }

  @Override
  public final void onPurchaseCallback(int paramInt)
  {
    if (paramInt == 7)
    {
      Toast.makeText(this.activity, "You have already purchased this item.", 0).show();
      PrefsHelper.putPreference(this.activity, WhoisActivity.class.getName(), "NO_ADS", "1");
      ActivityCompat.invalidateOptionsMenu(this.activity);
    }
  }
}
