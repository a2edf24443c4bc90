package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A configured GitLab account as a client connects with it: its server, project path, certificate and tokens.
 */
public interface GitLabConnection extends GitLabRepositoryOptions {
  /** The token the account was signed in with, used when no personal access token is stored. */
  @Nullable
  String getAccessToken();

  @Nullable
  String getName();
}
