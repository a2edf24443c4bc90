/*
 * Dialog page that lists fetched issues in a filterable table with number and title columns, so
 * the user can select some. The constructor starts the fetch at once, and the fetch callback
 * appends results to the shared issues list on the UI thread and pushes them into the filter built
 * by createControl. Each selection change updates selectedIssues and the Select button. The
 * selection is exposed read-only through getSelectedIssues and getItems.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitMessageFromIssuePage extends BaseSelectionPage {
    private final SelectionKey     selectionKey;
    final IssueFetcher issueSource;
    /**
     * Passed to the fetcher as its runnable. It closes the dialog with code -1 on the UI thread,
     * then runs the caller's onClose on the calling thread.
     */
    final Runnable     reloadAction;

    /**
     * Accumulates every batch the fetcher delivers; batches are appended and never replaced.
     */
    List                            issues;

    private ParentControl              table;
    private List  selectedIssues;
    private BaseFilter   filter;

    public CommitMessageFromIssuePage(@NotNull IssueFetcher issueSource, PageContext pageContext,
            @Nullable Runnable onClose, UiContext parentShell) {
        super(268437616, "sgGitHubCommitMessageSelect", "Select commit message by GitHub issue",
                "The selected issue summary will be used as commit message.", parentShell);
        this.issueSource = issueSource;
        this.reloadAction = () -> {
            UiThread.runOnUi(() -> {
                close(-1);
            }, this);
            if (onClose != null) {
                onClose.run();
            }
        };
        this.issues = new ArrayList<>();
        // The fetch begins before the table and filter exist; results are applied later through
        // the UI thread.
        loadIssues();

        // Store entry passed to the table as its state key.
        selectionKey = pageContext.getStore().get("github.select");
        getPrimaryButton().setText("Select");
        setTitle("Select Issue");
        setHelpTopic("githubCommitMessageSource", 560, pageContext.getSettings());
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite composite = CompositeFactory.create(parent);

        FilterRoot filterRoot = FilterRoot.instance();
        ApiPair split = filterRoot.createFilter("Filter", composite);

        // Two columns, 75 and 300 wide, with the header hidden; the initial sort key is the Number
        // column.
        table = new ParentControl(true, composite);
        table.setHeaderVisible(false);
        String headerText = "Number";
        ColumnProvider provider = new NumberColumnProvider(this, headerText);
        table.addColumn(provider, true, 75);

        headerText = "Title";
        provider = new TitleColumnProvider(this, headerText);
        table.addColumn(provider, true, 300);
        table.setPreferredSize(new Point(200, 100));
        table.setSortKeys(new SortKey[] { new SortKey("Number", true) });
        table.setStateKey(selectionKey);

        // Filter is created with no populator and is fed the issues collected so far, which may
        // still be empty if the fetch has not returned.
        filter = new IssueFilter(this, filterRoot, table, null);

        filter.setHolder((FilterField) split.second);
        filter.setItems(issues);

        // Sets the button for the initial (empty) selection; the listener below keeps it in sync
        // afterwards.
        updateButtonState();

        table.addSelectionListener(this::updateButtonState);
        table.setDefaultButton(getPrimaryButton());

        // Both copy actions share one selection view, so they always act on the same rows.
        TableSelection selection = TableSelection.of(table);
        CopyIdAction2 copyIdAction = new CopyIdAction2(this, "Copy Id", selection);
        CopySummaryAction copySummaryAction = new CopySummaryAction(this, "Copy Summary", selection);

        table.setPopupMenuProvider((PopupMenuProvider) menu -> {
            menu.add(copyIdAction);
            menu.add(copySummaryAction);
        });

        // Layout puts the filter field on the first row and the table on the next.
        DialogBuilder dialogBuilder = DialogBuilder.create(composite);
        dialogBuilder.add((Control) split.first);
        dialogBuilder.newRow();
        dialogBuilder.addControl(table.getControl());
        return composite;
    }

    @Override
    protected void updateSelection() {
        // Records the selection first; when it is empty the base class update is skipped.
        selectedIssues = table.getSelectedItems();
        if (selectedIssues.isEmpty()) {
            return;
        }
        super.updateSelection();
    }

    @Override
    protected void addActions(@NotNull ButtonBar buttonBar) {
        // Refresh is added before the base class's buttons.
        buttonBar.add(new IssueRefreshAction(this, "Refresh"), ButtonType.OTHER);
        super.addActions(buttonBar);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
    }

    @NotNull
    public List getSelectedIssues() {
        // Before any selection has been made it returns an empty list; otherwise it returns a
        // read-only view.
        return selectedIssues != null ? Collections.unmodifiableList(selectedIssues) : Collections.emptyList();
    }

    @NotNull
    public List getItems() {
        // Returns the selected issues, not every loaded issue.
        return getSelectedIssues();
    }

    private boolean loadIssues() {
        fetchIssues(issueSource, reloadAction);
        return true;
    }

    private void fetchIssues(@NotNull IssueFetcher fetcher, @Nullable Runnable runnable) {
        // Widgets may only be touched on the UI thread, so each delivered list is appended and
        // re-filtered there.
        Consumer<List> consumer = list -> {
            UiThread.runOnUi(() -> {
                issues.addAll(list);
                filter.setItems(issues);
            }, filter);

        };
        fetcher.fetch(consumer, runnable);
    }

    private void updateButtonState() {
        // Select is enabled only while at least one row is selected.
        getPrimaryButton().setEnabled(table.getSelectedCount() > 0);
    }
}
