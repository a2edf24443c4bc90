/*
 * Finds commits on the current source ref whose messages carry an AI marker, generates replacement
 * messages in the background and writes them back into history. initiate runs on the UI thread
 * whenever the AI context changes. If HEAD moved, it queues composeMessages; otherwise it queues
 * completeCommits. composeMessages diffs each marked commit and either reuses a cached message for
 * the same diff key or starts a MessageGenerator, then calls completeCommits. completeCommits
 * rewrites all messages at once, but only when every entry is finished and HEAD still matches.
 * pendingCommits and messageCache are shared across threads under cacheLock, and rootIndex tags
 * which repository generation a queued task belongs to.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitMessageReworder implements AiSettingsListener
{
  static final Logger LOG = LoggerFactory.getLogger("norterex.ai.commitMessageReworder");
  static final com.miratra.q.core.prop.d wipRegexProp = new WipRegexProp();

  static final com.miratra.q.core.prop.d wipPrefixProp = new WipPrefixProp();
  
  /**
   * composeMessages ignores messageCache and requests a fresh message whenever
   * forceRewordingProp.b() is true, even for a diff key it has already seen.
   */
  private static final com.miratra.q.core.prop.b forceRewordingProp = new ForceRewordingProp();
  
  /**
   * Its b() value is passed to rewriteCommitMessages together with the finished messages in
   * completeCommits.
   */
  public static final com.miratra.q.core.prop.b reSignCommitsProp = new ReSignCommitsProp();

  /**
   * Runs RewordingTask instances on the context's executor; scheduleTask drops unforced tasks
   * while pendingQueue.isRunning() reports true.
   */
  @NotNull private final TaskQueue pendingQueue;

  /**
   * Guards pendingCommits, messageCache and the rootIndex bump; it is held only for short map
   * updates, never across git access or message generation.
   */
  final Object cacheLock = new Object();
  /**
   * Makes only one thread at a time test confirmationPending and show the confirmation dialog, so
   * concurrent compose loops cannot ask twice.
   */
  private final Object composeLock = new Object();

  /**
   * Repository generation counter, bumped by initiate on a repository switch; queued tasks carry
   * the value they saw, and completeCommits discards pendingCommits when it no longer matches.
   */
  private final AtomicInteger rootIndex = new AtomicInteger();

  /**
   * Commit id to MessageCacheEntry: an entry with task set is still generating, one with result
   * set is ready, and one with error set makes completeCommits fail.
   */
  final Map pendingCommits = new HashMap<>();
  /**
   * DiffKey to generated message, so a commit whose diff matches an earlier one under the same
   * whitespace options gets the earlier message back; cleared when the repository changes.
   */
  final Map messageCache = new HashMap<>();

  @NotNull
  final CommitMessageManager context;
  private final RepositoryRefreshListener refresher;

  /**
   * Latest context passed to initiate; completeCommits reads it from a worker thread to see
   * whether HEAD or the branch tip moved after its task was queued.
   */
  @Nullable private AiContext currentState;

  /**
   * Starts from the store's confirmed flag and is cleared on a worker thread after the user
   * accepts, hence volatile.
   */
  private volatile boolean confirmationPending;

  /**
   * Registers the reworder as an observer of the context before returning it; the constructor is
   * private, so this is the only way to build one.
   */
  public static CommitMessageReworder create(@NotNull RepositoryRefreshListener refresher, @NotNull CommitMessageManager context)
  {
    CommitMessageReworder reworder = new CommitMessageReworder(context, refresher);
    context.addObserver(reworder);
    return reworder;
  }

  private CommitMessageReworder(@NotNull CommitMessageManager context, @NotNull RepositoryRefreshListener refresher)
  {
    this.context = context;
    this.refresher = refresher;

    pendingQueue = new TaskQueue(context.getExecutor());

    confirmationPending = !context.getStore().isCommitMessageRewordingConfirmed();
  }

  /**
   * Must be called on the UI thread. currentState is replaced before any early return, so a
   * running completeCommits always compares against the newest state.
   */
  public void initiate(@Nullable AiContext state, @Nullable AiSession aiSession, @NotNull UsageStats usageStats, @NotNull String source)
  {
    UiThread.assertOnUiThread();

    AiContext oldState = currentState;
    currentState = state;
    if(state == null || aiSession == null)
    {
      LOG.info("Initiate: state == null || apiKeyProvider == null");
      return;
    }
    if(!isEnabled())
    {
      LOG.info("Initiate: !enabled");
      return;
    }

    CommitMessageConfig messageFormat = PromptController.resolve(state.getConfig(), context.getStore());
    if(messageFormat == null)
    {
      LOG.info("Initiate: commitMessagePrompt == null");
      return;
    }

    // First state or different repository id: cached messages belong to another repository, and
    // bumping rootIndex makes tasks already queued drop their pending commits.
    if(oldState == null || !Objects.equals(oldState.root().getRepoId(), state.root().getRepoId()))
    {
      synchronized(cacheLock)
      {
        messageCache.clear();
        rootIndex.incrementAndGet();
      }
    }

    Model newModel = state.root();
    ObjectId oldHead = oldState == null ? null : oldState.root().getHeadId();
    ObjectId newHead = state.root().getHeadId();
    // HEAD moved to a non-null id. Composition starts only when the model's head info already
    // describes that id; otherwise the model is mid-update and nothing is queued.
    if(newHead != null && !Objects.equals(oldHead, newHead))
    {
      CommitInfo4 commit = newModel.getHeadInfo();
      if(commit != null && Objects.equals(commit.getId(), newHead))
      {
        LOG.info("Initiate: Starting to compose message for HEAD commit " + newHead);
        composeMessages(state, messageFormat, aiSession, rootIndex.get());
      }
      else
      {
        LOG.warn("Initiate: Inconsistent index-state");
      }
    }
    else
    {
      LOG.info("Initiate: HEAD equal: " + newHead);
      // HEAD unchanged: only re-check for finished messages. The task is not forced, so it is
      // skipped while the queue is busy.
      scheduleTask(() -> completeCommits(state, rootIndex.get()), false);
    }
  }

  @Override
  public void onSettingChanged(@NotNull UsageStats usageStats, @NotNull String configKey)
  {
    if(isEnabled())
    {
      usageStats.recordInvocation(configKey + "commitMessageRewording");
    }
  }

  @Override
  public void onEvent(@NotNull MenuBuilder builder)
  {
    builder.addItem(createMenuItem());
  }

  /**
   * Menu label depends only on whether the default marker regex is in use; both labels lead to the
   * same RewordCommand.
   */
  private Command createMenuItem()
  {
    String message;
    if(AiRewordingState.isDefaultRegex())
    {
      message = "Reword '@ai' commits";
    }
    else
    {
      message = "Reword marked commits";
    }

    return new RewordCommand(this, message);
  }

  final boolean isEnabled()
  {
    return context.getStore().isCommitMessageRewording();
  }

  void setEnabled(boolean enabled)
  {
    context.getStore().setCommitMessageRewording(enabled);
  }

  /**
   * Queued as a forced task, so it runs even while another rewording task is active. The work runs
   * on the queue's thread, not the UI thread.
   */
  private void composeMessages(@NotNull AiContext state, @NotNull CommitMessageConfig format, @NotNull AiSession aiSession, int expectedRootIndex)
  {
    scheduleTask(() -> {
      Model model = state.root();
      if(model.getSelectionKind() != OperationState.STANDARD)
      {
        return;
      }

      List<ObjectId> commits = listCommits(state.getSourceRef());

      List<ObjectId> toAdd = new ArrayList<>();

      // Skips commits that are already generating or already have a result; entries holding only
      // an error are composed again.
      synchronized(cacheLock)
      {
        for(ObjectId commitId : commits)
        {
          MessageCacheEntry entry = (MessageCacheEntry)pendingCommits.get(commitId);
          if(entry != null && (entry.task != null || entry.result != null))
          {
            continue;
          }

          toAdd.add(commitId);
        }
      }

      List<MessageGenerator> pending = new ArrayList<>();
      try
      {
        try(GitRepository repo = context.createEnvironment(model))
        {
          for(ObjectId commitId : toAdd)
          {
            int maxLength = format.getDiffLength();

            PooledRepository gitRepo = repo.openHandle();
            CommitInfo4 commit = gitRepo.getCommit(commitId);
            Branch currentBranch = gitRepo.getCurrentBranch();
            String currentMessage = commit.getMessage().trim();

            // Commits whose trimmed message yields no CommitMarker are skipped and get no pending
            // entry.
            CommitMarker commitMarker = CommitMarker.parse(currentMessage, "");
            if(commitMarker == null)
            {
              continue;
            }

            synchronized(composeLock)
            {
              // One-time consent. The enabled check and the persisting of choices go through the
              // UI thread. A declined dialog disables rewording and returns from the whole task,
              // so completeCommits is not reached in this run.
              if(confirmationPending)
              {
                if(!Boolean.TRUE.equals(UiThread.call(() -> isEnabled(), context.getScheduler())))
                {
                  LOG.debug("Cancelling composition, not enabled");
                  return;
                }

                if(!Dialogs.confirm("sgAiCommitMessageReworder",
                                    "Commit Message Rewording",
                                    "Do you want to reword marked commits in the background?",
                                    "NorteRex has detected a commit message containing an AI-generation marker. If the commit has not yet been pushed, it can be automatically reworded in the background.\n\nYou can enable or disable this option from the AI popup menu.",
                                    "Reword",
                                    false,
                                    context.getScope()))
                {
                  LOG.debug("Cancelling composition, not confirmed");
                  UiThread.run(() -> setEnabled(false), context.getScheduler());
                  return;
                }

                confirmationPending = false;
                UiThread.run(() -> context.getStore().setCommitMessageRewordingConfirmed(true), context.getScheduler());
              }
            }

            List<ObjectId> parents = commit.getParentIds();
            // Cache key combines the commit's diff identity with the whitespace options, so the
            // same patch under different options is composed separately.
            DiffKey hash = DiffKey.of(commitId, gitRepo.getRepository(), format.ignoreWhitespace(), format.ignoreBlankLines());

            synchronized(cacheLock)
            {
              String cachedMessage = (String)messageCache.get(hash);
              if(cachedMessage != null && !forceRewordingProp.b())
              {
                LOG.debug("Compose: Commit " + commitId + ": reusing existing message with hash " + hash);
                pendingCommits.put(commitId, new MessageCacheEntry(hash, currentMessage, cachedMessage, null, null));
                continue;
              }
            }

            DiffCommand diffOperation = repo.createPushOperations();

            // A root commit is diffed against nothing; a merge is diffed only against its first
            // parent.
            ObjectId commitA = commit.getParentCount() > 0 ? parents.getFirst() : null;
            byte[] raw = AiSettingsListener.fetchBytes(commitId, commitA, null, maxLength, null, diffOperation);
            // A null diff means it exceeded maxLength; the commit gets a finished entry with a
            // placeholder result instead of a generator.
            if(raw == null)
            {
              LOG.debug("Compose: Commit " + commit + ": diff too large (limit=" + maxLength + ")");
              pendingCommits.put(commitId, new MessageCacheEntry(hash, currentMessage, "<diff too large>", null, null));
              continue;
            }

            String branchName = currentBranch != null ? currentBranch.getDisplayName() : null;
            MessageGenerator handler = new MessageGenerator(model, commitMarker, new String(raw, StandardCharsets.UTF_8), branchName, format, aiSession, context, new CommitCallback(this, commitId));

            LOG.debug("Compose: Starting commit message generation for " + commitId.name() + " with current message '" + currentMessage + "'");

            // Setting task marks the commit as in flight for both the filter above and
            // completeCommits.
            synchronized(cacheLock)
            {
              pendingCommits.put(commitId, new MessageCacheEntry(hash, currentMessage, null, null, handler));
            }
            pending.add(handler);
          }
        }
      }
      catch(GitException e)
      {
        throw new IOException(e);
      }

      if(!pending.isEmpty())
      {
        // One virtual thread per generator. Each join waits at most 60 000 ms, so with three
        // generators the loop can wait up to 180 s. A generator still running after its wait is
        // not stopped. The finally clears the busy state even when an interrupt aborts the loop.
        context.updateState(true, Translations.translate("Rewording "+pending.size()+" commits"), this);
        try
        {
          List<Thread> threads = new ArrayList<>();
          for(MessageGenerator handler : pending)
          {
            threads.add(Thread.ofVirtual().start(handler));
          }

          for(Thread thread : threads)
          {
            try
            {
              thread.join(60_000);
            }
            catch(InterruptedException e)
            {
              throw new IOException(e);
            }
          }
        }
        finally
        {
          context.updateState(false, null, this);
        }
      }

      // Uses the rootIndex captured in initiate, not the current one, so a repository switch
      // during generation discards the results.
      completeCommits(state, expectedRootIndex);
    }, true);
  }

  /**
   * Must be called on the UI thread; force=false requests are silently dropped while
   * pendingQueue.isRunning() is true.
   */
  private void scheduleTask(@NotNull IoAction task, boolean force)
  {
    UiThread.assertOnUiThread();

    if(pendingQueue.isRunning() && !force)
    {
      return;
    }

    pendingQueue.enqueue(new RewordingTask(this, task));
  }

  /**
   * Runs on a worker thread and writes only when every pending commit has finished and the working
   * tree still matches the state the task was queued for.
   */
  private void completeCommits(@NotNull AiContext state, int expectedRootIndex) throws IOException
  {
    UiThread.assertNotOnUiThread();

    synchronized(cacheLock)
    {
      int rootIndex = this.rootIndex.get();
      // Stale generation: the pending commits belong to a previous repository, so they are cleared
      // rather than written.
      if(expectedRootIndex != rootIndex)
      {
        LOG.warn("Disposing obsolete pending commits (expected root index=" + expectedRootIndex + ", actual root index=" + rootIndex + ")");
        pendingCommits.clear();
      }

      if(pendingCommits.isEmpty())
      {
        return;
      }
    }

    //State consistency check
    Model model = state.root();
    ObjectId oldHead = model.getHeadId();
    ObjectId oldBranchHead = resolveHeadCommit(model);
    ObjectId newHead = currentState != null ? currentState.root().getHeadId() : null;
    ObjectId newBranchHead = currentState != null ? resolveHeadCommit(currentState.root()) : null;
    // Compares HEAD and branch tip of the queued state with currentState. If either moved, nothing
    // is written; the next initiate queues another check.
    if(!Objects.equals(oldHead, newHead) || !Objects.equals(oldBranchHead,newBranchHead))
    {
      LOG.info("Checking for completed commits: WT state changed");
      return;
    }

    if(model.getSelectionKind() != OperationState.STANDARD)
    {
      LOG.info("Checking for completed commits: non-standard state");
      return;
    }

    List<ObjectId> commits = listCommits(state.getSourceRef());

    Map<ObjectId, String> messages = new HashMap<>();
    Set<ObjectId> missing = new HashSet<>();
    synchronized(cacheLock)
    {
      // Drops entries for commits that are no longer on the source ref, such as ones dropped by a
      // reset.
      pendingCommits.keySet().retainAll(commits);
      for(ObjectId commitId : (Set<ObjectId>)pendingCommits.keySet())
      {
        MessageCacheEntry entry = (MessageCacheEntry)pendingCommits.get(commitId);
        if(entry == null || entry.task != null)
        {
          missing.add(commitId);
          continue;
        }

        if(entry.error != null)
        {
          // A single failed generation aborts the whole rewrite; RewordingTask turns the
          // IOException into a user notification.
          throw new IOException(entry.error);
        }

        messages.put(commitId, entry.result);
      }
    }

    // This check comes before the missing check. With two pending commits both still generating,
    // messages is empty and the notification is cleared instead of logging them as missing.
    if(messages.isEmpty())
    {
      LOG.info("Checking for completed commits: None");
      context.notifyMessage(null, this);
      return;
    }

    // Partial results wait: all messages are rewritten in one pass once every generator has
    // finished.
    if(missing.size() > 0)
    {
      LOG.info("Checking for completed commits: Not yet present: " + missing.stream().sorted().toList());
      return;
    }

    try
    {
      try(GitRepository repo = context.createEnvironment(model))
      {
        PooledRepository gitRepo = repo.openHandle();

        //State consistency check: Don't update commit messages if commits since retrieved information from the working tree
        ObjectId head = gitRepo.readHead();
        ObjectId newHead2 = model.getHeadId();
        // HEAD read from disk must equal the model's HEAD, otherwise a commit happened after the
        // model was captured and rewriting would act on the wrong history.
        if(!Objects.equals(head, newHead2))
        {
          LOG.warn("Checking for completed commits: Postponing commit message update due to concurrent head change: expected=" + newHead2 + ", actual=" + head);
          return;
        }

        StateType state1 = gitRepo.getState();
        // Any non-null repository state postpones the rewrite until the repository is back in its
        // standard state.
        if(state1 != null)
        {
          LOG.warn("Checking for completed commits: Postponing commit message update due to non-standard repo state (" + state1.name() + ")");
          return;
        }

        LOG.debug("Checking for completed commits: Updating commit messages");
        new CommitMessageRewriter(repo).rewriteCommitMessages(messages, reSignCommitsProp.b(), OutputMode.QUIET);
        gitRepo.refresh();

        LOG.debug("Checking for completed commits: Commit messages updated at new HEAD " + gitRepo.getHeadId());
      }
    }
    catch(GitException e)
    {
      throw new IOException(e);
    }

    // Pending entries are cleared only after a successful rewrite; messageCache is kept, so a
    // later commit with the same diff key can reuse its message.
    synchronized(cacheLock)
    {
      pendingCommits.clear();
    }
    context.notifyMessage(null, this);

    UiThread.run(() -> refresher.refresh(model), context.getScheduler());
  }

  /**
   * Drops every line starting with '#' and trims the result: "# hint\nFix bug\n" becomes "Fix
   * bug".
   */
  private static String stripComments(@NotNull String format)
  {
    StringBuilder builder = new StringBuilder();
    for(String line : format.split("\n"))
    {
      if(line.startsWith("#"))
      {
        continue;
      }
      builder.append(line).append("\n");
    }
    return builder.toString().trim();
  }

  @Nullable
  private static ObjectId resolveHeadCommit(@NotNull Model root)
  {
    Branch currentBranch = root.getBranch();
    return currentBranch == null ? null : root.getRefState().objectIdOf(currentBranch);
  }

  /**
   * Collects the commit ids that CommitListVisitor gathers from the ref's commit net; GitException
   * is wrapped so callers deal only with IOException.
   */
  private static List<ObjectId> listCommits(CommitNetBuilder netBuilder) throws IOException
  {
    try
    {
      return (List<ObjectId>) netBuilder.runWithNet(new CommitListVisitor());
    }
    catch(GitException e)
    {
      throw new IOException(e);
    }
  }

  /**
   * Forwards to initiate; the cast succeeds only for null or an AiContext.
   */
  @Override
  public void onConfigChanged(@Nullable RepoFeatureContext state, @Nullable AiSession aiSession, @NotNull UsageStats usageStats, @NotNull String configKey)
  {
    initiate((AiContext)state, aiSession, usageStats, configKey);
  }
}
