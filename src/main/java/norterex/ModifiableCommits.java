/*
 * Treats a selection as unmodifiable when its getTitle is non-null. With the property off,
 * isModifiable accepts every selection and leaves the check to warnIfUnmodifiable, which returns
 * false and schedules an explanatory dialog on the UI thread.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class ModifiableCommits {
  private static final BooleanProperty disableOperationsProperty = new DisableOperationsProperty();

  public static boolean isModifiable(@NotNull SelectedCommits selection) {
    if (!disableOperationsProperty.getValue()) {
      return true;
    }
    return selection.getTitle() == null;
  }

  public static boolean warnIfUnmodifiable(@NotNull String operationTitle, @NotNull SelectedCommits selection, @NotNull UiContext uiContext) {
    final String title = selection.getTitle();
    if (title == null) {
      return true;
    }
    // The dialog is created later on the UI thread, so false is returned before it exists.
    UiThread.invokeLater(() -> {
      final LicenseDialog createdDialog = LicenseDialog.create("sgHistoryCommitCantBeModified", operationTitle, "At least one selected commit can't be modified.", title, false, uiContext, true, new ArgumentItem[0]);
      createdDialog.setDetails((Consumer<TextBuilder>) empty -> empty.append("In the Preferences, you can configure Low-Level Property '" + disableOperationsProperty.getKey() + "' to have inapplicable operations showing up as disabled menu items immediately."));
      createdDialog.setGravity(Gravity.CENTER);
      return;
    });
    return false;
  }
}
