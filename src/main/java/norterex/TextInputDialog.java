package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that asks for one line of text, prefilled with the initial text; OK hands it to the task.
 */
class TextInputDialog extends SubmoduleDialog {
  @Nullable
  private final String initialText;
  @Nullable
  private final String message;
  @Nullable
  private LabeledField field;
  @Nullable
  private String text;

  TextInputDialog(@Nullable String initialText, @NotNull String key, @NotNull String title, @Nullable String header,
                  @Nullable String message, @NotNull UiContext uiContext) {
    super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE, key, title, header, uiContext);
    this.initialText = initialText;
    this.message = message;
    this.text = initialText;
  }

  @NotNull
  @Override
  protected Control createDialogArea(@NotNull Composite parent) {
    final Composite area = new Composite(parent, SWT.NONE);
    area.setLayout(new GridLayout(1, false));
    final Control header = super.createDialogArea(area);
    header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    if (message != null) {
      final Label label = new Label(area, SWT.WRAP);
      label.setText(message);
      final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
      data.widthHint = 400;
      label.setLayoutData(data);
    }
    final LabeledField newField = createField(initialText != null ? initialText : "", area);
    newField.setText(initialText);
    newField.addListener(listener);
    newField.getControl().selectAll();
    field = newField;
    return area;
  }

  /** Creates the field of the text in the composite. */
  protected LabeledField createField(String text, Composite composite) {
    return LabeledField.create(Translations.translate("Name"), composite);
  }

  @Override
  protected void focusOrDefault() {
    if (field != null) {
      field.getControl().setFocus();
    }
  }

  @Override
  protected void showValidationError() {
    setErrorMessage(field != null && field.getValue() == null ? Translations.translate("Please enter a text.") : null);
  }

  @Override
  protected void applyChanges() {
    if (field != null) {
      text = field.getValue();
    }
  }

  /** The entered text once OK was pressed, before that the initial text. */
  @Nullable
  public String getText() {
    return text;
  }

  /** Shows the dialog; when it is confirmed, the task runs. */
  public void setTask(@NotNull BackgroundTask task) {
    open(task);
  }
}
