/*
 * Repository command that gathers everything the Ask AI commit action needs while the repository
 * is open. It returns a result that builds and opens that action when it is later invoked with a
 * context. It reads the candidate commits from the options and decides which paths start selected.
 * It wraps the commits as a single commit, a two-commit range or separate commits. It also records
 * which candidates already carry a note under AiConfig.ASK_REF. The repository is closed before
 * the returned result runs, so the result uses only values computed inside the try block.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DiffRunner implements RepositoryCommand {
    final AskAiRunnerItem options;

    DiffRunner(AskAiRunnerItem options) {
        this.options = options;
    }

    @Override
    public @NotNull Result run(
            @NotNull ClientEnvironmentFactory clientFactory,
            @NotNull Progress progress,
            @NotNull CancelToken cancelToken,
            @NotNull UiContext uiContext) throws GitException {
        // Each holder is set only in some branches below; the others are read back unset when the
        // result runs.
        RefConsumer commitHolder = new RefConsumer();
        RefConsumer rangeHolder = new RefConsumer();
        RefConsumer separateHolder = new RefConsumer();
        // Ids of candidate commits that already have a note under AiConfig.ASK_REF, filled while
        // the repository is open.
        Set existing = new HashSet();
        Set selected;
        try (GitRepository repo = clientFactory.createClientEnvironment(this.options.repository)) {
            var gitRepo = repo.openHandle().getRepository();
            // An explicit selection wins. Otherwise exactly one candidate preselects its changed
            // paths, and any other count of candidates starts with an empty set.
            if (this.options.selectedCommits != null) {
                selected = new HashSet(this.options.selectedCommits);
            } else if (this.options.candidateCommits.size() == 1) {
                // The paths come from TreeDiffWalker for that single commit, with the boolean
                // argument set to false.
                selected = TreeDiffWalker.getChangedPaths((CommitInfo4) this.options.candidateCommits.getFirst(), false, gitRepo);
            } else {
                selected = Set.of();
            }
            // With one candidate, the commit is wrapped alone. With two candidates [a, b],
            // rangeHolder gets the range of a to b and separateHolder gets both commits. Any other
            // count sets only the separate-commits mode.
            if (this.options.candidateCommits.size() == 1) {
                commitHolder.set(new CommitWrapper((CommitInfo4) this.options.candidateCommits.getFirst(), this.options.selectedCommits));
            } else if (this.options.candidateCommits.size() == 2) {
                rangeHolder.set(CommitRangeDiff.of((CommitInfo4) this.options.candidateCommits.get(0), (CommitInfo4) this.options.candidateCommits.get(1), gitRepo));
                separateHolder.set(new SeparateCommitsMode(this.options.candidateCommits));
            } else {
                separateHolder.set(new SeparateCommitsMode(this.options.candidateCommits));
            }
            // Notes are loaded for the ASK_REF ref only, and then each candidate id is checked
            // against that index.
            var noteIndex = NoteIndex.loadNotes(gitRepo, Set.of(AiConfig.ASK_REF));
            for (CommitInfo4 commit : (List<CommitInfo4>) this.options.candidateCommits) {
                var objectId = commit.getId();
                if (noteIndex.hasNote(AiConfig.ASK_REF, objectId)) {
                    existing.add(objectId);
                }
            }
        }
        // Option fields are copied to locals before the lambda is built; the lambda still captures
        // this, which it passes to AskAiHandler.
        AiConfig config = this.options.config;
        AiPreferences promptStore = this.options.promptStore;
        ResultsHandler resultsHandler = this.options.resultsHandler;
        Model repository = this.options.repository;
        CommitMessageManager executor = this.options.executor;
        RefreshSink annotator = this.options.refreshSink;
        AiNotesReporter finishCallback = this.options.finishCallback;
        // The result runs later with its own context. It constructs the action from the
        // precomputed state and opens it with an AskAiHandler that refers back to this runner.
        return context -> {
            AskAiCommitAction action = new AskAiCommitAction(
                    config,
                    promptStore,
                    selected,
                    (CommitWrapper) commitHolder.get(),
                    (CommitRangeDiff) rangeHolder.get(),
                    (SeparateCommitsMode) separateHolder.get(),
                    existing,
                    resultsHandler,
                    context);
            action.open(new AskAiHandler(
                    this,
                    action,
                    repository,
                    executor,
                    annotator,
                    resultsHandler,
                    finishCallback));
        };
    }
}
