/*
 * UiUpdater subclass whose update step refreshes the owning LabelControl from its pending text.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class LabelUpdater extends UiUpdater {
  final LabelControl owner;

  LabelUpdater(LabelControl owner, int tries, boolean logSuccess, Control reference) {
    super(tries, logSuccess, reference);
    this.owner = owner;
  }

  @Override
  public void update() {
    owner.refresh();
  }
}
