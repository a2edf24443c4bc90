package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Selects a parent of the selected commit in the log.
 */
final class SelectParentCommitAction extends RefTargetAction {
    SelectParentCommitAction(DateFormats refSource, ActionHost host) {
        super(refSource, host);
    }

    @NotNull
    @Override
    protected List listTargets(@NotNull CommitChange change) {
        return change.getParents();
    }
}
