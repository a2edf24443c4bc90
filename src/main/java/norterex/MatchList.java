/*
 * Holds the entries a change filter matched, as a list the holder can't change.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries that matched a change filter.
 */
public final class MatchList {
    @NotNull
    private final List<?> matches;

    private MatchList(@NotNull List<?> matches) {
        this.matches = matches;
    }

    @NotNull
    public static MatchList of(@NotNull List<?> matches) {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list don't
        // show, and a null element throws NullPointerException.
        return new MatchList(List.copyOf(matches));
    }

    @NotNull
    public List<?> getMatches() {
        return matches;
    }
}
