package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

final class ListLoaderFactory extends LoaderBase {
  final WorkingTreeFrame owner;

  @NotNull
  private final AppContext options;

  ListLoaderFactory(WorkingTreeFrame owner, OutputTab node, ExecutionSettings settings, MarkerListener support, RepositoryPanel listState, AppContext options, WorkingTreeFrame binder, ChangeSourceProvider cache, VcsRecords records) {
    super(node, settings, support, listState, binder, cache);
    this.owner = owner;
    this.options = options;
  }

  @Override
  protected ClientEnvironmentFactory createSimpleLoader(CommandRunner executor) {
    return new CommandEnvironment(this.options, false, this.owner.getUiContext());
  }

  @Override
  protected ClientEnvironmentFactory createLoader(Job task) {
    return new CommandEnvironment(this.options, task instanceof RefreshJob, this.owner.getUiContext());
  }
}
