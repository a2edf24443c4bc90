/*
 * Generates AI-written git notes for commits, either automatically when the repository state
 * changes or for commits the user selects. On the automatic path, initiate queues
 * annotateInBackground. That method collects ancestor commits and filters out those that are
 * pending, have a non-matching message or already carry a note. It reuses notes whose diff key or
 * diff hash matches, and turns the rest into DiffTasks via prepareAnnotation. scheduleRunnables
 * then runs those tasks on virtual threads, waits for them and writes each generated message as a
 * note. The shared pendingAnnotations map, guarded by lock, keeps one task per annotation and
 * commit, so a result is written only while its task is still the registered one.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SequencedSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates commit annotation notes for repository commits, either in the background or
 * for a user selection.
 */
public class CommitAnnotator implements AiSettingsListener {

  static final Logger log = LoggerFactory.getLogger("norterex.ai.commitAnnotator");

  /**
   * Receives onNote after notes change and onAdded with the count of newly written notes, always
   * posted through the context scheduler.
   */
  private final @NotNull AiNotesReporter notifier;

  /**
   * Queue that runOnBackground feeds with AiAnnotatorTask wrappers; its busy state decides whether
   * a non-user-initiated action is dropped.
   */
  private final @NotNull TaskQueue backgroundQueue;

  /**
   * Supplies the executor, git environments, scheduler, UI scope, API key providers and the status
   * updates shown while annotating.
   */
  final @NotNull CommitMessageManager context;

  final @NotNull RefreshSink refreshSink;

  /**
   * Synchronization object for pendingAnnotations.
   */
  private final Object lock;

  /**
   * may only be touched within lock.
   */
  private final Map pendingAnnotations;

  /**
   * Index of existing notes; annotateInBackground refreshes it with update before looking notes up
   * by commit key or diff key, and prepareAnnotation looks them up by diff hash.
   */
  final DiffResultCache noteMatcher;

  /**
   * Last state handed to initiate; null means there is no repository, so onEvent adds no menu
   * entry and onSettingChanged falls back to AiConfig.EMPTY.
   */
  @Nullable ComposeSource repoState;

  /**
   * Registers the annotator as an observer only after the constructor has finished, so callbacks
   * never reach an object whose fields are still unset.
   */
  public static CommitAnnotator create(@NotNull AiNotesReporter notifier, @NotNull CommitMessageManager context, @NotNull RefreshSink refreshSink) {
    CommitAnnotator annotator = new CommitAnnotator(notifier, context, refreshSink);
    context.addObserver(annotator);
    return annotator;
  }

  private CommitAnnotator(
    @NotNull AiNotesReporter notifier,
    @NotNull CommitMessageManager context,
    @NotNull RefreshSink refreshSink
  ) {
    this.lock = new Object();
    this.pendingAnnotations = new HashMap<>();
    this.noteMatcher = new DiffResultCache();

    this.notifier = notifier;
    // The background queue runs its work on the executor taken from the context.
    this.backgroundQueue = new TaskQueue(context.getExecutor());
    this.context = context;
    this.refreshSink = refreshSink;
  }


  /**
   * Runs on the UI thread whenever the repository context changes, and starts a background
   * annotation pass when HEAD or any notes ref target moved. The new state is stored before the
   * early returns, so a null state clears repoState and later menu and settings callbacks see no
   * repository.
   */
  public void initiate(@Nullable ComposeSource repoState, @Nullable AiSession session, @NotNull UsageStats usageStats, @NotNull String prefix) {
    UiThread.assertUiThread();

    final ComposeSource previousState = this.repoState;
    this.repoState = repoState;

    if (repoState == null) {
      log.debug("Initiate: repoState == null || apiKeyProvider == null");
      return;
    }
    // A non-null repository state must come with a session, because the background pass hands that
    // session to every DiffTask it creates.
    Checks.assertNotNull(session);

    final List annotations = repoState.getConfig().getAnnotations();
    if (annotations.isEmpty()) {
      log.debug("Initiate: no annotations");
      return;
    }

    final ObjectId headCommitId = repoState.root().getHeadId();
    final RepoRefState refState = repoState.root().getRefState();

    // Both previous values are null on the first call, so any non-null HEAD then counts as
    // changed.
    final ObjectId previousHEAD = Nullables.map(previousState, (Function<ComposeSource, ObjectId>) state -> state.root().getHeadId());
    final RepoRefState previousRefState = Nullables.map(previousState, (Function<ComposeSource, RepoRefState>) state -> state.root().getRefState());

    // Example: HEAD is the same commit as before, but a configured notes ref now points elsewhere;
    // isHeadUnchanged returns false and the pass starts anyway. A null HEAD never starts a pass.
    if (headCommitId != null && (!Objects.equals(previousHEAD, headCommitId) || !isHeadUnchanged(refState, previousRefState, annotations))) {
      log.debug("Initiate: Starting to compose message for HEAD commit " + headCommitId);
      annotateInBackground(repoState, annotations, session);
    } else {
      log.debug("Initiate: HEAD equal: " + headCommitId);
    }
  }

