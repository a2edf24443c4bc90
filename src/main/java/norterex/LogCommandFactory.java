package norterex;

import com.miratra.norterex.AppContext;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Creates what the commands of a log window use beside the Git commands themselves, e.g. the collector of the
 * statistics of the logs the window loads.
 */
final class LogCommandFactory {
	private static final Logger LOG = LoggerFactory.getLogger ("norterex.log.commands");

	@NotNull
	private final AppContext.UsageTracker usageTracker;

	LogCommandFactory (@NotNull LogRefreshWorker refreshWorker, @NotNull RepositoryRegistry repositories,
	                   @NotNull CommandEnvironment environment, @NotNull CommandEnvironment uiEnvironment,
	                   @NotNull Executor executor, @NotNull ActionManager actionManager, @NotNull ActionGroup actionGroup,
	                   @NotNull Supplier<CommandEnvironment> sessionFactory, @NotNull ActionHost actionHost,
	                   @NotNull OsFamily platform, @NotNull Preferences generalPreferences, @NotNull Settings settings,
	                   @NotNull AppContext.UsageTracker usageTracker, @NotNull NotificationManager notifier,
	                   @NotNull Executor scheduler, @NotNull UiContext uiContext) {
		this.usageTracker = usageTracker;
	}

	/** Records the size of each log loaded, and counts the loads in the usage statistics. */
	@NotNull
	LogStatsCollector createCommandContext () {
		return (repository, stats) -> {
			LOG.debug ("Loaded " + repository.getPath () + ": " + stats);
			usageTracker.track ("log.loaded");
		};
	}
}
