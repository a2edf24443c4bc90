/*
 * Shows the old and new commit of a diff in two read-only fields, with a Swap button between them.
 * The constructor stores each commit with its display label in firstSide and secondSide.
 * SwapAction exchanges these package-visible fields and calls refreshFields, so getSelection sees
 * whatever order the user left.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The {@link DiffDirectionDialog} is a dialog to choose the order of two commits for a diff.
 */
public class DiffDirectionDialog extends SubmoduleDialog {
  private LabeledField oldField;
  private LabeledField newField;
  ApiPair firstSide;
  ApiPair secondSide;

  public DiffDirectionDialog(@NotNull String directionKey, @NotNull DiffDirectionChoice choice,
                             @NotNull UiContext context) {

    super(268437616, "sgAiDiffCommitsSelection", "Choose the diff direction",
          "The two commits have diverged, so they can be compared in either direction. " +
          "The diff represents the changes from Old to New.", context);

    // Labels are cut to 48 characters, the same width in characters that createDialogArea gives
    // both fields.
    int maxLength = 48;
    String oldName = StringUtil.shorten(choice.oldCommit.getDisplayName(), maxLength, Translations.DEFAULT);
    String newName = StringUtil.shorten(choice.newCommit.getDisplayName(), maxLength, Translations.DEFAULT);
    // If both commits have the same shortened name, add their abbreviated ids.
    if (oldName.equals(newName)) {
      oldName += " (" + ObjectIdFactory.abbreviate(choice.oldCommit.getId()) + ')';
      newName += " (" + ObjectIdFactory.abbreviate(choice.newCommit.getId()) + ')';
    }
    // Each side pairs a commit with its label, so a swap moves commit and label together.
    firstSide = new ApiPair(choice.oldCommit, oldName);
    secondSide = new ApiPair(choice.newCommit, newName);
    setSettingsKey(directionKey);
  }

  @Override
  @NotNull
  protected Control createDialogArea(@NotNull Composite parent) {
    Composite composite = CompositeFactory.createComposite(parent);

    oldField = new LabeledField("Old (From)", false, composite);
    oldField.setEditable(false);
    oldField.setWidthInChars(48);

    newField = new LabeledField("New (To)", false, composite);
    newField.setEditable(false);
    newField.setWidthInChars(48);

    Composite swapArea = CompositeFactory.createComposite(composite);
    Button swapButton = ButtonFactory.createButton(new SwapAction(this, "Swap"), swapArea);
    ButtonRow rightButtons = ButtonRow.create(swapArea);
    // The fillers placed before and after the button keep the Swap button between empty space in
    // its row.
    rightButtons.addFiller();
    rightButtons.add(swapButton);
    rightButtons.addFiller();

    // The fields are filled once they exist; refreshFields dereferences both, so it can only run
    // from this point on.
    refreshFields();

    GridBuilder gridBuilder = GridBuilder.create(composite);
    gridBuilder.setNoMargins();
    gridBuilder.setFillHorizontal();

    gridBuilder.startRow();
    gridBuilder.addSpanning(oldField, gridBuilder.getColumnCount(), 0);

    gridBuilder.nextRow();
    gridBuilder.addAligned(swapArea, gridBuilder.getColumnCount(), 0, 1, 3);

    gridBuilder.nextRow();
    gridBuilder.addSpanning(newField, gridBuilder.getColumnCount(), 0);

    return composite;
  }

  /**
   * Reads the sides at call time, so every swap made so far is reflected; the commit in secondSide
   * is passed first, then the one in firstSide.
   */
  public DiffDirectionChoice getSelection() {
    return new DiffDirectionChoice((CommitInfo4) secondSide.first, (CommitInfo4) firstSide.first,
                                                 true);
  }

  final void refreshFields() {
    oldField.setText((String) firstSide.second);
    newField.setText((String) secondSide.second);
  }
}
