/*
 * A loader whose environments all share the app context and the owner's UI context. Only
 * RefreshJob tasks create an environment with the flag set to true.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

final class ListLoaderFactory extends LoaderBase {
  final WorkingTreeFrame owner;

  @NotNull
  private final AppContext appContext;

  ListLoaderFactory(WorkingTreeFrame owner, OutputTab output, ExecutionSettings settings, MarkerListener markers, RepositoryPanel panel, AppContext appContext, WorkingTreeFrame frame, ChangeSourceProvider changeSources, VcsRecords records) {
    super(output, settings, markers, panel, frame, changeSources);
    this.owner = owner;
    this.appContext = appContext;
  }

  @Override
  protected ClientEnvironmentFactory createSimpleLoader(CommandRunner executor) {
    // Simple loaders always pass false, whatever the executor.
    return new CommandEnvironment(this.appContext, false, this.owner.getUiContext());
  }

  @Override
  protected ClientEnvironmentFactory createLoader(Job task) {
    return new CommandEnvironment(this.appContext, task instanceof RefreshJob, this.owner.getUiContext());
  }
}
