/*
 * Adapts an AiSession to LlmSession. open starts a request for the repository together with the
 * consent store fixed at construction. write and close pass the handle on to the session's
 * response and error handlers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultLlmSession implements LlmSession {
    final AiSession session;
    final ConsentStore consentStore;

    DefaultLlmSession(final AiSession session, final ConsentStore consentStore) {
        this.session = session;
        this.consentStore = consentStore;
    }

    @Override
    public @NotNull SessionHandle open(final @NotNull RepoRef repoRef) throws RequestCancelledException {
        return session.beginRequest(repoRef, consentStore);
    }

    @Override
    public void write(final @NotNull SessionHandle handle, final @Nullable String token) {
        session.handleResponse(handle, token);
    }

    @Override
    public void close(final @NotNull SessionHandle handle) {
        session.handleError(handle);
    }
}
