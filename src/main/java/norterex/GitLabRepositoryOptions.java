package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a GitLab project is hosted and how to sign in to it: the API URL of a self-managed instance (none for
 * gitlab.com), the project's path, the user's client certificate and the personal access token.
 */
public interface GitLabRepositoryOptions {
  @Nullable
  Location getApiUrl();

  @NotNull
  ContextRef getRepositoryPath();

  @Nullable
  Path getUser();

  @Nullable
  String getToken();
}
