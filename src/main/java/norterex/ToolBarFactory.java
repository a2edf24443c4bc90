package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

/**
 * The notification area of a window: a link per notice that the area shows; clicking it dismisses the notice.
 */
public final class ToolBarFactory {
    private static final int UPDATE_DELAY = 1000;

    private ToolBarFactory() {
    }

    @NotNull
    public static Control create(@NotNull ActionGroup area, @NotNull ActionManager manager, @NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.marginTop = layout.marginBottom = 0;
        composite.setLayout(layout);
        final List<ActionItem> shown = new ArrayList<>();
        final Runnable[] update = new Runnable[1];
        update[0] = () -> {
            if (composite.isDisposed()) {
                return;
            }
            final List<ActionItem> notices = manager.getNotices(area);
            if (!notices.equals(shown)) {
                shown.clear();
                shown.addAll(notices);
                for (Control child : composite.getChildren()) {
                    child.dispose();
                }
                for (ActionItem notice : notices) {
                    final Link link = new Link(composite, SWT.NONE);
                    link.setText("<a>" + (notice.getTitle() != null ? notice.getTitle() : notice.getId()) + "</a>");
                    link.addListener(SWT.Selection, e -> {
                        notice.setDismissed(true);
                        manager.noticeChanged(notice);
                    });
                }
                composite.getParent().layout(true, true);
            }
            composite.getDisplay().timerExec(UPDATE_DELAY, update[0]);
        };
        update[0].run();
        return composite;
    }
}
