/*
 * Save-stash dialog for a file selection: it requires at least one file and adds file-name
 * completion over the selected paths to the message field.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class StashSelectionDialog extends SaveStashDialog {
   private final Set stashFiles;

   public StashSelectionDialog(Set stashFiles, @NotNull StashDialogExtension settings, @NotNull DialogSettings helpContext, @NotNull UiContext context) {
      super("Stash Selection", settings, helpContext, context);
      Assertions.isTrue(stashFiles.size() > 0);
      this.stashFiles = stashFiles;
   }

   @Override
   @NotNull
   protected TextPanel createMessageField(Composite parent) {
      TextPanel panel = super.createMessageField(parent);
      // Completion gets the stashed paths through a supplier.
      new FileNameCompletion(true, () -> {
         return this.stashFiles;
      }).attach(panel.getTextControl());
      return panel;
   }
}
