/*
 * Shows a TableContent in a virtual SWT table and keeps the two in step both ways. Rows get their
 * text from the content only when SWT asks for them, and every content change rebuilds the table
 * through update. A user's selection is passed to an editable content as one contiguous range; a
 * read-only content's own selection overwrites it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the rows of a {@link TableContent} in a virtual SWT table.
 */
public final class TableWidgetImpl implements TableWidget {
    @NotNull
    private final Table table;
    @NotNull
    private final TableContent content;

    public TableWidgetImpl(@NotNull Composite parent, @NotNull TableContent content) {
        this.content = content;
        this.table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION);
        table.addListener(SWT.SetData, event -> {
            final TableItem item = (TableItem) event.item;
            item.setText(content.getText(table.indexOf(item)));
        });
        table.addListener(SWT.Selection, event -> {
            if (content.isEditable()) {
                final int[] indices = table.getSelectionIndices();
                int min = -1;
                int max = -1;
                for (int index : indices) {
                    if (min < 0 || index < min) {
                        min = index;
                    }
                    if (index > max) {
                        max = index;
                    }
                }
                // The range runs from the lowest to the highest selected index, so gaps are
                // filled: indices 2, 5 and 3 give start 2 and count 4, and an empty selection
                // gives -1 and 0.
                content.selectRange(min, indices.length == 0 ? 0 : max - min + 1);
            } else {
                // A read-only content keeps its own selection, so the table's selection is reset
                // from it.
                update();
            }
        });
        content.addChangeListener(this::update);
    }

    @NotNull
    @Override
    public Control getControl() {
        return table;
    }

    private void update() {
        if (table.isDisposed()) {
            return;
        }
        table.setItemCount(content.getRowCount());
        // clearAll drops the cached texts, so the SetData listener reads every row from the
        // content again.
        table.clearAll();
        table.setLinesVisible(content.isLinesVisible());
        table.setVisible(content.isVisible());
        table.setEnabled(!content.isLoading());
        final int start = content.getSelectionStart();
        if (start >= 0 && content.getSelectionCount() > 0) {
            table.setSelection(start, start + content.getSelectionCount() - 1);
        } else {
            table.deselectAll();
        }
        if (content.takeRevealPending()) {
            table.showSelection();
        }
    }
}
