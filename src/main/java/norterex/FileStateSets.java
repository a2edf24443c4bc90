package norterex;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Sets of working tree states that actions test a selection against.
 */
public final class FileStateSets {
    /** The changes of files git already tracks. */
    public static final Set<WorkingTreeState> PRIMARY = Collections.unmodifiableSet(
            EnumSet.of(WorkingTreeState.MODIFIED, WorkingTreeState.REMOVED, WorkingTreeState.MISSING));

    private FileStateSets() {
    }
}