  @Override
  public void onSettingChanged(@NotNull UsageStats usageStats, @NotNull String prefix) {
    // Records a usage invocation only when at least one annotation is configured for the current
    // repository.
    final AiConfig cfg = repoState != null ? repoState.getConfig() : AiConfig.EMPTY;
    if (cfg.getAnnotations().size() > 0) {
      usageStats.recordInvocation(prefix + "commitAnnotation");
    }
  }

  @Override
  public void onEvent(@NotNull MenuBuilder menu) {
    if (repoState == null) {
      return;
    }

    // The action gets this annotator, so it can act on the notes the annotator manages.
    menu.add(new DropAllNotesAction(this, "Drop All Notes"));
  }

  /**
   * Adds an {@link AnnotationJob} for each configured annotation to the sink
   * ({@link AnnotationDiffMode#PAIR} annotations only for exactly two commits) and starts the
   * {@link AskAiCommitAction} for the commits. Does nothing if the list is empty or contains null.
   *
   * @param commits the commits to annotate
   * @param ref     repository state the commits belong to
   * @param sink    sink receiving the jobs
   */
  public void annotateCommits(@NotNull List commits, @NotNull ComposeSource ref, @NotNull TaskSink sink) {
    // Queues one AnnotationJob per configured annotation for a user selection, then starts the
    // ask-AI action for the same commits. It returns early without queuing anything when AI is
    // missing or the context reports itself enabled.
    final Model model = ref.root();

    AiConfig cfg = model.getAiConfig();
    if (cfg.getAvailability() == AiAvailability.missing) {
      return;
    }

    if (context.isEnabled()) {
      return;
    }

    if (!commits.isEmpty() && commits.stream().noneMatch(Objects::isNull)) {
      // One GitClient is created here and shared by every job and by the action below.
      GitClient gitVersion = context.getContext().createVersionOperations().get();

      for (AnnotationConfig config : cfg.getAnnotations()) {
        ApiKeyProvider apiKeyProvider = context.getApiKeyProvider(ref);
        boolean interactiveMode = config.getMode() == AnnotationMode.INTERACTIVE;
        boolean single = config.getDiffMode() == AnnotationDiffMode.PAIR;
        // Example: with three commits selected, PAIR annotations are skipped and only per-commit
        // annotations are queued; with exactly two selected, both kinds are queued.
        if (single && commits.size() != 2) {
          continue;
        }

        sink.add(new AnnotationJob(this, config.getName(), config, interactiveMode, commits, single, apiKeyProvider, ref, model, gitVersion));
      }

      // Started once per call, even when every annotation was skipped by the PAIR rule.
      AskAiCommitAction.start(model, commits, null, cfg, context.getStore(), context, notifier, refreshSink, sink, gitVersion, context.getScope());
    }
  }

  /**
   * Starts the {@link AskAiCommitAction} for the given commit against the supplied commits.
   *
   * @param current        commit to annotate
   * @param previousCommit commits to compare against
   * @param repoState      repository state the commits belong to
   * @param progressSink   sink
   */
  public void annotateCommitAgainst(
    @NotNull CommitInfo4 current,
    @NotNull List previousCommit, @NotNull ComposeSource repoState, @NotNull TaskSink progressSink
  ) {
    // Same availability and enabled checks as annotateCommits, but it queues no AnnotationJobs and
    // only starts the action for a single commit against the given commits.
    final Model model = repoState.root();
    final AiConfig cfg = model.getAiConfig();
    if (cfg.getAvailability() == AiAvailability.missing) {
      return;
    }

    if (context.isEnabled()) {
      return;
    }

    GitClient gitVersion = context.getContext().createVersionOperations().get();
    AskAiCommitAction.start(model, List.of(current), previousCommit, cfg, context.getStore(), context, notifier, refreshSink, progressSink, gitVersion, context.getScope());
  }

