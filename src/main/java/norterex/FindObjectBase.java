package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds objects (commits, branches, tags) by what the user typed and opens the chosen one.
 */
abstract class FindObjectBase {
    @NotNull
    protected final RepositoryRegistry repositories;
    @NotNull
    protected final BranchHolder<String> lastFilter;

    protected FindObjectBase(@NotNull RepositoryRegistry repositories, @NotNull BranchHolder<String> lastFilter) {
        this.repositories = repositories;
        this.lastFilter = lastFilter;
    }

    /** Searches for the text: its parts are separated by white space, the results go to {@code complete}. */
    public final void find(@NotNull String text, @NotNull SearchResultConsumer complete) {
        final String filter = text.trim().toLowerCase(Locale.ROOT);
        lastFilter.set(filter);
        final List<String> parts = new ArrayList<>();
        for (String part : filter.split("\\s+")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        search(filter, parts, new ArrayList(), complete);
    }

    protected abstract void search(String filterPart, List filterParts, List fastResults, SearchResultConsumer complete);

    protected abstract void select(@NotNull Set globalResults);

    /**
     * A pattern that matches names containing the parts in their order; with a separator, each part has to start
     * the name or follow the separator. Null without parts.
     */
    @Nullable
    protected static Pattern buildPattern(@NotNull List filterParts, @NotNull String separator) {
        if (filterParts.isEmpty()) {
            return null;
        }
        final StringBuilder regex = new StringBuilder();
        for (Object part : filterParts) {
            regex.append(separator.isEmpty() ? ".*" : "(?:.*" + Pattern.quote(separator) + ")?");
            regex.append(Pattern.quote(String.valueOf(part)));
        }
        return Pattern.compile(regex.append(".*").toString());
    }
}
