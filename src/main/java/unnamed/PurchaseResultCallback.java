/*
 * Receives whether a purchase was validated as bought.
 */
package unnamed;

public interface PurchaseResultCallback {
  void onPurchaseResultCallback(boolean purchased);
}
