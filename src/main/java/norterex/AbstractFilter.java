package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters the issues of a table by the text of a filter field.
 */
public abstract class AbstractFilter extends BaseFilter {
    protected AbstractFilter(@NotNull FilterRoot root, @NotNull ParentControl table, @Nullable FilterPopulator populator) {
        super(root, table, populator);
    }

    protected abstract List filterIssues(List issues, String filterText, boolean useRegex);

    @Override
    protected List filterItems(List items, String filterText, boolean useRegex) {
        return filterIssues(items, filterText, useRegex);
    }
}
