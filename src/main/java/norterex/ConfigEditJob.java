/*
 * Background command that finds a Git config file, opens it in an editor and checks it again after
 * editing. With a repository, the file is "config" inside that repository's git directory. Without
 * one, the path comes from ConfigFile.loadRepository using the locations reported for the Git
 * executable. A missing file produces a result that shows a message dialog instead. Otherwise
 * EditorLauncher gets a verify callback that parses the saved file and a refresh callback that
 * reloads the repository.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigEditJob implements RepositoryCommand
{
  private final Model repository;
  private final Path location;
  private final DialogCallback owner;
  private final Refresher refresher;

  protected ConfigEditJob(@Nullable Model repository, Path location, DialogCallback owner, Refresher refresher)
  {
    this.repository = repository;
    this.location = location;
    this.owner = owner;
    this.refresher = refresher;
  }

  @Override
  @Nullable
  public Result run(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext context) throws GitException
  {
    GitConfigLocations config = GitClient.getRepoConfig(this.location);
    Path configFile;
    if (this.repository != null)
    {
      Path gitDir = Repository2.getGitDir(this.repository.getDirectory(), config.getRootPath());
      configFile = gitDir.resolve("config");
    }
    else
    {
      // System.getenv() returns an unmodifiable map, so a mutable copy is made for
      // setupEnvironment to change.
      Map<String, String> environment = new HashMap<>(System.getenv());
      GitClient.setupEnvironment(this.location, environment, true);
      ConfigFile file = ConfigFile.loadRepository(null, config);
      configFile = file.getPath();
    }

    if (!Files.isRegularFile(configFile))
    {
      // The Result is a lambda, so the dialog appears only when the caller runs it with a result
      // host.
      return (resultHost) -> LicenseDialog.create("sgGitConfigEditConfigNotFound", "Edit Config",
        "The file " + NioFiles.display(configFile) + " was not found.",
        "The file " + NioFiles.display(configFile) + " could not be opened for editing.",
        false, resultHost).show(Gravity.CENTER);
    }

    // reloads the edited file to verify that it still parses
    TokenSink<Path> postverify = (file) -> {
      try
      {
        ConfigFile.create(file, config, null, null).load();
      }
      catch (ConfigFileException exception)
      {
        // Turns the parse error into an IOException, keeping its message, which is the checked
        // type this lambda may throw.
        throw new IOException(exception.getMessage());
      }

    };
    Runnable refresh = () -> {
      // A global edit has no repository to refresh.
      if (this.repository == null)
      {
        return;
      }

      this.refresher.refresh(this.repository.getDirectory());
    };

    return (EditorLauncher.launch(configFile, ParentRef.GitConfig, this.owner, postverify, refresh));
  }
}
