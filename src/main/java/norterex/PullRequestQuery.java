/*
 * Holds pull request search settings: a name, a draft flag, a user, a repository and a filter,
 * plus two string-keyed maps of cached entries. The maps are wrapped read-only and change only by
 * building a new query, while user, repository and filter are public mutable fields. empty starts
 * with fresh maps, with swaps the scalar settings but keeps the same maps, and modify edits copies
 * of the maps.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestQuery
{
    private final Map values;
    private final Map extraValues;
    @Nullable public final String name;
    private final boolean includeDrafts;
    @Nullable
    public AuthorIdentity user;
    @Nullable
    public RepositoryInfo repository;
    @Nullable
    public PullRequestFilter filter;

    public static PullRequestQuery empty()
    {
        return new PullRequestQuery(null, false, null, null, null, new HashMap(), new HashMap());
    }

    private PullRequestQuery(@Nullable String name, boolean includeDrafts, @Nullable AuthorIdentity user, @Nullable RepositoryInfo repository, @Nullable PullRequestFilter filter, @NotNull Map values, @NotNull Map extraValues)
    {
        this.name = name;
        this.includeDrafts = includeDrafts;
        this.user = user;
        this.repository = repository;
        this.filter = filter;
        // Wrapping does not copy. empty and modify pass in fresh HashMaps, and with passes the
        // existing read-only views.
        this.values = Collections.unmodifiableMap(values);
        this.extraValues = Collections.unmodifiableMap(extraValues);
    }

    public PullRequestQuery with(@Nullable final String name, final boolean drafts, @Nullable final AuthorIdentity user, @Nullable final RepositoryInfo repository, @Nullable final PullRequestFilter filter)
    {
        return new PullRequestQuery(name, drafts, user, repository, filter, values, extraValues);
    }

    @NotNull
    public Stream valueStream()
    {
        // Only the first map is streamed; extraValues are left out.
        return values.values().stream();
    }

    public PullRequestQuery modify(final BiConsumer<Map<String, CachedEntry>, Map<String, CachedEntry>> action)
    {
        // The action works on copies, so this query stays unchanged and the new one owns its maps.
        final Map newValues = new HashMap(values);
        final Map newExtraValues = new HashMap(extraValues);
        action.accept(newValues, newExtraValues);
        return new PullRequestQuery(name, includeDrafts, user, repository, filter, newValues, newExtraValues);
    }
}
