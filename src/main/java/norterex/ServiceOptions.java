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

    @NotNull
    public String getRegisterUrl() {
        return registerUrl;
    }

    @NotNull
    public String getDefaultDomain() {
        return defaultDomain;
    }

    @NotNull
    public String getDomainHint() {
        return domainHint;
    }

    @NotNull
    public String getUserNameHint() {
        return userNameHint;
    }

    @NotNull
    public String getPasswordHint() {
        return passwordHint;
    }

    @NotNull
    public String getLoginHint() {
        return loginHint;
    }

    @NotNull
    public String getRegisterHint() {
        return registerHint;
    }

    @NotNull
    public String getPasswordSourceHint() {
        return passwordSourceHint;
    }
}
