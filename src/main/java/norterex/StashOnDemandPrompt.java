/*
 * Shows the stash-on-demand dialog for a pending operation and reports the chosen option back
 * through finish. When the user picks Save Stash with auto-save ticked, that choice is remembered
 * in the stash settings. openDialog must have run before handleOption gets option 8 with auto-save
 * offered, since only then is the dialog read.
 */
package norterex;

class StashOnDemandPrompt extends UiRunner {
   private StashOnDemandDialog dialog;

   final boolean offerUntracked;
   final String operationName;
   final boolean offerAutoSave;
   final StashSettings settings;

   final StashOnDemandOperation operation;

   StashOnDemandPrompt(StashOnDemandOperation operation, boolean offerUntracked, String operationName, boolean offerAutoSave, StashSettings settings) {
      this.operation = operation;
      this.offerUntracked = offerUntracked;
      this.operationName = operationName;
      this.offerAutoSave = offerAutoSave;
      this.settings = settings;
   }

   @Override
   protected void openDialog() {
      this.dialog = new StashOnDemandDialog(this.offerUntracked, this.operation.name, this.operationName, this.operation.message,
                                            this.operation.allowAutoStash, this.offerAutoSave, this.operation.reporter);
      this.dialog.show(this);
   }

   @Override
   public void handleOption(int option) {
      // 8 is the "Save Stash" button
      if (this.offerAutoSave && option == 8 && this.dialog.isAutoSaveSelected()) {
         this.settings.setAutoSaveStash(true);
      }

      // Every option, including Save Stash, ends the prompt with that same option.
      this.finish(option);
   }
}
