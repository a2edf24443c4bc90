/*
 * Background task that reads the dialog's text when it performs, logs the rename, and renames the
 * given node through the registry held by RepositoryActions.
 */
package norterex;

class RenameAction
        extends BackgroundTask {
  final TextInputDialog dialog;
  final RepositoryNode item;
  final RepositoryActions actions;

  RenameAction(RepositoryActions repositoryActions, TextInputDialog dialog, RepositoryNode repositoryNode) {
    this.actions = repositoryActions;
    this.dialog = dialog;
    this.item = repositoryNode;
  }

  @Override
  protected void perform() {
    String text = this.dialog.getText();
    RepositoryActions.log.info("renaming " + this.item + " to " + text);
    this.actions.repositories.rename(this.item, text);
  }
}
