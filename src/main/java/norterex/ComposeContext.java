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
    public void runPrompt(@NotNull String repoPath, @NotNull Preferences request, @NotNull Runnable callback, @NotNull UiContext onResponse) {
        callback.run();
    }

    @Override
    @NotNull
    public byte[] generateBytes(@NotNull GitRepository output, int outputType, @Nullable Integer maxLength) throws GitException {
        return output.createPushOperations().getDiffBytes(this.commitKey, null, null, outputType + 1, maxLength);
    }
}