  /**
   * Runs the given annotation for the selected commits on the background queue. Computes the
   * diff via Git, delegates to {@link #prepareAnnotation}, then hands the resulting
   * {@link DiffTask} list to {@link #scheduleRunnables} to invoke the API and write notes.
   *
   * @param annotation annotation config
   * @param commits    selected commits (one or two for {@link AnnotationDiffMode#PAIR}, otherwise each is annotated)
   * @param provider   API credential provider for this repository
   * @param ref  repository state the commits belong to
   */
  void runInBackground(@NotNull AnnotationConfig annotation, @NotNull List commits, @NotNull ApiKeyProvider provider, @NotNull ComposeSource ref) {
    // Background mode writes its results as notes, so an annotation without a notes ref and note
    // text is refused with a dialog before anything is queued.
    if (!hasNotesConfig(annotation)) {
      showDialog(
        "sgAiCommitAnnotatorBackgroundModeNotAvailable",
        "'" + annotation.getName() + "' cannot run in background mode.",
        "The current configuration entry lacks the required Notes settings, so the annotator cannot run in the background."
          + "\n\nAdd Notes-related keys as described in the [https://docs.miratra.com/NorteRex/Latest/Manual/Integrations/AI#ai-commit-annotation documentation], then try again.",
        context.getScope()
      );
      return;
    }

    // Computed outside the lambda so the queued action only reads captured values.
    boolean twoCommitDiff = annotation.getDiffMode() == AnnotationDiffMode.PAIR;
    Model model = ref.root();
    runOnBackground(
      () -> {
        // Tasks are only collected while the repository is open; they are scheduled after it
        // closes, so the long API calls do not hold the environment.
        List runnables = new ArrayList<>();
        boolean changed = false;

        try (GitRepository repository = context.createEnvironment(model)) {
          PooledRepository holder = repository.openHandle();
          Repository2 gitRepository = holder.getRepository();

          if (twoCommitDiff) {
            // A null result means the user closed the direction dialog; the action then ends
            // without notifying anyone.
            BaseInfo baseInfo = resolveDiff(commits, gitRepository, annotation.getName(), context.getScope());
            if (baseInfo == null) {
              return;
            }

            // userInitiated true means a matching diff hash does not reuse an old note, and a
            // diff-too-large note replaces an existing one.
            changed |= prepareAnnotation(model, (CommitInfo4) baseInfo.first, (ObjectId) baseInfo.second, annotation, ref, provider, repository, runnables, true);
          } else {
            // Each selected commit is diffed against its first parent; a root commit has no parent
            // and gets a null base.
            for (CommitInfo4 commit : (List<CommitInfo4>) commits) {
              changed |= prepareAnnotation(model, commit, firstParentOf(commit), annotation, ref, provider, repository, runnables, true);
            }
          }
        } catch (GitException e) {
          // The error dialog and the refresh are posted to the UI scheduler, because this code
          // runs on the background queue.
          UiThread.runLater(
            () -> {
              showError(e.getMessage(), context.getScope());
              notifier.onNote(model);
            }, context.getScheduler()
          );
          return;
        }

        if (changed) {
          UiThread.runLater(() -> notifier.onNote(model), context.getScheduler());
        }
        if (runnables.size() > 0) {
          // force true schedules tasks even for commits that already carry a note in the target
          // ref.
          scheduleRunnables(model, ref.getSourceRef(), runnables, true);
        }
      }, true
    );
  }

  /**
   * True when both notes-target keys are configured. Background mode requires them because
   * {@link #prepareAnnotation} writes results as notes via
   * {@link #addNote}. Without them there is nowhere to write.
   */
  private boolean hasNotesConfig(@NotNull AnnotationConfig annotation) {
    return annotation.getNotesRef() != null && annotation.getNoteText() != null;
  }

