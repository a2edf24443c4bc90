/*
 * Dialog that asks for the name of a new repository group under a given parent and keeps the
 * entered name once OK is pressed. Each edit of the name field calls editorChanged, which checks
 * the name against the sibling groups the registry returns for the same parent. The Add button is
 * enabled only for a non-empty, unused name, and a duplicate name shows an error. Callers read the
 * result through getGroupName after the dialog ends.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddGroupDialog extends SubmoduleDialog implements EditorListener {
    /**
     * The parent is passed unchanged to getSubgroups when sibling names are looked up, so
     * duplicates are checked only within this level.
     */
    @Nullable private final RepositoryGroup parentGroup;
    @NotNull private final RepositoryRegistry groupStore;

    private LabeledField nameField;
    /**
     * Stays null unless OK was pressed, so a cancelled dialog yields null from getGroupName.
     */
    @Nullable private String groupName;

    public AddGroupDialog(@Nullable RepositoryGroup parentGroup,
      @NotNull RepositoryRegistry groupStore,
      @NotNull UiContext context) {
        super(268437616, "sgRepositoryAddGroup",
          "Enter the group name",
          "After having created the group, you can move repositories inside it.",
          context);
        this.parentGroup = parentGroup;
        this.groupStore = groupStore;

        this.setTitle("Add Group");
        this.getOkButton().setText("Add");
        // Starts disabled because the field is empty until the first edit triggers updateOkButton.
        this.getOkButton().setEnabled(false);
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        Composite panel = CompositeFactory.createComposite(parent);
        nameField = LabeledField.create("Group Name", panel);
        nameField.configure(false, true);
        nameField.setFocus();
        // Registering the dialog as listener is what drives validation; without it the Add button
        // would stay disabled.
        nameField.addListener(this);

        LayoutBuilder.of(panel).add(nameField);

        return panel;
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        updateOkButton();
        // The error line only covers duplicates; an empty name just disables the button without a
        // message.
        setErrorMessage(nameExists(nameField.getText()) ? "A group with this name already exists." : null);
    }

    @Override
    protected void okPressed() {
        // The value is captured before the superclass's OK handling runs.
        groupName = nameField.getValue();
        super.okPressed();
    }

    @Nullable
    public String getGroupName() {
        return groupName;
    }

    /**
     * Compares with exact, case-sensitive equality; a null name counts as unused.
     */
    private boolean nameExists(@Nullable String name) {
        if (name == null) {
            return false;
        }

        for (RepositoryGroup sibling : groupStore.getSubgroups(parentGroup)) {
            if (Objects.equals(sibling.getName(), name)) {
                return true;
            }
        }

        return false;
    }

    private void updateOkButton() {
        String name = nameField.getText();
        this.getOkButton().setEnabled(name != null && !name.isEmpty() && !nameExists(name));
    }
}
