package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The area of the commit graph: banners stacked on top, each shown only while it has something to tell, and the
 * graph filling the rest.
 */
final class ContentStack {
  @NotNull private final Composite composite;

  ContentStack(@NotNull Composite parent, @NotNull Runnable onResize) {
    composite = new Composite(parent, SWT.NONE);
    final GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    composite.setLayout(layout);
    composite.addListener(SWT.Resize, event -> onResize.run());
  }

  @NotNull
  Composite getComposite() {
    return composite;
  }

  @NotNull
  <T extends ProblemPanelBase> T add(@NotNull T panel) {
    final Composite banner = panel.create(composite);
    final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
    data.exclude = !banner.getVisible();
    banner.setLayoutData(data);
    return panel;
  }

  /** Places the graph below the banners; returns the control of the whole area. */
  @NotNull
  Control addGraph(@NotNull GraphAdapter graph) {
    final Control canvas = graph.getCanvas();
    canvas.moveBelow(null);
    canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    composite.layout(true, true);
    return composite;
  }

  void dispose() {
    composite.dispose();
  }
}
