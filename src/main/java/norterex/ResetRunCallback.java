package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Resets once the reset dialog of a command is confirmed, or tells the runner that it was cancelled.
 */
final class ResetRunCallback extends BackgroundTask {
    @NotNull
    private final ResetCommand command;
    @NotNull
    private final ResetRunner runner;

    ResetRunCallback(@NotNull ResetCommand command, @NotNull ResetRunner runner, @NotNull ResetPoint target, @NotNull UiContext uiContext) {
        this.command = command;
        this.runner = runner;
    }

    @Override
    public void handleOption(int option) {
        if (option < 0) {
            runner.cancel();
        } else {
            super.handleOption(option);
        }
    }

    @Override
    protected void onConfirm() {
        runner.run();
        command.updateEnabled();
    }
}
