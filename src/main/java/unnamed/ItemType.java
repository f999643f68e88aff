package unnamed;

/**
 * List of item types available for in-app purchases.
 * 
 */
public enum ItemType
{
	/**
	 * Managed (one-time) product
	 */
	inapp,
	
	/**
	 * (Recurring) subscription
	 */
	subs;
}