  /**
   * Works in two phases. The first, under lock, picks background annotations that have notes
   * settings and collects every ancestor commit not yet pending for at least one of them. The
   * second, with the repository open, filters each annotation and commit pair and either reuses a
   * note, attaches it to a pending duplicate, or prepares a new task.
   */
  private void annotateInBackground(@NotNull ComposeSource ref, @NotNull List annotations, @NotNull AiSession session) {
    runOnBackground(
      () -> {
        Model model = ref.root();
        CommitNetBuilder sourceRef = ref.getSourceRef();

        List commits = findCommits(sourceRef, ref.getPaths());

        // An insertion-ordered set, so a commit found for several annotations is kept once, in the
        // order findCommits returned it.
        SequencedSet commitsToAnnotate = new LinkedHashSet<>();
        List background = new ArrayList<>();

        synchronized (lock) {
          for (AnnotationConfig annotation : (List<AnnotationConfig>) annotations) {
            if (!annotation.isBackground()) {
              continue;
            }

            // Such annotations are also kept out of background, so noteMatcher and the second
            // phase never see them.
            if (!hasNotesConfig(annotation)) {
              log.warn("Background annotation for '" + annotation.getId() + "' is not applicable.");

              continue;
            }

            background.add(annotation);

            for (ObjectId oid : (List<ObjectId>) commits) {
              ApiPair key = new ApiPair(annotation.getId(), oid);

              // A commit that is already pending for this annotation is skipped here, but it can
              // still be added through another annotation.
              DiffTask previousRunnable = (DiffTask) pendingAnnotations.get(key);
              if (previousRunnable != null) {
                log.debug("Annotate: " + annotation.getId() + ": Commit " + oid + ": pending");
                continue;
              }

              commitsToAnnotate.add(oid);
            }
          }
        }

        List runnables = new ArrayList<>();
        boolean changed = false;

        try (GitRepository repository = context.createEnvironment(model)) {
          PooledRepository holder = repository.openHandle();
          Repository2 gitRepository = holder.getRepository();

          // The note index is refreshed before any lookup below, so notes written by earlier
          // passes count as present.
          noteMatcher.update(background, gitRepository);

          // Caches commit info by id, so a commit checked for several annotations is read from the
          // repository only once.
          Map commitInfos = new HashMap<>();
          for (AnnotationConfig annotation : (List<AnnotationConfig>) background) {
            String logPrefix = "Annotate: " + annotation.getId() + ": ";

            for (ObjectId commitId : (SequencedSet<ObjectId>) commitsToAnnotate) {
              ApiPair key = new ApiPair(annotation.getId(), commitId);

              CommitInfo4 commit = (CommitInfo4) commitInfos.get(commitId);
              if (commit == null) {
                commit = holder.getCommitInfo(commitId);
                commitInfos.put(commitId, commit);
              }

              String commitMessage = commit.getMessage().trim();
              Pattern pattern = annotation.getCommitMessagePattern();
              // A null pattern accepts every commit; matches() must cover the whole trimmed
              // message, not just a part of it.
              boolean matchingCommitMessage = pattern == null || pattern.matcher(commitMessage).matches();
              if (!matchingCommitMessage) {
                log.debug(logPrefix + "Commit " + commitId + ": message does not match");
                continue;
              }

              Note oidMatch = noteMatcher.getOutputByKey(annotation, commitId);
              if (oidMatch != null) {
                log.debug(logPrefix + "Commit " + commitId + ": note already present");
                continue;
              }

              // The diff key is used both for the similar-note lookup and to detect an equal
              // pending diff below.
              DiffKey diffKey = DiffResultCache.createDiffKey(commitId, gitRepository, annotation);

              Note similarMatch = noteMatcher.getOutputByDiffKey(annotation, diffKey);
              if (similarMatch != null) {
                // A similar note is reused only when it carries a diff-hash attribute; otherwise
                // the commit falls through to the pending check and may get a new task.
                NoteAttributes attributes = NoteAttributes.fromNote(similarMatch.getContent());
                String hash = attributes.get("diff-hash");
                if (hash != null) {
                  final String note = attributes.getMessage();
                  log.info(logPrefix + "Commit " + commitId + ": add similar note '" + StringUtil.truncate(note, 0, 32) + "...'");
                  // overwrite false leaves any note already on the commit in place, and no base is
                  // passed when building the note text.
                  changed |= addNote(commitId, annotation, buildMessage(commit.getId(), null, annotation), note, hash, false, false, sourceRef, repository, logPrefix);

                  continue;
                }
              }

              boolean queued = false;

              // Searches the pending tasks of the same annotation for one with an equal diff key,
              // so identical changes on different commits trigger only one API call.
              synchronized (lock) {
                for (ApiPair duplicateKey : (Set<ApiPair>) pendingAnnotations.keySet()) {
                  if (!((String) duplicateKey.first).equals(key.first)) {
                    continue;
                  }

                  DiffTask pendingRunnable = (DiffTask) pendingAnnotations.get(duplicateKey);
                  if (pendingRunnable.key.equals(diffKey)) {
                    log.debug(logPrefix + "Commit " + commitId + ": registering duplicate essentialsHash for " + commitId + " as duplicate of " + duplicateKey.second);
                    // Mapping this commit's key to the existing task marks it as pending, so later
                    // passes skip it at the first pending check.
                    pendingAnnotations.put(key, pendingRunnable);
                    queued = true;
                    break;
                  }
                }
              }

              if (queued) {
                continue;
              }

              changed |= prepareAnnotation(model, commit, firstParentOf(commit), annotation, ref, session, repository, runnables, false);
            }
          }
        } catch (GitException e) {
          // Git failures leave the lambda as IOException, the checked type the queued action
          // propagates.
          throw new IOException(e);
        }

        if (changed) {
          UiThread.runLater(() -> notifier.onNote(model), context.getScheduler());
        }

        // force false skips tasks whose commit gained a note in the meantime; it is called even
        // with an empty list, which then returns at once.
        scheduleRunnables(model, sourceRef, runnables, false);
      }, true
    );
  }

  /**
   * Submits an action to the backgroundQueue.
   * Must be called on UI thread.
   * Drops action if backgroundQueue is busy and the action is not user-initiated.
   */
  private void runOnBackground(@NotNull IoAction action, boolean isUserInitiated) {
    // The busy check and the add happen on the UI thread, so they do not interleave with other
    // submissions.
    UiThread.assertUiThread();
    if (backgroundQueue.isBusy() && !isUserInitiated) {
      return;
    }

    backgroundQueue.add(new AiAnnotatorTask(this, action));
  }

