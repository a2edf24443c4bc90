/*
 * Shows a filterable table of issues and records the chosen ones. Fetching starts in the
 * constructor, before any control exists, so fetched issues collect in a shared list that
 * createControl hands to the filter once it is built; later batches are added on the UI thread and
 * pushed to the filter while it is alive. On confirmation saveSettings copies the selection and
 * stores the regex choice, and getSelectedIssues returns that copy after the dialog is gone.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user choose GitLab issues; the issues are fetched while the dialog is shown.
 */
public final class IssueSelectionDialog extends AbstractDialog {
    /**
     * Preference that remembers, between openings of the dialog, whether the filter text is a
     * regular expression.
     */
    private static final String REGEX_KEY = "gitlab.selectIssue.regEx";

    @NotNull
    private final Preferences preferences;
    /**
     * Every issue fetched so far, appended batch by batch; it is only changed on the UI thread.
     */
    @NotNull
    private final List issues = new ArrayList<>();
    @Nullable
    private IssueTable table;
    @Nullable
    private AbstractFilter filter;
    /**
     * Empty until saveSettings copies the table's selection.
     */
    @NotNull
    private List<StateEntry> selectedIssues = Collections.emptyList();

    public IssueSelectionDialog(@NotNull GitLabIssueFetcher fetcher, @NotNull Preferences preferences,
                                @Nullable Runnable onFailure, @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "sgGitLabIssueSelect", "Select Issue",
              "The selected issue summary will be used as commit message.", uiContext);
        this.preferences = preferences;
        // Each delivered list is appended on the UI thread; before createControl has run, or after
        // the filter is disposed, the issues are only kept in the list.
        Consumer<List> consumer = list -> UiThread.runOnUi(() -> {
            issues.addAll(list);
            if (filter != null && !filter.isDisposed()) {
                filter.setItems(issues);
            }
        }, this);
        // On failure the dialog closes with CANCEL through the UI thread, while onFailure is
        // invoked directly on whichever thread reports the failure.
        fetcher.fetchIssues(consumer, () -> {
            UiThread.runOnUi(() -> close(CANCEL), this);
            if (onFailure != null) {
                onFailure.run();
            }
        });
    }

    /** Shows the dialog; the task runs when the user confirmed a selection. */
    public void execute(@NotNull BackgroundTask onClose) {
        open(onClose);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite composite = CompositeFactory.create(parent);

        FilterRoot filterRoot = FilterRoot.instance();
        ApiPair<Control, FilterField> split = filterRoot.createFilter("Filter", composite);

        IssueTable issueTable = new IssueTable(true, composite);
        table = issueTable;
        issueTable.setHeaderVisible(false);
        issueTable.addColumn(new IssueNumberFormatter(this, "Number"), true, 75);
        issueTable.addColumn(new IssueTitleFormatter(this, "Title"), true, 300);
        issueTable.setPreferredSize(new Point(200, 100));

        FilterModel model = new FilterModel();
        model.setRegex(preferences.getBoolean(REGEX_KEY, false));
        filter = new IssueSelectionFilter(this, filterRoot, issueTable, null);
        filter.setModel(model);
        filter.setHolder(split.second);
        // Hands over the issues fetched before the controls existed; later batches arrive through
        // the constructor's consumer.
        filter.setItems(issues);

        IssueKeyRenderer copyKey = new IssueKeyRenderer(this, "Copy Id", issueTable);
        IssueTitleRenderer copyTitle = new IssueTitleRenderer(this, "Copy Summary", issueTable);
        issueTable.setPopupMenuProvider(menu -> {
            menu.add(copyKey);
            menu.add(copyTitle);
        });
        // The copy actions re-check whether they can run each time the selection changes.
        issueTable.addSelectionListener(() -> {
            copyKey.updateEnabled();
            copyTitle.updateEnabled();
        });

        DialogBuilder dialogBuilder = DialogBuilder.create(composite);
        dialogBuilder.add(split.first);
        dialogBuilder.newRow();
        dialogBuilder.addControl(issueTable.getControl());
        return composite;
    }

    @Override
    protected void showValidationError() {
        // Blocks confirmation while nothing is selected; a null message clears an earlier error.
        setErrorMessage(table == null || table.getSelectedCount() == 0 ? "Select an issue." : null);
    }

    @Override
    protected void saveSettings() {
        if (table != null) {
            // Copied so the selection outlives the disposal of the table.
            selectedIssues = new ArrayList<>(table.getSelectedIssues());
        }
        if (filter != null && filter.getModel() != null) {
            preferences.setBoolean(REGEX_KEY, filter.getModel().isRegex());
        }
    }

    @NotNull
    public List<StateEntry> getSelectedIssues() {
        return Collections.unmodifiableList(selectedIssues);
    }
}
