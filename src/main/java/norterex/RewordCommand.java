package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches the rewording of marked commits in the background on and off.
 */
final class RewordCommand extends Command {
    @NotNull
    private final CommitMessageReworder reworder;

    RewordCommand(@NotNull CommitMessageReworder reworder, @NotNull String label) {
        super(label);
        this.reworder = reworder;
        setToggle(true);
        setChecked(reworder.isEnabled());
    }

    @Override
    protected void execute() {
        reworder.setEnabled(isChecked());
    }
}
