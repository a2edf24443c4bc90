/*
 * Command behind the Discard button of the stash-on-demand dialog. It asks for confirmation in a
 * warning dialog, and once the user confirms, DiscardConfirmedAction closes the owning dialog with
 * the Discard result code.
 */
package norterex;

class DiscardStashAction extends Command {
   final StashOnDemandDialog dialog;

   DiscardStashAction(StashOnDemandDialog dialog, String text) {
      super(text);
      this.dialog = dialog;
   }

   @Override
   protected void perform() {
      // Reuses the owning dialog's title and UI context, so the warning belongs to that dialog.
      ConfirmDialog confirm = new ConfirmDialog(AbstractDialog.WARNING, "sgStashOnDemandDiscardConfirmation",
                                                this.dialog.getTitle(),
                                                "Do you really want to discard the local changes?",
                                                "It might be hard or impossible to restore them!",
                                                "Discard", Translations.getCancelLabel(), false,
                                                this.dialog.getUiContext());
      confirm.setDangerous();
      confirm.open(new DiscardConfirmedAction(this));
   }
}
