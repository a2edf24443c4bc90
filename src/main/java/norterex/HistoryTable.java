/*
 * Labelled table control that HistoryView installs as "My History"; the text for each row is the
 * tooltip that RefLabelRenderer builds for that entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HistoryTable extends LabelledControl {

    final HistoryView view;

    HistoryTable(HistoryView view, String label, ParentControl parent) {
        super(label, parent);
        this.view = view;
    }

    @Override
    @NotNull
    protected String getRowText(@NotNull HistoryEntry entry) {
        return this.view.labels.getTooltip(entry);
    }
}
