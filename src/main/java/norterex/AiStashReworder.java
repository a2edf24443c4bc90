package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Create the actual stash messages and do the little bit of shuffling to apply the generated message to the stash.
 * */
public class AiStashReworder implements AiSettingsListener, StashDialogExtensionProvider {
	static final Logger LOG = LoggerFactory.getLogger("norterex.ai.stashReworder");

	@NotNull
	private final TaskQueue taskQueue;
	/**
	 * Guards pendingRewords, which the queued job reads and writes before and after the reword
	 * threads run.
	 */
	private final Object lock = new Object();
	/**
	 * Maps a stash commit to the task generating its message. Results are applied only if that
	 * exact task is still the registered one.
	 */
	private final Map<ObjectId, RewordTask> pendingRewords = new HashMap<>();

	@NotNull
	final CommitMessageManager context;
	private final AiNotesReporter refresher;
	private @Nullable StashListing state;
	@Nullable
	AiConsentChecker consentChecker;

	/**
	 * Create service to create stash meaningfull stash messages
	 * @param refresher The refresher of the repository
	 * @param context The context providing the AI task queue
	 * @return The stash reworder registed as a listener to the provided context
	 */
	public static AiStashReworder create(@NotNull AiNotesReporter refresher,
	                                     @NotNull CommitMessageManager context) {
		final AiStashReworder rewording = new AiStashReworder(context, refresher);
		context.addObserver(rewording);
		return rewording;
	}

	private AiStashReworder(@NotNull CommitMessageManager context, @NotNull AiNotesReporter refresher) {
		this.context = context;
		this.refresher = refresher;
		this.taskQueue = new TaskQueue(context.getExecutor());
	}



	/**
	 * The main function to get a new Repository and start creating stash messages if all running conditions are met
	 * @param newState The current state to initiate with
	 * @param aiSession The AI session to use
	 * @param stats Issue tracking for stats on usage of the stash reworder
	 * @param prefix Prefix for what about this class to track
	 */
	public void initiate(@Nullable StashListing newState,
	                     @Nullable AiSession aiSession,
	                     @NotNull UsageStats stats,
	                     @NotNull String prefix) {
		UiThread.checkUiThread();

		// The state is replaced before the early exits, so even a null or unusable listing becomes
		// the baseline for the next comparison.
		final StashListing prevState = state;
		state = newState;

		// Check early exit constraints
		if (newState == null || aiSession == null) {
			LOG.info("Initiate: state == null || apiKeyProvider == null");
			return;
		}
		// Data?
		Model model = Nullables.map(newState, StashListing::root);
		RewordingPrompt config = findRewordingPrompt(newState.getConfig());
		if (model == null || config == null)
			return;

		// Rebuilt on every initiate that has a model and prompt, and before the enabled check,
		// because isEnabled depends on it.
		consentChecker = new AiConsentChecker(model, config.getProvider(), context.getStore());

		if (!isEnabled()) {
			LOG.info("Initiate: !enabled");
			return;
		}

		// Anything to rewrite?
		ObjectId headId = newState.root().getHeadId();
		ObjectId prevHeadId = Nullables.map(prevState, c -> c.root().getHeadId());

		List<NamedRevision> prevStashes = prevState != null ? prevState.getStashes() : List.of();
		List<NamedRevision> stashes = newState.getStashes();
		// Skip when neither the stash list nor HEAD moved. With no previous state, prevStashes is
		// empty and prevHeadId is null.
		if (Objects.equals(prevStashes, stashes) && Objects.equals(prevHeadId, headId)) {
			LOG.info("Initiate: stashes unchanged");
			return;
		}

		LOG.info("Initiate: Starting to reword stashes (" + stashes.size() + " stashes overall)");
		rewordStashes(newState, config, aiSession);
	}

	@Override
	public void onSettingChanged(@NotNull UsageStats stats, @NotNull String prefix) {
		if (context.getStore().isStashRewording())
			stats.recordInvocation(prefix + "stashRewording");
	}

	@Override
	public void onEvent(@NotNull MenuBuilder builder) {
	}

	@Override
	public @NotNull StashDialogExtension getExtension() {
		Model model = Nullables.map(state, StashListing::root);
		RewordingPrompt prompt = Nullables.map(state, StashListing::getConfig, this::findRewordingPrompt);
		if (model == null || prompt == null)
			return StashDialogExtension.DEFAULT;

		return new AiMessageAction(this);
	}

