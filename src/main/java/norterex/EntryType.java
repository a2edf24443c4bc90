package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a submodule entry of a repository.
 */
public enum EntryType {
    SUBMODULE,
    ACTIVE,
    INITIALIZED,
    UNINITIALIZED,
    DEINITIALIZED,
    REGISTERED,
    UNREGISTERED,
    DEFINED_ONLY,
    MISSING,
    UNCHANGED,
    MODIFIED,
    ADDED,
    STAGED,
    RENAMED,
    CONFLICTED,
    COMMIT_CHANGED,
    COMMIT_CHANGED_STAGED;

    /** States of submodules with a checked-out working tree that can be opened. */
    public static final Set<EntryType> OPENABLE_TYPES = Collections.unmodifiableSet(
        EnumSet.of(ACTIVE, INITIALIZED, UNCHANGED, MODIFIED, ADDED, STAGED, RENAMED, CONFLICTED, COMMIT_CHANGED, COMMIT_CHANGED_STAGED));
    /** States of submodules whose commit differs from the one the superproject records. */
    public static final Set<EntryType> CHANGED_TYPES = Collections.unmodifiableSet(
        EnumSet.of(MODIFIED, ADDED, STAGED, RENAMED, CONFLICTED, COMMIT_CHANGED, COMMIT_CHANGED_STAGED));

    @NotNull
    public static Set<EntryType> setOf(@NotNull EntryType... types) {
        final Set<EntryType> set = EnumSet.noneOf(EntryType.class);
        set.addAll(Arrays.asList(types));
        return set;
    }

    /**
     * @return whether the entry is a submodule that the superproject tracks; unchanged ones count only with {@code includeUnchanged}
     */
    public static boolean isRelevant(@Nullable EntryType type, boolean includeUnchanged) {
        if (type == null || type == UNREGISTERED || type == DEFINED_ONLY || type == MISSING) {
            return false;
        }
        return includeUnchanged || CHANGED_TYPES.contains(type);
    }
}
