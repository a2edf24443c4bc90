/*
 * Filters issue rows by number or title and keeps the user's selection across filter changes by
 * matching issue identifiers.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IssueFilter extends BaseFilter {
    IssueFilter(CommitMessageFromIssuePage page, FilterRoot filterRoot, ParentControl table, FilterPopulator populator) {
        super(filterRoot, table, populator);
    }

    @Override
    protected List filterItems(List items, String filterText, boolean useRegex) {
        // The pattern is built from the filter text alone.
        Predicate<String> pattern = PatternFactory.instance.createPattern(filterText);
        List filteredItems = new ArrayList<>(items.size());

        for (IssueItem item : (List<IssueItem>) items) {
            // An item is kept when the pattern matches its number as decimal text or its title, so
            // filter "42" keeps issue 42 as well as any title the pattern accepts. Input order is
            // preserved.
            if (pattern.test(String.valueOf(item.getNumber())) || pattern.test(item.getTitle())) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    @Override
    protected void applyFilter(@Nullable String filterText, boolean useRegex, boolean filtering, @NotNull ParentControl table) {
        // Preserve current selection
        Set selectedIdentifiers = new HashSet<>();
        // Identifiers are captured before refiltering because the selected objects may drop out of
        // the table.
        for (IssueItem item : (List<IssueItem>) table.getSelectedItems()) {
            selectedIdentifiers.add(item.getIdentifier());
        }

        // Apply filter
        super.applyFilter(filterText, useRegex, filtering, table);

        // Restore preserved selection
        if (selectedIdentifiers.size() > 0) {
            Set selectedItems = new HashSet<>();
            for (IssueItem item : (List<IssueItem>) table.getItems()) {
                if (selectedIdentifiers.contains(item.getIdentifier())) {
                    selectedItems.add(item);
                }
            }
            table.setSelectedItems(selectedItems);
        }
    }
}
