/*
 * Narrows the dialog's issue list by the filter text and, after each refresh, keeps only issues
 * whose keys were already among the shown items.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IssueSelectionFilter extends AbstractFilter {
    IssueSelectionFilter(IssueSelectionDialog dialog, FilterRoot filterRoot, ParentControl parentControl, FilterPopulator filterPopulator) {
        super(filterRoot, parentControl, filterPopulator);
    }

    @Override
    protected List filterIssues(List issueList, String filterString, boolean bl) {
        // An issue passes when the pattern accepts its number as a decimal string, e.g. issue 42
        // is tested as "42", or its value.
        Predicate<String> pattern = PatternFactory.instance.createPattern(filterString);
        // Sized for the case that every issue matches.
        ArrayList filteredList = new ArrayList(issueList.size());
        for (StateEntry issue : (List<StateEntry>) issueList) {
            if (!pattern.test(String.valueOf(issue.getNumber())) && !pattern.test(issue.getValue())) continue;
            filteredList.add(issue);
        }
        return filteredList;
    }

    @Override
    protected void applyFilter(@Nullable String s, boolean bl, boolean bl2, @NotNull ParentControl moreFilterButton) {
        // Keys of the items shown before super refreshes them.
        Set modesToKeep = new HashSet();
        List items = moreFilterButton.getItems();
        for (StateEntry item : (List<StateEntry>) items) {
            modesToKeep.add(item.getKey());
        }
        super.applyFilter(s, bl, bl2, moreFilterButton);
        // Restrict the refreshed items to the keys that were present before filtering.
        if (modesToKeep.size() > 0) {
            Set itemsToKeep = new HashSet();
            for (StateEntry t : (List<StateEntry>) moreFilterButton.getItems()) {
                if (!modesToKeep.contains(t.getKey())) continue;
                itemsToKeep.add(t);
            }
            moreFilterButton.setItems(itemsToKeep);
        }
    }
}
