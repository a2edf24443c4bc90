/*
 * Keeps the keys of the enabled view options, read from the store at construction and written back
 * after each change; defaults are turned into keys once, for resets.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ViewOptionSet {
  private final Set enabled = new HashSet();
  private final OptionStore store;
  private final Set defaults;

  ViewOptionSet(OptionStore settings, Set defaultOptions) {
    this.store = settings;
    this.defaults = new HashSet();
    Iterator iterator = defaultOptions.iterator();

    while(iterator.hasNext()) {
      OptionKey key = (OptionKey)iterator.next();
      this.defaults.add(key.getKey());
    }

    List keys = SettingsHelper.readKeys(settings);
    this.enabled.addAll(keys);
  }

  public boolean isEnabled(@NotNull OptionKey option) {
    return this.enabled.contains(option.getKey());
  }

  public void setEnabled(@NotNull OptionKey option, boolean enable) {
    if (enable) {
      // Saves only when the set actually changed, so enabling an enabled option or disabling a
      // disabled one writes nothing.
      if (!this.enabled.add(option.getKey())) {
        return;
      }
    } else if (!this.enabled.remove(option.getKey())) {
      return;
    }

    this.save();
  }

  public void resetToDefaults() {
    this.enabled.clear();
    this.enabled.addAll(this.defaults);
    this.save();
  }

  /**
   * Unlike a reset, keeps the options already enabled and adds the defaults to them.
   */
  final void addDefaults() {
    this.enabled.addAll(this.defaults);
    this.save();
  }

  private void save() {
    ArrayList keys = new ArrayList(this.enabled);
    // Sorted so the stored order does not depend on hash-set iteration.
    keys.sort(Comparator.naturalOrder());
    SettingsHelper.writeKeys(keys, this.store);
  }
}
