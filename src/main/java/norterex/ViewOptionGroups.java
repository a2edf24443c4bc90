/*
 * Holds one option set per repository view, each backed by its own named sub-store and given a set
 * of default option keys. The stashes and reflog sets have no defaults. The first time a store is
 * seen, the defaults for the wt, history and refs sets are applied once, and a flag in the store
 * stops them being applied again on later constructions. The getters return these same instances
 * every time.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;

public final class ViewOptionGroups {
  private final ViewOptionSet wtOptions;
  private final ViewOptionSet historyOptions;
  private final ViewOptionSet refsOptions;
  private final ViewOptionSet stashesOptions;
  private final ViewOptionSet reflogOptions;

  public ViewOptionGroups(@NotNull SettingsStore store) {
    // These key sets are the defaults that addDefaults applies.
    this.wtOptions = new ViewOptionSet(
        store.getStore("wt"), Set.of(ActionIds.WT_DEFAULT_OPTION, ActionIds.WT_FOLLOWING_OPTION, ActionIds.DETAIL_OPTION, ActionIds.TRAILING_OPTION)
    );
    this.historyOptions = new ViewOptionSet(
        store.getStore("history"), Set.of(ActionIds.LOG_DEFAULT_OPTION, ActionIds.LOG_TRAILING_OPTION, ActionIds.DETAIL_FOLLOWING_OPTION, ActionIds.TRAILING_OPTION)
    );
    this.refsOptions = new ViewOptionSet(
        store.getStore("refs"), Set.of(ActionIds.MAIN_OPTION, ActionIds.MAIN_FOLLOWING_OPTION, ActionIds.LOG_LEADING_OPTION, ActionIds.LOG_FOLLOWING_OPTION,
        ActionIds.LOG_DEFAULT_OPTION, ActionIds.LOG_TRAILING_OPTION, ActionIds.TRAILING_OPTION)
    );
    this.stashesOptions = new ViewOptionSet(store.getStore("stashes"), Set.of());
    this.reflogOptions = new ViewOptionSet(store.getStore("reflog"), Set.of());
    String key = "addedDefaults";
    // The flag is written before the defaults are added. Once it is set, options the user later
    // turns off are not turned back on when this class is constructed again.
    if (!store.getBoolean("addedDefaults", false)) {
      store.setBoolean("addedDefaults", true);
      this.wtOptions.addDefaults();
      this.historyOptions.addDefaults();
      this.refsOptions.addDefaults();
    }
  }

  public ViewOptionSet getWtOptions() {
    return this.wtOptions;
  }

  public ViewOptionSet getHistoryOptions() {
    return this.historyOptions;
  }

  public ViewOptionSet getRefsOptions() {
    return this.refsOptions;
  }

  public ViewOptionSet getStashesOptions() {
    return this.stashesOptions;
  }

  public ViewOptionSet getReflogOptions() {
    return this.reflogOptions;
  }
}
