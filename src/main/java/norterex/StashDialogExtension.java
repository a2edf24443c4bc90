/*
 * Hooks that customize stash dialogs: adding controls to the dialog, wrapping stash initialization
 * in a session, and rewriting the message before a save; DEFAULT does none of these.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StashDialogExtension {
   StashDialogExtension DEFAULT = new NoOpStashDialogExtension();

   void configure(@NotNull DialogBuilder builder, @NotNull TextPanel textPanel, @NotNull Composite panel);

   void runWithSession(@NotNull Runnable initializeStash, @NotNull UiContext uiContext);

   @Nullable
   String transformMessage(@Nullable String stashMessage);
}
