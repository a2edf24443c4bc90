/*
 * Wraps a SectionPanel created on the given composite; each control added is placed under a
 * section titled "Directories".
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class DirectoriesPanel {
  private final SectionPanel panel;

  public DirectoriesPanel(Composite composite) {
    this.panel = new SectionPanel(composite);
  }

  public Composite getComposite() {
    return this.panel;
  }

  public void addSection(Control composite) {
    this.panel.add("Directories", composite, null, null);
  }
}
