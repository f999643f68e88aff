package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

/**
 * Use this to check if a user has purchased specified in-app products.
 */
public final class PurchaseChecker
{
	/**
	 * Gets a boolean indicating whether a user has already purchased a
	 * specified in-app product.
	 * 
	 * @param context
	 *            The application context.
	 * @param billingService
	 *            An instance of IInAppBillingService.
	 * @param type
	 *            The type of in-app item.
	 * @param sku
	 *            The SKU of the item.
	 * @return true if the SKU is in the owned item list, false otherwise.
	 */
	public static final boolean isPurchased(Context context, IInAppBillingService billingService, ItemType type,
			String sku)
	{
		try
		{
			Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), type.name(), null);
			if (ownedItems != null)
			{
				List<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if (ownedSkus != null)
				{
					for (String s : ownedSkus)
					{
						if (sku.equals(s))
						{
							return true;
						}
					}
				}
			}
		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
}
