package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A view that shows the lines of a file in a table; subclasses create the table widget and tell which rows can be
 * selected.
 */
public abstract class BaseTableView {
    @NotNull
    protected final Display display;
    private TableContent content;
    private TableWidget widget;
    private BlameTable table;
    @NotNull
    private List<String> lines = List.of();

    protected BaseTableView(@NotNull Display display) {
        this.display = display;
    }

    protected final void initialize(@NotNull Composite parent, @NotNull BlameTable table, @NotNull PaletteBase palette) {
        this.table = table;
        this.content = new TableContent(this::isRowSelectable);
        this.widget = createTable(parent, content);
    }

    @NotNull
    protected abstract TableWidget createTable(@NotNull Composite parent, @NotNull TableContent table);

    protected abstract boolean isRowSelectable(@NotNull Object row);

    public abstract void refresh();

    @NotNull
    protected final TableContent getTableContent() {
        return content;
    }

    protected final void updateLayout() {
        final Control control = widget.getControl();
        if (!control.isDisposed() && table.isActive()) {
            control.getParent().layout(true, true);
        }
    }

    public final boolean isDisposed() {
        return widget == null || widget.getControl().isDisposed();
    }

    /** Sets the text lines of the file; the rows standing for them are set on {@link #getTableContent()}. */
    protected final void setLines(@NotNull List lines, @NotNull List rows) {
        final List<String> texts = new ArrayList<>(lines.size());
        for (Object line : lines) {
            texts.add(String.valueOf(line));
        }
        this.lines = texts;
    }

    protected final int getRowCount() {
        return lines.size();
    }

    /**
     * Selects the rows from start on whose lines equal the given lines from their start on, at least the first row.
     */
    protected final void selectRange(int start, @NotNull List<String> otherLines, int otherStart) {
        int count = 0;
        while (start + count < lines.size() && otherStart + count < otherLines.size()
               && lines.get(start + count).equals(otherLines.get(otherStart + count))) {
            count++;
        }
        content.selectRange(start, Math.max(1, count));
        content.reveal();
    }
}
