/*
 * Opens repository settings for a repository model, or, when only a repository entry is selected,
 * lets the user pick a new location for a relocated repository and re-registers it. Relocation
 * removes the entry from idle frames and from the registry, adds it back under the chosen path in
 * its old group, and opens it in this frame.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettings extends ConfigAction {
  private final BaseRepositoryFrame repository;
  private final RepositoryRegistry repoLocator;

  public static void showRepositorySettings(Model repository, boolean isMergeMode, LicenseInfo licenseStatus, UiContext ui) {
    // resolveContext may return null, in which case no dialog opens.
    RepositoryGitSettings settings = resolveContext(repository, "Repository Settings", ui);
    if (settings != null) {
      new RepositorySettingsDialog(settings, isMergeMode, licenseStatus, ui).open(Gravity.DEFAULT);
    }
  }

  public RepositorySettings(@NotNull BaseRepositoryFrame repository, @NotNull RepositoryActionHost actionHost, @NotNull AppContext context, @NotNull RepositoryRegistry repoLocator) {
    super(actionHost, context);
    this.repository = repository;
    this.repoLocator = repoLocator;
  }

  @Override
  public boolean isApplicable(@NotNull ActionEvent e) {
    if (e.getModel() != null) {
      return true;
    }
    Set<?> selectedRepositories = e.getSelectedRepositories();
    Set<?> selectedNodes = e.getSelectedNodes();
    // Without a model, exactly one selected repository or node is required, e.g. one repository
    // and no nodes.
    return selectedRepositories.size() + selectedNodes.size() == 1;
  }

  @Override
  public void perform(@NotNull ActionEvent e) {
    UiContext ui = actionHost.getUiContext();
    Model repository = e.getModel();
    // No model means a selected repository entry, which is offered for relocation instead of
    // settings.
    if (repository == null) {
      FileStatus repo = e.getRepositorySelection().getSingle();
      if (repo == null) return;
      relocateRepository(repo, ui);
      return;
    }
    RepositorySettings.showRepositorySettings(repository, false, appContext.getLicenseInfo(), ui);
  }

  @Override
  public boolean isEnabled(@NotNull ActionEvent e) {
    if (!isApplicable(e)) return false;
    Object node = e.getNodeSelection().getSingle();
    if (node instanceof RepositoryNode) {
      return ((RepositoryNode)node).isAvailable();
    }
    return true;
  }

  private void relocateRepository(FileStatus repo, UiContext ui) {
    LocationChooser.choose(
      repo.getRootPath(),
      "If the repository has been relocated, select its new location.",
      ui,
      path -> {
      FileStatus resolved = repoLocator.modify(() -> {
        // A path that is already registered asks the user again through a new chooser, and the
        // null result makes the outer callback stop.
        if (repoLocator.findByPath(path) != null) {
          relocateRepository(repo, ui);
          return null;
        }
        RepositoryGroup group = repoLocator.getGroup(repo);
        for (ContentFrame tool : repository.getToolManager().getFrames()) {
          if (tool instanceof BaseRepositoryFrame) {
            BaseRepositoryFrame frame = (BaseRepositoryFrame)tool;
            if (frame.getRepositories().contains(repo)) {
              // Busy frames keep the repository; the loop stops at the first busy frame that
              // contains it.
              if (frame.getPanel() == WorkState.IDLE) {
                frame.removeRepositories(Collections.singleton(repo));
              } else {
                break;
              }
            }
          }
        }
        if (!repo.isRemoved()) {
          repoLocator.remove(repo);
        }
        // The new entry keeps the old name and group.
        return repoLocator.add(repo.getName(), path, group);
      });
      if (resolved == null) return;

      // The resolved entry joins this frame's repositories and is opened there.
      Set<FileStatus> repositories = repository.getRepositories();
      repositories.add(resolved);
      repository.openRepositories(repositories, resolved, true, false);
    }
    );
  }
}
