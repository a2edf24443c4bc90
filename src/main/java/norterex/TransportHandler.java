package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers the credential requests of one Git command's transport and forgets the credentials again when they were rejected.
 */
public final class TransportHandler {
    private final String credentialId;
    private final Location location;
    private final CredentialsProvider credentials;
    private final TransportHost.Store store;
    @Nullable
    private final UiContext uiContext;
    @Nullable
    private Credentials asked;
    private int askedUses;
    private boolean firstAttempt = true;

    public TransportHandler(@NotNull final String credentialId, @NotNull final Location location, @NotNull final TransportContext context, @NotNull final CredentialsProvider credentials, @NotNull final TransportHost.Store store, @Nullable final UiContext uiContext) {
        this.credentialId = credentialId;
        this.location = location;
        this.credentials = credentials;
        this.store = store;
        this.uiContext = uiContext;
    }

    @NotNull
    public String getCredentialId() {
        return credentialId;
    }

    @Nullable
    public synchronized Credentials requestCredentials() throws IOException, RequestCancelledException {
        // firstAttempt is true only for this handler's first request.
        Credentials result = credentials.getCredentials(location, firstAttempt);
        if (result == null && uiContext != null) {
            // no hosting account answers: each request's user (unless the URL names it) and password are asked anew, git-lfs asks again after a refusal
            if (askedUses++ % (location.getUserInfo() != null ? 1 : 2) == 0 && (asked != null || firstAttempt)) {
                asked = ShowPasswordPage.ask(location, uiContext);
            }
            result = asked;
        }
        firstAttempt = false;
        if (result != null) {
            // Recorded so that setAuthOk can tell whether this handler handed out credentials.
            store.put(credentialId, result);
        }
        return result;
    }

    public synchronized void setAuthOk(final boolean authOk) {
        // Stored credentials are cleared only when authentication failed and this handler gave
        // some; the store entry is removed either way.
        if (!authOk && store.hasCredential(credentialId)) {
            credentials.clearCredentials(location);
        }
        store.remove(credentialId);
    }
}
