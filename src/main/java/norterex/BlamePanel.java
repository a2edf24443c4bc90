/*
 * Shows the blame lines of one revision in a read-only table. updateFromModel is the entry point.
 * When the revision object changes, it swaps in the new lines and shows or hides the table. When
 * only the revision's version changes, it just clears the loading state. Both paths end in
 * refresh, which rebuilds the rows from the held selection. After either path, lines are
 * highlighted when the origin and current keys match. lastDataVersion and selection together let
 * repeated calls with unchanged data return early.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlamePanel extends BaseTableView {
    private static final Logger log = LoggerFactory.getLogger("deepgit.blame");
    private final BlameViewModel viewModel;
    private final BlameTable table;
    /**
     * Version of the revision last applied by updateFromModel, or 0 when there was none; it is
     * compared to skip updates whose data has not changed.
     */
    private long lastDataVersion;
    private RepoKey currentOrigin;
    private Revision selection;

    public BlamePanel(Composite parent, BlameSource source, PaletteBase palette) {
        super(parent.getDisplay());
        this.table = new BlameTable(parent, source);
        this.viewModel = new BlameViewModel(source);
        this.initialize(parent, this.table, palette);
        TableContent content = this.getTableContent();
        content.setEditable(false);
        // The model listener must be present. Each view it reports is selected and then scrolled
        // into sight.
        Assertions.notNull(content.getModelListener()).addListener(view -> {
            content.select(view, true);
            content.reveal();
        });
    }

    @NotNull
    @Override
    protected TableWidget createTable(@NotNull Composite parent, @NotNull TableContent table) {
        return new TableWidgetImpl(parent, table);
    }

    protected boolean isRowSelectable(@NotNull BlameRow row) {
        return BlameRow.isSelectable(row);
    }

    @Override
    public void refresh() {
        TableContent content = this.getTableContent();
        content.clear();
        // Rows are null when no revision is held or the table is inactive, so after clear the
        // table stays empty.
        content.setRows(this.selection != null && this.table.isActive() ? this.selection.getParents() : null, this.viewModel);
        this.updateLayout();
    }

    public void setFollowRenames(boolean followRenames) {
        this.table.setFollowRenames(followRenames);
        // Refresh so the rows reflect the changed rename-following setting.
        this.refresh();
    }

    public final void setLinesVisible(boolean lines) {
        TableContent content = this.getTableContent();
        content.setLinesVisible(lines);
    }

    public void updateFromModel(BlameData originView, History currentView) {
        // Once the widget is disposed, model updates are ignored.
        if (this.isDisposed()) {
            return;
        }

        BlameBatch datas = originView.getBatch();
        List dataItems = datas != null ? datas.getLines() : null;
        Revision commit = originView.getRevision();
        List dataParents = commit != null ? commit.getParents() : null;
        TreeChange change = commit != null ? commit.getLabel() : null;
        RepoKey origin = commit != null ? commit.getRepo().getKey() : null;
        // Identity comparison: a different Revision object counts as a new selection even if it
        // describes the same commit.
        if (commit != this.selection) {
            log.info("Updating origin view from model (view commit changed)");
            this.selection = commit;
            this.currentOrigin = origin;
            TableContent content = this.getTableContent();
            // Lines and parents are both needed. Otherwise the table is hidden and given empty
            // lists so the previous revision's lines do not linger.
            if (dataItems != null && dataParents != null) {
                content.setVisible(true);
                this.setLines(dataItems, dataParents);
            } else {
                content.setVisible(false);
                this.setLines(new ArrayList(), new ArrayList());
            }

            this.refresh();
        } else {
            // Same revision: stop when both are null, or when the version matches the stored one.
            // For example, if version 7 is stored and the commit still reports 7, nothing is
            // redrawn.
            if (commit == null || this.lastDataVersion == commit.getVersion()) {
                return;
            }

            log.info("Updating origin view from model (datas changed)");
            this.getTableContent().setLoading(false);
            this.refresh();
        }

        // Highlight only when origin and current keys are equal; Objects.equals also treats two
        // null keys as equal.
        if (change != null && Objects.equals(originView.getOriginKey(), originView.getCurrentKey())) {
            this.highlightLines(currentView, change);
        }

        // Stored last, so a revision whose update returned early above keeps its old version.
        this.lastDataVersion = commit != null ? commit.getVersion() : 0L;
    }

    /**
     * Unlike updateFromModel, this highlights without reloading and without comparing origin and
     * current keys.
     */
    public void revealSelection(BlameData originView, History currentView) {
        Revision commit = originView.getRevision();
        TreeChange change = commit != null ? commit.getLabel() : null;
        if (change == null) {
            return;
        }
        this.highlightLines(currentView, change);
    }

    private void highlightLines(History currentView, TreeChange change) {
        int selectionStartLine = change.getCurrent().getStartLine();
        int originStartLine = change.getBefore().getStartLine();
        // Both start lines must be in range: the current one within currentView's line count, the
        // origin one within this table's rows. For example, with 10 rows an origin start of 10 is
        // skipped.
        if (selectionStartLine >= 0 && selectionStartLine < currentView.getLineCount() && originStartLine >= 0 && originStartLine < this.getRowCount()) {
            this.selectRange(originStartLine, currentView.getLines(), selectionStartLine);
        }
    }

    /**
     * Bridge from the untyped callback: the object is cast to BlameRow, so any other type throws
     * ClassCastException.
     */
    @Override
    protected boolean isRowSelectable(@NotNull Object object) {
        return this.isRowSelectable((BlameRow) object);
    }
}
