/*
 * Builds prompts for renaming, removing and favoriting repositories and groups, and applies the
 * results to the shared RepositoryRegistry. Rename and remove show a dialog first. The work then
 * runs through a background task or a confirmation callback, and registry changes run inside
 * runBatch. Removal hands repositories that are not removable back to the caller in two stages:
 * first so the frame can drop them, then after a recheck for an error dialog.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class RepositoryActions {
  static final Logger log = LoggerFactory.getLogger("norterex.repository");
  final RepositoryRegistry repositories;
  private final Preferences preferences;
  private final UiContext context;

  public RepositoryActions(RepositoryRegistry repositoryRegistry, Preferences preferences, UiContext uiContext) {
    this.repositories = repositoryRegistry;
    this.preferences = preferences;
    this.context = uiContext;
  }

  /**
   * Wording depends on the node type. A FileStatus is called a repository and gets a note that its
   * directory stays as it is; anything else is called a repository group. The dialog starts with
   * the current name and is given a RenameAction.
   */
  public void promptRename(RepositoryNode repositoryNode) {
    String item = repositoryNode instanceof FileStatus ? "repository" : "repository group";
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Provide the new name for the ").append(item).append(".");
    if (repositoryNode instanceof FileStatus) {
      stringBuilder.append(" The repository directory will not be renamed.");
    }
    TextInputDialog dialog = new RenameDialog(this, repositoryNode.getName(), "sgRenameRepository", "Rename", "Rename " + item, stringBuilder.toString(), this.context);
    dialog.setTask(new RenameAction(this, dialog, repositoryNode));
  }

  /**
   * Removal runs only through the confirmation callback. The first consumer gets the open
   * repositories that are not removable. It removes from the frame only those the frame shows, and
   * it skips the call when none are shown.
   */
  public void promptRemove(Set repositoriesToRemove, Set groupsToRemove, BaseRepositoryFrame frame) {
    this.confirmRemove(repositoriesToRemove, groupsToRemove, () -> this.removeRepositories(repositoriesToRemove, groupsToRemove, (Consumer<Set>) removed -> {
      Set sub = new HashSet(removed);
      sub.retainAll(frame.getRepositories());
      if (sub.isEmpty()) {
        return;
      }
      frame.removeRepositories(sub);
    }, (Consumer<Set>) failed -> {
      // Gets the repositories still not removable after the recheck. A single one is named in the
      // message; several are counted, and the two cases use different dialog keys.
      LicenseDialog licenseDialog;
      int n = failed.size();
      if (n > 1) {
        licenseDialog = LicenseDialog.create("sgRepositoryRemoveFailed", "Remove", n + " repositories could not be removed.", "This could happen if the repository is open in another window or currently commands are executed.", false, this.context);
      } else {
        String message = "The repository '" + ((FileStatus)Lists.first((Iterable)failed)).getName() + "' could not be removed.";
        licenseDialog = LicenseDialog.create("sgRepositoryRemoveFailed1", "Remove", message, "This could happen if the repository is open in another window or currently commands are executed.", false, this.context);
      }
      licenseDialog.open(Gravity.DEFAULT);
    }));
  }

  public void updateFavoriteLabel(Command command, Set items) {
    command.setLabel(RepositoryActions.isNoneFavorite(items) ? "Mark as Favorite" : "Unmark as Favorite");
  }

  /**
   * Flips favorites as a group. If none of the items is a favorite, all are marked; otherwise all
   * are unmarked. An empty set counts as none, so setFavorite is called with true.
   */
  public void toggleFavorite(@NotNull Set favoriteItems) {
    if (favoriteItems == null) {
      RepositoryActions.reportNull(0);
    }
    boolean isNone = RepositoryActions.isNoneFavorite(favoriteItems);
    this.repositories.runBatch(() -> this.repositories.setFavorite(favoriteItems, isNone));
  }

  /**
   * Message and dialog key are built from the counts. Example: one repository named a and three
   * groups give 'Do you want to remove the repository "a" and 3 groups?' and key
   * sgRepositoryRemoveSingleRepoMultiGroup. With both sets empty the key is just
   * sgRepositoryRemove.
   */
  private void confirmRemove(Set repositories, Set groups, Runnable confirmedAction) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Do you want to remove");
    StringBuilder keySuffix = new StringBuilder();
    if (repositories.size() == 1) {
      stringBuilder.append(" the repository \"");
      stringBuilder.append(((FileStatus)repositories.iterator().next()).getName());
      stringBuilder.append("\"");
      keySuffix.append("SingleRepo");
    } else if (repositories.size() > 1) {
      stringBuilder.append(" ");
      stringBuilder.append(repositories.size());
      stringBuilder.append(" repositories");
      keySuffix.append("MultiRepo");
    }
    if (repositories.size() > 0 && groups.size() > 0) {
      stringBuilder.append(" and");
    }
    if (groups.size() == 1) {
      stringBuilder.append(" the group \"");
      stringBuilder.append(((RepositoryGroup)groups.iterator().next()).getName());
      stringBuilder.append("\"");
      keySuffix.append("SingleGroup");
    } else if (groups.size() > 1) {
      stringBuilder.append(" ");
      stringBuilder.append(groups.size());
      stringBuilder.append(" groups");
      keySuffix.append("MultiGroup");
    }
    stringBuilder.append("?");
    StringBuilder details = new StringBuilder();
    if (repositories.size() > 0) {
      details.append("This will keep the repositories on disk, but just let ");
      details.append(ProductInfo.getProductName());
      details.append(" forget about them.");
    }
    if (repositories.size() > 0 && groups.size() > 0) {
      details.append(" ");
    }
    if (groups.size() > 0) {
      details.append("Repositories inside a removed group will be moved out of the group.");
    }
    String message = stringBuilder.toString();
    ConfirmDialog.show("sgRepositoryRemove" + keySuffix.toString(), "Remove", message, details.toString(), "Remove", this.preferences, "remove.repositoryOrGroup", this.context, confirmedAction);
  }

  /**
   * Runs entirely inside one registry batch. Only requested repositories that the registry lists
   * in getOpenRepositories are considered. Groups it no longer lists are dropped.
   */
  private void removeRepositories(Set repositories, Set groups, Consumer onSuccess, Consumer onIllegalState) {
    this.repositories.runBatch(() -> {
      HashSet open = new HashSet(repositories);
      open.retainAll(this.repositories.getOpenRepositories());
      Set<FileStatus> failed = new HashSet<FileStatus>(open);
      // Collects the considered repositories that are not removable now. The first callback gets a
      // read-only view of this set.
      failed.removeIf(x -> x.isRemovable());
      if (failed.size() > 0) {
        onSuccess.accept(Collections.unmodifiableSet(failed));
      }
      // check again, the callback may have changed the state of the repositories
      failed.removeIf(x -> x.isRemovable());
      // Repositories still not removable are left out of the removal and passed to onIllegalState
      // afterwards, so the rest are removed even when some fail.
      open.removeAll(failed);
      HashSet openedGroups = new HashSet(groups);
      openedGroups.retainAll(this.repositories.getGroups());
      if (open.size() + openedGroups.size() > 0) {
        this.repositories.remove(open, openedGroups);
      }
      if (failed.size() > 0) {
        onIllegalState.accept(failed);
      }
    });
  }

  /**
   * True when no item is a favorite, including for an empty set. The loop stops at the first
   * favorite.
   */
  private static boolean isNoneFavorite(Set items) {
    boolean none = true;
    for (FileStatus fileStatus : (Set<FileStatus>) items) {
      if (!fileStatus.isFavorite()) continue;
      none = false;
      break;
    }
    return none;
  }

  /**
   * Always throws IllegalArgumentException naming argument 0, whatever n is.
   */
  private static void reportNull(int n) {
    String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(string);
  }
}
