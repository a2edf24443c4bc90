/*
 * A menu command, "New Group...", that asks for a name in a text dialog. It then adds a group
 * through the builder's group store and moves the target repositories into it. Cancelling, or
 * giving a null or blank name, or a name that contains a slash, ends the command with no change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for the name of a new group and moves the selected repositories into it.
 */
final class AddGroupItem extends Command {
    @NotNull
    private final GroupMenuBuilder builder;
    @NotNull
    private final MoveTargets targets;
    @NotNull
    private final UiContext uiContext;

    AddGroupItem(@NotNull GroupMenuBuilder builder, @NotNull MoveTargets targets, @NotNull UiContext uiContext) {
        super("New Group...");
        this.builder = builder;
        this.targets = targets;
        this.uiContext = uiContext;
    }

    @Override
    protected void execute() {
        final TextInputDialog dialog = new TextInputDialog("", "addRepositoryGroup", "New Group", "Create a group for the selected repositories.", null, uiContext);
        if (dialog.open() != AbstractDialog.OK) {
            return;
        }
        final String name = dialog.getText();
        // The checks run on the untrimmed text, and trimming happens only when the group is added,
        // so " team " becomes "team".
        if (name == null || name.isBlank() || name.contains("/")) {
            return;
        }
        // The group returned by addGroup is the one the repositories are moved into.
        final RepositoryGroup group = builder.groupStore.addGroup(null, name.trim());
        builder.groupStore.moveRepositories(targets.repositories, group);
    }
}
