/*
 * UiUpdater subclass whose update step refreshes the owning ValueLabelControl's text and value
 * from its pending state.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class ValueLabelUpdater extends UiUpdater {
  final ValueLabelControl owner;

  ValueLabelUpdater(ValueLabelControl owner, int tries, boolean logSuccess,
      Control reference) {
    super(tries, logSuccess, reference);
    this.owner = owner;
  }

  @Override
  public void update() {
    owner.refresh();
  }
}
