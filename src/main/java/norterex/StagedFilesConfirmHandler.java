package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Goes on with stashing the selection once the user accepted that staged files are stashed, too.
 */
final class StagedFilesConfirmHandler extends BackgroundTask {
    @NotNull
    private final Runnable initializeStash;

    StagedFilesConfirmHandler(@NotNull Runnable initializeStash) {
        this.initializeStash = initializeStash;
    }

    @Override
    protected void onConfirm() {
        initializeStash.run();
    }
}
