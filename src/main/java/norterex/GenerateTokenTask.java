package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenTask extends AbstractMenuAction {
  private final @NotNull GitLabTokenCallback tokenSink;
  private final @NotNull ProgressMonitor tokenProvider;
  private final @NotNull Executor executor;
  private final @NotNull ServiceContext serviceContext;
  private final @NotNull Callback progressMonitor;

  public GenerateTokenTask(@NotNull GitLabTokenCallback tokenSink, @NotNull ProxySettings proxySettings, @NotNull Executor executor, @NotNull ServiceContext serviceContext, @NotNull Callback progressMonitor) {
    this.tokenSink = tokenSink;
    this.executor = executor;
    this.serviceContext = serviceContext;
    this.progressMonitor = progressMonitor;
    this.tokenProvider = new ProgressHelper(proxySettings, progressMonitor);

    setTitle(
      "Generate Token"
    );
  }

  @Override
  protected void execute() {
    final TokenDialog dialog = new TokenDialog(
      page -> ApiClient.pageUrl(ApiClient.API_ROOT, page.intValue()),
      (login, token) -> ApiClient.authenticate(login, token.intValue(), this.serviceContext, this.tokenProvider, this.progressMonitor).value,
      this.tokenSink::onTokenGenerated,
      this.executor,
      "GitLab",
      this.progressMonitor
    );

    dialog.open(Gravity.CENTER);
  }
}
