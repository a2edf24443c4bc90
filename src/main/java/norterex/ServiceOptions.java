/*
 * Bundles eight texts that a hosting service supplies for account setup: a registration link, a
 * default domain, and hints for the domain, user name, password, login, registration and password
 * source. The constructor sets them all once, and they are kept in final fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts and links a hosting service shows when the user sets up an account for it.
 */
public final class ServiceOptions {
    private final String registerUrl;
    private final String defaultDomain;
    private final String domainHint;
    private final String userNameHint;
    private final String passwordHint;
    private final String loginHint;
    private final String registerHint;
    private final String passwordSourceHint;

    public ServiceOptions(@NotNull String registerUrl, @NotNull String defaultDomain, @NotNull String domainHint, @NotNull String userNameHint,
                          @NotNull String passwordHint, @NotNull String loginHint, @NotNull String registerHint, @NotNull String passwordSourceHint) {
        this.registerUrl = registerUrl;
        this.defaultDomain = defaultDomain;
        this.domainHint = domainHint;
        this.userNameHint = userNameHint;
        this.passwordHint = passwordHint;
        this.loginHint = loginHint;
        this.registerHint = registerHint;
        this.passwordSourceHint = passwordSourceHint;
    }

}
