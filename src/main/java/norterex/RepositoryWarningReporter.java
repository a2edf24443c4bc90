/*
 * Turns repository problems found during refresh into notices keyed by repository root, records
 * usage metrics when a repository is opened, and triggers the follow-up hosting-provider, git-flow
 * and credential-helper notices. Every problem notice goes through createNotification, which skips
 * a root whose suppression database lists the notice's version key, derives a per-root tag, stores
 * the notice under its root in notificationStore and shows it. Admin-area, worktree and
 * slow-rename problems additionally keep their latest notice in pendingNotifications, and
 * onRepositoryOpened hides the entry stored under the model's id. refreshNotifications and
 * refreshAll remove stored notices from both the manager and the store. Static helpers rewrite
 * core.worktree and the .git link file to relative paths and bucket numbers into metric labels.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryWarningReporter implements RepositoryProblemReporter {
  /**
   * Read once at class load; true makes checkExternalCredentialHelper do nothing.
   */
  private static final boolean skipCredentialHelperCheck = LicenseSettings.getBoolean("command.skipCheckForExternalCredentialsHelper", false);
  /**
   * Model ids whose open metrics were already recorded; static, so shared by all reporter
   * instances, and also used as the lock in recordRepositoryOpen.
   */
  private static final Set reportedRepositories = new HashSet();

  final RefreshSink warningSink;
  final PathDescriber pathDescriber;
  private final ClientEnvironmentFactory repositoryCallbacks;
  final EnvironmentProvider environmentProvider;
  /**
   * Notices currently shown, grouped by root; filled in createNotification and emptied per root in
   * refreshNotifications.
   */
  private final Database notificationStore;
  /**
   * Latest admin, worktree or model problem notice per key; written under this object's lock in
   * addRepositoryProblem and removed in onRepositoryOpened.
   */
  private final Map pendingNotifications;
  /**
   * Per-root set of version keys whose notices are suppressed; createNotification returns null
   * when the key is present.
   */
  final Database database;

  private final NotificationManager notificationManager;
  private final ActionGroup notificationConfig;
  private final HostingProviders hostingProviders;
  @NotNull
  final AppSettings settings;
  @NotNull
  private final PreferenceRegistry eventBus;
  private final @NotNull
  UsageStats metrics;
  private final @NotNull LicenseInfo credentialHelpers;
  private final @NotNull Executor executor;
  private final UiContext taskContext;

  public RepositoryWarningReporter(@NotNull RefreshSink warningSink,
                                   @NotNull PathDescriber pathDescriber,
                                   ClientEnvironmentFactory repositoryCallbacks,
                                   @NotNull EnvironmentProvider environmentProvider,
                                   @NotNull NotificationManager notificationManager,
                                   @NotNull ActionGroup notificationConfig,
                                   @NotNull HostingProviders hostingProviders,
                                   @NotNull AppSettings settings,
                                   @NotNull PreferenceRegistry eventBus,
                                   @NotNull UsageStats metrics,
                                   @NotNull LicenseInfo credentialHelpers,
                                   @NotNull Executor executor,
                                   @NotNull UiContext taskContext) {
    this.warningSink = warningSink;
    this.pathDescriber = pathDescriber;
    this.repositoryCallbacks = repositoryCallbacks;
    this.environmentProvider = environmentProvider;
    this.notificationStore = Database.create();
    this.pendingNotifications = new HashMap();
    this.database = Database.create();

    this.notificationManager = notificationManager;
    this.notificationConfig = notificationConfig;
    this.hostingProviders = hostingProviders;
    this.settings = settings;
    this.eventBus = eventBus;
    this.metrics = metrics;
    this.credentialHelpers = credentialHelpers;
    this.executor = executor;
    this.taskContext = taskContext;
  }

  @Override
  public void reportGitDirProblem(Path root, Path gitDir, Path gitDirWl, FilePath filePath) {
    // Admin-area problems are errors that do not hide on their own; reportRepositoryAdminProblem
    // picks the repository or submodule title.
    reportRepositoryAdminProblem(root, filePath, NotificationLevel.ERROR, false,
                                 new GitDirProblemCallback(this, root, filePath, gitDirWl, gitDir));
  }

  @Override
  public void reportConfigProblem(Path root, Path repo, FilePath filePath) {
    reportRepositoryAdminProblem(root, filePath, NotificationLevel.ERROR, false,
                                 new ConfigProblemCallback(this, root, filePath, repo));
  }

  @Override
  public void reportCoreWorktreeMismatch(Path root, Path worktree, FilePath filePath) {
    String message = "Repositories using core.worktree must be opened from their working tree location.";
    // Uses its own message as the title instead of the admin-area title, but still goes through
    // addRepositoryProblem so the notice becomes pending.
    addRepositoryProblem(root, NotificationLevel.ERROR, false, message,
                         new CoreWorktreeProblemCallback(this, root, filePath, worktree));
  }

  @Override
  public void reportLineEndingConversion(Path root, FilePath filePath, boolean settingStrict, boolean attributesStrict) {
    String version = "convert";
    reportRepositoryAdminProblem(root, filePath, NotificationLevel.WARNING, false,
                                 new LineEndingProblemCallback(this, root, filePath, attributesStrict, settingStrict));
  }

  @Override
  public void reportSlowRenameDetection(Path root, FilePath filePath) {
    // The three slow-rename reports differ only in the message text; all share the "Slow Rename
    // Detection" title and the same version key.
    reportModelProblem(root, filePath, NotificationLevel.WARNING, false,
                       "rename detection takes a long time because of many untracked files. If possible, try to ignore " +
                       "these files. Otherwise, you may want to disable rename detection for untracked and missing " +
                       "files in the Preferences, section Refresh.");
  }

  @Override
  public void reportSlowRenameDetectionUntracked(Path root, FilePath filePath) {
    reportModelProblem(root, filePath, NotificationLevel.WARNING, false,
                       "rename detection for untracked/missing files takes a long time. You may either " +
                       "want to disable rename detection for untracked and missing files or this warning " +
                       "in the Preferences, section Refresh.");
  }

  @Override
  public void reportSlowRenameDetectionGeneral(Path root, FilePath filePath) {
    reportModelProblem(root, filePath, NotificationLevel.WARNING, false,
                       "rename detection takes a long time. You may either " +
                       "want to disable rename detection or this warning " +
                       "in the Preferences, section Refresh.");
  }

  @Override
  public void reportSlowCleanFilters(Path root, FilePath filePath, Set filters) {
    String text = "Slow clean filters";
    // Only a set containing exactly "lfs" gets the LFS title: {"lfs"} gives "Slow LFS filter",
    // while {"lfs", "x"} or an empty set gives "Slow clean filters".
    if (filters.size() == 1 && ((String)filters.iterator().next()).equals("lfs"))
      text = "Slow LFS filter";
    // This and the reports below call createNotification directly, so they are never pending and
    // onRepositoryOpened does not hide them.
    createNotification("repositorySlowCleanFilter", "repository-slow-clean-filters",
                       text, root, NotificationLevel.WARNING, false,
                       new SlowCleanFiltersCallback(this, root, filePath));
  }

  @Override
  public void reportGitReplace(Path root, FilePath filePath) {
    createNotification("repositoryGitReplace", "repository-git-replace",
                       "git-replace is not supported", root, NotificationLevel.WARNING, false,
                       new GitReplaceCallback(this, root, filePath));
  }

  @Override
  public void reportManyLooseRefs(Path root, FilePath filePath) {
    // Shares its version key with reportManyLooseRefsSlowRead, so suppressing either suppresses
    // both for a root, and both produce the same tag.
    createNotification("repositoryRefsReadingManyLoose", "repository-refs-reading-many-loose",
                       "Many loose refs", root, NotificationLevel.WARNING,
                       false,
                       new ManyLooseRefsCallback(this,
                                                 filePath, "contains many 'loose' refs which makes refreshing inefficient",
                                                 false, 0,
                                                 warningSink, pathDescriber,
                                                 root, repositoryCallbacks));
  }

  @Override
  public void reportManyLooseRefsSlowRead(Path root, FilePath filePath) {
    createNotification("repositoryRefsReadingManyLoose2", "repository-refs-reading-many-loose",
                       "Many loose refs", root, NotificationLevel.WARNING,
                       false,
                       new ManyLooseRefsSlowReadCallback(this,
                                                         filePath, "reading of the Git refs from the file system took a long time",
                                                         true, 1,
                                                         warningSink, pathDescriber,
                                                         root, repositoryCallbacks));
  }

  @Override
  public void reportIgnoreCaseMismatch(Path root, FilePath filePath, boolean configValue, boolean filesystemValue) {
    // Callers must report only a real mismatch; equal values fail the assertion before any notice
    // is built.
    Assertions.assertTrue(configValue != filesystemValue);
    createNotification("repositoryGitCoreIgnoreCaseMismatch", "repository-git-core-ignorecase-mismatch",
                       "Git config option 'core.ignoreCase' does not match your file system", root, NotificationLevel.WARNING,
                       false,
                       new IgnoreCaseMismatchCallback(this, root, filePath, configValue, filesystemValue));
  }

  @Override
  public void reportWslHostMount(Path root, FilePath filePath) {
    createNotification("repositoryWslHostMount", "repository-wsl-host-mount",
                       "Accessing a host-mounted repository from within WSL is strongly discouraged.",
                       root, NotificationLevel.WARNING, false,
                       new WslHostMountCallback(this, root, filePath));
  }

  @Override
  public void reportJunctions(Path root, FilePath filePath) {
    createNotification("repositoryContainsJunctions", "repository-contains-junctions", "Working tree contains junctions", root,
                       NotificationLevel.WARNING, false,
                       new JunctionsCallback(this, root, filePath));
  }

  @Override
  public void reportManyUntrackedFiles(Path root, FilePath filePath) {
    createNotification("repositoryContainsManyUntrackedFiles", "repository-contains-many-untracked-files",
                       "Working tree contains many untracked files", root, NotificationLevel.WARNING, false,
                       new ManyUntrackedFilesCallback(this, root, filePath));
  }

  @Override
  public void onRepositoryOpened(Model model) {
    // The pending problem notice stored under the model's id is removed and hidden once the
    // repository opens.
    ActionItem notification = (ActionItem)pendingNotifications.remove(model.getId());
    if (notification != null) notification.setVisible(false);
    // Then the hosting-provider notices are offered, followed by the git-flow notice for upgraded
    // installations.
    HostingProviderNotifier.notifyUnconfiguredProviders(model, notificationManager, notificationConfig, hostingProviders, eventBus, executor,
                                                        taskContext);
    notifyGitFlowAvh(model, notificationManager, notificationConfig, settings);
  }

  @Override
  public void onRepositoryRefreshed(Model model) {
    // Runs on every refresh, so a credential-helper notice is posted again each time all its
    // checks pass.
    checkExternalCredentialHelper(model);
  }

  @Override
  public void recordRepositoryOpen(Model model, @NotNull Diff result) {
    // Locking the static set serializes metrics across all reporter instances; the VCS record
    // below is written on every call, even for a repository opened before.
    synchronized (reportedRepositories) {
      long now = System.currentTimeMillis();
      settings.getVcsRecordsValue().record(model);

      // add is false for ids already seen, so the counters below are recorded once per repository
      // id per process.
      if (reportedRepositories.add(model.getId())) {
        metrics.recordInvocation("repo.opens.wt");
        // The hunk count is bucketed, e.g. 25,000 gives "10000-50000", 0 gives "0" and 2,000,000
        // gives "1000000-undef".
        metrics.recordInvocation("repo.opens.wt.files." + rangeLabel(result.getHunks(),
                                                                       1000, 10 * 1000, 50 * 1000, 100 * 1000, 200 * 1000, 300 * 1000,
                                                                       400 * 1000, 500 * 1000, 1000 * 1000));
        // Bucketed under the submodules key, e.g. 3 passes the bounds 1 and 2 and lands in "2-5".
        metrics.recordInvocation("repo.opens.wt.submodules." + rangeLabel(result.getTo(),
                                                                            1, 2, 5, 10, 20, 50, 100));

        DiffMetadata detail = result.getMetadata();
        metrics.recordInvocation("repo.opens.wt.config");
        metrics.recordInvocation("repo.opens.wt.config.ignoreCase." + detail.isIgnoreCase());
        metrics.recordInvocation("repo.opens.wt.config.lfsEnabled." + detail.isLfsEnabled());
        boolean evaluateLfs = detail.isEvaluateLfsState();
        metrics.recordInvocation("repo.opens.wt.config.evaluateLfsState." + evaluateLfs);
        // The non-short-circuit & still yields true only when LFS is enabled and evaluation is
        // requested.
        metrics.recordInvocation("repo.opens.wt.config.actuallyEvaluateLfsState." + (detail.isLfsEnabled() & evaluateLfs));

        Integer commitsCount = result.getFrom();
        // An unknown commit count records neither commit counter; the null check also keeps the
        // unboxing below from failing.
        if (commitsCount != null) {
          metrics.recordInvocation("repo.opens.commits");
          metrics.recordInvocation("repo.opens.commits." + rangeLabel(commitsCount,
                                                                        1000, 10 * 1000, 50 * 1000, 100 * 1000, 200 * 1000, 300 * 1000,
                                                                        400 * 1000, 500 * 1000, 1000 * 1000, 5000 * 1000, 10 * 1000 * 1000));
        }

        ReviewInfo distributedReview = model.getReviewInfo();
        if (distributedReview != null) {
          metrics.recordInvocation("repo.opens.distributedReviews");
          // 90 days is 7,776,000,000 ms, more than an int can hold; the 90L literal keeps the
          // product in long arithmetic.
          if (distributedReview.getTimestamp() > now - 90L * 24 * 60 * 60 * 1000) {
            metrics.recordInvocation("repo.opens.distributedReviews.actionInLast90Days");
          }
        }

        // Each notes ref adds one to the total and to exactly one of default, internal or other,
        // with default checked first.
        for (final AskPrompt refStorage : (Iterable<AskPrompt>)model.getNotes()) {
          metrics.recordInvocation("repo.notes");
          if (refStorage.isDefault()) {
            metrics.recordInvocation("repo.notes.default");
          }
          else if (refStorage.isInternal()) {
            metrics.recordInvocation("repo.notes.internal");
          }
          else {
            metrics.recordInvocation("repo.notes.other");
          }
        }
      }
    }
  }

  /** Takes away the notices of the window's repositories when the window closes. */
  public void dispose() {
    refreshAll();
  }

  public void refreshAll() {
    // Iterates over a copy because refreshNotifications removes entries from the same store during
    // the loop.
    for (Iterator i = new HashSet(notificationStore.getRepositoryPaths()).iterator(); i.hasNext(); ) {
      Path root = (Path)i.next();
      refreshNotifications(root);
    }
  }

  public void refreshNotifications(@NotNull Path root) {
    // A copy again, since each notice is removed from the store inside the loop after the manager
    // drops it.
    for (Iterator i = new HashSet(notificationStore.getValues(root)).iterator(); i.hasNext(); ) {
      ActionItem notification = (ActionItem)i.next();
      notificationManager.remove(notification, 0);
      notificationStore.remove(root, notification);
    }
  }

  private void checkExternalCredentialHelper(@NotNull Model model) {
    Config config = model.getRepoConfig();
    // Without a repository config there is nothing to inspect.
    if (skipCredentialHelperCheck || config == null) {
      return;
    }

    // quick check
    if (!CredentialHelperUtil.matches(config, credentialHelpers)) {
      return;
    }

    // No notice when the app's git settings say its own credential helper is in use.
    if (settings.getGitSettingsValue().isOwnCredentialHelper()) {
      return;
    }

    // The scope of the starting config is applied to every level in the walk; it is null when the
    // config is not a ConfigFile.
    ConfigScope configScope = (config instanceof ConfigFile) ?
                              ((ConfigFile)config).getScope() : null;

    // find the config level which defines the helper
    Config local = null;
    // Walks from the starting config up through its parents and stops at the first match, so the
    // level nearest the start wins.
    for (Config current = config; current != null; current = current.getParent()) {
      if (CredentialHelperUtil.matches(current.withScope(configScope), credentialHelpers)) {
        local = current;
        break;
      }
    }

    // Holds only if some single level matches as the whole config did in the quick check;
    // otherwise the assertion fails.
    Assertions.assertNotNull(local);
    Path filePath = local.getFilePath();

    String id = "credentialHelper";
    String version = "credential.helper";
    String title = "External Credential Helper detected";
    NotificationLevel level = NotificationLevel.INFO;

    // The notice carries the file path of the level that matched.
    ActionItem notification = new CredentialHelperNotification(this, id, version, null, title, level, null, true, notificationManager, filePath);
    notificationManager.post(notification);
  }

  private void reportRepositoryAdminProblem(Path root, FilePath filePath,
                                            NotificationLevel level,
                                            boolean autoHide,
                                            ProblemCallback content) {
    String title;
    // The title depends on whether the path is the repository itself or one of its submodules.
    if (filePath.isRepository()) {
      title =
      "The repository has an error-prone admin area configuration.";
    }
    else {
      title = "The submodule at '" + describeSubmodule(filePath) + "' has an error-prone admin area configuration.";
    }
    addRepositoryProblem(root, level, autoHide, title, content);
  }

  private void reportModelProblem(Path root, FilePath filePath,
                                  NotificationLevel level, boolean autoHide,
                                  String message) {
    String title = "Slow Rename Detection";
    addRepositoryProblem(root, level, autoHide, title,
                         new ModelProblemCallback(this, root, filePath, message));
  }

  private void addRepositoryProblem(Path root,
                                    NotificationLevel level,
                                    boolean autoHide, String title,
                                    ProblemCallback callback) {
    ActionItem notification = createNotification("repositoryModelProblem",
                                          "repository-model-problem", title, root, level,
                                          autoHide, callback);
    if (notification != null) {
      // The map is a plain HashMap, so writes are guarded by this object's lock, as are the store
      // writes in createNotification.
      synchronized (this) {
        pendingNotifications.put(root, notification);
      }
    }
  }

  @Nullable
  private ActionItem createNotification(@NotNull String id,
                                        String version,
                                        String title, Path root,
                                        NotificationLevel level,
                                        boolean autoHide,
                                        ProblemCallback callback){
    // suppressed for this root?
    if (database.getValues(root).contains(version)) {
      // A null result tells addRepositoryProblem not to record the notice as pending.
      return null;
    }
    // tag is unique per repository root
    String tag = version + "-" + PathNodeFactory.createId(root, false);
    RepositoryNotification notification =
      new RepositoryNotification(this, id, tag, null, title, level, notificationConfig, true, notificationManager, callback, autoHide, root, version);
    synchronized (this) {
      notificationStore.add(root, notification);
    }
    // Shown after the store holds it, so refreshNotifications can remove it once it is visible.
    notification.show();
    return notification;
  }

  private void submitNotification(String flag, Path root, ActionItem notification) {
    // Delegates to postNotification with this reporter's own sink and callbacks.
    postNotification(flag, root, notification, warningSink, repositoryCallbacks);
  }

  static void postNotification(String flag, Path root,
                                       ActionItem notification,
                                       RefreshSink widgetCallback,
                                       ClientEnvironmentFactory repositoryCallbacks1) {
    // Wraps the notice, root and flag in a NotificationTask and hands it to the refresh sink
    // rather than showing it directly.
    widgetCallback.submit(
      (RepositoryCommand)new NotificationTask(repositoryCallbacks1, root, flag, notification));
  }

  static void describeRepository(@NotNull TextBuilder text,
                                         @NotNull Path root,
                                         @NotNull FilePath filePath,
                                         boolean capitalize,
                                         PathDescriber pathDescriber) {
    // Four openings are possible: "For the repository", "For the submodule", "The repository" or
    // "The submodule", followed by the quoted description and a trailing space for the caller's
    // continuation.
    if (capitalize) {
      if (filePath.isRepository()) {
        text.append("For the repository");
      }
      else {
        text.append("For the submodule");
      }
    }
    else {
      if (filePath.isRepository()) {
        text.append("The repository");
      }
      else {
        text.append("The submodule");
      }
    }
    text.append(" '");
    text.append(pathDescriber.describe(root, filePath));
    text.append("' ");
  }

  private static String describeSubmodule(FilePath filePath) {
    // Non-breaking spaces keep the submodule description from being split across lines when the
    // title wraps.
    return PathNodeFactory.describe(filePath).replace(' ', '\u00A0');
  }

  private static void notifyGitFlowAvh(@NotNull Model model,
                                       @NotNull NotificationManager manager,
                                       @NotNull ActionGroup group,
                                       @NotNull AppSettings settings) {
    // Only installations upgraded from an older version see this notice.
    if (!settings.isUpgradedFromOldVersion()) return;

    BranchPrefixes prefixes = model.getBranchPrefixes();
    if (prefixes != null) {
      // Shown only when the model has branch prefixes and they are not the AVH variant.
      if (!prefixes.isAvh()) {
        String currentVersion = "git-flow-avh-1.12";
        new GitFlowSwitchedNotification("gitFlowSwitchedToAVHEdition", currentVersion, null,
                                        "Git-Flow switched to AVH edition",
                                        NotificationLevel.INFO, group, true, manager).show();
      }
    }
  }

  static void makeWorktreeRelative(Path root,
                                           EnvironmentProvider environmentProvider)
    throws IOException, ConfigFileException
  {
    Path gitDirWl = Repository2.getGitDir(root, GitClient.getHome());

    EditableConfig config = PooledRepository.openConfig(root, environmentProvider.createClientEnvironmentGlobals().getGitExecutable().getPath());
    // A missing value and a value starting with "../" both abort with an IOException before
    // anything is written.
    String worktreeConfig = config.getString("core", null, "worktree");
    if (worktreeConfig == null) {
      throw new IOException("core.worktree not set.");
    }
    if (worktreeConfig.startsWith("../")) {
      throw new IOException("core.worktree is already relative.");
    }

    // The configured value is resolved against the git directory and then expressed relative to
    // that directory; a null from relativize means no relative form exists and aborts.
    Path worktreeDir = PooledRepository.resolve(gitDirWl, worktreeConfig);

    String resolved = Streams.relativize(gitDirWl, worktreeDir);
    if (resolved == null) {
      throw new IOException("Can't create relative path from '" + worktreeDir +
                            "' to '" + root + "'");
    }
    // store core.worktree relative to the git directory
    config.setValue("core", null, "worktree", resolved);
    // Only this save writes to disk, so every earlier failure leaves the config unchanged.
    config.save();
  }

  /**
   * Rewrites the working tree's .git file so that it references the git directory by a relative path.
   */
  static void writeGitdirLink(Path root) throws IOException {

    Path gitDirWl = Repository2.getGitDir(root, GitClient.getHome());

    Path link = FilePath.resolve(root, Repository2.GIT_DIR_NAME);
    // A .git directory, or a missing .git entry, fails here before anything is written.
    if (!Files.isRegularFile(link)) {
      throw new IOException("'" + link + "' is not file.");
    }

    // The relative path runs from the working tree root to the git directory.
    String relative = Streams.relativize(root, gitDirWl);
    if (relative == null) {
      throw new IOException("Can't create relative path from '" + root +
                            "' to '" + gitDirWl + "'");
    }
    // The file becomes the single line "gitdir: <relative>" without a trailing newline;
    // newOutputStream truncates the old contents before the UTF-8 bytes are written.
    String gitDirFileEntry = "gitdir: " + relative;
    try (OutputStream os = Files.newOutputStream(link)) {
      os.write(gitDirFileEntry.getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Expects ascending bounds; n below the first bound gives "0-first" (negative n included),
   * otherwise "lower-upper" for the first bound above n, or "last-undef" past every bound. For
   * example n=1000 with bounds 1000, 10000 gives "1000-10000", and any nonzero n with no bounds
   * gives "0-undef".
   */
  private static String rangeLabel(int n, int... ranges) {
    if (n == 0) {
      return "0";
    }

    int prev = 0;
    for (int range : ranges) {
      if (n < range) {
        return prev + "-" + range;
      }
      prev = range;
    }

    return prev + "-undef";
  }
}
