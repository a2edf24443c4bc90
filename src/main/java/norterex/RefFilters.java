package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root settings a log is loaded with.
 */
public final class RefFilters {
    private RefFilters() {
    }

    /**
     * The stored settings; when the log is to show an anchor, settings that start from that anchor instead and leave
     * the stored ones untouched.
     */
    @NotNull
    public static LogRootSettings create(@NotNull RefFilterFactory factory, @NotNull AnchorHolder anchorToDisplay) {
        final LogRootSettings stored = factory.getLogRootSettings();
        final Anchor anchor = anchorToDisplay.getAnchor();
        if (anchor == null) {
            return stored;
        }

        final String primary = RefSet.toFilter(RefSet.of(Set.of(anchor)));
        return new LogRootSettings() {
            @Override
            public String getPrimaryFilter() {
                return primary;
            }

            @Override
            public String getSecondaryFilter() {
                return stored.getSecondaryFilter();
            }

            @Override
            public void setRoots(@Nullable String primaryFilter, @Nullable String secondaryFilter) {
                stored.setRoots(primaryFilter, secondaryFilter);
            }
        };
    }
}
