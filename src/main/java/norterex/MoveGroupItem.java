/*
 * A menu command that moves a group under the given parent group, or to the top level when the
 * parent is null, through the builder's group store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves the selected group below another group, or to the top level.
 */
final class MoveGroupItem extends Command {
    @NotNull
    private final GroupMenuBuilder builder;
    @Nullable
    private final RepositoryGroup parent;
    @NotNull
    private final RepositoryGroup group;

    MoveGroupItem(@NotNull GroupMenuBuilder builder, @Nullable RepositoryGroup parent, @NotNull RepositoryGroup group) {
        super(parent != null ? GroupMenuBuilder.describeGroup(parent, builder.groupStore) : "Top Level");
        this.builder = builder;
        this.parent = parent;
        this.group = group;
        // Enabled only when the store allows this move, as judged once at construction.
        setEnabled(builder.groupStore.canMoveGroup(group, parent));
    }

    @Override
    protected void execute() {
        builder.groupStore.moveGroup(group, parent);
    }
}
