/*
 * Confirmation dialog for discarding changes that can add a "delete untracked files" checkbox
 * under the standard message. The checkbox starts from a stored preference. When any button is
 * pressed, its state is written back to that preference and kept for isDeleteUntrackedChecked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class DiscardDialog extends ConfirmDialog {
  private final boolean showUntrackedOption;
  private final boolean untrackedOptionLocked;
  private final Preferences settings;
  private CheckBox deleteUntrackedBox;
  /**
   * Last checkbox state captured in buttonPressed; stays false when no checkbox was created.
   */
  private boolean deleteUntracked;

  public DiscardDialog(@NotNull String message, boolean showUntrackedOption, boolean untrackedOptionLocked, @NotNull Preferences settings, @NotNull UiContext ui) {
    super("stdDiscard", "Discard", message, "You won't be able to restore them.", "Discard", true, ui);
    this.untrackedOptionLocked = untrackedOptionLocked;
    this.showUntrackedOption = showUntrackedOption;
    this.settings = settings;
  }

  @Override
  protected Control createDialogArea(Composite composite, int style, ButtonArgs args) {
    // Without the option, the base dialog area is returned unchanged and deleteUntrackedBox stays
    // null, which disposeResources and buttonPressed both check for.
    if (!showUntrackedOption) {
      return super.createDialogArea(composite, style, args);
    } else {
      final Composite container = CompositeFactory.createComposite(composite);
      final Control control = super.createDialogArea(container, style, args);
      deleteUntrackedBox = new CheckBox("Delete untracked files - can't be undone!", container);
      deleteUntrackedBox.applyArgs(args);
      // Starts unchecked when the preference has never been stored.
      deleteUntrackedBox.setSelected(settings.getBoolean("discard.deleteUntrackedFiles", false));
      if (!untrackedOptionLocked) {
        // the confirm button follows the checkbox state
        deleteUntrackedBox.addSelectionListener(event -> getConfirmButton().setEnabled(deleteUntrackedBox.isSelected()));
      }

      final GridBuilder grid = GridBuilder.create(container);
      grid.noMargins();
      grid.noSpacing();
      grid.fillBoth();
      grid.add(control, 0, 0, 1, 2);
      grid.nextRow();
      grid.add(deleteUntrackedBox, grid.getRow(), 0, 1, 2);
      return container;
    }
  }

  @Override
  protected void disposeResources() {
    if (deleteUntrackedBox != null) {
      deleteUntrackedBox.dispose();
    }
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (deleteUntrackedBox != null) {
      // Captured before super.buttonPressed runs, so the value is recorded and saved whichever
      // button was pressed.
      deleteUntracked = deleteUntrackedBox.isSelected();
      settings.setBoolean("discard.deleteUntrackedFiles", deleteUntracked);
    }
    super.buttonPressed(buttonId);
  }

  /**
   * Reports false until a button press has read a created checkbox.
   */
  public boolean isDeleteUntrackedChecked() {
    return deleteUntracked;
  }
}
