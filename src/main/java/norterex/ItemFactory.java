package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the menu items of the view options menu for their keys.
 */
public interface ItemFactory {
  /** The command of the option or action, null when there is none for the key. */
  @Nullable
  Command create(@NotNull OptionKey key);

  @NotNull
  String getText(@NotNull OptionKey key);

  /** The command of the action, null when there is none for the key. */
  @Nullable
  default Command create(@NotNull ActionKey key) {
    return create(OptionKey.of(key.id()));
  }
}
