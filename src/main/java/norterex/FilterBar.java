package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A search field above a table: the rows whose text the filter matches get selected while the user types.
 */
final class FilterBar {
    private FilterBar() {
    }

    /** @param selectAll whether all matching rows get selected; else only the first of them */
    static Text install(@NotNull ParentControl table, @NotNull FilterBase filter, boolean selectAll) {
        final Table control = table.getControl();
        final Text text = new Text(control.getParent(), SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        text.setMessage(Translations.translate("Filter"));
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.moveAbove(control);
        final FilterField field = new FilterField(text);
        filter.setField(field);
        field.addListener(pattern -> {
            if (!filter.isFiltering()) {
                return;
            }
            final List<Object> matches = new ArrayList<>();
            for (Object row : table.getItems()) {
                if (filter.matches(row)) {
                    matches.add(row);
                    if (!selectAll) {
                        break;
                    }
                }
            }
            table.setSelectedItems(matches);
            control.showSelection();
        });
        return text;
    }
}
