package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;

public final class ViewOptionGroups {
  private final OptionSet2 wtOptions;
  private final OptionSet2 historyOptions;
  private final OptionSet2 refsOptions;
  private final OptionSet2 stashesOptions;
  private final OptionSet2 reflogOptions;

  public ViewOptionGroups(@NotNull SettingsStore store) {
    this.wtOptions = new OptionSet2(
        store.getStore("wt"), Set.of(ActionIds.WT_DEFAULT_OPTION, ActionIds.WT_FOLLOWING_OPTION, ActionIds.DETAIL_OPTION, ActionIds.TRAILING_OPTION)
    );
    this.historyOptions = new OptionSet2(
        store.getStore("history"), Set.of(ActionIds.LOG_DEFAULT_OPTION, ActionIds.LOG_TRAILING_OPTION, ActionIds.DETAIL_FOLLOWING_OPTION, ActionIds.TRAILING_OPTION)
    );
    this.refsOptions = new OptionSet2(
        store.getStore("refs"), Set.of(ActionIds.MAIN_OPTION, ActionIds.MAIN_FOLLOWING_OPTION, ActionIds.LOG_LEADING_OPTION, ActionIds.LOG_FOLLOWING_OPTION,
        ActionIds.LOG_DEFAULT_OPTION, ActionIds.LOG_TRAILING_OPTION, ActionIds.TRAILING_OPTION)
    );
    this.stashesOptions = new OptionSet2(store.getStore("stashes"), Set.of());
    this.reflogOptions = new OptionSet2(store.getStore("reflog"), Set.of());
    String key = "addedDefaults";
    if (!store.getBoolean("addedDefaults", false)) {
      store.setBoolean("addedDefaults", true);
      this.wtOptions.addDefaults();
      this.historyOptions.addDefaults();
      this.refsOptions.addDefaults();
    }
  }

  public OptionSet2 getWtOptions() {
    return this.wtOptions;
  }

  public OptionSet2 getHistoryOptions() {
    return this.historyOptions;
  }

  public OptionSet2 getRefsOptions() {
    return this.refsOptions;
  }

  public OptionSet2 getStashesOptions() {
    return this.stashesOptions;
  }

  public OptionSet2 getReflogOptions() {
    return this.reflogOptions;
  }
}
