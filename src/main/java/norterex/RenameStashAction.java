/*
 * Context-menu action that renames the selected stash. It is shown only when the context menu's
 * selection holds a stash, and it is enabled only for an idle repository. It opens the rename
 * dialog filled in with the stash's current message.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class RenameStashAction extends ConfigAction {
   public RenameStashAction(@NotNull RepositoryActionHost component, @NotNull AppContext appContext) {
      super(component, appContext);
   }

   @Override
   public boolean isEnabled(@NotNull ActionEvent actionEvent) {
      if (actionEvent.getModel() == null) {
         return false;
      } else if (!actionEvent.getSelection().isEmpty() && !actionEvent.getSubmodules().hasUnsupported()) {
         return actionEvent.getRepositoryState().isIdle();
      } else {
         return false;
      }
   }

   @Override
   public boolean isVisible(@NotNull ActionEvent actionEvent) {
      if (actionEvent.isContextMenu()) {
         return actionEvent.getSelection().contains(SelectionKind.stash);
      } else {
         return false;
      }
   }

   @Override
   public int getPriority(@NotNull ActionEvent actionEvent) {
      // Priority is 1 when the selection yields a stash and -1 otherwise.
      return actionEvent.getSelection().getStash() != null ? 1 : -1;
   }

   @Override
   public void perform(@NotNull ActionEvent actionEvent) {
      StashEntry stash = actionEvent.getSelection().getStash();
      if (stash == null) {
         actionEvent.showMessage("Select the stash to rename.");
      } else {
         Model model = Assertions.notNull(actionEvent.getModel());
         UiContext context = this.host.getUiContext();
         // Returns without renaming when checkPreconditions rejects the model; the rename label is
         // passed on for its reporting.
         if (!this.checkPreconditions(model, StashStrings.getRenameLabel(), context)) {
            return;
         }

         // The current message becomes the dialog's initial text; RenameStashHandler applies the
         // edited text later.
         String message = stash.getMessage();
         StashOperations.renameStash(stash.getId(), model, message, this.appContext.getSettings().getDialogSettings(), this.host.getTaskRunner(), context);
      }
   }
}
