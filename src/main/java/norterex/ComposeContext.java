/*
 * Supplies an AiClient bound to one repository and one commit. Diff bytes come from that commit,
 * and runPrompt runs the callback without using the prompt or preferences.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeContext implements AiClient {
    @NotNull
    private final RepoRef repository;
    @NotNull
    private final ObjectId commitKey;

    public ComposeContext(@NotNull RepoRef source, @NotNull ObjectId key) {
        this.repository = source;
        this.commitKey = key;
    }

    @Override
    @NotNull
    public RepoRef getSettings() {
        return this.repository;
    }

    @Override
    public void runPrompt(@NotNull String prompt, @NotNull Preferences preferences, @NotNull Runnable callback, @NotNull UiContext uiContext) {
        callback.run();
    }

    @Override
    @NotNull
    public byte[] generateBytes(@NotNull GitRepository gitRepository, int outputType, @Nullable Integer maxLength) throws GitException {
        // The first int is passed on incremented by one, e.g. 5 becomes 6, together with the
        // optional length cap.
        return gitRepository.createPushOperations().getDiffBytes(this.commitKey, null, null, outputType + 1, maxLength);
    }
}