  /**
   * Writes an annotation note for the given commit and returns whether the note was actually
   * written. Checks reachability from the visible heads before writing; drops the note if the
   * commit is no longer reachable.
   *
   * @param message        message set on the parsed note
   * @param noteMessage    note text to parse
   * @param essentialsHash SHA-256 of the normalized diff, stored as {@code diff-hash}
   * @param overwrite      whether to replace an existing note on this commit
   * @param github         whether to close the note's resolution regardless of its message
   */
  private boolean addNote(
    @NotNull ObjectId commit,
    @NotNull AnnotationConfig annotation,
    @NotNull String message,
    @NotNull String noteMessage,
    @NotNull String essentialsHash,
    boolean overwrite,
    boolean github,
    @NotNull CommitNetBuilder sourceRef,
    @NotNull GitRepository repository,
    @NotNull String logPrefix
  ) throws GitException {
    // The visible heads form the first side of the comparison and the commit the second; the
    // commit is treated as reachable only when every second-side commit is reachable from the
    // heads.
    Boolean reachable = (Boolean) sourceRef.runWithNet(
      doOps -> {
        CommitComparator comparator = doOps.getComparator();
        doOps.getView().getHeads().forEach(head -> {
          comparator.addFirst(head);
        });
        comparator.addSecond(commit);

        return comparator.isFullyReachable();
      }
    );
    // A null result counts as unreachable, so nothing is written for it.
    if (!Boolean.TRUE.equals(reachable)) {
      // log hint for user that it doesn't make sense
      // to look at this commit anymore.
      log.warn(logPrefix + "Commit " + commit + " is not reachable from any refs anymore.");
      return false;
    }

    NoteOperations operations = repository.createGrepOperations();

    // The note text is parsed for attributes, and its message is then replaced by the caller's
    // message, which is what the resolve pattern below is matched against.
    NoteAttributes attrs = NoteAttributes.parse(noteMessage).withMessage(message);
    NoteAttributes updatedAttrs;
    Pattern resolveNotePattern = annotation.getResolveNotePattern();
    // Operator precedence groups this as (pattern set and matching) or github. Example: the
    // diff-too-large note passes github true, so it is always written with a closed, unresolved
    // resolution.
    if (resolveNotePattern != null && resolveNotePattern.matcher(attrs.getMessage()).matches() || github) {
      updatedAttrs = ResolveNoteActions.withClosedResolution(attrs).withResolved(false);
    } else {
      updatedAttrs = ResolveNoteActions.withOpenResolution(attrs);
    }

    // The trailer is turned off and the diff hash is stored as an attribute, which later passes
    // read back to reuse notes for equal diffs.
    final String updatedNoteMessage = updatedAttrs.withTrailer(false).withAttribute("diff-hash", essentialsHash).toText();
    // The notes ref must be non-null here; callers on the background path reach this only after
    // hasNotesConfig has checked it.
    operations.writeNote(Checks.assertNotNull(annotation.getNotesRef()), commit, updatedNoteMessage, overwrite, OutputMode.QUIET);

    return true;
  }

  /**
   * Stores the passed runnables if there is no matching commit note. Starts running scheduled
   * API operations in the background, writes the generated notes and triggers a UI update
   * if notes were added.
   *
   * @param model repo state
   * @param netBuilder repo context
   * @param scheduledRunnables list of runnables to schedule
   * @param force whether to ignore already existing notes
   */
  private void scheduleRunnables(
    @NotNull Model model,
    @NotNull CommitNetBuilder netBuilder,
    @NotNull List scheduledRunnables,
    boolean force
  ) throws IOException {
    // Registers the tasks under lock, runs them concurrently, waits up to the largest timeout,
    // then writes notes only for tasks still registered. Status text is updated throughout and
    // cleared at the end, even on failure.
    List runnablesQueued = new ArrayList<>();
    int maxTimeout = 0;

    try (GitRepository repository = this.context.createEnvironment(model)) {
      // The whole check-and-register step runs under lock, so two passes cannot both register a
      // task for the same key.
      synchronized (lock) {
        PooledRepository holder = repository.openHandle();
        // The configuration is reloaded from the repository and user config, so the note index
        // covers the notes refs configured right now.
        AiConfig config = AiConfig.load(holder.getRepoConfig(), holder.getUserConfig());
        Set refs = new HashSet<>(config.getNotesRefs());
        NoteIndex notesIndex = NoteIndex.loadNotes(holder.getRepository(), refs);

        for (DiffTask runnable : (List<DiffTask>) scheduledRunnables) {
          ApiPair key = runnable.commit;
          if (pendingAnnotations.containsKey(key)) {
            // There is already a background-thread processing this entry, so don't schedule it again.
            continue;
          }

          // Only the task's own notes ref is checked; a note under another annotation's ref does
          // not block this task.
          boolean alreadyContainsNote = notesIndex.hasNote(Checks.assertNotNull(runnable.target.getNotesRef()), (ObjectId) key.second);
          if (alreadyContainsNote && !force) {
            log.debug(runnable.logPrefix + "Skipping runnable for " + ((ObjectId) key.second).name() + " as there exists a note already.");
            continue;
          }

          String message = runnable.name;
          log.info(runnable.logPrefix + "Scheduling runnable for " + ((ObjectId) key.second).name() + " with current message '" + message + "'.");
          runnablesQueued.add(runnable);
          pendingAnnotations.put(key, runnable);

          // Example: tasks with timeouts of 30 and 60 give 60, which every join below uses. If
          // every timeout is 0, the joins wait without limit, since join(0) means no timeout.
          maxTimeout = Math.max(maxTimeout, runnable.target.getTimeout());
        }
      }
    } catch (GitException e) {
      throw new IOException(e);
    }

    if (runnablesQueued.isEmpty()) {
      return;
    }

    this.context.updateState(true, annotatingMessage(runnablesQueued.size()), this);
    try {
      List threads = new ArrayList<>();
      ConcurrentHashMap completedRunnables = new ConcurrentHashMap<>();
      for (DiffTask runnablesQueued1 : (List<DiffTask>) runnablesQueued) {
        // Each task runs on its own virtual thread; the finally block updates the count even when
        // run throws.
        Thread thread = Thread.ofVirtual().start(
          () -> {
            try {
              runnablesQueued1.run();
            } finally {
              completedRunnables.put(runnablesQueued1, runnablesQueued1);
              // Example: with 5 tasks queued and 2 finished, the status reads "Annotating 3
              // commits".
              this.context.updateState(null, annotatingMessage(runnablesQueued.size() - completedRunnables.size()), this);
            }
          }
        );
        threads.add(thread);
      }

      for (Thread thread : (List<Thread>) threads) {
        try {
          // Joins run one after another while the threads keep running, so time spent on one join
          // also counts for the threads joined after it.
          thread.join(maxTimeout);
        } catch (InterruptedException e) {
          throw new IOException(e);
        }
      }

      for (Thread thread : (List<Thread>) threads) {
        // Timed-out threads are only logged and keep running; their results are judged below by
        // whatever message the task holds at that moment.
        if (thread.isAlive()) {
          log.warn("Thread '" + thread + "' has timed out");
        }
      }

      this.context.updateState(null, Translations.translate("Assigning notes"), this);

      List writers = new ArrayList<>();
      synchronized (lock) {
        for (DiffTask r : (List<DiffTask>) runnablesQueued) {
          String message = r.task.rawMessage;
          ApiPair key = r.commit;

          // Only write the note if we are still actual.
          DiffTask runnable = (DiffTask) pendingAnnotations.remove(key);
          if (runnable != r) {
            log.info(r.logPrefix + "Dropping results, as Runnable isn't actual anymore");
            continue;
          }

          // A task that failed, or has not finished, produces no note but is still removed from
          // the pending map.
          if (message == null) {
            log.warn(r.logPrefix + "No message has been generated");
            continue;
          }

          // Writers are built under lock but run only after it is released, so note writing never
          // blocks the pending map.
          writers.add(
            (ThrowingFunction) repo -> {
              log.info(r.logPrefix + "Add new note '" + StringUtil.truncate(message, 0, 32) + "...'");
              return addNote(
                (ObjectId) key.second,
                r.target,
                buildMessage((ObjectId) key.second, r.filter, r.target),
                message,
                r.commitId,
                true,
                false, netBuilder, (GitRepository) repo, "Annotate: "
              );
            }
          );
        }

        log.info("Annotate: : " + pendingAnnotations.size() + " pending annotations remain");
      }

      // Minimize the time we need the GitRepository.
      Counter notesAdded = new Counter(0);
      // A fresh environment is opened just for the writes; each writer still checks reachability
      // and may return false.
      try (GitRepository repository = this.context.createEnvironment(model)) {
        for (ThrowingFunction writer : (List<ThrowingFunction>) writers) {
          if ((Boolean) writer.apply(repository)) {
            notesAdded.increment();
          }
        }
      } catch (GitException e) {
        throw new IOException(e);
      }

      // The UI is refreshed only when at least one note was actually written.
      if (notesAdded.get() >= 1) {
        UiThread.runLater(() -> {
          notifier.onNote(model);
          notifier.onAdded(notesAdded.get());
        }, this.context.getScheduler());
      }
    } catch (Throwable e) {
      // On failure only the first task error is reported, the status is cleared and the exception
      // is rethrown.
      for (DiffTask r : (List<DiffTask>) runnablesQueued) {
        String error = r.task.errorMessage;
        if (error != null) {
          this.context.notifyMessage(error, this);
          break;
        }
      }

      this.context.updateState(false, null, this);
      throw e;
    }

    // Even on success only the first task error is shown, so several failing tasks do not flood
    // the user with messages.
    for (DiffTask r : (List<DiffTask>) runnablesQueued) {
      String error = r.task.errorMessage;
      if (error != null) {
        this.context.notifyMessage(error, this);
        break;
      }
    }

    this.context.updateState(false, null, this);

    synchronized (pendingAnnotations) {
      log.info("Processed " + runnablesQueued.size() + " runnables, " + pendingAnnotations.size() + " runnables still pending.");
    }
  }

