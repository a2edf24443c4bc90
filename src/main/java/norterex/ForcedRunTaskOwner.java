package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a {@link ForcedRunTask} works on: the providers of the repository, its model and the selected pull request.
 */
final class ForcedRunTaskOwner {
	/**
	 * Wraps the registry, so the task reaches it as providers.registry.
	 */
	static final class Providers {
		final ProviderRegistry registry;

		Providers(@NotNull ProviderRegistry registry) {
			this.registry = registry;
		}
	}

	final Providers providers;
	final Model model;
	final GitHubPullRequest selection;

	/**
	 * All three are final, so an owner stays bound to one model and one selected pull request.
	 */
	ForcedRunTaskOwner(@NotNull ProviderRegistry registry, @NotNull Model model, @NotNull GitHubPullRequest selection) {
		this.providers = new Providers(registry);
		this.model = model;
		this.selection = selection;
	}
}
