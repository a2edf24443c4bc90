/*
 * Ties a repository frame to the application's repository registry and opener. Opening and moving
 * repositories goes through the opener, closing goes through the frame, and the registry is read
 * fresh from the app context on each call. Opening one repository keeps the frame within a
 * configured maximum by dropping the earliest open ones first. The @NotNull arguments and results
 * are checked by hand, and a failure becomes an exception in nullCheckFailed, whose index tells
 * which member and argument failed.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;
import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class OpenRepositoriesController {
  private final WindowType parentGroup;
  private final BaseRepositoryFrame openRepositories;
  private final RepositoryActions actions;
  private final AppContext appContext;

  /**
   * Static, so all controllers share one instance, and openRepository reads its value on each
   * call.
   */
  private static final SettingsProvider maxOpenRepositoriesProperty = new MaxOpenRepositoriesOption();

  public static void activateRepository(@NotNull Path path, @NotNull OpenRepositoriesController repositoryController) {
    if (path == null) {
      nullCheckFailed(0);
    }
    if (repositoryController == null) {
      nullCheckFailed(1);
    }
    // A path the registry doesn't know, or a repository that is not open in the frame, leaves
    // everything unchanged.
    RepositoryRegistry repos = repositoryController.getRepositoryModel();
    FileStatus repo = repos.findRepository(path);
    if (repo != null) {
      BaseRepositoryFrame openRepositories = repositoryController.openRepositories;
      Set existingRepos = openRepositories.getRepositories();
      if (existingRepos.contains(repo)) {
        repositoryController.closeRepositories(Set.of(repo));
        return;
      }
    }
  }

  public static void closeRepository(@NotNull Path path, @NotNull OpenRepositoriesController repositoryController) {
    if (path == null) {
      nullCheckFailed(2);
    }
    if (repositoryController == null) {
      nullCheckFailed(3);
    }
    RepositoryRegistry repositoryModel = repositoryController.getRepositoryModel();
    FileStatus fileStatus = repositoryModel.findRepository(path);
    if (fileStatus == null) {
      return;
    }
    // Only the registry entry is removed, with the second, empty set passed as is; an unknown path
    // is ignored.
    repositoryModel.remove(Collections.singleton(fileStatus), Collections.emptySet());
  }

  public OpenRepositoriesController(@NotNull BaseRepositoryFrame baseRepositoryFrame,
                               @NotNull AppContext appContext,
                               @NotNull WindowType parentGroup,
                               @NotNull Preferences preferences,
                               @NotNull UiContext uiContext) {
    if (baseRepositoryFrame == null) {
      nullCheckFailed(4);
    }
    if (appContext == null) {
      nullCheckFailed(5);
    }
    if (parentGroup == null) {
      nullCheckFailed(6);
    }
    if (preferences == null) {
      nullCheckFailed(7);
    }
    if (uiContext == null) {
      nullCheckFailed(8);
    }
    this.openRepositories = baseRepositoryFrame;
    this.appContext = appContext;
    this.parentGroup = parentGroup;

    // Preferences and the UI context are kept only inside the actions, which work on the app's
    // registry.
    actions = new RepositoryActions(appContext.getRepositoryRegistry(), preferences, uiContext);
  }

  @NotNull
  public RepositoryRegistry getRepositoryModel() {
    RepositoryRegistry repositoryModel = this.appContext.getRepositoryRegistry();
    if (repositoryModel == null) {
      nullCheckFailed(9);
    }
    return repositoryModel;
  }

  public void openRepository(@NotNull FileStatus repository) {
    if (repository == null) {
      nullCheckFailed(10);
    }
    // drop the earliest opened repositories so that the configured maximum is kept
    ArrayList existingRepos = new ArrayList(this.openRepositories.getRepositories());
    // Example: with a maximum of 3 and open [a, b, c], opening d drops a and then appends d,
    // giving [b, c, d]. The order of the copied list decides which repositories count as earliest.
    while (existingRepos.size() >= maxOpenRepositoriesProperty.getValue()) {
      existingRepos.removeFirst();
    }
    existingRepos.add(repository);
    // The LinkedHashSet keeps that order, and the whole set goes to the opener, not just the new
    // repository, without adding to the workspace.
    openRepositories(new LinkedHashSet(existingRepos), false);
  }

  public void removeRepository(@NotNull FileStatus repository) {
    if (repository == null) {
      nullCheckFailed(11);
    }
    // Delegates to the opener with this frame and its parent group; nothing here changes the
    // registry.
    this.appContext.getRepositoryOpener().moveRepository(repository, this.openRepositories, this.parentGroup);
  }

  public void openRepositories(@NotNull Set repositories, boolean addToWorkspace) {
    if (repositories == null) {
      nullCheckFailed(12);
    }
    this.appContext.getRepositoryOpener().moveRepositories(repositories, this.openRepositories, this.parentGroup, addToWorkspace, false);
  }

  public void openRepositoriesWithOptions(@NotNull Set repositories, boolean addToWorkspace, boolean showProgressDialog) {
    if (repositories == null) {
      nullCheckFailed(13);
    }
    RepositoryOpener repositoryOpener = this.appContext.getRepositoryOpener();
    // Same as openRepositories, except that the caller chooses whether a progress dialog is shown.
    repositoryOpener.moveRepositories(repositories, this.openRepositories, this.parentGroup, addToWorkspace, showProgressDialog);
  }

  @NotNull
  public IgnoreRules getGroupModel() {
    IgnoreRules ignoreRules = this.appContext.getIgnoreRules();
    if (ignoreRules == null) {
      nullCheckFailed(14);
    }
    return ignoreRules;
  }

  public void closeRepositories(@NotNull Set repositories) {
    if (repositories == null) {
      nullCheckFailed(15);
    }
    Set set = this.openRepositories.getRepositories();
    // Precondition: every repository to close must be open in this frame.
    Assertions.assertTrue(set.containsAll(repositories));
    this.openRepositories.removeRepositories(repositories);
  }

  public RepositoryActions getRepositoryActions() {
    return this.actions;
  }

  private static void nullCheckFailed(int failed) {
    String message;
    // Indices 9 and 14 are the getters' null results and become IllegalStateException. Every other
    // index is a null argument and becomes IllegalArgumentException.
    switch (failed) {
      case 9:
      case 14: {
        message = "@NotNull method must not return null";
        break;
      }
      default: {
        message = "Argument %s for @NotNull parameter must not be null";
        break;
      }
    }
    int integer;
    switch (failed) {
      case 9:
      case 14: {
        integer = 0;
        break;
      }
      default: {
        integer = 1;
        break;
      }
    }
    // Sized 0 for the return messages, which have no placeholder, and 1 for the argument messages.
    Object[] arrobject = new Object[integer];
    // Fills in the zero-based argument position: indices 1, 3 and 5 give the second parameter, 6
    // to 8 the third to fifth, and the rest the first. For example, index 6 gives 'Argument 2 for
    // @NotNull parameter must not be null'.
    switch (failed) {
      case 1:
      case 3:
      case 5: {
        arrobject[0] = "1";
        break;
      }
      case 6: {
        arrobject[0] = "2";
        break;
      }
      case 7: {
        arrobject[0] = "3";
        break;
      }
      case 8: {
        arrobject[0] = "4";
        break;
      }
      case 9:
      case 14: {
        break;
      }
      default: {
        arrobject[0] = "0";
        break;
      }
    }
    String string = String.format(message, arrobject);
    RuntimeException runtimeException;
    switch (failed) {
      case 9:
      case 14: {
        runtimeException = new IllegalStateException(string);
        break;
      }
      default: {
        runtimeException = new IllegalArgumentException(string);
        break;
      }
    }
    throw runtimeException;
  }
}
