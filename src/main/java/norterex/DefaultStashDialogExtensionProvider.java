/*
 * Default provider that always returns the shared no-op StashDialogExtension.DEFAULT instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DefaultStashDialogExtensionProvider implements StashDialogExtensionProvider {
   @Override
   @NotNull
   public StashDialogExtension getExtension() {
      return StashDialogExtension.DEFAULT;
   }
}
