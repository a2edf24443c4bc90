/*
 * Shows, in a list inside its tab, each selected repository whose branch has an upstream, as
 * "name: branch". attach registers contextChanged on the window selection, and contextChanged
 * queues update on the UI executor, which rebuilds the list from scratch. The context menu is
 * rebuilt every time it is shown, from the added actions or, when none were added, from the
 * commands of the action map, and the refresh action always comes last. dispose stops later
 * updates and drops the actions.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outgoing tab of the working tree window: the selected repositories whose branch has an upstream to push to, with
 * the outgoing actions in its context menu.
 */
final class OutgoingPanelController {
    @NotNull
    private final RefreshAction refreshAction;
    @NotNull
    private final Executor uiExecutor;
    /**
     * LinkedHashSet drops duplicates and keeps the order of addActions, which becomes the order of
     * the menu items.
     */
    private final Set<Command> actions = new LinkedHashSet<>();
    @Nullable
    private FrameSelectionProvider selection;
    @Nullable
    private ActionMap actionMap;
    @Nullable
    private org.eclipse.swt.widgets.List list;
    /**
     * Once set, contextChanged queues no more updates and any update already queued returns
     * without touching the list.
     */
    private boolean disposed;

    OutgoingPanelController(@NotNull RefreshAction refreshAction, @NotNull AppContext appContext, @NotNull ListLoaderFactory loaders,
                            @NotNull AppContext services, @NotNull Executor uiExecutor, @NotNull WorkScope scope, @NotNull UiContext uiContext) {
        this.refreshAction = refreshAction;
        this.uiExecutor = uiExecutor;
    }

    @NotNull
    TabView createTab(@NotNull String id, @NotNull TabSelection tabSelection) {
        return new TabView(id, Translations.get("Outgoing"), tabSelection) {
            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                final org.eclipse.swt.widgets.List control = new org.eclipse.swt.widgets.List(parent, SWT.MULTI | SWT.V_SCROLL);
                final Menu menu = new Menu(control);
                // The menu is filled each time it opens, so labels and enabled states reflect the
                // moment of opening.
                menu.addListener(SWT.Show, event -> fillMenu(menu));
                control.setMenu(menu);
                // Kept so later updates can reach the widget; the immediate update fills it with
                // the current selection.
                list = control;
                update();
                return control;
            }
        };
    }

    /** Follows the selection of the window. */
    void attach(@NotNull FrameSelectionProvider selection) {
        this.selection = selection;
        selection.addSelectionListener(this::contextChanged);
    }

    /** Shows the outgoing state anew, after the selection or the preferences changed. */
    void contextChanged() {
        if (!disposed) {
            // update works on the SWT list, so it runs through the UI executor rather than on the
            // caller's thread.
            uiExecutor.execute(this::update);
        }
    }

    void addActions(@NotNull List<Command> added) {
        actions.addAll(added);
    }

    void setActionMap(@NotNull ActionMap actionMap) {
        this.actionMap = actionMap;
    }

    void dispose() {
        disposed = true;
        actions.clear();
    }

    private void fillMenu(@NotNull Menu menu) {
        // Old items are disposed first, otherwise each opening would append another copy of the
        // commands.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final List<Command> commands = new ArrayList<>(actions);
        // The action map is only a fallback, used when no actions were added.
        if (commands.isEmpty() && actionMap != null) {
            for (String location : actionMap.getLocations()) {
                commands.add(actionMap.getCommand(location));
            }
        }
        // Refresh is appended to whichever set of commands was chosen, so the menu is never empty.
        commands.add(refreshAction);
        for (Command command : commands) {
            // Enabled state is recomputed right before isEnabled is read.
            command.updateEnabled();
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            // A command without a label shows its id.
            item.setText(command.getLabel() != null ? command.getLabel() : command.getId());
            item.setEnabled(command.isEnabled());
            item.addListener(SWT.Selection, event -> command.run());
        }
    }

    private void update() {
        // Read into a local so the checks and the updates below use the same widget.
        final org.eclipse.swt.widgets.List control = list;
        if (disposed || control == null || control.isDisposed()) {
            return;
        }
        // Cleared before the selection check, so the list ends up empty while no selection is
        // attached.
        control.removeAll();
        if (selection == null) {
            return;
        }
        for (FileStatus repository : selection.getSelectedRepositories()) {
            final Branch branch = repository.getBranch();
            // Repositories without a branch, or whose branch has no upstream, are left out.
            if (branch != null && branch.hasUpstream()) {
                control.add(repository.getName() + ": " + branch.getName());
            }
        }
    }
}
