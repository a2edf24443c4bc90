/*
 * Shows a dialog, modal to the active shell if there is one, listing new remote branches, each
 * checked, with a check box to fetch everything instead. The constructor copies the refs and sorts
 * them by label; show builds the window. Only a successful OK stores the choice in fetchAll and
 * selected, disposes the window and runs the given task, which can then read it through isFetchAll
 * and getSelectedBranches. Cancel or closing the window leaves that state as it was.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user pick the remote branches to fetch that are not present locally yet, or fetch all of them.
 */
final class FetchMoreDialog {
    private final List<Object> refs;
    private final boolean hasOtherRefs;
    private final boolean fetchAllDefault;
    private final List<Object> selected = new ArrayList<>();
    /**
     * Set only by OK; stays false if the dialog is cancelled or never shown.
     */
    private boolean fetchAll;

    FetchMoreDialog(@NotNull Set<?> newRefs, boolean hasOtherRefs, boolean fetchAllDefault, @NotNull UiContext context) {
        this.refs = new ArrayList<>(newRefs);
        // Sorted by label ignoring case, e.g. "feature", "Main", "release" in that order.
        this.refs.sort((a, b) -> label(a).compareToIgnoreCase(label(b)));
        this.hasOtherRefs = hasOtherRefs;
        this.fetchAllDefault = fetchAllDefault;
    }

    boolean isFetchAll() {
        return fetchAll;
    }

    @NotNull
    List getSelectedBranches() {
        // A read-only view, not a copy, so it reflects what a later OK stores.
        return Collections.unmodifiableList(selected);
    }

    /**
     * Opens the dialog; the task runs when the user confirms.
     */
    void show(@NotNull AbstractTask onOk) {
        final Display display = Display.getCurrent();
        // Without a current display, i.e. off the UI thread, or without an active shell, the
        // dialog opens on the default display and is not modal.
        final Shell parent = display != null ? display.getActiveShell() : null;
        final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
                                           : new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(Messages.fetchMoreTitle());
        shell.setLayout(new GridLayout(1, false));

        new Label(shell, SWT.WRAP).setText(refs.isEmpty() ? "All remote branches are present locally, but there are other remote refs."
                                                          : "Select the remote branches to fetch:");
        final Table table = new Table(shell, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 240;
        tableData.widthHint = 360;
        table.setLayoutData(tableData);
        for (Object ref : refs) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(label(ref));
            item.setData(ref);
            // Every item starts checked, so confirming at once fetches every listed branch.
            item.setChecked(true);
        }

        final Button allButton = new Button(shell, SWT.CHECK);
        allButton.setText(hasOtherRefs ? Messages.get("Fetch all remote refs (including other refs)") : Messages.get("Fetch all remote branches"));
        // Forced on when the list is empty, since with nothing checkable OK would otherwise never
        // go through.
        allButton.setSelection(fetchAllDefault || refs.isEmpty());
        // The table is disabled while fetch-all is on, both at first and on each toggle; its
        // checked items are still collected into selected on OK.
        table.setEnabled(!allButton.getSelection());
        allButton.addListener(SWT.Selection, event -> table.setEnabled(!allButton.getSelection()));

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        buttons.setLayout(new GridLayout(2, true));
        final Button okButton = new Button(buttons, SWT.PUSH);
        okButton.setText(Messages.fetchMoreTitle());
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button cancelButton = new Button(buttons, SWT.PUSH);
        cancelButton.setText(Messages.get("Cancel"));
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        okButton.addListener(SWT.Selection, event -> {
            fetchAll = allButton.getSelection();
            selected.clear();
            for (TableItem item : table.getItems()) {
                if (item.getChecked()) {
                    selected.add(item.getData());
                }
            }
            // With fetch-all off and nothing checked, OK does nothing and the dialog stays open.
            if (!fetchAll && selected.isEmpty()) {
                return;
            }
            // The shell is disposed before the task runs, so the task can't use the table or any
            // other widget of the dialog.
            shell.dispose();
            onOk.onOk();
        });
        // Cancel only disposes; the task never runs and fetchAll and selected keep their earlier
        // values.
        cancelButton.addListener(SWT.Selection, event -> shell.dispose());
        shell.setDefaultButton(okButton);
        shell.pack();
        // open does not wait for the user: show returns at once, and the buttons' listeners act
        // later from the event loop.
        shell.open();
    }

    @NotNull
    private static String label(@NotNull Object ref) {
        // Branches show their name; any other ref shows its toString.
        return ref instanceof Branch branch ? branch.getName() : String.valueOf(ref);
    }
}
