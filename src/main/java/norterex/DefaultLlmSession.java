package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultLlmSession implements LlmSession {
    final AiSession provider;
    final ConsentStore settings;

    DefaultLlmSession(final AiSession provider, final ConsentStore settings) {
        this.provider = provider;
        this.settings = settings;
    }

    @Override
    public @NotNull SessionHandle open(final @NotNull RepoRef repoRef) throws RequestCancelledException {
        return provider.beginRequest(repoRef, settings);
    }

    @Override
    public void write(final @NotNull SessionHandle handle, final @Nullable String token) {
        provider.handleResponse(handle, token);
    }

    @Override
    public void close(final @NotNull SessionHandle handle) {
        provider.handleError(handle);
    }
}
