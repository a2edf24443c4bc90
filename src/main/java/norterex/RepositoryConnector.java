package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the repositories of an account on a hosting server.
 */
public interface RepositoryConnector {
  String getHost();

  RepositoryList listRepositories(@NotNull CachedSite settings) throws IOException, GitException;
}
