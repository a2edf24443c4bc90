package norterex;

import com.miratra.norterex.IconRegistry;

/**
 * Finds the GitHub pull request store of a repository; also holds how the GitHub and GitLab providers present themselves.
 */
public interface Resolver extends RepositoryResolver {
    ProviderAuth AUTH_PROVIDER = IconRegistry::getLargeGithubRefresh;

    ProviderMetadata METADATA = IconRegistry::getSmallGitlabRefresh;
}
