/*
 * Dialog offering to stash local changes, with Save Stash, an optional Discard button and Cancel,
 * plus an optional auto-save checkbox whose state is recorded when a button is pressed. The icon
 * is a warning when untracked files are offered and a question otherwise.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class StashOnDemandDialog extends AbstractDialog {
   private static final BooleanProperty offerDiscardProp = new OfferDiscardProp();
   private final boolean offerDiscard;
   private final boolean autoSave;
   private Button autoSaveCheckbox;
   /**
    * Copy of the checkbox state taken in onButtonPressed; it stays false when there is no
    * checkbox.
    */
   private boolean autoSaveSelected;

   public StashOnDemandDialog(boolean offerUntracked, String name, String operationName, String message, boolean offerDiscard, boolean autoSave,
                              @NotNull UiContext context) {
      super(offerUntracked ? AbstractDialog.WARNING : AbstractDialog.QUESTION, "sgStashOnDemandConfirmation", name, operationName, message, context);
      this.offerDiscard = offerDiscard;
      this.autoSave = autoSave;
   }

   @Override
   protected Button createButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
      if (this.autoSave) {
         this.autoSaveCheckbox = bar.addCheckbox("Automatically save stash");
         args.register(this.autoSaveCheckbox);
      }

      final Button button = this.addButton("Save Stash", 8, ButtonType.AFFIRMATION, bar, args);
      // Discard appears only when the caller asks for it and OfferDiscardProp is also on.
      if (this.offerDiscard && offerDiscardProp.getValue()) {
         final Button discardStashButton = this.addCommandButton(new DiscardStashAction(this, "Discard"),
                                                                 ButtonType.AFFIRMATION_DANGEROUS, bar, args);
         // While the auto-save box is ticked, Discard is disabled, so the user can't choose both.
         if (this.autoSaveCheckbox != null) {
            // 13 is SWT.Selection
            this.autoSaveCheckbox.addListener(13, event -> discardStashButton.setEnabled(!this.autoSaveCheckbox.getSelection()));
         }
      }

      this.addButton(Translations.getCancelLabel(), -1, ButtonType.CANCEL, bar, null);
      return button;
   }

   @Override
   protected void onButtonPressed(int code) {
      if (this.autoSaveCheckbox != null) {
         this.autoSaveSelected = this.autoSaveCheckbox.getSelection();
      }

      super.onButtonPressed(code);
   }

   public boolean isAutoSaveSelected() {
      return this.autoSaveSelected;
   }
}
