/*
 * A single-method callback, passed as the listener to HostingProvider.createView.
 */
package norterex;

public interface Refreshable {
  void refresh();
}
