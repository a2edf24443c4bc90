package norterex;

/**
 * Runs the work for the answer that closed a {@link ChoiceDialog}; Cancel runs nothing.
 */
abstract class ChoiceCallback extends BackgroundTask {
    @Override
    public void handleOption(int option) {
        if (option == ChoiceDialog.FIRST) {
            onUseFailedMessage();
        } else if (option == ChoiceDialog.SECOND) {
            onUseCommitMessage();
        }
    }

    protected abstract void onUseFailedMessage();

    protected abstract void onUseCommitMessage();
}
