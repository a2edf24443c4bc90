/*
 * A menu command that moves the repositories held in the targets into the given group, or to the
 * top level when the group is null. Its label is the group's description, or Top Level when there
 * is no group.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves the selected repositories into a group, or to the top level.
 */
final class MoveRepositoryItem extends Command {
    @Nullable
    private final RepositoryGroup group;
    @NotNull
    private final MoveTargets targets;
    @NotNull
    private final RepositoryRegistry registry;

    MoveRepositoryItem(@Nullable RepositoryGroup group, @NotNull MoveTargets targets, @NotNull RepositoryRegistry registry) {
        super(group != null ? GroupMenuBuilder.describeGroup(group, registry) : "Top Level");
        this.group = group;
        this.targets = targets;
        this.registry = registry;
    }

    @Override
    protected void execute() {
        registry.moveRepositories(targets.repositories, group);
    }
}
