/*
 * Drives a push button that expands or collapses a content control. Each click flips the expanded
 * flag, and update then rewrites the button's arrow and label, shows or hides the content, and
 * excludes it from the grid layout while it is hidden. The content may be set after construction;
 * until then only the label changes. When the shell is already showing, it is laid out again and
 * its height recomputed at its current width.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A toggle that shows or hides a section of further options; the dialog grows or shrinks with it.
 */
final class MoreOptionsPanel {
    @NotNull
    private final String label;
    @NotNull
    private final Button toggle;
    @Nullable
    private Control content;
    private boolean expanded;

    MoreOptionsPanel(@NotNull String label, @NotNull Composite parent, @NotNull AbstractDialog dialog) {
        this.label = label;
        toggle = new Button(parent, SWT.PUSH);
        toggle.addListener(SWT.Selection, event -> setExpanded(!expanded));
        update();
    }

    void setContent(@NotNull Control content) {
        this.content = content;
        update();
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
        update();
    }

    void attachTo(@NotNull ButtonArgs group) {
        group.register(toggle);
    }

    @NotNull
    Control getControl() {
        return toggle;
    }

    private void update() {
        toggle.setText((expanded ? "\u25BE " : "\u25B8 ") + label);
        if (content == null) {
            return;
        }
        content.setVisible(expanded);
        // Content with other layout data gets a new GridData, because GridData carries the exclude
        // flag that stops hidden content from keeping its space.
        if (content.getLayoutData() instanceof GridData data) {
            data.exclude = !expanded;
        } else {
            final GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            data.exclude = !expanded;
            content.setLayoutData(data);
        }
        final Shell shell = toggle.getShell();
        if (shell.isVisible()) {
            shell.layout(true, true);
            final Point size = shell.computeSize(shell.getSize().x, SWT.DEFAULT);
            shell.setSize(shell.getSize().x, size.y);
        }
    }
}