  /**
   * Computes the diff for (commit vs diffBase) and either writes a "diff too large" note, reuses
   * the message of an existing note with the same diff hash (not for user-initiated runs), or
   * appends a {@link DiffTask} to runnables for later API invocation. Returns whether a note
   * was written.
   */
  private boolean prepareAnnotation(
    @NotNull RepoRef repoRef,
    @NotNull CommitInfo4 commit,
    @Nullable ObjectId diffBase,
    @NotNull AnnotationConfig annotation,
    @NotNull ComposeSource ref,
    @NotNull AiSession session,
    @NotNull GitRepository repository,
    @NotNull List runnables,
    boolean userInitiated
  ) throws GitException {
    // Example: a background call whose stripped diff hashes to a value already stored in a note
    // for this annotation copies that note's message instead of queuing an API call. A
    // user-initiated call with the same hash queues a new DiffTask.
    boolean changed = false;
    CommitNetBuilder sourceRef = ref.getSourceRef();
    Repository2 gitRepository = repository.openHandle().getRepository();

    String logPrefix = "Annotate: " + annotation.getId() + ": ";
    ObjectId commitId = commit.getId();
    String message = commit.getMessage().trim();

    ApiPair key = new ApiPair(annotation.getId(), commitId);

    int diffLimit = annotation.getMaxDiffSize();
    // A null result means the diff exceeded the configured size limit, as the log below records.
    byte[] diff = AiSettingsListener.fetchBytes(commitId, diffBase, null, diffLimit, annotation.getDiffContextLines(), repository.createPushOperations());
    String noteMessage = buildMessage(commitId, diffBase, annotation);

    if (diff == null) {
      log.info(logPrefix + "Commit " + commit + ": diff too large (limit=" + diffLimit + ")");
      // Written with overwrite equal to userInitiated and github true, so it is always stored with
      // a closed resolution.
      return addNote(commitId, annotation, noteMessage, "<diff too large>", "", userInitiated, true, sourceRef, repository, logPrefix);
    }

    // Removing the @@ lines makes the hash ignore line positions. Example: "@@ -1,2 +1,2
    // @@\n-a\n+b" becomes "-a\n+b", so the same change at another offset gets the same hash.
    String diffStr = stripHunkHeaders(new String(diff, StandardCharsets.UTF_8));
    String essentialsHash = sha256(diffStr);

    Note similarNote = noteMatcher.getOutputByHash(annotation, essentialsHash);
    boolean sameMessage = similarNote != null;
    if (sameMessage && !userInitiated) {
      NoteAttributes attributes = NoteAttributes.fromNote(similarNote.getContent());
      final String previousMessage = attributes.getMessage();

      log.info(logPrefix + "Commit " + commitId + ": add new note '" + StringUtil.truncate(previousMessage, 0, 32) + "...'");
      changed |= addNote(commitId, annotation, noteMessage, previousMessage, essentialsHash, false, false, sourceRef, repository, logPrefix);
    } else {
      DiffKey diffKey = DiffResultCache.createDiffKey(commitId, gitRepository, annotation);
      // The task carries the commit message, the stripped diff and its hash, so scheduleRunnables
      // can write the note without diffing again.
      runnables.add(new DiffTask(repoRef, key, diffKey, message, diffStr, essentialsHash, diffBase, annotation, session, context, logPrefix + "Commit " + commitId + ": "));
    }

    return changed;
  }

