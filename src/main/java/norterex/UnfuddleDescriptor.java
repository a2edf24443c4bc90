/*
 * Service descriptor for Unfuddle that builds a new UnfuddleService on every createConnector call,
 * each with its own proxy-aware connection factory bound to the caller's UI context.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class UnfuddleDescriptor extends ServiceDescriptor {
  final ProxySettings context;

  UnfuddleDescriptor(String id, String uiName, String toolTip, ServiceOptions options, ProxySettings context) {
    super(id, uiName, toolTip, options);
    this.context = context;
  }

  @Override
  @NotNull
  public RepositoryConnector createConnector(@NotNull Executor executor, @NotNull UiContext uiContext) {
    UrlConnectionFactory connectionFactory = new ProxyConnectionFactory(context, uiContext);
    return new UnfuddleService(connectionFactory);
  }
}
