/*
 * Verifies a completed purchase with the server on a background thread behind a non-cancelable
 * progress dialog, then reports the outcome to the callback on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ellevik.whois.R;

public final class ValidationTask extends AsyncTask
{
	private final PurchaseResultCallback callback;
	
	private final Activity activity;
	
	private final String response;
	private final String signature;
	
	ProgressDialog dialog = null;
	
	public ValidationTask(Activity activity, String response, String signature, PurchaseResultCallback callback)
	{
		super();
		
		this.activity = activity;
		this.response = response;
		this.signature = signature;
		this.callback = callback;
	}
	
	@Override
	protected final Object doInBackground(Object... args)
	{
		return PurchaseServerClient.verifyPurchase(this.activity, this.response, this.signature);
	}

	/**
	 * Cancellation, through either overload, dismisses the dialog and reports the purchase as not
	 * verified.
	 */
	@Override
	protected final void onCancelled(Object result)
	{
		if (this.dialog != null)
		{
			this.dialog.dismiss();
		}
		
		this.callback.onPurchaseResultCallback(false);
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		final String purchaseVerified = (String) result;
		
		if (this.dialog != null)
		{
			this.dialog.dismiss();
		}
		
		// Only a body that is "1" after trimming reports success; any other body, or null, calls
		// nothing, so the callback may never fire.
		if (!TextUtils.isEmpty(purchaseVerified))
		{
			if ("1".equals(purchaseVerified.trim()))
			{
				this.callback.onPurchaseResultCallback(true);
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
		if (this.dialog != null)
		{
			this.dialog.dismiss();
		}
		
		this.callback.onPurchaseResultCallback(false);
	}
}
