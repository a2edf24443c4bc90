/*
 * Text input dialog for renaming that builds its field through the base class, then calls
 * configure(false, true) on that field before returning it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class RenameDialog
extends TextInputDialog {
  RenameDialog(RepositoryActions repositoryActions, String initialText, String key, String title, String header, String message, UiContext uiContext) {
    super(initialText, key, title, header, message, uiContext);
  }

  @Override
  protected LabeledField createField(String text, Composite composite) {
    LabeledField field = super.createField(text, composite);
    field.configure(false, true);
    return field;
  }
}
