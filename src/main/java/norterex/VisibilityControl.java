/*
 * Control provider whose control can be shown or hidden.
 */
package norterex;

public interface VisibilityControl extends ControlProvider {
  void setVisible(boolean b);
}
