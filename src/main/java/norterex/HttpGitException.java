package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A refresh failed because a request to the hosting provider's web API failed.
 */
public class HttpGitException extends GitException {
    public HttpGitException(@NotNull AzureHttpException cause) {
        super(cause.getMessage(), cause);
    }
}
