package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Credentials answered by the running application to the credential helper.
 */
public final class AccountData {
    public final boolean ok;
    @Nullable
    public final String username;
    @Nullable
    public final String password;

    public AccountData(boolean ok, @Nullable String username, @Nullable String password) {
        this.ok = ok;
        this.username = username;
        this.password = password;
    }
}