  /**
   * Returns false and shows a dialog when the configuration is invalid. Background mode needs a
   * notesRef, and non-background mode rejects commit-message and resolve-note patterns.
   */
  static boolean validateConfig(@NotNull AnnotationConfig annotation, @NotNull UiContext context) {
    try {
      // Checked through getMode() here, while the next rule uses isBackground().
      if (annotation.getMode() == AnnotationMode.BACKGROUND && annotation.getNotesRef() == null) {
        throw new ConfigException("For mode '" + AnnotationMode.BACKGROUND.getValue() + "', 'notesRef' must be configured.");
      }

      if (!annotation.isBackground()) {
        if (annotation.getCommitMessagePattern() != null) {
          throw new ConfigException("Mode '" + AnnotationMode.INTERACTIVE.getValue() + "' can't be combined with 'matchCommitMessageRegex'.");
        }
        if (annotation.getResolveNotePattern() != null) {
          throw new ConfigException("Mode '" + AnnotationMode.INTERACTIVE.getValue() + "' can't be combined with 'resolveNoteRegex'.");
        }
      }

      return true;
    } catch (ConfigException e) {
      showDialog("sgAiCommitAnnotatorInvalidConfiguration",
        "Commit annotation configuration '" + annotation.getName() + "' is invalid.",
        e.getMessage() +
          "\n\nFor details, refer to the [https://docs.miratra.com/NorteRex/Latest/Manual/Integrations/AI#ai-commit-annotation documentation].",
        context);
    }

    return false;
  }

  private static void showError(@NotNull String message, @NotNull UiContext context) {
    Dialogs.showDialog(
      "sgAiCommitAnnotatorError",
      "Annotate Commits",
      "Failed to annotate selected commits.",
      message,
      false,
      context,
      new ArgumentItem[]{ArgumentItem.dialogFutherInformation}
    );
  }

  /**
   * Non-PAIR annotations use the configured note text as is. PAIR appends the abbreviated range,
   * for example "text (<base>...<commit>)", so it needs a non-null base.
   */
  private static @NotNull String buildMessage(@NotNull ObjectId commit, @Nullable ObjectId diffBase, @NotNull AnnotationConfig annotation) {
    final String noteText = (String) Checks.assertNotNull((Object) annotation.getNoteText());
    if (annotation.getDiffMode() != AnnotationDiffMode.PAIR) {
      return noteText;
    }

    return noteText + " (" + ObjectIdFactory.abbreviate(Checks.assertNotNull(diffBase)) + "..." + ObjectIdFactory.abbreviate(commit) + ")";
  }

  private static @Nullable ObjectId firstParentOf(CommitInfo4 commit) {
    List parents = commit.getParents();

    // Returns null for a root commit, which callers pass on as a null diff base.
    return commit.getParentCount() > 0 ? (ObjectId) parents.getFirst() : null;
  }

