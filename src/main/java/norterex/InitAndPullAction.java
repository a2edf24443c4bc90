package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The button of the dialog that initializes the submodule and pulls it afterwards.
 */
final class InitAndPullAction extends Command {
    @NotNull
    private final InitSubmoduleGitDialog dialog;

    InitAndPullAction(@NotNull InitSubmoduleGitDialog dialog, @NotNull String label) {
        super(label);
        this.dialog = dialog;
    }

    @Override
    protected void execute() {
        dialog.storeResult(true);
    }
}
