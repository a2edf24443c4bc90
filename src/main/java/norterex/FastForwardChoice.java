package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Checks out a local branch after the user chose in a {@link ForwardMergeDialog} whether to fast-forward it too;
 * the choice becomes the default of the next time.
 */
final class FastForwardChoice extends BackgroundTask {
    static final String PREFERENCE_KEY = "git.switchBranch.fastForward";

    @NotNull
    private final Preferences preferences;
    @NotNull
    private final Consumer consumer;
    @NotNull
    private final Branch branch;
    @NotNull
    private final ObjectId trackingCommit;

    FastForwardChoice(@NotNull Preferences preferences, @NotNull Consumer consumer, @NotNull Branch branch,
                      @NotNull ObjectId trackingCommit) {
        this.preferences = preferences;
        this.consumer = consumer;
        this.branch = branch;
        this.trackingCommit = trackingCommit;
    }

    @Override
    public void handleOption(int option) {
        if (option != ConfirmDialog.CONFIRM && option != ForwardMergeDialog.ALTERNATIVE) {
            return;
        }
        final boolean fastForward = option == ConfirmDialog.CONFIRM;
        preferences.setBoolean(PREFERENCE_KEY, fastForward);
        consumer.accept(new CheckoutTarget(branch, null, false, false, fastForward ? trackingCommit : null));
    }
}
