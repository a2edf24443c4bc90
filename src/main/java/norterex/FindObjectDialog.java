/*
 * Shows a modal, resizable dialog with a text field above a result list, and each edit of the text
 * runs the finder, whose results replace the list on the UI thread. OK or a double-click records
 * the selected result, and once the dialog has closed with OK, that result applies itself to the
 * finder through visitRemote.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Find Object: lists the branches, tags and commits whose names or ids match the typed text; OK applies the chosen one.
 */
final class FindObjectDialog extends BaseDialog {
    @NotNull
    private final FindObjectBase finder;
    /**
     * Runs parallel to the rows of list, so entry i is the result shown in row i and runAsk can
     * map the selection index back to it.
     */
    private final List<FindObjectItem> items = new ArrayList<>();
    private Text text;
    private org.eclipse.swt.widgets.List list;
    @Nullable
    private FindObjectItem chosen;

    FindObjectDialog(@NotNull FindObjectBase finder, @NotNull UiContext parent) {
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, "sgFindObject", "Find Object",
              "Enter (a part of) the name of a branch or tag, or the start of a commit id.", parent);
        this.finder = finder;
    }

    /** Opens the dialog and applies the chosen object. */
    void show() {
        if (open() == OK && chosen != null) {
            chosen.visitRemote(finder);
        }
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        super.createContents(composite).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        text = new Text(composite, SWT.SINGLE | SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every edit starts a new search and the callback's error message is ignored; results go
        // to show through UiThread.execute because SWT widgets may only be touched on the UI
        // thread.
        text.addListener(SWT.Modify, event -> finder.find(text.getText(), (results, errorMessage) -> UiThread.execute(() -> show(results))));

        list = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Ten rows high and 500 pixels wide at first; the list grows with the dialog.
        data.heightHint = list.getItemHeight() * 10;
        data.widthHint = 500;
        list.setLayoutData(data);
        list.addListener(SWT.DefaultSelection, event -> onOk());
        return composite;
    }

    private void show(@NotNull List<?> results) {
        // Results that come before the list exists or after it was disposed are dropped.
        if (list == null || list.isDisposed()) {
            return;
        }
        items.clear();
        list.removeAll();
        for (Object result : results) {
            final LogEntry label = new LogEntry();
            ((FindObjectItem) result).visitHead(label);
            items.add((FindObjectItem) result);
            list.add(label.toString());
        }
        if (!items.isEmpty()) {
            // Preselects the first result so OK applies it without a click.
            list.select(0);
        }
    }

    @Override
    protected void focusOrDefault() {
        text.setFocus();
    }

    @Override
    protected void runAsk() {
        final int index = list.getSelectionIndex();
        // With no row selected, chosen stays null and show applies nothing.
        chosen = index >= 0 ? items.get(index) : null;
        super.runAsk();
    }
}
