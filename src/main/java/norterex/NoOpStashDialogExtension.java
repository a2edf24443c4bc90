/*
 * Pass-through extension: it adds nothing to the dialog, runs the stash initialization at once on
 * the calling thread, and returns the message unchanged, including null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpStashDialogExtension implements StashDialogExtension {
   @Override
   public void configure(@NotNull DialogBuilder builder, @NotNull TextPanel messageField, @NotNull Composite dialogArea) {
   }

   @Override
   public void runWithSession(@NotNull Runnable initializeStash, @NotNull UiContext uiContext) {
      initializeStash.run();
   }

   @Override
   @Nullable
   public String transformMessage(@Nullable String stashMessage) {
      return stashMessage;
   }
}
