package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes the row of a table that the mouse hovers in the table's tool tip; over no row it shows the label
 * that names what the table lists. Subclasses describe the kind of rows their table has.
 */
public abstract class LabelledControl {
    @NotNull
    private final String label;
    @NotNull
    private final ParentControl parent;

    protected LabelledControl(@NotNull String label, @NotNull ParentControl parent) {
        this.label = label;
        this.parent = parent;
    }

    public void build() {
        install();
    }

    public void install() {
        final Table table = parent.getControl();
        table.setToolTipText(label);
        table.addListener(SWT.MouseHover, event -> {
            final TableItem item = table.getItem(new Point(event.x, event.y));
            final String text = item != null ? describe(item.getData()) : null;
            table.setToolTipText(text != null ? text : label);
        });
    }

    @Nullable
    private String describe(@Nullable Object row) {
        if (row instanceof FileChange change) {
            return describeChange(change);
        }
        if (row instanceof RefNode node) {
            return getDescription(node);
        }
        if (row instanceof HistoryEntry entry) {
            return getRowText(entry);
        }
        return row != null ? row.toString() : null;
    }

    @NotNull
    protected String describeChange(@NotNull FileChange change) {
        return change.toString();
    }

    @NotNull
    protected String getDescription(@NotNull RefNode node) {
        return node.toString();
    }

    @NotNull
    protected String getRowText(@NotNull HistoryEntry entry) {
        return entry.toString();
    }
}
