/*
 * One selectable tool, identified by the string resource of its title.
 */
package unnamed;

public final class LookupAction {
  public final int titleRes;

  public LookupAction(int titleRes) {
    this.titleRes = titleRes;
  }
}
