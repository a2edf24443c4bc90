/*
 * Wraps a Link created by FormBuilder, exposing the widget and a visibility toggle.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

class LinkItem implements VisibilityControl {
  final Link link;

  LinkItem(FormBuilder formBuilder, Link link) {
    this.link = link;
  }

  @Override
  public Control getControl() {
    return link;
  }

  @Override
  public void setVisible(boolean visible) {
    link.setVisible(visible);
  }
}
