package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What another feature adds to a branch row: a suffix of its text and lines of its details.
 */
public interface BranchDecoration {
    void appendTo(@NotNull StyledTextBuilder builder);

    void collectItems(@NotNull List<IBadge> items, @NotNull DateFormats formatter);
}