  /**
   * Resolves the commit and diff base for a one- or two-commit selection. For two commits that
   * are not linear, opens a {@link DiffDirectionDialog} so the user can pick the direction.
   */
  private static @Nullable BaseInfo resolveDiff(
    @NotNull List commits,
    @NotNull Repository2 gitRepository,
    @NotNull String name,
    @NotNull UiContext context
  ) throws GitException {
    // A single commit is re-read from the repository and diffed against its first parent.
    if (commits.size() == 1) {
      CommitInfo4 commit = gitRepository.getTree(((CommitInfo4) commits.getFirst()).getId());
      return new BaseInfo(commit, firstParentOf(commit));
    }

    if (commits.size() == 2) {
      DiffDirectionChoice diff = DiffDirectionChoice.of((CommitInfo4) commits.get(0), (CommitInfo4) commits.get(1), gitRepository);
      // When the two commits are linear, the direction is clear and no dialog opens.
      if (diff.isLinear()) {
        return new BaseInfo(diff.getCommit(), diff.getBase().getId());
      }

      // The dialog is built on the UI thread; a null result means no direction was chosen.
      DiffDirectionDialog dialog = UiRunner.call(() -> new DiffDirectionDialog(name, diff, context));
      if (dialog == null) {
        return null;
      }

      DiffDirectionChoice selection = dialog.getSelection();
      return new BaseInfo(selection.getCommit(), selection.getBase().getId());
    }

    // Any other count, such as zero or three commits, raises a GitException, which runInBackground
    // shows as an error.
    throw new GitException("Can't diff " + commits.size() + " commits.");
  }

  private static @NotNull String annotatingMessage(int count) {
    return Translations.translate("Annotating " + count + " commits");
  }

  /**
   * Returns true only when every annotation with a notes ref has that ref pointing to the same
   * object in both states. Example: no previous state gives false, and annotations without notes
   * refs give true.
   */
  private static boolean isHeadUnchanged(@NotNull RepoRefState state, @Nullable RepoRefState reference, @NotNull List annotations) {
    if (reference == null) {
      return false;
    }

    for (AnnotationConfig annotation : (List<AnnotationConfig>) annotations) {
      ContextRef notesRef = annotation.getNotesRef();
      if (notesRef == null) {
        continue;
      }

      // Compare the notes ref's target in both states
      Branch ref = NoteIndex.notesRefOf(notesRef);
      if (!Objects.equals(state.objectIdOf(ref), reference.objectIdOf(ref))) {
        return false;
      }
    }

    return true;
  }

  private static List findCommits(@NotNull CommitNetBuilder sourceRef, @NotNull Set paths) throws IOException {
    // The paths are copied into a new set before being handed to the collector.
    Set pathArgs = new HashSet<>(paths);
    try {
      // Runs the ancestor collection on the commit network and returns its result as the commit
      // list.
      return (List) sourceRef.runWithNet(new AncestorCollector(pathArgs));
    } catch (GitException e) {
      throw new IOException(e);
    }
  }

  private static String stripHunkHeaders(@NotNull String diff) {
    if (diff.isEmpty()) {
      return diff;
    }

    StringBuilder result = new StringBuilder();
    // Lines are split on newline only, so a carriage return stays at the end of each kept line.
    for (String line : diff.split("\n")) {
      if (!line.startsWith("@@")) {
        result.append(line).append("\n");
      }
    }

    // trim removes the trailing newline added above, along with any whitespace at either end of
    // the diff.
    return result.toString().trim();
  }

  private static String sha256(@NotNull String input) {
    try {
      // SHA-256 is a standard algorithm in every Java runtime, so the catch turns a checked
      // exception that should not occur into an unchecked one.
      MessageDigest hasher = MessageDigest.getInstance("SHA-256");
      byte[] hashBytes = hasher.digest(input.getBytes(StandardCharsets.UTF_8));

      return StringUtil.toHex(hashBytes, false);
    } catch (NoSuchAlgorithmException e) {
      throw new GitRuntimeException(e);
    }
  }

  @Nullable
  private static String computeDiff(@NotNull ObjectId commit, @Nullable ObjectId base, @NotNull AnnotationConfig annotation, @NotNull GitRepository repository) throws GitException {
    int diffLimit = annotation.getMaxDiffSize();
    // Fetches the same diff as prepareAnnotation, returning null with a log line when it exceeds
    // the size limit.
    byte[] diff = AiSettingsListener.fetchBytes(commit, base, null, diffLimit, annotation.getDiffContextLines(), repository.createPushOperations());

    String logPrefix = "Annotate: " + annotation.getId() + ": ";
    if (diff == null) {
      log.info(logPrefix + "Commit " + commit + ": diff too large (limit=" + diffLimit + ")");
      return null;
    }

    return new String(diff, StandardCharsets.UTF_8);
  }

  private static void showDialog(
    @Nullable String arg,
    @NotNull String message,
    @Nullable String details,
    @NotNull UiContext context
  ) {
    // Always runs on the UI thread, so it can be called from the background queue as
    // runInBackground does.
    UiThread.runOnUi(
      () -> {
        final LicenseDialog dialog = LicenseDialog.create(
          arg,
          "Annotate Commits",
          message,
          details,
          false,
          context,
          true,
          new ArgumentItem[0]);
        // The dialog has a single OK button and is centred after opening.
        dialog.open(new DialogOptions(), DialogButtons.OK);
        dialog.setGravity(Gravity.CENTER);
      }
    );
  }

  @Override
  public void onConfigChanged(@Nullable RepoFeatureContext context, @Nullable AiSession session, @NotNull UsageStats usageStats, @NotNull String prefix) {
    // The context is cast to ComposeSource and passed on, so a null context clears repoState just
    // as initiate does.
    initiate((ComposeSource) context, session, usageStats, prefix);
  }
}
