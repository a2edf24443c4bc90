/*
 * Text control with a CellLayout value set through setValue or applyValue.
 */
package norterex;

public interface ValueTextControl extends TextControl {
  void setValue(CellLayout v);

  void applyValue(CellLayout v);
}
