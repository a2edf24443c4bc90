/*
 * Shows a row model in a virtual SWT table: SWT asks for an item's text only when the item comes
 * into view, and the adapter takes it from the model row at that item's index. refresh resizes the
 * table to the model's row count and drops the texts already loaded.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the rows of a {@link TableModel} in a virtual SWT table.
 */
public abstract class TableViewAdapter {
    @NotNull
    protected final Table table;
    @NotNull
    protected final TextComponentSettings textSettings;

    protected TableViewAdapter(@NotNull Composite parent, @NotNull TextComponentSettings textSettings) {
        this.textSettings = textSettings;
        this.table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION);
        table.addListener(SWT.SetData, event -> {
            final TableItem item = (TableItem) event.item;
            item.setText(getContentItem(getTableModel().getRow(table.indexOf(item))).getText());
        });
    }

    protected abstract TableModel getTableModel();

    protected abstract ContentItem getContentItem(Row item);

    /** Shows the rows the model has now. */
    public void refresh() {
        if (!table.isDisposed()) {
            table.setItemCount(getTableModel().getRowCount());
            // clearAll drops the loaded texts, so each visible item fires SetData again and reads
            // the current model.
            table.clearAll();
        }
    }
}
