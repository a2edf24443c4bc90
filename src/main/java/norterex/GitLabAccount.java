package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab account as far as the project client needs it: the scheme of the clone URLs to use.
 */
public interface GitLabAccount {
    @NotNull
    UrlScheme getUrlScheme();
}
