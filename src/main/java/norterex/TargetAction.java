package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Selects a child of the selected commit in the log.
 */
final class TargetAction extends RefTargetAction {
    TargetAction(DateFormats refSource, ActionHost host) {
        super(refSource, host);
    }

    @NotNull
    @Override
    protected List listTargets(@NotNull CommitChange change) {
        return change.children();
    }
}
