package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the repositories of an account on a hosting server.
 */
public interface RepositoryConnector {
  Logger LOG = LoggerFactory.getLogger("norterex.hosting.repositories");

  String getHost();

  RepositoryList listRepositories(@NotNull CachedSite settings) throws IOException, GitException;
}
