/*
 * Fills the target name field with a suggested remote name. It uses "origin" if no remote has that
 * name; otherwise it derives a name from the source field's URL on each change, without
 * overwriting text the user typed.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RemoteNameSuggester {

  private final Set existingNames;
  private final LabeledField nameField;

  private final LabeledField nameEditor;

  @Nullable
  private String suggestedName;

  RemoteNameSuggester(@NotNull LabeledField source, @NotNull LabeledField target, @NotNull Set existingNames) {
    this.nameField = source;
    this.nameEditor = target;
    this.existingNames = existingNames;
    initialize();
  }

  private void initialize() {
    // When "origin" is free it is set once and no listener is added, so later URL edits do not
    // change the name.
    if (!existingNames.contains("origin")) {
      setSuggestedName("origin");
      return;
    }
    
    nameField.setFocus();
    nameField.addChangeListener(editor -> {
      String suggestion = RemoteNameInput.suggestNameFromUrl(nameField.getText(), this.existingNames);
      if (isUpdatable(suggestion)) {
        setSuggestedName(suggestion);
      }
    });
  }
  
  private boolean isUpdatable(@Nullable String suggestion) {
    String current = nameEditor.getValue();
    if (current == null) {
      return true;
    }
    // Overwrite only an empty field, the previous suggestion, or text equal to the new one.
    if (Objects.equals(suggestedName, current)) {
      return true;
    }
    return Objects.equals(current, suggestion);
  }
  
  private void setSuggestedName(@Nullable String name) {
    nameEditor.setText(name);
    suggestedName = name;
  }
  
}
