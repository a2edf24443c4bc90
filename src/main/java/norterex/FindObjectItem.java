package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A result of the find-object dialog: shows its label and applies itself to the dialog when chosen.
 */
interface FindObjectItem {
  void visitHead(@NotNull TextBuilder headBuilder);

  void visitRemote(@NotNull FindObjectBase dialog);
}
