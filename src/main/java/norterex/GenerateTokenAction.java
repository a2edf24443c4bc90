/*
 * Menu command that opens a token dialog for GitLab over HTTPS with the default configuration. The
 * dialog gets a function for the authorize URL, one that exchanges an authorization code for a
 * token, and a setter that passes the token to the consumer. One progress tracker, built from the
 * proxy settings and callback in the constructor, is reused for every code exchange.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenAction extends Command {
	private final TokenConsumer consumer;
	private final Executor executor;
	private final HttpClient client;
	private final Callback callback;
	private final ProgressMonitor progressMonitor;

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
		this.callback = callback;
		this.progressMonitor = new ProgressTracker(proxy, callback);
		setTitle("Generate Token");
	}

	@Override
	protected void onAction() {
		var scheme = UrlScheme.HTTPS;
		var config = GitLabConfig.createDefault(scheme);
		var dialog = new TokenDialog(
				index -> GitLabApi.getAuthorizeUrl(index),
				(code, index) -> {
					// Only the exchanged value is returned to the dialog; the rest of the exchange
					// result is dropped.
					var result = GitLabApi.exchangeCode(code, index, config, client, progressMonitor, callback);
					return result.value;
				},
				signature -> consumer.setToken(signature),
				executor,
				"GitLab",
				callback
		);
		dialog.open(Gravity.DEFAULT);
	}
}
