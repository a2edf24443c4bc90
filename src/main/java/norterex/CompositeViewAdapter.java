/*
 * Connects a table view to the table model held by the enclosing History, and shows each Row
 * through the content item it carries.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class CompositeViewAdapter extends TableViewAdapter {
    final History outer;

    CompositeViewAdapter(History outer, Composite parent, TextComponentSettings textComponentSettings) {
        super(parent, textComponentSettings);
        this.outer = outer;
    }

    @Override
    protected TableModel getTableModel() {
        return outer.tableModel;
    }

    @Override
    protected ContentItem getContentItem(Row item) {
        return item.getContent();
    }
}
