/*
 * An immutable pair of a commit model and an AI client. The panel builds one each time it starts
 * the editor, and root() supplies the model used for the settings alert.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AiRequestContext implements AiRequestSource {

	@NotNull
	private final Model commit;
	@NotNull
	private final AiClient context;

	public static AiRequestContext create(
			@NotNull Model commit,
			@NotNull AiClient context) {
		return new AiRequestContext(commit, context);
	}

	private AiRequestContext(
			@NotNull Model commit,
			@NotNull AiClient context) {
		this.commit = commit;
		this.context = context;
	}

	@Override
	public @NotNull Model root() {
		return commit;
	}

	@Override
	public @NotNull AiClient getContext() {
		return context;
	}
}
