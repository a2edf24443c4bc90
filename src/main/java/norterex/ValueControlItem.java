/*
 * Adapts a StatusIndicator and its widget to ValueSettable, forwarding setValue to the indicator
 * and returning the widget from getControl.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

class ValueControlItem implements ValueSettable {
  final StatusIndicator inner;
  final Control control;

  ValueControlItem(FormBuilder formBuilder, StatusIndicator inner, Control control) {
    this.inner = inner;
    this.control = control;
  }

  @Override
  public void setValue(@Nullable CellLayout value) {
    inner.setValue(value);
  }

  @Override
  public Control getControl() {
    return control;
  }
}
