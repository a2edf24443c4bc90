/*
 * Builds the application's command catalog once, during construction, and then hands out views of
 * it: a map, a lookup function and a catalog, plus the action registry and label provider created
 * alongside. The constructor fills the CommandRegistry through registerCommands. Each command id
 * gets a label and, for many, one or two modifier/key shortcut pairs. Only after that is the label
 * provider created from this instance, and initializeCommand later labels a Command by its key
 * through that provider. Two static helpers treat the Discover Windows command specially when a
 * key mapping is read or applied. Which ids exist at all depends on a platform check and on
 * several static flags read during registration.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.miratra.norterex.CommandIds;
import org.jetbrains.annotations.NotNull;

/**
 * Implements both ListenerRegistry and CommandTarget on one object. The CommandTarget methods
 * initializeCommand and getActionRegistry are served from fields set in the constructor, and
 * getListenerRegistry hands back this same instance.
 */
public final class CommandRegistryBuilder implements ListenerRegistry, CommandTarget {

  /**
   * Created fresh for each builder and returned unchanged by getActionRegistry. It is
   * package-private, so code in the same package can reach it without the getter.
   */
  final ActionRegistry registry;
  /**
   * The single registry that registerCommands fills. getCommandMap, getCommandLookup and
   * getCommandCatalog all read this one instance, so they share its contents rather than each
   * holding their own.
   */
  final CommandRegistry commandRegistry;
  /**
   * The reference is taken from the context's preferences once, in the constructor, and the field
   * is never reassigned. If the preferences later hand out a different bindings object, this field
   * does not follow it.
   */
  final KeyBindings keyBindings;
  /**
   * Assigned as the constructor's last step, so it is still null while registerCommands runs.
   * initializeCommand reads it, so it must not be called before construction completes.
   */
  private final LabelProvider labelProvider;

  // The mapping's locations without the "Discover Windows" command.
  @NotNull
  public static Set getUnmodifiableSet(@NotNull final KeyMapping mapping) {
    // Copying into a new HashSet lets the remove below run without altering the mapping's own
    // location collection.
    final Set set = new HashSet(mapping.getLocations());
    // remove does nothing when the id is absent, so a mapping that never contained Discover
    // Windows yields an equal copy of its locations.
    set.remove(CommandIds.DISCOVER_WINDOWS);
    // The only reference to the HashSet is local, so after wrapping nothing can change the
    // returned set. Callers that try to add or remove get UnsupportedOperationException.
    final Set copy = Collections.unmodifiableSet(set);
    return copy;
  }

  // Maps every location through the given mapping, except "Discover Windows", which maps to null.
  public static void applyMapping(@NotNull final ToggleModel model, @NotNull final KeyScope scope, @NotNull final KeyMapping mapping) {
    // The lambda is handed to the model rather than evaluated here, so each location is resolved
    // whenever the model asks for it. The Discover Windows test runs first, so mapping.getCommand
    // is never called for that id. Every other location gets mapping.getCommand's result as is,
    // including any null it returns.
    model.setMapping(scope, location -> CommandIds.DISCOVER_WINDOWS.equals(location) ? null : mapping.getCommand(location));
  }

  /**
   * Order matters here. Both registries exist before registerCommands fills commandRegistry, and
   * labelProvider is created only afterwards, receiving this already populated builder. A null
   * context, or preferences that return null, ends construction with a NullPointerException,
   * because getPreferences and getKeyBindings are called directly.
   */
  public CommandRegistryBuilder(final ApplicationContext context) {
    this.registry = new ActionRegistry();
    this.commandRegistry = new CommandRegistry();
    this.keyBindings = context.getPreferences().getKeyBindings();
    this.registerCommands();
    // registerCommands never reads labelProvider, which is why creating it last is possible
    // without a null dereference during registration.
    this.labelProvider = new DefaultLabelProvider(this);
  }

  /**
   * Requires a command with a non-null key. The label provider's text for that key replaces
   * whatever label the command carried before.
   */
  @Override
  public void initializeCommand(final Command command) {
    final String location = command.getKey();
    // A keyless command is rejected with GitRuntimeException instead of passing null on to the
    // label provider.
    if (location == null) {
      throw new GitRuntimeException();
    }
    command.setLabel(this.labelProvider.getLabel(location));
  }

  /**
   * Returns the same ActionRegistry on every call; it is never replaced after construction.
   */
  @Override
  @NotNull
  public ActionRegistry getActionRegistry() {
    return this.registry;
  }

  /**
   * This builder is itself the ListenerRegistry, so callers get this object back, not a separate
   * one.
   */
  @Override
  @NotNull
  public ListenerRegistry getListenerRegistry() {
    return this;
  }

  /**
   * Delegates to commandRegistry.asMap on every call. Whether the result is a snapshot or a live
   * view is decided by CommandRegistry, not here.
   */
  @NotNull
  public Map getCommandMap() {
    final Map map = this.commandRegistry.asMap();
    return map;
  }

  /**
   * The lambda captures this and calls commandRegistry.lookup only when it is invoked. A lookup
   * obtained early therefore still consults the registry as it is at call time.
   */
  @NotNull
  public CommandLookup getCommandLookup() {
    final CommandLookup lookup = location -> this.commandRegistry.lookup(location);
    return lookup;
  }

  /**
   * Returns the provider built at the end of the constructor, the same one initializeCommand uses.
   */
  @NotNull
  public LabelProvider getLabelProvider() {
    return this.labelProvider;
  }

  /**
   * Exposes commandRegistry under its CommandCatalog type. It is the same object that backs
   * getCommandMap and getCommandLookup.
   */
  @NotNull
  public CommandCatalog getCommandCatalog() {
    return this.commandRegistry;
  }

