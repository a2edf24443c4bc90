/*
 * Describes the Assembla hosting service and opens connectors for it. Each session gets its own
 * ProgressTracker, built from the stored proxy settings and the caller's UI context.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class AssemblaDescriptor extends HostingProviderDescriptor {
  final ProxySettings context;

  AssemblaDescriptor(String name, String label, String s, ServiceOptions texts, ProxySettings context) {
    super(name, label, s, texts);
    this.context = context;
  }

  @Override
  @NotNull
  public RepositoryConnector createSession(@NotNull Executor executor, @NotNull UiContext uiContext) {
    ProgressTracker tracker = new ProgressTracker(this.context, uiContext);
    return new AssemblaProvider(tracker);
  }
}
