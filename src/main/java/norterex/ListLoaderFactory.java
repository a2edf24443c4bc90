package norterex;

import org.jetbrains.annotations.NotNull;

final class ListLoaderFactory extends LoaderBase {
  final WorkingTreeFrame owner;

  @NotNull
  private final ListOptions options;

  ListLoaderFactory(WorkingTreeFrame owner, ListNode node, ExecutionSettings settings, MarkerListener support, ListState listState, ListOptions options, ListBinder binder, ListCache cache, VcsRecords records) {
    super(node, settings, support, listState, binder, cache);
    this.owner = owner;
    this.options = options;
  }

  @Override
  protected ClientEnvironmentFactory createSimpleLoader(CommandRunner executor) {
    return new CommandEnvironment(this.options, false, this.owner.getAppContext());
  }

  @Override
  protected ClientEnvironmentFactory createLoader(Job task) {
    return new CommandEnvironment(this.options, task instanceof RefreshJob, this.owner.getAppContext());
  }
}
