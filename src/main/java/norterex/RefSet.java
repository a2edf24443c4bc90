package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The anchors the log starts from; stored in the settings as a filter that matches their URIs.
 */
public final class RefSet {
    public static final RefSet EMPTY = new RefSet(Set.of());

    @NotNull
    private final Set<Anchor> anchors;

    private RefSet(@NotNull Set<Anchor> anchors) {
        this.anchors = anchors;
    }

    @NotNull
    public static RefSet of(@NotNull Collection anchors) {
        return anchors.isEmpty() ? EMPTY : new RefSet(new LinkedHashSet<Anchor>((Collection<Anchor>) anchors));
    }

    /** The anchors among the candidates whose URIs the filter matches; none when there is no valid filter. */
    @NotNull
    public static RefSet of(@Nullable String filter, @NotNull Collection candidates) {
        if (filter == null || filter.isEmpty()) {
            return EMPTY;
        }
        final Pattern pattern;
        try {
            pattern = Pattern.compile(filter);
        } catch (PatternSyntaxException e) {
            return EMPTY;
        }
        final Set<Anchor> matching = new LinkedHashSet<>();
        for (Anchor anchor : (Collection<Anchor>) candidates) {
            if (anchor.getUri() != null && pattern.matcher(anchor.getUri()).matches()) {
                matching.add(anchor);
            }
        }
        return of(matching);
    }

    /** A filter that matches exactly the URIs of the anchors of the set. */
    @NotNull
    public static String toFilter(@NotNull RefSet refs) {
        if (refs.anchors.isEmpty()) {
            return "";
        }
        return refs.anchors.stream()
                .map(anchor -> Pattern.quote(anchor.getUri()))
                .collect(Collectors.joining("|", "(", ")"));
    }

    @NotNull
    public Set<Anchor> getAnchors() {
        return anchors;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RefSet other && anchors.equals(other.anchors);
    }

    @Override
    public int hashCode() {
        return anchors.hashCode();
    }

    @Override
    public String toString() {
        return "RefSet" + anchors;
    }
}
