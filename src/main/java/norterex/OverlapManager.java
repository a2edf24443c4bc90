/*
 * Schedules overlap calculations and runs the git diffs behind them. update, called on the UI
 * thread with loaded input, builds first-parent and child-id maps for the OverlapRunner and uses
 * its two returned flags to clear stale and start a diff. runDiff schedules a task that streams a
 * diff through OverlapStreamReader and maps each outcome, failures included, to a DiffOutcome. The
 * static fields hold overlap settings shared by all instances.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.SettingsProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class OverlapManager {
  static final Logger log = LoggerFactory.getLogger(
      "norterex.log.overlap");
  static final BooleanProp enabledProp = new OverlapEnabledProp();
  static final BooleanProp subsetIconProp = new OverlapSubsetIconProp();
  static final BooleanProp equalSetIconProp = new OverlapEqualSetIconProp();
  static final SettingsProvider maxTooltipFilenamesProp = new OverlapMaxTooltipFilenamesProp();
  static final SettingsProvider maxDiffSizeProp = new OverlapDiffSizeProp();
  @NotNull
  private final GitContext context;
  @NotNull
  private final OverlapCallback errorHandler;
  final OverlapRunner runner;
  /**
   * refresh only starts a diff while this is set.
   */
  boolean loaded;
  boolean stale;
  /**
   * Replaced on each update and read when a scheduled task runs, so a diff uses the settings
   * current at that moment.
   */
  private ObjectIdFactory idFactory;

  public OverlapManager(
      @NotNull GitContext context,
      @NotNull OverlapCallback errorHandler,
      @NotNull CallbackExecutor callbackExecutor,
      @NotNull Executor executor) {
    this.context = context;
    this.errorHandler = errorHandler;
    CallbackWorker callback = new CallbackWorker(this, 100, false, callbackExecutor, errorHandler);
    TaskQueue queue = new TaskQueue(executor);
    runner = new OverlapRunner(
        new TokenedTaskRunner(
            this,
            queue,
            callbackExecutor,
            callback));
  }

  public void update(
      @NotNull OverlapInput input) {
    UiThread.check();
    Assertions.check(input.isLoaded());
    idFactory = input.getRepositorySettings();
    Path path = input.getRepository().getPath();
    WalkResult walk = input.getWalkResult();
    // Maps are presized to the commit count; only the first parent is kept, and a root maps to
    // null.
    Map children = new HashMap(input.getCommitCount());
    Map parents = new HashMap(input.getCommitCount());
    for (CommitChange change : input.getChanges()) {
      CommitInfo4 commit = change.getCommitInfo();
      // Changes without commit info appear in neither map.
      if (commit == null) {
        continue;
      }
      List parentList = commit.getParentIds();
      ObjectId parentKey;
      if (!parentList.isEmpty()) {
        parentKey = (ObjectId) parentList.getFirst();
      } else {
        parentKey = null;
      }
      parents.put(change.getCommitId(), parentKey);
      children.put(change.getCommitId(), change.getChildIds());
    }
    // first reports that the runner is up to date, so stale is cleared; second asks for a new
    // diff.
    ApiPair result = runner.update(path, walk, parents, children);
    if ((Boolean)result.first) {
      stale = false;
    }
    if ((Boolean)result.second) {
      runDiff();
    }
  }

  public void cancel() {
    runner.cancel();
  }

  @NotNull
  public CommitRenderer createRequest() {
    return new CommitOverlapRenderer(this);
  }

  /** Computes the overlaps again once the column has its data. */
  final void refresh() {
    if (loaded) {
      runDiff();
    }
  }

  final void runDiff() {
    runner.schedule((oldKey, newKey, repoPath) -> {
      // Declared outside the inner try so the outer catch can read what the reader recorded.
      AtomicReference commandError = new AtomicReference();
      AtomicReference inputError = new AtomicReference();
      try {
        AtomicReference result = new AtomicReference();
        OverlapStreamReader reader = new OverlapStreamReader(this, result, commandError, inputError);
        try {
          GitCommandContext commandContext = GitCommandContext.create(
              repoPath,
              idFactory,
              context.getGitExecutable());
          DiffCommand command = new DiffCommand(commandContext);
          // Without a newer key, the old commit is diffed against the empty tree, giving every
          // file it holds.
          boolean success = newKey == null
              ? command.streamRawDiff(
                  oldKey,
                  commandContext.getConfig().getEmptyTree(),
                  reader)
              : command.streamDiff(
                  oldKey,
                  newKey,
                  reader);
          DiffOutcome outcome = (DiffOutcome) result.get();
          // A failing command and a missing outcome both become a GitException and share the
          // mapping below.
          if (!success || outcome == null) {
            throw new GitException("Diff was not successful");
          }
          return outcome;
        } catch (DiffSkippedException e) {
          return DiffOutcome.SKIPPED;
        }
      } catch (SilentGitException e1) {
        return DiffOutcome.FAILED;
      } catch (GitCommandException e1) {
        return DiffOutcome.ERROR.withMessage(builder -> {
          builder.append(e1.getMessage());
        });
      } catch (GitException e) {
        // A recorded size overflow takes precedence over a recorded parse error.
        if ((DiffSizeExceeded) commandError.get() != null) {
          return DiffOutcome.ERROR.withMessage(builder -> {
            builder.append("Diff is too large to handle.");
            builder.appendLineBreaks(1);
            builder.append("Consider increasing the value ");
            builder.appendCode("log.graph.overlap.maxDiffSize");
            builder.append(" in the settings.");
          });
        }
        IOException io = (IOException) inputError.get();
        if (io != null) {
          return DiffOutcome.ERROR.withMessage(builder -> {
            builder.append("Error while parsing diff.");
            builder.appendLineBreaks(2);
            builder.appendPreformatted(io.getMessage());
          });
        }
        // Only errors the reader did not explain reach errorHandler.
        errorHandler.onResult(e);
        return DiffOutcome.FAILED;
      }
    });
  }
}
