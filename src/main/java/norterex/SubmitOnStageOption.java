/*
 * Auto-submit option whose update returns true when the stage key from the index refs changes
 * between two consecutive snapshots and the new state has index changes.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmitOnStageOption extends AiSubmitOption {
    public SubmitOnStageOption(@NotNull AiPreferences settings) {
        super("index-stage", "Submit on Stage", "submitOnStage", settings);
        if (settings == null) {
            failNull(0);
        }
    }

    @Override
    public boolean update(@Nullable RepoState current, @Nullable CommitMessageComposer context) {
        RepoState previous = this.snapshot;
        super.update(current, context);
        // The first update has no previous snapshot and so returns false; two null keys compare as
        // equal.
        return this.isEnabledAndActive() && current != null && previous != null && !Objects.equals(getStageKey(current), getStageKey(previous)) && hasStagedChanges(current);
    }

    /**
     * Null when the state has no refs.
     */
    @Nullable
    private static ObjectId getStageKey(@NotNull RepoState state) {
        if (state == null) {
            failNull(1);
        }

        IndexFile refs = state.getRefs();
        return refs != null ? refs.getHeadId() : null;
    }

    /**
     * False when refs are missing.
     */
    private static boolean hasStagedChanges(@NotNull RepoState state) {
        if (state == null) {
            failNull(2);
        }

        IndexFile refs = state.getRefs();
        return refs != null && refs.hasIndexChanges();
    }

    private static void failNull(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
