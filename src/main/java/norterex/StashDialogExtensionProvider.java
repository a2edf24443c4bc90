/*
 * Source of the StashDialogExtension to use; DEFAULT yields the no-op extension.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StashDialogExtensionProvider {
   StashDialogExtensionProvider DEFAULT = new DefaultStashDialogExtensionProvider();

   @NotNull
   StashDialogExtension getExtension();
}
