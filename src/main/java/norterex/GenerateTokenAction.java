package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenAction extends Command {
	private final TokenConsumer consumer;
	private final Executor executor;
	private final HttpClient client;
	private final Callback progress;
	private final ProgressMonitor tokenSource;

	public GenerateTokenAction(
			@NotNull TokenConsumer tokenConsumer,
			@NotNull ProxySettings proxy,
			@NotNull Executor executor,
			@NotNull HttpClient client,
			@NotNull Callback callback
	) {
		this.consumer = tokenConsumer;
		this.executor = executor;
		this.client = client;
		this.progress = callback;
		this.tokenSource = new ProgressTracker(proxy, callback);
		setTitle("Generate Token");
	}

	@Override
	protected void onAction() {
		var scheme = UrlScheme.HTTPS;
		var config = GitLabConfig.createDefault(scheme);
		var dialog = new TokenDialog(
				index -> GitLabApi.getAuthorizeUrl(index),
				(code, index) -> {
					var result = GitLabApi.exchangeCode(code, index, config, client, tokenSource, progress);
					return result.value;
				},
				signature -> consumer.setToken(signature),
				executor,
				"GitLab",
				progress
		);
		dialog.open(Gravity.DEFAULT);
	}
}