	/**
	 * An explicit stash prompt wins. Otherwise a prompt is derived from the resolved commit
	 * message config, and the result is null if neither exists.
	 */
	private @Nullable RewordingPrompt findRewordingPrompt(@NotNull AiConfig config) {
		RewordingPrompt result = config.getStashRewording();
		if (result != null)
			return result;

		LOG.info("Initiate: no explicit stash rewording prompt");

		CommitMessageConfig defaultConfig = PromptController.resolve(config, context.getStore());
		if (defaultConfig == null) {
			LOG.info("Initiate: no stash rewording prompt at all");
			return null;
		}

		return RewordingPrompt.fromConfig(defaultConfig);
	}

	final boolean isEnabled() {
		// Requires the store setting, a consent checker and a consent other than denied.
		return context.getStore().isStashRewording() && consentChecker != null && consentChecker.currentConsent() != LlmConsent.denied;
	}

	/**
	 * Queue generation of stash messages for stashes in a repository
	 * @param state The current state of the repository to track
	 * @param config The preset to use
	 * @param ai Low-level AI interface to communicate with
	 */
	private void rewordStashes(@NotNull StashListing state, @NotNull RewordingPrompt config,
	                           @NotNull AiSession ai) {
		// Runs on the task queue. force is true, so the job is submitted even while another one is
		// pending.
		schedule(() -> {
			Model model = state.root();

			List<NamedRevision> commits = new ArrayList<>();
			synchronized (lock) {
				for (NamedRevision commit : state.getStashes()) {

					// Filter out commits that are already pending
					ObjectId commitId = commit.getObjectId();
					if (pendingRewords.get(commitId) != null) {
						LOG.info("Initiate: : Commit " + commitId + ": pending");
						continue;
					}

					// Manually set message?
					if (!commit.getMessage().endsWith("@ai"))
						continue;

					commits.add(commit);
				}

				// Any pending?
				if (commits.isEmpty())
					return;
			}

			List<RewordTask> runnables = new ArrayList<>();
			try (final GitRepository repo = context.createEnvironment(model)) {
				for (NamedRevision c : commits) {
					int maxDiffSize = config.getMaxDiffSize();
					Integer diffContextLines = config.getDiffContextLines();

					ObjectId commitId = c.getObjectId();
					String diff = composeMessage(repo.openHandle().getCommitInfo(commitId), repo, commitId, maxDiffSize, diffContextLines);

					// Filter out too-large commits
					if (diff == null) {
						LOG.debug("Compose: Commit " + commitId + ": diff too large (limit is " + maxDiffSize + ")");
						// Replacing the marker keeps an oversized stash from being picked up again
						// on the next pass.
						repo.createMaintenanceOperations().renameStash(commitId, c.getMessage().replace("@ai", "<diff too large>"), OutputMode.QUIET);
						continue;
					}

					RewordTask runnable = new RewordTask(model, commitId,
							c.getMessage(), diff,
							config, ai, context, "Compose: ");
					LOG.debug("Compose: Starting stash message generation for " + commitId.name());
					runnables.add(runnable);

					// Add to the list of pending commits
					synchronized (lock) {
						// Registered before the threads start, so a concurrent pass skips these
						// commits.
						pendingRewords.put(commitId, runnable);
					}
				}
			} catch (GitException e) {
				throw new IOException(e);
			}

			// Nothing left to do?
			if (runnables.isEmpty()) {
				UiThread.runLater(() -> refresher.onNote(model), context.getScheduler());
				return;
			}

			context.updateState(true, Translations.translate("Rewording " + runnables.size() + " stashes"), this);

			try {
				List<Thread> threads = new ArrayList<>();
				for (RewordTask r : runnables)
					threads.add(Thread.ofVirtual().start(r));

				for (Thread t : threads) {
					try {
						t.join(60_000);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}

				List<ThrowingFunction<GitRepository, Boolean, GitException>> commitCalls = new ArrayList<>();
				boolean didRephrase;
				synchronized (lock) {
					for (RewordTask r : runnables) {
						ObjectId commitId = r.commit;
						// Results of a task that is no longer the registered one for its commit
						// are discarded.
						if (pendingRewords.remove(commitId) != r) {
							LOG.debug(r.logPrefix + "Dropping results, as Runnable isn't actual anymore");
							continue;
						}

						// Add to the commit calls that should be done in the end
						String message = r.generatedMessage;
						if (message == null) {
							LOG.warn(r.logPrefix + "No message has been generated");
							continue;
						}

						// Replace '@ai' with generated message
						String original = r.message;
						Assertions.assertTrue(original.endsWith("@ai"));
						// For example, "WIP on main: @ai" with the generated text "Fix parser"
						// becomes "WIP on main: Fix parser".
						String finalMessage = original.substring(0, original.length() - "@ai".length()) + message;

						commitCalls.add(givens -> {
							LOG.debug(r.logPrefix + "Reword stash " + commitId);
							givens.createMaintenanceOperations().renameStash(commitId, finalMessage, OutputMode.QUIET);
							return true;
						});
					}

					LOG.debug("Compose: : " + pendingRewords.size() + " pending commits remain");

					didRephrase = false;
				}

				// Apply the collected results
				try (final GitRepository repo = context.createEnvironment(model)) {
					for (ThrowingFunction<GitRepository, Boolean, GitException> c : commitCalls)
						didRephrase |= c.apply(repo);
				} catch (GitException e) {
					throw new IOException(e);
				}

				if (didRephrase) {
					UiThread.runLater(() -> refresher.onNote(model), context.getScheduler());
				}
			} finally {
				// Only the first task error is reported. The running state is cleared even if
				// waiting or renaming failed.
				for (RewordTask r : runnables) {
					String message = r.errorMessage;
					if (message != null) {
						context.notifyMessage(message, this);
						break;
					}
				}

				context.updateState(false, null, this);
			}
		}, true);
	}

	private void schedule(@NotNull IoAction runnable, boolean force) {
		UiThread.checkUiThread();

		// Without force, a new job is dropped while another is still pending.
		if (!taskQueue.hasPending() || force)
			taskQueue.submit(new RewordingJob(this, runnable));
	}

	// Collect the diff of a stash commit (including untracked files); null if it exceeds the size limit
	private static @Nullable String composeMessage(CommitInfo4 commit, GitRepository repo,
	                                               ObjectId commitId, int maxDiffSize,
	                                               @Nullable Integer diffContextLines) throws GitException {
		List<ObjectId> parents = commit.getParents();
		DiffCommand diffCommands = repo.createPushOperations();

		// Diffs against the first parent; with no parents, the commit is diffed on its own.
		byte[] diff = AiSettingsListener.fetchBytes(commitId,
				commit.getParentCount() > 0 ? parents.getFirst() : null,
				null, maxDiffSize, diffContextLines, diffCommands);
		if (diff == null)
			return null;

		String diffStr = new String(diff, StandardCharsets.UTF_8);

		// Untracked files in stash?
		if (parents.size() == 3) {
			ObjectId untrackedId = parents.get(2);
			CommitInfo4 untrackedCommit = repo.openHandle().readCommit(untrackedId);

			// Sanity check: third parent should have no parents on its own
			if (untrackedCommit.getParents().size() != 0)
				throw new GitException("Invalid stash structure -- unexpected third parent");

			byte[] untracked = AiSettingsListener.fetchBytes(untrackedId, null, null, maxDiffSize, diffContextLines, diffCommands);
			// The limit applies to the sum. For example, with maxDiffSize 1000, a 700-byte diff
			// plus 400 untracked bytes exceeds it and yields null.
			if (untracked == null || diff.length + untracked.length > maxDiffSize)
				return null;

			String untrackedStr = new String(untracked, StandardCharsets.UTF_8);
			// A newline is inserted only if the tracked diff doesn't already end with one.
			diffStr += (diffStr.endsWith("\n") ? "" : "\n") + untrackedStr;
		}

		return diffStr;
	}

	@Override
	public void onConfigChanged(@Nullable RepoFeatureContext state,
	                            @Nullable AiSession aiSession,
	                            @NotNull UsageStats stats,
	                            @NotNull String promptKey) {
		// The cast requires a StashListing. null passes through, but any other type throws
		// ClassCastException.
		this.initiate((StashListing) state, aiSession, stats, promptKey);
	}
}
