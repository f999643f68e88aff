/*
 * Runs as an AsyncTask: shows a non-cancelable progress dialog, fetches a payload from the
 * purchase server on a background thread, then on the UI thread asks the billing service for a buy
 * intent carrying that payload and launches the purchase flow. The callback gets the billing
 * response code; when the server returned nothing, no buy intent is requested and the callback is
 * not called.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.ellevik.whois.R;

public final class PurchaseTask extends AsyncTask
{
	private final IInAppBillingService billingService;
	
	private final Activity activity;
	
	private final PurchaseCallback callback;
	
	private final ItemType itemType;
	
	private final String sku;
	
	ProgressDialog dialog = null;
	
	public PurchaseTask(Activity activity, String sku, IInAppBillingService service, ItemType itemType, PurchaseCallback callback)
	{
		super();
		
		this.activity = activity;
		this.sku = sku;
		this.billingService = service;
		this.itemType = itemType;
		this.callback = callback;
	}
	
	@Override
	protected final Object doInBackground(Object... args)
	{
		return PurchaseServerClient.requestPayload(this.activity, this.sku);
	}
	
	/**
	 * Both onCancelled overloads only dismiss the dialog and do not notify the callback.
	 */
	@Override
	protected final void onCancelled(Object result)
	{
		if (this.dialog != null)
		{
			this.dialog.dismiss();
		}
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		final String responseSignature = (String) result;
		
		if (this.dialog != null)
		{
			this.dialog.dismiss();
		}
		
		if (!TextUtils.isEmpty(responseSignature))
		{
			try
			{
				// Billing API version 3; the server response is passed as the developer payload.
				final Bundle buyIntentBundle = this.billingService.getBuyIntent(3, this.activity.getPackageName(), this.sku, this.itemType.name(), responseSignature);

				int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
				// 0 is the billing "OK" response code
				if (responseCode == 0)
				{
					final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// Request code 30600 is what the activity's onActivityResult receives; the
					// fill-in intent and all flags are empty.
					this.activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
							30600,
							new Intent(),
							Integer.valueOf(0).intValue(),
							Integer.valueOf(0).intValue(),
							Integer.valueOf(0).intValue());
				}
				
				// Called for every response code, including failures, but skipped when either
				// caught exception is thrown.
				this.callback.onPurchaseCallback(responseCode);
			}
			catch (RemoteException ex)
			{
				ex.printStackTrace();
			}
			catch (IntentSender.SendIntentException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	protected final void onPreExecute()
	{
		dialog = new ProgressDialog(activity);
		dialog.setTitle(R.string.inapp_validate_title);
		dialog.setMessage(activity.getString(R.string.inapp_validate_message));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected final void onCancelled()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
