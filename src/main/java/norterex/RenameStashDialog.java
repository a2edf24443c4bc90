/*
 * Dialog that edits a stash message. The constructor stores the current message, and createContent
 * shows it in a text panel. Pressing OK copies the edited text back into the same field, so
 * getMessage then returns the new value.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameStashDialog extends SubmoduleDialog {
   private TextPanel messageField;
   /**
    * Holds the initial message until OK is pressed and the edited one after that; it is null if
    * none was given and OK was never pressed.
    */
   private String message;

   public RenameStashDialog(@Nullable String message, @NotNull DialogSettings dialogSettings, @NotNull UiContext context) {
      super(268437616, "sgStashRename", "Rename Stash", "Enter the new message for the stash", context);
      this.message = message;
      this.setActionInfo(StashStrings.getRenameLabel());
      this.getOkButton().setText("Rename");
      this.initSize("git.stashRename", 500, dialogSettings);
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      Composite composite = CompositeFactory.createComposite(parent);
      this.messageField = new TextPanel("Message", true, 300, 75, true, composite);
      this.messageField.setText(this.message);
      this.messageField.addChangeListener(this.changeListener);
      // Lays out the label in the first column and the text control filling the next column.
      final DialogBuilder builder = DialogBuilder.create(composite);
      builder.add(this.messageField.getLabel(), Alignment.BEGIN);
      builder.nextColumn();
      builder.addFill(this.messageField.getControl());
      return composite;
   }

   @Override
   protected void setInitialFocus() {
      this.messageField.setFocus();
   }

   @Override
   protected void okPressed() {
      // Reads the text before delegating, so getMessage already returns the edited value when the
      // base class handles OK.
      this.message = this.messageField.getText();
      super.okPressed();
   }

   @Nullable
   public String getMessage() {
      return this.message;
   }
}
