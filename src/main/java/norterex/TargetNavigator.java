/*
 * Goes to one of the target commits, each of which must be a CommitChange. No targets does
 * nothing, and a single target is passed straight to the callback. Several targets are offered as
 * a popup menu at the mouse pointer, and the chosen item calls the callback.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Goes to one of the commits an action found: right away for a single one, else after the user picked it from a menu.
 */
public final class TargetNavigator {
    private TargetNavigator() {
    }

    public static void navigate(@NotNull List<?> targets, @NotNull DateFormats dateFormats, @NotNull ActionEnvironment environment,
                                @NotNull Consumer<CommitChange> onSelect) {
        if (targets.isEmpty()) {
            return;
        }
        if (targets.size() == 1) {
            onSelect.accept((CommitChange) targets.get(0));
            return;
        }
        // Display.getCurrent yields a display only on the UI thread, so this path must run there.
        final Shell shell = environment.getUiContext().getShell();
        PopupMenus.showMenuAt((menu, at) -> {
            for (Object target : targets) {
                final CommitChange change = (CommitChange) target;
                final MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(labelOf(change, dateFormats));
                // Each item captures its own change, so the chosen item reports its own commit.
                item.addListener(SWT.Selection, event -> onSelect.accept(change));
            }
        }, Display.getCurrent().getCursorLocation(), shell);
    }

    @NotNull
    private static String labelOf(@NotNull CommitChange change, @NotNull DateFormats dateFormats) {
        final CommitInfo4 info = change.getCommitInfo();
        if (info == null) {
            return change.getDisplayName();
        }
        // A tab separates the name from the author date; without commit info the label is the name
        // alone.
        return change.getDisplayName() + "\t" + dateFormats.getFormat().format(info.getAuthorDate());
    }
}
