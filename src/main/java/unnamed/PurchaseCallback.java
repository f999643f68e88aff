/*
 * Receives the billing response code of a buy request.
 */
package unnamed;

public interface PurchaseCallback {
  void onPurchaseCallback(int responseCode);
}
