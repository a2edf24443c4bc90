package norterex;

import java.net.URL;
import java.util.concurrent.Executor;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting providers of the main window's repositories and the CI operations found for them: the TeamCity server
 * that the repository's Git config names first, then GitHub Actions, then GitLab pipelines.
 */
final class RepositoryTree {
	@NotNull
	private final ProviderRegistry providers;
	@NotNull
	private final OperationsFactory operationsFactory;

	RepositoryTree(@NotNull AppContext context, @NotNull UiContext uiContext) {
		providers = ProviderRegistry.create(context, uiContext);
		// One cache is made here and shared by every operations factory this tree hands out,
		// across all repositories.
		final OperationCache cache = new OperationCache();
		final ProviderContext teamCity = new ProviderContext() {
			@NotNull
			@Override
			public ProxySettings getConnection() {
				return context.getConnectionSettings();
			}

			@NotNull
			@Override
			public UrlConnectionFactory getHttpClient() {
				// Each request opens its connection directly through java.net.URL.
				return URL::openConnection;
			}

			@NotNull
			@Override
			public Executor getExecutor() {
				return context.getExecutor();
			}
		};
		// The first provider that returns non-null wins: TeamCity first, then GitHub Actions, then
		// the third provider. Each provider gets the negated enabled flag.
		operationsFactory = (repository, enabled) -> {
			final BranchPlanFactory builds = TeamCityProvider.create(repository, teamCity, uiContext, !enabled);
			final BranchPlanFactory operations = builds != null ? builds : GitHubActionsOperations.create(repository, cache, context, uiContext, !enabled);
			return operations != null ? operations : ActionsOperationsProvider.create(repository, context, uiContext, !enabled);
		};
	}

	@NotNull
	ProviderRegistry getModel() {
		return providers;
	}

	@NotNull
	OperationsFactory getView() {
		return operationsFactory;
	}
}
