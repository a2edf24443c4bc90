/*
 * Base for repository windows that holds the app context and window type. Closing runs a cleanup
 * that remembers the current repository selection, then the close-or-exit handler, optionally
 * behind a confirmation dialog chosen by busy state, last-window status or exit. Static helpers
 * build window titles from the app name, version, repository path and window type, and confirm the
 * removal of missing repositories.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseRepositoryFrame extends AbstractFrame
{
  /**
   * Read once at class load, default true; decides whether appendTitle adds the short version.
   */
  public static final boolean displayVersion = LicenseSettings.getBoolean("debug.frameTitle.displayVersion", true);


  protected final AppContext context;
  private final WindowType type;


  protected BaseRepositoryFrame(@NotNull final AppContext context, @NotNull final String title, @NotNull final WindowType type) {
    super(context.getFrameManager(), title);
    this.context = context;
    this.type = type;
  }

  public void closeWindow(final boolean isLastWindow, final boolean exitedOrClosed, final Preferences context, final CloseOrExitHandler handler){
    final Runnable selectionCleanup = createSelectionCleanup();
    // With no selected repository the handler runs at once, skipping every confirmation dialog
    // even when busy.
    if(selectionCleanup == null){
      handler.closeOrExit(exitedOrClosed);
      return;
    }

    // Remembers the selection, then closes or exits; each branch below passes this to a dialog or
    // runs it directly.
    final Runnable handlerChecker = () ->{
      selectionCleanup.run();
      handler.closeOrExit(exitedOrClosed);
    };

    // Within this method, context is the Preferences parameter shadowing the AppContext field;
    // context1 is the UI context for the dialogs.
    final UiContext context1 = getUiContext();
    final String text = CloseTexts.getCloseOrExitText(exitedOrClosed);
    // Busy is checked first, so a running task gets the force dialog instead of the optional ones.
    if(isBusy()) {
      new ConfirmDialog("sgRepositoryClose", text, "Do you really want to close now?", "Note that currently running Git processes might not be interrupted.", "Force " + text, true, context1).show(new RunnableTask(BaseRepositoryFrame.this, handlerChecker));
    }
    else if(isLastWindow){
      ConfirmDialog.showOptional("sgRepositoryFrameCloseWithoutPush", text, "Do you want to close without having pushed commits?", "You have pushable commits. Maybe you want to push them before closing this window.", text + " Now", context, "close.unpushedCommits", context1, handlerChecker);
    }
    else if(exitedOrClosed){
      ConfirmDialog.showOptional("sgExitConfirmation", text, "Do you want to exit " + AppInfo.getName() + " now?", "By closing the last window you will exit " + AppInfo.getName() + ".", text + " Now", context, "exit.showConfirmation", context1, handlerChecker);
    }
    else{
      handlerChecker.run();
    }
  }

  public abstract void openRepositories(@NotNull Set repositories, @Nullable FileStatus selected, boolean first, boolean second);

  public abstract void removeRepositories(@NotNull Set repositories);

  public abstract boolean isBusy();

  public abstract WorkState getPanel();

  protected WorkState getActivityState() {
    return getPanel();
  }

  @NotNull
  public abstract ReadResult getRepositoryModel();

  public abstract boolean hasPendingChanges();

  /** The settings that place the tabs of the window. */
  @NotNull
  protected TabSettings getLayoutManager() {
    return context.getTabSettings();
  }

  @NotNull
  public final WindowType getType() {
    return type;
  }

  /**
   * Null when no repositories are open; otherwise built from the window type and all open
   * repositories.
   */
  @Nullable
  public SelectionInfo getSelectedRepository(){
    final Set<FileStatus> repositories = this.getRepositories();
    if (repositories.isEmpty()) return null;
    return SelectionFactory.create(type, repositories, null);
  }

  @NotNull
  public abstract LinkedHashSet<FileStatus> getRepositories();

  @Nullable
  protected Runnable createSelectionCleanup(){
    final SelectionInfo selectedRepository = getSelectedRepository();
    if (selectedRepository == null) return null;
    // The selection is captured now, so the repositories open when closing began are remembered
    // even if they change later.
    return () -> context.getServices().getWindowStates().getLastSelection().remember(Collections.singleton(selectedRepository));
  }

  protected final RepositoryAdder createFrameListener()
  {
    return new FrameOpenHandler(BaseRepositoryFrame.this);
  }

  public static void confirmRemoveMissing(final Set<FileStatus> missing, final RepositoryRegistry store, final BaseRepositoryFrame frame){
    final FileStatus firstRepository = Lists.singleOrNull(missing);
    final String title;
    final String label;
    // A non-null single repository gets the named wording; otherwise the count is used, e.g. 'Do
    // you want to remove 3 missing repositories.'
    if (firstRepository != null) {
      title = "Do you want to remove the missing repository '" + firstRepository.getName() + "'?";
      label = "If it is relocated, remove it and add its new location.";
    } else {
      title = "Do you want to remove " + missing.size() + " missing repositories.";
      label = "If they are relocated, remove it and add its new location.";
    }

    new ConfirmDialog("sgRepositoryOpen",
                       "Repository Opening", title,
                       label,
                       "Remove", true, frame.getUiContext()).show(new MissingRepositoryRemover(store, missing, frame));
  }

  protected static String describeRepository(final FileStatus repository)
  {
    return formatTitle(repository.getName(), repository.getPath());
  }

  protected static String formatTitle(final String title, final Path file)
  {
    // The property is read on each call, so toggling it applies without a restart; e.g. with it
    // on, name 'repo' becomes 'repo [<formatted path>]'.
    if(!showRepositoryPath.getValue()) {
      return title;
    }
    else {
      return title + " [" + PathFormatter.getInstance().format(NioFiles.pathToString(file)) + "]";
    }
  }

  /**
   * Appends the app name, then a space and the short version if displayVersion, then a type label
   * in parentheses when the type differs from the settings' window type; any type besides standard
   * and log reads Working Tree.
   */
  protected static void appendTitle(@NotNull StringBuilder builder,
                                    @NotNull WindowType type,
                                    @NotNull ProjectSettings settings)

  {
    builder.append(AppInfo.getName());

    if(displayVersion) {
      builder.append(" ");
      builder.append(BuildInfo2.getInstance().getShortVersion());
    }

    //append window type only if it's different from default window
    if(settings.getWindowType() != type) {
      builder.append(" (");
      if(type == WindowType.standard) {
        builder.append("Standard");
      }
      else if(type == WindowType.log) {
        builder.append("Log");
      }
      else {
        builder.append("Working Tree");
      }
      builder.append(")");
    }
  }

  private static final BooleanProperty showRepositoryPath = new ShowRepositoryPathProp();
}
