/*
 * A menu command labelled with the stash message. Running it applies that stash through the
 * action, using the model of the event it was built with.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The menu item that applies one stash of the list.
 */
final class StashApplyItem extends Command {
    @NotNull
    private final StashApplyAction action;
    @NotNull
    private final StashEntry entry;
    @NotNull
    private final ActionEvent event;

    StashApplyItem(@NotNull StashApplyAction action, @NotNull StashEntry entry, @NotNull ActionEvent event) {
        super(entry.getMessage());
        this.action = action;
        this.entry = entry;
        this.event = event;
    }

    @Override
    protected void execute() {
        // The model is read when the command runs, not when it is built; if the event has none by
        // then, nothing happens.
        final Model model = event.getModel();
        if (model != null) {
            action.applyStash(entry, false, model);
        }
    }
}
