/*
 * Lists the repositories of the registry, sorted by root path, in a multi-selection table and
 * keeps the rows the user selects in a set that getRepositories returns. Besides the inherited
 * buttons it adds Open Repository and Clone, and close records the code it is given, so
 * shouldOpenDirectly and isBusy can tell which button ended the dialog. getResult reports the
 * state of the show-again check box. The OK path only goes on when at least one repository is
 * selected.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.miratra.norterex.AppContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * The dialog an empty window shows at start: open a repository, clone one, or open known repositories in the window.
 */
final class OperationTask extends AbstractDialog {
    /**
     * Button codes passed to addButton and compared with the code that close records.
     */
    private static final int OPEN = 1;
    private static final int CLONE = 2;

    /**
     * A copy of the registry list, so sorting it leaves the registry untouched.
     */
    @NotNull
    private final List<FileStatus> repositories;
    /**
     * LinkedHashSet keeps the order in which the table reports its selection.
     */
    @NotNull
    private final Set<FileStatus> selected = new LinkedHashSet<>();
    private boolean showAgain = true;
    /**
     * Holds the code of the last close call; it starts as CANCEL, so shouldOpenDirectly and isBusy
     * are false until close runs.
     */
    private int choice = CANCEL;

    OperationTask(@NotNull AppContext context, @NotNull UiContext uiContext, @NotNull WindowType frameKind) {
        // The key is built from the window kind, e.g. "sgWelcome." followed by the constant's
        // name, so each kind of window has its own key.
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "sgWelcome." + frameKind.name(), "Welcome", null, uiContext);
        repositories = new ArrayList<>(context.getRepositoryRegistry().getRepositories());
        // Sorted by root path, which is also the text shown in each row.
        repositories.sort(Comparator.comparing(FileStatus::getRootPath));
    }

    /** Shows the dialog; the task gets the button the user chose. */
    public void execute(@NotNull BackgroundTask onClose) {
        open(onClose);
    }

    /** Whether the dialog shall show again at the next start. */
    public boolean getResult() {
        return showAgain;
    }

    /**
     * Whether the user closed the dialog with Open Repository.
     */
    public boolean shouldOpenDirectly() {
        return choice == OPEN;
    }

    /** Whether the user chose to clone a repository. */
    public boolean isBusy() {
        return choice == CLONE;
    }

    @NotNull
    public Set<FileStatus> getRepositories() {
        return selected;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(1, false));
        new Label(area, SWT.WRAP).setText("Open a repository, clone one or choose known repositories to open in this window.");
        final Table table = new Table(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 200;
        tableData.widthHint = 400;
        table.setLayoutData(tableData);
        for (FileStatus repository : repositories) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(repository.getRootPath().toString());
            // The row carries its repository, so the selection listener can read it back without
            // matching on text.
            item.setData(repository);
        }
        table.addListener(SWT.Selection, event -> {
            // The set is rebuilt from the table on every selection event, so it always mirrors the
            // current rows, including none.
            selected.clear();
            for (TableItem item : table.getSelection()) {
                selected.add((FileStatus) item.getData());
            }
        });
        // A double-click or Enter on a row acts like the OK button.
        table.addListener(SWT.DefaultSelection, event -> onButtonPressed(OK));
        final Button showAgainButton = new Button(area, SWT.CHECK);
        showAgainButton.setText("Show this dialog when a window opens without repositories");
        showAgainButton.setSelection(showAgain);
        // Only the flag changes here; callers read it through getResult after the dialog has
        // closed.
        showAgainButton.addListener(SWT.Selection, event -> showAgain = showAgainButton.getSelection());
        return area;
    }

    @Override
    protected Button addButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        // Open and Clone come before the inherited buttons; the button super.addButtons returns is
        // the one returned here.
        addButton("Open Repository...", OPEN, ButtonType.OTHER, bar, args);
        addButton("Clone...", CLONE, ButtonType.OTHER, bar, args);
        return super.addButtons(bar, args);
    }

    @Override
    protected void onOk() {
        // With no repository selected, OK does nothing and the dialog stays open.
        if (selected.isEmpty()) {
            return;
        }
        super.onOk();
    }

    @Override
    public void close(int code) {
        // Recorded before super.close, so the choice is in place by the time the dialog is closed.
        choice = code;
        super.close(code);
    }
}
