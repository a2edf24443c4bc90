/*
 * The user name and password a Git command authenticates with; prepareAuth can refuse a location
 * by throwing GitException. Both static factories delegate to RemoteUrl.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User name and password that a Git command authenticates with.
 */
public interface Credentials {
    @Nullable
    String getUserName();

    @Nullable
    String getPassword();

    void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) throws GitException;

    @NotNull
    static Credentials none() {
        return RemoteUrl.NONE;
    }

    @NotNull
    static Credentials forRemote(@NotNull LocationSource remote) {
        return RemoteUrl.of(remote);
    }
}
