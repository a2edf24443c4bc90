/*
 * An action item that, when shown, registers itself as usual and then posts itself to the
 * notification manager, which renders a fixed message that Git-Flow now runs as its AVH edition,
 * with a dismiss action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells after an upgrade that Git-Flow is now run as its AVH edition.
 */
final class GitFlowSwitchedNotification extends ActionItem {
  private final NotificationManager manager;

  GitFlowSwitchedNotification(@NotNull String id, @NotNull String version, @Nullable String boundKey, @NotNull String title,
                              @NotNull NotificationLevel level, @Nullable ActionGroup group, boolean dismissible,
                              @NotNull NotificationManager manager) {
    super(id, version, boundKey, title, level, group, dismissible, manager);
    // Kept here because show posts this item to the same manager given to the superclass.
    this.manager = manager;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append(ProductInfo.getName() + " now uses the AVH edition of Git-Flow. Its configuration is kept, "
                   + "but some commands may behave slightly differently.");
    actions.addDismiss();
  }

  @Override
  public void show() {
    // The item is registered by the superclass before it is posted.
    super.show();
    manager.post(this);
  }
}
