package norterex;

import org.jetbrains.annotations.NotNull;

class DefaultStashDialogExtensionProvider implements StashDialogExtensionProvider {
   @Override
   @NotNull
   public StashDialogExtension getExtension() {
      StashDialogExtension extension = StashDialogExtension.DEFAULT;
      return extension;
   }
}
