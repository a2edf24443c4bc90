package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured GitLab site: gitlab.com or a GitLab server of one's own.
 */
public interface GitLabSite extends ProviderSite {
    String GITLAB_COM = "gitlab.com";

    /** The server URL; none for gitlab.com. */
    @Nullable
    Location getLocation();

    static boolean isGitLabComSite(@NotNull ProviderSite site) {
        if (!(site instanceof GitLabSite gitLabSite)) {
            return false;
        }
        Location url = gitLabSite.getLocation();
        return url == null || GITLAB_COM.equalsIgnoreCase(url.getHost(true));
    }

    @NotNull
    static Location getSiteUrl(@NotNull ProviderSite site) {
        Location url = site instanceof GitLabSite gitLabSite ? gitLabSite.getLocation() : null;
        return url != null ? url : Location.parse("https://" + GITLAB_COM);
    }

    /** The key that tells the site apart from other sites: its URL. */
    @NotNull
    static String getKey(@NotNull ProviderSite site) {
        return Objects.toString(getSiteUrl(site));
    }
}
