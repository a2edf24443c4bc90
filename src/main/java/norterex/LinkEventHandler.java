/*
 * Listens to mouse and menu events on a control and finds the link under a point of the graph
 * panel through LinkHandler.resolveLink. Mouse moves schedule a delayed check that shows the hand
 * cursor over a string link. A left press and release on the same link opens it. Leaving the
 * control or opening a context menu cancels the pending check, the press and the cursor.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows links of a graph panel's rows as clickable when the mouse rests on them and opens them on a click.
 */
final class LinkEventHandler implements Listener {
    private final ContextResolver popupResolver;
    private final GraphPanel view;
    private final LinkSelection selection;
    private final LinkResolver linkIdResolver;
    private final LinkHandlingSetting setting;
    private final LinkOpener opener;
    private final Control control;
    /**
     * One Runnable instance is kept so that timerExec reschedules or cancels the same pending
     * check; a new lambda each time would not match the one already queued.
     */
    private final Runnable hoverTask = this::showHoveredLink;

    private int mouseX;
    private int mouseY;
    @Nullable
    private Object pressedLink;

    LinkEventHandler(@NotNull ContextResolver popupResolver, @NotNull GraphPanel view, @NotNull LinkSelection selection,
                     @NotNull LinkResolver linkIdResolver, @NotNull LinkHandlingSetting setting, @NotNull LinkOpener opener,
                     @NotNull Control control) {
        this.popupResolver = popupResolver;
        this.view = view;
        this.selection = selection;
        this.linkIdResolver = linkIdResolver;
        this.setting = setting;
        this.opener = opener;
        this.control = control;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.MouseMove -> {
                mouseX = event.x;
                mouseY = event.y;
                // Each move restarts the timer, so the check runs only after the mouse has rested
                // for the hover delay, and it uses the last recorded position.
                control.getDisplay().timerExec(setting.getHoverDelay(), hoverTask);
            }
            case SWT.MouseDown -> pressedLink = event.button == 1 ? findLink(event.x, event.y) : null;
            case SWT.MouseUp -> {
                final Object link = event.button == 1 ? findLink(event.x, event.y) : null;
                // Opens only when button 1 is released over the same link it was pressed on and
                // that link is a String; dragging from one link to another opens nothing.
                if (link instanceof String url && Objects.equals(link, pressedLink)) {
                    opener.open(url);
                }
                pressedLink = null;
            }
            case SWT.MouseExit, SWT.MenuDetect -> {
                control.getDisplay().timerExec(-1, hoverTask);
                pressedLink = null;
                control.setCursor(null);
            }
            default -> {
            }
        }
    }

    private void showHoveredLink() {
        if (control.isDisposed()) {
            return;
        }
        final boolean link = findLink(mouseX, mouseY) instanceof String;
        control.setCursor(link ? control.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
    }

    @Nullable
    private Object findLink(int x, int y) {
        return LinkHandler.resolveLink(x, y, popupResolver, view, selection, linkIdResolver);
    }
}
