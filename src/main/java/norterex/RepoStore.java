package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * the store of the hosting sites and the view that shows them.
 */
public interface RepoStore {
  @NotNull
  SiteIndex getSettings();

  @NotNull
  View getView();

  interface View {
    @NotNull
    DialogParent getDialogParent();
  }
}
