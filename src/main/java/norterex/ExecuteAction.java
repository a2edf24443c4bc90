/*
 * Background task whose action opens the preferences dialog on its Git page for the UI context
 * given at construction.
 */
package norterex;

class ExecuteAction extends BackgroundTask {

    final UiContext target;
    final MainFrameController owner;

    ExecuteAction(MainFrameController owner, UiContext target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    protected void runAction() {
        this.owner.context.getPreferencesContext().open(PreferencesDialog.GIT_PAGE, this.target);
    }
}