  /**
   * Called once, from the constructor. Each register call returns a handle that is chained with
   * setShortcut(modifiers, key), with setShortcuts taking two modifier/key pairs, with setContext,
   * or with applyShortcut. Modifier arguments are bitmasks, built from named constants such as
   * KeyModifiers.PRIMARY or from literals combined with |. Some groups are handed off to helper
   * classes that receive commandRegistry. Several registrations sit behind OsUtil.isMac() or
   * static flags, so the set of ids varies between runs.
   */
  private void registerCommands() {
    // The label is the literal "Repository " followed by the title text, so it starts with that
    // word whatever getTitle returns.
    this.commandRegistry.register(CommandIds.REPOSITORY_ADD, "Repository " + AddRepositoryTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 79);
    this.commandRegistry.register(CommandIds.ADD_GROUP, Translations.translate("Add Group"));
    // Uses the same key code as REPOSITORY_ADD; the two differ only by the extra 0x20000 bit OR-ed
    // into the modifiers.
    this.commandRegistry.register(CommandIds.REPOSITORY_CLONE, CloneTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY | 0x20000, 79);
    this.commandRegistry.register(CommandIds.SEARCH_REPOSITORIES, Translations.translate("Search for Repositories"));
    this.commandRegistry.register(CommandIds.OPEN_WORKING_TREE, "Open Working Tree");
    this.commandRegistry.register(CommandIds.OPEN_ROOT_LOG, "Open Root Log");
    // Id, modifiers and key all come from WindowCommands constants rather than from CommandIds and
    // literals.
    this.commandRegistry.register(WindowCommands.CLOSE, "Close").setShortcut(WindowCommands.CLOSE_MODIFIERS, WindowCommands.CLOSE_KEY);
    this.commandRegistry.register(CommandIds.ADD_WORKTREE, Translations.translate("Add Worktree"));
    this.commandRegistry.register(CommandIds.REMOVE_WORKTREE, Translations.translate("Remove Worktree"));
    this.commandRegistry.register(CommandIds.PRUNE_WORKTREES, Translations.translate("Prune Obsolete Worktrees"));
    // 65536 is 0x10000, the same bit that appears OR-ed with PRIMARY elsewhere in this method;
    // here it is used on its own.
    this.commandRegistry.register(CommandIds.SETTINGS, Translations.translate("Settings")).setShortcut(65536, 13);
    this.commandRegistry.register(CommandIds.EDIT_REPOSITORY_CONFIG, "Edit Git Config - Repository");
    this.commandRegistry.register(CommandIds.EDIT_USER_CONFIG, "Edit Git Config - User");
    // EXIT is registered only when OsUtil.isMac() is false, so on macOS this registry holds no
    // EXIT entry.
    if (!OsUtil.isMac()) {
      this.commandRegistry.register(CommandIds.EXIT, WindowTexts.getExitLabel()).setShortcut(65536, 88);
    }
    this.commandRegistry.register(CommandIds.FORGET_COMMIT, "Forget Commit");
    this.commandRegistry.register(CommandIds.REVEAL_COMMIT, "Reveal Commit");
    this.commandRegistry.register(CommandIds.COMPARE_WITH_SELECTED_COMMIT, "Compare with Selected Commit");
    this.commandRegistry.register(CommandIds.COMPARE_WITH_HEAD, "Compare with HEAD");
    // FILTER_COMMITS and FILTER_FILES are given the identical modifier and key.
    this.commandRegistry.register(CommandIds.FILTER_COMMITS, "Filter Commits").setShortcut(KeyModifiers.PRIMARY, 70);
    this.commandRegistry.register(CommandIds.FILTER_FILES, "Filter Files").setShortcut(KeyModifiers.PRIMARY, 70);
    // Both pairs use key 65. The first pair's modifier is PRIMARY plus 0x20000, and the second's
    // is PRIMARY plus 0x10000.
    this.commandRegistry.register(CommandIds.SELECT_ALL, SelectionTexts.getSelectAllLabel()).setShortcuts(KeyModifiers.PRIMARY | 0x20000, 65, KeyModifiers.PRIMARY | 0x10000, 65);
    this.commandRegistry.register(CommandIds.SELECT_NONE, SelectionTexts.getSelectNoneLabel());
    this.commandRegistry.register(CommandIds.SELECT_REPOSITORY_ROOT, "Select Repository Root");
    this.commandRegistry.register(CommandIds.COPY_NAME, "Copy Name");
    // The two pairs use different keys. The second modifier, 4456448, is 0x440000, which is
    // 0x400000 (4194304) OR 0x40000 (262144); both of those values also appear alone in this
    // method.
    this.commandRegistry.register(CommandIds.COPY_PATH, "Copy Path").setShortcuts(65536, 16777225, 4456448, 67);
    // Compared with COPY_PATH, the first modifier gains 0x20000 (196608 = 0x30000 = 0x10000 |
    // 0x20000). The second modifier swaps 0x40000 for 0x20000 (4325376 = 0x420000), while both
    // keys stay the same.
    this.commandRegistry.register(CommandIds.COPY_RELATIVE_PATH, "Copy Relative Path").setShortcuts(196608, 16777225, 4325376, 67);
    this.commandRegistry.register(CommandIds.COPY_MESSAGE, "Copy Message");
    this.commandRegistry.register(CommandIds.COPY_ID, "Copy ID");
    this.commandRegistry.register(CommandIds.CLEAR_OUTPUT, "Clear Output").setShortcut(KeyModifiers.PRIMARY, 8);
    // Child and parent selection share modifier 65536 and use the adjacent key codes 16777217 and
    // 16777218. The same two codes recur below for comment navigation and blame navigation.
    this.commandRegistry.register(CommandIds.SELECT_CHILD_COMMIT, "Select Child Commit").setShortcut(65536, 16777217);
    this.commandRegistry.register(CommandIds.SELECT_PARENT_COMMIT, "Select Parent Commit").setShortcut(65536, 16777218);
    this.commandRegistry.register(CommandIds.COPY, CopyTexts.COPY_LABEL);
    // Like EXIT, PREFERENCES exists only when OsUtil.isMac() is false.
    if (!OsUtil.isMac()) {
      this.commandRegistry.register(CommandIds.PREFERENCES, PreferencesStrings.getTitle()).setShortcut(KeyModifiers.PRIMARY, 44);
    }
    // Modifier 0 has no bits set, so only the key code itself forms the shortcut.
    this.commandRegistry.register(CommandIds.REFRESH, "Refresh").setShortcut(0, 16777230);
    this.commandRegistry.register(CommandIds.SHOW_TOOLBAR, "Show Toolbar");
    this.commandRegistry.register(CommandIds.SEPARATE_WORKING_TREE_AND_INDEX, "Separate Working Tree and Index");
    // The eight file-filter toggles that start here take the consecutive key codes 48 through 55,
    // in registration order, all with PRIMARY.
    this.commandRegistry.register(CommandIds.FILES_FROM_SUBDIRECTORIES, "Files from Subdirectories").setShortcut(KeyModifiers.PRIMARY, 48);
    this.commandRegistry.register(CommandIds.SHOW_UNCHANGED_FILES, "Show Unchanged Files").setShortcut(KeyModifiers.PRIMARY, 49);
    this.commandRegistry.register(CommandIds.SHOW_UNVERSIONED_FILES, "Show Unversioned Files").setShortcut(KeyModifiers.PRIMARY, 50);
    this.commandRegistry.register(CommandIds.SHOW_IGNORED_FILES, "Show Ignored Files").setShortcut(KeyModifiers.PRIMARY, 51);
    this.commandRegistry.register(CommandIds.SHOW_ASSUME_UNCHANGED_FILES, "Show Assume-Unchanged Files").setShortcut(KeyModifiers.PRIMARY, 52);
    this.commandRegistry.register(CommandIds.SHOW_SKIPPED_FILES, "Show Skipped Files").setShortcut(KeyModifiers.PRIMARY, 53);
    this.commandRegistry.register(CommandIds.SHOW_RENAME_SOURCE_FILES, "Show Rename Source Files").setShortcut(KeyModifiers.PRIMARY, 54);
    this.commandRegistry.register(CommandIds.SHOW_SUBMODULE_FILES, "Show Files From Submodules").setShortcut(KeyModifiers.PRIMARY, 55);
    // 262144 is 0x40000 and 4194304 is 0x400000; both pairs share key 73.
    this.commandRegistry.register(CommandIds.SET_ANCHOR_COMMIT, "Set Anchor Commit").setShortcuts(262144, 73, 4194304, 73);
    // PULL and FETCH share key 16777222. FETCH's first modifier, 196608, is 65536 | 131072, one
    // bit more than PULL's 65536, and its second pair adds 0x20000 to PRIMARY.
    this.commandRegistry.register(CommandIds.PULL, PullTexts.getTitle()).setShortcuts(65536, 16777222, KeyModifiers.PRIMARY, 16777222);
    this.commandRegistry.register(CommandIds.FETCH, RemoteTexts.getFetchLabel()).setShortcuts(196608, 16777222, KeyModifiers.PRIMARY | 0x20000, 16777222);
    this.commandRegistry.register(CommandIds.FETCH_MORE, RemoteTexts.getFetchMoreLabel());
    this.commandRegistry.register(CommandIds.REMOTE_PROPERTIES, RemoteTexts.getPropertiesLabel());
    this.commandRegistry.register(CommandIds.SYNCHRONIZE, SyncTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 89);
    // PUSH and PUSH_TO repeat the PULL/FETCH pattern on key 16777221: plain 65536 and PRIMARY for
    // PUSH, with 131072 and 0x20000 added for PUSH_TO.
    this.commandRegistry.register(CommandIds.PUSH, PushTexts.getTitle()).setShortcuts(65536, 16777221, KeyModifiers.PRIMARY, 16777221);
    this.commandRegistry.register(CommandIds.PUSH_TO, PushTexts.getPushToLabel()).setShortcuts(196608, 16777221, KeyModifiers.PRIMARY | 0x20000, 16777221);
    // PRIMARY, 0x20000 and 0x10000 are all set together in one modifier.
    this.commandRegistry.register(CommandIds.PUSH_FORCE, PushTexts.getForcePushLabel()).setShortcut(KeyModifiers.PRIMARY | 0x20000 | 0x10000, 85);
    this.commandRegistry.register(CommandIds.PUSH_COMMITS, PushTexts.getPushCommitsLabel());
    this.commandRegistry.register(CommandIds.REMOTE_ADD, "Remote " + RemoteTexts.getAddLabel());
    // Modifier 0 with key 16777227 is the same pair given to MOVE_OR_RENAME, STASH_RENAME,
    // BRANCH_RENAME, EDIT_MESSAGE and REPOSITORY_RENAME below.
    this.commandRegistry.register(CommandIds.REMOTE_RENAME, "Remote " + RemoteTexts.getRenameLabel()).setShortcut(0, 16777227);
    this.commandRegistry.register(CommandIds.REMOTE_DELETE, "Remote " + RemoteTexts.getDeleteLabel());
    this.commandRegistry.register(CommandIds.REFRESH_PROVIDER, "Refresh Provider");
    this.commandRegistry.register(CommandIds.OPEN_IN_BROWSER, "Open in Browser");
    this.commandRegistry.register(CommandIds.SET_TRACKED_BRANCH, RemoteTexts.getSetTrackedBranchLabel());
    this.commandRegistry.register(CommandIds.REMOTE_CHANGE_URL, RemoteTexts.getChangeUrlLabel());
    this.commandRegistry.register(CommandIds.REMOTE_EDIT, RemoteTexts.getEditLabel());
    // The label is a plain concatenation of two returned strings, with no separator inserted here.
    // Any space between them therefore comes from getSubmoduleWord's result, and the same holds
    // for the submodule lines that follow.
    this.commandRegistry.register(CommandIds.SUBMODULE_INITIALIZE, SubmoduleTexts.getSubmoduleWord() + SubmoduleTexts.getInitializeLabel());
    this.commandRegistry.register(CommandIds.SUBMODULE_SYNCHRONIZE, SubmoduleTexts.getSubmoduleWord() + SubmoduleTexts.getSynchronizeLabel());
    this.commandRegistry.register(CommandIds.SUBMODULE_RESET, SubmoduleTexts.getSubmoduleWord() + SubmoduleTexts.getResetLabel());
    this.commandRegistry.register(CommandIds.SUBMODULE_ADD, SubmoduleTexts.getSubmoduleWord() + SubmoduleTexts.getAddLabel());
    // Unlike its neighbours, the second half of this label is a translated literal instead of a
    // SubmoduleTexts getter.
    this.commandRegistry.register(CommandIds.SUBMODULE_DEACTIVATE, SubmoduleTexts.getSubmoduleWord() + Translations.translate("Deactivate"));
    this.commandRegistry.register(CommandIds.SUBMODULE_DEINIT, SubmoduleTexts.getSubmoduleWord() + SubmoduleTexts.getDeinitLabel());
    this.commandRegistry.register(CommandIds.SUBMODULE_UNREGISTER, SubmoduleTexts.getSubmoduleWord() + SubmoduleTexts.getUnregisterButtonLabel());
    this.commandRegistry.register(CommandIds.EDIT_FILE, "Edit File").setShortcut(KeyModifiers.PRIMARY, 69);
    this.commandRegistry.register(CommandIds.FIX_LINE_ENDINGS, Translations.translate("Fix Line-Endings"));
    this.commandRegistry.register(CommandIds.STAGE, StageTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 84);
    // STAGE_ALL exists only if the static StagingOptions.stageAllEnabled is true when the
    // constructor runs. Because registration happens once, a later change to the flag neither adds
    // nor removes it.
    if (StagingOptions.stageAllEnabled) {
      this.commandRegistry.register(CommandIds.STAGE_ALL, "Stage All");
    }
    // UNSTAGE reuses STAGE's key 84 with 0x20000 added; INDEX_EDITOR below uses 0x10000 instead.
    this.commandRegistry.register(CommandIds.UNSTAGE, UnstageTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY | 0x20000, 84);
    // The same read-once rule applies here, governed by the separate unstageAllEnabled flag.
    if (StagingOptions.unstageAllEnabled) {
      this.commandRegistry.register(CommandIds.UNSTAGE_ALL, "Unstage All");
    }
    this.commandRegistry.register(CommandIds.INDEX_EDITOR, "Index Editor").setShortcut(KeyModifiers.PRIMARY | 0x10000, 84);
    this.commandRegistry.register(CommandIds.IGNORE, IgnoreTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 73);
    this.commandRegistry.register(CommandIds.EDIT_IGNORE_FILE, Translations.translate("Edit Ignore File"));
    this.commandRegistry.register(CommandIds.MOVE_OR_RENAME, Translations.translate("Move or Rename")).setShortcut(0, 16777227);
    this.commandRegistry.register(CommandIds.TOGGLE_ASSUME_UNCHANGED, "Toggle 'Assume Unchanged'");
    this.commandRegistry.register(CommandIds.TOGGLE_SKIP_WORKTREE, "Toggle 'Skip Worktree'");
    this.commandRegistry.register(CommandIds.EXPLORE, ExploreTexts.getTitle());
    this.commandRegistry.register(CommandIds.RESOLVE_TAKE_OURS, "Resolve Take Ours").setShortcut(KeyModifiers.PRIMARY | 0x20000, 86);
    this.commandRegistry.register(CommandIds.RESOLVE_TAKE_THEIRS, "Resolve Take Theirs").setShortcut(KeyModifiers.PRIMARY | 0x10000, 86);
    this.commandRegistry.register(CommandIds.RESOLVE_RECREATE_CONFLICT, "Resolve Recreate Conflict");
    this.commandRegistry.register(CommandIds.COMMIT, CommitTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 75);
    this.commandRegistry.register(CommandIds.USE_MESSAGE_FOR_COMMIT, "Use Message for Commit").setShortcut(KeyModifiers.PRIMARY | 0x20000, 75);
    this.commandRegistry.register(CommandIds.RESET, ResetTexts.getLocalizedTitle()).setShortcut(KeyModifiers.PRIMARY, 82);
    this.commandRegistry.register(CommandIds.RESET_ADVANCED, ResetTexts.getLocalizedAdvancedTitle()).setShortcut(KeyModifiers.PRIMARY | 0x20000, 82);
    this.commandRegistry.register(CommandIds.ROLLBACK_TO, Translations.translate("Rollback To"));
    this.commandRegistry.register(CommandIds.UNDO_LAST_COMMIT, UndoLastCommitTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY | 0x10000, 82);
    this.commandRegistry.register(CommandIds.DISCARD, DiscardTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 90);
    this.commandRegistry.register(CommandIds.MARK_RESOLVED, ResolveTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 45);
    // The key comes from KeyModifiers.DELETE_KEY with modifier 0; REPOSITORY_REMOVE later receives
    // the same pair.
    this.commandRegistry.register(CommandIds.DELETE, DeleteTexts.getTitle()).setShortcut(0, KeyModifiers.DELETE_KEY);
    this.commandRegistry.register(CommandIds.CLEAN_WORKING_TREE, Translations.translate("Clean Working Tree"));
    // PRIMARY with key 83 is also given to SAVE_AS and EditorCommands.SAVE further down.
    this.commandRegistry.register(CommandIds.STASH_SAVE, StashStrings.getSaveLabel()).setShortcut(KeyModifiers.PRIMARY, 83);
    this.commandRegistry.register(CommandIds.STASH_SAVE_SELECTED, StashStrings.getSaveSelectedLabel());
    this.commandRegistry.register(CommandIds.STASH_APPLY, StashStrings.getApplyLabel()).setShortcut(KeyModifiers.PRIMARY | 0x20000, 83);
    this.commandRegistry.register(CommandIds.STASH_RENAME, StashStrings.getRenameLabel()).setShortcut(0, 16777227);
    this.commandRegistry.register(CommandIds.STASH_DROP, StashStrings.getDropLabel());
    this.commandRegistry.register(CommandIds.FILE_LOG, FileLogTexts.getTitle());
    // The prefix carries its own trailing space, so each LFS label below is this prefix plus a
    // word; for example "LFS " + "Lock" gives "LFS Lock".
    final String lfsPrefix = "LFS ";
    this.commandRegistry.register(CommandIds.LFS_INSTALL, lfsPrefix + Translations.translate("Install"));
    this.commandRegistry.register(CommandIds.LFS_TRACK, lfsPrefix + Translations.translate("Track"));
    this.commandRegistry.register(CommandIds.LFS_LOCK, lfsPrefix + "Lock");
    this.commandRegistry.register(CommandIds.LFS_UNLOCK, lfsPrefix + "Unlock");
    this.commandRegistry.register(CommandIds.LFS_PRUNE, lfsPrefix + Translations.translate("Prune"));
    // GIT_FLOW itself gets the translated bare name. Its sub-commands get the untranslated prefix
    // "Git-Flow: " plus a translated action, so only the action part is localized.
    this.commandRegistry.register(CommandIds.GIT_FLOW, Translations.translate("Git-Flow"));
    final String gitFlowPrefix = "Git-Flow: ";
    this.commandRegistry.register(CommandIds.GIT_FLOW_START_FEATURE, gitFlowPrefix + Translations.translate("Start Feature"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_INTEGRATE_DEVELOP, gitFlowPrefix + Translations.translate("Integrate Develop"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_FINISH_FEATURE, gitFlowPrefix + Translations.translate("Finish Feature"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_START_HOTFIX, gitFlowPrefix + Translations.translate("Start Hotfix"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_FINISH_HOTFIX, gitFlowPrefix + Translations.translate("Finish Hotfix"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_START_RELEASE, gitFlowPrefix + Translations.translate("Start Release"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_FINISH_RELEASE, gitFlowPrefix + Translations.translate("Finish Release"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_START_SUPPORT_BRANCH, gitFlowPrefix + Translations.translate("Start Support Branch"));
    this.commandRegistry.register(CommandIds.GIT_FLOW_CONFIGURE, gitFlowPrefix + Translations.translate("Configure"));
    this.commandRegistry.register(CommandIds.CHECKOUT, CheckoutTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 71);
    this.commandRegistry.register(CommandIds.MERGE_ADVANCED, MergeTexts.getAdvancedLabel());
    this.commandRegistry.register(CommandIds.INTEGRATE_MAIN, "Integrate Main");
    // MERGE, CHERRY_PICK and REVERT share key 77 and differ only in the first modifier: 262144
    // (0x40000), 393216 (0x60000 = 0x40000 | 0x20000) and 327680 (0x50000 = 0x40000 | 0x10000).
    // The second pair is 0, 0 for each.
    this.commandRegistry.register(CommandIds.MERGE, MergeTexts.getTitle()).setShortcuts(262144, 77, 0, 0);
    this.commandRegistry.register(CommandIds.CHERRY_PICK, CherryPickTexts.getTitle()).setShortcuts(393216, 77, 0, 0);
    this.commandRegistry.register(CommandIds.REVERT, RevertTexts.getTitle()).setShortcuts(327680, 77, 0, 0);
    this.commandRegistry.register(CommandIds.REBASE, RebaseTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 68);
    // Abort and continue prefix an untranslated "Rebase " to the returned label, while the other
    // rebase variants use their getter's text alone.
    this.commandRegistry.register(CommandIds.REBASE_ABORT, "Rebase " + RebaseTexts.getAbortLabel());
    this.commandRegistry.register(CommandIds.REBASE_CONTINUE, "Rebase " + RebaseTexts.getContinueLabel());
    this.commandRegistry.register(CommandIds.REBASE_INTERACTIVE, RebaseTexts.getInteractiveLabel());
    this.commandRegistry.register(CommandIds.REBASE_ONTO, RebaseTexts.getOntoLabel());
    this.commandRegistry.register(CommandIds.REBASE_HEAD_TO, RebaseTexts.getHeadToLabel());
    this.commandRegistry.register(CommandIds.REBASE_INTERACTIVE_FROM, RebaseTexts.getInteractiveFromLabel());
    this.commandRegistry.register(CommandIds.SUBTREE_ADD, "Subtree " + SubtreeTexts.getAddLabel());
    this.commandRegistry.register(CommandIds.SUBTREE_MERGE, "Subtree " + SubtreeTexts.getMergeLabel());
    this.commandRegistry.register(CommandIds.SUBTREE_PULL, "Subtree " + SubtreeTexts.getPullLabel());
    this.commandRegistry.register(CommandIds.SUBTREE_PUSH, "Subtree " + SubtreeTexts.getPushLabel());
    this.commandRegistry.register(CommandIds.SUBTREE_SPLIT, "Subtree " + SubtreeTexts.getSplitLabel());
    // Bisect labels follow the subtree pattern above: a literal word with a trailing space, then
    // the getter's text.
    this.commandRegistry.register(CommandIds.BISECT_BAD, "Bisect " + BisectTexts.getBadLabel());
    this.commandRegistry.register(CommandIds.BISECT_GOOD, "Bisect " + BisectTexts.getGoodLabel());
    this.commandRegistry.register(CommandIds.BISECT_RESET, "Bisect " + BisectTexts.getResetLabel());
    this.commandRegistry.register(CommandIds.BISECT_START, "Bisect " + BisectTexts.getStartLabel());
    this.commandRegistry.register(CommandIds.BRANCH_ABORT, "Abort (branch operation)");
    this.commandRegistry.register(CommandIds.BRANCH_CONTINUE, "Continue (branch operation)");
    // ADD_TAG adds 131072 (0x20000) to ADD_BRANCH's key 16777232, which ADD_BRANCH uses with
    // modifier 0.
    this.commandRegistry.register(CommandIds.ADD_BRANCH, BranchTexts.getAddBranchLabel()).setShortcut(0, 16777232);
    this.commandRegistry.register(CommandIds.ADD_TAG, BranchTexts.getAddTagLabel()).setShortcut(131072, 16777232);
    this.commandRegistry.register(CommandIds.BRANCH_RENAME, "Branch " + BranchTexts.getRenameLabel()).setShortcut(0, 16777227);
    this.commandRegistry.register(CommandIds.BRANCH_DELETE, "Branch " + BranchTexts.getDeleteLabel());
    // EDIT_MESSAGE shares the rename pair 0, 16777227 with the rename commands.
    this.commandRegistry.register(CommandIds.EDIT_MESSAGE, Translations.translate("Edit Message")).setShortcut(0, 16777227);
    this.commandRegistry.register(CommandIds.EDIT_AUTHOR, Translations.translate("Edit Author"));
    this.commandRegistry.register(CommandIds.SQUASH, Translations.translate("Squash")).setShortcut(KeyModifiers.PRIMARY, 74);
    this.commandRegistry.register(CommandIds.BRANCH_MOVE, BranchTexts.getMoveLabel());
    this.commandRegistry.register(CommandIds.BRANCH_PROPERTIES, BranchTexts.getPropertiesLabel());
    this.commandRegistry.register(CommandIds.SHOW_IN_MY_HISTORY, "Show in My History");
    this.commandRegistry.register(CommandIds.OPEN_FROM_WORKING_TREE, "Open (from Working Tree)");
    // OPEN and OPEN_IN_LOG follow the ADD_BRANCH/ADD_TAG pattern: key 16777229 with modifier 0,
    // then the same key with 131072.
    this.commandRegistry.register(CommandIds.OPEN, OpenTexts.getTitle()).setShortcut(0, 16777229);
    this.commandRegistry.register(CommandIds.OPEN_IN_LOG, LogWindowTexts.getOpenInLogLabel()).setShortcut(131072, 16777229);
    this.commandRegistry.register(CommandIds.SAVE_AS, Translations.translate("Save As")).setShortcut(KeyModifiers.PRIMARY, 83);
    this.commandRegistry.register(CommandIds.CONFLICT_SOLVER, "Conflict Solver");
    this.commandRegistry.register(CommandIds.LOG, "Log").setShortcut(KeyModifiers.PRIMARY, 76);
    // LOG has PRIMARY alone on key 76. BLAME offers two variants of that key through setShortcuts,
    // and BLAME_WITH_OPTIONS sets both extra bits at once.
    this.commandRegistry.register(CommandIds.BLAME, BlameTexts.getTitle()).setShortcuts(KeyModifiers.PRIMARY | 0x20000, 76, KeyModifiers.PRIMARY | 0x10000, 76);
    this.commandRegistry.register(CommandIds.BLAME_WITH_OPTIONS, BlameTexts.getWithOptionsLabel()).setShortcut(0x10000 | KeyModifiers.PRIMARY | 0x20000, 76);
    this.commandRegistry.register(CommandIds.OPEN_IN_CODEX, "Open in Codex");
    this.commandRegistry.register(CommandIds.APPROVE_PULL_REQUEST, "Approve Pull Request");
    // 327680 is 0x50000 (0x40000 | 0x10000). Comment navigation below uses the same modifier with
    // keys 16777218 and 16777217.
    this.commandRegistry.register(CommandIds.CREATE_PULL_REQUEST, Translations.translate("Create Pull Request")).setShortcut(327680, 85);
    this.commandRegistry.register(CommandIds.CLOSE_PULL_REQUEST, "Close Pull Request");
    this.commandRegistry.register(CommandIds.DROP_LOCAL_PULL_REQUEST_DATA, "Drop Local Pull Request Data");
    this.commandRegistry.register(CommandIds.FETCH_PULL_REQUEST, "Fetch Pull Request");
    this.commandRegistry.register(CommandIds.ADD_COMMENT, Translations.translate("Add Comment"));
    this.commandRegistry.register(CommandIds.NEXT_COMMENT, "Next Comment").setShortcut(327680, 16777218);
    this.commandRegistry.register(CommandIds.PREVIOUS_COMMENT, "Previous Comment").setShortcut(327680, 16777217);
    // REVIEW_SYNC uses REFRESH's key 16777230 with 131072 added; CHANGES_RELOAD later gets this
    // same pair.
    this.commandRegistry.register(CommandIds.REVIEW_SYNC, "Review Sync").setShortcut(131072, 16777230);
    this.commandRegistry.register(CommandIds.SHOW_CLOSED_PULL_REQUESTS, "Show Closed Pull Requests");
    this.commandRegistry.register(CommandIds.REVIEW_CONFIGURE, "Review " + Translations.translate("Configure"));
    this.commandRegistry.register(CommandIds.REVIEW_DUMP_DATABASE, "Review Dump Database");
    // The label is a constant read from AddNoteAction rather than from a texts class or a literal.
    this.commandRegistry.register(CommandIds.ADD_NOTE, AddNoteAction.ADD_NOTE_TITLE);
    this.commandRegistry.register(CommandIds.REMOVE_NOTE, "Remove Note");
    this.commandRegistry.register(CommandIds.RESOLVE_NOTE, "Resolve Note");
    this.commandRegistry.register(CommandIds.NEW_WINDOW, "New Window").setShortcut(KeyModifiers.PRIMARY, 78);
    this.commandRegistry.register(CommandIds.SHOW_STANDARD_WINDOW, "Show Standard Window");
    this.commandRegistry.register(CommandIds.SHOW_WORKING_TREE_WINDOW, "Show Working Tree Window");
    this.commandRegistry.register(CommandIds.SHOW_LOG_WINDOW, "Show Log Window").setShortcut(KeyModifiers.PRIMARY | 0x20000, 78);
    // WindowCommands registers its own batch at this point, between the window commands above and
    // the view commands below; CLOSE was registered earlier from the same class.
    WindowCommands.registerAll(this.commandRegistry);
    this.commandRegistry.register(CommandIds.MAXIMIZE_VIEW, "Maximize View").setShortcut(131072, 16777236);
    this.commandRegistry.register(CommandIds.HIDE_VIEW, "Hide View");
    // Each ACTIVATE command pairs one key with both ViewShortcuts modifier sets, and the keys
    // climb from 49. ACTIVATE_JOURNAL and ACTIVATE_GRAPH are both on 53, and ACTIVATE_DETAILS gets
    // no shortcut.
    this.commandRegistry.register(CommandIds.ACTIVATE_REPOSITORIES, "Activate Repositories").setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 49, ViewShortcuts.SECONDARY_MODIFIERS, 49);
    this.commandRegistry.register(CommandIds.ACTIVATE_BRANCHES, "Activate Branches").setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 50, ViewShortcuts.SECONDARY_MODIFIERS, 50);
    this.commandRegistry.register(CommandIds.ACTIVATE_FILES, "Activate Files").setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 51, ViewShortcuts.SECONDARY_MODIFIERS, 51);
    this.commandRegistry.register(CommandIds.ACTIVATE_CHANGES, "Activate Changes").setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 52, ViewShortcuts.SECONDARY_MODIFIERS, 52);
    this.commandRegistry.register(CommandIds.ACTIVATE_JOURNAL, "Activate Journal").setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 53, ViewShortcuts.SECONDARY_MODIFIERS, 53);
    this.commandRegistry.register(CommandIds.ACTIVATE_GRAPH, "Activate " + LogWindowTexts.getGraphLabel()).setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 53, ViewShortcuts.SECONDARY_MODIFIERS, 53);
    this.commandRegistry.register(CommandIds.ACTIVATE_OUTPUT, "Activate " + WindowTexts.getOutputLabel()).setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 54, ViewShortcuts.SECONDARY_MODIFIERS, 54);
    this.commandRegistry.register(CommandIds.ACTIVATE_WORKING_TREE, "Activate " + WindowTexts.getWorkingTreeLabel()).setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 55, ViewShortcuts.SECONDARY_MODIFIERS, 55);
    this.commandRegistry.register(CommandIds.ACTIVATE_COMMITS, "Activate " + LogWindowTexts.getCommitsLabel()).setShortcuts(ViewShortcuts.PRIMARY_MODIFIERS, 56, ViewShortcuts.SECONDARY_MODIFIERS, 56);
    this.commandRegistry.register(CommandIds.ACTIVATE_DETAILS, "Activate " + LogWindowTexts.getDetailsLabel());
    this.commandRegistry.register(CommandIds.RESET_PERSPECTIVE, "Reset Perspective");
    // The perspectives use 327680 (0x50000) and 196608 (0x30000) as their two modifiers, with keys
    // 49 and 50.
    this.commandRegistry.register(CommandIds.MAIN_PERSPECTIVE, "Main Perspective").setShortcuts(327680, 49, 196608, 49);
    this.commandRegistry.register(CommandIds.REVIEW_PERSPECTIVE, "Review Perspective").setShortcuts(327680, 50, 196608, 50);
    // PlatformCommand supplies the id, the label and a prebuilt shortcut value. applyShortcut
    // takes that single value instead of separate modifier and key arguments.
    this.commandRegistry.register(PlatformCommand.ID, PlatformCommand.LABEL).applyShortcut(PlatformCommand.SHORTCUT);
    this.commandRegistry.register(CommandIds.FIND_OBJECT, Translations.translate("Find Object")).setShortcut(KeyModifiers.PRIMARY, 80);
    this.commandRegistry.register(CommandIds.REGISTER, RegisterTexts.TITLE);
    this.commandRegistry.register(CommandIds.ONLINE_DOCUMENTATION, "Online Documentation");
    this.commandRegistry.register(CommandIds.CONTACT_SUPPORT, ContactSupportAction.getTitle());
    this.commandRegistry.register(CommandIds.CHECK_FOR_UPDATES, UpdateTexts.getCheckForUpdatesLabel());
    this.commandRegistry.register(CommandIds.CHECK_FOR_LATEST_BUILD, UpdateTexts.getCheckForLatestBuildLabel());
    this.commandRegistry.register(CommandIds.SHOW_TIPS, TipTexts.getTitle());
    // LICENSE_AGREEMENT and ABOUT share the non-macOS condition used for EXIT and PREFERENCES.
    if (!OsUtil.isMac()) {
      this.commandRegistry.register(CommandIds.LICENSE_AGREEMENT, "License Agreement");
      this.commandRegistry.register(CommandIds.ABOUT, AboutTexts.getTitle());
    }
    // The debug commands exist only when DebugFlags.isEnabled() is true at construction.
    if (DebugFlags.isEnabled()) {
      this.commandRegistry.register(CommandIds.DEBUG_CREATE_HEAP_DUMP, "Create Heap Dump");
      this.commandRegistry.register(CommandIds.DEBUG_CREATE_THREAD_DUMPS, "Create Periodical Thread Dumps");
      this.commandRegistry.register(CommandIds.DEBUG_START_TRACING_REFRESHING, "Starting Tracing Refreshing");
      this.commandRegistry.register(CommandIds.DEBUG_LOG_FILE_MONITOR_EVENTS, "Log File Monitor Events");
      this.commandRegistry.register(CommandIds.DEBUG_LOG_FILE_MONITOR_STATE, "Log File Monitor State");
      this.commandRegistry.register(CommandIds.DEBUG_LOG_OPEN_REPOSITORIES, "Log Open Repositories");
      this.commandRegistry.register(CommandIds.DEBUG_START_PERIODICAL_REFRESHING, "Start Periodical Refreshing");
      this.commandRegistry.register(CommandIds.DEBUG_RESTART, "Restart");
      this.commandRegistry.register(CommandIds.DEBUG_RUN_GC, "Run GC");
      // Because this block is nested, the extended set needs both the outer isEnabled check and
      // the static DebugFlags.extended field to be true.
      if (DebugFlags.extended) {
        this.commandRegistry.register(CommandIds.DEBUG_ACCESS_HOSTING_PROVIDERS, "Access Hosting Providers");
        this.commandRegistry.register(CommandIds.DEBUG_ALLOCATE_RAM, "Allocate RAM");
        this.commandRegistry.register(CommandIds.DEBUG_CREATE_NON_DISPOSED_RESOURCE, "Create Non-Disposed SWT Resource");
        this.commandRegistry.register(CommandIds.DEBUG_START_ENDLESS_COMMAND, "Start Endless Command");
        this.commandRegistry.register(CommandIds.DEBUG_CREATE_ENDLESS_TAGS, "Create Endless Tags");
        this.commandRegistry.register(CommandIds.DEBUG_LOCK_REPOSITORY, "Lock Repository");
        this.commandRegistry.register(CommandIds.DEBUG_MARK_TOP_COMMITS, "Mark top commits with @ai marker");
        this.commandRegistry.register(CommandIds.DEBUG_NATIVE_CRASH, "Native Crash");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_MEMORY_MAPPED_IO_ERROR, "Throw Memory-Mapped I/O Error");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_NOT_NULL_PARAMETER, "Throw NotNull Parameter Annotation");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_NOT_NULL_RETURN, "Throw NotNull Return Annotation");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_OUT_OF_MEMORY, "Throw OutOfMemoryError");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_ASSERTION, "Throw Q Assertion");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_SILENT_EXCEPTION, "Throw Silent Exception");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_SWT_ERROR, "Throw SWTError(NO_HANDLES)");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_SWT_EXCEPTION_FROM_CALLBACK, "Throw SWTException from Callback");
        this.commandRegistry.register(CommandIds.DEBUG_THROW_VISIBLE_EXCEPTION, "Throw Visible Exception");
      }
    }

    // REPOSITORY_CLOSE and REPOSITORY_TOGGLE_FAVORITE write the word into their literal labels,
    // untranslated. Remove and rename instead join this prefix to a translated word.
    final String repositoryPrefix = "Repository ";
    this.commandRegistry.register(CommandIds.REPOSITORY_CLOSE, "Repository Close");
    this.commandRegistry.register(CommandIds.REPOSITORY_TOGGLE_FAVORITE, "Repository Toggle Favorite");
    this.commandRegistry.register(CommandIds.OPEN_REPOSITORY, "Open Repository");
    this.commandRegistry.register(CommandIds.OPEN_REPOSITORY_IN_NEW_WINDOW, "Open Repository in New Window");
    // This is the same modifier-free DELETE_KEY pair as DELETE above, and REPOSITORY_RENAME on the
    // next line takes the shared rename pair.
    this.commandRegistry.register(CommandIds.REPOSITORY_REMOVE, repositoryPrefix + Translations.translate("Remove")).setShortcut(0, KeyModifiers.DELETE_KEY);
    this.commandRegistry.register(CommandIds.REPOSITORY_RENAME, repositoryPrefix + Translations.translate("Rename")).setShortcut(0, 16777227);
    this.commandRegistry.register(CommandIds.SORT_REFS_BY_NAME, "Sort Refs by Name");
    this.commandRegistry.register(CommandIds.SORT_REFS_BY_NAME_NUMBERS_REVERSED, "Sort Refs by Name (Numbers Reversed)");
    this.commandRegistry.register(CommandIds.SORT_REFS_BY_COMMIT_TIME, "Sort Refs by Commit Time");
    final String branchesPrefix = "Branches: ";
    this.commandRegistry.register(CommandIds.BRANCHES_REMOTE_IN_GIT_FLOW_SECTIONS, "Branches: Show remote branches in their Git-Flow sections");
    this.commandRegistry.register(CommandIds.BRANCHES_GROUP_BY_PATH, "Branches: Group tags and branches by path-like name (foo/bar)");
    this.commandRegistry.register(CommandIds.BRANCHES_EXCEPT_SINGLE_REFS, "Branches: Except for single refs");
    this.commandRegistry.register(CommandIds.BRANCHES_GROUPS_FIRST, "Branches: Show groups first");
    this.commandRegistry.register(CommandIds.BRANCHES_AFTER_LAST_SLASH, "Branches: After Last Slash");
    this.commandRegistry.register(CommandIds.BRANCHES_SELECT_OBSOLETE, "Branches: Select Obsolete Local Branches");
    // The first argument is null here, while the next two helper calls pass the strings "Changes
    // View" and "File Editor".
    ListViewCommands.register(null, this.commandRegistry);
    ChangesViewCommands.register("Changes View", this.commandRegistry);
    FileEditorCommands.register("File Editor", this.commandRegistry);
    final String changesPrefix = "Changes ";
    // CHANGES_RELOAD gets the same modifier and key as REVIEW_SYNC above (131072, 16777230).
    this.commandRegistry.register(CommandIds.CHANGES_RELOAD, "Changes Reload").setShortcut(131072, 16777230);
    // These labels come from the ChangesLayout enum constants' getLabel, so the text follows that
    // enum rather than a literal.
    this.commandRegistry.register(CommandIds.CHANGES_INLINE, ChangesLayout.INLINE.getLabel());
    this.commandRegistry.register(CommandIds.CHANGES_SIDE_BY_SIDE, ChangesLayout.SIDE_BY_SIDE.getLabel());
    this.commandRegistry.register(CommandIds.CHANGES_AUTOMATIC, "Changes Automatic");
    this.commandRegistry.register(CommandIds.SELECT_OBSOLETE_REPOSITORIES, "Select Obsolete Repositories");
    // Both reveal commands use modifier 65536, with keys 16777219 and 16777223 respectively.
    this.commandRegistry.register(CommandIds.REVEAL_PREVIOUS_COMMIT, "Reveal Previous Commit").setShortcut(65536, 16777219);
    this.commandRegistry.register(CommandIds.REVEAL_WORKING_TREE, "Reveal Working Tree").setShortcut(65536, 16777223);
    this.commandRegistry.register(CommandIds.COLORING_DEFAULT, "Default Coloring");
    this.commandRegistry.register(CommandIds.COLORING_BRANCH, "Branch Coloring");
    this.commandRegistry.register(CommandIds.COLORING_MERGEABLE, "Mergeable Coloring");
    this.commandRegistry.register(CommandIds.COLORING_VARYING, "Varying Coloring");
    this.commandRegistry.register(CommandIds.SORT_MERGE_PARENTS_FIRST, "Sort Merge Parents before First Parents");
    this.commandRegistry.register(CommandIds.SORT_FIRST_PARENTS_FIRST, "Sort First Parents before Merge Parents");
    this.commandRegistry.register(CommandIds.SORT_BY_TIME, "Sort By Time");
    this.commandRegistry.register(CommandIds.INCLUDE_MERGE_IF_CHANGED, "Include Merge Only if File was Changed");
    this.commandRegistry.register(CommandIds.INCLUDE_MERGE_IF_CHANGED_OR_ADDED, "Include Merge if File was Changed or Added");
    this.commandRegistry.register(CommandIds.INCLUDE_MERGE_ALWAYS, "Include Merge Even if File was Not Changed");
    this.commandRegistry.register(CommandIds.FOLLOW_FIRST_PARENT_ONLY, "Follow Only First Parent");
    this.commandRegistry.register(CommandIds.SHOW_GRAPH_WHILE_FILTERING, "Show Graph While Filtering");
    this.commandRegistry.register(CommandIds.INCLUDE_TRACKED_REMOTE_BRANCHES, "Include Tracked Remote Branches");
    this.commandRegistry.register(CommandIds.SHOW_WORKING_TREE_PERMANENTLY, "Show Working Tree Permanently");
    this.commandRegistry.register(CommandIds.OPEN_SUBMODULE, "Open a Submodule");
    this.commandRegistry.register(CommandIds.OPEN_THIS_SUBMODULE, "Open this Submodule");
    this.commandRegistry.register(CommandIds.OPEN_IN_GITHUB_BRANCH, "Open in GitHub (Branch)");
    this.commandRegistry.register(CommandIds.OPEN_IN_GITHUB_FILE, "Open in GitHub (File)");
    this.commandRegistry.register(CommandIds.OPEN_CI_RESULT, "Open CI Result");
    this.commandRegistry.register(CommandIds.SHOW_LOCAL_CHANGES, "Show Local Changes").setShortcut(KeyModifiers.PRIMARY, 49);
    this.commandRegistry.register(CommandIds.SHOW_HISTORY, "Show History").setShortcut(KeyModifiers.PRIMARY, 50);
    // SET_LAYOUT_1 and SET_LAYOUT_2 depend on the static ToolPanel.layoutsEnabled flag. Their
    // pairs, 327680 with 49 and 50, match MAIN_PERSPECTIVE and REVIEW_PERSPECTIVE.
    if (ToolPanel.layoutsEnabled) {
      this.commandRegistry.register(CommandIds.SET_LAYOUT_1, "Set Layout 1").setShortcut(327680, 49);
      this.commandRegistry.register(CommandIds.SET_LAYOUT_2, "Set Layout 2").setShortcut(327680, 50);
    }
    // DISCOVER_WINDOWS is registered like any other command, yet getUnmodifiableSet removes it
    // from a mapping's locations and applyMapping maps it to null.
    this.commandRegistry.register(CommandIds.DISCOVER_WINDOWS, "Discover Windows");
    this.commandRegistry.register(EditorCommands.SAVE, SaveTexts.getTitle()).setShortcut(KeyModifiers.PRIMARY, 83);
    TextCommands.registerEditCommands(this.commandRegistry);
    TextCommands.registerSearchCommands(true, this.commandRegistry);
    // The first argument is null, as with ListViewCommands, while the two later CompareCommands
    // calls pass "File Compare".
    CompareCommands.registerViewCommands(null, this.commandRegistry);
    final String fileCompareContext = "File Compare";
    // setContext ties OPTIONS to "File Compare", the same string the two CompareCommands calls on
    // the next lines receive.
    this.commandRegistry.register(FileCompareCommands.OPTIONS, FileCompareTexts.getOptionsLabel()).setContext("File Compare");
    CompareCommands.registerNavigationCommands("File Compare", this.commandRegistry);
    CompareCommands.registerChangeCommands("File Compare", this.commandRegistry);
    final String indexEditorContext = "Index Editor";
    // The index editor views chain setContext before setShortcut. Each uses modifier 393216
    // (0x60000 = 0x40000 | 0x20000), with keys 49 through 52 in registration order.
    this.commandRegistry.register(IndexEditorCommands.VIEW_ALL, "View All").setContext("Index Editor").setShortcut(393216, 49);
    this.commandRegistry.register(IndexEditorCommands.VIEW_HEAD_AND_INDEX, "View HEAD and Index").setContext("Index Editor").setShortcut(393216, 50);
    this.commandRegistry.register(IndexEditorCommands.VIEW_INDEX_AND_WORKING_TREE, "View Index and Working Tree").setContext("Index Editor").setShortcut(393216, 51);
    this.commandRegistry.register(IndexEditorCommands.VIEW_HEAD_AND_WORKING_TREE_ABOVE_INDEX, "View HEAD and Working Tree Above Index").setContext("Index Editor").setShortcut(393216, 52);
    final String blameContext = "Blame";
    // The blame navigation commands all carry the "Blame" context and, except BACK and
    // LINE_HISTORY, modifier 65536. Previous and next use 16777217 and 16777218, the same codes as
    // child and parent commit selection, differing from those only by the context.
    this.commandRegistry.register(BlameCommands.FIRST_COMMIT, BlameTexts.getFirstLabel()).setContext("Blame").setShortcut(65536, 16777223);
    this.commandRegistry.register(BlameCommands.PREVIOUS_COMMIT, BlameTexts.getPreviousLabel()).setContext("Blame").setShortcut(65536, 16777217);
    this.commandRegistry.register(BlameCommands.NEXT_COMMIT, BlameTexts.getNextLabel()).setContext("Blame").setShortcut(65536, 16777218);
    this.commandRegistry.register(BlameCommands.LAST_COMMIT, BlameTexts.getLastLabel()).setContext("Blame").setShortcut(65536, 16777224);
    this.commandRegistry.register(BlameCommands.PARENT_COMMIT, BlameTexts.getParentLabel()).setContext("Blame").setShortcut(65536, 16777221);
    // BACK has PRIMARY with key 90, the same pair DISCARD is given without any context.
    this.commandRegistry.register(BlameCommands.BACK, BlameTexts.getBackLabel()).setContext("Blame").setShortcut(KeyModifiers.PRIMARY, 90);
    this.commandRegistry.register(BlameCommands.LINE_HISTORY, "Line History").setContext("Blame").setShortcut(KeyModifiers.PRIMARY | 0x20000, 49);
    // The last three helpers register their own groups. ConflictSolverCommands receives the string
    // "Conflict Solver", the same text as the CONFLICT_SOLVER command's label.
    ConflictSolverCommands.register("Conflict Solver", this.commandRegistry);
    LogCommands.register(this.commandRegistry);
    ToolCommands.register(this.commandRegistry);
  }
}
