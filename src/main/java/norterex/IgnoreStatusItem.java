/*
 * Status row for one ignore rule, showing where the rule comes from, the optional pattern text
 * that matched, and the path, coloured by whether the rule ignores or un-ignores. The entry must
 * carry a path, which is asserted in the constructor and again wherever the path is read.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IgnoreStatusItem extends StatusItem {
    private final IgnoreEntry ignoredEntry;
    private final IgnoreResult ignoreState;
    private final FileRef ignoredBy;

    /**
     * ignoreState and ignoredBy may be null, in which case describe adds no colour or pattern
     * text.
     */
    public IgnoreStatusItem(@NotNull final IgnoreEntry ignoredEntry, @Nullable final IgnoreResult ignoreState, @Nullable final FileRef ignoredBy) {
        Assertions.notNull(ignoredEntry.getPath());
        this.ignoredEntry = ignoredEntry;
        this.ignoreState = ignoreState;
        this.ignoredBy = ignoredBy;
    }

    @NotNull
    public Path getPath() {
        return Assertions.notNull(this.ignoredEntry.getPath());
    }

    @NotNull
    public IgnoreSource getSource() {
        return this.ignoredEntry.getSource();
    }

    @Nullable
    public IgnoreResult getIgnoreState() {
        return this.ignoreState;
    }

    public void describe(@NotNull final LogEntry logEntry) {
        final Path ignoredPath = Assertions.notNull(this.ignoredEntry.getPath());
        final IgnoreSource source = this.ignoredEntry.getSource();
        // This local ContextRef comes from the entry and is separate from the FileRef field of the
        // same name that is used below.
        final ContextRef ignoredBy = this.ignoredEntry.getRef();
        if (this.ignoreState == IgnoreResult.IGNORED) {
            logEntry.applyStyle(new TextStyle(ColorPalette.IGNORED));
        } else if (this.ignoreState == IgnoreResult.UNIGNORED) {
            logEntry.applyStyle(new TextStyle(ColorPalette.UNIGNORED));
        }
        // Source label order: GLOBAL, then EXCLUDE, then a rule at the repository root, and
        // otherwise a LOCAL rule labelled by its directory name. For example, a local rule in
        // directory sub matched by *.log shows as sub by '*.log' (path).
        if (source == IgnoreSource.GLOBAL) {
            logEntry.append("Global Ignore");
        } else if (source == IgnoreSource.EXCLUDE) {
            logEntry.append("Exclude File");
        } else if (ContextRef.ROOT.equals(ignoredBy)) {
            logEntry.append("Repository Root");
        } else {
            Assertions.isTrue(source == IgnoreSource.LOCAL);
            logEntry.append(Assertions.notNull(ignoredBy).getName());
        }
        final TextStyle style = com.miratra.norterex.TextStyles.SECONDARY;
        if (this.ignoredBy != null) {
            logEntry.append(" by '", style);
            logEntry.append(this.ignoredBy.getText());
            logEntry.append("'", style);
        }
        logEntry.append(" (" + NioFiles.displayPath(ignoredPath) + ")", style);
    }
}
