package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the log shows only the branch of HEAD, kept in the preferences; tells its listeners when that changes.
 */
final class BranchScopeModel {
  @NotNull private final BranchScopePrefs prefs;
  private final boolean followHead;
  private final List<Consumer<Boolean>> listeners = new ArrayList<>();

  /** With followHead, showing only the current branch includes the branch of HEAD in the scope. */
  BranchScopeModel(@NotNull BranchScopePrefs prefs, boolean followHead) {
    this.prefs = prefs;
    this.followHead = followHead;
  }

  void addListener(@NotNull Consumer<Boolean> listener) {
    listeners.add(listener);
  }

  void setShowOnlyCurrentBranch(boolean value) {
    if (value == prefs.isCurrentOnly()) {
      return;
    }
    prefs.setCurrentOnly(value);
    for (Consumer<Boolean> listener : List.copyOf(listeners)) {
      listener.accept(value);
    }
  }

  @NotNull
  BranchScopeSnapshot getSnapshot() {
    return new BranchScopeSnapshot(prefs.getSelected(), Set.of(), followHead && prefs.isCurrentOnly());
  }
}
