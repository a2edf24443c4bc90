/*
 * Lets the user edit a Git config file, either the global one or the one of the current
 * repository, by queuing a background job. create and createGlobal build the action in repository
 * or global mode. isApplicable decides when the action may run, and perform finds the target Model
 * and calls schedule. schedule reads the Git executable path from the locator and submits a
 * ConfigEditJob to the host's refresh sink; when no executable is set it submits nothing.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigEditAction extends ConfigAction
{
  private final DialogCallback node;
  private final Refresher refresher;
  private final GitExecutableConfig locator;
  /**
   * When true the action works without a repository: the job gets a null model and edits the
   * config found from the Git executable.
   */
  private final boolean global;


  public static ConfigAction create(DialogCallback node, GitExecutableConfig locator, Refresher refresher, RepositoryActionHost host, AppContext context)
  {
    return new ConfigEditAction(false, node, locator, refresher, host, context);
  }

  public static ConfigAction createGlobal(DialogCallback node, GitExecutableConfig locator, Refresher refresher, RepositoryActionHost host, AppContext context)
  {
    return new ConfigEditAction(true, node, locator, refresher, host, context);
  }

  /**
   * Static, so callers without an action instance can queue the same job; returns silently if the
   * locator has no executable path.
   */
  public static void schedule(@Nullable Model model, RefreshSink sink, GitExecutableConfig locator, DialogCallback node, Refresher refresher)
  {
    Path path = locator.getExecutable();
    if (path == null)
    {
      return;
    }

    sink.submit(new ConfigEditJob(model, path, node, refresher));
  }

  private ConfigEditAction(boolean global, DialogCallback node, GitExecutableConfig locator, Refresher refresher,
    RepositoryActionHost host, AppContext context)
  {
    super(host, context);
    this.node = node;
    this.global = global;
    this.refresher = refresher;
    this.locator = locator;
  }

  @Override
  public boolean isApplicable(@NotNull ActionEvent event)
  {
    // Global mode is always applicable. Otherwise the action needs a repository on the event, or a
    // submodule holder whose active submodule is tracked.
    if (this.global)
    {
      return true;
    }
    else if (event.getRepository() != null)
    {
      return true;
    }
    else
    {
      SubmoduleHolder holder = event.getContext().getSubmoduleHolder();
      if (holder == null)
      {
        return false;
      }
      else
      {
        Submodule activeSubmodule = holder.getSubmodules().getActive();
        return activeSubmodule.isTracked();
      }
    }
  }

  @Override
  public void perform(@NotNull ActionEvent event)
  {
    if (this.global)
    {
      this.editConfig(null);
    }
    else
    {
      // Falls back to the submodule holder's model when the event has no repository. The edit is
      // queued only for a model in LOADED state; any other state makes perform do nothing.
      Model file = this.getConfigFile(event);
      if (file.getState() == RepoState.LOADED)
      {
        this.editConfig(file);
      }
    }
  }

  private void editConfig(@Nullable Model model)
  {
    schedule(model, this.host.getRefreshSink(), this.locator, this.node, this.refresher);
  }

  private Model getConfigFile(@NotNull ActionEvent event)
  {
    Model model = event.getRepository();
    if (model == null)
    {
      // Relies on the holder that isApplicable found for an event without a repository.
      SubmoduleHolder holder = Assertions.require(event.getContext().getSubmoduleHolder());
      model = holder.getModel();
    }

    return model;
  }
}
