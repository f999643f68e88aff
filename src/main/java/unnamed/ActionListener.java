/*
 * Receives the tool the user picked, so the search screen can be set up for it.
 */
package unnamed;

public interface ActionListener {
  void showAction(LookupAction lookupAction);
}
