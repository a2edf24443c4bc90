package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens repositories for a model refresh, with the Git configuration and the preferences of the application.
 */
public final class RepositoryReader {
  @NotNull private final RepoReader reader;
  @NotNull private final Preferences preferences;

  /**
   * A null gitExecutable is passed on to RepoReader unchanged.
   */
  public RepositoryReader(@Nullable Path gitExecutable, @NotNull Preferences preferences) {
    this.reader = new RepoReader(gitExecutable);
    this.preferences = preferences;
  }

  @NotNull
  public PooledRepository open(@NotNull Path path) {
    // Every call reads the path with ReadMode.DEFAULT.
    return reader.read(path, ReadMode.DEFAULT);
  }

  /** The filter of the refs shown in the graph, kept in the preferences. */
  @NotNull
  public RefFilter createRefFilter() {
    return new RefFilter(preferences);
  }
}
