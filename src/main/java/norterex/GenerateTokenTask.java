/*
 * Menu action titled "Generate Token" that opens a token dialog centred on screen. It gives the
 * dialog a page-number-to-URL function under ApiClient.API_ROOT, a function that authenticates a
 * login and token, and the sink that receives the generated token. Authentication shares one
 * progress monitor built from the proxy settings and the callback.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenTask extends AbstractMenuAction {
  private final @NotNull GitLabTokenCallback tokenSink;
  private final @NotNull ProgressMonitor progressMonitor;
  private final @NotNull Executor executor;
  private final @NotNull ServiceContext serviceContext;
  private final @NotNull Callback callback;

  public GenerateTokenTask(@NotNull GitLabTokenCallback tokenSink, @NotNull ProxySettings proxySettings, @NotNull Executor executor, @NotNull ServiceContext serviceContext, @NotNull Callback callback) {
    this.tokenSink = tokenSink;
    this.executor = executor;
    this.serviceContext = serviceContext;
    this.callback = callback;
    // Built once here and reused by every authentication made from the dialog.
    this.progressMonitor = new ProgressHelper(proxySettings, callback);

    setTitle(
      "Generate Token"
    );
  }

  @Override
  protected void execute() {
    // The token is passed as an int and only the result's value is returned. The dialog's result
    // goes to tokenSink.onTokenGenerated.
    final TokenDialog dialog = new TokenDialog(
      page -> ApiClient.pageUrl(ApiClient.API_ROOT, page.intValue()),
      (login, token) -> ApiClient.authenticate(login, token.intValue(), this.serviceContext, this.progressMonitor, this.callback).value,
      this.tokenSink::onTokenGenerated,
      this.executor,
      "GitLab",
      this.callback
    );

    dialog.open(Gravity.CENTER);
  }
}
