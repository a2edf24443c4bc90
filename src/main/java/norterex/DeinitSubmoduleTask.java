/*
 * Background task that runs DeinitSubmodulesOperation for one submodule under the deinit title.
 */
package norterex;

class DeinitSubmoduleTask extends BackgroundTask {

    final CheckConfirmDialog confirmDialog;
    final ActionEnvironment owner;
    final Ref submodule;

    DeinitSubmoduleTask( CheckConfirmDialog confirmDialog, ActionEnvironment owner, Ref submodule ) {
        this.confirmDialog = confirmDialog;
        this.owner = owner;
        this.submodule = submodule;
    }

    @Override
    protected void run() {
        // The force flag is read from the dialog when the task runs, not when it was created, so
        // it reflects the final checkbox state.
        boolean forced = confirmDialog.isChecked();
        TaskOptions options = new TaskOptions( SubmoduleTexts.getDeinitSubmoduleTitle() );
        owner.getTaskRunner().run( new DeinitSubmodulesOperation( submodule, forced ), options );
    }
}
