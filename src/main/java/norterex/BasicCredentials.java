/*
 * Holds a user name and a password given at construction and hands them out unchanged. Either
 * value may be null, and preparing authentication does nothing, so the values stay as they were
 * constructed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fixed user name and password.
 */
public final class BasicCredentials implements Credentials {
    @Nullable private final String userName;
    @Nullable private final String password;

    /**
     * Stores both values as given, without checks.
     */
    public BasicCredentials(@Nullable String userName, @Nullable String password) {
        this.userName = userName;
        this.password = password;
    }

    @Nullable
    @Override
    public String getUserName() {
        return userName;
    }

    @Nullable
    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) {
        // nothing to fetch: the values are known already
    }
}
