package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the repositories that a hosting account can access.
 */
public interface RepoListingFactory {
    String getName();

    RepoListResult loadRepositories(@NotNull HostingAccount account) throws IOException, GitException;
}
